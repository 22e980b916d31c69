/*
 * Stand-in for the backend's service hall endpoints (tab B): office locations ("bgdd" records, a tree
 * by uporgid, "0" at the top), the service guide ("bszn_type" and "bszn"), the household and the
 * exit and entry application status ("hzjd", "crj") and the traffic violation codes ("clwfdm").
 */
package cn.callaren.jmt.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ServiceEndpoints {

	private static final String[] BGDD = { "orgqc", "orgaddr", "orgdh", "orgbgsj", "orgid", "orgmc" };

	static void register(final StandInServer server) {
		server.register("getBgddUpLevelUrl", (params, exchange) -> {
			List<Map<String, String>> top = server.find("bgdd", "uporgid", "0");
			return StandInServer.list(top.subList(0, Math.min(5, top.size())), BGDD);
		});
		server.register("getBgddListByUpNodeIdUrl", (params, exchange) -> StandInServer.list(
				server.find("bgdd", "uporgid", params.get("orgid")), BGDD));
		server.register("getBgddCountByUpNodeIdUrl", (params, exchange) -> StandInServer.ok().put("count",
				server.find("bgdd", "uporgid", params.get("orgid")).size()));
		server.register("getBgddDetailByIdUrl", (params, exchange) -> StandInServer.object(
				server.first("bgdd", "orgid", params.get("orgid")), BGDD));

		server.register("bsznGetYwlbUrl", (params, exchange) -> StandInServer.list(
				server.table("bszn_type"), "TYPE_ID", "TYPE_NAME"));
		server.register("bsznGetListByTypeIdUrl", (params, exchange) -> StandInServer.list(
				server.find("bszn", "TYPE_ID", params.get("typeId")), "ID", "TITLE"));
		server.register("bsznGetDetailByIdUrl", (params, exchange) -> StandInServer.object(
				server.first("bszn", "ID", params.get("id")), "TITLE", "SFBZ", "BLSX", "BLLC", "FLYJ", "CONTENT"));

		server.register("getHzjdInfoDetailBySfzhUrl", (params, exchange) -> StandInServer.object(
				server.first("hzjd", "GMSFHM", params.get("sfzh")), "XM", "GMSFHM", "SLDW", "SLRQ", "SLRXM", "BLZT"));
		server.register("getCrjJdInfoDetailBySfzhUrl", (params, exchange) -> StandInServer.object(
				server.first("crj", "barcode", params.get("barcode")), "barcode", "tblno", "chnname", "note"));

		server.register("jgywGetClwfdmListUrl", (params, exchange) -> {
			String dm = params.containsKey("dm") ? params.get("dm") : "";
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : server.find("clwfdm")) {
				if (row.get("dm").contains(dm)) {
					found.add(row);
				}
			}
			return StandInServer.list(found, "dm", "mc", "id");
		});
		server.register("getClwfdmDetailByIdUrl", (params, exchange) -> StandInServer.object(
				server.first("clwfdm", "id", params.get("id")), "dm", "mc", "id"));
	}
}
