package com.belritix.smartmansions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.utils.FileLog;

public class TranscriptPopupActivity extends BaseActivity
    implements View.OnClickListener {

  private static final String TAG = "TranscriptView";
  private String mTranscript;
  private TextView mBackButton;
  private ImageButton mMenuButton;
  private WebView mTranscriptWeb;
  /**
   * Null whenever no receiver is registered; unregisterFinishReciver checks this.
   */
  private FinishTranscriptReceiver finishReceiver = null;
  private FeatureConfiguration mFeatures;

  /**
   * Despite its name, the value is HTML markup that is loaded as data, not read from a path.
   */
  public static final String INTENT_EXTRA_TRANSCRIPT_PATH = "TranscriptPath";

  /**
   * Method to launch transcript activity.
   * @param context context.
   * @param transcriptPath transcript html to show.
   */
  public static void launchPopup(Context context,
      String transcriptPath) {
    FileLog.d(TAG, "launchPopup TranscriptPopupActivity");
    Intent intent = new Intent(context,
        TranscriptPopupActivity.class);
    intent.putExtra(INTENT_EXTRA_TRANSCRIPT_PATH, transcriptPath);
    context.startActivity(intent);
  }

  /**
   * Method to launch transcript activity for result.
   * @param activity launching activity
   * @param transcriptPath transcript html to show
   * @param requestCode request code for the result
   */
  public static void launchPopupForResult(Activity activity, String transcriptPath,
                                          int requestCode) {
    FileLog.d(TAG, "launchPopup TranscriptPopupActivity");
    Intent intent = new Intent(activity,
            TranscriptPopupActivity.class);
    intent.putExtra(INTENT_EXTRA_TRANSCRIPT_PATH, transcriptPath);
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Method to finish transcript view activity.
   */
  private void navigateUp() {
    finish();
    // Called after finish to set the exit animation, mirroring the push_up pair used on entry.
    overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
  }

  /**
   * Sets the transcript data in the web view.
   * @param transcriptWebView web view to show the transcript in
   * @param url transcript html
   */
  private void setTranscriptWeb(WebView transcriptWebView,
      String url) {
    FileLog.d(TAG, "setTranscriptWeb : url " + url);
    WebSettings settings = transcriptWebView.getSettings();
    settings.setDomStorageEnabled(true);
    transcriptWebView.setOnLongClickListener(new View.OnLongClickListener() {

      @Override
      public boolean onLongClick(View v) {
        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // run.
        return true;
      }
    });
    transcriptWebView.setLongClickable(false);
    transcriptWebView.setWebViewClient(new TranscriptWebViewClient());
    transcriptWebView.setWebChromeClient(new WebChromeClient());
    settings.setDefaultTextEncodingName("UTF-8");
    // The markup comes straight from the string, with no base URL or history URL.
    transcriptWebView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    navigateUp();
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    FileLog.d(TAG, "onClick :" + viewId);
    if (viewId == R.id.trancript_back_button) {
      navigateUp();
    } else if (viewId == R.id.action_bar_menu_button) {
      if (mFeatures.isSlidingMenuEnabled()) {
        getSlidingMenu().toggle();
      } else {
        onMenuHomePressed();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FileLog.d(TAG, "onCreate");
    mFeatures = new FeatureConfigurationImpl(getResources());
    setContentView(R.layout.transcript_dialog_activity);
    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    RelativeLayout currentView = (RelativeLayout) findViewById(R.id.container);
    currentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    // Registered early so that a finish_self broadcast closes this screen at any point in its
    // life.
    registerFinishReciver();
    mTranscript = getIntent().getStringExtra(
        INTENT_EXTRA_TRANSCRIPT_PATH);
    if (mTranscript != null && mFeatures.isConcatCopyrightToTranscript()){
      mTranscript = mTranscript.concat(getResources().getString(R.string.copyright_text));
    }
    mMenuButton = (ImageButton) findViewById(R.id.action_bar_menu_button);
    mMenuButton.setOnClickListener(this);
    mBackButton = (TextView) findViewById(R.id.trancript_back_button);
    mBackButton.setOnClickListener(this);
    mTranscriptWeb = (WebView) findViewById(R.id.trancript_text);
    if (mTranscript != null) {
      setTranscriptWeb(mTranscriptWeb, mTranscript);
    } else {
      FileLog.d(TAG, "transcript is empty");
    }
    initializeBaseView();
    // The menu frame is always installed here, but onClick still toggles it only when the sliding
    // menu is enabled.
    setBehindContentView(R.layout.menu_frame);
    getSupportFragmentManager().beginTransaction().replace(
        R.id.menu_frame, new MainMenuFragment(), "mainMenuFragment").commit();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with registration in onCreate; the null reset makes a second call do nothing.
    unregisterFinishReciver();
  }


  /**
   * Signals the caller to unwind as well; TourMapActivity's handleCancelResult finishes on this
   * flag.
   */
  public void onMenuHomePressed() {
    Intent resultIntent = new Intent();
    resultIntent.putExtra("extra_result_data", true);
    setResult(RESULT_CANCELED, resultIntent);
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    ((SmartMansionApplication) getApplication()).getInstrumentation()
        .visitScreen(TAG);
  }


  protected void registerFinishReciver() {
    FileLog.d(TAG, "registerFinishReciver for Transcript Activity");
    IntentFilter finishFilter = new IntentFilter(FinishTranscriptReceiver.ACTION_FINISH);
    // Broadcasts with no categories still match, because only the intent's own categories must all
    // appear in the filter.
    finishFilter.addCategory(Intent.CATEGORY_DEFAULT);
    finishReceiver = new FinishTranscriptReceiver();
    registerReceiver(finishReceiver, finishFilter);
  }

  protected void unregisterFinishReciver() {
    if (finishReceiver != null) {
      FileLog.d(TAG, "unregisterFinishReciver for Transcript Activity");
      unregisterReceiver(finishReceiver);
      finishReceiver = null;
    }
  }

  /**
   * WebView client which hands "tel:" links to the dialer and "https://" links
   * to an external viewer, and loads any other link in the WebView.
   */
  public class TranscriptWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (url.startsWith("tel:")) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        startActivity(intent);
        return true;
      }
      if (url.startsWith("https://")) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        return true;
      }
      // http and other non-matching links load here, and returning true skips the WebView's
      // default handling of the original request.
      view.loadUrl(url);
      return true;
    }
  }

  public class FinishTranscriptReceiver extends BroadcastReceiver {
    /**
     * Senders must broadcast this exact action; the receiver then finishes the enclosing activity
     * instance.
     */
    public static final String ACTION_FINISH = "finish_self";

    @Override
    public void onReceive(Context context, Intent intent) {
      FileLog.d(TAG, "onReceive finish_self , trying to finish self");
      finish();
    }
  }

}
