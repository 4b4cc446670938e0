package backend;

/** Test seeds for buying and selling: users, a user's picture, and (tests only) an order marked paid. */
public final class CommerceSeed {

	private CommerceSeed() {
	}

	/** A new user; a seller has sellEnabled 1 (what the seller account screen sets). */
	public static String user(BackendServer server, String nickName, boolean seller) {
		synchronized (server.store()) {
			Store.User user = server.store().newUser();
			user.nickName = nickName;
			user.sellEnabled = seller ? 1 : 0;
			return user.userCode;
		}
	}

	/** A picture the user published in a report, as an upload leaves it: a file served back, its resolution and size. */
	public static String pic(BackendServer server, String userCode, String resolution) {
		Store store = server.store();
		synchronized (store) {
			Store.Pic pic = new Store.Pic();
			pic.picId = store.newId();
			pic.userCode = userCode;
			pic.createTime = System.currentTimeMillis() + Integer.parseInt(pic.picId);
			pic.description = "作品" + pic.picId;
			store.files.put("pic" + pic.picId + ".png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
			pic.url = server.fileUrl("pic" + pic.picId + ".png");
			pic.info.put("picResolution", resolution);
			pic.info.put("picWeigth", "2097152");
			store.pics.put(pic.picId, pic);
			Store.Content report = new Store.Content();
			report.contentId = store.newId();
			report.type = 2;
			report.userCode = userCode;
			report.title = pic.description;
			report.createTime = pic.createTime;
			report.releaseTime = pic.createTime;
			report.pics.add(pic);
			pic.contentId = report.contentId;
			store.contents.put(report.contentId, report);
			return pic.picId;
		}
	}

	/** Test only: marks an order paid, as a payment service would (the backend stand-in never does). */
	public static void markPaid(BackendServer server, String orderNo) {
		synchronized (server.store()) {
			order(server, orderNo).status = 2;
		}
	}

	/** The order's status, or -1 when there is no such order. */
	public static int orderStatus(BackendServer server, String orderNo) {
		synchronized (server.store()) {
			CommerceApi.Order order = order(server, orderNo);
			return order == null ? -1 : order.status;
		}
	}

	/** The newest order's number, or null. */
	public static String lastOrder(BackendServer server) {
		synchronized (server.store()) {
			String last = null;
			for (String orderNo : CommerceApi.orders(server.store()).keySet()) {
				last = orderNo;
			}
			return last;
		}
	}

	private static CommerceApi.Order order(BackendServer server, String orderNo) {
		return CommerceApi.orders(server.store()).get(orderNo);
	}
}
