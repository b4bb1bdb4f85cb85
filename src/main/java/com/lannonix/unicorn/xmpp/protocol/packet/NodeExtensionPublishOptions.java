/*
 * Wraps an optional data form as the publish-options element sent next to a publish. The element
 * type is fixed at construction.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smackx.packet.DataForm;
import org.jivesoftware.smackx.pubsub.NodeExtension;
import org.jivesoftware.smackx.pubsub.PubSubElementType;

/**
 * {@code <publish-options>x:data?</publish-options>} sent beside a publish (XEP-0060 7.1.5).
 */
public class NodeExtensionPublishOptions extends NodeExtension {
    private final DataForm options;

    public NodeExtensionPublishOptions(DataForm options) {
        // The element type is always PUBLISH_OPTIONS, whatever the caller wants.
        super(PubSubElementType.PUBLISH_OPTIONS);
        this.options = options;
    }

    @Override
    public String toXML() {
        // A null form produces the self-closing element with no options.
        return options == null ? "<publish-options/>" : "<publish-options>" + options.toXML() + "</publish-options>";
    }
}
