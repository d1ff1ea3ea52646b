/*
 * Connects DrawActivity's view fields and click handler to the views of an inflated layout, and
 * disconnects them in unbind. The constructor finds each required view by id, casts it into the
 * target's field, and sets a debouncing listener that forwards to target.onClick. Each clickable
 * view is also kept here so unbind can remove its listener. unbind nulls the target's fields and
 * every listener, and a second call throws.
 */
package com.jalrotro.kommander.draw;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kapollo.R;

public class DrawActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind, which is how a repeated unbind is detected.
     */
    private DrawActivity target;

    /**
     * Clickable views kept only so unbind can remove their listeners; the exit view has no
     * matching field on the activity.
     */
    private View viewActionUndo;
    private View viewActionRedo;
    private View viewActionReset;
    private View viewColorBlue;
    private View viewColorRed;
    private View viewColorGreen;
    private View viewColorYellow;
    private View viewPaintSmall;
    private View viewPaintBig;
    private View viewPaintMedium;
    private View viewActionExit;

    /**
     * findRequiredView throws when an id is missing from source, and the description string names
     * the field and method in that error. Every listener forwards to the same onClick, which tells
     * buttons apart by view id.
     */
    public DrawActivity_ViewBinding(final DrawActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.action_undo, "field 'btnUndo' and method 'onClick'");
        // castView checks that the found view is a Button before it is stored, so a layout with
        // the wrong widget type fails here instead of at first use.
        target.btnUndo = Utils.castView(view, R.id.action_undo, "field 'btnUndo'", Button.class);
        viewActionUndo = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap on undo runs
        // only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.action_redo, "field 'btnRedo' and method 'onClick'");
        target.btnRedo = Utils.castView(view, R.id.action_redo, "field 'btnRedo'", Button.class);
        viewActionRedo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.action_reset, "field 'btnReset' and method 'onClick'");
        target.btnReset = Utils.castView(view, R.id.action_reset, "field 'btnReset'", Button.class);
        viewActionReset = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.color_blue, "field 'colorBlue' and method 'onClick'");
        target.colorBlue = Utils.castView(view, R.id.color_blue, "field 'colorBlue'", Button.class);
        viewColorBlue = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.color_red, "field 'colorRed' and method 'onClick'");
        target.colorRed = Utils.castView(view, R.id.color_red, "field 'colorRed'", Button.class);
        viewColorRed = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.color_green, "field 'colorGreen' and method 'onClick'");
        target.colorGreen = Utils.castView(view, R.id.color_green, "field 'colorGreen'", Button.class);
        viewColorGreen = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.color_yellow, "field 'colorYellow' and method 'onClick'");
        target.colorYellow = Utils.castView(view, R.id.color_yellow, "field 'colorYellow'", Button.class);
        viewColorYellow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // The size controls are ImageViews, not Buttons, matching the field types in DrawActivity.
        view = Utils.findRequiredView(source, R.id.paint_small, "field 'paintSizeSmall' and method 'onClick'");
        target.paintSizeSmall = Utils.castView(view, R.id.paint_small, "field 'paintSizeSmall'", ImageView.class);
        viewPaintSmall = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.paint_big, "field 'paintSizeBig' and method 'onClick'");
        target.paintSizeBig = Utils.castView(view, R.id.paint_big, "field 'paintSizeBig'", ImageView.class);
        viewPaintBig = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.paint_medium, "field 'paintSizeMedium' and method 'onClick'");
        target.paintSizeMedium = Utils.castView(view, R.id.paint_medium, "field 'paintSizeMedium'", ImageView.class);
        viewPaintMedium = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });

        // The draw view and toolbar have no click handler, so the typed lookup is used directly
        // and nothing is kept for unbind.
        target.mDrawView = Utils.findRequiredViewAsType(source, R.id.draw_view, "field 'mDrawView'", DrawView.class);
        target.llTool = Utils.findRequiredViewAsType(source, R.id.ll_tool, "field 'llTool'", LinearLayout.class);
        // The exit button is only wired to onClick; DrawActivity has no field for it.
        view = Utils.findRequiredView(source, R.id.action_exit, "method 'onClick'");
        viewActionExit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    /**
     * Releases the activity's views. Each listener is removed before its view reference is nulled,
     * because after that there is no handle left to remove it.
     */
    @Override
    public void unbind() {
        DrawActivity target = this.target;
        // A second call fails here instead of on the already-nulled view references below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnUndo = null;
        target.btnRedo = null;
        target.btnReset = null;
        target.colorBlue = null;
        target.colorRed = null;
        target.colorGreen = null;
        target.colorYellow = null;
        target.paintSizeSmall = null;
        target.paintSizeBig = null;
        target.paintSizeMedium = null;
        target.mDrawView = null;
        target.llTool = null;

        viewActionUndo.setOnClickListener(null);
        viewActionUndo = null;
        viewActionRedo.setOnClickListener(null);
        viewActionRedo = null;
        viewActionReset.setOnClickListener(null);
        viewActionReset = null;
        viewColorBlue.setOnClickListener(null);
        viewColorBlue = null;
        viewColorRed.setOnClickListener(null);
        viewColorRed = null;
        viewColorGreen.setOnClickListener(null);
        viewColorGreen = null;
        viewColorYellow.setOnClickListener(null);
        viewColorYellow = null;
        viewPaintSmall.setOnClickListener(null);
        viewPaintSmall = null;
        viewPaintBig.setOnClickListener(null);
        viewPaintBig = null;
        viewPaintMedium.setOnClickListener(null);
        viewPaintMedium = null;
        viewActionExit.setOnClickListener(null);
        viewActionExit = null;
    }
}
