/*
 * Shows a page pushed by a "loadpage" action, with a back button, an optional reload button and a
 * hidden "next" button. On top of the base script handling, "uploadpic" opens the TakePhoto sheet.
 * Its gallery and camera choices start activities for result, and onActivityResult either sends
 * the picked image to ImageEffectActivity or reloads the page after the camera returns. "picview"
 * opens ImageDetailActivity for a picture id. "detail_next" stores a URL and reveals the next
 * button, whose click swaps mUrl and reloads.
 */
package net.zalvavik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import net.zalvavik.R;
import net.zalvavik.activity.ImageDetailActivity;
import net.zalvavik.activity.LaunchActivity;
import net.zalvavik.activity.TakePhoto;
import net.zalvavik.camera.ImageEffectActivity;
import net.zalvavik.model.DetailNextActionBean;
import net.zalvavik.model.PicBean;

public class DetailFragment extends BaseFragment {

    /**
     * Request codes 1 and 200 tell gallery and camera results apart in onActivityResult.
     */
    private static final int REQUEST_FILE = 1;
    private static final String TAG = "DetailFragment";
    /**
     * Copied from the bean in initTitle.
     */
    protected boolean mShowBack;
    /**
     * Copied from the bean in initTitle; decides whether the right, reload, button is shown.
     */
    protected boolean mRefresh;
    /**
     * Set by a "detail_next" action and read when the next button is clicked; it stays set after
     * use.
     */
    private String mNextUrl;
    private View mNextPage;
    private static final int REQUEST_CAMERA = 200;

    public static DetailFragment newInstance() {
        return new DetailFragment();
    }

    @Override
    protected void initVew(View view) {
        // initVew runs inside onCreateView, so the next button exists before any script action can
        // reveal it.
        mNextPage = view.findViewById(R.id.detail_next);
        mNextPage.setOnClickListener(this);
    }

    @Override
    public void initTitle() {
        getTitlebarHolder().mTitleTextView.setVisibility(View.VISIBLE);
        // The loadpage title (set by setCustomTitle) stays; the app name only stands in for none.
        if (TextUtils.isEmpty(mPageJump.getTitle())) {
            getTitlebarHolder().mTitleTextView.setText(R.string.app_name_new);
        }
        mShowBack = mPageJump.isShowback();
        mRefresh = mPageJump.isRefresh();
        getTitlebarHolder().mLeftBtn.setVisibility(View.VISIBLE);
        getTitlebarHolder().mLeftBtn
                .setBackgroundResource(R.drawable.btn_back_bg);

        // Only beans with refresh get the reload button; the base class had made it visible
        // unconditionally.
        if (mRefresh) {
            getTitlebarHolder().mRightBtn.setVisibility(View.VISIBLE);
        } else {
            getTitlebarHolder().mRightBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {

        // Unlike the base, the new-message bar gets no listeners here.
        getTitlebarHolder().mLeftBtn.setOnClickListener(this);
        getTitlebarHolder().mRightBtn.setOnClickListener(this);
    }

    @Override
    public String getRealUrl() {
        Log.d(TAG, mUrl);
        return mUrl;
    }

    @Override
    public void jsActionCallBack(String actionFlag, Object obj) {
        // The base runs first, handling navigation flags and the common handler; the checks below
        // then run after it returns, whatever it did.
        super.jsActionCallBack(actionFlag, obj);
        if (actionFlag.equals("uploadpic")) {

            OpenPhoto op = new OpenPhoto(getActivity(), getView().findViewById(
                    R.id.content));
            op.createView();
        }
        if (actionFlag.equals("picview")) {
            PicBean pb = (PicBean) obj;
            Intent in = new Intent();
            in.setClass(getActivity(), ImageDetailActivity.class);
            in.putExtra("uid", pb.getUid());
            startActivity(in);
        }

        // Only reveals the next button; the move to the new URL waits for a click.
        if (actionFlag.equals("detail_next")) {
            DetailNextActionBean detailNextActionBean = (DetailNextActionBean) obj;
            mNextUrl = detailNextActionBean.getNextUrl();
            mNextPage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                super.onBackPressed();
                break;
            case R.id.title_right_btn:
                // The right button reloads the page through the helper.
                mMessageUtils.loadUrl();
                break;

            case R.id.detail_next:

                // An empty or unset next URL makes the click do nothing; otherwise mUrl moves on
                // and the button hides until another "detail_next" arrives.
                if (!TextUtils.isEmpty(mNextUrl)) {
                    mUrl = mNextUrl;
                    mMessageUtils.loadUrl();
                    mNextPage.setVisibility(View.GONE);
                }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_FILE :
                // A cancelled pick, or a result without a URI, starts nothing.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        startEffectPic(uri);
                    }
                }
                break;
            case REQUEST_CAMERA:
                // After the camera returns, the page reloads whatever the result code.
                mMessageUtils.loadUrl();
                break;
           
            default :
                break;
        }
    }

    public void startEffectPic(Uri uri) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ImageEffectActivity.class);
        intent.setData(uri);
        // Hands the host activity's own launch intent to the effect screen under "launchintent".
        intent.putExtra("launchintent", getActivity().getIntent());
        startActivity(intent);
    }

    /**
     * Binds TakePhoto's three choices to this fragment; each first closes the sheet. Starting
     * activities from the fragment routes their results to this fragment's onActivityResult.
     */
    class OpenPhoto extends TakePhoto {

        public OpenPhoto(Activity activity, View parent) {
            super(activity, parent);
        }

        @Override
        public void onGralleryClick() {
            canceView();
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            DetailFragment.this.startActivityForResult(intent, REQUEST_FILE);
        }

        @Override
        public void onCameraClick() {
            canceView();
            Intent intent = LaunchActivity.getCameraIntent(DetailFragment.this.getActivity());
            // When no camera intent is available, nothing is launched.
            if (intent != null) {
                DetailFragment.this.startActivityForResult(intent, REQUEST_CAMERA);
            }
        }

        @Override
        public void onCanceClick() {
            canceView();
        }

    }
}
