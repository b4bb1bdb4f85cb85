package com.lannonix.unicorn.logs;

import java.util.HashSet;

/**
 * 日志配置：输出级别（android.util.Log 的级别，低于此级别的不输出）以及不输出日志的类和包
 */
public interface LogConfig {

    byte getLogLevel();

    HashSet<Class<?>> getClassesToMute();

    HashSet<String> getPackagesToMute();
}
