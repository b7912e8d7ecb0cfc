/*
 * Shows a bottom popup share panel. showShareWindow inflates the layout and wires a cancel button,
 * a platform grid backed by a fresh ShareAdapter, and, when the static mark is 1, an "insert ad
 * and share" button that opens AdEditActivity with article data read from the "freeAd"
 * preferences. The mark is reset to 0 on every show, so callers must set it again before each call
 * that needs the ad button. Tapping a grid cell maps its position to a platform name, dismisses
 * the popup and passes the name to the listener given to the constructor.
 */
package cn.sharesdk.onekeyshare.finger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.freead.R;
import com.example.freead.ui.AdEditActivity;
import com.example.freead.util.LLog;

/**
 * 自定义分享PopupWindow
 */

public class SharePopupWindow extends PopupWindow {
    private Context context;
    OnSharedPlatformName Namelinstener;
    private ShareAdapter adapter;
    private GridView gridView;
    
    private Button btn_share;
    private SharedPreferences sharedPreferences;
    /**
     * Shared by every instance; 1 enables the ad button for the next showShareWindow call only,
     * since that call resets it to 0.
     */
    private static int mark = 0;

    public static int getMark() {
        return mark;
    }

    public static void setMark(int mark) {
        SharePopupWindow.mark = mark;
    }
    public ShareAdapter getAdapter() {
        return adapter;
    }
    public void setAdapter(ShareAdapter adapter) {
        this.adapter = adapter;
    }
   

    public SharePopupWindow(Context context,OnSharedPlatformName onSharedPlatformName) {
        this.context = context;
        this.Namelinstener = onSharedPlatformName;
        // The article values are read from these preferences when the button is clicked, so values
        // saved after the window is shown are still used.
        sharedPreferences = context.getSharedPreferences("freeAd", context.MODE_PRIVATE);
    }

    public void showShareWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.share_layout, null);
        
        // When mark is not 1, this button keeps its layout text and gets no click listener here.
        btn_share = (Button) view.findViewById(R.id.share_layout_btn_share);
        //分享并插入广告
        if(mark == 1){
            btn_share.setText("插入广告并分享");
            btn_share.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,AdEditActivity.class);
                    // Missing keys fall back to an empty string, except contentCanEdit, which
                    // defaults to "0".
                    intent.putExtra("articleId", sharedPreferences.getString("articleId", ""));
                    intent.putExtra("id", sharedPreferences.getString("id", ""));
                    LLog.d("articleId", sharedPreferences.getString("articleId", ""));
                    intent.putExtra("articleClassId", sharedPreferences.getString("articleClassId", ""));
                    intent.putExtra("img", sharedPreferences.getString("img", ""));
                    intent.putExtra("title", sharedPreferences.getString("title", ""));
                    intent.putExtra("contentCanEdit", sharedPreferences.getString("contentCanEdit", "0"));
                    // Needed because the context may not be an Activity, and starting an activity
                    // from a non-Activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    dismiss();
                }
            });
        }
        //重置標記
        mark = 0;
        gridView = (GridView) view.findViewById(R.id.share_gridview);
        // A new adapter is built on each show, replacing any adapter passed to setAdapter.
        adapter = new ShareAdapter(context);
        gridView.setAdapter(adapter);
        
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 设置内容视图
        setContentView(view);
        // 设置宽度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // Translucent black background with alpha 0xB0 (176 of 255, about 69%).
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(dw);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String platName = "";
                // Positions 0 to 5 each map to one platform, for example position 3 gives
                // WechatMoments.NAME; any other position leaves platName empty, and the listener
                // is still called with that empty string.
                switch (position) {
                    case 0:
                        platName = Wechat.NAME;
                        break;
                    case 1:
                        platName = QQ.NAME;
                        break;
                    case 2:
                        platName = SinaWeibo.NAME;
                        break;
                    case 3:
                        platName = WechatMoments.NAME;
                        break;
                    case 4:
                        platName = QZone.NAME;
                        break;
                    case 5:
                        platName = TencentWeibo.NAME;
                        break;
                    default:
                        break;
                }
                // The popup closes before the listener runs, so the listener sees a dismissed
                // window.
                if (SharePopupWindow.this != null && SharePopupWindow.this.isShowing()) {
                    SharePopupWindow.this.dismiss();
                }
                // The listener may be null, in which case the tap only closes the popup.
                if (Namelinstener != null) {
                    Namelinstener.platName(platName);
                }
            }
        });
	}
}
