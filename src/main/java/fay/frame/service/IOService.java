/*
 * Static helpers move bytes and text between the app and several stores: a private
 * SharedPreferences file, app-private files, bundled assets, external storage and HTTP servers.
 * Most methods catch their own exceptions, log them and return null or nothing, so callers test
 * results instead of catching; net_byte and readInputStream are the public ones that let
 * exceptions escape. The form-POST helpers all go through the private post method, which UTF-8
 * form-encodes a parameter map, sends it, and passes a 200 response to an Executer that decides
 * whether the caller gets a stream, bytes or text; any other status yields null. Methods that need
 * an Android context all reach it through S.context.
 */
package fay.frame.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;

import fay.frame.debug.Debug;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class IOService {
	/* 本地化存储
	 * SharedPreferences为本地存储的一种
	 */
	private static final String SP_NAME = "GJT_SHARE";

	public static void sp_save(String key, String info) {
		SharedPreferences settings = S.context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		// getSharedPreferences
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, info);
		// commit writes synchronously, so the value is persisted before this method returns.
		editor.commit();
		Debug.out("SharedPreferences save: " + key + " : " + info);
	}

	/**
	 * 从Uri中获得一个流
	 * @param uri
	 * @return
	 */
    public static InputStream uri(Uri uri){
    	// Null means the resolver could not open the uri; a non-null stream belongs to the caller,
    	// who must close it.
    	InputStream inputStream = null;
    	try {
			inputStream = S.context.getContentResolver().openInputStream(uri);
		} catch (Exception e) {
			Debug.out(e);
		}
    	return inputStream;
    }

	public static String sp_load(String key) {
		SharedPreferences mySharedPreferences = S.context
				.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// The value is fetched twice, once for the log and once for the result; a missing key
		// gives null both times.
		Debug.out("SharedPreferences load: " + key + "-"+ mySharedPreferences.getString(key, null));
		return mySharedPreferences.getString(key, null);
	}

	/** 清除SP存储的数据 */
	public static void sp_clearAll() {
		SharedPreferences mySharedPreferences = S.context
				.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 应用存于本地手机总的文件管理，，
	 * 
	 * @param sFileName
	 *            ： 文件名，读标识
	 * @return ：data数据
	 */
	public static byte[] file_load(String sFileName) {
		if (null== sFileName) {
			return null;//判空,提前返回.规避下方代码的嵌套
		}
		FileInputStream in = null;
		byte[] data = null;
		try {
			in = S.context.openFileInput(sFileName);
			if (null == in) { // 异常:找不到指定文件不符合指定内容
				return null;
			} else {
				// available() is taken as the file size for a single read; an empty file gives a
				// zero-length array, not null.
				data = new byte[in.available()];
				in.read(data);
			}
		} catch (Exception e) {
			Debug.out(e);
			// Any failure, including a missing file, returns null, and the finally block still
			// closes the stream.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Debug.out(e);
				}
			}
		}
		// new String(data) uses the platform default charset only for the log; the returned bytes
		// are untouched.
		Debug.out("数据读取： " + sFileName + "== " + new String(data));
		return data;

	}

	/**
	 * 应用本地文件管理：文件写入
	 * 
	 * @param sFileName
	 *            ：文件名，写标识
	 * @param data
	 *            ：数据
	 * @param ifOverWrite
	 *            ：replace or append
	 */
	public static void file_save(String sFileName, byte[] data, boolean ifOverWrite) {
		DataOutputStream os = null;
		FileOutputStream fos = null;
		try {
			// true opens with MODE_PRIVATE, which truncates the file; false uses MODE_APPEND so
			// data goes after the existing content.
			if (ifOverWrite == true) {
				fos = S.context.openFileOutput(sFileName,
						Context.MODE_PRIVATE);
			} else {
				fos = S.context.openFileOutput(sFileName,
						Context.MODE_APPEND);
			}
			os = new DataOutputStream(fos);
			os.write(data);
		} catch (Exception e) {
			Debug.out("195 IO: " + e);
			// The return still runs the finally block, so both streams are closed, but the success
			// log below is skipped.
			return;
		} finally {
			try {
				if (os != null) {
					// Closing os also closes fos beneath it; the second close on an already closed
					// FileOutputStream has no effect.
					os.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				Debug.out("207 IO: " + e);
			}

		}
		Debug.out("数据存储：向" + sFileName + "中存储了" + new String(data));
	}

	/**
	 * 从assets中写入流,需要进行关闭操作
	 * 
	 * @param sFileName
	 *            ：文件名，相对路径
	 * @return ：读取到的内容
	 */
	public static InputStream ass_load_inputstream(String sFileName) {
		// Null means the asset could not be opened; a returned stream must be closed by the
		// caller.
		AssetManager am = S.context.getAssets();
		InputStream in = null;
		try {
			in = am.open(sFileName);
		} catch (IOException e) {
			Debug.out(e);
		}
		return in;
	}
	
	/**
	 * 采用快捷方式从assets中读取数据
	 * 
	 * @param sFileName
	 *            ：文件名，相对路径
	 * @return ：读取到的内容
	 */
	public static String ass_load(String sFileName) {
		String sData = null;
		//========================ass写流=====================
		InputStream in = ass_load_inputstream(sFileName);
		//=====================================================
		if (in == null) {
			return null;//判空,提前返回.规避下方代码的嵌套
		}

		DataInputStream is = null;

		try {
			is = new DataInputStream(in);
			// readUTF expects a two-byte big-endian length followed by modified UTF-8, so only
			// assets written that way (for example by DataOutputStream.writeUTF, up to 65535
			// bytes) read correctly; otherwise the exception is logged and null is returned.
			sData = is.readUTF();

		} catch (Exception e) {
			Debug.out(e.getMessage());
		} finally {
			if(in!=null && is!=null){
				try {
					in.close();
					is.close();
				} catch (IOException e) {
					Debug.out(e);
				}//处理异常
			}
		}
		return sData;
	}

	/**
	 * 写入SD卡根目录下的zip.data
	 * 
	 * @param data
	 *            字节数据
	 */
	public static void sdCard_write(byte[] data) {
		// Without mounted external storage nothing is written and the caller gets no signal.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return;
		}
		File sdCardDir = Environment.getExternalStorageDirectory();
		// 通过getExtemalStorageDirectory()方法 来获取外部存储器的目录
		File saveFile = new File(sdCardDir, "zip.data");
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(saveFile);
			outStream.write(data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 写入SD卡
	 * 
	 * @param data
	 *            字节数据
	 * @param path
	 *            保存路径
	 * @param sFileName
	 *            文件名，
	 */
	public static void sdCard_write(byte[] data, String path, String sFileName) {
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return;
		}
		
		File sdCardDir = null;       // 文件的路径
		File savePathFile = null;    // 保存路径
		File saveFile = null;        // 保存的文件
		FileOutputStream outStream = null;
		
		sdCardDir = new File(path);   // 文件的路径
		saveFile = new File(sdCardDir, sFileName);	 
		// mkdirs creates every missing parent; if it fails, the FileOutputStream below throws and
		// the exception is only logged.
		if (!sdCardDir.exists()) {
			sdCardDir.mkdirs();
		}
		if (!saveFile.exists()) {
			try {
				saveFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		saveFile = new File(sdCardDir, sFileName);

		try {
			// Opened without append, so any existing content of the file is replaced by data.
			outStream = new FileOutputStream(saveFile);
			outStream.write(data);
		} catch (FileNotFoundException e) {
			Debug.out(e);
		} catch (Exception e) {
			Debug.out(e);
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 获取网络文件保存到sd卡
	public static File net_getFile(String strPath, String name, String extentsName) {
		File file = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = net_inputstream(strPath, null);
			// createTempFile puts a generated unique part between name and suffix, so the defaults
			// give a file like temp<digits>.dat in /sdcard/APK; that directory must already exist
			// or an IOException sends control to the catch.
			file = File
					.createTempFile(name, "." + extentsName, new File("/sdcard/APK"));
			fos = new FileOutputStream(file);
			byte[] buf = new byte[1280];
			int j = 0;
			// If net_inputstream returned null after a non-200 status or a failure, this read
			// throws a NullPointerException, and the catch deletes the just-created file and
			// returns null.
			while ((j = is.read(buf)) > 0) {
				fos.write(buf, 0, j);
			}
			if (is != null) {
				is.close();
			}
			fos.flush();
		} catch (Exception e) {
			Debug.out(e.getMessage());
			// A failed download leaves no partial file behind.
			if (file != null) {
				file.delete();
			}
			file = null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				Debug.out(e);
			}
		}
		return file;
	}
	
	/**
	 * Downloads with prefix temp and suffix dat; the empty parameter map means the POST carries no
	 * form fields.
	 */
	public static File net_getFile(String strPath) {
		return net_getFile(strPath, "temp", "dat");
	}

	/** 获得网络图片 */
	public static Bitmap net_Bitmap(String url) {
		Bitmap bitmap = null;
		if (url == null || url.length() < 1) {
			return bitmap;//非法的url，提前返回
		}
		
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = null;

			try {
				// A new DefaultHttpClient is made per call; network failures return null before
				// any status is read.
				httpResponse = httpClient.execute(httpGet);
			} catch (ClientProtocolException e) {
				Debug.out(e);
				return bitmap;
			} catch (IOException e) {
				Debug.out(e);
				return bitmap;
			}
	
			InputStream is = null;//在此处声明,在下面代码块记得关闭
			// 请求成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					is = httpResponse.getEntity().getContent();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] b = new byte[1024];
					int count = 0;
					while ((count = is.read(b)) > 0) {
						Log.w("tag", url+"==>"+count);
						out.write(b, 0, count);
					}
					byte[] data = out.toByteArray();
					// decodeByteArray returns null for bytes that are not a decodable image, so
					// null can mean a failed request or bad data.
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (IllegalStateException e) {
					Debug.out(e);
				} catch (IOException e) {
					Debug.out(e);
				}finally{
					if(is!=null){
						try {
							is.close();
						} catch (IOException e) {
							Debug.out(e);
						}
					}//对资源进行关闭操作
				}
	
			} else {
				Debug.out(httpResponse.getStatusLine().getStatusCode());
			}
		return bitmap;
	}

	/**
	 * 向服务器发送数据。。。
	 * @param url ：服务器地址
	 * @param data：发送数据和接受数据
	 * @return 返回值
	 */
	public static String net_senddata(String url, byte[] data) {   
		URL Url;// 请求的url
		HttpURLConnection httpConn;// 网络连接
		// Every failure path returns null instead, so an empty string here means the server
		// actually sent an empty string.
		String pageData = "";// 服务器返回的数据
		DataInputStream in = null;
		OutputStream out = null;
		try {
			Debug.out(url);
			// isNetworkUrl accepts http and https addresses; anything else returns null without
			// connecting.
			if (URLUtil.isNetworkUrl(url)) {// 判断是否是合法的网络地址
				
				Url = new URL(url);
				
				URLConnection connection = Url.openConnection();
				httpConn = (HttpURLConnection) connection;

				httpConn.setDoOutput(true);  
				httpConn.setDoInput(true);
				httpConn.setUseCaches(false);
				
				// Connect and read are each limited to 5000 ms; a timeout throws into the outer
				// catch and returns null.
				httpConn.setReadTimeout(5000);
				httpConn.setConnectTimeout(5000);
				
				httpConn.connect();

				// 步骤一：向服务器端请求数据
				out = httpConn.getOutputStream();
				out.write(data);
				out.flush();
				
				// 步骤二：获得状态值
				int code = httpConn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					// 步骤三：读出返回的数据信息
					in = new DataInputStream(httpConn.getInputStream());// 获取返回值
					try {
						// The reply must be a two-byte length followed by modified UTF-8; only
						// that first string is returned.
						pageData = in.readUTF();
						Debug.out(pageData);
					} catch (IOException e) {
						Debug.out(e);
						return null;
					}
				}
				else{
					Debug.out(" code: " + code);
					return null;
				}
			}
			else{
				Debug.out("urlFormat wrong");
				return null;
			}
		} catch (Exception e) {
			Debug.out("IO.java 414");
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return pageData;

	}

	
	/**
	 * Each map entry becomes one form field, with values turned into strings by toString, so
	 * {id=7} is sent as id=7; a null map sends an empty form. Only the connection timeout of 15000
	 * ms is set here. The executer runs only on status 200 and gets the response with its entity
	 * still unread.
	 */
	private static <T> T post(String url, Map<String, Object> param, Executer<T> executer) throws ClientProtocolException, IOException{
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if(param != null) {
			for (Map.Entry<String, Object> entry : param.entrySet()) {
				nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString()));
		    }
		}
		HttpEntity httpEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
		httpPost.setEntity(httpEntity);
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		return httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? executer.execute(httpResponse) : null;
	}
	
	/**
	 * Turns a 200 response into the caller's result type; each public net_ method supplies its
	 * own.
	 */
	private interface Executer<T>{
		T execute(HttpResponse httpResponse) throws IllegalStateException, IOException;
	}
	
	
	public static InputStream net_inputstream_available(String path, final Map<String, Object> map) {
		InputStream result = null;
		try {
			result = post(path,map, new Executer<InputStream>() {

				@Override
				public InputStream execute(HttpResponse httpResponse)
						throws IllegalStateException, IOException {
					// The caller's map is reused as output: after sending, it is cleared and given
					// one "length" entry, the entity's Content-Length as a Long, which is -1 when
					// unknown. The map must be mutable; a null map makes this line throw, which is
					// caught below and gives null. On a non-200 status the map is left as sent.
					map.clear();
					map.put("length", httpResponse.getEntity().getContentLength());
					return httpResponse.getEntity().getContent();
				}
			});
		} catch (Exception e) {
			Debug.out("IO 629" + e);// 执行到此处会出错
		}
		return result;
	}
	
	/**
	 * Returns the still-open entity stream of a 200 response, or null on any other status or
	 * failure; the caller must read and close it.
	 */
	public static InputStream net_inputstream(String path, Map<String, Object> param){
		InputStream result = null;
		try {
			result = post(path, param, new Executer<InputStream>() {					
				@Override
				public InputStream execute(HttpResponse httpResponse)
						throws IllegalStateException, IOException {
					return httpResponse.getEntity().getContent();
				}
			});
		} catch (Exception e) {
			Debug.out("IO 629" + e);// 执行到此处会出错
		}
		return result;
	}
		
	/**
	 * Unlike its siblings it passes ClientProtocolException and IOException to the caller, while a
	 * non-200 status still gives null; the entity is read fully into memory.
	 */
	public static byte[] net_byte(String path, Map<String, Object> param) throws ClientProtocolException, IOException{
		return post(path, param, new Executer<byte[]>() {

			@Override
			public byte[] execute(HttpResponse httpResponse)
					throws IllegalStateException, IOException {
				return EntityUtils.toByteArray(httpResponse.getEntity());
			}
		});		
	}
	
	public static String net_String(String path, Map<String, Object> param) {
		String result = null;
		try {
			result =post(path, param, new Executer<String>() {
				@Override
				public String execute(HttpResponse httpResponse)
						throws IllegalStateException, IOException {
					// EntityUtils.toString uses the charset the response declares and falls back
					// to ISO-8859-1 when none is given.
					return EntityUtils.toString(httpResponse.getEntity());
				}
			});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	* 通过url返回字节数组
	* @param url
	* @return byte[]
	*/
	public static byte[] getByteByUrl(String url){
		byte[] data = null;
		HttpURLConnection conn = null;
	    try{
	        // A plain GET; any failure, including an error status that makes getInputStream throw,
	        // leaves data null.
	        URL fileUrl = new URL(url);
	        conn = (HttpURLConnection)fileUrl.openConnection();
	        conn.setDoInput(true); //设置是否用于输入
	        conn.connect();
	        InputStream is = conn.getInputStream();
	        data = readInputStream(is);
	        is.close();
	    }catch(Exception e){
	        e.printStackTrace();
	    }finally{
	        // Disconnecting also closes a stream left open by a failed read.
	        if (conn != null) conn.disconnect();
	    }
	    return data;
	}

	/**
	* 从输入流中获取字节数组
	* @param inStream
	* @return 字节数组
	* @throws Exception
	*/
	public static byte[] readInputStream(InputStream inStream) throws Exception{ 
	// Reads until read returns -1 and then closes the stream, so callers must not reuse it; a
	// 2500-byte stream is copied as 1024, 1024 and 452 bytes.
	ByteArrayOutputStream outStream = new ByteArrayOutputStream(); 
	byte[] buffer = new byte[1024]; 
	int len = -1; 
	while( (len=inStream.read(buffer)) != -1){ 
	outStream.write(buffer, 0, len); 
	}
	inStream.close();
	return outStream.toByteArray();
	}


	/**
	 * 本地图片显示 Bitmap 格式
	 * @param url：图片绝对路径。
	 * @return ：返回要显示的图片BitMap格式。
	 */
	public static Bitmap getLocalBitmap(String url) {
		// url is a filesystem path; a missing file throws FileNotFoundException, caught as an
		// IOException, so null is returned, and decodeStream also returns null for data that is
		// not an image.
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
