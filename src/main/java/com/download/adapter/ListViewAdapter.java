/*
 * Binds a list of string maps to ListView rows, each shown as a download entry, a chapter heading
 * or a task header depending on which keys the map holds. getView inflates or reuses a row and
 * caches its views in a Content holder. It then copies live status, progress and size from the
 * downloader registry in AppContentUtil into the map, styles the row and, for download entries,
 * sets up the round progress bar and start button. Each bound bar and each row position is also
 * registered in AppContentUtil. Separately, bitmaps load on background threads into a static
 * cache, and a handler triggers a redraw when one arrives.
 */
package com.download.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.download.utils.AppContentUtil;
import com.dortefen.pcourse.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.ObjectUtils;

public class ListViewAdapter extends BaseAdapter {
	/**
	 * The rows of this adapter. getCount throws if it is null.
	 */
	private List<Map<String, String>> newList = null;
	private LayoutInflater inflater = null;
	/**
	 * When true, download rows never show the progress bar or start button, whatever their status.
	 */
	private boolean flg = false;

	// key under which the view holder is stored in the row's tags
	public final int viewKey = 2130968585;

	// imgCache: name, image
	public static TreeMap<String, Bitmap> imgCache = new TreeMap<String, Bitmap>();
	/**
	 * Handler() binds to the looper of the thread that constructs the adapter, so posted work runs
	 * there.
	 */
	private Handler handler = new Handler(); // UI
	/**
	 * Posted by getBitMap's loader threads once an image is cached, so the list rebinds its
	 * visible rows.
	 */
	private Runnable refresher = new Runnable() {
		@Override
		public void run() {
			ListViewAdapter.this.notifyDataSetChanged();
		}
	};

	/**
	 * kindList is kept by reference, so the writes getView makes to status, progress and fileSize
	 * land in the caller's maps.
	 */
	public ListViewAdapter(Context context, List<Map<String, String>> kindList,
			boolean flag) {
		this.newList = kindList;
		this.inflater = LayoutInflater.from(context);
		this.flg = flag;
	}
	/**
	 * View holder for one row, stored on the row view so reuse skips the findViewById lookups.
	 */
	private class Content {
		public TextView name;
		public TextView task_chapter_act_name;
		public TextView file_size;
		public Button btn_start;
		public LinearLayout line_act_name;
        public RoundProgressBar progressbars;
	}
	
	/**
	 * Clears the texts and the progress bar's download id, max, progress, size type and tag.
	 */
	protected void resetViewHolder(Content holder) {
		holder.name.setText(null);
		holder.task_chapter_act_name.setText(null);
		holder.file_size.setText(null);
		holder.progressbars.setDowloadId("");
		holder.progressbars.setMax(0);
		holder.progressbars.setProgress(0);
		holder.progressbars.setOver_getfile_size_type("");
		holder.progressbars.setTag("");
	}

	/**
	 * Restyles a reused row for map with the same three-way rule as getView: a non-empty
	 * downloaderId means a download entry, else a non-empty chapter_id means a chapter heading,
	 * else a task header. getView calls it on the reuse path and then binds the same fields again.
	 */
	protected void resetViewContent(Content content, Map<String, String> map) {
		content.task_chapter_act_name.setText(null);
		content.file_size.setText(null);
		// The row container is taken to be the text view's grandparent; the cast throws if the
		// layout nests it differently.
		LinearLayout itemLiner = (LinearLayout)content.task_chapter_act_name.getParent().getParent();
        if (map.get("downloaderId") != null && !"".equals(map.get("downloaderId"))) {
        	content.task_chapter_act_name.setTextSize(14);
        	content.task_chapter_act_name.setTranslationY(7);
        	content.file_size.setTranslationY(7);
            content.task_chapter_act_name.getPaint().setFakeBoldText(false);//设置字体是否粗体，
            content.name.setTag(map.get("downloaderId"));
            content.line_act_name.setTag("act_id="+map.get("downloaderId"));
            content.task_chapter_act_name.setTranslationX(-8);
            String act_nameString = map.get("name");
            // Download names longer than 18 characters keep 18 plus an ellipsis, so a 25-character
            // name becomes 21 characters.
            if (act_nameString != null && !"".equals(act_nameString) && act_nameString.length() > 18) {
            	act_nameString = act_nameString.substring(0, 18)+"...";
            }
            content.name.setText(act_nameString);
            content.name.setTextColor(Color.GRAY);
            content.progressbars.setDowloadId(map.get("downloaderId"));
            String fileSizeString = map.get("fileSize");
            if (fileSizeString != null && !"".equals(fileSizeString)) {
            	// fileSize is in bytes; a non-numeric value throws NumberFormatException, which
            	// getView's catch absorbs.
            	double filesize = Float.parseFloat(fileSizeString)/1024.0/1024.0;
            	double filesizes = Math.round(filesize);
            	// Example: 5242880 bytes is 5.0 MB and shows "5.0 MB"; 104857 bytes is about 0.1
            	// MB, rounds to 0 and shows the 0.1 MB floor; 0 bytes shows the waiting text.
            	if (filesize > 0) {
            		if (filesizes > 0) {
            			content.file_size.setText("文件大小："+filesizes+" MB");
            		} else {
            			content.file_size.setText("文件大小：0.1 MB");
            		}
            	} else {
            		content.file_size.setText("文件大小："+"等待中");
            	}
            }
            content.file_size.setVisibility(View.VISIBLE);
            itemLiner.setBackgroundResource(R.color.white);
        } else if (map.get("chapter_id") != null && !"".equals(map.get("chapter_id"))) {
        	content.task_chapter_act_name.setTranslationY(20);
        	content.task_chapter_act_name.setTextSize(15);
	        content.task_chapter_act_name.getPaint().setFakeBoldText(true);//设置字体是否粗体，
	        content.task_chapter_act_name.setTranslationX(0);
	        content.name.setTag(map.get("chapter_id"));
	        content.line_act_name.setTag("");
	        String chapter_nameString = map.get("name");
	        if (chapter_nameString != null && !"".equals(chapter_nameString) && chapter_nameString.length() > 20) {
	        	chapter_nameString = chapter_nameString.substring(0, 20)+"...";
            }
	        content.name.setText(chapter_nameString);
        	content.name.setTextColor(AppContentUtil.COLOR_MO_LV);
        	content.file_size.setVisibility(View.GONE);
        	itemLiner.setBackgroundResource(R.color.white);
        } else {
        	content.name.setTranslationY(13);
        	content.name.setTextSize(17);
	        content.name.getPaint().setFakeBoldText(true);//设置字体是否粗体，
	        content.task_chapter_act_name.setTranslationX(0);
	        content.line_act_name.setTag("");
	        content.name.setTag(map.get("task_id"));
	        String task_nameString = map.get("name");
	        if (task_nameString != null && !"".equals(task_nameString) && task_nameString.length() > 18) {
	        	task_nameString = task_nameString.substring(0, 18)+"...";
            }
        	content.name.setText(task_nameString);
        	content.name.setTextColor(Color.WHITE);
        	content.file_size.setVisibility(View.GONE);
        	itemLiner.setBackgroundResource(R.drawable.bg_header);
        }
        // ObjectUtils.toString turns null into "", so a missing id and an empty id both skip the
        // progress setup.
        if (!"".equals(ObjectUtils.toString(map.get("downloaderId")))) {
	        // Status "4" hides the bar and the start button just as flg does.
	        if(flg || "4".equals(map.get("status"))){
	        	content.progressbars.setVisibility(View.GONE);
	            content.btn_start.setVisibility(View.INVISIBLE);
	        } else {
	        	// Integer.parseInt needs whole-number strings for fileSize, progress and status; a
	        	// missing or decimal value throws here.
	        	int max = Integer.parseInt(map.get(
	                    "fileSize"));
	            int progress = Integer.parseInt(map.get(
	                    "progress"
	            ));
	            content.progressbars.setMax(max);
	            content.progressbars.setProgress(progress);
	            content.progressbars.setDowloadId(map.get("downloaderId"));
	            content.progressbars.setOver_getfile_size_type(AppContentUtil.DownFileSizeTypeMap.get(map.get("downloaderId")));
	            content.btn_start.setTag(map);
	            content.btn_start.setVisibility(View.VISIBLE);
	            content.progressbars.setVisibility(View.VISIBLE);
	            content.progressbars.setVisibility(View.VISIBLE);
	            // Registers this bar under its download id; with recycled rows, the last bar bound
	            // for an id replaces the earlier entry.
	            AppContentUtil.ProgressBars.put(map.get("downloaderId"), content.progressbars);
	       		// While downloading, the start button is hidden and the bar itself takes clicks,
	       		// which ProgressOnClickListener turns into a pause.
	       		if (AppContentUtil.DOWNLOADING == Integer.parseInt(map.get("status"))) {
	       			content.btn_start.setVisibility(View.INVISIBLE);
	       			content.progressbars.setOnClickListener(new ProgressOnClickListener(map.get("downloaderId"),content.btn_start));
	       		}
	       		content.progressbars.setTag(progress);
	        }
        }
	}
	/**
	 * Any exception while binding is printed, and the view is returned in whatever state binding
	 * reached.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Content content = null;
		try {
			final Map<String, String> map = newList.get(position);
			if (convertView == null) {
				// Inflating with a null parent ignores the layout params declared on the XML root.
				convertView = inflater.inflate(R.layout.web_list_item,null);
				content = new Content();
				// name and task_chapter_act_name are found by the same id, so both fields hold one
				// TextView and styling either changes the same text.
				content.name = (TextView) convertView.findViewById(R.id.tv_task_chapter_act_name);
				content.task_chapter_act_name = (TextView) convertView.findViewById(R.id.tv_task_chapter_act_name);
				content.file_size = (TextView) convertView.findViewById(R.id.file_size);
	            content.btn_start = (Button) convertView.findViewById(R.id.btn_start);
	            content.line_act_name = (LinearLayout) convertView.findViewById(R.id.line_act_name);
	            content.progressbars = (RoundProgressBar) convertView.findViewById(R.id.progressbars);
				// View.setTag(int, Object) rejects keys that are not application resource ids, so
				// viewKey has to stay a valid one.
				convertView.setTag(viewKey, content);
			} else {
				content = (Content) convertView.getTag(viewKey);
				resetViewContent(content, map);
			}
			if (!"".equals(ObjectUtils.toString(map.get("downloaderId")))) {
				// Maps this position to the download id shown there, for lookup by other code
				// through AppContentUtil.
				AppContentUtil.currentTaskMap.put(position, map.get("downloaderId"));
	        }
			// When a live Downloader exists for the id, its state, completed size and total size
			// overwrite the row map. The rendering below and the map tagged on the start button
			// then see current values.
			if (map.get("downloaderId") != null && AppContentUtil.downloaders.get(map.get("downloaderId")) != null) {
				map.put("status", AppContentUtil.downloaders.get(map.get("downloaderId")).getState()+"");
				map.put("progress", AppContentUtil.downloaders.get(map.get("downloaderId")).getCompleteSize()+"");
				map.put("fileSize", AppContentUtil.downloaders.get(map.get("downloaderId")).getFileSize()+"");
			} 
			// Cleared first so a row without fileSize does not keep the size text of the row this
			// view showed before.
			content.file_size.setText(null);
			LinearLayout itemLiner = (LinearLayout)content.task_chapter_act_name.getParent().getParent();
	        if (map.get("downloaderId") != null && !"".equals(map.get("downloaderId"))) {
	        	content.task_chapter_act_name.setTextSize(14);
	        	content.task_chapter_act_name.setTranslationY(7);
	        	content.file_size.setTranslationY(7);
	            content.task_chapter_act_name.getPaint().setFakeBoldText(false);//设置字体是否粗体，
	            content.name.setTag(map.get("downloaderId"));
	            content.line_act_name.setTag("act_id="+map.get("downloaderId"));
	            content.task_chapter_act_name.setTranslationX(-8);
	            String act_nameString = map.get("name");
	            if (act_nameString != null && !"".equals(act_nameString) && act_nameString.length() > 18) {
	            	act_nameString = act_nameString.substring(0, 18)+"...";
	            }
	            content.name.setText(act_nameString);
	            content.name.setTextColor(Color.GRAY);
	            content.progressbars.setDowloadId(map.get("downloaderId"));
	            String fileSizeString = map.get("fileSize");
	            if (fileSizeString != null && !"".equals(fileSizeString)) {
	            	// Rounded to whole megabytes, so any size under 0.5 MB rounds to 0 and takes
	            	// the 0.1 MB branch.
	            	double filesize = Float.parseFloat(fileSizeString)/1024.0/1024.0;
	            	double filesizes = Math.round(filesize);
	            	if (filesize > 0) {
	            		if (filesizes > 0) {
	            			content.file_size.setText("文件大小："+filesizes+" MB");
	            		} else {
	            			content.file_size.setText("文件大小：0.1 MB");
	            		}
	            	} else {
	            		content.file_size.setText("文件大小："+"等待中");
	            	}
	            }
	            content.file_size.setVisibility(View.VISIBLE);
	            itemLiner.setBackgroundResource(R.color.white);
	        } else if (map.get("chapter_id") != null && !"".equals(map.get("chapter_id"))) {
	        	content.task_chapter_act_name.setTranslationY(20);
	        	content.task_chapter_act_name.setTextSize(15);
		        content.task_chapter_act_name.getPaint().setFakeBoldText(true);//设置字体是否粗体，
		        content.task_chapter_act_name.setTranslationX(0);
		        content.name.setTag(map.get("chapter_id"));
		        content.line_act_name.setTag("");
		        String chapter_nameString = map.get("name");
		        // Chapter names get 20 characters before the ellipsis, two more than download and
		        // task names.
		        if (chapter_nameString != null && !"".equals(chapter_nameString) && chapter_nameString.length() > 20) {
		        	chapter_nameString = chapter_nameString.substring(0, 20)+"...";
	            }
		        content.name.setText(chapter_nameString);
	        	content.name.setTextColor(AppContentUtil.COLOR_MO_LV);
	        	content.file_size.setVisibility(View.GONE);
	        	itemLiner.setBackgroundResource(R.color.white);
	        } else {
	        	// The task header is styled through name, which is the same TextView as
	        	// task_chapter_act_name.
	        	content.name.setTranslationY(13);
	        	content.name.setTextSize(17);
		        content.name.getPaint().setFakeBoldText(true);//设置字体是否粗体，
		        content.task_chapter_act_name.setTranslationX(0);
		        content.line_act_name.setTag("");
		        content.name.setTag(map.get("task_id"));
		        String task_nameString = map.get("name");
		        if (task_nameString != null && !"".equals(task_nameString) && task_nameString.length() > 18) {
		        	task_nameString = task_nameString.substring(0, 18)+"...";
	            }
	        	content.name.setText(task_nameString);
	        	content.name.setTextColor(Color.WHITE);
	        	content.file_size.setVisibility(View.GONE);
	        	itemLiner.setBackgroundResource(R.drawable.bg_header);
	        }
	        if (!"".equals(ObjectUtils.toString(map.get("downloaderId")))) {
		        if(flg || "4".equals(map.get("status"))){
		        	content.progressbars.setVisibility(View.GONE);
		            content.btn_start.setVisibility(View.INVISIBLE);
		        } else {
		        	int max = Integer.parseInt(map.get(
		                    "fileSize"));
		            int progress = Integer.parseInt(map.get(
		                    "progress"
		            ));
		            content.progressbars.setMax(max);
		            content.progressbars.setProgress(progress);
		            content.progressbars.setDowloadId(map.get("downloaderId"));
		            content.progressbars.setOver_getfile_size_type(AppContentUtil.DownFileSizeTypeMap.get(map.get("downloaderId")));
		            // The row map, already refreshed from its Downloader above, travels with the
		            // start button as its tag.
		            content.btn_start.setTag(map);
		            content.btn_start.setVisibility(View.VISIBLE);
		            content.progressbars.setVisibility(View.VISIBLE);
		            content.progressbars.setVisibility(View.VISIBLE);
		            AppContentUtil.ProgressBars.put(map.get("downloaderId"), content.progressbars);
		       		if (AppContentUtil.DOWNLOADING == Integer.parseInt(map.get("status"))) {
		       			content.btn_start.setVisibility(View.INVISIBLE);
		       			content.progressbars.setOnClickListener(new ProgressOnClickListener(map.get("downloaderId"),content.btn_start));
		       		} else {
		       			// Clearing the listener keeps a recycled bar from pausing the download it
		       			// showed before.
		       			content.progressbars.setOnClickListener(null);
		       		}
		       		// The bar's tag is set to the current progress as an Integer, replacing any
		       		// earlier tag.
		       		content.progressbars.setTag(progress);
		        }
	        } else {
	        	// Rows without a download id hide the bar and button that a recycled view may
	        	// still show.
	        	content.progressbars.setVisibility(View.GONE);
	        	content.btn_start.setVisibility(View.INVISIBLE);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return newList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Returns the cached bitmap, or null while it is still loading. A cache miss starts one loader
	 * thread for that key.
	 */
	private Bitmap getBitMap(final String image) {
		Bitmap bitmap = null;
		if (imgCache.containsKey(image)) {
			bitmap = imgCache.get(image);
		} else {
			// The null placeholder makes containsKey true, so later calls for the same key start
			// no second thread. A failed fetch also stays cached as null and is not retried.
			imgCache.put(image, null);
			Thread send = new Thread() {
				public void run() {
					Bitmap map = getBitMapByUrl(image);
					imgCache.put(image, map);
					// The refresher is posted only after the bitmap is stored, so the redraw it
					// triggers finds the cache filled.
					handler.post(refresher);
				}
			};
			send.start();
		}
		return bitmap;
	}
	/**
	 * Fetches and decodes an image on the calling thread. Any failure yields null: a malformed
	 * URL, a network error, or NetworkOnMainThreadException when called on the main thread.
	 */
	public Bitmap getBitMapByUrl(String fileImgUrl) {
		Bitmap bitmap = null;
		URL fileUrl;
		InputStream is = null;
		try {
			fileUrl = new URL(fileImgUrl);
			HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally, so it is released on both success and failure.
			try {
				if(null!=is){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	} 
}
