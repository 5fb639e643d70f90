/*
 * Relays playback state changes from the audio player to the SynthesizerPlayer's listener and does
 * nothing when no listener is set. Completion is reported as onEnd with a null error. An error is
 * reported through onEnd, after which the audio player is stopped and the synthesizer destroyed,
 * each only if present.
 */
package com.iflytek.speech;

import com.iflytek.audio.player.PlayStateListener;

class PlayerEventListener implements PlayStateListener {

	final SynthesizerPlayer player;

	PlayerEventListener(SynthesizerPlayer instance){
		player = instance;
	}

	@Override
	public void onPaused() {
		if(player.listener != null)
			player.listener.onPlayPaused();

	}
	@Override
	public void onResumed() {
		if(player.listener != null)
			player.listener.onPlayResumed();
	}
	@Override
	public void onError(SpeechError error) {
		if(player.listener != null)
		{
			player.listener.onEnd(error);
			if(player.audioPlayer != null)
				player.audioPlayer.stop();
			if(player.synthesizer != null)
				player.synthesizer.destroy();
		}
	}
	@Override
	public void onCompleted() {
		if(player.listener != null)
		{
			player.listener.onEnd(null);
		}

	}
	@Override
	public void onPercent(int percent, int beginPos, int endPos) {
		if(player.listener != null)
		{
			player.listener.onPlayPercent(percent, beginPos, endPos);
		}


	}
}
