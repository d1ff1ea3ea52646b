/*
 * Puts two named bundles into an ExtendableSavedState over the empty super state, writes it to a
 * parcel and reads it back through CREATOR. The read copy should hold both bundles' values and the
 * shared EMPTY_STATE instance as its super state.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {

    @Test
    public void namedStatesSurviveAParcelRoundTrip() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle fab = new Bundle();
        fab.putBoolean("expanded", true);
        Bundle sheet = new Bundle();
        sheet.putInt("peek", 120);
        state.states.put("fab", fab);
        state.states.put("sheet", sheet);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Writing leaves the parcel position at the end, so it must go back to 0 before reading.
        parcel.setDataPosition(0);
        ExtendableSavedState read = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(2, read.states.size());
        assertEquals(true, read.states.get("fab").getBoolean("expanded"));
        assertEquals(120, read.states.get("sheet").getInt("peek"));
        assertSame(AbsSavedState.EMPTY_STATE, read.getSuperState());
    }
}
