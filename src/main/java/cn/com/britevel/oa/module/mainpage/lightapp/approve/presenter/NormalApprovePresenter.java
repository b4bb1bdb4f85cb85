package cn.com.britevel.oa.module.mainpage.lightapp.approve.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import cn.com.britevel.oa.db.databases.basedata.Person;
import cn.com.britevel.oa.db.databases.userdata.Todo;
import cn.com.britevel.oa.module.mainpage.bean.CommonListNotifiEventBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.ApproveParamHelper;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.ApproveProcessHelper;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.NormalApproveActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.Detail2ApprovePagerBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.event.EventApproveProcess;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.helper.TodoProcessHelper;
import cn.com.britevel.oa.plug.syncdata.bean.SyncDataBean2;
import cn.com.britevel.oa.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class NormalApprovePresenter  implements NormalApproveContract.Presenter{
    private static final String TAG = "NormalApprovePresenter";
    private NormalApproveContract.View mView;
    private Detail2ApprovePagerBean mDetail2ApprovePagerBean;
    /**
     * Possible next nodes of the first flow rule; set only by displayView.
     */
    private List<SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity> mSubmitEntityList;
    private List<String> mMutilRuleList;
    private SyncDataBean2.PermissionEntity.FlowruleEntity mFlowruleEntity;
    /**
     * Handlers picked in the user picker; cleared when another node is chosen, replaced by each
     * EventApproveProcess, and turned into user ids by approveSubmit.
     */
    private List<Person> mAlreadyCandidateList= new ArrayList<>();
    /**
     * Next node chosen by the user or picked automatically; its target detail is also changed in
     * place by setMutilRule and approveSubmit.
     */
    private SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity mCurrentSelectSubmit;

    public NormalApprovePresenter(NormalApproveContract.View view) {
        this.mView = view;
    }

    @Override
    public void start() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void displayView(Detail2ApprovePagerBean detail2ApprovePagerBean) {
        this.mDetail2ApprovePagerBean = detail2ApprovePagerBean;
        List<SyncDataBean2.PermissionEntity.FlowruleEntity> mAllFlowruleEntityList = mView.getAllFlowruleEntityList();
        // Only the first flow rule is used; a null or empty list shows the error dialog with an
        // empty message.
        if(mAllFlowruleEntityList != null && !mAllFlowruleEntityList.isEmpty()){
            mFlowruleEntity = mAllFlowruleEntityList.get(0);
            mSubmitEntityList = mFlowruleEntity.submit;
            if(mSubmitEntityList != null && !mSubmitEntityList.isEmpty()){
                // A single next node is selected at once and its selectors configured; with
                // several, the view gets a hint text asking for a choice; with none, nothing
                // further is shown.
                if(mSubmitEntityList.size() == 1){
                    mCurrentSelectSubmit = mSubmitEntityList.get(0);
                    mView.showSelectApproveNodeInfo(mCurrentSelectSubmit.target.name,false);
                    judgeNextNodeAndShowOtherSelect(mCurrentSelectSubmit.target.name);
                }else{
                    mView.showSelectApproveNodeInfo("请选择下一节点",true);
                }

            }
        }else{
            mView.showErrorDialog("",true);
        }
    }

    @Override
    public void jump2SelectNodePager() {
        // Names keep the order of mSubmitEntityList, and the name the view sends back is matched
        // by text in judgeNextNodeAndShowOtherSelect.
        if(mSubmitEntityList != null && !mSubmitEntityList.isEmpty()){
            List<String> mSubmitNames = new ArrayList<>();
            for(SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity mSubmitEntity:mSubmitEntityList){
                mSubmitNames.add(mSubmitEntity.target.name);
            }
            mView.jump2SelectNodePager(mSubmitNames);
        }

    }

    @Override
    public void judgeNextNodeAndShowOtherSelect(String selectNodeName) {
        // Matches by target name: with duplicate names the last match wins, and with no match the
        // previous selection stays. Switching to a different node drops handlers picked for the
        // old one. Needs mSubmitEntityList set, so displayView must have run.
        for(SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity mSubmitEntity:mSubmitEntityList){
            if(TextUtils.equals(selectNodeName,mSubmitEntity.target.name)){
                if(mSubmitEntity != mCurrentSelectSubmit){
                    mAlreadyCandidateList.clear();
                }
                mCurrentSelectSubmit = mSubmitEntity;
            }
        }

        SelectUserJudgeBean mSelectUserJudgeBean = new SelectUserJudgeBean();
        // Any target other than the end of the flow (id "9999" or name "流程结束") shows the handler
        // selector, clickable unless selecttype is "0", labelled from the node's default users.
        if(!TextUtils.equals(mCurrentSelectSubmit.target.id,"9999")&&!TextUtils.equals(mCurrentSelectSubmit.target.name,"流程结束")){//不是结束流程
            mSelectUserJudgeBean.isShowSelectUser = true;
            mSelectUserJudgeBean.isSelectUserClickable = !TextUtils.equals(mCurrentSelectSubmit.target.selecttype,"0");
            List<String> mDefaultuser = mCurrentSelectSubmit.target.detail.defaultuser;
            mSelectUserJudgeBean.showSelectUserText = getSelectUserSelecterTextFromStrs(mDefaultuser);
            mView.showSelectUserSelecter(mSelectUserJudgeBean);

            List<String> mTmpruleList = mCurrentSelectSubmit.target.detail.tmprule;
            // The multi-rule selector is shown and enabled only when the first tmprule entry is
            // "4".
            if(mTmpruleList != null && !mTmpruleList.isEmpty() && TextUtils.equals(mTmpruleList.get(0),"4")){
                mView.showSelectMutilRuleSelecter(true,true,"请选择多规则处理");
            }else{
                mView.showSelectMutilRuleSelecter(false,false,"");
            }
        }else{
            // At the end of the flow both selectors are hidden.
            mSelectUserJudgeBean.isShowSelectUser = false;
            mView.showSelectUserSelecter(mSelectUserJudgeBean);
            mView.showSelectMutilRuleSelecter(false,false,"");
        }
    }

    @Override
    public void showSelectUserPager() {
        List<String> mDefaultuser = mCurrentSelectSubmit.target.detail.defaultuser;
        List<String> mScopeuser = mCurrentSelectSubmit.target.detail.scopeuser;
        Map<String,Object> map = new HashMap<>();
        map.put("className",NormalApproveActivity.class.getName());
        // Handlers already picked are passed as Person objects; otherwise the picker starts from
        // the node's default user id strings.
        if(!mAlreadyCandidateList.isEmpty()){
            map.put("defaultUserObjList",mAlreadyCandidateList);
        }else {
            map.put("defaultUserStrList",mDefaultuser);
        }
        map.put("scoperUserList",mScopeuser);
        // selecttype must be an integer string, or parseInt throws NumberFormatException.
        map.put("selectType",Integer.parseInt(mCurrentSelectSubmit.target.selecttype));

        mView.showSelectUserPager(map);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void showSelectMutilRulePager() {
        // Built once on first call; setMutilRule walks this list, so this method must run before
        // it.
        if(mMutilRuleList == null){
            mMutilRuleList = new ArrayList<>();
            mMutilRuleList.add("顺序审批");
            mMutilRuleList.add("并发审批(所有)");
            mMutilRuleList.add("并发审批(一人通过)");
        }
        mView.showSelectMutilRulePager(mMutilRuleList);

    }

    @Override
    public void setMutilRule(String selectRule) {
        // Stores the 1-based position of the chosen label as the only tmprule entry: "顺序审批" gives
        // "1", "并发审批(所有)" "2", "并发审批(一人通过)" "3"; a label not in the list runs past the end and
        // gives "4".
        int index = 1;
        for(String ruleItem:mMutilRuleList){
            if(TextUtils.equals(selectRule,ruleItem)){
                break;
            }
            index++;
        }
        List<String> tmprule = new ArrayList<>();
        tmprule.add(String.valueOf(index));
        mCurrentSelectSubmit.target.detail.tmprule = tmprule;
    }

    @Override
    public void approveSubmit() {
        // Handler ids in the order they were picked.
        List<String> selectUsers = new ArrayList<>();//选择的用户id
        for(Person person:mAlreadyCandidateList){
            selectUsers.add(person.getUserid());
        }

        boolean isOnline;
        // Only the exact strings "yes" and "true" mean online; anything else, including null,
        // submits offline.
        if(TextUtils.equals("yes",mDetail2ApprovePagerBean.isOnline)||TextUtils.equals("true",mDetail2ApprovePagerBean.isOnline)){
            isOnline = true;
        }else{
            isOnline = false;
        }
        //接下来就开始提交了。检测
        if(mCurrentSelectSubmit.target == null){
            mCurrentSelectSubmit.target = new SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity.TargetEntity();
        }
        if(mCurrentSelectSubmit.target.detail == null){
            mCurrentSelectSubmit.target.detail = new SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity.TargetEntity.DetailEntity();
        }
        // The chosen handler ids travel inside the node's detail; missing target or detail objects
        // are created just above so this store cannot hit null.
        mCurrentSelectSubmit.target.detail._select_approve_user = selectUsers;

        String mSuggestJsonString = ApproveParamHelper.getApproveQuickSuggestJsonString(
                isOnline,
                mDetail2ApprovePagerBean.opType,
                mView.getMailNotifiState(),
                mView.getApproveOpinion(),
                assembClickTodo(),
                mCurrentSelectSubmit,
                null);//始终是null
        Utils.L.d(TAG,mSuggestJsonString);
        if(isOnline){//走网络请求
            mView.showLoadingDialog("正在提交，请稍候...");
            // On completion the loading dialog closes, an approved notification carrying the
            // document unid is posted so lists can refresh, and the screen finishes with success.
            // On error the dialog closes and the message is shown while the screen stays open.
            // Emitted values are ignored.
            ApproveProcessHelper.onlineSubmit(mView.getContext().getApplicationContext(), mSuggestJsonString)
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            mView.dialogDismiss();
                            EventBus.getDefault().post(new CommonListNotifiEventBean(CommonListNotifiEventBean.notifi_type_approved,mDetail2ApprovePagerBean.unid));
                            Toast.makeText(mView.getContext(),"提交成功",Toast.LENGTH_SHORT).show();
                            mView.normalApproveFinish(true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            mView.dialogDismiss();
                            mView.showErrorDialog(e.getLocalizedMessage(),false);
                        }

                        @Override
                        public void onNext(String s) {

                        }
                    });
        }else{//操作数据库
            boolean verifyEffective = ApproveProcessHelper.verify_todo_effective(mDetail2ApprovePagerBean.todounid);
            if(verifyEffective){
                ApproveProcessHelper.updateTodoStatus(mView.getContext(),mDetail2ApprovePagerBean.todounid,mView.getApproveOpinion(),mSuggestJsonString,true);
                Toast.makeText(mView.getContext(),"离线提交成功",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(mView.getContext(),"单据已失效",Toast.LENGTH_SHORT).show();
            }
            EventBus.getDefault().post(new CommonListNotifiEventBean(CommonListNotifiEventBean.notifi_type_approved,mDetail2ApprovePagerBean.unid));
            mView.normalApproveFinish(true);
        }
    }


    private Todo assembClickTodo() {
        Todo clickTodo = new Todo();
        clickTodo.dbname = mDetail2ApprovePagerBean.dbname;
        clickTodo.servername = mDetail2ApprovePagerBean.servername;
        clickTodo.businessunid = mDetail2ApprovePagerBean.unid;
        clickTodo.todounid = mDetail2ApprovePagerBean.todounid;
        clickTodo.approvalsn = mDetail2ApprovePagerBean.approvalsn;
        clickTodo.leader = mDetail2ApprovePagerBean.leaderName;
        return clickTodo;
    }

    /**
     * EventBus calls this on the main thread when the user picker reports its result. The
     * candidate list is replaced, not merged, and the selector becomes clickable whatever the
     * node's selecttype.
     */
    public void onEventMainThread(EventApproveProcess eventApproveProcess){
        mAlreadyCandidateList.clear();
        mAlreadyCandidateList.addAll(eventApproveProcess.getAlreadyCandidateList());
        SelectUserJudgeBean mSelectUserJudgeBean = new SelectUserJudgeBean();
        mSelectUserJudgeBean.isShowSelectUser = true;
        mSelectUserJudgeBean.isSelectUserClickable = true;
        mSelectUserJudgeBean.showSelectUserText = getSelectUserSelecterText(mAlreadyCandidateList);
        mView.showSelectUserSelecter(mSelectUserJudgeBean);
    }

    private String getSelectUserSelecterTextFromStrs(List<String> mDefaultuser) {
        if(mDefaultuser == null){
            mDefaultuser = new ArrayList<>();
        }
        List<Person> mDefaultAlreadyCandidateList = TodoProcessHelper.getInstance().defaultAlreadyCandidateRule(mDefaultuser);
        return getSelectUserSelecterText(mDefaultAlreadyCandidateList);
    }



    /**
     * Builds the label from at most the first two names joined by "、", trims the trailing
     * separator and appends "等N人" when there are more than two: [A, B, C, D] gives "A、B等4人" and
     * [A] gives "A". A null or empty list gives "请选择办理人".
     */
    private String getSelectUserSelecterText(List<Person> mPersonList) {
        StringBuilder defaultUserStr = new StringBuilder();
        if(mPersonList != null && !mPersonList.isEmpty()){
            int mDefaultUserSize = mPersonList.size();
            int i =0 ;
            for(Person p:mPersonList){
                if(i>1){
                    break;
                }else{
                    defaultUserStr.append(p.getUsername())
                            .append("、");
                }
                i++;
            }
            defaultUserStr.deleteCharAt(defaultUserStr.length()-1);
            if(mDefaultUserSize > 2){
                defaultUserStr.append("等").append(mDefaultUserSize).append("人");
            }
        }
        return defaultUserStr.length() > 0 ? defaultUserStr.toString():"请选择办理人";
    }

    /**
     * Settings handed to the view to configure the handler selector: visibility, clickability and
     * label text.
     */
    public static class SelectUserJudgeBean{
        public boolean isShowSelectUser,isSelectUserClickable;
        public String showSelectUserText;
        public List<String> defaultUserList,scopeUserList;
    }

}
