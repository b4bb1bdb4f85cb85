/*
 * Carries one approval-process event: an id plus one payload, which is a submit rule entity, a
 * list of people already chosen as candidates, or a node alias name. Each constructor sets the id
 * and just one payload. The other two stay null until a setter fills them, so a reader has to
 * check which payload is non-null.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.event;

import cn.com.britevel.oa.db.databases.basedata.Person;
import cn.com.britevel.oa.plug.syncdata.bean.SyncDataBean2;

import java.util.List;

public class EventApproveProcess {

    private String id;

    private String alisaNodeName;

    private SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity mSubmitBean;

    private List<Person> alreadyCandidateList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity getSubmitBean() {
        return mSubmitBean;
    }

    public void setSubmitBean(SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity submitBean) {
        mSubmitBean = submitBean;
    }

    public List<Person> getAlreadyCandidateList() {
        return alreadyCandidateList;
    }

    public void setAlreadyCandidateList(List<Person> alreadyCandidateList) {
        this.alreadyCandidateList = alreadyCandidateList;
    }

    public String getAlisaNodeName() {
        return alisaNodeName;
    }

    public void setAlisaNodeName(String alisaNodeName) {
        this.alisaNodeName = alisaNodeName;
    }

    public EventApproveProcess(String id, SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity submitBean) {
        this.id = id;
        mSubmitBean = submitBean;
    }

    /**
     * The three two-argument constructors differ only in the type of their second parameter, so
     * passing a bare null there is ambiguous and needs a cast to compile.
     */
    public EventApproveProcess(String id, List<Person> alreadyCandidateList) {
        this.id = id;
        this.alreadyCandidateList = alreadyCandidateList;
    }

    public EventApproveProcess(String id, String alisaNodeName) {
        this.id = id;
        this.alisaNodeName = alisaNodeName;
    }

}
