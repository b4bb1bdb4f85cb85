package cn.com.britevel.oa.old_main;

/**
 * 启动页通知 加载完成(or 两个主要数据加载中一个或两个加载失败)后,取消所有通知
 */
public class CancelAllNotifiEvent {}
