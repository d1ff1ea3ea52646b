/*
 * Flow layout for a RecyclerView: items are measured and placed left to right, wrapping to a new
 * row when the running width would pass the container width, and each row is as tall as its
 * tallest item. Every pass detaches all views and lays out every item, whether or not it is on
 * screen.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 自动换行 LayoutManager
 */
public class AutoLineFeedLayoutManager extends RecyclerView.LayoutManager {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //方法内部主要就是：先分离view，再获取view，再测量，再添加，再布局
        //分离全部view
        detachAndScrapAttachedViews(recycler);
        //处理数据和容器宽度
        int offsetY = 0; //每行高度叠加
        int totalWidth = 0;//叠加
        int realHeight = 0; //当前行最大高度
        int containerWidth = getWidth();
        //布局子元素
        for (int index = 0; index < getItemCount(); index++) {
            View itemView = recycler.getViewForPosition(index);
            addView(itemView);
            //先measure 再layout
            measureChildWithMargins(itemView, 0, 0);
            int width = getDecoratedMeasuredWidth(itemView);
            int height = getDecoratedMeasuredHeight(itemView);

            totalWidth += width;
            // An exact fit stays on the row. E.g. width 100 with items 40, 50 and 30 wide and 20,
            // 30 and 25 tall: the first two sit at x 0 and 40, and the third wraps to x 0, y 30.
            if (totalWidth <= containerWidth) {
                //还在本行
                layoutDecorated(itemView, totalWidth - width, offsetY, totalWidth, offsetY + height);
                //累计当前最大高度
                realHeight = Math.max(realHeight, height);
            } else {
                //换行
                if (realHeight == 0) realHeight = height; //首次添加
                // The row drops by its tallest item; realHeight is 0 only when the first item is
                // wider than the container, so that item starts one of its own heights down.
                offsetY += realHeight;
                layoutDecorated(itemView, 0, offsetY, width, offsetY + height);
                totalWidth = width;
                realHeight = height;
            }
        }
    }
}
