package com.velnevik.mpc2.core;

import com.velnevik.mpc2.netty.protocol.Mpc2Protocol;

/**
 * <p>
 * 添加 Message 接收监听器
 */
public interface IMessageReceiveListener {
  /**
   * <p>
   * 在此方法中处理 message
   * 
   * @param message
   */
  public void onMessageReceived(Mpc2Protocol.Message message);
}
