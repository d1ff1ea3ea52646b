/*
 * Shows a map bitmap scaled to fit this frame and places a tappable name marker over it for each
 * venue location. Child 0 is the image view and the markers are the children after it; setMapImage
 * and clear() remove them before redrawing or resetting. setMapImage waits until the image view is
 * laid out and computes the fit scale and centering offsets. It then picks one of four marker
 * layouts depending on which edge a marker would cross. Marker taps go to the OnItemClickListener
 * when one is set.
 */
package com.jalrotro.kommander.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.model.VenueLocation;

import java.util.List;
import java.util.Map;

import logging.Logger;

public class MapImageView extends FrameLayout {
    private ImageView imageView;
    private boolean imageLoaded = false;

    public MapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView = new ImageView(getContext());
        addView(imageView, layoutParams);
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }

    public void clear() {
        // Removes every marker but keeps the image view at index 0; with no markers the count is 0
        // and nothing is removed.
        removeViews(1, getChildCount() - 1);
        imageView.setImageBitmap(null);
        imageLoaded = false;
    }

    private void drawMarkersLater(Bitmap bitmap, List<VenueLocation> venueLocations, Map<String, String> nameMap) {
        setMapImage(bitmap, venueLocations, nameMap);
    }

    public void setMapImage(Bitmap bitmap, List<VenueLocation> venueLocations, Map<String, String> nameMap) {
        // A null list leaves everything unchanged, imageLoaded included.
        if (venueLocations == null) return;
        // Set before the size check, so it already reads true while a posted retry is pending.
        imageLoaded = true;

        float imageViewWidth = imageView.getWidth();
        float imageViewHeight = imageView.getHeight();
        if (imageViewWidth == 0) {
            //重建流程，稍等图片布局
            imageView.post(() -> drawMarkersLater(bitmap, venueLocations, nameMap));
            return;
        }

        //删除之前的容器
        removeViews(1, getChildCount() - 1);
        //先显示地图
        imageView.setImageBitmap(bitmap);

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float offsetY, offsetX;
        float factor;
        Logger.log(imageViewWidth, imageViewHeight);
        // Compares aspect ratios without dividing: a wider bitmap is fitted to the view width and
        // centered vertically, otherwise to the height and centered horizontally. Example: a
        // 1000x800 view and a 2000x1000 bitmap give 2,000,000 > 1,000,000, so factor is 0.5, the
        // displayed height is 500 and offsetY is (800 - 500) / 2 = 150.
        if (bitmapWidth * imageViewHeight > bitmapHeight * imageViewWidth) {
            factor = imageViewWidth / bitmapWidth;
            offsetY = (imageViewHeight - bitmapHeight * factor) / 2;
            offsetX = 0;
        } else {
            factor = imageViewHeight / bitmapHeight;
            offsetX = (imageViewWidth - bitmapWidth * factor) / 2;
            offsetY = 0;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (VenueLocation venueLocation : venueLocations) {
            View view = inflater.inflate(R.layout.layout_map_tilemap, this, false);
            ((TextView) view.findViewById(R.id.title)).setText(nameMap.get(venueLocation.getVenueGuid()));
            //测量实际大小
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            float displayWidth = bitmapWidth * factor;
            float displayHeight = bitmapHeight * factor;
            // xPos and yPos are fractions of the displayed image size from its top-left corner;
            // offsetX and offsetY are added later to get view coordinates.
            float markerX = venueLocation.getxPos() * displayWidth;
            float markerY = venueLocation.getyPos() * displayHeight;
            float markerWidth = view.getMeasuredWidth();
            float markerHeight = view.getMeasuredHeight();

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The standard marker's measured size picks the variant. Left is used if half its
            // width would cross the image's left edge, else right for the right edge, else top if
            // its height would rise above the image top. Near corners the left and right checks
            // win over the top one.
            if (markerX - markerWidth / 2 < 0) {
                //更换layout
                view = inflater.inflate(R.layout.layout_map_tilemap_left, this, false);
                ((TextView) view.findViewById(R.id.title)).setText(nameMap.get(venueLocation.getVenueGuid()));
                //测量实际大小
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                //靠左边
                layoutParams.leftMargin = (int) (offsetX + markerX);
                layoutParams.topMargin = (int) (offsetY + markerY - view.getMeasuredHeight() / 2.0f);
                // topMargin is clamped between 0 and offsetY plus displayHeight minus the marker height.
                if (layoutParams.topMargin < 0) {
                    layoutParams.topMargin = 0;
                } else if (layoutParams.topMargin + view.getMeasuredHeight() > offsetY + displayHeight) {
                    // Example: offsetY 150, displayHeight 500 and a 60 px marker cap topMargin at
                    // 590, keeping the marker's bottom on the image's bottom edge.
                    layoutParams.topMargin = (int) (offsetY + displayHeight - view.getMeasuredHeight());
                }
            } else if (markerX + markerWidth / 2 > displayWidth) {
                //更换layout
                view = inflater.inflate(R.layout.layout_map_tilemap_right, this, false);
                ((TextView) view.findViewById(R.id.title)).setText(nameMap.get(venueLocation.getVenueGuid()));
                //测量实际大小
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                //靠右边
                layoutParams.leftMargin = (int) (offsetX + markerX - view.getMeasuredWidth());
                // The right variant ends at the point and is vertically centered on it, clamped to
                // the image the same way as the left variant.
                layoutParams.topMargin = (int) (offsetY + markerY - view.getMeasuredHeight() / 2.0f);
                if (layoutParams.topMargin < 0) {
                    layoutParams.topMargin = 0;
                } else if (layoutParams.topMargin + view.getMeasuredHeight() > offsetY + displayHeight) {
                    layoutParams.topMargin = (int) (offsetY + displayHeight - view.getMeasuredHeight());
                }
            } else if (markerY - markerHeight < 0) {
                //更换layout
                view = inflater.inflate(R.layout.layout_map_tilemap_top, this, false);
                ((TextView) view.findViewById(R.id.title)).setText(nameMap.get(venueLocation.getVenueGuid()));
                //测量实际大小
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                //上边对齐
                layoutParams.leftMargin = (int) (offsetX + markerX - view.getMeasuredWidth() / 2.0f);
                // The top variant hangs below the point, its top edge on it and horizontally
                // centered.
                layoutParams.topMargin = (int) (offsetY + markerY);
            } else {
                //普通layout
                //水平居中，底部对齐
                layoutParams.leftMargin = (int) (offsetX + markerX - view.getMeasuredWidth() / 2.0f);
                layoutParams.topMargin = (int) (offsetY + markerY - view.getMeasuredHeight());
            }

            addView(view, layoutParams);
            // The lambda captures this venue, so a tap reports the location this marker was built
            // for.
            view.setOnClickListener(v -> onMarkerClicked(venueLocation, v));
        }
    }

    private void onMarkerClicked(VenueLocation venueLocation, View view) {
        // Without a listener a marker tap is ignored.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(venueLocation);
        }
    }

    OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(VenueLocation venueLocation);
    }
}
