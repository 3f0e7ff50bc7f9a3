/*
 * Shows the bundled dt.html page with a city filter in the title bar and a new-message banner.
 * initNewMsg starts a GetNewMessageTask with the stored username, password and user id. Its
 * callbacks write a count or the notification text into the banner while the "isClose" preference
 * is false, and the content callback keeps the notification URL in action. The title center opens
 * CityHotActivity under request code 1 after mOriginalCity has been recorded. The result reloads
 * the page only when the stored city no longer matches that record. A banner tap resets "isClose"
 * and replaces the home middle area according to action.
 */
package net.zalvavik.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import net.zalvavik.R;
import net.zalvavik.activity.city.CityHotActivity;
import net.zalvavik.model.ClientNotification;
import net.zalvavik.service.GetNewMessageTask;
import net.zalvavik.utils.ActivityUtils;
import net.zalvavik.utils.PersistentUtils;
import net.zalvavik.utils.SharePersistentUtil;

/**
 * 同城动态fragment
 */
public class LoveFragment extends BaseFragment {

	/**
	 * Empty until a notification with content arrives, so a banner tap before then goes to
	 * MessageFragment.
	 */
	private String action = "";

	/**
	 * Written only by getOriginalCityData. onActivityResult compares the stored city against it.
	 */
	private String mOriginalCity;

	@Override
	public String getRealUrl() {

		return "file:///android_asset/dt.html";

	}

	@Override
	public void initNewMsg() {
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
						boolean isShow = isNew & !(isClose);
						// Example: msgcount 2 with isClose false shows the count 2 in the banner.
						// A count of 0 never hides a banner that is already shown.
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
						if (!isClose) {
							if (clientNotification.getContent().length() > 0) {
								// The route is taken from the same notification whose text the
								// banner then shows.
								action = clientNotification.getUrl();
								getNewMsgHolder().mMsgCountText
										.setText(clientNotification
												.getContent());
								getNewMsgHolder().mNewMsglayout
										.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	/**
	 * 设置城市显示
	 */
	private void setCityShow(String cityStr) {
		// Fallback order is the argument, then the location city, then a fixed default name. This
		// keeps the title from being left blank.
		if (!TextUtils.isEmpty(cityStr)) {
			getTitlebarHolder().mFilterText.setText(cityStr);
		} else {
			String city = PersistentUtils.getLocationCityName(getActivity());
			if (TextUtils.isEmpty(city)) {
				city = "北京";
			}
			getTitlebarHolder().mFilterText.setText(city);
		}
	}

	/**
	 * 获取原始城市名
	 */
	private void getOriginalCityData() {
		String city = "";

		// A null title view or empty title text falls back to the stored city name.
		if (getTitlebarHolder().mFilterText != null) {
			city = getTitlebarHolder().mFilterText.getText().toString();
		}

		if (TextUtils.isEmpty(city)) {
			city = PersistentUtils.getCityName(getActivity());
		}
		mOriginalCity = city;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reload only after the picker, and only if the stored city differs from the one captured
		// before it opened (none is captured when the fragment was recreated meanwhile).
		if (requestCode == 1
				&& isCitySelect(mOriginalCity,
						PersistentUtils.getCityName(getActivity()))) {

			String city = PersistentUtils.getCityName(getActivity());

			setCityShow(city);

			mMessageUtils.loadUrl();
		}
	}

	/**
	 * 是否返回切换城市操作
	 */
	private boolean isCitySelect(String lastName, String newName) {
		// Two nulls compare equal here. A null record against a stored name counts as a selection
		// and triggers a reload.
		if (TextUtils.equals(lastName, newName)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentHomeActivity.setbackFlag(0);
		// Runs on every resume, so a city stored while this tab was hidden shows up in the title.
		setCityShow(PersistentUtils.getCityName(getActivity()));
	}

	@Override
	public void initTitle() {
		super.initTitle();
		// The title center is wired to this fragment's onClick, which opens the picker for that
		// id.
		getTitlebarHolder().mTitlelayout.setOnClickListener(this);
		getTitlebarHolder().mFilterText.setVisibility(View.VISIBLE);
		getTitlebarHolder().mFilterImg.setVisibility(View.VISIBLE);
		getTitlebarHolder().mLeftBtn.setVisibility(View.GONE);
	}

	@Override
	public void setScrollBar() {
		super.setScrollBar();
		mMessageUtils.mWebPageClient.hideScrollBar();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.public_new_msg:
			SharePersistentUtil.saveSharePersistent(getActivity(),
					"isClose", false);
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			// Only "caller" opens InfoFragment. "message", an empty action and unknown actions
			// open MessageFragment. No back-stack entry is added.
			if (action.equals("message")) {
				transaction.replace(R.id.home_midLayout, new MessageFragment());
			} else if (action.equals("caller")) {
				transaction.replace(R.id.home_midLayout, new InfoFragment());
			} else {
				transaction.replace(R.id.home_midLayout, new MessageFragment());
			}
			transaction.commit();
			break;
		case R.id.title_right_btn:
			mMessageUtils.loadUrl();
			break;
		case R.id.title_center_layout:
			// 跳转到城市选择界面
			getOriginalCityData();
			Intent cityIntent = new Intent(getActivity(), CityHotActivity.class);
			// This request code must stay equal to the one checked in onActivityResult.
			startActivityForResult(cityIntent, 1);
			ActivityUtils.acitvityTransition(getActivity(),
					android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		default:
			break;
		}

	}

}
