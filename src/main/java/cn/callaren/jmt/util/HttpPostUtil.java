/*
 * Posts form parameters to a server and parses the reply body as JSON, returning null on any
 * failure. Each call builds its own client, context and cookie store, so no cookies carry over
 * between calls. Two private helpers turn Set-Cookie headers into a map and turn the map held by
 * JmtApplication into a key=value; string.
 */
package cn.callaren.jmt.util;

import android.util.Log;

import cn.callaren.jmt.JmtApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 获取web服务器端数据<br/>
 * 
 * 
 */
public class HttpPostUtil {

	/**
	 * 发送http请求，以post方式表单提交方式取得服务器端返回的JSON格式字符串.<br/>
	 * 
	 * @param params
	 */
	public static JSONObject getJSONObject(final String url,
			Map<String, String> params) {
		// Any exception, including a null params map at the toString call, a network error or a
		// body that is not a JSON object, is logged and becomes a null return.
		try {
			System.out.println("url = " + url);
			System.out.println("params = " + params.toString());
			// 创建java中的DefaultHttpClient对象
			HttpClient httpClient = new DefaultHttpClient();
			// 调用HttpPost方法,此方法提交url时，url后面不需要拼接字符串
			HttpPost httpost = new HttpPost(url);
			// 创建java中的HttpContext对象
			HttpContext localContext = new BasicHttpContext();
			// 创建java中的CookieStore对象
			CookieStore cookieStore = new BasicCookieStore();
			// 使用context保存http访问过程中的Cookie
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

			// 将参数params封装到List中
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			// Entries become URL-encoded form fields in UTF-8, e.g. a value "a b" is sent as a+b.
			httpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			// 采用HttpClient方式提交数据
			HttpResponse httpResponse = httpClient.execute(httpost,
					localContext);

			// Cookies are only inspected, last first, on a 200 status; the body is read and parsed
			// whatever the status.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				List<Cookie> cookies = cookieStore.getCookies();
				if (!cookies.isEmpty()) {
					for (int i = cookies.size(); i > 0; i--) {
						Cookie cookie = cookies.get(i - 1);
						System.out.println("cookie.getName() = "
								+ cookie.getName());
						if (cookie.getName().equalsIgnoreCase(
								"ASP.NET_SessionId")) {
						}
					}
				}
			}

			String retSrc = EntityUtils.toString(httpResponse.getEntity());
			System.out.println("获取到的JSON字符串为：" + retSrc);

			// 解析JSON字符串，将其转换为JSONObject对象
			return new JSONObject(retSrc);
		} catch (Exception e) {
			Log.w("Execption",
					"--------------从服务器获取数据异常--------------", e);
			return null;
		}
	}

	/**
	 * 输出服务器返回的头信息<br/>
	 * 将头信息中网站的COOKIE信息存入到HashMap中,做为之后访问其它web服务器的授权文件<br/>
	 * 
	 * @param httpResponse
	 */
	private static HashMap<String, String> getCookieContiner(
			HttpResponse httpResponse) {
		// Splits every Set-Cookie header on ';' and then '=', so attributes such as path also
		// become entries, a key repeated in a later header overwrites the earlier value, and only
		// the part before a second '=' is kept, e.g. k=a=b stores k to a. A response with no such
		// headers yields an empty map.
		HashMap<String, String> cookieContainer = null;
		Header[] headerArray = httpResponse.getHeaders("Set-Cookie");
		if (headerArray == null) {
			return null;
		}
		System.out.println("header array = " + headerArray.toString());
		cookieContainer = new HashMap<String, String>();
		for (int i = 0; i < headerArray.length; i++) {
			String[] cookieValues = headerArray[i].getValue().split(";");
			for (int j = 0; j < cookieValues.length; j++) {
				String[] keyValuePair = cookieValues[j].split("=");
				String key = keyValuePair[0].trim();
				String value = "";
				if (keyValuePair.length > 1) {
					value = keyValuePair[1].trim();
				}
				cookieContainer.put(key, value);
			}
		}
		return cookieContainer;
	}

	/**
	 * 将存储的web服务器COOKIE信息转化为字符串 格式为:key1=value1;key2=value2;...<br/>
	 */
	private static String cookiesToString() {

		// Returns null when JmtApplication holds no map; otherwise each entry is written as
		// key=value followed by ';', e.g. {a=1, b=2} gives a=1;b=2; in the map's iteration order,
		// and an empty map gives an empty string.
		StringBuilder cookieString = new StringBuilder();
		if (JmtApplication.getCookieContiner() == null) {
			return null;
		}
		Iterator<Map.Entry<String, String>> iter = JmtApplication
				.getCookieContiner().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();
			cookieString.append(key);
			cookieString.append("=");
			cookieString.append(val);
			cookieString.append(";");
		}
		System.out.println("cookies = " + cookieString.toString());
		return cookieString.toString();
	}
}
