/*
 * Builds by hand the view trees that ScrollButtonsBinding and ToggleGroupBinding expect, tagging
 * each bound view "binding_<n>" and the root "layout/<name>_0", then checks what the bindings do
 * once a model is set. In the keys bar, clicks and toggles become key down and up calls on a
 * recording KeyEvent.Callback handed to Settings, and setEnabled shows or hides the extended keys.
 * In the toggle group, a SettingsViewModel decides whether the first toggle shows, and the two
 * toggles uncheck each other while switching which section is visible.
 */
package app.databinding;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatButton;
import org.robolectric.RuntimeEnvironment;

import com.jalrotro.kapollo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.auth.ItemState;
import app.insets.Settings;
import app.settings.SettingsViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The extra-keys bar and the toggle group, bound over views tagged the way the data binding
 * layouts tag them.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtraKeysTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Indexed by binding tag number so a test can reach a bound view by its slot; the keys bar
     * uses tags 0 to 28, which fit in the 30 slots.
     */
    private final View[] views = new View[30];

    /**
     * Tags the view with its slot number, records it in views and adds it to the parent, so index
     * must be below 30; returning the view with its own type lets callers keep the concrete class.
     */
    private <T extends View> T tagged(int index, T view, ViewGroup parent) {
        view.setTag("binding_" + index);
        views[index] = view;
        parent.addView(view);
        return view;
    }

    /** Index 0 the scroll view, 1..4 the toggles, 7..10 the arrow image buttons, the rest key buttons. */
    private HorizontalScrollView keysLayout() {
        HorizontalScrollView root = new HorizontalScrollView(context);
        // The root carries the layout tag the binding looks for, while the row between the root
        // and the buttons gets no tag because nothing binds to it.
        root.setTag("layout/extra_keys_0");
        views[0] = root;
        LinearLayout row = new LinearLayout(context);
        root.addView(row);
        // Slots 1 to 28 in order: toggle buttons at 1 to 4, image buttons at 7 to 10 and plain
        // buttons everywhere else, so slot 4 is a toggle and slots 5, 17 and 25 are buttons.
        for (int i = 1; i < 29; i++) {
            View view = i <= 4 ? new ToggleButton(context)
                    : i >= 7 && i <= 10 ? new ImageButton(context) : new AppCompatButton(context);
            tagged(i, view, row);
        }
        // This button is found by id rather than by tag, so it gets an id and no slot.
        ImageButton extra = new ImageButton(context);
        extra.setId(R.id.extraImageButton);
        row.addView(extra);
        return root;
    }

    @Test
    public void keyClicksAndModifierTogglesReachTheModel() {
        List<String> keys = new ArrayList<>();
        // Records each key down and up as its key code, plus " alt" when the event carries the Alt
        // meta state; long presses and multiple-key events are not recorded.
        KeyEvent.Callback target = new KeyEvent.Callback() {
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                keys.add("down " + keyCode + (event.isAltPressed() ? " alt" : ""));
                return true;
            }

            public boolean onKeyUp(int keyCode, KeyEvent event) {
                keys.add("up " + keyCode + (event.isAltPressed() ? " alt" : ""));
                return true;
            }

            public boolean onKeyLongPress(int keyCode, KeyEvent event) {
                return false;
            }

            public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
                return false;
            }
        };
        ScrollButtonsBinding binding = new ScrollButtonsBinding(null, keysLayout());
        binding.setModel(new Settings(target));

        views[25].performClick();                       // F9
        ((ToggleButton) views[4]).setChecked(true);     // Alt
        views[5].performClick();                        // Tab
        // F9 sends 139 down then up with no meta state, checking the Alt toggle sends only a down
        // of 58, and Tab then sends 61 down and up, both flagged with Alt because the toggle is
        // still on.
        assertEquals(List.of("down 139", "up 139", "down 58 alt", "down 61 alt", "up 61 alt"), keys);

        // Disabling hides the extended keys, including F1 at slot 17, and leaves basic ones such
        // as Tab; enabling shows them again.
        binding.setEnabled(false);
        assertEquals(View.GONE, views[17].getVisibility());    // F1 belongs to the extended keys
        assertEquals(View.VISIBLE, views[5].getVisibility());  // Tab stays
        binding.setEnabled(true);
        assertEquals(View.VISIBLE, views[17].getVisibility());
    }

    @Test
    public void theTwoTogglesExcludeEachOtherAndShowTheirSections() {
        FrameLayout root = new FrameLayout(context);
        root.setTag("layout/toggle_group_0");
        ToggleButton toggleA = tagged(1, new ToggleButton(context), root);
        ToggleButton toggleB = tagged(2, new ToggleButton(context), root);
        LinearLayout section = tagged(3, new LinearLayout(context), root);
        RadioGroup radioGroup = tagged(4, new RadioGroup(context), root);
        // Views the binding finds by id, with types matching the loop below: index 0 is a
        // LinearLayout, 1 to 3 are image buttons, 4 is a toggle and 5 to 7 are radio buttons.
        int[] ids = {R.id.buttonLayout, R.id.firstImageButton, R.id.secondImageButton, R.id.thirdImageButton,
                R.id.optionToggle, R.id.firstRadioButton, R.id.secondRadioButton, R.id.thirdRadioButton};
        for (int i = 0; i < ids.length; i++) {
            View view = i == 0 ? new LinearLayout(context) : i < 4 ? new ImageButton(context)
                    : i == 4 ? new ToggleButton(context) : new android.widget.RadioButton(context);
            view.setId(ids[i]);
            root.addView(view);
        }
        ToggleGroupBinding binding = new ToggleGroupBinding(null, root);
        assertEquals("no model: the first toggle is hidden", View.GONE, toggleA.getVisibility());

        SettingsViewModel model = new SettingsViewModel();
        // An item state holding a Choice of true is what makes the first toggle visible once the
        // model is set.
        model.setItemState(new ItemState(new ItemState.Choice(true)));
        binding.setModel(model);
        assertEquals(View.VISIBLE, toggleA.getVisibility());

        // Checking A shows the radio group and hides the section; checking B then unchecks A and
        // swaps the two, so only one toggle stays checked.
        toggleA.setChecked(true);
        assertEquals(View.VISIBLE, radioGroup.getVisibility());
        assertEquals(View.GONE, section.getVisibility());
        toggleB.setChecked(true);
        assertFalse(toggleA.isChecked());
        assertEquals(View.GONE, radioGroup.getVisibility());
        assertEquals(View.VISIBLE, section.getVisibility());
        assertTrue(toggleB.isChecked());
    }
}
