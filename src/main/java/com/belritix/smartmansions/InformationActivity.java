/*
 * Displays an information page in a WebView. The DisplayInfo extra is either used as a full URL,
 * when DisplayWebInfo is true, or treated as a file name under the app's assets. The hardware back
 * key first steps back through the WebView's page history and closes the activity only when there
 * is none. The on-screen back button calls onBackPressed and closes it directly.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

/**
 * Shows an information page in a WebView: the asset HTML file named by DisplayInfo or, with
 * DisplayWebInfo true, the URL in DisplayInfo.
 */
public class InformationActivity extends Activity implements View.OnClickListener {

    /**
     * Also the screen name reported on resume.
     */
    public static final String TAG = "InformationView";
    private WebView mWebView;

    @Override
    public void onClick(View v) {
        FileLog.d(TAG, "onClick for :" + v.getId());
        if (v.getId() == R.id.donate_navigation_back_button) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, as the framework refuses feature requests after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_donate_today);
        TextView backButton = (TextView) findViewById(R.id.donate_navigation_back_button);
        TypefaceUtils.setTypeFace(backButton, Typeface.NORMAL);
        backButton.setOnClickListener(this);

        String info = getIntent().getStringExtra("DisplayInfo");
        String url = getIntent().getBooleanExtra("DisplayWebInfo", false)
                ? info : "file:///android_asset/" + info;
        FileLog.d(TAG, "onCreate loading " + url);
        mWebView = (WebView) findViewById(R.id.donate_today_webpage);
        // Links open inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity stays open while there is page history
        // to go back through.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
    }
}
