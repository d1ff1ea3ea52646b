/*
 * Shows a lottery's state as an image, plus a button whose enabled state follows it. Tapping the
 * button disables it and asks the device for the current state. The reply and any pushed
 * KommanderMsg_UpdateLotteryState event both go through updateLotteryState, which also records the
 * state in projectInfo. The dialog listens on the default EventBus only between show() and
 * dismiss().
 */
package com.jalrotro.kommander.widget;

import app.command.DeviceSocket;
import app.helper.MaybeValue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.model.KommanderAction;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.ProjectInfo;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LotteryDialog extends Dialog {
    @BindView(R.id.image)
    ImageView lotteryImage;
    @BindView(R.id.btn_lottery)
    View btnLottery;
    /**
     * Must be assigned before the lottery button is tapped, since onClick uses it directly.
     */
    public DeviceSocket presenter;
    private ProjectInfo projectInfo;

    protected LotteryDialog(Context context, ProjectInfo projectInfo) {
        super(context);
        this.projectInfo = projectInfo;
    }

    @OnClick
    void close() {
        dismiss();
    }

    @OnClick
    public void onClick(View view) {
        // Disabling the button blocks repeat requests; both the success path and the error path
        // enable it again.
        view.setEnabled(false);
        presenter.requestAsyncClass(KommanderMsg.actionLotteryState(), Object.class).subscribe(v -> onLotteryStateLoaded(view, v), throwable -> LotteryDialog.onLotteryStateError(view, throwable));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKommanderAction(KommanderAction action) {
        String a = action.action;

        switch (a) {
            case "KommanderMsg_UpdateLotteryState": {
                // optInt yields 0 when state is missing, which is then shown the same as state 0.
                int state = action.data.optInt("state");
                projectInfo.setLotteryState(state);
                updateLotteryState(state);
                break;
            }
        }
    }

    private void onLotteryStateLoaded(View view, MaybeValue maybeValue) {
        view.setEnabled(true);

        // The reply is expected to be a JSONObject; any other type fails the cast.
        JSONObject data = (JSONObject) maybeValue.get();
        updateLotteryState(data.optInt("state"));
    }

    private static void onLotteryStateError(View view, Throwable throwable) {
        view.setEnabled(true);
    }

    @Override
    public void show() {
        super.show();
        // The check avoids registering twice when show() is called again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void dismiss() {
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    private void updateLotteryState(int state) {
        projectInfo.setLotteryState(state);
        switch (state) {
            // States 0 and 2 keep the button enabled with different images, and 1, 3, 4 and 5
            // disable it. Any other value only updates projectInfo.
            case 0:
                btnLottery.setEnabled(true);
                lotteryImage.setImageResource(R.drawable.icon_img_choujiang);
                break;
            case 1:
            case 3:
            case 4:
            case 5:
                btnLottery.setEnabled(false);
                lotteryImage.setImageResource(R.drawable.icon_img_dischoujiang);
                break;
            case 2:
                btnLottery.setEnabled(true);
                lotteryImage.setImageResource(R.drawable.icon_img_stopchoujiang);
                break;
        }
        projectInfo.setLotteryState(state);
    }
}
