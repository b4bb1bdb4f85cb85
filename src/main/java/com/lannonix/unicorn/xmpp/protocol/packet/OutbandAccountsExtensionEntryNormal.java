/*
 * Builds one account entry as a packet extension. toXML wraps childrenXML in an entry element
 * whose namespace comes from getNamespace. childrenXML writes one child per non-null field through
 * the shared child helper. A subclass can override both getNamespace and childrenXML, so its extra
 * children follow account, username and password inside the same wrapper.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * {@code <entry xmlns="urn:xmpp:rooyee:outbandaccounts:v2:normal"><account/><username/><password/></entry>}:
 * a plain account on another system.
 */
public class OutbandAccountsExtensionEntryNormal implements PacketExtension {
    private String account;
    private String username;
    private String password;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getElementName() {
        return "entry";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:outbandaccounts:v2:normal";
    }

    @Override
    public String toXML() {
        return "<entry xmlns=\"" + getNamespace() + "\">" + childrenXML() + "</entry>";
    }

    /**
     * Package-private so a subclass can call it and append to it. It returns only the inner
     * elements, without the entry wrapper.
     */
    String childrenXML() {
        StringBuilder buf = new StringBuilder();
        child(buf, "account", account);
        child(buf, "username", username);
        child(buf, "password", password);
        return buf.toString();
    }

    /**
     * Writes name, escaped value and closing name; for example, account a&b gives
     * <account>a&amp;b</account>. A null value writes nothing, so an unset field is left out
     * rather than sent empty.
     */
    static void child(StringBuilder buf, String name, String value) {
        if (value != null) {
            buf.append('<').append(name).append('>').append(StringUtils.escapeForXML(value)).append("</").append(name).append('>');
        }
    }
}
