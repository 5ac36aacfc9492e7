/*
 * Builds a TV profile screen as a guided step. The guidance panel shows the stored user name, the
 * email, the package, the expiry date, the MAC address, the serial and a decimal ID. Its three
 * actions lead to sign-out, a support QR code dialog and an unlink confirmation step. The MAC
 * string from getEthMacAddress feeds both the panel and the QR message, each time turned into a
 * decimal ID by convertMacToDecimal. unlinkDevice posts stored credentials through Retrofit, and
 * on success it calls signOut, which clears Firebase, preferences and local user data before
 * restarting at the login chooser.
 */
package com.lorvevik.playone.view.fragments.testFolder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorvevik.playone.AppConfig;
import com.lorvevik.playone.R;
import com.lorvevik.playone.database.DatabaseHelper;
import com.lorvevik.playone.model.api.ApiService;
import com.lorvevik.playone.model.subscription.User;
import com.lorvevik.playone.utils.PreferenceUtils;
import com.lorvevik.playone.utils.RetrofitClient;
import com.lorvevik.playone.view.LoginChooserActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ProfileFragment extends GuidedStepSupportFragment {

    /**
     * These ids are compared in onGuidedActionClicked, so each must stay distinct for a click to
     * reach exactly one branch.
     */
    private static final int ACTION_ID_SIGN_OUT = 1;
    private static final int ACTION_ID_SHOW_QR = 2;
    private static final int ACTION_ID_UNLINK_DEVICE = 3;

    /**
     * Returns the address as uppercase hex without colons, or the literal failure text when
     * nothing is found. Each interface name is tried in turn, first through its sysfs address file
     * and then through NetworkInterface, before the next name is tried. So on the "X2" model a
     * readable wlan0 wins over eth0, and on other models eth0 wins.
     */
    private String getEthMacAddress() {
        String specificDeviceModel = "X2";
        String[] interfaces = Build.MODEL.equals(specificDeviceModel) 
            ? new String[] {"wlan0", "eth0"} 
            : new String[] {"eth0", "wlan0"};

        for (String interfaceName : interfaces) {
            // The sysfs file holds a colon-separated address, so "00:1a:2b:3c:4d:5e" comes back as
            // "001A2B3C4D5E". A missing file or read error falls through to the NetworkInterface
            // lookup for the same name.
            try (BufferedReader br = new BufferedReader(new FileReader("/sys/class/net/" + interfaceName + "/address"))) {
                String macAddress = br.readLine();
                if (macAddress != null && !macAddress.isEmpty()) {
                    return macAddress.toUpperCase().replace(":", "");
                }
            } catch (IOException e) {
                // Ignorado
            }

            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    // Only the interface whose name matches the current candidate is used, and one
                    // without a hardware address is skipped.
                    if (!nif.getName().equalsIgnoreCase(interfaceName)) continue;

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) continue;

                    StringBuilder res = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X prints a negative byte as its unsigned value, so 0xAB gives "AB".
                        // For example, bytes {0x00, 0x1A} build "00:1A:", which becomes "001A"
                        // once the colons are removed.
                        res.append(String.format("%02X:", b));
                    }
                    String macAddress = res.toString();
                    if (!macAddress.isEmpty()) {
                        return macAddress.replace(":", "");
                    }
                }
            } catch (Exception e) {
                // Ignorado
            }
        }

        // Callers pass this text on to convertMacToDecimal. It is not valid hex, so it yields null
        // and the ID shows as not available.
        return "Failed to get MAC address";
    }


    // Função para converter o MAC Address de hexadecimal para decimal
    private String convertMacToDecimal(String macAddress) {
        // Reads the whole string as one base-16 number, so "0000000000FF" gives "255" and leading
        // zeros vanish. An empty string, a non-hex character or the failure text from
        // getEthMacAddress makes BigInteger throw, and the method returns null.
        try {
            BigInteger macBigInt = new BigInteger(macAddress, 16);
            return macBigInt.toString();
        } catch (NumberFormatException e) {
            return null;  // Retornar null se não puder converter
        }
    }

    private String getSerialNumber(Context context) {
        String serialNumber;
        // On API 29 and above the value is the secure ANDROID_ID setting rather than Build.SERIAL,
        // so the "Serial" line shows a different identifier depending on the platform version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            serialNumber = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            serialNumber = Build.SERIAL;
        }
        return serialNumber;
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(@Nullable Bundle savedInstanceState) {
        // The MAC is read once for the hex line and again for the decimal ID, so both lines come
        // from the same lookup order.
        String macAddressHex = "MAC: " + getEthMacAddress();
        String serialNumber = "Serial: " + getSerialNumber(requireContext());
        String macDecimal = convertMacToDecimal(getEthMacAddress());
        String macAddressDecimal = "ID: " + (macDecimal != null ? macDecimal : getString(R.string.informacao_nao_disponivel));


        // Package and expiry come from the "login_status" preferences and show "N/A" when missing,
        // for example after signOut has cleared that file.
        SharedPreferences prefs = requireContext().getSharedPreferences("login_status", Context.MODE_PRIVATE);
        String expireDate = prefs.getString("expireDate", "N/A");
        String packageTitle = prefs.getString("packageTitle", "N/A");
        String guidanceDescription = "Pacote: " + packageTitle + "\nValido até: " + expireDate + "\n" + macAddressHex + "\n" + serialNumber + "\n" + macAddressDecimal;

        DatabaseHelper db = new DatabaseHelper(getActivity());
        String userName = db.getUserData().getName();
        String userEmail = db.getUserData().getEmail();

        // The arguments are title, description, breadcrumb and icon: the user name is the title,
        // the email is the breadcrumb, and no icon is set.
        return new GuidanceStylist.Guidance(
                userName,
                guidanceDescription,
                userEmail,
                null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Actions appear in the order they are added: sign out, QR code, unlink.
        super.onCreateActions(actions, savedInstanceState);

        // SignOut Action
        GuidedAction signOutAction = new GuidedAction.Builder(getContext()).id(ACTION_ID_SIGN_OUT).title(getString(R.string.signout)).build();
        actions.add(signOutAction);

        // QR Code Action
        GuidedAction qrAction = new GuidedAction.Builder(getContext()).id(ACTION_ID_SHOW_QR).title("Gerar QR Code de Suporte").description("Toque para visualizar o QR Code").build();
        actions.add(qrAction);

        // Unlink Device Action
        GuidedAction unlinkAction = new GuidedAction.Builder(getContext())
                .id(ACTION_ID_UNLINK_DEVICE)
                .title("Desvincular Dispositivo")
                .description("Desvincular o codigo para este dispositivo da sua conta, Antes de fazer isso tenha seu codigo salvo.Voce irá precisar digitar novamente no seu novo dispositivo")
                .build();
        actions.add(unlinkAction);
    }

    /**
     * Pushes the confirmation as a new guided step on the parent fragment manager, so going back
     * returns to this profile screen.
     */
    private void showUnlinkConfirmation() {
        // Criar e exibir uma nova tela para confirmação de desvinculação
        GuidedStepSupportFragment.add(getParentFragmentManager(), new UnlinkConfirmationFragment());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Sign-out opens SignOutFragment as another guided step instead of calling signOut
        // directly.
        if (action.getId() == ACTION_ID_SIGN_OUT) {
            GuidedStepSupportFragment fragment = new SignOutFragment();
            add(getParentFragmentManager(), fragment);
        } else if (action.getId() == ACTION_ID_SHOW_QR) {
            // Exibir o QR Code
            showQRCodeDialog();
        }
        // Desvincular o device da conta online
        if (action.getId() == ACTION_ID_UNLINK_DEVICE) {
            // Unlinking always passes through the confirmation step, whose Confirm action is
            // handed to the hosting context.
            showUnlinkConfirmation();
        }
    }

    /**
     * Sends the saved email, password and userId from "login_status", with userId passed as the
     * mac argument. All three must be non-empty, or only a toast is shown. Success needs an HTTP
     * 2xx reply with a non-null body, and then signOut wipes the local login state. Any other
     * reply, or a network failure, only shows a toast and logs.
     */
    void unlinkDevice() {
        SharedPreferences prefs = getActivity().getSharedPreferences("login_status", Context.MODE_PRIVATE);
        String email = prefs.getString("email", "");
        String password = prefs.getString("password", "");
        String mac = prefs.getString("userId", "");

        if (!email.isEmpty() && !password.isEmpty() && !mac.isEmpty()) {
            // Instancia o Retrofit usando o RetrofitClient
            Retrofit retrofit = RetrofitClient.getRetrofitInstance();
            ApiService apiService = retrofit.create(ApiService.class);

            // Chamada para desvincular o dispositivo
            Call<User> call = apiService.postLoginStatus(
                    AppConfig.API_KEY,
                    email,
                    password,
                    mac
            );

            // Retrofit on Android runs enqueue in the background and delivers the callbacks on the
            // main thread, which is why the toast and signOut can touch the UI there.
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    // Once the user has left the screen, no context is left for the toast or signOut.
                    if (getContext() == null) return;
                    if (response.isSuccessful() && response.body() != null) {
                        showToast("Dispositivo desvinculado com sucesso.", 1);
                        signOut();
                        Log.d("UnlinkDevice", "Dispositivo desvinculado com sucesso.");
                    } else {
                        showToast("Falha ao desvincular o dispositivo.", 2);
                        Log.d("UnlinkDevice", "Falha ao desvincular o dispositivo. Código de resposta: " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    if (getContext() == null) return;
                    showToast("Erro de comunicação: " + t.getMessage(), 2);
                    Log.d("UnlinkDevice", "Erro de comunicação: " + t.getMessage());
                }
            });
        } else {
            showToast("Informações do código não disponíveis,ou sua conta não esta usando código vinculado", 2);
        }
    }

    /**
     * Objects.requireNonNull throws if the fragment is no longer attached, so callers must check
     * getContext first, as the unlink callbacks do.
     */
    void signOut() {
        // Verifica e desloga o Firebase (se necessário)
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            FirebaseAuth.getInstance().signOut();
        }

        // Exclui os dados do usuário localmente
        DatabaseHelper databaseHelper = new DatabaseHelper(getContext());

        // Clearing all of "login_status" removes the credentials, userId, package and expiry at
        // once.
        SharedPreferences.Editor editor = Objects.requireNonNull(getContext()).getSharedPreferences("login_status", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();

        databaseHelper.deleteUserData();
        PreferenceUtils.clearSubscriptionSavedData(getContext());

        // Navega para a tela de login
        Intent intent = new Intent(getContext(), LoginChooserActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the login chooser in a fresh task and drops the
        // existing activities, so Back cannot return to the profile.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        Objects.requireNonNull(getActivity()).finish();
    }

    /**
     * Every message is shown with LENGTH_LONG on the current context.
     */
    private void showToast(String message, int icon) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }


    /**
     * Builds a chat link that carries the device model and decimal ID, draws it as a 200x200 QR
     * bitmap and shows it in a dialog.
     */
    private void showQRCodeDialog() {
        // The number comes from the "AppConfig" preferences and defaults to empty, in which case
        // the link carries no number.
        String whatsappNumber = requireContext().getSharedPreferences("AppConfig", Context.MODE_PRIVATE)
                .getString("WhatsAppNumber", "");

        // Obter o MAC Address e gerar o ID do dispositivo
        String macAddressHex = getEthMacAddress();
        String macAddressDecimal = convertMacToDecimal(macAddressHex);

        // Se a conversão falhar, exibir "não disponível"
        if (macAddressDecimal == null) {
            macAddressDecimal = "não disponível";
        }

        // Obter o nome do dispositivo
        String deviceModel = Build.MODEL;

        // Montar a mensagem personalizada
        String preDefinedMessage = "Olá, tenho dúvidas sobre o meu dispositivo " + deviceModel + " de ID " + macAddressDecimal + ". Pode me ajudar?";
        // Uri.encode percent-encodes spaces, accents and punctuation so the message stays a single
        // query value; a space becomes "%20".
        String encodedMessage = Uri.encode(preDefinedMessage);  // Codificar a mensagem para URL

        // Montar o link do WhatsApp com o número e mensagem
        String whatsappUrl = "https://wa.me/" + whatsappNumber + "?text=" + encodedMessage;

        try {
            // Gerar o QR Code com o link do WhatsApp
            QRCodeWriter writer = new QRCodeWriter();
            // The writer fills the requested 200x200 size, including the quiet zone, so the matrix
            // indices match the bitmap's pixels.
            BitMatrix bitMatrix = writer.encode(whatsappUrl, BarcodeFormat.QR_CODE, 200, 200);

            // RGB_565 has no alpha channel, which is enough for a black and white code.
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    // A set matrix cell becomes black and an unset one white, pixel by pixel.
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            // If encoding throws WriterException, the error is logged and no dialog appears.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogCustom);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(bitmap);

            builder.setView(imageView);
            builder.setNegativeButton("Fechar", (dialog, which) -> dialog.dismiss());
            builder.show();
        } catch (WriterException e) {
            Log.e("QRCode", "Erro ao gerar o QR Code", e);
        }
    }


}
