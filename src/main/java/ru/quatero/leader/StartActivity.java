package ru.quatero.leader;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.quatero.leader.login.LoginActivity;
import ru.quatero.leader.service.ServiceExpodatApi;

/**
 * Launcher: a signed-in user goes to the main screen (and the data is synced), anyone else to the
 * login screen.
 */
public class StartActivity extends LocalizedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TextUtils.isEmpty(mUserProfile.getUserGuid())) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Intent syncIntent = new Intent(this, ServiceExpodatApi.class);
            syncIntent.putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.SYNC_DATA);
            startService(syncIntent);

            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
