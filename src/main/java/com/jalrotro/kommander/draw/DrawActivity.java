/*
 * Runs a drawing session over a monitor's thumbnail and sends each drawing to the device as SVG.
 * initView takes a DeviceSocket from DeviceRegistry and reads the monitor guid and size from the
 * intent. It sizes the DrawView to the monitor's aspect ratio, loads the thumbnail into it, and
 * forwards every SVG the view exports to the socket. Toolbar buttons change pen color and width or
 * pass undo, redo and clear codes to the view. Exiting sends annotation(false, guid) before
 * finishing, and finishing resets the shared path history and tool state.
 */
package com.jalrotro.kommander.draw;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.drawing.PathHistory;
import app.drawing.PathStore;
import app.helper.DeviceRegistry;

import io.reactivex.functions.Consumer;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.BaseActivity;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.widget.AlertDialog;

import util.ErrorLogger;

import tool.PenColor;
import tool.ToolManager;

import app.command.DeviceSocket;

public class DrawActivity extends BaseActivity {

    @BindView(R.id.color_blue)
    Button colorBlue;

    @BindView(R.id.color_green)
    Button colorGreen;

    @BindView(R.id.color_red)
    Button colorRed;

    @BindView(R.id.color_yellow)
    Button colorYellow;

    @BindView(R.id.action_reset)
    Button btnReset;

    @BindView(R.id.action_redo)
    Button btnRedo;

    @BindView(R.id.action_undo)
    Button btnUndo;

    @BindView(R.id.paint_small)
    ImageView paintSizeSmall;

    @BindView(R.id.paint_big)
    ImageView paintSizeBig;

    @BindView(R.id.paint_medium)
    ImageView paintSizeMedium;


    @BindView(R.id.ll_tool)
    LinearLayout llTool;

    @BindView(R.id.draw_view)
    DrawView mDrawView;

    private int monitorWidth;
    private int monitorHeight;
    /**
     * Identifies the monitor; used both for loading the thumbnail and for the exit message.
     */
    private String guid;

    /**
     * Taken from DeviceRegistry in initView; the SVG listener sends nothing while it is null.
     */
    private DeviceSocket service;

    private AlertDialog exitDialog;

    /**
     * Drawing-area size chosen by fitDrawView, also given to DrawView as the SVG export size.
     */
    private int svgWidth;
    private int svgHeight;

    /**
     * Currently selected color and size controls, kept so switchSelected can deselect the previous
     * one.
     */
    private View lastColorView;
    private View lastSizeView;

    /**
     * DrawView calls this from its background export thread, not the UI thread, once for each
     * exported SVG.
     */
    private DrawView.SvgListener mPostSvgAction = new DrawView.SvgListener() {
        @Override
        public void onSvgReady(String svg) {
            if (service != null) {
                service.sendMessage(KommanderMsg.svgImage(svg));
            }
        }
    };


    /**
     * Empties the path list that DrawView exports and replays, along with both history stacks.
     */
    private void clearHistory() {
        PathStore.getInstance().getPaths().clear();
        PathHistory.getInstance().getRedoStack().clear();
        PathHistory.getInstance().getUndoStack().clear();
    }

    private void loadSvg(String guid) {
        // Loads the monitor thumbnail for guid into the draw view; a failure only shows a failure
        // tip.
        service.loadMonitorThumbnail(guid, mDrawView, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                ErrorLogger.show(R.string.tip_failed);
            }
        });
    }

    /**
     * Built once in initView; back and the exit button only show it. Confirming with a non-empty
     * guid sends annotation(false, guid) and closes the activity whether the send succeeds or
     * fails. With an empty guid, OK sends nothing and does not finish.
     */
    private void showExitDialog() {
        exitDialog = new AlertDialog(this).setMessage(R.string.message_exit_tip_mode).setOkButton(R.string.ok, new DialogInterface.OnClickListener() {

            private void onExitSent(Boolean sent) {
                exitDialog.dismiss();
                finish();
            }

            private void onExitFailed(Throwable throwable) {
                throwable.printStackTrace();
                exitDialog.dismiss();
                finish();
            }

            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (!TextUtils.isEmpty(guid))
                    service.sendAsync(KommanderMsg.annotation(false, guid))
                            .subscribe(b -> onExitSent(b), t -> onExitFailed(t));
            }
        }).setCancelButton(R.string.cancel, null);
        exitDialog.setTitle(R.string.dialog_tip);
    }

    /**
     * Moves the selected state from last to now and returns now, which callers store as the new
     * last; either may be null.
     */
    private View switchSelected(View last, View now) {
        if (last != null) {
            last.setSelected(false);
        }
        if (now != null) {
            now.setSelected(true);
        }
        return now;
    }

    /**
     * Sets the three size icons to the pen's color. An id that is not one of the four colors
     * returns early and leaves the icons unchanged.
     */
    private void updatePaintIcons(int colorId) {
        int resId = R.drawable.bt_paint_blue;
        switch (colorId) {
            case R.id.color_blue:
                resId = R.drawable.bt_paint_blue;
                break;
            case R.id.color_red:
                resId = R.drawable.bt_paint_red;
                break;
            case R.id.color_green:
                resId = R.drawable.bt_paint_green;
                break;
            case R.id.color_yellow:
                resId = R.drawable.bt_paint_yellow;
                break;
            default:
                return;
        }
        paintSizeSmall.setImageResource(resId);
        paintSizeMedium.setImageResource(resId);
        paintSizeBig.setImageResource(resId);
    }

    /**
     * Fits the largest rectangle with the monitor's aspect ratio into the screen, after taking off
     * 160 pixels each way and the toolbar height.
     */
    private void fitDrawView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int drawW = dm.widthPixels - 160;
        int drawH = dm.heightPixels - llTool.getHeight() - 160;

        ViewGroup.LayoutParams layoutParams = mDrawView.getLayoutParams();
        float d = drawW / (drawH * 1.0f);
        float monitorRatio = monitorWidth / (monitorHeight * 1.0f);

        // keep the monitor's aspect ratio inside the available area
        svgWidth = drawW;
        svgHeight = drawH;
        // Example: a 1920x1200 screen with a 100-pixel toolbar leaves 1760x940, a ratio of 1.87. A
        // 1920x1080 monitor has a ratio of 1.78, so the area is too wide: the width becomes
        // (int)(940*1.778) = 1671 and the height stays 940.
        if (d > monitorRatio) {
            svgWidth = (int) (drawH * monitorRatio);
        } else if (d < monitorRatio) {
            svgHeight = (int) (drawW / monitorRatio);
        }

        // The same size goes to the layout params and to DrawView, so exported SVG coordinates
        // match the area on screen.
        layoutParams.width = svgWidth;
        layoutParams.height = svgHeight;
        mDrawView.setSvgWidth(svgWidth);
        mDrawView.setSvgHeight(svgHeight);
    }

    /**
     * Needed after a reset because DrawView's export thread sends nothing while the path list is
     * empty, so no update would follow the clear otherwise.
     */
    private void sendBlankSvg() {
        service.sendMessage(KommanderMsg.svgImage(""));
    }

    private void resetToolState() {
        ToolManager.getInstance().reset();
    }

    /**
     * Every exit path ends here, so the shared paths, history and tool state are reset before the
     * next session.
     */
    @Override
    public void finish() {
        super.finish();
        clearHistory();
        resetToolState();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_draw;
    }

    /**
     * Order matters: the socket, guid and monitor size must be set before fitDrawView and loadSvg
     * use them. Monitor size defaults to 1920x1080 when the intent lacks it. Red and big are
     * preselected to match the paint DrawView starts with.
     */
    @Override
    public void initView() {
        showExitDialog();

        service = (DeviceSocket) DeviceRegistry.takePending();

        guid = getIntent().getStringExtra("guid");
        monitorWidth = getIntent().getIntExtra("monitor_width", 1920);
        monitorHeight = getIntent().getIntExtra("monitor_height", 1080);

        fitDrawView();

        mDrawView.setPostSvgAction(mPostSvgAction);

        colorRed.setSelected(true);
        paintSizeBig.setSelected(true);
        lastColorView = colorRed;
        lastSizeView = paintSizeBig;
        loadSvg(guid);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it shows the exit dialog, and does nothing when
        // there is no dialog.
        if (exitDialog != null)
            exitDialog.show();
    }

    /**
     * Color buttons set the pen color, move the color selection and recolor the size icons. Size
     * buttons set the stroke width from dimens and move the size selection. Undo, redo and reset
     * only set a code on DrawView and invalidate it, and the view carries out the action in its
     * next onDraw.
     */
    @OnClick({R.id.color_red, R.id.color_blue, R.id.color_green, R.id.color_yellow, R.id.action_exit, R.id.paint_small, R.id.paint_medium, R.id.paint_big, R.id.action_reset, R.id.action_undo, R.id.action_redo})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.color_red:
                mDrawView.setPenColor(PenColor.RED);
                lastColorView = switchSelected(lastColorView, colorRed);
                updatePaintIcons(view.getId());
                break;
            case R.id.color_green:
                mDrawView.setPenColor(PenColor.GREEN);
                lastColorView = switchSelected(lastColorView, colorGreen);
                updatePaintIcons(view.getId());
                break;
            case R.id.color_blue:
                mDrawView.setPenColor(PenColor.BLUE);
                lastColorView = switchSelected(lastColorView, colorBlue);
                updatePaintIcons(view.getId());
                break;
            case R.id.color_yellow:
                mDrawView.setPenColor(PenColor.YELLOW);
                lastColorView = switchSelected(lastColorView, colorYellow);
                updatePaintIcons(view.getId());
                break;

            case R.id.paint_big:
                mDrawView.setPenWidth(getResources().getDimension(R.dimen.paint_size_big));
                lastSizeView = switchSelected(lastSizeView, paintSizeBig);
                break;
            case R.id.paint_medium:
                mDrawView.setPenWidth(getResources().getDimension(R.dimen.paint_size_medium));
                lastSizeView = switchSelected(lastSizeView, paintSizeMedium);
                break;
            case R.id.paint_small:
                mDrawView.setPenWidth(getResources().getDimension(R.dimen.paint_size_small));
                lastSizeView = switchSelected(lastSizeView, paintSizeSmall);
                // A size id reaches the default branch of updatePaintIcons, so the icons keep
                // their current color.
                updatePaintIcons(view.getId());
                break;
            case R.id.action_undo:
                mDrawView.setCanvasCode(DrawView.CODE_CANVAS_UNDO);
                mDrawView.invalidate();
                break;
            case R.id.action_redo:
                mDrawView.setCanvasCode(DrawView.CODE_CANVAS_REDO);
                mDrawView.invalidate();
                break;
            // Reset also clears the local history and sends a blank SVG, because the export thread
            // skips an empty path list.
            case R.id.action_reset:
                mDrawView.setCanvasCode(DrawView.CODE_CANVAS_CLEAR);
                mDrawView.invalidate();
                clearHistory();
                sendBlankSvg();
                break;
            case R.id.action_exit:
                if (exitDialog != null)
                    exitDialog.show();
                break;
            default:
                Log.e("DrawActivity", Integer.toString(view.getId()));
        }
    }

}
