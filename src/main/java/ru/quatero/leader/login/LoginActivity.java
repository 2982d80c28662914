/*
 * Handles the login screen's three actions: sign-in, registration and password reset, with one
 * button switching between sign-in and registration. Each action first checks its required fields
 * on the UI thread. It then runs its backend work on a single background thread with a fresh
 * communicator, and posts the result back to the UI thread. setWaitingMode brackets every call: it
 * shows progress and disables the login button when work starts, and undoes this when the result
 * arrives. Sign-in has its own completion path, which saves the profile, starts the data sync and
 * replaces the task with the main screen; registration and reset share runBackendCall.
 */
package ru.quatero.leader.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.quatero.leader.LocalizedActivity;
import ru.quatero.leader.MainActivity;
import ru.quatero.leader.R;
import ru.quatero.leader.communicator.BackendCommunicator;
import ru.quatero.leader.communicator.CommunicatorFactory;
import ru.quatero.leader.service.ServiceExpodatApi;
import ru.quatero.leader.userProfile.UserProfile;
import ru.quatero.leader.userProfile.UserProfileManager;

/**
 * Sign-in with e-mail and password, registration (addUser) and password reset. A signed-in user's
 * profile is saved, the sync is started and the main screen opens. Started by logout with
 * LOGOUT_FLAG, it shows LOGOUT_MESSAGE.
 */
public class LoginActivity extends LocalizedActivity {
    public static final String LOGOUT_FLAG = "LOGOUT_FLAG";
    public static final String LOGOUT_MESSAGE = "LOGOUT_MESSAGE";
    public static final String DOP_LINK = "dop_link";
    public static final String DOP_LINK_EN = "dop_link_en";

    /**
     * One worker thread, so backend calls run one at a time in the order they were submitted. The
     * sign-in path and runBackendCall both submit here.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private EditText mPasswordConfirmEditText;
    private EditText mNameEditText;
    private EditText mSecondNameEditText;
    private View mRegistrationFieldsLayout;
    private TextView mErrorTextView;
    private Button mLoginButton;
    private ProgressBar mProgressBar;
    /**
     * Decides what the login button does on click. It changes only through setRegistrationMode,
     * which also shows the extra fields and relabels the button.
     */
    private boolean mRegistrationMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mEmailEditText = findViewById(R.id.emailEditText);
        mPasswordEditText = findViewById(R.id.passwordEditText);
        mPasswordConfirmEditText = findViewById(R.id.passwordConfirmEditText);
        mNameEditText = findViewById(R.id.nameEditText);
        mSecondNameEditText = findViewById(R.id.secondNameEditText);
        mRegistrationFieldsLayout = findViewById(R.id.registrationFieldsLayout);
        mErrorTextView = findViewById(R.id.errorTextView);
        mLoginButton = findViewById(R.id.loginButton);
        mProgressBar = findViewById(R.id.progressBar);

        Intent intent = getIntent();
        // A logout message that is null or empty is shown as the unknown-error text by
        // showMessage.
        if (intent.getBooleanExtra(LOGOUT_FLAG, false)) {
            showMessage(intent.getStringExtra(LOGOUT_MESSAGE));
        }

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRegistrationMode) {
                    register();
                } else {
                    signIn();
                }
            }
        });
        findViewById(R.id.registerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click flips between sign-in and registration; the text already typed in the
                // fields is kept.
                setRegistrationMode(!mRegistrationMode);
            }
        });
        findViewById(R.id.resetPasswordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });

        // The registration site in the interface language
        final String link = intent.getStringExtra("en".equalsIgnoreCase(mDesiredLanguage) ? DOP_LINK_EN : DOP_LINK);
        TextView linkTextView = findViewById(R.id.registrationLinkTextView);
        // The link is hidden when the extra for the current language is missing or empty.
        linkTextView.setVisibility(TextUtils.isEmpty(link) ? View.GONE : View.VISIBLE);
        linkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the link can fail, for example with ActivityNotFoundException when no
                // app handles the URI; the error is only printed, and the screen stays as it is.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The text of a field, or null after marking it when it is empty.
     */
    private String getRequiredText(EditText editText) {
        // The text is trimmed first, so a field holding only spaces counts as empty and gets the
        // error.
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            editText.setError(getString(R.string.login_error_empty_field));
            // Callers check their fields in a chain and stop at the first empty one, so only that
            // field is marked and focused.
            editText.requestFocus();
            return null;
        }
        return text;
    }

    private void signIn() {
        String email = getRequiredText(mEmailEditText);
        // The password is checked only when the e-mail is present, so each click marks at most one
        // field.
        String password = email != null ? getRequiredText(mPasswordEditText) : null;
        if (password != null) {
            signIn(email, password);
        }
    }

    private void signIn(final String email, final String password) {
        // Set before the task is queued, so the disabled button cannot queue a second sign-in
        // while this one runs.
        setWaitingMode(true);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    // A new communicator is made for each attempt and given the application
                    // context, not the activity.
                    BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                    communicator.initialize(getApplicationContext());
                    // Success needs both calls to succeed. Because of short-circuiting,
                    // getUserProfile runs only after logIn returned true.
                    if (!communicator.logIn(email, password) || communicator.getUserProfile(email) == null) {
                        error = communicator.getLastErrorMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
                // A final copy is needed so the anonymous Runnable below can capture the result.
                final String errorMessage = error;
                // The outcome touches views, so it is handed to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSignInFinished(email, password, errorMessage);
                    }
                });
            }
        });
    }

    private void onSignInFinished(String email, String password, String errorMessage) {
        // Waiting mode ends before branching, so the button is re-enabled on both failure and
        // success.
        setWaitingMode(false);
        UserProfileManager userProfileManager = new UserProfileManager(this);
        if (errorMessage != null) {
            // A failed attempt clears the stored profile before the error is shown.
            userProfileManager.clear();
            showMessage(errorMessage);
            return;
        }
        // getUserProfile has filled the profile. The credentials are kept with it for later calls,
        // and its cart guid names the account's database.
        mUserProfile = UserProfile.getInstance();
        mUserProfile.setLogin(email);
        mUserProfile.setPassword(password);
        mUserProfile.setUserGuid(TextUtils.isEmpty(mUserProfile.getCartGuid()) ? email : mUserProfile.getCartGuid());
        // Saved only after the login, password and guid have been set on the profile.
        userProfileManager.save();

        Intent syncIntent = new Intent(this, ServiceExpodatApi.class);
        syncIntent.putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.SYNC_DATA);
        // The sync is requested before the main screen opens.
        startService(syncIntent);

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK empties the back stack, so Back from the main screen does not
        // return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void register() {
        final String email = getRequiredText(mEmailEditText);
        final String password = email != null ? getRequiredText(mPasswordEditText) : null;
        final String passwordConfirm = password != null ? getRequiredText(mPasswordConfirmEditText) : null;
        // The checks stop at the first empty field; if name is non-null, then email, password and
        // the confirmation are all non-null too.
        final String name = passwordConfirm != null ? getRequiredText(mNameEditText) : null;
        if (name == null) {
            return;
        }
        // Passwords are compared after trimming. For example, "abc " and "abc" count as equal.
        if (!password.equals(passwordConfirm)) {
            mPasswordConfirmEditText.setError(getString(R.string.login_error_passwords_differ));
            return;
        }
        // The second name is optional, so an empty string is sent when it is left blank.
        final String secondName = mSecondNameEditText.getText().toString().trim();
        runBackendCall(new BackendCall() {
            @Override
            public boolean call(BackendCommunicator communicator) throws Exception {
                return communicator.addUser(email, password, passwordConfirm, name, secondName);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The server sends the account's password by e-mail
                setRegistrationMode(false);
                showMessage(getString(R.string.login_registered));
            }
        });
    }

    private void setRegistrationMode(boolean registrationMode) {
        // This is the only writer of mRegistrationMode, so the flag, the field visibility and the
        // button label stay in step.
        mRegistrationMode = registrationMode;
        mRegistrationFieldsLayout.setVisibility(registrationMode ? View.VISIBLE : View.GONE);
        mLoginButton.setText(registrationMode ? R.string.login_register_button : R.string.login_button);
    }

    private void resetPassword() {
        // Reset needs only the e-mail; the password field is ignored.
        final String email = getRequiredText(mEmailEditText);
        if (email == null) {
            return;
        }
        runBackendCall(new BackendCall() {
            @Override
            public boolean call(BackendCommunicator communicator) throws Exception {
                return communicator.resetPassword(email);
            }
        }, new Runnable() {
            @Override
            public void run() {
                showMessage(getString(R.string.login_reset_password_sent));
            }
        });
    }

    /**
     * Returns true on success. On false, the communicator's last error message is shown; a thrown
     * exception's message is shown instead.
     */
    private interface BackendCall {
        boolean call(BackendCommunicator communicator) throws Exception;
    }

    /**
     * Runs the call off the main thread; then runs onSuccess or shows the server's message.
     */
    private void runBackendCall(final BackendCall call, final Runnable onSuccess) {
        setWaitingMode(true);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                    communicator.initialize(getApplicationContext());
                    // A true result leaves error null, which selects onSuccess. A false result
                    // takes the communicator's message; if that message is empty, showMessage
                    // prints the unknown-error text.
                    error = call.call(communicator) ? null : communicator.getLastErrorMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
                final String errorMessage = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Waiting mode is cleared before either branch, so onSuccess and the error
                        // both see the button enabled.
                        setWaitingMode(false);
                        if (errorMessage == null) {
                            onSuccess.run();
                        } else {
                            showMessage(errorMessage);
                        }
                    }
                });
            }
        });
    }

    private void setWaitingMode(boolean waiting) {
        mProgressBar.setVisibility(waiting ? View.VISIBLE : View.GONE);
        // Only the login button is disabled; the register and reset buttons keep their state.
        mLoginButton.setEnabled(!waiting);
        if (waiting) {
            // The old error is hidden when a call starts. Ending waiting mode does not touch the
            // error view, so a message shown afterwards stays visible.
            mErrorTextView.setVisibility(View.GONE);
        }
    }

    private void showMessage(String message) {
        // A null or empty message becomes the unknown-error text, so the error view is never shown
        // blank.
        mErrorTextView.setText(TextUtils.isEmpty(message) ? getString(R.string.login_error_unknown) : message);
        mErrorTextView.setVisibility(View.VISIBLE);
    }
}
