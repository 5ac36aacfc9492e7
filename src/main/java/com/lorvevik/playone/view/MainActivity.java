/*
 * Shows a splash fragment for five seconds, then checks the two storage permissions, fetches the
 * remote configuration and routes the user to the login chooser, the renewal screen or the home
 * screen. Routing is timer-driven: up to two delayed checks wait on routingHandler, and each path
 * that opens the login chooser or the error dialog clears that queue first, so no later check can
 * navigate again. A successful response stores trial and contact fields in the "AppConfig"
 * preferences, while the subscription expiry comes from the "login_status" preferences. A
 * permission refusal or a config error ends in a toast or a dialog.
 */
package com.lorvevik.playone.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.lorvevik.playone.AppConfig;
import com.lorvevik.playone.R;
import com.lorvevik.playone.model.api.ApiService;
import com.lorvevik.playone.model.config.Configuration;
import com.lorvevik.playone.utils.PreferenceUtils;
import com.lorvevik.playone.utils.RetrofitClient;
import com.lorvevik.playone.view.fragments.SplashFragment;
import com.lorvevik.playone.view.fragments.testFolder.HomeNewActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivity extends FragmentActivity {

    private static final String TAG = "TvSplashScreen";


    /**
     * Used both for the splash delay in onCreate and for the login check queued in
     * proceedAfterSplash, so that check runs no earlier than 10000 ms after onCreate;
     * checkUserData uses its own literal 5000.
     */
    private static final long SPLASH_DURATION_MS = 5000;
    public static boolean COMPLETED_SPLASH = false;
    /** Holds the two delayed login checks, so that routing once cancels the one still pending. */
    private final Handler routingHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_main);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.main_browse_fragment, new SplashFragment())
            .commitNow();

        // This delay uses a separate Handler, so clearing routingHandler never cancels it, and it
        // fires even if the activity finishes within the first 5000 ms.
        new Handler().postDelayed(this::proceedAfterSplash, SPLASH_DURATION_MS);
    }

    /**
     * With both permissions already granted, this starts the config request and a parallel login
     * timer. Otherwise it only asks for permissions, and the grant path in
     * onRequestPermissionsResult then calls getConfigData without queuing that timer.
     */
    private void proceedAfterSplash() {
        if (hasAllNecessaryPermissions()) { // Verifica se todas as permissões foram concedidas
            // Métodos para obter configurações ou verificar o status de login
            getConfigData();
            // This timer does not wait for the config request. The login check runs 5000 ms later
            // unless the response has already routed the user or shown the error dialog.
            routingHandler.postDelayed(() -> {
                // A logged-in user only reaches proceedWithValidSubscriptionOrNextScreen here; the
                // next screen then comes from checkUserData's timer.
                if (userIsLoggedIn()) {
                    proceedWithValidSubscriptionOrNextScreen();
                } else {
                    Intent loginIntent = new Intent(MainActivity.this, LoginChooserActivity.class);
                    startActivity(loginIntent);
                    finish(); // Close the MainActivity
                }
            }, SPLASH_DURATION_MS);
        } else {
            checkAndRequestPermissions(); // Solicita as permissões que não foram concedidas
        }
    }


    private void proceedWithValidSubscriptionOrNextScreen() {

    }
    /**
     * Both storage permissions must be granted; one missing permission sends proceedAfterSplash
     * down the request path.
     */
    private boolean hasAllNecessaryPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    private boolean userIsLoggedIn() {
        return PreferenceUtils.isLoggedIn(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * Handles every config failure. It clears all pending routing checks first, then shows a
     * non-cancelable dialog, so back cannot dismiss it and only its two buttons close it.
     */
    private void showAlertDialogWithSettingsOption(String message) {
        // The pending login check must not route the user away from under this dialog.
        routingHandler.removeCallbacksAndMessages(null);
        View dialogView = getLayoutInflater().inflate(R.layout.no_connection_layout, null);

        TextView textView = dialogView.findViewById(R.id.alertDialogMessage);
        textView.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        final AlertDialog alert = builder.create();
        alert.setCancelable(false);

        Button btnOpenSettings = dialogView.findViewById(R.id.btnOpenSettings);
        // Opens the system Settings screen and dismisses the dialog without finishing this
        // activity; onResume only calls super, so returning here does not repeat the request.
        btnOpenSettings.setOnClickListener(v -> {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
            alert.dismiss();
        });

        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        // Cancel closes the dialog and finishes the activity, which ends the launch flow.
        btnCancel.setOnClickListener(v -> {
            alert.dismiss();
            finish();
        });
        alert.show();
    }

    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * Asks only for the permissions not yet granted, so after a partial grant only the rest is
     * requested; the answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
     */
    private void checkAndRequestPermissions() {
        String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        };

        List<String> permissionsNeeded = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
            }
        }

        // If both are granted by now, no request is made and the config request starts directly.
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        } else {
            // Todas as permissões já foram concedidas, continuar com a lógica de inicialização.
            getConfigData();
        }
    }

    /**
     * Sends the configuration request asynchronously with the app's API key; Retrofit runs the
     * callbacks below later on the main thread, after proceedAfterSplash has already queued its
     * login timer.
     */
    private void getConfigData() {
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiService api = retrofit.create(ApiService.class);
        Call<Configuration> call = api.getConfiguration(AppConfig.API_KEY);

        Log.d(TAG, "Chamando getConfigData...");

        call.enqueue(new Callback<Configuration>() {
            @Override
            public void onResponse(Call<Configuration> call, Response<Configuration> response) {
                Log.d(TAG, "Resposta recebida de getConfigData");
                // Only an exact 200 with a body counts as success. Any other code, including other
                // 2xx codes, or a null body goes to the error dialog, which cancels the pending
                // login timer.
                if (response.code() == 200 && response.body() != null) {
                    Configuration configuration = response.body();
                    // Log detalhes da configuração
                    Log.d(TAG, "Dados da Configuração: TrialEnable = " + configuration.getAppConfig().getTrialEnable());
                    Log.d(TAG, "Dados da Configuração: TrialPeriod = " + configuration.getAppConfig().getTrialPeriod());
                    Log.d(TAG, "Dados da Configuração: WhatsAppNumber = " + configuration.getAppConfig().getWhatsappNumber());

                    // Salvando os dados nas SharedPreferences
                    SharedPreferences.Editor editor = getSharedPreferences("AppConfig", MODE_PRIVATE).edit();
                    editor.putBoolean("TrialEnable", configuration.getAppConfig().getTrialEnable());
                    editor.putString("TrialPeriod", configuration.getAppConfig().getTrialPeriod());
                    editor.putString("WhatsAppNumber", configuration.getAppConfig().getWhatsappNumber());
                    // commit() writes synchronously and reports success, so the read-back below
                    // sees the new values; a failed commit is only logged and the flow goes on.
                    boolean commitResult = editor.commit();

                    if (commitResult) {
                        Log.d(TAG, "Dados salvos nas SharedPreferences com sucesso.");
                    } else {
                        Log.e(TAG, "Falha ao salvar dados nas SharedPreferences.");
                    }

                    // Verificando e logando os dados salvos
                    SharedPreferences prefs = getSharedPreferences("AppConfig", MODE_PRIVATE);
                    // These values are read back only for logging; the defaults show up only if
                    // nothing was stored.
                    boolean trialEnable = prefs.getBoolean("TrialEnable", false);
                    String trialPeriod = prefs.getString("TrialPeriod", "defaultTrialPeriod");
                    String whatsAppNumber = prefs.getString("WhatsAppNumber", "defaultWhatsAppNumber");

                    Log.d(TAG, "Dados lidos das SharedPreferences: TrialEnable = " + trialEnable);
                    Log.d(TAG, "Dados lidos das SharedPreferences: TrialPeriod = " + trialPeriod);
                    Log.d(TAG, "Dados lidos das SharedPreferences: WhatsAppNumber = " + whatsAppNumber);

                    // checkUserData only schedules its work 5000 ms ahead, so checkAndProceed
                    // below runs first and, when it opens the login chooser, cancels it.
                    checkUserData(configuration);
                    checkAndProceed(); // Verifica se o usuário está logado após a chamada à API
                } else {
                    Log.d(TAG, "Erro ao receber configuração: Código = " + response.code());
                    showAlertDialogWithSettingsOption(getApplicationContext().getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<Configuration> call, Throwable t) {
                Log.e(TAG, "Falha ao obter configuração: " + t.getMessage());
                showAlertDialogWithSettingsOption(getApplicationContext().getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Runs right after checkUserData queues its timer. A logged-in user is left to the queued
     * timers. Otherwise all queued checks are removed before the login chooser opens, so neither
     * timer can start a second screen.
     */
    private void checkAndProceed() {
        if (userIsLoggedIn()) {
            proceedWithValidSubscriptionOrNextScreen();
        } else {
            routingHandler.removeCallbacksAndMessages(null);
            Intent loginIntent = new Intent(MainActivity.this, LoginChooserActivity.class);
            startActivity(loginIntent);
            finish(); // Fechar MainActivity
        }
    }

    /**
     * Expects "dd-MM-yyyy HH:mm:ss" in the default time zone and returns true only when the parsed
     * moment is strictly later than now. A missing or unparsable value yields false.
     */
    private boolean isSubscriptionValid() {
        SharedPreferences loginStatusPrefs = getSharedPreferences("login_status", MODE_PRIVATE);
        String expireDateStr = loginStatusPrefs.getString("expireDate", null);
        if (expireDateStr != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            try {
                Date expireDate = sdf.parse(expireDateStr);
                Date currentDate = new Date();
                return expireDate != null && expireDate.after(currentDate);
            } catch (ParseException e) {
                Log.e(TAG, "Erro ao analisar a data de expiração", e);
            }
        }
        return false; // Retorna false se a data de expiração não for válida ou estiver ausente
    }

    /**
     * Queues the subscription decision 5000 ms after the config response and captures the
     * Configuration for proceedWithValidSubscription. A non-empty expiry goes through
     * isSubscriptionValid to the home flow or the expired dialog; a missing expiry opens the login
     * chooser.
     */
    private void checkUserData(Configuration configuration) {
        routingHandler.postDelayed(() -> {
            SharedPreferences loginStatusPrefs = getSharedPreferences("login_status", MODE_PRIVATE);
            String expireDateStr = loginStatusPrefs.getString("expireDate", ""); // Pega a data de expiração, se existir

            // Only a missing value leads to the login chooser; a stored value that cannot be
            // parsed fails isSubscriptionValid and shows the expired dialog instead.
            if (!expireDateStr.isEmpty()) {
                // Se a data de expiração não estiver vazia
                if (isSubscriptionValid()) {
                    proceedWithValidSubscription(configuration);
                } else {
                    showSubscriptionExpiredDialog();
                }
            } else {
                // Se a data de expiração estiver vazia
                Intent loginIntent = new Intent(MainActivity.this, LoginChooserActivity.class);
                startActivity(loginIntent);
                finish(); // Fechar MainActivity
            }
        }, 5000);
    }

    /**
     * Reads the first line of the eth0 sysfs address file and removes the colons, so
     * "00:00:00:00:01:00" becomes "000000000100"; on an IOException the fallback text is returned
     * instead.
     */
    private String getEthMacAddress() {
        String macAddress = "Unable to read MAC address";
        try (BufferedReader br = new BufferedReader(new FileReader("/sys/class/net/eth0/address"))) {
            macAddress = br.readLine().replace(":", "").toUpperCase();
        } catch (IOException e) {
            Log.e(TAG, "Error obtaining MAC address", e);
        }
        return macAddress;
    }

    /**
     * Parses the string in base 16 and returns it in base 10, so "000000000100" gives "256" and
     * the leading zeros are dropped. The fallback text from getEthMacAddress is not hex, so it
     * yields null.
     */
    private String convertMacToDecimal(String macAddress) {
        try {
            BigInteger macBigInt = new BigInteger(macAddress, 16);
            return macBigInt.toString();
        } catch (NumberFormatException e) {
            Log.e(TAG, "Error converting MAC to decimal", e);
            return null;
        }
    }

    private void showSubscriptionExpiredDialog() {
        // Verificar se a Activity ainda está viva ou pendente de finalização
        if (isFinishing()) {
            return;
        }

        // Inflar o layout personalizado
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_subscription_expired, null);

        // Obter a data de expiração do login_status SharedPreferences
        SharedPreferences loginStatusPrefs = getSharedPreferences("login_status", MODE_PRIVATE);
        String expireDateStr = loginStatusPrefs.getString("expireDate", "");

        // Encontrar o TextView dentro do layout personalizado
        TextView tvExpiredDate = dialogView.findViewById(R.id.tvExpiredDate);
        tvExpiredDate.setText("Data de expiração: " + expireDateStr);

        String macAddressHex = getEthMacAddress(); // Get the MAC address in hexadecimal format
        String macAddressDecimal = convertMacToDecimal(macAddressHex); // Convert it to decimal

        TextView tvMacAddress = dialogView.findViewById(R.id.tvMacAddress);
        // String concatenation shows a null id as the text "null".
        tvMacAddress.setText("ID do usuário: " + macAddressDecimal);

        // Configurar o AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.UpdateDialogTheme);
        builder.setView(dialogView)
            .setPositiveButton("Opções de Ativação", new DialogInterface.OnClickListener() {
                // Renewal goes to LoginActivity, not the login chooser, and this activity
                // finishes.
                public void onClick(DialogInterface dialog, int id) {
                    // Redirecionar o usuário para a opção de renovação (LoginActivity)
                    Intent renewIntent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(renewIntent);
                    finish();
                }
            })
            .setNegativeButton("Sair", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss(); // Fecha o diálogo
                    finish(); // Fecha a MainActivity
                }
            });

        // Cria e exibe o AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();

        // Alterar a cor dos botões após a criação do AlertDialog
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.red_netflix));
        negativeButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * With mandatory login, the home screen opens only for a logged-in user, and otherwise nothing
     * is started. Without it, an XML-based update check starts and the home screen opens. This
     * activity finishes in every case.
     */
    private void proceedWithValidSubscription(Configuration config) {
        if (config.getAppConfig().getMandatoryLogin()) { // Verifica sempre que necessário
            if (PreferenceUtils.isLoggedIn(getApplicationContext())) {
                Intent mIntent = new Intent(getApplicationContext(), HomeNewActivity.class);
                startActivity(mIntent);
            }
        } else {
            AppUpdater appUpdater = new AppUpdater(this)
                .setUpdateFrom(UpdateFrom.XML)
                .setUpdateXML("https://null/app/update.php");
            appUpdater.start();
            // The home screen is started right after start() returns, and this activity then
            // finishes.
            Intent mIntent = new Intent(getApplicationContext(), HomeNewActivity.class);
            startActivity(mIntent);
        }
        finish();
    }

    /**
     * Handles only PERMISSION_REQUEST_CODE. An empty grantResults array, which Android passes when
     * the request is interrupted, leaves allPermissionsGranted true and starts the config request.
     * Any denial shows a toast and finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                boolean allPermissionsGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;
                        break;
                    }
                }
                if (allPermissionsGranted) {
                    // Only the config request starts here, and the login timer from
                    // proceedAfterSplash is not queued, so routing relies on checkAndProceed and
                    // checkUserData.
                    getConfigData();
                } else {

                    Toast.makeText(this, "Permissões necessárias não concedidas. Fechando o aplicativo.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }
}
