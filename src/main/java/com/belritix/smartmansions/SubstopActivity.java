package com.belritix.smartmansions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.displayingbitmaps.glide.GlideHelper;
import com.belritix.smartmansions.musicplayer.AudioManager;
import com.belritix.smartmansions.musicplayer.MusicService;
import com.belritix.smartmansions.tools.SubstopsListAdapter;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

/**
 * Shows the substops of one tour room as a list. It also hosts a tap-to-zoom image overlay and
 * closes itself when a "finish_self" broadcast arrives.
 */
public class SubstopActivity extends ListActivity {
	 private static final String TAG = "SubstopView";

    public static final String INTENT_EXTRA_ROOM_POSITION = "SelectedRoom";
	private ArrayList<TMansionRoom> roomArrayList;
	private TMansionRoom mMansionRoom;
	private SubstopsListAdapter mSubstopsListAdapter;
	private TextView mHideSubstops;
	private AudioManager mAudioManager;
	private boolean visitTranscript = true;
	private String mMansionId;
	private String mTourName;

	private FinishSubstopReceiver finishReceiver = null;

	private GlideHelper mGlideHelper;
	private int mExpectedHeight;
	private int mExpectedWidth;
	ImageView mExpandableImageView;
	private int mShortAnimationDuration;
	Animator mCurrentAnimator;
	private static float startScale;
	ImageView zoomImageView;
	boolean isZoomImage = false;

	@Override
	public void onBackPressed() {
		// While an image is zoomed, Back only zooms it out and the activity stays open.
		if (isZoomImage) {
			zoomOutImage();
		} else {
			super.onBackPressed();
			// Sets the push-down exit animation after super has finished the activity.
			navigateUp();
		}
	}

	/**
	 * Only a true "extra_result_data" extra passes the cancel on: the same intent is returned as
	 * RESULT_CANCELED and this screen closes. A false or absent extra leaves it open.
	 */
	private void handleCancelResult(Intent data) {
		boolean isCancel = data.getBooleanExtra("extra_result_data", false);
		if (isCancel) {
			setResult(RESULT_CANCELED, data);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1001 with a cancelled result and non-null data is acted on.
		if (requestCode == 1001 && resultCode == RESULT_CANCELED && data != null) {
			handleCancelResult(data);
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		((SmartMansionApplication) getApplicationContext()).applicationComponent.inject(this);
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; requesting one
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_substops);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

		Window window = getWindow();
		if (window != null) {
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// From Android P on, the NEVER cutout mode keeps the layout out of the display cutout
			// area.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				if (window.getAttributes() != null) {
					window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
				}
			}
		}

		// Paired with unregisterFinishReciver in onDestroy.
		registerFinishReceiver();

        mHideSubstops = findViewById(R.id.tour_substop_up_button);
        // A value of -1 means no room position was passed. The room then stays null, as it does
        // when no room list was found, so no adapter, header or audio setup happens.
        int selectedRoomPositon = getIntent().getIntExtra(INTENT_EXTRA_ROOM_POSITION, -1);
		mMansionId = getIntent().getStringExtra("extra_mansion_id");
		mTourName = getIntent().getStringExtra("extra_mansion_tour_name");
		// The room list is looked up only when a mansion id or tour name is present. With the ride
		// feature on, only the tour name is used, searched in the user's tours. Otherwise the tour
		// is looked up by name inside the mansion with that id. If no tour matches, roomArrayList
		// stays null.
		if (!TextUtils.isEmpty(mMansionId) || !TextUtils.isEmpty(mTourName)) {
			if (getResources().getBoolean(R.bool.enable_ride_feature)) {
				TRide tRide =
						((SmartMansionApplication) getApplication()).getSmartMansionApp().getUser().findTourByName(mTourName);
				if (tRide != null) {
					roomArrayList = tRide.getRoomList();
				}
			} else {
				TTour tour = ((SmartMansionApplication) getApplication())
						.getSmartMansionApp()
						.getMansion(mMansionId)
						.findTourByName(mTourName);
				if (tour != null) {
					roomArrayList = tour.getRoomList();
				}
			}
		}
        if (selectedRoomPositon != -1 && roomArrayList != null) {
            mMansionRoom = roomArrayList.get(selectedRoomPositon);
        } else mMansionRoom = null;
        if (mMansionRoom != null) {
			sendEventTracking(TAG, mMansionRoom.getRoomNumber());
        	mSubstopsListAdapter = new SubstopsListAdapter(this, R.layout.substops_list_item, mMansionRoom.getSubstops());
            setListAdapter(mSubstopsListAdapter);
            // Must come after the adapter is created, because an existing playback service makes
            // it set the adapter's playing position.
            initAudioManager();
            // The header is the first substop's main-stop text, and a null text keeps the layout's
            // own. With no substops the room number is shown instead.
            if (mMansionRoom.getSubstops() != null && mMansionRoom.getSubstops().size() > 0) {
            	String header = mMansionRoom.getSubstops().get(0).getMainstopText();
            	if (header != null) {
                	mHideSubstops.setText(header);
            	}
            } else {
            	mHideSubstops.setText(String.valueOf(mMansionRoom.getRoomNumber()));
            }

			TypefaceUtils.setTypeFace(mHideSubstops, Typeface.BOLD);
        }
        // This listener is set even when no room was found, so the up button always closes the
        // screen.
        mHideSubstops.setOnClickListener(v -> {
			final int id = v.getId();
			FileLog.d(TAG, "onClick :" + id);
			if (id == R.id.tour_substop_up_button) {
				navigateUp();
			}
		});

		initGlide();
		mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	/**
	 * The zoomed image is requested at the display's pixel size, for example 1080x1920 on a
	 * portrait screen of that resolution.
	 */
	public void initGlide() {
		mGlideHelper = new GlideHelper(getApplicationContext());
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		mExpectedHeight = displayMetrics.heightPixels;
		mExpectedWidth = displayMetrics.widthPixels;
	}

	/**
	 * Both callbacks return false, which leaves Glide's normal handling in place: it sets the
	 * loaded resource or its error drawable on the target.
	 */
	public void loadImageIntoView(String imagePath, ImageView target, int width, int height) {
		mGlideHelper.loadLocalThumbnailBitmap(imagePath, target, width, height, R.drawable.default_picture_nothumb,
				new RequestListener() {
					@Override public boolean onLoadFailed(GlideException e, Object model,
														  Target target, boolean isFirstResource) {
						return false;
					}

					@Override public boolean onResourceReady(Object resource, Object model,
															 Target target, DataSource dataSource, boolean isFirstResource) {
						return false;
					}
				});
	}

	/**
	 * The transition is set right after finish() so it replaces the default exit animation.
	 */
	private void navigateUp() {
		finish();
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}

    @Override
    protected void onResume() {
    	super.onResume();
		((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
    	// Every resume sets this back to true.
    	visitTranscript = true;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		// Both teardown steps null their references, so a second call does nothing.
		if (mSubstopsListAdapter != null) {
			mSubstopsListAdapter.onDestroy();
			mSubstopsListAdapter = null;
		}
		unregisterFinishReciver();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
		FileLog.d(TAG, "onListItemClick view :" + v.getId() + " position :" + position + " id :" + id);
    }

    /**
     * One "substop_playback" service is kept in the application's AudioManager. If it already
     * exists, the adapter is pointed at its current substop index instead of creating a new
     * service.
     */
    public void initAudioManager() {
    	mAudioManager = ((SmartMansionApplication) getApplication()).getAudioManager();
		if (mAudioManager.getService("substop_playback") == null) {
			mAudioManager.addService("substop_playback", new MusicService(this));
		} else {
			mSubstopsListAdapter.setPlayingPosition(mAudioManager.getSubstopIndex());
		}
    }

    public AudioManager getAudioManager() {
    	return this.mAudioManager;
    }

    /**
     * Sends an implicit "stop_audio" broadcast; nothing in this class reacts to it.
     */
    public void manageAudioPlaybackForRoom() { 
		Intent stopIntent = new Intent();
		stopIntent.setAction("stop_audio");
		sendBroadcast(stopIntent);
    }
    
    public boolean isVisitTranscript() {
    	return visitTranscript;
    }
    
    public void setVisitTranscript(boolean flag) {
    	visitTranscript = flag;
    }

	protected void registerFinishReceiver() {
		FileLog.d(TAG, " registerFinishReciver for Substop Activity");
		IntentFilter filter = new IntentFilter(FinishSubstopReceiver.ACTION_FINISH);
		// Android matches an intent only if all its categories are in the filter, so "finish_self"
		// with no category or only DEFAULT matches.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		finishReceiver = new FinishSubstopReceiver();
		registerReceiver(finishReceiver, filter);
	}

	protected void unregisterFinishReciver() {
		if (finishReceiver != null) {
			FileLog.d(TAG, " unregisterFinishReciver for Substop Activity");
			unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
	}

	/**
	 * Returns whatever the instrumentation's event() returns. Here the category is the screen tag
	 * and the action is the room number.
	 */
	protected boolean sendEventTracking(String category, String action) {
		SmartMansionApplication application = (SmartMansionApplication) getApplicationContext();
		return application.getInstrumentation().event(category, action);
	}

	public void zoomImageFromThumb(final View thumbView, String path) {
		// Cancelling any running zoom first keeps two animator sets from driving the expanded view
		// at the same time.
		if (mCurrentAnimator != null) {
			mCurrentAnimator.cancel();
		}

		// While this flag is set, Back zooms out instead of leaving the screen.
		isZoomImage = true;
		zoomImageView = (ImageView) thumbView;
		// Load the high-resolution "zoomed-in" image.
		mExpandableImageView = (ImageView) findViewById(R.id.expanded_image);
		loadImageIntoView(path, mExpandableImageView, mExpectedWidth, mExpectedHeight);

		// Calculate the starting and ending bounds for the zoomed-in image.
		// This step involves lots of math. Yay, math.
		final Rect startBounds = new Rect();
		final Rect finalBounds = new Rect();
		final Point globalOffset = new Point();

		// The start bounds are the global visible rectangle of the thumbnail,
		// and the final bounds are the global visible rectangle of the container
		// view. Also set the container view's offset as the origin for the
		// bounds, since that's the origin for the positioning animation
		// properties (X, Y).
		thumbView.getGlobalVisibleRect(startBounds);
		findViewById(R.id.container)
				.getGlobalVisibleRect(finalBounds, globalOffset);
		startBounds.offset(-globalOffset.x, -globalOffset.y);
		finalBounds.offset(-globalOffset.x, -globalOffset.y);

		// Adjust the start bounds to be the same aspect ratio as the final
		// bounds using the "center crop" technique. This prevents undesirable
		// stretching during the animation. Also calculate the start scaling
		// factor (the end scaling factor is always 1.0).
		float startScale1;
		// Compares aspect ratios to decide which side of the start bounds to widen. Example: a
		// 1080x1920 container (0.5625) and a 200x200 thumbnail (1.0) take the vertical branch, so
		// startScale1 = 200/1080 ≈ 0.185, startHeight ≈ 355.6 and deltaHeight ≈ (355.6 - 200)/2 ≈
		// 77.8.
		if ((float) finalBounds.width() / finalBounds.height()
				> (float) startBounds.width() / startBounds.height()) {
			// Extend start bounds horizontally
			startScale1 = (float) startBounds.height() / finalBounds.height();
			float startWidth = startScale1 * finalBounds.width();
			float deltaWidth = (startWidth - startBounds.width()) / 2;
			// Rect edges are ints, so the compound assignment truncates the float result back to
			// whole pixels.
			startBounds.left -= deltaWidth;
			startBounds.right += deltaWidth;
		} else {
			// Extend start bounds vertically
			startScale1 = (float) startBounds.width() / finalBounds.width();
			float startHeight = startScale1 * finalBounds.height();
			float deltaHeight = (startHeight - startBounds.height()) / 2;
			startBounds.top -= deltaHeight;
			startBounds.bottom += deltaHeight;
		}

		// An effectively final copy, so the click lambda below can capture it for the zoom-out
		// animation.
		final float startScale = startScale1;

		// Hide the thumbnail and show the zoomed-in view. When the animation
		// begins, it will position the zoomed-in view in the place of the
		// thumbnail.
		thumbView.setAlpha(0f);
		mExpandableImageView.setVisibility(View.VISIBLE);

		// Set the pivot point for SCALE_X and SCALE_Y transformations
		// to the top-left corner of the zoomed-in view (the default
		// is the center of the view).
		mExpandableImageView.setPivotX(0f);
		mExpandableImageView.setPivotY(0f);

		// Construct and run the parallel animation of the four translation and
		// scale properties (X, Y, SCALE_X, and SCALE_Y).
		AnimatorSet set = new AnimatorSet();
		set
				.play(ObjectAnimator.ofFloat(mExpandableImageView, View.X, startBounds.left,
						finalBounds.left))
				.with(ObjectAnimator.ofFloat(mExpandableImageView, View.Y, startBounds.top,
						finalBounds.top))
				.with(ObjectAnimator.ofFloat(mExpandableImageView, View.SCALE_X, startScale, 1f))
				.with(ObjectAnimator.ofFloat(mExpandableImageView, View.SCALE_Y, startScale, 1f));
		set.setDuration(mShortAnimationDuration);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mCurrentAnimator = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mCurrentAnimator = null;
			}
		});
		set.start();
		// Stored so a later zoom or Back can cancel it. The listeners clear it once the set
		// finishes or is cancelled.
		mCurrentAnimator = set;

		// Upon clicking the zoomed-in image, it should zoom back down
		// to the original bounds and show the thumbnail instead of
		// the expanded image.
		mExpandableImageView.setOnClickListener(v -> {
			if (mCurrentAnimator != null) {
				mCurrentAnimator.cancel();
			}

			// Animate the four positioning/sizing properties in parallel,
			// back to their original values.
			AnimatorSet set1 = new AnimatorSet();
			set1.play(ObjectAnimator
					.ofFloat(mExpandableImageView, View.X, startBounds.left))
					.with(ObjectAnimator
							.ofFloat(mExpandableImageView,
									View.Y,startBounds.top))
					.with(ObjectAnimator
							.ofFloat(mExpandableImageView,
									View.SCALE_X, startScale))
					.with(ObjectAnimator
							.ofFloat(mExpandableImageView,
									View.SCALE_Y, startScale));
			set1.setDuration(mShortAnimationDuration);
			set1.setInterpolator(new DecelerateInterpolator());
			set1.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					zoomImageView.setAlpha(1f);
					mExpandableImageView.setVisibility(View.GONE);
					isZoomImage = false;
					mCurrentAnimator = null;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					zoomImageView.setAlpha(1f);
					mExpandableImageView.setVisibility(View.GONE);
					isZoomImage = false;
					mCurrentAnimator = null;
				}
			});
			set1.start();
			mCurrentAnimator = set1;
		});
	}

	/**
	 * Recomputes the thumbnail bounds now instead of reusing the zoom-in values. onBackPressed
	 * only calls this after zoomImageFromThumb has set both image views.
	 */
	public void zoomOutImage() {
		// Zoom the expanded image back down to the original bounds and
		// show the thumbnail instead of the expanded image.
		if (mCurrentAnimator != null) {
			mCurrentAnimator.cancel();
		}

		final Rect startBounds = new Rect();
		final Rect finalBounds = new Rect();
		final Point globalOffset = new Point();
		// This read is always replaced by one of the branches below, which also store the new
		// scale in the static field.
		float startScale = SubstopActivity.startScale;

		// The start bounds are the global visible rectangle of the thumbnail,
		// and the final bounds are the global visible rectangle of the container
		// view. Also set the container view's offset as the origin for the
		// bounds, since that's the origin for the positioning animation
		// properties (X, Y).
		zoomImageView.getGlobalVisibleRect(startBounds);
		findViewById(R.id.container)
				.getGlobalVisibleRect(finalBounds, globalOffset);
		startBounds.offset(-globalOffset.x, -globalOffset.y);
		finalBounds.offset(-globalOffset.x, -globalOffset.y);

		// Adjust the start bounds to be the same aspect ratio as the final
		// bounds using the "center crop" technique. This prevents undesirable
		// stretching during the animation. Also calculate the start scaling
		// factor (the end scaling factor is always 1.0).
		if ((float) finalBounds.width() / finalBounds.height()
				> (float) startBounds.width() / startBounds.height()) {
			// Extend start bounds horizontally
			startScale = (float) startBounds.height() / finalBounds.height();
			SubstopActivity.startScale = startScale;
			float startWidth = startScale * finalBounds.width();
			float deltaWidth = (startWidth - startBounds.width()) / 2;
			startBounds.left -= deltaWidth;
			startBounds.right += deltaWidth;
		} else {
			// Extend start bounds vertically
			startScale = (float) startBounds.width() / finalBounds.width();
			SubstopActivity.startScale = startScale;
			float startHeight = startScale * finalBounds.height();
			float deltaHeight = (startHeight - startBounds.height()) / 2;
			startBounds.top -= deltaHeight;
			startBounds.bottom += deltaHeight;
		}

		// Animate the four positioning/sizing properties in parallel,
		// back to their original values.
		AnimatorSet set1 = new AnimatorSet();
		set1.play(ObjectAnimator
				.ofFloat(mExpandableImageView, View.X, startBounds.left))
				.with(ObjectAnimator
						.ofFloat(mExpandableImageView,
								View.Y,startBounds.top))
				.with(ObjectAnimator
						.ofFloat(mExpandableImageView,
								View.SCALE_X, startScale))
				.with(ObjectAnimator
						.ofFloat(mExpandableImageView,
								View.SCALE_Y, startScale));
		set1.setDuration(mShortAnimationDuration);
		set1.setInterpolator(new DecelerateInterpolator());
		set1.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				zoomImageView.setAlpha(1f);
				mExpandableImageView.setVisibility(View.GONE);
				mCurrentAnimator = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				zoomImageView.setAlpha(1f);
				mExpandableImageView.setVisibility(View.GONE);
				mCurrentAnimator = null;
			}
		});
		set1.start();
		mCurrentAnimator = set1;
		// Cleared at once rather than when the animation ends, so a second Back during the
		// animation leaves the screen.
		isZoomImage = false;
	}

	/**
	 * Non-static inner class, so onReceive can finish the enclosing activity. One instance is
	 * registered per activity in onCreate.
	 */
	public class FinishSubstopReceiver extends BroadcastReceiver {

		public static final String ACTION_FINISH = "finish_self";
		
		public FinishSubstopReceiver() {}

		@Override
		public void onReceive(Context context, Intent intent) {
			FileLog.d(TAG, " onReceive finish_self , trying to finish self");
			finish();
		}
	}

}
