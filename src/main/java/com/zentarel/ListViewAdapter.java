/*
 * Shows PersonBean contacts as list rows with name, mobile number, email and an avatar; in the
 * choose view type each row also gets a checkbox, id and name tags, and a selected look for users
 * in ContactActivity.user_ids. An avatar comes from a per-user file on external storage when that
 * file exists. Otherwise getBitMap fetches it on a background thread into the static imgCache and
 * posts refresh, whose redraw shows the cached bitmap and passes it to the web view's downActImgs
 * to be saved.
 */
package com.zentarel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.download.utils.AppContentUtil;
import com.tools.EmptyUtils;
import com.dortefen.pcourse.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 通讯数据的适配器
public class ListViewAdapter extends BaseAdapter {
	private Context context; // 运行上下文
	private List<PersonBean> list; // 通讯录信息集合
	private ViewHolder viewHolder;
	public final int viewKey = 2130968585;
	/**
	 * Keyed by image URL and shared by all adapter instances; a null value means a fetch is
	 * running or has failed.
	 */
	public static Map<String, Bitmap> imgCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private Handler handler = new Handler();

	// 构造函数
	public ListViewAdapter(Context context, List<PersonBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row view is inflated on every call rather than filled into convertView; when the
		// list is empty, convertView is returned unchanged.
		if (EmptyUtils.isNotEmpty(list)) {
			viewHolder = new ViewHolder();
			if(EmptyUtils.isNotEmpty(ContactActivity.view_type)&&"choose".equals(ContactActivity.view_type)){
				convertView = LayoutInflater.from(context).inflate(
						R.layout.contact_list_item2, null);
				viewHolder.linearLayout_ct_itme = (LinearLayout) convertView
						.findViewById(R.id.linearLayout_ct_itme);
			}else {
				convertView = LayoutInflater.from(context).inflate(R.layout.contact_list_item, null);
			}
			viewHolder.tv_ct_name = (TextView) convertView
					.findViewById(R.id.tv_ct_name);
			viewHolder.tv_ct_phone = (TextView) convertView
					.findViewById(R.id.tv_ct_phone);
			viewHolder.tv_ct_email = (TextView) convertView
					.findViewById(R.id.tv_ct_email);
			viewHolder.cirImgView_ct = (CircularImageView) convertView
					.findViewById(R.id.cirImgView_ct);
			viewHolder.checkBox =(CheckBox)convertView
					.findViewById(R.id.Check_ct);
			try {
				viewHolder.tv_ct_name.setText(AppContentUtil.subString(list
						.get(position).getRealname(), 18));
				viewHolder.tv_ct_phone.setText("手机："
						+ list.get(position).getMobileNo());
				viewHolder.tv_ct_email.setText("邮箱："
						+ list.get(position).getEmail());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(EmptyUtils.isNotEmpty(ContactActivity.view_type)&&"choose".equals(ContactActivity.view_type)){
				viewHolder.linearLayout_ct_itme.setTag(list.get(position).getUser_id()+","+list.get(position).getRealname());
				((LinearLayout) viewHolder.checkBox
						.getParent()).setVisibility(View.VISIBLE);
				viewHolder.checkBox.setTag(list.get(position).getUser_id()+"="+list.get(position).getRealname());
				// Relies on the checkbox sitting three levels below a RelativeLayout in
				// contact_list_item2; both the background and the checked state follow whether the
				// user id is found in ContactActivity.user_ids.
				RelativeLayout rc = (RelativeLayout)viewHolder.checkBox.getParent().getParent().getParent();
				if(ContactActivity.user_ids.indexOf(list.get(position).getUser_id()) > -1){
					rc.setBackgroundResource(R.drawable.selected);
					viewHolder.checkBox.setChecked(true);
				}else {
					rc.setBackgroundResource(0);
					viewHolder.checkBox.setChecked(false);
				}
				
			}		
			// 处理头像显示，两个作用：（1：图片本地优先显示（点开此页面之前，已预先下载了图片） 2：有网络的情况下checkout图片有效性）
			String urlString = list.get(position).getImg_path(); //列表信息中记录的图片url
			if (EmptyUtils.isNotEmpty(urlString)) {
				// 获取uel中的文件格式后缀
				String imgHouzui = urlString.lastIndexOf(".") > urlString.lastIndexOf("/") ? urlString.substring(
						urlString.lastIndexOf("."), urlString.length()) : "";
				// 生成头像的本地路径
				final String localUrl = Environment
						.getExternalStorageDirectory()
						+ "/dortefen/"
						+ ContactActivity.termcourse_id
						+ "/imgcache/"
						+ list.get(position).getUser_id()
						+ "/"
						+ list.get(position).getUser_id() + imgHouzui;
				final File file = new File(localUrl);
				if (file.exists()) { // 如果图片本地文件正常存在直接使用本地文件
					Bitmap bm = BitmapFactory.decodeFile(localUrl);
					viewHolder.cirImgView_ct.setImageBitmap(bm);
				} else {
					// Returns null on the first request for a URL, so the row shows no avatar
					// until the fetch ends and refresh redraws the list.
					final Bitmap bitmap = getBitMap(urlString); // 获取网络图片，checkout图片有效性
					if (bitmap != null) {
						viewHolder.cirImgView_ct.setImageBitmap(bitmap);
						String sdpath = "dortefen/"
								+ ContactActivity.termcourse_id + "/"
								+ "imgcache/" + list.get(position).getUser_id();
						// Each argument goes through toJsString so it stays inside a single-quoted
						// JavaScript string literal.
						AppContentUtil.appwView.loadUrl("javascript:window.downActImgs("
								+ toJsString(urlString) + ","
								+ toJsString(sdpath)
								+ ","
								+ toJsString(list.get(position).getUser_id()
								+ imgHouzui) + ");");
						
					}
				}
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private LinearLayout linearLayout_ct_itme;
		private TextView tv_ct_name;
		private TextView tv_ct_phone;
		private TextView tv_ct_email;
		private CircularImageView cirImgView_ct;
		private CheckBox checkBox;
	}

	private Runnable refresh = new Runnable() {

		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};

	private static String toJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
			}
		}
		return sb.append("'").toString();
	}

	private Bitmap getBitMap(final String image) {
		// The null placeholder is stored before the thread starts, so later calls for the same URL
		// return null instead of starting a second fetch; a failed fetch also leaves null, so that
		// URL is not fetched again.
		if (imgCache.containsKey(image)) {
			return imgCache.get(image);
		} else {
			imgCache.put(image, null);
			new Thread() {
				public void run() {
					imgCache.put(image, getBitMapByUrl(image));
					// Posting to handler runs notifyDataSetChanged on the thread that created the
					// adapter, after the cache entry is filled.
					handler.post(refresh);
				}
			}.start();
			return null;
		}
	}

	/**
	 * Returns null when the URL is malformed, the connection fails or the image cannot be decoded;
	 * an opened stream is always closed.
	 */
	public Bitmap getBitMapByUrl(String url) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			URL fileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}
