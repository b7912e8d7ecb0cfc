/*
 * Shows the signed-in user's personal page: profile text, stored points, shortcuts to account
 * screens, two persisted switches, logout and an in-app update check. onCreateView inflates the
 * layout and calls initView, which reads three preference files, binds the widgets and then calls
 * initListener to wire every click and switch. The update path runs changeEdition, then a version
 * request, then a confirm dialog, then DownLoadFileThreadTask on a worker thread, then a signature
 * check, then install. The progress dialog, the APK path and the shared HTTP client are fields
 * shared by these steps.
 */
package com.example.freead.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.freead.R;
import com.example.freead.dialog.CostomHintDialog;
import com.example.freead.ui.ChangePwdActivity;
import com.example.freead.ui.FeedBackActivity;
import com.example.freead.ui.HelpActivity;
import com.example.freead.ui.LoginActivity;
import com.example.freead.ui.MyCollectionActivity;
import com.example.freead.ui.MyNewsActivity;
import com.example.freead.ui.MyPointActivity;
import com.example.freead.ui.StatisticsActivity;
import com.example.freead.ui.UserSettingActivity;
import com.example.freead.ui.ZApplication;
import com.example.freead.util.DownLoadFileTask;
import com.example.freead.util.LLog;
import com.example.freead.util.ToastUtils;
import com.example.freead.view.SwitchView;
import com.example.freead.view.UpdatingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends Fragment {

    private View view;
    private LinearLayout ll_change_pwd;
    private LinearLayout ll_feedback;
    private LinearLayout ll_my_integral;
    private LinearLayout ll_my_collect;
    private LinearLayout ll_exit;
    private LinearLayout ll_center;
    private LinearLayout ll_version;
    private LinearLayout ll_datas;
    private LinearLayout ll_user_setting;
    private LinearLayout ll_news;
    private LinearLayout ll_grant_log;

    private Button btn_exit;
    private TextView tv_version;
    private SwitchView switchView,switchViewShare;
    private Button btnSetting;
    private ImageView imgvPhoto;
    private TextView tvCollections;
    private TextView tvPoints;
    private TextView tvPhone;
    /**
     * sharedPreferences is the "freeAd" file (account values and the exit flag);
     * sharedPreferences2 is the "SwitchView" file that holds only the "isOpen" switch state.
     */
    private SharedPreferences sharedPreferences,sharedPreferences2;
    /**
     * Created when the user accepts an update; the download handler and install both use this same
     * instance to show progress and dismiss it.
     */
    private UpdatingDialog updatingDialog;
    /**
     * Assigned in initView, so it stays null until the view has been created; the download thread
     * reads it later.
     */
    private String serverAPKPath;


    /**
     * The "User" preference file, separate from "freeAd"; it supplies channelId, score, share and
     * the username shown at start-up.
     */
    private SharedPreferences sp;
    private String channelId ;//频道id
    private String uid;
    private String username;
    private String publicId;
    /**
     * Taken once, when the fragment is constructed, from the application-level getter, so every
     * request here goes through one client.
     */
    private AsyncHttpClient mClient = ZApplication.getHttpClient();

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // initView must run before the switch is set below, because it is what assigns
        // sharedPreferences2 and switchView.
        view = inflater.inflate(R.layout.fragment_personal, null);
        initView();
        // A missing "isOpen" key reads as false, so on a first run the switch shows off.
        if (sharedPreferences2.getBoolean("isOpen", false)){
            switchView.setSwitchStatus(true);
        }else {
            switchView.setSwitchStatus(false);
        }
        return view;
    }

    /**
     * Sends the four account values from the "freeAd" file as query parameters; a missing key is
     * sent as an empty string.
     */
    private void initUser() {
        RequestParams params = new RequestParams();
        params.put("uid", sharedPreferences.getString("uid", ""));
        params.put("username", sharedPreferences.getString("username", ""));
        params.put("publicId", sharedPreferences.getString("publicId", ""));
        params.put("channelId", sharedPreferences.getString("channelId", ""));

        mClient.get("http://api.example/index.php?s=/Api/User/get_user_info",params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset before JSON parsing.
                String result = new  String(responseBody);
                LLog.d("data_user", result);
                try {
                    // Any parse or view error is caught and ignored, so the phone text keeps the
                    // username that initView set from the "User" file.
                    JSONObject response = new JSONObject(result);

                    tvPhone.setText(response.optString("username"));
                    String username = response.optString("username");
                    LLog.d("username",username);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The activity can be gone by the time the response arrives, so the toast is only
                // shown while the fragment is still attached.
                if (getActivity() != null) {
                    ToastUtils.ToastShortMessage(getActivity(), "服务器异常，获取账号失败!");
                }
            }
        });
    }

    private void initView(){

        // Three preference files are opened here, and each is read by later steps: "freeAd" for
        // requests and logout, "SwitchView" for the first switch, "User" for display values.
        sharedPreferences = getActivity().getSharedPreferences("freeAd", Context.MODE_PRIVATE);
        sharedPreferences2 = getActivity().getSharedPreferences("SwitchView", Context.MODE_PRIVATE);

        sp = getActivity().getSharedPreferences("User",Context.MODE_PRIVATE);
        // These are copied once into fields; later edits to the "User" file by other screens are
        // not seen until the view is created again.
        channelId = sp.getString("channelId","");
        uid = sp.getString("uid","");
        username = sp.getString("username","");
        publicId = sp.getString("publicId","");
        serverAPKPath = "http://files.example/data/app/freeAd.apk";

        ll_change_pwd = (LinearLayout) view.findViewById(R.id.fragment_personal_ll_change_pwd);
        ll_feedback = (LinearLayout) view.findViewById(R.id.fragment_personal_ll_feed_back);
        ll_my_integral = (LinearLayout) view.findViewById(R.id.fragment_personal_ll_point);
        ll_my_collect = (LinearLayout) view.findViewById(R.id.fragment_personal_ll_collect);
        ll_exit = (LinearLayout) view.findViewById(R.id.fragment_personal_ll_exit);
        ll_center = (LinearLayout) view.findViewById(R.id.fragment_personal_ll_center);
        ll_version = (LinearLayout) view.findViewById(R.id.fragment_personal_ll_version);
        ll_datas = (LinearLayout) view.findViewById(R.id.fragment_personal_ll_datas);
        btn_exit = (Button) view.findViewById(R.id.fragment_personal_btn_exit);
        tv_version = (TextView) view.findViewById(R.id.fragment_personal_tv_vresion);
        ll_user_setting = (LinearLayout) view.findViewById(R.id.fragment_personal_ll_user_setting);
        ll_news = (LinearLayout) view.findViewById(R.id.fragment_personal_ll_news);
        // getVersion returns an empty string on failure, so the label is blank rather than an
        // error.
        tv_version.setText(getVersion());
        switchViewShare = (SwitchView) view.findViewById(R.id.fragment_personal_share_switchview);
        switchView = (SwitchView) view.findViewById(R.id.fragment_personal_switchview);
        btnSetting = (Button) view.findViewById(R.id.fragment_personal_btn_user_setting);
        imgvPhoto = (ImageView) view.findViewById(R.id.fragment_personal_btn_img_photo);
        tvPhone = (TextView) view.findViewById(R.id.fragment_personal_tv_phone);
        tvCollections = (TextView) view.findViewById(R.id.fragment_personal_tv_collect);
        tvPoints = (TextView) view.findViewById(R.id.fragment_personal_tv_points);
        // Points come only from the cached "score" value; nothing here refreshes them from the
        // server.
        tvPoints.setText(sp.getString("score",""));

       // The share switch starts on only when the stored "share" value is "1"; a missing key reads
       // as "0", giving off.
       if (sp.getString("share","0") == "1" || sp.getString("share","0").equals("1")) {
           switchViewShare.setSwitchStatus(true);
       } else {
           switchViewShare.setSwitchStatus(false);
       }

        tvPhone.setText(username);

        // Listeners are attached last, after every widget has been looked up, so none of them can
        // see a null view.
        initListener();

    }

    /**
     * Each row opens its screen with a plain Intent; the exit row and the exit button share
     * dialog_exit, and the version row starts the update check.
     */
    private void initListener(){

        // 修改密码
        ll_change_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentChangePwd = new Intent(getActivity(), ChangePwdActivity.class);
                startActivity(intentChangePwd);
            }
        });
        // 意见反馈
        ll_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentFeedBack = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intentFeedBack);
            }
        });
        // 我的积分
        ll_my_integral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentPoint = new Intent(getActivity(), MyPointActivity.class);

                startActivity(intentPoint);
            }
        });
        // 我的数据
        ll_datas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentPoint = new Intent(getActivity(), StatisticsActivity.class);
                startActivity(intentPoint);
            }
        });
        // 我的收藏
        ll_my_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentCollect = new Intent(getActivity(), MyCollectionActivity.class);
                startActivity(intentCollect);
            }
        });
//我的消息
        ll_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentCollect = new Intent(getActivity(), MyNewsActivity.class);
                startActivity(intentCollect);
            }
        });

//获取新版本
        ll_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEdition();
            }
        });
        // 退出
        ll_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_exit();
            }
        });
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_exit();
            }
        });
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSetting = new Intent(getActivity(), UserSettingActivity.class);
                startActivity(intentSetting);
            }
        });
        /** 帮助中心 */
        ll_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSetting = new Intent(getActivity(), HelpActivity.class);
                startActivity(intentSetting);
            }
        });

        switchView.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean status) {
                // The new state is stored with commit, which writes synchronously, so onCreateView
                // reads the same value the next time the view is built.
                switchView.setSwitchStatus(status);
                sharedPreferences2.edit().putBoolean("isOpen",status).commit();
            }
        });

        switchViewShare.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean status) {

                // The local "share" value is written before the server call, so the switch keeps
                // the user's choice even when the request fails.
                if(status) {
                    sp.edit().putString("share", "1").commit();
                    commitShare("1");
                }else {
                    sp.edit().putString("share", "0").commit();
                    commitShare("0");
                }



            }
        });





    }

    /**
     * Mixes two sources: uid, username and publicId come from the "freeAd" file, while channelId
     * is the field read from the "User" file in initView.
     */
    public void commitShare(String share){
        RequestParams params = new RequestParams();
        params.put("uid",sharedPreferences.getString("uid", ""));
        params.put("share",share);
        params.put("username",sharedPreferences.getString("username", ""));
        params.put("publicId",sharedPreferences.getString("publicId", ""));
        params.put("channelId",channelId);
        params.put("title","来自Android UserAd");
        params.put("token","来自Android UserAd");


        // The response is only inspected for a "status" of "0"; any other status gives no feedback
        // to the user.
        mClient.post("http://api.example/index.php?s=/Api/User/post_share", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new  String(responseBody);
                Log.d("onSuccess",result);
                try {
                    JSONObject response = new JSONObject(result);
                    // optString returns an empty string, not null, when the key is absent, so a
                    // reply without "status" shows no toast.
                    String status = response.optString("status");
                    if (status != null && (status == "0" || status.equals("0"))) {
                        // The server's "msg" text is shown as is; if it is missing, an empty toast
                        // is shown.
                        ToastUtils.ToastShortMessage(getActivity(),response.optString("msg", ""));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "服务器异常!",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 退出帐号
     */
    public   void dialog_exit() {
        // Builds the project's own hint dialog with the logout prompt and two buttons.
        CostomHintDialog.Builder builder = new CostomHintDialog.Builder(getActivity());
        builder.setMessage("确定要退出当前账号吗？");

        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The "exit" flag is written synchronously to the "freeAd" file before leaving, so
                // the login screen can read it at once.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("exit", true);
                editor.commit();
                // The login screen is started first and the host activity finished afterwards, so
                // back navigation does not return to this page.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    //更新新版本
    private void changeEdition() {
        try {
            // Both dialogs are built from getActivity() inside this callback. Any exception in
            // parsing or showing them ends in onFailure's message.
            mClient.post("http://api.example/index.php?s=/Api/Public/version", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                    String str = new String(responseBytes);
                    try {
                        LLog.d("version",str);
                        JSONObject response = new JSONObject(str);
                        String banben = getVersion();
                        LLog.d("banben",banben);
                        // The server "ver" must equal the local versionName character for
                        // character; for example "1.2" against "1.2.0" counts as different and
                        // offers the update.
                        if (response.optString("ver").equals(banben)) {
                            Dialog dialog = new AlertDialog.Builder(getActivity())
                                    .setMessage("当前已经是最新版本,无需更新!")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create(); // 创建
                            // 显示对话框
                            dialog.show();
                        } else {
                            // show() is called inside the chain, so the flags set after it apply
                            // to a dialog that is already visible.
                            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                    .setMessage("发现最新版本，是否立即更新？")
                                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The progress dialog is shown before the worker
                                            // thread starts, so the handler and install find it
                                            // already set.
                                            updatingDialog = new UpdatingDialog(getActivity());
                                            updatingDialog.show();
                                            // The APK is saved at the root of external storage
                                            // under a fixed name, so each update overwrites the
                                            // file from the last one.
                                            File SAVE_APK_PATH = new File(Environment.getExternalStorageDirectory()+"/"+"freeAd.apk");
                                            // Building the task here runs its handler field
                                            // initializer on this click thread, so the handler is
                                            // bound to the main looper and its messages run on the
                                            // UI thread.
                                            DownLoadFileThreadTask downLoadFileThreadTask = new DownLoadFileThreadTask(serverAPKPath,
                                                    SAVE_APK_PATH);
                                            new Thread(downLoadFileThreadTask).start();
                                        }
                                    }).setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                            // Touching outside and pressing back are both disabled, so the user
                            // has to pick one of the two buttons.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                        }

                    } catch (Exception e) {
                        onFailure(statusCode, headers, responseBytes, e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (getActivity() != null) {
                        ToastUtils.ToastLongMessage(getActivity(), "服务器异常，获取版本号失败!");
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 获取当前版本名称
     * 在清单文件中配置VersionName
     */
    public String getVersion() {
        String version = "";
        try {
            // ---get the package info---
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * Carries the download source and target file from the update dialog into a worker thread and
     * reports back through its own handler.
     */
    public class DownLoadFileThreadTask implements Runnable {
        private String path;
        private File files;

        public DownLoadFileThreadTask(String path, File files) {
            this.path = path;
            this.files = files;
        }

        @Override
        public void run() {
            try {
                // The handler is handed to the downloader; messages with what 0 carry an int under
                // "progress" for the progress dialog.
                DownLoadFileTask mDownLoadFileTask = new DownLoadFileTask(handler);
                mDownLoadFileTask.getFile(path, files);
                // The downloaded file is deleted and not installed unless its signer set matches
                // the installed app's; the exception then goes to the catch below.
                if (!isSignedLikeInstalledApp(files)) {
                    files.delete();
                    throw new SecurityException("APK signature does not match the installed application");
                }
                // Install is reached only after a complete download and a matching signature
                // check.
                install(files);
            } catch (Exception e) {
                // Any failure in download, verification or install ends up here and posts what 102,
                // which closes the dialog.
                handler.obtainMessage(102).sendToTarget();
                e.printStackTrace();
            }
        }

        /**
         * Handles two message codes: 0 moves the progress bar, and 102 closes the dialog and shows
         * an update-failed toast.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        int progressNum = msg.getData().getInt("progress");
                        // Guarded because the handler can receive progress while the dialog field
                        // has not been set.
                        if (updatingDialog != null) {
                            updatingDialog.setProgress(progressNum);
                        }
                        break;
                    case 102:
                        updatingDialog.dismiss();
                        ToastUtils.ToastShortMessage(getActivity(), "更新失败!");
                        break;
                }
            }
        };
    }
    /**
     * Reads the APK's package name and signatures without installing it and compares them with
     * this app's installed signatures.
     */
    private boolean isSignedLikeInstalledApp(File file) {
        PackageManager pm = getActivity().getPackageManager();
        String packageName = getActivity().getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // A file that cannot be parsed, has no signatures, or declares a different package name is
        // rejected before the installed app is queried.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Both arrays are turned into sets, so order and repeats don't matter; for example
            // installed {A} against archive {A, A} matches, while installed {A} against {A, B}
            // does not.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //安装
    private void install(File file) {
        // ACTION_VIEW with the package-archive MIME type hands the APK to the system installer
        // screen.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // The progress dialog is dismissed and the host activity finished before the installer is
        // started.
        updatingDialog.dismiss();
        getActivity().finish();
        startActivity(intent);
    }

}
