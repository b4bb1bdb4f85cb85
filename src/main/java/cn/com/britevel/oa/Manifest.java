/*
 * Holds the custom permission name as a string constant.
 */
package cn.com.britevel.oa;

public final class Manifest
{
    public static final class permission
    {
        public static final String mango = "velnevik.push.permission.cn.com.crc.mango";
    }
}
