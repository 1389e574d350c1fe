/*
 * A full-screen page with no title bar that loads the donate url from resources into a WebView.
 * The back key first steps back through the WebView's history and leaves the screen only when
 * there is none. The on-screen back control leaves at once through onBackPressed. onResume reports
 * a screen visit under TAG.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

public class DonateActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "DonateNowView";
	public static final String INTENT_EXTRA_TEXT_FILE = "DisplayInfo";
	private WebView mWebView;
	protected SharedPreferencesManager mSharedPreferencesManager = null;
	private TextView mBackButton;

	/**
	 * This method is used to initialize and load the donate now feature screen.
	 */
	private void displayDonateWeb(final WebView webView) {
		final String url = getResources().getString(R.string.url_donate_today);
		FileLog.d(TAG,"displayDonateWeb : url " + url);
		// A plain WebViewClient keeps clicked links loading inside this WebView instead of handing
		// them to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(final View v) {
		final int viewId = v.getId();
		FileLog.d(TAG, "onClick for :" + viewId);
		// Only the back control is handled; any other id is ignored.
		switch (viewId) {
		case R.id.donate_navigation_back_button:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileLog.d(TAG, "onCreate");

		mSharedPreferencesManager = new SharedPreferencesManager(this.getApplicationContext(), SharedPreferencesManager.PREFS_FILE_NAME);
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_donate_today);

		mBackButton = (TextView) findViewById(R.id.donate_navigation_back_button);
		mBackButton.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.donate_today_webpage);
		displayDonateWeb(mWebView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Returning true consumes the key, so the activity stays open while the page goes back.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		((SmartMansionApplication)getApplication()).getInstrumentation().visitScreen(TAG);
	}
}
