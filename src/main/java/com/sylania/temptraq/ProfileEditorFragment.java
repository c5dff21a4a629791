/*
 * Edits a profile's name, alert temperature and assigned patch, then saves them. onCreate reads
 * the profile id argument, the unit preference and the allowed alert range, and onCreateView loads
 * the profile by id and fills the fields through updateViews. The patch button hands off to a
 * scanner activity whose result goes to the host activity, which can pass the chosen Tracker to
 * setPatch. Save validates the fields, writes the profile and its patch link through saveProfile,
 * schedules an alert recheck, broadcasts an update and finishes the activity with the entered
 * values.
 */
package com.sylania.temptraq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sylania.temptraq.alert.AlertConfig;
import com.sylania.temptraq.alert.AlertNotifier;
import com.sylania.temptraq.database.LivePatchCache;
import com.sylania.temptraq.database.PatchDao;
import com.sylania.temptraq.database.ProfileDao;
import com.sylania.temptraq.frames.FrameReceiver;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.TemperatureUtils;
import com.sylania.temptraq.core.Tracker;

import java.util.UUID;

/**
 * A fragment representing a Profile editor.
 */
public class ProfileEditorFragment extends Fragment {

    /**
     * Profile under edit; after updateViews has run it is never null, as a blank Session replaces
     * a missing one.
     */
    Session profile;

    // Setup the controls
    EditText nameEdit;

    TextView alertTempLabel;
    EditText alertTempEdit;

    Button patchButton;
    View progressMarker;

    /**
     * Allowed alert range in display units, from 38.0 and 40.5 converted; used both in the save
     * check and in its error text.
     */
    double minTemp;
    double maxTemp;

    String temperatureUnit;
    String alertTempTitle;

    /**
     * Taken from the "profile_id" argument; stays 0 when the argument is absent, and that 0 is
     * still passed to findProfileById.
     */
    int profileId = 0;

    /**
     * Updates database records for profile and associated patch object
     */
    private void saveProfile(String profileName, double alertTemp, String hexMac) {

        // Parse the MAC from the string formatted as hex
        int macAddress = Integer.parseInt(hexMac, 16);
        // hexMac is the patch button text, for example "1A2B3C" parses to 1715004. Text that is
        // not hex throws NumberFormatException before anything is saved, and the save handler
        // shows it as a toast.
        profile.setName(profileName);
        profile.setAlertTemp(alertTemp);

        // The profile row is written first; the link at the end uses whatever id the profile holds
        // after this save.
        ProfileDao dao = ProfileDao.requireInstance();
        dao.save(profile);

        // Find corresponding patch
        Tracker patch = PatchDao.getInstance().getPatchById(macAddress);

        // If a patch with this mac address is not stored yet, insert a record
        if(patch == null) {

            // Lookup order is database by address, then the live cache, then a new Tracker.
            patch = LivePatchCache.requireInstance().get(macAddress);

            if(patch == null) {
                // Patch does not appear in either cache or database
                // This is a new patch

                patch = new Tracker();
                patch.setAddress(macAddress);
                // %06X pads to six uppercase hex digits, e.g. 0x00AB12 becomes "00AB12"; the mode
                // set next is 1 when getAddressHex is six characters long and 3 otherwise.
                patch.resetLabel(String.format("%06X", macAddress));

                // Determine the patch mode from the address length
                patch.setMode((short) (patch.getAddressHex().length() == 6 ? 1 : 3));
            }

            // Set a unique identifier for the tracker
            patch.setUuid(UUID.randomUUID().toString());

            // A tracker not found in the database, whether cached or new, gets a fresh random UUID
            // and is inserted; one already stored keeps its UUID and is not inserted again.
            PatchDao.getInstance().insertPatch(patch);
        }

        // The tracker is attached to the profile, then its stored row is linked to the profile id
        // by UUID.
        profile.setTracker(patch);

        // Specify the profile identifier to update the patch with
        PatchDao.getInstance().setProfileId(patch.getUuid(), profile.getId());
    }

    /**
     * Prompts the user to get a newer version to support this patch
     */
    private void showUpdateDialog() {

        // Yes tries the store app's market scheme for this package and falls back to the store's
        // web page when no activity can handle it; No only dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle("New Version Available")
                .setMessage("This patch requires a newer version of the TempTraq application. Would you like to get an update?")
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                String app_package = getActivity().getPackageName();

                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_package)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app_package)));
                                }
                            }

                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Updates the current session with information retrieved from a scanned patch
     */
    public void setPatch(Tracker tracker) {
        // Replaces the tracker and redraws; onCreateView must have run first, since updateViews
        // writes to the bound views directly.
        profile.setTracker(tracker);
        updateViews();
    }

    /**
     * Refreshes the view fields based on the current profile and temperature unit
     */
    public void updateViews() {

        if (profile == null)
            profile = new Session();

        nameEdit.setText(profile.getName());

        // Add range to prompt
        StringBuffer strBuf = new StringBuffer();
        // Shows the allowed range after the label, using the same 38.0 and 40.5 bounds that
        // onCreate converts for validation.
        strBuf.append(alertTempTitle)
                .append(" (")
                .append(TemperatureUtils.formatReading(38.0, this.temperatureUnit, true))
                .append("-")
                .append(TemperatureUtils.formatReading(40.5, this.temperatureUnit, true))
                .append(")");
        alertTempLabel.setText(strBuf.toString());

        // Display 1 decimal place
        // If profile has not been saved previously, display the default temperature
        String alertTempText = "";
        // A stored alert temp of zero or below counts as unset and shows the converted 38.0
        // default instead. %.1f rounds half up, so a converted 39.25 shows as 39.3.
        if(profile.getAlertTemp() > 0) {
            alertTempText = String.format("%.1f", TemperatureUtils.toDisplayTemp(profile.getAlertTemp(), this.temperatureUnit));
        } else {
            alertTempText = String.format("%.1f", TemperatureUtils.toDisplayTemp(38.0, this.temperatureUnit));
        }

        alertTempEdit.setText(alertTempText);

        if (profile.getTracker() != null) {
            // Save later parses this text back as hex in saveProfile, so while a tracker is set
            // the button must show its hex address.
            patchButton.setText(String.valueOf(profile.getTracker().getAddressHex()));
        } else {
            patchButton.setText(R.string.button_select);
        }

        progressMarker.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle.
        if (getArguments().containsKey("profile_id")) {
            this.profileId = getArguments().getInt("profile_id");
        }

        // Cache temperature unit
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        this.temperatureUnit = preferences.getString("temperatureDisplay", "I");

        alertTempTitle = getResources().getString(R.string.label_alert_temp);

        // Bounds are converted once, so a unit change in preferences takes effect only when the
        // fragment is created again.
        minTemp = TemperatureUtils.toDisplayTemp(38.0, this.temperatureUnit);
        maxTemp = TemperatureUtils.toDisplayTemp(40.5, this.temperatureUnit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_profile_editor, container, false);

        // Placeholder only; the load below replaces it before updateViews runs.
        if (profile == null)
            profile = new Session();

        nameEdit = rootView.findViewById(R.id.editName);
        alertTempEdit = rootView.findViewById(R.id.editAlertTemp);
        patchButton = rootView.findViewById(R.id.editPatch);
        alertTempLabel = rootView.findViewById(R.id.labelAlertTemp);
        progressMarker = rootView.findViewById(R.id.marker_progress);

        patchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Profiles already saved (id above 0) cannot change their patch; only unsaved ones
                // open the scanner.
                if (profile.getId() > 0) {
                    Toast.makeText(getActivity(), R.string.patch_reassignment_message, Toast.LENGTH_SHORT).show();
                    return;
                }

                getFragmentManager();

                // The name and alert temp typed so far are copied into the profile so that
                // updateViews, called from setPatch after the scan, restores them; an unparsable
                // temperature keeps the old value.
                profile.setName(nameEdit.getText().toString());

                try {
                    double alertTemp = Double.valueOf(alertTempEdit.getText().toString());
                    profile.setAlertTemp(TemperatureUtils.fromDisplayTemp(alertTemp, temperatureUnit));
                } catch(NumberFormatException nfex) {
                    // Leave the object as it is if it is invalid
                }

                Intent intent = new Intent(getActivity(), PatchAddScannerActivity.class);
                // Started through the activity, so the REQUEST_SCAN result reaches the activity's
                // onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, ProfileEditorActivity.REQUEST_SCAN);
            }
        });

        ProfileDao profileDao = ProfileDao.requireInstance();
        // If no profile has this id and null comes back, updateViews swaps in a blank Session.
        profile = profileDao.findProfileById(profileId);

        // Trigger UI updates in case the profile was previously assigned
        updateViews();

        Button cancelButton = rootView.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });

        Button saveButton = rootView.findViewById(R.id.buttonSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validate the fields before saving
                try {
                    Intent i = new Intent();

                    String name = nameEdit.getText().toString();
                    // Whitespace-only names are rejected, but the untrimmed text is what gets
                    // stored and returned.
                    if (name.trim().length() == 0)
                        throw new Exception("Please enter a name");

                    i.putExtra("NAME", nameEdit.getText().toString());

                    double alertTemp;
                    try {
                        alertTemp = Double.valueOf(alertTempEdit.getText().toString());

                        // Bounds are inclusive and in display units; a value outside them and
                        // unparsable text both end in the same message, shown by the outer catch.
                        if (alertTemp < minTemp || alertTemp > maxTemp)
                            throw new Exception("Select a temperature between "
                                    + String.format("%.1f", minTemp) + " and " + String.format("%.1f", maxTemp));

                        // ALERTTEMP is returned in display units, whereas saveProfile receives the
                        // value converted back by fromDisplayTemp.
                        i.putExtra("ALERTTEMP", alertTemp);
                    } catch (NumberFormatException e) {
                        throw new Exception("Select a temperature between "
                                + String.format("%.1f", minTemp) + " and " + String.format("%.1f", maxTemp));
                    }

                    if (profile.getTracker() == null)
                        throw new Exception("Select a patch from the available list to associate it");

                    // Checked only after the text fields pass, so field errors are reported before
                    // the update prompt.
                    if (!FrameReceiver.isValidState(profile.getTracker())) {
                        // This exception causes a dialog to appear asking for an update
                        throw new AppException();
                    }

                    // Clear cached preferences for this patch before saving
                    AlertConfig.clearPatchPreferences(getActivity(), profile.getTracker());

                    // Save all changes to this patch within the database
                    saveProfile(
                            name,
                            TemperatureUtils.fromDisplayTemp(alertTemp, temperatureUnit),
                            patchButton.getText().toString());

                    // Schedule an alert check for this patch
                    new AlertNotifier(getActivity()).scheduleRecheckAlarm(profile.getTracker());

                    // Notify listeners that the profile was updated
                    Intent updateIntent = new Intent("com.sylania.temptraq.PROFILE_UPDATE");
                    // By this point profile.getTracker() is the tracker saveProfile linked, which
                    // the recheck alarm above used; the broadcast carries only its action, no
                    // extras.
                    getActivity().sendBroadcast(updateIntent);

                    // Return the result and close
                    getActivity().setResult(Activity.RESULT_OK, i);
                    getActivity().finish();
                } catch(AppException e) {
                    // AppException is caught ahead of the general Exception, so an invalid patch
                    // state opens the update dialog instead of a toast.
                    showUpdateDialog();
                } catch (Exception e) {
                    // Validation messages, and any other exception such as a failed hex parse in
                    // saveProfile, appear as a short toast and the activity stays open.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }
}
