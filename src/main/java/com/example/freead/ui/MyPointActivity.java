/*
 * Shows the user's points. onCreate sets up the title bar and calls initView, which reads the user
 * fields, creates the progress dialog and binds the views. It then calls getPoint, which posts to
 * the get_score endpoint and writes the returned score into tv_point. That order is required:
 * getPoint uses the dialog, the preferences object and the text view that initView assigns. The
 * dialog is dismissed in every outcome: a parsed reply, an unparsable reply and an HTTP failure.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.freead.R;
import com.example.freead.view.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyPointActivity extends Activity {
    private Button btn_back;
    private TextView tv_point;
    private TextView tv_title;

    /**
     * sp reads the "User" preferences, while sharedPreferences reads the "freeAd" preferences;
     * getPoint draws its request values from both.
     */
    private SharedPreferences sp;
    private String uid, username, publicId, channelId;
    private SharedPreferences sharedPreferences;
    private CustomProgressDialog progressDialog;
    /**
     * The shared client comes from ZApplication once, when the activity is constructed.
     */
    private AsyncHttpClient mClient = ZApplication.getHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);

        setContentView(R.layout.activity_my_point);
        View topview = findViewById(R.id.common_titlebar_top);
		RelativeLayout bottemview = (RelativeLayout) findViewById(R.id.common_titlebar_bottem);
        // 只有版本检查通过才做半透处理
        if(ZApplication.gesSdkVersion().equals("success")||ZApplication.gesSdkVersion()=="success"){
           topview.setVisibility(View.VISIBLE);
     	   bottemview.setVisibility(View.VISIBLE);
     	   getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else{
             topview.setVisibility(View.GONE);
     	    bottemview.setVisibility(View.VISIBLE);
        }
        initView();
        getPoint();
    }

    private void getPoint() {
        // The dialog is shown before the request is built, and every response path below dismisses
        // it.
        progressDialog.show();
        RequestParams params = new RequestParams();
        // uid, username and publicId come from the "freeAd" preferences, but channelId comes from
        // the field that initView filled from "User".
        params.put("uid", sharedPreferences.getString("uid", ""));
        params.put("channelId",channelId);
        params.put("username", sharedPreferences.getString("username", ""));
        params.put("publicId", sharedPreferences.getString("publicId", ""));
        mClient.post("http://app3.service.example/index.php?s=/Api/User/get_score",params,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Decodes the body with the platform default charset before parsing it as JSON.
                String response = new String(responseBody);
                Log.d("get_scroe", response);

                try {
                    progressDialog.dismiss();
                    JSONObject json = new JSONObject(response);
                    // optString returns an empty string when "score" is absent, so a reply such as
                    // {} clears the text rather than reaching the catch. A reply of {"score":120}
                    // shows "120". Only a body that is not valid JSON shows the error toast.
                    String score = json.optString("score");
                    tv_point.setText(score);
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "服务器异常,获取我的积分数失败!", Toast.LENGTH_SHORT).show();
                }

            }

            // A network or HTTP error shows the same toast as a parse failure, so the user cannot
            // tell the two apart.
            @Override
            public void onFailure(int errorCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器异常,获取我的积分数失败!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        sp = getSharedPreferences("User", MODE_PRIVATE);
        channelId=sp.getString("channelId", "");
        uid=sp.getString("uid", "");
        username=sp.getString("username", "");
        publicId=sp.getString("publicId", "");


        // The dialog shows a loading message and uses the R.anim.frame animation. It must exist
        // before getPoint calls show().
        progressDialog = new CustomProgressDialog(this, "积分获取中...", R.anim.frame);
        sharedPreferences = getSharedPreferences("freeAd", MODE_PRIVATE);
        tv_point = (TextView) findViewById(R.id.activity_my_point_tv_point);
        tv_title = (TextView) findViewById(R.id.common_titlebar_tv_title);
        tv_title.setText("我的积分");
        btn_back = (Button) findViewById(R.id.common_titlebar_btn_left);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setText("< 返回");
        initListen();
    }

    private void initListen() {
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
