/*
 * Wires CompoundDialog's views and clicks. The constructor looks up the counter, video, photo and
 * close views in the source view, stores the first three in the dialog's fields and sets click
 * listeners on the buttons. Video and photo both call action, which tells them apart by view id,
 * while close calls close. ButterKnife's required-view lookups fail with an error naming the field
 * if a view is missing from the layout.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CompoundDialog_ViewBinding implements Unbinder {
    private CompoundDialog target;
    /**
     * The binding keeps the views it set listeners on.
     */
    private View videoView;
    private View photoView;
    private View closeView;

    public CompoundDialog_ViewBinding(CompoundDialog target, View source) {
        this.target = target;

        target.tvTimeCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvTimeCount'", TextView.class);
        View video = Utils.findRequiredView(source, R.id.btn_video, "field 'btnVideo' and method 'action'");
        target.btnVideo = Utils.castView(video, R.id.btn_video, "field 'btnVideo'", TextView.class);
        videoView = video;
        videoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.action(v);
            }
        });
        View photo = Utils.findRequiredView(source, R.id.btn_photo, "field 'btnPhoto' and method 'action'");
        target.btnPhoto = Utils.castView(photo, R.id.btn_photo, "field 'btnPhoto'", TextView.class);
        photoView = photo;
        photoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.action(v);
            }
        });
        closeView = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
    }

    public void unbind() {
    }
}
