package com.zaltatro.fanxing.core.common.weakhandler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class is a replacement for {@link android.os.Handler} and its subclasses. It will not cause
 * memory leaks while handling destroyed context.However,you must have to notice that this class is
 * depending on you Handler.Callback instance to avoid the leaks.
 * 
 */
public class SafeHandler {
	/*
	 * Once a runnable has run, its node removes itself from the list.
	 */

	private Lock lock = new ReentrantLock();
	/**
	 * Sentinel head node with no runnable; every node shares the handler's lock.
	 */
	final ListNode head = new ListNode(lock, null);
	private final Handler.Callback callback;
	private final WeakCallbackHandler handler;

	static class ListNode {
		ListNode prev;
		ListNode next;
		final Runnable runnable;
		final WeakRunnable ref;
		Lock lock;

		public ListNode(Lock lock, Runnable runnable) {
			this.runnable = runnable;
			this.lock = lock;
			// The wrapper holds both the runnable and the node only weakly; the node's own field
			// keeps the runnable alive.
			ref = new WeakRunnable(new WeakReference<Runnable>(this.runnable),
					new WeakReference<ListNode>(this));
		}

		/**
		 * Detaches under the shared lock; a second call finds prev and next null and changes
		 * nothing. Returns the wrapper that was posted for this node.
		 */
		public WeakRunnable unlink() {
			lock.lock();
			try {
				if (prev != null)
					prev.next = next;
				if (next != null)
					next.prev = prev;
				prev = next = null;
			} finally {
				lock.unlock();
			}
			return this.ref;
		}
	}

	static class WeakRunnable implements Runnable {
		private final WeakReference<Runnable> delegate;
		private final WeakReference<SafeHandler.ListNode> owner;

		@Override
		public void run() {
			Runnable delegate = this.delegate.get();
			SafeHandler.ListNode nodeRef = owner.get();
			// The node leaves the list before the runnable runs; if the runnable has been
			// collected, nothing runs.
			if(nodeRef!=null)
				nodeRef.unlink();
			if(delegate!=null)
				delegate.run();
		}

		WeakRunnable(WeakReference<Runnable> delegate,
				WeakReference<ListNode> reference) {
			this.delegate = delegate;
			owner = reference;
		}
	}

	private static class WeakCallbackHandler extends Handler {

		private final WeakReference<Handler.Callback> callback;

		@Override
		public void handleMessage(Message msg) {
			// Null only for the no-argument constructor.
			if (callback != null) {
				Handler.Callback callback = this.callback.get();
				if (callback != null) {
					callback.handleMessage(msg);
				}
			}
		}

		WeakCallbackHandler() {
			callback = null;
		}

		WeakCallbackHandler(WeakReference<Handler.Callback> callback) {
			this.callback = callback;
		}
	}

	/**
	 * Without a callback, messages are not handled.
	 */
	public SafeHandler() {
		callback = null;
		handler = new WeakCallbackHandler();
	}

	/**
	 * The handler holds the callback only through a weak reference.
	 */
	public SafeHandler(Handler.Callback callback) {
		// This strong field keeps the callback alive at least as long as this SafeHandler is
		// reachable.
		this.callback = callback;
		handler = new WeakCallbackHandler(new WeakReference<Handler.Callback>(
				callback));
	}

	public final boolean send(Message msg) {
		return handler.sendMessage(msg);
	}

	public final boolean sendDelayed(Message msg, long delay) {
		return handler.sendMessageDelayed(msg, delay);
	}

}
