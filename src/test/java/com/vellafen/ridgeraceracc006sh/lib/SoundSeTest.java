/*
 * Tests of SoundSe over Robolectric's ShadowSoundPool. load takes parallel arrays of effect
 * indexes, loop flags and volumes and builds a new pool, plays are read back per raw resource, and
 * each track's streamId shows whether it is sounding. The ringer mode is read on showNotify, and a
 * silent or vibrate ringer plays effects at volume 0.
 */
package com.vellafen.ridgeraceracc006sh.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.vellafen.ridgeraceracc006sh.Host;
import com.vellafen.ridgeraceracc006sh.R;
import com.vellafen.ridgeraceracc006sh.Ridgeraceracc006sh;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool.Playback;

@RunWith(RobolectricTestRunner.class)
public class SoundSeTest {
    /**
     * These are indexes into the name list: 0 and 7 name clips that have raw resources, and 65
     * names an effect with no clip.
     */
    static final int SYSTEM_00 = 0;
    static final int GAME_00 = 7;
    static final int DUMMY = 65;

    Ridgeraceracc006sh activity;

    @Before
    public void setUp() {
        activity = Host.launch();
    }

    private List<Playback> played(SoundSe se, int rawId) {
        // Returns the playbacks Robolectric recorded for one raw resource in the pool, in play
        // order.
        return shadowOf(se.SP).getResourcePlaybacks(rawId);
    }

    private void setRinger(int mode) {
        ((AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
    }

    @Test
    public void effectsLoadPlayAndTakeRateVolumeAndStop() {
        SoundSe se = new SoundSe(activity);
        // Loop flags false and true become SoundPool loop counts 0 and -1, and each volume becomes
        // the play's left volume.
        se.load(new int[] { SYSTEM_00, GAME_00 }, new boolean[] { false, true }, new float[] { 0.5f, 0.8f });
        // The track table covers the whole name list, not just the loaded effects.
        assertEquals(se.strFileNameList.length, se.track.length);
        se.play(SYSTEM_00);
        se.play(GAME_00);
        assertEquals(0.5f, played(se, R.raw.rrs_ip_se_system_00).get(0).leftVolume, 0f);
        assertEquals(0, played(se, R.raw.rrs_ip_se_system_00).get(0).loop);
        assertEquals(-1, played(se, R.raw.rrs_ip_se_game_00).get(0).loop);

        se.setRate(GAME_00, 1.5f);
        // With the flag true the stored volume stays 0.8; with false the new 0.3 is kept.
        se.setVolume(GAME_00, 0.3f, true);
        assertEquals(0.8f, se.track[GAME_00].volume, 0f);
        se.setVolume(GAME_00, 0.3f, false);
        assertEquals(0.3f, se.track[GAME_00].volume, 0f);
        se.resetVolume(GAME_00);
        se.hideNotify();
        se.showNotify();
        // stop clears only its own track's streamId, and stopAll clears the rest.
        se.stop(GAME_00);
        assertEquals(0, se.track[GAME_00].streamId);
        assertTrue(se.track[SYSTEM_00].streamId != 0);
        se.stopAll();
        assertEquals(0, se.track[SYSTEM_00].streamId);
        se.dispose();
        assertEquals(null, se.SP);
    }

    @Test
    public void namesWithoutAClipAndIdsPastTheCoreCountStaySilent() {
        SoundSe se = new SoundSe(activity);
        se.load(new int[] { DUMMY }, new boolean[] { false }, new float[] { 1f });
        // A name without a clip gets no sound id and plays nothing.
        se.play(DUMMY);
        assertEquals(0, se.track[DUMMY].soundId);
        assertEquals(0, se.track[DUMMY].streamId);

        // Lowering nSeTotal to 7 puts GAME_00 at the count, so its play is never recorded.
        se.nSeTotal = GAME_00;
        se.load(new int[] { GAME_00 }, new boolean[] { false }, new float[] { 1f });
        se.play(GAME_00);
        assertEquals(0, played(se, R.raw.rrs_ip_se_game_00).size());
    }

    @Test
    public void reloadReplacesThePoolAndItsTracks() {
        SoundSe se = new SoundSe(activity);
        se.load(new int[] { SYSTEM_00 }, new boolean[] { false }, new float[] { 1f });
        SoundPool first = se.SP;
        // A second load makes a new pool holding only its own effect, so SYSTEM_00 plays nothing.
        se.load(new int[] { GAME_00 }, new boolean[] { false }, new float[] { 1f });
        assertNotSame(first, se.SP);
        se.play(SYSTEM_00);
        se.play(GAME_00);
        assertEquals(0, played(se, R.raw.rrs_ip_se_system_00).size());
        assertEquals(1, played(se, R.raw.rrs_ip_se_game_00).size());
    }

    @Test
    public void silentRingerModeRereadOnShowPlaysAtVolumeZero() {
        SoundSe se = new SoundSe(activity);
        se.load(new int[] { GAME_00 }, new boolean[] { false }, new float[] { 1f });
        // The ringer changes after load, so the first play still uses volume 1 until hideNotify
        // and showNotify reread the mode. After that, plays are at volume 0 while setVolume still
        // stores 0.4.
        setRinger(AudioManager.RINGER_MODE_VIBRATE);
        se.play(GAME_00);
        se.hideNotify();
        se.showNotify();
        se.play(GAME_00);
        se.setVolume(GAME_00, 0.4f, false);
        assertEquals(1f, played(se, R.raw.rrs_ip_se_game_00).get(0).leftVolume, 0f);
        assertEquals(0f, played(se, R.raw.rrs_ip_se_game_00).get(1).rightVolume, 0f);
        assertEquals(0.4f, se.track[GAME_00].volume, 0f);
    }
}
