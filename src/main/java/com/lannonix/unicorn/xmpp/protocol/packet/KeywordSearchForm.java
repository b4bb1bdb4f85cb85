package com.lannonix.unicorn.xmpp.protocol.packet;

import com.lannonix.unicorn.xmpp.protocol.NameSpaces;

/**
 * Keyword search form, FORM_TYPE "urn:xmpp:rooyee:search:v1", field user#keyword. Answer rows carry
 * user#vcard_jid.
 */
public class KeywordSearchForm extends RooyeeBaseForm {

    public KeywordSearchForm() {
        super("submit");
        setFieldFormType(NameSpaces.XMLNS_USER_TOKENS_SEARCH_FORM);
    }

    public void setKeyword(String keyword) {
        setAnswer("user#keyword", keyword);
    }
}
