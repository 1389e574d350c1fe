/*
 * Robolectric tests of the tour player screens: the stop pager with its audio, demo tours, the
 * leave and rating prompts, sub-stops, transcripts, full-screen video, page clean-up, image
 * loading, the feedback form with its stored fallback, the rating popup and the donate page. A
 * create listener collects every MediaPlayer made during a test. Tests then find players by data
 * source path and count how many are playing. Helpers launch tours by intent, move the ViewPager,
 * click views and run Host for a fixed time after each action, so that posted work completes
 * before assertions.
 */
package com.belritix.smartmansions.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.belritix.smartmansions.DonateActivity;
import com.belritix.smartmansions.FeedbackActivity;
import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.RatingPopupActivity;
import com.belritix.smartmansions.SubstopActivity;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.database.feedback.Feedback;
import com.belritix.smartmansions.database.feedback.FeedbackDBHelper;
import com.belritix.smartmansions.displayingbitmaps.glide.GlideHelper;
import com.belritix.smartmansions.displayingbitmaps.ui.ImageDetailFragment;
import com.belritix.smartmansions.musicplayer.MusicService;
import com.belritix.smartmansions.tools.ImagePagerAdapter;
import com.belritix.smartmansions.ui.gui.activities.MediaPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class TourPlayerTest {

    /**
     * Each MediaPlayer created during the test, in creation order. The field is per instance, so
     * each test starts with an empty list.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void mediaPlays() {
        // Every data source reports a duration of 10000 ms and no preparation delay. This is why
        // sub-stop seek bars have a maximum of 10000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Captures players as they are constructed, including those the app makes internally.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Opens a downloaded tour as the download list does, or a demo as the home screen does (TourType 1). */
    private static TourActivity open(String mansion, String tour, boolean demo) {
        Host.awaitData();
        Host.installTour(mansion, tour);
        Host.app().getSmartMansionApp().updateMansionData();
        Intent intent = new Intent(Host.app(), TourActivity.class).putExtra("extra_mansion_id", mansion)
                .putExtra("extra_mansion_tour_name", tour).putExtra("extra_autoplay_audio", true);
        if (demo) {
            intent.putExtra("TourType", 1);
        }
        TourActivity activity = (TourActivity) Host.launch(intent);
        Host.run(300);
        return activity;
    }

    /**
     * The optional index moves the pager first. The view comes from the adapter's cache for the
     * current item, not from the pager's children.
     */
    private static View page(TourActivity tour, int... goTo) {
        ViewPager pager = tour.findViewById(R.id.tour_image_view);
        if (goTo.length > 0) {
            pager.setCurrentItem(goTo[0]);
            Host.run(300);
        }
        return ((ImagePagerAdapter) pager.getAdapter()).getCachedItem(pager.getCurrentItem()).getView();
    }

    private static void click(Object root, int id) {
        // Activities are searched from their decor view and anything else is cast to View. A null
        // root, such as an absent rating prompt, makes the lookup throw.
        View view = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
        view.findViewById(id).performClick();
        Host.run(200);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * setProgress alone is a programmatic change; calling onStopTrackingTouch afterwards acts out
     * the end of a user's drag, which is what the screens respond to.
     */
    private static void seek(View bar, int ms) {
        ((SeekBar) bar).setProgress(ms);
        shadowOf((SeekBar) bar).getOnSeekBarChangeListener().onStopTrackingTouch((SeekBar) bar);
        Host.run(200);
    }

    /**
     * Installed tour files sit under the files dir, and players are matched on this absolute path.
     */
    private static String media(String path) {
        return new File(Host.app().getFilesDir(), path).getPath();
    }

    /**
     * Keeps the last match, so a path opened more than once resolves to its newest player. Returns
     * null when none matches.
     */
    private MediaPlayer player(String path) {
        MediaPlayer found = null;
        for (MediaPlayer player : players) {
            found = DataSource.toDataSource(path).equals(shadowOf(player).getDataSource()) ? player : found;
        }
        return found;
    }

    private int playing() {
        return (int) players.stream().filter(MediaPlayer::isPlaying).count();
    }

    /**
     * Returns null while no fragment with the "rating_dialog" tag is attached.
     */
    private static View ratingPrompt(TourActivity tour) {
        DialogFragment prompt = (DialogFragment) tour.getSupportFragmentManager().findFragmentByTag("rating_dialog");
        return prompt == null ? null : prompt.getDialog().getWindow().getDecorView();
    }

    @Test
    public void stopsPageWithTheirAudio() {
        TourActivity tour = open("castle", "castle_en", false);
        View stop = page(tour);
        assertEquals("1 Castle Gate", text(stop, R.id.tour_room_details));
        assertEquals("Grounds", text(stop, R.id.tour_navigation_title));
        assertTrue(((ImageView) stop.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
        // The first stop hides the next-room audio control.
        assertEquals(View.GONE, stop.findViewById(R.id.tour_next_room_audio).getVisibility());
        MediaPlayer audio = player(media("castle/castle_en/Grounds/stop1.wav"));
        assertTrue(audio.isPlaying());

        // The controls' first child toggles play and pause; the second is the seek bar.
        ViewGroup controls = stop.findViewById(R.id.controls);
        controls.getChildAt(0).performClick();
        assertFalse(audio.isPlaying());
        // Seeking while paused still moves the player to 4000 ms.
        seek(controls.getChildAt(1), 4000);
        assertEquals(4000, audio.getCurrentPosition());
        controls.getChildAt(0).performClick();
        assertTrue(audio.isPlaying());

        // Moving on pauses stop 1's player and starts stop 2's; going back shows stop 1 again.
        click(stop, R.id.tour_room_next_button);
        assertEquals("2 Courtyard", text(page(tour), R.id.tour_room_details));
        assertFalse(audio.isPlaying());
        assertTrue(player(media("castle/castle_en/Grounds/stop2.wav")).isPlaying());
        click(page(tour), R.id.tour_room_previous_button);
        assertEquals("1 Castle Gate", text(page(tour), R.id.tour_room_details));
        // Index 4, the fifth stop, is the last page, where the next button leads to feedback.
        assertEquals("Feedback", text(page(tour, 4), R.id.tour_room_next_button));
    }

    @Test
    public void demoTourShowsItsAvailableStopsAndSellsTheFullTourAtItsEnd() {
        TourActivity tour = open("castle", "castle_en_demo", true);
        // The demo shows only two stops.
        assertEquals(2, ((ViewPager) tour.findViewById(R.id.tour_image_view)).getAdapter().getCount());
        click(page(tour), R.id.tour_room_next_button);
        assertEquals("Buy tour", text(page(tour), R.id.tour_room_next_button));

        // Next on the demo's last page finishes the screen and asks the caller to sell the full
        // tour: its name is castle_en, not the demo's.
        click(page(tour), R.id.tour_room_next_button);
        assertTrue(tour.isFinishing());
        Intent result = shadowOf(tour).getResultIntent();
        assertTrue(result.getBooleanExtra("extra_tour_buy_command", false));
        assertEquals("castle_en", result.getStringExtra("SelectedTour"));
    }

    @Test
    public void backAsksBeforeLeavingAndReloadsTheData() {
        TourActivity tour = open("castle", "castle_en", false);
        // Kept to show, by identity, that leaving replaces the room list.
        Object rooms = Host.app().getSmartMansionApp().getMansionTour("castle", "castle_en").getRoomList();
        tour.onBackPressed();
        // button3 closes the prompt and keeps the tour open; button2 confirms the leave.
        click(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), R.id.button3);
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertFalse(tour.isFinishing());

        tour.onBackPressed();
        click(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), R.id.button2);
        Host.run(1000);
        assertTrue(tour.isFinishing());
        // Leaving starts no other screen.
        assertNull(shadowOf(tour).getNextStartedActivity());
        assertNotSame(rooms, Host.app().getSmartMansionApp().getMansionTour("castle", "castle_en").getRoomList());
    }

    @Test
    public void ratingPromptAtItsStopRatesOrComesBackWhenPutOff() {
        TourActivity tour = open("castle", "castle_en", false);
        // Reaching stop 2 shows the rating prompt; show_later dismisses it without starting
        // anything.
        click(page(tour), R.id.tour_room_next_button);
        click(ratingPrompt(tour), R.id.show_later);
        assertNull(shadowOf(tour).getNextStartedActivity());
        // Stop 3 shows no prompt. Going back, stop 2 shows the put-off prompt again.
        click(page(tour), R.id.tour_room_next_button);
        assertNull(ratingPrompt(tour));

        click(page(tour), R.id.tour_room_previous_button);
        click(ratingPrompt(tour), R.id.rate_play_store);
        assertEquals("market://details?id=com.belritix.smartmansions", shadowOf(tour).getNextStartedActivity().getDataString());
        // Once rated, a return to stop 2 shows no prompt.
        click(page(tour), R.id.tour_room_previous_button);
        click(page(tour), R.id.tour_room_next_button);
        assertNull(ratingPrompt(tour));
    }

    @Test
    public void subStopsPlayInlineZoomAndShowTranscripts() {
        TourActivity tour = open("castle", "castle_en", false);
        // Index 2 is stop 3, whose audio is already playing on arrival.
        assertEquals("Tapestries", text(page(tour, 2), R.id.tour_browse_substops_button));
        MediaPlayer stopAudio = player(media("castle/castle_en/Keep/stop3.wav"));
        assertTrue(stopAudio.isPlaying());
        click(page(tour), R.id.tour_browse_substops_button);
        // Built with a controller so the screen's lifecycle can be driven to destroy later in the
        // test.
        ActivityController<SubstopActivity> screen = Robolectric.buildActivity(SubstopActivity.class,
                shadowOf(tour).getNextStartedActivity()).setup();
        Activity substops = screen.get();
        Host.run(300);
        assertEquals("Great Hall", text(substops.findViewById(R.id.container), R.id.tour_substop_up_button));
        ListView list = substops.findViewById(android.R.id.list);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("31 North tapestry", text(row, R.id.substop_title));

        // Starting a sub-stop's audio pauses the stop's audio, leaving one player running.
        click(row, R.id.substop_audio_toggle);
        Host.run(700);
        assertFalse(stopAudio.isPlaying());
        assertEquals(1, playing());
        SeekBar progress = row.findViewById(R.id.substop_audio_progress_bar);
        assertEquals(10000, progress.getMax());
        seek(progress, 4000);
        Host.run(700);
        assertEquals(4000, progress.getProgress());
        click(row, R.id.substop_audio_toggle);
        assertEquals(0, playing());
        click(row, R.id.substop_audio_toggle);
        assertEquals(1, playing());

        click(row, R.id.substop_enlarge_button);
        assertTrue(((ImageView) substops.findViewById(R.id.expanded_image)).getDrawable() instanceof BitmapDrawable);
        click(row, R.id.substop_more_menu_button);
        // The extra carries the transcript's HTML itself, not a file path.
        assertEquals("<p>A hunting scene.</p>", shadowOf(substops).getNextStartedActivity().getStringExtra("TranscriptPath"));

        // The sub-stop audio keeps playing after its screen is destroyed. Resuming the stop's
        // audio then still leaves only one player running.
        click(substops, R.id.tour_substop_up_button);
        screen.pause().stop().destroy();
        assertEquals(1, playing());
        ((ViewGroup) page(tour).findViewById(R.id.controls)).getChildAt(0).performClick();
        Host.run(200);
        assertTrue(stopAudio.isPlaying());
        assertEquals(1, playing());
    }

    @Test
    public void screensOpenedWithoutAKnownTourShowNoStops() {
        Host.awaitData();
        Intent unknown = new Intent(Host.app(), TourActivity.class).putExtra("extra_mansion_id", "castle")
                .putExtra("extra_mansion_tour_name", "castle_xx");
        // Both an unknown tour name and an intent with no extras leave the pager without an
        // adapter.
        for (Intent intent : new Intent[]{unknown, new Intent(Host.app(), TourActivity.class)}) {
            TourActivity tour = (TourActivity) Host.launch(intent);
            Host.run(300);
            assertNull(((ViewPager) tour.findViewById(R.id.tour_image_view)).getAdapter());
        }
        // The sub-stop screen for an unknown tour shows no list, and its up button still closes
        // it.
        Activity substops = Host.launch(new Intent(unknown).setClass(Host.app(), SubstopActivity.class).putExtra("SelectedRoom", 0));
        assertNull(((ListView) substops.findViewById(android.R.id.list)).getAdapter());
        click(substops, R.id.tour_substop_up_button);
        assertTrue(substops.isFinishing());
    }

    @Test
    public void transcriptShowsTheStopTextWithCopyrightAndOpensItsLinks() {
        TourActivity tour = open("castle", "castle_en", false);
        click(page(tour), R.id.more_menu_button);
        Activity transcript = Host.launch(shadowOf(tour).getNextStartedActivity());
        WebView text = transcript.findViewById(R.id.trancript_text);
        String html = shadowOf(text).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<p>Welcome to the <b>Old Castle</b>."));
        assertTrue(html.endsWith("<p>Texts and images belong to their owners.</p>"));

        WebViewClient links = shadowOf(text).getWebViewClient();
        // tel: links are handled by the client, which returns true and starts a dial intent for
        // the number.
        assertTrue(links.shouldOverrideUrlLoading(text, "tel:+15550100"));
        Intent dial = shadowOf(transcript).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100", dial.getDataString());
        // Web links are also handed to another activity with the same URL as data.
        links.shouldOverrideUrlLoading(text, "https://example.org/castle");
        assertEquals("https://example.org/castle", shadowOf(transcript).getNextStartedActivity().getDataString());

        // A finish_self broadcast sent from the tour closes the transcript screen.
        tour.sendBroadcast(new Intent("finish_self"));
        Host.run(100);
        assertTrue(transcript.isFinishing());
    }

    @Test
    public void videoStopPlaysFullScreenAndReturnsItsPosition() {
        TourActivity tour = open("manor", "manor_en", false);
        // The manor's first stop audio does not play on arrival, although autoplay is requested.
        assertFalse(player(media("manor/manor_en/GroundFloor/stop1.wav")).isPlaying());
        assertEquals(View.VISIBLE, page(tour, 2).findViewById(R.id.tour_video_view).getVisibility());
        click(page(tour), R.id.enlarge_button);
        Intent full = shadowOf(tour).getNextStartedActivity();
        String video = media("manor/manor_en/FirstFloor/stop3.mp4");
        assertEquals(video, full.getStringExtra("extra_media_url"));

        Activity screen = Host.launch(full);
        Host.run(200);
        // The video view's second child is its controls group, laid out like a stop's.
        ViewGroup controls = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.video_view)).getChildAt(1);
        controls.getChildAt(0).performClick();
        seek(controls.getChildAt(1), 3000);
        // Back returns the playback position and the playing flag as the result.
        screen.onBackPressed();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(3000, result.getLongExtra("extra_media_playback_position", -1));
        assertTrue(result.getBooleanExtra("extra_media_is_playing", false));
        // Delivering that result to the tour resumes the stop's video at about 3000 ms (100 ms
        // tolerance).
        shadowOf(tour).receiveResult(full, Activity.RESULT_OK, result);
        Host.run(200);
        assertTrue(player(video).isPlaying());
        assertEquals(3000, player(video).getCurrentPosition(), 100);
    }

    @Test
    public void roomPagesLeftBehindReleaseTheirPlayersAndReceivers() {
        TourActivity tour = open("castle", "castle_en", false);
        // Stop 2's page is loaded beside the first one, never shown, and dropped by the jump to stop 5.
        MediaPlayer second = player(media("castle/castle_en/Grounds/stop2.wav"));
        ((ViewPager) tour.findViewById(R.id.tour_image_view)).setCurrentItem(4, false);
        Host.run(300);
        // END is the state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        // Exactly two StopAudioReceiver instances are registered after the jump.
        long receivers = shadowOf(Host.app()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof ImageDetailFragment.StopAudioReceiver).count();
        assertEquals(2, receivers);
    }

    @Test
    public void videoSubStopOpensThePlayerAndRecycledRowsFollowTheirStop() {
        TourActivity tour = open("castle", "castle_en", false);
        page(tour, 2);
        // Changes sub-stop 1 of the room at index 2 into a video in the loaded tour data, before
        // the sub-stop screen reads it.
        Host.app().getSmartMansionApp().getMansionTour("castle", "castle_en").getRoomList().get(2).getSubstops().get(1)
                .setAudioPath(media("castle/castle_en/Keep/sub32.mp4"));
        click(page(tour), R.id.tour_browse_substops_button);
        Activity substops = Robolectric.buildActivity(SubstopActivity.class, shadowOf(tour).getNextStartedActivity()).setup().get();
        Host.run(300);
        ListView list = substops.findViewById(android.R.id.list);
        View audioRow = list.getChildAt(0);
        click(audioRow, R.id.substop_audio_toggle);
        Host.run(700);
        // A video row's toggle opens the full-screen player instead of playing inline.
        click(list.getChildAt(1), R.id.substop_audio_toggle);
        assertEquals(MediaPlayerActivity.class.getName(), shadowOf(substops).getNextStartedActivity().getComponent().getClassName());
        // The audio row's bar can still be dragged.
        seek(audioRow.findViewById(R.id.substop_audio_progress_bar), 2000);

        // getView is called with and without recycled views. A row-0 view reused for row 1 must
        // hide the enlarge button again, and a row-1 view reused for row 0 must show it.
        View videoRow = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, videoRow.findViewById(R.id.substop_enlarge_button).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, videoRow, list).findViewById(R.id.substop_enlarge_button).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list)
                .findViewById(R.id.substop_enlarge_button).getVisibility());
    }

    @Test
    public void notificationsCanBeTurnedOffAndImagesLoadWithoutAPlaceholder() {
        TourActivity tour = open("castle", "castle_en", false);
        // The service is built directly with the tour as its context; 600 ms of looper time lets
        // its posted work run.
        new MusicService(tour).setNotificationEnable(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        ImageView image = new ImageView(tour);
        GlideHelper glide = new GlideHelper(tour);
        // An empty path leaves the view without any drawable. The real file below must load
        // without throwing; nothing else is asserted.
        glide.loadLocalThumbnailBitmap("", image, 0, 0, -1, null, false, false);
        assertNull(image.getDrawable());
        glide.loadLocalThumbnailBitmap(media("castle/castle_en/Grounds/stop1.png"), image, 0, 0, -1, null, false, false);
        Host.run(300);
    }

    /**
     * Fills the email and two text answers, submits with button1, and returns the message of the
     * alert that follows.
     */
    private static String send(Activity form, String email) {
        ((TextView) form.findViewById(R.id.inputChoice1)).setText(email);
        ((TextView) form.findViewById(R.id.inputChoice5)).setText("Nice");
        ((TextView) form.findViewById(R.id.inputChoice7)).setText("More stops");
        click(form, R.id.button1);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void feedbackFromTheRatingPromptIsCheckedThenPosted() {
        LocalServer.start();
        TourActivity tour = open("castle", "castle_en", false);
        click(page(tour), R.id.tour_room_next_button);
        click(ratingPrompt(tour), R.id.feedback);
        Activity form = Host.launch(shadowOf(tour).getNextStartedActivity());
        // An empty email is reported as an incomplete form, and "ann@" as an invalid email.
        assertEquals("Please fill out the form", send(form, ""));
        assertEquals("Please enter a valid Email", send(form, "ann@"));

        click(form, R.id.radio_no);
        ((RatingBar) form.findViewById(R.id.inputChoice4)).setRating(4);
        assertEquals("Thank You for your feedback", send(form, "ann@example.org"));
        // The post is asynchronous; the loop waits up to 50 × 100 ms for the server to record it.
        for (int i = 0; i < 50 && LocalServer.lastFeedback() == null; i++) {
            Host.run(100);
        }
        // Form encoding turns @ into %40 and spaces into +, and the rating is sent as 4.0. The
        // duration answer, never set by the test, is sent as "More than two hours".
        assertTrue(LocalServer.lastFeedback().startsWith("entry.432642197=ann%40example.org&entry.37548661=No"
                + "&entry.898261713=More+than+two+hours&entry.814700862=4.0&entry.233526254=Nice"));
        // The positive button of the thank-you alert closes the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(100);
        assertTrue(form.isFinishing());
    }

    @Test
    public void feedbackThatIsNotPostedIsStored() {
        // The form post fails.
        LocalServer.start();
        // Makes the form post fail; the finally block restores it even if an assertion throws.
        LocalServer.feedbackDown(true);
        try {
            assertEquals("Thank You for your feedback", send(Host.launch(new Intent(Host.app(), FeedbackActivity.class)), "ann@example.org"));
            // Waits up to 5 s for the failed post to be saved in the database.
            for (int i = 0; i < 50 && new FeedbackDBHelper(Host.app()).getAllFeedbacks().isEmpty(); i++) {
                Host.run(100);
            }
        } finally {
            LocalServer.feedbackDown(false);
        }
        // No network, so nothing is posted.
        shadowOf(Host.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("Thank You for your feedback", send(Host.launch(new Intent(Host.app(), FeedbackActivity.class)), "bob@example.org"));
        Host.run(500);
        List<Feedback> stored = new FeedbackDBHelper(Host.app()).getAllFeedbacks();
        // Stored in order of submission, with the email as the first answer.
        assertEquals(2, stored.size());
        assertEquals("ann@example.org", stored.get(0).getQestion1());
        assertEquals("bob@example.org", stored.get(1).getQestion1());
        // Reading an id past the last stored one yields null.
        assertNull(new FeedbackDBHelper(Host.app()).readFeedback(stored.get(1).getId() + 1));
    }

    @Test
    public void ratingPopupAndDonatePageWorkWhenStarted() {
        // Parallel arrays: positive and feedback finish with RESULT_OK and their answer in
        // extratextparams. Negative finishes with RESULT_CANCELED and no answer.
        int[] buttons = {R.id.button_positive, R.id.button_feedback, R.id.button_negative};
        String[] answers = {"Rate now", "Send feedback", null};
        for (int i = 0; i < buttons.length; i++) {
            Activity popup = Host.launch(new Intent(Host.app(), RatingPopupActivity.class));
            click(popup, buttons[i]);
            assertTrue(popup.isFinishing());
            assertEquals(answers[i] == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shadowOf(popup).getResultCode());
            Intent result = shadowOf(popup).getResultIntent();
            assertEquals(answers[i], result == null ? null : result.getStringExtra("extratextparams"));
        }

        Activity donate = Host.launch(new Intent(Host.app(), DonateActivity.class));
        String page = shadowOf((WebView) donate.findViewById(R.id.donate_today_webpage)).getLastLoadedUrl();
        // The donate page is loaded from the local server, on whatever port it uses.
        assertTrue(page.matches("http://localhost:\\d+/donate"));
        click(donate, R.id.donate_navigation_back_button);
        assertTrue(donate.isFinishing());
    }
}
