/*
 * Sets up log4j logging through LogConfigurator in response to broadcasts. The app-start action
 * builds, once per receiver instance, a log file path in a folder named after the package on
 * external storage, then applies the configuration. After that, media mounted and unmounted
 * broadcasts re-apply it so file output follows the storage state. Each configuration logs to
 * LogCat at ERROR level and adds a size-limited file appender only when the "logOutSdcard" flag is
 * on, storage is mounted and a path exists. The path and configurator are static and shared, while
 * the started flag belongs to each instance.
 */
package com.velnevik.base.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.velnevik.base.util.JQApplicationConfig;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Level;

/**
* 提供对系统本身自带的LogCat输出以及SDCard的日志输出，动态控制SDCard的日志输出
*/
public class MediaMountedReceiver extends BroadcastReceiver {



    /** 应用启动时，广播发送的Action */
    public static final String ACTION_APP_START = "com.velnevik.intent.action.APP_START";
    public static final String ACTION_APP_STOP = "com.velnevik.intent.action.APP_STOP";
    public static final String ACTION_APP_READY = "com.velnevik.intent.action.APP_READY";
    

    /**
     * 输出到LogCat的日志输出格式
     */
    private static final String LOGCAT_PATTERN = "%m (%F:%L)%n";
    /**
     * 输出到文件的日志格式
     */
    private static final String FILE_PATTERN = "%-5p %d{yyyy-MM-dd HH:mm:ss:SSS} %m %l%n";
    /**
     * 日志文件的最大个数
     */
    private static final int MAX_BACKUP_SIZE = 3;
    /**
     * 日志文件的最大字节数
     */
    private static final long MAX_FILE_SIZE = 1024 * 1024 * 5;
    /**
     * 当日志输出到文件时，使用的默认日志文件名
     */
    private static String DEFAULT_LOG_FILE_NAME;

    /**
     * LogConfigurator是对log4j log日志的一个封装，账他的配置许多参数，log4j的
     * LOGGER必须在配置类已经配置完成后，才有效，否则配置的格式等参数将无效
     */
    private static LogConfigurator logConfigurator = new LogConfigurator();
    /**
     * Set by the first app-start broadcast this instance receives; until then, media broadcasts
     * are ignored.
     */
    private boolean appInited;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 当为应用程序启动广播时，对应用输出日志进行初始化
        if (ACTION_APP_START.equals(intent.getAction())) {
            // The path is built only once, but every start broadcast still reaches configure
            // below.
            if (!appInited) {
                appInited = true;
                //log文件以包名加文件夹，以文件名作为保存日志文件的名字
                if (isSupportSdOut() && existSDCard()) {
                    String pathScheme = Environment.getExternalStorageDirectory()
                            + File.separator + context.getPackageName();
                    String logFileDir = TextUtils.isEmpty(JQApplicationConfig.getLogPath()) ? "log" : JQApplicationConfig.getLogPath();
                    String fileName = TextUtils.isEmpty(JQApplicationConfig.getLogName())
                            ? "error.log":JQApplicationConfig.getLogName();
                    // Example: a log path of "/logs" gives ".../package/logs", while "log" gives
                    // ".../package/log".
                    if (logFileDir.startsWith(File.separator)) {
                        pathScheme += logFileDir;
                    } else {
                        pathScheme += (File.separator + logFileDir);
                    }

                    File logFile = new File(pathScheme, fileName);
                    // Creates the missing folders so the file appender can open the file.
                    logFile.getParentFile().mkdirs();
                    // Stays null if storage was not usable at start, which keeps file output off
                    // in configure for the rest of the process.
                    DEFAULT_LOG_FILE_NAME = logFile.getAbsolutePath();
                }
                
            }
            configure();
        }
        // 当为SD插拔时，动态输出SD的日志到文件
        else if (appInited && isSupportSdOut()&& (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction()) || Intent.ACTION_MEDIA_MOUNTED
                .equals(intent.getAction()))) {
            configure();
        }
    }

    private boolean isSupportSdOut() {
        return JQApplicationConfig.getConfigBooleanValue("logOutSdcard");
    }

    private void configure() {
        // Reset makes each call replace the earlier appenders instead of adding to them on every
        // mount change.
        logConfigurator.setResetConfiguration(true);
        logConfigurator.setImmediateFlush(true);
        logConfigurator.setRootLevel(Level.ERROR);
        logConfigurator.setUseLogCatAppender(true);
        logConfigurator.setLogCatPattern(LOGCAT_PATTERN);
        // 日志文件路径只在启动时SD卡可用的情况下才会生成
        if (isSupportSdOut() && existSDCard() && DEFAULT_LOG_FILE_NAME != null) {
            logConfigurator.setUseFileAppender(true);
            logConfigurator.setFilePattern(FILE_PATTERN);
            logConfigurator.setMaxBackupSize(MAX_BACKUP_SIZE);
            logConfigurator.setMaxFileSize(MAX_FILE_SIZE);
            // The date is added when configure runs, so the file name shows the day of the latest
            // start or media broadcast.
            logConfigurator.setFileName(toNameAppendTodayDate(DEFAULT_LOG_FILE_NAME));
        } else {
            logConfigurator.setUseFileAppender(false);
        }
        logConfigurator.configure();
    }

    /**
     * Inserts "-yyyyMMdd" before the extension, for example "log/error.log" becomes
     * "log/error-yyyyMMdd.log".
     */
    private static String toNameAppendTodayDate(String filename) {
        int indexOfSeparator = filename.lastIndexOf('.');
        // With no dot after the last separator, as in "/a.b/log", the date goes at the end:
        // "/a.b/log-yyyyMMdd".
        if (indexOfSeparator <= filename.lastIndexOf(File.separatorChar)) {
            indexOfSeparator = filename.length();
        }
        return filename.substring(0, indexOfSeparator) + "-" + getTodayDate() + filename.substring(indexOfSeparator);
    }

    private static String getTodayDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }

    private static boolean existSDCard() {
        // Only a fully mounted state counts, so read-only storage is treated as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
