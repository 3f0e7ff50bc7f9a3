/*
 * Sets up a HybridWebPage for a fragment's page: it enables universal access from file URLs,
 * builds the loading_view overlay and sits between MyWebView's start, finish and error events and
 * the caller's listeners. A start updates mPageUrl, clears mErrorFlag and shows loading when
 * mIsShowloading is set; a finish hides loading unless mErrorFlag is set; an error stops the view
 * and shows the error panel, whose tap reloads mUrl. mUrl holds only what setUrl stored, so retry
 * does nothing until it is called.
 */
package net.zalvavik.web;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import net.zalvavik.R;

/**
 * The page of a BaseFragment: its url, the web loading view (loading_view) with its loading and
 * error states, the cache mode, and the page start/finish/error listeners.
 */
public class WebPageClient extends HybridWebPage {

	public interface WebClientCallBack {
		void thirdLogin(int loginType, String url);
	}

	private String mUrl;
	private boolean mErrorFlag;
	private final RequestLoadingWeb mRequestLoading;
	private WebClientCallBack mWebClientCallBack;
	private MyWebView.OnPageStartListener mStartListener;
	private MyWebView.OnPageFinishedListener mFinishedListener;
	private MyWebView.OnErrorListener mErrorListener;

	public WebPageClient(View rootView, MyWebView webView, Context context,
			WebActionCallBack actionCallback) {
		super(context, webView, actionCallback);
		// The pages are assets (file://) that read their lists from the app's server.
		mWebSettings.setAllowUniversalAccessFromFileURLs(true);
		mRequestLoading = new RequestLoadingWeb(rootView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry from the error view reloads the current url.
				if (!TextUtils.isEmpty(mUrl)) {
					loadUrl(mUrl, true);
				}
			}
		});
		webView.setOnPageStartListener(new MyWebView.OnPageStartListener() {
			@Override
			public void onPageStart(WebView view) {
				// A link followed inside the page changes the page the bridge serves.
				mPageUrl = view.getUrl();
				// A new load resets the flag, so a page loaded after a failure hides the overlay
				// again on finish.
				mErrorFlag = false;
				if (mIsShowloading) {
					showRequestLoading();
				}
				if (mStartListener != null) {
					mStartListener.onPageStart(view);
				}
			}
		});
		webView.setOnPageFinishedListener(new MyWebView.OnPageFinishedListener() {
			@Override
			public void onPageFinished(WebView view) {
				// After an error the error view stays.
				if (mErrorFlag) {
					return;
				}
				hideRequestLoading();
				if (mFinishedListener != null) {
					mFinishedListener.onPageFinished(view);
				}
			}
		});
		webView.setOnErrorListener(new MyWebView.OnErrorListener() {
			@Override
			public void onError(WebView view) {
				// Runs before the caller's listener, so loading is already stopped and the error
				// panel shown when the caller hears of it.
				loadWebToError();
				if (mErrorListener != null) {
					mErrorListener.onError(view);
				}
			}
		});
	}

	public void setWebClientCallBack(WebClientCallBack callBack) {
		mWebClientCallBack = callBack;
	}

	public void setOnPageStartLinstener(MyWebView.OnPageStartListener listener) {
		mStartListener = listener;
	}

	public void setPageOnFinishedListener(MyWebView.OnPageFinishedListener listener) {
		mFinishedListener = listener;
	}

	public void setOnErrorListener(MyWebView.OnErrorListener listener) {
		mErrorListener = listener;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	/** true: use the cache when it has the page; false: always load afresh. */
	public void openCache(boolean open) {
		mWebSettings.setCacheMode(open ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
	}

	public boolean inLoading() {
		// Reports MyWebView's own load flag, not the overlay; RequestLoadingWeb.isLoadingShow
		// tells whether the loading panel is on screen.
		return mWebView.isInLoading();
	}

	public void setErrorFlag(boolean error) {
		// true makes the next finish leave the overlay as is; the next page start clears it.
		mErrorFlag = error;
	}

	/** Stops the page and shows the error view, whose tap retries the url. */
	public void loadWebToError() {
		// The flag is set before stopping, so a finish that still reaches the listener returns
		// without hiding the error panel.
		mErrorFlag = true;
		stopLoading();
		mRequestLoading.statuesToError();
	}

	public void stopLoading() {
		mWebView.stopLoading();
	}

	public void hideScrollBar() {
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
	}

	public RequestLoadingWeb getRequestLoading() {
		return mRequestLoading;
	}

	@Override
	public void showRequestLoading() {
		// The text is the string resource requestloading_loading, read through the page's Context.
		mRequestLoading.statuesToInLoading(getContext().getString(R.string.requestloading_loading));
	}

	@Override
	public void hideRequestLoading() {
		mRequestLoading.statuesToNormal();
	}

	/**
	 * The loading view over the page (loading_view): hidden, loading with a text
	 * (RequestInLoading, RequestLoadingProgressText) or the error state (RequestError).
	 */
	public static class RequestLoadingWeb {
		private final View mView;
		private final View mInLoading;
		private final TextView mText;
		private final View mError;

		/**
		 * Views are found once under loading_view; the whole error panel, not one button, is the
		 * retry target.
		 */
		RequestLoadingWeb(View rootView, View.OnClickListener retryListener) {
			mView = rootView.findViewById(R.id.loading_view);
			mInLoading = mView.findViewById(R.id.RequestInLoading);
			mText = (TextView) mView.findViewById(R.id.RequestLoadingProgressText);
			mError = mView.findViewById(R.id.RequestError);
			mError.setOnClickListener(retryListener);
			// Starts hidden whatever the layout declares.
			statuesToNormal();
		}

		public void statuesToInLoading(String text) {
			mText.setText(text);
			mError.setVisibility(View.GONE);
			mInLoading.setVisibility(View.VISIBLE);
			mView.setVisibility(View.VISIBLE);
		}

		public void statuesToError() {
			// The loading panel is hidden before the root shows, so the error panel is the only
			// one visible.
			mInLoading.setVisibility(View.GONE);
			mError.setVisibility(View.VISIBLE);
			mView.setVisibility(View.VISIBLE);
		}

		public void statuesToNormal() {
			mView.setVisibility(View.GONE);
		}

		public boolean isLoadingShow() {
			// Both checks are needed because hiding only sets the root GONE and leaves mInLoading
			// VISIBLE from the last loading call.
			return mView.getVisibility() == View.VISIBLE
					&& mInLoading.getVisibility() == View.VISIBLE;
		}
	}
}
