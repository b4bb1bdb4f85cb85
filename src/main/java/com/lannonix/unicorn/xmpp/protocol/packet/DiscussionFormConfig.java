/*
 * Wraps a data form for discussion settings. The no-argument constructor starts a submit form with
 * the room config FORM_TYPE, and the DataForm constructor wraps a received form. The subject is
 * read with getFieldValue and written with setAnswer under SUBJECT.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import com.lannonix.unicorn.xmpp.protocol.NameSpaces;

import org.jivesoftware.smackx.packet.DataForm;

/**
 * Discussion configuration form, FORM_TYPE "urn:xmpp:rooyee:discussion:v1:roomconfig" (or ":create"
 * when it creates the discussion), field muc#roomconfig_subject.
 */
public class DiscussionFormConfig extends RooyeeBaseForm {
    public static final String SUBJECT = "muc#roomconfig_subject";

    public DiscussionFormConfig() {
        super("submit");
        setFieldFormType(NameSpaces.XMLNS_DISCUSSION_ROOMCONIFG);
    }

    public DiscussionFormConfig(DataForm dataForm) {
        super(dataForm);
    }

    public String getSubject() {
        return getFieldValue(SUBJECT);
    }

    public void setSubject(String subject) {
        setAnswer(SUBJECT, subject);
    }
}
