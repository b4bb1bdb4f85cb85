/*
 * Gson-mapped submit entry holding current and deny nodes, a name and id, a nested Target, a
 * condition string with its result, checklast and strbxhbflag. It is only data, and FlowruleBean
 * holds a list of these.
 */
package cn.com.britevel.oa.old_process.bean;

import com.google.gson.annotations.Expose;

public class Submit 
{

	/**
	 * A primitive boolean, so it reads false when never set.
	 */
	@Expose
	private boolean checklast;
	
	@Expose
	private String curnode;
	
	@Expose
	private String denynode;
	@Expose
	private String name;
	@Expose
	private String id;
	@Expose
	private Target target;
	
	/**
	 * A boxed Boolean, so null stays distinct from true and false when no result was given;
	 * unboxing a null value throws NullPointerException.
	 */
	@Expose 
	private Boolean conditionresult;
	@Expose 
	private String condition;
	
	@Expose 
	private String strbxhbflag;
	
	public String getStrbxhbflag() {
		return strbxhbflag;
	}

	public void setStrbxhbflag(String strbxhbflag) {
		this.strbxhbflag = strbxhbflag;
	}

	public boolean isChecklast()
	{
		return checklast;
	}
	public void setChecklast(boolean checklast)
	{
		this.checklast = checklast;
	}
	public String getCurnode()
	{
		return curnode;
	}
	public void setCurnode(String curnode)
	{
		this.curnode = curnode;
	}
	public String getDenynode()
	{
		return denynode;
	}
	public void setDenynode(String denynode)
	{
		this.denynode = denynode;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public Target getTarget()
	{
		return target;
	}
	public void setTarget(Target target)
	{
		this.target = target;
	}
	public Boolean getConditionresult() {
		return conditionresult;
	}
	public void setConditionresult(Boolean conditionresult) {
		this.conditionresult = conditionresult;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	
	
	
}
