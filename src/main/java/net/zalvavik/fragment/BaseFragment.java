/*
 * Hosts a web page inside a fragment and turns actions reported by the page into native
 * navigation. onCreate reads the "title" and "bean" arguments, and onCreateView inflates the
 * default layout. onActivityCreated then builds the MessageUtils helper over that view and runs
 * the title, new-message and listener hooks in that order. Last, it loads the page if the layout
 * has a content web view. MessageUtils calls back through IMessageCallback for the URL, page start
 * and finish, and script actions. jsActionCallBack handles the flags it knows, then passes every
 * action that gets past its finishing check to the helper's common handler.
 */
package net.zalvavik.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zalvavik.R;
import net.zalvavik.activity.account.EditPassWordActivity;
import net.zalvavik.activity.account.LoginActivity;
import net.zalvavik.model.AlertOkBean;
import net.zalvavik.model.CallBean;
import net.zalvavik.model.PageJumpBean;
import net.zalvavik.utils.NewMsgHolder;
import net.zalvavik.utils.PersistentUtils;
import net.zalvavik.utils.SharePersistentUtil;
import net.zalvavik.utils.TitlebarHolder;
import net.zalvavik.web.MessageUtils;
import net.zalvavik.web.MyWebView;
import net.zalvavik.web.WebPageClient;

/**
 * webview关联继承自此类
 */
public abstract class BaseFragment extends Fragment implements MessageUtils.IMessageCallback,View.OnClickListener{

    /**
     * Created only in loadPageContent during onActivityCreated; the titlebar and new-message
     * accessors and every page callback dereference it, so they depend on that step having run.
     */
    public MessageUtils mMessageUtils;
    protected String mTitle;//Intent传递过来的tab名字
    /**
     * Navigation bean taken from the "bean" argument; its URL becomes mUrl, and the bean itself is
     * handed to MessageUtils when the helper is built.
     */
    protected PageJumpBean mPageJump;
    /**
     * Returned to the helper by getRealUrl; DetailFragment replaces it before reloading to move to
     * a next page.
     */
    protected String mUrl;

    private static final String TAG = "MessageActivity";

    protected TitlebarHolder getTitlebarHolder()
    {
        return mMessageUtils.getTitlebarHolder();
    }
    protected NewMsgHolder getNewMsgHolder()
    {
        return mMessageUtils.getNewMsgHolder();
    }

    private void setUrlToWebView()
    {
        mMessageUtils.loadUrl();
    }
    private void loadPageContent()
    {
        // Needs getView(), so this only works after onCreateView has returned a view; setScrollBar
        // runs straight after, so a subclass can adjust the new helper.
        mMessageUtils = new MessageUtils(getActivity(),getView(),this,mPageJump);
        setScrollBar();
    }
    
    /** 
     * 获取从Intent获取的值
     */
    public void getDataFromIntent()
    {
        // Without arguments, mTitle, mPageJump and mUrl all stay null; a bean whose URL is null
        // also leaves mUrl null.
        if(getArguments()!=null)
        {
            mTitle = getArguments().getString("title");
            mPageJump = (PageJumpBean)getArguments().getSerializable("bean");
            if(mPageJump != null )
            {
                Log.d("MessageActivity--------->>",String.valueOf(mPageJump.getUrl()));
                mUrl = mPageJump.getUrl();
            }
        }
    }
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reading arguments here, before any view exists, makes mPageJump and mUrl ready for
        // onActivityCreated and for a subclass's initTitle.
        getDataFromIntent();
    }
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // setContentView and initVew are the two layout hooks; a layout that should show a page
        // needs the content_webview id, because findWebView looks it up.
        View view = setContentView(inflater,container,savedInstanceState);
        initVew(view);
        return view;
    }
    
    protected View setContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.pagetype_title_webview, container, false);
    }
    
    protected void initVew(View view)
    {
        
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The helper must exist before setCustomTitle, initTitle, initNewMsg and initListener,
        // since each reaches the titlebar or message holders through it.
        loadPageContent();
        setCustomTitle();
        initTitle();
        initNewMsg();
        initListener();
        //在此处再初始化webview
        if(findWebView() != null)
        {
            // Skipped when the layout has no content_webview, so a subclass with its own layout
            // loads nothing here.
            setUrlToWebView();
        }
    }
    
    public void setScrollBar(){}

    public void setCustomTitle()
    {
        mMessageUtils.commonTitle();
    }
    public void initTitle(){
        // Tab pages always show the right button; DetailFragment overrides this to show it only
        // when the bean asks for refresh.
        getTitlebarHolder().mRightBtn.setVisibility(View.VISIBLE);
    }

    public void initNewMsg(){}
    public void initListener(){
        // All four views share onClick below, which picks a branch from the clicked view's id.
        getTitlebarHolder().mLeftBtn.setOnClickListener(this);
        getTitlebarHolder().mRightBtn.setOnClickListener(this);
        getNewMsgHolder().mNewMsglayout.setOnClickListener(this);
        getNewMsgHolder().mCloseImg.setOnClickListener(this);
    }

    @Override
    public MyWebView findWebView()
    {
        // Returns null instead of casting when the id is missing from the layout; getView() must
        // already be set, so this only works after onCreateView.
        return getView().findViewById(
                R.id.content_webview) == null ? null : (MyWebView) getView().findViewById(R.id.content_webview);
    }

    @Override
    public String getRealUrl()
    {
        return mUrl;
    }

    @Override
    public void onErrorOperation()
    {
    }

    @Override
    public void onPageStartOperation()
    {
        // Keeps the right button from being pressed while a page is loading.
        getTitlebarHolder().mRightBtn.setEnabled(false);
    }
    @Override
    public void onNetworkChange()
    {
    }
    @Override
    public void onThirdLogin(int loginType, String url)
    {
    }
    @Override
    public void onPageFinishOperation()
    {
        mMessageUtils.disableTitle(false); 
    }
    
    @Override
    public void jsActionCallBack(String actionFlag, Object obj)
    {
        // Drops script actions once the host activity is finishing, so no transaction or activity
        // start is attempted; the common handler is skipped as well.
        if(getActivity()!=null && getActivity().isFinishing())
        {
            return;
        }
        //跳转到别的页面
        if("loadpage".equals(actionFlag)&&(obj != null && obj instanceof PageJumpBean))
        {
            PageJumpBean pageJumpBean = (PageJumpBean)obj;
            DetailFragment detailFragment = DetailFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putSerializable("bean", pageJumpBean);
            detailFragment.setArguments(bundle);
            if(getFragmentManager()!=null)
            {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.home_midLayout, detailFragment,"DETAILFT");
                ft.addToBackStack(null);
                ft.commit();
            }
            
        }
        else if(getActivity() != null && actionFlag.equals("editpassword"))
        {
            Intent intent = new Intent();
            intent.setClass(this.getActivity(), EditPassWordActivity.class);
            startActivity(intent);
        }
        else if(getActivity() != null && actionFlag.equals("loginout"))
        {
            // Clears auto-login before opening the login screen, and finishes the host activity so
            // back cannot return to it.
            PersistentUtils.saveAutoLogin(getActivity(),false);// 退出了，就是说自动登陆此时为false
            Intent intent = new Intent();
            intent.setClass(this.getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
        else if(getActivity() != null && actionFlag.equals("alertok")){
            // With "alertok" the object is cast to AlertOkBean; confirming the dialog opens its
            // URL as a new DetailFragment, and cancelling only closes the dialog.
            final AlertOkBean alertokbean = (AlertOkBean)obj;
            new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(
                    android.R.drawable.ic_dialog_info).setMessage(
                    alertokbean.getText()).setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            // Refresh and showback are both false, so the pushed DetailFragment
                            // hides its right button.
                            PageJumpBean pageJumpBean = new PageJumpBean();
                            pageJumpBean.setRefresh(false);
                            pageJumpBean.setShowback(false);
                            pageJumpBean.setUrl(alertokbean.getUrl());
                            DetailFragment detailFragment = DetailFragment.newInstance();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bean", pageJumpBean);
                            detailFragment.setArguments(bundle);
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.replace(R.id.home_midLayout, detailFragment,"DETAILFT");
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    }).setNegativeButton("取消", null).show();

        }else if(getActivity() != null && actionFlag.equals("call")){
            CallBean cb = (CallBean) obj;
            // ACTION_DIAL only opens the dialer prefilled with the number; the user still places
            // the call.
            Intent intent = new Intent(Intent.ACTION_DIAL,Uri.fromParts("tel", String.valueOf(cb.getTel()), null));  
            startActivity(intent);
        }
        // Every action reaching this point, handled above or not, also goes to the helper's shared
        // handler.
        mMessageUtils.commonJsActionCallBack(actionFlag, obj);
    }


    public WebPageClient getWebPageClient()
    {
        return mMessageUtils.mWebPageClient;
    }
    

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        // The left button steps back in the fragment stack; the right button and the close icon
        // both hide the new-message bar and store "isClose" as true.
        switch (v.getId())
        {
            case R.id.title_left_btn:
                this.onBackPressed();
                break;
            case R.id.title_right_btn:
            case R.id.close:
                getNewMsgHolder().mNewMsglayout.setVisibility(View.GONE);
                SharePersistentUtil.saveSharePersistent(getActivity(), "isClose",true);
                break;
            default:
                break;
        }
        
    }
    
    protected void onBackPressed()
    {
        // Pops one entry only when the stack is non-empty; on an empty stack the button does
        // nothing.
        if(getFragmentManager().getBackStackEntryCount() != 0)
        {
            getFragmentManager().popBackStack();
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
