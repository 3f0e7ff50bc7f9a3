/*
 * Lets a logged-in user change their password. The old-password field is prefilled from the
 * locally stored password, and a click on the modify button runs a chain of local checks. Only
 * when all of them pass does an AsyncTask send the request off the main thread. On the success
 * code the task writes the returned password into PersistentUtils and into every saved login entry
 * with the current username, so the login screen's stored credentials stay in step.
 */
package net.zalvavik.activity.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import net.zalvavik.AppApi;
import net.zalvavik.R;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.account.GetUserInfoListUtil;
import net.zalvavik.account.MemberBaseInfo;
import net.zalvavik.android.lib.util.network.ExceptionUtil;
import net.zalvavik.fragment.FragmentHomeActivity;
import net.zalvavik.model.EditPassWord;
import net.zalvavik.utils.PersistentUtils;
import net.zalvavik.web.CookiesManager;

public class EditPassWordActivity extends FragmentActivity implements View.OnClickListener {
	
	private static final int REQUEST_CODE = 1;
	private static final String TAG = "MsgInfoActivity";
	private ImageView btn_psdedit_back;
	private Button btnBack;
	private Button btnModifyPass;
	private EditText editOldPass;
	private EditText editNewPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateView();
		ZalvavikApplication.getInstance().addActivity(this);
	}

	/**
	 * 加载布局并初始化控件、添加点击事件监听
	 */
	public void inflateView() {
		setContentView(R.layout.edit_password_activity);
		// App info cookies are stored each time the layout is built, before any request can start
		// from this screen.
		CookiesManager.saveAppInfoCookies(this);
		btnModifyPass = (Button) findViewById(R.id.btnModifyPass);
		btnBack = (Button) findViewById(R.id.btnBack);
		editOldPass = (EditText) findViewById(R.id.editOldPass);
		editNewPass = (EditText) findViewById(R.id.editNewPass);
		btn_psdedit_back = (ImageView) findViewById(R.id.btn_psdedit_back);
		btnModifyPass.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btn_psdedit_back.setOnClickListener(this);
		//把密码输入到旧密码里
		editOldPass.append(PersistentUtils.getPwd(this));
	}
	
	/**
	 * 按钮点击的相应事件
	 */	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_psdedit_back:
			finish();
			break;
		case R.id.btnModifyPass:
			// The checks run in order and stop at the first failure, so each click shows at most
			// one toast. The old password must equal the stored one exactly, compared as plain
			// strings.
			if (TextUtils.isEmpty(editOldPass.getText())) {												//判断旧密码是否为空
				Toast.makeText(getApplicationContext(), "旧密码不能为空", Toast.LENGTH_LONG).show();
			} else if (!editOldPass.getText().toString().equals(PersistentUtils.getPwd(this))) {
				Toast.makeText(getApplicationContext(), "旧密码和服务器密码不一致", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(editNewPass.getText())) {
				Toast.makeText(getApplicationContext(), "新密码不能为空", Toast.LENGTH_LONG).show();;
			} else if(editNewPass.getText().length()>10){
				Toast.makeText(getApplicationContext(), "您的新密码长度不能大于10", Toast.LENGTH_LONG).show();
			}else {
				EditpasswordTask editpasswordTask = new EditpasswordTask();																									//修改密码个异步任务
				// Argument order matters, because doInBackground passes params[0..4] straight
				// through as stored username, stored password, user id, typed old password and
				// typed new password.
				editpasswordTask.execute(PersistentUtils.getUsername(this),PersistentUtils.getPwd(this),PersistentUtils.getUserId(this), editOldPass.getText().toString(),editNewPass.getText().toString());

			}
			break;
		case R.id.btnBack:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 意图返回处理
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply for REQUEST_CODE opens the home screen, and this screen is closed
		// after it starts.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE:
				Intent intent = new Intent(this, FragmentHomeActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	private class EditpasswordTask extends AsyncTask<String, Void, EditPassWord> {

		/**
		 * Set on the worker thread when the request throws. onPostExecute reads it afterwards to
		 * choose between the error toast and handling the result.
		 */
		private Exception mException;
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected EditPassWord doInBackground(String... params) {
			AppApi mAppApi = ((ZalvavikApplication) getApplication()).getAppApi();

			EditPassWord editPwd = null;
			try {
				// Any exception is caught and kept so that the UI thread, not the worker, reports
				// it; editPwd then stays null.
				editPwd = mAppApi.httpsEditPassword(params[0], params[1], params[2], params[3], params[4]);		//得到返回的数据
			} catch (Exception e) {
				mException = e;
			}
			return editPwd;
		}
		@Override
		protected void onPostExecute(EditPassWord result) {
			if (!isCancelled()) {
				if (mException == null) {																																		//请求没有异常时的操作
					// On this code the value from getResult becomes the stored password, so it is
					// what the next old-password check compares against.
					if ("000000".equals(result.getInfocode())) {																									//修改成功
						Log.d(TAG+"~~~~~~~~~~~~~~", result.toString());
						PersistentUtils.saveUserPassWord(EditPassWordActivity.this, result.getResult());									//存储新的密码
						for (MemberBaseInfo member : GetUserInfoListUtil.getSPMembers(EditPassWordActivity.this)) {		//登录页的已存账号也用新密码
							// Only entries whose name equals the current username are rewritten,
							// and each keeps its remember-password flag.
							if (member.getMemberName().equals(PersistentUtils.getUsername(EditPassWordActivity.this))) {
								GetUserInfoListUtil.saveSPMember(EditPassWordActivity.this, member.getMemberName(), result.getResult(), member.isRemberPwd());
							}
						}
						Toast.makeText( 
								getApplicationContext(),
								"修改成功", Toast.LENGTH_LONG).show();																											//弹出提示
					} else {																																							//修改失败
						// Any other failure code falls through with no message.
						if ("200006".equals(result.getInfocode())){
							Toast.makeText(getApplicationContext(), result.getInfotext() + "", Toast.LENGTH_LONG).show();
						}
					}
				} else {
					ExceptionUtil.ToastReasonForFailure(EditPassWordActivity.this, mException);
				}
			}
		}
	}
}
