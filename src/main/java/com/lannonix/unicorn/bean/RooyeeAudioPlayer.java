/*
 * Plays voice clips named by file-session URIs, caching each clip in the image loader's disk
 * cache. When the clip is cached, play starts a MediaPlayer; otherwise it hands the URI to
 * download. download fetches the clip on a background thread, saves it and calls play again if
 * that URI is still current. currentPlayUri is shared by all three methods and acts as the
 * selection. stop resets it to empty, so a download that finishes after stop saves the file but
 * does not start playback.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;
import android.media.MediaPlayer;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannonix.unicorn.logs.RyLog;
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
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class RooyeeAudioPlayer extends BaseBean {
	@RootContext
	Context context;

	@Inject
	ImageLoader imageLoader;

	@Bean
	ApplicationBean applicationBean;

	@Inject
	RyFileSessionManager fileSessionManager;

	/**
	 * Null whenever no clip is prepared, which isLoading reports as loading even when the player
	 * is simply idle after stop.
	 */
	private MediaPlayer mediaPlayer;
	private String currentPlayUri;

	private int seek = 0;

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
		// Reads the listener once; this callback runs on the download thread, not the UI thread.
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
		if (context == null) {
			return;
		}

		// The previous clip is stopped and released first, even when the same URI is played again.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// True when this URI is already current, for example on a second tap while its download
		// runs; in that case no second download is started.
		boolean needDown = uri.equals(currentPlayUri);
		currentPlayUri = uri;
		File file = imageLoader.getDiskCache().get(uri);
		if (file != null && file.exists()) {
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(file.getAbsolutePath());
				mediaPlayer.prepare();
				mediaPlayer.start();
				// On natural end, stop clears the URI and fires onStop.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						stop();
					}
				});
				triggerOnPlay();
			} catch (IOException e) {
				stop();
			}
		} else {
			if (!needDown) {
				download(uri);
			}
		}
	}

	@Background
	void download(String uri) {
		
		if (context == null) {
			return;
		}
		
		String jid = RyUriUtils.parseToJid(uri);
		String command = RyUriUtils.parseCommand(uri);
		String hash = RyUriUtils.parseParamValue(uri, "hash");
		String name = null;
		if (RyUriUtils.RECV_FILE.equals(command)) {
			// The hash is cut at its first dot, so abc.amr becomes abc before the file session is
			// asked for the stream.
			if (hash.contains(".")) {
				hash = hash.split("\\.")[0];
			}			
			InputStream inputStream = null;
			try {
				inputStream = fileSessionManager.getInputStream(jid, hash, name);
				if (imageLoader.getDiskCache().save(uri, inputStream, null)) {
					triggerOnLoaded();
					// Playback resumes only if no other clip was picked and stop was not called in
					// the meantime. This play call goes through the overriding class and is posted
					// to the UI thread.
					if (uri.equals(currentPlayUri)) {
						play(uri);
					}
				} else {
					stop();
				}
			} catch (IOException e) {
				RyLog.e(e.getMessage());
				applicationBean.showToast(context, context.getString(R.string.download_audio_failed));
				stop();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						RyLog.e(e.getMessage());
					}
				}
			}
		}
	}

	public boolean isCurrentUri(String uri) {
		return uri != null && uri.equals(currentPlayUri);
	}

	public boolean isLoading() {
		return mediaPlayer == null;
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	/**
	 * Reads mediaPlayer without a null check, so call it only while isPlaying is true or after
	 * onPlay.
	 */
	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void stop() {
		if (context == null) {
			return;
		}
		
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Empty rather than null, so isCurrentUri and the repeat check in play both see no current
		// clip.
		currentPlayUri = "";
		triggerOnStop();
	}
}
