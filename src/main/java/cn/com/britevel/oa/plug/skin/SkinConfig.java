package cn.com.britevel.oa.plug.skin;

/**
 * 支持的可换肤的属性 - Supported skin attributes
 *
 */
public class SkinConfig {
	

	/**
	 * Constant names must match the layout attribute names. SkinFactory compares them
	 * case-insensitively.
	 */
	public enum AttrName{
		background, textColor, divider, listSelector, src 
	}
}
