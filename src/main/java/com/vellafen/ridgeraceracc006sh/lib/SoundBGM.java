/*
 * Plays background music through MediaPlayer. Each of the 13 tracks is resolved from a raw
 * resource name and mapped, through listBgmInfo, to one of CHANNEL_TOTAL channels, which is 1
 * here. Since all tracks share channel 0, setTrack on any track releases the previous player. Each
 * Channel keeps a small state machine (IDLE, PLAY, PAUSE, COMPLETE) that guards stop, pause and
 * resume. hideNotify saves the position and releases the player, and showNotify rebuilds it in
 * PAUSE. When the ringer is not in normal mode, the manor-mode flag forces volume 0.
 */
package com.vellafen.ridgeraceracc006sh.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.vellafen.ridgeraceracc006sh.Ridgeraceracc006sh;

public class SoundBGM {
	Ridgeraceracc006sh app;
	public static final int BGM_TOTAL = 13;
	public static final int CHANNEL_TOTAL = 1;

	/**
	 * Owns at most one MediaPlayer. Each operation does nothing when the current track's rawId is
	 * 0, and exceptions are swallowed, so failures leave the state unchanged.
	 */
	class Channel {
		public Channel() {
		}

		public MediaPlayer player;
		public int state;
		public int trackId;
		public int position;
		public boolean isHide;

		public void clear() {
			if (player != null) {
				player.release();
				player = null;
			}
			trackId = 0;
			state = SoundBGM.IDLE;
			position = 0;
			isHide = false;
		}

		/**
		 * clear releases the old player and resets the state to IDLE. The new player is created
		 * ready to start, and play() must follow to hear it.
		 */
		public void setPlayer(int _trackId) {
			if (track[_trackId].rawId != 0) {
				try {
					clear();
					trackId = _trackId;
					player = MediaPlayer.create(app.getApplicationContext(),
							track[_trackId].rawId);
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							state = COMPLETE;
						}
					});
					player.setLooping(track[_trackId].isLoop);
				} catch (Exception e) {
				}
			}
		}

		public void dispose() {
			try {
				stop();
				if (player != null) {
					player.release();
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Acts only in PLAY or PAUSE. It stores the position and frees the player, and isHide
		 * marks that showNotify should rebuild it.
		 */
		public void hideNotify() {
			if (track[trackId].rawId != 0 && player != null) {
				try {
					if (state == PLAY || state == PAUSE) {
						position = player.getCurrentPosition();
						player.stop();
						player.release();
						player = null;
						isHide = true;
					}
				} catch (Exception e) {
				}

			}

		}

		/**
		 * The rebuilt player is seeked to the saved position and left in PAUSE, so resume() rather
		 * than play() continues the track from where it was.
		 */
		public void showNotify() {
			if (track[trackId].rawId != 0 && isHide) {
				try {
					player = MediaPlayer.create(app.getApplicationContext(),
							track[trackId].rawId);
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							state = COMPLETE;
						}
					});
					player.setLooping(track[trackId].isLoop);
					player.seekTo(position);
					state = PAUSE;
					isHide = false;
				} catch (Exception e) {
				}
			}
		}

		public void play() {
			if (track[trackId].rawId != 0) {
				try {
					if (isManorMode) {
						player.setVolume(0, 0);
					}
					player.start();
					state = PLAY;
				} catch (Exception e) {
				}
			}
		}

		public void stop() {
			if (track[trackId].rawId != 0) {
				try {
					// stop is followed by prepare because a stopped MediaPlayer cannot start again
					// until it is prepared. A track in COMPLETE or IDLE is left untouched.
					if (state == PLAY || state == PAUSE) {
						player.stop();
						player.prepare();
						rewind();
						state = IDLE;
					}
				} catch (Exception e) {
				}
			}
		}

		public void rewind() {
			if (track[trackId].rawId != 0) {
				try {
					player.seekTo(0);
				} catch (Exception e) {
				}
			}
		}

		public void pause() {
			if (track[trackId].rawId != 0) {
				try {
					if (state == PLAY) {
						player.pause();
						state = PAUSE;
					}
				} catch (Exception e) {
				}
			}
		}

		public void resume() {
			if (track[trackId].rawId != 0) {
				try {
					if (state == PAUSE) {
						if (isManorMode) {
							player.setVolume(0, 0);
						}
						player.start();
						state = PLAY;
					}
				} catch (Exception e) {
				}
			}
		}

		public void setVolume(float _leftVol, float _rightVol) {
			if (track[trackId].rawId != 0) {
				try {
					if (!isManorMode) {
						player.setVolume(_leftVol, _rightVol);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	class Track {
		public int rawId;
		public int channelId;
		public boolean isLoop;

		/**
		 * Only LOOP_TRUE (-1) turns looping on, and every row in listBgmInfo uses -1, so every
		 * track loops.
		 */
		public Track(int _id, int _channel, int _isLoop) {
			rawId = _id;
			channelId = _channel;
			isLoop = _isLoop == LOOP_TRUE;
		}
	}

	Channel[] channel;
	Track[] track;
	boolean isManorMode;

	public static final int IDLE = 0;
	public static final int PLAY = 1;
	public static final int COMPLETE = 2;
	public static final int PAUSE = 3;
	static final int COMPLEATION_TRUE = 1;
	static final int COMPLEATION_FALSE = 0;
	static final int LOOP_TRUE = -1;
	static final int LOOP_FALSE = 0;
	static final int LOOP = 0;
	static final int CHANNEL = 1;
	static final int COMP = 2;
	static final int SEEK_POS = 3;
	
	/**
	 * Rows are read with LOOP (index 0) and CHANNEL (index 1). For example,
	 * listBgmInfo[3][CHANNEL] is 0, so track 3 plays on channel[0].
	 */
	public final int[][] listBgmInfo = { 
			/* {isLoop, channel} */
			{-1,0},	// 0
			{-1,0},	// 1
	        {-1,0},	// 2
	        {-1,0},	// 3
	        {-1,0},	// 4
	        {-1,0},	// 5
	        {-1,0},	// 6
	        {-1,0},	// 7
	        {-1,0},	// 8
	        {-1,0},	// 9
	        {-1,0},	// 10
	        {-1,0},	// 11
	        {-1,0}	// 12
	        }; 
	
	String[] strFileNameList = {
			"rrs_ip_select_bgm_mix",	// 0
			"rrs_ip_r_bgm_00",			// 1
			"rrs_ip_r_bgm_01",
			"rrs_ip_r_bgm_00",
			"rrs_ip_r_bgm_03",
			"rrs_ip_r_bgm_00",
			"rrs_ip_r_bgm_00",
			"rrs_ip_b_bgm_00",
			"rrs_ip_b_bgm_01",
			"rrs_ip_b_bgm_00",
			"rrs_ip_b_bgm_03",
			"rrs_ip_b_bgm_04",
			"rrs_ip_b_bgm_05",
	};

	public SoundBGM(Ridgeraceracc006sh _app) {
		isManorMode = false;
		app = _app;
		setManorMode();
		channel = new Channel[CHANNEL_TOTAL];
		for (int i = 0; i < CHANNEL_TOTAL; i++) {
			this.channel[i] = new Channel();
		}
		track = new Track[BGM_TOTAL];
		for (int i = 0; i < BGM_TOTAL; i++) {
			// Each name is resolved through app.getResId. Several indices share the same file name
			// and so get the same rawId.
			int rawId = app.getResId("raw", strFileNameList[i]);
			track[i] = new Track(rawId, listBgmInfo[i][CHANNEL], listBgmInfo[i][LOOP]);
		}
		
		// Declared native. It is called only after the channel and track tables are built.
		JniBGMInit();
	}

	public void setTrack(int _id) {
		// These track-based methods map a track id to its channel through listBgmInfo, whereas
		// pause and resume below index channel directly.
		channel[listBgmInfo[_id][CHANNEL]].setPlayer(_id);
	}

	public void play(int _id) {
		channel[listBgmInfo[_id][CHANNEL]].play();
	}

	public void stop(int _id) {
		channel[listBgmInfo[_id][CHANNEL]].stop();
	}

	public void rewind(int _id) {
		channel[listBgmInfo[_id][CHANNEL]].rewind();
	}

	public void setVolume(int _id, float _leftVol, float _rightVol) {
		channel[listBgmInfo[_id][CHANNEL]].setVolume(_leftVol, _rightVol);
	}

	public void pause(int _id) {
		channel[_id].pause();
	}

	public void resume(int _id) {
		channel[_id].resume();
	}

	public void clearAll() {
		for (int i = 0; i < CHANNEL_TOTAL; i++) {
			channel[i].clear();
		}
	}

	public void pauseAll() {
		for (int i = 0; i < CHANNEL_TOTAL; i++) {
			pause(i);
		}
	}

	public void resumeAll() {
		for (int i = 0; i < CHANNEL_TOTAL; i++) {
			resume(i);
		}
	}
	/**
	 * Passes each channel index to stop(int), which treats it as a track id. With one channel, i =
	 * 0 maps through listBgmInfo[0] to channel 0.
	 */
	public void stopAllChannel() {
		for (int i = 0; i < CHANNEL_TOTAL; i++) {
			stop(i);
		}
	}

	public void hideNotify() {
		for (int i = 0; i < CHANNEL_TOTAL; i++) {
			channel[i].hideNotify();
		}
	}

	public void showNotify() {
		// Re-reading the ringer mode first means that rebuilt players are muted if the mode
		// changed while hidden.
		setManorMode();
		for (int i = 0; i < CHANNEL_TOTAL; i++) {
			channel[i].showNotify();
		}
	}

	// silent or vibrate ringer mode mutes the BGM
	public void setManorMode(){
		AudioManager audioManager = (AudioManager) app.getApplicationContext()
		.getSystemService(Context.AUDIO_SERVICE);
		final int RINGER_MODE = audioManager.getRingerMode();
		// Every mode other than normal sets the flag. play and resume then call setVolume(0, 0),
		// and setVolume ignores requests while the flag is set.
		switch (RINGER_MODE) {
		case AudioManager.RINGER_MODE_NORMAL:
			isManorMode = false;
			break;
		default:
			isManorMode = true;
			break;
		}
	}

	public void dispose() {
		for (int i = 0; i < CHANNEL_TOTAL; i++) {
			channel[i].dispose();
		}
		// Both arrays are nulled, so no other method may be called after dispose.
		track = null;
		channel = null;
	}
	
    public native int JniBGMInit();
}
