/*
 * Stand-in for the TV and its NLP web service, which can't be had here.
 * It is not the real TV: it only speaks enough of the protocol to test the phone app.
 */
package tv;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TvStandIn {
	/** The TV's fixed TCP port. */
	public static final int TV_PORT = 3081;
	/** The stand-in's channel list. */
	static final String[] gChannels = { "CCTV-1 综合", "CCTV-2 财经", "CCTV-5 体育", "湖南卫视", "浙江卫视", "东方卫视" };
	static final Pattern gCmd = Pattern.compile("\"?cmd\"?\\s*:\\s*\"?(\\w+)");
	static final Pattern gNlp2 = Pattern.compile("\"NLP2\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
	static final Pattern gDisplay = Pattern.compile("<Action[^>]*>.*?<Display[^>]*>(.*?)</Display>", Pattern.DOTALL);

	int mNlpPort;
	final String mAppId;
	final List<String> mReceived = Collections.synchronizedList(new ArrayList<>());
	final Object mLock = new Object();
	ServerSocket mServer;
	Socket mClient;
	DataOutputStream mOut;
	HttpServer mHttp;
	volatile int mTalkId;
	volatile String mLastNlp;
	/** Base64 of a parcelled Bundle of NLP- parameters that the start answer carries, if set. */
	public volatile String mStartBundle;

	/** Creates a stand-in; nlpPort 0 lets the HTTP server pick a free port. */
	public TvStandIn(int nlpPort, String appId) {
		mNlpPort = nlpPort;
		mAppId = appId;
	}

	/** Binds the TV socket and the NLP server and starts serving. */
	public void start() throws IOException {
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mNlpPort), 0);
		mHttp.createContext("/nlp", ex -> {
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = nlp(text).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(body); }
		});
		mHttp.start();
		mNlpPort = mHttp.getAddress().getPort();
		mServer = new ServerSocket();
		mServer.setReuseAddress(true);
		mServer.bind(new InetSocketAddress(TV_PORT));
		daemon(this::acceptLoop);
	}

	/** Closes the servers and the current phone connection. */
	public void stop() {
		try { mServer.close(); } catch (Exception e) { }
		synchronized (mLock) {
			try { if (mClient != null) mClient.close(); } catch (Exception e) { }
		}
		mHttp.stop(0);
	}

	/** The NLP port actually bound. */
	public int nlpPort() { return mNlpPort; }

	/** Copy of the received messages (heartbeats excluded) and "selected:" lines. */
	public List<String> received() {
		synchronized (mReceived) { return new ArrayList<>(mReceived); }
	}

	/** Sends cmd (e.g. cancel, select) with the current talkid to the phone. */
	public void send(String cmd) {
		write("{\"cmd\":\"" + cmd + "\",\"talkid\":" + mTalkId + "}");
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	void acceptLoop() {
		while (!mServer.isClosed()) {
			try {
				Socket s = mServer.accept();
				synchronized (mLock) {
					if (mClient != null) mClient.close();
					mClient = s;
					mOut = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
				}
				daemon(() -> readLoop(s));
			} catch (IOException e) { }
		}
	}

	void readLoop(Socket s) {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()))) {
			while (true) {
				byte[] b = new byte[in.readInt()];
				in.readFully(b);
				handle(new String(b, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
		}
	}

	/** Handles one message from the phone. */
	void handle(String msg) {
		Matcher m = gCmd.matcher(msg);
		String cmd = m.find() ? m.group(1) : "";
		if (cmd.equals("test")) { write("{\"cmd\":\"test\"}"); return; }
		System.out.println("TV got: " + msg);
		mReceived.add(msg);
		switch (cmd) {
		case "init":
			write("{\"cmd\":\"init\",\"manifest\":{\"Name\":\"TvStandIn\",\"REC\":{\"INIT\":\"appid=" + mAppId
				+ "\",\"RATE\":16000,\"PARA\":\"\",\"ENT\":\"sms\",\"NLP\":\"http://127.0.0.1:" + mNlpPort
				+ "/nlp\"}},\"version\":{\"Major\":1,\"Minor\":0,\"Revision\":0},"
				+ "\"deviceid\":{\"short\":\"tv01\",\"long\":\"tv-standin-0001\"}}");
			break;
		case "start":
			mTalkId = intOf(msg, "talkid");
			write("{\"cmd\":\"start\",\"talkid\":" + mTalkId
				+ (mStartBundle == null ? "" : ",\"bundle\":\"" + mStartBundle + "\"") + "}");
			break;
		case "onResult":
			Matcher n = gNlp2.matcher(msg);
			if (n.find()) mLastNlp = n.group(1).replace("\\/", "/").replace("\\\"", "\"");
			break;
		case "select":
			int i = intOf(msg, "index");
			Matcher d = gDisplay.matcher(mLastNlp == null ? "" : mLastNlp);
			for (int k = 0; d.find(); k++) {
				if (k == i) {
					String sel = "selected: " + d.group(1);
					System.out.println("TV " + sel);
					mReceived.add(sel);
					break;
				}
			}
			break;
		}
	}

	/** Writes one framed message to the current phone, if any. */
	void write(String msg) {
		synchronized (mLock) {
			if (mOut == null) return;
			try {
				byte[] b = msg.getBytes(StandardCharsets.UTF_8);
				mOut.writeInt(b.length);
				mOut.write(b);
				mOut.flush();
			} catch (IOException e) {
				System.out.println("TV: send failed: " + e);
			}
		}
	}

	static int intOf(String msg, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?\\d+)").matcher(msg);
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Builds the NLP answer for the recognized text. */
	static String nlp(String text) {
		String t = text.trim().toLowerCase(Locale.ROOT);
		List<String> hits = new ArrayList<>();
		for (String c : gChannels)
			if (!t.isEmpty() && c.toLowerCase(Locale.ROOT).contains(t)) hits.add(c);
		String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		if (hits.isEmpty()) return head + "<NLP status=\"4\">没有听懂：" + xml(text) + "</NLP>";
		String sum = "找到" + hits.size() + "个频道", q = String.valueOf(hits.size() == 1);
		StringBuilder sb = new StringBuilder(head + "<NLP status=\"0\"><Summary><Display type=\"text\">" + sum
			+ "</Display><Speak type=\"text\">" + sum + "</Speak></Summary>");
		for (String c : hits) {
			String n = xml(c);
			sb.append("<Action quiet=\"" + q + "\" close=\"" + q + "\"><Display type=\"text\">" + n
				+ "</Display><Speak type=\"text\">" + n + "</Speak><Intent type=\"channel\">" + n + "</Intent></Action>");
		}
		return sb.append("</NLP>").toString();
	}

	/** Runs the stand-in; stdin lines "cancel"/"select" are sent to the phone. */
	public static void main(String[] args) throws Exception {
		TvStandIn tv = new TvStandIn(Integer.getInteger("tv.nlpPort", 3082), System.getProperty("tv.appid", "standin"));
		tv.start();
		System.out.println("TV stand-in on port " + TV_PORT + ", NLP at http://127.0.0.1:" + tv.nlpPort() + "/nlp");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.equals("cancel") || line.equals("select")) tv.send(line);
		}
		Thread.currentThread().join();
	}
}
