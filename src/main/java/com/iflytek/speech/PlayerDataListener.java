/*
 * Feeds synthesized audio chunks into a SynthesizerPlayer and starts playback once enough audio is
 * buffered. Each chunk's progress goes to the player's listener first, then the data is written to
 * the shared audio buffer. onEnd forwards only non-null errors, stopping playback in that case,
 * and saves the log either way.
 */
package com.iflytek.speech;

import com.iflytek.msc.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;

class PlayerDataListener implements SynthesizerListener {

	final SynthesizerPlayer player;

	PlayerDataListener(SynthesizerPlayer instance){
		player = instance;
	}
	@Override
	public void onBegin() {

	}

	@Override
	public void onBuffer(ArrayList<byte[]> buffer,int iPercent, int beginPos, int endPos) {

		if(player.listener != null)
		{
			player.listener.onBufferPercent(iPercent, beginPos, endPos);
		}

		try {

			LogUtil.log("pcm data arrived:","percent="+iPercent+",text begindex="+beginPos+",endindex"+endPos);
			player.audioBuffer.write(buffer, iPercent, beginPos, endPos);

			if(!player.playStarted)
			{
				// playStarted is set before play() so later chunks only append; playback begins on
				// the first chunk after which isReady accepts bufferThreshold.
				if(player.audioBuffer.isReady(player.bufferThreshold))
				{
					player.playStarted = true;
					player.audioPlayer.play(player.audioBuffer, player.streamType);
					if(player.listener != null)
						player.listener.onPlayBegin();
				}
			}
		} catch (IOException e) {
			// A failed write ends the session with an error through onEnd and then cancels the
			// player; the cancel runs even when no listener is set.
			e.printStackTrace();
			this.onEnd(new SpeechError(14, 30000));
			player.cancel();
		}
	}
	@Override
	public void onEnd(SpeechError error) {

		if(player.listener != null && error != null)
		{
			player.listener.onEnd(error);
			player.audioPlayer.stop();
		}

		LogUtil.saveLog(player.context,"tts_");

	}
}
