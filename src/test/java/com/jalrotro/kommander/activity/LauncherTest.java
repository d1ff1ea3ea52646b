/*
 * Checks the app's entry point: it asks the package manager which activity answers a launcher
 * intent for this package and requires exactly one. It then builds that activity from the resolved
 * class name with the same intent. Finally it asserts that the activity is the login screen, with
 * its input and button controls visible and its device-id line filled from AppStorage.
 */
package com.jalrotro.kommander.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.jalrotro.kapollo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.resources.styleable.AppStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The start: the manifest's launcher opens the login screen with this device's id. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherShowsLoginScreenWithDeviceId() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setPackage limits the query to this app, so a count other than one means the manifest
        // declares no launcher activity or more than one.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        String name = found.get(0).activityInfo.name;
        // Building from the resolved name, not from LoginKapolloActivity.class, lets the class
        // assertion below catch a manifest whose launcher points elsewhere.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                launch.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();

        assertEquals(LoginKapolloActivity.class, activity.getClass());
        for (int id : new int[]{R.id.input_ip, R.id.input_username, R.id.input_password, R.id.btn_login, R.id.btn_wol}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        TextView deviceId = activity.findViewById(R.id.device_id);
        assertEquals(activity.getString(R.string.info_current_device_id_s, AppStorage.getInstance().getDeviceId()),
                deviceId.getText().toString());
        assertFalse(AppStorage.getInstance().getDeviceId().isEmpty());
    }
}
