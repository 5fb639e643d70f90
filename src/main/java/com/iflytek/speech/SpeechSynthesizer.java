package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.msc.tts.TtsEngine;
import com.iflytek.msc.tts.TtsSession;
import com.iflytek.msc.util.DebugLog;

import java.util.ArrayList;

/**
 * @brief 语音合成接口，提供合成控制及参数设置等接口
 */
public class SpeechSynthesizer{
	private TtsSession	session = null;

	private static SpeechSynthesizer instance = null;
	Context context = null;


	/**
	 * @fn getInstance(Context ctx,String appkey)
	 * @brief 创建SpeechSynthesizer，已创建时返回同一个对象
	 * @param ctx 安卓Context
	 * @param appkey 用户申请的AppId
	 * @return 返回SpeechSynthesizer对象
	 * @例：SpeechSynthesizer.getInstance(this, "StartParam");
	 */
	public static SpeechSynthesizer getInstance(Context ctx,String appkey)
	{
		// Only the first call's context and appkey are used. Later calls return the same object
		// and ignore their arguments.
		if(instance == null)
		{
			instance = new SpeechSynthesizer(ctx,appkey);
		}


		return instance;
	}


	static String appId = "";


	/**
	 * @fn getAppId()
	 * @brief 获取用户申请的AppId，该值为用户创建SpeechSynthesizer*时设定的appKey值
	 * @return 返回AppKey 或者设置的AppId
	 */
	public static  String getAppId(){
		return appId;

	}

	/**
	 * @fn  setParamInt(int id)
	 * @brief 设置整型参数
	 * @param id 参数值
	 * @return void
	 */
	public void setParamInt(int id ){
		SpeechConfig.setParamInt(id);
	}
	/**
	 * @fn  setParamString(String param)
	 * @brief 设置字符串参数
	 * @param param 参数值
	 * @return void
	 */
	public void setParamString(String param ){
		SpeechConfig.setParamString(param);
	}




	/**
	 * @fn setVolume(int volume)
	 * @brief 设定合成音量。
	 * @param volume 音量大小
	 */
	public void setVolume(int volume)
	{
		SpeechConfig.setVolume(volume);
	}

	/**
	 * @fn setSpeechRate(SpeechConfig.RATE speed)
	 * @brief 设定合成音频的语速
	 * @param speed 语速大小
	 * @return void
	*/
	public void setSpeechRate(SpeechConfig.RATE speed)
	{
		SpeechConfig.setSpeechRate(speed);
	}



	/**
	 * @fn setSampleRate(int sampleRate)
	 * @brief 设定合成音频的采样率。
	 * @param sampleRate 采样率
	 * @return void
	 */
	public void setSampleRate(int  sampleRate)
	{
		SpeechConfig.setSampleRate(sampleRate);
	}

	/**
	 * 设定播放的人声音色
	 */
	public void setVoiceName(String name)
	{
		SpeechConfig.setVoiceName(name);
	}

	/**
	 * Each construction overwrites the static appId and starts the init thread.
	 */
	private SpeechSynthesizer(Context context,String app_id){
		this.context = context;
		appId = app_id;
		(new SynthesizerInitThread(this)).start();
	}

	/**
	 * @fn getDownFlow(boolean clean)
	 * @brief 获取合成过程中使用的下行流量
	 * @param clean 为true时从引擎读取计数，否则返回会话记录的值
	 * @return 返回下行的数据流量大小
	 */
	public int getDownFlow(boolean clean)
	{
		// When clean is true the engine counter is read. Otherwise the static value kept by
		// TtsSession is returned.
		if(clean)
			return TtsEngine.getCounter("downflow\0");
		else
			return TtsSession.downFlow;
	}

	/**
	 * @fn getUpFlow(boolean clean)
	 * @brief 获取合成过程中使用的上行流量
	 * @param clean 为true时从引擎读取计数，否则返回会话记录的值
	 * @return 返回上行的数据流量大小
	 */
	public int getUpFlow(boolean clean)
	{
		if(clean)
			return TtsEngine.getCounter("upflow\0");
		else
			return TtsSession.upFlow;
	}



	/**
	 * @fn startSynthesis
	 * @brief 开始合成，之前的合成会被取消
	 * @param text 需要合成的文本
	 * @param params	合成参数
	 * @param listener 用来监听合成过程的listener
	 * @return boolean listener为null或启动失败时返回false
	 */
	public synchronized boolean startSynthesis(String text,String params, SynthesizerListener listener) {
		if(listener == null)
			return false;

		// The caller's listener is wrapped so that its callbacks run on the main thread.
		ListenerForwarder forwarder = new ListenerForwarder(listener);

		// Only one session is active at a time. Any running session is cancelled before it is
		// replaced.
		if(session != null)
			session.cancel();

		session = new TtsSession(context);
		session.start(text,params,forwarder);

		// This reports the engine's global started state, not only the state of this session.
		return TtsEngine.isStarted();
	}

	/**
	 * @fn destroy()
	 * @brief 取消当前合成，释放资源
	 * @return void
	 */
	public synchronized void destroy()
	{
		if(session != null)
			session.cancel();

		// The singleton stays usable after destroy, and the next startSynthesis creates a fresh
		// session.
		session = null;
	}

	/**
	 * Engine callbacks are turned into handler messages: 1 end, 2 begin, 3 audio. percent keeps
	 * the last buffer percentage seen.
	 */
	final class ListenerForwarder implements SynthesizerListener {
		SynthesizerListener lsnr = null;

		public ListenerForwarder(SynthesizerListener listener){
			lsnr = listener;
		}

		int percent = 0;

		// 消息类型：1 结束，2 开始，3 音频数据；在主线程中转发
		@Override
		public void onBegin() {
			Message.obtain(this.handler, 2, 0, 0).sendToTarget();
		}


		@Override
		public void onEnd(SpeechError error) {
			Message.obtain(this.handler, 1, error).sendToTarget();
		}

		@Override
		public void onBuffer(ArrayList<byte[]> buffer,int iPercent, int beginPos, int endPos) {
			this.percent = iPercent;

			DebugLog.log("BUFFER length = "+buffer.size()+" percent="+iPercent+" beginpos="+beginPos+" endPos="+endPos);
			// arg1 and arg2 carry beginPos and endPos and obj carries the chunk list, so the
			// percentage travels in the data bundle.
			Message msg = Message.obtain(this.handler, 3,beginPos,endPos, buffer);
			msg.getData().putInt("percent", iPercent);
			msg.sendToTarget();
		}

		/**
		 * The handler is bound to the main looper, whichever thread creates the forwarder.
		 */
		private Handler handler = new SynthesizerCallbackHandler(this, Looper.getMainLooper());
	}

	@Override
	protected void finalize() throws Throwable {
		DebugLog.log("SpeechSynthesizer finalize called");
		super.finalize();
	}
}
