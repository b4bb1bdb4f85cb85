/*
 * Keeps two in-memory LRU caches of unsent text: drafts keyed by bare jid, and comment drafts
 * keyed by a message id joined with a referenced id. Storing empty text deletes the entry instead
 * of saving it.
 */
package com.lannonix.unicorn.bean;

import android.text.TextUtils;
import android.util.LruCache;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class DraftBean extends BaseBean {
    /**
     * LruCache counts one per entry by default, so each cache keeps 50 keys. Adding a 51st
     * distinct key evicts the least recently used one.
     */
    private final int MAX_SIZE = 50;

    private LruCache<String, CharSequence> mDraftCache = new LruCache<String, CharSequence>(MAX_SIZE);
    private LruCache<String, CharSequence> mCoworkerCache = new LruCache<String, CharSequence>(MAX_SIZE);

    @AfterInject
    @Override
    protected void afterInject() {
        super.afterInject();
    }

    public void put(String bareJid, CharSequence content){
        // Null or empty text removes the draft. LruCache throws on a null value, so null content
        // never reaches put.
        if (content == null || content.length() == 0){
            remove(bareJid);
        } else {
            mDraftCache.put(bareJid, content);
        }
    }

    public void remove(String bareJid){
        mDraftCache.remove(bareJid);
    }

    public CharSequence get(String bareJid){
        return mDraftCache.get(bareJid);
    }

    public void clear() {
        // Clears only drafts, and comment drafts in mCoworkerCache stay.
        mDraftCache.evictAll();
    }

    public void putComment(String msgId, String referencedMsgId, CharSequence content) {
        if(TextUtils.isEmpty(content)) {
            removeComment(msgId, referencedMsgId,content);
        }else {
            // The key is the two ids joined with no separator, for example "m1" and "r7" give
            // "m1r7". A null id becomes the text "null".
            mCoworkerCache.put(msgId + referencedMsgId, content);
        }
    }

    private void removeComment(String msgId, String referencedMsgId,CharSequence content) {
        mCoworkerCache.remove(msgId + referencedMsgId);
    }

    /**
     * A hit also marks the entry as most recently used, which delays its eviction.
     */
    public CharSequence getCommentCache(String msgId, String referencedMsgId) {
        return mCoworkerCache.get(msgId + referencedMsgId);
    }
}
