/*
 * Exposes an organisation tree. It offers the root node, nodes found by group id or jid, all
 * users, update control, a local version string and a count-update interval in milliseconds. A jid
 * lookup returns a collection because one jid can sit under several nodes. Two events, each
 * carrying the organization, mark a new version and a local change.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Collection;

/**
 * 组织信息管理
 */
public interface RyOrganization {
    Collection<RyOrganizationNode> getAllUser();

    RyOrganizationNode getRoot();

    RyOrganizationNode getGroupNodeByGroupId(String branchNo);

    Collection<RyOrganizationNode> getNodeByJid(String jid);

    boolean isUpdating();

    /**
     * The two update overloads differ only in the notify flag; both take force and return a
     * boolean.
     */
    boolean update(boolean notify, boolean force);

    boolean update(boolean force);

    String getLocalVersion();

    void setCountUpdateInterval(long ms);

    long getCountUpdateInterval();

    @Deprecated
    boolean disablePresence();

    boolean check() throws RyXMPPException;

    @Deprecated
    String getSortType();

    /**
     * 服务器更新通知
     */
    class RyEventXMPPOrganizationNewVersion extends RyXMPPEventBase {
        private RyOrganization organization;

        public RyEventXMPPOrganizationNewVersion(RyConnection connection, RyOrganization organization) {
            super(connection);
            this.organization = organization;
        }

        public RyOrganization getOrganization() {
            return organization;
        }
    }

    /**
     * 本地变更通知
     */
    class RyEventXMPPOrganizationChanged extends RyXMPPEventBase {
        private RyOrganization organization;

        public RyEventXMPPOrganizationChanged(RyConnection connection, RyOrganization organization) {
            super(connection);
            this.organization = organization;
        }

        public RyOrganization getOrganization() {
            return organization;
        }
    }

    interface Configuration {
        boolean isDownloadVersion3();

        boolean autoUpdate();
    }
}
