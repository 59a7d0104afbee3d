/*
 * Robolectric tests of setting a photo as wallpaper and of sharing it, from both the index grid
 * (Gallery67314) and the viewer (Gallery67314_Content). Setting a wallpaper asks for storage
 * permission with request code 2 and copies the asset into a public Pictures folder. It then
 * inserts the copy into the media store and starts an attach-data chooser, and when no app can
 * take that intent it sets the wallpaper directly. Sharing from the index hands out
 * FileAssetProvider URIs that point straight at assets. The viewer instead writes a copy into its
 * files directory and shares it through another provider with a read grant.
 */
package com.mivorio.dev518376.app501038;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class WallpaperShareTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the stream to its end and always closes it, even when a read fails.
     */
    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = stream.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /**
     * getChildAt counts the children laid out in the RecyclerView, so position 1 is its second
     * thumbnail. Settling first lets the grid and its images appear.
     */
    private View indexThumbnail(Gallery67314 index, int position) throws Exception {
        TestSupport.settle();
        return ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(position);
    }

    /**
     * The ImageView of the page at the pager's current item serves as the long-press target.
     */
    private View viewerPhoto(Gallery67314_Content viewer) throws Exception {
        TestSupport.settle();
        return ((PhotoViewerFragment) viewer.pagerAdapter.instantiateItem(viewer.pager, viewer.pager.getCurrentItem())).getView()
                .findViewById(R.id.photo);
    }

    /**
     * The "set picture as" chooser offers the row that the app's own insert (this one, counted
     * from 1) added to the media store for the copy, which it knew nothing of.
     */
    private void attachesCopy(Activity activity, int insert, File copy) {
        // The chooser wraps the real intent in EXTRA_INTENT, so the ACTION_ATTACH_DATA intent is
        // taken out of it.
        Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // insert is counted from 1 while the recorded list is 0-based. The expected data URI is
        // the table URI with that number appended: the second insert must give
        // EXTERNAL_CONTENT_URI/2.
        ShadowContentResolver.InsertStatement statement = shadowOf(app.getContentResolver()).getInsertStatements().get(insert - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, statement.getUri());
        assertEquals(Uri.parse(statement.getUri() + "/" + insert), attach.getData());
        // The DATA column must point at the file just written, which ties the media-store row to
        // the copy.
        assertEquals(copy.getAbsolutePath(), statement.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
    }

    /**
     * Set as wallpaper for the photo at this position: first as firstChoice asks for it, then from a
     * long press on the view that shows the photo.
     */
    private void setsWallpaper(Activity activity, Runnable firstChoice, View photo, int position) throws Exception {
        // Position 2 maps to photo_3.jpg, because asset names count from 1.
        String asset = "Gallery67314/gallery_0/photo_" + (position + 1) + ".jpg";
        byte[] photoBytes = read(app.getAssets().open(asset));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cross Wallpapers");

        // Asked for, denied: nothing happens; granted: it goes on.
        firstChoice.run();
        // The result replays below must use the same request code 2, or the activity would not
        // match them to this request.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Draining the intent that the permission request itself started means the null check
        // below sees only what a denial starts.
        shadowOf(activity).getNextStartedActivity(); // the request itself
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});

        // The first copy is wallpaper.jpg. The second run below gets wallpaper1.jpg because that
        // name is taken, so existing copies are not overwritten.
        File copy = new File(folder, "wallpaper.jpg");
        attachesCopy(activity, 1, copy);
        assertArrayEquals(photoBytes, read(new FileInputStream(copy)));

        // Group 1 of the long-press menu is set-as-wallpaper. Permission is granted by now, so it
        // goes straight to a new copy and the second insert.
        activity.onContextItemSelected(TestSupport.longPressItem(photo, 1));
        attachesCopy(activity, 2, new File(folder, "wallpaper1.jpg"));

        // No app takes the picture: it is set straight from the asset, and the broadcast that
        // follows shows one toast.
        shadowOf(app).checkActivities(true);
        activity.onContextItemSelected(TestSupport.longPressItem(photo, 1));
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Two change broadcasts must still give exactly one toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void indexSetsWallpaper() throws Exception {
        Gallery67314 index = Robolectric.buildActivity(Gallery67314.class).setup().get();
        View thumbnail = indexThumbnail(index, 1);
        // From the index, the first request also comes from a long press on the same thumbnail.
        setsWallpaper(index, () -> index.onContextItemSelected(TestSupport.longPressItem(thumbnail, 1)), thumbnail, 1);
    }

    @Test
    public void viewerSetsWallpaper() throws Exception {
        Intent intent = new Intent(app, Gallery67314_Content.class).putExtra("index_position", 2);
        Gallery67314_Content viewer = Robolectric.buildActivity(Gallery67314_Content.class, intent).setup().get();
        // From the viewer, the first request is the toolbar's set_as_wallpaper item.
        setsWallpaper(viewer, () -> viewer.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.set_as_wallpaper)),
                viewerPhoto(viewer), 2);
    }

    @Test
    public void indexSharesThroughFileAssetProvider() throws Exception {
        Gallery67314 index = Robolectric.buildActivity(Gallery67314.class).setup().get();
        // Group 3 of the long-press menu is share. Thumbnail 0 is photo_1.jpg.
        index.onContextItemSelected(TestSupport.longPressItem(indexThumbnail(index, 0), 3));
        Intent send = shadowOf(index).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider's authority followed by the asset path unchanged.
        assertEquals("content://com.mivorio.dev518376.app501038.provider.FileAssetProvider/Gallery67314/gallery_0/photo_1.jpg",
                stream.toString());

        byte[] photo = read(app.getAssets().open("Gallery67314/gallery_0/photo_1.jpg"));
        ContentResolver resolver = app.getContentResolver();
        // The provider answers a query with the file name, its size (the asset's byte length) and
        // image/jpeg for this .jpg.
        try (Cursor cursor = resolver.query(stream, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("photo_1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        }
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(stream, "r")) {
            assertArrayEquals(photo, read(fd.createInputStream()));
        }
    }

    @Test
    public void fileAssetProviderRefusesAMissingFile() throws Exception {
        Uri missing = Uri.parse("content://com.mivorio.dev518376.app501038.provider.FileAssetProvider/Gallery67314/none.jpg");
        try {
            app.getContentResolver().openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The error message is "Unable to open file: " followed by the full URI.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
    }

    @Test
    public void viewerSharesACopyThroughFileProvider() throws Exception {
        Gallery67314_Content viewer = Robolectric.buildActivity(Gallery67314_Content.class).setup().get();
        // While no copy can be written, Share starts nothing.
        File files = viewer.getFilesDir();
        assertTrue(files.delete() && files.createNewFile());
        viewer.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.share));
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertTrue(files.delete() && files.mkdir());

        viewer.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.share));
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // This is the plain provider authority, not FileAssetProvider's, so the copy is shared
        // through a different provider.
        assertEquals("com.mivorio.dev518376.app501038.provider", stream.getAuthority());
        // The read grant lets the receiving app open the URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // With no index_position extra the viewer shares photo_1.jpg, and the copy must match that
        // asset byte for byte.
        assertArrayEquals(read(app.getAssets().open("Gallery67314/gallery_0/photo_1.jpg")),
                read(app.getContentResolver().openInputStream(stream)));
    }
}
