/*
 * Launch screen that decides where the app goes next and, when needed, offers an update. If
 * ZApplication reports NET_NO, it fades in and routes locally. Otherwise changeEdition compares
 * the server's "ver" with the installed versionName and either routes or offers to download and
 * install a new APK. Routing goes to WelcomeActivity on first run; otherwise login posts stored
 * credentials and routes through myHandler to StartActivity or LoginActivity.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.baidu.android.pushservice.PushManager;
import com.example.freead.R;
import com.example.freead.util.AppHolder;
import com.example.freead.util.DownLoadFileTask;
import com.example.freead.util.LLog;
import com.example.freead.util.ToastUtils;
import com.example.freead.util.Utils;
import com.example.freead.view.UpdatingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity{

	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	/**
	 * preferences ("freeAd") holds isFirstIn, Login_success and the saved username and password.
	 * sp ("User") holds channelId, uid, publicId and username, which StatisticsActivity reads
	 * later.
	 */
	private SharedPreferences preferences,sp;
	private String serverAPKPath;
	private SharedPreferences.Editor editor;
	private UpdatingDialog up;
	private View view;
	private boolean isFirstIn = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//添加Activity到容器中
        ExitApplication.getInstance().addActivity(this);		
		view=View.inflate(this, R.layout.activity_splash, null);
		setContentView(view);	
		preferences = getSharedPreferences("freeAd", Activity.MODE_PRIVATE);
		sp=getSharedPreferences("User", Activity.MODE_PRIVATE);
		serverAPKPath="http://www.apkhost.example/data/app/freeAd.apk";
		editor=preferences.edit();
		
		ZApplication.NetState stateCode=ZApplication.isConnected(getApplicationContext());
		
		if(stateCode.equals(ZApplication.NetState.NET_NO)){
			//渐变动画
			AlphaAnimation alpha = new AlphaAnimation(0.3f, 1.0f);
			alpha.setDuration(2500);
			view.startAnimation(alpha);
			
			alpha.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {				
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					isFirstIn = preferences.getBoolean("isFirstIn", true);
					// Only this offline path checks Login_success before calling login; the online
					// paths call login whenever isFirstIn is false.
					if (!isFirstIn) {
						boolean issuccess=preferences.getBoolean("Login_success", false);
						if(issuccess){
							login();
						}else{
							goLogin();
						}
					} else {
						goWelcome();
					}
				}
			});
		}else{
			changeEdition();
		}
	}
	private void goWelcome() {
		Intent intent = new Intent(getApplicationContext(),
				WelcomeActivity.class);
		startActivity(intent);
		finish();
	}
	private void goLogin(){
		Intent intentLogin=new Intent(getApplicationContext(),LoginActivity.class);
		startActivity(intentLogin);
		finish();
	}
	private void login(){
		String channelId=sp.getString("channelId","");
		// When no channelId is stored, one is made of 19 random decimal digits joined as text, so
		// leading zeros are kept, for example 0, 4, 7 gives "047…". It is then saved to both
		// stores so later launches reuse it.
		if(channelId==""||channelId.equals("")){
			int[] digits = new int[19];
			for (int i = 0; i < digits.length; i++) {
				digits[i] = (int)(Math.random() * 10);
				channelId+=digits[i];
			}
		}
		SharedPreferences.Editor usereditor=sp.edit();
		usereditor.putString("channelId",channelId);
		usereditor.commit();
		editor.putString("channelId", channelId);
		editor.commit();
		RequestParams params = new RequestParams();		
		params.put("username", preferences.getString("username", ""));
		params.put("password", preferences.getString("password", ""));
		params.put("channelId",channelId);
		params.put("deviceType", 1);
		mClient.post("http://app3.apiserver.example/index.php?s=/Api/Public/login",params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] response, Throwable e) {
				ToastUtils.ToastShortMessage(getApplicationContext(),"服务器异常，登陆失败!");	
				goLogin();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String result=new String(responseBody);
				LLog.d("result", result);
				try{
					JSONObject response=new JSONObject(result);
					int status=response.optInt("status");
					String msg=response.optString("msg");
					// User fields are stored only for status 1, but every status is still
					// forwarded to myHandler, which reacts only to 0 and 1.
					if(status==1){
						AppHolder.USER_ID=response.optString("uid");
						AppHolder.USERNAME=response.optString("username");
						AppHolder.PUBLIC_ID=response.optString("publicId");
										
						SharedPreferences.Editor usereditor=sp.edit();
						usereditor.putString("uid",response.optString("uid"));
						usereditor.putString("publicId",response.optString("publicId"));
						usereditor.putString("username",response.optString("username"));
						usereditor.commit();
					}
					
					Message message = Message.obtain();
					message.obj=msg;
					message.what=status;
					myHandler.sendMessage(message);
					// start push service, logging in with the api key
					PushManager.startWork(getApplicationContext(),0,Utils.getMetaValue(SplashActivity.this, "api_key"));
				}catch(JSONException e){
					// A body that is not valid JSON is treated as a failed request, so the user
					// sees the error toast and the login screen. Any other exception is swallowed
					// without routing anywhere.
					onFailure(statusCode, headers, responseBody, e);
				}catch(Exception e){
				}
			}
		});
	}
	
	/**
	 * Created as a field initializer while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread even though login's callback delivers through it. Status
	 * 0 shows the server's msg and returns to login, and status 1 opens StartActivity.
	 */
	Handler myHandler = new Handler() {      
        public void handleMessage(Message msg) {
        	String result=(String)msg.obj;
        	int status=msg.what;
        	switch(status){
        	case 0:
        		goLogin();
        		ToastUtils.ToastShortMessage(getApplicationContext(), result);
        		break;
        	case 1:
        		Intent intent=new Intent(getApplicationContext(),StartActivity.class);	
        		startActivity(intent);
        		finish();
        		break;
        	}        	
        }
	};
	private void changeEdition(){
		try{
			mClient.post("http://app3.apiserver.example/index.php?s=/Api/Public/version", new AsyncHttpResponseHandler() {
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					// If the version request fails, routing happens at once without the fade
					// animation.
					isFirstIn = preferences.getBoolean("isFirstIn", true);
					if (!isFirstIn) {
						login();
					} else {
						goWelcome();
					}
				}
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String result=new String(arg2);
					try{
						LLog.d("version", result);
						JSONObject response=new JSONObject(result);
						String versioncode=getVersion();
						LLog.d("banben", versioncode);
						// Versions must match as exact strings; any difference, including a
						// missing "ver" (optString gives ""), leads to the update prompt.
						if(response.optString("ver").equals(versioncode)){
							//渐变动画
							AlphaAnimation alpha = new AlphaAnimation(0.3f, 1.0f);
							alpha.setDuration(2500);
							view.startAnimation(alpha);
							
							alpha.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation arg0) {				
								}
								@Override
								public void onAnimationRepeat(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) {
									isFirstIn = preferences.getBoolean("isFirstIn", true);
									if (!isFirstIn) {
										login();
									} else {
										goWelcome();
									}
								}
							});
						}else{
							// The dialog cannot be dismissed by touch or back, so the user must
							// choose either upgrade or ignore.
							AlertDialog   dialog =new AlertDialog.Builder(SplashActivity.this).setMessage("发现最新版本，是否更新").setPositiveButton("升级",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface interfaceDialog,int which) {	
										up=new UpdatingDialog(SplashActivity.this);
										up.show();							
										// The APK is saved to the root of external storage and
										// downloaded on a new thread so the UI stays responsive.
										File file=new File(Environment.getExternalStorageDirectory()  + "/freeAd.apk");
										DownLoadFileThreadTask task=new DownLoadFileThreadTask(serverAPKPath,file);									
										new Thread(task).start();
									} }).setNegativeButton("忽略", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface interfaceDialog,int which) {	
											isFirstIn = preferences.getBoolean("isFirstIn", true);
											if (!isFirstIn) {
												login();
											} else {
												goWelcome();
											}
										}
									}).show();
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);
							
						}					
					
					}catch(Exception e){
						// A parse failure takes the same route as a network failure.
						onFailure(arg0, arg1, arg2, e);
					}
				}
			});	
		}catch(Exception e){	
		}
	}
	/**
	 * Returns versionName rather than versionCode, and "" if the package lookup fails.
	 */
	public String getVersion() {
		String versionCode = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	/**
	 * Returns true only when the downloaded archive parses, has this app's package name, and
	 * carries a non-empty signature array equal in order to the installed app's signatures.
	 */
	private boolean isSignedLikeThisApp(File file) throws PackageManager.NameNotFoundException {
		PackageManager manager = getPackageManager();
		PackageInfo archive = manager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		PackageInfo own = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		return archive.signatures != null && archive.signatures.length > 0
				&& Arrays.equals(archive.signatures, own.signatures);
	}
	private void install(File file){
		 Intent intent = new Intent();
		 intent.setAction(Intent.ACTION_VIEW);
		 intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		 // The progress dialog is dismissed and this activity finished before the system installer
		 // is launched for the downloaded file.
		 up.dismiss();
		 finish();
		 startActivity(intent);			   
	}
	/**
	 * Downloads the APK on a worker thread, checks it, and installs it. Its handler is built when
	 * the task is constructed inside the dialog click, so it is bound to the main looper and
	 * updates UI there.
	 */
	public class DownLoadFileThreadTask implements Runnable {
		private Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Progress messages carry an int under "progress"; up is checked for null before
				// updating.
				case 0:
					int progressNum=msg.getData().getInt("progress");
					if(up!=null){
						up.setProgress(progressNum);
					}
					break;
				// Failure dismisses the progress dialog, shows a toast and continues the normal
				// first-run or login route.
				case 102:
					up.dismiss();
					ToastUtils.ToastShortMessage(SplashActivity.this, "更新失败!");
					if (preferences.getBoolean("isFirstIn", true)) goWelcome(); else login();
					break;
				default:
					break;
				}		
			}
		};
		private String path;
		private  File files;
		public DownLoadFileThreadTask(String path, File file) {
			this.path = path;
			this.files = file;
		}
		public void run() {
			try {
				DownLoadFileTask mDownLoadFileTask = new DownLoadFileTask(handler);
				mDownLoadFileTask.getFile(path, files);
				// A package that fails the signature check is deleted and turned into an
				// exception, so it reaches the same failure message as a download error.
				if (!isSignedLikeThisApp(files)) {
					files.delete();
					throw new IllegalStateException("Downloaded package does not match the installed application");
				}
		        install(files);
			} catch (Exception e) {
				handler.obtainMessage(102).sendToTarget();
				
				LLog.d("DownLoadFileThreadTask", e.toString());
				e.printStackTrace();
			}
		}
	}	
}
