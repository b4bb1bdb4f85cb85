/*
 * Exposes client settings: a presence status, read-only organization weight, sort and
 * presence-disable flag, and privacy-visible and stranger-message flags whose setters can throw
 * RyXMPPException. RyEventClientConfigChanged reports which Type of setting changed, but not its
 * new value.
 */
package com.lannonix.unicorn.xmpp.interfaces;

public interface RyClientConfig
{
    String getPresenceStatus();

    void setPresenceStatus(String status) throws RyXMPPException;

    int getOrganizationWeight();

    String getOrganizationSort();

    boolean isOrganizationDisablePresence();

    boolean getPrivacyVisible();

    void setPrivacyVisible(boolean visible) throws RyXMPPException;

    boolean getStrangerMessage();

    void setStrangerMessage(boolean allow) throws RyXMPPException;

    enum Type
    {
        privacy, organization, presence
    }

    class RyEventClientConfigChanged extends RyXMPPEventBase {
		public Type getType() {
			return type;
		}
		private Type type;
		public RyEventClientConfigChanged(RyConnection connection, Type type) {
			super(connection);
			this.type = type;
		}
	}
}
