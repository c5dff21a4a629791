/*
 * Shows a non-cancelable alert for one patch's profile and plays a horn sound while it is visible,
 * unless muted. It records the user's answer in default shared preferences under keys built from
 * the patch's hex address. newInstance packs the profile name, patch and mute flag into the
 * arguments. onCreateDialog rebuilds the fields from them, writes a snooze deadline and builds the
 * two-button dialog, whose clicks go to onClick. onStart starts the sound and onStop releases the
 * player, so the sound lasts only while the fragment is started.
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
import com.sylania.temptraq.core.Analytics;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.service.PatchLogReceiver;

import org.joda.time.format.DateTimeFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ArmUpDialog extends DialogFragment implements DialogInterface.OnClickListener  {

    /**
     * Read from the arguments in onCreateDialog; when true, onStart skips playSound.
     */
    protected boolean muted;
    /**
     * Non-null from playSound until onStop releases the player and sets this back to null.
     */
    protected MediaPlayer mediaPlayer;
    protected Tracker patch;
    protected SharedPreferences preferences;

    public static ArmUpDialog newInstance(Context context, Session session, Tracker tracker, boolean muted, long startTime)
    {
        ArmUpDialog f = new ArmUpDialog();

        Bundle args = new Bundle();
        args.putString("profileName", session.getName());
        args.putString("patchName", tracker.getAddressHex());
        args.putInt("patchID", tracker.getAddress());
        args.putParcelable("patch", tracker);
        args.putBoolean("muted", muted);
        f.setArguments(args);

        // patch and muted are in the arguments Bundle too, and onCreateDialog reads them and the
        // preferences again, so a fragment recreated by the framework has them as well.
        f.patch = tracker;
        f.muted = muted;

        f.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        f.preferences.getString("temperatureDisplay", "I");

        return f;
    }

    /**
     * A fresh player is built on each call unless one is already playing, so a second start during
     * playback neither restarts nor overlaps the sound.
     */
    private void playSound(){
        // If the mediaPlayer instance variable is non-null and it is currently playing a sound, then return.
        if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
            return;
        } else {
            mediaPlayer = new MediaPlayer();
            try {
                // The resource is addressed through R, so it follows the build's generated id.
                Uri myUri = Uri.parse("android.resource://"+getActivity().getPackageName()+"/"+R.raw.car_horn);
                mediaPlayer.setDataSource(getActivity(), myUri);
                // prepare is synchronous, so the file loads on the calling thread before start; a
                // failure in setDataSource, prepare or start is printed and the dialog stays up
                // without sound.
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
        // Both buttons key their entries by the patch's hex address, so each patch keeps its own
        // snooze and dismissed values.
        String patchName = getArguments().getString("patchName");

        switch (id) {
            case DialogInterface.BUTTON_NEUTRAL:
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(AlertConfig.getArmUpSnoozeKey(patchName),
                        System.currentTimeMillis() + AlertConfig.getShortIntervalMillis());
                editor.apply();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                SharedPreferences.Editor editor2 = preferences.edit();
                // Unlike the snooze entry, this stores the click time itself rather than a future
                // deadline.
                editor2.putLong(AlertConfig.getArmUpDismissedKey(patchName), System.currentTimeMillis());
                editor2.apply();

                // The event details are built from the patch field and the click time.
                Analytics.tagEvent("Arm Up Muted", PatchLogReceiver.buildPatchDetails(patch, System.currentTimeMillis()));
                break;
        }
        // Runs for every button id, including any the switch does not match.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String profileName = getArguments().getString("profileName");
        // patch, muted and preferences are reassigned here from the arguments and the activity,
        // overriding what newInstance set.
        patch = getArguments().getParcelable("patch");
        muted = getArguments().getBoolean("muted");
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String pattern = ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT)).toLocalizedPattern();
        DateTimeFormat.forPattern(pattern);
        String patchName = getArguments().getString("patchName");

        SharedPreferences.Editor editor = preferences.edit();
        // Opening the dialog alone writes a deadline one short interval ahead, so the snooze entry
        // exists even if no button is pressed.
        editor.putLong(AlertConfig.getArmUpSnoozeKey(patchName), System.currentTimeMillis() + AlertConfig.getShortIntervalMillis());
        editor.apply();

        // The message is the profile-specific text, a blank line, then the fixed instructions.
        String text = getString(R.string.armup_message, profileName) + "\n\n";
        text += getString(R.string.armup_instructions);

        // The dialog is built non-cancelable, so back presses and outside touches leave it up and
        // it closes through its buttons.
        return new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.armup_dialog_title)
                .setMessage(text)
                .setNeutralButton(R.string.button_dismiss, this)
                .setPositiveButton(R.string.button_disable, this)
                .setCancelable(false)
                .create();
    }

    // Clear the dismiss message of a retained dialog before its view is destroyed
    @Override
    public void onDestroyView() {
        // Only retained fragments take this branch; others keep the default dismiss handling.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart()
    {
        // Checked on every start, so the sound plays again each time the fragment starts, unless
        // muted.
        if (!muted) {
            playSound();
        }
        super.onStart();
    }

    @Override
    public void onStop()
    {
        // stop, reset and release run in that order and the field is cleared, so the next onStart
        // builds a new player instead of reusing a released one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }

}
