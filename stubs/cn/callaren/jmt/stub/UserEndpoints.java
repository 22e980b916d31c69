/*
 * Stand-in for the backend's user endpoints: login, register, user details and their updates,
 * over the "user" records of seed.txt.
 */
package cn.callaren.jmt.stub;

import java.util.LinkedHashMap;
import java.util.Map;

class UserEndpoints {

	static void register(final StandInServer server) {
		server.register("loginUrl", (params, exchange) -> {
			Map<String, String> user = server.first("user", "loginid", params.get("loginid"));
			if (user == null || !user.get("password").equals(params.get("password"))) {
				return StandInServer.fail("用户名或密码错误");
			}
			return StandInServer.ok().put("loing_id", user.get("loginid")).put("xm", user.get("xm"));
		});
		server.register("registerUrl", (params, exchange) -> {
			if (server.first("user", "loginid", params.get("loginid")) != null) {
				return StandInServer.fail("用户名已存在");
			}
			Map<String, String> user = new LinkedHashMap<String, String>();
			user.put("loginid", params.get("loginid"));
			user.put("xm", params.get("xm"));
			user.put("password", params.get("password"));
			user.put("sfzh", params.get("sfzh"));
			user.put("dh", params.get("tel"));
			user.put("dw", params.get("dw"));
			server.insert("user", user);
			return StandInServer.ok().put("msg", "注册成功");
		});
		server.register("getUserInfoDetailByIdUrl", (params, exchange) -> StandInServer.object(
				server.first("user", "loginid", params.get("loginid")), "id", "loginid", "xm", "sfzh", "dh", "dw"));
		server.register("updateUserInfoUrl", (params, exchange) -> {
			Map<String, String> user = server.first("user", "loginid", params.get("loginid"));
			if (user == null) {
				return StandInServer.fail("用户不存在");
			}
			if (params.containsKey("password")) {
				user.put("password", params.get("password"));
			}
			if (params.containsKey("tel")) {
				user.put("dh", params.get("tel"));
			}
			if (params.containsKey("dw")) {
				user.put("dw", params.get("dw"));
			}
			return StandInServer.ok();
		});
	}
}
