/*
 * Builds and reads test data for the viewing screens directly in the backend's Store, with no HTTP
 * round trip. Every method runs under the Store's own monitor, so its reads and writes stay
 * serialized with any other code that locks the same object. content() is the main builder. It
 * encodes one small PNG, saves a copy per picture in store.files, and links each Pic into both the
 * content's list and store.pics. The other seeders and readers then work on the ids that user()
 * and content() return.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Test seeds and reads for viewing: users, reports and lives with pictures served from files/, comments, downloads. */
public final class ViewSeed {
	private ViewSeed() {
	}

	/**
	 * Only the nickname is set on the new user; the returned userCode is what owner, userCode and
	 * the AccountSeed calls in the tests pass around.
	 */
	public static String user(BackendServer server, String nickName) {
		synchronized (server.store()) {
			Store.User user = server.store().newUser();
			user.nickName = nickName;
			return user.userCode;
		}
	}

	/** A report (type 2) or running live (type 1) with pictures as an upload leaves them; returns its id. */
	public static String content(BackendServer server, String owner, int type, String title, int pics) {
		Store store = server.store();
		// The image is encoded once, before the lock is taken, so the ImageIO work stays outside
		// the synchronized block.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			// A fresh 40 by 30 RGB image, which matches the "40*30" resolution written into each
			// picture's info below.
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		} catch (java.io.IOException e) {
			// Writing to an in-memory stream is not expected to fail, so the checked exception is
			// only rethrown unchecked.
			throw new IllegalStateException(e);
		}
		synchronized (store) {
			Store.Content c = new Store.Content();
			c.contentId = store.newId();
			c.type = type;
			c.userCode = owner;
			c.title = title;
			c.area = "杭州";
			// One minute in the past, so the content already reads as created before the test
			// starts.
			c.createTime = System.currentTimeMillis() - 60000;
			// Only a live (type 1) starts as running; any other type gets status 0.
			c.liveStatus = type == 1 ? 1 : 0;
			for (int i = 0; i < pics; i++) {
				Store.Pic p = new Store.Pic();
				p.picId = store.newId();
				p.contentId = c.contentId;
				p.userCode = owner;
				p.description = title + " 图" + (i + 1);
				// Offsetting by the index keeps the pictures ordered by time, e.g. the third
				// picture is 2 ms after the first.
				p.createTime = c.createTime + i;
				// Each picture gets its own byte copy under "view" + picId + ".png", and fileUrl
				// is given the same name, so the URL serves those bytes.
				store.files.put("view" + p.picId + ".png", png.toByteArray());
				p.url = server.fileUrl("view" + p.picId + ".png");
				// Alternating key and value pairs, read two at a time by the loop below.
				String[] info = { "picResolution", "40*30", "picWeigth", "2048", "maker", "Canon", "fNumber", "2.8", "flash", "16" };
				for (int k = 0; k < info.length; k += 2) {
					p.info.put(info[k], info[k + 1]);
				}
				c.pics.add(p);
				store.pics.put(p.picId, p);
			}
			// The content is registered only after all its pictures are attached, so nothing sees
			// it half built.
			store.contents.put(c.contentId, c);
			return c.contentId;
		}
	}

	/**
	 * Returns ids in the content's picture order, which is the order content() created them in.
	 */
	public static List<String> picIds(BackendServer server, String contentId) {
		synchronized (server.store()) {
			List<String> ids = new ArrayList<String>();
			for (Store.Pic p : server.store().content(contentId).pics) {
				ids.add(p.picId);
			}
			return ids;
		}
	}

	public static void comment(BackendServer server, String contentId, String userCode, String text) {
		Store store = server.store();
		synchronized (store) {
			Store.Comment k = new Store.Comment();
			k.id = store.newId();
			k.userCode = userCode;
			k.content = text;
			k.createTime = System.currentTimeMillis();
			// No replyer or audio is set, so comments() renders this entry as its plain text.
			store.content(contentId).comments.add(k);
		}
	}

	/** Each comment as "text" or "text@replyer"; a voice comment reads "voice:" + its length. */
	public static List<String> comments(BackendServer server, String contentId) {
		synchronized (server.store()) {
			List<String> texts = new ArrayList<String>();
			for (Store.Comment k : server.store().content(contentId).comments) {
				// A voice comment shows its length instead of text; e.g. audioLength 5 with
				// replyer "u1" reads "voice:5@u1", and a text "hi" with no replyer reads "hi".
				String text = k.audioUrl != null ? "voice:" + k.audioLength : k.content;
				texts.add(k.replyer == null ? text : text + "@" + k.replyer);
			}
			return texts;
		}
	}

	public static boolean praised(BackendServer server, String contentId, String userCode) {
		synchronized (server.store()) {
			return server.store().content(contentId).praisedBy.contains(userCode);
		}
	}

	public static boolean collected(BackendServer server, String contentId, String userCode) {
		synchronized (server.store()) {
			return server.store().content(contentId).collectedBy.contains(userCode);
		}
	}

	public static void collect(BackendServer server, String contentId, String userCode) {
		synchronized (server.store()) {
			server.store().content(contentId).collectedBy.add(userCode);
		}
	}

	public static int liveStatus(BackendServer server, String contentId) {
		synchronized (server.store()) {
			return server.store().content(contentId).liveStatus;
		}
	}

	/**
	 * The online count is computed by ViewApi from the store while the lock is held.
	 */
	public static int online(BackendServer server, String contentId) {
		synchronized (server.store()) {
			return ViewApi.online(server.store(), contentId);
		}
	}

	public static void delete(BackendServer server, String contentId) {
		synchronized (server.store()) {
			// Removes only the content entry; its pictures stay in store.pics and their bytes stay
			// in store.files.
			server.store().contents.remove(contentId);
		}
	}

	/** Files the content under a Find-tab category. */
	public static void file(BackendServer server, String contentId, String categoryId) {
		synchronized (server.store()) {
			server.store().categoryOf.put(contentId, categoryId);
		}
	}

	public static void onSale(BackendServer server, String picId) {
		synchronized (server.store()) {
			server.store().onSale.add(picId);
		}
	}

	public static void download(BackendServer server, String userCode, String picId) {
		synchronized (server.store()) {
			ViewApi.addDownload(server.store(), userCode, picId);
		}
	}
}
