/*
 * Plays sound effects through an Android SoundPool. Each track index is a position in a fixed list
 * of raw resource names and a slot in the Track array. The constructor reads the ringer mode and
 * gets the slot count from a native call. load() then builds the pool and the Track array, so it
 * must run before play, stop or the volume and rate calls. play() stores each stream id in its
 * Track so later calls can reach the running sound. hideNotify and showNotify pause and resume the
 * pool, and dispose releases it.
 */
package com.vellafen.ridgeraceracc006sh.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.vellafen.ridgeraceracc006sh.Ridgeraceracc006sh;

public class SoundSe
{
    /**
     * Main application object, used to turn resource names into ids and to reach the application
     * context.
     */
    Ridgeraceracc006sh   app = null;
    /**soundpool object*/
    SoundPool SP         = null;
    /**
     * Length of the last load list; also the maximum number of streams the pool plays at once.
     */
    int                       nSetTotal  = 0;
    /**
     * Slot count from the native side; it sizes the track array, so track ids at or above it are
     * skipped.
     */
    int                       nSeTotal   = 0;
	
    /**
     * True unless the ringer is in normal mode; new streams then start at zero volume and
     * setVolume leaves the pool alone.
     */
    boolean                   isManorMode  = false;
	
    /**track of sound file*/
    class Track
    {
        public int rawId;     // R.raw resource id
        public int soundId;   // load()
        public int loop;      // setTrack()
        public float volume;  // setTrack()
	public int streamId;  // play()
	
        public Track()
        {
            rawId = 0;
            soundId = 0;
            streamId = 0;
        }
	
        /**
         * loop -1 makes SoundPool repeat until stopped; 0 plays once. For example, sw = true gives
         * a looping track.
         */
        public void setTrack(int soundid, int rawid, boolean sw, float v)
        {
            soundId = soundid;
            rawId = rawid;
            loop = (sw)? -1:0;
            volume   = v;
        }
    }
    
    Track[] track;
    
    /**
     * Filler name; every index mapped to it loads this same file, so later names keep their
     * positions.
     */
    static final String DUMMY_SE_FILE = "rrs_ip_se_game_00.ogg";
    
    // required to sound resource file name
    String[] strFileNameList = {
	"rrs_ip_se_system_00",
	"rrs_ip_se_system_01",
	"rrs_ip_se_system_02",
	"rrs_ip_se_system_03",
	"rrs_ip_se_system_04",
	"rrs_ip_se_system_05",
	"rrs_ip_se_system_06",
	"rrs_ip_se_game_00",
	"rrs_ip_se_game_01",
	"rrs_ip_se_game_02",
	"rrs_ip_se_game_03",
	"rrs_ip_se_game_04",
	"rrs_ip_se_game_05",
	"rrs_ip_se_game_06",
	"rrs_ip_se_game_07",
	"rrs_ip_se_game_08",
	"rrs_ip_se_game_09",
	"rrs_ip_se_game_10",
	"rrs_ip_se_game_11",
	"rrs_ip_se_game_12",
	"rrs_ip_se_game_13",
	"rrs_ip_se_game_14",
	"rrs_ip_se_game_15",
	"rrs_ip_se_game_16",
	"rrs_ip_se_game_17",
	"rrs_ip_se_game_18",
	"rrs_ip_se_game_19",
	"rrs_ip_se_game_20",
	"rrs_ip_se_game_21",
	"rrs_ip_se_game_22",
	"rrs_ip_se_game_23",
	"rrs_ip_se_game_24",
	"rrs_ip_se_game_25",
	"rrs_ip_se_game_26",
	"rrs_ip_voice_00",
	"rrs_ip_voice_01",
	"rrs_ip_voice_02",
	"rrs_ip_voice_03",
	"rrs_ip_voice_04",
	"rrs_ip_voice_05",
	"rrs_ip_voice_06",
	"rrs_ip_voice_07",
	"rrs_ip_voice_08",
	"rrs_ip_voice_09",
	"rrs_ip_voice_10",
	"rrs_ip_voice_11",
	"rrs_ip_voice_12",
	"rrs_ip_voice_13",
	"rrs_ip_voice_14",
	"rrs_ip_voice_15",
	"rrs_ip_voice_16",
	"rrs_ip_se_game_27",
	"rrs_ip_se_game_28",
	"rrs_ip_se_game_29",
	"rrs_ip_se_game_30",
	"rrs_ip_se_game_31",
	"rrs_ip_se_game_32",
	"rrs_ip_se_game_33",
	"rrs_ip_se_game_34",
	"rrs_ip_se_game_35",
	"rrs_ip_se_game_36",
	"rrs_ip_se_game_37",
	"rrs_ip_se_game_38",
	"rrs_ip_se_game_39",
	"rrs_ip_se_game_40",
	DUMMY_SE_FILE,
	DUMMY_SE_FILE,
	DUMMY_SE_FILE,
	DUMMY_SE_FILE,
	DUMMY_SE_FILE,
	DUMMY_SE_FILE,
	DUMMY_SE_FILE,
	DUMMY_SE_FILE,
	"rrs_ip_se_stcam_00_00",
	"rrs_ip_se_stcam_00_01",
	"rrs_ip_se_stcam_00_02",
	"rrs_ip_se_stcam_01_00",
	"rrs_ip_se_stcam_01_01",
	"rrs_ip_se_stcam_01_02",
	DUMMY_SE_FILE,
	DUMMY_SE_FILE,
	DUMMY_SE_FILE,
	DUMMY_SE_FILE,
	DUMMY_SE_FILE,
	DUMMY_SE_FILE,
	DUMMY_SE_FILE,
	DUMMY_SE_FILE,
	DUMMY_SE_FILE,
	"rrs_ip_se_stcam_05_00",
	"rrs_ip_se_stcam_05_01",
	"rrs_ip_se_stcam_05_02",
	"rrs_ip_se_stcam_06_00",
	"rrs_ip_se_stcam_06_01",
	"rrs_ip_se_stcam_06_02",
	"rrs_ip_se_stcam_07_00",
	"rrs_ip_se_stcam_07_01",
	"rrs_ip_se_stcam_07_02",
	"rrs_ip_se_stcam_08_00",
	"rrs_ip_se_stcam_08_01",
	"rrs_ip_se_stcam_08_02",
	"rrs_ip_se_stcam_09_00",
	"rrs_ip_se_stcam_09_01",
	"rrs_ip_se_stcam_09_02",
	"rrs_ip_se_stcam_10_00",
	"rrs_ip_se_stcam_10_01",
	"rrs_ip_se_stcam_10_02",
	"rrs_ip_se_stcam_11_00",
	"rrs_ip_se_stcam_11_01",
	"rrs_ip_se_stcam_11_02",
	"rrs_ip_se_stcam_12_00",
	"rrs_ip_se_stcam_12_01",
	"rrs_ip_se_stcam_12_02",
    };
    
    /**constructor*/
    public SoundSe(Ridgeraceracc006sh mainapp)
    {
	app = mainapp;
	SP = null;
	// Needs app already set, since the ringer mode is read through its context.
	setManorMode();
	nSeTotal = JniSoundInit(); // for check
    }
    
    /////////////////////////////////////////////////////
    /**supply SE resources in list.*/
    public void load(int[] loadList, boolean[] loopList, float[] volList)
    {
	// loadList, loopList and volList are parallel arrays; each loadList entry is both a name index
	// and a track slot.
	nSetTotal = loadList.length;
	
	// Reloading stops all streams and drops the old pool, whose sound ids are no longer valid.
	if (SP != null)
	{
	    // release
	    stopAll();
	    SP.release();
	    track = null;
	    SP = null;
	}
	
	// Sound pool maximum play stream
	// SoundPool = Source to SE file pool manager.
	SP = new SoundPool(nSetTotal, AudioManager.STREAM_MUSIC, 0);
	if (SP == null)
	    System.exit(0);
	
	// Sound track
	track = new Track[nSeTotal];
	// Each slot gets a fresh Track, so slots not in the list keep soundId 0 and play skips them.
	for (int i = 0; i < track.length; i++)
	    track[i] = new Track();
	
	for (int id = 0; id < nSetTotal; id ++)
	{
	    int    trackId = loadList[id];
	    String fileName = strFileNameList[trackId];
	    int resId = app.getResId("raw", fileName); // make sure name exist
	    
	    // A zero resource id counts as a missing file, and that entry is skipped.
	    if (resId != 0)
	    {   // id should be the same id as used in the following SP.play()
		int    soundId = SP.load(app.getApplicationContext(), resId, 1);
		
		// A zero sound id or an out-of-range slot leaves the track unloaded.
		if (soundId == 0 || trackId >= track.length)
		    ; // not exist
		else
		    track[trackId].setTrack(soundId, resId, loopList[id], volList[id]);
	    }
	}
    }
    
    /**
     * Plays at priority 1 and rate 1.0 with the track's loop flag, keeping the stream id for
     * setRate, setVolume and stop; any exception is ignored.
     */
    public void play(int trackId)
    {
	if (trackId < track.length)
	{
	    try
	    {
		if (track[trackId].soundId != 0)
		{
		    // A loop still running is stopped first, so that its stream id is not lost.
		    if (track[trackId].loop != 0)
			stop(trackId);
		    // The stream still starts, only silent, so it has an id for stop and rate.
		    if (isManorMode) // silent mode
			track[trackId].streamId = SP.play(track[trackId].soundId, 0.0f, 0.0f, 1, track[trackId].loop, 1.0f);
		    else // normal output volume
			track[trackId].streamId = SP.play(track[trackId].soundId, track[trackId].volume, track[trackId].volume, 1, track[trackId].loop, 1.0f);
		}
	    }
	    catch (Exception e)
	    {
	    }
	}
    }
    
    /**
     * Acts only on a track whose stream is running; SoundPool clamps the rate to 0.5–2.0.
     */
    public void setRate(int trackId, float x)
    {
	try
	{
	    if (trackId < track.length && track[trackId].streamId != 0)
		SP.setRate(track[trackId].streamId, x);
	}
	catch (Exception e)
	{
	}
    }
    
    /**
     * Sets both channels to x. With keeporg true the stored volume is kept, so setVolume(3, 0.2f,
     * true) then resetVolume(3) returns to the volume set at load.
     */
    public void setVolume(int trackId, float x, boolean keeporg)
    {
	try
	{
	    if (trackId < track.length && track[trackId].streamId != 0)
	    {
		if (! isManorMode)  // not silent mode
		    SP.setVolume(track[trackId].streamId, x, x);
		if (! keeporg)
		    track[trackId].volume = x;
	    }
	}
	catch (Exception e)
	{
	}
    }
    
    /**
     * Reapplies the stored volume; keeporg is true because that value is already stored.
     */
    public void resetVolume(int trackId)
    {
	if (trackId < track.length)
	    setVolume(trackId, track[trackId].volume, true);
    }
    
    /**
     * Clearing streamId marks the track as idle for play, setRate and setVolume.
     */
    public void stop(int trackId)
    {
	try
	{
	    if (track[trackId].streamId != 0)
	    {
		SP.stop(track[trackId].streamId);
		track[trackId].streamId = 0;
	    }
	}
	catch (Exception e)
	{
	}
    }
    
    public void stopAll()
    {
	for (int i = 0; i < track.length; i++)
	    stop(i);
    }
    
    /**
     * autoPause pauses every active stream in the pool.
     */
    public void hideNotify()
    {
	if (SP != null)
	    SP.autoPause();
    }
    
    public void showNotify()
    {
	// Rereads the ringer mode, since it may have changed while hidden.
	setManorMode();
	    
	if (SP != null)
	    SP.autoResume();
    }
    
    public void setManorMode()
    {
	// Manor mode: anything but normal ringer mode is treated as silent
	AudioManager audio = (AudioManager) app.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
	int mode = audio.getRingerMode();
	// Vibrate and silent ringer modes both fall to the default branch.
	switch (mode) {
	case AudioManager.RINGER_MODE_NORMAL:
	    isManorMode = false;
	    break;
	default:
	    isManorMode = true;
	    break;
	}
    }
    
    /**
     * load must run again before anything is played after this.
     */
    public void dispose()
    {
	SP.release();
	
	track = null;
	SP    = null;
    }
    
    ////////////////////////////////
    // call Native
    // get total SE count in jni
    public native int JniSoundInit();
}
