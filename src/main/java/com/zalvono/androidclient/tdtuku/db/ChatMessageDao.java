/*
 * Stores chat locally in two tables: one row per message, and one room row per conversation
 * partner. Each room row holds a copy of the latest message in last-prefixed columns, plus the
 * partner's profile and an unread count. saveMsgList stores incoming batches. updateRoomList is
 * the one place that creates or updates room rows and counts unread messages. toValues and readMsg
 * map a MsgEntity to and from the same columns for both tables by prefix, and every query is
 * scoped by ownerId.
 */
package com.zalvono.androidclient.tdtuku.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvono.androidclient.tdtuku.entity.MsgEntity;
import com.zalvono.androidclient.tdtuku.entity.RoomEntity;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

import java.util.ArrayList;

/**
 * 聊天数据库访问: chat_room_list 每个会话一行(ownerId + userId 为对方),
 * chat_room_msg_list 每条消息一行(ownerId 为当前登录用户)。
 * 消息列名与 MsgEntity 的常量同名, 会话的最后一条消息列名为 "last" + 常量。
 * 自己发出的消息以 ownerId + senderId + createTime 识别(发送成功前没有 messageId)。
 */
public class ChatMessageDao {
	/**
	 * Prefix of the room table's copy of the last message, as in the lastsendTime column used to
	 * order rooms.
	 */
	private static final String LAST = "last";

	private DBHelper dbHelper;

	public ChatMessageDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	/** 当前用户所有会话的未读总数 */
	public int getUnread(String owner) {
		// SUM over no rows is SQL NULL, which getInt reads as 0, so an owner with no rooms gets 0.
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
				"select sum(unread) from " + DBHelper.CHAT_ROOM_LIST + " where ownerId=?",
				new String[] { owner });
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** 会话未读数清零 */
	public void resetUnread(String owner, String friend) {
		// Returns early on a null id, leaving every row untouched.
		if (owner == null || friend == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		dbHelper.getWritableDatabase().update(DBHelper.CHAT_ROOM_LIST, values,
				"ownerId=? and userId=?", new String[] { owner, friend });
	}

	/** 删除会话及其本地消息 */
	public void deleteRoom(String owner, String userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Messages are matched in both directions between owner and partner, so the room goes
		// together with every message exchanged with that partner.
		db.delete(DBHelper.CHAT_ROOM_LIST, "ownerId=? and userId=?",
				new String[] { owner, userId });
		db.delete(DBHelper.CHAT_ROOM_MSG_LIST,
				"ownerId=? and ((senderId=? and receiverId=?) or (senderId=? and receiverId=?))",
				new String[] { owner, owner, userId, userId, owner });
	}

	public ArrayList<RoomEntity> qurryRoomList(String owner) {
		ArrayList<RoomEntity> list = new ArrayList<RoomEntity>();
		// Rooms come out newest first, ordered by the send time of their last message.
		Cursor cursor = dbHelper.getReadableDatabase().query(DBHelper.CHAT_ROOM_LIST, null,
				"ownerId=?", new String[] { owner }, null, null, "lastsendTime desc");
		try {
			while (cursor.moveToNext()) {
				RoomEntity room = new RoomEntity();
				room.setChatId(getString(cursor, "chatId"));
				room.setUserId(getString(cursor, "userId"));
				room.setNickName(getString(cursor, "nickName"));
				room.setIconUrl(getString(cursor, "iconUrl"));
				room.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
				// v and sex are stored as integers, and v reads back as true only for 1.
				room.setV(cursor.getInt(cursor.getColumnIndex("v")) == 1);
				room.setUnread(cursor.getInt(cursor.getColumnIndex("unread")));
				// Rebuilds the last message from the last-prefixed columns. With this prefix
				// readMsg skips the vip and sex columns, since the room keeps them only once, for
				// the partner.
				room.setLast(readMsg(cursor, LAST));
				list.add(room);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** 与好友的全部本地消息, 按发送时间升序 */
	public ArrayList<MsgEntity> qurryMsgByUsercode(String owner, String friend) {
		ArrayList<MsgEntity> list = new ArrayList<MsgEntity>();
		// The or clause picks up both directions of the conversation, and ascending sendTime gives
		// chat order.
		Cursor cursor = dbHelper.getReadableDatabase().query(DBHelper.CHAT_ROOM_MSG_LIST, null,
				"ownerId=? and ((senderId=? and receiverId=?) or (senderId=? and receiverId=?))",
				new String[] { owner, owner, friend, friend, owner }, null, null,
				"sendTime asc");
		try {
			while (cursor.moveToNext()) {
				list.add(readMsg(cursor, ""));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** 与好友会话的 chatId, 没有时返回 null */
	public String qurryIdByUsercode(String owner, String friend) {
		// The room row is tried first, and its chatId counts only when it is non-empty.
		Cursor cursor = dbHelper.getReadableDatabase().query(DBHelper.CHAT_ROOM_LIST,
				new String[] { "chatId" }, "ownerId=? and userId=? and chatId is not null and chatId<>''",
				new String[] { owner, friend }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
		// Fallback: the chatId of the newest exchanged message that has one; the limit of 1 keeps
		// just that row.
		cursor = dbHelper.getReadableDatabase().query(DBHelper.CHAT_ROOM_MSG_LIST,
				new String[] { "chatId" },
				"ownerId=? and ((senderId=? and receiverId=?) or (senderId=? and receiverId=?))"
						+ " and chatId is not null and chatId<>''",
				new String[] { owner, owner, friend, friend, owner }, null, null,
				"sendTime desc", "1");
		try {
			// null when neither table holds a chatId for the pair.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public void saveMsg(String owner, MsgEntity msg) {
		// Inserts without checking for duplicates; saveMsgList does that check before calling
		// here.
		ContentValues values = toValues(msg, "");
		values.put("ownerId", owner);
		dbHelper.getWritableDatabase().insert(DBHelper.CHAT_ROOM_MSG_LIST, null, values);
	}

	/** 保存收到的消息, 已保存过的 messageId 跳过 */
	public void saveMsgList(String owner, ArrayList<MsgEntity> list) {
		if (list == null || owner == null) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Changes made on this database are committed in endTransaction only if
		// setTransactionSuccessful was reached; an exception skips it and the transaction is
		// rolled back.
		db.beginTransaction();
		try {
			for (MsgEntity msg : list) {
				// A message without a messageId cannot be checked and is always inserted. With
				// one, an existing row for this owner skips it, so a repeated batch is not stored
				// twice.
				if (!StringUtils.isEmpty(msg.getMessageId())) {
					Cursor cursor = db.query(DBHelper.CHAT_ROOM_MSG_LIST, new String[] { "aoto_id" },
							"ownerId=? and messageId=?", new String[] { owner, msg.getMessageId() },
							null, null, null);
					boolean exists = cursor.moveToFirst();
					cursor.close();
					if (exists) {
						continue;
					}
				}
				// A message sent by the owner is flagged as its own before it is saved, so the
				// stored isMyMsg matches the sender.
				if (owner != null && owner.equals(msg.getSenderId())) {
					msg.setMyMsg(1);
				}
				saveMsg(owner, msg);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 更新自己发出的消息(发送状态, messageId, chatId, 发送时间) */
	public void updateMsg(String owner, MsgEntity msg) {
		if (owner == null || msg.getSenderId() == null) {
			return;
		}
		// toValues rewrites every message column except ownerId, so msg has to carry the whole
		// message, not just the changed fields.
		ContentValues values = toValues(msg, "");
		dbHelper.getWritableDatabase().update(DBHelper.CHAT_ROOM_MSG_LIST, values,
				"ownerId=? and senderId=? and createTime=?",
				new String[] { owner, msg.getSenderId(), String.valueOf(msg.getCreateTime()) });
	}

	/**
	 * 把消息设为会话的最后一条消息, 没有会话时新建。
	 * 收到的未读消息使未读数加 1。
	 */
	public void updateRoomList(String owner, MsgEntity msg, boolean isRead) {
		// A message is the owner's if it is flagged so or the owner sent it. The partner is then
		// the receiver, otherwise the sender. For example, owner A and a message from B to A give
		// mine false and friend B.
		boolean mine = msg.isMyMsg() == 1 || (owner != null && owner.equals(msg.getSenderId()));
		String friend = mine ? msg.getReceiverId() : msg.getSenderId();
		// Without an owner or a partner there is no room to file the message under.
		if (owner == null || StringUtils.isEmpty(friend)) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] args = new String[] { owner, friend };
		int unread = 0;
		boolean exists;
		// One query gives both whether the room exists and its current unread count.
		Cursor cursor = db.query(DBHelper.CHAT_ROOM_LIST, new String[] { "unread" },
				"ownerId=? and userId=?", args, null, null, null);
		try {
			exists = cursor.moveToFirst();
			if (exists) {
				unread = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		// The last-prefixed columns are replaced with this message whatever its time.
		ContentValues values = toValues(msg, LAST);
		// An empty chatId does not overwrite one that is already stored.
		if (!StringUtils.isEmpty(msg.getChatId())) {
			values.put("chatId", msg.getChatId());
		}
		values.put("type", msg.getType());
		// Profile fields describe the partner, so they come from the receiver side of an own
		// message and from the sender side otherwise. An empty nick or icon keeps the stored
		// value.
		if (mine) {
			putIfNotEmpty(values, "nickName", msg.getReceiverNick());
			putIfNotEmpty(values, "iconUrl", msg.getReceiverIcon());
			values.put("v", msg.isReceiverVip() ? 1 : 0);
			values.put("sex", msg.getReceiverSex());
		} else {
			putIfNotEmpty(values, "nickName", msg.getSenderNick());
			putIfNotEmpty(values, "iconUrl", msg.getSenderIcon());
			values.put("v", msg.isSenderVip() ? 1 : 0);
			values.put("sex", msg.getSenderSex());
			// Only an incoming message that is not read adds to the count. For example, a stored 2
			// plus a new unread incoming message gives 3; an own message keeps 2.
			if (!isRead) {
				unread++;
			}
		}
		values.put("unread", unread);
		if (exists) {
			db.update(DBHelper.CHAT_ROOM_LIST, values, "ownerId=? and userId=?", args);
		} else {
			// Key columns are set only on insert; an update matches on them instead.
			values.put("ownerId", owner);
			values.put("userId", friend);
			db.insert(DBHelper.CHAT_ROOM_LIST, null, values);
		}
	}

	private static void putIfNotEmpty(ContentValues values, String key, String value) {
		if (!StringUtils.isEmpty(value)) {
			values.put(key, value);
		}
	}

	/** 消息列, prefix 为 "" (消息表) 或 "last" (会话表) */
	private static ContentValues toValues(MsgEntity msg, String prefix) {
		ContentValues values = new ContentValues();
		values.put(prefix + MsgEntity.TYPE, msg.getType());
		values.put(prefix + MsgEntity.MESSAGEID, msg.getMessageId());
		values.put(prefix + MsgEntity.CHATID, msg.getChatId());
		values.put(prefix + MsgEntity.SENDERID, msg.getSenderId());
		values.put(prefix + MsgEntity.SENDERNICK, msg.getSenderNick());
		values.put(prefix + MsgEntity.SENDERICON, msg.getSenderIcon());
		values.put(prefix + MsgEntity.RECEIVERID, msg.getReceiverId());
		values.put(prefix + MsgEntity.RECEIVERNICK, msg.getReceiverNick());
		values.put(prefix + MsgEntity.RECEIVERICON, msg.getReceiverIcon());
		values.put(prefix + MsgEntity.SENDTIME, msg.getSendTime());
		values.put(prefix + MsgEntity.CREATETIME, msg.getCreateTime());
		values.put(prefix + MsgEntity.CONTENT, msg.getContent());
		values.put(prefix + MsgEntity.ISMYMSG, msg.isMyMsg());
		values.put(prefix + MsgEntity.SENDSTATE, msg.getSendState());
		// Only the message table stores both parties' vip and sex; the room table keeps them just
		// for the partner, written in updateRoomList.
		if (prefix.length() == 0) {
			values.put(MsgEntity.SENDERVIP, msg.isSenderVip() ? 1 : 0);
			values.put(MsgEntity.SENDERSEX, msg.getSenderSex());
			values.put(MsgEntity.RECEIVERVIP, msg.isReceiverVip() ? 1 : 0);
			values.put(MsgEntity.RECEIVERSEX, msg.getReceiverSex());
		}
		return values;
	}

	private static MsgEntity readMsg(Cursor c, String prefix) {
		MsgEntity msg = new MsgEntity();
		msg.setType(getString(c, prefix + MsgEntity.TYPE));
		msg.setMessageId(getString(c, prefix + MsgEntity.MESSAGEID));
		msg.setChatId(getString(c, prefix + MsgEntity.CHATID));
		msg.setSenderId(getString(c, prefix + MsgEntity.SENDERID));
		msg.setSenderNick(getString(c, prefix + MsgEntity.SENDERNICK));
		msg.setSenderIcon(getString(c, prefix + MsgEntity.SENDERICON));
		msg.setReceiverId(getString(c, prefix + MsgEntity.RECEIVERID));
		msg.setReceiverNick(getString(c, prefix + MsgEntity.RECEIVERNICK));
		msg.setReceiverIcon(getString(c, prefix + MsgEntity.RECEIVERICON));
		// Numeric columns are read with getLong and getInt, so a NULL comes back as 0.
		msg.setSendTime(c.getLong(c.getColumnIndex(prefix + MsgEntity.SENDTIME)));
		msg.setCreateTime(c.getLong(c.getColumnIndex(prefix + MsgEntity.CREATETIME)));
		msg.setContent(getString(c, prefix + MsgEntity.CONTENT));
		msg.setMyMsg(c.getInt(c.getColumnIndex(prefix + MsgEntity.ISMYMSG)));
		msg.setSendState(c.getInt(c.getColumnIndex(prefix + MsgEntity.SENDSTATE)));
		if (prefix.length() == 0) {
			msg.setSenderVip(c.getInt(c.getColumnIndex(MsgEntity.SENDERVIP)) == 1);
			msg.setSenderSex(c.getInt(c.getColumnIndex(MsgEntity.SENDERSEX)));
			msg.setReceiverVip(c.getInt(c.getColumnIndex(MsgEntity.RECEIVERVIP)) == 1);
			msg.setReceiverSex(c.getInt(c.getColumnIndex(MsgEntity.RECEIVERSEX)));
		}
		return msg;
	}

	/**
	 * getColumnIndex returns -1 for a name the cursor lacks, so the columns read here must match
	 * what toValues writes and the table holds.
	 */
	private static String getString(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}
}
