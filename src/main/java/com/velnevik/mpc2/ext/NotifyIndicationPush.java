/*
 * Receives notification indications from the server and acknowledges each by sending a
 * Notify_Received message. It then passes the app code, user code, content and send time to each
 * registered listener. Listeners live in a copy-on-write list, so registering or removing one
 * during delivery does not disturb the loop in progress. The subscription starts in onInitialize
 * and ends in onRelease.
 */
package com.velnevik.mpc2.ext;

import com.velnevik.mpc2.core.IMessageListener;
import com.velnevik.mpc2.core.impl.Mpc2ExtContext;
import com.velnevik.mpc2.netty.protocol.Mpc2Protocol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotifyIndicationPush extends Mpc2ExtContext implements IMessageListener {
	
	private List<INotifyIndicationListener> mListeners = new CopyOnWriteArrayList<INotifyIndicationListener>();
	@Override
	public void onInitialize() {
        super.addMessageListener(Mpc2Protocol.MSG.Notify_Indication, this);
	}

	@Override
	public void onRelease() {
        super.removeMessageListener(this);
	}

	@Override
	public void received(com.velnevik.mpc2.netty.protocol.Mpc2Protocol.Message message) {
        Mpc2Protocol.Message.Builder messageBuilder = Mpc2Protocol.Message.newBuilder();
        messageBuilder.setType(Mpc2Protocol.MSG.Notify_Received);
        // Reusing the incoming sequence ties the acknowledgement to the notification it answers.
        messageBuilder.setSequence(message.getSequence());
        sendForResult(messageBuilder.build());
        Mpc2Protocol.NotifyIndication indicate = message.getIndication().getNotifyIndication();
        for(INotifyIndicationListener listener : mListeners){
        	listener.onNotifyIndicationReceived(indicate.getAppCode(), indicate.getUserCode(), indicate.getContent(), indicate.getSendTime());
        }
    }


	public static interface INotifyIndicationListener {
        public void onNotifyIndicationReceived(String appCode, String userCode, String content, long sendTime);
    }
	
	public void register(INotifyIndicationListener listener){
		mListeners.add(listener);
	}
	
	public void unregister(INotifyIndicationListener listener){
		mListeners.remove(listener);
	}
	
	public INotifyIndicationListener[] getListeners(){
		return mListeners.toArray(new INotifyIndicationListener[0]);
	}
}
