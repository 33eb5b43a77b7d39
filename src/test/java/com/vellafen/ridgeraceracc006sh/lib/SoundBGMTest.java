/*
 * Tests of SoundBGM over Robolectric's ShadowMediaPlayer. setTrack loads a raw track into channel
 * 0's player, the play, pause, resume, rewind and stop calls drive that player, and hideNotify and
 * showNotify release and rebuild it. Playback positions advance only as the main looper's clock is
 * moved on.
 */
package com.vellafen.ridgeraceracc006sh.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.vellafen.ridgeraceracc006sh.Host;
import com.vellafen.ridgeraceracc006sh.R;
import com.vellafen.ridgeraceracc006sh.Ridgeraceracc006sh;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class SoundBGMTest {
    static final int RACE = 1;

    Ridgeraceracc006sh activity;

    @Before
    public void setUp() {
        // Every source is given a 60000 ms duration and no preparation delay, so players prepare
        // at once and can be played and seeked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
        activity = Host.launch();
    }

    private MediaPlayer player(SoundBGM bgm) {
        // Only channel 0 is inspected, and the asserts show that setTrack with RACE still fills
        // that channel.
        return bgm.channel[0].player;
    }

    private static void playFor(int seconds) {
        // idleFor moves the main looper clock, which advances playback; with zero seconds it only
        // runs pending tasks such as a finished seek.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void musicPlaysPausesResumesStopsAndIsCleared() {
        SoundBGM bgm = new SoundBGM(activity);
        assertEquals(R.raw.rrs_ip_select_bgm_mix, bgm.track[0].rawId);
        assertEquals(R.raw.rrs_ip_r_bgm_00, bgm.track[RACE].rawId);
        assertEquals(R.raw.rrs_ip_b_bgm_05, bgm.track[SoundBGM.BGM_TOTAL - 1].rawId);

        bgm.setTrack(0);
        bgm.play(0);
        MediaPlayer replaced = player(bgm);
        // Setting another track releases the previous player, leaving it in END.
        bgm.setTrack(RACE);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(replaced).getState());
        bgm.play(RACE);
        assertTrue(player(bgm).isPlaying());
        assertTrue(player(bgm).isLooping());
        bgm.setVolume(RACE, 0.5f, 0.25f);
        assertEquals(0.25f, shadowOf(player(bgm)).getRightVolume(), 0f);
        playFor(2);
        // pause and resume are given 0 here, yet they act on the race player, which is the one
        // playing.
        bgm.pause(0);
        assertFalse(player(bgm).isPlaying());
        bgm.resume(0);
        assertTrue(player(bgm).isPlaying());
        bgm.rewind(RACE);
        playFor(0);
        assertEquals(0, player(bgm).getCurrentPosition());
        playFor(2);
        // Stop is expected to leave the player PREPARED at position 0 rather than STOPPED.
        bgm.stop(RACE);
        playFor(0);
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player(bgm)).getState());
        assertEquals(0, player(bgm).getCurrentPosition());
        bgm.play(RACE);
        bgm.stopAllChannel();
        assertEquals(SoundBGM.IDLE, bgm.channel[0].state);

        MediaPlayer cleared = player(bgm);
        // clearAll releases the player and drops it, and dispose drops the track table even after
        // a track was set.
        bgm.clearAll();
        assertNull(player(bgm));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(cleared).getState());
        bgm.setTrack(RACE);
        bgm.dispose();
        assertNull(bgm.track);
    }

    @Test
    public void hiddenMusicPlaysOnFromWhereItWas() {
        SoundBGM bgm = new SoundBGM(activity);
        bgm.setTrack(RACE);
        bgm.play(RACE);
        playFor(3);
        // Hiding after 3 s releases the player; showing rebuilds it paused at 3000 ms, and only
        // resumeAll starts it again.
        bgm.hideNotify();
        assertNull(player(bgm));
        bgm.showNotify();
        playFor(0);
        assertFalse(player(bgm).isPlaying());
        assertEquals(3000, player(bgm).getCurrentPosition());
        bgm.resumeAll();
        assertTrue(player(bgm).isPlaying());

        // A stopped track keeps the same player through hide and show, and resumeAll leaves it
        // silent.
        bgm.stop(RACE);
        MediaPlayer stopped = player(bgm);
        bgm.hideNotify();
        bgm.showNotify();
        bgm.resumeAll();
        assertSame(stopped, player(bgm));
        assertFalse(player(bgm).isPlaying());
    }

    /**
     * With the ringer silent the music still plays, but its left volume stays 0 even after
     * setVolume asks for 1.
     */
    @Test
    public void silentRingerModePlaysMusicMutedAndIgnoresVolume() {
        ((AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        SoundBGM bgm = new SoundBGM(activity);
        bgm.setTrack(RACE);
        bgm.play(RACE);
        bgm.setVolume(RACE, 1f, 1f);
        assertTrue(player(bgm).isPlaying());
        assertEquals(0f, shadowOf(player(bgm)).getLeftVolume(), 0f);
    }
}
