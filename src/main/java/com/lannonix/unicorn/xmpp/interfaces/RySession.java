/*
 * Read-only session view exposing type, jid, resource, last update time, count and text.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Date;

public interface RySession {
	Type getType();
	String getJid();
	String getResource();
	Date getLastUpdateTime();
	int getCount();
	String getText();
	public enum Type {
		chat, headline, normal, notice, invite, err
	};
}
