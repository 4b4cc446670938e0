package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Test seeds for the start, feed and tabs: straight into the backend stand-in's store. */
public final class StartSeed {
	private StartSeed() {
	}

	/** A user who logs in with this phone and password; returns the user code. */
	public static String user(BackendServer server, String phone, String password, String nickName) {
		synchronized (server.store()) {
			Store.User user = server.store().newUser();
			user.cellphone = phone;
			user.password = password;
			user.nickName = nickName;
			server.store().phones.put(phone, user.userCode);
			return user.userCode;
		}
	}

	/** A report (type 2) or live (type 1; liveStatus 1 living, 3 ended) released then, with pictures; returns its id. */
	public static String content(BackendServer server, String owner, int type, int liveStatus, String title,
			long releaseTime, int pictures) throws IOException {
		Store store = server.store();
		synchronized (store) {
			Store.Content c = new Store.Content();
			c.contentId = store.newId();
			c.type = type;
			c.liveStatus = liveStatus;
			c.userCode = owner;
			c.title = title;
			c.createTime = c.releaseTime = releaseTime;
			for (int i = 0; i < pictures; i++) {
				Store.Pic p = new Store.Pic();
				p.picId = store.newId();
				p.contentId = c.contentId;
				p.userCode = owner;
				store.files.put("seed-" + p.picId + ".png", image(0x3A7BD5 + 0x1F3311 * store.pics.size()));
				p.url = server.fileUrl("seed-" + p.picId + ".png");
				store.pics.put(p.picId, p);
				c.pics.add(p);
				c.coverPicId = c.pics.get(0).picId;
			}
			store.contents.put(c.contentId, c);
			return c.contentId;
		}
	}

	/** userCode praises the content and comments on it. */
	public static void react(BackendServer server, String contentId, String userCode, String comment) {
		synchronized (server.store()) {
			Store.Content c = server.store().content(contentId);
			c.praisedBy.add(userCode);
			Store.Comment k = new Store.Comment();
			k.id = server.store().newId();
			k.contentId = contentId;
			k.userCode = userCode;
			k.content = comment;
			c.comments.add(k);
		}
	}

	/** n new users follow userCode, counted on both sides as FRIEND_FOLLOW does. */
	public static void fans(BackendServer server, String userCode, int n) {
		synchronized (server.store()) {
			for (int i = 0; i < n; i++) {
				SocialApi.follow(server.store(), server.store().newUser().userCode, userCode, true);
			}
		}
	}

	public static void sellEnabled(BackendServer server, String userCode, int sellEnabled) {
		synchronized (server.store()) {
			server.store().user(userCode).sellEnabled = sellEnabled;
		}
	}

	/** Renames a user on the server side only. */
	public static void rename(BackendServer server, String userCode, String nickName) {
		synchronized (server.store()) {
			server.store().user(userCode).nickName = nickName;
		}
	}

	/** Sets the server's splash image (null: none). */
	public static void splash(BackendServer server, byte[] image) {
		synchronized (server.store()) {
			String name = image == null ? null : "splash-" + server.store().newId() + ".png";
			if (name != null) {
				server.store().files.put(name, image);
			}
			server.store().area(StartupApi.StartupState.class).splashFile = name;
		}
	}

	/** Sets the server's red-packet page address (null: no action). */
	public static void redPacket(BackendServer server, String url) {
		synchronized (server.store()) {
			server.store().area(StartupApi.StartupState.class).redPacketUrl = url;
		}
	}

	/** The behaviour-feedback batches posted so far (device params plus "datas"). */
	public static List<Map<String, String>> behaviour(BackendServer server) {
		synchronized (server.store()) {
			return new ArrayList<Map<String, String>>(server.store().behaviour);
		}
	}

	/** A 64x48 PNG of one colour. */
	public static byte[] image(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new java.awt.Color(rgb & 0xFFFFFF));
		g.fillRect(0, 0, 64, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
