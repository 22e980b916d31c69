/*
 * Stand-in for the backend's message push endpoints: the topics, each user's subscriptions and the
 * message records that a pushed message points at, over the "topic", "subscription" and "mqmesg"
 * records of seed.txt.
 */
package cn.callaren.jmt.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PushEndpoints {

	static void register(final StandInServer server) {
		server.register("dyxxGetTopicListUrl", (params, exchange) -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> topic : server.table("topic")) {
				Map<String, String> row = new LinkedHashMap<String, String>(topic);
				row.put("issubscribe", String.valueOf(subscribed(server, params.get("loginid"), topic)));
				rows.add(row);
			}
			return StandInServer.list(rows, "topicid", "topicmc", "issubscribe");
		});
		server.register("updateMqMessageSubscribeUrl", (params, exchange) -> {
			Map<String, String> row = server.first("subscription", "loginid", params.get("loginid"),
					"topicid", params.get("topicid"));
			if (row == null) {
				row = new LinkedHashMap<String, String>();
				row.put("loginid", params.get("loginid"));
				row.put("topicid", params.get("topicid"));
				row.put("checked", params.get("checked"));
				server.insert("subscription", row);
			} else {
				row.put("checked", params.get("checked"));
			}
			return StandInServer.ok();
		});
		server.register("dyxxGetUserTopicListUrl", (params, exchange) -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> topic : server.table("topic")) {
				if (subscribed(server, params.get("loginid"), topic)) {
					Map<String, String> row = new LinkedHashMap<String, String>(topic);
					row.put("id", topic.get("topicid"));
					rows.add(row);
				}
			}
			return StandInServer.list(rows, "id", "topicmc", "topic");
		});
		server.register("getMqMesgByYwidUrl", (params, exchange) -> StandInServer.object(
				server.first("mqmesg", "YWID", params.get("ywid")), "TITLE", "YWID", "CONTENT", "YWGNXH"));
	}

	private static boolean subscribed(StandInServer server, String loginid, Map<String, String> topic) {
		return server.first("subscription", "loginid", loginid, "topicid", topic.get("topicid"), "checked", "true") != null;
	}
}
