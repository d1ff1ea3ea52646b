package com.jalrotro.kommander.activity.zk.module;

import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.activity.zk.CustomFragment;
import com.jalrotro.kommander.activity.zk.ListTabs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SenderCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sender cards: the single-mode page of a type-5 module reads the card's brightness and contrast over
 * TCP and writes the changes back, against the sender-card stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SenderCardTest {
    @Rule
    public final ListTabs.CentralStandIn central = new ListTabs.CentralStandIn();
    private SenderCard card;

    @Before
    public void setUp() throws Exception {
        card = new SenderCard(5008, 200, 90).start();
    }

    @After
    public void tearDown() throws Exception {
        card.stop();
    }

    @Test
    public void readShowsCardValuesAndStepAndBarWriteThem() {
        MainKapolloActivity main = ListTabs.login("127.0.0.1", "admin");
        assertTrue(ListTabs.open(main, "Sender card") instanceof CustomFragment);

        SeekBar bright = main.findViewById(R.id.seek_bar_bright);
        SeekBar contrast = main.findViewById(R.id.seek_bar_contrast);
        ListTabs.until("the card's values", 10, () -> bright.getProgress() == 200);
        assertEquals(90, contrast.getProgress());
        assertEquals("200", ((TextView) main.findViewById(R.id.desc_bright)).getText().toString());

        main.findViewById(R.id.btn_bright_add).performClick();
        ListTabs.until("the write", 10, () -> card.brightness() == 201);
        assertEquals(90, card.contrast());

        // A finger on the bar's left end turns the brightness all the way down (the bar has room on the screen).
        ListTabs.tap(bright, bright.getPaddingLeft(), bright.getHeight() / 2f);
        ListTabs.until("the bar's write", 10, () -> card.brightness() == 0);
        assertEquals(90, card.contrast());
    }
}
