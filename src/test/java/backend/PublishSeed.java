package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.zalvono.androidclient.tdtuku.network.ProtocolConst;

/** Test helper for publishing: accounts, and what the backend stored and the FTP host received. */
public final class PublishSeed {
	private PublishSeed() {
	}

	/** A phone account with this password; returns its userCode. */
	public static String user(BackendServer server, String phone, String password) {
		synchronized (server.store()) {
			Store.User user = server.store().newUser();
			user.cellphone = phone;
			user.nickName = "摄影师" + user.userCode;
			user.password = password;
			server.store().phones.put(phone, user.userCode);
			return user.userCode;
		}
	}

	/** From now on the picture check (CHECK_PIC) answers with a server error. */
	public static void picCheckFails(BackendServer server) {
		server.route(ProtocolConst.CHECK_PIC, (req, store) -> {
			throw new IllegalStateException("picture check is down");
		});
	}

	/**
	 * The user's contents, oldest first, each "type|title|description|area|liveStatus" then, per picture,
	 * "|caption:WxH of the stored image:cover or nothing:bytes of the original on the FTP host".
	 */
	public static List<String> contents(BackendServer server, String userCode) {
		List<String> out = new ArrayList<String>();
		Store store = server.store();
		synchronized (store) {
			for (Store.Content c : store.contents.values()) {
				if (c.userCode.equals(userCode)) {
					StringBuilder sb = new StringBuilder(c.type + "|" + c.title + "|" + c.description + "|" + c.area
							+ "|" + c.liveStatus);
					for (Store.Pic p : c.pics) {
						BufferedImage img = read(store.files.get(p.url.substring(p.url.lastIndexOf('/') + 1)));
						File original = FtpHost.get().file(String.valueOf(p.info.get("ftpPath")));
						sb.append("|" + p.description + ":" + (img == null ? "?" : img.getWidth() + "x" + img.getHeight())
								+ ":" + (p.picId.equals(c.coverPicId) ? "cover" : "") + ":" + original.length());
					}
					out.add(sb.toString());
				}
			}
		}
		return out;
	}

	private static BufferedImage read(byte[] img) {
		try {
			return img == null ? null : ImageIO.read(new ByteArrayInputStream(img));
		} catch (IOException e) {
			return null;
		}
	}
}
