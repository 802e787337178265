/*
 * Buffers gift animation requests in two queues, one filled by putFromLocal and one by
 * putFromSocket, and hands them out through getReqGift and peekReqGift, draining the local queue
 * first. A request that continues curReqGif (same sender, receiver, gift id and compatibleId, with
 * isCountinue set) is not queued; its giftCount is added to curReqGif and listeners get
 * onModifyGiftCount. Each queued request instead fires onPutToQueue. Either pk result id clears
 * both queues, curReqGif and the listener list before that request is handled, and while the face
 * recognition flag is set socket requests are held back.
 */
package com.zaltatro.dormemex;

import com.zaltatro.dormemex.apm.DormeMexAPMParam;
import com.zaltatro.dormemex.apm.IDormeMexAPM;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.CompatibleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class GiftManager {

	/**
	 * Cap on the socket queue only; it is static, so setGdxGiftMaxSize changes it for every
	 * instance.
	 */
	private static int GDX_GIFT_MAX_SIZE = 500;
	private static GiftManager giftManager;

	/** 人脸识别动效 **/
	private volatile boolean isPlayingFaceRecognitionAnim = false;

	/**
	 * Guards the giftCount increment in modifyDisplayGiftCount.
	 */
	private Object curReqGiftLock = new Object();
	public volatile ReqGift curReqGif = null;

	private ConcurrentLinkedQueue<ReqGift> socketReqQueue;

	private ConcurrentLinkedQueue<ReqGift> localReqQueue;

	private List<IPutInGiftObservable> mPutInGiftObservableList = new CopyOnWriteArrayList<>();

	public GiftManager() {
		socketReqQueue = new ConcurrentLinkedQueue<>();
		localReqQueue = new ConcurrentLinkedQueue<>();
	}

	/**
	 * Creates the shared instance lazily on the first call.
	 */
	public static GiftManager getInstance() {
		if (giftManager == null) {
			giftManager = new GiftManager();
		}
		return giftManager;
	}

	public void setGdxGiftMaxSize(int size) {
		GDX_GIFT_MAX_SIZE = size;
	}

	public void putFromLocal(ReqGift reqGift) {
		try {
			// The clear runs first, so curReqGif is null afterwards and the pk request itself
			// always goes to the queue, with no listener left to be told.
			if (reqGift.giftId == 130002L || reqGift.giftId == 130001L) {
				/*** 特殊处理pk结果动效Id(出现在本地插入动效队列中) **/
				playPkResultAnim(); // 可以触发清空队列操作了
			}

			if (reqGift.isCountinue) {
				/*** 发送动画开始进入gdx的通知(假入场) **/
				AnimPlayStatusObservable.getInstance().sendAnimStarInfo(reqGift);
			}

			// The merge check below reads compatibleId after this call has run.
			CompatibleUtil.compatible(reqGift);

			/*** 本地送礼动效请求入队列  ***/
			if (curReqGif != null && curReqGif.senderId == reqGift.senderId
					&& curReqGif.receiverid == reqGift.receiverid && curReqGif.giftId == reqGift.giftId
					&& reqGift.isCountinue && reqGift.compatibleId == curReqGif.compatibleId) {
				modifyDisplayGiftCount(reqGift.giftCount);
				buildGsrApm(reqGift, 0);
			} else {
				addToQueue(localReqQueue, reqGift);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void putFromSocket(ReqGift reqGift) {
		try {
			if (reqGift.giftId == 130002L || reqGift.giftId == 130001L) {
				/*** 特殊处理pk结果动效Id **/
				playPkResultAnim(); // 可以触发清空队列操作了
			}

			if (reqGift.isCountinue) {
				/*** 发送动画开始进入gdx的通知(假入场) **/
				AnimPlayStatusObservable.getInstance().sendAnimStarInfo(reqGift);
			}

			CompatibleUtil.compatible(reqGift);

			/*** SOCKET送礼动效请求入队列 **/
			if (!localReqQueue.isEmpty() || curReqGif == null || curReqGif.senderId != reqGift.senderId
					|| curReqGif.receiverid != reqGift.receiverid || curReqGif.giftId != reqGift.giftId
					|| !reqGift.isCountinue || reqGift.compatibleId != curReqGif.compatibleId) {
				// 移除超过现阶段队列大小控制的所有请求
				while (socketReqQueue.size() >= GDX_GIFT_MAX_SIZE) {
					// Drops the oldest entries until there is room, e.g. with a cap of 500 and 500
					// queued, one is removed and the new request makes 500 again.
					socketReqQueue.poll();
				}

				addToQueue(socketReqQueue, reqGift);
			} else {
				// Reached only when the local queue is empty, so a socket continuation is never
				// merged while local requests are pending.
				modifyDisplayGiftCount(reqGift.giftCount);
				buildGsrApm(reqGift, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when both queues are empty, or when only the socket queue has items and the
	 * face recognition flag is set.
	 */
	public ReqGift getReqGift() {
		try {
			if (!localReqQueue.isEmpty()) {
				return localReqQueue.poll();

			} else if (!socketReqQueue.isEmpty()) {
				// 如果正在播放人脸识别动效就不去取送礼的动效队列
				return isPlayingFaceRecognitionAnim ? null : socketReqQueue.poll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same choice of queue as getReqGift, but the head stays in place.
	 */
	public ReqGift peekReqGift() {
		try {
			if (!localReqQueue.isEmpty()) {
				return localReqQueue.peek();

			} else if (!socketReqQueue.isEmpty()) {
				// 如果正在播放人脸识别动效就不去取送礼的动效队列（检查下一个礼物即可，不能现在就进入开始准备环节）
				return isPlayingFaceRecognitionAnim ? null : socketReqQueue.peek();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Listeners run after the add, so onPutToQueue already sees the new request.
	 */
	private void addToQueue(Queue<ReqGift> queue, ReqGift reqGift) {
		queue.add(reqGift);
		for (IPutInGiftObservable iPutInGiftObservable : mPutInGiftObservableList) {
			iPutInGiftObservable.onPutToQueue();
		}
	}

	private void playPkResultAnim() {
		clear();
	}

	/**
	 * Also drops every listener; they must register again through addGiftPutToQueueObservable to
	 * get further callbacks.
	 */
	public void clear() {
		curReqGif = null;
		socketReqQueue.clear();
		localReqQueue.clear();
		mPutInGiftObservableList.clear();
	}

	/**
	 * Listeners are notified even when curReqGif is null and nothing was added.
	 */
	public void modifyDisplayGiftCount(long giftCount) {
		synchronized (curReqGiftLock) {
			if (curReqGif != null) {
				curReqGif.giftCount += giftCount;
			}
		}

		for (IPutInGiftObservable iPutInGiftObservable : mPutInGiftObservableList) {
			iPutInGiftObservable.onModifyGiftCount();
		}
	}

	public void setIsPlayingFaceRecognitionAnim(boolean isPlayingFaceRecognitionAnim) {
		this.isPlayingFaceRecognitionAnim = isPlayingFaceRecognitionAnim;
	}

	/** GsrApm 打点 start **/
	protected void buildGsrApm(ReqGift reqGift, int renderStatus) {
		// No-op if the APM instance or the request is null; otherwise reports fxReqNo with
		// renderStatus, which both put paths pass as 0.
		IDormeMexAPM gdxGsrApm = DormeMexAPMManager.getInstance().gdxGsrApm;
		if (gdxGsrApm != null && reqGift != null) {
			gdxGsrApm.fail(null, null, renderStatus, new DormeMexAPMParam("fxReqNo", reqGift.fxReqNo));
		}
	}

	/** GsrApm 打点 end **/

	public void addGiftPutToQueueObservable(IPutInGiftObservable observable) {
		mPutInGiftObservableList.add(observable);
	}

	public void removeGiftPutToQueueObservable(IPutInGiftObservable observable) {
		if (observable != null && mPutInGiftObservableList.contains(observable)) {
			mPutInGiftObservableList.remove(observable);
		}
	}

	/**
	 * Compares by identity; the socket head is checked only when the local queue is empty or its
	 * head is a different object.
	 */
	public void removeReqGiftIfAtFirst(ReqGift reqGift) {
		try {
			if (!localReqQueue.isEmpty() && localReqQueue.peek() == reqGift) {
				localReqQueue.poll();
			} else if (!socketReqQueue.isEmpty() && socketReqQueue.peek() == reqGift) {
				socketReqQueue.poll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
