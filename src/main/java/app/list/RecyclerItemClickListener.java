/*
 * Feeds every touch the RecyclerView offers for interception into a GestureDetector, which is
 * built lazily for that RecyclerView. Each detected gesture is mapped to the row under the touch
 * point, and the matching hook is called. Touches are never claimed, so scrolling and the rows'
 * own handling go on as usual.
 */
package app.list;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item gestures for a RecyclerView: a confirmed single tap, a long press and a double tap on a
 * row, each handed the row's holder, the row view and its adapter position. All three do nothing
 * until overridden.
 */
public abstract class RecyclerItemClickListener extends RecyclerView.SimpleOnItemTouchListener {

    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    public void onItemClick(RecyclerView.ViewHolder vh, View view, int position) {
    }

    public void onItemLongClick(RecyclerView.ViewHolder vh, View view, int position) {
    }

    public void onItemDoubleClick(RecyclerView.ViewHolder vh, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector is rebuilt when this listener sees a different RecyclerView. Its callbacks
        // look rows up through recyclerView, and it was made with that view's context.
        if (gestureDetector == null || recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                        int position = vh.getAdapterPosition();
                        // A row that is still laid out but has been removed from the adapter, or
                        // is not yet bound, reports NO_POSITION and gets no callback.
                        if (position != RecyclerView.NO_POSITION) onItemClick(vh, child, position);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                        int position = vh.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) onItemDoubleClick(vh, child, position);
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                        int position = vh.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) onItemLongClick(vh, child, position);
                    }
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the event to the RecyclerView; the detector only observes the
        // stream.
        return false;
    }
}
