/*
 * Shows the same picture-source dialog as LogoDialog, but also lets the user switch between two ad
 * types. The type is kept in mark (0 or 1) and mirrored in the static AppHolder.AD_POSITION ("5"
 * or "3"). The chosen type decides which image bounds and which AD_TYPE are written into AppHolder
 * before the camera or the image chooser is launched. The text option, visible only for type 0,
 * writes its values and starts AdUserTextContentActivity instead. The tag passed to showPicDialog
 * picks the starting state: "main" resets to type 0, and any other tag hides pic_dialog_lin and
 * restores the type from the current AD_POSITION. The context must be an Activity for the picture
 * launches.
 */
package com.example.freead.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.freead.R;
import com.example.freead.ui.AdUserTextContentActivity;
import com.example.freead.util.AppHolder;

import java.io.File;

public class PicDialog {

    private Context context;
    /**
     * 请求相册
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * 请求拍照
     */
    private static final int CAMERA_REQUEST_CODE = 1;

    /**
     * 调用照相机返回图片文件
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";

    /**
     * Chooser request code on API 19 and above; IMAGE_REQUEST_CODE is used below that, and
     * CAMERA_REQUEST_CODE for the camera.
     */
    private static final int SELECT_PIC_KITKAT = 3;

    private int adType;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView tvType1;
    private TextView tvType2;
    private View view1;
    private View view2;
    private View viewLine;
    /**
     * 0 keeps the text option visible and uses the larger image bounds; 1 hides it and uses the
     * wide, short bounds with AD_TYPE "8".
     */
    private int mark = 0;// 默认首屏

    public PicDialog(Context context) {
        this.context = context;
    }


    /**
     * A null tag throws at tag.equals.
     */
    public void showPicDialog(final String tag) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.pic_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(dialogView);
        // Shown before the window attributes, initial state and listeners are applied; all of
        // these take effect on the live dialog.
        dialog.show();
        View.OnClickListener ocListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Tab clicks only switch mark, AD_POSITION and the highlight; the dialog stays
                    // open.
                    case R.id.pic_dialog_type1:
                        mark = 0;
                        AppHolder.AD_POSITION = "5";
                        // Type 0 makes textView1 and its divider visible again, undoing the hiding
                        // done for type 1.
                        viewLine.setVisibility(View.VISIBLE);
                        textView1.setVisibility(View.VISIBLE);
                        view1.setBackgroundColor(Color.parseColor("#E92655"));
                        tvType1.setTextColor(Color.parseColor("#E92655"));
                        view2.setBackgroundColor(Color.TRANSPARENT);
                        tvType2.setTextColor(Color.parseColor("#373737"));
                        break;
                    case R.id.pic_dialog_type2:
                        mark = 1;
                        AppHolder.AD_POSITION = "3";
                        textView1.setVisibility(View.GONE);
                        viewLine.setVisibility(View.GONE);
                        view2.setBackgroundColor(Color.parseColor("#E92655"));
                        tvType2.setTextColor(Color.parseColor("#E92655"));
                        view1.setBackgroundColor(Color.TRANSPARENT);
                        tvType1.setTextColor(Color.parseColor("#373737"));
                        break;
                    // Text option: sets AD_TYPE "1" and position "5", then uses a plain
                    // startActivity, so no result comes back to the caller.
                    case R.id.pic_dialog_tv1:
                        AppHolder.AD_TYPE = "1";
                        Intent intent1 = new Intent(context,AdUserTextContentActivity.class);
                        AppHolder.AD_POSITION = "5";
                        context.startActivity(intent1);
                        dialog.dismiss();
                        break;
                    case R.id.pic_dialog_tv2:
                        // Type 0 writes a 240x160 target with both dimensions bounded 80 to 640
                        // and AD_TYPE "2". Type 1 writes a 320x30 target, height bounded 60 to
                        // 160, width 320 to 640, AD_TYPE "8" and position "3".
                        if(mark==0){
                            AppHolder.AD_TYPE = "2";
                            AppHolder.AD_POSITION = "5";
                            AppHolder.IMGHEIGHT = 160;
                            AppHolder.IMGWIDTH = 240;
                            AppHolder.IMGMINHEIGHT = 80;
                            AppHolder.IMGMAXHEIGHT = 640;
                            AppHolder.IMGMINWIDTH = 80;
                            AppHolder.IMGMAXWIDTH = 640;
                        }else {
                            AppHolder.IMGHEIGHT = 30;
                            AppHolder.IMGWIDTH = 320;
                            AppHolder.IMGMINHEIGHT = 60;
                            AppHolder.IMGMAXHEIGHT = 160;
                            AppHolder.IMGMINWIDTH = 320;
                            AppHolder.IMGMAXWIDTH = 640;
                            AppHolder.AD_POSITION = "3";
                            AppHolder.AD_TYPE = "8";
                        }
                        // When storage is mounted, the camera is asked to write faceImage.jpg in
                        // the external storage root; otherwise the camera app decides the output.
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可以用，可用进行存储
                        if (hasSdcard()) {
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment
                                            .getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                        }
                        ((Activity) context).startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                        // Dismissed after the launch, so the dialog is gone when the result
                        // arrives.
                        dialog.dismiss();
                        break;
                    // The gallery applies the same per-type values as the camera case before
                    // launching.
                    case R.id.pic_dialog_tv3:
                        if(mark==0){
                            AppHolder.IMGHEIGHT = 160;
                            AppHolder.IMGWIDTH = 240;
                            AppHolder.IMGMINHEIGHT = 80;
                            AppHolder.IMGMAXHEIGHT = 640;
                            AppHolder.IMGMINWIDTH = 80;
                            AppHolder.IMGMAXWIDTH = 640;
                            AppHolder.AD_POSITION = "5";
                            AppHolder.AD_TYPE = "2";
                        }else {
                            AppHolder.IMGHEIGHT = 30;
                            AppHolder.IMGWIDTH = 320;
                            AppHolder.IMGMINHEIGHT = 60;
                            AppHolder.IMGMAXHEIGHT = 160;
                            AppHolder.IMGMINWIDTH = 320;
                            AppHolder.IMGMAXWIDTH = 640;
                            AppHolder.AD_POSITION = "3";
                            AppHolder.AD_TYPE = "8";
                        }
                        // Openable images only, through a chooser showing the given title.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            ((Activity) context).startActivityForResult(Intent.createChooser(intent, "选择打开方式"), SELECT_PIC_KITKAT);
                        } else {
                            ((Activity) context).startActivityForResult(Intent.createChooser(intent, "选择打开方式"), IMAGE_REQUEST_CODE);
                        }
                        dialog.dismiss();
                        break;
                    // Clicks on view1, view2 and the root layout land here and do nothing.
                    default:
                        break;
                }

            }
        };
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Truncated to an int; e.g. an AppHolder.WIDTH of 720 gives 576.
        p.width = (int) (AppHolder.WIDTH * 0.8); // 宽度调整为屏幕的0.8
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(p); // 设置生效
        RelativeLayout layout = (RelativeLayout) dialogView.findViewById(R.id.pic_dialog_rl);
        textView1 = (TextView) dialogView.findViewById(R.id.pic_dialog_tv1);
        textView2 = (TextView) dialogView.findViewById(R.id.pic_dialog_tv2);
        textView3 = (TextView) dialogView.findViewById(R.id.pic_dialog_tv3);
        tvType1 = (TextView) dialogView.findViewById(R.id.pic_dialog_type1);
        view1 = dialogView.findViewById(R.id.pic_dialog_view1);
        tvType2 = (TextView) dialogView.findViewById(R.id.pic_dialog_type2);
        view2 = dialogView.findViewById(R.id.pic_dialog_view2);
        viewLine = dialogView.findViewById(R.id.pic_dialog_view_line);
        LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.pic_dialog_lin);
        View linView = dialogView.findViewById(R.id.pic_dialog_lin_view);
        // For the "main" tag, mark and AD_POSITION are reset to type 0, and the views keep the
        // visibility and colours the layout defines.
        if(tag.equals("main")|| tag =="main"){
            mark = 0;
            AppHolder.AD_POSITION = "5";
        }else{
            // Any other tag hides pic_dialog_lin and its separator. The type is then rebuilt from
            // AD_POSITION, so reopening the dialog keeps the type chosen last time.
            linearLayout.setVisibility(View.GONE);
            linView.setVisibility(View.GONE);
            // Any value other than "5", e.g. "3", selects type 1; a null AD_POSITION throws here.
            if(AppHolder.AD_POSITION.equals("5") || AppHolder.AD_POSITION=="5"){
                mark = 0;
                viewLine.setVisibility(View.VISIBLE);
                textView1.setVisibility(View.VISIBLE);
                view1.setBackgroundColor(Color.parseColor("#E92655"));//设置背景为红色
                tvType1.setTextColor(Color.parseColor("#E92655"));
                view2.setBackgroundColor(Color.TRANSPARENT);
                tvType2.setTextColor(Color.parseColor("#373737"));
            }else{
                mark = 1;
                textView1.setVisibility(View.GONE);
                viewLine.setVisibility(View.GONE);
                view2.setBackgroundColor(Color.parseColor("#E92655"));
                tvType2.setTextColor(Color.parseColor("#E92655"));
                view1.setBackgroundColor(Color.TRANSPARENT);
                tvType1.setTextColor(Color.parseColor("#373737"));
            }
        }

        // Listeners are attached after the initial state is set; one listener serves all eight
        // views and dispatches by view id.
        textView1.setOnClickListener(ocListener);
        textView2.setOnClickListener(ocListener);
        textView3.setOnClickListener(ocListener);
        tvType1.setOnClickListener(ocListener);
        view1.setOnClickListener(ocListener);
        tvType2.setOnClickListener(ocListener);
        view2.setOnClickListener(ocListener);
        layout.setOnClickListener(ocListener);
    }

    /**
     * 判断是否有存储卡
     */
    private boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts as usable; any other state, including a read-only mount, gives
        // false.
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }
}
