/*
 * Plays one sound at a time on a numbered channel and tracks its status: 0 stopped, 1 playing or
 * loading, 2 paused. The pool sp and both callbacks are static and shared by every channel, so sp
 * must be set before a short file plays, and each callback reports which channel it is for. A
 * pooled sound starts only once loading ends: Play files the channel in loading under its sample
 * id, and onLoadComplete finds it there and starts the stream. Play always calls Stop first, so a
 * channel never holds two sounds.
 */
package com.galreto.soundlib;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;

/**
 * One channel of FbnAudioManager. A file of at most audioBufferingSize bytes plays from the
 * shared SoundPool, a longer one streams through the channel's own MediaPlayer.
 */
public class FbnMediaPlayer {

	static SoundPool sp;
	static OnStartedPlayback startedPlayback;
	static OnStopedPlayback stopedPlayback;
	// Channels whose sound is still loading into sp, by sample id.
	private static final SparseArray<FbnMediaPlayer> loading = new SparseArray<>();

	private final boolean showLog;
	private final int audioBufferingSize;
	private final int channel;
	private MediaPlayer mp;
	private int sampleId, streamId;
	private int typePlayer, status, volume = 100, leftRight;
	private float left, right;
	private boolean loop;

	public FbnMediaPlayer(boolean showLog, int audioBufferingSize, int channel) {
		this.showLog = showLog;
		this.audioBufferingSize = audioBufferingSize;
		this.channel = channel;
	}

	/**
	 * The entry is removed before it is checked, so a failed load or a sample that Stop already
	 * dropped leaves nothing behind and never fires started.
	 */
	private static void onLoadComplete(SoundPool pool, int sampleId, int loadStatus) {
		FbnMediaPlayer p = loading.get(sampleId);
		loading.remove(sampleId);
		if(p == null || loadStatus != 0)
			return;
		// Uses the volume and loop current when loading ends; -1 repeats forever and 0 plays once,
		// at normal rate 1f.
		p.streamId = pool.play(sampleId, p.left, p.right, 1, p.loop ? -1 : 0, 1f);
		// Re-applies a Pause that came while the sample was still loading and had no stream yet.
		if(p.status == 2)
			pool.pause(p.streamId);
		p.Started();
	}

	private void Step(String step) {
		if(showLog)
			Log.i(FbnAudioManager.LOG_TAG, "channel " + channel + ": " + step);
	}

	private void Started() {
		Step("started");
		if(startedPlayback != null)
			startedPlayback.onStartedPlayback(channel);
	}

	public void Play(AssetFileDescriptor asfd, boolean loop, int left_right) throws IOException {
		Stop();
		this.loop = loop;
		leftRight = left_right;
		// Recomputes left and right for the new balance before either path reads them.
		SetVolume(volume);
		if(asfd.getLength() <= audioBufferingSize){
			typePlayer = 1;
			sp.setOnLoadCompleteListener(FbnMediaPlayer::onLoadComplete);
			sampleId = sp.load(asfd, 1);
			// This entry is how the static onLoadComplete gets back to this channel.
			loading.put(sampleId, this);
			status = 1;
			Step("loading sample " + sampleId);
		} else {
			typePlayer = 2;
			mp = new MediaPlayer();
			mp.setDataSource(asfd.getFileDescriptor(), asfd.getStartOffset(), asfd.getLength());
			mp.setLooping(loop);
			// A track that ends without looping is released through Stop, which fires stopped.
			mp.setOnCompletionListener(player -> Stop());
			mp.prepare();
			mp.setVolume(left, right);
			mp.start();
			status = 1;
			Started();
		}
	}

	public void Pause() {
		if(status != 1)
			return;
		if(typePlayer == 1)
			sp.pause(streamId);
		else
			mp.pause();
		status = 2;
		Step("paused");
	}

	public void Resume() {
		if(status != 2)
			return;
		if(typePlayer == 1)
			sp.resume(streamId);
		else
			mp.start();
		status = 1;
		Step("resumed");
	}

	public void Stop() {
		if(status == 0)
			return;
		if(typePlayer == 1){
			// Dropping the entry makes a load that finishes later do nothing.
			loading.remove(sampleId);
			sp.stop(streamId);
			sp.unload(sampleId);
		} else {
			mp.stop();
			mp.release();
			mp = null;
		}
		// With streamId at 0, SetVolume no longer touches the old stream.
		streamId = 0;
		status = 0;
		Step("stopped");
		if(stopedPlayback != null)
			stopedPlayback.onStopedPlayback(channel);
	}

	/** volume is 0..100; the side away from the balance leftRight is scaled down. */
	public void SetVolume(int volume) {
		this.volume = volume;
		// Example: volume 50 with balance 40 gives left 0.5 × 60 / 100 = 0.3 and right 0.5.
		left = volume / 100f * (leftRight > 0 ? 100 - leftRight : 100) / 100f;
		right = volume / 100f * (leftRight < 0 ? 100 + leftRight : 100) / 100f;
		if(streamId != 0)
			sp.setVolume(streamId, left, right);
		if(mp != null)
			mp.setVolume(left, right);
	}

	/**
	 * Only a streamed track can seek; pooled sounds ignore this.
	 */
	public void SetPosition(int position) {
		if(mp != null)
			mp.seekTo(position);
	}

	public int GetVolume() {
		return volume;
	}

	public int GetStatus() {
		return status;
	}

	/** -1 when not known: SoundPool reports no position. */
	public int GetPosition() {
		return mp != null ? mp.getCurrentPosition() : -1;
	}

	public int GetDuration() {
		return mp != null ? mp.getDuration() : -1;
	}

	public int GetTypePlayer() {
		return typePlayer;
	}
}
