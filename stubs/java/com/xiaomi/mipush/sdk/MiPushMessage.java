// Stand-in for MiPush's MiPushMessage: not a real SDK; a plain push message holder that a test or host fills and delivers to a PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String content;
	private String topic;
	private String alias;
	private boolean notified;
	private HashMap<String, String> extra = new HashMap<String, String>();

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** true: a notification the user clicked; false: a pass-through message. */
	public boolean isNotified() {
		return notified;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}

	/** Never null. */
	public Map<String, String> getExtra() {
		return extra;
	}

	public void setExtra(Map<String, String> extra) {
		this.extra = extra == null ? new HashMap<String, String>() : new HashMap<String, String>(extra);
	}
}
