/*
 * Connects a web page shown in a MyWebView to the native screen around it. It builds title-bar,
 * new-message and native loading holders from the root view, attaches page-start, page-finish and
 * error listeners to a WebPageClient, and passes those events and third-party login requests on to
 * the IMessageCallback host. JavaScript actions arrive through jsActionCallBack, which hands them
 * to the host; commonJsActionCallBack applies the shared ones (title, loading bars, page finish)
 * to the views. The WebPageClient and native loading holder exist only when the host supplies a
 * web view at construction, and loadUrl, onBackPressed and the loading helpers rely on them.
 */
package net.zalvavik.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import net.zalvavik.R;
import net.zalvavik.android.lib.util.network.NetworkProxy;
import net.zalvavik.model.ChangeTitleBean;
import net.zalvavik.model.PageJumpBean;
import net.zalvavik.parser.web.CustomDialogParser;
import net.zalvavik.utils.LoadingBarParser;
import net.zalvavik.utils.NewMsgHolder;
import net.zalvavik.utils.RequestLoadingNative;
import net.zalvavik.utils.TitlebarHolder;

public class MessageUtils implements WebActionCallBack{
	public static final String TAG = MessageUtils.class.getSimpleName();
	private TitlebarHolder mTitlebarHolder;
	private NewMsgHolder mNewMsgHolder;
	protected final PageJumpBean mPageJump;
	private final Context mContext;
	private final IMessageCallback mCallback;
    public boolean mIsEditHistory = false;
    public WebPageClient mWebPageClient;
    public RequestLoadingNative mRequestLoadingNative;

    /**
     * Host contract: supplies the web view and the URL to load, and receives the page, network,
     * error, login and JS action events relayed by this class.
     */
    public interface IMessageCallback {
        MyWebView findWebView();

        void onThirdLogin(int loginType, String url);

        void onNetworkChange();

        void jsActionCallBack(String actionFlag, Object o);

        void onErrorOperation();

        void onPageFinishOperation();

        void onPageStartOperation();

        String getRealUrl();
    }

    public TitlebarHolder getTitlebarHolder() {
        return mTitlebarHolder;
    }

    public NewMsgHolder getNewMsgHolder() {
        return mNewMsgHolder;
    }

	/**
	 * Title-bar and new-message holders are always created; the page client, its login callback
	 * and the native loading holder are created only if findWebView returns non-null, so the
	 * callback must already find its web view when this constructor runs.
	 */
	public MessageUtils(Context context, View rootView, IMessageCallback callback, PageJumpBean pageJump){
        mContext = context;
        mCallback = callback;
        mPageJump = pageJump;
        mTitlebarHolder = new TitlebarHolder(rootView);
        mNewMsgHolder = new NewMsgHolder(rootView);
        MyWebView webView = mCallback.findWebView();
        if(webView != null){
            mWebPageClient = new WebPageClient(rootView, webView, context, this);
            mWebPageClient.setWebClientCallBack(webClientCallBack);
            mRequestLoadingNative = new RequestLoadingNative(rootView);
            init(context);
        }
	}

	private void init(Context context) {
		// Lifecycle listeners are attached only when the title bar has a right button; without
		// one, start, finish and error events never reach the host and the web loading bar is not
		// hidden on finish.
		if(mTitlebarHolder.mRightBtn != null) {
            mWebPageClient.setOnPageStartLinstener(new MyWebView.OnPageStartListener() {

				@Override
				public void onPageStart(WebView view) {
					// Greys out the right button while the page loads; nothing in this class calls
					// disableTitle(false) to re-enable it.
					disableTitle(true);
                    mCallback.onPageStartOperation();
				}
			});
            mWebPageClient.setPageOnFinishedListener(mPageFinishListener);
            mWebPageClient.setOnErrorListener(mErrorListener);
		}
	}

    /**
     * Asks the host for the URL on every call, stores it on the page client and loads it after
     * openCache(false); a null or empty URL shows the error page instead.
     */
    public void loadUrl() {
        mWebPageClient.setUrl(mCallback.getRealUrl());
        String url = mWebPageClient.getUrl();
        mWebPageClient.openCache(false);
        if (!TextUtils.isEmpty(url)) {
            mWebPageClient.loadUrl(url, true);
        } else {
            mWebPageClient.loadWebToError();
        }
    }
	
	/**
	 * Listens on the context given to the constructor, so unregisterReceiver must run on that same
	 * instance.
	 */
	public void registNetinfoReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		// 添加网络连接状态变化action
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);	
		// 注册接收器
		mContext.registerReceiver(connectionReceiver, intentFilter);
	}
	
	/**
	 * Context.unregisterReceiver throws IllegalArgumentException if the receiver is not currently
	 * registered, so call this only after registNetinfoReceiver.
	 */
	public void unregisterReceiver(){
		// 注销接收器
		mContext.unregisterReceiver(connectionReceiver);
	}
	
	/**
	 * Turns an in-progress load into the error page; does nothing when there is no page client or
	 * nothing is loading.
	 */
	public void stopLoad2Error(){
        if(mWebPageClient != null) {
            if (mWebPageClient.inLoading()) {
                mWebPageClient.loadWebToError();
            }
        }
	}
	
	private WebPageClient.WebClientCallBack webClientCallBack = new WebPageClient.WebClientCallBack() {

		@Override
		public void thirdLogin(int loginType, String url) {
            mCallback.onThirdLogin(loginType, url);
		}
	};
	
	@Override
	public void jsActionCallBack(String actionFlag, Object obj){
        mCallback.jsActionCallBack(actionFlag, obj);
	}

    public MyWebView.OnPageFinishedListener mPageFinishListener = new MyWebView.OnPageFinishedListener() {

		@Override
		public void onPageFinished(WebView view) {
			// Hides the web loading bar and clears the page client's error flag before notifying
			// the host, so the host sees the cleared state.
			hideWebLoading();
            mWebPageClient.setErrorFlag(false);
            mCallback.onPageFinishOperation();
		}
	};
	
	private MyWebView.OnErrorListener mErrorListener = new MyWebView.OnErrorListener() {
		
		@Override
		public void onError(WebView view) {
            // After an error the right button stays disabled and the host decides what to show.
            disableTitle(true);
            mCallback.onErrorOperation();
		}
	};
	
	/**
	 * obj must be the type the matching parser produced (ChangeTitleBean, LoadingData or String),
	 * because each branch casts without checking; flags not matched here have no effect.
	 */
	public void commonJsActionCallBack(String actionFlag, Object obj){
		if ("changetitle".equals(actionFlag) && mTitlebarHolder.mTitleTextView != null) {
			ChangeTitleBean changeTitle = (ChangeTitleBean) obj;
			if(changeTitle.getTitle() != null){
				mTitlebarHolder.mTitleTextView.setText(changeTitle.getTitle());
			}
			// Right-button values other than "show" or "hidden", or a title bar without a right
			// button, leave visibility unchanged.
			if("show".equals(changeTitle.getRightBtn()) && mTitlebarHolder.mRightBtn != null){
				mTitlebarHolder.mRightBtn.setVisibility(View.VISIBLE);
			} else if("hidden".equals(changeTitle.getRightBtn()) && mTitlebarHolder.mRightBtn != null){
				mTitlebarHolder.mRightBtn.setVisibility(View.GONE);
			}
		}
		if("retry".equals(actionFlag)){
			mWebPageClient.getRequestLoading().statuesToError();
		}
		if ("loadingbar".equals(actionFlag)) {
			LoadingBarParser.LoadingData loadingBarData = (LoadingBarParser.LoadingData) obj;
			// With no content only the command counts: SHOW uses the native holder with its
			// default text, HIDE hides it. With content, BLOCK targets the native holder and
			// NONBLOCK the web loading bar, e.g. cmd SHOW, type NONBLOCK, content "x" calls
			// showWebLoading("x").
			if(TextUtils.isEmpty(loadingBarData.mContent)){
				if(loadingBarData.mCmd.equals(LoadingBarParser.CMD.SHOW)){
					showNativeLoading();
				}else if(loadingBarData.mCmd.equals(LoadingBarParser.CMD.HIDE)){
					hideNativeLoading();
				}
			}else{
				if(loadingBarData.mCmd.equals(LoadingBarParser.CMD.HIDE)){
					if(loadingBarData.mType.equals(LoadingBarParser.TYPE.BLOCK)){
						hideNativeLoading();
					}else if(loadingBarData.mType.equals(LoadingBarParser.TYPE.NONBLOCK)){
						hideWebLoading();
					}
				}else if(loadingBarData.mCmd.equals(LoadingBarParser.CMD.SHOW)){
					if(loadingBarData.mType.equals(LoadingBarParser.TYPE.BLOCK)){
						showNativeLoading(loadingBarData.mContent);
					}else if(loadingBarData.mType.equals(LoadingBarParser.TYPE.NONBLOCK)){
						showWebLoading(loadingBarData.mContent);
					}
				}
			}
		}
		if ("dialog".equals(actionFlag)) {
			CustomDialogParser.CustomDialogData data = (CustomDialogParser.CustomDialogData) obj;
		}
        if ("page_finish".equals(actionFlag)) {
            String data = (String) obj;
            // Only the exact payload "HIDE_LOADING" marks the web view as finished and successful;
            // any other string is ignored.
            if (!TextUtils.isEmpty(data) && "HIDE_LOADING".equals(data)) {
                mWebPageClient.getWebView().pageFinish();
                mWebPageClient.getWebView().pageSuccess();
            }
        }
	}
	
	/**
	 * With no page-jump bean the current title text is left as it is.
	 */
	public void commonTitle() {
		if (mPageJump != null) {
			mTitlebarHolder.mTitleTextView.setText(mPageJump.getTitle());
		}
	}
	/**
	 * 显示原生加载loading
	 */
	private void showNativeLoading() {
		mRequestLoadingNative.statuesToInLoading("请稍候...");
	}
	
	/**
	 * 显示指定原生加载loading
	 */
	private void showNativeLoading(String showText) {
		mRequestLoadingNative.statuesToInLoading(showText);
	}
	
	/**
	 * 隐藏原生加载loading
	 */
	private void hideNativeLoading() {
		mRequestLoadingNative.statuesToNormal();
	}
	
	/**
	 * 显示加载网页loading
	 */
	private void showWebLoading(String showText) {
        mWebPageClient.getRequestLoading().statuesToInLoading(showText);
	}
	
	public void hideWebLoading() {
        mWebPageClient.getRequestLoading().statuesToNormal();
	}
	
	/**
	 * true disables the right button and tints it with the disabled colour, false re-enables it in
	 * white; expects the title bar to have a right button.
	 */
	public void disableTitle(boolean disabled){
		if (disabled) {
			mTitlebarHolder.mRightBtn.setEnabled(false);
			mTitlebarHolder.mRightBtn.setTextColor(mContext.getResources()
					.getColor(R.color.wb_btn_disable));
		} else {
			mTitlebarHolder.mRightBtn.setEnabled(true);
			mTitlebarHolder.mRightBtn.setTextColor(mContext.getResources()
					.getColor(R.color.white));
		}
	}
	
	public void setTitle(String title){
		mTitlebarHolder.mTitleTextView.setText(title);
	}


    /**
     * 拦截后退键处理
     *
     * @return 是否处理
     * */
    public boolean onBackPressed() {
        boolean handled = false;
        // Loading stops in every case. Without a page-jump bean the key is never consumed, and
        // only a visible web loading bar is hidden; with one, it is consumed only when web history
        // allows going back.
        mWebPageClient.stopLoading();
        if (mPageJump == null) {
            if (mWebPageClient.getRequestLoading().isLoadingShow()) {
                mWebPageClient.getRequestLoading().statuesToNormal();
            }
        } else {
            if (mWebPageClient.webCanGoBack()) {
                mWebPageClient.webGoBack();
                handled = true;
            }
        }
        return handled;
    }

	/**
	 * 监听网络状态
	 */
	BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// Only a lost connection notifies the host; regaining the network does not.
				if (!NetworkProxy.judgeNetworkIsConnected(context)) {// 无网络
                    mCallback.onNetworkChange();
				} 
			}
		}
	};
}
