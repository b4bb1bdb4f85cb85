/*
 * Registers parsers with Smack's global, static registries so that incoming XML can be turned into
 * typed objects. There are three kinds of registration: private-data providers for the "storage"
 * elements, extension providers for child elements of message or presence stanzas, and IQ
 * providers for the child element of IQ packets. Each registration is keyed by an element name
 * plus a namespace. The single static method keeps no state of its own; it only fills these shared
 * registries. It must therefore run before a connection parses stanzas that need these parsers,
 * since lookups happen while parsing.
 */
package com.lannonix.unicorn.xmpp.protocol;

import com.lannonix.unicorn.protocol.provider.JingleExtensionProvider;
import com.lannonix.unicorn.protocol.provider.JingleProvider;
import com.lannonix.unicorn.xmpp.protocol.discussion.DiscussionStorageList;
import com.lannonix.unicorn.xmpp.protocol.groupchat.GroupChatStorageList;
import com.lannonix.unicorn.xmpp.protocol.provider.AdvanceMessageExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.ApplicationBadgeExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.ApplicationFollowExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.ApplicationIQProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.ApplicationItemExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.CoworkerRemindExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.CoworkersDynamicExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.CoworkersIQProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.DiscussionExtensionMemberProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.DiscussionIQMemberProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.DiscussionIQRefreshProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.DynamicCommentExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.DynamicResultMessageProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.ForwardExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.GroupChatExtensionBulletinProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.GroupChatExtensionDestroyProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.GroupChatExtensionErrorProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.GroupChatExtensionUserProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.GroupChatIQAdminProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.GroupChatIQOwnerProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.HuaweiConferenceExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.InfoIQProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.LbsIqProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.MessageCenterExtensionErrorProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.MessageCenterExtensionMemberProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.MessageCenterExtensionRoomCreateProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.MessageCenterExtensionUpdateQueueProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.MessageCenterIQChannelDetailProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.MessageCenterIQQueueProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.MessageCenterIQRmphotoProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.MessageCenterIQTagProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.MessageCenterIQVisitorRequestProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.MessageRoamingIQProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.MessageStateProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.MessageStateReplyProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.MessageStateRequestProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.NickNameExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.NodeExtensionPresenceProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.OfflineFileExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.OrganizationExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.OrganizationIQCountProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.OrganizationIQGroupProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.OrganizationIQMessageProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.OrganizationIQNodeProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.OrganizationIQVCardProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.OrganizationV2ExtensionDownload3Provider;
import com.lannonix.unicorn.xmpp.protocol.provider.OrganizationV2ExtensionDownloadProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.OrganizationV2ExtensionVCardProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.OrganizationV2IQProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.OutbandAccountsExtensionEntryNormalProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.OutbandAccountsExtensionEntrySipProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.OutbandAccountsExtensionUpdateProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.OutbandAccountsIQProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.PnsIQProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.PrivateExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.ReceiptsExtensionReceivedProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.ReceiptsExtensionRequestProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.ResultSetExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.RoamingExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.RoamingResultMessageProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.RooyeeRichTextExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.RtpExtensionAccountProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.RtpExtensionAppsProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.RtpExtensionChatProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.RtpExtensionConfigProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.RtpExtensionOrganizationCountProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.RtpExtensionOrganizationGroupProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.RtpExtensionOrganizationMessageProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.RtpExtensionOrganizationNodeProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.RtpExtensionPassportProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.RtpIQProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.ServiceCenterChannelProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.ServiceCenterExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.ServiceCenterIQHotChannelProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.SubjectExtensionProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.TimeIQProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.UserSearchIQProvider;
import com.lannonix.unicorn.xmpp.protocol.provider.VCardExtensionUpdateProvider;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.PrivateDataManager;

/**
 * Holds no fields and is never instantiated here. All its work is done by the static configuration
 * method, which writes into registries shared by every connection in the process.
 */
public class RooyeeProviderManager {
    /**
     * First registers two private-data providers under the same element name "storage"; the
     * namespaces "storage:discussion" and "storage:groups" tell them apart. It then registers
     * extension providers and IQ providers. Calling it again registers fresh provider instances
     * under the same keys. Because Smack stores providers in maps keyed by element and namespace,
     * a repeat or later registration with an identical pair replaces the earlier one.
     */
    public static void configureProviderManager() {
    	//discussion Providers
    	PrivateDataManager.addPrivateDataProvider("storage", "storage:discussion", new DiscussionStorageList.Provider());
    	//groupchat Providers
    	PrivateDataManager.addPrivateDataProvider("storage", "storage:groups", new GroupChatStorageList.Provider());

        // The same ProviderManager singleton is used for every registration below. Providers added
        // here are visible to every connection that parses through Smack, not only to one
        // connection.
        ProviderManager pm = ProviderManager.getInstance();
        //rich text
        pm.addExtensionProvider("rooyee", "urn:xmpp:rooyee:richtext:v1", new RooyeeRichTextExtensionProvider());
        //xep-0184
        pm.addExtensionProvider("request", "urn:xmpp:receipts", new ReceiptsExtensionRequestProvider());
        // The "request" and "received" receipt elements share one namespace but differ in element
        // name. That makes them two separate keys, so each resolves to its own provider class.
        pm.addExtensionProvider("received", "urn:xmpp:receipts", new ReceiptsExtensionReceivedProvider());
        //xep-0059
        pm.addExtensionProvider("set", "http://jabber.org/protocol/rsm", new ResultSetExtensionProvider());
        //pubsub
        pm.addExtensionProvider("time", "http://jabber.org/protocol/pubsub", new GroupChatExtensionBulletinProvider());
        // One bulletin provider class handles five different element names in the plain pubsub
        // namespace. Each registration gets its own new instance; nothing is shared between the
        // keys.
        pm.addExtensionProvider("subject", "http://jabber.org/protocol/pubsub", new GroupChatExtensionBulletinProvider());
        pm.addExtensionProvider("body", "http://jabber.org/protocol/pubsub", new GroupChatExtensionBulletinProvider());
        pm.addExtensionProvider("tag", "http://jabber.org/protocol/pubsub", new GroupChatExtensionBulletinProvider());
        pm.addExtensionProvider("author", "http://jabber.org/protocol/pubsub", new GroupChatExtensionBulletinProvider());
        // The "#event" namespace is a distinct key from the plain pubsub namespace. These five
        // lines therefore repeat the element names so the same bulletin parsing also applies when
        // the elements arrive under the event namespace.
        pm.addExtensionProvider("time", "http://jabber.org/protocol/pubsub#event", new GroupChatExtensionBulletinProvider());
        pm.addExtensionProvider("subject", "http://jabber.org/protocol/pubsub#event", new GroupChatExtensionBulletinProvider());
        pm.addExtensionProvider("body", "http://jabber.org/protocol/pubsub#event", new GroupChatExtensionBulletinProvider());
        pm.addExtensionProvider("tag", "http://jabber.org/protocol/pubsub#event", new GroupChatExtensionBulletinProvider());
        pm.addExtensionProvider("author", "http://jabber.org/protocol/pubsub#event", new GroupChatExtensionBulletinProvider());
        //xep-vcard
        pm.addExtensionProvider("x", "vcard-temp:x:update", new VCardExtensionUpdateProvider());
        //groupchat Provider
        pm.addExtensionProvider("x", "urn:xmpp:rooyee:groupchat:v1:user", new GroupChatExtensionUserProvider());
        // Only the "retry" element of the groupchat error namespace is mapped here, to the nested
        // Retry provider. Any other element name under that namespace has no provider registered
        // in this method.
        pm.addExtensionProvider("retry", "urn:xmpp:rooyee:groupchat:v1:error", new GroupChatExtensionErrorProvider.Retry());
		// This key lives in the extension registry. The IQ provider registered for the same owner
		// namespace under "query" lives in the separate IQ registry, so the two do not collide.
		pm.addExtensionProvider("destroy", "urn:xmpp:rooyee:groupchat:v1:owner", new GroupChatExtensionDestroyProvider());
        //discussion
		pm.addExtensionProvider("x", "urn:xmpp:rooyee:discussion:v1:member", new DiscussionExtensionMemberProvider());
		//jingle
		pm.addExtensionProvider("jingle", "urn:xmpp:jingle:1", new JingleExtensionProvider());
		//offline file
		pm.addExtensionProvider("x", "urn:xmpp:rooyee:offlinefile:v1", new OfflineFileExtensionProvider());
		//organization RTP V2
		pm.addExtensionProvider("organization", "urn:xmpp:rtp:v2:organization:group", new RtpExtensionOrganizationGroupProvider());
		pm.addExtensionProvider("organization", "urn:xmpp:rtp:v2:organization:group", new RtpExtensionOrganizationGroupProvider());
		// All three organization providers share the element name "organization". Only the
		// namespace suffix (group, node, count) selects which provider parses the element.
		pm.addExtensionProvider("organization", "urn:xmpp:rtp:v2:organization:node", new RtpExtensionOrganizationNodeProvider());
		pm.addExtensionProvider("organization", "urn:xmpp:rtp:v2:organization:count", new RtpExtensionOrganizationCountProvider());
		// Unlike its neighbours, this key uses the element name "message". A "message" element in
		// this namespace is parsed as an extension, not as a stanza of its own.
		pm.addExtensionProvider("message", "urn:xmpp:rtp:v2:organization:message", new RtpExtensionOrganizationMessageProvider());
		pm.addExtensionProvider("account", "urn:xmpp:rtp:v2:account", new RtpExtensionAccountProvider());
		pm.addExtensionProvider("passport", "urn:xmpp:rtp:v2:passport", new RtpExtensionPassportProvider());
		pm.addExtensionProvider("config", "urn:xmpp:rtp:v2:config", new RtpExtensionConfigProvider());
		// The generic element name "x" is reused by many namespaces in this method. The namespace
		// is therefore the only part of the key that routes this element to the RTP chat provider.
		pm.addExtensionProvider("x", "urn:xmpp:rtp:v2:chat", new RtpExtensionChatProvider());
		pm.addExtensionProvider("apps", "urn:xmpp:rtp:v2:apps", new RtpExtensionAppsProvider());
		//outband accounts
		pm.addExtensionProvider("entry", "urn:xmpp:rooyee:outbandaccounts:v2:sip", new OutbandAccountsExtensionEntrySipProvider());
		// Both outband-account "entry" elements share a name; the ":sip" and ":normal" namespace
		// suffixes keep them apart as separate keys. The update namespace on the next line uses
		// "x" instead.
		pm.addExtensionProvider("entry", "urn:xmpp:rooyee:outbandaccounts:v2:normal", new OutbandAccountsExtensionEntryNormalProvider());
		pm.addExtensionProvider("x", "urn:xmpp:rooyee:outbandaccounts:v2:update", new OutbandAccountsExtensionUpdateProvider());
		//nick
		pm.addExtensionProvider("nick", "http://jabber.org/protocol/nick", new NickNameExtensionProvider());
		//message state
		pm.addExtensionProvider("x", "urn:xmpp:rooyee:message:state:v1", new MessageStateProvider());
		// These three message-state registrations all use element "x". For example, an "x" element
		// in the namespace ending ":request" goes to the request provider. The same element in the
		// bare ":v1" namespace goes to the base state provider.
		pm.addExtensionProvider("x", "urn:xmpp:rooyee:message:state:v1:request", new MessageStateRequestProvider());
		pm.addExtensionProvider("x", "urn:xmpp:rooyee:message:state:v1:reply", new MessageStateReplyProvider());
		//messageforward
		pm.addExtensionProvider("forwarded", "urn:xmpp:forward:0", new ForwardExtensionProvider());

		//organization V2 ExtensionProvider
		pm.addExtensionProvider("vCard", "urn:xmpp:rooyee:organization:vcard:2", new OrganizationV2ExtensionVCardProvider());
		// The "download" element is registered twice, with namespaces ending ":2" and ":3". Both
		// versions can be parsed side by side, each by its own provider.
		pm.addExtensionProvider("download", "urn:xmpp:rooyee:organization:download:2", new OrganizationV2ExtensionDownloadProvider());
		pm.addExtensionProvider("download", "urn:xmpp:rooyee:organization:download:3", new OrganizationV2ExtensionDownload3Provider());
	    
	    //Message-roaming
	    pm.addExtensionProvider("result", "urn:xmpp:rooyee:messageroaming:v1", new RoamingResultMessageProvider());
	    
	    //ADVANCE MESSAGE
	    pm.addExtensionProvider("advance", "urn:xmpp:rooyee:advance:message:v1", new AdvanceMessageExtensionProvider());
	    
	    //NODE PRESENCE
	    pm.addExtensionProvider("presence", "urn:xmpp:rooyee:configuration:presence:v1", new NodeExtensionPresenceProvider());
	    
	    //organization configuration
	    pm.addExtensionProvider("organization", "urn:xmpp:rooyee:configuration:organization:v1", new OrganizationExtensionProvider());
	    
	    // message roaming
	    pm.addExtensionProvider("x", "urn:xmpp:rooyee:messageroaming:v1", new RoamingExtensionProvider());
	    
	    // Maps an "x" element in a third-party conference namespace to its own provider. It is
	    // matched only by this exact namespace string.
	    pm.addExtensionProvider("x", "urn:xmpp:rooyee:thirdparty:huawei:conference:v1", new HuaweiConferenceExtensionProvider());

        //group chat IQProvider
        pm.addIQProvider("query", "urn:xmpp:rooyee:groupchat:v1:admin", new GroupChatIQAdminProvider());
        // IQ providers are keyed by the IQ's child element and namespace, here "query" plus the
        // owner namespace. The admin and owner namespaces on these two lines pick different
        // providers for the same element name.
        pm.addIQProvider("query", "urn:xmpp:rooyee:groupchat:v1:owner", new GroupChatIQOwnerProvider());
        //xep-0030
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new InfoIQProvider());
        // The search namespace is the standard "jabber:iq:search" string. Any "query" IQ in that
        // namespace received through Smack is parsed by this user-search provider.
        pm.addIQProvider("query", "jabber:iq:search", new UserSearchIQProvider());
        //discussion
        pm.addIQProvider("query", "urn:xmpp:rooyee:discussion:v1:member", new DiscussionIQMemberProvider());
        // The member and refresh namespaces of discussions each get their own IQ provider. The
        // member namespace also has an extension provider registered above, in the other registry.
        pm.addIQProvider("query", "urn:xmpp:rooyee:discussion:v1:refresh", new DiscussionIQRefreshProvider());
        //jingle
        pm.addIQProvider("jingle", "urn:xmpp:jingle:1", new JingleProvider());
        //organization
        pm.addIQProvider("organization", "urn:xmpp:rooyee:organization:group", new OrganizationIQGroupProvider());
        // The organization IQ providers mirror the RTP extension ones: element "organization" with
        // namespaces that end in group, node or count. The next two lines switch to the element
        // names "message" and "query".
        pm.addIQProvider("organization", "urn:xmpp:rooyee:organization:node", new OrganizationIQNodeProvider());
        pm.addIQProvider("organization", "urn:xmpp:rooyee:organization:count", new OrganizationIQCountProvider());
        pm.addIQProvider("message", "urn:xmpp:rooyee:organization:message", new OrganizationIQMessageProvider());
        // The vCard namespace here has no ":2" suffix, unlike the organization V2 vCard extension.
        // The two strings are different keys and reach different providers.
        pm.addIQProvider("query", "urn:xmpp:rooyee:organization:vcard", new OrganizationIQVCardProvider());
        //organization V2
        pm.addIQProvider("organization", "urn:xmpp:rooyee:organization:2", new OrganizationV2IQProvider());
        //rtp
        pm.addIQProvider("rtp", "urn:xmpp:rtp:v2", new RtpIQProvider());
        //time
        pm.addIQProvider("time", "urn:xmpp:time", new TimeIQProvider());
        //pns
        pm.addIQProvider("query", "urn:xmpp:rooyee:pushnotification:v1", new PnsIQProvider());
        //out band accounts
        pm.addIQProvider("query", "urn:xmpp:rooyee:outbandaccounts:v2", new OutbandAccountsIQProvider());
        
        //MESSAGE-ROAMING
        pm.addIQProvider("query", "urn:xmpp:rooyee:messageroaming:v1", new MessageRoamingIQProvider());

        //客服
        pm.addIQProvider("query", "urn:xmpp:rooyee:messagecenter:v1:visitor:familiar", new MessageCenterIQVisitorRequestProvider());
        // The message-center IQ providers all use element "query". Their namespaces differ in the
        // visitor sub-path, such as familiar, channel detail, channel tag and queue. One of them
        // uses a separate "rmphoto" namespace.
        pm.addIQProvider("query", "urn:xmpp:rooyee:messagecenter:v1:visitor:channel:detail", new MessageCenterIQChannelDetailProvider());
        pm.addIQProvider("query", "urn:xmpp:rooyee:rmphoto", new MessageCenterIQRmphotoProvider());
        pm.addIQProvider("query", "urn:xmpp:rooyee:messagecenter:v1:visitor:channel:tag", new MessageCenterIQTagProvider());
        pm.addIQProvider("query", "urn:xmpp:rooyee:messagecenter:v1:visitor:queue", new MessageCenterIQQueueProvider());
        // The queue namespace appears in both registries. A "query" IQ in it goes to the IQ
        // provider on the line above, while an "x" extension in it goes to the update-queue
        // provider here.
        pm.addExtensionProvider("x", "urn:xmpp:rooyee:messagecenter:v1:visitor:queue", new MessageCenterExtensionUpdateQueueProvider());
        pm.addExtensionProvider("x", "urn:xmpp:rooyee:messagecenter:v1:visitor:roomcreate", new MessageCenterExtensionRoomCreateProvider());

        // The member namespace for the message center gets its own "x" provider. It is distinct
        // from the discussion member namespace registered earlier.
        pm.addExtensionProvider("x", "urn:xmpp:rooyee:messagecenter:v1:member", new MessageCenterExtensionMemberProvider());

        // The "conflict" and "channel-offline" elements share the error namespace. Each maps to
        // its own nested class of the message-center error provider.
        pm.addExtensionProvider("conflict", "urn:xmpp:rooyee:messagecenter:v1:error", new MessageCenterExtensionErrorProvider.ConflictErrorProvider());
        pm.addExtensionProvider("channel-offline", "urn:xmpp:rooyee:messagecenter:v1:error", new MessageCenterExtensionErrorProvider.ChannelOfflineErrorProvider());

        // An "x" element in the message-extra namespace is parsed by the subject extension
        // provider. The key comes only from these two strings, whatever the provider's name
        // suggests.
        pm.addExtensionProvider("x", "urn:xmpp:rooyee:message:extra:v1", new SubjectExtensionProvider());

        // The coworkers namespace is shared by one IQ provider and four extension providers. Among
        // the extensions, the element names "dynamic", "result", "comment" and "x" are what tell
        // them apart.
        pm.addIQProvider("query", "urn:xmpp:rooyee:coworkers:v1", new CoworkersIQProvider());
        pm.addExtensionProvider("dynamic", "urn:xmpp:rooyee:coworkers:v1", new CoworkersDynamicExtensionProvider());
        // Element "result" is also registered under the message-roaming namespace above. The
        // namespace keeps the two keys separate, so this one reaches the dynamic result provider.
        pm.addExtensionProvider("result", "urn:xmpp:rooyee:coworkers:v1", new DynamicResultMessageProvider());
        pm.addExtensionProvider("comment", "urn:xmpp:rooyee:coworkers:v1", new DynamicCommentExtensionProvider());
        pm.addExtensionProvider("x", "urn:xmpp:rooyee:coworkers:v1", new CoworkerRemindExtensionProvider());
        
        //服务中心
	    pm.addIQProvider("query", "urn:xmpp:rooyee:servicecenter:v1", new ServiceCenterIQHotChannelProvider());
	    // The bare service-center namespace and its ":visitor" variant are different IQ keys. Each
	    // "query" IQ is routed by its namespace to either the hot-channel provider or the channel
	    // provider.
	    pm.addIQProvider("query", "urn:xmpp:rooyee:servicecenter:v1:visitor", new ServiceCenterChannelProvider());
	    // This registers the service-center namespace again, now as an "x" extension in the
	    // extension registry. It does not affect the IQ registered under the same namespace two
	    // lines up.
	    pm.addExtensionProvider("x", "urn:xmpp:rooyee:servicecenter:v1", new ServiceCenterExtensionProvider());
	    
	    // The namespace comes from a NameSpaces constant rather than a literal. Changing that
	    // constant changes the key this provider is looked up under.
	    pm.addIQProvider("query", NameSpaces.XMLNS_LBS_V1, new LbsIqProvider());
  
	    // The "privacy" element is matched against the namespace held in a NameSpaces constant.
	    // Any change to that constant moves this registration to a different key.
	    pm.addExtensionProvider("privacy", NameSpaces.XMLNS_PRIVACY_CONFIG, new PrivateExtensionProvider());
	    
	    //应用
	    pm.addIQProvider("query", "urn:xmpp:rooyee:app:v1", new ApplicationIQProvider());
	    
	    // The application item, badge and follow extensions all use the element name "app". Only
	    // the namespace suffixes ":item", ":badge" and ":follow" choose the provider.
	    pm.addExtensionProvider("app", "urn:xmpp:rooyee:app:v1:item", new ApplicationItemExtensionProvider());
        pm.addExtensionProvider("app", "urn:xmpp:rooyee:app:v1:badge", new ApplicationBadgeExtensionProvider());
        // This is the last registration. Any parser that must be present before stanzas arrive has
        // to be added within this method.
        pm.addExtensionProvider("app", "urn:xmpp:rooyee:app:v1:follow", new ApplicationFollowExtensionProvider());
    }
}
