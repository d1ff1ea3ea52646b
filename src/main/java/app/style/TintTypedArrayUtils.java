/*
 * Static helpers that read colors, drawables, dimensions and text appearances from styled
 * attribute arrays, plus font-scale checks. The color and drawable loaders first resolve the
 * attribute's resource id through AppCompatResources. They fall back to the array's own getter
 * when there is no id or that lookup returns null.
 */
package app.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.resources.TextAppearance;

public class TintTypedArrayUtils {
   public static ColorStateList loadColorStateList(Context context, TypedArray attributes, int index) {
      if (attributes.hasValue(index)) {
         int resourceId = attributes.getResourceId(index, 0);
         if (resourceId != 0) {
            ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
            if (colorStateList != null) {
               return colorStateList;
            }
         }
      }

      return attributes.getColorStateList(index);
   }

   /**
    * Same steps as loadColorStateList, for a TintTypedArray, which wraps rather than extends
    * TypedArray.
    */
   public static ColorStateList loadColorStateListCompat(Context context, TintTypedArray attributes, int index) {
      if (attributes.hasValue(index)) {
         int resourceId = attributes.getResourceId(index, 0);
         if (resourceId != 0) {
            ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
            if (colorStateList != null) {
               return colorStateList;
            }
         }
      }

      return attributes.getColorStateList(index);
   }

   /**
    * A theme attribute reference is looked up through a one-entry styled array obtained from the
    * theme, which is recycled before returning. Any other value is read directly, with
    * defaultValue as the fallback.
    */
   public static int getDimensionPixelSizeFromAttr(Context context, TypedArray attributes, int index, int defaultValue) {
      TypedValue value = new TypedValue();
      // type 2 is a theme attribute reference, resolved against the current theme
      if (attributes.getValue(index, value) && value.type == 2) {
         TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(new int[]{value.data});
         int size = themeAttributes.getDimensionPixelSize(0, defaultValue);
         themeAttributes.recycle();
         return size;
      } else {
         return attributes.getDimensionPixelSize(index, defaultValue);
      }
   }

   public static Drawable loadDrawable(Context context, TypedArray attributes, int index) {
      if (attributes.hasValue(index)) {
         int resourceId = attributes.getResourceId(index, 0);
         if (resourceId != 0) {
            Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
            if (drawable != null) {
               return drawable;
            }
         }
      }

      return attributes.getDrawable(index);
   }

   /**
    * Returns index when that attribute has a value, otherwise fallbackIndex, even if fallbackIndex
    * is unset too.
    */
   static int resolveAttrIndex(TypedArray attributes, int index, int fallbackIndex) {
      return attributes.hasValue(index) ? index : fallbackIndex;
   }

   /**
    * Returns null when the attribute is absent or has no resource id, so callers must handle a
    * missing appearance.
    */
   public static TextAppearance loadTextAppearance(Context context, TypedArray attributes, int index) {
      if (attributes.hasValue(index)) {
         int resourceId = attributes.getResourceId(index, 0);
         if (resourceId != 0) {
            return new TextAppearance(context, resourceId);
         }
      }

      return null;
   }

   /**
    * The thresholds are inclusive: a fontScale of exactly 1.3 counts as large, and exactly 2.0
    * counts as extra large.
    */
   public static boolean isLargeFontScale(Context context) {
      boolean result;
      if (context.getResources().getConfiguration().fontScale >= 1.3F) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static boolean isExtraLargeFontScale(Context context) {
      boolean result;
      if (context.getResources().getConfiguration().fontScale >= 2.0F) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}
