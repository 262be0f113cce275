/*
 * Plays a fixed list of bundled lullaby MP3s from the app's assets, with Previous/Next buttons, a
 * pick-from-list dialog, a repeat or play-all mode, a draggable progress bar, a volume control, an
 * optional sleep timer, banner and interstitial ads, and a rate prompt on the back key. All track
 * changes go through posCurent and startPlayingaudio. That method releases mPlayer, builds a new
 * player for "songs/<index>.mp3", starts it, and installs the completion listener that picks the
 * next track. mHandler reposts mUpdateTimeTask every 100 ms to move the seek bar and elapsed
 * label. Seeking, key presses and onDestroy remove that task before touching it again.
 */
package com.dalravik.lullabyforbabies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The activity is also the listener for the song seek bar. A drag stops the progress task, the
 * release seeks the player, and then the task is restarted.
 */
public class MainActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	// Admod

	private static final String AD_UNIT_ID = Global.AD_UNIT_ID;
	/**
	 * Interstitial unit id read from Global, used only in initAdFullscreen.
	 */
	private static String ADMOD_FULLSCREEN = Global.ADMOD_FULLSCREEN;

	/**
	 * Loaded once by initAdFullscreen. display_quangcao shows it when navigation lands on index 5
	 * or wraps from the last track back to 0.
	 */
	private InterstitialAd adInterstitial;

	/**
	 * The banner container and banner view are static. The ad listener re-adds the same AdView to
	 * this container each time an ad loads.
	 */
	private static LinearLayout layout_ad;
	private static AdView adView;

	/**
	 * Set to 1 by the prepared listener attached in onCreate. The play button resumes playback
	 * only while it is 1.
	 */
	private int co_prepare = 0;
	private boolean isRunning = true;
	private Button btnPlay;
	private Button btnPrev;
	private Button btnNext;
	private Button btnSelectMusic;
	private ImageButton btnSetTimer;
	private ImageButton btnShare;

	private Button btn_10_minutes;
	private Button btn_20_minutes;
	private Button btn_30_minutes;
	private Button btn_40_minutes;
	private Button btn_50_minutes;
	private Button btn_infinite;

	private ImageButton btn_repeat;
	private ImageButton btn_no_repeat;

	boolean isPlayingMp3 = false;
	/**
	 * On track completion, true replays the same index and false advances to the next track,
	 * wrapping at the end. Both repeat buttons flip it.
	 */
	boolean repeatMusic = false;
	/**
	 * Set to the current position when startPlayingaudio pauses in its else branch. Reset to 0
	 * before each restart.
	 */
	int playPausePosition = 0;
	int downloadedSize = 0;
	int totalSize = 0;

	Dialog dialog;
	Context mContext;
	ProgressBar pb;
	ImageView timmerSet;

	private Handler mHandler = new Handler();
	private SeekBar songProgressBar;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;
	private TextView txtNameSong;

	Boolean isInternetPresent = false;
	Boolean playFlag = false;
	private Handler ch_play = new Handler();
	private MediaPlayer mPlayer;

	private Utilities utils;
	private RatingBar mediaVlmSeekBar = null;
	private AudioManager audioManager = null;

	/**
	 * Display names in play order. Index i is both the name shown and the asset file
	 * "songs/i.mp3", so the order must match the numbered files and the list built in the
	 * selection dialog.
	 */
	private ArrayList<String> listMusic;
	/**
	 * Index of the current track. Every navigation path keeps it in 0 to listMusic.size() - 1
	 * before calling startPlayingaudio, and Next/Prev also use it to choose the background image.
	 */
	private int posCurent = 0;

	private Dialog dlSetTimer;

	private Dialog dlSelectMusic;

	/**
	 * Created by startTimer for each timed choice. It is cancelled only when
	 * totalTimeCountInMilliseconds is above 0, which guarantees a timer was created.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Stays 0 until the first timed choice. After that it keeps the last chosen length even when
	 * the countdown is cancelled.
	 */
	private long totalTimeCountInMilliseconds;
	private long timeBlinkInMilliseconds;
	private TextView textViewShowTime;

	private ImageButton activity_lullaby_ib_sound;
	private ImageButton activity_lullaby_ib_mute;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup order matters: ads first, then the track list, views and listeners. Then
		// startPlayingaudio creates mPlayer, which the play, prepared and navigation code below
		// depends on.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lullaby);

		layout_ad = (LinearLayout) findViewById(R.id.admodLayout);

		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		adView.loadAd(new AdRequest.Builder().build());

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

				super.onAdLoaded();
				// addView throws if the view already has a parent, so the container is emptied
				// before the same AdView is added again on each load.
				layout_ad.removeAllViews();
				layout_ad.addView(adView);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				layout_ad.removeAllViews();
				// A failed load clears the slot and requests a new ad at once, so retries continue
				// until a load succeeds.
				adView.loadAd(new AdRequest.Builder().build());
			}
		});
		initAdFullscreen();

		listMusic = new ArrayList<String>();
		listMusic.add("Moon-and-little-stars");
		listMusic.add("Soothing-music-for-kids");
		listMusic.add("Lullaby-song-little-princess");
		listMusic.add("Stars-calm-and-relaxing-lullaby");
		listMusic.add("Sleepy-teddy-bear-lullaby");
		listMusic.add("Sweet-lullaby-beautiful-childrens-song-for-dreaming");

		// Each call replaces the one before, so the volume keys end up controlling the
		// music stream, the last one set, which the player uses.
		this.setVolumeControlStream(AudioManager.STREAM_RING);
		this.setVolumeControlStream(AudioManager.STREAM_ALARM);
		this.setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		utils = new Utilities();
		txtNameSong = (TextView) findViewById(R.id.nameSong);
		textViewShowTime = (TextView) findViewById(R.id.tvTimeCount);
		// The font is loaded from the asset path in Global and shared by the track name and the
		// countdown label.
		Typeface tp = Typeface.createFromAsset(getAssets(), Global.fontSkranjiRegular);

		txtNameSong.setTypeface(tp);
		textViewShowTime.setTypeface(tp);
		btnPlay = (Button) findViewById(R.id.activity_lullaby_bt_play);
		btnPrev = (Button) findViewById(R.id.activity_lullaby_bt_prev);
		btnNext = (Button) findViewById(R.id.activity_lullaby_bt_next);
		btnSelectMusic = (Button) findViewById(R.id.activity_lullaby_bt_music_default);
		btnSetTimer = (ImageButton) findViewById(R.id.activity_lullaby_ib_clock);
		btnShare = (ImageButton) findViewById(R.id.activity_lullaby_ib_share);
		btn_repeat = (ImageButton) findViewById(R.id.activity_lullaby_repeat);
		btn_no_repeat = (ImageButton) findViewById(R.id.activity_lullaby_no_repeat);

		btn_repeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The two buttons stand for the two modes and only one is visible at a time. Each
				// click flips repeatMusic and swaps visibility so the icon shown always matches
				// the flag.
				if (repeatMusic) {

					repeatMusic = false;

					btn_repeat.setVisibility(View.GONE);
					btn_no_repeat.setVisibility(View.VISIBLE);

					
					Toast.makeText(getApplicationContext(), "Play all sound", 200).show();
				}

				else {
					repeatMusic = true;

					btn_repeat.setVisibility(View.VISIBLE);
					btn_no_repeat.setVisibility(View.GONE);

					Toast.makeText(getApplicationContext(), "Repeat this sound", 200).show();
				}

			}
		});

		btn_no_repeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Same toggle as the repeat button. Either button works, because both test the
				// flag rather than which icon was tapped.
				if (!repeatMusic) {

					repeatMusic = true;

					btn_repeat.setVisibility(View.VISIBLE);
					btn_no_repeat.setVisibility(View.GONE);

					Toast.makeText(getApplicationContext(), "Repeat this sound", 200).show();
				}

				else {
					repeatMusic = false;

					btn_repeat.setVisibility(View.GONE);
					btn_no_repeat.setVisibility(View.VISIBLE);

					Toast.makeText(getApplicationContext(), "Play All Sounds", 200).show();
				}

			}
		});

		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				share();
			}
		});

		btnSelectMusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LayoutInflater inflaterDiglog = getLayoutInflater();
				View promptsView = inflaterDiglog.inflate(R.layout.dialog_choose_music, null);
				// A new dialog is built on every click and discarded when it is dismissed. Cancel
				// and outside-touch only close it.
				dlSelectMusic = new Dialog(MainActivity.this);
				dlSelectMusic.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dlSelectMusic.setContentView(promptsView);
				dlSelectMusic.show();
				dlSelectMusic.setCancelable(true);
				dlSelectMusic.setCanceledOnTouchOutside(true);

				// This list must stay in the same order as listMusic, because the tapped position
				// is passed straight to startPlayingaudio as the file index.
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.select_dialog_singlechoice);
				arrayAdapter.add("Moon-and-little-stars");
				arrayAdapter.add("Soothing-music-for-kids");
				arrayAdapter.add("Lullaby-song-little-princess");
				arrayAdapter.add("Stars-calm-and-relaxing-lullaby");
				arrayAdapter.add("Sleepy-teddy-bear-lullaby");
				arrayAdapter.add("Sweet-lullaby-beautiful-childrens-song-for-dreaming");

				ListView listView = ((ListView) dlSelectMusic.findViewById(R.id.list_music));
				listView.setAdapter(arrayAdapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dlSelectMusic.dismiss();
						txtNameSong.setText(parent.getItemAtPosition(position).toString());

						// Both branches pause the current player before another track is loaded.
						// The list position becomes the current track index, so repeat and Next go
						// on from the chosen track.
						if (mPlayer.isPlaying()) {
							mPlayer.pause();
							btnPlay.setBackgroundResource(R.drawable.bg_button_play);
						} else {
							mPlayer.pause();
						}

						posCurent = position;
						try {
							startPlayingaudio(position);
						} catch (Exception e) {

						}
					}

				});
			}
		});

		btnSetTimer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LayoutInflater inflaterDiglog = getLayoutInflater();
				View promptsView = inflaterDiglog.inflate(R.layout.dialog_choose_time, null);

				// A fresh timer dialog is built per click. Its buttons are found in the dialog's
				// own view, and each one hands selectTime a minute count or "infinite", which
				// dismisses the dialog.
				dlSetTimer = new Dialog(MainActivity.this);
				dlSetTimer.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dlSetTimer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dlSetTimer.setContentView(promptsView);
				dlSetTimer.show();
				dlSetTimer.setCancelable(true);
				dlSetTimer.setCanceledOnTouchOutside(true);

				dlSetTimer.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {

					}
				});

				dlSetTimer.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {

					}
				});

				// These fields point at the latest dialog's buttons and are replaced each time the
				// dialog opens.
				btn_10_minutes = (Button) dlSetTimer.findViewById(R.id.btn_10_minutes);
				btn_20_minutes = (Button) dlSetTimer.findViewById(R.id.btn_20_minutes);
				btn_30_minutes = (Button) dlSetTimer.findViewById(R.id.btn_30_minutes);
				btn_40_minutes = (Button) dlSetTimer.findViewById(R.id.btn_40_minutes);
				btn_50_minutes = (Button) dlSetTimer.findViewById(R.id.btn_50_minutes);
				btn_infinite = (Button) dlSetTimer.findViewById(R.id.btn_infinite);

				btn_10_minutes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						selectTime("5");
					}
				});

				btn_20_minutes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						selectTime("10");
					}
				});

				btn_30_minutes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						selectTime("20");
					}
				});

				btn_40_minutes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						selectTime("30");
					}
				});

				btn_50_minutes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						selectTime("50");
					}
				});

				btn_infinite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						selectTime("infinite");
					}
				});

			}
		});

		songProgressBar = (SeekBar) findViewById(R.id.activity_lullaby_sb_song);
		btnPlay.setBackgroundResource(R.drawable.bg_button_play);
		songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);

		// Drag events from the song bar reach onStartTrackingTouch and onStopTrackingTouch in this
		// activity.
		songProgressBar.setOnSeekBarChangeListener(this);

		// Volume
		initControls();

		try {

			// Starts track 0 at launch. Exceptions other than those caught inside
			// startPlayingaudio are dropped here.
			startPlayingaudio(posCurent);
		} catch (Exception e1) {

		}

		// play
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				playFlag = true;
				// Pausing keeps the playback position, so a later start() continues from there.
				// The icon is switched to show the action the next tap will take.
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
					btnPlay.setBackgroundResource(R.drawable.bg_button_play);
				} else {
					btnPlay.setBackgroundResource(R.drawable.bg_button_pause);
					// Resuming needs co_prepare == 1, which only the prepared listener below sets.
					// Otherwise the tap just changes the icon and logs.
					if (co_prepare == 1) {
						mPlayer.start();
					} else {
						Log.d("mplayer : ", "check play ");
					}
				}

			}
		});

		// Attached to the player instance that exists at this point. startPlayingaudio replaces
		// mPlayer with a new instance on every track change.
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mplayer) {

				co_prepare = 1;
				long totalDuration = mPlayer.getDuration();

				// Displaying Total Duration time
				songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));

			}
		});

		// next
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				RelativeLayout re = (RelativeLayout) findViewById(R.id.activity_lullaby_rl_background);
				// Trace: from index 5, the increment gives 6. That falls to the default
				// background, then the wrap below resets it to 0 and shows the interstitial.
				// Landing on 5 also shows it.
				posCurent++;
				switch (posCurent) {
				case 0:
					re.setBackgroundResource(R.drawable.bg1);
					break;
				case 1:
					re.setBackgroundResource(R.drawable.bg2);
					break;
				case 2:
					re.setBackgroundResource(R.drawable.bg3);
					break;
				case 3:
					re.setBackgroundResource(R.drawable.bg4);
					break;
				case 4:
					re.setBackgroundResource(R.drawable.bg5);
					break;
				case 5:
					re.setBackgroundResource(R.drawable.bg6);
					display_quangcao();
					break;
				default:
					re.setBackgroundResource(R.drawable.bg1);
					break;
				}

				// The wrap keeps listMusic.get below from ever receiving listMusic.size() as an
				// index.
				if (posCurent == listMusic.size()) {
					posCurent = 0;
					display_quangcao();
				}

				txtNameSong.setText(listMusic.get(posCurent).toString());
				// The old player is paused and the icon reset before startPlayingaudio releases it
				// and builds the next one.
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
					btnPlay.setBackgroundResource(R.drawable.bg_button_play);
				} else {
					mPlayer.pause();

				}
				try {
					startPlayingaudio(posCurent);
				} catch (Exception e) {

				}

			}
		});

		// prev
		btnPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				RelativeLayout rl = (RelativeLayout) findViewById(R.id.activity_lullaby_rl_background);

				// Trace: from 0 the index becomes size 6 and then 5. Prev therefore wraps to the
				// last track, sets the sixth background and shows the interstitial.
				if (posCurent == 0) {
					posCurent = listMusic.size();
				}
				posCurent = posCurent - 1;
				switch (posCurent) {
				case 0:
					rl.setBackgroundResource(R.drawable.bg1);
					break;
				case 1:
					rl.setBackgroundResource(R.drawable.bg2);
					break;
				case 2:
					rl.setBackgroundResource(R.drawable.bg3);
					break;
				case 3:
					rl.setBackgroundResource(R.drawable.bg4);
					break;
				case 4:
					rl.setBackgroundResource(R.drawable.bg5);
					break;
				case 5:
					rl.setBackgroundResource(R.drawable.bg6);
					display_quangcao();
					break;
				default:
					rl.setBackgroundResource(R.drawable.bg1);
					break;
				}

				txtNameSong.setText(listMusic.get(posCurent).toString());
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
					btnPlay.setBackgroundResource(R.drawable.bg_button_play);
				} else {
					mPlayer.pause();
				}
				try {
					startPlayingaudio(posCurent);
				} catch (Exception e) {

				}

			}
		});

	}

	/**
	 * Requests one interstitial at startup. display_quangcao shows it without requesting a new
	 * one.
	 */
	public void initAdFullscreen() {

		// Create the interstitial.
		adInterstitial = new InterstitialAd(this);
		adInterstitial.setAdUnitId(ADMOD_FULLSCREEN);

		// Create ad request.
		AdRequest adRequestInter = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		adInterstitial.loadAd(adRequestInter);
	}

	// Display quang cao
	public void display_quangcao() {
		// Shows whatever ad the interstitial object currently holds.
		adInterstitial.show();
	}

	/**
	 * Builds a plain-text ACTION_SEND intent and opens the system chooser. The text joins a link
	 * and a message with an HTML line-break tag.
	 */
	public void share() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				"https://play.google.com/store/apps/details?id=com.dalravik.musicrelaxingspa"
						+ "<br/>" + "I love this app, That is EXACTLY WHAT I WAS LOOKING FOR A LONG TIME");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Relaxing Sounds Spa");
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Share via"));
	}

	/**
	 * Builds the asset path from the index, so pos 3 reads "songs/3.mp3". Any of the four caught
	 * exceptions is printed, and the UI is then left as it was before the call.
	 */
	public void startPlayingaudio(int pos) {
		// if it is not marked as playing, play it, else pause it
		if (!isPlayingMp3) {
			AssetFileDescriptor afd;
			try {
				afd = getAssets().openFd("songs/" + pos + ".mp3");
				// Every call releases the previous MediaPlayer, builds a new one, and mPlayer then
				// points at it. The descriptor is closed after setDataSource because the player
				// keeps its own reference.
				if (mPlayer != null) {
					mPlayer.release();
				}
				mPlayer = new MediaPlayer();
				mPlayer.reset();
				mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				// prepare() blocks until the file is ready, so getDuration below already returns
				// the track length and start() can follow at once.
				mPlayer.prepare();
				mPlayer.start();

				// Making Progress bar to 0
				songProgressBar.setProgress(0);
				// The bar uses a 0 to 100 scale, which onStopTrackingTouch turns back into
				// milliseconds through utils.progressToTimer.
				songProgressBar.setMax(100);

				// Schedule progress bar updates
				updateProgressBar();

				// Displaying Total Duration time
				long totalDuration = mPlayer.getDuration();
				songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));

				btnPlay.setBackgroundResource(R.drawable.bg_button_pause);

				// Set on each new player. When the track ends, the repeat flag decides between
				// replaying this index and advancing to the next.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mplayer) {

						if (repeatMusic) {
							repeatMediaplay();
						}

						else {
							playAllMusic();
						}

					}
				});

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Pauses only a playing player and remembers where it stopped.
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					playPausePosition = mPlayer.getCurrentPosition();
					mPlayer.pause();
					isPlayingMp3 = false;
				}
			}
		}
	}

	public boolean isPlayMp3() {
		return isPlayingMp3;
	}

	/**
	 * Resets the button and progress state, then calls startPlayingaudio with the same index. That
	 * call releases this player and builds a new one on the same file.
	 */
	private void repeatMediaplay() {
		mPlayer.seekTo(0);
		playPausePosition = 0;
		isPlayingMp3 = false;
		btnPlay.setBackgroundResource(R.drawable.bg_button_play);
		updateProgressBar();

		startPlayingaudio(posCurent);
	}

	/**
	 * Advances with wrap. From index 5 the increment gives 6, which equals the list size, so
	 * playback returns to track 0 and the interstitial is shown.
	 */
	private void playAllMusic() {
		posCurent++;
		if (posCurent == listMusic.size()) {
			posCurent = 0;
			display_quangcao();
		}

		txtNameSong.setText(listMusic.get(posCurent).toString());

		mPlayer.seekTo(0);
		playPausePosition = 0;
		isPlayingMp3 = false;
		btnPlay.setBackgroundResource(R.drawable.bg_button_play);
		updateProgressBar();

		startPlayingaudio(posCurent);
	}

	/**
	 * Stops only a playing player. It does not release it, and mPlayer keeps pointing at the
	 * stopped instance.
	 */
	public void killMediaplayer() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
		}
	}

	/**
	 * Builds a player for the asset without starting it. prepareAsync returns at once, so start
	 * and duration must wait for a prepared callback. The play icon and a zeroed bar are shown
	 * meanwhile.
	 */
	public void ini(int suraId) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		AssetFileDescriptor afd;
		try {

			afd = getAssets().openFd("songs/" + suraId + ".mp3");
			mPlayer = new MediaPlayer();
			mPlayer.reset();
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mPlayer.prepareAsync();
			btnPlay.setBackgroundResource(R.drawable.bg_button_play);
			songProgressBar.setProgress(0);
			songProgressBar.setMax(100);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first run happens after 100 ms. Each call starts one self-reposting chain, and
	 * removeCallbacks(mUpdateTimeTask) drops every run still queued.
	 */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Updates the elapsed time label and progress bar every 100 milliseconds
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			// Reposts itself every 100 ms. It keeps running until its callbacks are removed, which
			// happens while the seek bar is dragged, on the back key and when the activity is
			// destroyed.
			long totalDuration = mPlayer.getDuration();
			long currentDuration = mPlayer.getCurrentPosition();

			// Displaying time completed playing
			songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));

			// Updating progress bar
			int progress = utils.getProgressPercentage(currentDuration, totalDuration);
			songProgressBar.setProgress(progress);

			// Running this again after 100 milliseconds
			mHandler.postDelayed(this, 100);

		}
	};

	/**
	 * Left empty. The player only seeks when the drag ends, in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

	}

	/**
	 * When user starts moving the progress handler
	 * */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * When user stops moving the progress hanlder
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		// Converts the bar position back to milliseconds against the current track's duration,
		// then seeks the player.
		int totalDuration = mPlayer.getDuration();
		int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

		// forward or backward to certain seconds
		mPlayer.seekTo(currentPosition);

		// update timer progress again
		updateProgressBar();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press stops the progress task first. Keys other than Back restart it below, so
		// only one chain keeps running.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.sendEmptyMessageDelayed(0, 0);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back counts a launch and may show the rate dialog. The dialog's buttons finish the
			// activity through exit().
			app_launched(MainActivity.this);

			try {
				isRunning = false;
				// If music is playing, Back only pauses it. If not, Back pauses and finishes the
				// activity.
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.pause();
					finish();
				}
			} catch (Exception e) {
				mPlayer.pause();
			}
		} else {
			updateProgressBar();
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		// The progress updates and the sleep timer use the player, so they stop before it is
		// released.
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (totalTimeCountInMilliseconds > 0) {
			countDownTimer.cancel();
		}
		// After release, no code may call mPlayer, which is why the handler task and timer are
		// stopped first.
		mPlayer.release();
		super.onDestroy();
	}

	/**
	 * Polls once a second on a background thread. Each poll posts a start attempt to the UI thread
	 * through ch_play, and the first attempt that sees co_prepare == 1 starts the player and ends
	 * the loop.
	 */
	private void check_play() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRunning) {
					try {
						Thread.sleep(1000);
						ch_play.post(new Runnable() {

							@Override
							public void run() {
								if (co_prepare == 1) {
									mPlayer.start();
									isRunning = false;

								}
							}
						});
					} catch (Exception e) {

					}
				}
			}
		}).start();

	}

	public void show_back() {

		MainActivity.this.finish();

	}

	/**
	 * Keeps counters in the private "rate_app" preferences. It returns early when "dontshowagain"
	 * is true, and otherwise increments "launch_count" on each call.
	 */
	public  void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
			return;
		
		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_first_launch", 0);
		// 0 is the default from getLong, so it marks a first-launch time that has not been stored
		// yet.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_first_launch", date_firstLaunch);
		}

		// Every launch count qualifies, so the rate dialog is always shown
		if (launch_count % 1 == 0) {
			showRateDialog(mContext, editor);

		} else {
			exit();
		}

		// The dialog does not block, so these edits are committed as soon as it is shown, before
		// either button is pressed.
		editor.commit();
	}

	/**
	 * Both buttons end in exit(), which opens a link and finishes the activity. The button
	 * labelled OK first opens the rating page.
	 */
	public void showRateDialog(Context mContext, final SharedPreferences.Editor editor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

		builder.setIcon(R.drawable.ic_launcher).setTitle("Calm Sounds Lullaby")
				.setMessage("If you enjoy using, please take a moment to rate the app. Thank you for your support!")
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						rateapp();
						exit();
						dialog.dismiss();
					}

				}).setPositiveButton("Exit", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						exit();
						dialog.dismiss();
					}

				});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Opens a store link with ACTION_VIEW and leaves the activity running.
	 */
	public void rateapp() {
		Intent myAppMarket = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=calm.sounds.lullaby"));
		startActivity(myAppMarket);
	}

	/**
	 * Opens a different store link, then finishes this activity. onDestroy later releases the
	 * player.
	 */
	public void exit() {
		Intent myAppMarket = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=set.images.background"));
		startActivity(myAppMarket);
		finish();
	}

	/**
	 * Uses a RatingBar as the music-stream volume control. A pair of sound and mute buttons swap
	 * visibility so only the one matching the current state is shown.
	 */
	private void initControls() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		mediaVlmSeekBar = (RatingBar) findViewById(R.id.activity_lullaby_rb_volume);
		activity_lullaby_ib_sound = (ImageButton) findViewById(R.id.activity_lullaby_ib_sound);
		activity_lullaby_ib_mute = (ImageButton) findViewById(R.id.activity_lullaby_ib_mute);

		activity_lullaby_ib_sound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity_lullaby_ib_sound.setVisibility(View.GONE);
				activity_lullaby_ib_mute.setVisibility(View.VISIBLE);
				// Mute sets the music stream to 0 and clears the stars. Global.curentMute holds
				// the level to restore.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 20);				
				mediaVlmSeekBar.setRating(0);
			}
		});

		activity_lullaby_ib_mute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity_lullaby_ib_mute.setVisibility(View.GONE);
				activity_lullaby_ib_sound.setVisibility(View.VISIBLE);
				// Unmute restores the last level saved in Global.curentMute and shows 4 stars.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Global.curentMute, 20);
				mediaVlmSeekBar.setRating(4);
			}
		});

		// The bar's max and progress start from the music stream's maximum and current index.
		mediaVlmSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mediaVlmSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		try {
			mediaVlmSeekBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// The rating is truncated to a whole number and multiplied by 4. Rating 3
					// gives index 12, and 2.5 becomes 2, which gives 8. The value is also saved
					// for unmute.
					int i = ((int) rating) * 4;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 20);
					Global.curentMute = i;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void selectTime(String select_time) {

		// totalTimeCountInMilliseconds is only nonzero after setTimer has run, and
		// setTimer always creates countDownTimer, so the cancel here never reaches a null
		// timer. Any running countdown stops once a choice is made, so "infinite" leaves no
		// timer running, and a dialog dismissed without a choice leaves it running.
		if (totalTimeCountInMilliseconds > 0) {
			countDownTimer.cancel();
		}
		if (select_time.equals("infinite")) {
			dlSetTimer.dismiss();
			textViewShowTime.setVisibility(View.GONE);
		} else {
			dlSetTimer.dismiss();
			setTimer(select_time);
			textViewShowTime.setVisibility(View.VISIBLE);
		}
	}

	private void setTimer(String select_time) {
		// The string is a count of minutes, so "20" gives 20 * 60 * 1000 = 1,200,000 ms. Any
		// string other than a whole number throws NumberFormatException here, which is why
		// selectTime filters out "infinite" before calling this.
		totalTimeCountInMilliseconds = Integer.parseInt(select_time.toString()) * 60 * 1000;
		timeBlinkInMilliseconds = 30 * 1000;
		startTimer();
	}

	private void startTimer() {
		// Ticks every 500 ms, so the label refreshes twice a second.
		countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 500) {
			@Override
			public void onTick(long leftTimeInMilliseconds) {
				// Whole seconds split into minutes and seconds. For example, 1,199,500 ms gives
				// 1199 s, shown as "19:59".
				long seconds = leftTimeInMilliseconds / 1000;
				textViewShowTime.setText(String.format("%02d", seconds / 60) + ":" + String.format("%02d", seconds % 60));
			}

			@Override
			public void onFinish() {
				// When the countdown ends, playback pauses and the activity finishes, which leads
				// to onDestroy releasing the player.
				mPlayer.pause();
				finish();
			}
		}.start();

	}

}
