/*
 * Stores a list as one Java-serialized object in an app-private file and reads it back.
 * readObjectForList must get the same file name that was used to save, and the caller casts its
 * raw List result.
 */
package cn.com.britevel.oa.utils;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 把列表序列化保存到应用私有文件，或从中读回
 */
public class SerializableManager {

    public static <T> boolean saveSerializable(Context context, List<T> list, String fileName) {
        ObjectOutputStream out = null;
        try {
            // MODE_PRIVATE replaces whatever the file held before.
            out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            // ArrayList is Serializable, so a list that is not gets copied into one. The elements
            // must still be serializable, otherwise writeObject throws and the method returns
            // false.
            out.writeObject(list instanceof Serializable ? list : new ArrayList<>(list));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** 没有文件或读取失败时返回空列表 */
    @SuppressWarnings("rawtypes")
    public static List readObjectForList(Context context, String fileName) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(context.openFileInput(fileName));
            return (List) in.readObject();
        } catch (Exception e) {
            return new ArrayList();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
