/*
 * Serializable holder for one scope user's name, with a public field plus a getter and setter.
 */
package cn.com.britevel.oa.old_process.bean;

import java.io.Serializable;

/**
 * 会签人员
 * 
 */
public class ScopeUserItem implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps saved instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -6465237897027410019L;
	
	public ScopeUserItem(){}
    public ScopeUserItem(String name)
    {
        this.name = name;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String name;
}
