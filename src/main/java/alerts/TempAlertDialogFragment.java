package alerts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sylania.temptraq.R;
import com.sylania.temptraq.alert.AlertConfig;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.Tracker;

import org.joda.time.format.DateTimeFormat;

/**
 * Alert dialog for a patch reading at or above the profile's alert temperature. It plays a one-shot
 * sound unless muted. While shown, the alert is snoozed for the short interval; Snooze holds it
 * for the long interval, Dismiss records the alert as sent, so it stays quiet until the
 * temperature has fallen below the alert temperature.
 */
public class TempAlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    protected boolean muted;
    protected MediaPlayer mediaPlayer;
    protected SharedPreferences preferences;

    public static TempAlertDialogFragment newInstance(Context context, Session session, Tracker tracker, boolean muted, long startTime)
    {
        TempAlertDialogFragment f = new TempAlertDialogFragment();

        Bundle args = new Bundle();
        args.putString("profileName", session.getName());
        args.putString("patchName", tracker.getAddressHex());
        args.putLong("startTime", startTime);
        args.putBoolean("muted", muted);
        f.setArguments(args);

        f.muted = muted;
        f.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return f;
    }

    private void playSound() {
        if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            Uri myUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.car_horn);
            mediaPlayer.setDataSource(getActivity(), myUri);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        String patchName = getArguments().getString("patchName");
        SharedPreferences.Editor editor = preferences.edit();

        switch (id) {
            case DialogInterface.BUTTON_NEUTRAL:
                editor.putLong(AlertConfig.getTempSnoozeKey(patchName),
                        System.currentTimeMillis() + AlertConfig.getLongIntervalMillis());
                break;
            case DialogInterface.BUTTON_POSITIVE:
                editor.putLong(AlertConfig.getAlertStateKey(patchName), System.currentTimeMillis());
                break;
        }
        editor.apply();
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String profileName = getArguments().getString("profileName");
        String patchName = getArguments().getString("patchName");
        muted = getArguments().getBoolean("muted");
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(AlertConfig.getTempSnoozeKey(patchName), System.currentTimeMillis() + AlertConfig.getShortIntervalMillis());
        editor.apply();

        String text = getString(R.string.alert_message,
                DateTimeFormat.forPattern(AlertConfig.getTimeFormat()).print(getArguments().getLong("startTime")),
                profileName);

        return new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.tempalert_dialog_title)
                .setMessage(text)
                .setNeutralButton(R.string.button_snooze, this)
                .setPositiveButton(R.string.button_dismiss, this)
                .setCancelable(false)
                .create();
    }

    @Override
    public void onDestroyView() {
        // A retained dialog would otherwise dismiss itself when its view is torn down.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        if (!muted) {
            playSound();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }
}
