/*
 * Builds a photo page from its arguments Bundle. newInstance stores the asset path, the texts and
 * the caption flag there. onCreateView reads them to fill the views and start the image load.
 * updateCaptions writes the new flag back into the same Bundle. Keeping the flag in the arguments
 * lets it survive when the system recreates the fragment, which restores arguments but not fields.
 */
package com.mivorio.dev518376.app501038;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String ASSET_PATH = "assetPath";
	private static final String TITLE = "title";
	private static final String CAPTION = "caption";
	private static final String CAPTIONS_VISIBLE = "captionsVisible";

	private ImageLoader imageLoader;
	private TextView titleView;
	private TextView captionView;

	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
			boolean captionsVisible, ImageLoader loader) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(ASSET_PATH, assetPath);
		args.putString(TITLE, title);
		args.putString(CAPTION, caption);
		args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
		fragment.setArguments(args);
		fragment.imageLoader = loader;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View page = inflater.inflate(R.layout.photo_viewer_page, container, false);
		Bundle args = getArguments();
		titleView = page.findViewById(R.id.photo_title);
		captionView = page.findViewById(R.id.photo_caption);
		titleView.setText(args.getString(TITLE));
		captionView.setText(args.getString(CAPTION));
		// Applies the stored flag now that titleView exists, including a flag set by an earlier
		// updateCaptions.
		showCaptions();

		// Android recreates a page without its loader: it then takes the app's one.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance(getActivity());
		}
		ImageView photo = page.findViewById(R.id.photo);
		String assetPath = args.getString(ASSET_PATH);
		// The tag names the awaited file, so ImageLoadRequest ignores a load that arrives after
		// the view has moved on.
		photo.setTag(assetPath);
		BitmapDrawable drawable = imageLoader.loadDrawable(assetPath, new ImageLoadRequest(photo, assetPath));
		// A cache hit is shown at once and the tag cleared; on a miss the request fills the view
		// later on the main thread.
		if (drawable != null) {
			photo.setImageDrawable(drawable);
			photo.setTag(null);
		}
		// A long press opens the activity's menu.
		registerForContextMenu(photo);
		return page;
	}

	/**
	 * Shows or hides the title and caption. An unforced call that changes nothing does nothing; a
	 * call before the page's view exists is kept for it.
	 */
	public void updateCaptions(boolean visible, boolean forceRefresh) {
		Bundle args = getArguments();
		if (!forceRefresh && args.getBoolean(CAPTIONS_VISIBLE) == visible) {
			return;
		}
		// The flag is stored before it is shown, so it holds even while no view exists.
		args.putBoolean(CAPTIONS_VISIBLE, visible);
		showCaptions();
	}

	private void showCaptions() {
		// Before onCreateView the views are null, and only the stored flag changes.
		if (titleView != null) {
			int visibility = getArguments().getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE;
			titleView.setVisibility(visibility);
			captionView.setVisibility(visibility);
		}
	}
}
