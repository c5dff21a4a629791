package com.sylania.temptraq.consumer;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sylania.temptraq.BaseTemptraqActivity;
import com.sylania.temptraq.R;
import com.sylania.temptraq.connect.patch.PatchRepository;
import com.sylania.temptraq.connect.patch.ResultCallback;
import com.kinvey.java.dto.User;

/**
 * Logs in with an e-mail and password: a new address is signed up, a known one logged in. Also
 * asks for a password reset mail.
 */
public class LoginConsumerActivity extends BaseTemptraqActivity {
    private EditText emailEdit;
    private EditText passwordEdit;

    @Override
    protected String getScreenName() {
        return "Login";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setToolbarTitle(getString(R.string.action_login));

        emailEdit = findViewById(R.id.editEmail);
        passwordEdit = findViewById(R.id.editPassword);

        Button loginButton = findViewById(R.id.buttonLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ProgressDialog progress = ProgressDialog.show(LoginConsumerActivity.this, null,
                        getString(R.string.progress_login), true);
                PatchRepository.getInstance(LoginConsumerActivity.this).signUpUser(
                        emailEdit.getText().toString().trim(), passwordEdit.getText().toString(),
                        new ResultCallback<User>() {
                            @Override
                            public void onSuccess(User result) {
                                progress.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                progress.dismiss();
                                Toast.makeText(LoginConsumerActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });

        Button resetButton = findViewById(R.id.buttonResetPassword);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PatchRepository.getInstance(LoginConsumerActivity.this).resetPassword(
                        emailEdit.getText().toString().trim(), new ResultCallback<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                Toast.makeText(LoginConsumerActivity.this, R.string.reset_password_sent, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                Toast.makeText(LoginConsumerActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
    }
}
