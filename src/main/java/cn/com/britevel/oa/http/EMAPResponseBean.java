/*
 * Holds the three fields of a server reply, filled by Gson by field name, with a toString that
 * prints all three.
 */
package cn.com.britevel.oa.http;

public class EMAPResponseBean {
    public String returnCode;
    public String returnData;
    public String returnDesc;

    @Override
    public String toString() {
        return "EMAPResponseBean{" +
                "returnCode='" + returnCode + '\'' +
                ", returnData='" + returnData + '\'' +
                ", returnDesc='" + returnDesc + '\'' +
                '}';
    }
}
