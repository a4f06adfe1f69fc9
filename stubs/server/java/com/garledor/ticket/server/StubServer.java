// Stand-in for the app's API server, which can't be had here: decrypts the query, answers from stubs/server/data.json with in-memory state.
package com.garledor.ticket.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app reaches it through http.proxyHost/http.proxyPort (set by start()). Dates are days from
 * today (java.time, not Robolectric's clock). Day filter of list_item: 1 days_from_today == 0,
 * 2 == 1, 3 within 0..7, 4 > 7; price and lowest_price are both the show's lowest ticket price.
 * Codes sent by send_validation_code are single-use. Coupons stay with the user (no payment reaches it).
 */
public class StubServer {

	private static final String KEY = "12345678901234567890123456789012";
	private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

	private static HttpServer server;
	private static int port;

	private static final List<JSONObject> shows = new ArrayList<JSONObject>();
	private static final Map<Integer, JSONObject> showById = new HashMap<Integer, JSONObject>();
	private static final Map<Integer, JSONObject> ticketById = new HashMap<Integer, JSONObject>();
	private static final Map<Integer, JSONObject> showOfTicket = new HashMap<Integer, JSONObject>();
	private static final Map<String, JSONObject> couponCodes = new HashMap<String, JSONObject>();
	private static final Map<String, User> users = new HashMap<String, User>();
	private static final Map<String, String> smsCodes = new HashMap<String, String>();
	private static final Random random = new Random();
	private static int nextOrderId = 1;
	/** While set, each request waits for it to count down: a load the app started is still under way. */
	public static volatile CountDownLatch hold;

	private static class User {
		final List<JSONObject> coupons = new ArrayList<JSONObject>();
		final List<JSONObject> orders = new ArrayList<JSONObject>(); // newest first
	}

	/** Starts the server once, points the JVM's HTTP proxy at it and returns its port. */
	public static synchronized int start() {
		if (server == null) {
			try {
				load(new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8")));
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				server.createContext("/", new HttpHandler() {
					@Override
					public void handle(HttpExchange ex) {
						serve(ex);
					}
				});
				server.start();
				port = server.getAddress().getPort();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/** The code last sent to this cell and not yet used, or null. */
	public static synchronized String lastCode(String cell) {
		return smsCodes.get(cell);
	}

	private static void load(JSONObject data) throws JSONException {
		JSONArray arr = data.getJSONArray("shows");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject s = arr.getJSONObject(i);
			shows.add(s);
			showById.put(s.getInt("id"), s);
			JSONArray tickets = s.getJSONArray("tickets");
			for (int j = 0; j < tickets.length(); j++) {
				JSONObject t = tickets.getJSONObject(j);
				t.put("save_money", t.getInt("original_price") - t.getInt("price"));
				ticketById.put(t.getInt("id"), t);
				showOfTicket.put(t.getInt("id"), s);
			}
		}
		arr = data.getJSONArray("coupon_codes");
		for (int i = 0; i < arr.length(); i++) {
			couponCodes.put(arr.getJSONObject(i).getString("code"), arr.getJSONObject(i));
		}
		arr = data.getJSONArray("users");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject u = arr.getJSONObject(i);
			User user = new User();
			JSONArray c = u.getJSONArray("coupons");
			for (int j = 0; j < c.length(); j++) {
				user.coupons.add(c.getJSONObject(j));
			}
			JSONArray o = u.getJSONArray("orders");
			for (int j = 0; j < o.length(); j++) {
				JSONObject order = o.getJSONObject(j);
				order.put("deal_time", LocalDateTime.now().minusDays(order.getInt("deal_days_ago"))
						.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
				order.put("price", ticketById.get(order.getInt("ticket_id")).getInt("price") * order.getInt("count"));
				user.orders.add(0, order);
				nextOrderId = Math.max(nextOrderId, order.getInt("id") + 1);
			}
			users.put(u.getString("cell"), user);
		}
	}

	private static void serve(HttpExchange ex) {
		String body;
		try {
			CountDownLatch h = hold;
			if (h != null) {
				h.await();
			}
			synchronized (StubServer.class) {
				body = answer(ex.getRequestURI().getRawQuery()).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = "{\"status\":-1,\"message\":\"服务器错误\"}";
		}
		try {
			byte[] bytes = body.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static JSONObject answer(String rawQuery) throws Exception {
		if (rawQuery == null) {
			return error("参数错误");
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		String plain = new String(cipher.doFinal(Base64.getUrlDecoder().decode(rawQuery)), "UTF-8");
		String[] parts = plain.split("\\?", 2);
		Map<String, String> p = new HashMap<String, String>();
		if (parts.length > 1) {
			for (String kv : parts[1].split("&")) {
				String[] pair = kv.split("=", 2);
				p.put(pair[0], pair.length > 1 ? pair[1] : "");
			}
		}
		String name = parts[0].replace(".php", "");
		User user = users.get(p.get("user_cell"));
		if (name.equals("list_item")) {
			return listItem(p);
		} else if (name.equals("detail") || name.equals("buy_ticket")) {
			JSONObject s = showById.get(num(p, "show_id"));
			if (s == null) {
				return error("演出不存在");
			}
			return name.equals("detail") ? detail(s) : buyTicket(s, user);
		} else if (name.equals("send_validation_code")) {
			String code = String.format("%04d", random.nextInt(10000));
			smsCodes.put(p.get("cell"), code);
			System.out.println("SMS to " + p.get("cell") + ": " + code);
			return ok();
		} else if (name.equals("validate_code")) {
			String cell = p.get("cell");
			if (cell == null || p.get("code") == null || !p.get("code").equals(smsCodes.get(cell))) {
				return error("验证码错误");
			}
			smsCodes.remove(cell);
			if (!users.containsKey(cell)) {
				users.put(cell, new User());
			}
			return ok().put("coupons", new JSONArray(users.get(cell).coupons));
		} else if (name.equals("get_coupon")) {
			return user == null ? error("用户不存在") : ok().put("coupons", new JSONArray(user.coupons));
		} else if (name.equals("validate_coupon_code")) {
			JSONObject c = couponCodes.get(p.get("code"));
			if (c == null || user == null || c.optBoolean("used")) {
				return error("兑换码无效");
			}
			c.put("used", true);
			JSONObject coupon = new JSONObject().put("id", c.getInt("id"))
					.put("denomination", c.getInt("denomination")).put("due", c.getString("due"));
			user.coupons.add(coupon);
			return ok().put("id", coupon.getInt("id")).put("denomination", coupon.getInt("denomination"))
					.put("due", coupon.getString("due"));
		} else if (name.equals("get_user_order")) {
			JSONArray list = new JSONArray();
			if (user != null) {
				for (JSONObject o : user.orders) {
					list.put(order(o));
				}
			}
			return ok().put("order_list", list);
		} else if (name.equals("app_alipay") || name.equals("app_wechat_pay")) {
			return pay(p, user, name.equals("app_wechat_pay"));
		}
		return error("未知接口");
	}

	private static JSONObject listItem(Map<String, String> p) throws JSONException {
		int day = num(p, "day");
		int type = num(p, "type");
		int pageIdx = Math.max(0, num(p, "page_idx"));
		int pageSize = p.containsKey("page_size") ? num(p, "page_size") : 10;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject s : shows) {
			int d = s.getInt("days_from_today");
			boolean dayOk = day == 1 ? d == 0 : day == 2 ? d == 1 : day == 3 ? d >= 0 && d <= 7 : day == 4 && d > 7;
			if (dayOk && (type == 0 || s.getInt("type") == type)) {
				found.add(s);
			}
		}
		JSONArray items = new JSONArray();
		for (int i = pageIdx * pageSize; i < found.size() && i < (pageIdx + 1) * pageSize; i++) {
			JSONObject s = found.get(i);
			int lowest = Integer.parseInt(span(s, "price").split("-")[0]);
			items.put(base(s).put("price", lowest).put("lowest_price", lowest));
		}
		return ok().put("item_list", items);
	}

	private static JSONObject detail(JSONObject s) throws JSONException {
		return base(s).put("status", 0).put("message", "")
				.put("address", s.getString("address")).put("information", s.getString("information"))
				.put("discount", s.getString("discount")).put("price_span", span(s, "price"))
				.put("original_price_span", span(s, "original_price"))
				.put("share_link", "http://app.example/show/" + s.getInt("id"))
				.put("ticket_list", s.getJSONArray("tickets")).put("explanations", s.getJSONArray("explanations"));
	}

	private static JSONObject buyTicket(JSONObject s, User user) throws JSONException {
		return base(s).put("status", 0).put("message", "").put("cs_phone", s.getString("cs_phone"))
				.put("ticket_list", s.getJSONArray("tickets")).put("ticket_tips", s.getJSONArray("ticket_tips"))
				.put("coupons", user == null ? new JSONArray() : new JSONArray(user.coupons));
	}

	/** Fields every show reply shares: dates from today + days_from_today. */
	private static JSONObject base(JSONObject s) throws JSONException {
		LocalDate d = LocalDate.now().plusDays(s.getInt("days_from_today"));
		String weekday = WEEK[d.getDayOfWeek().getValue() - 1];
		return new JSONObject().put("id", s.getInt("id")).put("shop_id", s.getInt("shop_id"))
				.put("title", s.getString("title")).put("location", s.getString("location"))
				.put("pic_url", s.getString("pic_url"))
				.put("time", d.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")) + " " + weekday + " " + s.getString("time_span"))
				.put("weekday", weekday).put("year", String.valueOf(d.getYear()))
				.put("month", String.format("%02d", d.getMonthValue())).put("day", String.format("%02d", d.getDayOfMonth()))
				.put("time_span", s.getString("time_span"));
	}

	private static String span(JSONObject s, String key) throws JSONException {
		int min = Integer.MAX_VALUE, max = 0;
		JSONArray tickets = s.getJSONArray("tickets");
		for (int j = 0; j < tickets.length(); j++) {
			min = Math.min(min, tickets.getJSONObject(j).getInt(key));
			max = Math.max(max, tickets.getJSONObject(j).getInt(key));
		}
		return min == max ? String.valueOf(min) : min + "-" + max;
	}

	private static JSONObject order(JSONObject o) throws JSONException {
		JSONObject s = showOfTicket.get(o.getInt("ticket_id"));
		JSONObject b = base(s);
		return new JSONObject().put("code", o.getString("code")).put("id", o.getInt("id"))
				.put("pic_url", s.getString("pic_url")).put("title", s.getString("title"))
				.put("price", o.getInt("price")).put("count", o.getInt("count")).put("time_str", b.getString("time"))
				.put("deal_time", o.getString("deal_time")).put("site", s.getString("location"))
				.put("address", s.getString("address")).put("cs_phone", s.getString("cs_phone"))
				.put("show_id", s.getInt("id")).put("ticket_id", o.getInt("ticket_id")).put("status", o.getInt("status"));
	}

	/** app_alipay / app_wechat_pay: a new unpaid order, or, when order_id is given, that unpaid order of the user updated. */
	private static JSONObject pay(Map<String, String> p, User user, boolean wechat) throws Exception {
		JSONObject ticket = ticketById.get(num(p, "ticket_id"));
		int count = num(p, "count");
		if (user == null || ticket == null || count < 1) {
			return error("下单失败");
		}
		JSONObject order = null;
		int orderId = num(p, "order_id");
		if (p.containsKey("order_id")) {
			for (JSONObject o : user.orders) {
				if (o.getInt("id") == orderId && o.getInt("status") == 1) {
					order = o;
				}
			}
			if (order == null) {
				return error("订单不存在");
			}
		} else {
			order = new JSONObject().put("id", nextOrderId++).put("status", 1).put("code", "")
					.put("deal_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
			user.orders.add(0, order);
		}
		int couponId = num(p, "coupon_id");
		int discount = 0;
		for (JSONObject c : user.coupons) {
			if (c.getInt("id") == couponId) {
				discount = c.getInt("denomination");
			}
		}
		int price = Math.max(0, ticket.getInt("price") * count - discount);
		order.put("ticket_id", ticket.getInt("id")).put("count", count).put("coupon_id", couponId).put("price", price);
		JSONObject show = showOfTicket.get(ticket.getInt("id"));
		JSONObject reply = ok().put("order_id", order.getInt("id"));
		if (!wechat) {
			String info = "partner=\"2088000000000000\"&seller_id=\"pay@app.example\"&out_trade_no=\"" + order.getInt("id")
					+ "\"&subject=\"" + show.getString("title") + "\"&body=\"" + ticket.getString("desc") + " x" + count
					+ "\"&total_fee=\"" + price + ".00\"&notify_url=\"http://app.example/notify_alipay.php\""
					+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
			return reply.put("order_info", info + "&sign=\"" + md5(info + KEY) + "\"&sign_type=\"MD5\"");
		}
		String appid = "wx1234567890abcdef", partnerid = "1230000109";
		String prepayid = "wx" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + order.getInt("id");
		String noncestr = UUID.randomUUID().toString().replace("-", "");
		String timestamp = String.valueOf(Instant.now().getEpochSecond());
		String sign = md5("appid=" + appid + "&noncestr=" + noncestr + "&package=Sign=WXPay&partnerid=" + partnerid
				+ "&prepayid=" + prepayid + "&timestamp=" + timestamp + "&key=" + KEY).toUpperCase();
		return reply.put("appid", appid).put("partnerid", partnerid).put("prepayid", prepayid).put("noncestr", noncestr)
				.put("timestamp", timestamp).put("package", "Sign=WXPay").put("sign", sign);
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** An int parameter, -1 when absent or not a number. */
	private static int num(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(p.get(key));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", 0).put("message", "");
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("status", -1).put("message", message);
	}
}
