/*
 * A search panel laid over the city screen. Each text change looks up matching cities by key and
 * lists their names in a drop-down; tapping one saves it as a list pick does and finishes the host
 * Activity. show and dismiss switch visibility, focus and the soft keyboard. The cancel button
 * sends HIDE_SEARCH to the handler given through setHanlder, and the host answers by calling
 * dismiss.
 */
package net.zalvavik.activity.city;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zalvavik.R;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.appcommons.views.IntercepterLinearLayout;
import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.CityBean;
import net.zalvavik.utils.PersistentUtils;
import net.zalvavik.web.CookiesManager;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CitySearchView extends LinearLayout implements android.view.View.OnClickListener{
    
    /**
     * Used both as keyboard flags for tongleSoftKeybord and, for HIDE_SEARCH, as the message code
     * sent to the host.
     */
    public static final int SHOW_SEARCH = 1;

    public static final int HIDE_SEARCH = 2;
    
	private InputMethodManager mInputManager;
	
	private LayoutInflater mInflater;
	
    private ListView mSearcherAutoList;
    private EditText mEditText;
    private Button mDoSearchBtn;
    
    private Context mContext;
    
    /**
     * Null until setHanlder; it must be set before onSearchBack runs.
     */
    public Handler mhanlder;
    
    public IntercepterLinearLayout mSearchLayout;
    
    private View mDeleteBtn;
    
    /**
     * Replaced on each search. Drop-down positions index straight into it, because the adapter
     * rows are built from it in the same order.
     */
    private List<CityBean> mCityBeanList;
    
    private CityBean mCityBean;

	public CitySearchView(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mInputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
	}
	
	/**
	 * The two-argument constructor is the one Android uses when the view is inflated from a
	 * layout; both constructors do the same setup.
	 */
	public CitySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mInputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
	}

	/**
	 * Inflates the panel without a parent, gives it full-size params and adds it as a child. The
	 * delete button starts hidden and the action button starts as cancel.
	 */
	private void initView() {
		View view = mInflater.inflate(R.layout.city_search_view, null);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSearcherAutoList = (ListView) view.findViewById(R.id.searcherAutoList);
		
		mEditText = (EditText) view.findViewById(R.id.searcherInputEditText);
		mDoSearchBtn = (Button) view.findViewById(R.id.searcherDoSearcherButton);
		mDeleteBtn = view.findViewById(R.id.search_del_btn);
		
		mDeleteBtn.setVisibility(View.GONE);
		showSearchCancel();
		
		initListener();
		addView(view);
	}
	
	private void showSearchCancel() {
		mDoSearchBtn.setText(R.string.city_search_cancel);
		// onClick acts on this button only while the tag is "cancel".
		mDoSearchBtn.setTag("cancel");
	}
	
	private void hideDropDown() {
		mSearcherAutoList.setVisibility(View.GONE);
	}
	
	private void showDropDown() {
		mSearcherAutoList.setVisibility(View.VISIBLE);
	}
	
	private void initListener() {
		mDoSearchBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		
		mSearcherAutoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mContext must be an Activity, because the pick ends with a cast and finish.
				mCityBean = mCityBeanList.get(position);
				PersistentUtils.saveCity(mContext, mCityBean.getId(), mCityBean.getName(), mCityBean.getDirname());
				List<Cookie> citys = new ArrayList<Cookie>();
				citys.add(new BasicClientCookie("cityid", mCityBean.getId()));
				CookiesManager.saveCookies(mContext, citys);
				((Activity)mContext).finish();
			}
			
		});
		
		// Returns false so that scrolling and item clicks still reach the list after the keyboard
		// is hidden.
		mSearcherAutoList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeybord(mEditText);
				return false;
			}
		});
		
		mSearcherAutoList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeybord(mEditText);
				return false;
			}
		});
		
		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(android.view.View v, boolean hasFocus) {
				if (hasFocus) {
					// Selecting all on focus lets new typing replace the previous key.
					mEditText.selectAll();
				}
			}
		});
		
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.d("58", "AutoCompleteText::afterTextChanged -> " + s);
	            CharacterStyle[] styles = s.getSpans(0, s.length(), CharacterStyle.class);
	            mDeleteBtn.setVisibility(View.VISIBLE);
	            if (styles != null && styles.length > 0) {
	            	// start ends as the latest span start and end as the earliest span end, the
	            	// range all spans share; it is only logged.
	            	int start = -1;
	            	int end = s.length();
	            	for (int i = 0; i < styles.length; i++) {
		                int istart = s.getSpanStart(styles[i]);
		                int iend = s.getSpanEnd(styles[i]);
		                if (istart > start) {
		                	start= istart;
		                }
		                if (iend < end) {
		                	end = iend;
		                }
	            	}
	            	
	            	Log.d("58", "AutoCompleteText::afterTextChanged ->  "  + styles.length + "; start = " + start + ", end= " + end);
	                return;
	            }
	            
	            String content = s.toString().trim();
	            if (content.length() == 0) {
	            	hideDropDown();
	            } else {
	            	showDropDown();
	            	String key = mEditText.getText().toString().trim();
	            	// Each single quote is doubled before the key is passed to getCityListByKey.
	            	if (key.contains("\'")) {
	            		key = key.replaceAll("\'","\'\'");
	            	}
	            	if (!TextUtils.isEmpty(key) && key.indexOf("searcherPromptItemText") == -1) {
	            		mCityBeanList = ZalvavikApplication.getDataHelper().getCityListByKey(getContext().getContentResolver(), key);
	            		
		        		// One map per city under the key "searcherPromptItemText", kept in the
		        		// same order as mCityBeanList.
		        		List<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();
		        		int isize = mCityBeanList.size();
		        		for(int i = 0 ; i < isize ; i++){
		        			String text = mCityBeanList.get(i).getName();
		        			HashMap<String, Object> item = new HashMap<String, Object>();
		        			item.put("searcherPromptItemText", text);
		        			data.add(item);
		        		}
		        		CityEditTextAdapter<HashMap<String, Object>> mAdapter = new CityEditTextAdapter<HashMap<String, Object>>(mContext, R.layout.searcher_city_prompt_item_view, 
		        				data, mEditText, mSearcherAutoList);
		        	    mSearcherAutoList.setAdapter(mAdapter);
	            	}
	            }
			}
		});
	}
	
	public void setHanlder(Handler hanlder) {
		mhanlder = hanlder;
	}
	
	private void clearEditText() {
		mEditText.setText("");
		showKeybord();
	}
	
	/**
	 * Resets the text, the drop-down and the button, then asks the host through the handler to
	 * hide. The host's hideSearchView calls dismiss, which resets again and hides the keyboard.
	 */
	public void onSearchBack() {
		clearEditText();
		hideDropDown();
		showSearchCancel();
		Message msg = mhanlder.obtainMessage();
		msg.what = HIDE_SEARCH;
		mhanlder.sendMessage(msg);
	}
	
	public void stopSearch() {
		clearEditText();
		hideDropDown();
		showSearchCancel();
		// Hidden after clearEditText, because clearing the text fires afterTextChanged, which
		// shows the button.
		mDeleteBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searcherDoSearcherButton:
			if ("cancel".equals(v.getTag())) {
				onSearchBack();
			}
			break;
		case R.id.search_del_btn:
			stopSearch();
			break;
		default:
			break;
		}
	}

	public boolean isShow() {
		return getVisibility() == View.VISIBLE;
	}
	
	/**
     * @param editText 要弹出键盘的EditText
     */
	private void showSoftKeybord(EditText editText) {
		Log.d("HomeActivity", "--HomeSearchView showSoftKeybord--");
		mInputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		 mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 收起键盘
	 * @param editText
	 */
	public void hideSoftKeybord(EditText editText) {
		Log.d("HomeActivity", "----hideSoftKeybord---");
		// Hides the keyboard only when the input method reports that it is active.
		if(mInputManager.isActive()){
			mInputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
	
	private void tongleSoftKeybord(int flag) {
		switch (flag) {
			case SHOW_SEARCH:
				showSoftKeybord(mEditText);
				break;
			case HIDE_SEARCH:
				hideSoftKeybord(mEditText);
				break;
		}
	}
	
	/**
	 * Makes the panel visible, focuses the field, sets plain text input and asks for the keyboard.
	 */
	public void show() {
		Log.d("HomeActivity", "---HomeSearchView show---");
		setVisibility(View.VISIBLE);
		mEditText.requestFocus();
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		tongleSoftKeybord(SHOW_SEARCH);
	}
	
	public void showKeybord() {
		showSoftKeybord(mEditText);
	}
	
	/**
	 * Resets the search first, then hides the keyboard, and only then hides the panel.
	 */
	public void dismiss() {
		stopSearch();
		tongleSoftKeybord(HIDE_SEARCH);
		setVisibility(View.GONE);
	}
	
}
