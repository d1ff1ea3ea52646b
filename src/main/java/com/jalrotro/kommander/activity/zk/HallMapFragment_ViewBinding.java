/*
 * Connects HallMapFragment's eight view fields and the back button's click handler to an inflated
 * layout, and undoes it in unbind. Every view is looked up as required, so a layout missing one of
 * these ids fails at bind time. The back button is stored twice, as the fragment's btnBack field
 * and as this binding's own reference. unbind clears the fragment fields first and removes the
 * click listener through that own reference afterwards. A second unbind throws, because the target
 * reference is null after the first.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.widget.MapImageView;

public class HallMapFragment_ViewBinding implements Unbinder {

    private HallMapFragment target;
    /**
     * The same view as target.btnBack, kept here so unbind can remove the listener after the
     * fragment field is nulled.
     */
    private View btnBackView;

    public HallMapFragment_ViewBinding(final HallMapFragment target, View source) {
        this.target = target;

        target.mapImage = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapImage'", MapImageView.class);
        // One lookup fills both the fragment field and the binding's own reference.
        btnBackView = target.btnBack = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'back'");
        btnBackView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.back();
            }
        });
        // Bound as a plain View; the fragment uses it only to toggle visibility.
        target.content = Utils.findRequiredView(source, R.id.second_frame, "field 'content'");
        target.moduleImageView = Utils.findRequiredViewAsType(source, R.id.module_image, "field 'moduleImageView'", ImageView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
        target.mHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view_parent, "field 'mHorizontalScrollView'", HorizontalScrollView.class);
        target.mGridLayout = Utils.findRequiredViewAsType(source, R.id.grid_layout, "field 'mGridLayout'", GridLayout.class);
    }

    @Override
    public void unbind() {
        HallMapFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so a repeated unbind hits the check above.
        this.target = null;

        target.mapImage = null;
        target.btnBack = null;
        target.content = null;
        target.moduleImageView = null;
        target.recyclerView = null;
        target.mScrollView = null;
        target.mHorizontalScrollView = null;
        target.mGridLayout = null;

        // Uses the binding's own reference, since target.btnBack was already nulled above.
        btnBackView.setOnClickListener(null);
        btnBackView = null;
    }
}
