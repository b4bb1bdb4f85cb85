package com.lannonix.unicorn.xmpp.protocol.packet;

import com.lannonix.unicorn.xmpp.protocol.NameSpaces;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.packet.DataForm;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code <query xmlns="urn:xmpp:rooyee:discussion:v1:member"><item jid affiliation/>*<x xmlns="jabber:x:data"/>
 * <x xmlns="urn:xmpp:rooyee:discussion:v1:member" jid/></query>}: create (SET to the service with a
 * ":create" form; the answer's x names the new discussion), members (GET, affiliation member), quit
 * (SET, affiliation none) and subject change (SET with a ":roomconfig" form).
 */
public class DiscussionIQMember extends IQ {
    private final List<DiscussionItem> items = new ArrayList<DiscussionItem>();
    private DataForm createDataForm;
    private DataForm configDataForm;
    private DiscussionExtensionMember xelement;

    public void addItem(DiscussionItem item) {
        items.add(item);
    }

    public List<DiscussionItem> getItems() {
        return items;
    }

    public void setCreateDataForm(DataForm createDataForm) {
        this.createDataForm = createDataForm;
        if (new RooyeeBaseForm(createDataForm).getFieldFormType() == null) {
            new RooyeeBaseForm(createDataForm).setFieldFormType(NameSpaces.XMLNS_DISCUSSION_CREATE);
        }
    }

    /** The create form as a config form, to fill in the subject. */
    public DiscussionFormConfig getCreateForm() {
        return createDataForm == null ? null : new DiscussionFormConfig(createDataForm);
    }

    public DataForm getConfigDataForm() {
        return configDataForm;
    }

    public void setConfigDataForm(DataForm configDataForm) {
        this.configDataForm = configDataForm;
    }

    public DiscussionExtensionMember getXelement() {
        return xelement;
    }

    public void setXelement(DiscussionExtensionMember xelement) {
        this.xelement = xelement;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder("<query xmlns=\"urn:xmpp:rooyee:discussion:v1:member\">");
        for (DiscussionItem item : items) {
            buf.append(item.toXML());
        }
        if (createDataForm != null) buf.append(createDataForm.toXML());
        if (configDataForm != null) buf.append(configDataForm.toXML());
        if (xelement != null) buf.append(xelement.toXML());
        return buf.append("</query>").toString();
    }
}
