package com.jalveren.backstage;

final class ServerAddress {
	public int port = 0;
	public String label;
	public String value;
	boolean set;
	
	/**
	 * A non-zero id parsed from the content becomes the port. When it is 0, the raw content
	 * becomes the value and the entry counts as set. Null content leaves everything unset.
	 */
	public ServerAddress(final String msgContent) {
		this.label = "";
		this.value = "";
		this.set = false;
		if (msgContent != null) {
			this.port = IrcChatManager.parseUserId(msgContent);
			if (this.port == 0) {
				this.value = msgContent;
				this.set = true;
			}
		}
	}
	
	public final void setEntry(final String label, final String value) {
		this.label = label;
		this.value = value;
		this.set = true;
	}
	
	public final boolean isSet() {
		return this.set;
	}
	
	public final int getPort() {
		return this.port;
	}
	
	public final String getValue() {
		// When unset, the port is returned as text, e.g. 8080 gives "8080".
		return this.set ? this.value : this.port + "";
	}
	
	public final String getLabel() {
		return this.set ? this.label : "default";
	}
}
