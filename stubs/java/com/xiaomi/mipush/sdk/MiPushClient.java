// Stand-in for MiPush's MiPushClient: not a real SDK; there is no push service, so each command answers the app's receiver with a failed command result and there is no registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

public final class MiPushClient {
	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ALIAS = "set-alias";
	public static final String COMMAND_UNSET_ALIAS = "unset-alias";
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";

	private MiPushClient() {
	}

	public static void registerPush(Context context, String appId, String appKey) {
		failed(context, COMMAND_REGISTER);
	}

	public static void unregisterPush(Context context) {
	}

	public static void setAlias(Context context, String alias, String category) {
		failed(context, COMMAND_SET_ALIAS);
	}

	public static void unsetAlias(Context context, String alias, String category) {
		failed(context, COMMAND_UNSET_ALIAS);
	}

	public static void subscribe(Context context, String topic, String category) {
		failed(context, COMMAND_SUBSCRIBE_TOPIC);
	}

	/** The command's result, code 1 "no push service", goes to the app's PushMessageReceiver as a broadcast. */
	private static void failed(Context context, String command) {
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
				.putExtra(PushMessageReceiver.KEY_MESSAGE, new MiPushCommandMessage(command, 1, "no push service")));
	}
}
