/*
 * Plays sound through a fixed bank of MAX_CHANELS FbnMediaPlayer channels, and the constructor
 * creates one static SoundPool that they all share. Every play, pause, stop and query call acts on
 * the channel held in currentChannel, which AudioSetInt parameter 4 changes, so callers pick a
 * channel first and then act on it. Files come from the expansion zip opened at construction or
 * from the APK assets, chosen by a source code. The start and stop callbacks are stored statically
 * on FbnMediaPlayer, so they apply to every channel and every instance.
 */
package com.galreto.soundlib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.IOException;

public class FbnAudioManager {

	static final String LOG_TAG = "androidsoundlib";
	

	
	private FbnMediaPlayer[] fbnPlayers;
	/**
	 * Source codes: DEFAULT_SOURCE uses the expansion zip when it opened and the APK assets
	 * otherwise; FROM_OBB and FROM_APK force one of the two.
	 */
	static final int DEFAULT_SOURCE = 0;
	static final int FROM_OBB = 1;
	static final int FROM_APK = 2;
	int currentChannel;
	
	/**
	 * Sizes both the SoundPool and the player array, and sets the upper bound of the channel range
	 * checked in AudioSetInt.
	 */
	static int MAX_CHANELS = 20;
	private boolean showLog;

	private ZipResourceFile expansionFile;
	private Context _context;
	
	public FbnAudioManager(Context context, int obbVersion){
		this(context, obbVersion, true, 50000);
	}
	
	/**
	 * A failure to open the zip is only logged and leaves expansionFile null, which sends
	 * DEFAULT_SOURCE to the APK assets. Each new instance replaces the shared static SoundPool.
	 */
	public FbnAudioManager(Context context, int obbVersion, boolean showLog, int audioBufferingSize){
		
		this.showLog = showLog;
		
		currentChannel = 0;
		
		expansionFile = null;
		try {
			expansionFile = APKExpansionSupport.getAPKExpansionZipFile(context, obbVersion, 0);
		} catch (Exception e) {
			Log.i(LOG_TAG, "Mount obb file error!");
			e.printStackTrace();
		}
		
		if(expansionFile == null){
			Log.i(LOG_TAG,"OBB file can't find. expansionFile=null");
		}
		
		Log.i(LOG_TAG,"FbnAudioManger FbnAudioManager("+context.getPackageName()+", "+obbVersion+", "+showLog+")");
		
		this._context = context;
		FbnMediaPlayer.sp = new SoundPool(MAX_CHANELS, AudioManager.STREAM_MUSIC, 0);
		fbnPlayers = new FbnMediaPlayer[MAX_CHANELS];
		for(int i=0; i < MAX_CHANELS; i++){
			fbnPlayers[i] =	new FbnMediaPlayer(this.showLog, audioBufferingSize, i);
		}
	}

	/**
	 * Opens the file, sets it as the data source, then prepares, starts and stops a throwaway
	 * MediaPlayer. It returns true only if every step succeeds. A source code outside 0 to 2
	 * leaves asset null and returns false.
	 */
	public boolean AudioChek(Context context, String path, int source){
		
		Log.i(LOG_TAG, "AudioChek start");
		
		
		AssetFileDescriptor asset = null;
		
		try	{
			
			if(source == DEFAULT_SOURCE){
				
				if(expansionFile != null){
					
					asset = expansionFile.getAssetFileDescriptor(path);
				} else {
					
					asset = _context.getAssets().openFd(path);
				}
			} else if(source == FROM_OBB){
				
				asset = expansionFile.getAssetFileDescriptor(path);
			} else if(source == FROM_APK){
				
				asset = context.getAssets().openFd(path);
			}
		} catch (Exception e) {
			Log.i(LOG_TAG,"AudioChek Error open file!");
			e.printStackTrace();
			return false;
		}

		if(asset == null){
			
			Log.i("AudioCheck","Not find  test audio file!");
			return false;
		}

		MediaPlayer MP = new MediaPlayer();
		Log.i(LOG_TAG,"AudioChek Create mediaplayer");

		try	{
			MP.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());	
		} catch (IllegalArgumentException e) {
			Log.i(LOG_TAG,"AudioChek Can't decode audio file!");
			e.printStackTrace();
			MP.release();
			return false;
		} catch (IllegalStateException e) {
			Log.i(LOG_TAG,"AudioChek Can't decode audio file!");
			e.printStackTrace();
			MP.release();
			return false;
		} catch (IOException e) {
			Log.i(LOG_TAG,"AudioChek Can't decode audio file!");
			e.printStackTrace();
			MP.release();
			return false;
		} finally {
			// Closes the descriptor after setDataSource, whether that call succeeded or failed.
			try {
				asset.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try	{
			MP.prepare();
			MP.start();
			MP.stop();					
		} catch (IllegalStateException e) {
			Log.i(LOG_TAG,"AudioChek Can't play audio file!");
			e.printStackTrace();
			MP.release();
			return false;
		} catch (IOException e) {
			Log.i(LOG_TAG,"AudioChek Can't play audio file!");
			e.printStackTrace();
			MP.release();
			return false;
		}
		
		MP.release();
		return true;
	}
	
	/**
	 * Parameters 4 and 5 don't touch a player; any code without a case, such as 3 or 9, returns
	 * -1.
	 */
	public int AudioGetInt(int parameter)
	{
				
		int result = -1; //если параметр не найден вернуть -1
		//если параметр относится к состоянию текущего канала
		
		switch (parameter) 
		{
			case 0: //громкость
				result = fbnPlayers[currentChannel].GetVolume();
				break;
				
			case 1: //статус				
				result = fbnPlayers[currentChannel].GetStatus();
				break;
				
			case 2: //текущая позиция
				result = fbnPlayers[currentChannel].GetPosition();
				break;

			case 4: //текущий канал
				result = currentChannel;
				break;
				
			case 5: //максимальное количество каналов
				result = MAX_CHANELS;
				break;
				
			case 8: //длина проигрыша				
				result = fbnPlayers[currentChannel].GetDuration();
				break;	
				
			case 10: //тип проигрывания
				result = fbnPlayers[currentChannel].GetTypePlayer();
				break;	
				
		}
		
		//информация от конкретного канала
		
		return result; 
	}
	
	public void AudioPause()
	{
		fbnPlayers[currentChannel].Pause();		
	}

	/**
	 * Returns 0 on success and -1 if any step throws, for example FROM_OBB when no zip opened, or
	 * an unknown source that leaves asset null.
	 */
	public int AudioPlay(String path, boolean loop, int left_right, int source) {
		try {
			AssetFileDescriptor asset = null;
			
			// Default: OBB if available, otherwise folder inside APK
			if(source == DEFAULT_SOURCE){
				if(expansionFile != null){
					asset = expansionFile.getAssetFileDescriptor(path);	
				} else {
					// APK lookups add the prefix "fbndata/", so "shot.ogg" becomes
					// "fbndata/shot.ogg"; zip lookups use the path unchanged.
					asset = _context.getAssets().openFd("fbndata/"+path);
				}
			}
			// OBB
			else if(source == FROM_OBB){
				asset = expansionFile.getAssetFileDescriptor(path);
				Log.i(LOG_TAG, "AudioPlay from OBB: "+path);
			}
			// Main folder inside APK
			else if(source == FROM_APK){
				Log.i(LOG_TAG, "AudioPlay from APK: "+path);
				asset = _context.getAssets().openFd("fbndata/"+path);			
			}			
			fbnPlayers[currentChannel].Play(asset, loop, left_right);			
			// The descriptor is closed as soon as Play returns.
			asset.close();
		} catch (Exception e) {
			Log.i(LOG_TAG,"AudioPlay is failed!");
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * продолжить воспроизведение
	 */
	public void AudioResume()
	{
		fbnPlayers[currentChannel].Resume();
	}
	
	/**
	 * Unknown parameters are ignored. A channel outside 0 to MAX_CHANELS-1, such as 20, is ignored
	 * and the current channel stays as it was.
	 */
	public void AudioSetInt(int parameter, int value)
	{	
		switch (parameter) 
		{
			case 0: //громкость
				fbnPlayers[currentChannel].SetVolume(value);
				break;
			case 2: //позиция проигрывания
				fbnPlayers[currentChannel].SetPosition(value);
				break;
				
			case 4: //текущий канал
				if (value < MAX_CHANELS && value >= 0)
					currentChannel = value;
				break;
		}				
	}

	/**
	 * The callback is stored statically, so it is shared by all channels and instances and
	 * replaces any earlier one.
	 */
	public void AudioSetOnStartedPlayback(OnStartedPlayback OStartedPlayback)
	{
		FbnMediaPlayer.startedPlayback = OStartedPlayback;
	}
	
	public void AudioSetOnStopedPlayback(OnStopedPlayback OStopedPlayback)
	{		
		FbnMediaPlayer.stopedPlayback = OStopedPlayback;
	}	
	

	/**
	 * остановить воспроизведение
	 */
	public void AudioStop()
	{
		fbnPlayers[currentChannel].Stop();
	}
}
