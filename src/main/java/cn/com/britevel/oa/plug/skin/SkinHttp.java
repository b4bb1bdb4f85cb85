/*
 * Declares the SkinHttp class, which holds no fields or methods.
 */
package cn.com.britevel.oa.plug.skin;

public class SkinHttp {

}
