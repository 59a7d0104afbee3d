/*
 * Checks the photo index end to end under Robolectric. It checks the grid's column count and
 * thumbnail width, that each thumbnail shows the drawable now in the loader's cache, and that
 * tapping a row starts the viewer at that position. It also checks that ImageLoadRequest drops a
 * load for a view whose tag has moved on.
 */
package com.mivorio.dev518376.app501038;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoIndexTest {
    @Test
    public void indexShowsThumbnailsAndOpensTheViewer() throws Exception {
        Gallery67314 index = Robolectric.buildActivity(Gallery67314.class).setup().get();
        TestSupport.settle();
        RecyclerView recycler = index.findViewById(R.id.recycler);
        assertEquals(DetachingRecyclerView.class, recycler.getClass());
        // 320 px wide, 470 high: a third of the shorter side is 106, 320 / 106 rounds up to 4.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(3, recycler.getChildCount());
        // The index's context leads to the same application, so this is the loader the screen
        // used.
        ImageLoader loader = ImageLoader.getInstance(index);
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getLayoutParams().width);
            // Because the image is cached, loadDrawable returns it at once and never touches the
            // null request, so identity proves the view shows the cached drawable.
            assertSame(loader.loadDrawable("Gallery67314/gallery_0/thumb_" + (i + 1) + ".jpg", null),
                    thumbnail.getDrawable());
        }

        recycler.getChildAt(1).performClick();
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery67314_Content.class.getName(), started.getComponent().getClassName());
        // The second row's position, 1, travels in the index_position extra.
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    @Test
    public void loadedDrawableSkipsARecycledRow() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        view.setTag("b.jpg");
        // The tag says b.jpg but the request is for a.jpg, so the load is stale and the view stays
        // empty.
        new ImageLoadRequest(view, "a.jpg").onDrawableLoaded(drawable);
        assertNull(view.getDrawable());
        assertEquals("b.jpg", view.getTag());

        // The names match, so the drawable is shown and the tag cleared.
        new ImageLoadRequest(view, "b.jpg").onDrawableLoaded(drawable);
        assertSame(drawable, view.getDrawable());
        assertNull(view.getTag());
    }
}
