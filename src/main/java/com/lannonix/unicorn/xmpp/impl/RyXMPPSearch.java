/*
 * Runs searches over the XMPP connection: users by vCard, by form criteria or by keyword; group
 * chats by criteria or by one room's configuration; and subscription applications. The vCard and
 * single-room lookups answer at once. The criteria searches instead return lazy iterators that
 * send their first request on construction and fetch further pages through Result Set Management.
 * Each follow-up request passes the number of buffered results as the start index and
 * PAGE_MAX_COUNT as the page size. Each iterator keeps its own buffer, read position and server
 * count, sends requests through getReply, and throws on remove.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.text.TextUtils;

import com.lannonix.unicorn.tools.JavaUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RySearch;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;
import com.lannonix.unicorn.xmpp.protocol.packet.ApplicationIQ;
import com.lannonix.unicorn.xmpp.protocol.packet.ApplicationItemExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatFormRoomConfig;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatFormRoomSearch;
import com.lannonix.unicorn.xmpp.protocol.packet.GroupChatIQOwner;
import com.lannonix.unicorn.xmpp.protocol.packet.KeywordSearchForm;
import com.lannonix.unicorn.xmpp.protocol.packet.ResultSetExtension;
import com.lannonix.unicorn.xmpp.protocol.packet.UserSearchForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.packet.DataForm;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.search.UserSearch;

public class RyXMPPSearch extends RyXMPPBaseObject implements RySearch
{
    /**
     * Page size sent as the RSM max by every iterator. Half of it, 5, is the remaining-buffer
     * threshold below which the counted iterators prefetch.
     */
    private static int PAGE_MAX_COUNT = 10;

    public RyXMPPSearch(RyXMPPConnection connection)
    {
        super(connection);
        if (connection.isConnected())
        {
            this.afterConnected(false);
        }
    }

    @Override
    protected void afterConnected(boolean isReconnected)
    {
    }

    @Override
    protected void afterDisconnected(boolean willReconnect)
    {
    }

    /**
     * A successful vCard load is taken as proof the user exists, and the iterator then holds just
     * that jid. A server error is converted by buildXMPPException; any other exception is reported
     * as "not connected".
     */
    @Override
    public Iterator<String> searchUser(String jid)
            throws RyXMPPException
    {
        List<String> results = new ArrayList<String>();
        VCard vcard = new VCard();

        try
        {
            vcard.load(this.connection.getXMPPConnection(), jid);
            results.add(jid);
        }
        catch (XMPPException e1)
        {
            throw RyXMPPException.buildXMPPException(e1);
        }
        catch (Exception e2)
        {
            throw new RyXMPPException("not connected");
        }

        return results.iterator();
    }

    /**
     * A null isOnline counts as false, which leaves the online filter out of the form. The first
     * page is fetched before this returns, so a request failure surfaces here as RyXMPPException.
     */
    @Override
    public Iterator<String> searchUser(
            String serviceName, String region, String city, String nickName,
            String name, String sex, Boolean isOnline) throws RyXMPPException
    {
        return new UserSearchResult(this.connection, serviceName, region, city, nickName, name, sex, isOnline != null && isOnline);
    }

    /**
     * Constructing the iterator sends the first keyword request, so its failure surfaces here.
     */
    @Override
    public Iterator<String> searchUser(String serviceName, String keyword)
            throws RyXMPPException
    {
        return new KeywordSearchResult(this.connection, serviceName, keyword);
    }

    @Override
    public Iterator<GroupChat> searchGroup(String serviceName, String name, String category, String desc)
            throws RyXMPPException
    {
        return new GroupChatResult(this.connection, serviceName, name, category, desc);
    }

    /**
     * Requests the owner configuration form of the room at serviceJid and, if the reply carries a
     * jabber:x:data form, builds one GroupChat from it; otherwise the iterator is empty. The room
     * type is mapped by ordinal, so the form's type enum and GroupChatType must declare their
     * constants in the same order. Max users is parsed with 0 as the default, and read-only is
     * true only for "1".
     */
    @Override
    public Iterator<GroupChat> searchGroup(String serviceJid)
            throws RyXMPPException
    {
        GroupChatIQOwner reqIQ = new GroupChatIQOwner();
        reqIQ.setTo(serviceJid);
        reqIQ.setType(IQ.Type.GET);

        IQ resIQ = (IQ) getReply(reqIQ);

        List<GroupChat> resultList = new ArrayList<GroupChat>();

        PacketExtension pe = resIQ.getExtension("x", "jabber:x:data");
        if (pe != null)
        {
            DataForm reportedDataPacket = (DataForm) pe;
            GroupChatFormRoomConfig formRoomConfig = new GroupChatFormRoomConfig(reportedDataPacket);

            resultList.add(new GroupChat(
                    serviceJid, formRoomConfig.getRoomName(), formRoomConfig.getRoomCategory(),
                    RyGroupChat.GroupChatType.values()[formRoomConfig.getRoomType().ordinal()],
                    formRoomConfig.getRoomDesc(),
                    JavaUtils.parseInt(formRoomConfig.getRoomMaxUsers(), 0),
                    formRoomConfig.getRoomCreateDateTime(),
                    "1".equals(formRoomConfig.getRoomReadonly())));
        }

        return resultList.iterator();

    }

    /**
     * Passes null for followed, so no followed filter is sent; the overload below always sends
     * one.
     */
    @Override
    public Iterator<Application> searchSubscriptionApplication(String service, String keyword) throws RyXMPPException {
        return new ApplicationResult(this.connection,service,keyword,null);
    }

    @Override
    public Iterator<Application> searchSubscriptionApplication(String service, String keyword,boolean isFollowered) throws RyXMPPException {
        return new ApplicationResult(this.connection,service,keyword,isFollowered);
    }

    /**
     * Iterator over user JIDs from a form search. hasNext compares the read position with the
     * total the server reported, not with the buffer size.
     */
    class UserSearchResult extends RyXMPPBaseObject implements Iterator<String>
    {
        private RyXMPPConnection connection;
        private String serviceName;
        private String region;
        private String city;
        private String nickName;
        private String name;
        private String sex;
        private boolean isOnline;
        /**
         * JIDs from all pages fetched so far, in reply order; next reads from it, and its size
         * becomes the next RSM start index.
         */
        private List<String> resultList;
        private int searchIndex = 0;
        private int max = PAGE_MAX_COUNT;
        private int index = 0;
        /**
         * Total from the RSM count, parsed with 0 as the default. It stays 0 when no reply carries
         * RSM, which makes hasNext false from the start.
         */
        private int count = 0;

        public UserSearchResult(
                RyXMPPConnection connection,
                String serviceName, String region, String city, String nickName,
                String name, String sex, boolean isOnline)
                throws RyXMPPException
        {
            super(connection);
            this.connection = connection;
            this.serviceName = serviceName;
            this.region = region;
            this.city = city;
            this.nickName = nickName;
            this.name = name;
            this.sex = sex;
            this.isOnline = isOnline;

            this.resultList = new ArrayList<String>();

            if (connection.isConnected())
            {
                this.afterConnected(false);
            }

            this.doSearch();
        }
        @Override
        protected void afterConnected(boolean isReconnected)
        {
        }

        @Override
        protected void afterDisconnected(boolean willReconnect)
        {
        }

        /**
         * Builds one page request: form fields only for criteria that are not null, plus RSM index
         * and max. From the reply it keeps, for each item, the first value of its "user#vcard_jid"
         * field; items without that field add nothing.
         */
        private void doSearch()
                throws RyXMPPException
        {
            UserSearch reqIQ = new UserSearch();

            // A null or empty serviceName sends the search to the connection's own service name.
            if (TextUtils.isEmpty(serviceName))
            {
                reqIQ.setTo(this.connection.getServiceName());
            }
            else
            {
                reqIQ.setTo(this.serviceName);
            }
            reqIQ.setType(IQ.Type.SET);
            UserSearchForm formSearch = new UserSearchForm();

            if (this.region != null)
            {
                formSearch.setRegion(this.region);
            }

            if (this.city != null)
            {
                formSearch.setCity(this.city);
            }

            if (this.nickName != null)
            {
                formSearch.setNickName(this.nickName);
            }

            if (this.name != null)
            {
                formSearch.setFullName(this.name);
            }

            if (this.sex != null)
            {
                formSearch.setSex(this.sex);
            }

            // A false flag adds nothing, so the search is never limited to offline users.
            if (this.isOnline)
            {
                formSearch.setIsOnline(this.isOnline);
            }
            reqIQ.addExtension(formSearch.getDataFormToSend());

            ResultSetExtension resultSetSend = new ResultSetExtension();
            resultSetSend.setIndex(this.searchIndex);
            resultSetSend.setMax(this.max);
            reqIQ.addExtension(resultSetSend);

            IQ resIQ = (IQ) getReply(reqIQ);

            // Result Set Management
            ResultSetExtension resultSetReceive = (ResultSetExtension) resIQ.getExtension("http://jabber.org/protocol/rsm");

            // Without an RSM element the whole reply is skipped, so neither count nor the buffer
            // changes.
            if (resultSetReceive != null)
            {
                this.count = JavaUtils.parseInt(resultSetReceive.getCount(), 0);
                PacketExtension pe = resIQ.getExtension("x", "jabber:x:data");
                if (pe != null)
                {
                    DataForm reportedDataPacket = (DataForm) pe;

                    Iterator<DataForm.Item> it = reportedDataPacket.getItems();
                    DataForm.Item item;

                    while(it.hasNext())
                    {
                        item = it.next();
                        Iterator<FormField> its = item.getFields();
                        FormField field;

                        while (its.hasNext())
                        {
                            field = its.next();
                            // The break keeps one JID per item even if a later field has the same
                            // name.
                            if (field.getVariable().equals("user#vcard_jid"))
                            {
                                this.resultList.add(field.getValues().next());
                                break;
                            }
                        }
                    }
                    // The next request starts after everything buffered; for example, after two
                    // pages of 10, the next index is 20.
                    this.searchIndex = this.resultList.size();
                }
            }
        }

        @Override
        public boolean hasNext()
        {
            return this.index < this.count;
        }

        @Override
        public String next()
        {
            // Prefetch runs only while not everything is loaded and fewer than 5 buffered items
            // remain. For example, with count 30, 10 buffered and index 6, 4 remain, so the next
            // page is requested from index 10. A failed fetch is printed, and next() still
            // reads from the buffer while items remain; otherwise the failure is rethrown.
            if (this.resultList.size() != this.count)
            {
                if (this.resultList.size() - this.index < PAGE_MAX_COUNT / 2)
                {
                    try
                    {
                        this.doSearch();
                    }
                    catch (RyXMPPException e)
                    {
                        e.printStackTrace();
                        if (this.index >= this.resultList.size())
                        {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }

            String result = this.resultList.get(this.index);
            this.index += 1;

            return result ;
        }

        @Override
        public void remove()
        {
            throw new RuntimeException("not support");
        }
    }

    /**
     * Iterator over JIDs from a keyword search. It ignores the server count and instead stops
     * paging once a page comes back short, which canNext records.
     */
    class KeywordSearchResult extends RyXMPPBaseObject implements Iterator<String>
    {
        private RyXMPPConnection connection;
        private String serviceName;
        private String keyword;
        private boolean canNext;
        private List<String> resultList;
        private int searchIndex = 0;
        private int max = PAGE_MAX_COUNT;
        private int index = 0;
        private int count = 0;

        public KeywordSearchResult(
                RyXMPPConnection connection,
                String serviceName, String keyword)
                throws RyXMPPException
        {
            super(connection);
            this.connection = connection;
            this.serviceName = serviceName;
            this.keyword = keyword;
            this.canNext = true;

            this.resultList = new ArrayList<String>();

            if (connection.isConnected())
            {
                this.afterConnected(false);
            }

            this.doSearch();
        }
        @Override
        protected void afterConnected(boolean isReconnected)
        {
        }

        @Override
        protected void afterDisconnected(boolean willReconnect)
        {
        }

        /**
         * Sends the keyword form (left without a keyword when it is null) with RSM index and max,
         * and appends the first "search#jid" value of each item. When the reply lacks RSM or a
         * form, nothing is added and canNext keeps its value.
         */
        private void doSearch()
                throws RyXMPPException
        {
            UserSearch reqIQ = new UserSearch();

            if (TextUtils.isEmpty(serviceName))
            {
                reqIQ.setTo(this.connection.getServiceName());
            }
            else
            {
                reqIQ.setTo(this.serviceName);
            }
            reqIQ.setType(IQ.Type.SET);
            KeywordSearchForm formSearch = new KeywordSearchForm();

            if (this.keyword != null)
            {
                formSearch.setKeyword(this.keyword);
            }

            reqIQ.addExtension(formSearch.getDataFormToSend());

            ResultSetExtension resultSetSend = new ResultSetExtension();
            resultSetSend.setIndex(this.searchIndex);
            resultSetSend.setMax(this.max);
            reqIQ.addExtension(resultSetSend);

            IQ resIQ = (IQ) getReply(reqIQ);

            // Result Set Management
            ResultSetExtension resultSetReceive = (ResultSetExtension) resIQ.getExtension("http://jabber.org/protocol/rsm");

            if (resultSetReceive != null)
            {
                PacketExtension pe = resIQ.getExtension("x", "jabber:x:data");
                if (pe != null)
                {
                    DataForm reportedDataPacket = (DataForm) pe;

                    Iterator<DataForm.Item> it = reportedDataPacket.getItems();
                    DataForm.Item item;
                    // Size before this page, so the difference below counts what the page added.
                    // For example, with 10 buffered, a page of 7 gives 7 < 10 and canNext turns
                    // false; a page of 10 keeps it true, and the next request starts at 20.
                    int listSize = this.resultList.size();

                    while(it.hasNext())
                    {
                        item = it.next();
                        Iterator<FormField> its = item.getFields();
                        FormField field;

                        while (its.hasNext())
                        {
                            field = its.next();
                            if (field.getVariable().equals("search#jid"))
                            {
                                this.resultList.add(field.getValues().next());
                                break;
                            }
                        }
                    }
                    // A short page means there are no further results
                    if (this.resultList.size() - listSize < this.max)
                    {
                        this.canNext = false;
                    }
                    this.searchIndex = this.resultList.size();
                }
            }
        }

        @Override
        public boolean hasNext()
        {
            // When the buffer is exhausted and more pages may exist, the next page is fetched
            // here before answering; a failed fetch answers false.
            if (this.canNext && this.index >= this.resultList.size())
            {
                try
                {
                    this.doSearch();
                }
                catch (RyXMPPException e)
                {
                    e.printStackTrace();
                }
            }
            return this.index < this.resultList.size();
        }

        /**
         * Fetches only once the buffer is used up, and rethrows a failed fetch as
         * RuntimeException. After hasNext returned true the item is already buffered, so no fetch
         * happens here.
         */
        @Override
        public String next()
        {
            if (this.canNext && this.resultList.size() - this.index <= 0)
            {
                try
                {
                    this.doSearch();
                }
                catch (RyXMPPException e)
                {
                    throw new RuntimeException(e);
                }
            }

            String result = this.resultList.get(this.index);
            this.index += 1;

            return result ;
        }

        @Override
        public void remove()
        {
            throw new RuntimeException("not support");
        }
    }

    /**
     * Iterator over group chats matched by room name, description and category. Pages use RSM, and
     * rows are read through ReportedData.
     */
    class GroupChatResult extends RyXMPPBaseObject implements Iterator<GroupChat>
    {
        private RyXMPPConnection connection;
        private String serviceName;
        private String groupName;
        private String category;
        private String desc;

        private List<GroupChat> resultList;
        private int searchIndex = 0;
        private int max = PAGE_MAX_COUNT;
        private int index = 0;
        private int count = 0;

        public GroupChatResult(
                RyXMPPConnection connection,
                String serviceName, String groupName, String category, String desc)
                throws RyXMPPException
        {
            super(connection);
            this.connection = connection;
            this.serviceName = serviceName;
            this.groupName = groupName;
            this.category = category;
            this.desc = desc;

            this.resultList = new ArrayList<GroupChat>();

            if (connection.isConnected())
            {
                this.afterConnected(false);
            }

            this.doSearch();
        }
        @Override
        protected void afterConnected(boolean isReconnected)
        {
        }

        @Override
        protected void afterDisconnected(boolean willReconnect)
        {
        }

        private void doSearch()
                throws RyXMPPException
        {
            UserSearch reqIQ = new UserSearch();

            // serviceName is used as the target as given, with no fallback to the connection's
            // service name.
            reqIQ.setTo(this.serviceName);
            reqIQ.setType(IQ.Type.SET);
            GroupChatFormRoomSearch formSearch = new GroupChatFormRoomSearch();

            if (this.groupName != null)
            {
                formSearch.setRoomName(this.groupName);
            }

            if (this.desc != null)
            {
                formSearch.setRoomDesc(this.desc);
            }

            if (this.category != null)
            {
                formSearch.setRoomCategory(this.category);
            }

            reqIQ.addExtension(formSearch.getDataFormToSend());

            ResultSetExtension resultSetSend = new ResultSetExtension();
            resultSetSend.setIndex(this.searchIndex);
            resultSetSend.setMax(this.max);
            reqIQ.addExtension(resultSetSend);

            IQ resIQ = (IQ) getReply(reqIQ);

            // Result Set Management
            ResultSetExtension resultSetReceive = (ResultSetExtension) resIQ.getExtension("http://jabber.org/protocol/rsm");

            // Count changes only when RSM is present, but the rows below are appended either way.
            if (resultSetReceive != null)
            {
                this.count = JavaUtils.parseInt(resultSetReceive.getCount(), 0);
            }

            // The JID, name, category, type, description and max-users columns are read without a
            // fallback, so every row must carry them.
            ReportedData reportedDataPacket = ReportedData.getReportedDataFrom(resIQ);
            Iterator<ReportedData.Row> it = reportedDataPacket.getRows();
            ReportedData.Row row;

            Date creatDate;
            String createDatetime;
            int maxUsers;
            boolean readonly;

            while (it.hasNext())
            {
                row = it.next();
                // A creation date that is missing or cannot be parsed becomes the current time.
                try {
                    createDatetime = (String) row.getValues("muc#roomconfig_createtime").next();
                    creatDate = StringUtils.parseXEP0082Date(createDatetime);
                }catch (Exception ex){
                    creatDate = new Date();
                }
                // Max users is parsed with 0 as the default passed to JavaUtils.parseInt.
                maxUsers = JavaUtils.parseInt((String) row.getValues("muc#roomconfig_maxusers").next(), 0);
                try {
                    // Any failure reading this column, including its absence, means not read-only;
                    // only "1" means read-only.
                    readonly = "1".equals((String) row.getValues("muc#roomconfig_readonly").next());
                }catch (Exception ex){
                    readonly = false;
                }
                this.resultList.add(new GroupChat(
                        (String) row.getValues("muc#roomconfig_roomjid").next(),
                                (String) row.getValues("muc#roomconfig_roomname").next(),
                                (String) row.getValues("muc#roomconfig_roomcategory").next(),
                                RyGroupChat.GroupChatType.getEnum((String) row.getValues("muc#roomconfig_roomtype").next()),
                                (String) row.getValues("muc#roomconfig_roomdesc").next(),
                                maxUsers,
                                creatDate,
                                readonly));
            }
            this.searchIndex = this.resultList.size();
        }

        @Override
        public boolean hasNext()
        {
            return this.index < this.count;
        }

        @Override
        public GroupChat next()
        {
            // Uses the same prefetch rule as UserSearchResult.next. For example, with count 12, 10
            // buffered and index 5, 5 remain, which is not below 5, so no fetch happens; at index
            // 6 only 4 remain, and the page starting at 10 is requested.
            if (this.resultList.size() != this.count)
            {
                if (this.resultList.size() - this.index < PAGE_MAX_COUNT / 2)
                {
                    try
                    {
                        this.doSearch();
                    }
                    catch (RyXMPPException e)
                    {
                        e.printStackTrace();
                        if (this.index >= this.resultList.size())
                        {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }

            GroupChat result = this.resultList.get(this.index);
            this.index += 1;

            return result ;
        }

        @Override
        public void remove()
        {
            throw new RuntimeException("not support");
        }
    }

    /**
     * Iterator over subscription applications matched by a keyword, with an optional followed
     * filter. Each Application carries only the item's JID, title and description.
     */
    class ApplicationResult extends RyXMPPBaseObject implements Iterator<Application>
    {
        private RyXMPPConnection connection;
        private String serviceJid;
        private String keyword;
        /**
         * Optional filter: null keeps it out of the request, while true or false is sent as given.
         */
        private Boolean followed;

        private List<Application> resultList;
        private int searchIndex = 0;
        private int max = PAGE_MAX_COUNT;
        private int index = 0;
        private int count = 0;

        public ApplicationResult(
                RyXMPPConnection connection,
                String serviceJid, String keyword, Boolean followed)
                throws RyXMPPException
        {
            super(connection);
            this.connection = connection;
            this.serviceJid = serviceJid;
            this.keyword = keyword;
            this.followed = followed;

            this.resultList = new ArrayList<Application>();

            if (connection.isConnected())
            {
                this.afterConnected(false);
            }

            this.doSearch();
        }
        @Override
        protected void afterConnected(boolean isReconnected)
        {
        }

        @Override
        protected void afterDisconnected(boolean willReconnect)
        {
        }

        /**
         * Sends an ApplicationIQ GET with service type "subscription", the keyword, the followed
         * flag when set, and RSM index and max. Items are read only when the reply is an
         * ApplicationIQ.
         */
        private void doSearch()
                throws RyXMPPException
        {
            ApplicationIQ reqIQ = new ApplicationIQ();

            reqIQ.setTo(serviceJid);
            reqIQ.setType(IQ.Type.GET);
            reqIQ.setApps(new ApplicationIQ.Apps());
            reqIQ.getApps().setKeyword(this.keyword);
            reqIQ.getApps().setServiceType("subscription");
            if (this.followed!=null) reqIQ.getApps().setFollowed(this.followed);

            ResultSetExtension resultSetSend = new ResultSetExtension();
            resultSetSend.setIndex(this.searchIndex);
            resultSetSend.setMax(this.max);
            reqIQ.addExtension(resultSetSend);

            IQ resIQ = (IQ) getReply(reqIQ);

            // Result Set Management
            ResultSetExtension resultSetReceive = (ResultSetExtension) resIQ.getExtension("http://jabber.org/protocol/rsm");

            if (resultSetReceive != null)
            {
                this.count = JavaUtils.parseInt(resultSetReceive.getCount(), 0);
            }

            if (resIQ instanceof ApplicationIQ)
            {
                ApplicationIQ resAppIq = (ApplicationIQ) resIQ;
                if (resAppIq != null)
                {
                    for (ApplicationItemExtension item : resAppIq.getApps().getItems())
                    {
                        Application app = new Application(item.getJid(),item.getTitle(),item.getDescription());

                        this.resultList.add(app);
                    }
                }
            }

            // A count of 0, whether reported or missing, is replaced by the buffered size. For
            // example, a first reply of 6 items without RSM gives count 6, so hasNext allows 6
            // items, and next never fetches because size equals count.
            if(this.count == 0)
            {
                this.count = this.resultList.size();
            }

            this.searchIndex = this.resultList.size();
        }

        @Override
        public boolean hasNext()
        {
            return this.index < this.count;
        }

        @Override
        public Application next()
        {
            // Uses the same threshold of fewer than 5 remaining buffered items as the other
            // counted iterators.
            if (this.resultList.size() != this.count)
            {
                if (this.resultList.size() - this.index < PAGE_MAX_COUNT / 2)
                {
                    try
                    {
                        this.doSearch();
                    }
                    catch (RyXMPPException e)
                    {
                        e.printStackTrace();
                        if (this.index >= this.resultList.size())
                        {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }

            Application result = this.resultList.get(this.index);
            this.index += 1;

            return result ;
        }

        @Override
        public void remove()
        {
            throw new RuntimeException("not support");
        }
    }
}
