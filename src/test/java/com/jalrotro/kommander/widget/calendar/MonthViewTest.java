/*
 * Lays out a month view at 700 by 480, draws it once, and works out from the calendar where
 * today's cell should be, then compares that with the today badge's bounds and alpha.
 */
package com.jalrotro.kommander.widget.calendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * The month view marks today with the today drawable, at full strength, centred in today's cell.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthViewTest {

    @Test
    public void todayGetsTheTodayBadgeInItsCell() {
        MMonthView view = new MMonthView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 700, 480);
        view.draw(new Canvas(Bitmap.createBitmap(700, 480, Bitmap.Config.ARGB_8888)));

        Calendar today = Calendar.getInstance();
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cells run row by row from a Sunday column, and DAY_OF_WEEK is 1 for Sunday. A month
        // starting on Wednesday (4) puts the 1st at cell 3, so the 10th is at cell 12.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + today.get(Calendar.DAY_OF_MONTH) - 1;
        // 700/7 gives 100-pixel columns and 480/6 gives 80-pixel rows, so cell 12 is column 5, row
        // 1, centred at 550,120.
        int cx = (cell % 7) * 100 + 50;
        int cy = (cell / 7) * 80 + 40;
        // The badge is an 80-pixel square around the centre: for cell 12 that is 510,80 to
        // 590,160.
        assertEquals(new Rect(cx - 40, cy - 40, cx + 40, cy + 40), view.todayDrawable.getBounds());
        assertEquals(0xFF, view.todayDrawable.getAlpha());
    }
}
