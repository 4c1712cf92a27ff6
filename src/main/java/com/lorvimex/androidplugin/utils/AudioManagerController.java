/*
 * Wraps the system AudioManager to read, set, step, mute and unmute the music, ring, alarm,
 * notification, system and voice call streams, and to switch the ringer mode. The constructor
 * reads each stream's maximum and current level once; the maximums stay fixed afterwards and bound
 * the by-value setters. Each volume setter changes its stream and then rereads the level into that
 * stream's current-level field. For music, that field also holds the level unmute restores, so
 * mute must come before unmute for a level to come back. Every volume change passes flag 0, so no
 * volume panel is shown and no sound is played.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

public class AudioManagerController {

	/**
	 * Null only if getSystemService returned null; each volume and ringer setter checks it and
	 * then does nothing.
	 */
	private AudioManager am;
	private Activity activity;
	protected static final String TAG = "AudioManagerController";
	
	public int musicMaxVol;
	public int musicHalfVol;
	private int musicCurVol;
	public int systemMaxVol;
	private int systemCurVol;
	public int ringMaxVol;
	private int ringCurVol;
	public int voiceCallMaxVol;
	private int voiceCallCurVol;
	public int notificationMaxVol;
	private int notificaionCurVol;
	public int alarmMaxVol;
	private int alarmCurVol;
	
	public AudioManagerController(Activity activity){
		this.activity = activity ;
		if(am == null){
			am = (AudioManager) activity.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
			musicMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Integer division, e.g. a maximum of 15 gives 7; used as the fallback level when mute
			// or unmute has no nonzero level to keep.
			musicHalfVol = musicMaxVol / 2 ;
			musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			systemMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
			systemCurVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
			ringMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_RING);
			ringCurVol = am.getStreamVolume(AudioManager.STREAM_RING);
			voiceCallMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			voiceCallCurVol = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			notificationMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
			notificaionCurVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			alarmMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			alarmCurVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
		}
	}
	
	/**
	 * vol goes to the system unclamped; musicCurVol takes the level the system reports back rather
	 * than vol itself.
	 */
	public void setMusicStreamVolume(int vol){
		if(am != null){
			am.setStreamVolume(AudioManager.STREAM_MUSIC, vol,0);
			musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}
	
	public void muteMusicStreamVolume(){
		if(am != null){
			// A level above zero is saved for unmute; an already silent stream has nothing to
			// keep, so the half level is saved instead, e.g. with a maximum of 15 it later unmutes
			// to 7.
			if(am.getStreamVolume(AudioManager.STREAM_MUSIC) > 0 ){
				musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			}else{
				musicCurVol = musicHalfVol ;
			}
			// Saving before zeroing is required, since reading the level afterwards would always
			// give 0.
			am.setStreamVolume(AudioManager.STREAM_MUSIC,0,0);
		}
	}
	
	public void unMuteMusicStreamVolume(){
		if(am != null){
			// A saved 0, which a by-value setter or stepping down to silence can leave, falls back
			// to the half level, so unmute always produces sound.
			if(musicCurVol == 0){
				musicCurVol = musicHalfVol ;
			}
			am.setStreamVolume(AudioManager.STREAM_MUSIC,musicCurVol,0);
		}
	}
	//music
	public void increaseMusicVolume(){
		if(am != null){
			// ADJUST_RAISE moves one step up; the rereading below records where the step landed.
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, 
					AudioManager.ADJUST_RAISE, 0);
			musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}
	
	public void increaseMusicVolumeByValue( int value ){
		if(am != null){
			// The value is an absolute target, not an amount to add: only values above the maximum
			// are cut, e.g. with a maximum of 15, 20 becomes 15, while 4 sets the level to 4 even
			// if it was higher.
			int increaseVal = value > musicMaxVol ? musicMaxVol : value ;
			am.setStreamVolume (AudioManager.STREAM_MUSIC, increaseVal, 0);
			musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}
	
	public void decreaseMusicVolume(){
		if(am != null){
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, 
					AudioManager.ADJUST_LOWER, 0);
			musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}
	
	public void decreaseMusicVolumeByValue(int value){
		if(am != null){
			// Also an absolute target: negatives become 0, e.g. -3 sets 0, and values above the
			// maximum are passed on uncut.
			int decreaseVal = value > 0 ? value : 0;
			am.setStreamVolume (AudioManager.STREAM_MUSIC, decreaseVal, 0);
			musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}
	//ring
	public void increaseRingVolume() {
		if(am != null){
			am.adjustStreamVolume(AudioManager.STREAM_RING,
					AudioManager.ADJUST_RAISE, 0 );
			ringCurVol = am.getStreamVolume(AudioManager.STREAM_RING);
		}
	}
	
	public void increaseRingVolumeByValue(int value){
		if(am != null){
			// Uses >= where the music form uses >, with the same result, since a value equal to
			// the maximum yields the maximum either way.
			int increaseVal = value >= ringMaxVol ? ringMaxVol : value ;
			am.setStreamVolume (AudioManager.STREAM_RING, increaseVal, 0);
			ringCurVol = am.getStreamVolume(AudioManager.STREAM_RING);
		}
	}
	
	public void decreaseRingVolume() {
		if(am != null){
			am.adjustStreamVolume(AudioManager.STREAM_RING, 
					AudioManager.ADJUST_LOWER, 0);
			ringCurVol = am.getStreamVolume(AudioManager.STREAM_RING);
		}
	}
	
	public void decreaseRingVolumeByValue( int value ) {
		if(am != null){
			// Same rule as the music form: negatives clamp to 0 and the value replaces the ring
			// level outright.
			int decreaseVal = value > 0 ? value :0;
			am.setStreamVolume (AudioManager.STREAM_RING, decreaseVal, 0);
			ringCurVol = am.getStreamVolume(AudioManager.STREAM_RING);
		}
	}
	
//alarm	
	public void increaseAlarmVolume() {
		if(am != null){
			am.adjustStreamVolume(AudioManager.STREAM_ALARM, 
					AudioManager.ADJUST_RAISE, 0);
			alarmCurVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
		}
	}
	
	public void increaseAlarmVolumeByValue(int value){
		if(am != null){
			// Clamps to alarmMaxVol read in the constructor; a later change to the real maximum is
			// not picked up.
			int increaseVal = value > alarmMaxVol ? alarmMaxVol : value ;
			am.setStreamVolume (AudioManager.STREAM_ALARM, increaseVal, 0);
			alarmCurVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
		}
	}
	
	public void decreaseAlarmVolume() {
		if(am != null){
			am.adjustStreamVolume(AudioManager.STREAM_ALARM, 
					AudioManager.ADJUST_LOWER, 0);
			alarmCurVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
		}
	}
	
	public void decreaseAlarmVolumeByValue(int value){
		if(am != null){
			int decreaseVal = value > 0 ? value : 0;
			am.setStreamVolume (AudioManager.STREAM_ALARM, decreaseVal, 0);
			alarmCurVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
		}
	}

//notification	
	public void increaseNotificationVolume() {
		if(am != null){
			am.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, 
					AudioManager.ADJUST_RAISE, 0);
			notificaionCurVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		}
	}
	
	public void increaseNotificationVolumeByValue( int value ){
		if(am != null){
			// Same absolute-target rule, bounded by notificationMaxVol.
			int increaseVal = value > notificationMaxVol ? notificationMaxVol : value;
			am.setStreamVolume (AudioManager.STREAM_NOTIFICATION, increaseVal, 0);
			notificaionCurVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		}
	}
	
	public void decreaseNotificationVolume() {
		if(am != null){
			am.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, 
					AudioManager.ADJUST_LOWER, 0);
			notificaionCurVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		}
	}
	
	public void decreaseNotificationVolumeByValue(int value){
		if(am != null){
			int decreaseVal = value > 0 ?value : 0;
			am.setStreamVolume (AudioManager.STREAM_NOTIFICATION, decreaseVal, 0);
			notificaionCurVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		}
	}
	
	//system	
	public void increaseSystemVolume() {
		if(am != null){
			am.adjustStreamVolume(AudioManager.STREAM_SYSTEM,
					AudioManager.ADJUST_RAISE, 0 );
			systemCurVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		}
	}
	
	public void increaseSystemVolumeByValue(int value){
		if(am != null){
			// Same clamp, using >= as the ring form does.
			int increaseVal = value >= systemMaxVol ? systemMaxVol : value ;
			am.setStreamVolume (AudioManager.STREAM_SYSTEM, increaseVal, 0);
			systemCurVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		}
	}
	
	public void decreaseSystemVolume() {
		if(am != null){
			am.adjustStreamVolume(AudioManager.STREAM_SYSTEM, 
					AudioManager.ADJUST_LOWER, 0);
			systemCurVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		}
	}
	
	public void decreaseSystemVolumeByValue( int value ) {
		if(am != null){
			int decreaseVal = value > 0 ? value :0;
			am.setStreamVolume (AudioManager.STREAM_SYSTEM, decreaseVal, 0);
			systemCurVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		}
	}
	
	//voiceCall	
	public void increaseVoiceCallVolume() {
		if(am != null){
			am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
					AudioManager.ADJUST_RAISE, 0 );
			voiceCallCurVol = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}
	}
	
	public void increaseVoiceCallVolumeByValue(int value){
		if(am != null){
			// Same clamp against voiceCallMaxVol.
			int increaseVal = value >= voiceCallMaxVol ? voiceCallMaxVol : value ;
			am.setStreamVolume (AudioManager.STREAM_VOICE_CALL, increaseVal, 0);
			voiceCallCurVol = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}
	}
	
	public void decreaseVoiceCallVolume() {
		if(am != null){
			am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, 
					AudioManager.ADJUST_LOWER, 0);
			voiceCallCurVol = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}
	}
	
	public void decreaseVoiceCallVolumeByValue( int value ) {
		if(am != null){
			int decreaseVal = value > 0 ? value :0;
			am.setStreamVolume (AudioManager.STREAM_VOICE_CALL, decreaseVal, 0);
			voiceCallCurVol = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}
	}
	
	/**
	 * The getters skip the null check used elsewhere; am is always set by the constructor. The
	 * music getter leaves musicCurVol alone, since it holds the level that unmute restores.
	 */
	public int getCurrentMusicVolume(){
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public int getCurrentAlarmVolume(){
		// Refreshes alarmCurVol as a side effect before returning it; the other non-music getters
		// do the same for their streams.
		alarmCurVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
		return alarmCurVol;
	}
	
	public int getCurrentNotificationVolume(){
		notificaionCurVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		return notificaionCurVol;
	}
	
	public int getCurrentVoiceCallVolume(){
		voiceCallCurVol = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		return voiceCallCurVol;
	}
	
	public int getCurrentRingVolume(){
		ringCurVol = am.getStreamVolume(AudioManager.STREAM_RING);
		return ringCurVol;
	}
	
	public int getCurrentSystemVolume(){
		systemCurVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		return systemCurVol;
	}
	
	/**
	 * Changes the ringer mode only; no stream level or current-level field is touched.
	 */
	public void setRingNormal() {
		if(am != null){
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
	}
	
	public void setRingSilent() {
		if(am != null){
			am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
	}
	
	public void setRingVibrate() {
		if(am != null){
			am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		}
	}
	
	// returns the current ringer mode
	public int getRingVibrate() {
		// The value is one of the AudioManager RINGER_MODE constants, the same kind the three
		// ringer setters pass.
		return am.getRingerMode();
	}
	
}
