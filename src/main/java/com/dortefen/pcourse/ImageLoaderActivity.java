/*
 * Fetches a comma-separated list of image URLs on a background thread into a per-course cache
 * folder, then tells the page about each one through window.loadImgOk(name, path). Files already
 * cached are reported at once. The rest go through getImageURI, which downloads them and reports
 * the saved path, or an empty path on any failure. All page calls are posted to the static
 * handler.
 */
package com.dortefen.pcourse;

import android.os.Environment;
import android.os.Handler;

import com.download.utils.AppContentUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoaderActivity {
	/**
	 * Bound to the looper of the thread that first loads this class, so loadUrl runs on that
	 * thread and not on the worker.
	 */
	static Handler handler = new Handler();
	public static void getImageLoader(final String imgs, final String termcourse_id) {

		new Thread() {
			public void run() {
				try {
					File imgCache = new File(Environment.getExternalStorageDirectory()
							, "/xuexipingtai/"+termcourse_id+"/imgcache");
					File cacheRoot = new File(Environment.getExternalStorageDirectory(), "xuexipingtai");
					// A termcourse_id such as "../x" resolves outside cacheRoot and stops the
					// whole batch before any folder is made.
					if (!isInside(cacheRoot, imgCache)) {
						throw new IOException("Invalid cache directory: " + termcourse_id);
					}
					
					if (!imgCache.exists()) {
						imgCache.mkdirs();
					}
					
					String[] imgStrs =  imgs.split(",");
					for (int i = 0; i < imgStrs.length; i++) {
						final String path= imgStrs[i];
						String name = path.substring(path.lastIndexOf("/"));	
						// 文件名没有扩展名时取整个文件名
						int end = path.lastIndexOf(".") > path.lastIndexOf("/") ? path.lastIndexOf(".") : path.length();
						final String imgName= path.substring(path.lastIndexOf("/")+1,end);
					
						File file = new File(imgCache, name);
						if (file.exists() && isInside(imgCache, file)) {
							// 已缓存，直接通知页面
							final String imgPath = file.getPath();
							handler.post(new Runnable() {

 
								@Override
								public void run() {
									AppContentUtil.appwView.loadUrl("javascript:window.loadImgOk('" + imgName + "','"
											+  imgPath + "');");
									
								}
							});
						}else{
							getImageURI(imgName, path, imgCache);
						}
	
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
	 		
			}
		}.start();

	}
	
	private static boolean isInside(File base, File file) throws IOException {
		// The separator is appended so that a sibling such as "imgcache2" does not pass as inside
		// "imgcache".
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	public static void getImageURI(final String imgName,final String path,final File cache) throws Exception {
		 
		try {
			
			String name = path.substring(path.lastIndexOf("/"));			
			File file = new File(cache, name);
			if (!isInside(cache, file)) {
				throw new IOException("Invalid image name: " + name);
			}
			// An existing file is left alone, and nothing is posted for it.
			if (!file.exists()) {
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len = 0;
					try {
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
					} finally {
						is.close();
						fos.close();
						conn.disconnect();
					}
					
					final String imgPath = file.getPath();
					handler.post(new Runnable() {
 
						@Override
						public void run() {
							AppContentUtil.appwView.loadUrl("javascript:window.loadImgOk('" + imgName + "','"
									+  imgPath + "');");
							
						}
					});
				
	 
	

				}else{
					// A non-200 reply reports the image with an empty path, so the page still
					// hears about it.
					handler.post(new Runnable() {
 
						@Override
						public void run() {
							AppContentUtil.appwView.loadUrl("javascript:window.loadImgOk('" + imgName + "','"
									+  "" + "');");
							
						}
					});
				}
			}

		} catch (Exception e) {
			handler.post(new Runnable() {
 
				@Override
				public void run() {
					AppContentUtil.appwView.loadUrl("javascript:window.loadImgOk('" + imgName + "','"
							+  "" + "');");
					
				}
			});
			e.printStackTrace();
		}
	}
	
	
}
