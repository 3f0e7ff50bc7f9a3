/*
 * Shows the bundled protocal.html asset in a WebView with JavaScript enabled, loaded once when the
 * screen is created.
 */
package net.zalvavik.activity.account;

import android.os.Bundle;
import android.webkit.WebView;

import net.zalvavik.R;
import net.zalvavik.activity.BaseActivity;

public class ProtocalActivity extends BaseActivity{
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocal);
		webView=(WebView)findViewById(R.id.wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webHtml();
	}

	private void webHtml() {
		try {
			webView.loadUrl("file:///android_asset/protocal.html");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
