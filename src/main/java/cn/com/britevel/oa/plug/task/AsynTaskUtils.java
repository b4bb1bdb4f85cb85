/*
 * Declares a class with no fields or methods.
 */
package cn.com.britevel.oa.plug.task;

public class AsynTaskUtils {

}
