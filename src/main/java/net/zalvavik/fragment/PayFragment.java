/*
 * Shows a web page with a title bar holding the app name and a back button, which calls the base
 * onBackPressed. A "loadpage" action carrying a PageJumpBean opens a DetailFragment over the home
 * middle area. Every action, including that one, then goes to the shared common handler.
 */
package net.zalvavik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import net.zalvavik.R;
import net.zalvavik.model.PageJumpBean;

/**
 * Web page fragment that loads whatever URL it was constructed with; the URL is kept in the
 * arguments (under URL), so a fragment the framework recreates loads it again.
 */
public class PayFragment extends BaseFragment {

    public static final String URL = "url";

    /** For the framework when it recreates the fragment. */
    public PayFragment() {
    }

    public PayFragment(String jumpUrl) {
        Bundle args = new Bundle();
        args.putString(URL, jumpUrl);
        setArguments(args);
    }

    @Override
    public String getRealUrl() {
        return getArguments().getString(URL);
    }

    @Override
    public void initTitle() {
        // Does not call super.initTitle, so only these four title settings apply.
        getTitlebarHolder().mTitleTextView.setVisibility(View.VISIBLE);
        getTitlebarHolder().mTitleTextView.setText(R.string.app_name_new);
        getTitlebarHolder().mLeftBtn.setVisibility(View.VISIBLE);
        getTitlebarHolder().mLeftBtn.setBackgroundResource(R.drawable.btn_back_bg);
    }

    @Override
    public void initListener() {
        // Does not call super.initListener, so only the left button gets this fragment as its
        // listener.
        getTitlebarHolder().mLeftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super.onClick is not called, so every id other than the left button does nothing.
        switch (v.getId()) {
        case R.id.title_left_btn:
            super.onBackPressed();
            break;
        default:
            break;
        }

    }

    @Override
    public void jsActionCallBack(String actionFlag, Object obj) {
        // Every action is dropped while the activity is finishing, including the call to the
        // common handler.
        if (getActivity().isFinishing()) {
            return;
        }

        // The instanceof check guards the cast. "loadpage" with any other payload skips the detail
        // page.
        if ("loadpage".equals(actionFlag) && obj instanceof PageJumpBean) {
            PageJumpBean pageJumpBean = (PageJumpBean) obj;

            DetailFragment detailFragment = DetailFragment.newInstance();
            Bundle args = new Bundle();
            args.putSerializable("bean", pageJumpBean);
            detailFragment.setArguments(args);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.home_midLayout, detailFragment,
                    "DETAILFT");
            // The back-stack entry lets Back return to this page. The tag "DETAILFT" names the
            // detail fragment.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        // Runs after the detail page has been pushed, so "loadpage" also reaches the common
        // handler.
        mMessageUtils.commonJsActionCallBack(actionFlag, obj);
    }

}
