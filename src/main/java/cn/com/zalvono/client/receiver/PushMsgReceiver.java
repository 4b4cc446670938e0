/*
 * Handles callbacks from the push SDK. A pushed message stores its content and its topic or alias
 * in fields, then opens the user message screen. A successful command result drives the next
 * command: registration sets the alias to the current user ID and subscribes to the "all" topic, a
 * set-alias whose reason is "duplicated alias" unsets it, and a successful unset sets it again.
 */
package cn.com.zalvono.client.receiver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalvono.androidclient.tdtuku.task.UserMgr;
import com.zalvono.androidclient.tdtuku.utils.PushMessageUtils;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class PushMsgReceiver extends PushMessageReceiver {

	private String mRegId;
	/**
	 * Stays -1 until the first command result arrives; after that it holds the SDK's result code,
	 * which is compared against ErrorCode.SUCCESS.
	 */
	private long mResultCode = -1;
	// 消息内容
	private String mMessage;

	private String mAlias;
	private String mReason;
	private String mTopic;
	private String mStartTime;
	private String mEndTime;
	// 服务器请求是具体的那个指令
	private String mCommand;

	private static final String TAG = "PushMsgReceiver";

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		mMessage = message.getContent();

		Log.d(TAG, "mMessage = " + mMessage);

		// Topic wins: the alias is recorded only when the message has no topic, and a field that
		// is not reached keeps its previous value.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		PushMessageUtils.startUserMessageActivity(context);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		Log.d(TAG, "command = " + command);

		mResultCode = message.getResultCode();
		mReason = message.getReason();

		Log.d(TAG, "mResultCode = " + mResultCode + "\tmReason = " + mReason);

		// Failed commands are only logged; nothing is retried.
		if (mResultCode != ErrorCode.SUCCESS) {
			Log.d(TAG, command + " is failed");
		} else {
			Log.d(TAG, command + " is success");

			if ("register".equals(command)) {
				MiPushClient.setAlias(context, UserMgr.getInstance().getUserID(), null);
				MiPushClient.subscribe(context, "all", null);
			} else if ("set-alias".equals(command)) {
				if ("duplicated alias".equals(mReason)) {
					MiPushClient.unsetAlias(context, UserMgr.getInstance().getUserID(), null);
				}
			} else if ("unset-alias".equals(command)) {
				MiPushClient.setAlias(context, UserMgr.getInstance().getUserID(), null);
			} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {

			} else if ("accept-time".equals(command)) {

			}
		}
	}

}
