/*
 * Shows a centered share-picker dialog and reports the chosen platform name to the listener given
 * to the constructor. The static mark acts as a one-shot switch: if setMark(1) was called before
 * showShareDialog, an extra section appears whose button opens AdEditActivity with article fields
 * read from the "freeAd" preferences. mark is reset to 0 on every show, so the section only
 * appears again after another setMark(1). The dialog width comes from AppHolder.WIDTH, so that
 * value must already be set; AdFragment sets it in onCreateView.
 */
package com.example.freead.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.onekeyshare.finger.OnSharedPlatformName;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.freead.R;
import com.example.freead.ui.AdEditActivity;
import com.example.freead.util.AppHolder;
import com.example.freead.util.LLog;

public class ShareDialog {
    private Context context;
    /**
     * Receives the platform name after an icon tap; if it is null, a tap only dismisses the
     * dialog.
     */
    public OnSharedPlatformName Namelinstener;

    /**
     * Read when the edit button is clicked, not when the dialog is built, so the intent carries
     * whatever is stored at click time.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Keeps the last chosen platform across calls on the same instance; it starts empty until an
     * icon is tapped.
     */
    private String platformName = "";

    public ShareDialog(Context context, OnSharedPlatformName Namelinstener) {
        this.context = context;
        this.Namelinstener = Namelinstener;

        sharedPreferences = context.getSharedPreferences("freeAd", Context.MODE_PRIVATE);
    }

    /**
     * Static, so one value is shared by every ShareDialog instance; only the next showShareDialog
     * call reads it before resetting it.
     */
    private static int mark = 0;

    public static int getMark() {
        return mark;
    }

    public static void setMark(int mark) {
        ShareDialog.mark = mark;
    }

    public void showShareDialog() {
        //获取布局
        View view = LayoutInflater.from(context).inflate(R.layout.share_layout2, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.share_layout2_ll);
        Button tvShare = (Button) view.findViewById(R.id.share_layout2_share);
        //获取dialog
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(view);
        dialog.show();
        // Checked before mark is cleared below; the edit button gets its click handler only in
        // this branch.
        if (mark == 1) {
            linearLayout.setVisibility(View.VISIBLE);
            tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AdEditActivity.class);
                    // Missing keys become empty strings, except contentCanEdit, which defaults to
                    // "0".
                    intent.putExtra("articleId", sharedPreferences.getString("articleId", ""));
                    intent.putExtra("id", sharedPreferences.getString("id", ""));
                    LLog.d("articleId", sharedPreferences.getString("articleId", ""));
                    intent.putExtra("articleClassId", sharedPreferences.getString("articleClassId", ""));
                    intent.putExtra("img", sharedPreferences.getString("img", ""));
                    intent.putExtra("title", sharedPreferences.getString("title", ""));
                    intent.putExtra("contentCanEdit", sharedPreferences.getString("contentCanEdit", "0"));
                    // Needed because the stored context may not be an Activity, and starting an
                    // activity from a non-Activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });
        }
        // Cleared after each show, whichever branch ran, so the edit section is one-shot.
        mark = 0;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.share_layout_wechat:
                        platformName = Wechat.NAME;
                        break;
                    case R.id.share_layout_wxcircle:
                        platformName = WechatMoments.NAME;
                        break;
                    case R.id.share_layout_qq:
                        platformName = QQ.NAME;
                        break;
                    case R.id.share_layout_qzone:
                        platformName = QZone.NAME;
                        break;
                    case R.id.share_layout_sina:
                        platformName = SinaWeibo.NAME;
                        break;
                }
                // The dialog closes before the listener runs, so the callback may open other UI
                // without this dialog on top.
                dialog.dismiss();
                if (Namelinstener != null) {
                    Namelinstener.platName(platformName);
                }
            }
        };


        //调整dialog背景大小
        Window window = dialog.getWindow();
        // Removes the window's default padding so the width set below applies to the content edge
        // to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Eighty percent of the stored screen width; for example, 1080 px gives 864 px.
        layoutParams.width = (int) (AppHolder.WIDTH * 0.8);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        ImageView imgWechat = (ImageView) view.findViewById(R.id.share_layout_wechat);
        ImageView imgWxcircle = (ImageView) view.findViewById(R.id.share_layout_wxcircle);
        ImageView imgQQ = (ImageView) view.findViewById(R.id.share_layout_qq);
        ImageView imgQzone = (ImageView) view.findViewById(R.id.share_layout_qzone);
        ImageView imgSina = (ImageView) view.findViewById(R.id.share_layout_sina);

        // One shared listener serves all five icons and tells them apart by view id in its switch.
        imgWechat.setOnClickListener(clickListener);
        imgWxcircle.setOnClickListener(clickListener);
        imgQQ.setOnClickListener(clickListener);
        imgQzone.setOnClickListener(clickListener);
        imgSina.setOnClickListener(clickListener);


    }

}
