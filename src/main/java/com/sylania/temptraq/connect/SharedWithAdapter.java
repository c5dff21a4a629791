/*
 * An array adapter of ShareItem rows, each showing the e-mail, a cloud icon chosen by the synced
 * flag and a delete button. The delete button opens a confirmation dialog. Confirming calls
 * deleteShare, which asks the patch repository to remove the share for that uuid and e-mail behind
 * a spinner, and removes the row only on success.
 */
package com.sylania.temptraq.connect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylania.temptraq.R;
import com.sylania.temptraq.connect.patch.PatchRepository;
import com.sylania.temptraq.connect.patch.ResultCallback;

public class SharedWithAdapter extends ArrayAdapter<ShareItem> {

    private LayoutInflater inflater;
    private int layoutResId;
    /**
     * Used for dialogs, the spinner and drawables, so it must be an activity context for the
     * dialogs to show.
     */
    Context context;

    public SharedWithAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.layoutResId = resource;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Caches a row's view lookups and is stored in the row tag for reuse.
     */
    class ViewHolder {
        public TextView emailView;
        public ImageView statusView;
        public ImageButton deleteButton;

        public ViewHolder(View row) {
            emailView = row.findViewById(R.id.email);
            statusView = row.findViewById(R.id.sharestatus);
            deleteButton = row.findViewById(R.id.action_delete);
        }
    }

    /**
     * Captures the adapter and the item bound at getView time, so a confirmation deletes that
     * exact item.
     */
    class DeleteButtonListener implements View.OnClickListener {

        final SharedWithAdapter adapter;
        final ShareItem item;

        DeleteButtonListener(SharedWithAdapter adapter, ShareItem item) {
            this.adapter = adapter;
            this.item = item;
        }

        /**
         * Attached only to the positive button; the negative button has no listener and just
         * closes the dialog.
         */
        class DeleteConfirmListener implements DialogInterface.OnClickListener {

            final DeleteButtonListener listener;

            DeleteConfirmListener(DeleteButtonListener listener) {
                this.listener = listener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.adapter.deleteShare(listener.item);
            }
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
            builder.setTitle(adapter.context.getString(R.string.deleteshare_alert_title));
            builder.setMessage(adapter.context.getString(R.string.deleteshare_alert_message));
            builder.setPositiveButton(adapter.context.getString(R.string.deleteshare_alert_action), new DeleteConfirmListener(this));
            builder.setNegativeButton(adapter.context.getString(R.string.deleteshare_alert_cancel), null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * The row is removed only after the server reports success, so a failed delete leaves the list
     * unchanged.
     */
    final void deleteShare(final ShareItem item) {

        // show progress
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setProgress(0);
        progress.show();

        PatchRepository.requireInstance().deleteShare(item.getPatchUuid(), item.getEmail(), new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer deletedCount) {
                remove(item);
                if (progress != null) {
                    progress.dismiss();
                }
                // Notifying after the removal lets observers, such as the fragment's section
                // toggle, see the new count.
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error) {

                if (progress != null) {
                    progress.dismiss();
                }
                // A failure is only logged; the user sees the spinner close and the row stay.
                error.printStackTrace();
            }
        });
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        ShareItem item = getItem(position);

        if (row == null) {
            // A null parent is passed, so the inflated row's root layout parameters are not taken
            // from the list.
            row = inflater.inflate(layoutResId, null);
            ViewHolder holder = new ViewHolder(row);
            row.setTag(holder);
        }

        // Fresh and recycled rows both carry a ViewHolder in their tag by this point.
        ViewHolder holder = (ViewHolder) row.getTag();
        holder.emailView.setText(item.getEmail());
        int imageId = item.isSynced()
                ? R.drawable.ic_cloud_done_black_24dp
                : R.drawable.ic_cloud_queue_black_24dp;
        holder.statusView.setImageDrawable(context.getResources().getDrawable(imageId));
        // A new listener is set on each bind because a recycled row may now show a different item.
        holder.deleteButton.setOnClickListener(new DeleteButtonListener(this, item));
        return row;
    }
}
