/*
 * Gathers step settings as lists of strings: editable fields, rules, defaultuser,
 * defaultzhihuiren, scopeuser, SMS and mail notice, tmpzdqd, tmpIsSingle, and the IDX editable and
 * new ranges. Each field has a matching getter and setter and no checks. Any meaning the strings
 * carry is applied by whoever reads them.
 */
package cn.com.britevel.oa.old_process.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Detail
{
    /**
     * Every list field starts as an empty ArrayList, so a freshly built Detail returns empty
     * lists, never null, until a setter stores something else.
     */
    @Expose
    private List<String> tmpEditable = new ArrayList<String>();
    
    @Expose
    private List<String> tmpRule = new ArrayList<String>();
    
    @Expose
    private List<String> defaultuser = new ArrayList<String>();
    
    @Expose
    private List<String> defaultzhihuiren = new ArrayList<String>();
    
    //文单可编辑范围
    @Expose
    private List<String> tmpIDXEditable = new ArrayList<String>();
    
    //接收短信通知
    @Expose
    private List<String> tmpSms = new ArrayList<String>();
    //邮件分发通知
    @Expose
    private List<String> tmpYoujian = new ArrayList<String>();
    /**
     * Like the other lists, tmpzdqd is only stored and returned here; nothing in this class limits
     * its size or contents.
     */
    @Expose
    private List<String> tmpzdqd = new ArrayList<String>();
    //单一签属多人会签
    @Expose
    private List<String> tmpIsSingle = new ArrayList<String>();
    
    @Expose
    private List<String> scopeuser = new ArrayList<String>();
    @Expose
    private List<String> tmpIDXNew = new ArrayList<String>();
    
    /**
     * Getters return the stored list itself rather than a copy, so adding to the result changes
     * this Detail. Setters keep the caller's list, and passing null replaces the empty default
     * with null.
     */
    public List<String> getTmpEditable()
    {
        return tmpEditable;
    }
    
    public void setTmpEditable(List<String> tmpEditable)
    {
        this.tmpEditable = tmpEditable;
    }
    
    public List<String> getTmpRule()
    {
        return tmpRule;
    }
    
    public void setTmpRule(List<String> tmpRule)
    {
        this.tmpRule = tmpRule;
    }
    
    public List<String> getDefaultuser()
    {
        return defaultuser;
    }
    
    public void setDefaultuser(List<String> defaultuser)
    {
        this.defaultuser = defaultuser;
    }
    
    public List<String> getDefaultzhihuiren()
    {
        return defaultzhihuiren;
    }
    
    public void setDefaultzhihuiren(List<String> defaultzhihuiren)
    {
        this.defaultzhihuiren = defaultzhihuiren;
    }
    
    public List<String> getTmpIDXEditable()
    {
        return tmpIDXEditable;
    }
    
    public void setTmpIDXEditable(List<String> tmpIDXEditable)
    {
        this.tmpIDXEditable = tmpIDXEditable;
    }
    
    public List<String> getTmpSms()
    {
        return tmpSms;
    }
    
    public void setTmpSms(List<String> tmpSms)
    {
        this.tmpSms = tmpSms;
    }
    
    public List<String> getTmpYoujian()
    {
        return tmpYoujian;
    }
    
    public void setTmpYoujian(List<String> tmpYoujian)
    {
        this.tmpYoujian = tmpYoujian;
    }
    
    public List<String> getTmpzdqd()
    {
        return tmpzdqd;
    }
    
    public void setTmpzdqd(List<String> tmpzdqd)
    {
        this.tmpzdqd = tmpzdqd;
    }
    
    public List<String> getTmpIsSingle()
    {
        return tmpIsSingle;
    }
    
    public void setTmpIsSingle(List<String> tmpIsSingle)
    {
        this.tmpIsSingle = tmpIsSingle;
    }

	public List<String> getScopeuser() {
		return scopeuser;
	}

	public void setScopeuser(List<String> scopeuser) {
		this.scopeuser = scopeuser;
	}

	public List<String> getTmpIDXNew() {
		return tmpIDXNew;
	}

	public void setTmpIDXNew(List<String> tmpIDXNew) {
		this.tmpIDXNew = tmpIDXNew;
	}
}
