/*
 * Shows one output window as a tile. When highlighted, it shows a TextureView for live content;
 * otherwise it shows a solid pool colour with a white header strip and text describing the Layer
 * stored in the view's tag. updateInfo builds a header line and a multi-line info string from the
 * layer, the mode and windowIndex, then posts updateLayout, which wraps the info into a
 * StaticLayout sized to the current width. dispatchDraw paints the header and that layout.
 * onLayout and setShowInfo both call updateInfo, so the text is rebuilt after every layout pass.
 */
package com.jalrotro.kommander.widget;

import app.helper.DensityUtil;
import app.model.Bounds;
import app.model.CellConfig;
import app.model.Layer;
import app.model.ScaledRegion;
import app.model.ServerSession;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrotro.kapollo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class WindowInfoView extends FrameLayout {
  public TextureView textureView;

  /**
   * Zero-based and shown as windowIndex+1 in the header; a negative value drops that prefix.
   */
  int windowIndex=0;
  private int mode;

  StaticLayout textLayout;
  TextPaint textPaint;
  private int padding;
  private int textPadding;
  /**
   * headerHeight is the height of the white strip at the top; the info text is drawn below it.
   */
  private int headerHeight;



  boolean showInfo;
  String info;
  String header;


  int backgroundColor=0;
  Paint paint = new Paint();

  public WindowInfoView(Context context,int mode,int windowIndex) {
     super(context);
     // setup runs before mode and windowIndex are stored, and it reads neither.
     setup(context);
     this.mode = mode;
     this.windowIndex = windowIndex;
  }

  private void setup(Context context) {
    setBackgroundColor(Color.BLACK);
    textPadding = DensityUtil.dp2px(3);
    padding = DensityUtil.dp2px(5);
    headerHeight = DensityUtil.dp2px(18);
    textureView = new TextureView(context);
    textureView.setVisibility(View.INVISIBLE);
    textPaint = new TextPaint();
    textPaint.setTextAlign(Paint.Align.LEFT);
    textPaint.setColor(Color.WHITE);
    textPaint.setTextSize(DensityUtil.dp2px(11));

    paint.setTextSize(DensityUtil.dp2px(11));
    // Taken before setHighlight(false), which applies it as the background; each new view takes
    // the next pool colour.
    backgroundColor = ColorPool.nextColor();
    setHighlight(false);
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    addView(textureView, layoutParams);
    layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

  }

  private void updateLayout() {
    // Skips rebuilding while the width cannot fit the padding, e.g. before the first layout, and
    // keeps any previous layout.
    if (getWidth() > padding) {
      textLayout = new StaticLayout(info, textPaint, getWidth() - padding,
              Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
    }
    invalidate();
  }

  public void setHighlight(boolean highlight) {
    if (highlight) {
      setBackgroundResource(R.drawable.screen_output_border);
      textureView.setVisibility(VISIBLE);
    } else {
      setBackgroundColor(backgroundColor);
      textureView.setVisibility(INVISIBLE);
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // Children, including the TextureView, are drawn first; when it is visible (highlighted), no
    // overlay is painted.
    super.dispatchDraw(canvas);
    if (textureView.getVisibility() == VISIBLE)
      return;
    paint.setColor(Color.WHITE);
    canvas.drawRect(0,0,getWidth(),headerHeight,paint);
    if(!showInfo){
      return;
    }
    paint.setColor(0xFF0186B7);
   // A baseline at text size plus textPadding places the header inside the headerHeight strip.
   canvas.drawText(header,padding, paint.getTextSize()+textPadding,paint);
    if (textLayout != null) {
      // The info text starts at the left padding, just below the header strip.
      canvas.translate(padding, headerHeight);
      textLayout.draw(canvas);
    }

  }




  public void updateInfo() {

    // The tag must be a Layer; with no tag, nothing is rebuilt.
    Layer layer = (Layer) getTag();
    if (layer == null)
      return;
    if(!showInfo)
    {
      // Clearing the text is enough here because dispatchDraw stops after the header strip when
      // showInfo is false.
      header="";
      info="";
      invalidate();
      return;
    }
    CellConfig cfg = layer.getSource();

    StringBuffer textBuffer = new StringBuffer();
    Bounds bounds = layer.position;
    textBuffer.append("WIN:");

    if(mode==5||mode==6){
      // layer.flag indexes this array, so in these modes it must lie in 0..7; e.g. flag 0 gives
      // "WIN:MAIN-1".
      String[] portNames = new String[]{"MAIN-1", "MAIN-2", "PIP-1", "PIP-2", "PIP-3", "PIP-4",
              "PIP-5", "PIP-6"};
      textBuffer.append(portNames[layer.flag]);
    }else {
      // e.g. windowIndex 0 and flag 2 give "WIN:1-3".
      if(windowIndex>=0){
        textBuffer.append(windowIndex+1);
        textBuffer.append("-");
      }
      textBuffer.append(layer.flag+1);
    }

    textBuffer.append('(');
    if(mode==10){
      // A non-zero regionIndex shows that region's label. Index 0 uses the source name, or
      // "S<group+1>-<index+1>"; e.g. groupIndex 0 and index 3 give "S1-4".
      if(layer.regionIndex!=0){
        logging.Logger.log(layer.regionIndex);
        ScaledRegion region = cfg.getRegion(layer.regionIndex);

        if(region !=null){
          textBuffer.append(region.label);
        }
      }else {
        String sourceName = ServerSession.getCurrent().getSourceName(cfg, null);
        if (sourceName != null) {
          textBuffer.append(sourceName);
        } else {
          textBuffer.append('S').append(cfg.groupIndex + 1).append('-').append(cfg.index + 1);
        }
      }
    }
    else if (mode == 2||mode==3||mode==4) {
      String sourceName = ServerSession.getCurrent().getSourceName(cfg, null);
      if (sourceName != null) {
        textBuffer.append(sourceName);
      } else {
        textBuffer.append('S').append(cfg.groupIndex + 1).append('-').append(cfg.index + 1);
      }
    } else if (mode == 5||mode==6)
      textBuffer.append('S').append(cfg.groupIndex + 1) ;
    else
      textBuffer.append('S').append(cfg.index + 1);

    textBuffer.append(')');
    header = textBuffer.toString();

    // The same buffer is reused for the info body.
    textBuffer.setLength(0);

    if (mode == 2) {
      // In mode 2 the parent must be a KommanderKsEditFragment; the cast sits outside the try, so
      // any other parent type throws here.
      KommanderKsEditFragment parent = (KommanderKsEditFragment) getParent();
      try {
        String winName = ServerSession.getCurrent().getWinName(parent.getScreen().offsetY,parent.getCurrentScreenIndex(),layer, null);
        if (winName != null) {
          textBuffer.append(getResources().getString(R.string.info_window_name)).append(':').append(winName);
          textBuffer.append('\n');
        }
      } catch (Exception e) {
        // on failure the name line is left out
      }
    }
    else if(mode ==10){
      try {
        String winName = ServerSession.getCurrent().getWinName(0,layer.winId,layer, null);
        if(winName != null){
          textBuffer.append(getResources().getString(R.string.info_window_name_kex)).append(':').append(winName);
          textBuffer.append('\n');
        }
      } catch (Exception e) {
        // on failure the name line is left out
      }
    }

    textBuffer.append(mode==10?getResources().getString(R.string.info_window_pos_kex):getResources().getString(R.string.info_window_pos)).append(':').
            append(bounds.posX).append(',').
            append(bounds.posY).append('\n');
    textBuffer.append(getResources().getString(R.string.info_window_size)).append(':').
            append(bounds.width).append(',').
            append(bounds.height).append('\n');
    textBuffer.append(getResources().getString(R.string.info_window_type)).append(':').
            append(cfg.getTypeName()).append('\n');
    // With a signal, resolution is shown as width x height, plus "@rate HZ" in mode 10. Other
    // modes add a whole-source or crop line; the crop is shown as "x,y w,h" with no trailing
    // newline.
    if (cfg.hasSignal()) {
      textBuffer.append(getResources().getString(R.string.info_window_resolution)).append(':').
              append(cfg.width).append('x').append(cfg.height);
      if(mode==10){
        textBuffer.append('@').append(cfg.refreshRate).append("HZ");
      }
      textBuffer.append('\n');

      if (mode != 10) {
        if (!layer.cropped) {
          textBuffer.append(getResources().getString(R.string.info_window_global));
        } else {
          Bounds cropBounds = layer.crop;
          textBuffer.append(getResources().getString(R.string.info_window_local)).append(':').
                  append(cropBounds.posX).append(',').
                  append(cropBounds.posY).append(' ').
                  append(cropBounds.width).append(',').
                  append(cropBounds.height);
        }
      }
    } else {
      textBuffer.append(getResources().getString(R.string.info_window_resolution)).append(':').append(getResources().getString(R.string.info_window_source_lost));
      textBuffer.append('\n');
    }
    info = textBuffer.toString();
    // Posted so the StaticLayout is rebuilt outside the current layout pass, using the width at
    // that time.
    post(this::updateLayout);

  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // The TextureView is resized to fill the whole view on every layout.
    textureView.layout(0, 0, r - l, b - t);
    logging.Logger.log(1);
    updateInfo();
  }

  public void setShowInfo(boolean showInfo) {
    this.showInfo = showInfo;
    updateInfo();
  }

  static class ColorPool {

    private static final ColorPool instance = new ColorPool(); // 颜色预设池
    /**
     * 31 preset colours are handed out in order. Once they run out, next() appends a random
     * colour, so the list only grows.
     */
    int index = 0; List<Integer> colors = new ArrayList<>(Arrays.asList(
            0xFF2817C9, 0xFF996666, 0xFFC58C00, 0xFF6666CC, 0xFF3366FF, 0xFF0099CC, 0xFF009966, 0xFFD03C08, 0xFF98362F, 0xFF66B7BD, 0xFF344444, 0xFFAAF111, 0xFFA40069, 0xFF146E6E, 0xFFA55555, 0xFFCDCD00, 0xFF8F546F, 0xFF0D9652, 0xFFEE9572, 0xFF2D86A4, 0xFF6E2DA4, 0xFFF35BE9, 0xFF39832F, 0xFF7E7050, 0xFF2D0957, 0xFF317C68, 0xFF084CA4, 0xFF4C3B7C, 0xFF436046, 0xFFFF2C6B, 0xFFFFF1A3
    ));
    Random random = new Random();

    static int nextColor() {
      return instance.next();
    }

    public static void reset() {
      // Restarts from the first preset. Random colours added earlier stay in the list and are
      // reused once the presets are passed again.
      instance.index = 0;
    }

    int next() {
      if (index >= colors.size()) {
        colors.add(randomColor());
      }
      return colors.get(index++);
    }

    int randomColor(){
      // Hue 0–360, saturation 0.8–0.9 and value 0.8–1.0, giving strong, fairly bright colours.
      return Color.HSVToColor(new float[]{random.nextFloat()*360f, random.nextFloat()/10f + 0.8f, random.nextFloat()/5f + 0.8f});
    }
  }


}
