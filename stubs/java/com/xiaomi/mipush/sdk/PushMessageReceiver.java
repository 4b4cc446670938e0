// Stand-in for MiPush's PushMessageReceiver: not a real SDK; no push service sends to it: MiPushClient's failed command results and a message a test or host delivers come as intents (see onReceive).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	/** Serializable extra holding a MiPushMessage or a MiPushCommandMessage. */
	public static final String KEY_MESSAGE = "key_message";

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	/** A MiPushMessage under KEY_MESSAGE goes to onReceiveMessage, a MiPushCommandMessage to onCommandResult. */
	@Override
	public void onReceive(Context context, Intent intent) {
		Object message = intent.getSerializableExtra(KEY_MESSAGE);
		if (message instanceof MiPushMessage) {
			onReceiveMessage(context, (MiPushMessage) message);
		} else if (message instanceof MiPushCommandMessage) {
			onCommandResult(context, (MiPushCommandMessage) message);
		}
	}
}
