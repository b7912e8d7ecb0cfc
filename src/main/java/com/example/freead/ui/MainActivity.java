/*
 * Hosts four fragments behind a bottom RadioGroup, swapping one into main_viewgroup on each check
 * change and repointing the title bar's search and next buttons for that tab. Image picking is
 * routed here too: onActivityResult turns gallery, camera and KitKat gallery results into a Uri,
 * and startPhotoZoom forwards it to PhotoActivity with a type chosen from AppHolder.PATH. A logo
 * file left in AppHolder.LOGOFILE is handed to SendAdFragment on the next onResume and then
 * cleared. Unless it closes the popup, the back key goes through a two-press exit that relies on a
 * static flag and a 2-second timer.
 */
package com.example.freead.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.freead.R;
import com.example.freead.adapter.AdClassAdapter;
import com.example.freead.dialog.LogoDialog;
import com.example.freead.dialog.PicDialog;
import com.example.freead.entity.AdClassEntity;
import com.example.freead.fragment.AdFragment;
import com.example.freead.fragment.PersonalFragment;
import com.example.freead.fragment.ResourcesFragment;
import com.example.freead.fragment.SendAdFragment;
import com.example.freead.util.AppHolder;
import com.example.freead.util.ToastUtils;
import com.example.freead.view.PopupWindows;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * description 主页面
 */
@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class MainActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Shared client; onCheckedChanged cancels the requests tied to this activity on every tab
	 * switch.
	 */
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	/**
	 * Static so the flag is shared across instances, and volatile because the Timer thread resets
	 * it while the UI thread reads it.
	 */
	private static volatile Boolean isExit = false;// 是否第一次点击退出键

	private RadioGroup mRadioGroup = null; // 底部按钮整组
	private PopupWindow popWindowForSortBy = null;
	/**
	 * The four fragments are created once with the activity and reused on every tab switch;
	 * changeImage and the home tab's next button call into sendAdFragment by casting it.
	 */
	private Fragment personalFragment = new PersonalFragment(),
			sendAdFragment = new SendAdFragment(),
			resourcesFragment = new ResourcesFragment(),
			adFragment = new AdFragment();
	private Button backBtn, nextBtn;
	private RelativeLayout seachBtn;
	private PopupWindows popupWindows;
	private File tempFile;
	private FragmentManager fragmentManager;
	private List<AdClassEntity> adClassList;
	private AdClassAdapter adClassAdapter;
	private ListView popListView;

	private SharedPreferences sp;
	private String channelId, uid, username, publicId;
	private PicDialog picDialog;
	private LogoDialog logoDialog;

	// 修改头像保存
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * Request codes matched in onActivityResult: 0 gallery, 1 camera, 2 crop result, and 3 for the
	 * KitKat gallery below.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;
	// 广告保存修改
	private static final int SELECT_PIC_KITKAT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);

		View topview = findViewById(R.id.common_titlebar_top);
		RelativeLayout bottemview = (RelativeLayout) findViewById(R.id.common_titlebar_bottem);

		// When gesSdkVersion reports "success" the status bar is made translucent and the top
		// spacer view is shown to fill its space; otherwise the spacer is hidden. Both branches
		// keep the bottom bar visible.
		if (ZApplication.gesSdkVersion().equals("success") || ZApplication.gesSdkVersion() == "success") {
			topview.setVisibility(View.VISIBLE);
			bottemview.setVisibility(View.VISIBLE);
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			topview.setVisibility(View.GONE);
			bottemview.setVisibility(View.VISIBLE);
		}
		
		// These values come from the "User" file that LoginActivity fills after a successful
		// login.
		sp = getSharedPreferences("User", Activity.MODE_PRIVATE);
		channelId = sp.getString("channelId", "");
		uid = sp.getString("uid", "");
		username = sp.getString("username", "");
		publicId = sp.getString("publicId", "");
		
		

		initView();// 初始化按钮
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a LOGOFILE whose path text is longer than 2 characters is applied.
		if (AppHolder.LOGOFILE != null&&AppHolder.LOGOFILE.toString().trim().length()>2) {
			tempFile = AppHolder.LOGOFILE;
			// changeImage clears AppHolder.LOGOFILE, so a given logo is applied only once.
			Bitmap photo = BitmapFactory.decodeFile((tempFile.toString()));
			Drawable drawable = new BitmapDrawable(photo);
			changeImage(tempFile, drawable);
			tempFile = null;
		}
		// Every resume resets AD_POSITION to "0"; the ad tab's upload button sets it to "5" before
		// opening PicDialog.
		AppHolder.AD_POSITION = "0";
	} 

	/**
	 * description 初始化各功能按钮
	 */
	private void initView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.bottom_main);
		// 四大主按钮
		RadioButton radiobtn = (RadioButton) findViewById(R.id.rbtn_home);
		// 上面模块的点击按钮
		seachBtn = (RelativeLayout) findViewById(R.id.common_titlebar_tv_seach);
		backBtn = (Button) findViewById(R.id.common_titlebar_btn_left);
		nextBtn = (Button) findViewById(R.id.common_titlebar_btn_right);
		// Pop按钮布局
		popListView = (ListView) LayoutInflater.from(this).inflate(
				R.layout.ad_class_listview, null);
		// 获得手机默认的宽度
		WindowManager windowManager = MainActivity.this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Screen width is published through AppHolder.WIDTH for other screens.
		AppHolder.WIDTH = display.getWidth(); // 手机屏幕默认宽度

		adClassAdapter = new AdClassAdapter(MainActivity.this);
		adClassList = new ArrayList<AdClassEntity>();

		initListen();// 初始化监听
		// The listener is attached in initListen first, so this check fires onCheckedChanged and
		// loads the home fragment on startup.
		radiobtn.setChecked(true);// 默认选择

	}

	/**
	 * 按钮监听
	 */
	private void initListen() {
		this.mRadioGroup.setOnCheckedChangeListener(this);

	}

	/**
	 * Checks the library tab in code, which runs the same listener as a user tap.
	 */
	public void chose() {
		this.mRadioGroup.check(R.id.radio_library);
	}

	/**
	 * Description:判断选中的按钮
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Cancels this activity's pending requests so that a reply meant for the previous tab is
		// not handled after the switch.
		mClient.cancelRequests(this, true);// 取消请求
		// 获取fragment布局管理器
		fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (checkedId) {
		// 首页
		case R.id.rbtn_home:
			// The home tab hides both title buttons but still gives next a listener that calls
			// SendAdFragment.pushchack.
			seachBtn.setVisibility(View.GONE);
			nextBtn.setVisibility(View.GONE);
			AppHolder.KEY_WORD = "";
			nextBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					((SendAdFragment) sendAdFragment).pushchack();

				}
			});

			// Each switch replaces the fragment and adds the transaction to the back stack.
			transaction.replace(R.id.main_viewgroup, sendAdFragment);
			transaction.addToBackStack(null);
			break;
		// 全民资源
		case R.id.radio_library:

			// The library tab only shows search, which opens SeachActivity tagged "MainResources".
			nextBtn.setText("下一步 >");
			nextBtn.setVisibility(View.GONE);
			seachBtn.setVisibility(View.VISIBLE);
			AppHolder.KEY_WORD = "";
			seachBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getApplicationContext(),
							SeachActivity.class);
					intent.putExtra("seachFrom", "MainResources");
					startActivity(intent);
				}
			});
			transaction.replace(R.id.main_viewgroup, resourcesFragment);
			transaction.addToBackStack(null);
			break;
		// 广告
		case R.id.radio_ad:


			// The ad tab shows both buttons and turns next into an upload icon with no text.
			nextBtn.setVisibility(View.VISIBLE);
			seachBtn.setVisibility(View.VISIBLE);
			nextBtn.setBackgroundResource(R.drawable.upload);
			nextBtn.setText("");
			AppHolder.AD_POSITION = "0";
			AppHolder.KEY_WORD = "";
			// 添加广告点击监听
			nextBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// PATH "addAd" is later read by startPhotoZoom, which then sends type "main"
					// to PhotoActivity.
					AppHolder.PATH = "addAd";
					AppHolder.AD_POSITION = "5";
					picDialog = new PicDialog(MainActivity.this);
					picDialog.showPicDialog("main");
				}
			});
			seachBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getApplicationContext(),
							SeachActivity.class);
					intent.putExtra("seachFrom", "MainAd");
					startActivity(intent);
				}
			});

			transaction.replace(R.id.main_viewgroup, adFragment);
			transaction.addToBackStack(null);
			break;
		// 我的
		case R.id.radio_own:
			AppHolder.KEY_WORD = "";
			nextBtn.setVisibility(View.GONE);
			seachBtn.setVisibility(View.GONE);

			transaction.replace(R.id.main_viewgroup, personalFragment);
			transaction.addToBackStack(null);
			break;

		default:
			break;
		}
		// 提交事务
		transaction.commit();
	}

	public void getphoto() {
		logoDialog = new LogoDialog(this);
		logoDialog.showPicDialog();
	}

	/**
	 * 双击退出函数,Override实现再点击一次后退按钮退出页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closing an open popup takes precedence over counting back presses for exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 正常退出
			if (popupWindows != null && popupWindows.isShowing()) {
				popupWindows.dismiss();
			} else {
				exitBy2Click(); // 调用双击退出函数
			}
		}
		return false;
	}

	/**
	 * description 按两次退出程序
	 */
	private void exitBy2Click() {
		final Timer tExit;
		// First press sets the flag and schedules a reset after 2000 ms; a second press before
		// then finishes and ends the process. For example, presses at 0 s and 1.5 s exit, while a
		// press at 2.5 s counts as a new first press.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出牛皮皮", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					// Cancelling the timer after it fires ends its background thread.
					tExit.cancel();
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 未点击取消时处理返回结果
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery result carries the chosen image's Uri in the returned intent.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// 判断存储卡是否可用，存储照片文件
				if (hasSdcard()) {
					File tempFile = new File(Environment.getExternalStorageDirectory(),
							IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！",
							Toast.LENGTH_SHORT).show();
				}

				break;
			// 4.4以上相册
			case SELECT_PIC_KITKAT:
				startPhotoZoom(data.getData());
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 根据保存类型打开图片处理页面
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		try {
			// A null Uri, or one whose text is shorter than 2 characters, only produces the
			// failure toast.
			if (uri != null&&uri.toString().length()>=2) {
				// 判断是那种保存
				if (AppHolder.PATH.equals("changeImg")||AppHolder.PATH=="changeImg") {
					Intent intent = new Intent(getApplicationContext(),
							PhotoActivity.class);
					intent.putExtra("myAd", uri);
					intent.putExtra("type", "logo");
					startActivity(intent);
				} else if (AppHolder.PATH.equals("addAd")||AppHolder.PATH=="addAd") {
					Intent intent = new Intent(getApplicationContext(),
							PhotoActivity.class);
					intent.putExtra("myAd", uri);
					intent.putExtra("type", "main");
					startActivity(intent);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							SplashActivity.class);
					startActivity(intent);
				}
			}else{
				ToastUtils.ToastShortMessage(getApplicationContext(), "拉取图片失败，请重试！");
			}
		} catch (Exception e) {
			ToastUtils.ToastShortMessage(getApplicationContext(), "拉取图片失败，请重试！");

		}

	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// Expects the bitmap in the "data" extra; it is shown through changeImage and then written
		// to faceImage.jpg.
		try {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = (Bitmap) extras.getParcelable("data");
				Drawable drawable = new BitmapDrawable(photo);
				File tempFile = new File(Environment
						.getExternalStorageDirectory(), IMAGE_FILE_NAME);
				changeImage(tempFile, drawable);
				saveBitmap(photo);
			}
		} catch (Exception e) {
		}

	}

	public void changeImage(File file, Drawable drawable) {
		((SendAdFragment) sendAdFragment).changeImage(file, drawable);
		// Clearing LOGOFILE stops onResume from applying the same file again.
		AppHolder.LOGOFILE = null;
	}

	public void saveBitmap(Bitmap mBitmap) {
		try {
			File f = new File(Environment.getExternalStorageDirectory(),
					"faceImage.jpg");
			try {
				// The old file is deleted and recreated, then the bitmap is written as JPEG at
				// quality 100; try-with-resources closes the stream even when compress or flush
				// throws.
				f.delete();
				f.createNewFile();
				try (FileOutputStream fOut = new FileOutputStream(f)) {
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}

	}

	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only the MEDIA_MOUNTED state counts as a usable storage card.
		return state.equals(Environment.MEDIA_MOUNTED);
	}
}
