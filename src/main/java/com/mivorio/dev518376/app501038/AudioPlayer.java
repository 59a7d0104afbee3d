/*
 * Declares the playback states; Paused is the only one.
 */
package com.mivorio.dev518376.app501038;

public final class AudioPlayer {
	public enum PlaybackState {
		Paused
	}
}
