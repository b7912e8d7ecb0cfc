/*
 * Shows ResourceClass categories, each row with an id and a name, and highlights the row whose
 * position equals the static ResourcesFragment.select_item. getView reuses convertView with a
 * ViewHolder. On every bind it copies the fragment's selection into select_item and restyles the
 * row, so a highlight change shows only when rows are bound again.
 */
package com.example.freead.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.freead.R;
import com.example.freead.entity.ResourceClass;
import com.example.freead.fragment.ResourcesFragment;

import java.util.List;

public class ResourceClassAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private List<ResourceClass> mData;
    /**
     * Overwritten from ResourcesFragment.select_item on every getView, so a value written here
     * from outside lasts only until the next bind. The starting value -1 matches no position.
     */
    public int select_item=-1;

    public ResourceClassAdapter(Context con) {
        mInflater = LayoutInflater.from(con);
    }
    
    public void setData(List<ResourceClass> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows keep their holder in the tag, so the views are looked up only when a row
        // is first inflated.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.resource_class_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.id.setText(mData.get(position).getId());
        ResourceClass resourceClass = mData.get(position);
        String name = resourceClass.getName();

        // A null name sets empty text, so a recycled row does not keep the previous category's
        // name.
        if(name != null) {
            viewHolder.name.setText(mData.get(position).getName());
        } else {
            viewHolder.name.setText("");
        }
        select_item = ResourcesFragment.select_item;
		try {
			// Both branches set the text size and all three colours, so a recycled row loses any
			// earlier highlight. With select_item 2, row 2 gets the accent text and line while the
			// other rows get grey text and a transparent line.
			if(select_item==position){
				viewHolder.name.setTextSize(14);
				viewHolder.name.setBackgroundColor(Color.TRANSPARENT);
				viewHolder.name.setTextColor(Color.parseColor("#E92655"));
				viewHolder.mView.setBackgroundColor(Color.parseColor("#E92655"));
			}else{
				viewHolder.name.setTextSize(14);
				viewHolder.name.setTextColor(Color.parseColor("#949494"));
				viewHolder.name.setBackgroundColor(Color.TRANSPARENT);
				viewHolder.mView.setBackgroundColor(Color.TRANSPARENT);

			}
		}catch (Exception e){
			e.printStackTrace();
		}


        return convertView;
    }
    
    private class ViewHolder {
        private TextView id;
        private TextView name;
        private View mView;

        /**
         * Finds the id label, the underline view and the name label once for each inflated row.
         */
        public ViewHolder(View view){
            id = (TextView) view.findViewById(R.id.resource_class_item_tv_id);
            mView = view.findViewById(R.id.resource_class_item_view_line);
            name = (TextView) view.findViewById(R.id.resource_class_item_tv_name);
        }
    }

	
}
