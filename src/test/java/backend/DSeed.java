package backend;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/** Test seeding and reading for area D (publishing): accounts, what the backend stored, what the FTP host got. */
public final class DSeed {
	private DSeed() {
	}

	/** A phone account with this password; returns its userCode. */
	public static String user(BackendServer server, String phone, String password, String nickName) {
		Store store = server.store();
		synchronized (store) {
			Store.User user = store.newUser();
			user.cellphone = phone;
			user.nickName = nickName;
			user.password = password;
			store.phones.put(phone, user.userCode);
			return user.userCode;
		}
	}

	/**
	 * This user's contents, oldest first, each as "type|title|description|area|liveStatus" followed by one
	 * "|description:WxH of the stored image:cover?:bytes on the FTP host" per picture.
	 */
	public static List<String> contents(BackendServer server, String userCode) {
		List<String> out = new ArrayList<String>();
		Store store = server.store();
		synchronized (store) {
			for (Store.Content c : store.contents.values()) {
				if (!c.userCode.equals(userCode)) {
					continue;
				}
				StringBuilder sb = new StringBuilder(c.type + "|" + c.title + "|" + c.description + "|" + c.area
						+ "|" + c.liveStatus);
				for (Store.Pic p : c.pics) {
					byte[] img = store.files.get(p.url.substring(p.url.lastIndexOf('/') + 1));
					BufferedImage bi = img == null ? null : read(img);
					String ftp = p.info.get("ftpPath");
					File original = ftp == null ? null : FtpHost.get().file(ftp);
					sb.append("|").append(p.description).append(":")
							.append(bi == null ? "?" : bi.getWidth() + "x" + bi.getHeight()).append(":")
							.append(p.picId.equals(c.coverPicId) ? "cover" : "").append(":")
							.append(original != null && original.exists() ? original.length() : 0);
				}
				out.add(sb.toString());
			}
		}
		return out;
	}

	private static BufferedImage read(byte[] img) {
		try {
			return ImageIO.read(new ByteArrayInputStream(img));
		} catch (java.io.IOException e) {
			return null;
		}
	}
}
