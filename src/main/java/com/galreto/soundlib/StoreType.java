/*
 * Picks the source handed to AssetsManager.Init, as the tests show.
 */
package com.galreto.soundlib;

/** Where AssetsManager reads sound files: the app's assets or the main expansion zip. */
public enum StoreType {
	APK,
	OBB_ZIP
}
