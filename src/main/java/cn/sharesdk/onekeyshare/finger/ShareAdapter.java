/*
 * Feeds a list or grid with six share targets, each drawn from two parallel static arrays as an
 * icon plus a label.
 */
package cn.sharesdk.onekeyshare.finger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.freead.R;

/**
 * 分享平台格子：顺序与SharePopupWindow的position一致
 */
public class ShareAdapter extends BaseAdapter {
	/**
	 * ICONS and NAMES are parallel: index i in both describes the same target. Reordering one
	 * without the other mislabels icons. ICONS must be at least as long as NAMES, because getCount
	 * uses NAMES.length.
	 */
	private static final int[] ICONS = { R.drawable.logo_wechat, R.drawable.logo_qq, R.drawable.logo_sinaweibo,
			R.drawable.logo_wechatmoments, R.drawable.logo_qzone, R.drawable.logo_tencentweibo };
	private static final String[] NAMES = { "微信", "QQ", "新浪微博", "朋友圈", "QQ空间", "腾讯微博" };
	private LayoutInflater mInflater;

	public ShareAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the label text, not the icon resource id.
		return NAMES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when the list passes one back; otherwise it inflates share_item. Icon
		// and title are both set on every call, so a recycled row never keeps its previous target.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.share_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.share_icon)).setImageResource(ICONS[position]);
		((TextView) convertView.findViewById(R.id.share_title)).setText(NAMES[position]);
		return convertView;
	}
}
