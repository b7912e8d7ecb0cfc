/*
 * ArrayAdapter that inflates adclass_listview for each row and writes each AdClassEntity's
 * toString() into the adclass_listview_title text view.
 */
package com.example.freead.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.example.freead.R;
import com.example.freead.entity.AdClassEntity;

/**
 * 广告分类列表：每行一个AdClassEntity
 */
public class AdClassAdapter extends ArrayAdapter<AdClassEntity> {

	public AdClassAdapter(Context context) {
		super(context, R.layout.adclass_listview, R.id.adclass_listview_title);
	}
}
