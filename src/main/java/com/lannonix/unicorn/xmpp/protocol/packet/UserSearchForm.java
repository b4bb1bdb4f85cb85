/*
 * Builds a submit-type data form for friend search. The constructor fixes the form type and
 * FORM_TYPE, and each setter records one answer under a user# field name for the base form to
 * serialize.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import com.lannonix.unicorn.xmpp.protocol.NameSpaces;

/**
 * Friend search form, FORM_TYPE "urn:xmpp:rooyee:user:v1:usersearch", fields user#region, user#city,
 * user#nickname, user#fullname, user#sex, user#online. Answer rows carry user#vcard_jid.
 */
public class UserSearchForm extends RooyeeBaseForm {

    public UserSearchForm() {
        super("submit");
        setFieldFormType(NameSpaces.XMLNS_USER_SEARCH_FORM);
    }

    public void setRegion(String region) {
        setAnswer("user#region", region);
    }

    public void setCity(String city) {
        setAnswer("user#city", city);
    }

    public void setNickName(String nickName) {
        setAnswer("user#nickname", nickName);
    }

    public void setFullName(String fullName) {
        setAnswer("user#fullname", fullName);
    }

    public void setSex(String sex) {
        setAnswer("user#sex", sex);
    }

    public void setIsOnline(boolean isOnline) {
        // Unlike the text setters, which call setAnswer alone, online first declares its field as
        // boolean. It then answers with the data-forms boolean encoding, "1" or "0".
        addField("user#online", "boolean");
        setAnswer("user#online", isOnline ? "1" : "0");
    }
}
