/*
 * Warns the user through a non-cancelable one-button alert, titled with the error title and worded
 * with the range-notification message for the profile, and plays a door sound unless muted.
 * Pressing OK stores a deadline in default shared preferences under the same error-warning key
 * that ErrorDialog uses for that patch, so acknowledging either alert sets the same entry.
 * newInstance fills the arguments, and onCreateDialog reads them back to build the alert. onStart
 * starts the sound and onStop releases it.
 */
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class RangeNotificationDialog extends DialogFragment implements DialogInterface.OnClickListener  {

    /**
     * Loaded from the arguments in onCreateDialog; when true, onStart does not play the sound.
     */
    protected boolean muted;
    /**
     * Non-null from playSound until onStop releases the player and clears the field.
     */
    protected MediaPlayer mediaPlayer;
    protected SharedPreferences preferences;

    public static RangeNotificationDialog newInstance(Context context, Session session, Tracker tracker, boolean muted, long startTime)
    {
        RangeNotificationDialog f = new RangeNotificationDialog();

        Bundle args = new Bundle();
        args.putString("profileName", session.getName());
        args.putString("patchName", tracker.getAddressHex());
        args.putBoolean("muted", muted);
        f.setArguments(args);
        session.getName();

        // muted is in the arguments Bundle too, and onCreateDialog reads it and the preferences
        // again, so a recreated fragment has them as well.
        f.muted = muted;

        f.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        f.preferences.getString("temperatureDisplay", "I");

        return f;
    }

    /**
     * Keeps a sound that is already playing. Otherwise it makes, prepares and starts a new player
     * once; any exception is printed and the alert stays up without sound.
     */
    private void playSound(){
        // If the mediaPlayer instance variable is non-null and it is currently playing a sound, then return.
        if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
            return;
        } else {
            mediaPlayer = new MediaPlayer();
            try {
                // The sound is addressed through R, so it follows the build's generated id.
                Uri myUri = Uri.parse("android.resource://"+getActivity().getPackageName()+"/"+R.raw.door_open);
                mediaPlayer.setDataSource(getActivity(), myUri);
                mediaPlayer.prepare();
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The hex address chooses which patch's error-warning entry is written.
        String patchName = getArguments().getString("patchName");

        switch (id) {
            case DialogInterface.BUTTON_POSITIVE:
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(AlertConfig.getErrorWarningKey(patchName),
                        System.currentTimeMillis() + AlertConfig.getLongIntervalMillis());
                editor.apply();
                break;
        }
        // Runs for any button id, so every click closes the alert.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String profileName = getArguments().getString("profileName");
        // These fields are reassigned from the arguments and the activity, overriding what
        // newInstance set.
        muted = getArguments().getBoolean("muted");
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String pattern = ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT)).toLocalizedPattern();
        DateTimeFormat.forPattern(pattern);
        String text = getString(R.string.range_notification_message, profileName);
        // Marked non-cancelable, so back presses and outside touches keep the alert up until OK is
        // pressed.
        return new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.error_title)
                .setMessage(text)
                .setPositiveButton(R.string.button_ok, this)
                .setCancelable(false)
                .create();
    }

    // Clear the dismiss message of a retained dialog before its view is destroyed
    @Override
    public void onDestroyView() {
        // Only retained fragments take this path; others keep the default dismiss handling.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart()
    {
        // Checked on each start, so the sound repeats whenever the fragment starts again, unless
        // muted.
        if (!muted) {
            playSound();
        }
        super.onStart();
    }

    @Override
    public void onStop()
    {
        // Stopping, resetting, releasing and nulling the player means the next onStart creates a
        // new one rather than reusing a released player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }

}
