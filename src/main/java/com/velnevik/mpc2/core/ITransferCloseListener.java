package com.velnevik.mpc2.core;

/**
 * The reconnect flag says whether automatic reconnection will follow the close.
 */
public interface ITransferCloseListener {
	/**
	 * <p>
	 * 传输关闭事件。当客户端与服务器连接断开时调用
	 * 
	 * @param reconnect
	 *            是否自动重连
	 * @param cause
	 *            传输关闭的原因
	 */
	public void onTransferClosed(boolean reconnect, Exception cause);

}
