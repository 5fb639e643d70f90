/*
 * Delivers upload events to a DataUploader listener's callback on the looper given at
 * construction, choosing the call by message code: 0 ends with the SpeechError in obj, 1 is
 * connected, 2 is progress read from the listener's uploadedSize and totalSize, 3 is cancel.
 * Messages are dropped while callback is null.
 */
package com.iflytek.speech;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class UploadMessageHandler extends Handler{

	final DataUploader.UploadListener listener;
	UploadMessageHandler(DataUploader.UploadListener lsnr,Looper looper){
		super(looper);
		listener = lsnr;
	}

	@Override
	public void handleMessage(Message msg) {
		if(listener.callback == null)
			return;

		switch(msg.what){
			case 0: {
				listener.callback.onEnd((SpeechError)msg.obj);
			}break;
			case 1: {
				listener.callback.onConnected();
			}break;
			case 2: {
				listener.callback.onDataUploaded(listener.uploadedSize, listener.totalSize);
			}break;
			case 3:{
				listener.callback.onCancel();
			}break;
		}
		super.handleMessage(msg);
	}
}
