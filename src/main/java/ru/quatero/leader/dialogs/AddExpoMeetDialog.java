/*
 * A DialogFragment with three actions (read a QR code, take a photo, create a meeting) plus a
 * promo-code button. Each action is forwarded to an AddMeetDialogInterface, and then the dialog
 * closes. For a promo code, showPromocodeDialog asks for the code and starts
 * ActivatePromoCodeQRAsyncTask. The task may switch the API host, activates the code on the
 * backend and, on "OK", syncs upcoming expositions, sending START, ERROR and FINISH broadcasts.
 * The task's runnables then put this dialog into waiting mode and take it out again.
 * onCreateDialog looks up the views, so it must run before setupWidgets or the state setters.
 */
package ru.quatero.leader.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

import ru.quatero.leader.R;
import ru.quatero.leader.communicator.BackendCommunicator;
import ru.quatero.leader.communicator.CommunicatorFactory;
import ru.quatero.leader.communicator.RawActivatePromocode;
import ru.quatero.leader.contracts.AppContract;
import ru.quatero.leader.providers.ExpodatParams;
import ru.quatero.leader.service.ServiceExpodatApi;
import ru.quatero.leader.service.SyncDataProcessor;
import ru.quatero.leader.system.SystemUtils;
import ru.quatero.leader.userProfile.UserProfile;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;
import ru.quatero.leader.utils.ExpodatHelper;

public class AddExpoMeetDialog extends DialogFragment {
    private static final String LOG_TAG = "AddExpoMeetDialog";
    private static final String EXPOSITION_ID_KEY = "expoId";
    /**
     * Stays -1 unless onActivityCreated finds an expoId argument, which only the two-argument
     * newInstance supplies.
     */
    private Long mNextExpositionId = -1L;

    /**
     * Set in onAttach and cleared in onDetach. If it is null, onCreateDialog returns a plain
     * dialog and no buttons are wired.
     */
    private Context mContext;

    private ImageButton mAddPromoCodeImageButton;
    private Button mReadQrButton;
    private Button mTakeAPhotoButton;
    private Button mCreateNewMeetingButton;
    private ProgressBar mPromoCodeProgressBar;

    private AddMeetDialogInterface mCallbackListener;

    /**
     * Affects only the three action buttons; the promo-code button is left as it is. The fields
     * are assigned in onCreateDialog, so calling this earlier throws NullPointerException.
     */
    public void setButtonsState(boolean isEnabled) {
        mReadQrButton.setEnabled(isEnabled);
        mTakeAPhotoButton.setEnabled(isEnabled);
        mCreateNewMeetingButton.setEnabled(isEnabled);
    }

    /**
     * Shows the progress bar and disables the action buttons together. The promo flow passes this
     * with true as the pre-execute step and with false for both success and failure.
     */
    public void setWaitingMode(boolean waiting) {
        mPromoCodeProgressBar.setVisibility(waiting ? View.VISIBLE : View.GONE);
        mReadQrButton.setEnabled(!waiting);
        mTakeAPhotoButton.setEnabled(!waiting);
        mCreateNewMeetingButton.setEnabled(!waiting);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * The three runnables are public fields that the caller sets before execute, and each one may
     * be null. onPreExecute runs the pre runnable on the UI thread before the background work
     * starts. onPostExecute normally runs only one of the success or fail runnables.
     */
    private static class ActivatePromoCodeQRAsyncTask
            extends AsyncTask<String, Void, RawActivatePromocode> {
        private String mPromoCode;
        private Context mContext;
        public Runnable mPreExecuteRunnable;
        public Runnable mPostExecuteFailRunnable;
        public Runnable mPostExecuteSuccessRunnable;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mPreExecuteRunnable != null)
                mPreExecuteRunnable.run();
        }

        private ActivatePromoCodeQRAsyncTask(Context context){
            // Keeps the application context, not the Activity, because the task can outlive the
            // dialog that started it.
            mContext = context.getApplicationContext();
        }

        @Override
        protected RawActivatePromocode doInBackground(String... params) {
            // Only params[0] is read. The one caller passes the field's text, so the value is
            // never null; an empty field arrives as an empty code.
            mPromoCode = params[0];
            // Special promo codes switch the backend host
            if (mPromoCode.equalsIgnoreCase(AppContract.DEMO_LOCAL_CODE)) {
                // The saved host is not reverted, so it stays switched even if activation then
                // fails.
                AuxManager.getInstance(mContext).saveApiHost(AppContract.DEMO_LOCAL_SERVER);
            } else if (mPromoCode.equalsIgnoreCase(AppContract.DEMO_GLOBAL_CODE)) {
                AuxManager.getInstance(mContext).saveApiHost(AppContract.DEMO_GLOBAL_SERVER);
            } else if (mPromoCode.equalsIgnoreCase(AppContract.SERVER_DE_CODE)) {
                AuxManager.getInstance(mContext).saveApiHost(AppContract.SERVER_DE_SERVER);
            } else if (mPromoCode.equalsIgnoreCase(AppContract.SERVER_RU_CODE)) {
                AuxManager.getInstance(mContext).saveApiHost(AppContract.SERVER_RU_SERVER);
            }

            // The database is opened for the current user's GUID. Its handle is passed twice to
            // the sync call below.
            DatabaseManager dbManager = DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());
            RawActivatePromocode result = null;
            try {
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                communicator.initialize(mContext);
                result = communicator.activatePromoCode(mPromoCode);
                // START is sent only after activatePromoCode returns. If that call throws, the
                // broadcasts are only ERROR and then FINISH.
                ServiceExpodatApi.sendStartBroadcast(
                        mContext,
                        "GET_NEXT_EXPOSITIONS",
                        ServiceExpodatApi.STATUS_START
                );
                // A null result throws here and lands in the catch. Trace: "OK" leads to the sync;
                // any other RES sends ERROR, giving the sequence START, ERROR, FINISH.
                if(result.RES.equals("OK")) {
                    // Uses the language from AuxManager.getDesiredLanguage. The sync runs inside
                    // this background thread, so onPostExecute waits until it ends.
                    SyncDataProcessor.getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(
                            false,
                            mContext,
                            AuxManager.getInstance(mContext).getDesiredLanguage(),
                            new ExpodatParams(dbManager.getDb()),
                            communicator,
                            dbManager.getDb()
                    );
                }
                else {
                    ServiceExpodatApi.sendStartBroadcast(
                            mContext,
                            "GET_NEXT_EXPOSITIONS",
                            ServiceExpodatApi.STATUS_ERROR
                    );
                }
            } catch (Exception e) {
                // Exceptions are swallowed, and result keeps what was already assigned. If the
                // sync fails after an "OK" activation, the task still returns the OK result, and
                // the success toast appears after START, ERROR and FINISH.
                ExpodatHelper.logError("AddExpoMeetDialog", "Ошибка фонового задания GetMeetNum", e);
                ServiceExpodatApi.sendStartBroadcast(
                        mContext,
                        "GET_NEXT_EXPOSITIONS",
                        ServiceExpodatApi.STATUS_ERROR
                );
            }
            finally {
                // FINISH goes out on every path, so listeners can treat it as the end of the run,
                // whatever happened before.
                ServiceExpodatApi.sendStartBroadcast(
                        mContext,
                        "GET_NEXT_EXPOSITIONS",
                        ServiceExpodatApi.STATUS_FINISH
                );
            }
            // This is null only when activatePromoCode itself threw.
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(RawActivatePromocode result) {
            // A null result throws here, and the handler runs the fail runnable and shows the
            // no-connection message instead of a server message.
            try {
                // On failure the fail runnable runs before the toast. The toast shows the server's
                // MESSAGE text.
                if(!result.RES.equals("OK")){
                    if(mPostExecuteFailRunnable != null)
                        mPostExecuteFailRunnable.run();
                    Toast toast = Toast.makeText(mContext,
                            result.MESSAGE, Toast.LENGTH_LONG);
                    toast.show();
                }else{
                    // The message is formatted with the code exactly as it was sent, using
                    // Locale.US.
                    Toast toast = Toast.makeText(mContext,
                            String.format(Locale.US, mContext.getResources().getString(R.string.activity_main_promocode_activation_successfull),
                                    mPromoCode),
                            Toast.LENGTH_LONG);
                    toast.show();
                    if(mPostExecuteSuccessRunnable != null)
                        mPostExecuteSuccessRunnable.run();
                }
            } catch (Exception e) {
                ExpodatHelper.logError("AddExpoMeetDialog", "Ошибка задачи RawActivatePromocode", e);
                if(mPostExecuteFailRunnable != null)
                    mPostExecuteFailRunnable.run();
                Toast toast = Toast.makeText(mContext,
                        mContext.getResources().getString(R.string.error_no_inet_connection),
                        Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Returns null after showing a toast when there is no network, and never opens the dialog in
     * that case; otherwise it returns the dialog already shown. The three runnables are handed to
     * the task, which checks each one for null.
     */
    public static AlertDialog showPromocodeDialog(Context context, Runnable onPreExecute, Runnable onPostExecuteSuccess, Runnable onPostExecuteFail) {
        if (!SystemUtils.isNetworkAvailable(context)) {
            Toast toast = Toast.makeText(context,
                    context.getResources().getString(R.string.error_connection),
                    Toast.LENGTH_SHORT);
            toast.show();
            return null;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        final TextInputLayout textInputLayout = new TextInputLayout(context);
        LinearLayout llOuter = new LinearLayout(context);

        llOuter.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Converts 8dp to pixels and truncates the result. For example, at density 1.5 that is
        // 12px, and at density 2.0 it is 16px.
        final int padding = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics())).intValue();
        llOuter.setPadding(padding, padding, padding, padding);

        final TextInputEditText input = new TextInputEditText(textInputLayout.getContext());

        textInputLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        textInputLayout.setBoxBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        textInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_FILLED);

        input.setHint(context.getString(R.string.activity_main_promocode));
        // setAllCaps changes only what is displayed, and the cap-characters flag only asks the
        // keyboard for capitals. The text sent can still be lowercase, which works because the
        // special-code checks ignore case.
        input.setAllCaps(true);
        input.setSingleLine();
        input.setGravity(Gravity.CENTER_HORIZONTAL);
        input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        textInputLayout.addView(input);

        alert.setMessage("");
        alert.setTitle(context.getString(R.string.activity_main_promocode_dialog_title));

        llOuter.addView(textInputLayout);
        alert.setView(llOuter);

        alert.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            // The network is checked again on confirm, since the connection may have dropped while
            // the dialog was open.
            if(SystemUtils.isNetworkAvailable(context)) {
                ActivatePromoCodeQRAsyncTask activatePromoCodeQRAsyncTask = new ActivatePromoCodeQRAsyncTask(context);
                activatePromoCodeQRAsyncTask.mPreExecuteRunnable = onPreExecute;
                activatePromoCodeQRAsyncTask.mPostExecuteSuccessRunnable = onPostExecuteSuccess;
                activatePromoCodeQRAsyncTask.mPostExecuteFailRunnable = onPostExecuteFail;

                Editable promocode = input.getText();
                // An empty field is not blocked here: the task still runs and tries to activate an
                // empty code.
                if(promocode != null)
                    activatePromoCodeQRAsyncTask.execute(promocode.toString());
                }else{
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.error_connection),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        // The listener does nothing. AlertDialog closes itself when any of its buttons is pressed.
        alert.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return alert.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog returned by onCreateDialog holds its own inflated copy of this layout. The
        // buttons wired in setupWidgets belong to that copy.
        return inflater.inflate(R.layout.dialog_add_meet, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey(EXPOSITION_ID_KEY)) {
            mNextExpositionId = args.getLong(EXPOSITION_ID_KEY);
        }
        // onCreateDialog has already assigned the button fields by this point. Calling
        // setupWidgets again just replaces the listeners with identical ones.
        setupWidgets();
    }

    /**
     * Each button notifies the listener if one is set, then closes the dialog. With no listener, a
     * click only dismisses. The promo-code button opens the promo-code dialog and keeps this one
     * in waiting mode while the code is activated.
     */
    private void setupWidgets() {
        mReadQrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCallbackListener != null) {
                    mCallbackListener.onReadQRButtonClicked();
                }
                dismiss();
            }
        });

        mTakeAPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCallbackListener != null)
                    mCallbackListener.onTakeAPhotoButtonClicked();
                dismiss();
            }
        });

        mCreateNewMeetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCallbackListener != null)
                    mCallbackListener.onCreateNewMeetButtonClicked();
                dismiss();
            }
        });

        mAddPromoCodeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes mContext. If there is no network, the call returns null right away and
                // waiting mode is never switched on.
                showPromocodeDialog(mContext, () -> setWaitingMode(true), () -> setWaitingMode(false), () -> setWaitingMode(false));
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no attached context, the plain dialog has no content, and the button fields stay
        // null.
        if (mContext == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View contentView = LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_add_meet, null);
        builder.setView(contentView);

        mReadQrButton = contentView.findViewById(R.id.read_qr_button);
        mTakeAPhotoButton = contentView.findViewById(R.id.take_a_photo_button);
        mCreateNewMeetingButton = contentView.findViewById(R.id.create_new_meeting_button);

        mAddPromoCodeImageButton = contentView.findViewById(R.id.addPromoCodeImageButton);
        mPromoCodeProgressBar = contentView.findViewById(R.id.promoCodeProgressBar);

        setupWidgets();

        // Cancel closes the dialog without calling any listener method.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        Window window = dialog.getWindow();
        if(window != null) {
            // The window resizes when the soft keyboard opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    /**
     * The listener is a plain field and is not stored in the arguments. A fragment recreated by
     * the system has no listener, so its buttons only close the dialog.
     */
    public void setCallbackListener(AddMeetDialogInterface callbackListener) {
        mCallbackListener = callbackListener;
    }

    public static AddExpoMeetDialog newInstance(AddMeetDialogInterface callbackListener) {
        AddExpoMeetDialog dialog = new AddExpoMeetDialog();
        dialog.setCallbackListener(callbackListener);
        return dialog;
    }

    public static AddExpoMeetDialog newInstance(AddMeetDialogInterface callbackListener,
                                                long expositionId) {
        AddExpoMeetDialog result = new AddExpoMeetDialog();
        Bundle args = new Bundle();
        // The id is stored under expoId, the key that onActivityCreated reads back.
        args.putLong(EXPOSITION_ID_KEY, expositionId);
        result.setArguments(args);
        result.setCallbackListener(callbackListener);
        return result;
    }

    /**
     * Each method is called on the UI thread just before the dialog closes, and only if a listener
     * was set.
     */
    public interface AddMeetDialogInterface {
        void onReadQRButtonClicked();
        void onTakeAPhotoButtonClicked();
        void onCreateNewMeetButtonClicked();
    }
}
