/*
 * Supplies a fixed two-row list to a spinner, where each row shows a label from names and an icon
 * from icos at the same index. getView inflates a row once, caches its two views in a ViewHolder
 * stored as the view's tag, and reuses them for recycled rows. On every call it also forces the
 * row and icon sizes.
 */
package com.dortefen.pcourse.board.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.pcourse.R;

public class SpinnerAdapter extends BaseAdapter{
	/**
	 * names and icos are parallel arrays. getCount uses names.length, so icos needs at least as
	 * many entries.
	 */
	private String names[] = {"简介","评论"};
	private int[] icos = {R.drawable.synopsis,R.drawable.comment};
	
	private LayoutInflater mInflater;
	
	public SpinnerAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return names.length;
	}

	/**
	 * Returns the boxed position itself, not the label, so callers get 0 or 1 rather than a name.
	 */
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;  
        if(convertView==null){  
            // With a null parent the root's XML layout params are not applied, which is why the
            // row's params are set explicitly below.
            convertView=mInflater.inflate(R.layout.item_spinner_name, null);  
            holder=new ViewHolder();  
            holder.tvSpinnerName=(TextView)convertView.findViewById(R.id.tv_spinner_name);  
            holder.tvSpinnerIco=(TextView)convertView.findViewById(R.id.tv_spinner_ico);  
            convertView.setTag(holder);  
        }else{  
            holder=(ViewHolder)convertView.getTag();  
        }  
        holder.tvSpinnerName.setText(names[position]);
        holder.tvSpinnerIco.setBackgroundResource(icos[position]);
        holder.tvSpinnerName.setTextSize(13);//设置字体大小
        // Fill the parent's width, with a fixed height of 110 pixels, not dp.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 110);
        convertView.setLayoutParams(lp);
        // The cast requires the icon's parent in item_spinner_name to be a LinearLayout; any other
        // parent throws ClassCastException.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.tvSpinnerIco.getLayoutParams(); //取控件textView当前的布局参数
        linearParams.height = 45;// 控件的高强制设成45
        linearParams.width = 45;// 控件的宽强制设成45
        holder.tvSpinnerIco.setLayoutParams(linearParams); //使设置好的布局参数应用到图标控件
        return  convertView;  
	}

	/**
	 * Holds the two child views so a recycled row skips findViewById.
	 */
	static class ViewHolder{
		public TextView tvSpinnerName;
		public TextView tvSpinnerIco;
	}

}
