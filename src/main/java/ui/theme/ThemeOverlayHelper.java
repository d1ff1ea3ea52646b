/*
 * Builds a themed Context for a view from its attributes. The overlay style resolved from
 * ResourceIds.themeOverlayAttr becomes a ContextThemeWrapper, and a theme set on the view itself
 * is then applied on top of it.
 */
package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import app.resources.ResourceIds;

public class ThemeOverlayHelper {
    private static final int[] themeAttrs = {android.R.attr.theme, ResourceIds.themeAttr};
    private static final int[] styleAttrs = {ResourceIds.themeOverlayAttr};

    private static int getThemeStyleRes(Context context, AttributeSet set) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(set, themeAttrs);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        int resourceId2 = obtainStyledAttributes.getResourceId(1, 0);
        obtainStyledAttributes.recycle();
        // android:theme takes precedence over ResourceIds.themeAttr; 0 means neither is set.
        return resourceId != 0 ? resourceId : resourceId2;
    }

    private static int getStyleRes(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(set, styleAttrs, defStyleAttr, defStyleRes);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    public static Context wrapWithStyle(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        int styleRes = getStyleRes(context, set, defStyleAttr, defStyleRes);
        boolean alreadyApplied = (context instanceof ContextThemeWrapper)
                && ((ContextThemeWrapper) context).getThemeResId() == styleRes;
        // With no overlay, or a wrapper already using this style, the context is returned
        // unchanged, so nested views do not wrap it twice.
        if (styleRes == 0 || alreadyApplied) {
            return context;
        }
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, styleRes);
        // The theme attribute is read with the original context.
        int themeStyleRes = getThemeStyleRes(context, set);
        if (themeStyleRes != 0) {
            // Applied with force set to true, so the view's own theme overrides values from the
            // overlay.
            wrapper.getTheme().applyStyle(themeStyleRes, true);
        }
        return wrapper;
    }
}
