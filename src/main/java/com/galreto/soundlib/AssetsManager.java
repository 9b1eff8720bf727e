/*
 * Keeps static state that hands out audio file descriptors, taken either from an APK expansion zip
 * or from the APK's bundled assets, depending on the store type given to Init. Init must run
 * before getAsfdByName, because the lookup uses whichever source Init opened. mountObb works
 * separately: it asks the system StorageManager to mount the main OBB file and sets mountedObb
 * once the listener reports MOUNTED. getAsfdByName never reads that flag.
 */
package com.galreto.soundlib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.IOException;

public class AssetsManager {

	public static final String LOG_TAG_ = "five-bn:AssetsManager";
	private static AssetManager _am;
	public static boolean mountedObb;
	public static int _obbVersion;
	public static StoreType _storeType;
	private static ZipResourceFile _expansionFile;

	/**
	 * Only the source that matches the store type is opened; the other field keeps its earlier
	 * value. If opening the zip throws, the trace is printed and _expansionFile is left as it was.
	 */
	public static void Init(Context context, StoreType storeType, int obbVersion) {

		_obbVersion = obbVersion;
		_storeType = storeType;
		if(_storeType == StoreType.OBB_ZIP){
			try {
				_expansionFile = APKExpansionSupport.getAPKExpansionZipFile(context, _obbVersion, 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			_am = context.getAssets();
		}
	}

	/**
	 * Any exception is caught and null is returned, including an unknown name or calling this
	 * before Init.
	 */
	public static AssetFileDescriptor getAsfdByName(String fileName){

		AssetFileDescriptor asfd = null;
		try {
			if(_storeType == StoreType.OBB_ZIP){

				asfd = _expansionFile.getAssetFileDescriptor(fileName);
			} else {

				asfd = _am.openFd(fileName);
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		return asfd;
	}
	
	public static void mountObb(Context context, int obbVersion){
		
		// For version 3 and package p this builds <external storage>/Android/obb/p/main.3.p.obb.
		String _expansionFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + 
                "/Android/obb/" + context.getPackageName() +
                "/main." + obbVersion + "." + context.getPackageName() + ".obb";
		
		StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		Log.d(LOG_TAG_, "mountObb rawPath: " + _expansionFilePath);
		if(mStorageManager != null){
			// Mounting is asynchronous, so mountedObb becomes true only later in this callback;
			// nothing here sets it back to false.
			mStorageManager.mountObb(_expansionFilePath, null, new OnObbStateChangeListener(){
				@Override
				public void onObbStateChange(String path, int state) {
					super.onObbStateChange(path, state);
					Log.d(LOG_TAG_, "mountObb onObbStateChange state: " + state);
					
					if(state == MOUNTED){
						
						Log.d(LOG_TAG_, "mountObb onObbStateChange - OBB_ZIP mount: successfully mounted");
						AssetsManager.mountedObb = true;
					}
				}
			});
		}
		
	}
}
