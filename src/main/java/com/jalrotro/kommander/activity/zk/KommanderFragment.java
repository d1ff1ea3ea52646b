/*
 * Drives a remote control panel for a device reached through viewModel.connection, a DeviceSocket.
 * initViews creates the KommmanderViewModel, builds the media, preset and schedule lists, and
 * observes the view model's LiveData, so that state sent by the device refreshes the editor view,
 * the buttons and the lists. Button handlers build KommanderMsg requests, send them on the current
 * connection, and pass failures to handleError; most also write an operation log through
 * DisplayConfig. The static isPreEditing flag chooses between the PGM and PVW variants of commands
 * and log texts. initViews must run before any handler, since every handler dereferences
 * viewModel.
 */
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

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gaurav.avnc.model.ServerProfile;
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

import util.ErrorLogger;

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

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Control fragment for one FunctionTab. Its bound views, adapters and view model are wired
 * together in initViews, and most callbacks read the live connection at call time instead of
 * keeping a copy.
 */
public class KommanderFragment extends ViewModelBaseFragment implements FunctionTabCallback {

    /**
     * Null until initViews assigns it through mainViewModel.createTabModel. Every handler below
     * reads connection.getValue() from it without a null check, so a connection must be present
     * whenever a control is used.
     */
    protected KommmanderViewModel viewModel;

    /**
     * Static, so its value is shared by every instance of this fragment and its subclasses. The
     * command builders receive !isPreEditing (for example onlySetReal and play(...)), and the log
     * texts switch between PGM and PVW wording on it.
     */
    protected static boolean isPreEditing;

    /**
     * Assigned only by newInstance and not stored in the fragment arguments. It supplies the
     * module name for every log entry and the key for createTabModel.
     */
    protected FunctionTab tab;
    /**
     * Both adapters are created in initViews. Their client field is filled by onWsClientChanged,
     * and they need it before any row binds a thumbnail.
     */
    MediaAdapter mediaAdapter;
    MediaAdapter presetAdapter;

    /**
     * Keeps the tab directly on the new instance; initViews reads it later.
     */
    public static KommanderFragment newInstance(FunctionTab tab) {
        KommanderFragment fragment = new KommanderFragment();
        fragment.tab = tab;
        return fragment;
    }

    /**
     * 绘图
     */
    private void openDrawActivity(Monitor monitor, int width, int height, Boolean success) {
        // actionAnnotation computes width and height from the monitor's position string. The
        // current connection is registered with DeviceRegistry.setPending before the activity
        // starts. The success flag from sendAsync is not read.
        Intent intent = new Intent(getActivity(), DrawActivity.class);
        intent.putExtra("guid", monitor.getGuid());
        intent.putExtra("monitor_width", width);
        intent.putExtra("monitor_height", height);
        DeviceRegistry.setPending(viewModel.connection.getValue());
        startActivity(intent);
    }

    /**
     * Like the other *Error callbacks in this class, it only forwards to handleError, which logs
     * the error and shows a message.
     */
    private void onAnnotationError(Throwable throwable) {
        handleError(throwable);
    }

    private static void onBlackScreenSuccess(MaybeValue maybeValue) {
    }

    /**
     * The button was disabled in actionBlack, so a failure enables it again. The success path
     * leaves it alone; onBlackScreenStateChanged and onMediaListChanged are the other places that
     * enable it.
     */
    private void onBlackScreenError(View btn, Throwable throwable) {
        handleError(throwable);
        btn.setEnabled(true);
    }

    /**
     * Positions follow the entries of R.array.zk_item_kommander_more. The popup is dismissed
     * before any action, and a position outside 0–5 only dismisses it. Positions 1 and 2 use
     * sendMessage, so no reply or error is handled for them.
     */
    private void onPopupItemSelected(PopupWindow popup, BaseQuickAdapter<?, ?> adapter, View view, int position) {
        popup.dismiss();
        switch (position) {
            case 0:
                // getValue() is unboxed by the ! operator, so previewEnabled must already hold a
                // value. actionMore changes the label of this entry to match the flag.
                viewModel.previewEnabled.setValue(!viewModel.previewEnabled.getValue());
                break;
            case 1://开大屏
                viewModel.connection.getValue().sendMessage(KommanderMsg.openScreen(true));
                break;
            case 2://关大屏
                viewModel.connection.getValue().sendMessage(KommanderMsg.openScreen(false));
                break;
            case 3://屏幕亮度，对比度
                new ScreenBrightContrastSettingDialog(getContext(), viewModel.connection.getValue());
                break;
            case 4://拼图
                showCompoundDialog();
                break;
            case 5://远程桌面
                openVncConnect();
                break;
        }
    }

    /**
     * Enables the pressed control again once the play, pause or stop request has returned.
     */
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

    /**
     * Receives each emission of showVoicePopup's subject, which fires after mute toggles and also
     * after volume changes, so a volume change writes a mute log too. Results for a file that is
     * no longer the editor's selection (compared by reference) are dropped. A null file means the
     * global mute, and its log uses viewModel.mute.
     */
    private void onVoiceResult(MaybeValue<ProgramFile> res) {
        ProgramFile pf = res.get();
        if (pf != this.mKommanderEditFragment.getSelect()) {
            return;
        }
        if (pf == null) {
            DisplayConfig.logResource(this.tab.getModuleName(), this.viewModel.mute.getValue().booleanValue() ? R.string.log_all_mute_on : R.string.log_all_mute_off);
        } else {
            DisplayConfig.logResource(this.tab.getModuleName(), pf.isbMute() ? R.string.log_program_mute_on_s : R.string.log_program_mute_off_s, pf.getName());
        }
    }

    private static void onVoiceError(Throwable ignored) {
    }

    private static void onVoiceComplete() {
    }

    /**
     * Reads the "volume" int from the server's reply, stores it on the file and moves the slider.
     * A missing key throws JSONException out of the consumer; RxJava passes that to the error
     * consumer, onVolumeError, which ignores it.
     */
    private static void applyVolume(ProgramFile selected, SeekBar seekBar, MaybeValue<JSONObject> resp) throws JSONException {
        JSONObject data = resp.get();
        selected.setVolume(data.getInt("volume"));
        seekBar.setProgress(selected.getVolume());
    }

    private static void onVolumeError(Throwable ignored) {
    }

    /**
     * Runs only after the server accepted the mute command. A null pf updates the global mute
     * LiveData. Otherwise the file's own flag changes and selectProgramFile(pf, false) republishes
     * the selection so observers refresh. The emission lets actionVoice write the log.
     */
    private void applyMute(ProgramFile pf, boolean muteResult, ImageView voiceMuteButton, PublishSubject<MaybeValue<ProgramFile>> result, MaybeValue<?> resp) {
        if (pf == null) {
            this.viewModel.mute.setValue(Boolean.valueOf(muteResult));
            voiceMuteButton.setSelected(muteResult);
        } else {
            pf.setbMute(muteResult);
            voiceMuteButton.setSelected(muteResult);
            this.viewModel.selectProgramFile(pf, false);
        }
        result.onNext((MaybeValue<ProgramFile>) MaybeValue.ofNullable(pf));
    }

    private void onMuteError(Throwable throwable) {
        handleError(throwable);
    }

    /**
     * Flips either the global mute (pf null) or the file's own flag and builds the matching
     * command. Local state is changed only in applyMute, after the reply arrives.
     */
    private void toggleMute(ProgramFile pf, ImageView voiceMuteButton, PublishSubject<MaybeValue<ProgramFile>> result, View v) {
        boolean newMute;
        KommanderMsg cmd;
        if (pf == null) {
            newMute = !this.viewModel.mute.getValue();
            cmd = KommanderMsg.mute(newMute);
        } else {
            newMute = !pf.isbMute();
            cmd = KommanderMsg.muteMedia(pf.getId(), newMute);
        }
        // newMute is assigned in two branches, so it is not effectively final; the lambda needs
        // this final copy.
        boolean muteResult = newMute;
        this.viewModel.connection.getValue().requestAsyncClass(cmd, Object.class).subscribe(o -> applyMute(pf, muteResult, voiceMuteButton, result, o), throwable -> onMuteError(throwable));
    }

    /**
     * Mirrors previewEnabled into the editor's name display; actionMore's first menu entry toggles
     * that flag.
     */
    private void onEditorFlagChanged(Boolean enabled) {
        this.mKommanderEditFragment.setShowNames(enabled);
    }

    /**
     * A null connection is ignored, so the adapters keep their previous client. Both adapters
     * dereference client while binding thumbnails, so it has to be set before rows appear.
     */
    private void onWsClientChanged(DeviceSocket con) {
        logging.Logger.log("wsclient changed", con);
        if (con == null) {
            return;
        }
        mKommanderEditFragment.setDisplayMode(con.demoMode);
        mediaAdapter.client = con;
        presetAdapter.client = con;
    }

    private void onSelectedListChanged(List<ProgramFile> monitors) {
        mKommanderEditFragment.setScreens(monitors);
    }

    @BindView(R.id.video_player)
    CustomerVideoPlayer mVideoPlayer;

    /**
     * true checks the PGM radio and shows the mute, web, page and update buttons; false hides them
     * with GONE. btnShareUpdate is also set from server.isShowUpdate in onServerChanged, and
     * whichever of the two runs last decides its visibility.
     */
    private void onRealModeChanged(Boolean realMode) {
        rgRealMode.check(realMode ? R.id.mode_pgm : R.id.mode_pvw);
        int visible = realMode ? View.VISIBLE : View.GONE;
        btnActionMute.setVisibility(visible);
        btnActionWeb.setVisibility(visible);
        btnActionUp.setVisibility(visible);
        btnActionDown.setVisibility(visible);
        btnShareUpdate.setVisibility(visible);
    }

    /**
     * Marks the preset row whose media id equals the active output plan id; see
     * MediaAdapter.setUsingMediaId.
     */
    private void onPresetFilterChanged(String mediaId) {
        presetAdapter.setUsingMediaId(mediaId);
    }

    /**
     * The editor selects by id, so null clears its selection. The mute button then shows either
     * the file's own flag or, with nothing selected, the global mute.
     */
    private void onSelectedFileChanged(ProgramFile pf) {
        mKommanderEditFragment.selectFileById(pf == null ? null : pf.getId());
        mKommanderEditFragment.invalidate();
        if (pf == null) {
            btnActionMute.setSelected(viewModel.mute.getValue());
        } else {
            btnActionMute.setSelected(pf.isbMute());
        }
    }

    /**
     * A null err means the project loaded, and nothing is done here. On an error the player is
     * released and hidden, all three lists are cleared, and the editor gets an empty ProjectInfo.
     */
    private void onProjectLoaded(BaseModel.LoadError err) {
        if (err != null) {
            logging.Logger.log(err);
            mVideoPlayer.release();
            mVideoPlayer.setVisibility(View.INVISIBLE);
            presetAdapter.setList(null);
            mediaAdapter.setList(null);
            scheduleAdapter.setList(null);
            mKommanderEditFragment.setProjectInfo(new ProjectInfo());
        }
    }

    /**
     * Used by the schedule list. Only smoothScrollToPosition centres the target; the plain
     * scrollToPosition call in scheduleAdapter does not go through CenterSmoothScroller.
     */
    protected static class MyLayoutManager extends LinearLayoutManager {

        public MyLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }


        // 滚动时让目标项停在可见区域中央
        private static class CenterSmoothScroller extends androidx.recyclerview.widget.LinearSmoothScroller {
            CenterSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Returns the box centre minus the view centre. Example: box 0..1000 has centre
                // 500 and view 1200..1300 has centre 1250, so dt = 500 − 1250 = −750, which moves
                // the item up until its centre sits at 500. snapPreference is ignored.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        }
    }

    /**
     * Set once when the fragment object is constructed; every schedule bind compares against this
     * fixed time.
     */
    LocalTime currentTime = LocalTime.now();
    /**
     * Each row is classed by its time and the next row's time. If both are before currentTime, the
     * row is past: dimmed to 0.4 with the prepro icon. If the row is before currentTime but the
     * next row is not, or the row is last, it is current: full alpha, 16sp text, and the list
     * scrolls to it. Later rows get the nextpro icon. With rows 08:00, 10:00, 12:00 and the time
     * 11:00, the rows are past, current and next. Exactly one row is current only when the list is
     * in ascending time order.
     */
    BaseQuickAdapter<Schedule, BaseViewHolder> scheduleAdapter = new BaseQuickAdapter<Schedule, BaseViewHolder>(R.layout.item_schedule) {
        @Override
        protected void convert(BaseViewHolder helper, Schedule s) {
            helper.setText(R.id.title, s.descZk());
            helper.setText(R.id.desc, s.getExectime().toString());

            if (s.getExectime().compareTo(currentTime) < 0) {
                int i = helper.getAdapterPosition() + 1;

                boolean passed = false;
                if (i < getItemCount()) {
                    passed = getItem(i).getExectime().compareTo(currentTime) < 0;
                } else {
                    passed = false;
                }
                helper.setImageResource(R.id.image,
                        passed ? R.drawable.zk_icon_prepro : R.drawable.zk_icon_currpro
                );
                if (passed) {
                    helper.getView(R.id.title).setAlpha(.4f);
                    helper.getView(R.id.desc).setAlpha(.4f);
                } else {
                    helper.getView(R.id.title).setAlpha(1);
                    helper.getView(R.id.desc).setAlpha(1);
                    ((TextView) helper.getView(R.id.title)).setTextSize(16);
                    scheduleRecyclerview.scrollToPosition(helper.getAdapterPosition());
                    // The early return keeps the 16sp size; every other branch falls through to
                    // 14sp below.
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
    @BindView(R.id.video_player_edit)
    public KommanderEditFragment mKommanderEditFragment;

    @BindView(R.id.media_recyclerview)
    RecyclerView mediaRecyclerView;

    @BindView(R.id.preset_recyclerview)
    RecyclerView presetRecyclerView;

    @BindView(R.id.seek_bar_layout)
    SeekbarView seekBarLayout;

    /**
     * null or empty input hides the panel but leaves the previous list in scheduleAdapter.
     */
    private void onScheduleChanged(List<Schedule> schedules) {
        if (schedules != null && !schedules.isEmpty()) {
            layoutSchedule.setVisibility(View.VISIBLE);
            scheduleAdapter.setList(schedules);
        } else {
            layoutSchedule.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_zk_kommander;
    }

    /**
     * Driven by viewModel.screenshotResult; takePhoto in showCompoundDialog sends its request
     * without reading a reply.
     */
    private static void showCompoundResult(Boolean success) {
        ErrorLogger.showMessage(success ? R.string.zk_compound_photo_success : R.string.zk_compound_photo_failed);
    }

    /**
     * Registered in onServerChanged only when the pre-edit radios are shown. Any checked id other
     * than mode_pvw is treated as PGM. The checked label becomes 15sp, fake bold and lighter; the
     * other label becomes 14sp and regular.
     */
    private void onModeRadioChecked(RadioGroup radioGroup, int checkedId) {
        TextView selected, unselected;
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

    /**
     * Turns a Media tree into adapter nodes. Only depth 0 starts expanded. Children are built
     * recursively only for a group with non-empty data; otherwise children stays null, and the
     * group providers then hide the arrow. depth drives the row indent.
     */
    protected static class MediaTreeItem extends BaseExpandNode {
        public final Media media;
        public final int depth;
        List<BaseNode> children;

        public MediaTreeItem(Media media, int depth) {
            this.media = media;
            this.depth = depth;
            boolean expand = depth == 0;
            setExpanded(expand);
            List<Media> data = media.getData();
            if (media.isGroup() && data != null && !data.isEmpty()) {
                children = new ArrayList<>(data.size());
                for (Media m : data) {
                    children.add(new MediaTreeItem(m, depth + 1));
                }
            }
        }

        /**
         * Wraps a MediaLib in a synthetic group Media that carries its name and data. fillLibNames
         * passes depth −1 for the preset library, so the root is collapsed and its children start
         * at depth 0.
         */
        static MediaTreeItem fromMediaLib(MediaLib lib, int depth) {
            Media media = new Media();
            media.setGroup(true);
            media.setName(lib.getName());
            media.setData(lib.getData());
            return new MediaTreeItem(media, depth);
        }

        /**
         * Each library becomes a depth-0 node, so every top-level library starts expanded.
         */
        static List<BaseNode> fromMediaLibs(List<MediaLib> media) {
            List<BaseNode> nodes = new ArrayList<>(media.size());
            for (MediaLib lib : media) {
                nodes.add(fromMediaLib(lib, 0));
            }
            return nodes;
        }

        @Override
        public List<BaseNode> getChildNode() {
            return children;
        }
    }

    /**
     * One class with two provider sets (see the factories). getItemType returns TYPE_GROUP for
     * groups and layoutMode for everything else. LINEAR equals TYPE_ITEM_PRE and GRID equals
     * TYPE_ITEM, so layoutMode directly picks the item provider.
     */
    protected static class MediaAdapter extends BaseNodeAdapter {

        int layoutMode = LINEAR;
        /**
         * Compared with equals against each item id; null matches no row, so no marker is shown.
         */
        String usingMediaId;
        /**
         * Assigned by the fragment in onWsClientChanged. convert dereferences it for thumbnails
         * without a null check.
         */
        DeviceSocket client;
        /**
         * Indent per depth level, converted from dp once at class load. Depth 2 indents by 44dp
         * worth of pixels, and depth 0 has no indent.
         */
        static final int SPACE_WIDTH = DensityUtil.dp2px(22);

        /**
         * Registers a LINEAR item provider and a group provider. toggleLayoutMode is called only
         * on presetAdapter, so this adapter stays LINEAR.
         */
        public static MediaAdapter createMediaAdapter() {
            MediaAdapter adapter = new MediaAdapter();
            final MediaAdapter self = adapter;
            /* 媒体项 */
            adapter.addNodeProvider(new BaseNodeProvider() {
                @Override
                public int getItemViewType() {
                    return LINEAR;
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_zk_media;
                }

                @Override
                public void convert(BaseViewHolder helper, BaseNode o) {
                    MediaTreeItem item = (MediaTreeItem) o;
                    View space = helper.getView(R.id.space);
                    ViewGroup.LayoutParams params = space.getLayoutParams();
                    params.width = SPACE_WIDTH * item.depth;
                    space.setLayoutParams(params);

                    helper.setText(R.id.title, item.media.getName());
                    final ImageView imageView = helper.getView(R.id.image);
                    // When media.loadImage returns false, the thumbnail is requested from the
                    // client, and the loadfail image replaces it on error.
                    if (!item.media.loadImage(self.client, imageView)) {
                        self.client.loadThumbnailWithCallback(item.media, imageView, throwable -> {
                            imageView.setImageResource(R.drawable.zk_img_loadfail);
                        });
                    }
                }

                // Payload updates, such as the "" payload from setUsingMediaId, rebind the whole
                // row instead of patching it.
                @Override
                public void convert(BaseViewHolder helper, BaseNode item, List<?> payloads) {
                    convert(helper, item);
                }
            });
            /* 媒体列表 */
            adapter.addNodeProvider(new BaseNodeProvider() {
                @Override
                public int getItemViewType() {
                    return TYPE_GROUP;
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_zk_media_group;
                }

                @Override
                public void convert(BaseViewHolder helper, BaseNode o) {
                    MediaTreeItem item = (MediaTreeItem) o;
                    // The arrow is shown only for nodes that have children, and its selected state
                    // follows the expansion.
                    helper.setVisible(R.id.arrow, item.getChildNode() != null && !item.getChildNode().isEmpty());
                    helper.getView(R.id.arrow).setSelected(item.isExpanded());
                    View space = helper.getView(R.id.space);
                    ViewGroup.LayoutParams params = space.getLayoutParams();
                    params.width = SPACE_WIDTH * item.depth;
                    space.setLayoutParams(params);
                    helper.setText(R.id.title, item.media.getName());
                }

                @Override
                public void onClick(BaseViewHolder helper, View view, BaseNode item, int pos) {
                    // Toggles this group's children in the flattened list.
                    getAdapter().expandOrCollapse(pos);
                }
            });
            return adapter;
        }

        /**
         * Registers the preset item provider (the LINEAR layout), the plain media item provider
         * (the GRID layout) and the group provider.
         */
        public static MediaAdapter createPresetAdapter() {
            MediaAdapter adapter = new MediaAdapter();
            final MediaAdapter self = adapter;
            adapter.addNodeProvider(new BaseNodeProvider() {

                @Override
                public int getItemViewType() {
                    return TYPE_ITEM_PRE;
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_zk_preset;
                }

                @Override
                public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    BaseViewHolder helper = super.onCreateViewHolder(parent, viewType);
                    // The marker image is set once per holder; convert only toggles its
                    // visibility.
                    helper.setImageResource(R.id.plan_media_using, R.drawable.zk_icon_shuchu);
                    return helper;
                }

                @Override
                public void convert(BaseViewHolder helper, BaseNode o) {
                    MediaTreeItem item = (MediaTreeItem) o;
                    helper.setText(R.id.title, item.media.getName());
                    final ImageView imageView = helper.getView(R.id.image);

                    // getId() must be non-null here, or equals throws.
                    helper.setVisible(R.id.plan_media_using, item.media.getId().equals(self.usingMediaId));
                    // Unlike the media adapter, it always asks the client for the thumbnail. On
                    // failure it shows a placeholder icon on a red background.
                    self.client.loadThumbnailWithCallback(item.media, imageView, throwable -> {
                        imageView.setImageResource(R.drawable.icon_zijiemu_bokong);
                        imageView.setBackgroundColor(0xFFD15858);
                    });
                }

                @Override
                public void convert(BaseViewHolder helper, BaseNode item, List<?> payloads) {
                    convert(helper, item);
                }
            });
            /* 媒体项 */
            adapter.addNodeProvider(new BaseNodeProvider() {
                @Override
                public int getItemViewType() {
                    return TYPE_ITEM;
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_zk_media;
                }

                @Override
                public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    BaseViewHolder helper = super.onCreateViewHolder(parent, viewType);
                    View space = helper.getView(R.id.space);
                    ViewGroup.LayoutParams params = space.getLayoutParams();
                    // A one-level indent set once at holder creation; this provider does not use
                    // the item depth.
                    params.width = SPACE_WIDTH;
                    space.setLayoutParams(params);

                    helper.setImageResource(R.id.plan_media_using, R.drawable.zk_icon_shuchu);
                    return helper;
                }

                @Override
                public void convert(BaseViewHolder helper, BaseNode o) {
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
                public void convert(BaseViewHolder helper, BaseNode item, List<?> payloads) {
                    convert(helper, item);
                }
            });
            /* 媒体列表 */
            adapter.addNodeProvider(new BaseNodeProvider() {
                @Override
                public int getItemViewType() {
                    return TYPE_GROUP;
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_zk_media_group;
                }

                // Same as the media group provider, but without the depth indent.
                @Override
                public void convert(BaseViewHolder helper, BaseNode o) {
                    MediaTreeItem item = (MediaTreeItem) o;
                    helper.setVisible(R.id.arrow, item.getChildNode() != null && !item.getChildNode().isEmpty());
                    helper.getView(R.id.arrow).setSelected(item.isExpanded());
                    helper.setText(R.id.title, item.media.getName());
                }

                @Override
                public void onClick(BaseViewHolder helper, View view, BaseNode item, int pos) {
                    getAdapter().expandOrCollapse(pos);
                }
            });
            return adapter;
        }

        @Override
        protected int getItemType(List<? extends BaseNode> data, int position) {
            MediaTreeItem item = (MediaTreeItem) data.get(position);
            if (item.media.isGroup()) {
                return TYPE_GROUP;
            }
            return layoutMode;
        }

        public void setUsingMediaId(String usingMediaId) {
            this.usingMediaId = usingMediaId;
            // Rebinds every row with a payload so only the marker visibility changes, instead of a
            // full data-set reset.
            notifyItemRangeChanged(0, getItemCount(), "");
        }

        public void toggleLayoutMode() {
            // Switches between LINEAR and GRID, and so between the TYPE_ITEM_PRE and TYPE_ITEM
            // providers; a full refresh is needed because the view types change.
            layoutMode = layoutMode == LINEAR ? GRID : LINEAR;
            notifyDataSetChanged();
        }

        static final int TYPE_GROUP = 0;
        static final int TYPE_ITEM_PRE = 1;
        static final int TYPE_ITEM = 2;
        static final int LINEAR = 1;
        static final int GRID = 2;
    }

    @BindView(R.id.layout_error)
    View layoutError;

    @BindView(R.id.error_info)
    TextView errorInfoView;

    /**
     * With no selection the page turn is global; otherwise it targets the selected file's id. For
     * media type 4096 the whole command is replaced by webScrollUp/Down, which drops onlySetReal
     * and the other fields added above. The log uses PGM wording only when realMode is false and
     * isPreEditing is true.
     */
    void turnPage(boolean isPre) {
        ProgramFile pf = mKommanderEditFragment.getSelect();
        KommanderMsg cmd = isPre ? KommanderMsg.prePage() : KommanderMsg.nextPage();
        cmd.add("onlySetReal", !isPreEditing);
        if (pf == null) {
            cmd.add("isGlobalTurnPage", true);
        } else {
            cmd.add("isGlobalTurnPage", false).add("id", pf.getId());
            if (pf.getMedia() != null && pf.getMedia().getType() == 4096) {
                cmd = isPre ? KommanderMsg.webScrollUp(pf) : KommanderMsg.webScrollDown(pf);
            }
        }
        viewModel.connection.getValue().requestAsyncClass(cmd, Object.class).subscribe(o -> onPptSuccess(o), throwable -> onPptError(throwable));
        // 日志
        DisplayConfig.logMessage(tab.getModuleName(),
                getString(!viewModel.realMode.getValue() && isPreEditing ? R.string.log_pgm_ppt_action_s : R.string.log_pvw_ppt_action_s,
                        getString(isPre ? R.string.log_ppt_action_page_up : R.string.log_ppt_action_page_down)));
    }

    @OnClick({R.id.btn_action_up, R.id.btn_action_down})
    void actionUpDown(View view) {
        // The up button means the previous page, and the down button the next.
        turnPage(view.getId() == R.id.btn_action_up);
    }

    /**
     * With no selection it sends a global play, stop or pause carrying !isPreEditing. With a
     * selection it sends changeMediaPlayState for that file with state 1 for play, 2 for pause and
     * 3 for stop. Any other id returns before sending.
     */
    @OnClick({R.id.btn_action_play, R.id.btn_action_pause, R.id.btn_action_stop})
    void actionPlay(View view) {
        KommanderMsg cmd;
        String log;
        ProgramFile file = this.mKommanderEditFragment.getSelect();
        if (file == null) {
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
                default:
                    return;
            }
            log = getString(action);
        } else {
            int action = 0;
            switch (view.getId()) {
                case R.id.btn_action_play:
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
            log = getString(action, file.getName());
        }
        viewModel.connection.getValue().requestAsyncClass(cmd, Object.class).subscribe(o -> onPlaySuccess(view, o), throwable -> onPlayError(view, throwable));
        // Logged right after dispatch, whether or not the request later succeeds.
        DisplayConfig.logMessage(tab.getModuleName(), log);
    }

    @OnClick(R.id.btn_action_mute)
    void actionVoice(View view) {
        // The popup's subject emits after each accepted mute or volume change and completes when
        // the popup closes. Subscribing right away means no emission is missed, since a
        // PublishSubject does not replay.
        showVoicePopup(view, mKommanderEditFragment.getSelect())
                .subscribe(res -> onVoiceResult(res), throwable -> onVoiceError(throwable), () -> onVoiceComplete());
    }

    /**
     * 访问Web
     */
    @OnClick(R.id.btn_action_web)
    void actionWeb() {
        // With no selection or no media, nothing happens; media types other than 4096 and 64 are
        // also ignored.
        ProgramFile pf = mKommanderEditFragment.getSelect();
        if (pf == null) {
            return;
        }
        if (pf.getMedia() == null) {
            return;
        }
        if (pf.getMedia().getType() == 4096) {
            Media media = pf.getMedia();
            // For type 4096 the media is serialized with Gson into the "data" extra, and the
            // connection is registered as pending before WebBrowserActivity starts.
            DeviceRegistry.setPending(viewModel.connection.getValue());
            Intent intent = new Intent(context, WebBrowserActivity.class);
            intent.putExtra("data", JsonUtils.getGson().toJson(media));
            startActivity(intent);
            DisplayConfig.logResource(tab.getModuleName(), R.string.log_edit_web);

        } else if (pf.getMedia().getType() == 64) {
            // For type 64 a PptSettingDialog is built for the file id and titled with the media
            // name.
            PptSettingDialog pptSettingDialog = new PptSettingDialog(getContext(), pf.getId(), viewModel.connection.getValue());
            pptSettingDialog.setTitle(pf.getMedia().getName());
        }
    }

    @BindView(R.id.layout_schedule)
    View layoutSchedule;

    @BindView(R.id.btn_action_black)
    ImageButton btnBlackScreen;

    @BindView(R.id.btn_shuchu)
    ImageButton btnShuchu;

    @BindView(R.id.schedule_recyclerview)
    RecyclerView scheduleRecyclerview;

    @OnClick(R.id.schedule)
    @Optional
    void schedule(View view) {
        new KommandScheduleDialog2(context, viewModel.connection.getValue());
    }

    /**
     * The order matters: viewModel must exist before any observe call, the adapters before the
     * connection observer that writes their client, and presetAdapter before the list-mode
     * restore. viewModel.attach(this) runs last, after every observer is registered.
     */
    @Override
    public void initViews() {

        // A player error schedules reload() after 1 second. The Runnable is kept in the view tag,
        // so a repeated error removes the pending post and reposts the same task: errors at 0ms
        // and 600ms cause one reload at about 1600ms. Returning false leaves the player's own
        // error handling active.
        mVideoPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                Runnable task = (Runnable) mVideoPlayer.getTag();
                if (task != null) {
                    mVideoPlayer.removeCallbacks(task);
                } else {
                    task = () -> mVideoPlayer.reload();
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
        viewModel = mainViewModel.createTabModel(tab, KommmanderViewModel.class);
        viewModel.previewEnabled.observe(this, aBoolean -> onEditorFlagChanged(aBoolean));
        // Hands the seek bar layout to the view model.
        viewModel.attachSeekbar(seekBarLayout, this);
        mediaRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        presetRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mediaAdapter = MediaAdapter.createMediaAdapter();
        presetAdapter = MediaAdapter.createPresetAdapter();
        viewModel.connection.observe(this, websocket -> onWsClientChanged(websocket));
        mediaRecyclerView.setAdapter(mediaAdapter);
        presetRecyclerView.setAdapter(presetAdapter);

        mKommanderEditFragment.setOnPositionChangedListener(new KommanderEditFragment.OnPositionChangedListener() {
            @Override
            public DeviceSocket getClient() {
                // Read on each call, so the editor always uses the current connection.
                return viewModel.connection.getValue();
            }

            @Override
            public void onFileTapped(ProgramFile file) {
            }

            @Override
            public void onFileSelected(ProgramFile file) {
                logging.Logger.log("selected ", file);
                // true here, unlike applyMute's false; the flag's effect is inside
                // selectProgramFile.
                viewModel.selectProgramFile(file, true);
            }

            @Override
            public void onFileMoved(ProgramFile file) {
            }

            @Override
            public void onDrop(View view, DragEvent dragEvent, boolean hasDropedFile) {
                // The early return applies only when debugEnabled is set; otherwise a drop without
                // a file still continues.
                if (!hasDropedFile && DisplayConfig.debugEnabled) {
                    ErrorLogger.showMessage(R.string.text_error_1);
                    return;
                }
                // The drop point is sent as fractions of the view size: x = 300 on a 1200px-wide
                // view gives 0.25.
                float xRatio = dragEvent.getX() / view.getWidth();
                float yRatio = dragEvent.getY() / view.getHeight();
                // The local state and the ClipData intent both come from onItemLongClick, so a
                // drag started elsewhere would fail these casts.
                Media media = (Media) dragEvent.getLocalState();
                Intent intent = dragEvent.getClipData().getItemAt(0).getIntent();
                String id = intent.getStringExtra("id");
                DisplayConfig.logResource(tab.getModuleName(),
                        viewModel.realMode.getValue() ? R.string.log_drag_mdedia_to_pvw_s : R.string.log_drag_mdedia_to_pgm_s,
                        media.getName());
                viewModel.connection.getValue().requestAsyncClass(KommanderMsg.dropFile(id, xRatio, yRatio), Object.class)
                        .subscribe(o -> {
                        }, throwable -> handleError(throwable));
            }
        });
        mediaRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View view, int position) {
                ProgramFile file = mKommanderEditFragment.getSelect();
                if (file == null) {
                    return;
                }
                Media media = ((MediaTreeItem) mediaAdapter.getItem(position)).media;
                if (media.isGroup()) {
                    return;
                }

                if (viewModel.connection.getValue().demoMode) {
                    file.setMedia(media);
                    mKommanderEditFragment.invalidate();
                } else {
                    viewModel.connection.getValue().requestAsyncClass(KommanderMsg.replaceFile(media.getId(), file.getId()), Object.class)
                            .subscribe(o -> {
                            }, throwable -> handleError(throwable));
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, View view, int position) {
                // A long press starts a drag from the thumbnail. The media id rides in the
                // ClipData intent and the Media object as local state, which the editor's onDrop
                // reads.
                Media media = ((MediaTreeItem) mediaAdapter.getItem(position)).media;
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
        presetAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Group rows expand or collapse here; leaf rows apply the preset.
                Media media = ((MediaTreeItem) presetAdapter.getItem(position)).media;
                logging.Logger.log(media.getId());
                if (media.isGroup()) {
                    presetAdapter.expandOrCollapse(position);
                    return;
                }
                // In demo mode the preset comes from the project file read through
                // DeviceSocket.readProjectInfoAsset, named after the media id. No log entry or server
                // request follows.
                if (viewModel.connection.getValue().demoMode) {
                    // The asset is read on a new thread and the result handled on the main thread.
                    // outputPlanId is set before programFiles, so the preset marker moves before
                    // the editor receives the files.
                    Observable.<ProjectInfo>create((emitter) -> {
                        emitter.onNext(DeviceSocket.readProjectInfoAsset("kommander/" + media.getId() + ".json"));
                    }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(projectInfo -> {
                        viewModel.outputPlanId.setValue(media.getId());
                        viewModel.programFiles.setValue(projectInfo.getProgramFiles());
                        logging.Logger.log("????");
                    }, error -> logging.Logger.log(error));
                    return;
                }
                // The PVW log text is used when realMode is true or isPreEditing is false.
                DisplayConfig.logResource(tab.getModuleName(),
                        (viewModel.realMode.getValue() || !isPreEditing) ? R.string.log_apply_preset_to_pvw_s : R.string.log_apply_preset_to_pgm_s,
                        media.getName());
                viewModel.connection.getValue().requestAsyncClass(KommanderMsg.playPrePlan(media.getId(), !isPreEditing), Object.class)
                        .subscribe(o -> logging.Logger.log(o), throwable -> handleError(throwable));
            }
        });
        // A stored 1 means the grid mode. toggleListMode flips presetAdapter from LINEAR to GRID,
        // selects the toggle and writes 1 back.
        if (AppStorage.getInstance().getListModeType() == 1) {
            toggleListMode(this.toggleListMode);
        }

        scheduleRecyclerview.setAdapter(scheduleAdapter);
        // The centring layout manager only affects smooth scrolls.
        scheduleRecyclerview.setLayoutManager(new MyLayoutManager(context));

        onTabSelected(tab);
        viewModel.server.observe(this, server -> onServerChanged(server));
        mKommanderEditFragment.setSimpleMode(true);
        viewModel.mediaLibs.observe(this, mediaLibs -> onMediaLibChanged(mediaLibs));
        viewModel.blackScreen.observe(this, blackScreen -> onBlackScreenStateChanged(blackScreen));
        viewModel.mute.observe(this, muteEnabled -> onMuteStateChanged(muteEnabled));
        viewModel.volume.observe(this, volume -> onVolumeChanged(volume));
        viewModel.canvasPosition.observe(this, pos -> onCanvasPositionChanged(pos));
        viewModel.programFiles.observe(this, files -> onMediaListChanged(files));
        viewModel.screens.observe(this, monitors -> onSelectedListChanged(monitors));
        viewModel.realMode.observe(this, enabled -> onRealModeChanged(enabled));
        viewModel.outputPlanId.observe(this, hasOutputPlan -> onPresetFilterChanged(hasOutputPlan));
        viewModel.selectedFile.observe(this, selected -> onSelectedFileChanged(selected));
        viewModel.bindErrorView(this, layoutError);
        viewModel.loadState.observe(this, err -> onProjectLoaded(err));
        viewModel.schedules.observe(this, schedules -> onScheduleChanged(schedules));
        viewModel.screenshotResult.observe(this, success -> showCompoundResult(success));
        // Runs after every observer is registered, so anything attach publishes reaches the
        // handlers above.
        viewModel.attach(this);
    }

    /**
     * 显示拼图对话框
     */
    private void showCompoundDialog() {
        // A start reply of 0 toggles the dialog's recording state, 1 sets recording, and any other
        // value shows the start-failure message. A stop reply of 0 toggles, and anything else
        // shows the end-failure message. The isShowing checks keep replies from touching a closed
        // dialog.
        final CompoundDialog compoundDialog = new CompoundDialog(getContext());
        compoundDialog.setListener(new CompoundDialog.RecordingListener() {
            @Override
            public void startRecording() {
                viewModel.connection.getValue().requestAsyncClass(KommanderMsg.startVideoRecord(), RecordVideoResult.class)
                        .subscribe(res -> {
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
                viewModel.connection.getValue().requestAsyncClass(KommanderMsg.stopVideoRecord(), RecordVideoResult.class)
                        .subscribe(res -> {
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
                viewModel.connection.getValue().sendMessage(KommanderMsg.doScreenshot());
            }
        });
        compoundDialog.show();
    }

    /***
     * 远程桌面
     */
    private void openVncConnect() {
        // server.getValue() must be non-null. An empty IP shows a message instead of opening the
        // viewer.
        if (TextUtils.isEmpty(viewModel.server.getValue().getIp())) {
            ErrorLogger.showText("ip地址为空");
            return;
        }
        // The profile for the server IP is passed to VncActivity under "server_profile".
        ServerProfile profile = new ServerProfile();
        profile.setPassword("123");
        profile.setSecurityType(4);
        profile.setHost(viewModel.server.getValue().getIp());
        Intent intent = new Intent(getActivity(), VncActivity.class);
        intent.putExtra("server_profile", profile);
        startActivity(intent);
    }

    /**
     * Each new server restarts playback and sets the update button from isShowUpdate. The pre-edit
     * radios and the output button are shown only when the server allows it and isPreEditing is
     * set; the radio listener is set again each time, replacing the previous one.
     */
    private void onServerChanged(KServer server) {
        if (server == null) {
            return;
        }
        playVideo(server);
        btnShareUpdate.setVisibility(server.isShowUpdate() ? View.VISIBLE : View.GONE);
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
        // Every library list is renamed and split in fillLibNames before it reaches the adapters.
        fillLibNames(libList);
    }

    /**
     * 1 marks the button selected, and negative values disable it: −1 is disabled, 0 is enabled
     * and unselected, 1 is enabled and selected. A null state throws on unboxing.
     */
    private void onBlackScreenStateChanged(Integer state) {
        btnBlackScreen.setSelected(state == 1);
        btnBlackScreen.setEnabled(state >= 0);
    }

    private void onMuteStateChanged(Boolean muteEnabled) {
        // While a file is selected, the button shows that file's flag (see onSelectedFileChanged),
        // so the global state is skipped.
        if (mKommanderEditFragment.getSelect() == null) {
            btnActionMute.setSelected(muteEnabled.booleanValue());
        }

    }

    private static void onVolumeChanged(Integer volume) {
    }

    private void onCanvasPositionChanged(CanvasPosition pos) {
        mKommanderEditFragment.applyCanvasPosition(pos);
    }

    /**
     * Also enables the black-screen button again, which actionBlack disables before its request.
     */
    private void onMediaListChanged(List<ProgramFile> files) {
        mKommanderEditFragment.setFiles(files);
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

    @BindView(R.id.mode_pvw)
    RadioButton modePvw;
    @BindView(R.id.mode_pgm)
    RadioButton modePgm;
    @BindView(R.id.rg_mode)
    RadioGroup rgRealMode;
    @BindView(R.id.btn_action_up)
    public View btnActionUp;
    @BindView(R.id.btn_action_down)
    public View btnActionDown;
    @BindView(R.id.btn_action_mute)
    public View btnActionMute;
    @BindView(R.id.btn_action_web)
    public View btnActionWeb;

    /**
     * With no file, the slider starts at the global volume and mute shows as on when muted or at
     * volume 0. With a file, the cached volume shows at once and applyVolume later replaces it
     * with the server's value. The mute button and the debounced slider emit into the returned
     * subject after each accepted change, and closing the popup completes it.
     */
    public Observable<MaybeValue<ProgramFile>> showVoicePopup(View anchor, final ProgramFile current) {
        final PublishSubject<MaybeValue<ProgramFile>> result = PublishSubject.create();

        View contentView = View.inflate(context, R.layout.layout_popup_voice, null);
        final ImageView voiceMuteButton = contentView.findViewById(R.id.btn_mute);
        final SeekBar seekBar = contentView.findViewById(R.id.seek_bar);
        boolean muteResult;
        if (current == null) {
            seekBar.setProgress(viewModel.volume.getValue());
            muteResult = viewModel.mute.getValue() || viewModel.volume.getValue() == 0;
        } else {
            viewModel.connection.getValue().requestAsyncClass(KommanderMsg.getVolume(current.getId()), JSONObject.class)
                    .subscribe(json -> applyVolume(current, seekBar, json), throwable -> onVolumeError(throwable));
            seekBar.setProgress(current.getVolume());
            muteResult = current.isbMute();
        }
        voiceMuteButton.setSelected(muteResult);
        voiceMuteButton.setOnClickListener(v -> toggleMute(current, voiceMuteButton, result, v));
        seekBar.setOnSeekBarChangeListener(new DebouncedSeekBarListener() {
            @Override
            public Observable getSource() {
                // An unchanged volume returns an empty Observable, so nothing is sent. Otherwise,
                // after the reply, the global case also sets mute to volume == 0: dragging to 0
                // sets mute true and selects the button, and any other level clears it.
                int volume = seekBar.getProgress();
                KommanderMsg msg;
                if (current == null) {
                    if (viewModel.volume.getValue() == volume) {
                        return Observable.empty();
                    }
                    msg = KommanderMsg.volume(volume);
                } else {
                    if (current.getVolume() == volume) {
                        return Observable.empty();
                    }
                    msg = KommanderMsg.setVolume(current.getId(), volume);
                }
                return viewModel.connection.getValue().requestAsyncClass(msg, Object.class)
                        .doOnNext(v -> {
                            if (current == null) {
                                viewModel.volume.setValue(volume);
                                viewModel.mute.setValue(volume == 0);
                                voiceMuteButton.setSelected(volume == 0);
                            } else {
                                current.setVolume(volume);
                            }
                            result.onNext((MaybeValue<ProgramFile>) MaybeValue.ofNullable(current));
                        }).doOnError(throwable -> handleError(throwable));
            }
        });

        PopupWindow popup = ViewUtils.createPopupWindow(contentView);
        // A transparent background; ViewUtils handles placement against the anchor.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        ViewUtils.showPopup(popup, anchor, true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                result.onComplete();
            }
        });
        return result;
    }

    /**
     * Works on a copy of the list, but the MediaLib objects are shared and renamed in place. Types
     * 1, 2 and 8 get localized names. The backward loop lets remove(i) skip no unvisited item.
     * Only the last type-8 library in the list is taken out for the preset list; any others stay
     * in the media list. Example: [A(1), B(8), C(2)] leaves [A, C] for media and B's children for
     * presets.
     */
    public void fillLibNames(List<MediaLib> mediaLibs) {
        if (mediaLibs == null) {
            return;
        }
        List<MediaLib> libs = new ArrayList<>(mediaLibs);
        MediaLib outPlan = null;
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
            if (lib.getType() == 8 && outPlan == null) {
                libs.remove(i);
                outPlan = lib;
            }
        }

        mediaAdapter.setList(MediaTreeItem.fromMediaLibs(libs));
        // Depth −1 makes the preset's children depth 0; with no type-8 library the preset list is
        // cleared.
        presetAdapter.setList(outPlan == null ? null : MediaTreeItem.fromMediaLib(outPlan, -1).getChildNode());
    }

    @BindView(R.id.btn_action_annotation)
    View btnAnnotation;

    @OnClick(R.id.btn_action_annotation)
    void actionAnnotation() {
        // Only the first monitor is used; an empty list returns, but a null list throws.
        List<Monitor> monitors = viewModel.monitors.getValue();
        if (monitors.size() <= 0) return;
        Monitor monitor = monitors.get(0);
        if (monitor.getGuid() == null) return;
        String position = monitor.getPosition();
        // The position must split into exactly 8 integers, or parseInt throws. Width = field 6 −
        // field 0 and height = field 7 − field 1: "10,20,…,1930,1100" gives 1920 × 1080. The draw
        // screen opens when sendAsync emits.
        String[] bounds = position.split(",");
        if (bounds.length != 8) return;
        int width = Integer.parseInt(bounds[6]) - Integer.parseInt(bounds[0]);
        int height = Integer.parseInt(bounds[7]) - Integer.parseInt(bounds[1]);
        viewModel.connection.getValue().sendAsync(KommanderMsg.annotation(true, monitor.getGuid()))
                .subscribe(success -> openDrawActivity(monitor, width, height, success), throwable -> onAnnotationError(throwable));
    }

    @OnClick(R.id.btn_action_more)
    void actionMore(View view) {
        // When true, the first menu label is replaced, so the entry reflects the current name
        // display.
        boolean isMainHide = viewModel.previewEnabled.getValue();

        RecyclerView contentView = new RecyclerView(getContext());
        contentView.setBackgroundResource(R.drawable.zk_bg_more);
        int padding = DensityUtil.dp2px(10);
        contentView.setPadding(padding, padding, padding, padding);

        String[] items = getResources().getStringArray(R.array.zk_item_kommander_more);
        if (isMainHide) {
            items[0] = getString(R.string.zk_item_screen_name_hide);
        }

        BaseQuickAdapter<String, BaseViewHolder> adapter
                = new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, Arrays.asList(items)) {
            @Override
            protected void convert(BaseViewHolder helper, String obj) {
                helper.setText(android.R.id.text1, obj);
            }
        };
        contentView.setLayoutManager(new LinearLayoutManager(getContext()));
        contentView.setAdapter(adapter);

        PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adapter.setOnItemClickListener((clicked, itemView, position) -> onPopupItemSelected(popup, clicked, itemView, position));
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(false);
        popup.setFocusable(true);
        int[] size = ViewUtils.measureSize(popup.getContentView());
        // Places the popup above the anchor, centred on it. With a 100×60 anchor and a 300×400
        // popup, xOffset = −150 + 50 = −100 and yOffset = −(60 + 400) − 3 = −463, then it is moved
        // up a further 50dp.
        int yOffset = -(view.getMeasuredHeight() + size[1]);
        yOffset -= 3;
        int xOffset = -size[0] / 2 + view.getMeasuredWidth() / 2;
        popup.showAsDropDown(view, xOffset, yOffset - DensityUtil.dp2px(50));
    }

    /**
     * Shared failure path: writes to the app log, shows the text from KommanderError.valueOf, and
     * prints the stack trace.
     */
    public void handleError(Throwable throwable) {
        logging.Logger.log(throwable);
        ErrorLogger.showText(KommanderError.valueOf(throwable));
        throwable.printStackTrace();
    }

    // 黑屏
    @OnClick(R.id.btn_action_black)
    void actionBlack(View view) {
        // Disabled before the request. A negative state returns with no request, and the button
        // stays disabled until onBlackScreenStateChanged or onMediaListChanged enables it.
        view.setEnabled(false);
        Integer blackScreen = viewModel.blackScreen.getValue();
        if (blackScreen < 0) {
            return;
        }
        // State 0 requests black screen on, and 1 requests off; the log text also comes from the
        // state before the request.
        boolean newState = blackScreen == 0;
        viewModel.connection.getValue().requestAsyncClass(KommanderMsg.blackScreen(newState), JSONObject.class).subscribe(res -> onBlackScreenSuccess(res), throwable -> onBlackScreenError(view, throwable));
        DisplayConfig.logResource(tab.getModuleName(), (blackScreen == 1) ? R.string.log_black_screen_off : R.string.log_black_screen_on);
    }

    @OnClick(R.id.btn_shuchu)
    void setBtnShuchu() {
        // The reply is ignored and only errors are shown; the log is written at dispatch.
        viewModel.connection.getValue().requestAsyncClass(KommanderMsg.outPutToEchoWindow(), Object.class).subscribe(success -> onOutputSuccess(success), throwable -> onOutputError(throwable));
        DisplayConfig.logResource(tab.getModuleName(), R.string.log_pgm_to_pvw);
    }

    @BindView(R.id.btn_action_gengxin)
    View btnShareUpdate;

    // 状态更新
    @OnClick(R.id.btn_action_gengxin)
    void actionUpdateMedia() {
        // Sends the state-change update; only errors are handled, and the log is written at
        // dispatch.
        viewModel.connection.getValue().requestAsyncClass(KommanderMsg.updateStateChange(), Object.class).subscribe(res -> onUpdateSuccess(res), throwable -> onUpdateError(throwable));
        DisplayConfig.logResource(tab.getModuleName(), R.string.log_update_state_change);
    }

    @OnClick({R.id.mode_pvw, R.id.mode_pgm})
    void modeSwitch(View view) {
        // PGM sends true. The radio's checked state is not changed here but by onRealModeChanged,
        // from the realMode LiveData.
        boolean isPgm = view.getId() == R.id.mode_pgm;
        viewModel.connection.getValue().requestAsyncClass(KommanderMsg.setPretidingMode(isPgm), Object.class).subscribe(res -> onModeSwitchSuccess(res), throwable -> onModeSwitchError(throwable));
    }

    @BindView(R.id.toggle_list_mode)
    View toggleListMode;

    @OnClick(R.id.toggle_list_mode)
    void toggleListMode(View view) {
        // Persists 1 when the toggle ends up selected (grid) and 0 otherwise; initViews reads that
        // value back.
        presetAdapter.toggleLayoutMode();
        view.setSelected(!view.isSelected());
        AppStorage.getInstance().setListModeType(view.isSelected() ? 1 : 0);
    }

    @Override
    public void onTabSelected(FunctionTab tab) {
    }

    @Override
    public void onTabUpdated(FunctionTab tab) {
        // Tab changes are applied through TabBinder.applyTab.
        TabBinder.applyTab(this, tab);
    }

    @Override
    public void onStart() {
        super.onStart();
        DeviceSocket client = viewModel.connection.getValue();
        // Playback restarts only when the connection exists and is neither closed nor offline;
        // onStop releases the player.
        if (client != null && !client.isClosed() && !client.isOffline()) {
            playVideo(viewModel.server.getValue());
        }
    }

    /**
     * A null server or play URL does nothing. The player is stopped before the new URI is set, and
     * any pending error retry is cancelled so it cannot reload over the new stream.
     */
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
        logging.Logger.log("play video", url);
        mVideoPlayer.setVisibility(View.VISIBLE);
        mVideoPlayer.stopPlayback();
        mVideoPlayer.setVideoURI(video);
        Runnable task = (Runnable) mVideoPlayer.getTag();
        if (task != null) {
            mVideoPlayer.removeCallbacks(task);
        }
        mVideoPlayer.setTag(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a pending retry as well, so reload() cannot run after the player has been
        // released.
        mVideoPlayer.release();
        Runnable task = (Runnable) mVideoPlayer.getTag();
        if (task != null) {
            mVideoPlayer.removeCallbacks(task);
        }
    }
}
