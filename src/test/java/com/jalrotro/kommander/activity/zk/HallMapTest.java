package com.jalrotro.kommander.activity.zk;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.Hosts;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.widget.MapImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CentralServer;

import static org.junit.Assert.assertEquals;

/**
 * Hall map (issue 10): a type-8 module asks the central-control stand-in for the venue map, shows it with the
 * venue's locations, and opens a location's commands.
 */
@RunWith(RobolectricTestRunner.class)
public class HallMapTest {
    private CentralServer central;

    @Before
    public void setUp() throws Exception {
        central = ListTabs.startCentral();
    }

    @After
    public void tearDown() throws Exception {
        ListTabs.close();
        Hosts.stop(central);
    }

    @Test
    public void showsServerMapWithLocationsAndOpensOne() {
        MainKapolloActivity main = ListTabs.login("127.0.0.1", "admin");
        HallMapFragment fragment = (HallMapFragment) ListTabs.open(main, "Venue map");
        MapImageView map = fragment.getView().findViewById(R.id.map);
        ListTabs.until("the map and its locations", 10, () -> map.getChildCount() == 3);
        assertEquals(400, ((BitmapDrawable) ((ImageView) map.getChildAt(0)).getDrawable()).getBitmap().getWidth());
        View hallA = map.getChildAt(1);
        assertEquals("Hall A", ((TextView) hallA.findViewById(R.id.title)).getText().toString());
        assertEquals("Hall B", ((TextView) map.getChildAt(2).findViewById(R.id.title)).getText().toString());

        hallA.performClick();
        ListTabs.until("the location's commands", 10, () -> fragment.getChildFragmentManager()
                .findFragmentById(R.id.content) instanceof CommonFragment);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.second_frame).getVisibility());
        assertEquals(View.INVISIBLE, map.getVisibility());
        fragment.getView().findViewById(R.id.btn_back).performClick();
        assertEquals(View.VISIBLE, map.getVisibility());
    }

    @Test
    public void demoModeReadsMapFromAssets() {
        MainKapolloActivity main = ListTabs.login("0.0.0.0", "");
        HallMapFragment fragment = (HallMapFragment) ListTabs.open(main, "Venue map");
        MapImageView map = fragment.getView().findViewById(R.id.map);
        ListTabs.until("the map and its locations", 10, () -> map.getChildCount() == 3);
        assertEquals(400, ((BitmapDrawable) ((ImageView) map.getChildAt(0)).getDrawable()).getBitmap().getWidth());
    }
}
