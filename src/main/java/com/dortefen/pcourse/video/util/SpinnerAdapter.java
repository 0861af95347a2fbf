/*
 * Supplies a fixed two-row list for a spinner, pairing each label in names with the drawable at
 * the same index in icos. getView inflates item_spinner_name only when no recycled row is given
 * and caches its two TextViews in a ViewHolder stored as the view's tag. On every call it rebinds
 * the text and icon and forces the row and icon sizes, so recycled rows end up identical to fresh
 * ones.
 */
package com.dortefen.pcourse.video.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.pcourse.R;

public class SpinnerAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;

	/**
	 * names and icos must stay the same length, because getCount uses only names, and
	 * icos[position] would throw for any extra label.
	 */
	private String[] names = { "简介", "评论" };


	private int[] icos = { R.drawable.synopsis, R.drawable.comment };


	public SpinnerAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
	}

	public int getCount()
	{
		return names.length;
	}

	public Object getItem(int position)
	{
		// Returns the position itself, not the label.
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder;
		if (convertView == null)
		{
			// Inflated with a null parent, so the layout's root params are not applied; the row
			// params set below replace them.
			convertView = mInflater.inflate(R.layout.item_spinner_name, null);
			holder = new ViewHolder();
			holder.tvSpinnerName = (TextView) convertView
					.findViewById(R.id.tv_spinner_name);
			holder.tvSpinnerIco = (TextView) convertView
					.findViewById(R.id.tv_spinner_ico);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvSpinnerName.setText(names[position]);
		holder.tvSpinnerIco.setBackgroundResource(icos[position]);
		holder.tvSpinnerName.setTextSize(13);
		// Row height is fixed at 110 px with full width, in the list-row params type the parent
		// expects.
		AbsListView.LayoutParams lp =new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 110);
		convertView.setLayoutParams(lp);
		// The cast requires the icon's parent in item_spinner_name to be a LinearLayout; otherwise
		// it throws ClassCastException.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) 
		holder.tvSpinnerIco.getLayoutParams(); //取控件textView当前的布局参数 
		linearParams.height = 45;// 控件的高强制设成45 

		linearParams.width =  45;// 控件的宽强制设成45 

		holder.tvSpinnerIco.setLayoutParams(linearParams); //使设置好的布局参数应用到控件tvSpinnerIco
		return convertView;
	}

	static class ViewHolder
	{
		
		public TextView tvSpinnerName;
		public TextView tvSpinnerIco;
	}

}
