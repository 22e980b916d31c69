package cn.callaren.jmt.services;

import cn.callaren.jmt.util.HttpPostUtil;

import java.util.Map;

import org.json.JSONObject;

public class RequestService {

	private RequestService() {

	}

	public static JSONObject sendReq(String url, Map<String, String> paramMap) {

		JSONObject json = null;

		if (url == null || "".equals(url) || paramMap == null) {

			return json;

		}

		json = HttpPostUtil.getJSONObject(url, paramMap);

		return json;

	}

}
