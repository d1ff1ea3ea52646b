/*
 * Dialog for editing the current server's name and an auxiliary IP address. commonEvent, an
 * EventBus subscriber run on the main thread, fills the IP field from device data; ok saves the
 * name, sends the address through the UDP service when getIp returns one, reselects the server in
 * AppStorage and closes.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kapollo.R;

import com.jalrotro.kommander.model.KServer;

import java.net.InetAddress;
import java.util.Arrays;

import app.resources.styleable.AppStorage;

import printer.command.CommandFactory;

import org.greenrobot.eventbus.ThreadMode;

import app.command.UdpConnection;

import org.greenrobot.eventbus.Subscribe;

import event.RawCommandEvent;

public class SystemSettingDialog extends Dialog {

    @BindView(R.id.edit_aux_address)
    IpInputEditText auxAddress;
    @BindView(R.id.edit_device_name)
    EditText deviceName;
    @BindView(R.id.btn_ok)
    TextView btnOk;
    UdpConnection service;

    protected SystemSettingDialog(Context context) {
        super(context);
    }

    @OnClick
    void close() {
        dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void commonEvent(RawCommandEvent event) {
        // Only type 50 events are handled. getByAddress accepts 4 or 16 bytes, and the all -1
        // pattern is swapped for a fixed default address; any failure, such as a wrong length, is
        // printed and leaves the field unchanged.
        if (event.type == 50) {
            try {
                byte[] result = event.data;
                InetAddress ip2;
                if (!Arrays.equals(result, new byte[]{-1, -1, -1, -1})) {
                    ip2 = InetAddress.getByAddress(result);
                } else {
                    ip2 = InetAddress.getByName("192.168.0.250");
                }
                auxAddress.setIp(ip2.getHostAddress());

            } catch (Exception in) {
                in.printStackTrace();
            }
        }
    }

    @OnClick
    void ok() {
        // The name is set on the server object before selectServer, so the selected server carries
        // the new name.
        KServer server = AppStorage.getInstance().getCurrentServer();
        server.setServerName(deviceName.getText().toString());

        String att = auxAddress.getIp();
        if (att != null) {
            service.send(CommandFactory.createText(att)).subscribe();
        }
        AppStorage.getInstance().selectServer(server);

        dismiss();
    }
}
