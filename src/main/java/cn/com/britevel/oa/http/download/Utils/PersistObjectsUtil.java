/*
 * Reads and writes one Java-serialized object at a file path, through a single shared instance
 * created on the first getInstance call. readObj returns the deserialized object. It returns null
 * when the path is empty, the file does not exist, or any exception occurs. saveObj overwrites the
 * file and returns true only when the write and close both succeed. Failures are logged through
 * Utils.L at info level rather than thrown, so callers only ever see the null or false result.
 */
package cn.com.britevel.oa.http.download.Utils;

import cn.com.britevel.oa.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * @Description: 序列化|动态加载|本地化 对象读写操作工具
 */
public class PersistObjectsUtil {

    private final String tag = "PersistObjectsUtil";

    /**
     * 实现单例模式
     */
    private static PersistObjectsUtil instance = null;

    private PersistObjectsUtil() {
    }

    /**
     * 获得单例的方法
     */
    public static PersistObjectsUtil getInstance() {
        if (instance == null) {
            instance = new PersistObjectsUtil();
        }
        return instance;
    }

    /**
     * 从本地读取序列化的对象
     * @param filePath 文件路径
     * @return    文件读出的对象
     */
    public Serializable readObj(String filePath) {
        ObjectInputStream objIn = null;
        Serializable obj = null;

        // A null filePath throws inside this try; the catch below logs it and the method returns
        // null.
        try {
            // 若文件名为空,则直接返回null
            if (filePath.isEmpty()) {
                return obj;
            }
            // 若文件不存在,则返回null
            File temp = new File(filePath);
            // A missing file returns null before any stream is opened, so nothing needs closing.
            if (!temp.exists()) {
                return null;
            }
            // 打开文件,进行读取
            objIn = new ObjectInputStream(new FileInputStream(filePath));
            // A ClassNotFoundException or ClassCastException here is caught below, and obj stays
            // null.
            obj = (Serializable) objIn.readObject();

        } catch (Exception e) {
            Utils.L.i(tag, "readObj--Exception:" + e.getMessage());

        } finally {
            if (objIn != null) {
                try {
                    objIn.close();
                } catch (IOException e1) {
                    Utils.L.i(tag,
                            "readObj--IOException:" + e1.getMessage());
                }
            }
        }
        return obj;
    }


    /**
     * Writes obj to filePath, replacing any existing file. An empty path returns false without
     * touching the disk, and a null path throws inside the try, so it also returns false.
     */
    public boolean saveObj(Serializable obj, String filePath) {
        ObjectOutputStream objOut = null;
        boolean result = false;
        try {
            if (!filePath.isEmpty()) {
                objOut = new ObjectOutputStream(new FileOutputStream(filePath));
                objOut.writeObject(obj);
                // Closing here and then nulling objOut keeps the finally block from closing the
                // stream twice. If this close fails, result stays false.
                objOut.close();
                objOut = null;
                result = true;
            }
        } catch (Exception e) {
            Utils.L.i(tag, "saveObj--Exception:" + e.getMessage());
        } finally {
            if (objOut != null) {
                try {
                    objOut.close();
                } catch (IOException e1) {
                    Utils.L.i(tag, "saveObj--IOException:" + e1.getMessage());
                }
            }
        }
        return result;
    }
}
