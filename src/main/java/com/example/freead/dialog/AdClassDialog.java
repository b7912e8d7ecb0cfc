/*
 * Shows a full-width dialog with three wheel pickers for font file, text size and colour. Every
 * picked item is forwarded as a plain string through a single OngetTimesLinstener, and the submit
 * button sends the word "close" the same way. Call setLinstener before showDialogForTiems: the
 * callbacks read the field only when they fire, and they report nothing while it is null. Each
 * call to showDialogForTiems rebuilds the three option lists, reuses the layout and wheel views
 * cached in fields, rebinds them and shows the dialog. All three wheels share one listener, so the
 * receiver gets only the item string and must tell fonts, sizes and colours apart by their
 * content.
 */
package com.example.freead.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.freead.R;
import com.example.freead.linstener.OngetTimesLinstener;
import com.example.freead.view.WheelViewColor;
import com.example.freead.view.WheelViewFont;
import com.example.freead.view.WheelViewSize;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择字体、字号和颜色
 */

public class AdClassDialog extends Dialog{

    /**
     * The host Activity, needed for the dp conversion and for the display height read in
     * setShowPosition.
     */
    private Activity mContext = null;
    private WheelViewFont fontView = null;
    private WheelViewSize  sizeView= null;
    private WheelViewColor colorView= null;
    private View parentView =null;
    private String fontStr = "00";
    private String sizeStr = "00";
    private String colorStr = "00";
    private OngetTimesLinstener linstener = null;
    private List<String> font =  new ArrayList<>();
    private List<String> size = new ArrayList<>();

    private List<String> color = new ArrayList<>();

    public AdClassDialog(Activity context) {
        super(context, R.style.transparentFrameWindowStyle);
        mContext = context;
    }

    public void setLinstener(OngetTimesLinstener linstener) {

        this.linstener = linstener;


    }

    /**
     * Converts density-independent pixels to whole pixels, dropping the fraction; e.g. 300 dp at
     * density 2.0 gives 600 px.
     */
    public static int dip2px(float dpValue, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, dm);
        return value;
    }
    public void showDialogForTiems() {

        // New lists on each show, so repeated calls do not append duplicate entries to the wheels.
        font =  new ArrayList<>();
        size = new ArrayList<>();
        color = new ArrayList<>();

        fontStr = "00";
        sizeStr = "00";

        // 可选字体文件
        font.add("msyh.ttf");
        font.add("msyhbd.ttf");
        font.add("simkai.ttf");
        font.add("fangzheng.ttf");
        font.add("hanyi.ttf");
        font.add("hanzhen.ttf");

        font.add("huakang.ttf");

        font.add("huawen.ttf");

        font.add("mini.ttf");


        font.add("shishang.ttf");

        // Sizes 8 through 59 inclusive, 52 entries in all; single-digit values are zero-padded, so
        // 8 becomes "08", and every entry is two characters long.
        for(int i = 8;i <60;i++){
            String sizez = i +"";
            if(i<10){
                sizez = "0"+i;
                size.add(sizez);
            }
            else
            size.add(sizez);
        }
// 疯抢红 #c00b37  翡翠绿 #188d18

        //常春藤 #125498              明黄色 #f3e504          橙   #ff7200           梦幻紫 #8c34ad

        color.add("#c00b37");

        color.add("#188d18");

        color.add("#125498");

        color.add("#f3e504");

        color.add("#ff7200");

        color.add("#8c34ad");

        color.add("#ffffff");
        color.add("#b9b9b9");
        color.add("#242424");


        LinearLayout.LayoutParams wvParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The layout and the three wheels are inflated and looked up only on the first show; later
        // shows reuse them and only rebind items and listeners.
        if (parentView == null) {
            parentView = getLayoutInflater().inflate(R.layout.dialog_ad_class, null);
        }
        if (fontView == null) {
            fontView = (WheelViewFont) parentView.findViewById(R.id.ad_class_font);
            fontView.setLayoutParams(wvParams);
        }

        if (sizeView == null) {
            sizeView = (WheelViewSize) parentView.findViewById(R.id.ad_class_size);
            sizeView.setLayoutParams(wvParams);
        }
        if (colorView == null) {
            colorView = (WheelViewColor) parentView.findViewById(R.id.ad_class_color);
            colorView.setLayoutParams(wvParams);
        }
        // The buttons are looked up and their listeners set again on each show; setting a listener
        // replaces the previous one.
        Button sub = (Button)parentView.findViewById(R.id.btn_sub);
        Button cancel = (Button)parentView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                AdClassDialog.this.dismiss();
            }
        });
        // Submit does not dismiss the dialog; it only reports "close", so dismissing is left to
        // the receiver.
        sub.setOnClickListener(new MyOnclick());
        // Each wheel receives its offset, its items and a scroll to the top before its selection
        // listener is attached.
        fontView.setOffset(1);
        fontView.setItems(font);
        fontView.scrollTop();
        fontView.setOnWheelViewListener(new WheelViewFont.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {

                if (linstener != null) {
                    linstener.getString(item);
                }
            }
        });

        sizeView.setOffset(1);
        sizeView.setItems(size);
        sizeView.scrollTop();
        sizeView.setOnWheelViewListener(new WheelViewSize.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {

                if (linstener != null) {
                    linstener.getString(item);
                }
            }
        });
        colorView.setOffset(1);
        colorView.setItems(color);
        colorView.scrollTop();
        colorView.setOnWheelViewListener(new WheelViewColor.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {

                if (linstener != null) {
                    linstener.getString(item);
                }
            }
        });
        // Fixes the content at full width and 300 dp high, converted through dip2px, and centres
        // it vertically.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(300,mContext));
        mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        parentView.setLayoutParams(mLayoutParams);
        // The content and window attributes are set before show(), so the first display already
        // uses them.
        setContentView(parentView);
        setShowPosition();
        show();
    }

    private void setShowPosition() {
        Window window = getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The vertical offset is set to the full display height in pixels, read from the
        // Activity's default display.
        wl.y = mContext.getWindowManager().getDefaultDisplay().getHeight();

        // 设置宽度
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // wl is the window's own attribute object, edited in place, so these values are in effect
        // when the dialog is shown.
        onWindowAttributesChanged(wl);
        // 设置点击外围解散
        setCanceledOnTouchOutside(true);
    }

    /**
     * An inner class, so it reads the dialog's current linstener field at click time.
     */
    public class MyOnclick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (linstener != null) {
                linstener.getString("close");
            }

        }
    }


}
