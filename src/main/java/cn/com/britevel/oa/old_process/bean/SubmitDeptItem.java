/*
 * Holds one department choice within a submit step: its name and selecttype, a selected flag,
 * optional user and rule lists, IDX and form edit ranges, and the submit and target ids it belongs
 * to. Setters return this so calls can be chained. toJsonString turns the whole object into JSON
 * with a default Gson.
 */
package cn.com.britevel.oa.old_process.bean;

import com.google.gson.Gson;

import java.util.List;

/*部门对象*/
public class SubmitDeptItem {
	/**
	 * 默认当前部门未被选中
	 */
	private boolean isSelected=false;
	
    /**
     * 部门名称
     */
    private String name;
    
    /**
     * 部门类型
     */
    private String selecttype;
    
    /**
     * 默认人员赛选范围   可能没有
     */
    private List<String> defaultUserItemList;
    
    /**
     * 仅限赛选范围  但是可能没有
     */    
    private List<String> scopeUserItemList;
    
    /**
     * 字段控制可编辑权限范围控制规则 可能没有
     */    
    private List<String> tmpRuleItemList;
    
    private List<String> tmpIDXEditable;//IDX可编辑范围

    private List<String> tmpIDXNew;
    /**
     * 文单可编辑字段  可能没有
     */
    private List<String> tmpeditable;

    
    //属于哪个提交对象
    private String submintID;
    
    //属于哪个目标
    private String targetID;

    /**
     * The no-arg constructor leaves every list and id null; only isSelected has a value, false.
     */
    public SubmitDeptItem(){}
    
	/**
	 * Fills only name, selecttype and three lists; the IDX lists, tmpeditable, submintID and
	 * targetID stay null until their setters run.
	 */
	public SubmitDeptItem(String name, String selecttype,
			List<String> defaultUserItemList,
			List<String> scopeUserItemList,
			List<String> tmpRuleItemList) {
		super();
		this.name = name;
		this.selecttype = selecttype;
		this.defaultUserItemList = defaultUserItemList;
		this.scopeUserItemList = scopeUserItemList;
		this.tmpRuleItemList = tmpRuleItemList;
	}



	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Returning this lets calls chain, as in new SubmitDeptItem().setName(n).setSelected(true).
	 */
	public SubmitDeptItem setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		return this;
	}

	public String getName() {
		return name;
	}

	public SubmitDeptItem setName(String name) {
		this.name = name;
		return this;
	}

	public String getSelecttype() {
		return selecttype;
	}

	public SubmitDeptItem setSelecttype(String selecttype) {
		this.selecttype = selecttype;
		return this;
	}

	/**
	 * List getters may return null, since no list is initialized in this class; check before
	 * iterating.
	 */
	public List<String> getDefaultUserItemList() {
		return defaultUserItemList;
	}

	public SubmitDeptItem setDefaultUserItemList(List<String> defaultUserItemList) {
		this.defaultUserItemList = defaultUserItemList;
		return this;
	}

	public List<String> getScopeUserItemList() {
		return scopeUserItemList;
	}

	public SubmitDeptItem setScopeUserItemList(List<String> scopeUserItemList) {
		this.scopeUserItemList = scopeUserItemList;
		return this;
	}

	public List<String> getTmpRuleItemList() {
		return tmpRuleItemList;
	}

	public SubmitDeptItem setTmpRuleItemList(List<String> tmpRuleItemList) {
		this.tmpRuleItemList = tmpRuleItemList;
		return this;
	}

	public List<String> getTmpIDXEditable()
    {
        return tmpIDXEditable;
    }

    public SubmitDeptItem setTmpIDXEditable(List<String> tmpIDXEditable)
    {
        this.tmpIDXEditable = tmpIDXEditable;
        return this;
    }

    public List<String> getTmpIDXNew() {
		return tmpIDXNew;
	}

	public SubmitDeptItem setTmpIDXNew(List<String> tmpIDXNew) {
		this.tmpIDXNew = tmpIDXNew;
		return this;
	}

	public List<String> getTmpeditable() {
		return tmpeditable;
	}

	public SubmitDeptItem setTmpeditable(List<String> tmpeditable) {
		this.tmpeditable = tmpeditable;
		return this;
	}

	public String getSubmintID() {
		return submintID;
	}

	public SubmitDeptItem setSubmintID(String submintID) {
		this.submintID = submintID;
		return this;
	}

	public String getTargetID() {
		return targetID;
	}

	public SubmitDeptItem setTargetID(String targetID) {
		this.targetID = targetID;
		return this;
	}

	
	/**
	 * Default Gson writes fields under their Java names and drops nulls, so new
	 * SubmitDeptItem().setName("A").toJsonString() gives {"isSelected":false,"name":"A"}.
	 */
	public String toJsonString(){
        Gson gson =new Gson();
        String jsonString = gson.toJson(this);
        return jsonString;
	}
}
