/*
 * Lists search terms in reverse order, so the last element of the backing list shows first; each
 * row is one seach_history text view.
 */
package com.example.freead.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.freead.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史：最新的在最上面
 */
public class SeachHistoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts as an empty list, so getCount returns 0 before setData is called.
	 */
	private List<String> mData = new ArrayList<String>();

	public SeachHistoryAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<String> data) {
		// Keeps the caller's list reference, not a copy, so edits to that list appear after the
		// next notifyDataSetChanged.
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Counts from the end. With 4 entries, position 0 reads index 3 and position 3 reads index
		// 0.
		return mData.get(mData.size() - 1 - position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.seach_history, parent, false);
		}
		((TextView) convertView.findViewById(R.id.seach_history)).setText((String) getItem(position));
		return convertView;
	}
}
