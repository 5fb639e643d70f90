/*
 * Keeps a TCP link to port 3081 of a given host and exchanges text messages framed by a 4-byte
 * big-endian length. A read thread reconnects whenever the socket is unconnected or closed,
 * retrying every second, and posts each received message to a handler on the creating thread,
 * which calls the listener. A write thread runs its own Looper whose handler frames and writes
 * queued strings. Every 5 seconds a test command is sent to keep the link alive. Read failures and
 * a dead socket at write time post one pending error message. release() ends both threads' loops
 * and detaches the listener.
 */
package com.iflytek.vaf.mobie;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

public class CommunicationUnit {
	/**
	 * MSGR_SEND goes to the write thread's handler; MSGL_RECV and MSGL_ERROR go to mMainHandle.
	 */
	private static final int MSGR_SEND = 1;
	private static final int MSGL_RECV = 2;
	private static final int MSGL_ERROR =3;
	
	
	/**
	 * Set by the write thread once its Looper is prepared; volatile so sendMsg and release on
	 * other threads see it.
	 */
	private volatile Handler mWriteHandle = null;

	ICommunicationUnitListener mListener = null;
	
	private Socket	mSocket = new Socket();
	
	/**
	 * Created without a looper argument, so it binds to the thread that constructs this object,
	 * which must have a Looper; all listener callbacks run there.
	 */
	private Handler	mMainHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
						case MSGL_RECV:{
							if(mListener != null)
								mListener.onMsgRecv(msg.obj.toString()); 
						}break;
						case MSGL_ERROR:{
							if(mListener != null)
							{
								mListener.onErr("连接丢失");
								
							}
							// Clears any further queued error messages so that a burst of failures
							// reaches the listener once.
							mMainHandle.removeMessages(MSGL_ERROR);
						}break;
						default:{
							super.handleMessage(msg);
						}break;
			}
		}
	};
	
	private volatile boolean	isExited = false;
	
	/**
	 * Owns the connection: each pass either reconnects or blocks reading one framed message; it
	 * exits once isExited is set and then closes the socket.
	 */
	private Thread	mSocketreadThread = new Thread(new Runnable() {
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			
			while(isExited == false)
			{
				if(mSocket.isConnected() == false || mSocket.isClosed() == true)
				{
					// 未连接时重建socket并重新连接
					synchronized(socketAddress)
					{
						try
						{
							// A never-connected socket is closed and replaced, while a connected
							// but closed one is only replaced, since a closed Socket cannot be
							// reused; each new socket gets the 15-second read timeout.
							if(mSocket.isConnected() == false)
							{
								mSocket.close();
								mSocket = new Socket();
								mSocket.setSoTimeout(15000);
							}
							else if(mSocket.isClosed() == true)
							{
								mSocket = new Socket();
								mSocket.setSoTimeout(15000);
								
							}
							
							// Connect waits up to 4 seconds; failures are only printed and the
							// loop retries after the 1-second sleep below.
							if(mSocket.isConnected() == false)
								mSocket.connect(socketAddress, 4000);
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				else
				{
					try {
						InputStream is = mSocket.getInputStream();
						
						//读取一条消息
						String str = readOneData(is);
						// An empty string means the stream ended or a zero-length message arrived,
						// so the socket is closed and the next pass reconnects.
						if(str.length() != 0)
						{
							Message  lmsg = mMainHandle.obtainMessage(MSGL_RECV);
							lmsg.obj = str;
							mMainHandle.sendMessage(lmsg);
						}
						else
						{
							mSocket.close();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						// Any read error, including the 15-second read timeout, replaces a pending
						// error message with a single new one, then closes the socket so the next
						// pass reconnects.
						mMainHandle.removeMessages(MSGL_ERROR);
						mMainHandle.sendEmptyMessage(MSGL_ERROR);
						try {
							mSocket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						continue;
					}
				}
			}
			
			if(mSocket != null)
			{
				try {
					mSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	});
	
	/**
	 * Runs a Looper so writes happen on one thread in the order sendMsg queued them.
	 */
	private Thread	mSocketwriteThread = new Thread(new Runnable()
	{
		@Override
		public void run() {
			try {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			
			Looper.prepare();
			
			mWriteHandle = new Handler(){
				
				@Override
				public void handleMessage(Message msg) {

					Log.d("MobieCommunicationUnit","========> mSocketwriteThread handleMessage"+Thread.currentThread().getId());
					try { 
						if(mSocket.isConnected() == false || mSocket.isClosed() == true)
						{
							mMainHandle.removeMessages(MSGL_ERROR);
							mMainHandle.sendEmptyMessage(MSGL_ERROR);
							mWriteHandle.removeMessages(MSGR_SEND);
							
						}
						OutputStream os = mSocket.getOutputStream();
						String msgcontent = (String)msg.obj;
						
						byte[] contentdatas = msgcontent.getBytes();
						// Frame is the 4-byte big-endian length of the platform-default-encoded
						// bytes followed by the bytes; "{cmd:test}" is 10 bytes, so 00 00 00 0A
						// precedes it.
						byte[] contentlen = intToByteArray(contentdatas.length);
						
						os.write(contentlen);
						os.write(contentdatas);
						os.flush();
						
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					
					Log.d("MobieCommunicationUnit","<======== mSocketwriteThread handleMessage");
				}
				
				
			};
			// release()已先执行时，不再进入消息循环
			if (isExited)
				Looper.myLooper().quit();
			
			// Blocks here dispatching send messages until this looper is quit.
			Looper.loop();
			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	});
	
	
	/**
	 * Keep-alive that sends a test command and reschedules itself every 5 seconds on mMainHandle
	 * until release removes it.
	 */
	private Runnable runCheck = new Runnable()
	{

		@Override
		public void run() {

			sendMsg("{cmd:test}");
			mMainHandle.postDelayed(this, 5000);
		}
		
	};

	SocketAddress socketAddress;
	
	/**
	 * Reads one frame, a 4-byte length then that many bytes, looping because read may return fewer
	 * bytes than asked; returns "" if the stream ends mid-frame.
	 */
	private String readOneData(InputStream is) throws IOException
	{
		byte[] datas = new byte[4]; 
		int readCount = 0;
		
		//读取长度
		while(readCount != 4)
		{
			int len = is.read(datas, readCount, 4-readCount);
			if(len == -1)
				return "";
			
			readCount +=len;
		}
		
		long contentLen = unsigned4BytesToInt(datas,0);
		// The content is gathered into a byte array, so larger lengths are rejected; a header of
		// FF FF FF FF gives 4294967295 and throws.
		if(contentLen > Integer.MAX_VALUE - 8)
			throw new IOException("invalid message length: " + contentLen);
		
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// The chunk buffer is capped at 8192 bytes, so a 20000-byte message needs at least three
		// reads; a zero length gives an empty array, skips the loop and returns "".
		datas = new byte[(int) Math.min(contentLen, 8192)];
		
		//读取内容
		long remaining = contentLen;
		while(remaining > 0)
		{
			int len = is.read(datas, 0, (int) Math.min(remaining, datas.length));
			if(len == -1)
				return "";
			
			content.write(datas, 0, len);
			remaining -= len;
		}
		
		 
		return new String(content.toByteArray());
		
	}
	
    /**
     * Decodes 4 big-endian bytes at pos as an unsigned value; masking each byte with 0xFF stops
     * sign extension, so 00 00 01 02 gives 258.
     */
    public static long unsigned4BytesToInt(byte[] buf, int pos) {
        int firstByte = 0x000000FF & buf[pos];
        int secondByte = 0x000000FF & buf[pos + 1];
        int thirdByte = 0x000000FF & buf[pos + 2];
        int fourthByte = 0x000000FF & buf[pos + 3];
        // The int goes negative when the top byte is 0x80 or more, and the final mask with
        // 0xFFFFFFFFL restores the unsigned value, so FF 00 00 00 gives 4278190080.
        return ((long) (firstByte << 24 | secondByte << 16 | thirdByte << 8 | fourthByte)) & 0xFFFFFFFFL;
    }
	
	 /**
	  * Encodes s as 4 big-endian bytes, most significant first; 258 becomes 00 00 01 02.
	  */
	 public static byte[] intToByteArray(int s)
	 {
		 byte[] targets = new byte[4];
		 for (int i = 0; i < 4; i++) {
			 int offset = (targets.length - 1 - i) * 8;
			 targets[i] = (byte) ((s >>> offset) & 0xff);
		 }
		 return targets;
	}
	
	 
	/**
	 * Starts both threads and the keep-alive at once while the read thread connects in the
	 * background, so sends handled before the link is up are not delivered and the listener gets
	 * an error.
	 */
	public CommunicationUnit(String ip,ICommunicationUnitListener lsn)
	{
		// Must be assigned before the threads start, because the read thread synchronizes on it.
		socketAddress = new InetSocketAddress(ip, 3081);
		
		try {
			mSocket.setSoTimeout(15000);//15s timeout
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		mListener = lsn;
		mSocketwriteThread.setPriority(Thread.MAX_PRIORITY);
		//start read thread
		mSocketreadThread.start();
		
		//start write thread
		mSocketwriteThread.start();
		
		//check timer
		mMainHandle.postDelayed(runCheck, 5000);
	}
	
	@Override
	protected void finalize() throws Throwable {
		Log.d("MobieCommunicationUnit","finalize()");
		super.finalize();
	}
	
	interface ICommunicationUnitListener
	{
		void onErr(String errinfo);
		void onMsgRecv(String cmd);
	}
	
	
	/**
	 * Queues msg for the write thread; it is dropped if that thread's handler does not exist yet.
	 */
	void sendMsg(String msg)
	{
		if(mWriteHandle != null)
		{
			Message rmsg = mWriteHandle.obtainMessage(MSGR_SEND);
			rmsg.obj = msg;
			mWriteHandle.sendMessage(rmsg);
			Log.d("MobieCommunicationUnit","sendMsg"+msg);
		}
	}
	
	/**
	 * Ends both loops, clears queued messages and the keep-alive, and detaches the listener; the
	 * read thread stops only after its current blocking read or connect returns, and then closes
	 * the socket.
	 */
	public void release()
	{
		//结束socket线程
		isExited = true;
		
		//结束写线程（写线程尚未建好handler时，由它自己退出）
		if (mWriteHandle != null)
			mWriteHandle.getLooper().quit();
		
		
		mMainHandle.removeMessages(MSGL_ERROR);
		mMainHandle.removeMessages(MSGL_RECV);
		if (mWriteHandle != null)
			mWriteHandle.removeMessages(MSGR_SEND);
		mMainHandle.removeCallbacks(runCheck);
		mListener = null;
	}
}
