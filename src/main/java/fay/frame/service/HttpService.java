/*
 * Wraps Apache HttpClient to send GET and POST requests whose parameters travel in the URL query
 * string, and converts the replies to text, JSON objects or maps. For POST, doPostByString calls
 * getInputStream, which opens the request and hands back a map holding the client and the body
 * stream; doPostByString then reads the stream and shuts the client down. GET is opened, read and
 * closed inside doGetByString alone. For downloads, setHttpHeader stores a per-thread start offset
 * that getDownLoadInputStream uses once, and the caller must read and close what it returns. Each
 * call builds its own client with the retry handler and one of two timeout sets.
 */
package fay.frame.service;

import fay.frame.debug.Debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpService {
	/**
	 * Seconds, multiplied by 1000 in createLoginHttpParams, giving 10,000 ms for both the connect
	 * and the read timeout.
	 */
	private static final int LOGIN_TIMEOUT = 10;
	/**
	 * Seconds, used only for the connect timeout in createHttpParams (30,000 ms); the read timeout
	 * there is set separately.
	 */
	private static final int TIMEOUT = 30;
	// 默认编码方式
	public static final String DEFAULT_CONTENT_TYPE = "UTF-8";

	/**
	 * Keys of the maps returned by the stream methods: KEY_CLIENT holds the HttpClient whose
	 * connection manager must be shut down after reading, KEY_INPUTSTREAM holds the response body,
	 * and KEY_LENGTH (downloads only) holds the body length as a Long.
	 */
	public static final String KEY_CLIENT = "KEY_CLIENT";
	public static final String KEY_INPUTSTREAM = "KEY_INPUTSTREAM";
	public static final String KEY_LENGTH = "KEY_LENGTH";

	/**
	 * PostjSon 返回jSon
	 * 
	 * @param httpUrl
	 * @param formMap
	 * @return JSONObject
	 */
	public static JSONObject doPostByJson(String httpUrl,
			Map<String, String> formMap) {
		// Yields null, never an empty object, on failure, a non-200 status or an empty body,
		// because doPostByString returns null in all those cases.
		return getJsonObject(doPostByString(httpUrl, formMap, ""));

	}

	/**
	 * PostjSon 返回jSon
	 * 
	 * @param httpUrl
	 * @return
	 */
	public static JSONObject doPostByJson(String httpUrl) {
		return getJsonObject(doPostByString(httpUrl, ""));

	}

	/**
	 * Getjson 返回jSon
	 */
	public static JSONObject doGetByJson(String httpUrl,
			Map<String, String> formMap) {
		// Unlike the POST variants, a failure here gives an empty JSONObject, because
		// doGetByString returns "" and getJsonObject maps "" to an empty object.
		return getJsonObject(doGetByString(httpUrl, formMap, ""));

	}

	/**
	 * Getjson 返回jSon
	 */
	public static JSONObject doGetByJson(String httpUrl) {
		// With a null map, getUrl appends a bare "?" to the URL.
		return getJsonObject(doGetByString(httpUrl, null, ""));

	}

	/**
	 * PostString
	 */
	public static String doPostByString(String httpUrl,
			Map<String, String> formMap) {
		return doPostByString(httpUrl, formMap, "");
	}

	public static String doPostByString(String httpUrl,
			Map<String, String> formMap, String content) {
		// Stays null when no stream came back or the body is empty, so this method never returns
		// "".
		String resultMessage = null;
		HashMap<String, Object> hashMap = getInputStream(httpUrl, formMap,
				content);
		if (hashMap != null) {
			InputStream inputStream = (InputStream) hashMap.get(KEY_INPUTSTREAM);
			if (inputStream != null) {
				// 读取响应数据
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				StringBuilder builder = new StringBuilder();
				String str = null;
				try {
					// readLine drops line breaks, so a body "a\nb" becomes "ab"; bytes are decoded
					// with the platform default charset, not the content argument.
					while ((str = reader.readLine()) != null) {
						builder.append(str);
					}
				} catch (IOException e) {
					Debug.out(e);
				} finally {
					// This finally does the cleanup that getInputStream leaves to its caller: it
					// shuts down the client's connection manager, clears the map, then closes the
					// stream.
					if (hashMap != null && hashMap.containsKey(KEY_CLIENT)) {
						HttpClient client = (HttpClient) hashMap
								.get(KEY_CLIENT);
						client.getConnectionManager().shutdown();
						hashMap.clear();
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (builder.length() >= 1) {
					resultMessage = builder.toString();
				}
			}
		}
		return resultMessage;
	}

	public void addPaginationToParameter(String url) {

	}

	/**
	 * POST <br/>
	 * 使用方法:<br/>
	 * <br/>
	 * 1 加入Post_URL<br/>
	 */
	public static String doPostByString(String httpUrl) {
		return doPostByString(httpUrl, "");
	}

	/**
	 * POST <br/>
	 * 使用方法:<br/>
	 * <br/>
	 * 1 加入Post_URL<br/>
	 * 2 加入ContentType<br/>
	 */
	public static String doPostByString(String httpUrl, String contentType) {
		// contentType becomes the charset in the Content-Type header; "" falls back to UTF-8
		// inside getInputStream.
		return doPostByString(httpUrl, null, contentType);
	}

	/**
	 * GET <br/>
	 * 使用方法:<br/>
	 * 1 加入Post_URL<br/>
	 * 2 加入ContentType<br/>
	 * 3 加入Hash_Map<br/>
	 */
	public static String doGetByString(String httpUrl,
			Map<String, String> formMap, String contentType) {
		String resultMessage = "";
		// contentType must not be null, since equals is called on it; "" selects UTF-8.
		if (contentType.equals("")) {
			contentType = DEFAULT_CONTENT_TYPE;
		}
		HttpClient httpClient = new DefaultHttpClient();
		// The URL is built before the http check; a null map gives the URL plus "?".
		String url = getUrl(httpUrl, formMap);
		HttpGet httpGet = new HttpGet(url);
		httpGet.addHeader("Content-Type", "text/html;charset=" + contentType);
		// 定义请求结果
		HttpResponse response = null;
		InputStream inputStream = null;
		// 判断Url是否正确 截取http字样
		if (httpUrl != null && httpUrl.startsWith("http")) {
			// 创建Http请求参数
			HttpParams params = createHttpParams();
			// 使用ApacheHttpClient请求
			httpClient = new DefaultHttpClient(params);
			// DefaultHttpClient is an AbstractHttpClient, and the cast is needed to install the
			// retry handler.
			AbstractHttpClient client = (AbstractHttpClient) httpClient;
			client.setHttpRequestRetryHandler(getMyRetryHandler());
			try {
				// 执行请求
				response = httpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();
				// 得到status
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				// 200的时候表示请求成功
				if (statusCode == HttpStatus.SC_OK) {
					inputStream = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));
					String readLine = null;
					// 读取返回的信息
					while ((readLine = reader.readLine()) != null) {
						// Lines are joined with no separator, as in doPostByString.
						resultMessage += readLine;
					}
				}
			} catch (ClientProtocolException e) {
				// 打印异常信息
				Debug.out(e);

			} catch (IOException e) {
				Debug.out(e);
			} finally {
				// The connection manager is shut down before the stream is closed.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Returns "" for a URL not starting with "http", for a non-200 status, and for any I/O
		// failure.
		return resultMessage;
	}

	/**
	 * GET <br/>
	 * 使用方法:<br/>
	 * 1 加入Post_URL<br/>
	 */
	public static String doGetByString(String httpUrl) {
		return doGetByString(httpUrl, null, "");
	}

	/**
	 * GET <br/>
	 * 使用方法:<br/>
	 * 1 加入Post_URL<br/>
	 * 2 加入Hash_Map<br/>
	 */
	public static String doGetByString(String httpUrl,
			Map<String, String> formMap) {

		return doGetByString(httpUrl, formMap, "");
	}

	/**
	 * getUrl
	 * 
	 * @param httpUrl
	 * @param parameters
	 * @return String
	 */
	public static String getUrl(String httpUrl, Map<String, String> parameters) {
		StringBuffer params = new StringBuffer();
		params.append("?");
		try {
			// A null map throws here and is caught below, so the result is just httpUrl plus "?";
			// a failure partway keeps the pairs already appended.
			Set<?> set = parameters.entrySet();
			Iterator<?> iter = set.iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Entry<String, String> element = (Map.Entry<String, String>) iter
						.next();
				if (element.getValue() != null) {
					params.append(element.getKey().toString());
					params.append("=");
					// Values are always encoded as GBK, whatever charset the request header names.
					params.append(URLEncoder.encode(element.getValue()
							.toString(), "GBK"));
					params.append("&");
				}
			}
		} catch (Exception e) {
			Debug.out(e);
		}
		return httpUrl + params.toString();
	}

	/**
	 * getJsonObject
	 * 
	 * @param jsonObject
	 * @return JSONObject
	 */
	public static JSONObject getJsonObject(String jsonObject) {
		// An empty string gives an empty object, and null or unparsable text gives null. Callers
		// must handle both.
		JSONObject jsonData = null;
		if ("".equals(jsonObject)) {
			jsonData = new JSONObject();
		} else if (jsonObject != null) {
			try {
				jsonData = new JSONObject(jsonObject);
			} catch (JSONException e) {
				Debug.out(e);
			}
		}
		return jsonData;
	}

	/**
	 * setJSONObject
	 * 
	 * @param jsonData
	 * @param httpPost
	 *            void
	 */
	public static void setJSONObject(JSONObject jsonData, HttpPost httpPost) {
		StringEntity params;
		try {
			// Sends the JSON text as application/json in UTF-8 and replaces any entity already
			// set; only the encoding exception is caught, so a null jsonData throws.
			params = new StringEntity(jsonData.toString(), "application/json",
					DEFAULT_CONTENT_TYPE);
			// 设置到请求的的表单数据
			httpPost.setEntity(params);
		} catch (UnsupportedEncodingException e) {
			Debug.out(e);
		}
	}

	/**
	 * 初始化重试机制
	 * 
	 * @return HttpRequestRetryHandler
	 */
	public static HttpRequestRetryHandler getMyRetryHandler() {
		return new HttpRequestRetryHandler() {
			@Override
			public boolean retryRequest(IOException exception,
					int executionCount, HttpContext context) {
				// Retries only while executionCount is below 5: it always retries on
				// NoHttpResponseException, never on an SSL handshake failure, and otherwise
				// retries only requests without a body.
				if (executionCount < 5) {
					// NoHttpResponseException表示没有返回响应 进行重试
					if (exception instanceof NoHttpResponseException) {
						return true;
					}// SSLHandshakeException 不重试
					else if (exception instanceof SSLHandshakeException) {
						return false;
					}
					HttpRequest request = (HttpRequest) context
							.getAttribute(ExecutionContext.HTTP_REQUEST);
					// HttpPost encloses an entity, so the POSTs here are retried only on
					// NoHttpResponseException, while GETs are also retried on other I/O errors.
					if (!(request instanceof HttpEntityEnclosingRequest)) {
						return true;
					}
				}
				return false;
			}
		};
	}

	/**
	 * 获取不同的数据
	 * 
	 * @return ResponseHandler<String>
	 */
	public static ResponseHandler<String> getResponseEntity() {
		return new ResponseHandler<String>() {

			@Override
			public String handleResponse(HttpResponse response)
					throws ClientProtocolException, IOException {
				// 获得响应的实体对象
				HttpEntity entity = response.getEntity();
				// Returns null when the response has no entity; otherwise EntityUtils reads the
				// whole body into a string.
				return entity != null ? EntityUtils.toString(entity) : null;
			}
		};
	}

	/**
	 * 创建HttpParams以用来设置HTTP参数
	 * 
	 * @return
	 */
	public static final HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();
		// 连接超时和响应超时
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams
				.setConnectionTimeout(params, TIMEOUT * 1000);
		// 300 * 10000 = 3,000,000 ms, which is a 50-minute read timeout, not 300 seconds.
		HttpConnectionParams.setSoTimeout(params, 300 * 10000);
		return params;
	}
	public static final HttpParams createLoginHttpParams() {
		final HttpParams params = new BasicHttpParams();
		// 连接超时和响应超时
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params,
				1000*LOGIN_TIMEOUT);
		// Both timeouts are 10 * 1000 = 10,000 ms, so a slow login fails far sooner than a normal
		// request.
		HttpConnectionParams.setSoTimeout(params, 1000*LOGIN_TIMEOUT);
		return params;
	}

	/**
	 * 将JSON数组字符串转化为List<Map<String, String>>
	 * 
	 * @param jsonString
	 */
	public static List<Map<String, String>> getList(String jsonString) {
		List<Map<String, String>> list = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			// The list stays null if the array text does not parse; an error after that returns
			// the elements converted so far, and getJSONObject throws on any element that is not
			// an object.
			list = new ArrayList<Map<String, String>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Each element is turned back into text and reparsed by getMap, whose null result
				// would be added as is.
				list.add(getMap(jsonObject.toString()));
			}
		} catch (Exception e) {
			Debug.out(e);
		}
		return list;
	}

	/**
	 * 将JSON字符串转换为Map<String, String>
	 * 
	 * @param jsonString
	 */
	public static Map<String, String> getMap(String jsonString) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			@SuppressWarnings("unchecked")
			Iterator<String> keyIter = jsonObject.keys();
			String key;
			Object value;
			Map<String, String> valueMap = new HashMap<String, String>();
			while (keyIter.hasNext()) {
				key = keyIter.next();
				value = jsonObject.get(key);
				// Every value is stringified: numbers become their text, nested objects and arrays
				// become JSON text, and a JSON null becomes "null".
				valueMap.put(key, value.toString());
			}
			return valueMap;
		} catch (JSONException e) {
			Debug.out(e);
		}
		// Reached only when the text does not parse as a JSON object.
		return null;
	}

	/**
	 * 根据所需要的字符串信息获取值
	 */
	public static List<Map<String, String>> getContactInfo(String url,
			Map<String, String> formMap, String jObjType, String[] jObjString) {
		JSONObject jsonObject = HttpService.doPostByJson(url, formMap);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			// A null reply from doPostByJson makes this throw, which is caught below, so the
			// result is an empty list.
			JSONArray array = (JSONArray) jsonObject.get(jObjType);
			for (int i = 0; i < array.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jObj = (JSONObject) array.get(i);
				for (int j = 0; j < jObjString.length; j++) {
					// getString throws when a listed key is missing, which ends the whole loop:
					// finished maps are kept and the current one is dropped.
					String value = jObj.getString(jObjString[j]);
					map.put(jObjString[j], value);
				}
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 返回　文件流
	 */
	public static HashMap<String, Object> getInputStream(String httpUrl) {
		// A null type falls back to UTF-8 in the three-argument overload.
		return getInputStream(httpUrl, null, null);
	}
	public static HashMap<String, Object> getLoginInputStream(String httpUrl) {
		// Same as getInputStream but with the 10-second login timeouts.
		return getLoginInputStream(httpUrl, null, null);
	}

	public static HashMap<String, Object> getInputStream(String httpUrl,
			Map<String, String> formMap) {
		return getInputStream(httpUrl, formMap, null);
	}
	public static HashMap<String, Object> getLoginInputStream(String httpUrl,
			Map<String, String> formMap,String type) {
		// HashMap 用于存储
		HashMap<String, Object> hashMap = null;
		if (type == null || "".equals(type)) {
			type = DEFAULT_CONTENT_TYPE;
		}
		// 创建httpClient
		HttpClient httpClient = null;
		// 创建post请求对象
		HttpPost httpPost = null;
		// 定义请求结果
		HttpResponse response = null;
		int statusCode = 0;
		// 判断Url是否正确 截取http字样
		if (httpUrl != null && httpUrl.startsWith("http")) {
			if (formMap != null) {
				// 返回带参数的url
				httpUrl = getUrl(httpUrl, formMap);
			}
			// 创建Http请求参数
			HttpParams params = createLoginHttpParams();
			// 使用ApacheHttpClient请求
			httpClient = new DefaultHttpClient(params);
			AbstractHttpClient client = (AbstractHttpClient) httpClient;
			client.setHttpRequestRetryHandler(getMyRetryHandler());
			httpPost = new HttpPost(httpUrl);
			httpPost.addHeader("Content-Type", "text/html;charset=" + type);
			try {
				// 执行请求
				response = httpClient.execute(httpPost);
				// 得到status
				StatusLine statusLine = response.getStatusLine();
				statusCode = statusLine.getStatusCode();
				// 200的时候表示请求成功
				if (statusCode == HttpStatus.SC_OK) {
					// On success the caller owns both the client and the stream and must shut down
					// the client once the stream has been read.
					hashMap = new HashMap<String, Object>();
					hashMap.put(KEY_CLIENT, httpClient);
					hashMap.put(KEY_INPUTSTREAM,
							response.getEntity().getContent());
				} 
			} catch (ClientProtocolException e) {
				// 打印异常信息
				Debug.out(e);
				return null;
			} catch (Exception e) {
				// 打印异常信息
				Debug.out(e);
				return null;
			} finally {
				// The client is shut down here only when no map is handed out; after a 200 it
				// stays open for the caller.
				if (hashMap == null && httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		// Null for a non-http URL, a non-200 status or a failure.
		return hashMap;
	}

	public static HashMap<String, Object> getInputStream(String httpUrl,
			Map<String, String> formMap, String type) {
		// HashMap 用于存储
		HashMap<String, Object> hashMap = null;
		if (type == null || "".equals(type)) {
			type = DEFAULT_CONTENT_TYPE;
		}
		// 创建httpClient
		HttpClient httpClient = null;
		// 创建post请求对象
		HttpPost httpPost = null;
		// 定义请求结果
		HttpResponse response = null;
		int statusCode = 0;
		// 判断Url是否正确 截取http字样
		if (httpUrl != null && httpUrl.startsWith("http")) {
			if (formMap != null) {
				// 返回带参数的url
				httpUrl = getUrl(httpUrl, formMap);
			}
			// Prints the full URL, query parameters included, to standard output on each call.
			System.out.println("================httpUrl===========" + httpUrl);
			// 创建Http请求参数
			HttpParams params = createHttpParams();
			// 使用ApacheHttpClient请求
			httpClient = new DefaultHttpClient(params);
			AbstractHttpClient client = (AbstractHttpClient) httpClient;
			client.setHttpRequestRetryHandler(getMyRetryHandler());
			httpPost = new HttpPost(httpUrl);
			httpPost.addHeader("Content-Type", "text/html;charset=" + type);
			try {
				// 执行请求
				response = httpClient.execute(httpPost);
				// 得到status
				StatusLine statusLine = response.getStatusLine();
				statusCode = statusLine.getStatusCode();
				// 200的时候表示请求成功
				if (statusCode == HttpStatus.SC_OK) {
					// From here the map, client and stream belong to the caller, as doPostByString
					// expects.
					hashMap = new HashMap<String, Object>();
					hashMap.put(KEY_CLIENT, httpClient);
					hashMap.put(KEY_INPUTSTREAM,
							response.getEntity().getContent());
				} 
			} catch (ClientProtocolException e) {
				// 打印异常信息
				Debug.out(e);
				return null;
			} catch (Exception e) {
				// 打印异常信息
				Debug.out(e);
				return null;
			} finally {
				// The same rule as in getLoginInputStream: the client is shut down only if nothing
				// was returned to the caller.
				if (hashMap == null && httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		return hashMap;
	}

	public static HashMap<String, Object> getDownLoadMap(String httpUrl) {
		return getDownLoadInputStream(httpUrl, null);
	}

	/**
	 * Kept per thread and read once by that thread's next download request. Set it right before
	 * calling getDownLoadInputStream.
	 */
	private static ThreadLocal<String> range = new ThreadLocal<String>();

	/**
	 * min is the starting byte offset as text; setHttpHeader("1024") makes the next download on
	 * this thread send "Range: bytes=1024-".
	 */
	public static void setHttpHeader(String min) {
		range.set(min);
	}

	private static HttpPost getHttp(String httpUrl) {
		HttpPost httpPost = new HttpPost(httpUrl);
		if (range.get() != null) {
			httpPost.setHeader("Range", "bytes=" + range.get() + "-");
			// Cleared after one use so that a later download on the same thread starts at byte 0
			// again.
			range.remove();
		}
		return httpPost;
	}

	public static HashMap<String, Object> getDownLoadInputStream(
			String httpUrl, Map<String, String> formMap) {
		// HashMap 用于存储
		HashMap<String, Object> hashMap = null;
		// 创建httpClient
		HttpClient httpClient = null;
		// 创建post请求对象
		HttpPost httpPost = null;
		// 定义请求结果
		HttpResponse response = null;
		int statusCode = 0;
		// 判断Url是否正确 截取http字样
		if (httpUrl != null && httpUrl.startsWith("http")) {
			if (formMap != null) {
				// 返回带参数的url
				httpUrl = getUrl(httpUrl, formMap);
			}
			// 创建Http请求参数
			HttpParams params = createHttpParams();
			// 使用ApacheHttpClient请求
			httpClient = new DefaultHttpClient(params);
			AbstractHttpClient client = (AbstractHttpClient) httpClient;
			client.setHttpRequestRetryHandler(getMyRetryHandler());
			// 创建post请求对象
			httpPost = getHttp(httpUrl);
			try {
				// 执行请求
				response = httpClient.execute(httpPost);
				// 得到status
				StatusLine statusLine = response.getStatusLine();
				statusCode = statusLine.getStatusCode();
				// 200或206的时候表示请求成功
				if (statusCode == HttpStatus.SC_OK
						|| statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
					hashMap = new HashMap<String, Object>();
					hashMap.put(KEY_CLIENT, httpClient);
					hashMap.put(KEY_INPUTSTREAM,
							response.getEntity().getContent());
					// The length is boxed as a Long and is negative when the server gives no
					// length; after a 206 it counts only the remaining bytes.
					hashMap.put(KEY_LENGTH,
							response.getEntity().getContentLength());
				}
			} catch (ClientProtocolException e) {
				// 打印异常信息
				Debug.out(e);
				return null;
			} catch (IOException e) {
				// 打印异常信息
				Debug.out(e);
				return null;
			} finally {
				// As in the other stream methods, the client stays open only when a map is
				// returned.
				if (hashMap == null && httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		return hashMap;
	}

}
