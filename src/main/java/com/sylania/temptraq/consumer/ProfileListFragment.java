/*
 * Shows the stored profiles in a list and reloads them from ProfileDao through execute(). The
 * reload runs on resume, on a one-minute handler timer started shortly after creation, and when
 * the multi-select action mode is prepared or destroyed. Tapping a row opens its detail screen,
 * and the add and edit actions open the editor. Pull-to-refresh restarts the BLE scan and
 * broadcasts to ConnectRefreshReceiver, and the spinner stops when a REFRESH_FINISHED broadcast
 * arrives. Long-press selection is tracked as adapter ids that feed confirmDelete. Its dialog
 * removes each profile locally, cancels its alerts, deletes its remote summary or share, and
 * clears its alert preferences.
 */
package com.sylania.temptraq.consumer;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sylania.temptraq.BaseDrawerActivity;
import com.sylania.temptraq.BaseTemptraqActivity;
import com.sylania.temptraq.PatchListAdapter;
import com.sylania.temptraq.ProfileEditorActivity;
import com.sylania.temptraq.R;
import com.sylania.temptraq.alert.AlertConfig;
import com.sylania.temptraq.alert.AlertNotifier;
import com.sylania.temptraq.connect.ConnectRefreshReceiver;
import com.sylania.temptraq.connect.patch.PatchRepository;
import com.sylania.temptraq.connect.patch.ResultCallback;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.database.ProfileDao;
import com.sylania.temptraq.history.Callback;

import java.util.ArrayList;
import java.util.List;

public class ProfileListFragment extends ListFragment implements Callback {

    /**
     * Checked row restored from saved state; INVALID_POSITION means none, and in that case nothing
     * is written to the bundle.
     */
    private int activatedPosition = ListView.INVALID_POSITION;
    private PatchListAdapter adapter;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set true when the contextual action mode is prepared and false when it is destroyed; it
     * stays null until one of those happens.
     */
    protected Boolean actionModeActive;
    /**
     * Created with the fragment on the constructing thread and used only to schedule and cancel
     * refreshRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Registered in onCreate and unregistered in onDestroy; only REFRESH_FINISHED changes the UI,
     * by stopping the spinner that onRefresh started.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.sylania.temptraq.connect.REFRESH_STARTED")) {
            }
            else if (action.equals("com.sylania.temptraq.connect.REFRESH_FINISHED")) {
                swipeRefresh.setRefreshing(false);
            }
        }
    };

    /**
     * Reloads the list through the fragment found under R.id.list, then reposts itself, so it
     * repeats every minute until onDetach removes it. If the fragment manager is already gone it
     * returns before reposting, which ends the loop.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            FragmentManager fm = getFragmentManager();
            if (fm == null) {
                return;
            }
            ProfileListFragment fragment =
                    (ProfileListFragment) fm.findFragmentById(R.id.list);
            if (fragment != null) {
                fragment.execute();
            }
            handler.postDelayed(refreshRunnable, DateUtils.MINUTE_IN_MILLIS);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // First timed reload comes 500 ms after creation; onResume also calls execute directly.
        handler.postDelayed(refreshRunnable, 500);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sylania.temptraq.connect.REFRESH_STARTED");
        filter.addAction("com.sylania.temptraq.connect.REFRESH_FINISHED");
        // Registered on the activity, so onDestroy must unregister it from that same activity.
        getActivity().registerReceiver(refreshReceiver, filter);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profilelist_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(R.layout.fragment_profile_list, container);

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Without this the runnable would keep reposting itself after the fragment leaves its
        // activity.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        Session profile = adapter.getItem(position);
        // The session is sent both as its id and as a whole object extra.
        Intent intent = new Intent(getActivity(), ProfileDetailActivity.class);
        intent.putExtra("profile_id", profile.getId());
        intent.putExtra("profile", profile);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_add) {
            Intent intent = new Intent(getActivity(), ProfileEditorActivity.class);
            // Id 0 is sent when adding, while the edit action sends a selected profile's id. Both
            // use request code 100 through the activity, so the result reaches the activity's
            // onActivityResult, not this fragment's.
            intent.putExtra("profile_id", 0);
            getActivity().startActivityForResult(intent, 100);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt("activated_position", this.activatedPosition);
        }
        // Selected ids are saved even when no action mode is open; onViewCreated copies them into
        // the new adapter.
        outState.putIntegerArrayList("SELECTED_IDS", adapter.getSelectedIds());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = this.getListView();
        // A new adapter is built for each view, so saved state must be copied into it before it is
        // set on the list.
        adapter = new PatchListAdapter(getActivity());

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("activated_position"))
                setActivatedPosition(savedInstanceState.getInt("activated_position"));
            if (savedInstanceState.containsKey("SELECTED_IDS")) {
                adapter.setSelectedIds(savedInstanceState.getIntegerArrayList("SELECTED_IDS"));
            }
        }

        swipeRefresh = view.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The cast requires the host to be a BaseDrawerActivity. The explicit broadcast
                // then targets ConnectRefreshReceiver directly, and the spinner is cleared only by
                // the REFRESH_FINISHED broadcast.
                swipeRefresh.setRefreshing(true);
                ((BaseDrawerActivity) getActivity()).restartBleScan();
                getActivity().sendBroadcast(new Intent(getActivity(), ConnectRefreshReceiver.class));
            }
        });
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setDividerHeight(3);
        // Modal multi-choice starts the contextual action mode on long press and routes each check
        // change to ActionModeCallback.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new ActionModeCallback());

        this.setListAdapter(adapter);
    }

    /**
     * Given INVALID_POSITION it unchecks the previously activated row; otherwise it checks the new
     * row without unchecking the old one, then records the position.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        activatedPosition = position;
    }

    /**
     * Drives the contextual action bar, keeping the adapter's selected ids in step with the list's
     * checked rows and hiding the main action bar while the mode is open.
     */
    private class ActionModeCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode,
                                              int position,
                                              long id,
                                              boolean checked) {
            // a profile got selected (true) or is no longer selected (false)
            int selectedCount = getListView().getCheckedItemCount();

            // Example: after checking two rows the title reads "2 Selected" and the edit item is
            // hidden, because edit is offered only for exactly one row.
            mode.setTitle(selectedCount + " Selected");

            // Toggles rather than sets, so it relies on each callback flipping that row's state
            // exactly once.
            adapter.toggleSelection(position);
            mode.getMenu().findItem(R.id.action_edit).setVisible(selectedCount == 1);

        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    List<Integer> selectedIds = adapter.getSelectedIds();
                    // The ids are copied into an array before finishing the mode, because
                    // finishing clears the adapter selection.
                    confirmDelete(selectedIds.toArray(new Integer[selectedIds.size()]));
                    mode.finish();
                    return true;

                case R.id.action_edit:
                    selectedIds = adapter.getSelectedIds();
                    Intent intent = new Intent(getActivity(), ProfileEditorActivity.class);
                    // Edit is visible only with one row checked, so the first selected id is the
                    // one to edit.
                    intent.putExtra("profile_id", selectedIds.get(0));
                    getActivity().startActivityForResult(intent, 100);
                    mode.finish();
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate the menu for the CAB
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.profilelist_contextual, menu);
            BaseTemptraqActivity act = (BaseTemptraqActivity) getActivity();
            // The host must be a BaseTemptraqActivity; its support action bar is hidden so the
            // contextual bar takes its place, and onDestroyActionMode shows it again.
            act.getSupportActionBar().hide();

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionModeActive = false;
            BaseTemptraqActivity act = (BaseTemptraqActivity) getActivity();
            act.getSupportActionBar().show();
            adapter.clearSelection();
            // Reloads the list after the selection is cleared.
            execute();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            actionModeActive = true;
            execute();
            // Returning false tells the framework the menu was not changed here.
            return false;
        }
    }

    @Override
    public void execute() {

        adapter.loadTemperatureUnit();
        List<Session> patches = ProfileDao.requireInstance().findProfiles(null);
        this.adapter.clearPatches();
        this.adapter.setPatches(patches);
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up each id in ProfileDao, counts the connected sessions and builds a single or
     * multiple message. Nothing is deleted until the positive button is pressed.
     */
    public void confirmDelete(Integer... profileIds) {
        ArrayList<Session> sessions = new ArrayList<>();
        int connectCount = 0;
        StringBuilder nameBuffer = new StringBuilder();
        for (int profileId : profileIds) {
            Session session = ProfileDao.requireInstance().findProfileById(profileId);
            sessions.add(session);
            if (session.isConnected()) {
                connectCount++;
            }
        }

        String message;
        // Example: ids for profiles "A" and "B", with B connected, give the multiple message
        // listing "A, B" followed by the connected text with a count of 1.
        if (sessions.size() == 1) {
            if (connectCount == 0) {
                message = getString(R.string.deletepatch_alert_message_single, sessions.get(0).getName());
            } else {
                message = getString(R.string.deletepatch_alert_message_single_connect,
                        sessions.get(0).getName());
            }
        } else {
            for (Session session : sessions) {
                nameBuffer.append(session.getName());
                nameBuffer.append(", ");
            }
            // Drops the trailing ", " left after the last name.
            nameBuffer.setLength(nameBuffer.length() - 2);

            message = getString(R.string.deletepatch_alert_message_multiple, nameBuffer.toString());
            if (connectCount > 0) {
                message +=
                        this.getString(R.string.deletepatch_alert_message_multiple_connect, connectCount);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.deletepatch_alert_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.deletePatch_alert_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For each session the tracker is read before its row is deleted. Its alerts are
                // then cancelled, and the remote copy is removed through the share call if
                // connected or the summary call otherwise.
                AlertNotifier an = new AlertNotifier(getActivity());
                for (Session profile : sessions) {
                    Tracker patch = profile.getTracker();
                    ProfileDao.requireInstance().deleteById(profile.getId());
                    an.cancelAlerts(patch);
                    if (profile.isConnected()) {
                        deleteSharedRemotePatch(patch.getUuid());
                    } else {
                        deleteRemotePatch(patch.getUuid());
                    }
                    AlertConfig.clearPatchPreferences(getActivity(), profile.getTracker());
                }
                execute();
            }
        });
        builder.setNegativeButton(R.string.deletePatch_alert_cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Asynchronous; a success is only logged and a failure only printed, so the local deletion
     * stays regardless of the outcome.
     */
    private void deleteRemotePatch(String patchUuid) {
        PatchRepository.requireInstance().deleteSummary(patchUuid, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Log.d("CONNECT", "patch " + (result ? "" : "not") + " deleted");
            }

            @Override
            public void onFailure(Throwable cause) {
                cause.printStackTrace();
            }
        });
    }

    private void deleteSharedRemotePatch(String patchUuid) {
        // Passes null as the second argument and logs a result of 1 as deleted.
        PatchRepository.requireInstance().deleteShare(patchUuid, null,
                new ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer result) {
                        Log.d("CONNECT", "patchshare " + (result == 1 ? "" : "not") + " deleted");
                    }

                    @Override
                    public void onFailure(Throwable cause) {
                        cause.printStackTrace();
                    }
                });
    }
}
