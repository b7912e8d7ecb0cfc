/*
 * Shows a list of ResourcesEntity items as rows of the main_resource_list layout, each with an id,
 * title, click count, time and an image. setData swaps in the list, and getCount treats a missing
 * list as empty. getView builds one row per position the first time that position is shown and
 * keeps it in lmap. Every later call for that position returns the same row and fills in its
 * contents again. The image loads through ZApplication.setImage when the entity has a path;
 * otherwise the row shows the logo drawable.
 */
package com.example.freead.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.freead.R;
import com.example.freead.entity.ResourcesEntity;
import com.example.freead.ui.ZApplication;
import com.example.freead.util.LLog;

import java.util.HashMap;
import java.util.List;

public class MainResourceAdapter extends BaseAdapter{

	private List<ResourcesEntity> mData;
	private int mRightWidth;
	private Activity mContext;
	/**
	 * Maps each list position to the row built for it the first time it was shown, so convertView
	 * is never used. setData does not clear this map, so after a new list is set, an existing row
	 * for a position is reused and only refilled.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>(); 
	private SharedPreferences sharedPreferences;
	public MainResourceAdapter(Activity context, int rightWidth) {
		mRightWidth = rightWidth;
		mContext = context;
		sharedPreferences = mContext.getSharedPreferences("freeAd",Activity.MODE_PRIVATE);
    }
	
	/**
	 * Only stores the reference and does not notify the list, so the caller must call
	 * notifyDataSetChanged for the new rows to appear.
	 */
	public void setData(List<ResourcesEntity> data) {
		mData = data;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any data arrives.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Valid only after setData, with 0 <= position < getCount().
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ShowToast") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View itemView = null;
		// The first request for a position inflates a row and finds its views once; later requests
		// take the row and its holder from lmap.
		if(lmap.get(position) == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.main_resource_list, null);

            holder.tv_id = (TextView) itemView.findViewById(R.id.resource_list_tv_id);
            holder.tv_title = (TextView) itemView.findViewById(R.id.resource_list_tv_title);
            holder.resource_time=(TextView)itemView.findViewById(R.id.resource_time);
            holder.tv_click = (TextView) itemView.findViewById(R.id.resource_list_tv_click);
            holder.imv_img = (ImageView) itemView.findViewById(R.id.resource_list_imv_img);

            lmap.put(position, itemView);
            itemView.setTag(holder);
		}
		else {
            itemView = lmap.get(position);
            holder = (ViewHolder) itemView.getTag();
        }
		// Fields are filled on every call, for new and cached rows alike, so each row shows the
		// entity currently at that position.
		holder.tv_title.setText(mData.get(position).getTitle());
		holder.tv_click.setText(mData.get(position).getClick() + "点击");
		holder.resource_time.setText(mData.get(position).getTime());
		holder.tv_id.setText(mData.get(position).getId());
		LLog.d("myId", mData.get(position).getId());
		String path=mData.get(position).getImg();
		LLog.d("path", mData.get(position).getId());
		// getImg must not be null. A path such as "a.jpg" is loaded into the row, and an empty
		// path "" shows the logo instead.
		if(path.length() > 0){
			ZApplication.setImage(path, holder.imv_img, true, null);
		}
		else{
			holder.imv_img.setImageResource(R.drawable.logo);
		}

		return itemView;
	}


	
	/**
	 * Stored as the row's tag, so a cached row's widgets are reached without another findViewById.
	 */
	private class ViewHolder {
		public TextView tv_id;
		public TextView tv_title;
		public TextView tv_click;
		public TextView resource_time;
		public ImageView imv_img;
	}

}
