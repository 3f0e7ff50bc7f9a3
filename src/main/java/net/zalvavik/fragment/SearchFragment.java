/*
 * Web tab that always loads the bundled search page from the app's assets and hides the page
 * scroll bar after the base setup. A tap on the title's right button loads it again, after the
 * base class has handled the click.
 */
package net.zalvavik.fragment;

import android.view.View;

import net.zalvavik.R;

/**
 * Search tab showing the bundled search.html. The right button reloads the page.
 */
public class SearchFragment extends BaseFragment {

    @Override
    public String getRealUrl() {
        return "file:///android_asset/search.html";
    }

    @Override
    public void setScrollBar() {
        super.setScrollBar();
        // This runs after the base setup, so the hiding is applied last.
        mMessageUtils.mWebPageClient.hideScrollBar();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.title_right_btn:
            // super.onClick has already run, so the base handling of shared buttons happens before
            // this reload.
            mMessageUtils.loadUrl();
            break;
        default:
            break;
        }
    }

}
