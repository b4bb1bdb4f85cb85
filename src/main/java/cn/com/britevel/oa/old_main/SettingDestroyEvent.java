package cn.com.britevel.oa.old_main;

/**
 * 通知SettingActivity退出
 */
public class SettingDestroyEvent {}
