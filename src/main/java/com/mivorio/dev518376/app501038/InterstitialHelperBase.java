/*
 * Static state shared with interstitial handling: a paused flag, the current audio item, a local
 * broadcast manager and a receiver for audio playback broadcasts. The receiver parses the playback
 * state sent with a matching broadcast. On Paused, it stores the audio item carried by the intent
 * only while pausedFlag is set, then clears the flag, so one pause is captured each time the flag
 * is set.
 */
package com.mivorio.dev518376.app501038;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev518376.app501038.AudioPlayer.PlaybackState;

public abstract class InterstitialHelperBase {

    static boolean pausedFlag;

    static AudioItem currentAudioItem;

	static LocalBroadcastManager localBroadcastManager;

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                String extra = intent.getStringExtra("");
                switch (PlaybackState.valueOf(extra)) {
                case Paused:
                    if (pausedFlag) {
                        currentAudioItem = intent.getParcelableExtra("");
                        pausedFlag = false;
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

	static AudioServiceReceiver audioServiceReceiver;

}
