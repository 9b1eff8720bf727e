/*
 * Receives a channel's number whenever Stop ends a sound there.
 */
package com.galreto.soundlib;

public interface OnStopedPlayback {
	void onStopedPlayback(int channel);
}
