package com.sylania.temptraq;

import android.app.Activity;
import android.app.ListFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.database.PatchDao;

/**
 * A list fragment representing a list of TemperatureReadings.
 * <p/>
 * Activities containing this fragment MUST implement the {@link com.sylania.temptraq.MeasurementListFragment.Callbacks}
 * interface.
 */
public class MeasurementListFragment extends ListFragment {

    /**
     * A dummy implementation of the {@link com.sylania.temptraq.MeasurementListFragment.Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks emptyCallbacks = new Callbacks() {

        @Override
        public Session getProfile() {
            return null;
        }
    };

    View headerView;
    /**
     * The current activated item position.
     */
    private int activatedPosition = ListView.INVALID_POSITION;
    /**
     * The fragment's current callback object.
     */
    private Callbacks callbacks = emptyCallbacks;

    /**
     * Retains this fragment's instance across configuration changes.
     */
    public MeasurementListFragment()
    {
        // Because the instance is retained, the adapter and callbacks must be reset in the detach
        // and destroy-view methods.
        setRetainInstance(true);
    }

    /**
     * Sets the activated item position. Only accepts {@link android.widget.ListView#INVALID_POSITION}
     * or a valid position.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            // Clearing uses the old position, so the previously checked row is unchecked.
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        activatedPosition = position;
    }

    public void toggleSortOrder()
    {
        MeasurementAdapter adapter = (MeasurementAdapter) getListAdapter();
        if (adapter == null)
        {
            return;
        }
        adapter.ascending = !adapter.ascending;
        // Invalidating, not just notifying a change, makes the list rebuild its rows in the new
        // order.
        adapter.notifyDataSetInvalidated();
    }

    public void reloadList()
    {
        // This returns null while the fragment is detached, which makes a reload before attach do
        // nothing.
        Session session = callbacks.getProfile();
        if (session == null)
        {
            return;
        }
        Tracker tracker = session.getTracker();
        tracker.getDurationSeconds();
        MeasurementAdapter adapter = (MeasurementAdapter) getListAdapter();

        // The adapter is created once from the session's limits; later reloads keep those original
        // limits.
        if (adapter == null)
        {
            long startTime = session.getTracker().getStartedAt();
            adapter = new MeasurementAdapter(getActivity(), R.layout.profile_list_item, startTime, tracker.getMultiplier(), session.getCoolLimit(), session.getNormalLimit(), session.getAlertTemp());
            setListAdapter(adapter);
        }

        long startTime = session.getTracker().getStartedAt();
        // addEntries is called on every reload, including after the adapter has just been created.
        adapter.addEntries(PatchDao.getInstance().getMeasurements(session.getTracker(), startTime));
        adapter.notifyDataSetChanged();
    }

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // callbacks is the real activity at this point, because onAttach has already run.
        getActivity().setTitle(callbacks.getProfile().getName());
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (Callbacks) activity;

    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both are inflated without attaching: the fragment manager adds the view, and
		// onViewCreated adds the header to the list.
		View view = inflater.inflate(R.layout.fragment_measurement_list, container, false);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.measurement_list_header, container, false);
        return view;
    }

	@Override
	public void onDestroyView() {
        // Clearing the adapter lets a fresh one be built against the new view after recreation.
        setListAdapter(null);
		super.onDestroyView();
	}

	@Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        callbacks = emptyCallbacks;
    }

	@Override
    public void onResume() {
        super.onResume();
        reloadList();
    }

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (activatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt("activated_position", activatedPosition);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
            setActivatedPosition(savedInstanceState.getInt("activated_position"));
        }
        getListView().setPadding(8, 4, 8, 4);
        getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // The header must be added before any adapter is set on this list.
        getListView().addHeaderView(headerView);


        getListView().setFastScrollEnabled(true);
        getListView().setFastScrollAlwaysVisible(true);
        getListView().setScrollbarFadingEnabled(false);
        getListView().setDivider(new ColorDrawable(getResources().getColor((R.color.app_background))));
        getListView().setDividerHeight(1);
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. It supplies the profile whose measurements are listed.
     */
    public interface Callbacks {
        public Session getProfile();
    }

}
