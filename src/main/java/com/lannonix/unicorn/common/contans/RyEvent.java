/*
 * Defines small nested classes that stand for events passed between parts of the app. Classes with
 * no fields carry meaning only through their type, so a receiver tells them apart by class. The
 * others wrap what was given to their constructor, such as a JID, URL, message, session list or
 * flag, and expose it through getters. Most are fixed once built, but ExpandContactEvent,
 * RefreshMessageEvent and ChooseContactChangedEvent can be changed after construction. No class
 * copies what it is given: lists and objects are kept by reference.
 */
package com.lannonix.unicorn.common.contans;

import com.lannonix.unicorn.model.GalleryImage;
import com.lannonix.unicorn.model.GalleryInfo;
import com.lannonix.unicorn.xmpp.interfaces.RyDynamic;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPApplication;
import com.lannonix.unicorn.xmpp.interfaces.RySession;

import java.util.ArrayList;
import java.util.List;

public class RyEvent {

    /**
     * 事件：切换到会话列表页面事件
     */
    public static class SwitchToSessionList {
    }

    public static class ClickSessionButton {
    }

    public static class ClickContactButton {
    }

    public static class RyEventApplicationSubscript {
    }

    public static class RefreshNewsEvent {
    }

    /**
     * The category is kept exactly as passed, including null, and has no setter, so it cannot
     * change after construction.
     */
    public static class RefreshNewsCategory {
        String category;

        public RefreshNewsCategory(String category) {
            this.category = category;
        }

        public String getCategory() {
            return category;
        }
    }

    public static class RyChannelSubEvent {
    }

    public static class RyEventAddBlock {
        String jid;

        public RyEventAddBlock(String jid) {
            this.jid = jid;
        }

        public String getJid() {
            return jid;
        }
    }

    public static class RyEventRosterDeleted {
        String jid;

        public RyEventRosterDeleted(String jid) {
            this.jid = jid;
        }

        public String getJid() {
            return jid;
        }
    }

    public static class LoadSuccessSharedImagesEvent {
        String url;

        public LoadSuccessSharedImagesEvent(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class DynamicPublishedEvent {
        private RyDynamic mRyDynamic;

        public DynamicPublishedEvent(RyDynamic ryDynamic) {
            mRyDynamic = ryDynamic;
        }

        public RyDynamic getDynamic() {
            return mRyDynamic;
        }
    }

    public static class ChooseContactChangedEvent {
        public ChooseContactChangedEvent(ArrayList<String> selectedJids) {
            this.selectedJids = selectedJids;
        }

        /**
         * The no-argument constructor leaves selectedJids null, so a receiver has to handle a
         * missing list as well as an empty one.
         */
        public ChooseContactChangedEvent() {
        }

        /**
         * The field is public and holds the caller's list by reference. Any holder of the event
         * can replace or edit it, and changes the sender makes after construction are visible to
         * receivers.
         */
        public ArrayList<String> selectedJids;
    }


    public static class GalleySelectEvent {
        private GalleryImage image;
        private boolean isSelected;

        public GalleySelectEvent(GalleryImage image, boolean isSelected) {
            this.image = image;
            this.isSelected = isSelected;
        }

        public GalleryImage getImage() {
            return image;
        }

        public boolean isSelected() {
            return isSelected;
        }
    }

    public static class GalleryEvent {
        private GalleryInfo gallery;
        private boolean isSelected;

        /**
         * This constructor leaves isSelected at its default of false, so isSelected() returns
         * false for events built with only a gallery.
         */
        public GalleryEvent(GalleryInfo gallery) {
            this.gallery = gallery;
        }

        public GalleryEvent(GalleryInfo gallery, boolean isSelected) {
            this.gallery = gallery;
            this.isSelected = isSelected;
        }

        public GalleryInfo getGallery() {
            return gallery;
        }

        public boolean isSelected() {
            return isSelected;
        }
    }

    public static class TransponEvent {
        private RyMessage message;

        public TransponEvent(RyMessage message) {
            this.message = message;
        }

        public RyMessage getMessage() {
            return message;
        }
    }

    public static class FileListChangeEvent {
    }

    public static class DiscoveryHasBadgeEvent {
        boolean hasEvent;

        /**
         * hasEvent is fixed at construction and returned unchanged by isHasEvent();
         * AppHasBadgeEvent below has the same shape.
         */
        public DiscoveryHasBadgeEvent(boolean hasEvent) {
            this.hasEvent = hasEvent;
        }

        public boolean isHasEvent() {
            return hasEvent;
        }
    }

    public static class AppHasBadgeEvent {
        boolean hasEvent;

        public AppHasBadgeEvent(boolean hasEvent) {
            this.hasEvent = hasEvent;
        }

        public boolean isHasEvent() {
            return hasEvent;
        }
    }

    public static class SlidingMenuPercentEvent {
        float percentOpen;

        /**
         * The value is stored as given, with no range check, so receivers get whatever float the
         * sender computed.
         */
        public SlidingMenuPercentEvent(float percentOpen) {
            this.percentOpen = percentOpen;
        }

        public float getPercentOpen() {
            return percentOpen;
        }
    }

    public static class ExpandContactEvent {
        private boolean isExpand;

        public ExpandContactEvent(boolean isExpand) {
            this.isExpand = isExpand;
        }

        public boolean isExpand() {
            return isExpand;
        }

        /**
         * The setter means one instance can be reused with a new flag, so a receiver holding it
         * may later see a different value than when it arrived.
         */
        public void setIsExpand(boolean isExpand) {
            this.isExpand = isExpand;
        }
    }

    public static class FilterModuleServiceEvent {
    }

    public static class SlidingMenuEvent {
        boolean slidingEnable;

        public SlidingMenuEvent(boolean enable) {
            slidingEnable = enable;
        }

        public boolean isSlidingEnable() {
            return slidingEnable;
        }
    }

    public static class RefreshAllSessionCountEvent {
    }

    public static class AccountChanged {
    }

    public static class VCardHeadChange {
        String jid;

        public VCardHeadChange(String jid) {
            this.jid = jid;
        }

        public String getJid() {
            return jid;
        }
    }

    public static class GroupHeadChange {
        String jid;

        public GroupHeadChange(String jid) {
            this.jid = jid;
        }

        public String getJid() {
            return jid;
        }
    }


    public static class RefreshMessageEvent {
        List<RySession> list;

        /**
         * No constructor sets list, so this returns null until setList has been called.
         */
        public List<RySession> getList() {
            return list;
        }

        public void setList(List<RySession> list) {
            // RefreshMessageEvent.this here is simply the current instance, the same as this,
            // since a static nested class has no enclosing instance.
            RefreshMessageEvent.this.list = list;
        }
    }

    public static class DiscussionHeadChangeEvent {
    }

    public static class QuitGroupEvent {
        private String jid;

        public QuitGroupEvent(String jid) {
            this.jid = jid;
        }

        public String getJid() {
            return jid;
        }
    }

    public static class MessageClearEvent {
        private String jid;

        public MessageClearEvent(String jid) {
            this.jid = jid;
        }

        public String getJid() {
            return jid;
        }
    }

    public static class RefreshLanguageEvent {
    }

    public static class RefreshUserEvent {
    }

    public static class RefreshThemeEvent {
    }

    public static class TouchApplicationResult {
        private RyRTPApplication application;

        public TouchApplicationResult(RyRTPApplication application) {
            this.application = application;
        }

        public RyRTPApplication getApplication() {
            return application;
        }
    }

    public static class HideOfflineEvent {
    }

    public static class LoginEvent {
        public enum Status {
            Success, Fail
        }

        private Status status;

        public LoginEvent(Status status) {
            this.status = status;
        }

        /**
         * Returns the Status given to the constructor: Success, Fail, or null if null was passed.
         */
        public Status getState() {
            return status;
        }
    }

    public static class LogoutEvent {
    }
}
