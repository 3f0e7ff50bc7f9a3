/*
 * A pager page built by newInstance. The url is stored in the fragment's argument Bundle, and
 * onCreateView loads it into the layout's ImageView through the shared image loader.
 */
package net.zalvavik.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.zalvavik.R;
import net.zalvavik.ZalvavikApplication;

/**
 * One page of ImageDetailActivity's pager: shows the picture at one url.
 */
public class ImageDetailFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "extra_image_data";

	/**
	 * The url goes into the arguments, not a field, because arguments are kept when the system
	 * recreates the fragment.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
		// getArguments() is null for a fragment not made by newInstance, so this line depends on
		// that factory.
		ZalvavikApplication.getImageLoader().displayImage(
				getArguments().getString(IMAGE_DATA_EXTRA), imageView);
		return v;
	}
}
