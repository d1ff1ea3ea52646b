/*
 * Fills the dialog's OK button and switch fields by id and routes clicks on btn_close to the
 * dialog's close method; the OK handler is set by the dialog itself. unbind is empty, so the
 * fields and the close listener stay in place.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CommandStatusSettingDialog_ViewBinding implements Unbinder {
    private CommandStatusSettingDialog target;

    private View closeButton;

    public CommandStatusSettingDialog_ViewBinding(CommandStatusSettingDialog target, View source) {
        this.target = target;

        target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", TextView.class);
        target.swCommandP = Utils.findRequiredViewAsType(source, R.id.sw_command_process, "field 'swCommandP'", Switch.class);
        target.swCommandR = Utils.findRequiredViewAsType(source, R.id.sw_command_result, "field 'swCommandR'", Switch.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
        closeButton = view;
        // The debouncing listener ignores a repeat click that arrives before it re-enables, so a
        // quick double tap calls close only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
