/*
 * Declares searches that return iterators. User searches yield jid strings, by keyword, by
 * separate fields, or by keyword within an organisation. Group searches yield GroupChat records,
 * by keyword or by title, category, description and extra fields. Subscription searches yield
 * Application records, by keyword and owner, with an optional followed flag. Every search can
 * throw RyXMPPException. The two record classes are filled once through their constructors and
 * offer getters only.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.Date;
import java.util.Iterator;

/**
 * 搜索接口
 */
public interface RySearch {
    /**
     * 搜索用户
     *
     * @param keyword 名称、手机、电话、短号码、邮箱、单位、职务
     * @return 返回JID的迭达器
     */
    Iterator<String> searchUser(String keyword) throws RyXMPPException;

    /**
     * 搜索用户
     *
     * @param name         姓名
     * @param phone        电话
     * @param mobile       手机
     * @param mail         电子邮件
     * @param position     职务
     * @param organization 单位
     * @param gender       性别
     * @return 返回JID的迭达器
     */
    Iterator<String> searchUser(String name, String phone, String mobile, String mail, String position, String organization, Boolean gender)
            throws RyXMPPException;

    /**
     * Takes a keyword plus an organization string and, like the other user searches, yields jid
     * strings.
     */
    Iterator<String> searchUser(String keyword, String organization)
            throws RyXMPPException;

    /**
     * 搜索群聊天
     *
     * @param keyword 关键字
     * @return 返回群聊天的迭达器
     */
    Iterator<GroupChat> searchGroup(String keyword) throws RyXMPPException;

    /**
     * 搜索群聊天
     *
     * @param title       群名称
     * @param category    群类别
     * @param description 群聊天描述
     * @param fields      其他搜索字段
     * @return 返回群聊天的迭达器
     */
    Iterator<GroupChat> searchGroup(String title, String category, String description, String fields) throws RyXMPPException;

    /**
     * 搜索公众号
     *
     * @param keyword  关键字
     * @param owner    所属机构
     * @return 返回公众号的迭达器
     */
    Iterator<Application> searchSubscriptionApplication(String keyword, String owner)
            throws RyXMPPException;

    /**
     * Same as the two-argument subscription search, with an extra boolean followed filter.
     */
    Iterator<Application> searchSubscriptionApplication(String keyword, String owner, boolean followed)
            throws RyXMPPException;

    /**
     * 群聊的信息
     */
    class GroupChat {
        private String jid;
        private String name;
        private String category;
        private RyGroupChat.GroupChatType type;
        private String description;
        /**
         * Maximum member count as given by the caller; zero or a negative value is stored
         * unchanged.
         */
        private int maxUsers;
        private Date createdTime;
        private boolean readonly;

        /**
         * Arguments are assigned in declaration order. name, category and description are adjacent
         * strings, so passing them in the wrong order compiles without error.
         */
        public GroupChat(String jid, String name, String category, RyGroupChat.GroupChatType type, String description, int maxUsers, Date createdTime, boolean readonly) {
            this.jid = jid;
            this.name = name;
            this.category = category;
            this.type = type;
            this.description = description;
            this.maxUsers = maxUsers;
            this.createdTime = createdTime;
            this.readonly = readonly;
        }

        public String getJid() {
            return jid;
        }

        public String getName() {
            return name;
        }

        public String getCategory() {
            return category;
        }

        public RyGroupChat.GroupChatType getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }

        public int getMaxUsers() {
            return maxUsers;
        }

        public Date getCreatedTime() {
            return createdTime;
        }

        public boolean isReadonly() {
            return readonly;
        }
    }

    /**
     * 公众号的信息
     */
    class Application {
        private String jid;
        private String title;
        private String description;

        public Application(String jid, String title, String description) {
            this.jid = jid;
            this.title = title;
            this.description = description;
        }

        public String getJid() {
            return jid;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
