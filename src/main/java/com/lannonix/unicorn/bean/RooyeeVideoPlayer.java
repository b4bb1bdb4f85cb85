/*
 * Opens cached videos in a player activity and downloads missing ones on demand, through the
 * file-session manager, into the image loader's disk cache. Unlike the audio player it is not a
 * singleton, so each injection point gets its own currentPlayUri and listener. play either
 * launches the activity or calls download. download saves the file and calls play again if the URI
 * is still current. stop only clears the URI and notifies the listener.
 */
package com.lannonix.unicorn.bean;

import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.tools.RyFileUtils;
import com.lannonix.unicorn.tools.RyUriUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSessionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class RooyeeVideoPlayer extends BaseBean {

	@Inject
	ImageLoader imageLoader;

	@Bean
	ApplicationBean applicationBean;

	@Inject
	RyFileSessionManager fileSessionManager;
	
	private String currentPlayUri;
	
	public interface Listener {
		public void onPlay();

		public void onLoaded();

		public void onStop();
	}

	private Listener listener;
	
	@AfterInject
	@Override
	protected void afterInject() {
		super.afterInject();
	}

	public synchronized Listener getListener() {
		return listener;
	}

	public synchronized void setListener(Listener listener) {
		this.listener = listener;
	}

	private void triggerOnPlay() {
		if (getListener() != null) {
			getListener().onPlay();
		}
	}

	private void triggerOnLoaded() {
		Listener current = getListener();
		if (current != null) {
			current.onLoaded();
		}
	}

	private void triggerOnStop() {
		if (getListener() != null) {
			getListener().onStop();
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void play(final String uri) {
		// A repeat call for the current URI while it is not yet cached starts no second download.
		boolean needDown = uri.equals(currentPlayUri);
		currentPlayUri = uri;
		File file = imageLoader.getDiskCache().get(uri);
		if (file != null && file.exists()) {
			Intent intent = RooyeeIntentBuilder.buildVideoPlayer(context, file.getAbsolutePath());
			// NEW_TASK lets startActivity work from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			triggerOnPlay();
			// The selection is cleared as soon as the activity is launched, so the listener sees
			// onPlay followed directly by onStop.
			stop();
		} else {
			if (!needDown) {
				download(uri);
			}
		}
	}

	boolean isLoading = false;

	@Background
	void download(String uri) {
		String jid = RyUriUtils.parseToJid(uri);
		String command = RyUriUtils.parseCommand(uri);
		String hash = RyUriUtils.parseParamValue(uri, "hash");
		String name = null;
		if (RyUriUtils.RECV_FILE.equals(command)) {
			// Text from the first dot on is dropped, so abc.mp4 becomes abc.
			if (hash.contains(".")) {
				hash = hash.split("\\.")[0];
			}
			InputStream inputStream = null;
			try {
				// Set on the background thread and reset in finally, so isLoading reports false
				// again even after a failed download.
				isLoading = true;
				inputStream = fileSessionManager.getInputStream(jid, hash, name);
				if (imageLoader.getDiskCache().save(uri, inputStream, null)) {
					triggerOnLoaded();
					if (uri.equals(currentPlayUri)) {
						play(uri);
					}
				} else {
					stop();
				}
			} catch (IOException e) {
				applicationBean.showToast(context, context.getString(R.string.download_video_failed));
				stop();
			} finally {
				isLoading = false;
				RyFileUtils.closeQuietly(inputStream);
			}
		}
	}

	public boolean isCurrentUri(String uri) {
		return uri != null && uri.equals(currentPlayUri);
	}

	public boolean isLoading() {
		return isLoading;
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void stop() {
		currentPlayUri = "";
		triggerOnStop();
	}
}
