/*
 * Shows the live state of one profile's patch: a progress wheel for remaining wear time and the
 * current reading, a vertical temperature scale with the profile's limits, a last-synced time and
 * a connection icon, plus buttons that open notes and history. The host activity must implement
 * ProfileProvider, and the timer task also casts it to PatchDetailActivity. onCreateView binds the
 * views, reads the unit preference and then calls onRefresh, which redraws all of these from the
 * profile and its Tracker. A Handler-posted task reloads the profile every two minutes and
 * redraws, until onDetach removes it.
 */
package com.sylania.temptraq;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylania.temptraq.alert.AlertConfig;
import com.sylania.temptraq.database.PatchDao;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.TemperatureUtils;
import com.sylania.temptraq.core.Tracker;
import com.sylania.views.TextProgressWheel;
import com.sylania.views.VerticalIndicator;

/**
 * A fragment representing a single Profile detail screen.
 */
public class ProfileDetailFragment extends Fragment implements PatchDetailActivity.RefreshCallback {

    /**
     * Bound in onCreateView; onRefresh null-checks progressWheel, indicator and bluetoothIcon, so
     * a layout without those views still draws the rest.
     */
    TextProgressWheel progressWheel;
    VerticalIndicator indicator;
    TextView lastSynced;
    ImageView bluetoothIcon;
    /**
     * Resolved once in onCreateView; the connection animation fades the icon from activeColor to
     * inactiveColor.
     */
    protected int activeColor;
    protected int inactiveColor;

    /**
     * Unit code read from the "temperatureDisplay" preference (default "I"), passed to each
     * TemperatureUtils call and to getTempLevel, and shown after readings.
     */
    protected String temperatureUnit;
    SharedPreferences preferences;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * refreshTask touches views, so that has to be the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Periodic refresh: asks PatchDetailActivity to reload the profile with this fragment as
     * callback, redraws the fragment tagged "PROFILE_DETAIL" including its chart, then reposts
     * itself after 2*60*1000 = 120000 ms. It is first posted from onCreateView and stops when
     * onDetach removes it, or when no activity is attached, because that early return skips the
     * repost.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if(getActivity() == null) {
                return;
            }

            Session profile = ((ProfileProvider)getActivity()).getProfile();

            // Reload the patch for this profile
            ((PatchDetailActivity)getActivity()).reloadProfile(profile.getId(), ProfileDetailFragment.this);

            // The tag lookup may return this instance or another one; if no fragment carries the
            // tag, nothing is redrawn here.
            ProfileDetailFragment detailFragment = (ProfileDetailFragment) getFragmentManager().findFragmentByTag("PROFILE_DETAIL");
            if(detailFragment != null) detailFragment.onRefresh(true, false);

            handler.postDelayed(this, 2*60*1000L);
        }
    };

    public ProfileDetailFragment() {
    }

    /**
     * Redraws the screen from the current profile. refreshChart also refreshes the child chart
     * fragment; bluetoothOn plays the icon fade, but only when the status is neither ERROR nor
     * EXPIRED and the profile is not connected. Returns with nothing changed when detached or when
     * the provider has no profile.
     */
    @Override
    public void onRefresh(boolean refreshChart, boolean bluetoothOn) {
        long now = System.currentTimeMillis();

        if(getActivity() == null) {
            // No UI bound to here.
            return;
        }

        Session profile = ((ProfileProvider) getActivity()).getProfile();
        if(profile == null) {
            // No profile bound to screen.
            return;
        }

        // Selected profiles show a cloud icon instead of the bluetooth icon
        if(profile.isConnected()) {
            // Within this method the icon is only ever switched to the cloud drawable, never back.
            bluetoothIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_cloud_queue_black_24dp));
        }

        // Set the title to the profile name
        getActivity().setTitle(profile.getName());

        // Prefers the stored Tracker found by the profile's UUID and rebinds it to the profile, so
        // later reads of profile.getTracker() see that copy; otherwise the Tracker already on the
        // profile is used.
        PatchDao patchDao = PatchDao.getInstance();
        Tracker patch = patchDao.getPatchByUuid(profile.getTracker().getUuid());
        if(patch == null) {
            // Use the patch object that is already set but it may be stale.
            patch = profile.getTracker();
        } else {
            // Update the patch reference that is bound to this profile
            profile.setTracker(patch);
        }

        // Collect primitives so that they can be easily reused
        double reading = patch.getCalibratedTemperature();
        // Status is computed at the time taken on entry, so every check in this pass uses the same
        // instant.
        Session.SessionStatus patchStatus = profile.getStatus(now);
        Session.TempLevel tempLevel = profile.getTempLevel(temperatureUnit);
        // Each status gets its own wheel styling. ERROR, EXPIRED, OUTOFRANGE and STARTING also
        // zero the reading, which the indicator below then receives. A status matching none of the
        // five branches leaves the wheel as it was.
        if(progressWheel != null) {
            if(patchStatus == Session.SessionStatus.ERROR) {
                progressWheel.setInteriorTextSize(64);
                progressWheel.setProgress(0);
                progressWheel.setText("");
                progressWheel.setInteriorText(getString(R.string.tpw_interior_patcherror));
                progressWheel.setCircleColor(getResources().getColor(R.color.color_error));
                reading = 0.0f;
            } else if(patchStatus == Session.SessionStatus.ACTIVE) {
                progressWheel.setInteriorTextSize(88);
                // Example: a 86400 s duration with 21600 s elapsed gives (64800 / 86400) * 360 =
                // 270 degrees of arc.
                progressWheel.setProgress(
                        // Remaining share of the duration, in degrees
                        (int) (((patch.getDurationSeconds() - patch.getElapsed()) / (double) patch.getDurationSeconds()) * 360));
                progressWheel.setText(patch.getRemainingText());

                String tempReading = "";

                // Raw temperatures below 4.0 are not shown as degrees: exactly 1.0 shows the hi
                // string, exactly 0.0 the lo string, any other value empty text, and the wheel
                // takes the out-of-range colour. This test uses the raw getTemperature, while the
                // displayed number uses the calibrated reading.
                if(patch.getTemperature() < 4.0f) {
                    if(patch.getTemperature() == 1.0f) {
                        tempReading = getString(R.string.temp_indicator_hi);
                    } else if(patch.getTemperature() == 0.0f) {
                        tempReading = getString(R.string.temp_indicator_lo);
                    }

                    progressWheel.setCircleColor(getResources().getColor(R.color.color_outofrange));
                } else {
                    tempReading = TemperatureUtils.formatReading(reading, temperatureUnit, false);
                    // A level matching none of the four cases keeps the previous circle colour.
                    if (tempLevel == Session.TempLevel.COOL) {
                        progressWheel.setCircleColor(getResources().getColor(R.color.color_cool));
                    } else if (tempLevel == Session.TempLevel.NORMAL) {
                        progressWheel.setCircleColor(getResources().getColor(R.color.color_normal));
                    } else if (tempLevel == Session.TempLevel.HIGH) {
                        progressWheel.setCircleColor(getResources().getColor(R.color.color_high));
                    } else if (tempLevel == Session.TempLevel.ALERT) {
                        progressWheel.setCircleColor(getResources().getColor(R.color.color_alert));
                    }
                }
                // The format resource combines the reading text with the unit code.
                progressWheel.setInteriorText(getString(R.string.tpw_interior_temperatureValue, tempReading, temperatureUnit));
            } else if(patchStatus == Session.SessionStatus.EXPIRED) {
                progressWheel.setInteriorTextSize(64);
                progressWheel.setProgress(0);
                progressWheel.setText(getActivity().getResources().getString(R.string.tpw_flag_done));
                // With no reading, only the degree sign and unit are shown.
                progressWheel.setInteriorText("\u00B0" + this.temperatureUnit);
                progressWheel.setCircleColor(getResources().getColor(R.color.color_expired));
                reading = 0.0f;
            } else if(patchStatus == Session.SessionStatus.OUTOFRANGE) {
                progressWheel.setInteriorTextSize(64);
                progressWheel.setProgress(
                        // Remaining share of the duration, in degrees
                        (int) (((patch.getDurationSeconds() - patch.getElapsed()) / (double) patch.getDurationSeconds()) * 360));
                progressWheel.setText(patch.getRemainingText());
                progressWheel.setCircleColor(getResources().getColor(R.color.color_outofrange));
                progressWheel.setInteriorText(getString(R.string.tpw_interior_norecentdata));
                reading = 0.0f;
            } else if(patchStatus == Session.SessionStatus.STARTING) {
                progressWheel.setInteriorTextSize(64);
                progressWheel.setProgress(0);
                progressWheel.setText(getActivity().getResources().getString(R.string.patch_starting));
                progressWheel.setInteriorText("\u00B0" + this.temperatureUnit);
                progressWheel.setCircleColor(getResources().getColor(R.color.color_expired));
                reading = 0.0f;
            }
        }

        if(indicator != null) {
            // The scale ends are fixed at 30.0 and 43.0 before conversion, and the profile limits
            // go through the same toDisplayTemp call, so every value given to the indicator shares
            // one unit.
            double indMinTemp = TemperatureUtils.toDisplayTemp(30.0, temperatureUnit);
            double indMaxTemp = TemperatureUtils.toDisplayTemp(43.0, temperatureUnit);

            // Convert the profile limits to the display unit
            double coolLimit = TemperatureUtils.toDisplayTemp(profile.getCoolLimit(), temperatureUnit);
            double normalLimit = TemperatureUtils.toDisplayTemp(profile.getNormalLimit(), temperatureUnit);

            double alertTemp = TemperatureUtils.toDisplayTemp(profile.getAlertTemp(), temperatureUnit);
            // Only raw readings above 4.0 are plotted; otherwise 0.0 is passed. Non-ACTIVE states
            // zeroed reading above, so they plot toDisplayTemp(0.0).
            double patchTemp = (patch.getTemperature() > 4.0) ? TemperatureUtils.toDisplayTemp(reading, temperatureUnit) : 0.0f;

            // Stays 0 when the level matches none of the four cases.
            int levelColor = 0;

            if (tempLevel == Session.TempLevel.COOL)
                levelColor = getActivity().getResources().getColor(R.color.color_cool);
            else if (tempLevel == Session.TempLevel.NORMAL)
                levelColor = getActivity().getResources().getColor(R.color.color_normal);
            else if (tempLevel == Session.TempLevel.HIGH)
                levelColor = getActivity().getResources().getColor(R.color.color_high);
            else if (tempLevel == Session.TempLevel.ALERT)
                levelColor = getActivity().getResources().getColor(R.color.color_alert);

            indicator.setValues(patchTemp, (float) indMinTemp, (float) indMaxTemp, coolLimit, normalLimit,
                    alertTemp, levelColor, R.drawable.alert_bell);
            // invalidate makes the indicator redraw with the new values.
            indicator.invalidate();
        }

        // Find the timestamp of the most recent recording
        String timestamp = org.joda.time.format.DateTimeFormat.forPattern("hh:mm aaa").print(patch.getLastContact());
        lastSynced.setText(getActivity().getResources().getString(R.string.last_synced, timestamp));

        if(bluetoothIcon != null) {
            if (bluetoothOn && patchStatus != Session.SessionStatus.ERROR
                    && patchStatus != Session.SessionStatus.EXPIRED && !profile.isConnected()) {
                // Animate from the active to the inactive color
                ValueAnimator colorAnimation = ObjectAnimator.ofInt(bluetoothIcon, "colorFilter", activeColor, inactiveColor);
                colorAnimation.setDuration(2000);
                colorAnimation.setRepeatCount(0);
                colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
                colorAnimation.setEvaluator(new ArgbEvaluator());
                colorAnimation.start();
            } else {
                bluetoothIcon.setColorFilter(inactiveColor);
            }
        }

        // The chart is a child fragment of this layout; the first draw from onCreateView passes
        // false, so it is skipped there.
        MeasurementGraphFragment graphFragment = (MeasurementGraphFragment) getChildFragmentManager().findFragmentById(R.id.chartFragment);
        if(graphFragment != null && refreshChart) graphFragment.refresh();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates and binds the screen, draws it once, may show the intro dialog and starts the
     * refresh loop. The views must be bound before onRefresh runs, and the host activity must
     * already hold a profile, since a null profile throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_profile_detail, container, false);

        // Show the patch detail as content in the detail view.
        Session profile = ((ProfileProvider) getActivity()).getProfile();

        if(profile == null) {
            throw new RuntimeException("Profile is required to get past this point");
        }

        activeColor = getActivity().getResources().getColor(R.color.bt_active);
        inactiveColor = getActivity().getResources().getColor(R.color.bt_inactive);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Default unit "I" is used when the preference has never been set.
        temperatureUnit = preferences.getString("temperatureDisplay", "I");

        progressWheel = inflatedView.findViewById(R.id.progress);
        indicator = inflatedView.findViewById(R.id.indicator);
        lastSynced = inflatedView.findViewById(R.id.lastSynced);
        bluetoothIcon = inflatedView.findViewById(R.id.btIcon);

        Button notesButton = inflatedView.findViewById(R.id.viewNotesButton);
        Button historyButton = inflatedView.findViewById(R.id.viewHistoryButton);

        if(notesButton != null) {
            // Notes are hidden for connected profiles; INVISIBLE keeps the button's space in the
            // layout.
            notesButton.setVisibility(profile.isConnected() ? View.INVISIBLE : View.VISIBLE);
            notesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons pass the profile read at click time, not at creation, as the
                    // "profile" extra.
                    Intent intent = new Intent(getActivity(), NoteListActivity.class);
                    intent.putExtra("profile", ((ProfileProvider)getActivity()).getProfile());
                    startActivityForResult(intent, 0);
                }
            });
        }

        if(historyButton != null) {
            historyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), MeasurementListActivity.class);
                    intent.putExtra("profile", ((ProfileProvider)getActivity()).getProfile());
                    startActivity(intent);
                }
            });
        }

        // Populate the first time so that measurement details are available
        onRefresh(false, false);

        // Show the intro dialog once per patch
        if(!profile.isConnected() && !preferences.getBoolean(AlertConfig.getConnectReminderKey(profile.getTracker().getUuid()), false)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getActivity().getString(R.string.profile_detail_intro_title));
            builder.setMessage(getActivity().getString(R.string.profile_detail_intro_message));
            builder.setPositiveButton(getActivity().getString(R.string.profile_detail_intro_action), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            final AlertDialog dialog = builder.create();

            // The shown-flag is stored under a key built from the tracker UUID before show() is
            // called, so the intro appears once per tracker even if the screen is left without
            // pressing the button; connected profiles never see it. apply() writes asynchronously.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(AlertConfig.getConnectReminderKey(profile.getTracker().getUuid()), true);
            editor.apply();

            dialog.show();
        }

        // Delay 0 runs the first reload on a later pass of the looper, after the synchronous draw
        // above, and that pass also refreshes the chart.
        handler.postDelayed(refreshTask, 0L);

        setHasOptionsMenu(true);

        return inflatedView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removes any pending refresh so the task does not run again after the fragment leaves its
        // activity.
        handler.removeCallbacks(refreshTask);
    }

}
