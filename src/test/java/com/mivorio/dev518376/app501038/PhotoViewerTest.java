/*
 * Robolectric tests of the photo viewer activity. It should open at the position given by the
 * "index_position" extra, and each pager page should be a PhotoViewerFragment showing the matching
 * asset photo and title. The toolbar menu should hold the share and wallpaper items, and the
 * captions toggle should reach every page the pager holds and survive a save and restore of state.
 * The second test drives one PhotoViewerFragment directly to pin down how updateCaptions behaves
 * before and after its view exists.
 */
package com.mivorio.dev518376.app501038;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
    /**
     * Takes the view of the PhotoViewerFragment that the adapter returns for the position. Callers
     * settle first and only use the current page or a neighbour the pager holds.
     */
    private static View page(Gallery67314_Content viewer, int position) {
        return ((PhotoViewerFragment) viewer.pagerAdapter.instantiateItem(viewer.pager, position)).getView();
    }

    /**
     * Positions are 0-based but asset names are 1-based, so position 2 expects photo_3.jpg.
     * assertSame needs the loader to return the same Drawable instance for the same path, so
     * identical pixels are not enough. One captions flag governs both the title and the caption:
     * VISIBLE when on, GONE when off.
     */
    private static void assertShowsPhoto(Gallery67314_Content viewer, int position, boolean captions) {
        View page = page(viewer, position);
        ImageView photo = page.findViewById(R.id.photo);
        assertSame(ImageLoader.getInstance(viewer).loadDrawable("Gallery67314/gallery_0/photo_" + (position + 1) + ".jpg", null),
                photo.getDrawable());
        TextView title = page.findViewById(R.id.photo_title);
        assertEquals(viewer.getResources().getStringArray(R.array.Gallery67314_photo_titles)[position], title.getText().toString());
        assertEquals(captions ? View.VISIBLE : View.GONE, title.getVisibility());
        assertEquals(captions ? View.VISIBLE : View.GONE, page.findViewById(R.id.photo_caption).getVisibility());
    }

    @Test
    public void viewerPagesMenusAndCaptionState() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery67314_Content.class).putExtra("index_position", 2);
        ActivityController<Gallery67314_Content> controller = Robolectric.buildActivity(Gallery67314_Content.class, intent).setup();
        Gallery67314_Content viewer = controller.get();
        // Lets the background decodes land before any drawable is compared.
        TestSupport.settle();
        assertEquals(2, viewer.pager.getCurrentItem());
        assertShowsPhoto(viewer, 2, false);
        // false turns off the smooth scroll so the page changes at once. Page 1 is checked as well
        // because the pager holds the neighbour of page 0.
        viewer.pager.setCurrentItem(0, false);
        TestSupport.settle();
        assertShowsPhoto(viewer, 0, false);
        assertShowsPhoto(viewer, 1, false);

        Menu menu = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.share));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        // The captions item is not in the toolbar menu, yet the next call shows that selecting its
        // id is still handled and returns true.
        assertNull(menu.findItem(R.id.captions));

        // Captions shown on the current page and the other pages held.
        assertTrue(viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions)));
        assertShowsPhoto(viewer, 0, true);
        assertShowsPhoto(viewer, 1, true);

        Bundle state = new Bundle();
        // The activity writes the caption flag under "CaptionState" before it is torn down.
        // Rebuilding from the same intent plus this bundle must bring captions back on.
        controller.saveInstanceState(state).pause().stop().destroy();
        assertTrue(state.getBoolean("CaptionState", false));
        Gallery67314_Content restored = Robolectric.buildActivity(Gallery67314_Content.class, intent).setup(state).get();
        TestSupport.settle();
        assertShowsPhoto(restored, restored.pager.getCurrentItem(), true);
    }

    @Test
    public void updateCaptionsKeepsEarlyCallsAndSkipsUnforcedRepeats() {
        Gallery67314_Content host = Robolectric.buildActivity(Gallery67314_Content.class).setup().get();
        // The page is created with captions off and is not yet attached, so it has no view.
        PhotoViewerFragment page = PhotoViewerFragment.newInstance("Gallery67314/gallery_0/photo_1.jpg", "Red", "A red photo", false, null);
        // Called before the view exists, the request must be kept and applied once commitNow
        // creates the view, which the VISIBLE check below proves.
        page.updateCaptions(true, false);
        host.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        View caption = page.getView().findViewById(R.id.photo_caption);
        assertEquals(View.VISIBLE, caption.getVisibility());

        // Hiding the caption by hand exposes whether a call touched the view. An unforced repeat
        // of the same state leaves it INVISIBLE. A forced call (second argument true) reapplies
        // VISIBLE, and turning captions off gives GONE.
        caption.setVisibility(View.INVISIBLE);
        page.updateCaptions(true, false);
        assertEquals(View.INVISIBLE, caption.getVisibility());
        page.updateCaptions(true, true);
        assertEquals(View.VISIBLE, caption.getVisibility());
        page.updateCaptions(false, false);
        assertEquals(View.GONE, caption.getVisibility());
    }
}
