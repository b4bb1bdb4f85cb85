/*
 * Reads the submit entries of the flow-rule entity given at construction and reshapes them for a
 * process screen. Each lookup walks mBean.submit in order and only reads entries that have a
 * target. A null bean or a null submit list gives an empty list, never null. The per-name lookups
 * compare target.name exactly, so when several targets share a name, their values are joined in
 * submit order. getSubmitInfoList gathers the same data into one SubmitDeptItem per submit entry.
 */
package cn.com.britevel.oa.old_process.help;

import android.content.Context;
import android.text.TextUtils;

import cn.com.britevel.oa.old_process.bean.SendToItem;
import cn.com.britevel.oa.old_process.bean.SubmitDeptItem;
import cn.com.britevel.oa.plug.syncdata.bean.SyncDataBean2;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程帮助类
 */
public class TodoProcessHelper {

	private Context mContext;
	/**
	 * Flow rule read by every query; it is only assigned in the constructor, so results change
	 * only if the entity's own lists change.
	 */
	private SyncDataBean2.PermissionEntity.FlowruleEntity mBean;

	public TodoProcessHelper(Context context, SyncDataBean2.PermissionEntity.FlowruleEntity bean) {
		this.mContext = context;
		this.mBean = bean;
	}

	/**
	 * Builds one SendToItem per submit entry that has a target, from its select type and name;
	 * entries without a target are skipped, so three entries with one null target give two items.
	 */
	public ArrayList<SendToItem> getSelectType() {
		ArrayList<SendToItem> sendItemList = new ArrayList<SendToItem>();
		if (mBean != null) {
			if (mBean.submit != null && mBean.submit.size() > 0) {
				for (SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity submit : mBean.submit) {

					SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity.TargetEntity target = submit.target;
					if (target != null) {
						SendToItem si = new SendToItem(target.selecttype, target.name);
						sendItemList.add(si);
					}
				}
			}
		}
		return sendItemList;
	}

	/**
	 * Collects scope users from every target whose name equals seleName; a null seleName matches
	 * nothing because equals(null) is false.
	 */
	public List<String> getScopeUser(String seleName) {
		List<String> scopeUserList = new ArrayList<String>();
		if (mBean != null) {
			if (mBean.submit != null && mBean.submit.size() > 0) {
				for (SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity submit : mBean.submit) {

					SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity.TargetEntity target = submit.target;
					if (target != null) {
						if (target.name.equals(seleName)) {
							SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity.TargetEntity.DetailEntity detail = target.detail;
							if (detail != null) {
								List<String> pr = detail.scopeuser;
								if (!pr.isEmpty()) {
									for (String str : pr) {
										// Empty strings are dropped, so ["a", "", "b"] yields
										// ["a", "b"].
										if (!TextUtils.isEmpty(str)) {
											scopeUserList.add(str);
										}
									}
								}

							}
						}
					}
				}
			}
		}
		return scopeUserList;
	}

	/**
	 * Same walk as getScopeUser but reads defaultuser; values from several matching targets are
	 * appended in submit order.
	 */
	public List<String> getDefaultUser(String seleName) {
		List<String> defaultUserList = new ArrayList<String>();
		if (mBean != null) {
			if (mBean.submit != null && mBean.submit.size() > 0) {
				for (SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity submit : mBean.submit) {

					SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity.TargetEntity target = submit.target;
					if (target != null) {
						if (target.name.equals(seleName)) {
							SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity.TargetEntity.DetailEntity detail = target.detail;
							if (detail != null) {
								List<String> pr = detail.defaultuser;
								if (!pr.isEmpty()) {
									for (String str : pr) {
										if(!TextUtils.isEmpty(str)){
										defaultUserList.add(str);
										}
									}
								}

							}
						}
					}
				}
			}
		}
		return defaultUserList;
	}

	/**
	 * Unlike the two user lookups, tmprule entries are added without filtering, so empty strings
	 * are kept.
	 */
	public List<String> getTmpRule(String seleName) {
		List<String> tmpRuleList = new ArrayList<String>();
		if (mBean != null) {
			if (mBean.submit != null && mBean.submit.size() > 0) {
				for (SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity submit : mBean.submit) {

					SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity.TargetEntity target = submit.target;
					if (target != null) {
						if (target.name.equals(seleName)) {
							SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity.TargetEntity.DetailEntity detail = target.detail;
							if (detail != null) {
								List<String> pr = detail.tmprule;
								if (!pr.isEmpty()) {
									tmpRuleList.addAll(pr);
								}

							}
						}
					}
				}
			}
		}
		return tmpRuleList;
	}

	public boolean isShowTmpRule() {
		boolean isShow = false;
		return isShow;
	}

	public void sendRequest() {

	}

	/**
	 * Produces one item per submit entry even when its target is missing; such an item carries
	 * only the submit id, and an item whose target has no detail lacks the user and rule lists.
	 */
	public List<SubmitDeptItem> getSubmitInfoList() {
		List<SubmitDeptItem> tmpList = new ArrayList<SubmitDeptItem>();
		// The ternary keeps submit from being read through a null bean, and the check below turns
		// either null into an empty result.
		List<SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity> submitList = mBean != null ? mBean.submit : null;
		if (mBean == null || submitList == null) {
			return tmpList;
		}

		for (SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity s : submitList) {
			SubmitDeptItem sdi = new SubmitDeptItem();
			SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity.TargetEntity target = s.target;
			if (target != null) {
				sdi.setName(target.name);
				sdi.setSelecttype(target.selecttype);
			}
			sdi.setSubmintID(s.id);
			if (target != null) {
				sdi.setTargetID(target.id);
				SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity.TargetEntity.DetailEntity detail = target.detail;
				if (detail != null) {
					sdi.setDefaultUserItemList(detail.defaultuser);
					sdi.setScopeUserItemList(detail.scopeuser);
					sdi.setTmpRuleItemList(detail.tmprule);
					sdi.setTmpIDXEditable(detail.tmpidxeditable);
					sdi.setTmpIDXNew(detail.tmpidxnew);
					sdi.setTmpeditable(detail.tmpeditable);
				}
			}
			tmpList.add(sdi);
		}

		return tmpList;
	}
}
