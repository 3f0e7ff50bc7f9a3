/*
 * Drives the loading/error overlay that the screen's layout includes by switching the visibility
 * of its root, loading panel and error panel. The constructors look the views up once, from the
 * Window's decor view or a given root, so the layout must already be in place when one is built;
 * without a TransitionRequestLoading view, mRoot is null and the next lookup fails. mStatus
 * mirrors the last state method called and is what getStatus reports.
 */
package net.zalvavik.utils;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.zalvavik.R;

/**
 * The native loading / error overlay of layout public_native_request_loading, which the screen's
 * layout includes (root TransitionRequestLoading). Status 0: hidden, 1: loading, 2: error.
 */
public class RequestLoadingNative {

	private static final int STATUS_NORMAL = 0;
	private static final int STATUS_LOADING = 1;
	private static final int STATUS_ERROR = 2;

	private final View mRoot;
	private final View mLoadingLayout;
	private final TextView mLoadingText;
	private final View mErrorLayout;
	private final TextView mErrorText;
	private int mStatus = STATUS_NORMAL;

	public RequestLoadingNative(Window window) {
		this(window.getDecorView());
	}

	public RequestLoadingNative(View rootView) {
		this(rootView, null, null);
	}

	/**
	 * @param loadingListener told when the loading panel is tapped; may be null
	 * @param errorListener told when the error's button is tapped (after the error is closed); may
	 *        be null
	 */
	public RequestLoadingNative(Window window, Context context, View.OnClickListener loadingListener,
			View.OnClickListener errorListener) {
		this(window.getDecorView(), loadingListener, errorListener);
	}

	private RequestLoadingNative(View rootView, View.OnClickListener loadingListener,
			final View.OnClickListener errorListener) {
		mRoot = rootView.findViewById(R.id.TransitionRequestLoading);
		mLoadingLayout = mRoot.findViewById(R.id.RequestLoadingLayout);
		mLoadingText = (TextView) mRoot.findViewById(R.id.RequestLoadingText);
		mErrorLayout = mRoot.findViewById(R.id.RequestError);
		mErrorText = (TextView) mRoot.findViewById(R.id.RequestLoadingErrorText);
		if (loadingListener != null) {
			mLoadingLayout.setOnClickListener(loadingListener);
		}
		// The error button is wired even without an errorListener, so tapping it closes the
		// overlay in either case, before the caller's listener runs.
		mRoot.findViewById(R.id.MenuQuitDialogButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statuesToNormal();
				if (errorListener != null) {
					errorListener.onClick(v);
				}
			}
		});
		// The overlay starts hidden whatever the layout declares, and mStatus starts at 0 to
		// match.
		statuesToNormal();
	}

	/** 0 hidden, 1 loading, 2 error. */
	public int getStatus() {
		return mStatus;
	}

	/** Shows the loading panel with the text. */
	public void statuesToInLoading(String text) {
		mLoadingText.setText(text);
		// The other panel is hidden first, so only one of loading and error shows once the root
		// turns visible.
		mErrorLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
		mRoot.setVisibility(View.VISIBLE);
		mStatus = STATUS_LOADING;
	}

	/** Shows the error panel with the text. */
	public void statuesToError(String text) {
		mErrorText.setText(text);
		mLoadingLayout.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.VISIBLE);
		mRoot.setVisibility(View.VISIBLE);
		mStatus = STATUS_ERROR;
	}

	/** Hides the overlay. */
	public void statuesToNormal() {
		// Only the root is hidden; the inner panels keep their visibility until the next state
		// call sets them.
		mRoot.setVisibility(View.GONE);
		mStatus = STATUS_NORMAL;
	}
}
