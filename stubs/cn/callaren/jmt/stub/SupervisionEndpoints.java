/*
 * Stand-in for the backend's supervision endpoints (tab D and "my complaints"): penalty documents
 * of persons and units, enforcement evaluations and the evaluations saved on them, complaints and
 * their saves, with the regions, units, departments and types the screens pick from, over the
 * records of seed.txt.
 */
package cn.callaren.jmt.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

class SupervisionEndpoints {

	/** The penalty documents of a person and of a unit, each in the table the app names. */
	private static final String PERSON_TABLE = "ZFBA_AJ_XZ_CFJD";
	private static final String UNIT_TABLE = "ZFBA_AJ_XZ_CFJD_DW";
	private static final String[] PERSON_FIELDS = { "id", "xm", "xb", "age", "csrq", "sfz", "addr", "hjaddr", "wfjl",
			"curentwf", "curentzj", "cftl", "lxfsqx", "cfrq", "fyxx", "qdxx", "cfjgmc" };
	private static final String[] UNIT_FIELDS = { "id", "dwmc", "addr", "curentwf", "curentzj", "cftl", "lxfsqx",
			"cfrq", "fyxx", "qdxx", "cfjgmc" };
	private static final String[] COMPLAINT_FIELDS = { "sjdm", "xjdm", "bmdm", "tslxdm", "content", "xm", "sfzh", "dh" };

	static void register(final StandInServer server) {
		// penalty documents: regions, the filtered list of both tables, a document by its table
		server.register("xzcjGetSjUrl", (params, exchange) -> dict(children(server, "supervision_region", null)));
		server.register("xzcjGetXjUrl", (params, exchange) -> dict(children(server, "supervision_region", params.get("dm"))));
		server.register("getXzcjwsListUrl", (params, exchange) -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (String table : new String[] { PERSON_TABLE, UNIT_TABLE }) {
				for (Map<String, String> row : server.find(table)) {
					if (same(row, "sjdm", params.get("sjdm")) && same(row, "xjdm", params.get("xjdm"))
							&& within(row.get("basj"), params.get("cjsjq"), params.get("cjsjz"))) {
						Map<String, String> item = new LinkedHashMap<String, String>(row);
						item.put("tablename", table);
						rows.add(item);
					}
				}
			}
			rows.sort(newestFirst("basj"));
			return StandInServer.list(StandInServer.page(rows, params), "id", "badw", "wsmc", "basj", "tablename");
		});
		server.register("getXzcjwsInfoDetailByIdUrl", (params, exchange) -> {
			String table = params.get("tablename");
			if (PERSON_TABLE.equals(table)) {
				return StandInServer.object(server.first(table, "id", params.get("id")), PERSON_FIELDS);
			}
			if (UNIT_TABLE.equals(table)) {
				return StandInServer.object(server.first(table, "id", params.get("id")), UNIT_FIELDS);
			}
			return StandInServer.fail("没有找到数据");
		});

		// enforcement evaluation: types, units in three levels, the filtered list, the saves
		server.register("zfpjGetPjlxUrl", (params, exchange) -> dict(server.find("zfpj_pjlx")));
		server.register("zfpjGetSjUrl", (params, exchange) -> dict(children(server, "zfpj_dw", null)));
		server.register("zfpjGetXjUrl", (params, exchange) -> dict(children(server, "zfpj_dw", params.get("dm"))));
		server.register("getZfpjListUrl", (params, exchange) -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : server.find("zfpj")) {
				if (same(row, "pjlxdm", params.get("pjlx")) && same(row, "fqdwdm", params.get("fqdw"))
						&& within(row.get("fqsj"), params.get("fqsjq"), params.get("fqsjz"))) {
					Map<String, String> item = new LinkedHashMap<String, String>(row);
					putName(server, item, "fqdw", "zfpj_dw", row.get("fqdwdm"));
					putName(server, item, "pjlx", "zfpj_pjlx", row.get("pjlxdm"));
					rows.add(item);
				}
			}
			rows.sort(newestFirst("fqsj"));
			return StandInServer.list(StandInServer.page(rows, params), "id", "title", "fqdw", "fqsj", "pjlx");
		});
		server.register("zfpjFzSaveDetailUrl", (params, exchange) -> saveEvaluation(server, params));
		server.register("zfpjZfSaveDetailUrl", (params, exchange) -> saveEvaluation(server, params));

		// complaints: regions, departments, types, the save, my complaints and one complaint
		server.register("jdtsGetSjUrl", (params, exchange) -> dict(children(server, "supervision_region", null)));
		server.register("jdtsGetXjUrl", (params, exchange) -> dict(children(server, "supervision_region", params.get("dm"))));
		server.register("jdtsGetBmUrl", (params, exchange) -> dict(server.find("jdts_bm")));
		server.register("jdtsGetTslxUrl", (params, exchange) -> dict(server.find("jdts_tslx")));
		server.register("jdtsSaveDetailUrl", (params, exchange) -> {
			Map<String, String> complaint = new LinkedHashMap<String, String>();
			for (String field : COMPLAINT_FIELDS) {
				complaint.put(field, params.get(field));
			}
			complaint.put("tssj", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
			server.insert("jdts", complaint);
			return StandInServer.ok().put("msg", "投诉成功");
		});
		server.register("getJdtsListByParamMapUrl", (params, exchange) -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : server.find("jdts")) {
				if (same(row, "xm", params.get("xm")) && same(row, "sfzh", params.get("sfzh"))
						&& within(row.get("tssj"), params.get("tssjq"), params.get("tssjz"))) {
					rows.add(row);
				}
			}
			rows.sort(newestFirst("tssj"));
			return StandInServer.list(StandInServer.page(rows, params), "id", "content", "tssj");
		});
		server.register("getJdtsDetailByIdUrl", (params, exchange) -> {
			Map<String, String> row = server.first("jdts", "id", params.get("id"));
			if (row == null) {
				return StandInServer.fail("没有找到数据");
			}
			Map<String, String> detail = new LinkedHashMap<String, String>(row);
			putName(server, detail, "tsbm", "jdts_bm", row.get("bmdm"));
			putName(server, detail, "tslx", "jdts_tslx", row.get("tslxdm"));
			return StandInServer.object(detail, "id", "tsbm", "tslx", "content", "xm", "sfzh", "dh", "tssj", "slr",
					"slsj", "slnr");
		});
	}

	/** Stores an evaluation of an item that exists, with every field the screen sent. */
	private static JSONObject saveEvaluation(StandInServer server, Map<String, String> params) throws Exception {
		if (server.first("zfpj", "id", params.get("itemid")) == null) {
			return StandInServer.fail("评价项目不存在");
		}
		server.insert("zfpj_pj", new LinkedHashMap<String, String>(params));
		return StandInServer.ok().put("msg", "评价成功");
	}

	/** A dictionary answer: listParam[{mc, dm}]. */
	private static JSONObject dict(List<Map<String, String>> rows) throws Exception {
		return StandInServer.list(rows, "mc", "dm");
	}

	/** The records under a parent code ("sjdm"); with no parent, the records that have none. */
	private static List<Map<String, String>> children(StandInServer server, String table, String parent) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : server.find(table)) {
			String sjdm = row.get("sjdm");
			if (parent == null ? sjdm == null : parent.equals(sjdm)) {
				found.add(row);
			}
		}
		return found;
	}

	/** Puts the name ("mc") of the dictionary record with the code, when there is one. */
	private static void putName(StandInServer server, Map<String, String> item, String field, String table, String dm) {
		Map<String, String> named = dm == null ? null : server.first(table, "dm", dm);
		if (named != null) {
			item.put(field, named.get("mc"));
		}
	}

	/** An empty filter takes every record; otherwise the field must hold the value. */
	private static boolean same(Map<String, String> row, String field, String value) {
		return value == null || value.isEmpty() || value.equalsIgnoreCase(row.get(field));
	}

	/** Whether the day (the first ten characters, yyyy-MM-dd) lies within from..to; an empty bound is open. */
	private static boolean within(String date, String from, String to) {
		String day = date == null ? "" : date.substring(0, Math.min(10, date.length()));
		return (from == null || from.isEmpty() || day.compareTo(from) >= 0)
				&& (to == null || to.isEmpty() || day.compareTo(to) <= 0);
	}

	private static Comparator<Map<String, String>> newestFirst(final String field) {
		return (a, b) -> String.valueOf(b.get(field)).compareTo(String.valueOf(a.get(field)));
	}
}
