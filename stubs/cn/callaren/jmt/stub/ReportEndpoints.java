/*
 * Stand-in for the backend's online 110 endpoints of tab D: the clue report with photos and the
 * video report (multipart uploads: each upload is a "xiansuojubao" / "shipinbaojing" record with its
 * text parts, and each file part an "upload" record whose file is kept under target/uploads), the
 * suggestions ("yjjy" records) and the case query over the "ajxx" records and their penalties
 * ("ajxx_xzcj") of seed.txt.
 */
package cn.callaren.jmt.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class ReportEndpoints {

	static void register(final StandInServer server) {
		server.register("xiansuojubaoUrl", (params, exchange) -> upload(server, "xiansuojubao", exchange));
		server.register("shipinbaojingUrl", (params, exchange) -> upload(server, "shipinbaojing", exchange));
		server.register("yjjySaveDetaillUrl", (params, exchange) -> {
			Map<String, String> record = new LinkedHashMap<String, String>();
			record.put("loginid", params.get("loginid"));
			record.put("xm", params.get("xm"));
			record.put("content", params.get("content"));
			server.insert("yjjy", record);
			return StandInServer.ok().put("msg", "提交成功");
		});
		server.register("getAjxxListUrl", (params, exchange) -> {
			String ajbh = params.get("ajbh");
			List<Map<String, String>> rows = ajbh == null || ajbh.isEmpty()
					? server.find("ajxx", "sfzh", params.get("sfzh"))
					: server.find("ajxx", "sfzh", params.get("sfzh"), "ajbh", ajbh);
			return StandInServer.list(StandInServer.page(rows, params), "ajbh", "ajmc", "sfzh");
		});
		server.register("getAjxxInfoDetailByMapUrl", (params, exchange) -> {
			Map<String, String> row = server.first("ajxx", "ajbh", params.get("ajbh"), "sfzh", params.get("sfzh"));
			if (row == null) {
				return StandInServer.fail("没有找到案件");
			}
			JSONArray xzcjs = StandInServer.list(server.find("ajxx_xzcj", "ajbh", row.get("ajbh")),
					"cfr", "ay", "xzcfjd", "id").getJSONArray("listParam");
			return StandInServer.ok().put("objParam", StandInServer.fields(row, "ajmc", "ajzt", "cbdw", "cbr", "aqms")
					.put("xzcjs", xzcjs));
		});
	}

	/** Stores a multipart upload: a record of its text parts, and an "upload" record and file for each file part. */
	private static JSONObject upload(StandInServer server, String table, HttpExchange exchange) throws Exception {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.replaceAll(".*boundary=([^;]*).*", "$1");
		String body = new String(StandInServer.body(exchange), StandardCharsets.ISO_8859_1);
		Map<String, String> record = server.insert(table, new LinkedHashMap<String, String>());
		File dir = new File("target/uploads");
		dir.mkdirs();
		for (String part : body.split(Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) {
				continue;
			}
			String headers = part.substring(0, end);
			String content = part.substring(end + 4, part.length() - 2);
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			if (filename == null) {
				record.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else {
				File file = new File(dir, table + "-" + record.get("id") + "-" + filename);
				Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
				Map<String, String> upload = new LinkedHashMap<String, String>();
				upload.put("report", table);
				upload.put("reportid", record.get("id"));
				upload.put("name", name);
				upload.put("filename", filename);
				upload.put("path", file.getPath());
				server.insert("upload", upload);
			}
		}
		return StandInServer.ok();
	}

	/** The value of name="..." in a part's headers, or null. */
	private static String attribute(String headers, String attribute) {
		int at = headers.indexOf(" " + attribute + "=\"");
		if (at < 0) {
			return null;
		}
		int from = at + attribute.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}
}
