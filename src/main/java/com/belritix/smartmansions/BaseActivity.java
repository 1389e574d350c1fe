/*
 * A base activity for screens with a sliding side menu and an optional action bar. onCreate sets
 * the title, builds the feature configuration from resources and configures the menu, so that
 * touch opens it only when the sliding menu feature is on. initializeBaseView finds controls by
 * id, so it only wires the action bar text, image, buy-tickets, help and info controls once a
 * layout holding them is set; each control is switched on by its own boolean resource. The class
 * also forwards tracking events to the application's instrumentation and passes activity results
 * on to the main menu fragment.
 */
package com.belritix.smartmansions;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.fragments.AppInfoDialogFragment;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.instrumentation.IConstants;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;

public class BaseActivity extends SlidingFragmentActivity implements IConstants {

	private static final String TAG = "BaseActivity";

	/**
	 * The title used when the no-argument constructor is called.
	 */
	private int mTitleRes = R.string.app_name;
	
	/**
	 * Public, assigned in onCreate, and null before onCreate runs.
	 */
	public FeatureConfiguration mFeatureConfiguration;

	public BaseActivity(int titleRes) {
		this.mTitleRes = titleRes;
	}

	public BaseActivity() {
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		mFeatureConfiguration = new FeatureConfigurationImpl(getResources());
		// The layout shown as the menu behind the main content.
		setBehindContentView(R.layout.menu_frame);

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// TOUCHMODE_MARGIN lets the menu be dragged open from the screen edge, while
		// TOUCHMODE_NONE stops touch from opening it.
		if(mFeatureConfiguration.isSlidingMenuEnabled()) {
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}
		else {
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);		
		}
	}

	/**
	 * Both tracking methods pass name and value straight to the application's instrumentation and
	 * return its result.
	 */
	public boolean sendClickEventTracking(String name,String value) {
		return ((SmartMansionApplication) getApplicationContext()).getInstrumentation().buttonClick(name, value);
	}

	public boolean sendEventTracking(String name,String value) {
		return ((SmartMansionApplication) getApplicationContext()).getInstrumentation().event(name, value);
	}
	
	protected void sendInAppPurchaseEventTracking(String productId, String value) {
		((SmartMansionApplication)getApplicationContext()).getInstrumentation().inAppPurchaseEvent(productId, value);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * This method is used to create the links for the images, text links for action bar
	 */
	public void initializeBaseView() {
		// Each block below acts only when its boolean resource is on and its view exists in the
		// current layout; missing views are skipped.
		if (getResources().getBoolean(R.bool.enable_action_bar_text)) {
			final TextView actionBarText = ((TextView) findViewById(R.id.action_bar_text));
			
			if (actionBarText != null) {

				// The text is made visible even when the link url is empty; it just gets no click
				// action.
				if (!TextUtils.isEmpty(getResources().getString(R.string.url_action_bar_link))) {
					actionBarText.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							openUrlInBrowser(getResources().getString(R.string.url_action_bar_link));
						}
					});
				}
				TypefaceUtils.setTypeFace(actionBarText, Typeface.NORMAL);
				actionBarText.setVisibility(View.VISIBLE);
			}
		}
		
		if (getResources().getBoolean(R.bool.enable_action_bar_image)) {
			final ImageView actionBarImage = ((ImageView) findViewById(R.id.action_bar_image));
			
			if (actionBarImage != null) {
				actionBarImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						/*
						 * With the ride feature enabled the image opens the
						 * hotel pdf, otherwise the action bar link url is
						 * opened in the browser.
						 */
						if (getResources().getBoolean(R.bool.enable_ride_feature)) {
							openHotelDetailsPdf();
						} else {
							if (!TextUtils.isEmpty(getResources().getString(R.string.url_action_bar_link))) {
								openUrlInBrowser(getResources().getString(R.string.url_action_bar_link));
							}
						}
					}
				});
				
				actionBarImage.setVisibility(View.VISIBLE);
			}
		}
		/*
		 * Initialize buy ticket button
		 */
        if(getResources().getBoolean(R.bool.enable_action_bar_buy_tickets)) {
        	final TextView buyTicketButton = (TextView)findViewById(R.id.buy_tickets);
        	
        	// The buy-tickets button stays hidden when its url string is empty.
        	if (buyTicketButton != null && !TextUtils.isEmpty(getResources().getString(R.string.url_by_tickets))) {
        		buyTicketButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						openUrlInBrowser(getResources().getString(R.string.url_by_tickets));
					}
				});
        		buyTicketButton.setVisibility(View.VISIBLE);
        		TypefaceUtils.setTypeFace(buyTicketButton, Typeface.NORMAL);
        	}
        }
        
        if(getResources().getBoolean(R.bool.enable_action_bar_help_button)) {
        	final ImageButton helpButton = (ImageButton)findViewById(R.id.action_bar_help_button);
        	
        	if (helpButton != null) {
        		helpButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						openUrlInBrowser(getResources().getString(R.string.action_bar_help_url));
					}
				});
        		helpButton.setVisibility(View.VISIBLE);
        	}
        }
        
        if (getResources().getBoolean(R.bool.enable_info_button)) {
        	final ImageButton infoButton = (ImageButton)findViewById(R.id.action_bar_info_button);
        	
        	if (infoButton != null) {
        		infoButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						showInfoScreen();
					}
				});
        		infoButton.setVisibility(View.VISIBLE);
        	}
        }
	}
	

	/**
	 * A non-empty pdf url is tried first and opened as a view intent; otherwise the stored path is
	 * used, but only if the file exists.
	 */
	protected void openHotelDetailsPdf() {
		
				FileLog.d(TAG, "open pdf clicked, open pdf in browser");

				TUser user = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getUser();
				if (user != null) {
					
					final String pdfFileName = user.getHotelPDFPath();
					if (!TextUtils.isEmpty(user.getHotelPDFUrl())) {
						FileLog.d(TAG, "open pdf file using pdf url");
						String url = user.getHotelPDFUrl();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} else if (!TextUtils.isEmpty(pdfFileName)) {
						FileLog.d(TAG, "open pdf file present, open stored file");
						File file = new File(pdfFileName);

						if (file.exists()) {
							Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

							// The file is shared through a FileProvider whose authority is the
							// package name plus a fixed suffix, and getUriForFile throws if no
							// provider with that authority is declared. Read permission is granted
							// to the viewer, and NO_HISTORY keeps the viewer out of the back
							// stack.
							Uri finalUri = FileProvider.getUriForFile(this,
									this.getApplicationContext().getPackageName() + ".my.package.name.provider", file);
							pdfIntent.setDataAndType(finalUri, "application/pdf");
							
							pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(pdfIntent);
						} else {
							FileLog.d(TAG, "open pdf file not possible, file do not exists");
						}

					} else {
						FileLog.d(TAG, "open pdf file not possible empty pdf path & pdf url");
					}
				} else {
					FileLog.d(TAG, "open pdf file not possible mansion is null");
				}
		
	}
	
	/**
	 * This method is used to show the info screens
	 */
	private void showInfoScreen() {
		// The dialog fragment is shown under the tag app_info_fragment.
		new AppInfoDialogFragment().show(getSupportFragmentManager(), "app_info_fragment");
	}
	
	/**
	 * This method is used to open the given web url in the default browser
	 * 
	 * @param url
	 *            The URL to be opened in browser
	 */
	private void openUrlInBrowser(final String url) {
		FileLog.d(TAG, "openUrlInBrowser " + url);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach the main menu fragment only if it was added with the tag mainMenuFragment;
		// no other fragment is notified here.
		final Fragment fragment = getSupportFragmentManager().findFragmentByTag("mainMenuFragment");
		if (fragment instanceof MainMenuFragment) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
