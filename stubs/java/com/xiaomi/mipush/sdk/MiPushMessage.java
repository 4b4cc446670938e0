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

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** Never null. */
	public Map<String, String> getExtra() {
		return extra;
	}
}
