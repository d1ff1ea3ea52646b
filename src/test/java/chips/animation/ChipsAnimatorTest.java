/*
 * Drives ChipsAnimatorProvider's factories from a custom ChipsLayoutManager that places each of
 * four items with the add or the remove placer in turn. After each placement it records the child
 * order and whether RecyclerView marked the view as disappearing. layOut builds and lays out a 400
 * px RecyclerView with one factory, and the test compares the recorded orders.
 */
package chips.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dboy.chips.ChipsLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The view placers of both factories, used by a chips layout manager while it lays out: the add
 * placer puts a view last, the remove placer first; the linear factory adds disappearing views,
 * the reverse factory real ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ChipsAnimatorTest {

    /** Places item i with the add placer when i is even, with the remove placer when odd. */
    static class PlacingLayoutManager extends ChipsLayoutManager {
        /**
         * Both this field and recyclerView are set by layOut before the manager is attached,
         * because onLayoutChildren and disappearing read them.
         */
        AnimatorFactory factory;
        RecyclerView recyclerView;
        final List<String> placed = new ArrayList<>();

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Scrapping every view and clearing the record first makes each layout pass start with
            // no children, so placed holds only the last pass.
            detachAndScrapAttachedViews(recycler);
            placed.clear();
            for (int i = 0; i < state.getItemCount(); i++) {
                View view = recycler.getViewForPosition(i);
                (i % 2 == 0 ? factory.getAddAnimator() : factory.getRemoveAnimator()).animate(view);
                measureChildWithMargins(view, 0, 0);
                layoutDecorated(view, 0, 0, getDecoratedMeasuredWidth(view), getDecoratedMeasuredHeight(view));
                placed.add(children() + (disappearing(view) ? " disappearing" : ""));
            }
        }

        /** Whether the recycler view holds the view as one that disappears in this layout. */
        boolean disappearing(View view) {
            try {
                // Reads RecyclerView's private view info store by reflection and asks it about
                // this view's holder; any reflective failure fails the test.
                Field store = RecyclerView.class.getDeclaredField("mViewInfoStore");
                store.setAccessible(true);
                Object infoStore = store.get(recyclerView);
                Method isDisappearing = infoStore.getClass().getDeclaredMethod("isDisappearing", RecyclerView.ViewHolder.class);
                isDisappearing.setAccessible(true);
                return (Boolean) isDisappearing.invoke(infoStore, recyclerView.getChildViewHolder(view));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        String children() {
            StringBuilder order = new StringBuilder();
            // Concatenates the children's texts in child index order; the adapter sets each text
            // to the item's position.
            for (int i = 0; i < getChildCount(); i++) {
                order.append(((TextView) getChildAt(i)).getText());
            }
            return order.toString();
        }
    }

    private static PlacingLayoutManager layOut(boolean linear) {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView recyclerView = new RecyclerView(context);
        PlacingLayoutManager manager = new PlacingLayoutManager();
        ChipsAnimatorProvider provider = new ChipsAnimatorProvider(manager);
        // The provider is built on this manager, and the factory chosen here decides whether
        // placed views come in as disappearing or as real children.
        manager.factory = linear ? provider.getLinearFactory() : provider.getReverseFactory();
        manager.recyclerView = recyclerView;
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(String.valueOf(position));
            }

            public int getItemCount() {
                return 4;
            }
        });
        // Exact 400 by 400 measuring followed by layout is what runs onLayoutChildren.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 400, 400);
        return manager;
    }

    @Test
    public void addPlacersPutViewsLastRemovePlacersFirstAndTheLinearOnesDisappear() {
        PlacingLayoutManager reverse = layOut(false);
        // Reverse factory: 0 goes last giving 0, 1 goes first giving 10, 2 goes last giving 102
        // and 3 goes first giving 3102, with none flagged as disappearing.
        assertEquals(List.of("0", "10", "102", "3102"), reverse.placed);
        assertEquals("3102", reverse.children());

        PlacingLayoutManager linear = layOut(true);
        // The linear factory yields the same orders, but every view is marked as disappearing.
        assertEquals(List.of("0 disappearing", "10 disappearing", "102 disappearing", "3102 disappearing"), linear.placed);
    }
}
