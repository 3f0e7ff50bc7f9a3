/*
 * Signs a user in. The form is prefilled from the last entry of the saved-account list. The login
 * button hides the keyboard and posts a delayed message, whose handler validates the fields and
 * starts LoginTask. A successful reply is persisted to the saved-account list, the remember and
 * auto-login flags, user and seeme data, and username and userId cookies, and then the home screen
 * opens. The drop button shows a popup of saved accounts that refills the form, and back presses
 * cancel or reset a running request before closing the screen.
 */
package net.zalvavik.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalvavik.AppApi;
import net.zalvavik.R;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.account.GetUserInfoListUtil;
import net.zalvavik.account.MemberBaseInfo;
import net.zalvavik.activity.BaseActivity;
import net.zalvavik.android.lib.util.commons.AsyncTaskUtils;
import net.zalvavik.android.lib.util.commons.ToastUtils;
import net.zalvavik.android.lib.util.network.ExceptionUtil;
import net.zalvavik.fragment.FragmentHomeActivity;
import net.zalvavik.model.LoginResBean;
import net.zalvavik.utils.ActivityUtils;
import net.zalvavik.utils.PersistentUtils;
import net.zalvavik.utils.RequestLoadingNative;
import net.zalvavik.web.CookiesManager;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

@SuppressWarnings("deprecation")
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText mUsernameEditText;
	private EditText mPasswordEditText;
	private ImageButton dropImgBtn;
	private CheckBox mAutoLoginCheckBox;
	private CheckBox mSavePasswordCheckBox;
	private String mUsername;
	private String mPassword;
	private InputMethodManager mInputMethodManager;
	/**
	 * Milliseconds between the login click and the LOGIN_START message, which gives the soft
	 * keyboard time to close before validation runs.
	 */
	private final static long LOGIN_DELAY_TIME = 300;
	private final static int LOGIN_START = 111;
	private LoginTask mLoginTask;
	private RequestLoadingNative mRequestLoading;
	private Animation mShakeAnimation;
	private List<MemberBaseInfo> memberinfo;
	private PopupWindow mPopup;
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	/**
	 * True once the account popup has been built; it is built at most once per activity instance.
	 */
	private boolean mInitPopup;
	/**
	 * Tracks whether the popup is on screen. It is cleared by the popup's dismiss listener, not at
	 * each dismiss call.
	 */
	private boolean mShowing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		inflateView();
		ZalvavikApplication.getInstance().addActivity(this);
	}

	/**
	 * 加载布局并添加点击事件监听
	 */
	private void inflateView() {
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = View.inflate(this, R.layout.login, null);
		mUsernameEditText = (EditText) view.findViewById(R.id.UserName);
		mPasswordEditText = (EditText) view.findViewById(R.id.password);
		dropImgBtn = (ImageButton) view.findViewById(R.id.drop);
		mAutoLoginCheckBox = (CheckBox) view.findViewById(R.id.AutoLogin);
		mSavePasswordCheckBox = (CheckBox) view.findViewById(R.id.SavePassword);
		dropImgBtn.setOnClickListener(this);
		view.findViewById(R.id.LoginBtn).setOnClickListener(this);
		view.findViewById(R.id.RegisBtn).setOnClickListener(this);
		view.findViewById(R.id.FindPasswordTxt).setOnClickListener(this);
		memberinfo = GetUserInfoListUtil.getSPMembers(this);
		if (memberinfo != null && !memberinfo.isEmpty()) {
			// The last entry of the saved list prefills the form; with a null or empty list the
			// fields stay blank.
			String username = memberinfo.get(memberinfo.size() - 1).getMemberName();
			String password = memberinfo.get(memberinfo.size() - 1).getPassword();
			boolean remberPwd = memberinfo.get(memberinfo.size() - 1).isRemberPwd();
			if (!TextUtils.isEmpty(username))
				mUsernameEditText.setText(username);
			if (!TextUtils.isEmpty(password))
				mPasswordEditText.setText(password);
			mSavePasswordCheckBox.setChecked(remberPwd);
		}
		
		mRequestLoading = new RequestLoadingNative(view);
		setContentView(view);
		// Auto-login needs the AUTOLOGIN key to exist and to be true. The click is simulated, so
		// it takes the same delayed validation path as a manual tap.
		if (PersistentUtils.getContainsBool(this, "AUTOLOGIN") && PersistentUtils.getAutoLogin(this)) {
			mAutoLoginCheckBox.setChecked(true);
			view.findViewById(R.id.LoginBtn).performClick();
		}
	}

	/**
	 * 按钮相应的点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.RegisBtn:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivity(registerIntent);
			// Login finishes when registration opens, so it is no longer on the back stack behind
			// the register screen.
			finish();
			break;
		case R.id.LoginBtn:
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			handler.sendEmptyMessageDelayed(LOGIN_START, LOGIN_DELAY_TIME);
			break;
		case R.id.FindPasswordTxt:
			new AlertDialog.Builder(this)
			.setTitle("找回密码")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage("发送\"同城缘\"到13900000000,系统会在5分钟内将密码以短信形式发送至您的手机。")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri smsToUri = Uri.parse("smsto:"+"13900000000");  
					Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
					intent.putExtra("sms_body", "同城缘");
					startActivity( intent); 
				}
			})
			.setNegativeButton("取消", null)
			.show();
			break;
		case R.id.drop:
			// The popup is built only when saved accounts exist; with none, mPopup stays null and
			// the drop button does nothing.
			if (memberinfo != null && memberinfo.size() > 0 && !mInitPopup) {
				initPopup();
				mInitPopup = true;
			}
			if (mPopup != null) {
				// A second click dismisses the popup, and the dismiss listener then resets
				// mShowing.
				if (!mShowing) {
					mPopup.showAsDropDown(mUsernameEditText, 0, -5);
					mShowing = true;
				} else {
					mPopup.dismiss();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 输入用户名和密码后的验证
	 */
	private boolean accountValidate(String username, String password) {
		String alert = null;
		try {
			if (TextUtils.isEmpty(username))
				alert = getString(R.string.login_check_format_5);
			else if (username.getBytes("GBK").length > 50)
				alert = getString(R.string.login_check_1);
			else if (username.getBytes("GBK").length < 2)
				alert = getString(R.string.login_check_2);
			else if (hasIllegalCode(username))
				alert = getString(R.string.login_check_3);
			if (alert != null) {
				mUsernameEditText.requestFocus();
				mUsernameEditText.startAnimation(mShakeAnimation);
				Toast.makeText(this, alert, Toast.LENGTH_SHORT).show();
				return false;
			}
			// The password is checked only after the username passes, and only for emptiness.
			if (TextUtils.isEmpty(password))
				alert = getString(R.string.reg_check_format_6);
			if (alert != null) {
				mPasswordEditText.requestFocus();
				mPasswordEditText.startAnimation(mShakeAnimation);
				Toast.makeText(this, alert, Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		} catch (UnsupportedEncodingException e) {
			return false;
		}
	}

	/**
	 * 输入用户名后对一些特殊符号进行验证
	 */
	private boolean hasIllegalCode(String str) {
		// Inside the brackets each | is a literal, so the class holds * | > < & ( ) ? ' % = \ and
		// /. For example, "tom/1" matches and is rejected.
		String regexUnit = "[*|>|<|&|||(|)|?|'|%|=|\\\\|\\|/]";
		String regex = ".*" + regexUnit + ".*";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		// matches() must cover the whole string, which the surrounding .* allow, so one listed
		// character anywhere gives true.
		return matcher.matches();
	}


	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOGIN_START:
				// Fields are read and trimmed when the message arrives, so edits made during the
				// delay are included, and the trimmed values are what get sent.
				mUsername = mUsernameEditText.getText().toString().trim();
				mPassword = mPasswordEditText.getText().toString().trim();
				if (accountValidate(mUsername, mPassword)) {
					mLoginTask = new LoginTask();
					mLoginTask.execute(mUsername, mPassword);
				}
				break;
			default:
				break;
			}
		};
	};

	private void initPopup() {
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, getUserNameList());
		mListView = new ListView(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking an entry copies its name, its password (or clears the field when none is
				// stored) and its remember flag into the form.
				String uName = memberinfo.get(position).getMemberName().trim();
				String uPwd = memberinfo.get(position).getPassword();
				boolean uRember = memberinfo.get(position).isRemberPwd();
				if (!TextUtils.isEmpty(uName))
					mUsernameEditText.setText(uName);
				if (!TextUtils.isEmpty(uPwd))
					mPasswordEditText.setText(uPwd);
				else
					mPasswordEditText.setText("");
				mSavePasswordCheckBox.setChecked(uRember);
				mPopup.dismiss();
			}
		});
		int height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// The width is read when the popup is first built from a click, after layout, so the popup
		// lines up with the username field.
		int width = mUsernameEditText.getWidth();
		// A focusable popup with a background drawable and outside touch enabled is dismissed by a
		// touch outside it. That dismissal also runs the listener that resets mShowing.
		mPopup = new PopupWindow(mListView, width, height, true);
		mPopup.setOutsideTouchable(true);
		mPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.et_bg));
		mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				mShowing = false;
			}
		});
	}

	private List<String> getUserNameList() {
		List<String> list = new ArrayList<String>();
		for (MemberBaseInfo user : memberinfo) {
			if (user.getMemberName().trim().length() > 0)
				list.add(user.getMemberName());
		}
		return list;
	}

	/**
	 * 点击手机的返回键后的处理
	 */
	public boolean onBack() {
		// Back is handled in stages by loading status. Status 1 cancels the login task and resets
		// the view, and 2 only resets it. Any other value closes the screen with RESULT_CANCELED
		// and calls ActivityUtils.closeDialogAcitvityTrans.
		int status = mRequestLoading.getStatus();
		if (status == 1) {
			cancelAllTasks();
			mRequestLoading.statuesToNormal();
		} else if (status == 2)
			mRequestLoading.statuesToNormal();
		else {
			setResult(RESULT_CANCELED);
			finish();
			ActivityUtils.closeDialogAcitvityTrans(this);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	/**
	 * 取消掉所有的异步任务
	 */
	private void cancelAllTasks() {
		// Nulling the reference after cancelling lets the next login create a fresh task, since an
		// AsyncTask cannot be executed twice.
		if (mLoginTask != null && !mLoginTask.isCancelled()) {
			AsyncTaskUtils.cancelTaskInterrupt(mLoginTask);
			mLoginTask = null;
		}
	}

	private class LoginTask extends AsyncTask<String, Void, LoginResBean> {
		private Exception mException;

		@Override
		protected void onPreExecute() {
			// Puts the loading view into its in-progress state with a waiting message;
			// onPostExecute always returns it to normal first.
			mRequestLoading.statuesToInLoading(getString(R.string.login_wait_alert));
		}

		@Override
		protected LoginResBean doInBackground(String... params) {
			AppApi mAppApi = ((ZalvavikApplication) LoginActivity.this.getApplication()).getAppApi();
			String usrname = params[0];
			String pwd = params[1];
			LoginResBean loginResp = null;
			try {
				loginResp = mAppApi.httpsLogin(usrname, pwd);
			} catch (Exception e) {
				mException = e;
			}
			return loginResp;
		}

		@Override
		protected void onPostExecute(LoginResBean loginResp) {
			mRequestLoading.statuesToNormal();
			// There are three outcomes. A reply goes to code handling, a thrown exception goes to
			// ExceptionUtil, and a null reply with no exception shows a generic wrong-credentials
			// toast.
			if (mException == null && loginResp != null) {
				int resultCode = loginResp.getInfocode();
				// Infocode 0 is the only success path; any other code shows the server's infotext.
				if (resultCode == 0) {
					try {
						// The username and password saved here come from the server reply, not
						// from the typed fields.
						if (mSavePasswordCheckBox.isChecked()) {
							PersistentUtils.saveremberPwd(LoginActivity.this, true);
							GetUserInfoListUtil.saveSPMember(LoginActivity.this, loginResp.getUsername(),
									loginResp.getPassword(), true);
						} else {
							PersistentUtils.saveremberPwd(LoginActivity.this, false);
							GetUserInfoListUtil.saveSPMember(LoginActivity.this, loginResp.getUsername(),
									loginResp.getPassword(), false);
						}
						if (mAutoLoginCheckBox.isChecked()) {
							PersistentUtils.saveAutoLogin(LoginActivity.this, true);
						} else {
							PersistentUtils.saveAutoLogin(LoginActivity.this, false);
						}
						PersistentUtils.saveUser(LoginActivity.this, loginResp.getUsername(), loginResp.getPassword(),loginResp.getUserId());
						PersistentUtils.saveSeeme(LoginActivity.this, loginResp.getSeemeid(), loginResp.getSeemename());
						// Username and userId are also stored as cookies through CookiesManager.
						List<Cookie> userinfos = new ArrayList<Cookie>();
						userinfos.add(new BasicClientCookie("username", loginResp.getUsername()));
						userinfos.add(new BasicClientCookie("userId", loginResp.getUserId()));
						CookiesManager.saveCookies(LoginActivity.this, userinfos);
						ToastUtils.showToast(LoginActivity.this, getString(R.string.login_check_success));
						Intent intent = new Intent(LoginActivity.this, FragmentHomeActivity.class);
						LoginActivity.this.startActivity(intent);
						finish();
						ActivityUtils.acitvityTransition(LoginActivity.this, android.R.anim.fade_in,
								android.R.anim.fade_out);
					} catch (Exception e) {
						ToastUtils.showToast(LoginActivity.this, getString(R.string.login_check_fail));
					}
				}else{
					Toast.makeText(LoginActivity.this, loginResp.getInfotext(), Toast.LENGTH_SHORT).show();
				}
			}else if (mException != null) {
				ExceptionUtil.ToastReasonForFailure(LoginActivity.this, mException);
			}else{
				Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
