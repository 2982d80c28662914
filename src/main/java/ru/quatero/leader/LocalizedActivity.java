/*
 * Base activity that forces the app's chosen language and handles logout. The override
 * configuration is built when the base context is attached, before onCreate, from the base
 * configuration plus the language stored in AuxManager. onCreate loads the user profile and builds
 * a receiver that is registered in onResume and removed in onPause. The receiver, the
 * not-authorized dialog's Next button and the static logout methods all end in one teardown: stop
 * the service, cancel background work, clear stored data and the profile, then open the login
 * screen on a fresh task.
 */
package ru.quatero.leader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.Locale;

import ru.quatero.leader.contracts.AppContract;
import ru.quatero.leader.login.LoginActivity;
import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.providers.ExpositionProvider;
import ru.quatero.leader.service.ServiceExpodatApi;
import ru.quatero.leader.userProfile.UserProfile;
import ru.quatero.leader.userProfile.UserProfileManager;
import ru.quatero.leader.userProfile.UserProfileManagerInterface;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;
import ru.quatero.leader.utils.ExpodatHelper;

public class LocalizedActivity extends AppCompatActivity {
    // Текущий выбранный язык
    protected String mDesiredLanguage = "";

    // Профиль текущего пользователя
    protected UserProfile mUserProfile;
    // Объект для работы с профилем
    protected UserProfileManagerInterface mUserProfileManager;

    // Диалог
    protected AlertDialog mNotRegisteredDialog;
    // Для отлова выхода пользователя из системы
    protected BroadcastReceiver mLogoutBroadcastReceiver;

    /**
     * Starts empty. attachBaseContext fills it with the base configuration and the desired locale,
     * and changeLanguage later reads its locale as the language currently applied.
     */
    private Configuration configuration = new android.content.res.Configuration();

    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The profile is loaded through the manager first, and then the shared instance is read,
        // so mUserProfile reflects the stored data before its language is set.
        mUserProfileManager = new UserProfileManager(this);
        // Загружаем профиль пользователя
        mUserProfileManager.load();

        mUserProfile = UserProfile.getInstance();
        mUserProfile.setLang(AuxManager.getInstance(this).getDesiredLanguage());

        super.onCreate(savedInstanceState);
        // Получаем текущий выбранный язык приложения
        mDesiredLanguage = AuxManager.getInstance(this).getDesiredLanguage();



        // Only STATUS -77 causes a logout, passing along ERROR_TEXT. A missing STATUS reads as 0
        // and is ignored.
        mLogoutBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int status = intent.getIntExtra("STATUS", 0);
                if (status == -77) {
                    String errorDescription = intent.getStringExtra("ERROR_TEXT");
                    logout(LocalizedActivity.this, errorDescription);
                }
            }
        };
    }

    /**
     * Диалог о том, что пользователь не авторизован
     */
    public void showNotAuthorizedAlert() {
        // Если диалог уже открыт - не плодим новых диалогов, а закрываем текущий
        if (mNotRegisteredDialog != null) {
            // The old dialog is closed so that at most one not-authorized dialog is on screen.
            mNotRegisteredDialog.dismiss();
        }

        // Показываем диалог авторизации
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_not_authorized_text);
        builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Logging out without a message means the login screen gets no LOGOUT_FLAG extra.
                logout(LocalizedActivity.this);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        // The shown dialog is kept so that onPause and the next call can dismiss it.
        mNotRegisteredDialog = builder.show();
    }

    public void setToolbarBackground(Long expositionId, Toolbar toolbar) {
        // Only in Innoprom mode, and only three exposition ids change the toolbar image and status
        // bar color. Other ids leave both untouched. Any exception, including a null id failing at
        // intValue, is printed and ignored.
        if (AppContract.isInnopromMode()) {
            try {
                switch (expositionId.intValue()) {
                    case 4098:
                        toolbar.setBackground(getResources().getDrawable(R.drawable.top_menu_background_image_ca));
                        getWindow().setStatusBarColor(Color.parseColor("#1d812c"));
                        break;
                    case 4155:
                        getWindow().setStatusBarColor(Color.parseColor("#EC0974"));
                        toolbar.setBackground(getResources().getDrawable(R.drawable.top_menu_background_image_ekb));
                        break;
                    case 4197:
                        toolbar.setBackground(getResources().getDrawable(R.drawable.top_menu_background_image_kz));
                        getWindow().setStatusBarColor(Color.parseColor("#009bb0"));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed on every pause, so registrations stay balanced.
        // Marking it not exported keeps other apps from delivering this action.
        ContextCompat.registerReceiver(this, mLogoutBroadcastReceiver, new IntentFilter("ru.quatero.leader.service.service-expodatapi-backbroadcast"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        if (mNotRegisteredDialog != null) {
            mNotRegisteredDialog.dismiss();
        }

        // This must match the registration in onResume; the receiver is registered only while the
        // activity is resumed.
        this.unregisterReceiver(mLogoutBroadcastReceiver);

        super.onPause();
    }


    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(newBase);

        // An override configuration has to be applied before the activity first uses its
        // resources, so it is set here, right after the base context is attached.
        applyOverrideConfiguration(configuration);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {

        if (overrideConfiguration != null) {
            // The incoming uiMode is saved and put back after the base configuration is copied in,
            // so the copy does not replace it.
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
            // This runs before onCreate, so the language is read here directly from AuxManager.
            // For example, a stored "ru" gives Locale("ru").
            mDesiredLanguage = AuxManager.getInstance(this).getDesiredLanguage();
            Locale locale = new Locale(mDesiredLanguage);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleApiHelper.initialize();

                LocaleList localeList = LocaleApiHelper.createLocaleList(new Locale[]{locale});

                // On N and later the process-wide default locale list is changed too, not only
                // this activity's configuration.
                LocaleList.setDefault(localeList);
                overrideConfiguration.setLocales(localeList);
                overrideConfiguration.setLocale(locale);
            } else {
                overrideConfiguration.setLocale(locale);
            }
        }
        // Always call super.applyOverrideConfiguration
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Compares the requested language with the first locale of the configuration applied at attach
     * time. If they differ, it counts a try, saves the language with updateAction, and asks
     * AppCompat to apply it as the app locale. If they match, the counter is reset. For example,
     * with "ru" applied and "en" requested on five calls, the fifth call logs the verbose warning.
     */
    public void changeLanguage(Locale locale, int updateAction) {
        String systemLang = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? configuration.getLocales().get(0).getLanguage()
                : configuration.locale.getLanguage();
        if (!locale.getLanguage().equalsIgnoreCase(systemLang)) {
            AuxManager.getInstance(this).increaseChangeLangTries();
            AuxManager.getInstance(this).saveDesiredLanguage(locale.getLanguage(), updateAction);

            if (AuxManager.getInstance(this).getChangeLangTries() >= 5) {
                ExpodatHelper.logVerbose("Lang", "Unable to change locale!" + AuxManager.getInstance(this).getChangeLangTries());
            }

            try {
                // Failures are printed and ignored; the language is already saved by this point.
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(locale.getLanguage()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AuxManager.getInstance(this).resetChangeLangTries();
        }
    }

    public static void logout(LocalizedActivity activity) {
        logout(activity, null);
    }

    /**
     * Order matters here. Background work is stopped first, then the stored dates, the token and
     * the first-run flag are reset. Next the registration link is read and the database closed,
     * and the profile is cleared only after that, because the database is opened with the
     * profile's user GUID.
     */
    public static void logout(LocalizedActivity activity, String errorMessage) {
        // Останавливаем сервис
        activity.stopService(new Intent(activity, ServiceExpodatApi.class));
        // Отменяем все фоновые задачи
        WorkManager.getInstance(activity).cancelAllWork();

        AuxManager aux = AuxManager.getInstance(activity.getApplicationContext());
        aux.saveDateStart(null);
        aux.saveChatDateStart(null);
        aux.setFirstRun();
        aux.saveServerToken(null);

        // Берём ссылку на регистрацию из базы и закрываем её
        DatabaseManager dbManager = DatabaseManager.getInstance(activity, activity.getUserProfile().getUserGuid());
        String urlStartExpo = null;
        if(AppContract.isInnopromMode()){
            ArrayList<Exposition> expositionArray = new ExpositionProvider(dbManager.getDb(), AuxManager.getInstance(activity).getDesiredLanguage()).selectAvailableExpositions();
            // The first available exposition supplies the link. With no expositions, or outside
            // Innoprom mode, the dop_link extra is null.
            if(expositionArray.size() > 0){
                urlStartExpo = expositionArray.get(0).getDopLink();
            }
        }

        dbManager.closeDb();

        // Чистим данные профиля пользователя
        UserProfileManager userProfileManager = new UserProfileManager(activity);
        userProfileManager.clear();

        // Уходим на экран авторизации
        Intent intent = new Intent(activity, LoginActivity.class);
        // These flags clear the existing task, so the login screen becomes the only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The logout flag and message are added only when a message was given, as in the broadcast
        // path.
        if (errorMessage != null) {
            intent.putExtra("LOGOUT_FLAG", true);
            intent.putExtra("LOGOUT_MESSAGE", errorMessage);
        }
        intent.putExtra("SHOW_LOGIN_SCREEN", true);
        intent.putExtra("dop_link", urlStartExpo);
        intent.putExtra("dop_link_en", "https://events.example/en/registration/");
        activity.startActivity(intent);
        activity.finish();
    }
}
