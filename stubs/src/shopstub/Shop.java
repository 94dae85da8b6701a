/*
 * Stand-in for the shop's API server, written from the app's calls alone (see README). It is not
 * the real server: every reply is computed from the request and the in-memory state below.
 */
package shopstub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop's state (users, products, carts, orders, points) and one handler per function code.
 * Every value sent back is a string, as the app reads them with optString and Integer.valueOf.
 */
class Shop {

	/** A refusal: the call answers isSuccess false with this message (and record, if given). */
	static class Refused extends RuntimeException {
		final Object record;

		Refused(String message) {
			this(message, new JSONObject());
		}

		Refused(String message, Object record) {
			super(message);
			this.record = record;
		}
	}

	private interface Call {
		Object run(Map<String, String> req, JSONObject user);
	}

	private final JSONObject data;
	private final Map<String, Call> calls = new HashMap<>();
	/** Calls that a visitor may make; every other call needs a known userId. */
	private final List<String> open = List.of("user.register", "user.login", "appInfo.version",
			"advert.adInfoList", "product.list", "product.info", "product.brandList", "search.categoryList",
			"search.brandList", "search.levelList", "orderLogistic.recordList");
	private String baseUrl = "";
	private int nextId = 100;

	Shop(JSONObject data) {
		this.data = data;
		calls.put("user.register", this::register);
		calls.put("user.login", this::login);
		calls.put("user.upatePwd", this::updatePassword);
		calls.put("user.bindWechat", this::bindWechat);
		calls.put("user.report", this::report);
		calls.put("appInfo.version", this::version);
		calls.put("advert.adInfoList", (req, user) -> data.getJSONArray("ads"));
		calls.put("product.list", this::productList);
		calls.put("product.info", this::productInfo);
		calls.put("product.brandList", (req, user) -> brands("id"));
		calls.put("product.integralList", this::integralProducts);
		calls.put("search.categoryList", this::categories);
		calls.put("search.brandList", (req, user) -> brands("contentid"));
		calls.put("search.levelList", this::levels);
		calls.put("shoppingCart.addProduct", this::cartAdd);
		calls.put("shoppingCart.productList", this::cartList);
		calls.put("shoppingCart.cartPrice", this::cartPrice);
		calls.put("shoppingCart.updateProduct", this::cartUpdate);
		calls.put("shoppingCart.delProduct", this::cartDelete);
		calls.put("shoppingFavorites.addProduct", this::favoriteAdd);
		calls.put("shoppingFavorites.delProduct", this::favoriteDelete);
		calls.put("shoppingFavorites.productList", this::favoriteList);
		calls.put("userDelivery.addressList", (req, user) -> mine("addresses", user, "isValidate", "0"));
		calls.put("userDelivery.addAddress", this::addressAdd);
		calls.put("userDelivery.updateAddress", this::addressUpdate);
		calls.put("userDelivery.defaultAddress", (req, user) -> defaultRow("addresses", user, "isDefault", "1", "暂无收货地址"));
		calls.put("userVoice.inVoiceList", (req, user) -> mine("invoices", user, null, null));
		calls.put("userVoice.newInVoice", (req, user) -> saveInvoice(req, user, null));
		calls.put("userVoice.updateInVoice", (req, user) -> saveInvoice(req, user, owned("invoices", req.get("id"), user, "发票不存在")));
		calls.put("userVoice.defaultInvoice", (req, user) -> defaultRow("invoices", user, "isdefault", "0", "暂无默认增值税发票"));
		calls.put("onlineOrder.palceOrder", this::placeOrder);
		calls.put("onlineOrder.settleOrder", this::settleOrder);
		calls.put("onlineOrder.orderIntegral", this::exchange);
		calls.put("onlineOrder.orderList", this::orderList);
		calls.put("onlineOrder.updateOrderStatus", this::confirmReceipt);
		calls.put("orderLogistic.recordList", this::logistics);
		calls.put("userIntegral.useList", (req, user) -> page(mine("spent", user, null, null), req));
		calls.put("userIntegral.getList", (req, user) -> page(mine("earned", user, null, null), req));
	}

	void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	JSONObject data() {
		return data;
	}

	static JSONObject fail(String message) {
		return new JSONObject().put("isSuccess", false).put("message", message).put("record", new JSONObject());
	}

	/** Runs one call, one at a time, and wraps its result or refusal in the reply envelope. */
	synchronized JSONObject call(Map<String, String> req) {
		Call call = calls.get(req.get("functioncode"));
		if (call == null) {
			return fail("未知的接口：" + req.get("functioncode"));
		}
		try {
			JSONObject user = null;
			if (!open.contains(req.get("functioncode"))) {
				String userId = req.containsKey("orderUserId") ? req.get("orderUserId") : req.get("userId");
				user = find("users", "userId", userId);
				if (user == null) {
					throw new Refused("用户不存在，请重新登录");
				}
			}
			return new JSONObject().put("isSuccess", true).put("message", "成功").put("record", call.run(req, user));
		} catch (Refused e) {
			return fail(e.getMessage()).put("record", e.record);
		} catch (JSONException e) {
			// Caught on its own: under Android's org.json it is a checked exception.
			return fail("参数错误：" + e.getMessage());
		} catch (NumberFormatException e) {
			return fail("参数错误：" + e.getMessage());
		}
	}

	// ---- users

	private Object register(Map<String, String> req, JSONObject none) {
		String phone = required(req, "telphone", "手机号不能为空");
		if (find("users", "telphone", phone) != null) {
			throw new Refused("该手机号已注册");
		}
		data.getJSONArray("users").put(new JSONObject().put("userId", newId()).put("telphone", phone)
				.put("password", required(req, "password", "密码不能为空")).put("realName", req.getOrDefault("realname", ""))
				.put("sex", "0").put("address", "").put("userShopName", "").put("districtName", "")
				.put("isVip", "0").put("totalIntegral", "0"));
		return new JSONObject();
	}

	private Object login(Map<String, String> req, JSONObject none) {
		JSONObject user = find("users", "telphone", req.get("telphone"));
		if (user == null || !user.getString("password").equals(req.get("userPwd"))) {
			throw new Refused("手机号或密码错误");
		}
		JSONObject record = copy(user);
		record.remove("password");
		return record;
	}

	private Object updatePassword(Map<String, String> req, JSONObject user) {
		if (!user.getString("password").equals(req.get("oldPwd"))) {
			throw new Refused("原密码错误");
		}
		user.put("password", required(req, "newPwd", "新密码不能为空"));
		return new JSONObject();
	}

	private Object bindWechat(Map<String, String> req, JSONObject user) {
		user.put("wechatId", req.getOrDefault("wechatId", ""));
		return new JSONObject();
	}

	private Object report(Map<String, String> req, JSONObject user) {
		return new JSONObject().put("totalIntegral", user.getString("totalIntegral"))
				.put("totalFavorites", String.valueOf(mine("favorites", user, null, null).length()));
	}

	private Object version(Map<String, String> req, JSONObject none) {
		JSONObject app = copy(data.getJSONObject("app"));
		return app.put("pkg", baseUrl + app.getString("pkg"));
	}

	// ---- products and search

	private JSONObject productRow(JSONObject product) {
		JSONObject row = copy(product);
		row.remove("pics");
		row.remove("params");
		return row;
	}

	private Object productList(Map<String, String> req, JSONObject none) {
		String categoryId = req.getOrDefault("categoryId", "");
		String brandId = req.getOrDefault("brandId", "");
		String name = req.getOrDefault("productName", "");
		JSONArray rows = new JSONArray();
		for (JSONObject product : rows("products")) {
			if ((categoryId.isEmpty() || categoryId.equals(product.getString("categoryId")))
					&& (brandId.isEmpty() || brandId.equals(product.getString("brandId")))
					&& (name.isEmpty() || product.getString("productName").contains(name)
							|| name.equals(product.getString("level")))) {
				rows.put(productRow(product));
			}
		}
		return page(rows, req);
	}

	private Object productInfo(Map<String, String> req, JSONObject none) {
		JSONObject product = product(req.get("productId"));
		JSONObject record = productRow(product);
		JSONArray pics = new JSONArray();
		for (int i = 0; i < product.getJSONArray("pics").length(); i++) {
			pics.put(new JSONObject().put("picPath", product.getJSONArray("pics").getString(i)));
		}
		return record.put("picList", pics).put("paramList", product.getJSONArray("params"));
	}

	private Object integralProducts(Map<String, String> req, JSONObject user) {
		JSONArray rows = new JSONArray();
		for (JSONObject product : rows("products")) {
			if (Integer.parseInt(product.getString("integralExchange")) > 0) {
				rows.put(new JSONObject().put("id", product.getString("id")).put("productName", product.getString("productName"))
						.put("productPic", product.getString("productPic"))
						.put("integralExchange", product.getString("integralExchange")));
			}
		}
		return page(rows, req);
	}

	private Object categories(Map<String, String> req, JSONObject none) {
		JSONArray rows = new JSONArray();
		for (JSONObject category : rows("categories")) {
			JSONObject row = copy(category);
			row.remove("levels");
			rows.put(row);
		}
		return rows;
	}

	/** The brands, their id under the key each caller reads, with name and picture. */
	private JSONArray brands(String idKey) {
		JSONArray rows = new JSONArray();
		for (JSONObject brand : rows("brands")) {
			rows.put(new JSONObject().put(idKey, brand.getString("id")).put("contentid", brand.getString("id"))
					.put("vcontent", brand.getString("vcontent")).put("pic", brand.getString("pic")));
		}
		return rows;
	}

	/** The levels of one category, or of every category when contentId is empty. */
	private Object levels(Map<String, String> req, JSONObject none) {
		String contentId = req.getOrDefault("contentId", "");
		JSONArray rows = new JSONArray();
		List<String> seen = new ArrayList<>();
		for (JSONObject category : rows("categories")) {
			if (contentId.isEmpty() || contentId.equals(category.getString("contentid"))) {
				JSONArray levels = category.getJSONArray("levels");
				for (int i = 0; i < levels.length(); i++) {
					if (!seen.contains(levels.getString(i))) {
						seen.add(levels.getString(i));
						rows.put(new JSONObject().put("contentid", category.getString("contentid"))
								.put("vcontent", levels.getString(i)));
					}
				}
			}
		}
		if (rows.length() == 0) {
			throw new Refused("该类级别暂无");
		}
		return rows;
	}

	// ---- cart

	private Object cartAdd(Map<String, String> req, JSONObject user) {
		JSONObject product = product(req.get("productId"));
		int number = Integer.parseInt(req.getOrDefault("productNum", "1"));
		if (number < 1) {
			throw new Refused("商品数量不正确");
		}
		JSONObject row = null;
		for (JSONObject line : mineList("cart", user)) {
			if (line.getString("productId").equals(product.getString("id"))) {
				row = line;
			}
		}
		int total = number + (row == null ? 0 : Integer.parseInt(row.getString("productNum")));
		if (total > Integer.parseInt(product.getString("stock"))) {
			throw new Refused("商品库存不足");
		}
		if (row == null) {
			row = new JSONObject().put("id", newId()).put("userId", id(user)).put("productId", product.getString("id"))
					.put("isSelect", "1");
			data.getJSONArray("cart").put(row);
		}
		row.put("productNum", String.valueOf(total));
		return new JSONObject();
	}

	/** The user's cart rows joined with their products; only the selected ones if asked. */
	private List<JSONObject> cartRows(JSONObject user, boolean selectedOnly) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject line : mineList("cart", user)) {
			if (selectedOnly && !"1".equals(line.getString("isSelect"))) {
				continue;
			}
			JSONObject product = product(line.getString("productId"));
			JSONObject row = copy(line);
			row.remove("userId");
			for (String key : new String[] {"productName", "vipPrice", "productPic", "stock", "isIntegral", "integral"}) {
				row.put(key, product.getString(key));
			}
			rows.add(row);
		}
		return rows;
	}

	private Object cartList(Map<String, String> req, JSONObject user) {
		List<JSONObject> rows = cartRows(user, "1".equals(req.get("isSelect")));
		if (rows.isEmpty()) {
			throw new Refused("1".equals(req.get("isSelect")) ? "还没有选中的商品" : "购物车还没有商品", new JSONArray());
		}
		return new JSONArray(rows);
	}

	private Object cartPrice(Map<String, String> req, JSONObject user) {
		int totalPrice = 0;
		int integral = 0;
		JSONArray shortRows = new JSONArray();
		for (JSONObject row : cartRows(user, true)) {
			int number = Integer.parseInt(row.getString("productNum"));
			if (number > Integer.parseInt(row.getString("stock"))) {
				shortRows.put(row);
			}
			totalPrice += number * Integer.parseInt(row.getString("vipPrice"));
			if ("1".equals(row.getString("isIntegral"))) {
				integral += number * Integer.parseInt(row.getString("integral"));
			}
		}
		if (shortRows.length() > 0) {
			throw new Refused("部分商品库存不足", shortRows);
		}
		return new JSONObject().put("totalPrice", String.valueOf(totalPrice)).put("integral", String.valueOf(integral));
	}

	/** The rows of a cartProducts payload, each checked to be one of this user's cart rows. */
	private List<JSONObject[]> cartPayload(Map<String, String> req, JSONObject user) {
		JSONArray sent = new JSONObject(required(req, "cartProducts", "购物车数据为空")).getJSONArray("shoppingCarts");
		List<JSONObject[]> pairs = new ArrayList<>();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject row = sent.getJSONObject(i);
			pairs.add(new JSONObject[] {row, owned("cart", row.optString("id"), user, "购物车中没有该商品")});
		}
		return pairs;
	}

	private Object cartUpdate(Map<String, String> req, JSONObject user) {
		List<JSONObject[]> pairs = cartPayload(req, user);
		for (JSONObject[] pair : pairs) {
			int number = Integer.parseInt(pair[0].optString("productNum"));
			if (number < 1 || number > Integer.parseInt(product(pair[1].getString("productId")).getString("stock"))) {
				throw new Refused("商品数量不正确");
			}
		}
		for (JSONObject[] pair : pairs) {
			pair[1].put("productNum", pair[0].optString("productNum")).put("isSelect", "1".equals(pair[0].optString("isSelect")) ? "1" : "0");
		}
		return new JSONObject();
	}

	private Object cartDelete(Map<String, String> req, JSONObject user) {
		for (JSONObject[] pair : cartPayload(req, user)) {
			remove("cart", pair[1]);
		}
		return new JSONObject();
	}

	// ---- favourites

	private JSONObject favorite(JSONObject user, String productId) {
		for (JSONObject row : mineList("favorites", user)) {
			if (row.getString("productId").equals(productId)) {
				return row;
			}
		}
		return null;
	}

	private Object favoriteAdd(Map<String, String> req, JSONObject user) {
		JSONObject product = product(req.get("productId"));
		if (favorite(user, product.getString("id")) != null) {
			throw new Refused("已经收藏过该商品");
		}
		data.getJSONArray("favorites").put(new JSONObject().put("userId", id(user)).put("productId", product.getString("id")));
		return new JSONObject();
	}

	private Object favoriteDelete(Map<String, String> req, JSONObject user) {
		JSONObject row = favorite(user, req.get("productId"));
		if (row == null) {
			throw new Refused("没有收藏该商品");
		}
		remove("favorites", row);
		return new JSONObject();
	}

	private Object favoriteList(Map<String, String> req, JSONObject user) {
		JSONArray rows = new JSONArray();
		for (JSONObject row : mineList("favorites", user)) {
			JSONObject product = product(row.getString("productId"));
			JSONObject out = new JSONObject().put("productId", product.getString("id"));
			for (String key : new String[] {"productName", "normalPrice", "productTag", "vipPrice", "productPic"}) {
				out.put(key, product.getString(key));
			}
			rows.put(out);
		}
		return page(rows, req);
	}

	// ---- addresses and invoices

	private Object addressAdd(Map<String, String> req, JSONObject user) {
		JSONObject row = new JSONObject().put("id", newId()).put("userId", id(user)).put("isValidate", "0");
		data.getJSONArray("addresses").put(row);
		return saveAddress(req, user, row);
	}

	private Object addressUpdate(Map<String, String> req, JSONObject user) {
		JSONObject row = owned("addresses", req.get("id"), user, "地址不存在");
		row.put("isValidate", "1".equals(req.get("isValidate")) ? "1" : "0");
		return saveAddress(req, user, row);
	}

	private Object saveAddress(Map<String, String> req, JSONObject user, JSONObject row) {
		for (String key : new String[] {"name", "telphone", "address"}) {
			row.put(key, req.getOrDefault(key, ""));
		}
		makeDefault("addresses", user, row, "isDefault", "1".equals(req.get("isDefault")) ? "1" : "0", "1", "0");
		return row;
	}

	/** Stores the invoice fields on row, or on a new invoice when row is null. */
	private Object saveInvoice(Map<String, String> req, JSONObject user, JSONObject row) {
		String[] keys = {"voiceName", "voiceNumber", "voiceAddress", "voiceTel", "voiceBank", "voiceAccount"};
		for (String key : keys) {
			required(req, key, "发票信息不完整");
		}
		if (row == null) {
			row = new JSONObject().put("id", newId()).put("userId", id(user));
			data.getJSONArray("invoices").put(row);
		}
		for (String key : keys) {
			row.put(key, req.get(key));
		}
		// On an invoice "0" is the default and "1" is not, as the app shows it.
		makeDefault("invoices", user, row, "isdefault", "0".equals(req.get("isdefault")) ? "0" : "1", "0", "1");
		return new JSONObject();
	}

	/** Sets row's flag; when the flag is the default value, the user's other rows lose it. */
	private void makeDefault(String table, JSONObject user, JSONObject row, String key, String value, String yes, String no) {
		if (yes.equals(value)) {
			for (JSONObject other : mineList(table, user)) {
				other.put(key, no);
			}
		}
		row.put(key, value);
	}

	/** The user's row flagged as the default, else the first live one. */
	private Object defaultRow(String table, JSONObject user, String key, String yes, String none) {
		JSONArray rows = mine(table, user, table.equals("addresses") ? "isValidate" : null, "0");
		for (int i = 0; i < rows.length(); i++) {
			if (yes.equals(rows.getJSONObject(i).getString(key))) {
				return rows.getJSONObject(i);
			}
		}
		if (rows.length() == 0 || table.equals("invoices")) {
			throw new Refused(none);
		}
		return rows.getJSONObject(0);
	}

	// ---- orders and points

	private Object placeOrder(Map<String, String> req, JSONObject user) {
		JSONObject delivery = delivery(req);
		List<JSONObject> rows = cartRows(user, true);
		if (rows.isEmpty()) {
			throw new Refused("没有选中的商品");
		}
		JSONObject order = createOrder(user, delivery, rows, invoice(req));
		for (JSONObject row : rows) {
			remove("cart", find("cart", "id", row.getString("id")));
		}
		return new JSONObject().put("orderId", order.getString("id"));
	}

	private Object settleOrder(Map<String, String> req, JSONObject user) {
		JSONObject delivery = delivery(req);
		JSONObject product = product(delivery.optString("productId"));
		JSONObject row = productRow(product).put("productId", product.getString("id"))
				.put("productNum", String.valueOf(number(delivery)));
		JSONObject order = createOrder(user, delivery, List.of(row), invoice(req));
		return new JSONObject().put("orderId", order.getString("id"));
	}

	private Object exchange(Map<String, String> req, JSONObject user) {
		JSONObject delivery = delivery(req);
		JSONObject product = product(delivery.optString("productId"));
		int number = number(delivery);
		int price = Integer.parseInt(product.getString("integralExchange"));
		if (price <= 0) {
			throw new Refused("该商品不能用积分兑换");
		}
		takeStock(product, number);
		int balance = Integer.parseInt(user.getString("totalIntegral"));
		if (balance < price * number) {
			throw new Refused("积分不足，还差" + (price * number - balance) + "积分");
		}
		user.put("totalIntegral", String.valueOf(balance - price * number));
		product.put("stock", String.valueOf(Integer.parseInt(product.getString("stock")) - number));
		insertFirst("spent", new JSONObject().put("userId", id(user)).put("productId", product.getString("id"))
				.put("productName", product.getString("productName")).put("productPic", product.getString("productPic"))
				.put("integral", String.valueOf(price * number)));
		return new JSONObject();
	}

	private JSONObject delivery(Map<String, String> req) {
		JSONObject delivery = new JSONObject(required(req, "orderStr", "订单信息为空"));
		if (delivery.optString("linkAddress").isEmpty() || delivery.optString("deliveryId").isEmpty()) {
			throw new Refused("收货地址不能为空");
		}
		return delivery;
	}

	private JSONObject invoice(Map<String, String> req) {
		JSONObject invoice = new JSONObject(required(req, "invoiceStr", "发票信息为空"));
		String category = invoice.optString("invoiceCategory");
		if ("0".equals(category) && invoice.optString("vatInvoiceid").isEmpty()) {
			throw new Refused("请选择增值税发票");
		}
		if ("1".equals(category) && invoice.optString("invoiceHeader").isEmpty()) {
			throw new Refused("请填写发票抬头");
		}
		return invoice;
	}

	private static int number(JSONObject delivery) {
		int number = Integer.parseInt(delivery.optString("productNum", "1"));
		if (number < 1) {
			throw new Refused("商品数量不正确");
		}
		return number;
	}

	private static void takeStock(JSONObject product, int number) {
		if (number > Integer.parseInt(product.getString("stock"))) {
			throw new Refused(product.getString("productName") + " 库存不足");
		}
	}

	/** Turns product rows into an order in state "1", lowering stock and noting earned points. */
	private JSONObject createOrder(JSONObject user, JSONObject delivery, List<JSONObject> rows, JSONObject invoice) {
		for (JSONObject row : rows) {
			takeStock(product(row.getString("productId")), Integer.parseInt(row.getString("productNum")));
		}
		long now = System.currentTimeMillis();
		String id = newId();
		JSONArray lines = new JSONArray();
		int earned = 0;
		for (JSONObject row : rows) {
			JSONObject product = product(row.getString("productId"));
			int number = Integer.parseInt(row.getString("productNum"));
			product.put("stock", String.valueOf(Integer.parseInt(product.getString("stock")) - number));
			lines.put(new JSONObject().put("productId", product.getString("id")).put("productNum", String.valueOf(number))
					.put("salePrice", product.getString("vipPrice")));
			if ("1".equals(product.getString("isIntegral"))) {
				earned += number * Integer.parseInt(product.getString("integral"));
			}
		}
		JSONObject order = new JSONObject().put("id", id).put("orderCode", "CU" + now + id).put("userId", id(user))
				.put("orderDate", String.valueOf(now)).put("orderStatus", "1").put("products", lines)
				.put("delivery", delivery).put("invoice", invoice)
				.put("logistics", new JSONArray().put(new JSONObject().put("logisticInfo", "订单已提交，等待系统确认")
						.put("createTime", String.valueOf(now))));
		data.getJSONArray("orders").put(order);
		if (earned > 0) {
			insertFirst("earned", new JSONObject().put("userId", id(user)).put("orderId", id)
					.put("orderCode", order.getString("orderCode")).put("integral", String.valueOf(earned)).put("vstate", "0"));
		}
		return order;
	}

	private Object orderList(Map<String, String> req, JSONObject user) {
		String state = req.getOrDefault("orderState", "0");
		List<JSONObject> orders = mineList("orders", user);
		orders.sort((a, b) -> Long.compare(Long.parseLong(b.getString("orderDate")), Long.parseLong(a.getString("orderDate"))));
		JSONArray rows = new JSONArray();
		for (JSONObject order : orders) {
			int status = Integer.parseInt(order.getString("orderStatus"));
			if ("1".equals(state) && (status < 1 || status > 4)) {
				continue;
			}
			JSONArray lines = new JSONArray();
			JSONArray products = order.getJSONArray("products");
			for (int i = 0; i < products.length(); i++) {
				JSONObject line = products.getJSONObject(i);
				JSONObject product = product(line.getString("productId"));
				lines.put(copy(line).put("productName", product.getString("productName"))
						.put("productPic", product.getString("productPic")));
			}
			rows.put(new JSONObject().put("id", order.getString("id")).put("orderCode", order.getString("orderCode"))
					.put("orderDate", order.getString("orderDate")).put("orderStatus", order.getString("orderStatus"))
					.put("orderProductList", lines));
		}
		return page(rows, req);
	}

	private Object confirmReceipt(Map<String, String> req, JSONObject user) {
		if (!"3".equals(req.get("operateType"))) {
			throw new Refused("不支持的操作");
		}
		JSONObject order = owned("orders", req.get("orderId"), user, "订单不存在");
		String status = order.getString("orderStatus");
		if (!"3".equals(status) && !"4".equals(status)) {
			throw new Refused("该订单当前不能确认收货");
		}
		order.put("orderStatus", "5");
		order.getJSONArray("logistics").put(new JSONObject().put("logisticInfo", "已确认收货")
				.put("createTime", String.valueOf(System.currentTimeMillis())));
		for (JSONObject row : mineList("earned", user)) {
			if (order.getString("id").equals(row.getString("orderId")) && "0".equals(row.getString("vstate"))) {
				row.put("vstate", "1");
				user.put("totalIntegral", String.valueOf(Integer.parseInt(user.getString("totalIntegral"))
						+ Integer.parseInt(row.getString("integral"))));
			}
		}
		return new JSONObject();
	}

	private Object logistics(Map<String, String> req, JSONObject none) {
		JSONObject order = find("orders", "id", req.get("orderId"));
		if (order == null) {
			throw new Refused("订单不存在");
		}
		return order.getJSONArray("logistics");
	}

	// ---- helpers

	/** One page of rows: pageNo from 1, pageSize rows; past the end an empty list. */
	private static JSONArray page(JSONArray rows, Map<String, String> req) {
		int pageNo = Integer.parseInt(req.getOrDefault("pageNo", "1"));
		int pageSize = Integer.parseInt(req.getOrDefault("pageSize", "10"));
		if (pageNo < 1 || pageSize < 1) {
			throw new Refused("分页参数错误");
		}
		JSONArray page = new JSONArray();
		for (int i = (pageNo - 1) * pageSize; i < Math.min(rows.length(), pageNo * pageSize); i++) {
			page.put(rows.get(i));
		}
		return page;
	}

	private List<JSONObject> rows(String table) {
		JSONArray array = data.getJSONArray(table);
		List<JSONObject> rows = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			rows.add(array.getJSONObject(i));
		}
		return rows;
	}

	private JSONObject find(String table, String key, String value) {
		for (JSONObject row : rows(table)) {
			if (row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	private List<JSONObject> mineList(String table, JSONObject user) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : rows(table)) {
			if (id(user).equals(row.getString("userId"))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The user's rows, without their userId, where key has value (when a key is given). */
	private JSONArray mine(String table, JSONObject user, String key, String value) {
		JSONArray out = new JSONArray();
		for (JSONObject row : mineList(table, user)) {
			if (key == null || value.equals(row.optString(key))) {
				JSONObject copy = copy(row);
				copy.remove("userId");
				out.put(copy);
			}
		}
		return out;
	}

	/** The row with this id if it belongs to the user, else a refusal with the message. */
	private JSONObject owned(String table, String id, JSONObject user, String message) {
		JSONObject row = find(table, "id", id);
		if (row == null || !id(user).equals(row.getString("userId"))) {
			throw new Refused(message);
		}
		return row;
	}

	private JSONObject product(String id) {
		JSONObject product = find("products", "id", id);
		if (product == null) {
			throw new Refused("商品不存在");
		}
		return product;
	}

	private void remove(String table, JSONObject row) {
		JSONArray array = data.getJSONArray(table);
		for (int i = 0; i < array.length(); i++) {
			if (array.get(i) == row) {
				array.remove(i);
				return;
			}
		}
	}

	private void insertFirst(String table, JSONObject row) {
		JSONArray rows = new JSONArray().put(row);
		for (JSONObject old : rows(table)) {
			rows.put(old);
		}
		data.put(table, rows);
	}

	private static String id(JSONObject user) {
		return user.getString("userId");
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	private static String required(Map<String, String> req, String key, String message) {
		String value = req.get(key);
		if (value == null || value.isEmpty()) {
			throw new Refused(message);
		}
		return value;
	}

	private static JSONObject copy(JSONObject row) {
		JSONObject copy = new JSONObject();
		Iterator<String> keys = row.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			copy.put(key, row.get(key));
		}
		return copy;
	}
}
