/*
 * Runs the registration screen: the user picks an age from 16 to 80 and taps a gender button,
 * which starts a background registration call through the application's AppApi. On success the
 * returned account is stored in preferences and cookies, and the user moves on to FateActivity.
 * The login and protocol screens are opened for a result, and an OK result from either leads to
 * the home screen. Building the view also starts an update check, whose callback drives the update
 * prompts and a download progress dialog.
 */
package net.zalvavik.activity.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.zalvavik.AppApi;
import net.zalvavik.R;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.account.GetUserInfoListUtil;
import net.zalvavik.activity.BaseActivity;
import net.zalvavik.activity.BaseDialog;
import net.zalvavik.activity.fate.FateActivity;
import net.zalvavik.android.lib.util.commons.AsyncTaskUtils;
import net.zalvavik.android.lib.util.network.ExceptionUtil;
import net.zalvavik.fragment.FragmentHomeActivity;
import net.zalvavik.model.RegResBean;
import net.zalvavik.service.UpdateManager;
import net.zalvavik.utils.PersistentUtils;
import net.zalvavik.utils.RequestLoadingNative;
import net.zalvavik.web.CookiesManager;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class RegisterActivity extends BaseActivity {

	/** 启动登录页码 */
	private static final int REQUEST_CODE = 1;

	private Spinner mAgeSpinner;
	private Button manBtn;
	private Button womenBtn;
	private TextView enterLoginBtn;
	private TextView protocolBtn;

	/**
	 * Loading overlay on this window; onBackPressed reads its status to choose between cancelling
	 * the task and leaving the screen.
	 */
	private RequestLoadingNative mRequestLoading;

	/**
	 * Holds the most recent registration task only so a back press can cancel it; each gender tap
	 * replaces it with a new task.
	 */
	private RegisterTask mRegisterTask;

	private UpdateManager updateMan;
	/**
	 * Shared by the update dialog's OK button, which creates and shows it, and by the update
	 * callback, which advances and dismisses it; it is null until the first download starts.
	 */
	private ProgressDialog updateProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateView();
		ZalvavikApplication.getInstance().addActivity(this);
	}

	public void inflateView() {
		setContentView(R.layout.register);
		
		CookiesManager.saveAppInfoCookies(this);
		
		this.manBtn = (Button) findViewById(R.id.ManBtn);
		this.womenBtn = (Button) findViewById(R.id.WomanBtn);
		this.enterLoginBtn = (TextView) findViewById(R.id.EnterLoginBtn);
		mAgeSpinner = (Spinner) findViewById(R.id.Age);
		protocolBtn = (TextView) findViewById(R.id.Protocol);

		manBtn.setOnClickListener(this);
		womenBtn.setOnClickListener(this);
		enterLoginBtn.setOnClickListener(this);
		protocolBtn.setOnClickListener(this);

		mRequestLoading = new RequestLoadingNative(getWindow());

		// 年龄选项（16 到 80 岁）
		ArrayList<String> mDataList = new ArrayList<String>();
		// Builds 65 entries, ages 16 through 80, each the number followed by a fixed suffix
		// character; onClick relies on the entry position plus 16 being the age.
		for (int i = 16; i < 81; i++) {
			mDataList.add(i + "\u5c81");
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.zone_spinner_item, mDataList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAgeSpinner.setAdapter(adapter);
		// Position 5 preselects age 21.
		mAgeSpinner.setSelection(5);
		
		// 启动更新检查和下载服务
		updateMan = new UpdateManager(this, appUpdateCb);
		// The check reports back through appUpdateCb; as a field initializer it is already set
		// before onCreate runs.
		updateMan.checkUpdate();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ManBtn:
			mRegisterTask = new RegisterTask();
			// Sends gender code "1" and the age recovered from the spinner position, so position
			// 14 sends "30"; httpsReg receives the two strings in this order.
			mRegisterTask.execute("1", String.valueOf((mAgeSpinner.getSelectedItemPosition() + 16)));
			break;

		case R.id.WomanBtn:
			mRegisterTask = new RegisterTask();
			// Same as above with gender code "2".
			mRegisterTask.execute("2", String.valueOf((mAgeSpinner.getSelectedItemPosition() + 16)));
			break;

		case R.id.EnterLoginBtn:
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;

		case R.id.Protocol:
			Intent intent1 = new Intent(this, ProtocalActivity.class);
			// Uses the same REQUEST_CODE as the login screen, so onActivityResult treats an OK
			// result from either screen the same way.
			startActivityForResult(intent1, REQUEST_CODE);
			break;

		}
	}

	@Override
	public void onBackPressed() {
		// 状态 1 表示正在加载
		if (mRequestLoading.getStatus() == 1) {
			cancelAllTasks();
			mRequestLoading.statuesToNormal();
		} else {
			finish();
		}
	}

	private void cancelAllTasks() {
		AsyncTaskUtils.cancelTaskInterrupt(mRegisterTask);
		mRegisterTask = null;
	}

	private class RegisterTask extends AsyncTask<String, Void, RegResBean> {

		/**
		 * Set on the worker thread when httpsReg throws; res then stays null, so onPostExecute
		 * checks this before touching the response.
		 */
		private Exception mException;

		@Override
		protected void onPreExecute() {
			mRequestLoading.statuesToInLoading(getString(R.string.reg_wait_alert));
		}

		@Override
		protected RegResBean doInBackground(String... params) {
			AppApi api = ((ZalvavikApplication) getApplication()).getAppApi();

			RegResBean res = null;
			try {
				res = api.httpsReg(params[0], params[1]);
			} catch (Exception e) {
				mException = e;
			}
			return res;
		}

		@Override
		protected void onPostExecute(RegResBean registerResp) {
			// The overlay is reset before the cancellation check, so it clears even when the
			// result is then ignored.
			mRequestLoading.statuesToNormal();
			if (isCancelled()) {
				return;
			}

			if (mException == null) {
				// An infocode of 0 counts as success; any other code shows the server's infotext
				// as a toast.
				if (registerResp.getInfocode() == 0) {
					// Any exception in the steps below shows the failure toast and keeps the user
					// here; steps already done, such as saving the user, are not undone.
					try {
						Toast.makeText(RegisterActivity.this, R.string.reg_success, Toast.LENGTH_SHORT).show();
						PersistentUtils.saveUser(RegisterActivity.this, registerResp.getUsername(),
								registerResp.getPassword(), registerResp.getUserId());
						
						GetUserInfoListUtil.saveSPMember(RegisterActivity.this, registerResp.getUsername(),
								registerResp.getPassword(), true);

						Intent intent = new Intent(RegisterActivity.this, FateActivity.class);
						// The whole response bean goes to FateActivity under this key.
						intent.putExtra("PIC_LIST_TO_HELLO", registerResp);

						// 将注册信息保存到Cookies中
						List<Cookie> userinfos = new ArrayList<Cookie>();
						// Only the username and userId go into cookies; the password is stored
						// only through PersistentUtils and GetUserInfoListUtil above.
						Cookie usernameCookie = new BasicClientCookie("username", registerResp.getUsername());
						userinfos.add(usernameCookie);
						Cookie userIdCookie = new BasicClientCookie("userId", registerResp.getUserId());
						userinfos.add(userIdCookie);
						CookiesManager.saveCookies(RegisterActivity.this, userinfos);

						startActivity(intent);
						// Finishing takes registration off the back stack once the account exists.
						finish();
						
					} catch (Exception e) {
						Toast.makeText(RegisterActivity.this, R.string.reg_fail, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegisterActivity.this, registerResp.getInfotext(), Toast.LENGTH_SHORT).show();
				}
			} else {
				// ExceptionUtil turns network and API failures into a toast.
				ExceptionUtil.ToastReasonForFailure(RegisterActivity.this, mException);
			}
		}
	}

	/**
	 * 登录或协议页面返回成功后进入主页
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed returns leave the user on this screen.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
		
		case REQUEST_CODE:
			// An OK from login or protocol goes straight to the home screen and closes this one.
			Intent intent = new Intent(RegisterActivity.this, FragmentHomeActivity.class);     
            startActivity(intent);
            finish();  
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 应用程序升级更新回调函数
	 */
	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {

		// 检查是否有更新
		@Override
		public void checkUpdateCompleted(Boolean hasUpdate) {
			// Nothing is shown when no update exists; the message is the two update strings
			// joined, and it is set again after the dialog is created.
			if (hasUpdate) {
				HomeUpdate updateDialog = new HomeUpdate(RegisterActivity.this,
						getString(R.string.dialog_update_title),
						getString(R.string.dialog_update_msg)
								+ getString(R.string.dialog_update_msg2));
				updateDialog.showDialog();
				updateDialog.createMyDialog();
				updateDialog
						.setCancelButtonStr(getString(R.string.dialog_update_btnnext));
				updateDialog
						.setOkButtonStr(getString(R.string.dialog_update_btnupdate));
				updateDialog.setMsgStr((getString(R.string.dialog_update_msg) + getString(R.string.dialog_update_msg2)));
			}
		}

		// 下载进度数据
		@Override
		public void downloadProgressChanged(int progress) {
			// Progress is ignored until the OK button has created and shown the dialog, and again
			// after it is dismissed; values use the 0 to 100 scale set in onOkButton.
			if (updateProgressDialog != null
					&& updateProgressDialog.isShowing())
				updateProgressDialog.setProgress(progress);
		}

		// 下载完成
		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			if (updateProgressDialog != null
					&& updateProgressDialog.isShowing())
				updateProgressDialog.dismiss();
			
			// On success the downloaded package goes to updateMan.update(). On failure an error
			// dialog appears whose OK button runs onOkButton again, so accepting it restarts the
			// download with a new progress dialog.
			if (sucess) {
				updateMan.update(); // 启动插装安装阶段
			} else {
				HomeUpdate updateDialog = new HomeUpdate(RegisterActivity.this,
						getString(R.string.dialog_error_title),
						getString(R.string.dialog_downfailed_msg));

				updateDialog.showDialog();
				updateDialog.createMyDialog();
				updateDialog
						.setCancelButtonStr(getString(R.string.dialog_downfailed_btnnext));
				updateDialog
						.setOkButtonStr(getString(R.string.dialog_downfailed_btndown));
				updateDialog
						.setMsgStr(getString(R.string.dialog_downfailed_msg));
				updateDialog
						.settitleMsgStr(getString(R.string.dialog_error_title));
			}
		}

		// 下载已取消
		@Override
		public void downloadCanceled() {

		}

		// 给出系统消息
		@Override
		public void toastMsg(String msg) {
			Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
		}

	};
	
	/**
	 * Prompt used for both the update offer and the download-failed notice; its buttons decide
	 * whether updateMan starts a download.
	 */
	class HomeUpdate extends BaseDialog {

		public HomeUpdate(Activity activity, String title, String message) {
			super(activity, title, message);
		}

		/** 取消，下次更新 */
		@Override
		public void onCancelButton() {
			super.dialogCancel();
		}

		/** 确定，立即下载更新 */
		@Override
		public void onOkButton() {
			/* 弹出下载进度对话框 */
			updateProgressDialog = new ProgressDialog(RegisterActivity.this);
			// Each press builds a new dialog and replaces the shared field that the callback
			// reports progress to.
			updateProgressDialog
					.setMessage(RegisterActivity.this.getText(R.string.dialog_downloading_msg));
			updateProgressDialog.setIndeterminate(false);
			updateProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			updateProgressDialog.setMax(100);
			updateProgressDialog.setProgress(0);
			updateProgressDialog.show();

			/* 启动异步下载 */
			updateMan.downloadPackage();
		}

	}

}
