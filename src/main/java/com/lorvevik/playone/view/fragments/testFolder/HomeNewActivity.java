/*
 * Runs the home screen startup. Until the terms are accepted it shows only the terms dialog; after
 * acceptance, initializeApp clears leftover update APKs, records the installed version code, shows
 * a random banner for about ten seconds while blocking keys, registers a package receiver and
 * checks a remote XML feed for a newer version. A newer version opens an update dialog. From there
 * the APK is downloaded to the external cache with DownloadManager, progress is polled on a worker
 * thread, and on success the package installer is launched, asking for install permission first
 * where needed. The receiver checks a new install against the version code kept in shared
 * preferences and then deletes the downloaded file.
 */
package com.lorvevik.playone.view.fragments.testFolder;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorvevik.playone.BuildConfig;
import com.lorvevik.playone.R;
import com.lorvevik.playone.model.config.UpdateInfo;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HomeNewActivity extends FragmentActivity implements UnlinkConfirmationFragment.UnlinkDeviceListener {

    /**
     * Set while the startup banner is shown and cleared when its countdown finishes; onKeyDown
     * swallows every key while it is true.
     */
    private boolean isBannerDisplayed = false;

    /**
     * Together these give the cache APK deletion up to 12 tries five seconds apart, about one
     * minute in all.
     */
    private static final int MAX_DELETE_ATTEMPTS = 12;
    private static final int DELETE_ATTEMPT_INTERVAL_MS = 5000;
    /**
     * Request codes that let onActivityResult and onRequestPermissionsResult tell the
     * install-permission screen and the two storage requests apart.
     */
    private static final int REQUEST_CODE = 1234;
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 101;

    private final ApkInstallReceiver apkInstallReceiver = new ApkInstallReceiver();
    /**
     * Guards onDestroy so it only unregisters a receiver that initializeApp actually registered.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Kept from downloadApkFile so the polling thread and onActivityResult refer to the same
     * DownloadManager entry.
     */
    private long downloadID;
    /**
     * Set by the update-check thread before the dialog is shown, so the storage permission
     * callback can still start the download for the same update.
     */
    private UpdateInfo updateInfo;

    /**
     * Shows a non-cancelable terms dialog holding a WebView. Accepting stores terms_accepted and
     * continues with initializeApp, and declining finishes the activity, so no startup work runs
     * until the user chooses.
     */
    private void showTermsDialog() {
        View termsView = LayoutInflater.from(this).inflate(R.layout.dialog_terms_of_service, null);
        WebView webViewTerms = termsView.findViewById(R.id.webViewTerms);

        // Decodificar a URL Base64 e carregar no WebView
        String base64Url = "aHR0cHM6Ly9hcGkubWlib2lhLmNvbS9yZWRvbmVfcGxheW9uZS9hcGlfdjEvdGVybXMv";
        String decodedUrl = new String(Base64.decode(base64Url, Base64.DEFAULT));

        webViewTerms.getSettings().setJavaScriptEnabled(true);
        webViewTerms.loadUrl(decodedUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Temos de Uso")
                .setView(termsView)
                .setPositiveButton("  Aceitar  ", (dialog, which) -> {
                    SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("terms_accepted", true);
                    editor.apply();
                    initializeApp(); // Inicializar o app após aceitar os termos
                })
                .setNegativeButton("  Recusar  ", (dialog, which) -> {
                    finish(); // Fechar o app se os termos não forem aceitos
                })
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false); // Impede o fechamento ao clicar fora
        dialog.show();

        // AlertDialog buttons exist only once the dialog has been shown, which is why styling
        // happens after show().
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        positiveButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_background_terms));
        negativeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_background_terms));

        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        negativeButton.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Verifica se o banner está sendo exibido
        if (isBannerDisplayed) {
            // Ignore qualquer evento de teclado enquanto o banner estiver visível
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);

        SharedPreferences prefs = this.getSharedPreferences("app_prefs", MODE_PRIVATE);
        boolean isTermsAccepted = prefs.getBoolean("terms_accepted", false);

        // The preference is written only by the accept button, so the dialog appears on every
        // launch until it is accepted once.
        if (!isTermsAccepted) {
            // Exibir diálogo de aceitação de termos
            showTermsDialog();
        } else {
            // Inicializar a aplicação se os termos já foram aceitos
            initializeApp();
        }

    }

    private void initializeApp() {
        // Records the running version code before the receiver is registered, so a later
        // package-replaced broadcast compares the new install against this value.
        storeAppVersion();
        // The three cleanup calls target the path saved by startDownload, the cache-directory file
        // and the public Downloads file. The last one needs storage permission, so it runs right
        // away only when permission is already granted, otherwise from onRequestPermissionsResult.
        deleteSavedApkIfExists();
        deleteExistingApk();
        // Solicitar permissão para deletar arquivos
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
        } else {
            // Permissão já concedida
            deleteApkIfExists();
        }


        List<String> encodedUrls = Arrays.asList(
                "aHR0cHM6Ly9pbWdiLm1pYm9pYS5jb20vcmVkb25lX3BsYXlvbmUvaW1nL2Jhbm5lcl8xLmpwZw==",
                "aHR0cHM6Ly9pbWdiLm1pYm9pYS5jb20vcmVkb25lX3BsYXlvbmUvaW1nL2Jhbm5lcl8yLmpwZw==",
                "aHR0cHM6Ly9pbWdiLm1pYm9pYS5jb20vcmVkb25lX3BsYXlvbmUvaW1nL2Jhbm5lcl8zLmpwZw=="
        );

// Selecionar um URL codificado aleatório da lista
        Random random = new Random();
        // nextInt(size) yields 0 to 2 here, so each of the three banners is equally likely.
        String encodedUrl = encodedUrls.get(random.nextInt(encodedUrls.size()));

// Decodificar o URL base64
        String decodedUrl = new String(Base64.decode(encodedUrl, Base64.DEFAULT));

// Exibir imagem aleatória
        ImageView bannerImageView = findViewById(R.id.bannerImageView);
        Glide.with(this)
                .load(decodedUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)  // Desativa o cache em disco
                .skipMemoryCache(true)                      // Ignora o cache em memória
                .into(bannerImageView);

// Marcar que o banner está sendo exibido
        isBannerDisplayed = true;
// TextView que exibe a contagem regressiva
        TextView countdownTextView = findViewById(R.id.countdownTextView);

// Configurar CountDownTimer e atualizar a contagem regressiva
        new CountDownTimer(9900, 1000) {
            public void onTick(long millisUntilFinished) {
                countdownTextView.setText("Aguarde Fechando em " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                bannerImageView.setVisibility(View.GONE);
                countdownTextView.setVisibility(View.GONE);
                isBannerDisplayed = false;
            }
        }.start();



        // Registrar receptor de broadcast
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        intentFilter.addDataScheme("package");
        registerReceiver(apkInstallReceiver, intentFilter);
        isReceiverRegistered = true;


        checkForUpdates();
    }


    /**
     * Removes the cache-directory APK that downloadApkFile writes, reporting the result with a
     * toast and the log.
     */
    private void deleteExistingApk() {
        // Caminho do arquivo APK
        File apkFile = new File(getExternalCacheDir(), "Playone.apk");

        // Verificar se o arquivo existe e tentar deletá-lo
        if (apkFile.exists()) {
            if (apkFile.delete()) {
                Log.d("Delete APK", "Arquivo APK antigo removido com sucesso.");
                Toast.makeText(this, "Arquivo APK antigo removido.", Toast.LENGTH_SHORT).show();
            } else {
                Log.e("Delete APK", "Falha ao remover APK antigo.");
                Toast.makeText(this, "Falha ao remover APK antigo.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.d("Delete APK", "Nenhum APK antigo encontrado para remover.");
        }
    }


    /**
     * Deletes the file at the path saved by saveApkPath and drops the key only when deletion
     * succeeds, so a failed delete is tried again on the next launch.
     */
    private void deleteSavedApkIfExists() {
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        String apkPath = prefs.getString("apk_path", null);

        if (apkPath != null) {
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                boolean deleted = apkFile.delete();
                if (deleted) {
                    // Mostrar mensagem de sucesso
                    Toast.makeText(this, "Arquivo APK antigo removido.", Toast.LENGTH_SHORT).show();
                    // Remover o caminho do SharedPreferences após exclusão bem-sucedida
                    prefs.edit().remove("apk_path").apply();
                }
            }
        }
    }

    private void saveApkPath(String apkPath) {
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        prefs.edit().putString("apk_path", apkPath).apply();
    }


    /**
     * Targets the public Downloads file; startup deletes it only when storage permission is
     * granted.
     */
    private void deleteApkIfExists() {
        File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Playone.apk");
        if (apkFile.exists()) {
            if (apkFile.delete()) {
                Toast.makeText(this, "Arquivo APK antigo removido.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Stores the installed versionCode as last_version_code, the baseline that
     * getUpdatedVersionCode later compares with. A missing package only prints the stack trace and
     * leaves the old value.
     */
    private void storeAppVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int currentVersionCode = pInfo.versionCode;
            SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("last_version_code", currentVersionCode);
            editor.apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Declining the terms finishes the activity before initializeApp registers the receiver.
        if (isReceiverRegistered) {
            unregisterReceiver(apkInstallReceiver);
        }
    }

    /**
     * Reacts only to added or replaced broadcasts for this app's own package. When the installed
     * version is newer than the recorded one, it starts the cache APK deletion.
     */
    public static class ApkInstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Uri data = intent.getData();

            if (data != null && (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action))) {
                // getSchemeSpecificPart strips the package: prefix, leaving the bare package name
                // to compare.
                String packageName = data.getSchemeSpecificPart();

                if (packageName.equals("com.lorvevik.playone")) {
                    int updatedVersionCode = getUpdatedVersionCode(context); // Verificar se a atualização foi bem-sucedida
                    if (updatedVersionCode != -1) {
                        deleteApkFile(context, updatedVersionCode); // Deletar apenas se a instalação foi bem-sucedida
                    }
                }
            }
        }

        /**
         * Returns the installed versionCode only when it exceeds last_version_code, and stores it
         * so a duplicate broadcast returns -1. Example: stored 41 and installed 42 gives 42 and
         * stores 42; the next broadcast sees 42 against 42 and returns -1. A missing key reads as
         * -1, so any install then counts as newer.
         */
        private int getUpdatedVersionCode(Context context) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.lorvevik.playone", 0);
                SharedPreferences prefs = context.getSharedPreferences("app_prefs", MODE_PRIVATE);
                int lastVersionCode = prefs.getInt("last_version_code", -1);
                int currentVersionCode = pInfo.versionCode;

                if (currentVersionCode > lastVersionCode) {
                    // Atualizar o SharedPreferences para a nova versão
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("last_version_code", currentVersionCode);
                    editor.apply();
                    return currentVersionCode; // Retorna o código da nova versão atualizada
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return -1; // Retorna -1 se não houve atualização
        }

    }



    /**
     * Network access is not allowed on the Android main thread, so the request and XML parsing run
     * on a worker thread. The thread returns to the main thread with runOnUiThread to show the
     * dialog.
     */
    private void checkForUpdates() {
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                URL url;

                // Decodificar a URL codificada Base64 e usar como URL
                String encodedUrl = "aHR0cHM6Ly9hcGkubWlib2lhLmNvbS9yZWRvbmVfcGxheW9uZS9hcHBfdXBkYXRlL3VwZGF0ZS5waHA=";
                String decodedUrl = new String(Base64.decode(encodedUrl, Base64.DEFAULT));

                url = new URL(decodedUrl);

                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream inputStream = connection.getInputStream();

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);

                int eventType = parser.getEventType();
                // A one-element array is used because the lambda below can capture only
                // effectively final locals, while the element is reassigned in the loop. A later
                // updateInfo element overwrites an earlier one.
                UpdateInfo[] updateInfo = new UpdateInfo[1];

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG && parser.getName().equals("updateInfo")) {
                        updateInfo[0] = parseUpdateInfo(parser);
                    }
                    eventType = parser.next();
                }


                // The dialog appears only for a strictly greater version code, for example 43
                // against a build of 42. Equal or lower codes, a missing element or any exception
                // end without a message.
                if (updateInfo[0] != null && updateInfo[0].versionCode > BuildConfig.VERSION_CODE) {
                    this.updateInfo = updateInfo[0];
                    runOnUiThread(() -> showUpdateDialog(updateInfo[0]));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnecting also releases the response stream.
                if (connection != null) connection.disconnect();
            }
        }).start();
    }



    /**
     * Each round on the new thread deletes the cache APK if present and otherwise sleeps five
     * seconds. A successful delete posts its toast to the main looper and breaks out before
     * attempts reaches the limit, so the error log is written only after all 12 tries fail.
     */
    private static void deleteApkFile(Context context, int versionCode) {
        new Thread(() -> {
            int attempts = 0;
            while (attempts < MAX_DELETE_ATTEMPTS) {
                File apkFile = new File(context.getExternalCacheDir(), "Playone.apk");
                if (apkFile.exists()) {
                    if (apkFile.delete()) {
                        // Atualizar a UI para exibir o Toast na thread principal
                        new Handler(Looper.getMainLooper()).post(() ->
                                Toast.makeText(context, "Arquivo APK da versão " + versionCode + " removido com sucesso.", Toast.LENGTH_SHORT).show());
                        break; // Arquivo deletado, sair do loop
                    }
                }
                attempts++;
                try {
                    Thread.sleep(DELETE_ATTEMPT_INTERVAL_MS); // Esperar antes de tentar novamente
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (attempts >= MAX_DELETE_ATTEMPTS) {
                Log.e("Installation", "Falha ao deletar APK após várias tentativas.");
            }
        }).start();
    }


    /**
     * Called with the parser on the updateInfo start tag, it reads events until the matching end
     * tag and takes, for each child start tag, the text of the very next event. Unknown tags are
     * ignored and missing ones keep their defaults, such as 0 for version_code. A non-numeric
     * version_code throws NumberFormatException, which checkForUpdates catches, so no dialog
     * appears.
     */
    private UpdateInfo parseUpdateInfo(XmlPullParser parser) throws Exception {
        int versionCode = 0;
        String versionName = "";
        String whatsNew = "";
        String apkUrl = "";
        boolean isSkipable = false; // Adiciona o campo isSkipable

        int eventType = parser.next();
        while (!(eventType == XmlPullParser.END_TAG && parser.getName().equals("updateInfo"))) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                parser.next(); // Move para o próximo evento (deve ser o texto)
                String value = parser.getText();
                switch (name) {
                    case "version_code":
                        versionCode = Integer.parseInt(value);
                        break;
                    case "version_name":
                        versionName = value;
                        break;
                    case "whats_new":
                        whatsNew = value;
                        break;
                    case "apk_url":
                        apkUrl = value;
                        break;
                    case "is_skipable":
                        isSkipable = Boolean.parseBoolean(value);
                        break;
                }
            }
            eventType = parser.next(); // Move para o próximo evento
        }
        return new UpdateInfo(versionCode, versionName, whatsNew, apkUrl, isSkipable);
    }

    /**
     * Update now either downloads at once or, on API 23 and up without storage permission,
     * requests it and lets onRequestPermissionsResult start the download. A non-skipable update
     * has no later button and cannot be cancelled, so update now is the only way to close it.
     */
    private void showUpdateDialog(UpdateInfo updateInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.UpdateDialogTheme);
        builder.setTitle(getString(R.string.update_available));
        builder.setMessage(getString(R.string.update_version_available, updateInfo.versionName, updateInfo.whatsNew));
        builder.setPositiveButton(getString(R.string.update_now), (dialog, which) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startDownload(updateInfo.apkUrl);
                } else {
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                startDownload(updateInfo.apkUrl);
            }
            dialog.dismiss();
        });
        if (updateInfo.isSkipable) {
            builder.setNegativeButton(getString(R.string.update_later), (dialog, which) -> dialog.dismiss());
        } else {
            builder.setCancelable(false);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }





    /**
     * Enqueues the download and saves the cache path, so a file left behind is removed by
     * deleteSavedApkIfExists on the next launch.
     */
    private void startDownload(String apkUrl) {
        Toast.makeText(this, getString(R.string.downloading_miboia), Toast.LENGTH_LONG).show();
        downloadApkFile(apkUrl);
        String apkPath = new File(getExternalCacheDir(), "Playone.apk").getPath();
        saveApkPath(apkPath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code tells which flow asked: the startup cleanup or the update dialog. An
        // empty grantResults counts as denied.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    deleteApkIfExists();
                }
                break;
            case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE:
                // The update dialog asked for this before its download.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload(updateInfo.apkUrl);
                }
                break;
        }
    }


    /**
     * The progress dialog cannot be cancelled and stays until the polling thread sees the download
     * finish, fail or disappear.
     */
    private void downloadApkFile(String url) {

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.downloading_progress));  // Usar a string localizada
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);

        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle(getString(R.string.downloading_title));  // Usar a string localizada
        request.setDescription(getString(R.string.downloading_description));  // Usar a string localizada
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        File tempFile = new File(getExternalCacheDir(), "Playone.apk");
        // proceedWithInstallation, deleteExistingApk and the receiver's deletion use this same
        // cache file, so the file name must stay in step across them.
        request.setDestinationUri(Uri.fromFile(tempFile));

        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadID = downloadManager.enqueue(request);

        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloading = true;
                int status = 0;
                // Queries the entry again on each round until the status is successful or failed,
                // or the row is gone.
                while (downloading) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadID);

                    Cursor cursor = downloadManager.query(q);
                    if (cursor.moveToFirst()) {
                        // Progress is bytes times 100 divided by total, computed in long
                        // arithmetic. For example, 512 of 2048 bytes gives 25. A count of
                        // 30,000,000 bytes times 100 would pass the int range, which the 100L
                        // keeps from overflowing.
                        int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            downloading = false;
                        }

                        // The total is 0 or -1 while the size is still unknown.
                        final int dl_progress = bytes_total > 0 ? (int) ((bytes_downloaded * 100L) / bytes_total) : 0;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(dl_progress);
                            }
                        });
                    } else {
                        // A cancelled download leaves no row.
                        downloading = false;
                    }
                    cursor.close();
                }
                // Only a successful status leads to installation; a failed or removed download
                // just closes the dialog.
                final boolean successful = status == DownloadManager.STATUS_SUCCESSFUL;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (successful) promptForInstallation(HomeNewActivity.this, downloadID);
                    }
                });
            }
        }).start();
    }


    /**
     * From API 26 the app needs the user's permission to install packages. Without it the settings
     * screen opens, and onActivityResult resumes the install.
     */
    private void promptForInstallation(Context context, long downloadID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!context.getPackageManager().canRequestPackageInstalls()) {
                requestInstallPermission();
            } else {
                proceedWithInstallation(context, downloadID);
            }
        } else {
            proceedWithInstallation(context, downloadID);
        }
    }

    private void requestInstallPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Does nothing if the cache APK is gone. The authority string must match a FileProvider the
     * app declares, and the read-permission flag lets the installer open the content URI. Any
     * failure shows a toast.
     */
    private void proceedWithInstallation(Context context, long downloadID) {
        try {
            File apkFile = new File(getExternalCacheDir(), "Playone.apk");

            if (!apkFile.exists()) {

                return;
            }

            Uri apkUri = FileProvider.getUriForFile(context, "com.lorvevik.playone.fileprovider", apkFile);

            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(install);
        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resumes after the unknown-sources settings screen and installs only if the user granted
        // the permission there.
        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().canRequestPackageInstalls()) {
                proceedWithInstallation(this, downloadID);
            }
        }
    }


    /** Confirm of UnlinkConfirmationFragment: back to the ProfileFragment below it, which unlinks. */
    @Override
    public void onUnlinkDeviceConfirmed() {
        // Popping the confirmation first makes the ProfileFragment the current guided step; the
        // cast throws if another step is on top.
        getSupportFragmentManager().popBackStackImmediate();
        ((ProfileFragment) GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getSupportFragmentManager())).unlinkDevice();
    }

    /**
     * Schedules the launch intent one second ahead through AlarmManager, then ends the process
     * with System.exit(0), so the alarm starts a fresh instance.
     */
    public void restartApp() {

        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        int mPendingIntentId = 0;
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
        System.exit(0);

    }
}
