/*
 * Sends a Wake-on-LAN packet from a dialog where the user enters a target IP and a MAC address.
 * The constructor binds the views, restores the last IP and MAC from the "wakeonlan" preferences,
 * and keeps OK disabled until the input is valid. ok() parses the MAC, builds the packet and hands
 * it to sendPacket, which sends it over UDP on an IO thread and reports back on the main thread.
 * On success the inputs are saved for next time.
 */
package com.jalrotro.kommander.widget;

import app.helper.HexGroupTextWatcher;
import util.ErrorLogger;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.model.CommonCommand;
import com.jalrotro.kommander.model.KommanderError;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Arrays;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class WakeOnLanDialog extends Dialog {
    @BindView(R.id.edit_aux_address)
    IpInputEditText deviceIp;
    @BindView(R.id.edit_device_name)
    EditText macAddress;

    @BindView(R.id.btn_ok)
    TextView btnOk;

    public WakeOnLanDialog(Context context) {
        super(context, R.style.dialog_default);
        setContentView(R.layout.dialog_wake_on_lan);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Binding must come before any use of the fields below, which stay null until ButterKnife
        // fills them.
        ButterKnife.bind(this);
        macAddress.addTextChangedListener(new HexGroupTextWatcher(macAddress));
        macAddress.addTextChangedListener(textWatcher);
        deviceIp.setNextEditText(macAddress);
        deviceIp.setIpChanged(this::onIpChanged);
        // OK starts disabled; the MAC watcher and the IP callback both recompute it with the same
        // rule.
        btnOk.setEnabled(false);
        SharedPreferences sharedPreferences = context.getSharedPreferences("wakeonlan", Context.MODE_PRIVATE);
        String ip = sharedPreferences.getString("ip", null);
        String mac = sharedPreferences.getString("mac", null);
        deviceIp.setIp(ip);
        // The hint shows the broadcast address that ok() falls back to when the IP field is left
        // empty.
        deviceIp.setHintIp("255.255.255.255");
        macAddress.setText(mac);
    }

    public static Observable<Boolean> sendPacket(CommonCommand commonCommand, byte[] bytes) {
       // The blocking send runs on the IO scheduler and results arrive on the main thread, so
       // subscribers may touch views. An IOException thrown inside create reaches the subscriber
       // as onError.
       return Observable.<Boolean>create(e -> sendPacketBlocking(commonCommand, bytes, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private static void sendPacketBlocking(CommonCommand commonCommand, byte[] bytes, ObservableEmitter<Boolean> e) throws IOException {
        logging.Logger.log(commonCommand.getCommandText());
        // The socket is closed in finally even if resolving or sending fails; true is emitted only
        // after send returns.
        DatagramSocket datagramSocket = new MulticastSocket();
        try {
            InetAddress address = InetAddress.getByName(commonCommand.getAddress());
            DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length, address, commonCommand.getPort());
            datagramSocket.send(datagramPacket);
        } finally {
            datagramSocket.close();
        }
        e.onNext(true);
        e.onComplete();
    }


    private void onIpChanged(boolean v) {
        // OK needs a full 17-character MAC (six hex pairs with five separators) and either an
        // empty IP field or one that getIp accepts.
        btnOk.setEnabled(macAddress.getText().length() == 17 && (deviceIp.isEmpty() || deviceIp.getIp() != null));
    }

    TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            btnOk.setEnabled(macAddress.getText().length() == 17 && (deviceIp.isEmpty() || deviceIp.getIp() != null));
        }
    };


    @OnClick({R.id.btn_close, R.id.btn_cancel})
    void close() {
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    void ok() {
        String ip = deviceIp.getIp();
        byte[] mac = new byte[6];
        String macText = macAddress.getText().toString();
        // index steps by 3 to skip each separator. For "0A:1B:2C:3D:4E:5F", mac[0] = (0 << 4) | 10
        // = 0x0A and mac[1] reads positions 3 and 4. This relies on the 17-character length that
        // the OK-button rule enforces.
        for (int i = 0, index = 0; i < mac.length; index += 3, ++i) {
          mac[i] = (byte) ((Character.digit(macText.charAt(index), 16) << 4)
                            | Character.digit(macText.charAt(index + 1), 16));
        }

        byte[] bytes = new byte[6 + 16 * 6];//通过 UDP 发送脉冲包（16 种、6 字节组成）
        // Packet layout is six 0xFF bytes, then the MAC repeated 16 times at offsets 6, 12, … 96,
        // for 102 bytes in all.
        Arrays.fill(bytes, 0, 6, (byte) 0xFF);
        for (int i = 1; i < 17; i++) {
            System.arraycopy(mac, 0, bytes, i * 6, 6);
        }

        CommonCommand commonCommand = new CommonCommand();
        commonCommand.setConnectionType(1);
        // An empty IP falls back to the wol.host system property, or to the limited broadcast
        // address if that property is unset.
        commonCommand.setAddress(TextUtils.isEmpty(ip) ? System.getProperty("wol.host", "255.255.255.255") : ip);
        commonCommand.setPort(7);//端口默认 7

        sendPacket(commonCommand, bytes)
            .subscribe(aBoolean -> onSendSuccess(ip, macText, aBoolean),
              e2 -> onSendError(e2),
              WakeOnLanDialog::onSendComplete);
    }

    private static void onSendError(Throwable e2) {
        ErrorLogger.showError(KommanderError.valueOf(e2));
    }

    private static void onSendComplete() {

    }

    private void onSendSuccess(String ip, String macText, Boolean aBoolean) {
        ErrorLogger.showMessage(R.string.tip_wol_send_success);
        SharedPreferences.Editor editor = getContext().getSharedPreferences("wakeonlan", Context.MODE_PRIVATE).edit();
        // The raw field values are saved, so an empty IP stays empty on restore rather than
        // becoming the fallback address. commit writes synchronously.
        editor.putString("ip",ip).putString("mac",macText).commit();
    }

}
