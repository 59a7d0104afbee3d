/*
 * Shows a grid of photo thumbnails from an asset folder and lets the user open a photo, share it,
 * or set it as wallpaper. onCreate sizes square cells from the display and attaches
 * ThumbnailAdapter, whose view holders send taps back through onIndexSelected and build a
 * long-press menu whose item ids are adapter positions. onContextItemSelected sends group 1 to the
 * wallpaper path, after a storage permission check whose answer returns through
 * onRequestPermissionsResult, and group 3 to a share chooser. The wallpaper path either copies the
 * asset to public Pictures storage and offers an ATTACH_DATA chooser, or streams the asset
 * straight into WallpaperManager. The wallpaperPending flag links those direct writes to a
 * broadcast receiver that shows a toast once the system reports the change.
 */
package com.mivorio.dev518376.app501038;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements IntListener so the static view holders can report a tapped position straight to this
 * activity without holding a reference to its class.
 */
public class Gallery67314 extends MivorioActivity
        implements IntListener {

    /**
     * Computed once when the class loads, so a later change in
     * AppStoreLauncher.isWallpaperBlocked() is not seen. It is read in the view holder, the
     * context-menu handler and both wallpaper methods.
     */
    private static boolean wallpaperEnabled = !AppStoreLauncher.isWallpaperBlocked();
    /**
     * Stays true in the shown code. Together with wallpaperEnabled it decides whether view holders
     * register a context menu at all.
     */
    private static boolean shareEnabled = true;
    private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();
    /**
     * Position of the photo waiting on the storage permission. onRequestPermissionsResult reads it
     * back because the permission callback carries only the request code.
     */
    private int selectedPosition;
    int navigationId = -1;
    /**
     * Set to 2 before a wallpaper permission request. The rationale dialog passes this field, and
     * onRequestPermissionsResult handles only code 2.
     */
    int permissionRequestCode;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int lastIndex;
    ThumbnailAdapter adapter;
    /**
     * True from just before WallpaperManager.setStream until WallpaperSetReceiver sees the change
     * or an IOException occurs. Wallpaper changes made through the chooser or elsewhere therefore
     * show no success toast.
     */
    private boolean wallpaperPending;
    private final BroadcastReceiver wallpaperReceiver;

    /**
     * Pixel width and height of each square thumbnail cell, computed in onCreate and handed to the
     * adapter and, through it, to every view holder.
     */
    private int columnWidth;
    private int columnCount;
    private int layoutType;

    public Gallery67314() {
        lastIndex = -1;
        wallpaperPending = false;
        // Created once so the same instance is registered in onCreate and unregistered in
        // onDestroy. unregisterReceiver throws IllegalArgumentException for an instance that was
        // never registered.
        wallpaperReceiver = new WallpaperSetReceiver();
        columnWidth = 0;
        columnCount = 0;
        layoutType = 1; // 0: list; 1: grid
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;  // whether activity handles custom window colour itself
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.canNavigateUp(this,"material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }  // whether activity represents detail of parent activity

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery67314_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the layout is built and kept until onDestroy, so a wallpaper change
        // reported while the activity is stopped still reaches WallpaperSetReceiver.
        registerReceiver(wallpaperReceiver, filter);
        // navigationId is looked up only while it still holds the -1 default.
        if (navigationId == -1) {
            navigationId = NavigationHelper.getNavigationId(this);
        }

        // Set toolbar title
        setToolbarTitle(R.string.Gallery67314_activity_title);

        this.recyclerView = findViewById(R.id.recycler);

        if (this.recyclerView != null) {
            final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            // Cells start at a third of the shorter side. For example, 1920x1080 gives min(640,
            // 360) = 360 px, then 1920/360 = 5 columns, raised to 6 because 5 < 5.33, and a final
            // width of 1920/6 = 320 px. Portrait 1080x1920 gives 360 px and exactly 3 columns.
            columnWidth = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
            columnCount = display.getWidth() / columnWidth;
            if (columnCount < (double) display.getWidth() / (double) columnWidth) {
                ++columnCount;    // round the column count up
            }
            columnWidth = display.getWidth() / columnCount;  // fill width entirely
            // Tells RecyclerView that its own size does not depend on its items, so adapter
            // changes do not force a relayout of the whole view.
            this.recyclerView.setHasFixedSize(true);

            // The constructor fixes layoutType at 1, so the grid branch runs. The list and default
            // branches would show one item per row.
            switch (layoutType) {
                case 0 : {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1 : {
                    this.layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default: {
                    this.layoutManager = new LinearLayoutManager(this);
                }
            }

            this.recyclerView.setLayoutManager(this.layoutManager);

            // The activity is passed both as the Context and as the IntListener that view holders
            // call on a tap.
            adapter = new ThumbnailAdapter(this, columnWidth, this);
            // Only the grid gets the 4.0F spacing decoration between cells.
            if (layoutType == 1) {
                final float gutter = 4.0F;
                RecyclerView.ItemDecoration itemDecoration = new ItemSpacingDecoration(this, gutter);   // spaces between items
                this.recyclerView.addItemDecoration(itemDecoration);
            }

            this.recyclerView.setAdapter(adapter);
        }

        // The ad is requested here at creation and again from onDelayedAdLoad when the base class
        // asks for a delayed load.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate. The receiver is an inner class and keeps a
        // reference to this activity until it is unregistered.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onIndexSelected(final int index) {
        try {
            final Class<?> detailClass = Class.forName("com.mivorio.dev518376.app501038.Gallery67314_Content");

            final Intent i = new Intent(this, detailClass);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", index);

            IntentLauncher.launch(this, i);

        } catch (ClassNotFoundException e) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Static nested adapter that reaches the activity only through the Context and IntListener
     * passed in. Its item count is the length of the thumbnail-names array, and its positions are
     * the same ones later used to look up full photos in a different array.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        int photoIndexFilesRes = R.array.Gallery67314_photo_index_files;
        private ImageLoader imageLoader = null;
        private int columnWidth;
        private IntListener itemClickListener;

        public ThumbnailAdapter(Context context, final int columnWidth, final IntListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // Read once in the constructor. The adapter shows exactly these entries and never
            // reloads them.
            this.photoFiles = resources.getStringArray(photoIndexFilesRes);
            this.columnWidth = columnWidth;
            this.itemClickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ThumbnailViewHolder h = (ThumbnailViewHolder) holder;
            if ((h != null) && (h.thumbnail != null)) {
                // getPhotoPath uses the same folder prefix, but these names come from the
                // index-files array rather than the photo-files array.
                final String filename = "Gallery67314/gallery_0/" + photoFiles[position];
                final ImageLoadRequest request = new ImageLoadRequest(h.thumbnail, filename);
                // The tag is set before loading and cleared only when a drawable comes back at
                // once. A view whose image was not ready keeps its filename as tag while the
                // request object holds the view.
                h.thumbnail.setTag(filename);

                final BitmapDrawable draw = this.imageLoader.loadDrawable(filename, request);

                if (draw != null) {
                    h.thumbnail.setImageDrawable(draw);
                    h.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // Inflates with the parent's context rather than the stored inflater. Every cell gets
            // the same square size from columnWidth.
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new ThumbnailViewHolder(view, columnWidth, itemClickListener);
        }

        /**
         * Each holder forwards taps to the IntListener and builds the long-press menu for its own
         * position. It reads the outer class's static flags directly.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            private IntListener clickListener;

            ImageView thumbnail = null;

            public ThumbnailViewHolder(final View itemView,
                                       final int columnWidth,
                                       final IntListener listener) {
                super(itemView);
                this.clickListener = listener;
                itemView.setOnClickListener(this);

                // The context menu is registered only when at least one of its two actions is
                // enabled. With both off, a long press shows no menu.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = itemView.findViewById(R.id.thumbnail);

                if (this.thumbnail != null) {
                    // Width and height both equal columnWidth, so every thumbnail is square and
                    // the columns fill the row.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));
                }
            }

            @Override
            public final void onClick(View v) {
                if (this.clickListener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is
                    // no longer bound. That value is passed on unchanged.
                    this.clickListener.onIndexSelected(this.getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id, which is how
                // onContextItemSelected knows which photo was pressed. Group ids 1 and 3 mark
                // wallpaper and share.
                final int thisPosition = this.getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, thisPosition, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, thisPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Inner, non-static class so onReceive can read and clear the activity's wallpaperPending. A
     * change that arrives while the flag is set gives one success toast, and clearing the flag
     * keeps later changes silent.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {

        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (Gallery67314.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery67314.this.wallpaperPending = false;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Item ids carry the adapter position set in onCreateContextMenu.
        int position = item.getItemId();

        // -1 equals RecyclerView.NO_POSITION, for which no photo can be chosen, so the item goes
        // to the base class.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1: {
                if (wallpaperEnabled) {
                    // Both values are saved before any permission request, because the result
                    // arrives later in onRequestPermissionsResult with only the code.
                    this.permissionRequestCode = 2;
                    this.selectedPosition = position;
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // shouldShowRequestPermissionRationale is true after an earlier denial.
                        // The user then first sees a dialog whose OK button sends the request,
                        // while Cancel closes it without requesting.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // Show the permission request
                            final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialog, final int id) {
                                    switch (id) {
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            // Passes the field permissionRequestCode, which is 2
                                            // at this point, so the result lands in the case 2
                                            // branch of onRequestPermissionsResult.
                                            ActivityCompat.requestPermissions(Gallery67314.this,
                                                    new String[]{
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                    },
                                                    permissionRequestCode
                                            );
                                        }

                                        default: {

                                        }
                                    }
                                }
                            };

                            final String title = getString(R.string.file_save_permission_request);


                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(title).setPositiveButton(android.R.string.ok, dialogClickListener).
                                    setNegativeButton(android.R.string.cancel, dialogClickListener).
                                    create().show();
                        } else {

                            // No explanation needed; request the permission
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);

                        }
                    } else {
                        // The permission is already held, so the wallpaper path runs now.
                        // Otherwise the same call is made from onRequestPermissionsResult once the
                        // grant arrives.
                        setAsWallpaper(position);
                    }
                }
                break;
            }
            case 2: {
                break;
            }
            // Sharing needs no storage permission. The photo is offered through a content URI
            // built by appending the asset path to the provider address, not through a copied
            // file.
            case 3: {
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        final String photoPath = this.getPhotoPath(position);

                        // An empty path means the photo-files entry was empty. shareIntent is then
                        // set to null so nothing is started.
                        if (!"".equals(photoPath)) {
                            shareIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.mivorio.dev518376.app501038.provider.FileAssetProvider/"
                                            .concat(photoPath)));
                            // The chooser wraps the send intent so the user picks the target app
                            // each time.
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }

                break;
            }
            default : {
                return super.onContextItemSelected(item);
            }
        }

        // Groups 1, 2 and 3 all report the item as handled, even when their action was skipped
        // because a flag was off or a path was empty.
        return true;
    }

    // Looks up the MediaStore content URI of a file, inserting it if it is not registered yet
    private static Uri getMediaUri(Context context, File file) {
        Uri imageUri = null;
        final String path = file.getAbsolutePath();
        // Matches the DATA column against the absolute path. For example, a file already indexed
        // with _ID 42 gives EXTERNAL_CONTENT_URI with "42" appended.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Closes the cursor on both the found and the not-found path. A null cursor from the query
        // needs no closing.
        if (cursor != null) {
            cursor.close();
        }

        return imageUri;
    }

    private static String uniqueFilePath(String folder, String baseName, String extension) {
        File file = null;
        int inc = 0;
        String name = baseName + extension;
        do {
            file = new File(folder, name); // new File object is created to check whether this file already exists
            if (file.exists()) {
                ++inc;
                name = baseName + inc + extension;
            }
        } while (file ==  null || file.exists());

        return "file://" + folder + File.separator  + name;
    }

    /**
     * Streams the asset into dstFile in 8192-byte chunks, truncating any existing file. An
     * IOException is printed and rethrown so the caller can delete the partial copy.
     */
    private static void copyAsset(AssetFileDescriptor asset, File dstFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));

            for (int count; (count = in.read(buf)) != -1;) {
                out.write(buf, 0, count);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Copies the asset photo into the public Pictures/Cross Wallpapers folder under a
     * non-colliding name and returns that file's URI. Returns null when the photo path is empty or
     * the copy fails.
     */
    private Uri copyAssetToStorage(int position, final boolean isWallpaper) {
        Uri ret = null;
        File file = null;
        final String photoPath = getPhotoPath(position);

        if (!"".equals(photoPath)) {
            final Uri srcUri = Uri.parse(photoPath);
            if (srcUri != null) {
                // Get filename
                String baseName;
                String extension;
                String filename = srcUri.getLastPathSegment();
                extension = filename.substring(filename.lastIndexOf("."));
                // The only caller, setPictureAs, passes wallpaperEnabled, which is true inside its
                // guard. Copies are therefore named wallpaper, wallpaper1 and so on, with the
                // asset's own extension.
                if (isWallpaper) {
                    baseName = "wallpaper";
                    if ((filename != null) && (!"".equals(filename))) {
                        extension = filename.substring(filename.lastIndexOf("."));
                    } else {
                        // use default values
                        extension = ".jpg";
                    }
                } else {
                    baseName = "image";
                    if ((filename != null) && (!"".equals(filename))) {
                        baseName = filename;
                    } else {
                        // use default values
                        extension = ".jpg";
                    }
                }

                File folder = null;
                // From FROYO on, the public Pictures directory is used. Older releases build the
                // same Pictures/Cross Wallpapers path under the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Cross Wallpapers");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Cross Wallpapers");
                }
                if (!folder.exists()) {
                    // If the folder cannot be created, the FileOutputStream in copyAsset throws
                    // and the catch below returns null.
                    folder.mkdirs();
                }
                String folderPath = folder.getAbsolutePath();

                if (folderPath != null) {
                    folderPath = uniqueFilePath(folderPath, baseName, extension);
                }

                // Copy file
                if (folderPath != null) {
                    ret = Uri.parse(folderPath);
                    if (ret != null) {
                        file = new File(ret.getPath());
                    }
                }

                if (file != null) {
                    AssetFileDescriptor asset;
                    try {
                        asset = getResources().getAssets().openFd(photoPath);
                        copyAsset(asset, file);
                        // The media scanner broadcast asks for the new file to be indexed.
                        // getMediaUri later finds its row, or inserts one itself if the file is
                        // not yet indexed.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, ret));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A null result plus deleting the partial file means callers get either a
                        // complete copy or nothing.
                        ret = null;
                        file.delete();
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Copies the photo to public storage, resolves a MediaStore content URI for it and offers an
     * ATTACH_DATA chooser. If no activity can handle the chooser, it opens FallbackHelper's
     * fallback when one exists. Otherwise it streams the asset straight into WallpaperManager, as
     * setAsWallpaper does on older releases.
     */
    private void setPictureAs(int position) {
        if (wallpaperEnabled) {
            String photoPath = this.getPhotoPath(position);
            if (!"".equals(photoPath)) {
                final Uri src = copyAssetToStorage(position, wallpaperEnabled);
                if (src != null) {
                    File file = new File(src.getPath());

                    // A content URI is used instead of the file URI. The read and write grants
                    // below apply to it, so the chosen app can open it.
                    Uri imageUri = getMediaUri(this, file);

                    if (imageUri != null) {
                        Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
                        i.setDataAndType(imageUri, "image/*");
                        i.putExtra("mimeType", "image/*");

                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
                        if (chooser != null) {
                            // NEW_TASK lets the chosen app start in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        // Analytics are recorded before the chooser starts, so attempts are
                        // counted even when no app handles them.
                        AnalyticsTracker.trackEvent("Photo", "Set picture as", photoPath);
                        AnalyticsTracker.trackAction("Photo", "Set picture as");

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException activityNotFoundException) {
                            if (FallbackHelper.hasFallback()) {
                                FallbackHelper.openFallback(this);
                            } else {
                                // save as wallpaper
                                try {
                                    if (!"".equals(photoPath)) {
                                        try {
                                            // Set before setStream so the ACTION_WALLPAPER_CHANGED
                                            // broadcast that follows shows the success toast. It
                                            // is reset on IOException so a later change stays
                                            // silent.
                                            this.wallpaperPending = true;
                                            InputStream in = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(in);
                                            } finally {
                                                in.close();
                                            }
                                            AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
                                            AnalyticsTracker.trackAction("Photo", "Set as wallpaper");
                                        } catch (IOException e) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Get photo asset path by index
    // Parameter:
    //  -position: index of photo in gallery
    // Return value:
    //  -String: full path of photo; empty string if file path cannot be found
    private String getPhotoPath(int position) {
        String photoPath;
        // Reads the full-photo names array, indexed by the same positions as the adapter's
        // thumbnail array. A position past its end throws ArrayIndexOutOfBoundsException.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery67314_photo_files);

        // An empty entry gives an empty path, which every caller checks before opening the asset
        // or building a URI.
        if (!"".equals(photoFiles[position])) {
            photoPath = "Gallery67314/gallery_0/" + photoFiles[position];
        } else {
            photoPath = "";
        }

        return photoPath;
    }

    // Set photo as wallpaper
    //  -position: index of photo in gallery
    // Return value:
    //  -none
    private void setAsWallpaper(int position) {

        if (wallpaperEnabled) {
            // GINGERBREAD and later, or any release where FallbackHelper prefers the chooser, go
            // through setPictureAs. Only older releases without that preference write the asset
            // directly with setStream.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || FallbackHelper.prefersChooser()) {
                setPictureAs(position);
            } else {
                String photoPath = this.getPhotoPath(position);
                if (!"".equals(photoPath)) {
                    try {
                        this.wallpaperPending = true;
                        // The asset stream is closed in finally even if setStream throws. The
                        // IOException then resets wallpaperPending and shows the failure toast.
                        InputStream in = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(in);
                        } finally {
                            in.close();
                        }
                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
                        AnalyticsTracker.trackAction("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // An empty grantResults means the request was cancelled. Only a grant resumes the
            // wallpaper action for the position saved in selectedPosition, and a denial ends it
            // without a message.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    // Permission is granted
                    setAsWallpaper(this.selectedPosition);

                }
                break;
            }

            default : {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
