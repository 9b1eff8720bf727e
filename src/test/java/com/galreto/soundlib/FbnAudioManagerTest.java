/*
 * Drives FbnAudioManager end to end under Robolectric, with the host's SoundPool and MediaPlayer
 * shadows standing in for playback. The events list records the started and stopped callbacks in
 * order, so each test can check both their order and their channel. Settings go through
 * AudioSetInt and results through AudioGetInt: here key 4 selects the channel, 0 sets volume, 1
 * reads status, 2 position, 8 duration and 10 player type.
 */
package com.galreto.soundlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FbnAudioManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		// The host decodes the audio: every source lasts 3 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	private void Listen(FbnAudioManager manager) {
		manager.AudioSetOnStartedPlayback(channel -> events.add("started " + channel));
		manager.AudioSetOnStopedPlayback(channel -> events.add("stopped " + channel));
	}

	@Test
	public void shortSoundPlaysFromTheSoundPoolWithBalanceAndVolume() {
		FbnAudioManager manager = new FbnAudioManager(context, 1);
		Listen(manager);
		manager.AudioSetInt(4, 3);
		manager.AudioSetInt(0, 50);
		// A return of 0 means success, yet no event fires, since a pooled sound waits for its
		// load.
		assertEquals(0, manager.AudioPlay("short.ogg", true, 40, FbnAudioManager.FROM_APK));
		assertEquals(List.of(), events);

		ShadowSoundPool pool = shadowOf(FbnMediaPlayer.sp);
		// The shadow never finishes a load itself, so the test calls the registered listener for
		// sample 0 with success status 0.
		SoundPool.OnLoadCompleteListener loaded = ReflectionHelpers.getField(pool, "listener");
		loaded.onLoadComplete(FbnMediaPlayer.sp, 0, 0);
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(pool, "playedSounds");
		// Left 0.3 and right 0.5 come from volume 50 and balance 40; priority 1, loop -1 because
		// loop was true, rate 1.
		assertEquals(List.of(new ShadowSoundPool.Playback(0, 0.3f, 0.5f, 1, -1, 1f)), played);
		assertEquals(1, manager.AudioGetInt(1));
		assertEquals(1, manager.AudioGetInt(10));
		assertEquals(List.of("started 3"), events);

		manager.AudioStop();
		assertEquals(0, manager.AudioGetInt(1));
		assertEquals(List.of("started 3", "stopped 3"), events);
	}

	@Test
	public void longTrackStreamsFromTheExpansionZipUntilItEnds() throws Exception {
		// The ten-byte track must exceed the manager's buffering size to take the MediaPlayer
		// path, as the type 2 check below confirms.
		AssetsManagerTest.WriteObb(context, 4, "music/long.ogg", "LONG TRACK".getBytes());
		FbnAudioManager manager = new FbnAudioManager(context, 4, false, 4);
		Listen(manager);
		assertEquals(0, manager.AudioPlay("music/long.ogg", false, 0, FbnAudioManager.DEFAULT_SOURCE));
		assertEquals(2, manager.AudioGetInt(10));
		// The 3000 ms come from the media info provider set in setUp.
		assertEquals(3000, manager.AudioGetInt(8));
		manager.AudioSetInt(2, 1000);
		// Lets the shadow finish the seek before the position is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1000, manager.AudioGetInt(2));
		manager.AudioPause();
		assertEquals(2, manager.AudioGetInt(1));
		manager.AudioResume();
		assertEquals(1, manager.AudioGetInt(1));

		// Three seconds of looper time run the track past its end; completion calls Stop, giving
		// status 0 and stopped 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, manager.AudioGetInt(1));
		assertEquals(List.of("started 0", "stopped 0"), events);
	}

	@Test
	public void missingFileFailsAndOnlyChannelsInRangeAreSelected() {
		FbnAudioManager manager = new FbnAudioManager(context, 1);
		// A missing file gives -1 and fires no event.
		assertEquals(-1, manager.AudioPlay("missing.ogg", false, 0, FbnAudioManager.FROM_APK));
		manager.AudioSetInt(4, 19);
		// Channel 20 is out of range and ignored, so 19 stays selected.
		manager.AudioSetInt(4, 20);
		assertEquals(19, manager.AudioGetInt(4));
		assertEquals(20, manager.AudioGetInt(5));
	}

	@Test
	public void audioChekTellsPlayableFromMissingFiles() {
		FbnAudioManager manager = new FbnAudioManager(context, 1);
		assertTrue(manager.AudioChek(context, "fbndata/short.ogg", FbnAudioManager.FROM_APK));
		assertFalse(manager.AudioChek(context, "fbndata/missing.ogg", FbnAudioManager.FROM_APK));
	}
}
