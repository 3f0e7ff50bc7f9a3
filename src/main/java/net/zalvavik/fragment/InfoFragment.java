/*
 * Shows the bundled modify.html page and handles three page actions: picking or taking a photo,
 * checking for an app update, and placing a phone call. A photo picked from the gallery comes back
 * under REQUEST_FILE and is passed to ImageEffectActivity, while a return from the camera under
 * REQUEST_CAMERA only reloads the page. The update flow shares updateMan and updateProgressDialog.
 * The "checkupdate" action creates the manager, its callback opens a HomeUpdate dialog, and that
 * dialog's OK button builds the progress dialog and starts the download. Later callbacks then
 * advance or dismiss the progress dialog. initNewMsg fills the new-message banner from stored
 * credentials.
 */
package net.zalvavik.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import net.zalvavik.R;
import net.zalvavik.activity.BaseDialog;
import net.zalvavik.activity.LaunchActivity;
import net.zalvavik.activity.TakePhoto;
import net.zalvavik.camera.ImageEffectActivity;
import net.zalvavik.model.CallBean;
import net.zalvavik.model.ClientNotification;
import net.zalvavik.service.GetNewMessageTask;
import net.zalvavik.service.UpdateManager;
import net.zalvavik.utils.PersistentUtils;
import net.zalvavik.utils.SharePersistentUtil;

public class InfoFragment extends BaseFragment {
    /**
     * These request codes tell the two photo sources apart in onActivityResult, so they must stay
     * distinct.
     */
    private static final int REQUEST_FILE = 1; //打开相册
    private static final int REQUEST_CAMERA = 200; // 拍照

    /**
     * Route word from the last notification shown. Only "message" changes the displayed fragment
     * when the banner is tapped.
     */
    private String action = "";

    // 更新管理
    private UpdateManager updateMan;
    /**
     * Created only in HomeUpdate.onOkButton. The callbacks check it for null and isShowing, so
     * progress reported before it exists is dropped.
     */
    private ProgressDialog updateProgressDialog;

    // 更新回调
    UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {
        @Override
        public void checkUpdateCompleted(Boolean hasUpdate) {
            // The Boolean is unboxed here. No dialog appears when it is false.
            if (hasUpdate) {
                HomeUpdate update = new HomeUpdate(
                        getActivity(),
                        getString(R.string.dialog_update_title),
                        getString(R.string.dialog_update_msg)
                                + getString(R.string.dialog_update_msg2));
                update.showDialog();
                update.createMyDialog();
                // The OK button runs HomeUpdate.onOkButton, which starts the download. The cancel
                // button only closes the dialog.
                update.setCancelButtonStr(getString(R.string.dialog_update_btnnext));
                update.setOkButtonStr(getString(R.string.dialog_update_btnupdate));
                update.setMsgStr(getString(R.string.dialog_update_msg)
                        + getString(R.string.dialog_update_msg2));
            }
        }

        @Override
        public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
            // The progress dialog is dismissed on both success and failure, before the result is
            // acted on.
            if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
                updateProgressDialog.dismiss();
            }
            if (sucess) {
                // update() is called on the same manager instance that performed the download.
                updateMan.update();

            } else {
                // On failure a second HomeUpdate is shown. Its OK button builds a fresh progress
                // dialog and calls downloadPackage again, so a retry follows the same path as the
                // first download.
                HomeUpdate update = new HomeUpdate(
                        getActivity(),
                        getString(R.string.dialog_error_title),
                        getString(R.string.dialog_downfailed_msg));
                update.showDialog();
                update.createMyDialog();
                update.setCancelButtonStr(getString(R.string.dialog_downfailed_btnnext));
                update.setOkButtonStr(getString(R.string.dialog_downfailed_btndown));
                update.setMsgStr(getString(R.string.dialog_downfailed_msg));
                update.settitleMsgStr(getString(R.string.dialog_error_title));
            }
        }

        @Override
        public void downloadProgressChanged(int progress) {
            if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
                // The value goes straight to a dialog whose max is 100. For example, 45 shows 45
                // of 100.
                updateProgressDialog.setProgress(progress);
            }
        }

        @Override
        public void toastMsg(String msg) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void downloadCanceled() {

        }
    };

    @Override
    public String getRealUrl() {
        return "file:///android_asset/modify.html";
    }

    @Override
    public void initTitle() {
        super.initTitle();
        // Only the back button's look is changed here. No click listener is added in this class.
        getTitlebarHolder().mLeftBtn.setBackgroundResource(R.drawable.btn_back_bg);
    }

    @Override
    public void initNewMsg() {
        // The banner rules are: count text when msgcount is above zero, notification text when the
        // content is non-empty, and both only while "isClose" is false.
        super.initNewMsg();
        GetNewMessageTask newMessage = new GetNewMessageTask(getActivity());
        newMessage.isClientrun(true);
        newMessage.doNet(PersistentUtils.getUsername(getActivity()),
                PersistentUtils.getPwd(getActivity()),
                PersistentUtils.getUserId(getActivity()));
        newMessage
                .setNewMsgCountCallback(new GetNewMessageTask.NewMsgCountCallback() {

                    @Override
                    public void msgCount(int type, int msgcount) {
                        // 是否有新信息
                        boolean isNew = msgcount > 0;
                        // 是否关闭
                        boolean isClose = SharePersistentUtil
                                .getSharePersistentBool(getActivity(),
                                        "isClose");

                        // 有新消息且没关闭
                        boolean isShow = isNew & (!isClose);
                        if (isShow) {
                            getNewMsgHolder().mMsgCountText.setText("您有"
                                    + msgcount + "条新消息");
                            getNewMsgHolder().mNewMsglayout
                                    .setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void msgContent(
                            ClientNotification clientNotification) {
                        // The answer can come after the user has left this tab.
                        if (getActivity() == null) {
                            return;
                        }
                        // 是否关闭
                        boolean isClose = SharePersistentUtil
                                .getSharePersistentBool(getActivity(),
                                        "isClose");
                        // 有内容且没关闭
                        if (!isClose && clientNotification.getContent().length() > 0) {
                            getNewMsgHolder().mMsgCountText
                                    .setText(clientNotification.getContent());
                            // The route is stored before the banner becomes visible, so a tap on
                            // the banner already sees it.
                            action = clientNotification.getUrl();
                            getNewMsgHolder().mNewMsglayout
                                    .setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    @Override
    public void setScrollBar() {
        super.setScrollBar();
        mMessageUtils.mWebPageClient.hideScrollBar();
    }

    @Override
    public void jsActionCallBack(String actionFlag, Object obj) {
        // Base handling runs first for every flag. Flags other than the three below are handled
        // only by the base.
        super.jsActionCallBack(actionFlag, obj);
        // 打开图片添加弹出框
        if (actionFlag.equals("uploadpic")) {
            // The photo-source popup is anchored to this fragment's content view. OpenPhoto
            // handles its buttons.
            new OpenPhoto(getActivity(), getView().findViewById(R.id.content))
                    .createView();
        } else if (actionFlag.equals("checkupdate")) {
            // Each check creates a new UpdateManager and replaces the previous one. Later dialog
            // buttons use whichever instance was created last.
            updateMan = new UpdateManager(getActivity(), appUpdateCb);
            updateMan.checkUpdate();
        } else if (actionFlag.equals("call")) { // 打电话
            // The cast assumes a "call" action always carries a CallBean. A tel value of 12345
            // yields the URI tel:12345, and ACTION_CALL dials it without user confirmation, which
            // Android allows only with the CALL_PHONE permission.
            CallBean cb = (CallBean) obj;
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + cb.getTel()));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.public_new_msg:
                // The "isClose" flag is cleared on every banner tap.
                SharePersistentUtil.saveSharePersistent(getActivity(),
                        "isClose", false);
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                // For any action other than "message", the transaction is committed with no
                // operations, so the current page stays.
                if (action.equals("message")) {
                    transaction.replace(R.id.home_midLayout, new MessageFragment());
                }
                transaction.commit();
                break;
            case R.id.title_right_btn:
                // The right title button reloads the current page.
                mMessageUtils.loadUrl();
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 打开相册选择图片
            case REQUEST_FILE:
                // Cancelled or failed picks are ignored. The returned data is read only on
                // RESULT_OK.
                if (resultCode == getActivity().RESULT_OK) {
                    Uri uri = data.getData();

                    // A result without a content URI opens nothing.
                    if (uri != null) {
                        startEffectPic(uri);
                    }
                }
                break;
            case REQUEST_CAMERA:
                // The camera return ignores both the result code and the data and only reloads the
                // page.
                mMessageUtils.loadUrl();
                break;
            default:
                break;
        }
    }

    public void startEffectPic(Uri uri) {
        // The picked image's URI goes in as the intent data, and the activity's own launch intent
        // is passed under "launchintent". The activity is started without a result, so nothing
        // comes back to this fragment.
        Intent it = new Intent();
        it.setClass(getActivity(), ImageEffectActivity.class);
        it.setData(uri);
        it.putExtra("launchintent", getActivity().getIntent());
        startActivity(it);

    }

    /**
     * Every button first closes the popup with canceView. The gallery and camera buttons start
     * their activity through InfoFragment.this, so the result reaches this fragment's
     * onActivityResult.
     */
    class OpenPhoto extends TakePhoto {
        public OpenPhoto(Activity act, View view) {
            super(act, view);

        }

        @Override
        public void onGralleryClick() {
            canceView();
            Intent intent = new Intent(Intent.ACTION_PICK);
            // Asks for any image type from the external media store.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            InfoFragment.this.startActivityForResult(intent, REQUEST_FILE);
        }

        @Override
        public void onCameraClick() {
            canceView();

            Intent intent = LaunchActivity.getCameraIntent(InfoFragment.this.getActivity());
            // getCameraIntent can return null. In that case nothing starts, and the popup is
            // already closed.
            if (intent != null) {
                InfoFragment.this.startActivityForResult(intent, REQUEST_CAMERA);
            }
        }

        @Override
        public void onCanceClick() {
            canceView();
        }
    }

    /**
     * Serves both the update offer and the retry after a failed download.
     */
    class HomeUpdate extends BaseDialog {

        public HomeUpdate(Activity act, String title, String message) {
            super(act, title, message);
        }

        @Override
        public void onCancelButton() {
            dialogCancel();
        }

        @Override
        public void onOkButton() {
            // Each OK creates a new progress dialog and stores it in the field the callbacks
            // update. Its scale runs from 0 to 100.
            updateProgressDialog = new ProgressDialog(InfoFragment.this.getActivity());
            updateProgressDialog.setMessage(InfoFragment.this.getText(R.string.dialog_downloading_msg));
            updateProgressDialog.setIndeterminate(false);
            updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            updateProgressDialog.setMax(100);
            updateProgressDialog.setProgress(0);
            updateProgressDialog.show();
            // 下载应用升级包
            updateMan.downloadPackage();
        }
    }
}
