/*
 * Connects CustomSingleFragment's pager field and its two page buttons to views in an inflated
 * layout, and undoes that in unbind. The constructor looks each view up as required, so a layout
 * missing any of the three ids fails at bind time rather than on first use. Clicks reach pagePre
 * and pageNext through debouncing listeners.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kapollo.R;

public class CustomSingleFragment_ViewBinding implements Unbinder {

    /**
     * Null once unbind has run; a second unbind sees null and throws.
     */
    private CustomSingleFragment target;
    /**
     * The button views are kept here, not on the fragment, so unbind can remove their listeners.
     */
    private View preButton;
    private View nextButton;

    public CustomSingleFragment_ViewBinding(final CustomSingleFragment target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        this.preButton = Utils.findRequiredView(source, R.id.page_pre, "method 'pagePre'");
        this.preButton.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.pagePre();
            }
        });
        this.nextButton = Utils.findRequiredView(source, R.id.page_next, "method 'pageNext'");
        this.nextButton.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.pageNext();
            }
        });
    }

    @Override
    public void unbind() {
        CustomSingleFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding holds no fragment reference after this call.
        this.target = null;

        target.viewPager = null;

        preButton.setOnClickListener(null);
        preButton = null;
        nextButton.setOnClickListener(null);
        nextButton = null;
    }
}
