/*
 * Lets the user invite someone by e-mail to share the tracker of the hosting activity's session. A
 * click on invite shows a spinner, reads the typed address plus the session tracker's address and
 * uuid, and sends them to the patch repository. Each callback dismisses the spinner and, if the
 * fragment is still attached, either pops back or shows a toast. The hosting activity must be a
 * ShareWithActivity, because its profile field is read through a cast.
 */
package com.sylania.temptraq.connect;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sylania.temptraq.R;
import com.sylania.temptraq.connect.models.PatchShare;
import com.sylania.temptraq.connect.patch.NotFoundAwareCallback;
import com.sylania.temptraq.connect.patch.PatchRepository;
import com.sylania.temptraq.core.Session;

/**
 * Invites another user by e-mail to share the current patch.
 */
public class AddShareFragment extends Fragment {

    TextView emailInput;
    Button inviteButton;
    Button cancelButton;

    public AddShareFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_share_with_adduser, container, false);
        setHasOptionsMenu(true);

        cancelButton = view.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Popping the back stack returns to the screen that added this fragment with
                // addToBackStack.
                getActivity().getFragmentManager().popBackStack();
            }
        });

        inviteButton = view.findViewById(R.id.buttonInvite);
        inviteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                // The spinner is local to this click, so each invite gets its own dialog, and only
                // the callbacks below dismiss it.
                final ProgressDialog progress = new ProgressDialog(getActivity());
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setProgress(0);
                progress.show();

                // This cast throws ClassCastException if the fragment is hosted by any other
                // activity.
                Session profile = ((ShareWithActivity) getActivity()).profile;

                // emailInput is assigned further down in onCreateView, but that always happens
                // before a click can fire. The text goes out exactly as typed, with no check here.
                PatchRepository.requireInstance().sharePatch(profile.getTracker().getAddressHex(), profile.getTracker().getUuid(), emailInput.getText().toString(), new NotFoundAwareCallback<PatchShare>() {
                    @Override
                    public void onNotFound(String uuid) {
                        if (progress != null) {
                            progress.dismiss();
                        }

                        // The reply can arrive after the fragment has detached, when getActivity()
                        // returns null and getString would fail.
                        if (getActivity() != null) {
                            // The not-found argument is named in a message that the share failed.
                            Toast.makeText(getActivity(), getString(R.string.share_not_found, uuid), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(PatchShare share) {
                        if (progress != null) {
                            progress.dismiss();
                        }

                        // On success the screen closes itself instead of showing a message, so the
                        // caller's list reloads on resume.
                        if (getActivity() != null) {
                            getActivity().getFragmentManager().popBackStack();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        // The toast shows the raw exception message from the repository.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        emailInput = view.findViewById(R.id.editEmail);
        return view;
    }


}
