/*
 * Runs a phone-side voice recognition session that is coordinated with a TV through a
 * CommunicationUnit, with every JSON message going through proxy. init sends "init" every 3
 * seconds until the TV replies with manifest, version and device id; that reply builds the
 * SpeechRecognizer. start only sends a "start" command, and listening begins when the TV echoes
 * "start" with the current talk id. Recognizer callbacks report volume, recognizing, results and
 * errors to the registered IVAFRecListener and also to the TV. Results are XML parsed by
 * ReadDocument, taken either from the recognizer text or from an HTTP NLP request. All state lives
 * in shared static fields, so init must come before start, and start before commitRec or
 * doCandidate.
 */
package com.iflytek.vaf.mobie;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;

import com.iflytek.resource.MscSetting;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechRecognizer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RemoteVAF {

	/**
	 * Codes passed to IVAFRecListener.onError; the onEnd error path also sends them to the TV as
	 * "errcode".
	 */
	public static final int VAF_REC_ERROR_NET = 1;
	public static final int VAF_REC_ERROR_SERVER = 2;
	public static final int VAF_REC_NO_SPEAK = 3;
	public static final int VAF_REC_NO_UNDERSTAND = 4;
    public static final int VAF_REC_NOT_CONNECT_TV = 5;

	/**
	 * Its callbacks are called from start, from the recognizer listener and from the TV message
	 * listener; start is the only place that replaces gLsn.
	 */
	public static interface IVAFRecListener {
    /**
    * 错误回调
    * 
    * @param errcode 错误码
    * @param expdes  错误信息
    */
    public void onError(int errcode, String expdes);
		
    /**
    * 开始录音
    * 
    */
    public void onRec();
		
	/**
	 * 录音结束
	 * 
	 */
	public void onRecognizing();	
		
    /**
    * 录音音量
    * 
    * @param nVal 音量
    */
    public void onVolume(int nVal);
		
    /**
     * 识别结束
     * 
     */
    public void onEnd();	
		
    /**
    * 识别结果
    * 
    * @param oRes 识别结果
    */
    public void onResult(IVAFRecResult oRes);

    
    /**
     * Called when the TV sends cancel or select, and when the only parsed action is marked both
     * quiet and close; in each of these cases onEnd follows.
     */
    public void onDone();
	}
	
	

	/**
	 * 
	 * 结果接口
	 *
	 */
	public static interface IVAFRecResult {
	/**
	* 获取显示文本
	* 
	* @return String 显示文本
	*/
	public String getDisplayText();
		
	/**
	* 获取候选个数
	* 
	* @return int 候选个数
	*/
	public int getCandidateCount();
		
	/**
	* 获取候选
	* 
	* @param nIndex 候选索引
	* @return IVAFCandidateInfo 候选信息
	*/
	public IVAFCandidateInfo getCandidate(int nIndex);
	}

	
	
	
	/**
	 * 
	 * 候选项接口
	 */
	public static interface IVAFCandidateInfo { //candidate
	/**
	* 获取显示文本
	* 
	* @return String 显示文本
	*/
	public String getDisplayText();
	}
	
	/**
	 * gIsTVControl and gShouldTVShow are copied from the start arguments and sent as startrec and
	 * showview; gTalkid tags a session so that TV messages with another talkid are dropped.
	 */
	private static boolean gIsTVControl = true;
	private static IVAFRecListener gLsn = null; //监听器
	private static int gTalkid = 0;   //通话索引
	private static boolean gShouldTVShow = true;
	
	/**
	 * 开始录音
	 * 
	 * @param lsn     回调
	 * @param isTvStartrec   是否电视控制录音
	 * @param showtv 是否在电视上显示
	 */
    public static void start(final IVAFRecListener lsn, boolean isTvStartrec, boolean showtv) {	
    	// The listener is stored before the init check, so the not-connected error in the next
    	// branch goes to the new listener.
    	gLsn = lsn;
    	
          // gbIsInited only becomes true after the TV answers "init", so until then start only
          // reports the error and sends nothing.
          if (!gbIsInited) {
            	gLsn.onError(VAF_REC_NOT_CONNECT_TV, "未连上电视");	                 	
        } else {
        	// The talk id is incremented here and again below, so each start advances it by two
        	// (for example 0 to 2); the TV must echo the final value.
        	gTalkid ++;
        	gIsTVControl = isTvStartrec;
        	gShouldTVShow = showtv;
            	
            	m_bIsRecing = true;
            	gbIsCommit = false;
            	gTalkid ++;
            	
            	// Cleared so that the fallback error reporting in onEnd only reflects a status
            	// parsed during this session.
            	m_VacResStatus = null;
            	m_VacResRawText = null;
            	
            	JSONObject json = new JSONObject();
            	try {
    				json.put("cmd", "start");
    				json.put("talkid", gTalkid);
    				json.put("devid", "test");
    				json.put("startrec", gIsTVControl);
    				json.put("showview", gShouldTVShow);
    				// Listening does not begin here; it begins in onMsgRecv once the TV replies
    				// "start" with the same talkid.
    				proxy.sendMsg(json.toString());
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
        }
    }

	/**
	 * 取消录音请求
	 * 
	 */
	public static void cancel() {
    	// The flags are cleared even when not initialised, so later recognizer callbacks, which
    	// all check m_bIsRecing, are ignored.
    	m_bIsRecing = false;
    	gbIsCommit = false;
        if (gbIsInited) {
            mRecognizer.cancel();
        	JSONObject json = new JSONObject();        	
        	try {
        		json.put("cmd", "cancel");
				proxy.sendMsg(json.toString());
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }

	/**
	 * 初始化
	 * 
	 * @param cntxt 上下文
	 * @param ip TV的IP地址
	 */
    public static void init(Context cntxt, String ip) {
    	// Kept so that the TV's init reply can later create the recognizer with this context.
    	gContxt = cntxt;
    	if (proxy != null) {
    		proxy.release();
    	}
    	// Reset so that start reports not-connected until the new TV endpoint answers init.
    	gbIsInited = false;
    	proxy = new CommunicationUnit(ip, lsn);
    	// gInitRun sends "init" and reschedules itself every 3000 ms until the init reply removes
    	// it.
    	gHandler.post(gInitRun);
    }

	/**
	 * 提交录音请求
	 */
	public static void commitRec() {
    	// gbIsCommit makes committing one-shot per session; onEndOfSpeech also sets it. If
    	// commitRec runs before the TV echoes "start", the flag stays true and the start handler
    	// stops listening 500 ms after starting.
    	if (gbIsInited && !gbIsCommit) {
    		gbIsCommit = true;
    		mRecognizer.stopListening();
        	Log.d("RemoteVAF", "commitRec mRecognizer.stopListening()");

    		JSONObject json = new JSONObject();
        	try {
        		// Unlike the "onReging" sent from onEndOfSpeech, this message carries no talkid.
        		json.put("cmd", "onReging");
				proxy.sendMsg(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
    private static boolean gbIsInited = false;
    private static String m_VacResRawText = null;
    private static SpeechRecognizer mRecognizer = null;
    private static Context gContxt = null;
    private static boolean gbIsCommit = false;
    
    
    /**
     * Ends the local session before the TV confirms it. Because m_bIsRecing is now false, a later
     * "select" message from the TV is dropped by the session check in onMsgRecv.
     */
    public static void doCandidate(int nIndex) {
    	m_bIsRecing = false;
        gLsn.onEnd();
        JSONObject json = new JSONObject();
    	try {
			json.put("cmd", "select");
			json.put("index", nIndex);
			proxy.sendMsg(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    
    /**
     * Written by onResults and read by onEnd; null means no usable NLP result was found.
     */
    private static RecResult m_oRecResult = null;
    private static boolean m_bIsRecing = false;
    
    /**
     * Set together with m_VacResRawText by ReadDocument when the root status is non-zero; onEnd
     * then reports them as the error.
     */
    private static String m_VacResStatus = null;
    
    /**
     * Sends the recognized text to the manifest's REC.NLP URL with the talk id appended (talk id 2
     * gives "...?id=2"). It returns null on a non-200 response or on any exception. On success the
     * raw response is also forwarded to the TV as NLP2.
     */
    private static RecResult findNLPFromServer(String sResult)
    {
    	RecResult rcRet = null;
    	String url = Manifest.getJSONObject("REC").getString("NLP");
    	url += "?id=" + gTalkid;
    	
    	HttpURLConnection conn = null;
    	
    	try {
    		conn = (HttpURLConnection) new URL(url).openConnection();
    		conn.setDefaultUseCaches(false);
    		conn.setDoOutput(true);
    		conn.setDoInput(true);  
            byte[] data = sResult.getBytes("UTF-8");
            // The fixed length must be set before getOutputStream opens the body stream.
            conn.setFixedLengthStreamingMode(data.length);   	
    		conn.setRequestMethod("GET");	
        	conn.setRequestProperty("Content-type","text/nlp"); 
            conn.setConnectTimeout(4000);
            conn.setReadTimeout(4000);
            
            // The client is only used to read its default User-Agent, which UserAgent.extend then
            // decorates.
            HttpClient httpClient = new DefaultHttpClient();
            String userAgent = HttpProtocolParams.getUserAgent(httpClient.getParams()); 
            String ua = UserAgent.extend(userAgent);
            
    		conn.setRequestProperty("User-Agent", ua); 
    		
    		OutputStream os = conn.getOutputStream();
    		os.write(data);
    		os.flush();
            	
    		int respcode = conn.getResponseCode();
            if (respcode != 200) {
            	return null;
            }
            
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder builder = factory.newDocumentBuilder();
    	    
    		BufferedReader in = new BufferedReader(
					new InputStreamReader(conn.getInputStream()));
    		String inStr=null;
    		StringBuilder total = new StringBuilder();
    		while ((inStr = in.readLine())!=null){
    			// Lines are rejoined with "\n", so the parser and the TV both get the text line by
    			// line.
    			total.append(inStr+"\n");
    		}     		
    		Log.d("RemoteVAF",total.toString());
    		org.w3c.dom.Document dom = builder.parse(new InputSource(new StringReader(total.toString())));
	
            JSONObject json = new JSONObject();
    		
    		// ReadDocument may return null and record an error status; the response is still
    		// forwarded to the TV.
    		rcRet = ReadDocument(dom);
            
        	try {
    			json.put("cmd", "onResult");
    			json.put("talkid", gTalkid);
    			json.put("NLP2", total.toString());
        	
    			proxy.sendMsg(json.toString());
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		
    	} catch(Exception e) {
    		e.printStackTrace();
    	} finally {   		
    		// Runs on every exit, including the early return on a non-200 response.
    		if (conn != null) {
    			conn.disconnect();
    		}  		
    	
    	}      	
    	return rcRet;
    }
 
    
    /**
     * Treats the recognizer text as XML and uses it only when the root element name matches the
     * fixed tag, ignoring case. Plain text fails to parse, the exception is caught and null is
     * returned, so onResults falls back to the server lookup.
     */
    private static RecResult findNLPInResult(String sResult)
    {
    	RecResult rcRet = null;
    	try {
    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder builder = factory.newDocumentBuilder();
    		org.w3c.dom.Document dom = builder.parse(new InputSource(new StringReader(sResult)));
    		Element root = dom.getDocumentElement();	
    		if (root.getNodeName().equalsIgnoreCase("NLP16035331532")) {
    			JSONObject json = new JSONObject();
    		
    			try {
    				json.put("cmd", "onResult");
    				json.put("talkid", gTalkid);
    				json.put("NLP2", sResult);
    			
    				proxy.sendMsg(json.toString());
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			
    			rcRet = ReadDocument(dom);
    		}
    		    		
    	}catch(Exception e) {
    		e.printStackTrace();    		
    	}
    	return rcRet;
    }
    /**
     * Every callback checks m_bIsRecing, so callbacks arriving after cancel, an error or a
     * selection do nothing.
     */
    private static RecognizerListener mRecoListener = new RecognizerListener() {
    	public void onBufferReceived(byte[] buffer, int vol) {
        	if (m_bIsRecing) {
        		JSONObject json = new JSONObject();
        	
        		try {
        			json.put("cmd", "onVolume");
        			json.put("talkid", gTalkid);
        			json.put("vol", vol);
				
        			proxy.sendMsg(json.toString());
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        		if (gLsn != null) {
        			gLsn.onVolume(vol);
        		}
        	}
    	}
    
       	public void onEndOfSpeech() {
        	if (m_bIsRecing) {
        		// Marks the session committed, so a later commitRec does not stop the recognizer a
        		// second time.
        		gbIsCommit = true;
        		JSONObject json = new JSONObject();
        	
        		try {
        			json.put("cmd", "onReging");
        			json.put("talkid", gTalkid);        	
				
        			proxy.sendMsg(json.toString());
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
			
        		if (gLsn != null) {
        			gLsn.onRecognizing();
        		}
        	}
    	} 
    
    	// Only the first result's text is used, and an empty list still triggers a server lookup
    	// with an empty body. The result is only stored here; onEnd delivers it. isLast is only
    	// logged.
    	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {    		
    		Log.d("RemoteVAF", "----->recogin onResults "+m_bIsRecing+" isLast:"+isLast);
			if (m_bIsRecing) {
				m_oRecResult = null;
			
				Log.d("RemoteVAF", "----->recogin onResults results size "+results.size());
				if (results.size() > 0) {
					String sText = results.get(0).text;				
					m_oRecResult = findNLPInResult(sText);
					if (m_oRecResult == null ){
						m_oRecResult = findNLPFromServer(sText);
					}				
				} else {
					m_oRecResult = findNLPFromServer("");
				}
				
	    		Log.d("RemoteVAF", "<-----recogin onResults ");
			} 		 	    	
    	}
    	
    	public void onBeginOfSpeech() {};
    	public void onCancel() {};
    	// On error, codes are mapped as follows: 10201 to 10299 and the listed codes become
    	// VAF_REC_ERROR_NET, the second list becomes VAF_REC_ERROR_SERVER with "1", 10118 becomes
    	// VAF_REC_NO_SPEAK, and anything else becomes VAF_REC_ERROR_SERVER with "1". For example,
    	// 10250 becomes VAF_REC_ERROR_NET.
    	public void onEnd(SpeechError error) {
    		Log.d("LocalTalk", "----->recogin onEnd ");
    		
        	if (m_bIsRecing) {
        		if (error != null) {
		    		Log.d("RemoteVAF", "recogin onEnd error "+error.getErrorDesc());
		        	int errcode=0;
		        	String errdes = "";
	
		        	if (error.getErrorCode() > 10200 && error.getErrorCode() < 10300
		        		|| error.getErrorCode() == 12404 || error.getErrorCode() == 10110
		        		|| error.getErrorCode() == 20001 || error.getErrorCode() == 20002 
		        		|| error.getErrorCode() == 20006 || error.getErrorCode() == 10114) {
		        		errcode = VAF_REC_ERROR_NET;
		        		gLsn.onError(VAF_REC_ERROR_NET, null);
		        	} else if (error.getErrorCode() == 10129 || error.getErrorCode() == 20019 
		        			|| error.getErrorCode() == 20008 || error.getErrorCode() == 20009) {
		        		errcode = VAF_REC_ERROR_SERVER;
		        		errdes = "1";
		        		gLsn.onError(VAF_REC_ERROR_SERVER, errdes);
		        	}  else if (error.getErrorCode() == 10118){
		        		errcode = VAF_REC_NO_SPEAK;
		        		gLsn.onError(VAF_REC_NO_SPEAK, null);
		        		
		        	} else {
		        		errcode = VAF_REC_ERROR_SERVER;
		        		errdes = "1";
		        		gLsn.onError(VAF_REC_ERROR_SERVER, errdes);
		        	}
		 		
		        	// The same code and description go to the TV; errdes stays "" for the network
		        	// and no-speech cases.
		        	JSONObject json = new JSONObject();
        			try {				
        				json.put("cmd", "onError");
        				json.put("talkid", gTalkid);
        				json.put("errcode", errcode);	
        				json.put("errdes", errdes);	
        			
        				proxy.sendMsg(json.toString());
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}        		
            
        			m_bIsRecing = false;
        			gLsn.onEnd();
        		} else {
        			try{
        				// Any action count other than one delivers the whole result through
        				// onResult without ending the session. A single action only triggers
        				// onDone and onEnd when it is both quiet and close.
        				if ( m_oRecResult != null) {
        					if (m_oRecResult.m_lList.size() == 1) {
		        				if (m_oRecResult.m_lList.get(0).IsQuite() && m_oRecResult.m_lList.get(0).IsClose()) {
		        					
		        					gLsn.onDone();
			                		    	            
		                			m_bIsRecing = false;
		                			gLsn.onEnd();
		                		
		        				}
		        			} else {
		        				gLsn.onResult(m_oRecResult);       	    	        			      	        						
		        			}       			
        				}else{     					
        					// With no parsed result, an empty status gives error "2" both locally
        					// and to the TV. Otherwise the stored status is parsed as an int and
        					// passed locally as the error code, with the root text as the
        					// description.
        					if (m_VacResStatus == null || "".equals(m_VacResStatus)) {
        						gLsn.onError(VAF_REC_ERROR_SERVER, "2");
        						
					        	JSONObject json = new JSONObject();
	        	        		try {				
	        	        			json.put("cmd", "onError");
	        	        			json.put("talkid", gTalkid);
	        	        			json.put("errcode", VAF_REC_ERROR_SERVER);	
	        	        			json.put("errdes", "2");	
			        			
	        	        			proxy.sendMsg(json.toString());
			        			} catch (JSONException e) {
			        				e.printStackTrace();
			        			}
        					} else {
        						gLsn.onError(Integer.parseInt(m_VacResStatus), m_VacResRawText);
        					}
	                		    	            
                			m_bIsRecing = false;
                			gLsn.onEnd();
        				}
        			}catch(Exception e) {
        				e.printStackTrace();
        			}
        		}
        		Log.d("RemoteVAF", "<-----recogin onEnd");	
        	}//if (m_bIsRecing) {    		
    	}
    	 	    		
    };

    
    /**
     * Handles messages from the TV: "init" is processed at any time, while start, cancel and
     * select only act during a session whose talkid matches.
     */
    static CommunicationUnit.ICommunicationUnitListener lsn = new CommunicationUnit.ICommunicationUnitListener() {
		
		@Override
		public void onMsgRecv(String msg) {
        	Log.d("RemoteVAF", "===========>onMsgRecv msg:"+msg);     		
			try {
				JSONObject json = new JSONObject(msg);
				String cmd = json.optString("cmd");
				int talkid = json.optInt("talkid");
				
				if (cmd.equals("init")) {
					Manifest.load(json.optString("manifest"));
					Version.load(json.optString("version"));
					DeviceID.load(json.optString("deviceid"));	
					
					// Stops the init resend loop that was started by init.
					gHandler.removeCallbacks(gInitRun);
					
		    		// Recognizer parameters are REC.INIT plus ",dvc=<short id>"; if INIT is empty,
		    		// the result is just "dvc=<short id>".
		    		String para = Manifest.getJSONObject("REC").getString("INIT");
		    		if (para.length() > 0) {
		    			para += ",";
		    		}
		    		para += "dvc=" + DeviceID.getShort();
		    		
		    		mRecognizer = SpeechRecognizer.createRecognizer(gContxt, para);
		    		
		    		SpeechConfig.RATE rate ;
		    		// Rates other than 8000, 11025 and 22050, such as 44100, fall back to 16k.
		    		switch(Manifest.getJSONObject("REC").getInt("RATE")){
		    		case 8000:
		    			rate = SpeechConfig.RATE.rate8k;
		    			break;
		    		case 11025:
		    			rate = SpeechConfig.RATE.rate11k;
		    			break;
		    		case 22050:
		    			rate = SpeechConfig.RATE.rate22k;
		    			break;
		    		case 16000:
		    		default:
		    			rate = SpeechConfig.RATE.rate16k;
		    			break;
		    		}
		    		mRecognizer.setSampleRate(rate);
		    		MscSetting.setShowLog(false);
		    		MscSetting.setCheckNetwork(true);
		    		
					gbIsInited = true;
				}
				
				// optInt returns 0 when talkid is missing, so such messages are dropped unless
				// gTalkid is still 0.
				if (!m_bIsRecing || talkid != gTalkid) { return;}
				
				if (cmd.equals("start")) {
			    	if (!m_bIsRecing) {
			    		return;
			    	}
			    	
		    		// The parameters are REC.PARA plus ",vitvid=<talkid>", plus each bundle entry
		    		// whose key starts with "NLP-", with the prefix stripped; for example, key
		    		// "NLP-city" with value "x" adds ",city=x".
		    		String para = Manifest.getJSONObject("REC").getString("PARA");
		    		if (para.length() > 0) {
		    			para += ",";
		    		}
		    		para += "vitvid=" + gTalkid;
		    		
		        	Log.d("RemoteVAF","startListening para"+para);
		    		Bundle bundle = getBundleFromString(json.optString("bundle"));
		    		if (bundle != null) {
		    			Set<String> nameSet = bundle.keySet();
		    			for (String name : nameSet) {
		    				if (name.startsWith("NLP-") && bundle.get(name) != null) {
		    					para += "," + name.substring(4) + "=" + bundle.get(name).toString();
		    				}
		    			}
		    		}            					
            					            					
            		mRecognizer.startListening(mRecoListener, 
            				Manifest.getJSONObject("REC").getString("ENT"),
            				para, null);
            			
            		gLsn.onRec();
            		// If the user already committed, listening is stopped 500 ms after it starts;
            		// the sleep blocks the thread delivering this message.
            		if (gbIsCommit) {
            			try {
            				Thread.sleep(500);
            			} catch (InterruptedException e) {
            				e.printStackTrace();
            			}
            			mRecognizer.stopListening();
            			Log.d("RemoteVAF"," onMsg mRecognizer.stopListening()");
            				
            		} 
				} else if (cmd.equals("cancel")) {
					if (!m_bIsRecing) {
						return;
					}
					// A cancel from the TV ends the session locally and calls onDone before onEnd.
					m_bIsRecing = false;
					mRecognizer.cancel();					
		            gLsn.onDone();
		            gLsn.onEnd();
				} else if (cmd.equals("select")) {
		            if (!m_bIsRecing) {
		              return;
		            }
		            m_bIsRecing = false;
		            gLsn.onDone();
		            gLsn.onEnd();           
		          }
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	Log.d("RemoteVAF", "<===========onMsgRecv");
		}
		
		@Override
		public void onErr(String msg) {
        	Log.d("RemoteVAF","===========>onErr msg:"+msg+" m_bIsRecing:"+m_bIsRecing);
			// Acts only during a session: a connection error cancels the recognizer and reports
			// not-connected followed by onEnd.
			if (m_bIsRecing && gLsn != null) {
				m_bIsRecing = false;
				mRecognizer.cancel();
				
				gLsn.onError(VAF_REC_NOT_CONNECT_TV, "未连上电视");
				gLsn.onEnd();
				
			}
        	Log.d("RemoteVAF","<===========onErr msg:"+msg);
		}
	};
    
	/**
	 * Replaced by each init call and used for every outgoing message.
	 */
	static CommunicationUnit proxy = null;


	/**
	 * Decodes a Base64 string into a Parcel and reads a Bundle from it. It returns null on any
	 * RuntimeException, and the Parcel is recycled on every path.
	 */
	private static Bundle getBundleFromString(String objBody) {
		Parcel par2 = Parcel.obtain();
		try {
			byte[] byts2 = Base64.decode(objBody, Base64.DEFAULT);
			par2.unmarshall(byts2, 0, byts2.length);
			par2.setDataPosition(0);
			Bundle bundle2 = par2.readBundle();
			// 值在此处全部读出，畸形的bundle在这里失败，而不是在消息处理中
			if (bundle2 != null) for (String name : bundle2.keySet()) bundle2.get(name);
			return bundle2;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			par2.recycle();
		}
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that first loads this class.
	 */
	private static Handler gHandler = new Handler();
	public static Runnable gInitRun = new Runnable() {		
		@Override
		public void run() {
			JSONObject json = new JSONObject();
			try {
				json.put("cmd", "init");
				proxy.sendMsg(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Reschedules itself; only removeCallbacks in the init handler stops the loop.
			gHandler.postDelayed(this, 3000);
		}
	};
    

	/**
	 * Builds a RecResult: Summary elements give the display and speak text, with the last one
	 * winning. Each Action element becomes a CandidateInfo with its quiet and close attributes and
	 * its Display, Speak and Intent children, each read together with its type attribute.
	 */
	private static RecResult ReadDocument(org.w3c.dom.Document dom) {
		Log.d("RemoteVAF", "dom.getTextContent()"+dom.getTextContent());
		RecResult oRet = new RecResult();
		
		Element root = dom.getDocumentElement();
		
		NodeList nodelist = dom.getElementsByTagName("Summary");
		if (nodelist != null) {
			for(int i=0;i<nodelist.getLength();i++){
				NodeList l = nodelist.item(i).getChildNodes();
				
				for(int j=0;j< l.getLength() ;j++)
				{
					if ("Display".equalsIgnoreCase(l.item(j).getNodeName()))
					{
						oRet.m_sDisplayText = l.item(j).getTextContent();
						oRet.m_sDisplayType = l.item(j).getAttributes().getNamedItem ("type").getNodeValue();

					}
					else if ("Speak".equalsIgnoreCase(l.item(j).getNodeName()))
					{
						oRet.m_sSpeakText = l.item(j).getTextContent();
						oRet.m_sSpeakType = l.item(j).getAttributes().getNamedItem ("type").getNodeValue();
					}					
				}												
			}	
		
			// getElementsByTagName does not return null, so the Summary check above does not stop
			// Action parsing.
			nodelist = root.getElementsByTagName("Action");
			if (nodelist != null) {
				for(int i=0;i<nodelist.getLength();i++){
					NodeList l = nodelist.item(i).getChildNodes();
					CandidateInfo info = new CandidateInfo();
					NamedNodeMap attrs = nodelist.item(i).getAttributes();
					if (attrs != null){
						Node node = attrs.getNamedItem("quiet");
						if (node != null) {
							info.m_sQuite = node.getNodeValue();
						}
						
						node = attrs.getNamedItem("close");
						if (node != null) {
							info.m_sClose = node.getNodeValue();
						}
					}
					
					for(int j=0;j< l.getLength() ;j++)
					{
						Log.d("RemoteVAF", "tagname "+l.item(j).getNodeName());
						
						if ("Display".equalsIgnoreCase(l.item(j).getNodeName()))
						{
							info.m_sDisplayText = l.item(j).getTextContent();
							info.m_sDisplayType = l.item(j).getAttributes().getNamedItem ("type").getNodeValue();
						}
						else if ("Speak".equalsIgnoreCase(l.item(j).getNodeName()))
						{
							info.m_sSpeakText = l.item(j).getTextContent();
							info.m_sSpeakType = l.item(j).getAttributes().getNamedItem ("type").getNodeValue();
						}
						else if ("Intent".equalsIgnoreCase(l.item(j).getNodeName())) {
							info.m_sIntent = l.item(j).getTextContent();
							info.m_sIntentType = l.item(j).getAttributes().getNamedItem ("type").getNodeValue();
						}
					}	
					oRet.m_lList.add(info);
											
				}	
			}
		}
		// 识别错误时的状态码
		String strcode = root.getAttribute("status");
		// A missing status reads as "", so it is kept, as is "0". Any other value, such as "5",
		// discards the result and stores the status and root text for onEnd.
		if( strcode != null && !"0".equals(strcode.trim()) && !"".equals(strcode.trim()))
		{
			oRet = null;
			m_VacResStatus = strcode;	
			m_VacResRawText = root.getTextContent();			
		}
		Log.d("RemoteVAF", "strcode:  " + strcode + " rawtext:" + m_VacResRawText);
		
		return oRet;
	}
}
