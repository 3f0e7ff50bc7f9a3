/*
 * Shows a city picker: a full city list grouped by the first letter of each city's pinyin, with a
 * search header, a padding header and a hot-city list as headers above it, and a letter strip at
 * the side. Touching a letter jumps the list and shows a floating hint in its own window, which a
 * delayed task hides one second later. Picking a city saves it and a cityid cookie, then finishes.
 * Back and the title button remove the hint windows and, on a first start, open the home screen.
 */
package net.zalvavik.activity.city;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zalvavik.R;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.fragment.FragmentHomeActivity;
import net.zalvavik.model.CityBean;
import net.zalvavik.utils.ActivityUtils;
import net.zalvavik.utils.PersistentUtils;
import net.zalvavik.utils.StringUtil;
import net.zalvavik.web.CookiesManager;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CityHotActivity extends Activity implements android.view.View.OnClickListener, OnItemClickListener {
	
	/**
	 * Must equal CitySearchView.HIDE_SEARCH, because mHandlerSearch matches the message that view
	 * sends against this value.
	 */
	private static final int HIDE_SEARCH = 2;
	private final static String TAG = "CityHotActivity";
	/**
	 * Filled once in onCreateView. A letter that no city starts with has no entry, so the strip
	 * listener falls through to the '#' and '$' cases.
	 */
	private HashMap<String, Integer> mAlphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置
	private CityLetterListView mLetterListView;// A-Z listview
	/**
	 * Same length as the city list. Only the index where a new letter begins holds that letter;
	 * every other slot stays null and is never read.
	 */
	private String[] mSections; //存放存在的汉语拼音首字母
	/**
	 * 字母悬浮提示隐藏任务
	 */
	private OverlayThread mOverlayThread;
	
	/**
	 * Static so onBack, cancleCity and onDestroy reach the same windows; each onCreate replaces
	 * them with newly inflated views.
	 */
	public static WindowManager sWindowManager;
	
	public static View sOverlayImgView;
	
	public static TextView sOverlayTextView;
	
	public Animation mShakeAnimation;
	
	/**
	 * 用于延时隐藏悬浮提示
	 */
	private Handler mHandler;
	
	/**
	 * Carries three header rows (search, padding, hot cities), so a data index must be offset by
	 * getHeaderViewsCount before setSelection.
	 */
	private ListView mAllCityListView;
	/**
	 * 城市数据
	 */
	private List<CityBean> mCityBeanAllList;
	
	private List<CityBean> mCityBeanHotList;
	
	private CityBean mCityBean;
	
	public TextView mCityShowNameTextView;
	
	/**
	 * 城市列表适配器
	 */
	private CityAllListAdapter mCityListAdapter;
	
	private CityHotListAdapter mCityListHotAdapter;
	
	private View mCurrentHotCityView;
	
	/**
	 * 列表头部搜索输入栏
	 */
	private View mSearchView;
	
	private View mCityHomeLayout;
	
	private View mSearchEditText;
	
	private CitySearchView mCitySearchView;
	
	
	/**
	 * While the search panel is visible, Back only closes it; otherwise the screen is left as
	 * onBack does it.
	 */
	@Override
	public void onBackPressed() {
		if (mCitySearchView.isShow()) {
			hideSearchView();
		} else {
			onBack();
		}
	}
	
    /**
     * Always returns true. After finish it removes each hint window whose window token is
     * non-null, that is, only one that is still attached; onDestroy checks the token again, so no
     * window is removed twice.
     */
    public boolean onBack() {
    	goToHome();
    	finish();
        try {
        	if (sOverlayTextView != null && sOverlayTextView.getWindowToken() != null) {
        		sWindowManager.removeView(sOverlayTextView);
        	}
        	
        	if (sOverlayImgView != null && sOverlayImgView.getWindowToken() != null) {
        		sWindowManager.removeView(sOverlayImgView);
        	}
        	
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        // On a first start goToHome has already applied the slide transition, so the dialog close
        // transition is used only otherwise.
        if (!PersistentUtils.isFirstStartPush(this)) {
        	ActivityUtils.closeDialogAcitvityTrans(this);
        }
        return true;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		
		// onCreateView calls setContentView, so the findViewById calls below only work after it.
		onCreateView();
		
		TextView title = (TextView) findViewById(R.id.title_text);
		
		// Both must exist before any letter touch, since the strip listener posts the hide task on
		// this handler.
		mHandler = new Handler();
    	mOverlayThread = new OverlayThread();
    	
		initOverlay();
		
		View lefBtn = findViewById(R.id.title_left_btn);
		lefBtn.setOnClickListener(this);
		
		if (PersistentUtils.isFirstStartPush(this)) {
			title.setText(R.string.select_city);
		} else {
			title.setText(R.string.city_hotcity_switch_text);
		}
		
		ZalvavikApplication.getInstance().addActivity(this);
		
	}
	
	/**
	 * Inflates both hints with no parent and adds each as its own application window that takes
	 * neither focus nor touches, so it floats over the list without blocking the strip. Both start
	 * invisible.
	 */
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		sOverlayTextView = (TextView)inflater.inflate(R.layout.overlay, null);
		sOverlayImgView= (View)inflater.inflate(R.layout.overlayimg, null);
        sOverlayImgView.setVisibility(View.INVISIBLE);
        sOverlayTextView.setVisibility(View.INVISIBLE);
        LayoutParams lp = new LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.TYPE_APPLICATION,
        		LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE,
        		PixelFormat.TRANSLUCENT);
        sWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        sWindowManager.addView(sOverlayTextView, lp);
        sWindowManager.addView(sOverlayImgView, lp);
	}
	
	/**
	 * Removing the pending hide task before posting a new one means each touch keeps the hint for
	 * a full second, instead of an older post hiding it early.
	 */
	private void displayOverLay() {
		sOverlayImgView.setVisibility(View.GONE);
        sOverlayTextView.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mOverlayThread);
        mHandler.postDelayed(mOverlayThread, 1000);
	}
	
	private class LetterListFinishListener implements CityLetterListView.onTouchingLetterFinish {
		@Override
		public void onTouchingLetterFinish() {
			mLetterListView.getBackground().setAlpha(0);
		}
	}
	
	/**
	 * 隐藏字母悬浮提示
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			// Posted through mHandler, so it runs on the main thread and may change the views
			// directly.
			sOverlayTextView.setVisibility(View.GONE);
			sOverlayImgView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 为List右侧的索引表单击反应增加监听器
	 * 
	 */
	private class LetterListViewListener implements
			CityLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			mLetterListView.getBackground().setAlpha(70);
			if (mAlphaIndexer.get(s) != null) {
				int position = mAlphaIndexer.get(s);
				mAllCityListView.setSelection(position + mAllCityListView.getHeaderViewsCount());
				// position is a letter's start index, so this slot holds that same letter.
				sOverlayTextView.setText(mSections[position]);
				sOverlayImgView.setVisibility(View.GONE);
	            sOverlayTextView.setVisibility(View.VISIBLE);
	            mHandler.removeCallbacks(mOverlayThread);
	            mHandler.postDelayed(mOverlayThread, 1000);
			} else if (s.equals("#")) {
				mAllCityListView.setSelection(1);
				sOverlayTextView.setText("#");
				displayOverLay();
			} else if (s.equals("$")) {
				mAllCityListView.setSelection(0);
				ImageView imageView = (ImageView)sOverlayImgView.findViewById(R.id.overlay_imgview);
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.display_search));
                sOverlayImgView.setVisibility(View.VISIBLE);
                sOverlayTextView.setVisibility(View.GONE);
                mHandler.removeCallbacks(mOverlayThread);
                mHandler.postDelayed(mOverlayThread, 1000);
			}
		}
	}
	
	private void hideSearchView() {
		mCityHomeLayout.setVisibility(View.VISIBLE);
		mCitySearchView.dismiss();
	}
	
	private void showSearchView() {
		mCityHomeLayout.setVisibility(View.GONE);
		mCitySearchView.show();
	}
	
	/**
	 * Loads all cities and hot cities with two getCityList calls that differ only in the last
	 * argument. It then builds the letter index and adds the headers in a fixed order, which gives
	 * the row numbers the '#' and '$' cases select. All headers are added before setAdapter.
	 */
	public void onCreateView() {
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.public_cityhot, null);
		
		mCityHomeLayout = view.findViewById(R.id.city_home_layout);
		mCitySearchView = (CitySearchView) view.findViewById(R.id.home_search_view_layout);
		// mHandlerSearch is a field initializer, so it is already set when onCreate reaches this
		// line.
		mCitySearchView.setHanlder(mHandlerSearch);
		
		mCityBeanAllList = ZalvavikApplication.getDataHelper().getCityList(getContentResolver(), true, null, 0);
		mCityBeanHotList = ZalvavikApplication.getDataHelper().getCityList(getContentResolver(), true, null, 1);
		mAlphaIndexer = new HashMap<String, Integer>();
		mSections = new String[mCityBeanAllList.size()];
		// Records a letter at i only when it differs from the previous city's letter, so each
		// letter maps to its first index; for example, letters A, A, B give {A:0, B:2}. If one
		// letter appears in two separate runs, the later run overwrites the index.
		for (int i = 0; i < mCityBeanAllList.size(); i++) {
			String currentStr = StringUtil.getAlpha(mCityBeanAllList.get(i).getPinyin());
            // The single space before index 0 makes the first city start a group, unless its
            // letter is also a space.
            String previewStr = (i - 1) >= 0 ? StringUtil.getAlpha(mCityBeanAllList
                    .get(i - 1).getPinyin()) : " ";
            if (!previewStr.equals(currentStr)) {
                String name = StringUtil.getAlpha(mCityBeanAllList.get(i).getPinyin());
                mAlphaIndexer.put(name, i);
                mSections[i] = name;
            }
		}
		mAllCityListView = (ListView) view.findViewById(R.id.public_allcity_list);
		mAllCityListView.setScrollbarFadingEnabled(true);
		mLetterListView = (CityLetterListView) view.findViewById(R.id.MyLetterListView01);
		
		mLetterListView.showSearch();
		mLetterListView.getBackground().setAlpha(0);
		mLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		mLetterListView.setOnTouchingLetterFinish(new LetterListFinishListener());
		
		mSearchView = inflater.inflate(R.layout.public_cityhot_header_searchview, null);
		mSearchEditText = mSearchView.findViewById(R.id.city_search_edittext);
		mSearchEditText.setOnClickListener(this);
		
		mAllCityListView.addHeaderView(mSearchView);
		
		// pandding text view
		View paddingView = inflater.inflate(R.layout.public_cityhot_header_padding, mAllCityListView, false);
		mAllCityListView.addHeaderView(paddingView);
		mCityShowNameTextView = (TextView) paddingView.findViewById(R.id.public_cityhot_showname_textview);
				
		// add the list header of hot cities
		mCurrentHotCityView = inflater.inflate(R.layout.public_cityhot_allcity, mAllCityListView, false);
		mAllCityListView.addHeaderView(mCurrentHotCityView);
		
		mCityShowNameTextView = (TextView) paddingView.findViewById(R.id.public_cityhot_showname_textview);
		
		
		ListView hotCityListview = (ListView) mCurrentHotCityView.findViewById(R.id.public_hotcity_list);
		
		mCityListAdapter = new CityAllListAdapter(this, mCityBeanAllList);
		mCityListHotAdapter = new CityHotListAdapter(this, mCityBeanHotList);
		
		hotCityListview.setAdapter(mCityListHotAdapter);
		// The hot list sits in a header of the all-city list and can't scroll there: it is made
		// as tall as all its rows.
		hotCityListview.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
		// Writing the measured height into the layout params keeps that height once the header is
		// laid out inside the outer list.
		hotCityListview.getLayoutParams().height = hotCityListview.getMeasuredHeight();
		mAllCityListView.setAdapter(mCityListAdapter);
		mAllCityListView.setOnItemClickListener(this);
		hotCityListview.setOnItemClickListener(this);
		setContentView(view);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView listView = (ListView) parent;
		if (listView.getId() == R.id.public_allcity_list) {
			if (view.getId() == R.id.public_cityhot_item) {
				try {
					// The row's tag carries the CityBean that is saved as the city preference and
					// sent as a cityid cookie.
					mCityBean = (CityBean)view.getTag();
					PersistentUtils.saveCity(this, mCityBean.getId(), mCityBean.getName(), mCityBean.getDirname());
					List<Cookie> citys = new ArrayList<Cookie>();
					citys.add(new BasicClientCookie("cityid", mCityBean.getId()));
					CookiesManager.saveCookies(this, citys);
					// Finishes without goToHome; onDestroy removes the hint windows.
					finish();
				} catch (Exception e) {
					Log.e("58", "", e);
				}
			}
		} else if (listView.getId() == R.id.public_hotcity_list) {
			if (view.getId() == R.id.public_cityhot_item) {
				try {
					mCityBean = (CityBean)view.getTag();
					PersistentUtils.saveCity(this, mCityBean.getId(), mCityBean.getName(), mCityBean.getDirname());
					List<Cookie> citys = new ArrayList<Cookie>();
					citys.add(new BasicClientCookie("cityid", mCityBean.getId()));
					CookiesManager.saveCookies(this, citys);
					finish();
				} catch (Exception e) {
					Log.e("58", "", e);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the search header's input and the title's left button are handled; any other id
		// falls through.
		Log.d("58", "v id = " + v.getId());
		switch (v.getId()) {
			case R.id.city_search_edittext:
				showSearchView();
				break;
			case R.id.title_left_btn:
				cancleCity();
				break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The scrollbar is switched off while paused and back on in onShow from onResume.
		mAllCityListView.setVerticalScrollBarEnabled(false);
	}
	
	/**
	 * A pick finishes the screen directly, so the overlay windows are removed here as well.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sOverlayTextView != null && sOverlayTextView.getWindowToken() != null) {
			sWindowManager.removeView(sOverlayTextView);
		}
		if (sOverlayImgView != null && sOverlayImgView.getWindowToken() != null) {
			sWindowManager.removeView(sOverlayImgView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onShow();
	}
	
	public void onShow() {
		// Clears focus on the header's search field when the screen returns.
		mSearchEditText.clearFocus();
		mAllCityListView.setVerticalScrollBarEnabled(true);
	}
	
	/**
	 * Acts only on a first start. It opens the home screen with isFirst=true; CLEAR_TOP with
	 * SINGLE_TOP reuses an existing home instance and closes the activities above it. Otherwise it
	 * does nothing, and the caller's finish returns to the previous screen.
	 */
	private void goToHome() {
		Log.d(TAG, "CityHotActivity goToHome isFirst=" + PersistentUtils.isFirstStartPush(this));
		if (PersistentUtils.isFirstStartPush(this)) {
			Intent intent = new Intent();
			intent.setClass(this, FragmentHomeActivity.class);
			intent.putExtra("isFirst", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			ActivityUtils.acitvityTransition(this,
					R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}
	
	/**
	 * Created with the activity on the main thread, so the search panel's hide request runs
	 * hideSearchView there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandlerSearch = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HIDE_SEARCH:
				hideSearchView();
				break;
			}
		}
		
	};
	
	/**
	 * Same exit as onBack, but the hint windows are removed before leaving instead of after.
	 */
	public void cancleCity() {
		try {
        	if (sOverlayTextView != null && sOverlayTextView.getWindowToken() != null) {
        		sWindowManager.removeView(sOverlayTextView);
        	}
        	
        	if (sOverlayImgView != null && sOverlayImgView.getWindowToken() != null) {
        		sWindowManager.removeView(sOverlayImgView);
        	}
        	
        } catch (Exception e) {
        	e.printStackTrace();
        }
		
		goToHome();
		finish();
		if (!PersistentUtils.isFirstStartPush(this)) {
			ActivityUtils.closeDialogAcitvityTrans(this);
		}
	}
	
}
