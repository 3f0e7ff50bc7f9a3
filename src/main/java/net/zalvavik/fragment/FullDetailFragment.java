/*
 * A DetailFragment variant that handles fewer events. Of the script actions, it handles only
 * "loadpage", pushing a plain DetailFragment, before the common handler, so none of the base or
 * detail flags run here. Of the clicks, it handles only the left title button, which pops only
 * when exactly one back stack entry exists.
 */
package net.zalvavik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import net.zalvavik.R;
import net.zalvavik.model.PageJumpBean;

public class FullDetailFragment extends DetailFragment {
    
    /**
     * Static methods are hidden, not overridden: a call through FullDetailFragment returns this
     * type, while DetailFragment.newInstance() still returns a plain DetailFragment.
     */
    public static DetailFragment newInstance() {
        return newFullInstance();
    }
    
    public static FullDetailFragment newFullInstance() {
        return new FullDetailFragment();
    }
    
    @Override
    public void jsActionCallBack(String actionFlag, Object obj) {
        if(getActivity().isFinishing())
        {
            return;
        }
        //跳转到别的页面
        if("loadpage".equals(actionFlag)&&(obj != null && obj instanceof PageJumpBean))
        {
            PageJumpBean pageJumpBean = (PageJumpBean)obj;
            // Pages pushed from here are plain DetailFragments, so their own actions get full
            // detail handling.
            DetailFragment detailFragment = DetailFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putSerializable("bean", pageJumpBean);
            detailFragment.setArguments(bundle);
            {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.home_midLayout, detailFragment,"DETAILFT");
                ft.addToBackStack(null);
                ft.commit();
            }
            
        }
        mMessageUtils.commonJsActionCallBack(actionFlag, obj);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.title_left_btn:
                
                // With exactly one entry the stack is popped; with zero or more than one, the
                // button does nothing.
                if(getFragmentManager().getBackStackEntryCount() == 1)
                {
                getFragmentManager().popBackStack();
                }
                break;
            default:
                break;
        }

    }

}
