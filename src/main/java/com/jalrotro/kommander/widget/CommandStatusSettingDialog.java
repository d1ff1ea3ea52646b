/*
 * Settings dialog with two switches whose states are loaded from the AppStorage singleton when the
 * dialog is built and written back only when OK is pressed. The close button, wired through its
 * binding class, dismisses without saving, so toggles made before closing are discarded.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kapollo.R;

import app.resources.styleable.AppStorage;

/**
 * 指令状态设置
 */
public class CommandStatusSettingDialog extends Dialog {

    @BindView(R.id.btn_ok)
    TextView btnOk;
    @BindView(R.id.sw_command_process)
    Switch swCommandP;
    @BindView(R.id.sw_command_result)
    Switch swCommandR;

    public CommandStatusSettingDialog(Context context) {
        super(context, R.style.dialog_default);
        setContentView(R.layout.dialog_setting_command_status);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);

        /* 业务逻辑 */
        btnOk.setOnClickListener(this::onOkClicked);
        // Storage is read only here, so reopening the same instance shows its last on-screen
        // switch states rather than a fresh read.
        swCommandP.setChecked(AppStorage.getInstance().getCommandProcess());
        swCommandR.setChecked(AppStorage.getInstance().getCommandResult());
    }

    /**
     * 确定
     */
    private void onOkClicked(View view) {
        // 开关状态保存
        AppStorage.getInstance().setCommandProcess(swCommandP.isChecked());
        // Both values are saved before dismiss, so AppStorage already holds them once the dialog
        // is gone.
        AppStorage.getInstance().setCommandResult(swCommandR.isChecked());

        dismiss();
    }


    @OnClick(R.id.btn_close)
    void close() {
        dismiss();
    }
}
