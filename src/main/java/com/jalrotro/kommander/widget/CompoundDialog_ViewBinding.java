package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kapollo.R;

import x0.b_2;
import x0.c_2;

/**
 * Links the dialog's fields to views in the source layout and routes their clicks.
 */
public class CompoundDialog_ViewBinding implements Unbinder {
    private CompoundDialog target;
    private View videoView;
    private View photoView;
    private View closeView;

    public CompoundDialog_ViewBinding(CompoundDialog target, View source) {
        this.target = target;

        target.tvTimeCount = c_2.e(source, R.id.tv_count, "field 'tvTimeCount'", TextView.class);
        // The video view both fills btnVideo and forwards clicks to action(View), which switches
        // on the view id.
        View video = c_2.d(source, R.id.btn_video, "field 'btnVideo' and method 'action'");
        target.btnVideo = c_2.c(video, R.id.btn_video, "field 'btnVideo'", TextView.class);
        videoView = video;
        videoView.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.action(v);
            }
        });
        View photo = c_2.d(source, R.id.btn_photo, "field 'btnPhoto' and method 'action'");
        target.btnPhoto = c_2.c(photo, R.id.btn_photo, "field 'btnPhoto'", TextView.class);
        photoView = photo;
        photoView.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.action(v);
            }
        });
        // The close button has no field; it is only wired to close().
        closeView = c_2.d(source, R.id.btn_close, "method 'close'");
        closeView.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.close();
            }
        });
    }

    public void unbind() {
    }
}
