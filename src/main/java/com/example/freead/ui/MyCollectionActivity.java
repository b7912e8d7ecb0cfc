/*
 * Shows a collection screen whose title bar has a back button and two text-view tabs. Tapping
 * either tab only swaps the text colors and backgrounds of the pair, so the tapped one looks
 * selected; no content is loaded or changed. The title bar layout depends on whether
 * ZApplication.gesSdkVersion() reports "success".
 */
package com.example.freead.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.freead.R;

public class MyCollectionActivity extends Activity {
    private Button btn_back;
    private TextView tv_title;
    private TextView tv_article;  
    private TextView tv_ad;       
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        // Registers this activity with the shared ExitApplication instance before any view work
        // runs.
        ExitApplication.getInstance().addActivity(this);
        
        // The top view is shown only together with the translucent status flag; in both branches
        // the bottom bar stays visible.
        View topview = findViewById(R.id.common_titlebar_top);
		RelativeLayout bottemview = (RelativeLayout)findViewById(R.id.common_titlebar_bottem);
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
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout. initListen is called last because its listeners use the fields assigned here.
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.common_titlebar_tv_title);
        tv_title.setText("我的收藏");
        
        btn_back = (Button) findViewById(R.id.common_titlebar_btn_left);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setText("返回");
        
        tv_ad = (TextView) findViewById(R.id.activity_my_collect_tv_ad);
        tv_article = (TextView) findViewById(R.id.activity_my_collect_tv_article);
        
        initListen();
    }

    private void initListen() {
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the article tab gives it white text and the nav_left0 background, while the ad
        // tab gets the accent color and nav_right.
        tv_article.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_ad.setTextColor(Color.parseColor("#e92655"));
                tv_ad.setBackgroundResource(R.drawable.nav_right);
                tv_article.setTextColor(Color.parseColor("#FFFFFF"));
                tv_article.setBackgroundResource(R.drawable.nav_left0);
            }
        });
        // Mirror of the article handler: the ad tab gets white text and nav_right0, and the
        // article tab goes back to the accent color and nav_left.
        tv_ad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_ad.setTextColor(Color.parseColor("#FFFFFF"));
                tv_ad.setBackgroundResource(R.drawable.nav_right0);
                tv_article.setTextColor(Color.parseColor("#e92655"));
                tv_article.setBackgroundResource(R.drawable.nav_left);
            }
        });
    }

}
