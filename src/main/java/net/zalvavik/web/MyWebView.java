/*
 * A WebView that installs its own WebViewClient and turns its callbacks into three listener
 * events, tracking mInLoading and mError so each load reports at most one finish. A start sets
 * loading and clears the error; an error clears loading and blocks the finish the engine may still
 * send; pageFinish acts only while loading. Setting another WebViewClient on this view would
 * bypass all of it.
 */
package net.zalvavik.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView the page layouts hold (content_webview). It keeps the load state of its page and
 * reports page start, finish and error to the listeners set on it.
 */
public class MyWebView extends WebView {

	public interface OnPageStartListener {
		void onPageStart(WebView view);
	}

	public interface OnPageFinishedListener {
		void onPageFinished(WebView view);
	}

	public interface OnErrorListener {
		void onError(WebView view);
	}

	private OnPageStartListener mStartListener;
	private OnPageFinishedListener mFinishedListener;
	private OnErrorListener mErrorListener;

	/** A load has started and neither finished nor failed yet. */
	private boolean mInLoading;
	/** The current load failed; a finish reported after an error is not passed on. */
	private boolean mError;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mInLoading = true;
				mError = false;
				if (mStartListener != null) {
					mStartListener.onPageStart(view);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// After an error mError is true, so the finish that follows a failed load is
				// dropped and the error state on screen stays.
				if (!mError) {
					pageFinish();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				mError = true;
				mInLoading = false;
				if (mErrorListener != null) {
					mErrorListener.onError(view);
				}
			}
		});
	}

	/** Stops the load; a stopped load reports no finish. */
	@Override
	public void stopLoading() {
		// Clearing mInLoading makes a later pageFinish for this load do nothing.
		super.stopLoading();
		mInLoading = false;
	}

	/**
	 * Ends the current load and tells the finish listener, once per load.
	 */
	public void pageFinish() {
		// The guard means repeated calls after one start report a single finish; a new start is
		// needed to report again.
		if (mInLoading) {
			mInLoading = false;
			if (mFinishedListener != null) {
				mFinishedListener.onPageFinished(this);
			}
		}
	}

	/** The page says it has loaded correctly: clears the error state. */
	public void pageSuccess() {
		// Only clears mError; it neither restarts loading nor reports a finish.
		mError = false;
	}

	public boolean isInLoading() {
		return mInLoading;
	}

	public void setOnPageStartListener(OnPageStartListener listener) {
		mStartListener = listener;
	}

	public void setOnPageFinishedListener(OnPageFinishedListener listener) {
		mFinishedListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mErrorListener = listener;
	}
}
