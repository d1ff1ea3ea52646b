/*
 * Binds EmptyFragment's message TextView from an inflated view and clears it again in unbind,
 * which throws if called a second time.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrotro.kapollo.R;

public class EmptyFragment_ViewBinding implements Unbinder {

    /**
     * Null after unbind; that is what the double-unbind check tests.
     */
    private EmptyFragment target;

    public EmptyFragment_ViewBinding(EmptyFragment target, View source) {
        this.target = target;

        target.mTextView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        EmptyFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextView = null;
    }
}
