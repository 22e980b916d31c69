/*
 * Stand-in for the backend's news endpoints (tab A): the paged news list of a type and a news
 * detail with its pictures, over the "news" and "newsimg" records of seed.txt. A record's "pic"
 * names a picture file of stubs/files; the answers carry it Base64-encoded in "img", and each
 * "newsimg" imgurl points at a file that the stand-in serves under /files/.
 */
package cn.callaren.jmt.stub;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

class NewsEndpoints {

	static void register(final StandInServer server) {
		server.register("getNewsListByTypeIdUrl", (params, exchange) -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> news : StandInServer.page(server.find("news", "typeid", params.get("typeid")), params)) {
				rows.add(withImg(news));
			}
			return StandInServer.list(rows, "id", "title", "img", "style");
		});
		server.register("getNewsInfoDetailByIdUrl", (params, exchange) -> {
			Map<String, String> news = server.first("news", "id", params.get("id"));
			if (news == null) {
				return StandInServer.fail("没有找到数据");
			}
			JSONArray imgs = new JSONArray();
			for (Map<String, String> img : server.find("newsimg", "newsid", news.get("id"))) {
				imgs.put(StandInServer.fields(img, "imgurl"));
			}
			return StandInServer.ok().put("objParam",
					StandInServer.fields(withImg(news), "id", "title", "img", "content").put("imgs", imgs));
		});
	}

	/** A copy of the record with "img": its picture file in Base64, or none. */
	private static Map<String, String> withImg(Map<String, String> news) throws Exception {
		Map<String, String> row = new LinkedHashMap<String, String>(news);
		InputStream in = news.get("pic") == null ? null
				: NewsEndpoints.class.getResourceAsStream("/files/" + news.get("pic"));
		if (in != null) {
			row.put("img", Base64.getEncoder().encodeToString(in.readAllBytes()));
			in.close();
		}
		return row;
	}
}
