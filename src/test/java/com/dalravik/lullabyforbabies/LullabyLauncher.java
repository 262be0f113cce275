/*
 * Runs one launch of the app under Robolectric on a 360x640 dp xhdpi screen with native graphics,
 * so its views really draw. launch finds the launcher activity through the package manager, runs
 * it to resumed, and advances the paused main looper three seconds so playback can start. It then
 * samples the elapsed label, idles one more second and compares the two, which is how "playing" is
 * judged. setUpPhone is also called by MainActivityTest, so both use the same 60-second tracks.
 */
package com.dalravik.lullabyforbabies;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: Robolectric plays the phone, and this class does the launcher's part. It starts the
 * activity that the manifest names as the launcher, lets it play a few seconds, writes the screen
 * to target/screen.png and prints what it shows. Run it with: mvn -q test -Dtest=LullabyLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LullabyLauncher {

	/** Length of every track: Robolectric's media player decodes nothing, so the phone tells it. */
	static final int TRACK_MS = 60 * 1000;

	/** The phone's part: a media decoder for the tracks. */
	static void setUpPhone() {
		// Every data source reports 60 000 ms with zero preparation delay, so preparing completes
		// without waiting.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
	}

	@Test
	public void launch() throws Exception {
		setUpPhone();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the class the manifest names as launcher is not
		// an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start, postCreate, resume and visible, so the window is laid out
		// before it is drawn below.
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		TextView elapsed = activity.findViewById(R.id.songCurrentDurationLabel);
		String before = elapsed.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws if either dimension
		// is zero.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TextView name = activity.findViewById(R.id.nameSong);
		TextView total = activity.findViewById(R.id.songTotalDurationLabel);
		System.out.println("track: " + name.getText() + "  " + elapsed.getText() + " / " + total.getText()
				+ "  playing: " + (before.equals(elapsed.getText().toString()) ? "no" : "yes")
				+ "\nscreen: target/screen.png");
	}
}
