/*
 * Describes an organisation user's contact card: a jid plus fields returned as Item objects, each
 * with a title, an integer weight and a string value. load can throw RyXMPPException, and
 * RyEventXMPPVCardOrgLoaded wraps a card with its connection.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import com.lannonix.unicorn.tools.JavaUtils;

/**
 * 组织架构用户VCard管理
 */
public interface RyOrgVCard {
    String getJid();

    Item getName();

    Item getSip();

    Item getNumber();

    Item getPhone();

    Item getMobile();

    Item getEmail();

    Item getPosition();

    Item getGroup();

    Item getFullpath();

    Item getOrganization();

    Item getNote1();

    Item getNote2();

    void load() throws RyXMPPException;

    boolean isCached();

    /**
     * 联系信息加载通知
     */
    class RyEventXMPPVCardOrgLoaded extends RyXMPPEventBase {
        private RyOrgVCard vCard;

        public RyEventXMPPVCardOrgLoaded(RyConnection connection, RyOrgVCard vCard) {
            super(connection);
            this.vCard = vCard;
        }

        public RyOrgVCard getVCard() {
            return vCard;
        }
    }

    /**
     * All three fields have setters, so any Item instance can be changed after construction.
     */
    public class Item {
        private String title;
        private int weight;
        private String value;

        public Item(String title, int weight, String value) {
            this.title = title;
            this.weight = weight;
            this.value = value;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getWeight() {
            return weight;
        }

        /**
         * Parses the text through JavaUtils.parseInt, handing it the current weight as the second
         * argument; the int overload below assigns directly with no parsing.
         */
        public void setWeight(String weight) {
            this.weight = JavaUtils.parseInt(weight, this.weight);
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // For example, new Item("Phone", 3, "555") gives "title[Phone] weight[3] value[555]",
            // and a null title prints as "title[null]".
            return String.format("title[%s] weight[%d] value[%s]", title, weight, value);
        }
    }
}
