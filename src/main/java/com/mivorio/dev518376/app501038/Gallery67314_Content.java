/*
 * Shows the photos bundled in the app's assets in a swipeable pager, and lets the user toggle
 * captions, share the current photo or set it as wallpaper. Each photo's file name, title and
 * caption come from three parallel string arrays. The pager adapter builds one viewer fragment per
 * page and keeps weak references to them, so a caption toggle can reach pages that are already
 * built. Sharing copies the asset into internal storage and offers it through a file provider URI
 * in a chooser. Setting a wallpaper first checks the storage write permission, then either offers
 * a copy in public Pictures storage to an attach-data chooser or streams the asset to the
 * wallpaper manager, with a wallpaper-changed receiver reporting success.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own page-change listener so that dragging or selecting a page refreshes the captions
 * of the pages involved.
 */
public class Gallery67314_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	int selectedIndex = -1;
	private boolean restoreIndexEnabled = true;
	/**
	 * Read once when the activity is created; it gates the context menu entry, the options menu
	 * entry and both wallpaper paths.
	 */
	private boolean wallpaperEnabled = !AppStoreLauncher.isWallpaperBlocked();
	private boolean shareEnabled = true;
	private boolean captionsDefault = false;
	/**
	 * Set before each permission request so the rationale dialog's listener can pass the same code
	 * that onRequestPermissionsResult switches on.
	 */
	private int storagePermissionRequestCode;

    /**
     * Shows the success toast only while a direct wallpaper write is pending, so wallpaper changes
     * that this screen did not start stay silent.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				// Cleared so a second broadcast for the same change does not repeat the toast.
				wallpaperPending = false;
			}
		}
    }

    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

	/**
	 * Set just before WallpaperManager.setStream and cleared on IOException or after the receiver
	 * shows its toast.
	 */
	private boolean wallpaperPending = false;

	// for runtime permission request
	private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    /**
     * Passed to every new page fragment and flipped by the captions menu item; onCreate replaces
     * it with the saved value when there is one.
     */
    private boolean captionsVisible = captionsDefault;
    
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter 
	{
	    /**
	     * Maps a page position to the fragment last instantiated there; weak references keep the
	     * map from holding fragments that the adapter has destroyed.
	     */
	    Map<Integer, WeakReference<Fragment>> fragmentCache
				= new HashMap<>();

		public PhotoPagerAdapter(FragmentManager supportFragmentManager) {
			super(supportFragmentManager);
		}

		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        super.destroyItem(container, position, object);
	        // Only the referent is cleared; the map entry stays, so later lookups for this
	        // position find a reference whose get() returns null.
	        WeakReference<Fragment> ref = fragmentCache.get(position);

	        if(ref != null) {
	            ref.clear();
	        }
	    }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {  
		    // The superclass reuses a fragment it still holds for this position and otherwise
		    // calls getItem.
		    Object object = super.instantiateItem(container, position);  
		    if (object != null) {
			    // The cast holds because getItem only ever creates PhotoViewerFragment pages.
			    PhotoViewerFragment fragment = (PhotoViewerFragment) object;  
		        WeakReference<Fragment> ref = fragmentCache.get(position);

		        if(ref != null) {
		            ref.clear();
		        }
			    // Replaces any earlier reference, so each position maps to its newest fragment.
			    fragmentCache.put(position, new WeakReference<Fragment>(fragment));
		    }  
		    return object;  
		}

		@Override
		public Fragment getItem(int position) {
			// Returns null when resources are unavailable; otherwise it builds the page from the
			// same index in all three arrays. For example, position 2 gives the asset path
			// "Gallery67314/gallery_0/" + photoFiles[2], with title and caption 2.
			Fragment result = null;
			Resources res = getResources();
			if (res != null) {
				String[] photoFiles = res.getStringArray(R.array.Gallery67314_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery67314_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery67314_photo_captions);
				
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					result = PhotoViewerFragment.newInstance(
							/* assets/Gallery67314/gallery_0/ */ "Gallery67314/gallery_0/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible,
                            imageLoader);
				}
			}
			return result;
		}
		
		@Override
		public int getCount() {
			// The page count follows the file-name array alone, so the title and caption arrays
			// must be at least as long.
			return getResources().getStringArray(R.array.Gallery67314_photo_files).length;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Items are told apart by group id (1 for wallpaper, 3 for share); every item id is 0.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareEnabled) menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The action always works on the page shown when the item is picked.
		int currentItem = pager.getCurrentItem();
		if (currentItem != -1) {
			switch (item.getGroupId()) {
				case 1: // Set as Wallpaper
					if (wallpaperEnabled) ensureStoragePermissionThenSetWallpaper();
					return true;
				// No item in this group is added by onCreateContextMenu, so it is consumed without
				// any action.
				case 2:
					return true;
				case 3: // Share
					if (shareEnabled) {
						// A null chooser means the asset copy failed or sharing is off, and
						// nothing is started.
						Intent chooser = createShareChooser(currentItem);
						if (chooser != null) {
							startActivity(chooser);
						}
					}
					return true;
			}
		}
		return super.onContextItemSelected(item);
	}
	
	private void refreshFragmentAt(int position, boolean captionsVisible, boolean forceRefresh) {
		// Positions outside the adapter range are ignored. For example, position + 1 on the last
		// page does nothing.
		if (position >= 0 && position < pagerAdapter.getCount()) {
			// Uses instantiateItem rather than the weak cache, so it gets the live fragment or
			// builds one if none exists.
			PhotoViewerFragment page = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
			if (page != null) {
				page.updateCaptions(captionsVisible, forceRefresh);
			}
		}
	}

    PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;

	/**
	 * Shared by all instances; it only backs the up-navigation check in isParentReachable.
	 */
	private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();

	@Override
	protected int getDetailOverridesResId() {
		// Maps each unpinned detail style to its pinned counterpart; any other style id is
		// returned unchanged.
		int overrideId = super.getDetailOverridesResId();
		if (overrideId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			overrideId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (overrideId == R.style.DetailOverrides_UnpinnedNoImage) {
			overrideId = R.style.DetailOverrides_PinnedNoImage;
		}
		return overrideId;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_viewer_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.captions) {
			// Flips the flag, forces a refresh on the visible page, then updates the other live
			// cached pages without forcing.
			captionsVisible = !captionsVisible;
			int currentItem = pager.getCurrentItem();
			refreshFragmentAt(currentItem, captionsVisible, true);
			// update captions for all other cached fragments
			int count = pagerAdapter.getCount();
			// Skips positions whose fragment has been collected or destroyed, and the current
			// page, which was already refreshed.
			for (int i = 0; i < count; i++){
				Fragment fragment = null;
				WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get(i);
				if (ref != null) {
					fragment = ref.get();
				}
				PhotoViewerFragment current = (PhotoViewerFragment) fragment;
				if (i != currentItem && current != null) current.updateCaptions(captionsVisible, false);
			}
			return true;
		} else if (id == R.id.share) {
			Intent chooser = createShareChooser(pager.getCurrentItem());
			if (chooser != null) {
				startActivity(chooser);
			}
			return true;
		} else if (id == R.id.set_as_wallpaper) {
			ensureStoragePermissionThenSetWallpaper();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// captionsDefault starts false and is not reassigned in this class, so the captions
			// toggle is removed from the inflated menu.
			if (!captionsDefault) menu.removeItem(R.id.captions);
			if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
		}
		if (shareEnabled) {
			// The share item is added here rather than inflated, and is pinned to the action bar
			// with its icon.
			MenuItem shareMenu = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareMenu != null) {
				shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenu.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery67314_activity_title);

		// restore app state if any
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

		// Must be set before the adapter is attached, because getItem hands this loader to each
		// fragment it creates.
		imageLoader = ImageLoader.getInstance(this);

		// register broadcast listener
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperChangeReceiver, intentFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		pager = findViewById(R.id.pager);
		// Converts a 16 dp gap between pages to pixels; at a density of 2.0 that is 32 px.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		if (restoreIndexEnabled) {
			Bundle intentParams = getIntent().getExtras();

			// The launching intent may choose the first page through "index_position"; a missing
			// extra or -1 leaves the pager on page 0, with no scroll animation.
			int index = (intentParams != null ? intentParams.getInt("index_position", -1) : -1);

			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}

        // The same placement is loaded again from onDelayedAdLoad.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Uses the same key and default as onCreate, so both restore paths agree.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Written under the key that onCreate and onRestoreInstanceState read.
		if (savedInstanceState != null) savedInstanceState.putBoolean("CaptionState", captionsVisible);
	}
	
	@Override
	protected boolean isParentReachable() {
		return navigationHelper.canNavigateUp(this, "material");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * ViewPager.OnPageChangeListener
	 */

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		// Refresh captions on the current and the next page
		refreshFragmentAt(position, captionsVisible, false);
		// Both the page being dragged and the one coming into view get the current caption state
		// while scrolling.
		refreshFragmentAt(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		// Do nothing
	}

	@Override
	public void onPageSelected(int position) {
		// Reset zooming on the previous page
		pager.zoomedView = null;

		// Refresh captions
		refreshFragmentAt(position, captionsVisible, false);
	}
	
    @Override
	protected boolean isDetailActivity() {
    	return true;
    }

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery67314_activity_title);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

    @Override
	public String[] getParentClassNamesArray() {
    	// The list of parent activity class names comes from a resource array.
    	return getResources().getStringArray(R.array.activity_000_classes);
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in onCreate.
		unregisterReceiver(wallpaperChangeReceiver);
	}

	private Intent buildShareIntent(int index) {
		// Copies the asset to the internal files directory, named with the current milliseconds
		// plus the asset's extension (for example 12345 and ".jpg" give "12345.jpg"). It then
		// wraps the copy in a provider URI with authority package name + ".provider". It returns
		// null when sharing is off, the asset path is empty or any step throws.
		Intent result = null;
		if (shareEnabled) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");

			String assetPath = getPhotoAssetPath(index);
			if (!"".equals(assetPath)) {
				String extension = assetPath.substring(assetPath.lastIndexOf("."));
				String fileName = System.currentTimeMillis() + extension;
				File file = new File(getFilesDir(), fileName);
				InputStream in = null;
				OutputStream out = null;
				try {
					in = getAssets().open(assetPath);
					byte[] buf = new byte[1024];
					out = new FileOutputStream(file);

					int len;
					// Copies in 1024-byte chunks until read returns 0 or -1.
					while ((len = in.read(buf, 0, 1024)) > 0) {
						out.write(buf, 0, len);
					}
					// Closing here ends the write before the URI is made; the finally block
					// repeats the closes for the failure path.
					out.close();
					in.close();
					Uri uri = FileProviderWrapper.getUriForFile(
							getApplicationContext(),
							getPackageName() + ".provider", file);
					// The read grant lets the chosen app open the content URI.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					result = shareIntent;
				} catch (Exception e) {
					// A failed copy is deleted and result stays null, so callers start nothing.
					file.delete();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
					}
				}
			}
		}
		return result;
	}

	private Intent createShareChooser(int index) {
		// Returns null whenever buildShareIntent does; both callers check for null before
		// startActivity.
		Intent result = null;
		if (shareEnabled) {
			Intent shareIntent = buildShareIntent(index);
			if (shareIntent != null) {
				result = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return result;
	}

	private String getPhotoAssetPath(int index) {
		// Returns an empty string for an out-of-range index or a blank array entry; every caller
		// treats that as nothing to do.
		String result = "";
		String [] photoFiles = getResources().getStringArray(R.array.Gallery67314_photo_files);
		if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
			result = "Gallery67314/gallery_0/" + photoFiles[index];
		}
		return result;
	}

	private void setAsWallpaper(int index) {
		if (wallpaperEnabled) {
			// From API 9, or when FallbackHelper prefers a chooser, the attach-data chooser path
			// is used; older systems write the asset straight to the wallpaper.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.prefersChooser()) {
				setPictureAs(index);
			} else {
				String assetPath = getPhotoAssetPath(index);
				if (!"".equals(assetPath)) {
					try {
						// Set before setStream so the wallpaper-changed broadcast finds the flag
						// and shows the toast.
						wallpaperPending = true;
						InputStream imageInputStream = getResources().getAssets().open(assetPath);
						try {
							WallpaperManager.getInstance(this).setStream(imageInputStream);
						} finally {
							// Closed in the finally block whether or not setStream throws.
							imageInputStream.close();
						}

						AnalyticsTracker.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper", assetPath);
						AnalyticsTracker.trackAction(getActivityTypeForAnalytics(), "Set as wallpaper");

					} catch (IOException e) {
						// A failed write clears the flag so a later unrelated change shows no
						// toast.
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	private void setPictureAs(int index) {
		if (wallpaperEnabled) {
			String assetPath = getPhotoAssetPath(index);
			if (!"".equals(assetPath)) {
				Uri attachmentUri = null;

				// Copy image to the Pictures folder before creating the Intent
				attachmentUri = copyToPictures(index, wallpaperEnabled);
				File tempFile = new File(attachmentUri.getPath());

				// The chooser receives a MediaStore content URI for the copy rather than its file
				// path.
				attachmentUri = getMediaStoreUri(this, tempFile);

				if (attachmentUri != null) {
					Intent launchIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					launchIntent.setDataAndType(attachmentUri, "image/*");
					// The MIME type is also sent as a plain "mimeType" extra alongside
					// setDataAndType.
					launchIntent.putExtra("mimeType", "image/*");
					launchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// Read and write grants are given to whichever handler the user picks.
					launchIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent chooser = Intent.createChooser(launchIntent, getString(R.string.set_as_chooser_title));
					// The chooser is launched in a new task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					AnalyticsTracker.trackEvent(getActivityTypeForAnalytics(), "Set picture as", assetPath);
					AnalyticsTracker.trackAction(getActivityTypeForAnalytics(), "Set picture as");

					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						// When no activity handles attach-data, a fallback is opened if there is
						// one; otherwise the code falls through to a direct wallpaper write.
						if (FallbackHelper.hasFallback()) {
							FallbackHelper.openFallback(this);
						} else {
							// No "set as" handler: set the wallpaper directly from the asset
							try {
								try {
									wallpaperPending = true;
									InputStream imageInputStream = getResources().getAssets().open(assetPath);
									try {
										WallpaperManager.getInstance(this).setStream(imageInputStream);
									} finally {
										imageInputStream.close();
									}

									AnalyticsTracker.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper", assetPath);
									AnalyticsTracker.trackAction(getActivityTypeForAnalytics(), "Set as wallpaper");
								} catch (IOException ioe) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							} catch (NullPointerException npe) {
								// ignored
							}
						}
					}
				}
			}
		}
	}

	private Uri copyToPictures(int index, boolean isWallpaper) {
		Uri attachmentUri = null;

		String wallpaperAssetPath = getPhotoAssetPath(index);
		if (!"".equals(wallpaperAssetPath)) {
			attachmentUri = Uri.parse(wallpaperAssetPath);
			if (attachmentUri != null) {
				File fileToAttach = null;
				String originalFileName = attachmentUri.getLastPathSegment();
				String fileNameBase = originalFileName;
				// The extension includes the dot and is taken from the last '.' in the asset's
				// file name.
				String fileExtension = originalFileName.substring(originalFileName.lastIndexOf("."));
				if (isWallpaper) {
					if (originalFileName == null || "".equals(originalFileName)) {
						fileNameBase = "wallpaper";
						fileExtension = ".jpg";
					} else {
						fileNameBase = "wallpaper";
						fileExtension = originalFileName.substring(originalFileName.lastIndexOf("."));
					}
				} else {
					if (originalFileName == null || "".equals(originalFileName)) {
						fileNameBase = "image";
						fileExtension = ".jpg";
					}
				}

				File targetDirectory;

				// From API 8 the public Pictures directory is used; older systems build the same
				// path under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					targetDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Cross Wallpapers");
				} else {
					targetDirectory = new File(Environment.getExternalStorageDirectory() +
							File.separator + "Pictures" + File.separator + "Cross Wallpapers");
				}

				if (!targetDirectory.exists()) {
					// mkdirs creates any missing parent directories as well.
					targetDirectory.mkdirs();
				}

				String uniqueFileUri = targetDirectory.getAbsolutePath();
				if (uniqueFileUri != null) {
					uniqueFileUri = buildUniqueFileUri(uniqueFileUri, fileNameBase, fileExtension);
				}
				if (uniqueFileUri != null) {
					attachmentUri = Uri.parse(uniqueFileUri);
					if (attachmentUri != null) {
						fileToAttach = new File(attachmentUri.getPath());
					}
				} else {
					attachmentUri = null;
				}

				if (fileToAttach != null) {
					try {
						// openFd needs the asset stored uncompressed in the package; otherwise it
						// throws an IOException, which is caught below.
						AssetFileDescriptor assetFd = getResources().getAssets().openFd(wallpaperAssetPath);
						copyAssetToFile(assetFd, fileToAttach);

						// Ask the media scanner to index the new file
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, attachmentUri));
					} catch (IOException e) {
						e.printStackTrace();
						// A failed copy is deleted so no partial image is left in Pictures.
						fileToAttach.delete();
					}
				}
			}
		}

		return attachmentUri;
	}

	private static Uri getMediaStoreUri(Context context, File imageFile) {

		// Looks up the image by its absolute path in the DATA column and returns its content URI
		// with the id appended (id 42 gives .../images/media/42). If there is no row but the file
		// exists, it inserts one with only DATA set and returns that URI; otherwise it returns
		// null.
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);

		try {
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.MediaColumns._ID));
				return Uri.withAppendedPath(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						String.valueOf(id));
			} else if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		} finally {
			// The cursor is closed on every return path, including the early ones.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	private static String buildUniqueFileUri(String baseDirectory, String fileNameBase, String fileExtension) {
		String uniqueFileName = fileNameBase + fileExtension;
		File file = new File(baseDirectory, uniqueFileName);

		int i = 0;
		while (file.exists()) {
			++i;
			uniqueFileName = fileNameBase + i + fileExtension;
			file = new File(baseDirectory, uniqueFileName);
		}

		return "file://" + baseDirectory + File.separator + uniqueFileName;
	}

	private void ensureStoragePermissionThenSetWallpaper() {
		// Both the rationale dialog and the direct request use code 2, so either result reaches
		// the first case of onRequestPermissionsResult.
		storagePermissionRequestCode = PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE;
		// Can we write to shared storage?
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Explain to the user why we need to write to storage
				showPermissionRationale(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The Cancel button gets this same listener but fails this check, so
						// cancelling requests nothing and no wallpaper is set.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery67314_Content.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									storagePermissionRequestCode);
						}
					}
				});
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
			}
		} else {
			// Permission has already been granted
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	/** Copies the asset to the given file, overwriting if existing */
	private static void copyAssetToFile(
			AssetFileDescriptor assetFileDescriptor, File dest)
					throws IOException {
		OutputStream out = null;
		InputStream in = null;
		try {
			in = new BufferedInputStream(
					assetFileDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));
			// Copies in 8 KB chunks until end of stream; dest is truncated first, so any existing
			// file is overwritten.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException io) {
			io.printStackTrace();
			// The error is printed, then rethrown so the caller can delete the partial file.
			throw io;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException io) {
				io.printStackTrace();
				throw io;
			}
		}
	}

	private void showPermissionRationale(String rationale, DialogInterface.OnClickListener listener) {
		// OK and Cancel share one listener, which tells them apart by the button argument.
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(rationale)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.create()
				.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE: {
				// Granted only if the results are non-empty and the first one is PERMISSION_GRANTED
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// The page used is the one showing when the result arrives; a denied or empty
					// result does nothing.
					setAsWallpaper(pager.getCurrentItem());
				}
				// Handled requests return here without reaching the superclass.
				return;
			}
			default: {
				// Other requests
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	/**
	 * Assigned in onCreate and passed to every page fragment by getItem.
	 */
	private ImageLoader imageLoader = null;

}
