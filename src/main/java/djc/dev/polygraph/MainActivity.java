/*
 * Runs a timed touch-and-hold scan over a looping video. The video is prepared paused. A press
 * near the screen centre starts playback and a self-reposting vibration tick that adds up elapsed
 * time. Sliding outside the centre circle or lifting the finger rewinds and pauses the video and
 * stops the ticks. After about 1.9 seconds the scan ends: an overlay and progress bar show, then
 * one of two result images and a Restart button, which hides them and allows the next scan.
 */
package djc.dev.polygraph;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

public class MainActivity extends Activity {

	private MediaPlayer mpl;
	private ImageView over,dim,result;
	private TextView myTx;
	private ProgressBar pro;
	private Button myBt;
	
	private long lastFrameStart=0, currentFrameStart;
	private float deltaTime;
	private boolean vibOnline = true;
	/**
	 * Seconds accumulated in the current scan; reset to 0 on each press that starts a scan.
	 */
	private float scanTime;
	/**
	 * True from the end of a scan until Restart is pressed; while set, presses do not start a
	 * scan.
	 */
	private boolean resOnScr = false;
	
	//handler and runnables
	private final Handler mHandler = new Handler();
	private final Runnable onResult = new Runnable() {
	    public void run() {
	    	// The parity of the nanosecond clock decides the image, so each call picks l or t
	    	// depending on that instant.
	    	if(System.nanoTime()%2==1){	//50/50
	    		result.setImageDrawable(getResources().getDrawable(R.drawable.l));
	    	} else {
	    		result.setImageDrawable(getResources().getDrawable(R.drawable.t));
	    	}
	    	pro.setVisibility(View.GONE);
	    	result.setVisibility(View.VISIBLE);
	    	myBt.setVisibility(View.VISIBLE);
	    }
	};
	private final Runnable vibrator = new Runnable() {
	    public void run() {
	    	currentFrameStart = System.nanoTime();
        	// Nanoseconds to seconds; lastFrameStart is set at the press, so the first tick adds
        	// almost nothing.
        	deltaTime = (currentFrameStart - lastFrameStart) / 1000000000.0f;
        	lastFrameStart = currentFrameStart;

	    	scanTime += deltaTime;
	    	// Drops any queued tick so at most one repost chain runs.
	    	mHandler.removeCallbacks(vibrator);
	        // With a 25 ms repost delay this takes roughly 76 ticks (1.9 / 0.025), more if the
	        // handler runs late.
	        if(scanTime>=1.9f){
	        	over.setVisibility(View.VISIBLE);
	        	// The tick is reposted only while vibOnline is true, so clearing it ends the
	        	// chain.
	        	vibOnline = false;
	        	resOnScr = true;
	        	pro.setVisibility(View.VISIBLE);
	        	// The result appears two seconds after the progress bar, through onResult.
	        	mHandler.postDelayed(onResult, 2000);
	        	myTx.setVisibility(View.GONE);
	        	mpl.seekTo(0); try {Thread.sleep(50);} catch (InterruptedException e) { e.printStackTrace();}
	        	mpl.pause();
	        }
	        if(vibOnline){
	        	((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(20);
	        	mHandler.postDelayed(vibrator, 25);
	        }
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// image setup
		over = findViewById(R.id.imageView1);
		dim = findViewById(R.id.dim);
		result = findViewById(R.id.result);
		pro = findViewById(R.id.progressBar1);

		over.setVisibility(View.GONE);
		dim.setVisibility(View.GONE);
		result.setVisibility(View.GONE);
		pro.setVisibility(View.GONE);

		final VideoView vid = findViewById(R.id.VideoView);
		vid.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/"+ R.raw.vid));
		vid.setOnPreparedListener(new OnPreparedListener() {
			

		    @Override
		    public void onPrepared(MediaPlayer mp) {
		        // Looping lets a scan play on past the end of the clip.
		        mp.setLooping(true);
		        mpl = mp;
		        mpl.start();
	        	// Starting, then rewinding and pausing, leaves the player at position 0 for the
	        	// next press.
	        	mpl.seekTo(0); try {Thread.sleep(50);} catch (InterruptedException e) { e.printStackTrace();}
	        	mpl.pause();
		    }
		});
		vid.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches wait until the video is prepared.
				if(mpl == null) return true;
				int touchX = 0,touchY = 0;
				if(event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_MOVE ){
					touchX= (int) event.getX();
					touchY= (int) event.getY();					
				}
				/* screen click detection */
				Display display = getWindowManager().getDefaultDisplay(); 
				float scW = display.getWidth();
				float scH = display.getHeight();
				// Aspect ratio; it scales x so both axes are measured in screen heights.
				float scr = scW / scH;
				float clickOnX = ((touchX/scW) - 0.5f) * scr;
				float clickOnY = (1 - (touchY /scH)) - 0.5f;
				// Distance from the screen centre in screen heights. On 1080x1920, a press at
				// (800, 960) gives x = (0.741 - 0.5) * 0.5625 = 0.135 and y = 0, which is inside
				// the 0.15 circle.
				float clickDis = (float) Math.sqrt(Math.pow(clickOnX, 2)+Math.pow(clickOnY, 2));

				// A scan starts only on a fresh press inside the circle while no result is shown.
				// It resets the timer and runs the first tick directly.
				if(event.getAction()==MotionEvent.ACTION_DOWN && !resOnScr && clickDis<0.15f){
					over.setVisibility(View.GONE);
					mpl.start();
					vibOnline = true;
					lastFrameStart = System.nanoTime();
					scanTime = 0;
					vibrator.run();
				}
				// Dragging out of the circle aborts the scan and stops the tick chain.
				if(event.getAction()==MotionEvent.ACTION_MOVE && (clickDis>0.15f)){
					mpl.seekTo(0); try {Thread.sleep(50);} catch (InterruptedException e) { e.printStackTrace();}
					mpl.pause();
					vibOnline = false;
				}
				// From the end of a scan until Restart, lifting the finger leaves the player alone.
				if((event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) && !resOnScr){
					mpl.seekTo(0); try {Thread.sleep(50);} catch (InterruptedException e) { e.printStackTrace();}
					mpl.pause();
					vibOnline = false;
				}				
				return true;
			}
		});
	
		
		myBt =  findViewById(R.id.button1);
		myBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				over.setVisibility(View.GONE);
				dim.setVisibility(View.GONE);
				result.setVisibility(View.GONE);
				pro.setVisibility(View.GONE);
				vibOnline=true;
				// Clearing resOnScr lets the next press start a scan.
				resOnScr = false;	
				myBt.setVisibility(View.GONE);
				myTx.setVisibility(View.VISIBLE);
			}
		});
		myBt.setVisibility(View.GONE);
		// Looked up last; only the tick and onClick use it, and they run after onCreate.
		myTx =  findViewById(R.id.textView1);
	}
}
