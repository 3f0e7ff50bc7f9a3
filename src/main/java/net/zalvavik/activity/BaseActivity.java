/*
 * Base activity whose empty click handler lets subclasses register themselves as view listeners.
 */
package net.zalvavik.activity;

import android.app.Activity;
import android.view.View;

/**
 * 
 * 说明：所有Acitvity 的基类，实现了点击事件监听器
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
}
