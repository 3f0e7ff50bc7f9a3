/*
 * Shows the bundled messagelist.html page. When the page reports "messagedetail", it opens a new
 * MsgInfoFragment over the home middle area, passing the current user id as "rid" and the
 * message's sid as "sid". The right title button reloads the list.
 */
package net.zalvavik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import net.zalvavik.R;
import net.zalvavik.activity.MsgInfoFragment;
import net.zalvavik.model.MsgDetailBean;
import net.zalvavik.utils.PersistentUtils;

public class MessageFragment extends BaseFragment {
    private static final String TAG = "MessageFragment";

    @Override
    public String getRealUrl() {
        return "file:///android_asset/messagelist.html";
    }

    @Override
    public void initTitle() {
        super.initTitle();
    }

    @Override
    public void setScrollBar() {
        super.setScrollBar();
        mMessageUtils.mWebPageClient.hideScrollBar();
    }

    @Override
    public void jsActionCallBack(String actionFlag, Object obj) {
        // Logs every action's payload before base handling runs.
        Log.d(TAG, String.valueOf(obj));
        super.jsActionCallBack(actionFlag, obj);
        if ("messagedetail".equals(actionFlag)) {
            // The cast assumes a "messagedetail" action always carries a MsgDetailBean.
            MsgDetailBean msgDetailBean = (MsgDetailBean) obj;

            FragmentTransaction fragmentTransaction = getFragmentManager()
                    .beginTransaction();
            MsgInfoFragment msgInfoFragment = new MsgInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("rid", PersistentUtils.getUserId(getActivity()));
            bundle.putString("sid", msgDetailBean.getSid());
            msgInfoFragment.setArguments(bundle);

            // The back-stack entry lets Back return to the list. The tag "DETAILFT" lets the
            // detail fragment be found later by tag.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.home_midLayout, msgInfoFragment,
                    "DETAILFT");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.title_right_btn:
            mMessageUtils.loadUrl();
            break;
        default:
            break;
        }

    }

}
