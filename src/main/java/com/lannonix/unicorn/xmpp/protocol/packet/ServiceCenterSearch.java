/*
 * Wraps a submit form in a fixed channel-search form type. setKey adds the single-line key field
 * and sets its answer in the same call.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smackx.packet.DataForm;

public class ServiceCenterSearch extends RooyeeBaseForm {

    public ServiceCenterSearch() {
        super("submit");
        setFieldFormType("urn:xmpp:rooyee:servicecenter:v1:channelsearch");
    }

    public ServiceCenterSearch(DataForm dataForm) {
        super(dataForm);
    }

    public void setKey(String key) {
        addField("channel#key", "text-single");
        setAnswer("channel#key", key);
    }
}
