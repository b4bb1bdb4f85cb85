/*
 * Creates, extends and trims discussion chats through the injected RyDiscussionManager. The
 * service name comes from the feature manager and the subject is built by AppUtils from the member
 * jids. Results are reported to the user as toasts through applicationBean. The three string
 * fields are filled from resources by DiscussionBean_ before afterInject runs.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;
import android.text.TextUtils;

import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.tools.AppUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussion;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.StringRes;

@EBean(scope = EBean.Scope.Singleton)
public class DiscussionBean extends BaseBean {

    @RootContext
    Context context;

    @Bean
    ApplicationBean applicationBean;

    @Inject
    RyJidProperty property;

    @Inject
    RyDiscussionManager discussionManager;

    @Inject
    RyFeatureManager featureManager;

    /**
     * discuss_create_success is used as a format string that receives the subject.
     */
    @StringRes(resName = "discussion")
    String discussion;

    @StringRes(resName = "discuss_create_success")
    String discuss_create_success;

    @StringRes(resName = "warning_create_discussion_failure")
    String warning_create_discussion_failure;

    @AfterInject
    @Override
    protected void afterInject() {
        super.afterInject();
    }

    /**
     * jidList must be non-null, because toArray runs before the array overload checks for null.
     */
    public String createDiscussionChat(List<String> jidList, RyConnection connection) {
        return createDiscussionChat(jidList.toArray(new String[jidList.size()]),connection);
    }

    //create discussion
    public String createDiscussionChat(String[] jidList,RyConnection connection){
        // Stays null when jidList is null or empty, or when create throws, so null means no
        // discussion was made.
        String discussionJid = null;
        if(jidList!=null&&jidList.length>0){
            String serviceName = featureManager.getDiscussion();
            String subject = AppUtils.getDiscussName(jidList, property,connection);
            // If AppUtils yields no name, the discussion resource string is used as the subject.
            if(TextUtils.isEmpty(subject)){
                subject = discussion;
            }
            try {
                discussionJid = discussionManager.create(serviceName,subject,jidList);
                // The success toast follows a returned create. showToast posts to the main thread
                // when called off it, so this method may run on a worker.
                applicationBean.showToast(context,String.format(discuss_create_success,subject));
            } catch (RyXMPPException e) {
                RyLog.e(e.getMessage());
                applicationBean.showToast(context,warning_create_discussion_failure);
            }
        }
        return discussionJid;
    }

    /**
     * jidList must be non-null here too, for the same toArray reason.
     */
    public void joinDiscussionChat(String rommjid ,List<String> jidList) {
        joinDiscussionChat(rommjid ,jidList.toArray(new String[jidList.size()]));
    }

    //join discussion
    public void joinDiscussionChat(String roomJid, String[] jidList) {
        // Does nothing for null or empty jids, an empty roomJid, or a room the manager does not
        // return. Invite failures are only logged.
        if(jidList!=null&&jidList.length>0&&!TextUtils.isEmpty(roomJid)) {
            RyDiscussion discussion = discussionManager.getDiscussion(roomJid);
            if(discussion != null) {
                try {
                    discussion.invite(jidList);
                } catch (RyXMPPException e){
                    RyLog.e(e.getMessage());
                }
            }
        }
    }

    // remove jid from discussion
    public void removeMember(String roomJid,String jid){
        // Only roomJid is checked, and jid is passed on as given. Failures are printed and not
        // reported to the caller.
        if(!TextUtils.isEmpty(roomJid)){
            try {
                discussionManager.removeMember(roomJid,jid);
            } catch (RyXMPPException e) {
                e.printStackTrace();
            }
        }
    }

}
