package com.lannonix.unicorn.xmpp.protocol.organization;

/**
 * Members of a department ({@code max}) and how many of them are online.
 */
public class OrganizationCount {
    private int max;
    private int online;

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    /** Parses max and online, 0 where missing. */
    public static OrganizationCount from(String max, String online) {
        OrganizationCount count = new OrganizationCount();
        count.max = toInt(max);
        count.online = toInt(online);
        return count;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
