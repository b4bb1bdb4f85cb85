/*
 * Holds one response as three public strings (code, description, data); toString prints each
 * quoted, and an unset field appears as null.
 */
package cn.com.britevel.oa.old_main;

public class ResponseStructure {
    public String returnCode;
    public String returnDesc;
    public String returnData;

    @Override
    public String toString() {
        return "ResponseStructure{"
                + "returnCode='" + returnCode + '\''
                + ", returnDesc='" + returnDesc + '\''
                + ", returnData='" + returnData + '\''
                + '}';
    }
}
