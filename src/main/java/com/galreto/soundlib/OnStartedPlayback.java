/*
 * Receives a channel's number once its sound has actually begun.
 */
package com.galreto.soundlib;

public interface OnStartedPlayback {
	void onStartedPlayback(int channel);
}
