/*
 * Checks that both the email and the password fields are filled, then sends them with the device's
 * ANDROID_ID to the API's login call. RetrofitClient posts callbacks to the main thread, so the
 * callback updates the message view and starts MainActivity directly.
 */
package com.lorvevik.playone.view;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvevik.playone.AppConfig;
import com.lorvevik.playone.R;
import com.lorvevik.playone.database.DatabaseHelper;
import com.lorvevik.playone.model.api.ApiService;
import com.lorvevik.playone.model.subscription.ActiveStatus;
import com.lorvevik.playone.model.subscription.User;
import com.lorvevik.playone.utils.PreferenceUtils;
import com.lorvevik.playone.utils.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Email and password login. On success it stores what MainActivity, ProfileFragment and
 * PlayerActivity read, then returns to MainActivity, which routes by the stored expiry.
 */
public class LoginActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_button).setOnClickListener(v -> login());
    }

    private void login() {
        // Only the email is trimmed; the password is sent exactly as typed, spaces included.
        String email = ((EditText) findViewById(R.id.login_email)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
        TextView message = findViewById(R.id.login_message);
        // Empty fields stop here, before any network call.
        if (email.isEmpty() || password.isEmpty()) {
            message.setText("Preencha e-mail e senha");
            return;
        }
        // The ANDROID_ID is what goes into the mac form field of the login request.
        String mac = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        apiService.login(AppConfig.API_KEY, email, password, mac).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                User user = response.body();
                // Only status 200 with a parsed body counts as success. Any other code, other 2xx
                // codes included, or a null body shows the invalid-credentials message.
                if (response.code() != 200 || user == null) {
                    message.setText("E-mail ou senha inválidos");
                    return;
                }
                // The same "login_status" keys are read by MainActivity and ProfileFragment.
                getSharedPreferences("login_status", MODE_PRIVATE).edit()
                        .putString("email", email)
                        .putString("password", password)
                        .putString("userId", user.getUserId())
                        .putString("expireDate", user.getExpireDate())
                        .putString("packageTitle", user.getPackageTitle())
                        .apply();
                // Each insert replaces its single row, so no data from a previous account is left
                // behind.
                DatabaseHelper databaseHelper = new DatabaseHelper(LoginActivity.this);
                databaseHelper.insertUserData(user);
                databaseHelper.insertActiveStatusData(new ActiveStatus(user.getStatus(), user.getExpireDate()));
                // The flag is set after the user and status are stored, so MainActivity finds them
                // when it starts.
                PreferenceUtils.setLoggedIn(LoginActivity.this, true);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // finish removes the login screen, so Back from MainActivity does not return to
                // it.
                finish();
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // onFailure covers network and parsing errors; HTTP error codes arrive in
                // onResponse instead.
                message.setText("Falha na conexão");
            }
        });
    }
}
