/*
 * Robolectric tests that drive the launcher activity with touch events on its video view, then
 * check which views are visible, whether the media player plays, and what vibration was recorded.
 * Before each test, launch() starts the activity, gives the video's URI fake media info, prepares
 * a MediaPlayer and hands it to the view's prepared listener, so assertions can read the player
 * the activity configured. The helpers dispatch touches, advance the main looper, and hold a
 * finger at the display centre (x, y) while real time passes. Every test relies on launch() having
 * run first.
 */
package djc.dev.polygraph;

import static android.view.MotionEvent.*;
import static djc.dev.polygraph.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Activity activity;
	private VideoView vid;
	private MediaPlayer player;
	private float x, y;

	// Starts the app from the manifest's launcher entry, then plays the media framework's part.
	@Before
	public void launch() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage("djc.dev.polygraph");
		// The activity class is loaded by name from the launch intent's component, so the test
		// follows whichever activity the manifest marks as launcher; setup() drives it through
		// create, start and resume.
		activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		vid = activity.findViewById(VideoView);
		String uri = shadowOf(vid).getVideoURIString();
		// Registers a 1000 ms duration for this URI's data source, which the shadow player needs
		// before prepare() is called on it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
		player = new MediaPlayer();
		player.setDataSource(uri);
		player.prepare();
		// Passing this player to the activity's own listener lets the activity configure it, so
		// the looping, playing and position checks below read the activity's settings.
		shadowOf(vid).getOnPreparedListener().onPrepared(player);
		Display display = activity.getWindowManager().getDefaultDisplay();
		// The centre is half of each dimension; a display 480 wide gives x = 240.
		x = display.getWidth() / 2f;
		y = display.getHeight() / 2f;
	}

	@Test
	public void launchShowsTheHintOverThePausedVideo() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		String video = Uri.parse(shadowOf(vid).getVideoURIString()).getLastPathSegment();
		// The URI's last path segment is a numeric resource id, so mapping it back to its entry
		// name checks which raw resource plays.
		assertEquals("vid", activity.getResources().getResourceEntryName(Integer.parseInt(video)));
		assertEquals(activity.getString(R.string.hint), ((TextView) activity.findViewById(textView1)).getText().toString());
		assertVisibility(View.VISIBLE, textView1);
		assertVisibility(View.GONE, imageView1, dim, result, progressBar1, button1);
		assertTrue(player.isLooping());
		assertPausedAtStart();
	}

	@Test
	public void holdingAtTheCentreGivesAVerdict() throws Exception {
		String[] permissions = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		assertTrue(Arrays.asList(permissions).contains("android.permission.VIBRATE"));
		hold(2000);
		assertVisibility(View.VISIBLE, imageView1, progressBar1);
		assertVisibility(View.GONE, textView1, result, button1);
		assertPausedAtStart();
		// The only recorded vibration so far is the 20 ms one from the scan that hold() started.
		assertEquals(20, vibrator().getMilliseconds());
		// Clearing the record means any vibration from the next touch would show up as nonzero.
		ShadowVibrator.reset();
		touch(ACTION_DOWN, x, y);
		idle(2000);
		assertEquals("a touch while the verdict is on its way starts no scan", 0, vibrator().getMilliseconds());
		assertVisibility(View.VISIBLE, result, button1);
		assertVisibility(View.GONE, progressBar1);
		int verdict = shadowOf(((ImageView) activity.findViewById(result)).getDrawable()).getCreatedFromResId();
		// Either verdict drawable is accepted, because the test does not fix which one is chosen.
		assertTrue(verdict == R.drawable.l || verdict == R.drawable.t);
		touch(ACTION_DOWN, x, y);
		assertFalse("a touch on the verdict starts nothing", player.isPlaying());
	}

	@Test
	public void lettingGoOrSlidingOutEarlyGivesNoVerdict() throws Exception {
		// A second activity whose prepared listener was never called; the up and move events sent
		// to it must not throw.
		View unprepared = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(VideoView);
		// obtain takes down time, event time, action, x, y and meta state.
		for (int action : new int[] {ACTION_UP, ACTION_MOVE}) unprepared.dispatchTouchEvent(obtain(0, 0, action, 0, 0, 0));
		touch(ACTION_DOWN, 0, 0);
		assertFalse("a touch outside the circle starts nothing", player.isPlaying());
		// Each pass ends a 500 ms hold with one of these actions, then idles 4000 ms, well past
		// the 2000 ms hold that gives a verdict elsewhere.
		for (int action : new int[] {ACTION_UP, ACTION_MOVE, ACTION_CANCEL}) {
			hold(500);
			touch(action, 0, 0);
			ShadowVibrator.reset();
			idle(4000);
			assertEquals(0, vibrator().getMilliseconds());
			assertPausedAtStart();
			assertVisibility(View.GONE, imageView1, result, progressBar1, button1);
		}
	}

	@Test
	public void restartBringsBackTheLaunchScreenForANewScan() throws Exception {
		hold(2000);
		idle(2000);
		activity.findViewById(button1).performClick();
		assertVisibility(View.VISIBLE, textView1);
		assertVisibility(View.GONE, imageView1, dim, result, progressBar1, button1);
		hold(2000);
		idle(2000);
		assertVisibility(View.VISIBLE, result, button1);
	}

	// A finger down at the centre. MainActivity times the scan with System.nanoTime(), so real
	// time passes while the looper idles in step.
	private void hold(int millis) throws InterruptedException {
		touch(ACTION_DOWN, x, y);
		// A 2000 ms hold is 80 steps, each sleeping 25 ms and running the looper's tasks that fall
		// due in that step.
		for (int t = 0; t < millis; t += 25) {
			Thread.sleep(25);
			idle(25);
		}
	}

	private void touch(int action, float x, float y) {
		vid.dispatchTouchEvent(obtain(0, 0, action, x, y, 0));
	}

	private void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private ShadowVibrator vibrator() {
		return shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE));
	}

	private void assertPausedAtStart() {
		assertFalse(player.isPlaying());
		// Position 0 means the player sits at the start of the video, not merely paused partway
		// through.
		assertEquals(0, player.getCurrentPosition());
	}

	private void assertVisibility(int visibility, int... ids) {
		for (int id : ids) assertEquals(visibility, activity.findViewById(id).getVisibility());
	}
}
