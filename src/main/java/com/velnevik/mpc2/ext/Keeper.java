/*
 * Keeps the shared connection alive with a background thread that sends a ping every KEEPER_TIME
 * milliseconds. After an error, the thread instead waits for the link to return and registers the
 * device again. A ping response whose result flag is false, or a transfer closed by an exception,
 * marks the error. An exceptional close also interrupts the thread's sleep, so it reacts at once.
 * onInitialize must run before start, because it creates the runnable and subscribes to ping
 * responses.
 */
package com.velnevik.mpc2.ext;

import android.content.Context;

import com.velnevik.mpc2.core.IMessageListener;
import com.velnevik.mpc2.core.IMpc2Client;
import com.velnevik.mpc2.core.impl.Mpc2Client;
import com.velnevik.mpc2.core.impl.Mpc2ExtContext;
import com.velnevik.mpc2.exception.ClientException;
import com.velnevik.mpc2.netty.protocol.Mpc2Protocol;
import com.velnevik.mpc2.util.SequenceMaker;

public class Keeper extends Mpc2ExtContext implements IMessageListener {

	private static final String TAG = Keeper.class.getName();

	/**
	 * Static, so every instance shares it; start overwrites it from preferences in seconds, e.g. a
	 * stored KeeperTime of 30 gives 30000 ms, and an absent key gives 60000.
	 */
	private static long KEEPER_TIME = 60 * 1000;

    /**
     * Set by received and onTransferClosed, and cleared by the keeper thread just before it
     * registers again.
     */
    private boolean hasError;

	private KeeperRunnable keeper;

	@Override
	public void onInitialize() {
		keeper = new KeeperRunnable();
		super.addMessageListener(Mpc2Protocol.MSG.ping_Response, this);
	}

	@Override
	public void onRelease() {
		keeper.stop();
		super.removeMessageListener(this);
	}

	@Override
	public void received(Mpc2Protocol.Message message) {
		// A false result flag triggers a re-registration with the remembered device code; if that
		// fails, the flag is left for the keeper loop to handle.
		if(!message.getResponse().getResultFlag()){//信道交互不正常
			try {
                IMpc2Client client = Mpc2Client.forDefault();
                DeviceRegister deviceRegister = client.createMpc2ExtClient(DeviceRegister.class);
                deviceRegister.deviceRegister(null);
            } catch (ClientException e) {
                this.hasError = true;
            }
		}
	}

    @Override
    public void onTransferClosed(boolean byException, Exception e) {
        // A normal close clears the flag; an exceptional close wakes the thread, so its loop goes
        // to reconnect instead of finishing the sleep.
        this.hasError = byException;
        if(this.hasError){
            keeper.weakup();
        }
    }

	private class KeeperRunnable implements Runnable {
        private Thread keeperThread;
        /**
         * Starts true so the first start launches the thread; stop sets it back, which ends both
         * the loop and the reconnect wait.
         */
        private volatile boolean done = true;
        private long[] times = {0, 1, 1, 1, 5, 10, 10, 30, 60, 5 * 60};
		
		public void start(){
			if(done){
                done = false;
                if(keeperThread == null || !keeperThread.isAlive()) {
                    keeperThread = new Thread(this);
                    keeperThread.start();
                }
			}
		}
		public void stop(){
            if(!done) {
                if (keeperThread != null && keeperThread.isAlive()) {
                    keeperThread.interrupt();
                    keeperThread = null;
                }
                done = true;
            }
		}
        public void weakup(){
            if(keeperThread != null && keeperThread.isAlive()) {
                keeperThread.interrupt();
            }
        }
		@Override
		public void run() {
            while (!done) {
                if(!hasError) {
                    Mpc2Protocol.Message.Builder messageBuilder = Mpc2Protocol.Message.newBuilder();
                    messageBuilder.setType(Mpc2Protocol.MSG.ping_Request);
                    messageBuilder.setSequence(SequenceMaker.next());
                    sendForResult(messageBuilder.build());
                } else {
                    // Blocks until connected, retrying every 2 s, or until stopped; the done check
                    // after it keeps a stopped keeper from registering.
                    fireWaitReconnect();
                    if (done) break;
                    hasError = false;
                    try {
                        IMpc2Client client = Mpc2Client.forDefault();
                        DeviceRegister deviceRegister = client.createMpc2ExtClient(DeviceRegister.class);
                        deviceRegister.deviceRegister(null);
                    } catch (ClientException e) {
                        hasError = true;
                    }
                }
				// While the error stays set, the sleep is skipped and the next pass goes straight
				// back to reconnect and register.
				if (!hasError) {
					try {
						Thread.sleep(Keeper.KEEPER_TIME);
					} catch (InterruptedException e) {}
				}
            }
		}
		
		private void fireWaitReconnect(){
			IMpc2Client mpc2client = Mpc2Client.forDefault();
			while(!done && !mpc2client.isConnected()){
				try {
					Thread.sleep(2 * 1000);
					mpc2client.reConnect();
				} catch (Exception e) {
                    continue;
                }
			}
		}
	}

    public void start(Context context){
        KEEPER_TIME = context.getSharedPreferences("mpc2", Context.MODE_PRIVATE).getInt("KeeperTime", 60) * 1000;
        keeper.start();
    }

    public void stop(){
        keeper.stop();
    }
}
