/*
 * Groups the decoders of one player. mDecoders holds the active decoders, and typed fields point
 * to the current video and audio decoders. A separate transition decoder, kept outside the list
 * until swapVideoDecoder moves it in, supplies the next segment's frames during a transition.
 * decodeFrame feeds audio when it runs low and returns one video frame for renderVideoFrame to
 * output. seekTo, renderFrames and dismissFrames handle a seek. End-of-stream and progress follow
 * video when present, otherwise audio. release acts only on listed decoders.
 */
package com.zaltatro.shortvideo.media.player;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.common.VideoSourceInfo;
import com.zaltatro.shortvideo.media.player.common.TransitionPts;
import com.zaltatro.shortvideo.media.player.common.TransitionTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器用到的一组解码器：一个视频、一个音频，以及转场时下一段的视频解码器
 */
public class Decoders {

    /**
     * Iterated by getCurrentDecodingPTS and release; the typed fields point into this list.
     */
    private final List<MediaDecoder> mDecoders = new ArrayList<MediaDecoder>();
    private VideoDecoderWithEGL mVideoDecoder;
    private AudioDecoder mAudioDecoder;
    private VideoDecoderWithEGL mTransitionDecoder;

    public void addDecoder(MediaDecoder decoder) {
        // Null and duplicate decoders are ignored.
        if (decoder == null || mDecoders.contains(decoder)) {
            return;
        }
        mDecoders.add(decoder);
        if (decoder instanceof VideoDecoderWithEGL) {
            // A later video decoder replaces this reference, but the earlier one stays in the
            // list.
            mVideoDecoder = (VideoDecoderWithEGL) decoder;
        } else if (decoder instanceof AudioDecoder) {
            mAudioDecoder = (AudioDecoder) decoder;
        }
    }

    public void removeDecoder(MediaDecoder decoder) {
        // A decoder that is not present is ignored; the typed field is cleared only when it
        // matches.
        mDecoders.remove(decoder);
        if (decoder == mVideoDecoder) {
            mVideoDecoder = null;
        }
        if (decoder == mAudioDecoder) {
            mAudioDecoder = null;
        }
    }

    public List<MediaDecoder> getDecoders() {
        // Returns the live list, not a copy.
        return mDecoders;
    }

    public VideoDecoderWithEGL getVideoDecoder() {
        return mVideoDecoder;
    }

    public AudioDecoder getAudioDecoder() {
        return mAudioDecoder;
    }

    public void setVideoDecoderForTransition(VideoDecoderWithEGL decoder) {
        mTransitionDecoder = decoder;
    }

    public VideoDecoderWithEGL getVideoDecoderForTransition() {
        return mTransitionDecoder;
    }

    /**
     * 转场到下一段：下一段的解码器成为当前视频解码器（旧的随旧段一起释放）
     */
    public void swapVideoDecoder(VideoLoad.PlayInfo next) {
        if (mVideoDecoder != null) {
            // The old decoder leaves the list without release() being called here.
            mDecoders.remove(mVideoDecoder);
            mVideoDecoder = null;
        }
        if (next != null && next.mVideoDecoderWithEGL != null) {
            addDecoder(next.mVideoDecoderWithEGL);
            // Clearing the transition reference keeps one decoder from being both current and
            // transition.
            if (mTransitionDecoder == next.mVideoDecoderWithEGL) {
                mTransitionDecoder = null;
            }
        }
    }

    public void setMinPts(long audioMinPts, long videoMinPts) {
        if (mAudioDecoder != null) {
            mAudioDecoder.setMinPts(audioMinPts);
        }
        if (mVideoDecoder != null) {
            mVideoDecoder.setMinPts(videoMinPts);
        }
    }

    /**
     * 视频解一帧（返回，未输出）；音频缓冲不足时解一帧送去播放
     *
     * @param force 一直解到有视频帧或结束
     */
    public FrameInfo decodeFrame(boolean force) {
        // At most one audio frame per call, and only when playback buffering is short.
        decodeAudioFrame();
        if (mVideoDecoder != null) {
            // The frame is returned unrendered; the caller outputs it with renderVideoFrame.
            return mVideoDecoder.decodeFrame(false, force);
        }
        // With no video and force set, one audio frame is forced out and played; the result is
        // still null.
        if (force && mAudioDecoder != null) {
            FrameInfo frame = mAudioDecoder.decodeFrame(false, true);
            if (frame != null) {
                mAudioDecoder.renderFrame(frame);
            }
        }
        return null;
    }

    public void decodeAudioFrame() {
        if (mAudioDecoder != null && mAudioDecoder.needsData()) {
            FrameInfo frame = mAudioDecoder.decodeFrame(false, false);
            if (frame != null) {
                mAudioDecoder.renderFrame(frame);
            }
        }
    }

    /**
     * 输出一帧视频；处在转场中时先把下一段对应时刻的画面解出来，一起交给GL做转场
     */
    public void renderVideoFrame(FrameInfo frame, List<VideoSourceInfo> list) {
        if (mVideoDecoder == null || frame == null) {
            return;
        }
        // -1 means no transition picture accompanies this frame.
        frame.index1 = -1;
        if (mTransitionDecoder != null && list != null) {
            // Maps timeline time to per-segment time; nextPtsUs of -1 means this frame is outside
            // a transition.
            TransitionPts pts = TransitionTimeUtils.unityPtsToPts(frame.unityPtsUs, list);
            if (pts.nextPtsUs != -1L) {
                FrameInfo next = mTransitionDecoder.decodeFrame(false, true);
                // Frames more than 1 ms early are dropped. Example: target 3000000 drops 2998500
                // (< 2999000) and keeps 2999500.
                while (next != null && !next.endOfStream && next.ptsUs < pts.nextPtsUs - 1000) {
                    mTransitionDecoder.releaseFrame(next);
                    next = mTransitionDecoder.decodeFrame(false, true);
                }
                if (next != null && !next.endOfStream) {
                    mTransitionDecoder.drawToSurface(next);
                    if (mTransitionDecoder.getSurfaceWrapper() != null) {
                        // index1 tells the GL side which surface holds the next segment's picture.
                        frame.index1 = mTransitionDecoder.getSurfaceWrapper().mSurfaceIndex;
                    }
                }
                // The decoded frame goes back once drawn; its image stays on the surface.
                mTransitionDecoder.releaseFrame(next);
            }
        }
        mVideoDecoder.renderFrame(frame);
    }

    /**
     * 输出跳转落点的画面
     */
    public void renderFrames() {
        if (mTransitionDecoder != null) {
            // The transition picture is drawn first so it is ready before the main frame renders.
            FrameInfo next = mTransitionDecoder.takeSeekFrame();
            if (next != null) {
                if (!next.endOfStream) {
                    mTransitionDecoder.drawToSurface(next);
                }
                mTransitionDecoder.releaseFrame(next);
            }
        }
        if (mVideoDecoder != null) {
            FrameInfo frame = mVideoDecoder.takeSeekFrame();
            if (frame != null) {
                mVideoDecoder.renderFrame(frame);
            }
        }
    }

    /**
     * 丢掉跳转落点的画面
     */
    public void dismissFrames() {
        if (mTransitionDecoder != null) {
            // The transition frame goes back and the main frame is dismissed, so neither is shown.
            mTransitionDecoder.releaseFrame(mTransitionDecoder.takeSeekFrame());
        }
        if (mVideoDecoder != null) {
            mVideoDecoder.dismissFrame(mVideoDecoder.takeSeekFrame());
        }
    }

    /**
     * 所有解码器跳到 ptsUs，返回视频的落点帧（留待 renderFrames 输出）
     */
    public FrameInfo seekTo(long ptsUs) {
        if (mAudioDecoder != null) {
            // The audio landing frame is discarded; audio resumes with the frames that follow.
            FrameInfo audio = mAudioDecoder.seekTo(ptsUs);
            mAudioDecoder.releaseFrame(audio);
        }
        if (mVideoDecoder != null) {
            return mVideoDecoder.seekTo(ptsUs);
        }
        return null;
    }

    public boolean isEOS() {
        if (mVideoDecoder != null) {
            // With video, end of stream is video's alone; audio-only uses audio; with neither
            // decoder it is true.
            return mVideoDecoder.isOutputEos();
        }
        return mAudioDecoder == null || mAudioDecoder.isOutputEos();
    }

    /**
     * 各路中解码最慢的位置
     */
    public long getCurrentDecodingPTS() {
        long min = Long.MAX_VALUE;
        for (MediaDecoder decoder : mDecoders) {
            long pts = decoder.getCurrentDecodingPts();
            // Unset (MIN_VALUE) and finished decoders are skipped. Example: audio 5000000 and
            // video 4800000 give 4800000.
            if (pts != Long.MIN_VALUE && !decoder.isOutputEos() && pts < min) {
                min = pts;
            }
        }
        if (min == Long.MAX_VALUE) {
            // If every decoder is finished or unset, the video pts is used when set, otherwise
            // MAX_VALUE.
            return getCurrentVideoDecodingPTS() != Long.MIN_VALUE ? getCurrentVideoDecodingPTS() : Long.MAX_VALUE;
        }
        return min;
    }

    public long getCurrentVideoDecodingPTS() {
        return mVideoDecoder != null ? mVideoDecoder.getCurrentDecodingPts() : Long.MIN_VALUE;
    }

    public void release() {
        // Only listed decoders are released, so a transition decoder not yet swapped in is not
        // released here.
        for (MediaDecoder decoder : mDecoders) {
            decoder.release();
        }
        mDecoders.clear();
        mVideoDecoder = null;
        mAudioDecoder = null;
        mTransitionDecoder = null;
    }
}
