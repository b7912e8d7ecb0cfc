/*
 * Plays an audio ad from a URL passed in the launching intent, using start and pause image
 * buttons, and on commit stores the URL and id as a JavaScript call string in AppHolder.MP3_URL.
 * onCreate sets up the bars, then initView reads the extras, builds a MediaPlayer whose prepared
 * listener is this activity, and initListen wires the buttons. The first start tap goes through
 * playUrl, and onPrepared starts playback once buffering ends. Later taps resume with play(). The
 * back button, back key, commit and onDestroy all call stop, which releases the player.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.freead.R;
import com.example.freead.util.AppHolder;
import com.loopj.android.http.Base64;

import java.io.IOException;

public class AdMp3Activity extends Activity implements OnClickListener,
		OnCompletionListener, OnPreparedListener {
	public MediaPlayer mediaPlayer; // 媒体播放器
	private TextView titleView;
	private Button backBtn;
	private Button nextBtn;

	private Button mButtonCommit;
	private String adUrlView;
	private String adIdView;
	private ImageView startMp3;
	private ImageView stopMp3;
	/**
	 * Stays true until the first start tap, and picks between loading the source with playUrl and
	 * resuming the already prepared player with play().
	 */
	private boolean first=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_mp3_content_ad);
		View topview=findViewById(R.id.common_titlebar_top);
		RelativeLayout bottemview=(RelativeLayout)findViewById(R.id.common_titlebar_bottem);
		// The top bar and translucent status bar are used only when ZApplication.gesSdkVersion()
		// reports "success". The bottom bar is shown in both branches.
		if(ZApplication.gesSdkVersion().equals("success")||ZApplication.gesSdkVersion()=="success"){//显示头部并使用透明状态栏
			topview.setVisibility(View.VISIBLE);
			bottemview.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}else{
			topview.setVisibility(View.GONE);
			bottemview.setVisibility(View.VISIBLE);
		}
		initView();
	}

	private void initView() {
		AppHolder.AD_POSITION="5";
		titleView = (TextView) findViewById(R.id.common_titlebar_tv_title);

		backBtn = (Button) findViewById(R.id.common_titlebar_btn_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setText("< 退出");
		nextBtn = (Button) findViewById(R.id.common_titlebar_btn_right);
		nextBtn.setVisibility(View.VISIBLE);
		nextBtn.setText("完成");
		// The right button ends up hidden. It still gets a click listener, but onClick has no
		// branch for its id.
		nextBtn.setVisibility(View.GONE);
		mButtonCommit = (Button) findViewById(R.id.activity_content_ad_commit);
		startMp3 = (ImageView) findViewById(R.id.start_mp3);
		stopMp3 = (ImageView) findViewById(R.id.stop_mp3);
		// Without extras, adUrlView and adIdView stay null and are passed on as null to playUrl
		// and pushDate.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			adUrlView = extras.getString("adUrlView");
			adIdView = extras.getString("Id");

		}
		try {
			this.mediaPlayer = new MediaPlayer();
			// Only the prepared listener is registered, so playback starts from onPrepared and not
			// from the click handler.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initListen();
	}

	/**
	 * Resumes from the paused position. It relies on the player having already been prepared by
	 * the first playUrl call.
	 */
	public void play() {
		mediaPlayer.start();
	}

	public void playUrl(String videoUrl) {
		try {
			// reset returns the player to idle so setDataSource is legal on a reused player.
			// prepareAsync buffers off the UI thread and calls onPrepared when it is done.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoUrl);
			mediaPlayer.prepareAsync();// 缓冲
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		mediaPlayer.pause();
	}

	/**
	 * Nulling the field makes repeated calls harmless, since the back button, onBackPressed, the
	 * commit and onDestroy all end here.
	 */
	public void stop() {
		if (mediaPlayer != null) {

			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starting here lets a single tap on the start image both load and play the audio.
		mp.start();
		Log.e("mediaPlayer", "onPrepared");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e("mediaPlayer", "onCompletion");

	}

	private void initListen() {
		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		mButtonCommit.setOnClickListener(this);
		startMp3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The first tap loads and buffers the URL. Every later tap resumes the same
				// prepared source instead of reloading it.
				if(first){
					playUrl(adUrlView);
					
					first=false;
				}else{
					play();
					
				}
				// The two images swap, so at any moment only one of start and pause is shown.
				startMp3.setVisibility(View.GONE);
				stopMp3.setVisibility(View.VISIBLE);
				
			}
		});
		
		stopMp3.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				pause();
				startMp3.setVisibility(View.VISIBLE);
				stopMp3.setVisibility(View.GONE);
				
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_titlebar_btn_left:
			// The player is released before finishing, so audio does not keep playing after the
			// screen closes.
			stop();
			finish();
			break;
		case R.id.activity_content_ad_commit:
			pushDate();
			break;
		

		}

	}

	@Override
	public void onBackPressed() {
		stop();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		stop();
		super.onDestroy();
	}

	private void pushDate() {
		// This runs only while AdChoosePicActivity.APA holds an instance. That screen is finished,
		// and AppHolder.MP3_URL gets a javascript: call to insertHtml with the escaped URL, the
		// literal "4" and the escaped id.
		if (AdChoosePicActivity.APA != null) {
			AdChoosePicActivity.APA.finish();
			Base64.encodeToString(adUrlView.getBytes(),
					Base64.DEFAULT);
			AppHolder.MP3_URL = "javascript:insertHtml('" + escapeJsString(adUrlView) + "','"
					+ "4" + "','" + escapeJsString(adIdView) + "')";
		}
		stop();
		finish();
	}

	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '.' || c == ':'
					|| c == '/' || c == '_' || c == '-') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

}
