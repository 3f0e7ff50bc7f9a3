/*
 * Looks up the three new-message bar views once from a given root view, so callers reuse the
 * references instead of searching again.
 */
package net.zalvavik.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.zalvavik.R;

/**
 * The new-message bar views (layout new_msg_layout, included as public_new_msg) found in a page's
 * root view; a view the layout lacks stays null.
 */
public class NewMsgHolder {

	/** The whole bar; tapping it opens the messages. */
	public View mNewMsglayout;
	public TextView mMsgCountText;
	public ImageView mCloseImg;

	public NewMsgHolder(View rootView) {
		mNewMsglayout = rootView.findViewById(R.id.public_new_msg);
		// The casts assume text_new_msg is a TextView and close is an ImageView; a different view
		// type under either id throws ClassCastException here.
		mMsgCountText = (TextView) rootView.findViewById(R.id.text_new_msg);
		mCloseImg = (ImageView) rootView.findViewById(R.id.close);
	}
}
