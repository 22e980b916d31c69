/*
 * Stand-in for the backend's consultation endpoints (tab C and "my consultations"), over the
 * "ywzxlb" records (question types: dm, mc) and the "ywzx" records (questions: QTYPEID, TITLE,
 * CONTENT, NAME, SFZH, DH, LOGINID, ZXDATE, and HFCONTENT, HFDATE once answered) of seed.txt.
 * The public lists show the answered questions, with the reply as their CONTENT.
 */
package cn.callaren.jmt.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class InteractionEndpoints {

	static void register(final StandInServer server) {
		server.register("yezxGetYwzxlbUrl", (params, exchange) -> StandInServer.list(
				server.table("ywzxlb"), "mc", "dm"));
		server.register("getYwzxListListByTypeIdUrl", (params, exchange) -> {
			List<Map<String, String>> answered = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : server.find("ywzx", "QTYPEID", params.get("typeId"))) {
				if (row.get("HFCONTENT") != null) {
					answered.add(row);
				}
			}
			return titles(answered);
		});
		server.register("ywzxGetDetailByIdUrl", (params, exchange) -> {
			Map<String, String> row = server.first("ywzx", "id", params.get("id"));
			if (row == null) {
				return StandInServer.fail("没有找到数据");
			}
			return StandInServer.ok().put("objParam", new JSONObject().put("ID", row.get("id"))
					.put("TITLE", row.get("TITLE")).put("CONTENT", row.containsKey("HFCONTENT") ? row.get("HFCONTENT") : JSONObject.NULL));
		});
		server.register("ywzxSaveDetailUrl", (params, exchange) -> {
			Map<String, String> question = new LinkedHashMap<String, String>();
			for (String field : new String[] { "QTYPEID", "NAME", "DH", "SFZH", "TITLE", "CONTENT", "LOGINID" }) {
				question.put(field, params.get(field));
			}
			question.put("ZXDATE", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			server.insert("ywzx", question);
			return StandInServer.ok().put("msg", "提交成功");
		});
		server.register("yezxGetMyYwzxlbUrl", (params, exchange) -> {
			List<Map<String, String>> types = new ArrayList<Map<String, String>>();
			for (Map<String, String> type : server.table("ywzxlb")) {
				if (server.first("ywzx", "QTYPEID", type.get("dm"), "LOGINID", params.get("loginid")) != null) {
					types.add(type);
				}
			}
			return StandInServer.list(types, "mc", "dm");
		});
		server.register("getMyYwzxListListByIdsUrl", (params, exchange) -> titles(
				server.find("ywzx", "QTYPEID", params.get("typeId"), "LOGINID", params.get("loginId"))));
		server.register("myYwzxGetDetailByIdUrl", (params, exchange) -> {
			Map<String, String> row = server.first("ywzx", "id", params.get("id"));
			if (row == null) {
				return StandInServer.fail("没有找到数据");
			}
			return StandInServer.ok().put("objParam", StandInServer.fields(row, "TITLE", "CONTENT", "NAME", "SFZH",
					"DH", "ZXDATE", "HFCONTENT", "HFDATE").put("ID", row.get("id")));
		});
	}

	/** listParam[{id, mc}] with each question's title as mc. */
	private static JSONObject titles(List<Map<String, String>> rows) throws Exception {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("id", row.get("id"));
			item.put("mc", row.get("TITLE"));
			items.add(item);
		}
		return StandInServer.list(items, "id", "mc");
	}
}
