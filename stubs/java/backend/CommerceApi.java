// Backend stand-in for the app's server: prints, orders, coupons, sales, income (area F).
// A seller (sellEnabled 1) puts one of his pictures up for sale with some purchase types; a buyer gets the
// picture's specifications from a small fixed price table, the coupons that fit the order, the server's price,
// and places an order. Orders stay unpaid (orderStatus 0): this server never marks an order paid, nothing here
// takes a payment. Each user is issued three coupons (cash, free print, free shipping) on first use.
// Error codes: 1 missing or wrong input, 2 not for sale, 3 not a seller, 5 coupon not usable, 16 picture deleted,
// 64 picture too small for the chosen types, 404 no such order.
package backend;

import com.zalvono.androidclient.tdtuku.network.ProtocolConst;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CommerceApi {

	/** 购买类型: id, name, open ("0": not open yet, shown as waiting and never sold) */
	private static final String[][] TYPES = { { "1", "照片冲印", "1" }, { "6", "装框油画", "1" }, { "3", "明信片", "0" } };
	/** 尺寸, largest first: type id, model id, name, picture size, frame size, the shortest long side (px) it can be made from */
	private static final String[][] MODELS = { { "1", "12", "10寸", "25.4×20.3cm", "", "2400" },
			{ "1", "11", "6寸", "15.2×10.2cm", "", "1200" },
			{ "6", "62", "大幅", "60×90cm", "65×95cm", "4500" }, { "6", "61", "小幅", "40×60cm", "45×65cm", "3000" } };
	/** 材质: type id, material id, name */
	private static final String[][] MATERIALS = { { "1", "101", "光面相纸" }, { "1", "102", "绒面相纸" },
			{ "6", "601", "油画布" }, { "6", "602", "亚麻布" } };
	/** 价格: type id, model id, material id, price, original price */
	private static final String[][] PRICES = { { "1", "11", "101", "2.00", "2.00" }, { "1", "11", "102", "2.50", "3.00" },
			{ "1", "12", "101", "8.00", "8.00" }, { "1", "12", "102", "9.00", "10.00" },
			{ "6", "61", "601", "168.00", "198.00" }, { "6", "61", "602", "188.00", "218.00" },
			{ "6", "62", "601", "268.00", "298.00" }, { "6", "62", "602", "298.00", "328.00" } };
	/** 每件运费 */
	private static final double EXPRESS_FEE = 8;
	private static final int PAGE = 10;

	/** A coupon; Gson writes it in the shape of ProductCouponEntity.ProductCoupon. */
	static final class Coupon {
		String name;
		/** 1 代金 (money off), 2 免费冲印一件, 3 免一件运费 */
		int couponType;
		float totalMoney;
		int num = 1;
		long endTime;

		Coupon(String name, int couponType, float totalMoney, long endTime) {
			this.name = name;
			this.couponType = couponType;
			this.totalMoney = totalMoney;
			this.endTime = endTime;
		}
	}

	static final class Sale {
		String picId;
		String productId;
		String seller;
		List<String> types = new ArrayList<String>();
		long time;
	}

	static final class Order {
		String orderNo, buyer, seller, picId, specId, receiver, phone, address, sign;
		String[] price;
		int num, charged, shipped;
		/** 0 待支付, 1 支付失败, 2 已支付, 3 异常; only a payment service may set 2 (none answers this server) */
		int status;
		double productMoney, expressFee, total;
		long time;
		List<Coupon> coupons = new ArrayList<Coupon>();
	}

	private static final class State {
		final String secret = Long.toHexString(new SecureRandom().nextLong());
		/** picId -> sale */
		final Map<String, Sale> sales = new LinkedHashMap<String, Sale>();
		/** orderNo -> order, oldest first */
		final Map<String, Order> orders = new LinkedHashMap<String, Order>();
		final Map<String, List<Coupon>> coupons = new HashMap<String, List<Coupon>>();
		long lastTime;

		/** A time after every earlier one, so time cursors page without gaps. */
		long now() {
			lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
			return lastTime;
		}
	}

	static void register(BackendServer server) {
		server.route(ProtocolConst.IMG_IS_BUY, CommerceApi::specifications);
		server.route(ProtocolConst.GET_COUPON, (req, store) -> BackendServer.ok("", coupons(store, req.text("userCode"))));
		server.route(ProtocolConst.GET_ORDER_COUPONS, CommerceApi::orderCoupons);
		server.route(ProtocolConst.REQUEST_PRICE, CommerceApi::requestPrice);
		server.route(ProtocolConst.ADD_ORDER, CommerceApi::addOrder);
		server.route(ProtocolConst.GET_ORDER_INFO, CommerceApi::orderInfo);
		server.route(ProtocolConst.DELETE_ORDER, CommerceApi::deleteOrder);
		server.route(ProtocolConst.GET_BOUGHT_RECORD, CommerceApi::boughtRecord);
		server.route(ProtocolConst.GET_TRADE_DETAIL, CommerceApi::tradeDetail);
		server.route(ProtocolConst.GET_PIC_LIST, CommerceApi::picList);
		server.route(ProtocolConst.SALED_PIC_INFO, CommerceApi::saledPicInfo);
		server.route(ProtocolConst.PIC_SALE, CommerceApi::sale);
		server.route(ProtocolConst.PIC_SALE_EDIT, CommerceApi::editSale);
		server.route(ProtocolConst.PIC_SALE_OFF, CommerceApi::saleOff);
		server.route(ProtocolConst.GET_SALE_PICS, CommerceApi::salePics);
		server.route(ProtocolConst.INCOME_GET, CommerceApi::income);
	}

	// ---------------------------------------------------------------- 购买

	/** picId -> ProductEntity data: the types the seller sells, their sizes (supported when the picture is big enough), materials, prices */
	static Object specifications(Request req, Store store) {
		Sale sale = state(store).sales.get(req.text("picId"));
		Store.Pic pic = sale == null ? null : store.pics.get(sale.picId);
		if (pic == null) {
			return BackendServer.error(2, "该作品未出售");
		}
		List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
		Map<String, List<Map<String, Object>>> models = new LinkedHashMap<String, List<Map<String, Object>>>();
		Map<String, List<Map<String, Object>>> materials = new LinkedHashMap<String, List<Map<String, Object>>>();
		Map<String, Map<String, Object>> other = new LinkedHashMap<String, Map<String, Object>>();
		for (String typeId : sale.types) {
			types.add(map("proTypeId", typeId, "proType", type(typeId)[1], "support", true));
			List<Map<String, Object>> m = new ArrayList<Map<String, Object>>();
			for (String[] row : MODELS) {
				if (row[0].equals(typeId)) {
					m.add(map("proModelId", row[1], "proModel", row[2], "picSize", row[3], "frameSize", row[4],
							"support", longSide(pic) >= Integer.parseInt(row[5])));
				}
			}
			models.put(typeId, m);
			List<Map<String, Object>> t = new ArrayList<Map<String, Object>>();
			for (String[] row : MATERIALS) {
				if (row[0].equals(typeId)) {
					t.add(map("proMaterialId", row[1], "proMaterial", row[2], "support", true));
				}
			}
			materials.put(typeId, t);
			for (String[] row : PRICES) {
				if (row[0].equals(typeId)) {
					other.put(row[0] + "#" + row[1] + "#" + row[2], map("specificationId", specId(row), "price", row[3],
							"originalPrice", row[4], "previewUrl", pic.url));
				}
			}
		}
		return BackendServer.ok("", map("picUrl", pic.url, "sellerName", nick(store, sale.seller),
				"picWeigth", weight(pic), "picResolution", pic.info.get("picResolution"), "purchaseType", types,
				"productModels", models, "productMaterial", materials, "other", other));
	}

	/** specificationId, num -> the user's coupons that fit this order */
	static Object orderCoupons(Request req, Store store) {
		String[] price = priceRow(req.text("specificationId"));
		int num = req.intParam("num", 0);
		if (price == null || num < 1) {
			return BackendServer.error(1, "规格或数量不正确");
		}
		return BackendServer.ok("", usable(store, req.text("userCode"), price, num));
	}

	/** OrderEntity fields -> {data: {productPrice, expressFee, total}} worked out from the price table and the coupons */
	static Object requestPrice(Request req, Store store) {
		Order order = new Order();
		Object error = price(req, store, order);
		if (error != null) {
			return error;
		}
		return BackendServer.ok("", map("productPrice", money(order.productMoney), "expressFee", money(order.expressFee),
				"total", money(order.total)));
	}

	/** OrderEntity fields -> a new unpaid order: {orderNo, sign, totalMoney}; the amount and sign are the server's */
	static Object addOrder(Request req, Store store) {
		State st = state(store);
		Order order = new Order();
		Object error = price(req, store, order);
		Sale sale = st.sales.get(req.text("productId"));
		if (error == null && (sale == null || !sale.types.contains(order.price[0]))) {
			error = BackendServer.error(2, "该作品已下架");
		}
		if (error == null && (req.text("name").isEmpty() || req.text("phone").isEmpty() || req.text("address").isEmpty())) {
			error = BackendServer.error(1, "请填写收货信息");
		}
		if (error != null) {
			Map<String, Object> reply = (Map<String, Object>) error;
			reply.put("sign", "");
			reply.put("totalMoney", "0");
			return reply;
		}
		order.orderNo = String.format("TD%08d", Integer.parseInt(store.newId()));
		order.buyer = req.text("userCode");
		order.seller = sale.seller;
		order.picId = sale.picId;
		order.receiver = req.text("name");
		order.phone = req.text("phone");
		order.address = (req.text("province") + " " + req.text("address")).trim();
		order.time = st.now();
		order.sign = sha256(st.secret + "|" + order.orderNo + "|" + money(order.total));
		st.orders.put(order.orderNo, order);
		Map<String, Object> reply = BackendServer.ok("下单成功", null);
		reply.put("orderNo", order.orderNo);
		reply.put("sign", order.sign);
		reply.put("totalMoney", money(order.total));
		return reply;
	}

	/** Prices an order from specificationId, _num (items), num (items charged), expressNum (items shipped), subPrice (money off). */
	private static Object price(Request req, Store store, Order order) {
		order.specId = req.text("specificationId");
		order.price = priceRow(order.specId);
		order.num = req.intParam("_num", req.intParam("num", 0));
		if (order.price == null || order.num < 1) {
			return BackendServer.error(1, "规格或数量不正确");
		}
		order.charged = req.intParam("num", order.num);
		order.shipped = req.intParam("expressNum", order.num);
		double cash;
		try {
			cash = req.text("subPrice").isEmpty() ? 0 : Double.parseDouble(req.text("subPrice"));
		} catch (NumberFormatException e) {
			return BackendServer.error(1, "优惠金额不正确");
		}
		for (Coupon c : usable(store, req.text("userCode"), order.price, order.num)) {
			if (c.couponType == 1 && cash > 0 && Math.abs(c.totalMoney - cash) < 0.005
					|| c.couponType == 2 && order.charged == order.num - 1 || c.couponType == 3 && order.shipped == order.num - 1) {
				order.coupons.add(c);
			}
		}
		int wanted = (cash > 0 ? 1 : 0) + (order.charged != order.num ? 1 : 0) + (order.shipped != order.num ? 1 : 0);
		if (order.coupons.size() != wanted) {
			return BackendServer.error(5, "优惠券不可用");
		}
		if (cash > 0 && wanted > 1) {
			return BackendServer.error(5, "代金券不能与其他优惠券同时使用");
		}
		order.productMoney = Double.parseDouble(order.price[3]) * order.charged - cash;
		order.expressFee = EXPRESS_FEE * order.shipped;
		order.total = order.productMoney + order.expressFee;
		return null;
	}

	/** The user's coupons that fit: money off below the goods' price, a free print from two items, free shipping always. */
	private static List<Coupon> usable(Store store, String userCode, String[] price, int num) {
		List<Coupon> fit = new ArrayList<Coupon>();
		for (Coupon c : coupons(store, userCode)) {
			if (c.couponType == 1 && c.totalMoney < Double.parseDouble(price[3]) * num || c.couponType == 2 && num >= 2
					|| c.couponType == 3) {
				fit.add(c);
			}
		}
		return fit;
	}

	/** The coupons issued to a user: three, valid 30 days from first use. */
	private static List<Coupon> coupons(Store store, String userCode) {
		List<Coupon> list = state(store).coupons.get(userCode);
		if (list == null && store.user(userCode) != null) {
			long end = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
			list = new ArrayList<Coupon>(Arrays.asList(new Coupon("5元代金券", 1, 5f, end),
					new Coupon("免费冲印一件", 2, 0f, end), new Coupon("免运费券", 3, 0f, end)));
			state(store).coupons.put(userCode, list);
		}
		return list == null ? new ArrayList<Coupon>() : list;
	}

	// ---------------------------------------------------------------- 订单

	/** orderNo -> OrderInfoEntity (top-level fields) of the user's own order */
	static Object orderInfo(Request req, Store store) {
		Order o = own(req, store);
		if (o == null) {
			return BackendServer.error(404, "订单不存在");
		}
		Store.Pic pic = store.pics.get(o.picId);
		Sale sale = state(store).sales.get(o.picId);
		String[] model = row(MODELS, o.price[0], o.price[1]);
		Map<String, Object> info = map("picId", o.picId, "proType", type(o.price[0])[1], "proModel", model[2],
				"proMaterial", row(MATERIALS, o.price[0], o.price[2])[2], "frameSize", model[4], "picSize", model[3],
				"num", o.num, "price", Double.parseDouble(o.price[3]), "proTypeId", Integer.parseInt(o.price[0]),
				"proModelId", Integer.parseInt(o.price[1]), "proMaterialId", Integer.parseInt(o.price[2]),
				"sellStatus", sale != null && sale.types.contains(o.price[0]) ? 1 : 0);
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.putAll(map("orderNo", o.orderNo, "orderStatus", o.status, "time", o.time, "picId", o.picId,
				"picUrl", pic == null ? "" : pic.url, "picWeight", pic == null ? 0 : weight(pic),
				"picResolution", pic == null ? "" : pic.info.get("picResolution"), "sellerCode", o.seller,
				"sellerName", nick(store, o.seller), "productInfo", Arrays.asList(info), "coupons", o.coupons,
				"productMoney", o.productMoney, "expressFee", o.expressFee, "totalMoney", o.total,
				"receiver", o.receiver, "receiverPhone", o.phone, "address", o.address, "sign", o.sign));
		return reply;
	}

	static Object deleteOrder(Request req, Store store) {
		Order o = own(req, store);
		if (o == null) {
			return BackendServer.error(404, "订单不存在");
		}
		state(store).orders.remove(o.orderNo);
		return BackendServer.ok("删除成功", null);
	}

	/** time, direction (2 newest page, 1 older than time), size -> {datas: [Product]} newest first */
	static Object boughtRecord(Request req, Store store) {
		String userCode = req.text("userCode");
		long before = req.intParam("direction", 2) == 1 ? parseLong(req.text("time")) : Long.MAX_VALUE;
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		for (Order o : newestFirst(state(store).orders.values())) {
			if (o.buyer.equals(userCode) && o.time < before && datas.size() < req.intParam("size", PAGE)) {
				Store.Pic pic = store.pics.get(o.picId);
				datas.add(map("orderNo", o.orderNo, "orderStatus", o.status, "time", String.valueOf(o.time),
						"proType", type(o.price[0])[1], "proModel", row(MODELS, o.price[0], o.price[1])[2],
						"picUrl", pic == null ? "" : pic.url, "totalMoney", o.total));
			}
		}
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("datas", datas);
		return reply;
	}

	private static Order own(Request req, Store store) {
		Order o = state(store).orders.get(req.text("orderNo"));
		return o != null && o.buyer.equals(req.text("userCode")) ? o : null;
	}

	// ---------------------------------------------------------------- 出售

	/** type (-1 both, 1 on sale, 2 gains), direction (2 first page, 1 older than time), time -> TradeEntity */
	static Object tradeDetail(Request req, Store store) {
		Store.User seller = store.user(req.text("userCode"));
		if (seller == null || seller.sellEnabled != 1) {
			return BackendServer.error(3, "未开通出售");
		}
		State st = state(store);
		String type = req.text("type");
		long before = "1".equals(req.text("direction")) ? parseLong(req.text("time")) : Long.MAX_VALUE;
		List<Map<String, Object>> sells = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> incomes = new ArrayList<Map<String, Object>>();
		double total = 0;
		List<Order> paid = new ArrayList<Order>();
		for (Order o : newestFirst(st.orders.values())) {
			if (o.seller.equals(seller.userCode) && o.status == 2) {
				paid.add(o);
				total += o.productMoney;
				if (!"1".equals(type) && o.time < before && incomes.size() < PAGE) {
					Store.Pic pic = store.pics.get(o.picId);
					incomes.add(map("time", o.time, "picUrl", pic == null ? "" : pic.url, "proType", type(o.price[0])[1],
							"proModel", row(MODELS, o.price[0], o.price[1])[2], "buyerName", nick(store, o.buyer),
							"income", o.productMoney));
				}
			}
		}
		List<Sale> sales = new ArrayList<Sale>(st.sales.values());
		java.util.Collections.reverse(sales);
		for (Sale s : sales) {
			if (s.seller.equals(seller.userCode) && !"2".equals(type) && s.time < before && sells.size() < PAGE) {
				List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
				for (String t : s.types) {
					int sold = 0;
					for (Order o : paid) {
						sold += o.picId.equals(s.picId) && o.price[0].equals(t) ? o.num : 0;
					}
					datas.add(map("proType", type(t)[1], "num", sold));
				}
				Store.Pic pic = store.pics.get(s.picId);
				sells.add(map("time", s.time, "picId", s.picId, "picUrl", pic == null ? "" : pic.url, "datas", datas));
			}
		}
		Map<String, Object> reply = BackendServer.ok("", null);
		AccountApi.Seller account = store.area(AccountApi.AccountState.class).sellers.get(seller.userCode);
		reply.putAll(map("realName", account == null ? "" : account.realName, "total", total, "sells", sells,
				"incomes", incomes));
		return reply;
	}

	/** pid (cursor: the last picture shown, "" first), page (how many) -> the seller's pictures not on sale yet, newest first */
	static Object picList(Request req, Store store) {
		Store.User seller = store.user(req.text("userCode"));
		if (seller == null || seller.sellEnabled != 1) {
			return BackendServer.error(3, "未开通出售");
		}
		List<Object> data = new ArrayList<Object>();
		boolean started = req.text("pid").isEmpty();
		for (Store.Pic pic : newestPics(store)) {
			if (!started) {
				started = pic.picId.equals(req.text("pid"));
			} else if (seller.userCode.equals(pic.userCode) && !state(store).sales.containsKey(pic.picId)
					&& data.size() < req.intParam("page", PAGE)) {
				data.add(sellProduct(store, pic, null));
			}
		}
		return BackendServer.ok("", data);
	}

	/** pid -> SellProduct of the user's own picture, with every purchase type (hasChoose: on sale with it) */
	static Object saledPicInfo(Request req, Store store) {
		Store.Pic pic = store.pics.get(req.text("pid"));
		if (pic == null || !pic.userCode.equals(req.text("userCode"))) {
			return BackendServer.error(16, "图片已被删除");
		}
		return BackendServer.ok("", sellProduct(store, pic, state(store).sales.get(pic.picId)));
	}

	/** pid, classId (type ids, comma separated) -> the picture goes on sale */
	static Object sale(Request req, Store store) {
		Object error = checkSale(req, store, false);
		if (error != null) {
			return error;
		}
		Sale sale = new Sale();
		sale.picId = req.text("pid");
		sale.productId = store.newId();
		sale.seller = req.text("userCode");
		sale.types.addAll(Arrays.asList(req.text("classId").split(",")));
		sale.time = state(store).now();
		state(store).sales.put(sale.picId, sale);
		store.onSale.add(sale.picId);
		return BackendServer.ok("上架成功", map("productId", sale.productId));
	}

	/** pid, classId (type ids), id (productId) -> the sale's types change */
	static Object editSale(Request req, Store store) {
		Object error = checkSale(req, store, true);
		if (error != null) {
			return error;
		}
		Sale sale = state(store).sales.get(req.text("pid"));
		sale.types = new ArrayList<String>(Arrays.asList(req.text("classId").split(",")));
		sale.time = state(store).now();
		return BackendServer.ok("修改成功", null);
	}

	/** pid, classId (the productId) -> the picture is taken off sale */
	static Object saleOff(Request req, Store store) {
		Sale sale = state(store).sales.get(req.text("pid"));
		if (sale == null || !sale.seller.equals(req.text("userCode")) || !sale.productId.equals(req.text("classId"))) {
			return BackendServer.error(2, "该作品未出售");
		}
		state(store).sales.remove(sale.picId);
		store.onSale.remove(sale.picId);
		return BackendServer.ok("已下架", null);
	}

	private static Object checkSale(Request req, Store store, boolean edit) {
		Store.User seller = store.user(req.text("userCode"));
		if (seller == null || seller.sellEnabled != 1) {
			return BackendServer.error(3, "未开通出售");
		}
		Store.Pic pic = store.pics.get(req.text("pid"));
		if (pic == null || !seller.userCode.equals(pic.userCode)) {
			return BackendServer.error(16, "图片已被删除");
		}
		Sale sale = state(store).sales.get(pic.picId);
		if (edit ? sale == null || !sale.productId.equals(req.text("id")) : sale != null) {
			return BackendServer.error(2, edit ? "该作品未出售" : "该作品已在出售中");
		}
		if (req.text("classId").isEmpty()) {
			return BackendServer.error(1, "请选择出售类型");
		}
		for (String t : req.text("classId").split(",")) {
			String[] type = type(t);
			if (type == null || !"1".equals(type[2])) {
				return BackendServer.error(1, "出售类型不可用");
			}
			boolean fits = false;
			for (String[] row : MODELS) {
				fits |= row[0].equals(t) && longSide(pic) >= Integer.parseInt(row[5]);
			}
			if (!fits) {
				return BackendServer.error(64, "图片尺寸不满足出售要求");
			}
		}
		return null;
	}

	/** userCode, mappingId (createTime cursor, none for the first page), count -> {datas: [PictureListEntity]} on sale */
	static Object salePics(Request req, Store store) {
		long before = req.text("mappingId").isEmpty() ? Long.MAX_VALUE : parseLong(req.text("mappingId"));
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		for (Store.Pic pic : newestPics(store)) {
			if (pic.userCode.equals(req.text("userCode")) && state(store).sales.containsKey(pic.picId)
					&& pic.createTime < before && datas.size() < req.intParam("count", PAGE)) {
				datas.add(map("id", pic.picId, "userCode", pic.userCode, "contentId", pic.contentId,
						"description", pic.description, "picUrlA", pic.url, "picUrlB", pic.url, "picUrlC", pic.url,
						"picUrlD", pic.url, "picUrlE", pic.url, "picResolution", pic.info.get("picResolution"),
						"picWeigth", weight(pic), "createTime", pic.createTime, "buy", true));
			}
		}
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("datas", datas);
		return reply;
	}

	/** userCode, offset, size -> IncomeEntity: per sold picture, its paid orders' goods money */
	static Object income(Request req, Store store) {
		Map<String, Map<String, Object>> byPic = new LinkedHashMap<String, Map<String, Object>>();
		double total = 0;
		for (Order o : newestFirst(state(store).orders.values())) {
			if (o.seller.equals(req.text("userCode")) && o.status == 2) {
				Store.Pic pic = store.pics.get(o.picId);
				Map<String, Object> info = byPic.get(o.picId);
				if (info == null) {
					info = map("id", o.picId, "contentId", pic == null ? "" : pic.contentId, "title",
							pic == null ? "" : pic.description, "picUrlB", pic == null ? "" : pic.url, "picUrlD",
							pic == null ? "" : pic.url, "price", "0.00", "buyTimes", "0");
					byPic.put(o.picId, info);
				}
				info.put("price", money(Double.parseDouble((String) info.get("price")) + o.productMoney));
				info.put("buyTimes", String.valueOf(Integer.parseInt((String) info.get("buyTimes")) + 1));
				total += o.productMoney;
			}
		}
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(byPic.values());
		int from = Math.min(Math.max(req.intParam("offset", 0), 0), all.size());
		Map<String, Object> reply = BackendServer.ok("", null);
		reply.put("total", money(total));
		reply.put("datas", all.subList(from, Math.min(all.size(), from + req.intParam("size", PAGE))));
		return reply;
	}

	private static Map<String, Object> sellProduct(Store store, Store.Pic pic, Sale sale) {
		List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
		for (String[] t : TYPES) {
			types.add(map("proTypeId", Integer.parseInt(t[0]), "proType", t[1], "open", "1".equals(t[2]),
					"hasChoose", sale != null && sale.types.contains(t[0]), "previewUrl", pic.url, "previewAuthor", ""));
		}
		return map("picId", pic.picId, "picUrl", pic.url, "sellerName", nick(store, pic.userCode), "picWeigth",
				weight(pic), "picResolution", pic.info.get("picResolution"), "productId", sale == null ? "" : sale.productId,
				"productTypes", types, "releaseDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(pic.createTime)));
	}

	// ---------------------------------------------------------------- 工具

	/** orderNo -> order (for test seeds) */
	static Map<String, Order> orders(Store store) {
		return state(store).orders;
	}

	private static State state(Store store) {
		return store.area(State.class);
	}

	private static String specId(String[] price) {
		return price[0] + "_" + price[1] + "_" + price[2];
	}

	private static String[] priceRow(String specId) {
		for (String[] row : PRICES) {
			if (specId(row).equals(specId)) {
				return row;
			}
		}
		return null;
	}

	private static String[] type(String typeId) {
		for (String[] t : TYPES) {
			if (t[0].equals(typeId)) {
				return t;
			}
		}
		return null;
	}

	/** The row of MODELS or MATERIALS with this type and id. */
	private static String[] row(String[][] table, String typeId, String id) {
		for (String[] row : table) {
			if (row[0].equals(typeId) && row[1].equals(id)) {
				return row;
			}
		}
		return null;
	}

	/** The longer side in pixels of the picture's resolution ("4000x3000", "4000*3000"...); unknown counts as large. */
	private static int longSide(Store.Pic pic) {
		String res = pic.info.get("picResolution");
		int longest = 0;
		for (String part : res == null ? new String[0] : res.split("\\D+")) {
			longest = part.isEmpty() ? longest : Math.max(longest, Integer.parseInt(part));
		}
		return res == null ? Integer.MAX_VALUE : longest;
	}

	private static long weight(Store.Pic pic) {
		return parseLong(pic.info.get("picWeigth"));
	}

	private static String nick(Store store, String userCode) {
		Store.User user = store.user(userCode);
		return user == null ? "" : user.nickName;
	}

	private static List<Store.Pic> newestPics(Store store) {
		List<Store.Pic> pics = new ArrayList<Store.Pic>(store.pics.values());
		java.util.Collections.reverse(pics);
		pics.sort((a, b) -> Long.compare(b.createTime, a.createTime));
		return pics;
	}

	private static List<Order> newestFirst(java.util.Collection<Order> orders) {
		List<Order> list = new ArrayList<Order>(orders);
		java.util.Collections.reverse(list);
		return list;
	}

	private static long parseLong(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String money(double value) {
		return new DecimalFormat("0.00").format(value);
	}

	private static String sha256(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, Object> map(Object... nameValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			m.put((String) nameValues[i], nameValues[i + 1]);
		}
		return m;
	}
}
