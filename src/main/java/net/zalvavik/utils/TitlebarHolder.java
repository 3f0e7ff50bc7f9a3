/*
 * Looks up the title bar's buttons, centre area, title text and filter views once from a page's
 * root view and exposes them as public fields. findViewById returns null for an id the layout
 * lacks, so callers must null-check fields for bar variants, and the casts throw
 * ClassCastException if an id names a view of another type.
 */
package net.zalvavik.utils;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.zalvavik.R;

/**
 * The title bar views (layout public_title) found in a page's root view; a view the layout lacks
 * stays null.
 */
public class TitlebarHolder {

	public Button mLeftBtn;
	public Button mRightBtn;
	/** The centre area (title or city filter); tapping it picks a city on the city pages. */
	public View mTitlelayout;
	public TextView mTitleTextView;
	public TextView mFilterText;
	public ImageView mFilterImg;

	public TitlebarHolder(View rootView) {
		mLeftBtn = (Button) rootView.findViewById(R.id.title_left_btn);
		mRightBtn = (Button) rootView.findViewById(R.id.title_right_btn);
		mTitlelayout = rootView.findViewById(R.id.title_center_layout);
		mTitleTextView = (TextView) rootView.findViewById(R.id.title_text);
		mFilterText = (TextView) rootView.findViewById(R.id.title_filter_text);
		mFilterImg = (ImageView) rootView.findViewById(R.id.title_filter_btn);
	}
}
