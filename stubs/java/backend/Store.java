// Backend stand-in for the app's server: the in-memory state shared by every endpoint class.
// BackendServer runs one request at a time against it, so it needs no locking of its own.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {

	/** A user; Gson writes it in the shape of the app's UserInfoEntity.UserInfo. */
	public static final class User {
		String userCode;
		String nickName;
		String userName;
		String cellphone;
		String email;
		String iconUrl;
		String bigIconUrl;
		/** 1 男, 0 女, -1 未知 */
		int sex = -1;
		boolean v;
		String vDesc;
		int followNum;
		int fanNum;
		int collectNum;
		int messageTotal;
		List<Map<String, String>> snsAccounts = new ArrayList<Map<String, String>>();
		/** 0 手机注册, 1 第三方 */
		int source;
		String loginType;
		String describe;
		int sellEnabled;
		int hasLiving;
		transient String password;
	}

	static final class Code {
		final String code;
		final long time;

		Code(String code, long time) {
			this.code = code;
			this.time = time;
		}
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	/** cellphone -> userCode */
	final Map<String, String> phones = new HashMap<String, String>();
	/** platform + ":" + third-party user id -> userCode */
	final Map<String, String> thirdParty = new HashMap<String, String>();
	/** cellphone -> last verification code sent */
	final Map<String, Code> codes = new HashMap<String, Code>();
	/** behaviour feedback batches as posted (device params plus "datas") */
	final List<Map<String, String>> behaviour = new ArrayList<Map<String, String>>();
	private int nextUserCode = 100001;

	/** Server data from the start: the support account an order's "contact support" asks for. */
	{
		User support = new User();
		support.userCode = "180728";
		support.nickName = "图酷客服";
		users.put(support.userCode, support);
	}

	User newUser() {
		User user = new User();
		user.userCode = String.valueOf(nextUserCode++);
		users.put(user.userCode, user);
		return user;
	}

	User user(String userCode) {
		return userCode == null ? null : users.get(userCode);
	}

	User userByPhone(String cellphone) {
		return user(phones.get(cellphone));
	}

	synchronized String lastCode(String cellphone) {
		Code code = codes.get(cellphone);
		return code == null ? null : code.code;
	}

	/** A picture of a report or live: uploaded by the app, served back under files/. */
	public static final class Pic {
		String picId;
		String contentId;
		String userCode;
		String url;
		String description;
		String hash;
		long createTime;
		/** EXIF and size, as the upload sent them */
		Map<String, String> info = new HashMap<String, String>();
	}

	/** A comment (text or voice) on a content item. */
	public static final class Comment {
		String id;
		String contentId;
		String userCode;
		/** userCode of the comment replied to, or null */
		String replyer;
		String content;
		String audioUrl;
		int audioLength;
		long createTime;
	}

	/** A publication: type 1 live, 2 report. Shared by every area (feed, detail, publish, sales, profiles). */
	public static final class Content {
		String contentId;
		int type;
		String userCode;
		String title;
		String description;
		String area;
		String coverPicId;
		long createTime;
		long releaseTime;
		/** lives: 1 living, 3 ended */
		int liveStatus;
		final List<Pic> pics = new ArrayList<Pic>();
		final List<Comment> comments = new ArrayList<Comment>();
		final java.util.Set<String> praisedBy = new java.util.LinkedHashSet<String>();
		final java.util.Set<String> collectedBy = new java.util.LinkedHashSet<String>();
	}

	/** contentId -> content, in publish order */
	final Map<String, Content> contents = new LinkedHashMap<String, Content>();
	/** picId -> picture */
	final Map<String, Pic> pics = new LinkedHashMap<String, Pic>();
	/** userCode -> the userCodes that user follows */
	final Map<String, java.util.Set<String>> follows = new HashMap<String, java.util.Set<String>>();
	/** name -> bytes, served at files/<name> */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** state of one area's endpoints, made on first use */
	private final Map<Class<?>, Object> areas = new HashMap<Class<?>, Object>();
	private int nextId = 1;

	/** A new id for contents, pictures, comments, orders... */
	String newId() {
		return String.valueOf(nextId++);
	}

	Content content(String contentId) {
		return contentId == null ? null : contents.get(contentId);
	}

	@SuppressWarnings("unchecked")
	<T> T area(Class<T> type) {
		Object state = areas.get(type);
		if (state == null) {
			try {
				java.lang.reflect.Constructor<T> c = type.getDeclaredConstructor();
				c.setAccessible(true);
				state = c.newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			areas.put(type, state);
		}
		return (T) state;
	}

	/** picIds on sale (kept by CommerceApi): a picture here is written with "buy" true in PictureListEntity */
	final java.util.Set<String> onSale = new java.util.LinkedHashSet<String>();

	/** A praise of another user's content: the owner's praise message (ViewApi writes them, the message endpoints count them). */
	public static final class Praise {
		String id;
		/** who praised */
		String userCode;
		String contentId;
		/** the content's owner, kept for contents deleted since */
		String owner;
		long time;
		boolean unread = true;
	}

	/** praise messages, oldest first */
	final List<Praise> praises = new ArrayList<Praise>();
	/** contentId -> id of the Find-tab category it is filed under (CategoryListActivity pages a category's contents) */
	final Map<String, String> categoryOf = new HashMap<String, String>();
}
