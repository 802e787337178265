/*
 * Pre-allocates a fixed set of FrameInfo slots, each with its index and an optional direct
 * ByteBuffer, and moves their indices between an idle queue and a filled queue. A producer takes
 * an idle index, fills that slot and queues it as filled. A consumer takes a filled index, reads
 * the slot and returns it to idle, which calls the slot's clear. Both dequeue methods return -1
 * when their queue is empty.
 */
package com.zaltatro.shortvideo.media.codec;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * 固定数量的帧缓冲池：空闲队列与已填充队列之间按下标流转，线程安全。
 * 取不到时返回 -1，不阻塞
 */
public class BufferInfoPool {

    private final FrameInfo[] mBuffers;
    /**
     * Both queues are guarded by this object's monitor. The slots themselves are reached through
     * getBuffer without the lock.
     */
    private final ArrayDeque<Integer> mUnused = new ArrayDeque<Integer>();
    private final ArrayDeque<Integer> mUsed = new ArrayDeque<Integer>();

    /**
     * @param count      缓冲个数
     * @param bufferSize 每个缓冲的字节数；不大于0时不分配数据区
     */
    public BufferInfoPool(int count, int bufferSize) {
        mBuffers = new FrameInfo[count];
        for (int i = 0; i < count; i++) {
            FrameInfo info = new FrameInfo();
            if (bufferSize > 0) {
                // Allocated once here and reused for the life of the pool.
                info.data = ByteBuffer.allocateDirect(bufferSize);
            }
            info.index = i;
            mBuffers[i] = info;
            mUnused.add(i);
        }
    }

    /**
     * Not synchronized. The array never changes after construction, and any index out of range
     * gives null.
     */
    public FrameInfo getBuffer(int index) {
        if (index < 0 || index >= mBuffers.length) {
            return null;
        }
        return mBuffers[index];
    }

    public synchronized int dequeueUnusedByteBuffer() {
        Integer index = mUnused.poll();
        return index == null ? -1 : index;
    }

    public synchronized void queueUnusedByteBuffer(int index) {
        // The range and duplicate checks make returning the same index twice harmless. The boxed
        // Integer passed to remove makes ArrayDeque remove by value, not by position.
        if (index >= 0 && index < mBuffers.length && !mUnused.contains(index)) {
            mUsed.remove(index);
            mBuffers[index].clear();
            mUnused.add(index);
        }
    }

    public synchronized int dequeueUsedByteBuffer() {
        Integer index = mUsed.poll();
        return index == null ? -1 : index;
    }

    public synchronized void queueUsedByteBuffer(int index) {
        // Leaves the idle queue alone. Pass only indices taken from dequeueUnusedByteBuffer, which
        // has already removed them from the idle queue.
        if (index >= 0 && index < mBuffers.length && !mUsed.contains(index)) {
            mUsed.add(index);
        }
    }

    public synchronized int getUsedBufferSize() {
        return mUsed.size();
    }

    public synchronized int getUnusedBufferSize() {
        return mUnused.size();
    }

    /**
     * 所有缓冲回到空闲队列
     */
    public synchronized void reset() {
        // Refills the idle queue in order from 0 to count-1, so the next dequeueUnusedByteBuffer
        // returns 0.
        mUsed.clear();
        mUnused.clear();
        for (int i = 0; i < mBuffers.length; i++) {
            mBuffers[i].clear();
            mUnused.add(i);
        }
    }
}
