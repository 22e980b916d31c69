/*
 * Static helper: returns null for a null or empty URL or null parameters, and otherwise returns
 * HttpPostUtil.getJSONObject's result.
 */
package cn.callaren.jmt.services;

import cn.callaren.jmt.util.HttpPostUtil;

import java.util.Map;

import org.json.JSONObject;

public class RequestService {

	private RequestService() {

	}

	public static JSONObject sendReq(String url, Map<String, String> paramMap) {

		if (url == null || "".equals(url) || paramMap == null) {

			return null;

		}

		return HttpPostUtil.getJSONObject(url, paramMap);

	}

}
