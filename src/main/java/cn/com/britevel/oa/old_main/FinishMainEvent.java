package cn.com.britevel.oa.old_main;

/**
 * 模拟发送广播,完成退出磁贴Activity,和更新底部按钮选中状态 虽然Activity在后台,但仍然会接收到EventBus的消息
 */
public class FinishMainEvent {}
