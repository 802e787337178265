/*
 * Keeps one WebSocket connection to the IM server alive with a ping/pong heartbeat and turns
 * pushed JSON frames into IMSimpleMessage lists for MessageManager. Public calls such as
 * configure, stop and pullMessage only post "what" codes, and handleMessage then runs connect,
 * teardown, heartbeat steps and HTTP pulls in the handler's order. The heartbeat chain goes
 * scheduleHeartbeat, then case 0 sends a ping and queues case 5 three seconds later, and case 5
 * retries, reschedules or reconnects. The screen receiver stops new heartbeats while the screen is
 * off. dispatchMessages filters repeats by pushId against a 50-entry history and acks every msgId.
 */
package com.zaltatro.college.kugouim.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.constract.listener.MessageListener;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.entities.IMSimpleUser;
import com.zaltatro.college.kugouim.global.ChatApi;
import com.zaltatro.college.kugouim.global.MessageManager;
import com.zaltatro.college.kugouim.http.HttpEntity;
import com.zaltatro.college.kugouim.socket.heartbeat.Heartbeat;
import com.zaltatro.college.kugouim.util.DeviceInfo;
import com.zaltatro.college.kugouim.util.ImGlobalInfo;
import com.zaltatro.college.kugouim.util.LogUtil;
import com.zaltatro.college.kugouim.util.ReceiverRegistrar;
import com.zaltatro.college.kugouim.util.SignUtil;
import com.zaltatro.college.kugouim.util.UrlUtil;
import com.zaltatro.college.kugouim.handler.MessageHandlerHolder;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.util.Charsetfunctions;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImSocketClient extends MessageHandlerHolder {
	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built client; release
	 * sets it back to null so the next getInstance builds a new one.
	 */
	private static volatile ImSocketClient instance;

	private WebSocketClient webSocket;

	private DefaultSSLWebSocketClientFactory sslFactory;

	/**
	 * Set by configure; connect and signedQuery do nothing (return early or null) while appId or
	 * appKey is empty.
	 */
	String appId;
	String appKey;
	int chl;

	private ArrayList<MessageListener> listeners;

	/**
	 * Null means no heartbeat is running: case 3 clears it and scheduleHeartbeat creates it
	 * lazily.
	 */
	public Heartbeat heartbeat;

	/**
	 * 0 means screen on and 1 means screen off; scheduleHeartbeat only queues pings while this is
	 * 0.
	 */
	private int screenState = 0;

	/**
	 * Newest pushId first, capped at 50 entries by dispatchMessages.
	 */
	private List<String> recentMessageIds = new ArrayList<>(50);

	public static ImSocketClient getInstance() {
		if (instance == null) {
			synchronized (ImSocketClient.class) {
				if (instance == null) {
					instance = new ImSocketClient();
				}
			}
		}
		return instance;
	}

	/**
	 * Written by the socket's onOpen and onClose callbacks.
	 */
	Boolean connected = false;

	private ImSocketClient() {
		startWithNewThread();
	}

	/**
	 * Does nothing while the listener list is null or empty.
	 */
	public void notifyConnected() {
		if (listeners != null && listeners.size() > 0) {
			for (MessageListener listener : listeners) {
				listener.onConnected();
			}
		}
	}

	public void notifyDisconnected(int code, String reason) {
		if (listeners != null && listeners.size() > 0) {
			for (MessageListener listener : listeners) {
				listener.onDisconnected(code, reason);
			}
		}

	}

	public Boolean isConnected() {
		return connected;
	}

	public IMSimpleUser getUser() {
		return IMManager.getInstance().getCurrentUser();
	}

	/**
	 * Registered in case 4 and unregistered in case 3; the work is posted so screenState and
	 * heartbeat change on the same handler thread as the heartbeat messages. Screen off cancels
	 * nothing, but the next case 5 check calls scheduleHeartbeat, which then queues nothing, so
	 * the chain stops.
	 */
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) || Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				post(new Runnable() {
					@Override
					public void run() {
						screenState = Intent.ACTION_SCREEN_ON.equals(intent.getAction()) ? 0 : 1;
						if (screenState == 0) {
							// On screen on, pending pings and checks are dropped and the counters
							// reset, so exactly one fresh chain starts 100 ms later.
							removeMessages(0);
							removeMessages(5);
							if (heartbeat != null) {
								heartbeat.pongReceived = false;
								heartbeat.retryCount = 0;
								heartbeat.startTime = SystemClock.elapsedRealtime();
							}
							scheduleHeartbeat(100L);
						}
					}
				});
			}
		}
	};

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		// handleHeartbeatRequest
		case 0:
			if (heartbeat == null) {
				break;
			}
			// startTime is only reset on the first attempt, so across retries it measures from the
			// first unanswered ping.
			if (heartbeat.retryCount == 0) {
				heartbeat.startTime = SystemClock.elapsedRealtime();
			}
			LogUtil.logSocket("PING:" + heartbeat.toString());
			sendPing();
			sendEmptyMessageDelayed(5, 3000L);
			break;

		case 1:
			LogUtil.logSocket("PONG:" + heartbeat.toString());
			// msg.obj carries the socket that got the pong, so a late pong from a replaced socket
			// is ignored.
			if (webSocket != null && msg.obj == webSocket) {
				heartbeat.pongReceived = true;
				handlePong(msg.arg1);
			}
			break;
		// connect
		case 2:
			connect();
			break;

		case 3:
			// Clearing heartbeat first makes any queued case 0 or 5 message a no-op.
			heartbeat = null;
			ReceiverRegistrar.unregister(screenReceiver);
			closeSocket();
			break;
		// configure,注册sreeen广播
		case 4:
			IntentFilter heartBeatFilter = new IntentFilter();
			heartBeatFilter.addAction(Intent.ACTION_SCREEN_ON);
			heartBeatFilter.addAction(Intent.ACTION_SCREEN_OFF);
			ReceiverRegistrar.register(screenReceiver, heartBeatFilter);

			// Connect runs as a separate message, queued after the receiver registration.
			sendEmptyMessage(2);
			break;
		// handleHeartbeatCheck
		case 5:
			if (heartbeat == null) {
				break;
			}
			LogUtil.logSocket("PING_CHECK:" + heartbeat.toString());
			// Both codes are removed so only one ping/check chain is ever pending.
			removeMessages(0);
			removeMessages(5);

			// 未收到pong且重试少于3次，立即重发ping
			if (heartbeat != null && heartbeat.retryCount < 3 && !heartbeat.pongReceived) {
				// Example without pongs: retryCount goes 0→1→2→3, one immediate ping each time
				// with a check 3000 ms later, so the fourth check sees about 12000 ms elapsed.
				heartbeat.retryCount++;

				scheduleHeartbeat(0L);
			} else {
				// 收到pong
				if (heartbeat.pongReceived) {
					// After a pong, counters reset and the next ping goes out 240000 ms (4
					// minutes) later.
					heartbeat.startTime = SystemClock.elapsedRealtime();
					heartbeat.retryCount = 0;
					heartbeat.pongReceived = false;
					scheduleHeartbeat(240000L);
				}
				// 没收到pong，40s以内则断开重连
				else {
					float nTimeOut = SystemClock.elapsedRealtime() - this.heartbeat.startTime;
					if (nTimeOut >= 40000) {

					} else {
						// The old socket is closed and dropped before connect builds a new one, so
						// its late pongs fail the case 1 check.
						if (webSocket != null) {
							webSocket.close();
						}
						webSocket = null;
						connect();
					}
				}
			}
			break;
		// pullAndCheckMessages--拉消息
		case 6:
			// The HTTP pull runs synchronously on the handler's thread, and dispatchMessages uses
			// the current user's id, so the pulled messages are also acked.
			HttpEntity entity = ChatApi.pullMessages();
			if (entity.getContent() != null) {
				try {
					JSONObject contentJson = new JSONObject(entity.getContent());
					ArrayList<IMSimpleMessage> messages = MessageManager.getInstance().parseMessages(contentJson);
					dispatchMessages(IMManager.getInstance().getCurrentUser().getUserId(), messages);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			LogUtil.logIm("offline " + (entity.getContent() == null ? "null" : entity.getContent()));
			break;
		}
	}

	/**
	 * Every parameter except sign goes into SignUtil.sign, and sign is added afterwards. utype and
	 * token are sent only when userId is nonzero and the token is not empty. _t is Unix time in
	 * seconds.
	 */
	public String buildSignedQuery(String $appId, String $appKey, long $userId, String $userToken, int channel) {
		Hashtable<String, Object> dic = new Hashtable<String, Object>();
		dic.put("appid", $appId);
		dic.put("chl", channel);
		dic.put("machine", DeviceInfo.getDeviceModel());
		dic.put("mid", DeviceInfo.getDeviceId(SdkFacade.getApplication().getApplicationContext()));
		dic.put("uuid", ImGlobalInfo.getPrefs().getAndroidId());
		dic.put("uid", $userId);
		if ($userId != 0 && !TextUtils.isEmpty($userToken)) {
			dic.put("utype", 0);
			dic.put("token", $userToken);
		}
		dic.put("ver", DeviceInfo.getAppVersionCode(SdkFacade.getApplication()));
		dic.put("_t", String.valueOf(System.currentTimeMillis() / 1000));
		String sign = SignUtil.sign($appKey, dic, null);
		dic.put("sign", sign);
		return toQueryString(dic);
	}

	/**
	 * Keys are not encoded and values are URL-encoded. Hashtable iteration order is unspecified,
	 * so parameter order can vary. For {a=1} the builder holds "?a=1&", and deleteCharAt drops the
	 * trailing "&" to give "?a=1".
	 */
	protected String toQueryString(Hashtable<String, Object> dic) {
		if (dic != null && dic.size() >= 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("?");
			Set set = dic.keySet();

			for (Iterator it = set.iterator(); it.hasNext();) {
				String mkey = (String) it.next();
				Object mvalue = dic.get(mkey);
				sb.append(mkey).append("=").append(UrlUtil.urlEncode(String.valueOf(mvalue))).append("&");
			}

			sb.deleteCharAt(sb.length() - 1);
			return sb.toString();
		} else {
			return "";
		}
	}

	private String buildUrl(String $appId, String $appKey, long $userId, String $userToken, int channel) {
		// 正式环境
		String url = "wss://online.chat-service.example/mobile";
		// Any query part of the test URL is cut off so only the freshly signed query follows the
		// path.
		if (IMManager.getInstance().isTestEnv()) {// 测试环境
			url = "ws://10.16.4.147:1028/mobile";
			LogUtil.logIm("websocket test env");
			if (url.indexOf("?") != -1) {
				url = url.substring(0, url.indexOf("?"));
			}
		}

		return url + buildSignedQuery($appId, $appKey, $userId, $userToken, channel);
	}

	private boolean isSocketOpen() {
		return webSocket != null && webSocket.getConnection().isOpen();
	}

	public void sendAck(String msgId) {
		List<String> ids = new ArrayList<String>();
		ids.add(msgId);
		sendIds(ids);
	}

	/**
	 * Sends the ack frame {"_t":2,"ids":[...]}. It is dropped silently when the socket is not
	 * open, and not-connected exceptions are swallowed.
	 */
	private void sendIds(List<String> msgIds) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("_t", 2);
			JSONArray jsonArrayIds = new JSONArray(msgIds);
			jsonObj.put("ids", jsonArrayIds);
			if (isSocketOpen()) {
				webSocket.send(jsonObj.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NotYetConnectedException e) {
		} catch (WebsocketNotConnectedException e) {
		}
	}

	/**
	 * The signed query ("?appid=...&sign=...") of the current user, for the IM server's HTTP calls.
	 */
	public String signedQuery() {
		// Returns null until configure has stored appId/appKey and a user is logged in.
		IMSimpleUser user = IMManager.getInstance().getCurrentUser();
		if (user == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			return null;
		}
		return buildSignedQuery(appId, appKey, user.getUserId(), user.getToken(), chl);
	}

	public void configure(String appId, String appKey, int chl) {
		this.appId = appId;
		this.appKey = appKey;
		this.chl = chl;
		// Case 4 registers the screen receiver and then queues case 2, which connects.
		sendEmptyMessage(4);
	}

	/**
	 * 与服务器连接
	 */
	private void connect() {
		// The URL is rebuilt on every call, so each connection carries a new timestamp and
		// signature. WebSocket callbacks run on the library's thread, while the pong is handed to
		// the handler through message 1.
		LogUtil.logSocket("connect start:");
		IMSimpleUser user = IMManager.getInstance().getCurrentUser();
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || user == null) {
			return;
		}
		String mUrl = buildUrl(appId, appKey, user.getUserId(), user.getToken(), chl);
		try {
			// 实例化 webSocketClient
			final long connectStart = SystemClock.elapsedRealtime();
			// No extra headers; the last argument is the connect timeout in milliseconds (30 s).
			webSocket = new WebSocketClient(new URI(mUrl), new Draft_17(), null, 30 * 1000) {
				Exception lastError;
				private long openLatency;

				@Override
				public void onOpen(ServerHandshake serverHandshake) {
					long latency = SystemClock.elapsedRealtime() - connectStart;

					LogUtil.logSocket("onOpen,latency:" + latency);
					openLatency = latency;
					lastError = null;
					connected = true;
					// The first ping goes out 100 ms after open, if the screen is on.
					scheduleHeartbeat(100L);
					notifyConnected();// 立即告知界面
				}

				// 心跳使用：ping pong
				/**
				 * 服务器收到无效（支持和不支持的）合法的ping之后, 会返回pong Payload数据会匹配被ping的数据
				 */
				@Override
				public void onWebsocketPong(WebSocket conn, Framedata f) {
					LogUtil.logSocket("onWebsocketPong,payload:" + Integer.valueOf(new String(f.getPayloadData().array())));
					if (isPongValid(f)) {
						Message msg = obtainMessage(1);
						try {
							// arg1 holds the payload as an integer; sendPing sends "200", so arg1
							// is 200. obj is this socket so case 1 can match it.
							msg.arg1 = Integer.valueOf(new String(f.getPayloadData().array()));
							msg.obj = this;
							msg.sendToTarget();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onMessage(String s) {
					LogUtil.logSocket("onMessage:" + s);
					try {
						JSONObject jsonObj = new JSONObject(s);
						if (jsonObj != null) {
							// optInt yields 0 when "_t" is missing, so only frames with "_t" equal
							// to 2 are dispatched, with "uid" as the receiver.
							int msgtype = jsonObj.optInt("_t");
							long _id = jsonObj.optLong("uid");
							ArrayList<IMSimpleMessage> messages = MessageManager.getInstance().parseMessages(msgtype, jsonObj);
							switch (msgtype) {
							case 2:
								dispatchMessages(_id, messages);
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					long latency = SystemClock.elapsedRealtime() - connectStart;
					connected = false;
					LogUtil.logSocket("onClose，code:" + code + ";reason:" + reason + ";remote:" + remote + ";latency:" + latency);
					notifyDisconnected(code, reason);
				}

				@Override
				public void onError(Exception e) {
					e.printStackTrace();
					LogUtil.logSocket("onError:" + e.getMessage());
				}
			};
			// For wss URLs one SSL factory, built once from the default SSLContext, is reused
			// across reconnects.
			if (mUrl.startsWith("wss:")) {
				if (sslFactory == null) {
					sslFactory = new DefaultSSLWebSocketClientFactory(SSLContext.getDefault());
				}
				webSocket.setWebSocketFactory(sslFactory);
			}

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// The library's connect returns at once; onOpen or onClose reports the outcome later.
		webSocket.connect();

	}

	public void dispatchMessages(long receiverId, ArrayList<IMSimpleMessage> msgList) {
		// Messages for a negative or different receiver id are not delivered but their msgIds are
		// still acked.
		boolean discradRcvMsg = receiverId < 0 ? true : (receiverId != getUser().getUserId());

		List<String> ids = new ArrayList<String>();
		List<IMSimpleMessage> realPushMessageList = new ArrayList<IMSimpleMessage>();
		if (msgList != null && msgList.size() > 0) {
			msgList = removeDuplicates(msgList);
			IMSimpleMessage pushMessage;
			for (int index = 0; index < msgList.size(); index++) {
				pushMessage = msgList.get(index);
				if (!discradRcvMsg) {
					// 未收到过的pushid，或者id为"0"且opType为2的消息
					if ((!recentMessageIds.contains(pushMessage.getPushId())) || (("0".equals(pushMessage.getMsgId()) && (pushMessage.getOpType() == 2)))) {
						// With 50 entries the oldest (index 49) is dropped before the new id goes
						// to the front, so the size stays at most 50.
						if (recentMessageIds.size() == 50) { // 只保留50个最近收到的pushid
							recentMessageIds.remove(49);
						}
						recentMessageIds.add(0, pushMessage.getPushId());
						realPushMessageList.add(pushMessage);
					}
				}
				ids.add(pushMessage.getMsgId());
			}

			if (realPushMessageList.size() > 0) {
				MessageManager.getInstance().onReceive(realPushMessageList);
			}
			if (ids.size() > 0) {
				sendIds(ids);
			}
		}
	}

	public void pullMessage(String msgId) {
		// The offline pull is queued on the handler while the ack for msgId is sent at once from
		// the caller's thread.
		sendEmptyMessage(6);
		List<String> idList = new ArrayList<String>();
		idList.add(msgId);
		sendIds(idList);
	}

	public void stop() {
		// Pending configure and pull messages are dropped so they cannot run after the teardown in
		// case 3.
		removeMessages(4);
		removeMessages(6);
		sendEmptyMessage(3);
	}

	private void closeSocket() {
		if (webSocket != null) {

			try {
				// Waits on the handler thread until the close completes; an interruption just ends
				// the wait.
				webSocket.closeBlocking();
			} catch (InterruptedException e) {

			}
		}
	}

	private void handlePong(int seq) {
		LogUtil.logIm("handlePong " + seq);
	}

	/**
	 * 亮屏时延迟发送心跳ping
	 * 
	 * @param delay 延迟毫秒数
	 */
	public void scheduleHeartbeat(long delay) {
		// While the screen is off nothing is queued, which ends the heartbeat chain.
		if (screenState == 0) {
			if (heartbeat == null) {
				heartbeat = new Heartbeat(SystemClock.elapsedRealtime());
			}
			Message pingMsg = obtainMessage(0);
			sendMessageDelayed(pingMsg, delay);
		}

	}

	/**
	 * 是否合法pong
	 */
	private boolean isPongValid(Framedata f) {
		return true;
	}

	private void sendPing() {
		// Builds one final, masked PING frame with UTF-8 payload "200"; it is sent only when the
		// socket is open.
		final FramedataImpl1 ping = new FramedataImpl1(Framedata.Opcode.PING);
		try {
			ping.setPayload(ByteBuffer.wrap(Charsetfunctions.utf8Bytes("200")));
			ping.setFin(true);
			ping.setTransferemasked(true);
		} catch (InvalidDataException e) {
			e.printStackTrace();
		}
		if (isSocketOpen()) {
			try {
				webSocket.getConnection().sendFrame(ping);
			} catch (WebsocketNotConnectedException e) {
			}
		}
	}

	@Override
	public void release() {
		super.release();
		stop();
		// Listeners are dropped and instance is cleared so getInstance constructs a new client.
		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}
		instance = null;
	}

	// ArrayList 去重
	public static ArrayList<IMSimpleMessage> removeDuplicates(ArrayList<IMSimpleMessage> arrayList) {
		// Works in place with equals and keeps the first occurrence. The inner loop runs from the
		// end so removals don't shift unvisited indices. Example [A,B,A]: i=0, j=2 matches A and
		// is removed, giving [A,B]. The same list is returned.
		for (int i = 0; i < arrayList.size() - 1; i++) {
			for (int j = arrayList.size() - 1; j > i; j--) {

				if (arrayList.get(j).equals(arrayList.get(i))) {
					arrayList.remove(j);
				}

			}
		}
		return arrayList;
	}

}
