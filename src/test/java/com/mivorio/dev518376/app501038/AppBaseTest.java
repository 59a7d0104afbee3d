/*
 * Builds the app's screens under Robolectric and checks what the base activity sets up. On the
 * index it checks the title, that no Up is shown, the analytics log line and the hidden ad
 * container. It checks that the website and viewer screens show Up, and that Up from the viewer
 * starts the index with CLEAR_TOP and finishes the viewer.
 */
package com.mivorio.dev518376.app501038;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppBaseTest {
    private static boolean showsUp(MivorioActivity activity) {
        // Up is shown exactly when the DISPLAY_HOME_AS_UP bit is set in the action bar's display
        // options.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void screensHaveToolbarUpAndHiddenAds() {
        Gallery67314 index = Robolectric.buildActivity(Gallery67314.class).setup().get();
        assertEquals("Photos", index.getSupportActionBar().getTitle().toString());
        assertFalse(showsUp(index));
        // The first AnalyticsTracker line is the one that onResume wrote during setup.
        assertEquals("Photo Index / View / Photos", ShadowLog.getLogsForTag("AnalyticsTracker").get(0).msg);
        assertEquals(View.GONE, index.findViewById(R.id.contentAdLayout).getVisibility());

        assertTrue(showsUp(Robolectric.buildActivity(Website646710.class).setup().get()));

        Gallery67314_Content viewer = Robolectric.buildActivity(Gallery67314_Content.class).setup().get();
        assertTrue(showsUp(viewer));
        assertEquals(View.GONE, viewer.findViewById(R.id.contentAdLayout).getVisibility());
        // True means the base class handled Up itself rather than passing it to the superclass.
        assertTrue(viewer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Gallery67314.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(viewer.isFinishing());
    }
}
