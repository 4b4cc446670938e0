// Stand-in for MiPush's PushMessageReceiver: not a real SDK; no push service sends to it, but a test or host can deliver a message with an intent (see onReceive).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	/** Serializable extra holding a MiPushMessage. */
	public static final String KEY_MESSAGE = "key_message";
	/** Serializable extra holding a MiPushCommandMessage. */
	public static final String KEY_COMMAND = "key_command";

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	/**
	 * A MiPushMessage under KEY_MESSAGE goes to onNotificationMessageClicked when isNotified(), else to
	 * onReceiveMessage; a MiPushCommandMessage under KEY_COMMAND goes to onCommandResult.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Object message = intent.getSerializableExtra(KEY_MESSAGE);
		if (message instanceof MiPushMessage) {
			MiPushMessage m = (MiPushMessage) message;
			if (m.isNotified()) {
				onNotificationMessageClicked(context, m);
			} else {
				onReceiveMessage(context, m);
			}
		}
		Object command = intent.getSerializableExtra(KEY_COMMAND);
		if (command instanceof MiPushCommandMessage) {
			onCommandResult(context, (MiPushCommandMessage) command);
		}
	}
}
