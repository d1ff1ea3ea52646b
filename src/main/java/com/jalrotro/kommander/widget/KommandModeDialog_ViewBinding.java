package com.jalrotro.kommander.widget;

import android.view.View;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import x0.b_2;
import x0.c_2;

/**
 * Links the mode buttons to the dialog fields and routes their clicks.
 */
public class KommandModeDialog_ViewBinding implements Unbinder {
    private KommandModeDialog target;
    private View defaultView;
    private View zkView;
    private View liteView;
    private View closeView;

    public KommandModeDialog_ViewBinding(KommandModeDialog target, View source) {
        this.target = target;

        // The chained assignment stores the view both in the dialog field and in this binding; all
        // three mode views call click(View).
        defaultView = target.btnKommanderModeDefault = c_2.d(source, R.id.kommander_mode_default, "field 'btnKommanderModeDefault' and method 'click'");
        defaultView.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.click(v);
            }
        });
        zkView = target.btnKommanderModeZK = c_2.d(source, R.id.kommander_mode_zk, "field 'btnKommanderModeZK' and method 'click'");
        zkView.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.click(v);
            }
        });
        liteView = target.btnKommanderModeLite = c_2.d(source, R.id.kommander_mode_lite, "field 'btnKommanderModeLite' and method 'click'");
        liteView.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.click(v);
            }
        });
        // The close button has no field; it is only wired to dismiss().
        closeView = c_2.d(source, R.id.btn_close, "method 'dismiss'");
        closeView.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.dismiss();
            }
        });
    }

    public void unbind() {

    }
}
