package com.belritix.smartmansions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.inapppurchase.IabBroadcastReceiver;
import com.belritix.smartmansions.inapppurchase.IabHelper;
import com.belritix.smartmansions.inapppurchase.IabResult;
import com.belritix.smartmansions.inapppurchase.Inventory;
import com.belritix.smartmansions.inapppurchase.Purchase;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IconResourceHelper;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * HomeActivity class implements the Mansions default Home screen. This is the
 * first screen, which comes up after the App starts.
 * 
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, IabBroadcastReceiver.IabBroadcastListener, DialogInterface.OnCancelListener {

	// Debug Tag
	public static final String TAG = "HomeView";
	private  AssetManagerUtil utils;

	private Activity mContext = null;
	RecyclerView recyclerView = null;
	private IconResourceHelper mIconResourceHelper;

	private Button mRedeemTour;// textbutton for redeemTour
	boolean mIsRedeemedTourUser = false;
	protected SharedPreferencesManager mSharedPreferencesManager = null;

	private Button mSelectLanguage;// text button for select language
	private ImageButton mMenuButton;// left side menu button

	private ArrayList<TMansion> mansionList;

	private int mMansionPosition;
	private TMansion mSelectedMansion;
	private AdView mAdView;

	// The helper object
	IabHelper mHelper;
	// Provides purchase notification while this app is running
	IabBroadcastReceiver mBroadcastReceiver;

	private DialogFactory mDialogFactory;

	// Handler for future messages
	private final Handler mHandler = new Handler();

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// Listener the billing library will call when a purchase is completed
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			
			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result != null && result.isFailure()) {
				Log.d(TAG, "Error purchasing tour : " + result.getMessage());
				sendInAppPurchaseEventTracking("Purchase Tour Failed" ,  ( purchase != null ? purchase.getSku() : result.getMessage() ) );
				complain(getString(R.string.error_buy_tour) );
				return;
			}

			if (!verifyDeveloperPayload(purchase)) {
				Log.d(TAG, "Error purchasing. Authenticity verification failed.");
				sendInAppPurchaseEventTracking("Purchase Tour Failed" ,  (purchase  != null ? purchase.getSku() : "Verify Payload Failed" )  );
				complain(getString(R.string.error_buy_tour));
				return;
			}

			Log.d(TAG, "Purchase successful.");
			int selectedPosition = -1;
			String msg = "";
			Log.d(TAG, "Purchase completed successfully for " + purchase.getSku());
			if (recyclerView != null && recyclerView.getAdapter() != null && ((ContentAdapter) recyclerView.getAdapter()).getData() != null) {
				List<TMansion> list = ((ContentAdapter) recyclerView.getAdapter()).getData();
				for (int pos = 0; pos < list.size(); pos++) {
					TMansion thisMansion = list.get(pos);
					if( !TextUtils.isEmpty(purchase.getSku()) && purchase.getSku().equalsIgnoreCase(thisMansion.getMansionSkuName())) {
						if( thisMansion.isLicenseRequired()){
							thisMansion.setLicensePurchasedStatus(true);
							msg = "Thank you for purchasing " + thisMansion.getName() + "!";
							selectedPosition = pos;
							sendInAppPurchaseEventTracking("Purchase Tour Success" ,  thisMansion.getName());
						}
					}
				}
				 Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			}
			
			if( mFeatureConfiguration.isRedeemTourEnabled() ){
				setTourRedeemInfo(true);
			}
			
			updateUi();
			
			deleteContent(selectedPosition);
			goToTour(selectedPosition);
			showProgress(false);
		}
	};


	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				Log.d(TAG, "Failed to query inventory: " + result);
				complain(getString(R.string.error_buy_tour));
				return;
			}

			Log.d(TAG, "Query inventory was successful." + inventory.toString());
			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */

			// Do we have the premium upgrade?
			if (recyclerView != null && recyclerView.getAdapter() != null && ((ContentAdapter) recyclerView.getAdapter()).getData() != null) {
				List<TMansion> list = ((ContentAdapter) recyclerView.getAdapter()).getData();
				for (TMansion thisMansion : list) {
					Purchase premiumPurchase = inventory.getPurchase(thisMansion.getMansionSkuName());
					boolean isPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));

					Log.d(TAG, "User is " + (isPremium ? " PREMIUM " : " NOT PREMIUM ") + thisMansion.getName() + " User");
					if( thisMansion.isLicenseRequired()){
						thisMansion.setLicensePurchasedStatus(isPremium);
					}
				}
			}


			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
			updateUi();
			showProgress(false);

		}
	};

	// Opens the download tours popup for the mansion at mMansionPosition
	private final Runnable mShowDialog = new Runnable() {
		@Override
		public void run() {
			FileLog.d(TAG, "HomeViewmShowDialog.run()");
			goToDownloadTours(mFeatureConfiguration.isAutoTourDownloadEnabled(), mMansionPosition);
		}
	};

	/**
	 * Initializes an instance of HomeActivity class. Passes {@link R.string#app_name}
	 * to its constructor, which is displayed on the tool bar.
	 */
	public HomeActivity() {
		super(R.string.app_name);
	}

	public HomeActivity(int titleRes) {
		super(R.string.app_name);
	}

	/**
	 * Called when the activity is first created.
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Mansion position passed in the launch intent, defaults to 0
		FileLog.d(TAG, "onCreate");
		mMansionPosition = getIntent().getIntExtra("extra_mansion_id", 0);


		mSharedPreferencesManager = new SharedPreferencesManager(getApplicationContext(), SharedPreferencesManager.PREFS_FILE_NAME);
		utils = new AssetManagerUtil(getApplicationContext());
		mContext = this;
		setContentView(R.layout.home_activity);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mMenuButton = (ImageButton) findViewById(R.id.action_bar_menu_button);
		mMenuButton.setOnClickListener(this);

		mSelectLanguage = (Button) findViewById(R.id.select_language);
		String[] listLanguages = getResources().getStringArray(R.array.select_language_list);

		if (listLanguages.length == 1) {
			String selectedlanguage = listLanguages[0];
			if (selectedlanguage != null) {
				mSelectLanguage.setText(selectedlanguage);
			}
		} else {
			mSelectLanguage.setOnClickListener(this);
		}

		mRedeemTour = (Button) findViewById(R.id.reedem_tour);
		
		if(mFeatureConfiguration.isRedeemTourEnabled() && !getTourRedeemInfo()){
			mRedeemTour.setVisibility(View.VISIBLE);
			mRedeemTour.setOnClickListener(this);
		}else{
			mRedeemTour.setVisibility(View.GONE);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		initScreen(getTourRedeemInfo(), getResources());

		
		if( mFeatureConfiguration.isAdsEnabled() ){
			initializeAdSDK();
		}else{
			findViewById(R.id.adView).setVisibility(View.GONE);
		}
		
		//Initialize in app purchase flow only if it is enabled in the settings.
		if (getResources().getBoolean(R.bool.iap_enabled)) {
			initInAppPurchase();
		}
		
		((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
		
		//Add the sliding menu to the view.
		setBehindContentView(R.layout.menu_frame);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MainMenuFragment(), "mainMenuFragment")
				.commit();

		if (mFeatureConfiguration != null && mFeatureConfiguration.isSlidingMenuEnabled()) {
			// show menu: full-screen touch mode
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			// touch mode none
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}


	}

	private void initializeAdSDK(){
		//Initialize the Ad SDK here, on Home Screen. This means that Ad content would display faster on the Tour / floor Map screen
		//Initialize Ads SDK
		MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.application_admob_app_id));
		mAdView = (AdView) findViewById(R.id.adView);
		/**
		 * For test device, we can generate your device id to test ads on your
		 * test device as below.
		 */

		AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
		mAdView.loadAd(adRequest);
		
	}
	
	public void initInAppPurchase(){
		String base64EncodedPublicKey = (String) getResources().getString(R.string.app_public_key);
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		showProgress(true);
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(getResources().getBoolean(R.bool.iap_debug_logging));

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting IAP setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// Important: Dynamically register for broadcast messages about updated purchases.
				mBroadcastReceiver = new IabBroadcastReceiver(HomeActivity.this);
				IntentFilter broadcastFilter = new IntentFilter("com.appcoins.billing.PURCHASES_UPDATED");
				registerReceiver(mBroadcastReceiver, broadcastFilter);

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				try {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					complain("Error querying inventory. Another async operation in progress.");
				}
			}
		});
	}

	/**
	 * Initialize the home screen, create the mansion list adapter and add it to the
	 * recycler view.
	 * 
	 * @param isRedeemed
	 * @param resources
	 */
	public void initScreen(boolean isRedeemed, Resources resources) {
		mIconResourceHelper = new IconResourceHelper(getResources(), getPackageName());
		mansionList = ((SmartMansionApplication) getApplicationContext()).getSmartMansionApp().getMansionArray();
		ContentAdapter adapter = new ContentAdapter(mansionList);
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		mDialogFactory = new DialogFactory();

	}

	/**
	 * Class for handling onBindViewHolder For Recyclerview
	 */
	private class ContentAdapter extends RecyclerView.Adapter<TourViewHolder> {
		ArrayList<TMansion> list;
		private int length;

		ContentAdapter(ArrayList<TMansion> list) {
			length = 0;
			this.list = list;
			length = list != null ? list.size() : 0;
		}

		public List<TMansion> getData() {
			return list;
		}

		@Override
		public int getItemCount() {
			return length;
		}

		@Override
		public void onBindViewHolder(final TourViewHolder holder, int position) {
			if (list != null && !list.isEmpty()) {
				holder.cardImage.setImageResource(mIconResourceHelper.getDrawableIdentifier(list.get(position).getImageId()));
				if (list.get(position) != null && !TextUtils.isEmpty(list.get(position).getName())) {
					holder.title.setText(list.get(position).getName());
					holder.title.setVisibility(View.VISIBLE);
				} else {
					holder.title.setVisibility(View.GONE);
				}
				holder.description.setText(list.get(position).getIntroduction());
				//Add OnClick Listener for demo and purchase image
				if (list.get(position).isLicenseRequired() && !list.get(position).isLicenseAlreadyPurchased()) {
					holder.demoImageButton.setVisibility(View.VISIBLE);

					holder.demoImageButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Log.d(TAG, "Demo button clicked , start demo tour");
							goToDemoTour(mFeatureConfiguration.isAutoPlayAudioEnabled(), holder.getAdapterPosition());
						}
					});

					holder.purchaseImageButton.setBackgroundResource(mIconResourceHelper.getDrawableIdentifier(list.get(position).getLicenseFeesIconId()));
					holder.purchaseImageButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Log.d(TAG, "Purchase tour button clicked , start purchase flow");
							onBuyTourButtonClicked(holder.getAdapterPosition());
						}
					});

				}else if(mFeatureConfiguration.isRedeemTourEnabled() && !getTourRedeemInfo() ){
					
					holder.demoImageButton.setVisibility(View.VISIBLE);

					holder.demoImageButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Log.d(TAG, "Demo button clicked , start demo tour");
							authenticateUserWithPassword();
						}
					});
					
				} else {
					holder.demoImageButton.setVisibility(View.GONE);
					holder.purchaseImageButton.setBackgroundResource(R.drawable.icon_start);
					holder.purchaseImageButton.setVisibility(View.VISIBLE);

					holder.title.setVisibility(View.VISIBLE);
					holder.description.setVisibility(View.VISIBLE);
					holder.purchaseImageButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Log.d(TAG, "Mansion image clicked, go to tour selection");
							goToTour(holder.getAdapterPosition());
						}
					});
				}
			}
		}

		@Override
		public TourViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
			return new TourViewHolder(LayoutInflater.from(parent.getContext()), parent);
		}

	}

	/**
	 * View Holder Class which stores views for cardImage, title and
	 * description.
	 * 
	 * 
	 */
	class TourViewHolder extends RecyclerView.ViewHolder {
		ImageView demoImageButton;
		ImageView purchaseImageButton;
		TextView title;
		TextView description;
		ImageView cardImage;

		TourViewHolder(LayoutInflater inflater, ViewGroup parent) {
			super(inflater.inflate(R.layout.home_items_card, parent, false));
			demoImageButton = (ImageView) itemView.findViewById(R.id.card_demo);
			purchaseImageButton = (ImageView)itemView.findViewById(R.id.card_purchase);
			title = (TextView) itemView.findViewById(R.id.card_title);
			description = (TextView) itemView.findViewById(R.id.card_text);
			cardImage = (ImageView) itemView.findViewById(R.id.card_image);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		FileLog.d(TAG, "onClick for :" + viewId);

		switch (viewId) {

			case R.id.action_bar_menu_button:{
				if( mFeatureConfiguration.isSlidingMenuEnabled()) {
					getSlidingMenu().toggle();
				}
				break;
			
			}case R.id.select_language: {
				startSelectLanguageActivity();
				break;
			}case R.id.reedem_tour:{
				sendClickEventTracking(TAG , "Redeem Tour");
				authenticateUserWithPassword();
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Authenticates User when he's trying to redeem. When true user gets
	 * upgraded and allowed to view Full tour. If not, displays message "Wrong password".
	 */
	public void authenticateUserWithPassword() {
		FileLog.d(TAG, "HomeViewauthenticateUserWithPassword called ");
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.password_entry_dialog, null);
		final Button cancelPasswordEntry = (Button) viewGroup.findViewById(R.id.enter_password_cancel);
		final Button okPasswordEntry = (Button) viewGroup.findViewById(R.id.enter_password_ok);
		final EditText passwordEditText = (EditText) viewGroup.findViewById(R.id.passwordEdit);
		final TextView wrongPasswordTextView = (TextView) viewGroup.findViewById(R.id.wrong_password_text);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(viewGroup);
		final Dialog mPasswordEntryAlert = builder.create();
		mPasswordEntryAlert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		okPasswordEntry.setEnabled(false);
		okPasswordEntry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard(v);
				String encryptedPasssowrd = getResources().getString(R.string.customer_password);
				boolean issame = passwordEditText != null && passwordEditText.getText() != null ? (passwordEditText.getText().toString().equalsIgnoreCase(encryptedPasssowrd)) : false;
				if (issame) {
					sendEventTracking("Redeem Tour" , "Redeem Tour Success");
					handleRedeemTour(true);
					mPasswordEntryAlert.dismiss();
				} else {
					sendEventTracking("Redeem Tour" , "Redeem Tour Failed");
					if (wrongPasswordTextView != null) {
						wrongPasswordTextView.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		cancelPasswordEntry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard(v);
				mPasswordEntryAlert.dismiss();
			}
		});

		passwordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean enabled = false;
				if (s != null && s.toString().length() >= 6) {
					enabled = true;
				}
				if (okPasswordEntry != null) {
					okPasswordEntry.setEnabled(enabled);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mPasswordEntryAlert.show();

	}
	
	/**
	 * hides the soft keyboard.
	 */
	public void hideSoftKeyboard(View v)
	{
		if (v != null)
		{
			final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				// get String data from Intent
				String mSelectedLanguageValue = data.getStringExtra(SelectLanguagePopupActivity.INTENT_EXTRA_SELCTED_LANGUAGE);
				if (!TextUtils.isEmpty(mSelectedLanguageValue)) {
					mSelectLanguage.setText(mSelectedLanguageValue);
				}
			}
		}else if(requestCode == 2001){

			if (resultCode == RESULT_OK && data != null) {
				boolean isBuyTour = data.getBooleanExtra("extra_tour_buy_command", false);
				String mansionId = data.getStringExtra("extra_mansion_id");
				if( isBuyTour ){
					Log.d(TAG, "Purchase tour button clicked on either Tour or Floor Map Screen, start purchase flow");
					onBuyTour(mansionId);
				}else{
					Log.d(TAG, "Do not buy tour");
				}
			}
		}else if (requestCode == RC_REQUEST) {
			// Pass on the activity result to the helper for handling
			if (mHelper == null)
				return;
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to
				// in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		} 
	}

	private void  onBuyTour(String mansionId){
		
		if( mansionList == null ){
			return;
		}
		int selectedPosition = -1;
		for( int indx =0 ; indx < mansionList.size() ; indx++ ){
			TMansion thisMansion = mansionList.get(indx);
			if( thisMansion.getMansionId().equalsIgnoreCase(mansionId) ){
				selectedPosition = indx;
				break;
			}
		}
		
		onBuyTourButtonClicked(selectedPosition);
	}
	/**
	 * method called on buy tour button clicked
	 */

	public void onBuyTourButtonClicked(int position) {
		if( position != -1 && mansionList != null ){
			Log.d(TAG, "Launching purchase flow for mansion at position " + position);
			String sku_to_buy = "";
			sku_to_buy = mansionList.get(position) != null ? mansionList.get(position).getMansionSkuName() : "";
			if( TextUtils.isEmpty(sku_to_buy) ){
				Log.d(TAG, "Aborting purchase flow for mansion at position " + position + " sku value is empty");
				return;
			}
			try {
				sendInAppPurchaseEventTracking("Purchase Tour" ,  mansionList.get(position).getName());
				mHelper.launchPurchaseFlow(mContext, sku_to_buy, RC_REQUEST, mPurchaseFinishedListener, "");
			} catch (IabHelper.IabAsyncInProgressException e) {
				Log.e(TAG, "Error launching purchase flow. Another async operation in progress.");
				complain(getString(R.string.error_buy_tour));
			}
		}
	}

	/**
	 * complain method when some exception occurred.
	 * 
	 * @param message of the error occurred.
	 */
	void complain(String message) {
		Log.e(TAG, "**** Complain with : " + message);
		alert(message);

	}

	
	/**
	 * show progress dialog while connecting to play store.
	 * 
	 * @param show = if true show progress dialog else hide progress dialog
	 */
	private void showProgress(boolean show) {
		String message = getResources().getString(R.string.please_wait);
		mDialogFactory.showProgressDialog( message, show, this, this);

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d(TAG, "HomeViewonCancel called for progress dialog");
		dialog.dismiss();
		dialog.cancel();
	}

	/**
	 * shows message popup dialog.
	 * 
	 * @param message
	 */
	void alert(String message) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setMessage(message);
		alertBuilder.setNeutralButton(getString(R.string.popup_button_ok), null);
		Log.d(TAG, "Showing alert dialog: " + message);
		alertBuilder.create().show();
	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {

		Log.d(TAG, "Verify Developer Payload .. " + p.getDeveloperPayload() );
		return true;
	}

	
	public boolean isContentAvailable(String downloadTourName) {
		if (mansionList == null)
			return false;

		AssetManagerUtil utils = new AssetManagerUtil(mContext.getApplicationContext());
		return utils.exists(mSelectedMansion.findTourByName(downloadTourName).getContentPath());
	}

	/*
	 * Start the demo tour of the mansion at the given position.
	 */
	private void goToDemoTour(boolean isAutoPlayAudio, int position) {
		FileLog.d(TAG, "go to demo tour at position " + position);
		mSelectedMansion = mansionList != null ? mansionList.get(position) : null;
		TTour tour = mSelectedMansion != null ? mSelectedMansion.getDemoTour() : null;
		if (tour == null) {
			return;
		}
		if (isContentAvailable(tour.getName())) {
			goToTour(mSelectedMansion.getMansionId(), tour.getName(), isAutoPlayAudio);
		} else {
			Log.d(TAG, "HomeViewdemo tour not available , not switching to tour screen");
		}
	}

	/*
	 * Open the download tours popup for the mansion at the given position.
	 */
	private void goToDownloadTours(boolean isAutoDownload, int position) {
		FileLog.d(TAG, "goToDownloadTours with AutoDownload enabled :" + isAutoDownload);
		String mansionId = mansionList != null ? mansionList.get(position).getMansionId() : "";
		if (isAutoDownload) {
			sendEventTracking("Download Now", "Auto Download");
			DownloadToursPopupActivity.launchPopup(this, 102, true, 0, mansionId);
		} else {
			DownloadToursPopupActivity.launchPopup(this, 1001, mansionId);
		}
	}

	/*
	 * Go to the full tour of the mansion at the given position.
	 */
	private void goToTour(int position) {
		FileLog.d(TAG, "go to full tour at position " + position);
		mMansionPosition = position;
		mHandler.post(mShowDialog);
	}
	
	/*
	 * Go to tour screen
	 */

	private void goToTour(String mansionId, String tourName, boolean isAutoPlayAudio) {
		Intent intent = new Intent(mContext, TourActivity.class);
		intent.putExtra("extra_mansion_id", mansionId);
		intent.putExtra("extra_mansion_tour_name", tourName);
		intent.putExtra("extra_autoplay_audio", isAutoPlayAudio);

		intent.putExtra("TourType", 1);
		startActivityForResult(intent, 2001);
	}
	
	
	/**
	 * Start the language selection screen.
	 */
	private void startSelectLanguageActivity() {
		sendClickEventTracking(TAG , "Select Language");
		SelectLanguagePopupActivity.launchPopup(this, 100);
	}

	

	
	/**
	 * Update the UI according to purchase or redeem tour
	 */
	private void updateUi() {
			FileLog.d(TAG, " update UI");
			if (recyclerView != null && recyclerView.getAdapter() != null) {
				recyclerView.getAdapter().notifyDataSetChanged();
			}
			
			if (!getTourRedeemInfo() && mFeatureConfiguration.isRedeemTourEnabled()) {
				mRedeemTour.setVisibility(View.VISIBLE);
				mRedeemTour.setOnClickListener(this);
				
			} else {
				mRedeemTour.setVisibility(View.GONE);
			}
		}

	protected void setTourRedeemInfo(boolean isReedeemed) {
		if (mSharedPreferencesManager != null) {
			mSharedPreferencesManager.putBoolean("valid_password_already_entered", isReedeemed);
			mSharedPreferencesManager.commit();
		}
	}

	protected boolean getTourRedeemInfo() {
		if (mSharedPreferencesManager != null) {
		mIsRedeemedTourUser = mSharedPreferencesManager.getBoolean("valid_password_already_entered", false);
		}
		return mIsRedeemedTourUser;
	}

	/**
	 * Handler for handling Redeem tour for Upgrade from Demo to Full tour
	 * 
	 * @param isRedeemedTourFlow flag to depict if this is Redeem Tour Upgrade func call.
	 */
	protected void handleRedeemTour(boolean isRedeemedTourFlow) {
		this.mIsRedeemedTourUser = isRedeemedTourFlow;
		setTourRedeemInfo(isRedeemedTourFlow);
		if (getTourRedeemInfo() && mRedeemTour != null) {
			mRedeemTour.setVisibility(View.GONE);
		}
		Log.d(TAG, "Purchase is coupon Redeem upgrade to tour. Congratulating user.");
		if (recyclerView != null && recyclerView.getAdapter() != null) {
			List<TMansion> list = ((ContentAdapter) recyclerView.getAdapter()).getData();
			for (TMansion thisMansion : list) {
				if( thisMansion.isLicenseRequired() ){
					thisMansion.setLicensePurchasedStatus(true);
				}
			}
		}
		updateUi();
		deleteContent(0);
		goToTour(0);
	}

	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d(TAG, "Error querying inventory. Another async operation in progress.");
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregister the purchase broadcast receiver.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	 /**
	  * Delete the contents of the old mansion tour to free up space.
	  * @param index Deletes contents from previous selected mansion at index.
	  */
	 public void deleteContent(int index) {
		 
	 String sdCardPath = SmartMansion.getContentStoragePath();
	 String[] fileMansionList = getResources().getStringArray(R.array.mansions_content_list);
	 utils.deleteFile(sdCardPath, fileMansionList[index]);
	 
	 }
}
