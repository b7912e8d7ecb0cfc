/*
 * Shows a centred picture-source dialog, 80% of AppHolder.WIDTH wide, that starts either the
 * camera or a system image chooser from the owning Activity. Before either launch it writes fixed
 * target dimensions and size bounds into static AppHolder fields, where code handling the returned
 * picture can read them. The constructor's context must be an Activity, since both launches cast
 * it. It inflates the same layout as PicDialog. Here the first option, its divider and the
 * pic_dialog_lin block are hidden and the second type tab is styled as selected. Only the camera
 * and gallery entries trigger an action.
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
import com.example.freead.util.AppHolder;

import java.io.File;

public class LogoDialog {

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
     * Request code for the chooser on API 19 and above; IMAGE_REQUEST_CODE is used below that, so
     * result handling has to recognise both codes.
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
    private int mark = 0;// 默认首屏

    public LogoDialog(Context context) {
        this.context = context;
    }


    public void showPicDialog() {
        // Inflated without a parent; the dialog window's attributes set below decide its size.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.pic_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(dialogView);
        // Shown before the attributes and listeners are set; setAttributes updates the live
        // window, and views can get listeners after showing.
        dialog.show();
        View.OnClickListener ocListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.pic_dialog_tv2:
                            // Camera path: target 80x80, with minimum and maximum both 160 for
                            // height and width, so the bounds allow exactly one size.
                            AppHolder.IMGHEIGHT = 80;
                            AppHolder.IMGWIDTH = 80;
                            AppHolder.IMGMINHEIGHT = 160;
                            AppHolder.IMGMAXHEIGHT = 160;
                            AppHolder.IMGMINWIDTH = 160;
                            AppHolder.IMGMAXWIDTH = 160;

                        // When external storage is mounted, EXTRA_OUTPUT asks the camera to write
                        // faceImage.jpg in the storage root; without it, the camera app decides
                        // what it returns.
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可以用，可用进行存储
                        if (hasSdcard()) {

                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment
                                            .getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                        }
                        ((Activity) context).startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                        // Dismissed right after launching, so the dialog is gone when the Activity
                        // gets its result.
                        dialog.dismiss();
                        break;
                    case R.id.pic_dialog_tv3:
                            // The gallery path writes the same size values as the camera path.
                            AppHolder.IMGHEIGHT = 80;
                            AppHolder.IMGWIDTH = 80;
                            AppHolder.IMGMINHEIGHT = 160;
                            AppHolder.IMGMAXHEIGHT = 160;
                            AppHolder.IMGMINWIDTH = 160;
                            AppHolder.IMGMAXWIDTH = 160;

                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        // The request code depends on the API level: 3 on KITKAT (API 19) and
                        // above, 0 below; the camera uses 1.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            ((Activity) context).startActivityForResult(Intent.createChooser(intent, "选择打开方式"), SELECT_PIC_KITKAT);
                        } else {
                            ((Activity) context).startActivityForResult(Intent.createChooser(intent, "选择打开方式"), IMAGE_REQUEST_CODE);
                        }
                        dialog.dismiss();
                        break;
                    // Clicks on the type tabs, their indicator views and the root layout land here
                    // and do nothing.
                    default:
                        break;
                }

            }
        };
        Window dialogWindow = dialog.getWindow();
        // Removes the decor padding, so the content fills the width set below.
        dialogWindow.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Truncated to an int; e.g. an AppHolder.WIDTH of 1080 gives 864.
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
            // mark is set to 1 and the second type tab is highlighted. textView1, its divider,
            // pic_dialog_lin and its separator are hidden, leaving the camera and gallery entries.
            mark =1;
            textView1.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
            linView.setVisibility(View.GONE);
            view2.setBackgroundColor(Color.parseColor("#E92655"));//设置背景为红色
            tvType2.setTextColor(Color.parseColor("#E92655"));
            view1.setBackgroundColor(Color.TRANSPARENT);
            tvType1.setTextColor(Color.parseColor("#373737"));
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
