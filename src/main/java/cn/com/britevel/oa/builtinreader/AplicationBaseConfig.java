/*
 * Static cache paths for the built-in reader. They stay empty strings until
 * ReaderContentActivity.onCreate sets them.
 */
package cn.com.britevel.oa.builtinreader;

/**
 * 基础配置
 */

public class AplicationBaseConfig {
    public static String BASE_FILE = "";
    public static String BASE_WORD_FILE_DIR = "";
    public static String BASE_WORD_FILE = "";
}
