/*
 * Runs the main device screen: it gets a MainViewModel scoped to this activity, attaches itself
 * and observes the view model's connection state, loading flag, alarm list and name/logo pair to
 * update the header, the refresh animation and the alarm list. A draggable floating button calls
 * toggle(), which swaps the content area between a home fragment and a list fragment, each kept in
 * a field and reused. A static _instance, set in initView and cleared in onDestroy, lets the
 * static log() send messages through the view model's commander socket. The hasCommandRun flag,
 * set through updateCommandStatus, decides how the disconnect button and the back key confirm
 * leaving.
 */
package com.jalrotro.kommander.activity;

import app.command.DeviceSocket;
import app.helper.DeviceRegistry;
import app.helper.ImageCache;
import app.helper.ViewUtils;
import app.resources.styleable.AppStorage;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.model.MainViewModel;
import com.jalrotro.kommander.activity.zk.MainHomeFragment;
import com.jalrotro.kommander.activity.zk.MainListFragment;
import com.jalrotro.kommander.activity.zk.ViewModelBaseFragment;
import com.jalrotro.kommander.model.InformAlarm;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.model.KapolloMsg;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.widget.AboutDialog;
import com.jalrotro.kommander.widget.AlertDialog;

import java.util.List;

import com.chad.library.adapter.base.BaseQuickAdapter;

@Keep
public class MainKapolloActivity extends BaseActivity {

    /**
     * Read from static context by log(); null whenever no live screen exists, in which case log()
     * returns without sending.
     */
    private static MainKapolloActivity _instance;

    @Keep
    public static void log(String sign, String out) {
        if (_instance == null) return;

        KommanderMsg msg = KapolloMsg.log(sign, out, "android_" + _instance.mainViewModel.commander.getLocalSocketAddress().getHostString());
        // Both callbacks are empty, so the outcome is ignored and a failed send is dropped without
        // any report.
        _instance.mainViewModel.commander.sendAsync(msg).subscribe(o -> {
        }, throwable -> {

        });
    }

    @BindView(R.id.btn_refresh)
    public ImageButton btnRefresh;
    @BindView(R.id.img_logo)
    ImageView imgLogo;
    @BindView(R.id.img_name)
    ImageView imgName;
    @BindView(R.id.text_ip)
    TextView deviceIp;

    @BindView(R.id.info_state_offline)
    View infoStateOffline;
    @BindView(R.id.info_display_mode)
    View infoDisplayMode;

    @BindView(R.id.recycler_view_alert)
    RecyclerView recyclerViewAlert;
    /**
     * Rows come from mainViewModel.alarms; a row's close button removes that alarm from both the
     * view model and this adapter.
     */
    BaseQuickAdapter<InformAlarm, BaseViewHolder> mAlertAdapter;
    @BindView(R.id.btn_action_toggle)
    TextView btnActionToggle;

    private MainViewModel mainViewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_zk_main;
    }

    public final static int defaultCode = 0;
    /**
     * Mirrors the view model's ready value; chooses the exit dialog text and whether the
     * disconnect button asks first.
     */
    private boolean hasCommandRun = false;

    @Override
    public void updateCommandStatus(boolean hasCommandRun) {
        // LiveData.setValue must be called on the main thread, so callers of this method must be
        // on it too.
        this.mainViewModel.ready.setValue(hasCommandRun);
        this.hasCommandRun = hasCommandRun;
    }


    /**
     * Places the button near the bottom, makes it draggable, snaps it to a side edge on release
     * and treats a short still touch as a click that calls toggle().
     */
    private void processActionButton(View rootView) {
        // Posted so the heights are measured first; with a parent of 1000 px and a button of 80
        // px, ty = 1000 - 120 = 880.
        rootView.post(() -> {
            final float ty = ((View) rootView.getParent()).getHeight() - rootView.getHeight() * 1.5f;
            rootView.setTranslationY(ty);
            rootView.setVisibility(View.VISIBLE);
        });
        // These fields hold one gesture's state across its DOWN, MOVE and UP events.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            float startTranslationX;
            float startTranslationY;
            float downX;
            float downY;
            float rawX;
            float rawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates are used because coordinates relative to the view would
                // shift as the view itself moves under the finger.
                rawX = event.getRawX();
                rawY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startTranslationX = v.getTranslationX();
                        startTranslationY = v.getTranslationY();
                        v.setAlpha(0.8f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // New translation is the start translation plus the finger's delta, e.g.
                        // start 100, down at 300, now at 350 gives 150.
                        v.setTranslationX(rawX - downX + startTranslationX);
                        v.setTranslationY(rawY - downY + startTranslationY);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1f);
                        // 触发动画
                        View parent = (View) v.getParent();
                        // Snaps to the right edge when the finger is past the middle of the
                        // parent's width (integer half, 540 for 1080), otherwise to the left edge.
                        float toX = rawX > parent.getWidth() / 2 ? parent.getWidth() - v.getWidth() : 0;
                        float toY;
                        // Clamps the vertical position into 0 to parent height minus view height;
                        // inside that range it stays where dropped.
                        if (v.getTranslationY() < 0) {
                            toY = 0;
                        } else if (v.getTranslationY() > parent.getHeight() - v.getHeight()) {
                            toY = parent.getHeight() - v.getHeight();
                        } else {
                            toY = v.getTranslationY();
                        }
                        ViewCompat.animate(v)
                                .setDuration(200)
                                .translationX(toX)
                                .translationY(toY)
                                .start();
                        // Counts as a tap only under 800 ms and a squared move under 10 px², e.g.
                        // a 2,2 move gives 8 (tap) while 3,2 gives 13 (drag).
                        if (event.getEventTime() - event.getDownTime() < 800
                                && ((downX - rawX) * (downX - rawX) + (downY - rawY) * (downY - rawY)) < 10f) {
                            //手指移动的距离为没移动
                            // 触发点击事件
                            toggle();
                        }
                        break;
                }
                // Consuming every event keeps the view's own click handling from firing, so taps
                // reach toggle() only through the check above.
                return true;
            }
        });
    }

    private MainHomeFragment homeFragment;
    private MainListFragment listFragment;
    /**
     * Which page is showing; toggle() flips it before choosing.
     */
    private boolean isHomePage;

    /**
     * The button text always names the other page. Each fragment comes from its field, else from
     * the fragment manager by its class-name tag, else is created new.
     */
    private void toggle() {
        String fragmentTag;
        ViewModelBaseFragment newFragment;
        // Flips and tests in one step: starting from false the first call shows the home page,
        // while starting from true it shows the list page.
        if (isHomePage = !isHomePage) {
            btnActionToggle.setText(R.string.zk_main_kapollo_model_list);
            fragmentTag = MainHomeFragment.class.getName();
            if (homeFragment == null) {
                homeFragment = (MainHomeFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if (homeFragment == null) {
                    homeFragment = new MainHomeFragment();
                }
            }
            newFragment = homeFragment;
        } else {
            btnActionToggle.setText(R.string.zk_main_kapollo_model_home);
            fragmentTag = MainListFragment.class.getName();
            if (listFragment == null) {
                listFragment = (MainListFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if (listFragment == null) {
                    listFragment = new MainListFragment();
                }
            }
            newFragment = listFragment;
        }
        // The tag passed here is what the lookups above search for; commit() schedules the swap
        // rather than running it at once.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, newFragment, fragmentTag)
                .commit();
    }

    /**
     * initView shows the start page again, so a re-created screen builds its pages anew from the view
     * model instead of restoring the last one's fragments, whose tab was handed to them and not saved.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
    }

    @Override
    public void initView() {
        _instance = this;
        // Repeated calls within this activity's ViewModelStore return the same MainViewModel
        // instance.
        mainViewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(MainViewModel.class);
        mainViewModel.attach(this);

        // Each status sets the header text, color and icon; display hides the refresh button and
        // address and shows the display-mode info; closed finishes the screen.
        mainViewModel.connectionState.observe(this, status -> {
            switch (status) {
                case online:
                    deviceIp.setTextColor(getResources().getColor(R.color.zk_font_color));
                    ViewUtils.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_norwebset);
                    deviceIp.setText(mainViewModel.server.getIp());
                    break;
                case offline:
                    deviceIp.setText(mainViewModel.server.getIp());
                    // Offline uses this fixed ARGB color instead of the color resource the other
                    // states use.
                    deviceIp.setTextColor(0x66A1E6FF);
                    ViewUtils.setCompoundDrawable(deviceIp, 0, R.drawable.zk_icon_servicelist_invlide);
                    break;
                case connecting:
                    deviceIp.setTextColor(getResources().getColor(R.color.zk_font_color));
                    deviceIp.setText(R.string.tip_reconnecting);
                    ViewUtils.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_offline);
                    break;
                case nowifi:
                    deviceIp.setText("No Wifi");
                    deviceIp.setTextColor(getResources().getColor(R.color.zk_font_color));
                    ViewUtils.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_offline);
                    break;
                case display:
                    btnRefresh.setVisibility(View.GONE);
                    deviceIp.setVisibility(View.GONE);
                    infoDisplayMode.setVisibility(View.VISIBLE);
                    infoStateOffline.setVisibility(View.GONE);
                    break;
                case closed:
                    finish();
                    break;
            }
        });
        // Assumes the refresh button's drawable is an AnimationDrawable; any other drawable makes
        // this cast throw.
        AnimationDrawable animDrawable = (AnimationDrawable) btnRefresh.getDrawable();
        mainViewModel.loading.observe(this, isLoading -> {
            if (isLoading) {
                animDrawable.start();
            } else {
                // The stop runs 50 ms later from the button's message queue rather than at once.
                btnRefresh.postDelayed(animDrawable::stop, 50);
            }
        });

        (mAlertAdapter = new BaseQuickAdapter<InformAlarm, BaseViewHolder>(R.layout.item_temp_box_alert) {
            @Override
            protected void convert(BaseViewHolder helper, InformAlarm item) {
                int color;
                // Index 0, 1 or 2 picks background, icon and text color; any other index leaves
                // whatever a recycled row last showed.
                switch (item.getTipIconIndex()) {
                    case 0:// 告警
                        helper.setImageResource(R.id.bg, R.drawable.zk_bg_temp_box_alert);
                        helper.setImageResource(R.id.icon, R.drawable.zk_icon_temp_alert);
                        color = 0xFFFD2653;
                        helper.setTextColor(R.id.content, color);
                        break;
                    case 1:// 警告
                        helper.setImageResource(R.id.bg, R.drawable.zk_bg_temp_box_warn);
                        helper.setImageResource(R.id.icon, R.drawable.zk_icon_temp_warn);
                        color = 0xFFB9BA60;
                        helper.setTextColor(R.id.content, color);
                        break;
                    case 2:// 提示
                        helper.setImageResource(R.id.bg, R.drawable.zk_bg_temp_box_info);
                        helper.setImageResource(R.id.icon, R.drawable.zk_icon_temp_info);
                        color = 0xFFA1E6FF;
                        helper.setTextColor(R.id.content, color);
                        break;
                }
                // Info reads "Name|param content" when the device is registered, e.g. "Pump|Temp
                // 80", or just "Temp 80" when it is not; the content view shows the tip.
                KapolloDevice device = DeviceRegistry.getDevice(item.getDevGuid());
                StringBuilder info = new StringBuilder();
                if (device != null)
                    info.append(device.getName()).append('|');
                info.append(item.getParamName()).append(' ').append(item.getContent());
                helper.setText(R.id.content, item.getTip());
                helper.setText(R.id.info, info.toString());
            }
        }).addChildClickViewIds(R.id.btn_close);
        mAlertAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Both removals use the same position, so the adapter's list must stay in step
                // with the view model's list.
                mainViewModel.removeAlarm(position);
                mAlertAdapter.removeAt(position);
            }
        });

        recyclerViewAlert.setAdapter(mAlertAdapter);
        // Each new alarm list replaces the adapter's whole list.
        mainViewModel.alarms.observe(this, messageList -> mAlertAdapter.setList(messageList));
        // Element 0 is the Base64 name image and element 1 the Base64 logo.
        mainViewModel.nameAndLogo.observe(this, strings -> setHeadNameAndLogo(strings[0], strings[1]));


        // Without the page switch the button is hidden and the flag preset to true, so the
        // toggle() below lands on the list page.
        if (!mainViewModel.server.isHomePageSwitch()) {
            isHomePage = true;
            btnActionToggle.setVisibility(View.GONE);
        } else {
            processActionButton(btnActionToggle);
        }
        // Shows the first page; isHomePage must already be settled here.
        toggle();

        refresh();
    }

    /**
     * Each image is replaced only when its string is non-empty, but both strings, empty or not,
     * are passed to storage.
     */
    private void setHeadNameAndLogo(String base64Name, String base64Logo) {
        if (!TextUtils.isEmpty(base64Name)) {
            imgName.setImageDrawable(new BitmapDrawable(getResources(), ImageCache.decodeBase64Bitmap(base64Name)));
        }
        if (!TextUtils.isEmpty(base64Logo)) {
            imgLogo.setImageDrawable(new BitmapDrawable(getResources(), ImageCache.decodeBase64Bitmap(base64Logo)));
        }
        AppStorage.getInstance().saveNameAndLogo(base64Name, base64Logo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so log() stops using this finished screen, unless a newer screen has taken over.
        if (_instance == this) _instance = null;
    }

    @OnClick(R.id.img_logo)
    void about() {
        new AboutDialog(mContext).show();
    }

    @OnClick(R.id.btn_refresh)
    void refresh() {
        mainViewModel.loadInitialData();
    }

    @OnClick(R.id.btn_disconnect)
    public void btnDisconnect() {
        // Asks first only while a command is running; otherwise the screen closes at once.
        if (this.hasCommandRun) {
            new AlertDialog(mContext)
                    .setMessage(R.string.text_command_exit_app_msg)
                    .setOkButton(R.string.ok, (dialog, which) -> finish())
                    .setCancelButton(R.string.cancel, null)
                    .show();
        } else {
            this.finish();
        }
    }

    /**
     * Exposes the view model's socket to callers holding this activity.
     */
    public DeviceSocket getWsClient() {
        return mainViewModel.commander;
    }


    @Override
    public void onBackPressed() {
        // Back always asks; only the message differs with hasCommandRun.
        int message = this.hasCommandRun ? R.string.text_command_exit_app_msg : R.string.message_break_connect;

        new AlertDialog(mContext)
                .setMessage(message)
                .setOkButton(R.string.title_connect_break_short, (dialog, which) -> finish())
                .setCancelButton(R.string.cancel, null)
                .show();
    }
}
