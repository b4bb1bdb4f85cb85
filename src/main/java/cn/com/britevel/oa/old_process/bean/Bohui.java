/*
 * Holds one Bohui entry as Gson maps it: a node and its name, the list of users for that node, and
 * string settings such as tmpSms, tmpeditable, tmpidxeditable, tmpidxnew, strSpgz and tmpyoujian.
 * FlowruleBean keeps a list of these beside its submit list, and the class has no logic beyond
 * getters and setters.
 */
package cn.com.britevel.oa.old_process.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Bohui
{
    @Expose
    private String node;
    
    @Expose
    private String name;
    
    /**
     * Starts as an empty list, so a new Bohui returns an empty list rather than null until
     * setNodeuser stores something else, which may be null.
     */
    @Expose
    private List<String> nodeuser = new ArrayList<String>();
    
    @Expose
    private String tmpSms;
    
    @Expose
    private String tmpeditable;//文单可编辑范围
    @Expose
    private String tmpidxeditable;//IDX可编辑范围
    @Expose
    private String tmpidxnew; //IDX 新增会签范围
    
    @Expose
    private String strSpgz;
    
    @Expose
    private String tmpyoujian;
    
    public String getStrSpgz() {
		return strSpgz;
	}

	public void setStrSpgz(String strSpgz) {
		this.strSpgz = strSpgz;
	}

	public String getTmpeditable() {
		return tmpeditable;
	}

	public void setTmpeditable(String tmpeditable) {
		this.tmpeditable = tmpeditable;
	}

	public String getTmpidxnew() {
		return tmpidxnew;
	}

	public void setTmpidxnew(String tmpidxnew) {
		this.tmpidxnew = tmpidxnew;
	}

	public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getNode()
    {
        return node;
    }
    
    public void setNode(String node)
    {
        this.node = node;
    }
    
    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * Bohui.
     */
    public List<String> getNodeuser()
    {
        return nodeuser;
    }
    
    public void setNodeuser(List<String> nodeuser)
    {
        this.nodeuser = nodeuser;
    }
    
    public String getTmpSms()
    {
        return tmpSms;
    }
    
    public void setTmpSms(String tmpSms)
    {
        this.tmpSms = tmpSms;
    }
    
    public String getTmpidxeditable()
    {
        return tmpidxeditable;
    }
    
    public void setTmpidxeditable(String tmpidxeditable)
    {
        this.tmpidxeditable = tmpidxeditable;
    }

	public String getTmpyoujian() {
		return tmpyoujian;
	}

	public void setTmpyoujian(String tmpyoujian) {
		this.tmpyoujian = tmpyoujian;
	}
}
