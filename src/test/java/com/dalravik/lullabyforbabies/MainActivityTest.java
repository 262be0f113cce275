/*
 * Exercises MainActivity through its views under Robolectric: each test gets a freshly set-up
 * activity with 60-second tracks, then clicks, touches, sends keys and idles the paused main
 * looper to drive playback, track changes, the sleep timer, volume, sharing, the back dialog and
 * ads. Every media player created is collected in players in creation order, so a test can check
 * that the player of a track it left reached END. Playback is judged by plays(), which watches the
 * elapsed label move rather than asking a player. Interstitial ads are counted from the log lines
 * the stub writes, so counts accumulate within a test.
 */
package com.dalravik.lullabyforbabies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Expected titles in playlist order; index i is the track reached after i presses of next from
	 * the start.
	 */
	private static final String[] TRACKS = { "Moon-and-little-stars", "Soothing-music-for-kids",
			"Lullaby-song-little-princess", "Stars-calm-and-relaxing-lullaby", "Sleepy-teddy-bear-lullaby",
			"Sweet-lullaby-beautiful-childrens-song-for-dreaming" };
	/**
	 * Background resource for each track, parallel to TRACKS.
	 */
	private static final int[] BACKGROUNDS = { R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4,
			R.drawable.bg5, R.drawable.bg6 };

	/**
	 * Filled by the create listener; index n is the nth player created, so with one player per
	 * track change the player of track t sits at index t in the next/prev test.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		// Must run before the activity is built so its first prepare already sees the 60-second
		// duration.
		LullabyLauncher.setUpPhone();
		// Each track started adds a 100 ms progress chain; frames without delay keep the paused
		// looper from stalling between a view's sync barrier and its next frame.
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		// As on a phone, a call in a state that doesn't allow it throws.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			players.add(shadow);
		});
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Lets the first prepare and posted work, such as the banner stub's onAdLoaded, run before
		// any test looks.
		idle(100);
	}

	/**
	 * Moves the paused main looper's clock forward, running every task due in that span, including
	 * delayed progress updates and timer ticks.
	 */
	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Fails on a hidden view first, since performClick would still fire its listener; performClick
	 * returns false when no click listener is set.
	 */
	private void click(int id) {
		View view = activity.findViewById(id);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertTrue(view.performClick());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean visible(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Drawables loaded from one resource share a ConstantState, so assertSame shows which resource
	 * the background came from without comparing pixels.
	 */
	private void assertShows(int viewId, int drawableId) {
		assertSame(activity.getDrawable(drawableId).getConstantState(),
				activity.findViewById(viewId).getBackground().getConstantState());
	}

	/** Whether the elapsed time, once it has caught up, moves on over a second and a half. */
	private boolean plays() {
		idle(100);
		String before = text(R.id.songCurrentDurationLabel);
		// A second and a half always crosses a whole-second boundary, so a running track changes
		// the m:ss label.
		idle(1500);
		return !before.equals(text(R.id.songCurrentDurationLabel));
	}

	private int adsShown() {
		// The stub logs under this tag only when shown after loading, so this counts interstitials
		// shown.
		return ShadowLog.getLogsForTag("InterstitialAd").size();
	}

	private void assertTrack(int track) {
		assertEquals(TRACKS[track], text(R.id.nameSong));
	}

	@Test
	public void startPlaysTheFirstTrack() {
		assertTrack(0);
		assertNotEquals(Typeface.DEFAULT, ((TextView) activity.findViewById(R.id.nameSong)).getTypeface());
		// 1:00 is TRACK_MS, 60 000 ms, as m:ss.
		assertEquals("1:00", text(R.id.songTotalDurationLabel));
		assertShows(R.id.activity_lullaby_bt_play, R.drawable.bg_button_pause);
		assertShows(R.id.activity_lullaby_rl_background, R.drawable.bg1);
		assertTrue(plays());
	}

	@Test
	public void playButtonPausesAndResumes() {
		// Pausing swaps in the play graphic and freezes the elapsed label; a second tap restores
		// both.
		click(R.id.activity_lullaby_bt_play);
		assertShows(R.id.activity_lullaby_bt_play, R.drawable.bg_button_play);
		assertFalse(plays());

		click(R.id.activity_lullaby_bt_play);
		assertShows(R.id.activity_lullaby_bt_play, R.drawable.bg_button_pause);
		assertTrue(plays());
	}

	@Test
	public void nextAndPrevWrapAndShowTheAdAtTheLastTrack() {
		// Each next releases the player it leaves (END); only landing on the last track, index 5,
		// shows an ad in this loop.
		for (int track = 1; track <= 5; track++) {
			click(R.id.activity_lullaby_bt_next);
			assertEquals(ShadowMediaPlayer.State.END, players.get(track - 1).getState());
			assertTrack(track);
			assertShows(R.id.activity_lullaby_rl_background, BACKGROUNDS[track]);
			assertEquals(track == 5 ? 1 : 0, adsShown());
		}
		assertTrue(plays());

		// Wrapping from 5 to 0 shows a second ad, and prev wrapping from 0 to 5 shows a third.
		click(R.id.activity_lullaby_bt_next);
		assertTrack(0);
		assertShows(R.id.activity_lullaby_rl_background, R.drawable.bg1);
		assertEquals(2, adsShown());

		click(R.id.activity_lullaby_bt_prev);
		assertTrack(5);
		assertShows(R.id.activity_lullaby_rl_background, R.drawable.bg6);
		assertEquals(3, adsShown());
		click(R.id.activity_lullaby_bt_prev);
		assertTrack(4);
		assertShows(R.id.activity_lullaby_rl_background, R.drawable.bg5);
		assertTrue(plays());
	}

	@Test
	public void chosenTrackPlaysAndNextGoesOnFromIt() {
		click(R.id.activity_lullaby_bt_music_default);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.list_music);
		assertEquals(6, list.getCount());
		// performItemClick needs a row view; the adapter builds the one for position 3, with id 3,
		// as a tap on the fourth title.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);

		assertFalse(dialog.isShowing());
		assertTrack(3);
		assertTrue(plays());
		// next continues from the chosen index 3, giving 4.
		click(R.id.activity_lullaby_bt_next);
		assertTrack(4);
	}

	@Test
	public void repeatReplaysTheTrackElseTheNextOnePlays() {
		// The two repeat buttons swap visibility; tapping the visible one flips the mode and
		// toasts the new one.
		click(R.id.activity_lullaby_no_repeat);
		assertEquals("Repeat this sound", ShadowToast.getTextOfLatestToast());
		assertTrue(visible(R.id.activity_lullaby_repeat));
		assertFalse(visible(R.id.activity_lullaby_no_repeat));
		// Elapsed starts near 0.1 s, so 60 s of idling passes the track's end; with repeat on the
		// same title restarts and reads 0:00.
		idle(LullabyLauncher.TRACK_MS);
		assertTrack(0);
		assertEquals("0:00", text(R.id.songCurrentDurationLabel));
		assertTrue(plays());

		click(R.id.activity_lullaby_repeat);
		assertEquals("Play all sound", ShadowToast.getTextOfLatestToast());
		assertTrue(visible(R.id.activity_lullaby_no_repeat));
		// With repeat off, completion moves on to track 1.
		idle(LullabyLauncher.TRACK_MS);
		assertTrack(1);
		assertTrue(plays());

		// Prev goes 1 to 0, then wraps 0 to 5 with one ad; completing track 5 wraps to 0 with a
		// second, giving 2.
		click(R.id.activity_lullaby_bt_prev);
		click(R.id.activity_lullaby_bt_prev);
		assertTrack(5);
		idle(LullabyLauncher.TRACK_MS);
		assertTrack(0);
		assertEquals(2, adsShown());
	}

	@Test
	public void seekBarFollowsPlaybackAndSeeksWhereLetGo() {
		SeekBar bar = activity.findViewById(R.id.activity_lullaby_sb_song);
		// After setup's 100 ms plus 6 s, elapsed is 6 s of 60, so progress is 6/60 = 10 percent.
		idle(6000);
		assertEquals("0:06", text(R.id.songCurrentDurationLabel));
		assertEquals(10, bar.getProgress());

		// Midpoint of the track area between the paddings, where a tap maps to progress 50.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		// Letting go seeks: 50 percent of 60 000 ms is 30 000 ms, shown as 0:30 once the next
		// update runs.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		idle(100);
		assertEquals("0:30", text(R.id.songCurrentDurationLabel));
		assertEquals(50, bar.getProgress());
	}

	/**
	 * Opens the timer dialog and taps one of its buttons on the dialog just shown.
	 */
	private void chooseTime(int button) {
		click(R.id.activity_lullaby_ib_clock);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void timedChoiceCountsDownThenPausesAndCloses() {
		chooseTime(R.id.btn_10_minutes);
		assertTrue(visible(R.id.tvTimeCount));
		idle(1000);
		// After one second this button's count reads 04:59, so it runs five minutes, which the
		// five-minute idle below reaches.
		assertEquals("04:59", text(R.id.tvTimeCount));
		// Tapping outside the timer dialog leaves the countdown running.
		click(R.id.activity_lullaby_ib_clock);
		ShadowDialog.getLatestDialog().cancel();
		// At zero the activity pauses playback and finishes.
		idle(5 * 60 * 1000);
		assertTrue(activity.isFinishing());
		assertFalse(plays());

		// Ending the lifecycle must release the last player; the last idle then runs any leftover
		// task, which with ASSERT would throw if it touched the released player.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
		idle(1000);
	}

	@Test
	public void infiniteHidesTheCountdownAndStopsTheTimer() {
		chooseTime(R.id.btn_20_minutes);
		// Choosing infinite after 20 minutes stops that countdown: eleven idle minutes pass
		// without the activity finishing.
		chooseTime(R.id.btn_infinite);
		assertFalse(visible(R.id.tvTimeCount));
		idle(11 * 60 * 1000);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void starsSetTheVolumeAndSoundButtonMutes() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		RatingBar stars = activity.findViewById(R.id.activity_lullaby_rb_volume);
		// Volume keys act on the music stream.
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
		stars.setRating(2);
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Muting zeroes both volume and stars, and swaps the sound button for the mute button.
		click(R.id.activity_lullaby_ib_sound);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, stars.getRating(), 0);
		assertFalse(visible(R.id.activity_lullaby_ib_sound));

		click(R.id.activity_lullaby_ib_mute);
		// Unmuting restores 4 stars, not the 2 set before, and a nonzero volume.
		assertEquals(4, stars.getRating(), 0);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
		assertTrue(visible(R.id.activity_lullaby_ib_sound));
		assertFalse(visible(R.id.activity_lullaby_ib_mute));
	}

	@Test
	public void shareOpensAChooserForTheStoreLink() {
		click(R.id.activity_lullaby_ib_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the plain-text share intent; only the store-link prefix is fixed here.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));
	}

	/**
	 * Sends only ACTION_DOWN for back; the dialog appears on that alone, titled with the app's
	 * name.
	 */
	private AlertDialog pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Calm Sounds Lullaby", shadowOf(dialog).getTitle());
		return dialog;
	}

	/**
	 * Each call removes one started intent, so successive calls walk back through them; none left
	 * gives null and a NullPointerException here.
	 */
	private String nextPage() {
		return shadowOf(activity).getNextStartedActivity().getData().toString();
	}

	@Test
	public void backWhilePlayingPausesAndOkOpensBothStorePages() {
		AlertDialog dialog = pressBack();
		assertFalse(activity.isFinishing());
		assertFalse(plays());
		// The back press counts one launch in the rate_app preferences.
		assertEquals(1, activity.getSharedPreferences("rate_app", Context.MODE_PRIVATE).getLong("launch_count", 0));

		// The negative button opens two store pages and finishes the activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		// The latest page comes first.
		assertTrue(nextPage().endsWith("id=set.images.background"));
		assertTrue(nextPage().endsWith("id=calm.sounds.lullaby"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWhenPausedClosesAndExitOpensTheOtherPage() {
		click(R.id.activity_lullaby_bt_play);
		AlertDialog dialog = pressBack();
		// When paused, back finishes at once even while the dialog shows.
		assertTrue(activity.isFinishing());

		// The positive button opens only one page; the null after it shows nothing else was
		// started.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(nextPage().endsWith("id=set.images.background"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void bannerGoesIntoItsContainerOnceLoaded() {
		LinearLayout container = activity.findViewById(R.id.admodLayout);
		// The stub's onAdLoaded, posted during setup and run by launch's idle, puts exactly one
		// AdView in the container.
		assertEquals(1, container.getChildCount());
		assertTrue(container.getChildAt(0) instanceof AdView);
	}
}
