package app.helper;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Small view helpers: popups and compound drawables.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /** A wrap-content popup that takes focus and closes on an outside touch. */
    public static PopupWindow createPopupWindow(View contentView) {
        PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
    }

    /** Shows the popup below the anchor. */
    public static void showPopup(PopupWindow popup, View anchor) {
        showPopup(popup, anchor, false);
    }

    /** Shows the popup below the anchor, centred on it when center is set. */
    public static void showPopup(PopupWindow popup, View anchor, boolean center) {
        int xOffset = 0;
        if (center) {
            int[] size = measureSize(popup.getContentView());
            xOffset = (anchor.getWidth() - size[0]) / 2;
        }
        popup.showAsDropDown(anchor, xOffset, 0);
    }

    /** Measures a view unconstrained: {width, height}. */
    public static int[] measureSize(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * Sets one compound drawable of the text view and clears the others. position: 0 left, 1 top,
     * 2 right, 3 bottom. resId 0 clears it.
     */
    public static void setCompoundDrawable(TextView view, int position, int resId) {
        Drawable[] drawables = new Drawable[4];
        if (resId != 0) {
            drawables[position] = view.getContext().getResources().getDrawable(resId);
        }
        view.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
