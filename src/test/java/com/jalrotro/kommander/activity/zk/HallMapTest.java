package com.jalrotro.kommander.activity.zk;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.activity.MainKapolloActivity;
import com.jalrotro.kommander.widget.MapImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Hall map: a type-8 module asks the central-control stand-in for the venue map, shows it with the
 * venue's locations, and opens a location's commands.
 */
@RunWith(RobolectricTestRunner.class)
public class HallMapTest {
    @Rule
    public final ListTabs.CentralStandIn central = new ListTabs.CentralStandIn();

    @Test
    public void showsServerMapWithLocationsAndOpensOne() {
        HallMapFragment fragment = openMap("127.0.0.1", "admin");
        MapImageView map = fragment.getView().findViewById(R.id.map);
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
        openMap("0.0.0.0", "");
    }

    /** Logs in, opens the venue map tab and checks that the map (400 px wide) shows with its three children. */
    private static HallMapFragment openMap(String ip, String password) {
        MainKapolloActivity main = ListTabs.login(ip, password);
        HallMapFragment fragment = (HallMapFragment) ListTabs.open(main, "Venue map");
        MapImageView map = fragment.getView().findViewById(R.id.map);
        ListTabs.until("the map and its locations", 10, () -> map.getChildCount() == 3);
        assertEquals(400, ((BitmapDrawable) ((ImageView) map.getChildAt(0)).getDrawable()).getBitmap().getWidth());
        return fragment;
    }
}
