package com.jalrotro.kommander.activity.zk;

import app.helper.DebouncedSeekBarListener;
import app.helper.DensityUtil;
import app.helper.DeviceRegistry;
import app.helper.JsonUtils;
import app.helper.MaybeValue;
import app.helper.ViewUtils;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gaurav.avnc.ui.vnc.VncActivity;
import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.activity.WebBrowserActivity;
import com.jalrotro.kommander.activity.model.BaseModel;
import com.jalrotro.kommander.activity.model.KommmanderViewModel;
import com.jalrotro.kommander.draw.DrawActivity;
import com.jalrotro.kommander.media.CustomerVideoPlayer;
import com.jalrotro.kommander.model.CanvasPosition;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.LocalTime;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.MediaLib;
import com.jalrotro.kommander.model.Monitor;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.model.RecordVideoResult;
import com.jalrotro.kommander.model.Schedule;
import com.jalrotro.kommander.widget.CompoundDialog;
import com.jalrotro.kommander.widget.KommandScheduleDialog2;
import com.jalrotro.kommander.widget.KommanderEditFragment;
import com.jalrotro.kommander.widget.PptSettingDialog;
import com.jalrotro.kommander.widget.ScreenBrightContrastSettingDialog;
import com.jalrotro.kommander.widget.SeekbarView;

import app.toast.ErrorLogger;

import app.resources.styleable.AppStorage;
import app.resources.styleable.DisplayConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.list.RecyclerItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import app.command.DeviceSocket;

public class KommanderFragment extends ViewModelBaseFragment implements TabBindable {

    protected KommmanderViewModel viewModel;

    /**
     * Static, so one value is shared by every instance of this fragment and its subclasses.
     */
    protected static boolean isPreEditing;

    protected FunctionTab tab;
    MediaAdapter mediaAdapter;
    MediaAdapter presetAdapter;

    public static KommanderFragment newInstance(FunctionTab tab) {
        KommanderFragment fragment = new KommanderFragment();
        // The tab is set directly on the field. initViews uses it to obtain the view model, so it
        // must be set before the views are created.
        fragment.tab = tab;
        return fragment;
    }

    /**
     * 绘图
     */
    private void openDrawActivity(Monitor monitor, int width, int height, Boolean success) {
        Intent intent = new Intent(n(), DrawActivity.class);
        intent.putExtra("guid", monitor.getGuid());
        intent.putExtra("monitor_width", width);
        intent.putExtra("monitor_height", height);
        DeviceRegistry.setPending(viewModel.connection.e());
        D1(intent);
    }

    private void onAnnotationError(Throwable throwable) {
        handleError(throwable);
    }

    private static void onBlackScreenSuccess(MaybeValue maybeValue) {
    }

    private void onBlackScreenError(View btn, Throwable throwable) {
        handleError(throwable);
        btn.setEnabled(true);
    }

    private void onPopupItemSelected(PopupWindow popup, y0.c_2<?, ?> adapter, View view, int position) {
        popup.dismiss();
        // Positions follow the order of R.array.zk_item_kommander_more. Reordering that array
        // changes which action each row runs.
        switch (position) {
            case 0:
                viewModel.previewEnabled.m(!viewModel.previewEnabled.e());
                break;
            case 1://开大屏
                viewModel.connection.e().sendMessage(KommanderMsg.openScreen(true));
                break;
            case 2://关大屏
                viewModel.connection.e().sendMessage(KommanderMsg.openScreen(false));
                break;
            case 3://屏幕亮度，对比度
                new ScreenBrightContrastSettingDialog(t(), viewModel.connection.e());
                break;
            case 4://拼图
                showCompoundDialog();
                break;
            case 5://远程桌面
                openVncConnect();
                break;
        }
    }

    private static void onPlaySuccess(View view, MaybeValue ignored) {
        view.setEnabled(true);
    }

    private void onPlayError(View view, Throwable throwable) {
        view.setEnabled(true);
        handleError(throwable);
    }

    private static void onPptSuccess(MaybeValue ignored) {
    }

    private void onPptError(Throwable throwable) {
        handleError(throwable);
    }

    private static void onUpdateSuccess(MaybeValue res) {
    }

    private void onUpdateError(Throwable throwable) {
        handleError(throwable);
    }

    private void onVoiceResult(MaybeValue<ProgramFile> res) {
        ProgramFile pf = res.get();
        // Compared by reference. A result for a program file that is no longer selected is
        // ignored, and a null result counts only while nothing is selected.
        if (pf != this.mKommanderEditFragment.getSelect()) {
            return;
        }
        if (pf == null) {
            DisplayConfig.logResource(this.tab.getModuleName(), this.viewModel.mute.e().booleanValue() ? R.string.log_all_mute_on : R.string.log_all_mute_off);
        } else {
            DisplayConfig.logResource(this.tab.getModuleName(), pf.isbMute() ? R.string.log_program_mute_on_s : R.string.log_program_mute_off_s, pf.getName());
        }
    }

    private static void onVoiceError(Throwable ignored) {
    }

    private static void onVoiceComplete() {
    }

    private static void applyVolume(ProgramFile selected, SeekBar seekBar, MaybeValue<JSONObject> resp) throws JSONException {
        JSONObject data = resp.get();
        selected.setVolume(data.getInt("volume"));
        seekBar.setProgress(selected.getVolume());
    }

    private static void onVolumeError(Throwable ignored) {
    }

    private void applyMute(ProgramFile pf, boolean muteResult, ImageView voiceMuteButton, n5.b_2<MaybeValue<ProgramFile>> result, MaybeValue<?> resp) {
        if (pf == null) {
            this.viewModel.mute.m(Boolean.valueOf(muteResult));
            voiceMuteButton.setSelected(muteResult);
        } else {
            pf.setbMute(muteResult);
            voiceMuteButton.setSelected(muteResult);
            this.viewModel.selectProgramFile(pf, false);
        }
        // Emitted only after the server accepted the change, so onVoiceResult logs the confirmed
        // state.
        result.d((MaybeValue<ProgramFile>) MaybeValue.ofNullable(pf));
    }

    private void onMuteError(Throwable throwable) {
        handleError(throwable);
    }

    private void toggleMute(ProgramFile pf, ImageView voiceMuteButton, n5.b_2<MaybeValue<ProgramFile>> result, View v) {
        boolean newMute;
        KommanderMsg cmd;
        if (pf == null) {
            // With nothing selected the global mute is toggled; otherwise only the selected file's
            // flag changes.
            newMute = !this.viewModel.mute.e();
            cmd = KommanderMsg.mute(newMute);
        } else {
            newMute = !pf.isbMute();
            cmd = KommanderMsg.muteMedia(pf.getId(), newMute);
        }
        // Copied into a variable the lambda can capture.
        boolean muteResult = newMute;
        this.viewModel.connection.e().requestAsyncClass(cmd, Object.class).P(o -> applyMute(pf, muteResult, voiceMuteButton, result, o), throwable -> onMuteError(throwable));
    }

    private void onEditorFlagChanged(Boolean enabled) {
        this.mKommanderEditFragment.setShowNames(enabled);
    }

    private void onWsClientChanged(DeviceSocket con) {
        y1.a_2.b("wsclient changed", con);
        // A null connection is ignored, so the adapters keep the last client.
        if (con == null) {
            return;
        }
        mKommanderEditFragment.setDisplayMode(con.demoMode);
        mediaAdapter.client = con;
        presetAdapter.client = con;
    }

    private void onSelectedListChanged(List<Monitor> monitors) {
        mKommanderEditFragment.setScreens(monitors);
    }

    @BindView
    CustomerVideoPlayer mVideoPlayer;

    private void onRealModeChanged(Boolean realMode) {
        rgRealMode.check(realMode ? R.id.mode_pgm : R.id.mode_pvw);
        // Mute, web, page and update buttons are shown only in real mode.
        int visible = realMode ? View.VISIBLE : View.GONE;
        btnActionMute.setVisibility(visible);
        btnActionWeb.setVisibility(visible);
        btnActionUp.setVisibility(visible);
        btnActionDown.setVisibility(visible);
        btnShareUpdate.setVisibility(visible);
    }

    private void onPresetFilterChanged(String mediaId) {
        presetAdapter.setUsingMediaId(mediaId);
    }

    private void onSelectedFileChanged(ProgramFile pf) {
        mKommanderEditFragment.selectFileById(pf == null ? null : pf.getId());
        mKommanderEditFragment.invalidate();
        // With no selection the mute button mirrors the global mute; otherwise it mirrors the
        // file's own flag.
        if (pf == null) {
            btnActionMute.setSelected(viewModel.mute.e());
        } else {
            btnActionMute.setSelected(pf.isbMute());
        }
    }

    /**
     * Only failures are handled. The player stops and hides, all three lists clear and the editor
     * gets an empty ProjectInfo.
     */
    private void onProjectLoaded(BaseModel.LoadError err) {
        if (err != null) {
            y1.a_2.b(err);
            mVideoPlayer.V();
            mVideoPlayer.setVisibility(View.INVISIBLE);
            presetAdapter.t0(null);
            mediaAdapter.t0(null);
            scheduleAdapter.t0(null);
            mKommanderEditFragment.setProjectInfo(new ProjectInfo());
        }
    }

    protected static class MyLayoutManager extends LinearLayoutManager {

        public MyLayoutManager(Context context) {
            super(context);
        }

        /**
         * Uses CenterSmoothScroller, so a scroll to a position ends with that row centred rather
         * than just brought into view.
         */
        @Override
        public void Q1(RecyclerView recyclerView, RecyclerView.b0_2 state, int position) {
            RecyclerView.a0_2 smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
            smoothScroller.p(position);
            R1(smoothScroller);
        }


        // 滚动时让目标项停在可见区域中央
        private static class CenterSmoothScroller extends androidx.recyclerview.widget.g_2 {
            CenterSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public int s(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Returns how far to move so the target's centre lands on the box centre. Example:
                // box 0..1000 and target 100..200 give 500 - 150 = 350. A target already centred
                // gives 0. Integer division can leave a 1px offset for odd sizes.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        }
    }

    /**
     * Captured once when the fragment is created and not reassigned in this class, so schedule
     * states are judged against that moment.
     */
    LocalTime currentTime = LocalTime.now();
    y0.c_2<Schedule, BaseViewHolder> scheduleAdapter = new y0.c_2<Schedule, BaseViewHolder>(R.layout.item_schedule) {
        @Override
        protected void N(BaseViewHolder helper, Schedule s) {
            helper.setText(R.id.title, s.descZk());
            helper.setText(R.id.desc, s.getExectime().toString());

            // Row states: a due entry whose following row is also due is past (dimmed, previous
            // icon). A due entry whose following row is not yet due, or which is the last row, is
            // current. Anything later is upcoming. Only the next row is checked, so a single
            // current entry comes out only while the list is in time order.
            if (s.getExectime().compareTo(currentTime) < 0) {
                int i = helper.getAdapterPosition() + 1;

                // Despite the name, this flag says whether the following entry is also due, not
                // this one.
                boolean passed = false;
                if (i < e()) {
                    passed = c0(i).getExectime().compareTo(currentTime) < 0;
                } else {
                    passed = false;
                }
                helper.setImageResource(R.id.image,
                        passed ? R.drawable.zk_icon_prepro : R.drawable.zk_icon_currpro
                );
                if (passed) {
                    // Rows are recycled, so each branch sets alpha and text size explicitly.
                    helper.getView(R.id.title).setAlpha(.4f);
                    helper.getView(R.id.desc).setAlpha(.4f);
                } else {
                    helper.getView(R.id.title).setAlpha(1);
                    helper.getView(R.id.desc).setAlpha(1);
                    ((TextView) helper.getView(R.id.title)).setTextSize(16);
                    scheduleRecyclerview.s1(helper.getAdapterPosition());
                    // The current entry keeps its 16sp title and the list scrolls to it. Returning
                    // here skips the 14sp reset below.
                    return;
                }
            } else {
                helper.setImageResource(R.id.image, R.drawable.zk_icon_nextpro);
                helper.getView(R.id.title).setAlpha(1);
                helper.getView(R.id.desc).setAlpha(1);
            }

            ((TextView) helper.getView(R.id.title)).setTextSize(14);
        }
    };
    @BindView
    public KommanderEditFragment mKommanderEditFragment;

    @BindView
    RecyclerView mediaRecyclerView;

    @BindView
    RecyclerView presetRecyclerView;

    @BindView
    SeekbarView seekBarLayout;

    private void onScheduleChanged(List<Schedule> schedules) {
        if (schedules != null && !schedules.isEmpty()) {
            layoutSchedule.setVisibility(View.VISIBLE);
            scheduleAdapter.t0(schedules);
        } else {
            layoutSchedule.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_zk_kommander;
    }

    private static void showCompoundResult(Boolean success) {
        ErrorLogger.showMessage(success ? R.string.zk_compound_photo_success : R.string.zk_compound_photo_failed);
    }

    private void onModeRadioChecked(RadioGroup radioGroup, int checkedId) {
        TextView selected, unselected;
        // Any id other than mode_pvw is treated as PGM.
        if (checkedId == R.id.mode_pvw) {
            selected = modePvw;
            unselected = modePgm;
        } else {
            selected = modePgm;
            unselected = modePvw;
        }
        selected.setTextColor(0xffd3f3ff);
        selected.setTextSize(15);
        selected.getPaint().setFakeBoldText(true);

        unselected.setTextColor(0xffa1e6ff);
        unselected.setTextSize(14);
        unselected.getPaint().setFakeBoldText(false);
    }

    protected static class MediaTreeItem extends a1.a_2 {
        public final Media media;
        public final int depth;
        List<a1.b_2> children;

        public MediaTreeItem(Media media, int depth) {
            this.media = media;
            this.depth = depth;
            // Only depth 0 nodes pass true here.
            boolean expand = depth == 0;
            c(expand);
            List<Media> data = media.getData();
            // Children exist only for non-empty groups. Otherwise the list stays null, which group
            // rows check before showing the arrow.
            if (media.isGroup() && data != null && !data.isEmpty()) {
                children = new ArrayList<>(data.size());
                for (Media m : data) {
                    children.add(new MediaTreeItem(m, depth + 1));
                }
            }
        }

        static MediaTreeItem fromMediaLib(MediaLib lib, int depth) {
            // A library is wrapped in a group Media so it can sit in the tree like any other node.
            Media media = new Media();
            media.setGroup(true);
            media.setName(lib.getName());
            media.setData(lib.getData());
            return new MediaTreeItem(media, depth);
        }

        static List<a1.b_2> fromMediaLibs(List<MediaLib> media) {
            List<a1.b_2> nodes = new ArrayList<>(media.size());
            for (MediaLib lib : media) {
                nodes.add(fromMediaLib(lib, 0));
            }
            return nodes;
        }

        @Override
        public List<a1.b_2> a() {
            return children;
        }
    }

    protected static class MediaAdapter extends y0.a_2 {

        int layoutMode = LINEAR;
        String usingMediaId;
        DeviceSocket client;
        static final int SPACE_WIDTH = DensityUtil.dp2px(22);

        public static MediaAdapter createMediaAdapter() {
            MediaAdapter adapter = new MediaAdapter();
            final MediaAdapter self = adapter;
            /* 媒体项 */
            adapter.H0(new e1.b_2() {
                @Override
                public int g() {
                    return LINEAR;
                }

                @Override
                public int h() {
                    return R.layout.item_zk_media;
                }

                @Override
                public void a(BaseViewHolder helper, a1.b_2 o) {
                    MediaTreeItem item = (MediaTreeItem) o;
                    View space = helper.getView(R.id.space);
                    ViewGroup.LayoutParams params = space.getLayoutParams();
                    // The indent grows by 22dp per depth level: depth 2 gives 44dp.
                    params.width = SPACE_WIDTH * item.depth;
                    space.setLayoutParams(params);

                    helper.setText(R.id.title, item.media.getName());
                    final ImageView imageView = helper.getView(R.id.image);
                    // Tries the media's own image first and asks the server for a thumbnail only
                    // when that returns false. A failed thumbnail shows the load-fail image.
                    // client is set by onWsClientChanged.
                    if (!item.media.loadImage(self.client, imageView)) {
                        self.client.loadThumbnailWithCallback(item.media, imageView, throwable -> {
                            imageView.setImageResource(R.drawable.zk_img_loadfail);
                        });
                    }
                }

                @Override
                public void b(BaseViewHolder helper, a1.b_2 item, List<?> payloads) {
                    a(helper, item);
                }
            });
            /* 媒体列表 */
            adapter.H0(new e1.b_2() {
                @Override
                public int g() {
                    return TYPE_GROUP;
                }

                @Override
                public int h() {
                    return R.layout.item_zk_media_group;
                }

                @Override
                public void a(BaseViewHolder helper, a1.b_2 o) {
                    MediaTreeItem item = (MediaTreeItem) o;
                    helper.setVisible(R.id.arrow, item.a() != null && !item.a().isEmpty());
                    helper.getView(R.id.arrow).setSelected(item.b());
                    View space = helper.getView(R.id.space);
                    ViewGroup.LayoutParams params = space.getLayoutParams();
                    params.width = SPACE_WIDTH * item.depth;
                    space.setLayoutParams(params);
                    helper.setText(R.id.title, item.media.getName());
                }

                @Override
                public void l(BaseViewHolder helper, View view, a1.b_2 item, int pos) {
                    t().K0(pos);
                }
            });
            return adapter;
        }

        public static MediaAdapter createPresetAdapter() {
            MediaAdapter adapter = new MediaAdapter();
            final MediaAdapter self = adapter;
            adapter.H0(new e1.b_2() {

                @Override
                public int g() {
                    return TYPE_ITEM_PRE;
                }

                @Override
                public int h() {
                    return R.layout.item_zk_preset;
                }

                @Override
                public BaseViewHolder m(ViewGroup parent, int viewType) {
                    BaseViewHolder helper = super.m(parent, viewType);
                    helper.setImageResource(R.id.plan_media_using, R.drawable.zk_icon_shuchu);
                    return helper;
                }

                @Override
                public void a(BaseViewHolder helper, a1.b_2 o) {
                    MediaTreeItem item = (MediaTreeItem) o;
                    helper.setText(R.id.title, item.media.getName());
                    final ImageView imageView = helper.getView(R.id.image);

                    helper.setVisible(R.id.plan_media_using, item.media.getId().equals(self.usingMediaId));
                    self.client.loadThumbnailWithCallback(item.media, imageView, throwable -> {
                        imageView.setImageResource(R.drawable.icon_zijiemu_bokong);
                        imageView.setBackgroundColor(0xFFD15858);
                    });
                }

                @Override
                public void b(BaseViewHolder helper, a1.b_2 item, List<?> payloads) {
                    a(helper, item);
                }
            });
            /* 媒体项 */
            adapter.H0(new e1.b_2() {
                @Override
                public int g() {
                    return TYPE_ITEM;
                }

                @Override
                public int h() {
                    return R.layout.item_zk_media;
                }

                @Override
                public BaseViewHolder m(ViewGroup parent, int viewType) {
                    BaseViewHolder helper = super.m(parent, viewType);
                    View space = helper.getView(R.id.space);
                    ViewGroup.LayoutParams params = space.getLayoutParams();
                    // Preset media rows get one fixed indent step regardless of depth.
                    params.width = SPACE_WIDTH;
                    space.setLayoutParams(params);

                    helper.setImageResource(R.id.plan_media_using, R.drawable.zk_icon_shuchu);
                    return helper;
                }

                @Override
                public void a(BaseViewHolder helper, a1.b_2 o) {
                    MediaTreeItem item = (MediaTreeItem) o;
                    helper.setText(R.id.title, item.media.getName());
                    final ImageView imageView = helper.getView(R.id.image);

                    helper.setVisible(R.id.plan_media_using, item.media.getId().equals(self.usingMediaId));
                    self.client.loadThumbnailWithCallback(item.media, imageView, throwable -> {
                        imageView.setImageResource(R.drawable.icon_zijiemu_bokong);
                        imageView.setBackgroundColor(0xFFD15858);
                    });
                }

                @Override
                public void b(BaseViewHolder helper, a1.b_2 item, List<?> payloads) {
                    a(helper, item);
                }
            });
            /* 媒体列表 */
            adapter.H0(new e1.b_2() {
                @Override
                public int g() {
                    return TYPE_GROUP;
                }

                @Override
                public int h() {
                    return R.layout.item_zk_media_group;
                }

                @Override
                public void a(BaseViewHolder helper, a1.b_2 o) {
                    MediaTreeItem item = (MediaTreeItem) o;
                    helper.setVisible(R.id.arrow, item.a() != null && !item.a().isEmpty());
                    helper.getView(R.id.arrow).setSelected(item.b());
                    helper.setText(R.id.title, item.media.getName());
                }

                @Override
                public void l(BaseViewHolder helper, View view, a1.b_2 item, int pos) {
                    t().K0(pos);
                }
            });
            return adapter;
        }

        @Override
        protected int E0(List<? extends a1.b_2> data, int position) {
            MediaTreeItem item = (MediaTreeItem) data.get(position);
            if (item.media.isGroup()) {
                return TYPE_GROUP;
            }
            return layoutMode;
        }

        public void setUsingMediaId(String usingMediaId) {
            this.usingMediaId = usingMediaId;
            // Every row is rebound so the in-use marker can move to the new id.
            o(0, e(), "");
        }

        public void toggleLayoutMode() {
            layoutMode = layoutMode == LINEAR ? GRID : LINEAR;
            j();
        }

        /**
         * LINEAR and GRID share their values with TYPE_ITEM_PRE and TYPE_ITEM, so layoutMode
         * doubles as a view type. In the preset adapter LINEAR picks item_zk_preset and GRID picks
         * item_zk_media. The media adapter registers only a LINEAR delegate, and this fragment
         * toggles only the preset adapter.
         */
        static final int TYPE_GROUP = 0;
        static final int TYPE_ITEM_PRE = 1;
        static final int TYPE_ITEM = 2;
        static final int LINEAR = 1;
        static final int GRID = 2;
    }

    @BindView
    View layoutError;

    @BindView
    TextView errorInfoView;

    void turnPage(boolean isPre) {
        ProgramFile pf = mKommanderEditFragment.getSelect();
        KommanderMsg cmd = isPre ? KommanderMsg.prePage() : KommanderMsg.nextPage();
        // onlySetReal is the inverse of isPreEditing. actionPlay and the preset click send the
        // same inverted flag.
        cmd.add("onlySetReal", !isPreEditing);
        if (pf == null) {
            cmd.add("isGlobalTurnPage", true);
        } else {
            cmd.add("isGlobalTurnPage", false).add("id", pf.getId());
            if (pf.getMedia() != null && pf.getMedia().getType() == 4096) {
                // For type 4096 media, the type actionWeb opens in the web browser, the page
                // command is replaced by a scroll command. The onlySetReal, isGlobalTurnPage and
                // id fields added above are discarded with it.
                cmd = isPre ? KommanderMsg.webScrollUp(pf) : KommanderMsg.webScrollDown(pf);
            }
        }
        viewModel.connection.e().requestAsyncClass(cmd, Object.class).P(o -> onPptSuccess(o), throwable -> onPptError(throwable));
        // 日志
        DisplayConfig.logMessage(tab.getModuleName(),
                T(!viewModel.realMode.e() && isPreEditing ? R.string.log_pgm_ppt_action_s : R.string.log_pvw_ppt_action_s,
                        S(isPre ? R.string.log_ppt_action_page_up : R.string.log_ppt_action_page_down)));
    }

    @OnClick
    void actionUpDown(View view) {
        turnPage(view.getId() == R.id.btn_action_up);
    }

    @OnClick
    void actionPlay(View view) {
        KommanderMsg cmd;
        String log;
        ProgramFile file = this.mKommanderEditFragment.getSelect();
        if (file == null) {
            // Without a selection the command covers the whole mode, with the same inverted
            // isPreEditing flag.
            int action = 0;
            switch (view.getId()) {
                case R.id.btn_action_play:
                    cmd = KommanderMsg.play(!isPreEditing);
                    action = isPreEditing ? R.string.log_play_current_mode : R.string.log_play_pvw_mode;
                    break;
                case R.id.btn_action_stop:
                    cmd = KommanderMsg.stop(!isPreEditing);
                    action = isPreEditing ? R.string.log_stop_current_mode : R.string.log_stop_pvw_mode;
                    break;
                case R.id.btn_action_pause:
                    cmd = KommanderMsg.pause(!isPreEditing);
                    action = isPreEditing ? R.string.log_pause_current_mode : R.string.log_pause_pvw_mode;
                    break;
                // Other ids return without sending or logging.
                default:
                    return;
            }
            log = S(action);
        } else {
            int action = 0;
            switch (view.getId()) {
                case R.id.btn_action_play:
                    // Per-file play state codes: 1 play, 2 pause, 3 stop.
                    cmd = KommanderMsg.changeMediaPlayState(file.getId(), 1);
                    action = R.string.log_play_program_s;
                    break;
                case R.id.btn_action_stop:
                    cmd = KommanderMsg.changeMediaPlayState(file.getId(), 3);
                    action = R.string.log_stop_program_s;
                    break;
                case R.id.btn_action_pause:
                    cmd = KommanderMsg.changeMediaPlayState(file.getId(), 2);
                    action = R.string.log_pause_program_s;
                    break;
                default:
                    return;
            }
            log = T(action, file.getName());
        }
        // The button is re-enabled on both outcomes.
        viewModel.connection.e().requestAsyncClass(cmd, Object.class).P(o -> onPlaySuccess(view, o), throwable -> onPlayError(view, throwable));
        DisplayConfig.logMessage(tab.getModuleName(), log);
    }

    @OnClick
    void actionVoice(View view) {
        showVoicePopup(view, mKommanderEditFragment.getSelect())
                .Q(res -> onVoiceResult(res), throwable -> onVoiceError(throwable), () -> onVoiceComplete());
    }

    /**
     * 访问Web
     */
    @OnClick
    void actionWeb() {
        ProgramFile pf = mKommanderEditFragment.getSelect();
        if (pf == null) {
            return;
        }
        if (pf.getMedia() == null) {
            return;
        }
        // Only type 4096 and type 64 media react. 4096 opens the browser with the media serialized
        // to JSON under "data"; 64 opens the PPT settings dialog.
        if (pf.getMedia().getType() == 4096) {
            Media media = pf.getMedia();
            DeviceRegistry.setPending(viewModel.connection.e());
            Intent intent = new Intent(context, WebBrowserActivity.class);
            intent.putExtra("data", JsonUtils.getGson().t(media));
            D1(intent);
            DisplayConfig.logResource(tab.getModuleName(), R.string.log_edit_web);

        } else if (pf.getMedia().getType() == 64) {
            PptSettingDialog pptSettingDialog = new PptSettingDialog(t(), pf.getId(), viewModel.connection.e());
            pptSettingDialog.setTitle(pf.getMedia().getName());
        }
    }

    @BindView
    View layoutSchedule;

    @BindView
    ImageButton btnBlackScreen;

    @BindView
    ImageButton btnShuchu;

    @BindView
    RecyclerView scheduleRecyclerview;

    @OnClick
    @Optional
    void schedule(View view) {
        new KommandScheduleDialog2(context, viewModel.connection.e());
    }

    @Override
    public void initViews() {

        mVideoPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                // One retry Runnable lives in the player's tag. A repeated error removes the
                // pending post before posting again, so errors in quick succession keep a single
                // retry 1000 ms out instead of stacking.
                Runnable task = (Runnable) mVideoPlayer.getTag();
                if (task != null) {
                    mVideoPlayer.removeCallbacks(task);
                } else {
                    task = () -> mVideoPlayer.Q();
                    mVideoPlayer.setTag(task);
                }
                mVideoPlayer.postDelayed(task, 1000);
                return false;
            }
        });
        mVideoPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // A successful prepare cancels any pending retry and clears the tag, so the next
                // error creates a fresh task.
                Runnable task = (Runnable) mVideoPlayer.getTag();
                if (task != null) {
                    mVideoPlayer.removeCallbacks(task);
                }
                mVideoPlayer.setTag(null);
            }
        });
        viewModel = viewModelProvider.obtain(tab, KommmanderViewModel.class);
        viewModel.previewEnabled.g(this, aBoolean -> onEditorFlagChanged(aBoolean));
        viewModel.updateSeekbar(seekBarLayout, this);
        mediaRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        presetRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // onWsClientChanged writes the connection into both adapters, so they are created before
        // its observer is registered.
        mediaAdapter = MediaAdapter.createMediaAdapter();
        presetAdapter = MediaAdapter.createPresetAdapter();
        viewModel.connection.g(this, websocket -> onWsClientChanged(websocket));
        mediaRecyclerView.setAdapter(mediaAdapter);
        presetRecyclerView.setAdapter(presetAdapter);

        mKommanderEditFragment.setOnPositionChangedListener(new KommanderEditFragment.OnPositionChangedListener() {
            @Override
            public DeviceSocket getClient() {
                return viewModel.connection.e();
            }

            @Override
            public void onFileTapped(ProgramFile file) {
            }

            @Override
            public void onFileSelected(ProgramFile file) {
                y1.a_2.b("selected ", file);
                viewModel.selectProgramFile(file, true);
            }

            @Override
            public void onFileMoved(ProgramFile file) {
            }

            @Override
            public void onDrop(View view, DragEvent dragEvent, boolean hasDropedFile) {
                // Drops without a file are rejected only while DisplayConfig.debugEnabled is set;
                // otherwise they are sent like any other.
                if (!hasDropedFile && DisplayConfig.debugEnabled) {
                    ErrorLogger.showMessage(R.string.text_error_1);
                    return;
                }
                // The drop point is sent as fractions of the editor view. Example: x 480 on a
                // 960px-wide view gives 0.5.
                float xRatio = dragEvent.getX() / view.getWidth();
                float yRatio = dragEvent.getY() / view.getHeight();
                // The local state must be a Media and the clip must carry an intent with an "id"
                // extra, matching what onItemLongClick passes to startDrag.
                Media media = (Media) dragEvent.getLocalState();
                Intent intent = dragEvent.getClipData().getItemAt(0).getIntent();
                String id = intent.getStringExtra("id");
                DisplayConfig.logResource(tab.getModuleName(),
                        viewModel.realMode.e() ? R.string.log_drag_mdedia_to_pvw_s : R.string.log_drag_mdedia_to_pgm_s,
                        media.getName());
                viewModel.connection.e().requestAsyncClass(KommanderMsg.dropFile(id, xRatio, yRatio), Object.class)
                        .P(o -> {
                        }, throwable -> handleError(throwable));
            }
        });
        mediaRecyclerView.k(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.h_2 vh, View view, int position) {
                // Tapping a media row replaces the media of the selected program file. With
                // nothing selected, or on a group row, nothing happens.
                ProgramFile file = mKommanderEditFragment.getSelect();
                if (file == null) {
                    return;
                }
                Media media = ((MediaTreeItem) mediaAdapter.c0(position)).media;
                if (media.isGroup()) {
                    return;
                }

                // Demo mode changes the file locally and redraws; otherwise only a replace request
                // is sent.
                if (viewModel.connection.e().demoMode) {
                    file.setMedia(media);
                    mKommanderEditFragment.invalidate();
                } else {
                    viewModel.connection.e().requestAsyncClass(KommanderMsg.replaceFile(media.getId(), file.getId()), Object.class)
                            .P(o -> {
                            }, throwable -> handleError(throwable));
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.h_2 vh, View view, int position) {
                Media media = ((MediaTreeItem) mediaAdapter.c0(position)).media;
                if (media.isGroup()) {
                    return;
                }
                View dragTarget = view.findViewById(R.id.image);
                Intent intent = new Intent();
                intent.putExtra("id", media.getId());
                ClipData clipData = ClipData.newIntent("sourceData", intent);
                dragTarget.startDrag(clipData, new View.DragShadowBuilder(dragTarget), media, 0);
            }
        });
        presetAdapter.x0(new b1.d_2() {
            @Override
            public void a(y0.c_2<?, ?> adapter, View view, int position) {
                Media media = ((MediaTreeItem) presetAdapter.c0(position)).media;
                y1.a_2.b(media.getId());
                if (media.isGroup()) {
                    presetAdapter.K0(position);
                    return;
                }
                // In demo mode the preset comes from the project file read through
                // DeviceSocket.readProjectFile, named after the media id. No log entry or server
                // request follows.
                if (viewModel.connection.e().demoMode) {
                    w4.c_2.<ProjectInfo>l((emitter) -> {
                        emitter.d(DeviceSocket.readProjectFile("kommander/" + media.getId() + ".json"));
                    }).T(m5.a_2.c()).E(y4.a_2.a()).P(projectInfo -> {
                        viewModel.outputPlanId.m(media.getId());
                        viewModel.programFiles.m(projectInfo.getProgramFiles());
                        y1.a_2.b("????");
                    }, error -> y1.a_2.b(error));
                    return;
                }
                DisplayConfig.logResource(tab.getModuleName(),
                        (viewModel.realMode.e() || !isPreEditing) ? R.string.log_apply_preset_to_pvw_s : R.string.log_apply_preset_to_pgm_s,
                        media.getName());
                viewModel.connection.e().requestAsyncClass(KommanderMsg.playPrePlan(media.getId(), !isPreEditing), Object.class)
                        .P(o -> y1.a_2.b(o), throwable -> handleError(throwable));
            }
        });
        // Replays the stored preset list mode. presetAdapter must already exist, and the button's
        // selected state flips with it.
        if (AppStorage.getInstance().getListModeType() == 1) {
            toggleListMode(this.toggleListMode);
        }

        scheduleRecyclerview.setAdapter(scheduleAdapter);
        scheduleRecyclerview.setLayoutManager(new MyLayoutManager(context));

        onTabSelected(tab);
        viewModel.server.g(this, server -> onServerChanged(server));
        mKommanderEditFragment.setSimpleMode(true);
        viewModel.mediaLibs.g(this, mediaLibs -> onMediaLibChanged(mediaLibs));
        viewModel.blackScreen.g(this, blackScreen -> onBlackScreenStateChanged(blackScreen));
        viewModel.mute.g(this, muteEnabled -> onMuteStateChanged(muteEnabled));
        viewModel.volume.g(this, volume -> onVolumeChanged(volume));
        viewModel.canvasPosition.g(this, pos -> onCanvasPositionChanged(pos));
        viewModel.programFiles.g(this, files -> onMediaListChanged(files));
        viewModel.screens.g(this, monitors -> onSelectedListChanged(monitors));
        viewModel.realMode.g(this, enabled -> onRealModeChanged(enabled));
        viewModel.outputPlanId.g(this, hasOutputPlan -> onPresetFilterChanged(hasOutputPlan));
        viewModel.selectedFile.g(this, selected -> onSelectedFileChanged(selected));
        viewModel.bindErrorView(this, layoutError);
        viewModel.loadState.g(this, err -> onProjectLoaded(err));
        viewModel.schedules.g(this, schedules -> onScheduleChanged(schedules));
        viewModel.screenshotResult.g(this, success -> showCompoundResult(success));
        viewModel.attach(this);
    }

    /**
     * 显示拼图对话框
     */
    private void showCompoundDialog() {
        final CompoundDialog compoundDialog = new CompoundDialog(t());
        compoundDialog.setListener(new CompoundDialog.RecordingListener() {
            @Override
            public void startRecording() {
                viewModel.connection.e().requestAsyncClass(KommanderMsg.startVideoRecord(), RecordVideoResult.class)
                        .P(res -> {
                            // Result 0 toggles the dialog, 1 sets it to recording, and anything
                            // else shows a failure. Dialog updates are skipped once it is closed.
                            if (res.get().getRes() == 0) {
                                if (compoundDialog != null && compoundDialog.isShowing()) {
                                    compoundDialog.toggleRecording();
                                }
                            } else if (res.get().getRes() == 1) {
                                if (compoundDialog != null && compoundDialog.isShowing()) {
                                    compoundDialog.setRecording();
                                }
                            } else {
                                ErrorLogger.showMessage(R.string.zk_compound_start_v_f);
                            }
                        }, throwable -> handleError(throwable));
            }

            @Override
            public void stopRecording() {
                viewModel.connection.e().requestAsyncClass(KommanderMsg.stopVideoRecord(), RecordVideoResult.class)
                        .P(res -> {
                            if (res.get().getRes() == 0) {
                                if (compoundDialog != null && compoundDialog.isShowing()) {
                                    compoundDialog.toggleRecording();
                                }
                            } else {
                                ErrorLogger.showMessage(R.string.zk_compound_end_v_f);
                            }
                        }, throwable -> handleError(throwable));
            }

            @Override
            public void takePhoto() {
                viewModel.connection.e().sendMessage(KommanderMsg.doScreenshot());
            }
        });
        compoundDialog.show();
    }

    /***
     * 远程桌面
     */
    private void openVncConnect() {
        if (TextUtils.isEmpty(viewModel.server.e().getIp())) {
            ErrorLogger.showText("ip地址为空");
            return;
        }
        s1.c_2 profile = new s1.c_2();
        profile.Q("123");
        profile.R(4);
        profile.P(viewModel.server.e().getIp());
        Intent intent = new Intent(n(), VncActivity.class);
        intent.putExtra("server_profile", profile);
        D1(intent);
    }

    private void onServerChanged(KServer server) {
        if (server == null) {
            return;
        }
        playVideo(server);
        btnShareUpdate.setVisibility(server.isShowUpdate() ? View.VISIBLE : View.GONE);
        // The PGM/PVW switch appears only when the server offers pre-editing and isPreEditing is
        // set. Its listener is attached only in that case.
        if (server.isShowPreediting() && isPreEditing) {
            rgRealMode.setVisibility(View.VISIBLE);
            btnShuchu.setVisibility(View.VISIBLE);
            rgRealMode.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> onModeRadioChecked(group, checkedId));
        } else {
            rgRealMode.setVisibility(View.GONE);
        }
    }

    /**
     * 媒体库
     */
    private void onMediaLibChanged(List<MediaLib> libList) {
        fillLibNames(libList);
    }

    private void onBlackScreenStateChanged(Integer state) {
        btnBlackScreen.setSelected(state == 1);
        // Negative states disable the button, and actionBlack also sends nothing while the state
        // is negative.
        btnBlackScreen.setEnabled(state >= 0);
    }

    private void onMuteStateChanged(Boolean muteEnabled) {
        // Applies only while nothing is selected. With a file selected, the button shows that
        // file's mute flag.
        if (mKommanderEditFragment.getSelect() == null) {
            btnActionMute.setSelected(muteEnabled.booleanValue());
        }

    }

    private static void onVolumeChanged(Integer volume) {
    }

    private void onCanvasPositionChanged(CanvasPosition pos) {
        mKommanderEditFragment.setCanvasPosition(pos);
    }

    private void onMediaListChanged(List<ProgramFile> files) {
        mKommanderEditFragment.setFiles(files);
        // A new program file list re-enables the black-screen button whatever the black-screen
        // state.
        btnBlackScreen.setEnabled(true);
    }

    private static void onModeSwitchSuccess(MaybeValue ignored) {
    }

    private void onModeSwitchError(Throwable throwable) {
        handleError(throwable);
    }

    private static void onOutputSuccess(MaybeValue ignored) {
    }

    private void onOutputError(Throwable throwable) {
        handleError(throwable);
    }

    @BindView
    RadioButton modePvw;
    @BindView
    RadioButton modePgm;
    @BindView
    RadioGroup rgRealMode;
    @BindView
    public View btnActionUp, btnActionDown, btnActionMute, btnActionWeb;

    public w4.c_2<MaybeValue<ProgramFile>> showVoicePopup(View anchor, final ProgramFile current) {
        final n5.b_2<MaybeValue<ProgramFile>> result = n5.b_2.a0();

        View contentView = View.inflate(context, R.layout.layout_popup_voice, null);
        final ImageView voiceMuteButton = contentView.findViewById(R.id.btn_mute);
        final SeekBar seekBar = contentView.findViewById(R.id.seek_bar);
        boolean muteResult;
        if (current == null) {
            seekBar.setProgress(viewModel.volume.e());
            // A global volume of 0 is shown as muted even when the mute flag is off.
            muteResult = viewModel.mute.e() || viewModel.volume.e() == 0;
        } else {
            // The cached volume is shown at once and replaced when the server reply arrives. The
            // reply must carry an integer "volume" field, or applyVolume throws.
            viewModel.connection.e().requestAsyncClass(KommanderMsg.getVolume(current.getId()), JSONObject.class)
                    .P(json -> applyVolume(current, seekBar, json), throwable -> onVolumeError(throwable));
            seekBar.setProgress(current.getVolume());
            muteResult = current.isbMute();
        }
        voiceMuteButton.setSelected(muteResult);
        voiceMuteButton.setOnClickListener(v -> toggleMute(current, voiceMuteButton, result, v));
        seekBar.setOnSeekBarChangeListener(new DebouncedSeekBarListener() {
            @Override
            public w4.c_2 getSource() {
                int volume = seekBar.getProgress();
                KommanderMsg msg;
                if (current == null) {
                    // Nothing is sent when the slider ends on the value already held.
                    if (viewModel.volume.e() == volume) {
                        return w4.c_2.t();
                    }
                    msg = KommanderMsg.volume(volume);
                } else {
                    if (current.getVolume() == volume) {
                        return w4.c_2.t();
                    }
                    msg = KommanderMsg.setVolume(current.getId(), volume);
                }
                return viewModel.connection.e().requestAsyncClass(msg, Object.class)
                        .s(v -> {
                            // A global volume of 0 also turns mute on and selects the mute button.
                            // A per-file volume change leaves that file's mute flag as it was.
                            if (current == null) {
                                viewModel.volume.m(volume);
                                viewModel.mute.m(volume == 0);
                                voiceMuteButton.setSelected(volume == 0);
                            } else {
                                current.setVolume(volume);
                            }
                            result.d((MaybeValue<ProgramFile>) MaybeValue.ofNullable(current));
                        }).p(throwable -> handleError(throwable));
            }
        });

        PopupWindow popup = ViewUtils.createPopupWindow(contentView);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        ViewUtils.showPopup(popup, anchor, true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                result.a();
            }
        });
        return result;
    }

    public void fillLibNames(List<MediaLib> mediaLibs) {
        if (mediaLibs == null) {
            return;
        }
        // The copy keeps the removal off the caller's list. The MediaLib objects are shared, so
        // the renaming below changes them for every holder.
        List<MediaLib> libs = new ArrayList<>(mediaLibs);
        MediaLib outPlan = null;
        // Iterates from the end so removing index i does not shift entries still to be visited.
        // Only the first type 8 library found from the end is taken out; any earlier type 8
        // entries stay in the media list.
        for (int i = libs.size() - 1; i >= 0; i--) {
            MediaLib lib = libs.get(i);
            switch (lib.getType()) {
                case 1:
                    lib.setName(MyApp.getAppContext().getString(R.string.label_item_medias));
                    break;
                case 2:
                    lib.setName(MyApp.getAppContext().getString(R.string.label_item_playlist));
                    break;
                case 8:
                    lib.setName(MyApp.getAppContext().getString(R.string.label_item_preset));
                    break;
            }
            // 预案库单独显示，不放入媒体列表
            if (lib.getType() == 8) {
                libs.remove(i);
                outPlan = lib;
                break;
            }
        }

        mediaAdapter.t0(MediaTreeItem.fromMediaLibs(libs));
        // Depth -1 puts the preset library's direct children at depth 0, the same level as
        // top-level libraries in the media list. The wrapper itself is dropped and only its
        // children are shown.
        presetAdapter.t0(MediaTreeItem.fromMediaLib(outPlan, -1).a());
    }

    @BindView
    View btnAnnotation;

    @OnClick
    void actionAnnotation() {
        List<Monitor> monitors = viewModel.monitors.e();
        if (monitors.size() <= 0) return;
        // Only the first monitor is annotated; the rest of the list is ignored.
        Monitor monitor = monitors.get(0);
        if (monitor.getGuid() == null) return;
        String position = monitor.getPosition();
        String[] bounds = position.split(",");
        if (bounds.length != 8) return;
        // The position holds eight comma-separated integers, read as four x,y pairs. Size is the
        // fourth pair minus the first. Example: "0,0,1920,0,0,1080,1920,1080" gives 1920 x 1080. A
        // non-numeric part throws NumberFormatException.
        int width = Integer.parseInt(bounds[6]) - Integer.parseInt(bounds[0]);
        int height = Integer.parseInt(bounds[7]) - Integer.parseInt(bounds[1]);
        viewModel.connection.e().sendAsync(KommanderMsg.annotation(true, monitor.getGuid()))
                .P(success -> openDrawActivity(monitor, width, height, success), throwable -> onAnnotationError(throwable));
    }

    @OnClick
    void actionMore(View view) {
        boolean isMainHide = viewModel.previewEnabled.e();

        RecyclerView contentView = new RecyclerView(t());
        contentView.setBackgroundResource(R.drawable.zk_bg_more);
        int padding = DensityUtil.dp2px(10);
        contentView.setPadding(padding, padding, padding, padding);

        String[] items = M().getStringArray(R.array.zk_item_kommander_more);
        // Item 0 is the toggle handled in onPopupItemSelected, so its label follows the current
        // previewEnabled value.
        if (isMainHide) {
            items[0] = S(R.string.zk_item_screen_name_hide);
        }

        y0.c_2<String, BaseViewHolder> adapter
                = new y0.c_2<String, BaseViewHolder>(android.R.layout.simple_list_item_1, Arrays.asList(items)) {
            @Override
            protected void N(BaseViewHolder helper, String obj) {
                helper.setText(android.R.id.text1, obj);
            }
        };
        contentView.setLayoutManager(new LinearLayoutManager(t()));
        contentView.setAdapter(adapter);

        PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adapter.x0((clicked, itemView, position) -> onPopupItemSelected(popup, clicked, itemView, position));
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(false);
        popup.setFocusable(true);
        int[] size = ViewUtils.measureSize(popup.getContentView());
        // Places the popup above the anchor. showAsDropDown starts at the anchor's bottom edge, so
        // the anchor height and popup height are subtracted, then 3px more, then 50dp. Example: a
        // 40px anchor and a 300px popup give -343 before the dp shift.
        int yOffset = -(view.getMeasuredHeight() + size[1]);
        yOffset -= 3;
        // Centres the popup horizontally over the anchor. Example: a 200px popup over a 60px
        // anchor gives -100 + 30 = -70.
        int xOffset = -size[0] / 2 + view.getMeasuredWidth() / 2;
        popup.showAsDropDown(view, xOffset, yOffset - DensityUtil.dp2px(50));
    }

    public void handleError(Throwable throwable) {
        y1.a_2.b(throwable);
        ErrorLogger.showText(KommanderError.valueOf(throwable));
        throwable.printStackTrace();
    }

    // 黑屏
    @OnClick
    void actionBlack(View view) {
        // The button is disabled first. It comes back only through an error, a black-screen state
        // update with state >= 0, or a new program file list. Success does not re-enable it
        // directly.
        view.setEnabled(false);
        Integer blackScreen = viewModel.blackScreen.e();
        if (blackScreen < 0) {
            return;
        }
        // State 0 requests black screen on and any positive state requests off. The log below
        // treats 1 as the "off" case.
        boolean newState = blackScreen == 0;
        viewModel.connection.e().requestAsyncClass(KommanderMsg.blackScreen(newState), JSONObject.class).P(res -> onBlackScreenSuccess(res), throwable -> onBlackScreenError(view, throwable));
        DisplayConfig.logResource(tab.getModuleName(), (blackScreen == 1) ? R.string.log_black_screen_off : R.string.log_black_screen_on);
    }

    @OnClick
    void setBtnShuchu() {
        viewModel.connection.e().requestAsyncClass(KommanderMsg.outPutToEchoWindow(), Object.class).P(success -> onOutputSuccess(success), throwable -> onOutputError(throwable));
        DisplayConfig.logResource(tab.getModuleName(), R.string.log_pgm_to_pvw);
    }

    @BindView
    View btnShareUpdate;

    // 状态更新
    @OnClick
    void actionUpdateMedia() {
        viewModel.connection.e().requestAsyncClass(KommanderMsg.updateStateChange(), Object.class).P(res -> onUpdateSuccess(res), throwable -> onUpdateError(throwable));
        DisplayConfig.logResource(tab.getModuleName(), R.string.log_update_state_change);
    }

    @OnClick
    void modeSwitch(View view) {
        // Any id other than mode_pgm switches to PVW.
        boolean isPgm = view.getId() == R.id.mode_pgm;
        viewModel.connection.e().requestAsyncClass(KommanderMsg.setPretidingMode(isPgm), Object.class).P(res -> onModeSwitchSuccess(res), throwable -> onModeSwitchError(throwable));
    }

    @BindView
    View toggleListMode;

    @OnClick
    void toggleListMode(View view) {
        presetAdapter.toggleLayoutMode();
        view.setSelected(!view.isSelected());
        // Stores 1 for the toggled layout and 0 for the default. initViews re-applies 1 on the
        // next start.
        AppStorage.getInstance().setListModeType(view.isSelected() ? 1 : 0);
    }

    @Override
    public void onTabSelected(FunctionTab tab) {
    }

    @Override
    public void onTabUpdated(FunctionTab tab) {
        TabBinder.applyTab(this, tab);
    }

    @Override
    public void L0() {
        super.L0();
        DeviceSocket client = viewModel.connection.e();
        // Restarts the stream only when a connection exists and is neither closed nor offline.
        if (client != null && !client.isClosed() && !client.isOffline()) {
            playVideo(viewModel.server.e());
        }
    }

    protected void playVideo(KServer server) {
        if (server == null) {
            return;
        }
        String url = server.getPlayUrl();
        if (url == null) {
            return;
        }
        Uri video = Uri.parse(url);
        if (video == null) {
            return;
        }
        y1.a_2.b("play video", url);
        mVideoPlayer.setVisibility(View.VISIBLE);
        mVideoPlayer.S();
        mVideoPlayer.setVideoURI(video);
        // The new URI supersedes a pending retry for the old one, so that retry is removed and the
        // tag cleared.
        Runnable task = (Runnable) mVideoPlayer.getTag();
        if (task != null) {
            mVideoPlayer.removeCallbacks(task);
        }
        mVideoPlayer.setTag(null);
    }

    @Override
    public void M0() {
        super.M0();
        mVideoPlayer.V();
        // Stops playback and drops a pending retry so it cannot fire afterwards. The tag is left
        // in place, so a later error reuses the same Runnable.
        Runnable task = (Runnable) mVideoPlayer.getTag();
        if (task != null) {
            mVideoPlayer.removeCallbacks(task);
        }
    }
}
