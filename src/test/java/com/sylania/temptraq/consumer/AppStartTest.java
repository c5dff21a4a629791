/*
 * Launches the app with one stored profile and checks what the user first sees. That means the
 * launcher activity and application class, the visible toolbar title, the exact order of the
 * drawer entries, and the first list row with the profile's name and alert temperature in
 * Fahrenheit.
 */
package com.sylania.temptraq.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylania.temptraq.R;
import com.sylania.temptraq.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsToolbarDrawerAndStoredProfiles() {
        // The alert temperature is given in Celsius: 38.5 × 9/5 + 32 = 101.3, which the row shows
        // as "101.3°F".
        TestSupport.saveProfile("Alice", 38.5, 0x00ABCD, 37.0);

        Activity activity = TestSupport.launch().get();
        assertTrue(activity instanceof ProfileListActivity);
        assertTrue(RuntimeEnvironment.getApplication() instanceof TTConsumer);

        TextView title = activity.findViewById(R.id.toolbar_generictitle);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("TempTraq", title.getText().toString());

        ListView drawer = activity.findViewById(R.id.left_drawer);
        List<String> entries = new ArrayList<>();
        // The drawer's items are plain strings, and the test expects exactly this order.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            entries.add((String) drawer.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("About", "Website", "Instructions", "Settings", "View Video",
                "For Best Results", "Test", "Login"), entries);

        ListView list = activity.findViewById(android.R.id.list);
        // Robolectric does not lay out the list by itself, so without populateItems getChildAt(0)
        // would have no row.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Alice", ((TextView) row.findViewById(R.id.profileName)).getText().toString());
        assertEquals("101.3°F", ((TextView) row.findViewById(R.id.alertTemp)).getText().toString());
    }
}
