/*
 * A NestedScrollView whose height can be capped by a dimension read from XML. Without that
 * attribute it measures exactly as its parent class does.
 */
package com.jalrotro.kommander.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import com.jalrotro.kapollo.R;

/**
 * 可以控制最大高度的NestedScrollView
 */
public class MaxHeightNestedScrollView extends NestedScrollView {

    /**
     * The height cap in pixels. -1 means no cap, and it stays -1 when attrs is null or the
     * attribute is unset.
     */
    private int maxHeight = -1;

    public MaxHeightNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // XML 属性
        if (attrs != null) {
            TypedArray temp = context.obtainStyledAttributes(attrs, R.styleable.maxHeightScrollView);
            maxHeight = temp.getDimensionPixelSize(0, -1);
            temp.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(maxHeight == -1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } else {
            // The parent's height spec is replaced by AT_MOST maxHeight. With a cap of 300px,
            // 500px of content measures 300px and scrolls, while 200px of content stays 200px.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
        }
    }
}
