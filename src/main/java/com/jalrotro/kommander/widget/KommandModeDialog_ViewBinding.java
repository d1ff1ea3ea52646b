/*
 * Wires KommandModeDialog. The constructor finds the three mode views and the close view in the
 * source, stores the mode views in both the dialog and this binding, and gives each view a
 * debouncing click listener. The mode views call click, which tells them apart by id, and the
 * close view calls dismiss. If a view is missing from the layout, the required lookup fails with
 * an error naming the field.
 */
package com.jalrotro.kommander.widget;

import android.view.View;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class KommandModeDialog_ViewBinding implements Unbinder {
    private KommandModeDialog target;
    private View defaultView;
    private View zkView;
    private View liteView;
    private View closeView;

    public KommandModeDialog_ViewBinding(KommandModeDialog target, View source) {
        this.target = target;

        // The chained assignment sets the dialog's field and the binding's own field to the same
        // view.
        defaultView = target.btnKommanderModeDefault = Utils.findRequiredView(source, R.id.kommander_mode_default, "field 'btnKommanderModeDefault' and method 'click'");
        defaultView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        zkView = target.btnKommanderModeZK = Utils.findRequiredView(source, R.id.kommander_mode_zk, "field 'btnKommanderModeZK' and method 'click'");
        zkView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        liteView = target.btnKommanderModeLite = Utils.findRequiredView(source, R.id.kommander_mode_lite, "field 'btnKommanderModeLite' and method 'click'");
        liteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        // The close view is only stored here, not on the dialog, and forwards its clicks to
        // dismiss.
        closeView = Utils.findRequiredView(source, R.id.btn_close, "method 'dismiss'");
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dismiss();
            }
        });
    }

    public void unbind() {

    }
}
