/*
 * Sends one form POST with a fresh Apache HttpClient per call and turns every failure into an
 * empty string. Callers therefore cannot tell a network error from an empty body.
 */
package com.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求工具类
 */
public class HttpConection {

	/**
	 * POSTs the parameters as a form encoded in charset and returns the response body read in
	 * the same charset. Returns "" when the request fails or the status is not 200.
	 */
	public String doPost(String url, Map<String, String> params, String charset) {
		String result = "";
		HttpClient client = new DefaultHttpClient();
		try {
			List<NameValuePair> pairList = new ArrayList<NameValuePair>();
			// A null params map throws here, and the catch turns that into the empty result.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(pairList, charset));
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// charset is only the fallback: a charset named in the response's Content-Type
					// is used instead.
					result = EntityUtils.toString(entity, charset);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The client is created per call, so shutting its connection manager down here
			// releases its connections on every path.
			client.getConnectionManager().shutdown();
		}
		return result;
	}
}
