/*
 * Supplies the rows of a list of resource classes, showing each item's id and name and
 * highlighting the row whose position equals the static AdFragment.select_item. setData must be
 * called before the list can show anything; until then getCount reports zero. Rows are inflated
 * once and then reused through a ViewHolder stored as the view's tag. getView therefore rebinds
 * the text and re-applies the full selected or unselected styling on every call.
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
import com.example.freead.fragment.AdFragment;

import java.util.List;

/**
 * @Description: 广告分类左侧 2
 */
public class ResourceClassAdapter2 extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ResourceClass> mData;
	/**
	 * Overwritten from AdFragment.select_item on each getView call, so a value assigned from
	 * outside does not decide the highlight; -1 matches no position.
	 */
	public int select_item = -1;

	public ResourceClassAdapter2(Context con) {
		mInflater = LayoutInflater.from(con);
	}

	public void setData(List<ResourceClass> data) {
		this.mData = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setData runs.
		return (mData == null) ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws for a null list or an out-of-range position; the list only asks for positions
		// below getCount.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.resource_class_item, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			// A recycled row already carries the holder set above, so its child views are not
			// looked up again.
			vh = (ViewHolder) convertView.getTag();
		}

		vh.id.setText(mData.get(position).getId()); // 设置id
		ResourceClass resourceClass = mData.get(position);

        String name = resourceClass.getName();		//获取资源名称

        // A null name clears the text explicitly; otherwise a recycled row would keep the previous
        // item's name.
        if (name != null) {
            vh.name.setText(mData.get(position).getName());// 设置name
        } else {
            vh.name.setText("");
        }

		select_item = AdFragment.select_item;// 当前选中的下标

		try {
			//判断被选择状态
			if (select_item == position) {
				vh.name.setTextSize(14);
				vh.name.setBackgroundColor(Color.TRANSPARENT);
				vh.name.setTextColor(Color.parseColor("#E92655"));
				vh.mView.setBackgroundColor(Color.parseColor("#E92655"));
			} else {
				vh.name.setTextSize(14);
				vh.name.setTextColor(Color.parseColor("#949494"));
				vh.name.setBackgroundColor(Color.TRANSPARENT);
				vh.mView.setBackgroundColor(Color.TRANSPARENT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

    private static class ViewHolder {

        private TextView id;        //ID信息
        private TextView name;      //类型信息
        private View mView;     //View信息

        public ViewHolder(View view) {
            id = (TextView) view.findViewById(R.id.resource_class_item_tv_id);
            mView = view.findViewById(R.id.resource_class_item_view_line);
            name = (TextView) view.findViewById(R.id.resource_class_item_tv_name);
        }
    }
}
