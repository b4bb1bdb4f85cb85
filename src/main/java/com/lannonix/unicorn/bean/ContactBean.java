/*
 * Reads contact groups from the injected RyContactManager and builds new lists filtered by group
 * type. Each method walks every group on each call and copies matching entries in group order, so
 * the returned lists are snapshots owned by the caller. isAddedJid reuses getContactList, so
 * "added" means present in a normal, custom or other group.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;

import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class ContactBean extends BaseBean{

    @RootContext
    Context context;

    /**
     * Filled by the injector during afterInject. Every list method reads groups from it, so none
     * may be called before injection.
     */
    @Inject
    RyContactManager contactManager;

    @AfterInject
    @Override
    protected void afterInject() {
        super.afterInject();
    }

    /**
     * Normal, custom and other groups contribute. Block, stranger, device and any other types are
     * skipped, and an entry found in two matching groups is added twice.
     */
    public List<RyContactEntry> getContactList(){
        List<RyContactEntry> contactEntries = new ArrayList<RyContactEntry>();
        for(RyContactGroup group : contactManager.getGroups()){
            RyContactGroup.GroupType type = group.getGroupType();
            // Switching on an enum requires a non-null group type, or a NullPointerException is
            // thrown.
            switch (type) {
                case normal:// 正常好友
                case custom:// 自定义组
                case other:// 其他
                    for (RyContactEntry entry : group.getEntries())
                    {
                        contactEntries.add(entry);
                    }
                    break;
                default:
                    break;
            }
        }
        return contactEntries;
    }

    /**
     * Like getContactList, but normal groups are left out, so only custom and other entries are
     * returned.
     */
    public List<RyContactEntry> getFriendList(){
        List<RyContactEntry> contactEntries = new ArrayList<RyContactEntry>();
        for(RyContactGroup group : contactManager.getGroups()){
            RyContactGroup.GroupType type = group.getGroupType();
            switch (type) {
                case custom:// 自定义组
                case other:// 其他
                    for (RyContactEntry entry : group.getEntries())
                    {
                        contactEntries.add(entry);
                    }
                    break;
                default:
                    break;
            }
        }
        return contactEntries;
    }

    /**
     * Only block groups contribute, so an empty list means no blocked contacts.
     */
    public List<RyContactEntry> getContactBackList(){
        List<RyContactEntry> contactEntries = new ArrayList<RyContactEntry>();
        for(RyContactGroup group : contactManager.getGroups()){
            RyContactGroup.GroupType type = group.getGroupType();
            switch (type) {
                case block://黑名单组
                    for (RyContactEntry entry : group.getEntries())
                    {
                        contactEntries.add(entry);
                    }
                    break;
                default:
                    break;
            }
        }
        return contactEntries;
    }

    /**
     * Only stranger groups contribute.
     */
    public List<RyContactEntry> getStrangerList(){
        List<RyContactEntry> contactEntries = new ArrayList<RyContactEntry>();
        for(RyContactGroup group : contactManager.getGroups()){
            RyContactGroup.GroupType type = group.getGroupType();
            switch (type) {
                case stranger:
                    for (RyContactEntry entry : group.getEntries())
                    {
                        contactEntries.add(entry);
                    }
                    break;
                default:
                    break;
            }
        }
        return contactEntries;
    }

    /**
     * Only device groups contribute.
     */
    public List<RyContactEntry> getDevices(){
        List<RyContactEntry> contactEntries = new ArrayList<RyContactEntry>();
        for(RyContactGroup group : contactManager.getGroups()){
            RyContactGroup.GroupType type = group.getGroupType();
            switch (type) {
                case device:
                    for (RyContactEntry entry : group.getEntries())
                    {
                        contactEntries.add(entry);
                    }
                    break;
                default:
                    break;
            }
        }
        return contactEntries;
    }

    /**
     * Gives true only when the manager knows the jid and that entry, compared with equals, sits in
     * a normal, custom or other group. An entry only in a block, stranger or device group gives
     * false. Each call rebuilds the full contact list.
     */
    public boolean isAddedJid(String jid){
        RyContactEntry entry = contactManager.getEntry(jid);
        if(entry!=null&&getContactList().contains(entry)){
            return true;
        }else{
            return false;
        }
    }
}
