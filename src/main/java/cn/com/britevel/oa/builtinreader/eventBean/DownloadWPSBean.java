/*
 * Declares an empty class with no fields or methods of its own.
 */
package cn.com.britevel.oa.builtinreader.eventBean;

public class DownloadWPSBean {
}
