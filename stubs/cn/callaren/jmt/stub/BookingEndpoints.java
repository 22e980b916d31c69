/*
 * Stand-in for the backend's online appointment endpoints: the matter types, cities, counties and
 * police stations to search by ("zxyy_sxlb" and "zxyy_dw" records), the matters ("zxyy_sx"), and
 * the bookings made ("zxyy_yy"), which the "my appointments" endpoints read back with their matter.
 */
package cn.callaren.jmt.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BookingEndpoints {

	static void register(final StandInServer server) {
		server.register("zxyyGetSxlbUrl", (params, exchange) -> StandInServer.list(
				server.table("zxyy_sxlb"), "mc", "dm"));
		server.register("zxyyGetSjUrl", (params, exchange) -> StandInServer.list(
				server.find("zxyy_dw", "jb", "sj"), "mc", "dm"));
		server.register("zxyyGetXjUrl", (params, exchange) -> StandInServer.list(
				server.find("zxyy_dw", "jb", "xj", "updm", params.get("orgid")), "mc", "dm"));
		server.register("zxyyGetPcsUrl", (params, exchange) -> StandInServer.list(
				server.find("zxyy_dw", "jb", "pcs", "updm", params.get("orgid")), "mc", "dm"));
		server.register("getZxyySxListListUrl", (params, exchange) -> {
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> sx : server.find("zxyy_sx")) {
				if (matches(sx, params, "sxlx") && matches(sx, params, "sjdm") && matches(sx, params, "xjdm")
						&& matches(sx, params, "pcsdm") && sx.get("mc").contains(value(params, "sxmc"))) {
					found.add(sx);
				}
			}
			return StandInServer.list(found, "id", "mc");
		});
		server.register("getZxyySxDetailByIdUrl", (params, exchange) -> {
			Map<String, String> sx = server.first("zxyy_sx", "id", params.get("id"));
			return StandInServer.object(sx == null ? null : with(sx, "sxid", sx.get("id"), "sxmc", sx.get("mc")),
					"sxid", "sxmc", "szdw", "ckdwdz", "blsj", "ckdh", "bllc", "bjxz", "sqzl", "sfbz", "flyj");
		});
		server.register("saveZxyyDetailUrl", (params, exchange) -> {
			if (server.first("zxyy_sx", "id", params.get("id")) == null) {
				return StandInServer.fail("预约事项不存在");
			}
			Map<String, String> yy = new LinkedHashMap<String, String>();
			for (String field : new String[] { "yytitle", "xm", "dh", "yysj", "content", "loginid", "sxid" }) {
				yy.put(field, params.get(field));
			}
			yy.put("sxitemid", params.get("id"));
			yy.put("procstatus", "待受理");
			server.insert("zxyy_yy", yy);
			return StandInServer.ok().put("msg", "预约成功");
		});
		server.register("zxyyGetMySxlbUrl", (params, exchange) -> {
			List<Map<String, String>> types = new ArrayList<Map<String, String>>();
			for (Map<String, String> type : server.find("zxyy_sxlb")) {
				if (!myBookings(server, params.get("loginid"), type.get("dm")).isEmpty()) {
					types.add(type);
				}
			}
			return StandInServer.list(types, "mc", "dm", "id");
		});
		server.register("getMyZxyyListBySxlxDmUrl", (params, exchange) -> StandInServer.list(
				myBookings(server, params.get("loginid"), params.get("sxlxdm")), "sxmc", "sldw", "yysj", "id"));
		server.register("getMyZxyySxDetailByIdUrl", (params, exchange) -> {
			Map<String, String> yy = server.first("zxyy_yy", "id", params.get("id"));
			return StandInServer.object(yy == null ? null : withSx(server, yy), "id", "sxmc", "dwmc", "xm", "dh",
					"yysj", "content", "procstatus", "sxitemid", "sxid");
		});
	}

	/** The bookings of a user whose matter is of the given type, with their matter's name and unit. */
	private static List<Map<String, String>> myBookings(StandInServer server, String loginid, String sxlx) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> yy : server.find("zxyy_yy", "loginid", loginid)) {
			Map<String, String> joined = withSx(server, yy);
			if (sxlx != null && sxlx.equals(joined.get("sxlx"))) {
				found.add(joined);
			}
		}
		return found;
	}

	/** A copy of a booking with its matter's type, name and unit (as sldw and dwmc). */
	private static Map<String, String> withSx(StandInServer server, Map<String, String> yy) {
		Map<String, String> sx = server.first("zxyy_sx", "id", yy.get("sxitemid"));
		return sx == null ? with(yy) : with(yy, "sxlx", sx.get("sxlx"), "sxmc", sx.get("mc"),
				"sldw", sx.get("szdw"), "dwmc", sx.get("szdw"));
	}

	/** A copy of the record with the given pairs of field, value added. */
	private static Map<String, String> with(Map<String, String> row, String... fieldValues) {
		Map<String, String> copy = new LinkedHashMap<String, String>(row);
		for (int i = 0; i < fieldValues.length; i += 2) {
			copy.put(fieldValues[i], fieldValues[i + 1]);
		}
		return copy;
	}

	private static String value(Map<String, String> params, String name) {
		return params.get(name) == null ? "" : params.get(name);
	}

	/** An empty or missing parameter matches every record. */
	private static boolean matches(Map<String, String> row, Map<String, String> params, String name) {
		return value(params, name).isEmpty() || value(params, name).equals(row.get(name));
	}
}
