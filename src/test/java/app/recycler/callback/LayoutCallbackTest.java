/*
 * Lays out a RecyclerView whose LinearLayoutManager calls EmptyLayoutCallback.onLayoutItem right
 * after its own onLayoutChildren. It then checks that the callback ran once and that the three
 * children made by the layout are still there.
 */
package app.recycler.callback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The empty layout callback, called from a layout pass, leaves the children the layout made.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutCallbackTest {

    @Test
    public void theEmptyCallbackLeavesTheLayoutAsItIs() {
        Context context = RuntimeEnvironment.getApplication();
        LayoutItemCallback callback = new EmptyLayoutCallback();
        // A one-element array, so that the anonymous layout manager can count its calls.
        int[] calls = {0};
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                callback.onLayoutItem(recycler, state);
                calls[0]++;
            }
        });
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                view.setText("item");
                return new RecyclerView.ViewHolder(view) {
                };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 3;
            }
        });
        // With both sizes exact, measuring does not lay out children, so the single
        // onLayoutChildren call comes from layout(); 300 px is tall enough for all three one-line
        // items.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 300, 300);

        assertEquals(1, calls[0]);
        // Three children means the callback neither removed nor scrapped any of them.
        assertEquals(3, recyclerView.getChildCount());
    }
}
