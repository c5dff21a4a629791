/*
 * Lists the people the hosting ShareWithActivity's tracker is shared with, and opens
 * AddShareFragment from the options menu. Each onResume registers a data-set observer and reloads
 * shares from the patch repository behind a progress dialog. The observer shows the instructions
 * section when the adapter is empty and the list section otherwise. onPause unregisters the
 * observer and discards the dialog, so the two lifecycle calls must stay paired.
 */
package com.sylania.temptraq.connect;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.sylania.temptraq.R;
import com.sylania.temptraq.connect.models.PatchShare;
import com.sylania.temptraq.connect.patch.NotFoundAwareCallback;
import com.sylania.temptraq.connect.patch.PatchRepository;

import java.util.List;

/**
 * Lists the people a patch is shared with.
 */
public class ShareManageFragment extends Fragment {

    // <editor-fold desc="member fields">
    Button doneButton;
    View instructionsSection;
    View shareSection;
    ListView sharedList;
    /**
     * Created lazily by showProgress, reused across loads, and set back to null in onPause.
     */
    ProgressDialog progressDialog;
    /**
     * Built in onCreateView, registered in onResume and unregistered in onPause.
     */
    DataSetObserver observer = null;
    SharedWithAdapter adapter;

    // </editor-fold>

    // <editor-fold desc="Lifecycle">

    public ShareManageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_with_manage, container, false);
        setHasOptionsMenu(true);

        // debug hook for UI
        ((Button) view.findViewById(R.id.buttonTest)).setVisibility(View.GONE);

        doneButton = view.findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getActivity().finish();
            }
        });

        instructionsSection = view.findViewById(R.id.instructionsSection);
        shareSection = view.findViewById(R.id.shareWithSection);
        sharedList = view.findViewById(R.id.listSharedWith);
        adapter = new SharedWithAdapter(getActivity(), R.layout.shared_with_listitem);

        // Runs on every notifyDataSetChanged. For example, a load that returns zero shares hides
        // the list and shows the instructions.
        observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                View toHide;
                View toShow;
                if (adapter.getCount() == 0) {
                    toHide = shareSection;
                    toShow = instructionsSection;
                } else {
                    toHide = instructionsSection;
                    toShow = shareSection;
                }
                toHide.setVisibility(View.GONE);
                toShow.setVisibility(View.VISIBLE);
            }
        };

        // The observer is not registered until onResume, so sections only toggle after the first
        // load.
        sharedList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sharewith, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Added to the back stack, so AddShareFragment's popBackStack returns here, and onResume
        // then reloads the list.
        if (item.getItemId() == R.id.action_add) {
            AddShareFragment fragment = new AddShareFragment();
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment, "ADD");
            ft.addToBackStack(null);
            ft.commit();
        }
        // Every item, including action_add, also goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The dialog is dropped so the next showProgress builds a fresh one for the current
        // activity.
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.cancel();
            progressDialog = null;
        }

        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.registerDataSetObserver(observer);

        loadShares();
    }


    // </editor-fold>
    private void dismissProgress() {
        // Only hides the dialog; the instance is kept for the next showProgress.
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    // <editor-fold desc="Load Sharing Info">
    private void loadShares() {

        // The cast requires the hosting activity to be ShareWithActivity.
        final String uuid = ((ShareWithActivity) getActivity()).profile.getTracker().getUuid();

        // show progress
        showProgress();

        PatchRepository.requireInstance().getSharesForPatch(uuid, new NotFoundAwareCallback<List<PatchShare>>() {
            @Override
            public void onNotFound(String message) {
                // Not found is treated as no shares, which empties the list and makes the observer
                // show the instructions.
                adapter.clear();
                adapter.notifyDataSetChanged();
                dismissProgress();
            }

            @Override
            public void onSuccess(List<PatchShare> list) {
                adapter.clear();
                // Each share becomes a ShareItem holding the patch uuid and the shared e-mail.
                for (PatchShare share : list) {
                    ShareItem shareItem = new ShareItem(share.getPatchUUID(), share.getWithEmail());
                    adapter.add(shareItem);
                }
                adapter.notifyDataSetChanged();

                dismissProgress();
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure the existing rows are kept and only re-notified.
                adapter.notifyDataSetChanged();
                dismissProgress();
            }
        });
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    // </editor-fold>

}
