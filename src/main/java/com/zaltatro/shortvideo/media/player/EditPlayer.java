/*
 * Plays either one media source or a list of video segments joined with transitions, driving
 * decoders, an audio playback sink, a standalone media clock and a GL render manager. Public
 * methods check a state machine and then hand work to a PlaybackThread; the Internal methods do
 * the decoding, seeking, rendering and teardown, and prepareInternal and releaseInternal wake
 * blocked prepare and release calls through two lock objects. Playback is a self-rescheduling
 * tick: loopInternal holds at most one decoded video frame, renders it when the clock reaches it,
 * then posts message 4 to the thread again. In list mode VideoLoad supplies the current and the
 * next segment's play info, and reaching a segment's end swaps the decoders over to the next one.
 * Progress and results reach listeners as numbered messages posted to an EventHandler on the main
 * looper.
 */
package com.zaltatro.shortvideo.media.player;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.common.player.liveplayer.mvplayer.EffectParam;
import com.zaltatro.shortvideo.media.common.VideoSourceInfo;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.common.TransitionPts;
import com.zaltatro.shortvideo.media.player.common.TransitionTimeUtils;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnInfoListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnRenderStartListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekListener;
import com.zaltatro.shortvideo.media.player.listener.OnVideoSizeChangedListener;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity.SVDJMaterailMessage;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity.SVDJMusicInfoEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Edit player for splicing video and audio source to output 
 * and support edit mode: filter and transition
 */
public class EditPlayer {
    
    private static final String TAG = EditPlayer.class.getSimpleName();
    
    /**
     * Nothing in this class reassigns the flag, so seekInternal always renders the sought frames,
     * even when another seek request is already queued behind it.
     */
    private boolean mSeekInTime = true;                        // 为true时代码序列seek，保持视频画面真实刷新
    private Context mContext;
    private Surface mSurface = null;
    private PlaybackThread mPlaybackThread = null;
    /**
     * Set by seekTo and cleared only when seekInternal finishes with no newer seek pending; while
     * it is true, both position getters return mSeekTargetTime instead of a decoder position.
     */
    private boolean mSeeking = false;
    private long mSeekTargetTime;
    private EventHandler mEventHandler = null;
    private AudioPlayback mAudioPlayback = null;
    private Decoders mDecoders = null;
    private long mCurrentDecoderPosition;                     // 当前解码及seek位置
    /**
     * Video-only counterpart of mCurrentDecoderPosition, in microseconds; isSegmentPlayEnd
     * compares this one against the segment bounds, and getCurrentVideoPostion reports it.
     */
    private long mCurrentVideoDecoderPosition;
    /**
     * The single decoded video frame carried between loop ticks; it must be handed back to the
     * video decoder (released or dismissed) before a seek or a release, and null makes the next
     * tick decode a fresh frame.
     */
    private FrameInfo mVideoFrameInfo;
    
    /**
     * prepare() waits on this lock and prepareInternal notifies it at its end; mReleaseSyncLock
     * pairs release() with the notify at the end of releaseInternal in the same way.
     */
    private Object mSyncPrepareLock = new Object();
    private Object mReleaseSyncLock = new Object();
    VideoLoad.PlayInfo mCurrentPlayInfo;                             // 解码参数
    /**
     * The segment after the current one, taken from VideoLoad in advance so its decoder can serve
     * as the transition decoder; null in single-source mode and once the last segment is current.
     */
    VideoLoad.PlayInfo mNextPlayInfo;
    VideoLoad mVideoLoad;                // load视频线程
    /**
     * Armed by prepare and prepareAsync and cleared when the first frame is rendered, so event 200
     * with arg1 3 is posted once per prepare.
     */
    private boolean mRenderingStarted;
    private EditPlayerGLManager mEditPlayerGLManager = null;
    private long mRenderSleepCnt = 0;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    /**
     * Set when the stream hits end of stream or the last segment ends; the next playInternal then
     * rewinds to position 0 before playing.
     */
    private boolean mPlaybackCompleted;
    private List<VideoSourceInfo> mVideoSourceInfoList = null;
    private boolean mIsRenderStarted;
    /**
     * True from prepare until start(); loopInternal only posts its next tick while this is false,
     * so setting it ends the tick chain.
     */
    private boolean mPaused = false;
    MediaSource mMediaSource = null;
    /**
     * Last level given to setVolume, reapplied to each AudioPlayback created later; a level of 0
     * is not reapplied because of the non-zero checks.
     */
    private int mAudioVolumeLevel = 0;
    /**
     * Timeline that video frames are paced against; it is restarted at a decoder pts after play,
     * seek and segment swaps, and moved forward from the audio pts while audio plays.
     */
    private StandaloneMediaClock mStandaloneMediaClock = null;
    /**
     * Guards elsewhere compare ordinals, so the declared order matters: IDLE is 0 through ERROR at
     * 7, and seekTo, for example, accepts only ordinals 3 and 4 (PREPARED and STOPPED).
     */
    public enum State{
	    IDLE,
	    INITIALIZED,
	    PREPARING,
	    PREPARED,
	    STOPPED,
	    RELEASING,
	    RELEASED,
	    ERROR
	};
	private State mCurrentState = State.IDLE; 
	
    /**
     * Default constructor.
     */    
    public EditPlayer(Context context) {
        mPlaybackThread = null;
        // The handler is bound to the main looper, so the event messages posted from playback code
        // are handled on the main thread.
        mEventHandler = new EventHandler(this, Looper.getMainLooper());
        mStandaloneMediaClock = new StandaloneMediaClock();
        mCurrentState = State.IDLE;
        mContext = context;
    }
    
	private void setCurrentState(State state){
		// Logs the change as ordinals, for example "currentState 3 -> 5" for PREPARED to
		// RELEASING.
		SVLog.i(TAG, "currentState "+mCurrentState.ordinal()+ " -> "+ state.ordinal());
		mCurrentState= state;
	}

	private State getCurrentState(){
		SVLog.i(TAG, "currentState "+mCurrentState.ordinal());
		return mCurrentState;
	}    
	
    /**
     * Sets the data source (mediaSource) 
     * @param mediaSource the descriptor of data to use for this player
     * @throws IllegalStateException if it is called after prepare()
     */
    public void setDataSource(MediaSource mediaSource) throws IllegalStateException {
        // Only IDLE accepts a source, so a second source needs reset(), which ends in IDLE.
        if (mCurrentState != State.IDLE) {
            throw new IllegalStateException();
        }
        mMediaSource = mediaSource;
        setCurrentState(State.INITIALIZED);
    }

    /**
     * Sets the data source (VideoSourceInfoList) 
     * @param videoSourceInfoList the descriptor of data to use for this player
     * @throws IllegalStateException if it is called after prepare()
     */
    public void setDataSource(List<VideoSourceInfo> videoSourceInfoList) throws IllegalStateException {
        if (mCurrentState != State.IDLE) {
            throw new IllegalStateException();
        }
        // A list, unlike a single MediaSource, makes prepareInternal build a VideoLoad and makes
        // the duration and position getters work on the joined timeline.
        mVideoSourceInfoList = videoSourceInfoList;
        setCurrentState(State.INITIALIZED);
    }
    
    /**
     * Releases the play info that was current, adopts the new one and selects its tracks on their
     * extractors; a track index of -1 means that stream is absent, and with neither present it
     * throws IOException after the new info has already become mCurrentPlayInfo.
     */
    private void initExtractor(VideoLoad.PlayInfo currentPlayInfo) throws IOException {
    	if(mCurrentPlayInfo != null)
			mCurrentPlayInfo.release();
		mCurrentPlayInfo = currentPlayInfo;

        if (mCurrentPlayInfo.mVideoTrackIndex != -1) {
        	mCurrentPlayInfo.mVideoExtractor.selectTrack(mCurrentPlayInfo.mVideoTrackIndex);
            SVLog.i(TAG, "selected video track #" + mCurrentPlayInfo.mVideoTrackIndex + " "
            		+ mCurrentPlayInfo.mVideoFormat.toString());
        }

        if (mCurrentPlayInfo.mAudioTrackIndex != -1) {
        	mCurrentPlayInfo.mAudioExtractor.selectTrack(mCurrentPlayInfo.mAudioTrackIndex);
        	SVLog.i(TAG, "selected audio track #" + mCurrentPlayInfo.mAudioTrackIndex + " "
            		+ mCurrentPlayInfo.mAudioFormat.toString());
        }

        if (mCurrentPlayInfo.mVideoTrackIndex == -1 && mCurrentPlayInfo.mAudioTrackIndex == -1) {
            throw new IOException("invalid data source, no supported stream found");
        }

        // A missing output surface is only logged; preparation carries on.
        if (mCurrentPlayInfo.mVideoTrackIndex != -1 && mPlaybackThread == null && mSurface == null) {
            SVLog.i(TAG, "no video output surface specified");
        }
    }

    private void prepareReal() throws IOException, IllegalStateException {
    	
    	SVLog.i(TAG, "prepareReal");
        // Reached with an empty list when neither a video nor an audio decoder could be created,
        // which sends prepareInternal into its IOException path.
        if (mDecoders.getDecoders().isEmpty()) {
            throw new IOException("cannot decode any stream");
        }
        mDecoders.setMinPts(mCurrentPlayInfo.mAudioMinPTS, mCurrentPlayInfo.mVideoMinPTS);     // Set minimum PTS in the decoders
        if (mDecoders.getVideoDecoder() != null) {
            IVideoDecoder videoDecoder = (IVideoDecoder) mDecoders.getVideoDecoder();
            int w = videoDecoder.getVideoWidth();
            int h = videoDecoder.getVideoHeight();
            // Quarter-turn rotations swap the size handed to GL: a 1920x1080 stream at 90 or 270
            // degrees initialises with width 1080 and height 1920, while 180 keeps 1920x1080.
            int rotationDegrees = getVideoRotation();
            if(rotationDegrees > 0 && rotationDegrees != 180){
            	int t= w;
            	w = h;
            	h = t;
            }
            if(mEditPlayerGLManager != null){
	            mEditPlayerGLManager.init(w, h, mSurfaceWidth, mSurfaceHeight);
	            mEditPlayerGLManager.setTransform(mVideoSourceInfoList);
	            // The rotated size goes out as event 5 with arg1 width and arg2 height;
	            // prepareInternal creates the GL manager before this runs, so the branch is taken
	            // whenever a video decoder exists.
	            sendEventMessage(5, w, h);
            }
        }

        // If release() has begun in the meantime, the priming decode is skipped.
        if(mCurrentState != State.RELEASING){
        	
	        if (mDecoders.getVideoDecoder() != null) {
	            // Decodes one frame with the true flag and returns it to the decoder at once,
	            // priming the video path; audio-only sources run decodeFrame(false) instead.
	            FrameInfo vfi = mDecoders.decodeFrame(true);
	            mDecoders.getVideoDecoder().releaseFrame(vfi);
	        }
	        else
	        	mDecoders.decodeFrame(false);
	
	        SVLog.i(TAG, "prepareReal end");
        }
    }

    /**
     * Builds play info, decoders and audio playback for the chosen source, primes them through
     * prepareReal, then reports either event 1 or event 100; nothing runs, not even the notify,
     * while the state is RELEASING.
     */
    public void prepareInternal() {
        SVLog.i(TAG, "prepareInternal");

        if(mCurrentState != State.RELEASING){
	        try {
	            // if SurfaceTexture is released, mEditPlayerGLManager must be recreated!
	            if(mEditPlayerGLManager == null){
	            	mEditPlayerGLManager = new EditPlayerGLManager(mSurface);
	            }
	            VideoLoad.PlayInfo currentPlayInfo = null;
	            if(mMediaSource != null){
	            	// Single-source mode builds its one play info directly from the MediaSource.
	            	currentPlayInfo = VideoLoad.createPlayInfo(mMediaSource, 0);
	            	if(currentPlayInfo != null){
	            		initExtractor(currentPlayInfo);
	            		
	            	}
	            }
	            else if(mVideoSourceInfoList != null){
			        // List mode: the first take is the current segment and the second the next
			        // one, which is null for a one-segment list.
			        mVideoLoad = new VideoLoad(mContext, mEditPlayerGLManager, mVideoSourceInfoList);
	            	currentPlayInfo = mVideoLoad.takePlayInfo();
		            if(currentPlayInfo != null){
		            	initExtractor(currentPlayInfo);
		            	
		            }
		            mNextPlayInfo = mVideoLoad.takePlayInfo();
	            } 
	
		        // Covers both a null createPlayInfo result and an empty VideoLoad, reporting them
		        // as an IOException.
		        if(currentPlayInfo == null){
		        	throw new IOException("invalid data source, no play info available");
		        }
		        mDecoders = new Decoders();

		        if (mCurrentPlayInfo.mVideoTrackIndex != -1) {
		            MediaDecoder decoder = null;
		            // Single-source mode builds its own decoder; a failure is only logged, leaving
		            // no video decoder, so preparation continues with audio alone or fails in
		            // prepareReal.
		            if (mVideoSourceInfoList == null) {
		                // no transition, create decoder here
		                try {
		                	decoder = new VideoDecoderWithEGL(mCurrentPlayInfo.mVideoExtractor, mCurrentPlayInfo.mVideoTrackIndex, mEditPlayerGLManager);
		                } catch (Exception e) {
		                    SVLog.e(TAG, "cannot create video decoder: " + e.getMessage());
		                }
		            } else {
		                // with transition, get a VideoDecoder;
		                if(currentPlayInfo != null){
		                	// List mode reuses the decoder VideoLoad already built for the
		                	// segment.
		                	decoder = currentPlayInfo.mVideoDecoderWithEGL;
		                }
		            }
		
		            if (decoder != null) {
		            	mDecoders.addDecoder(decoder);
		            }
		        }
		
		        if (mCurrentPlayInfo.mAudioTrackIndex != -1) {
		        	// A new AudioPlayback is created on every prepare, and a stored non-zero
		        	// volume is applied before the decoder is attached.
		        	mAudioPlayback = new AudioPlayback();
		        	if(mAudioPlayback != null && mAudioVolumeLevel != 0){
		        		mAudioPlayback.setVolume(mAudioVolumeLevel);
		        	}
		            MediaDecoder decoder = null;
		            try {
		                 decoder = new AudioDecoder(mCurrentPlayInfo.mAudioExtractor, mCurrentPlayInfo.mAudioTrackIndex, mAudioPlayback);
		                 mDecoders.addDecoder(decoder);
			        } catch (Exception e) {
			            SVLog.e(TAG, "cannot create audio decoder: " + e.getMessage());
			            // Dropping the playback object on failure makes every later audio call in
			            // this class see null and skip.
			            mAudioPlayback = null;
			        }
		        }
		        if(mNextPlayInfo != null){
		        	// Registers the next segment's decoder for the transition, so its frames are
		        	// available before the boundary is reached.
		        	mDecoders.setVideoDecoderForTransition(mNextPlayInfo.mVideoDecoderWithEGL);
		        }
		        prepareReal();
		
		        setCurrentState(State.PREPARED);
		
		        mEventHandler.sendEmptyMessage(1);
        	}
    		catch (IOException e) {
                SVLog.e(TAG, "prepareAsync() failed: cannot decode stream(s)," + e.getMessage());
                // IOException posts event 100 with arg2 -102; the two other catches post event 100
                // with arg2 0; each path then tears everything down through releaseInternal.
                mEventHandler.sendMessage(mEventHandler.obtainMessage(100, 0, -102));
                releaseInternal();
            } catch (IllegalStateException e) {
                SVLog.e(TAG, "prepareAsync() failed: something is in a wrong state," + e.getMessage());
                mEventHandler.sendMessage(mEventHandler.obtainMessage(100, 0, 0));
                releaseInternal();
            }catch (IllegalArgumentException e) {
            	SVLog.e(TAG, "prepareAsync() failed: surface might be gone," + e.getMessage());
                mEventHandler.sendMessage(mEventHandler.obtainMessage(100, 0, 0));
                releaseInternal();
			}
	        // Notifies after success and after every caught failure, so a prepare() blocked on
	        // this lock returns once this point is reached.
	        synchronized (mSyncPrepareLock) {
	        	mSyncPrepareLock.notify();
			}
        }
    }

    public void prepare() throws IllegalStateException {
        // Only INITIALIZED or STOPPED may prepare; with no thread yet, one is started paused, with
        // the render-start flag armed and completion cleared.
        if (!(mCurrentState == State.INITIALIZED || mCurrentState == State.STOPPED)) {
            throw new IllegalStateException("prepare mCurrentState:"+mCurrentState);
        }
        setCurrentState(State.PREPARING);
        if (mPlaybackThread == null) {
            mPlaybackThread = new PlaybackThread(this);
            mPlaybackCompleted = false;
            mRenderingStarted = true;
            mPaused = true;
            mPlaybackThread.start();
            // The lock is held from before mPlaybackThread.prepare() until wait() releases it, so
            // the notify in prepareInternal, which needs the same lock, cannot fire before this
            // thread is waiting.
            synchronized (mSyncPrepareLock) {
            	mPlaybackThread.prepare();
		        try {
		        	mSyncPrepareLock.wait();
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		            SVLog.e(TAG, e.getMessage());
		            // An interrupt marks the player as ERROR, but the playback thread keeps
		            // running.
		            setCurrentState(State.ERROR);
		        } 
		    }
        } else {
            // With a thread already present the call returns at once, without preparing or
            // waiting, and the state stays PREPARING.
            SVLog.i(TAG, "prepare mPlaybackThread has existed");
        }
    }
    
    /**
     * Same checks and thread setup as prepare() without the wait; the caller learns the outcome
     * from event 1 or event 100.
     */
    public void prepareAsync() throws IllegalStateException {
        if (!(mCurrentState == State.INITIALIZED || mCurrentState == State.STOPPED)) {
            throw new IllegalStateException("prepareAsync mCurrentState:"+mCurrentState);
        }
        setCurrentState(State.PREPARING);
        if (mPlaybackThread == null) {
            mPlaybackThread = new PlaybackThread(this);
            mPlaybackCompleted = false;
            mRenderingStarted = true;
            mPaused = true;
            mPlaybackThread.start();
            mPlaybackThread.prepare();
        } else {
            SVLog.i(TAG, "prepareAsync mPlaybackThread has existed");
        }
    }

    /**
     * Sets the Surface to be used as the sink for the video portion of
     * the player.
     * This call is optional, but a surface must be set before playback is started
     * if the caller wants the media player to render video.
     *
     * The same surface can be re-set if the previous one has been destroyed
     * if called before {@link #prepare()} or {@link #prepareAsync()}
     *
     * @param surface The Surface to use for the media player for video
     * @param surfaceWidth
     * @param surfaceHeight
     */
    public void setDisplay(final Surface surface, int surfaceWidth, int surfaceHeight) {
        SVLog.i(TAG, "setDisplay surface: "+surface+" surfaceWidth: "+surfaceWidth+" surfaceHeight: "+surfaceHeight);
        mSurface = surface;
        mSurfaceWidth = surfaceWidth;
        mSurfaceHeight = surfaceHeight;
        // Once the GL manager exists, surface changes are forwarded asynchronously; before that,
        // the values are only stored for the next prepareInternal, which builds the manager with
        // mSurface.
        if (mEditPlayerGLManager != null) {
            mEditPlayerGLManager.asyncUpdateSurface(mSurface, surfaceWidth, surfaceHeight);
        }
    }

    /**
     * Description: start or resume playback. If playback had previously been paused,
     * playback will continue from where it was paused. If playback had been stopped,
     * or never started before, playback will start at the beginning.
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void start() {
		SVLog.i(TAG, "EditPlayer start");
    	// Any state other than PREPARED is turned into ERROR before the throw, so recovery goes
    	// through stop() or reset() rather than another start().
    	if (mCurrentState != State.PREPARED) {	
    		State backState = mCurrentState;
    		setCurrentState(State.ERROR);
    		SVLog.i(TAG, "EditPlayer start, currentState= "+backState+", PREPARED State is needed, so throw a exception");
			throw new IllegalStateException("start mCurrentState:"+backState);
		}
    	mPaused = false;
	    if (mPlaybackThread != null) {
	    	mPlaybackThread.play();
		}
	}

	/**
     * Pauses playback. Call start() to resume.
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void pause() {
		// Same guard as start(): a call outside PREPARED leaves the player in ERROR.
		if(mCurrentState != State.PREPARED) {
			State backState = mCurrentState;
			setCurrentState(State.ERROR);
			SVLog.i(TAG, "EditPlayer pause, currentState="+mCurrentState+", PREPARED state is needed, so throw a exception!!");
			throw new IllegalStateException("pause mCurrentState:"+backState);
		}
		mPaused = true;
		mPlaybackThread.pause();
	}

    private void seekTo(long usec) {
		// Accepts only PREPARED and STOPPED; event 3 is posted and the target recorded before the
		// thread is told, so the position getters report the target at once.
		if (mCurrentState.ordinal() < State.PREPARED.ordinal()||mCurrentState.ordinal()>=State.RELEASING.ordinal()) {
			State backState = mCurrentState;
			setCurrentState(State.ERROR);
			throw new IllegalStateException("seekTo mCurrentState:"+backState);
		}
		SVLog.i(TAG, "seekTo " + usec + " with video sample offset " + mCurrentPlayInfo.mVideoMinPTS);
		if (mEventHandler != null) {
			mEventHandler.sendEmptyMessage(3);
		}
		mSeeking = true;
		mSeekTargetTime = usec;
		if(mPlaybackThread != null)
			mPlaybackThread.seekTo(mSeekTargetTime);
    }

    /**
     * Seeks to specified time position.
     * @param msec the offset in milliseconds from the start to seek to
     * @throws IllegalStateException if the internal player engine has not been initialized
     */
    public void seekTo(int msec) {
		// Converts milliseconds to microseconds in long arithmetic: 1500 becomes 1,500,000, and
		// 3,000,000 ms becomes 3,000,000,000 µs, above the int maximum of 2,147,483,647.
		seekTo(msec*1000L);
	}

	/**
	 * set filter effect
	 * @param filterFile0
	 * @param filterStrength0
	 * @param filterFile1
	 * @param filterStrength1
	 * @param whichFilter
	 */
	public void filterSwitch(String filterFile0, float filterStrength0, String filterFile1, float filterStrength1, float whichFilter){
		// Forwarded only when the playback thread exists; calls made before prepare are dropped,
		// not stored.
		if (mPlaybackThread != null) {
			mPlaybackThread.filterSwitch(filterFile0, filterStrength0, filterFile1, filterStrength1, whichFilter);
		}
	}
	
	/**
	 * set beauty face effect
	 * @param smoothFactor
	 * @param whiteFactor
	 */
	public void setBeautyFace(float smoothFactor, float whiteFactor) {
		if(mPlaybackThread != null)
			mPlaybackThread.setBeautyFace(smoothFactor, whiteFactor);
	}
	
	/**
	 * set animation
	 */
	public void setTransfrom(List<VideoSourceInfo> videoSourceInfoList){
		// Before prepare this is dropped, and prepareReal applies the list given to setDataSource
		// instead.
		if (mPlaybackThread != null)
			mPlaybackThread.setTransfrom(videoSourceInfoList);
	}
	
	/**
	 * set time effect
	 * @param type
	 */
	public void setTimeEffect(int type) {
		if(mPlaybackThread != null)
			mPlaybackThread.setTimeEffect(type);
	}
	
    public boolean isPlaying() {
		// Throws from RELEASING onward; otherwise playing means a thread exists and mPaused is
		// false, which completion also sets, so a finished clip reports false.
		if(mCurrentState.ordinal()>=State.RELEASING.ordinal()){
			State backState = mCurrentState;
			setCurrentState(State.ERROR);
			SVLog.i(TAG, "MediaPlayer.isPlaying, currentState="+mCurrentState+" so throw a exception!!");
			throw new IllegalStateException("isPlaying mCurrent: "+backState);
		}
		return mPlaybackThread != null && !mPaused;
	}

    /**
     * Stops playback and releases the player.
     */
    public void stop() {
		// release() waits for the playback thread and nulls it, so after STOPPED the next prepare
		// starts a new thread.
		release();
		setCurrentState(State.STOPPED);
	}

    /**
     * stop() -> release()
     * Releases resources associated with this player and waits
     * until the playback thread has finished releasing them.
     */
    public void release() {
    	SVLog.i(TAG, "Editplayer.release begin,  currentState=" + mCurrentState);
        // A second release, or one issued while a release is running, returns at once.
        if (mCurrentState == State.RELEASING || mCurrentState == State.RELEASED) {
            return;
        }
		setCurrentState(State.RELEASING);
        if(mPlaybackThread != null) {
        	// Same handshake as prepare(): the lock is held across mPlaybackThread.release() and
        	// freed only by wait(), so the notify at the end of releaseInternal cannot come first.
        	synchronized (mReleaseSyncLock) {
        		try {
					// A thread that has already ended cannot notify, so the method returns here
					// without waiting.
					if(!mPlaybackThread.isAlive()){
						SVLog.i(TAG, "release is not in active");
						mPlaybackThread = null;
						return;
					}
		        	mPaused = true;
		        	mPlaybackThread.release();
		        	SVLog.i(TAG, "release mReleaseSyncLock wait" + this);
		    		mReleaseSyncLock.wait();
		    		mPlaybackThread = null;
				} catch (InterruptedException e) {
					SVLog.e(TAG, "release error:" + e.getMessage());
				}
        	}
        }
        mContext = null;
		setCurrentState(State.RELEASED);
        SVLog.i(TAG, "Editplayer.release end");
    }

    public void reset() {
    	stop();
		setCurrentState(State.IDLE);
    }

    /**
     * Gets the duration of the file.
     *
     * @return the duration in milliseconds, if no duration is available
     *         0 is returned.
     */
    public int getDuration() {
		// Valid only in PREPARED and STOPPED; a single source reports the video track duration,
		// else the audio one, else 0, converted from µs, so 12,345,678 µs gives 12345 ms.
		if(mCurrentState.ordinal()<=State.PREPARING.ordinal()||mCurrentState.ordinal()>=State.RELEASING.ordinal()){
			State backState = mCurrentState;
			setCurrentState(State.ERROR);
			throw new IllegalStateException("getDuration mCurrentState:"+backState);
		}
		if (mVideoSourceInfoList == null) {
            return (mCurrentPlayInfo.mVideoFormat != null && mCurrentPlayInfo.mVideoFormat.containsKey(MediaFormat.KEY_DURATION))
                    ? (int) (mCurrentPlayInfo.mVideoFormat.getLong(MediaFormat.KEY_DURATION) / 1000)
                    : ((mCurrentPlayInfo.mAudioFormat != null && mCurrentPlayInfo.mAudioFormat.containsKey(MediaFormat.KEY_DURATION))
                    ? (int) (mCurrentPlayInfo.mAudioFormat.getLong(MediaFormat.KEY_DURATION) / 1000)
                    : 0);
        } else {
            // List mode reports the length of the whole joined timeline, not of the current
            // segment.
            return (int)(TransitionTimeUtils.getTotalDuration(mVideoSourceInfoList) / 1000);
        }
    }

    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds
     */
    public int getCurrentPosition() {
    	// Only RELEASED and ERROR throw; RELEASING and earlier states pass.
    	if (mCurrentState.ordinal()>State.RELEASING.ordinal()) {
    		State backState = mCurrentState;
    		setCurrentState(State.ERROR);
			throw new IllegalStateException("getCurrentPosition mCurrentState:"+backState);
		}
    	
    	if (mSeeking) {
    		return (int)(mSeekTargetTime/1000);
		}
    	if (mVideoSourceInfoList == null) {
            return (int)(mCurrentDecoderPosition / 1000);
        } else {
            // Maps the current segment's decoder pts onto the joined timeline through the segment
            // index before converting to milliseconds.
            return (int)(TransitionTimeUtils.ptsToUnityPts(mCurrentDecoderPosition, mVideoSourceInfoList, mCurrentPlayInfo.mVideoIndex) / 1000);
        }
    }
    
    /**
     * Gets the video current playback position.
     *
     * @return the current position in milliseconds
     */
    public int getCurrentVideoPostion() {
    	// Same rules as getCurrentPosition but uses the video-only decoder position, so it follows
    	// the picture rather than the overall decoding position.
    	if (mCurrentState.ordinal()>State.RELEASING.ordinal()) {
    		State backState = mCurrentState;
    		setCurrentState(State.ERROR);
			throw new IllegalStateException("getCurrentPosition mCurrentState:"+backState);
		}
    	
    	if (mSeeking) {
    		return (int)(mSeekTargetTime/1000);
		}
    	
    	if (mVideoSourceInfoList == null) {
            return (int)(mCurrentVideoDecoderPosition / 1000);
        } else {
            return (int)(TransitionTimeUtils.ptsToUnityPts(mCurrentVideoDecoderPosition, mVideoSourceInfoList, mCurrentPlayInfo.mVideoIndex) / 1000);
        }
    }

    /**
     * Returns the width of the video.
     */
    public int getVideoWidth() {
    	if (mCurrentState.ordinal()>=State.RELEASING.ordinal()) {
    		State backState = mCurrentState;
    		setCurrentState(State.ERROR);
			throw new IllegalStateException("getVideoWidth mCurrentState:"+backState);
		}
    	
        // The raw track width from the format, before any rotation swap; 0 when there is no video
        // format.
        return mCurrentPlayInfo.mVideoFormat != null ? mCurrentPlayInfo.mVideoFormat.getInteger(MediaFormat.KEY_WIDTH) : 0;
    }

    /**
     * Returns the height of the video.
     */
    public int getVideoHeight() {
    	if (mCurrentState.ordinal()>=State.RELEASING.ordinal()) {
    		State backState = mCurrentState;
    		setCurrentState(State.ERROR);
			throw new IllegalStateException("getVideoHeight mCurrentState:"+backState);
		}
        return mCurrentPlayInfo.mVideoFormat != null ? mCurrentPlayInfo.mVideoFormat.getInteger(MediaFormat.KEY_HEIGHT) : 0;
    }
    
    /**
     * Returns the rotation degrees of the video. (0 - 360)
     */
    public int getVideoRotation(){
    	int rotationDegrees = 0;
    	try{
    		// Any failure reading the key is logged and leaves the rotation at 0.
    		rotationDegrees = mCurrentPlayInfo.mVideoFormat != null && mCurrentPlayInfo.mVideoFormat.containsKey(MediaFormat.KEY_ROTATION)? mCurrentPlayInfo.mVideoFormat.getInteger(MediaFormat.KEY_ROTATION): 0;
    	}catch(Exception e) {
    		SVLog.e(TAG, "get rotation-degrees fail");
    	}
    	// Normalises negative values into 0 to 360: -90 becomes 270.
    	if(rotationDegrees < 0)
    		rotationDegrees = 360 + rotationDegrees;
    	
        return  rotationDegrees;
    }
    
    /**
     * Starts or resumes playback: rewinds first if the clip had completed, starts the clock at the
     * current video pts, resumes audio and runs the first loop tick directly.
     */
    public void playInternal() throws IOException, InterruptedException {
    	SVLog.i(TAG, "playInternal");
    	SVLog.i(TAG, "reset videoDecoder last extract sample time.");
    	
    	// Resets the video decoder's last extractor sample time to -2 before decoding resumes.
    	if(mDecoders.getVideoDecoder() != null)
    		mDecoders.getVideoDecoder().mLastExtractorSampleTime = -2L;
    	
    	// After completion the position is reset to 0 and the first frame is sought and rendered
    	// before playback resumes.
    	if (mPlaybackCompleted) {
    		mCurrentDecoderPosition = 0;
    		mCurrentVideoDecoderPosition = 0;
			if(mVideoSourceInfoList != null) {
                // composite seek to 0
	            TransitionPts transitionPts = new TransitionPts();
	            transitionPts.videoIndex = 0;
	            transitionPts.nextPtsUs = -1L;
	            transitionPts.currentPtsUs = 0;
	            compositeSeek(transitionPts);
	        }
			else{
				mDecoders.seekTo(0);
			}
    		mDecoders.renderFrames();
			mPlaybackCompleted = false;
			SVLog.i(TAG, "mAudioMinPTS:" + mCurrentPlayInfo.mAudioMinPTS + ", mVideoMinPTS" + mCurrentPlayInfo.mVideoMinPTS);
    	}
		long videoPts = mDecoders.getCurrentVideoDecodingPTS();
		if(mVideoSourceInfoList != null){
			// A decoder reporting Long.MIN_VALUE at a segment without a transition starts the
			// clock at 0 instead.
			if(mVideoSourceInfoList.get(mCurrentPlayInfo.mVideoIndex).mTransitionDurationS <= 0 && videoPts == Long.MIN_VALUE){
				videoPts = 0;
			}
		}
		mStandaloneMediaClock.startAt(videoPts);

		// Cancels the delayed message 7 that pauseInternal(true) schedules once the buffered audio
		// has drained.
		if(mAudioPlayback != null){
			mPlaybackThread.removeMessages(7);// 连续调用play/pause时，应该将audio stop同时中断。
	    	mAudioPlayback.play();
	    }
		// Any pending tick is removed before loopInternal runs directly, so only one chain of
		// message-4 ticks stays active.
		mPlaybackThread.removeMessages(4);
		loopInternal();
    }
    
    /**
     * One playback tick: it ensures a frame is held, waits while that frame is more than 60 ms
     * ahead of the clock, otherwise renders it, resyncs the clock to audio, handles segment ends
     * or decodes the next frame, and posts the next tick within a 10 ms budget.
     */
    public void loopInternal() throws IOException, InterruptedException {
    	if (mDecoders.getVideoDecoder() != null && mVideoFrameInfo == null)	{
			mDecoders.getVideoDecoder().mLastExtractorSampleTime = -2L;
    	    mVideoFrameInfo = mDecoders.decodeFrame(false);
    	    if(mVideoFrameInfo != null){
    	    	mVideoFrameInfo.unityPtsUs = TransitionTimeUtils.ptsToUnityPts(mVideoFrameInfo.ptsUs, mVideoSourceInfoList, mCurrentPlayInfo.mVideoIndex);
    	    }
			// No frame yet and not at end of stream: audio is decoded so it keeps flowing, and the
			// tick retries in 10 ms.
			if(mVideoFrameInfo == null && !mDecoders.isEOS()){
				mDecoders.decodeAudioFrame();
				mPlaybackThread.sendEmptyMessageDelayed(4, 10);
				return;
			}
		}
		// Wall-clock start of this tick, used below to keep ticks about 10 ms apart.
		long currentDecoderPos = SystemClock.elapsedRealtime();
    	// getOffsetFrom is positive for a frame due later (renderVideoFrame treats negative as
    	// late), so 60,000 µs means more than 60 ms early; the frame is kept and the tick retries
    	// in 10 ms.
    	if (mVideoFrameInfo != null && mStandaloneMediaClock.getOffsetFrom(mVideoFrameInfo.ptsUs ) > 60000) {
			mDecoders.decodeAudioFrame(); // 探测底层pts，pts没有返回就休息
			mPlaybackThread.sendEmptyMessageDelayed(4, 10);
    	} else {
    		mCurrentDecoderPosition = mDecoders.getCurrentDecodingPTS();
    		mCurrentVideoDecoderPosition = mDecoders.getCurrentVideoDecodingPTS();
    		if(mDecoders.getVideoDecoder() != null && mVideoFrameInfo != null){
    			renderVideoFrame(mVideoFrameInfo);
    			mVideoFrameInfo = null;
	            if (mRenderingStarted) {
	                mRenderingStarted = false;
	                // Event 200 with arg1 3 marks the first frame rendered since prepare.
	                mEventHandler.sendMessage(mEventHandler.obtainMessage(200, 3, 0));
	            }
    		}
	    	// 更新系统时钟，当视频为空时，audio位置为系统时钟的位置
	    	if(mAudioPlayback != null){
		    	// Only a real audio pts, one above PTS_NOT_SET, moves the clock; before audio
		    	// reports a pts the clock runs unaided.
		    	long audioPTS = mAudioPlayback.getCurrentPresentationTimeUs();
		    	if(audioPTS > AudioPlayback.PTS_NOT_SET){
		    		mStandaloneMediaClock.startAtIncrase(audioPTS);
		    	}
	    	}
	    	// True means a segment boundary or the end was handled, which already repositioned or
	    	// stopped the decoders, so no new frame is decoded on this tick.
	    	boolean result = tryDealVideoConnectPoint();
			if(!result)
			{
				mVideoFrameInfo = mDecoders.decodeFrame(false);
				if(mVideoFrameInfo != null){
	    	    	mVideoFrameInfo.unityPtsUs = TransitionTimeUtils.ptsToUnityPts(mVideoFrameInfo.ptsUs, mVideoSourceInfoList, mCurrentPlayInfo.mVideoIndex);
	    	    }
			}
			if (!mPaused) {
				long delayMillis = 10;
				long diffTime = SystemClock.elapsedRealtime() - currentDecoderPos;
				// The 10 ms budget shrinks by the time this tick took: 4 ms of work gives a 6 ms
				// delay, while 12 ms gives an immediate post.
				delayMillis -= diffTime;
				if(delayMillis > 0){
					mPlaybackThread.sendEmptyMessageDelayed(4, delayMillis);
				}
				else{
					mPlaybackThread.sendEmptyMessageDelayed(4, 0);
				}
			}
		}
	}
    
    /**
     * Returns true when a segment end was handled or single-source end of stream finished
     * playback, and false when decoding should simply continue.
     */
    private boolean tryDealVideoConnectPoint() throws IOException{
    	
		if(isSegmentPlayEnd()){
			dealVideoConnectPoint();
		}
		else if(mDecoders.isEOS()){
			stopInternal();
			mPaused = true;
			mEventHandler.sendEmptyMessage(2);
	        mPlaybackCompleted = true;
	        return true;
		}
		else{
			return false;
		}
		return true;
    }
    
    private boolean isSegmentPlayEnd(){
    	boolean result = false;
    	boolean resultA = false;
    	// The threshold is the segment's start plus duration in seconds, scaled to µs: start 2.0 s
    	// and duration 3.5 s end the segment once the video position reaches 5,500,000.
    	if(mVideoSourceInfoList != null && mCurrentPlayInfo.mVideoIndex < mVideoSourceInfoList.size()){
    		float currentVideoDecoderPosition = mCurrentVideoDecoderPosition;
    		float startTimeS = mVideoSourceInfoList.get(mCurrentPlayInfo.mVideoIndex).mStartTimeS;
    		if(currentVideoDecoderPosition >= ((mVideoSourceInfoList.get(mCurrentPlayInfo.mVideoIndex).mDurationS + startTimeS) * 1000 * 1000)){
    			resultA = true;
    		}
    		else{
    			resultA = false;
    		}
    		result = resultA;
    	}
    	else{
    		result = false;
    	}
    	
    	if(resultA == false){
    		// In list mode, end of stream also counts as a segment end, so dealVideoConnectPoint
    		// chooses between the next segment and completion; single-source end of stream is
    		// handled by tryDealVideoConnectPoint's second branch.
    		if(mDecoders.isEOS() && mVideoSourceInfoList != null){
    			result = true;
    		}
    	}
    	return result;
    }

	/**
	 * Runs a requested seek: drops the held frame, pauses audio, seeks by single or composite
	 * path, restarts the clock at the new video pts and renders the result; positions and the seek
	 * flag are settled only when no newer seek is queued.
	 */
	public void seekInternal(long usec) throws IOException, InterruptedException {
		SVLog.i(TAG, "seekInternal:" + usec);
		mPlaybackCompleted = false;
		if(mVideoFrameInfo != null){
			mDecoders.getVideoDecoder().dismissFrame(mVideoFrameInfo);// 清除残存的上帧数据
        	mVideoFrameInfo = null;
        }
		// 先暂停音频
		if(mAudioPlayback != null)
			mAudioPlayback.pause(true);
		// Single sources seek the decoders directly; lists first map the timeline position to a
		// segment index and in-segment pts.
		if (mVideoSourceInfoList == null) {
			mDecoders.seekTo(usec);
		} else {
	        TransitionPts transitionPts = TransitionTimeUtils.unityPtsToPts(usec, mVideoSourceInfoList);
			SVLog.i(TAG, "seekInternal usec:" + usec + "mCurrentVideoIndex:" + mCurrentPlayInfo.mVideoIndex +",transitionPts:" + transitionPts.toString());
	        compositeSeek(transitionPts);
	    }
		long videoPts = mDecoders.getCurrentVideoDecodingPTS();
		mStandaloneMediaClock.startAt(videoPts);
		// A pending message 5 on the playback thread is treated here as a newer seek waiting.
		boolean newSeekWaiting = mPlaybackThread.hasMessages(5);
		if (newSeekWaiting && !mSeekInTime) {
			// 播放线程有新的seek请求，丢弃缓存中的帧
			mDecoders.dismissFrames();
		} else {
			mDecoders.renderFrames(); // 显示刚才seek的帧
		}
		// With a newer seek waiting, mSeeking stays true and no completion event goes out, so the
		// getters keep reporting the latest target until the final seek lands.
		if(newSeekWaiting == false){
			mCurrentDecoderPosition = mDecoders.getCurrentDecodingPTS();
			mCurrentVideoDecoderPosition = mDecoders.getCurrentVideoDecodingPTS();
			mSeeking = false;
			if(mEventHandler != null)
				mEventHandler.sendEmptyMessage(4);
			// Playback resumes after the seek only when the player was not paused; a paused player
			// just shows the sought frame.
			if (!mPaused) {
				playInternal();
			}
		}
    }
	
	
	/**
	 * Stops the tick chain; with waitForCompleted the audio is left playing and message 7 is
	 * scheduled once its buffers should have drained, otherwise audio pauses at once.
	 */
	public void pauseInternal(boolean waitForCompleted) {
		mPlaybackThread.removeMessages(4);
    	if(mAudioPlayback != null)
    	{
    		if(waitForCompleted){
    			// 首先停止播放循环；计算出剩余buffer；发送stop音频消息
    			mPlaybackThread.sendEmptyMessageDelayed(7, (mAudioPlayback.getQueueBufferTimeUs() + mAudioPlayback.getPlaybackBufferTimeUs())/1000 + 1);
    		}
    		else{
	    		mAudioPlayback.pause(false);
    		}
    	}
	}
	
	/**
	 * Ends the tick chain and stops audio; used when playback completes.
	 */
	public void stopInternal() {
		mPlaybackThread.removeMessages(4);
		if(mAudioPlayback != null)
    		mAudioPlayback.stop();
	}
	
	/**
	 * 暂停不等待
	 */
	public void pauseInternal() {
		pauseInternal(false);
	}
	
	/**
	 * Pauses only the audio output; the video tick chain is left running.
	 */
	public void pauseInternalAudio() {
		if(mAudioPlayback != null)
    		mAudioPlayback.pause();
	}
    public void releaseInternal() {
    	SVLog.i(TAG, "releaseInternal begin");
    	// 先将释放做完再退出线程
    	if(mDecoders != null && mVideoFrameInfo != null)
    	{
    		// The held frame goes back to the video decoder before the decoders themselves are
    		// released.
    		mDecoders.getVideoDecoder().releaseFrame(mVideoFrameInfo);
			mVideoFrameInfo = null;
    	}
        if (mDecoders != null) {
            mDecoders.release();
        }
        
        if (mAudioPlayback != null) {
            mAudioPlayback.stopAndRelease();
        }
        
        if(mCurrentPlayInfo != null){
    		mCurrentPlayInfo.release();
    		mCurrentPlayInfo = null;
        }
        
        if(mVideoLoad != null){
        	mVideoLoad.release();
        }
        
        if(mEditPlayerGLManager != null){
        	mEditPlayerGLManager.release();
        	// Nulled so the next prepareInternal builds a new manager on the current surface.
        	mEditPlayerGLManager = null;
        }
        
        // The surface is dropped too, so setDisplay must be called again before a later prepare.
        mSurface = null;
        // interrupt and quit to avoid all further execution of messages in the queue and exit
        SVLog.i(TAG, "interrupt and quit to avoid all further execution of messages in the queue and exit");
        if (mPlaybackThread != null) {
        	mPlaybackThread.quitThread();
        }
        SVLog.i(TAG, "PlaybackThread destroyed");
        // Wakes the release() call waiting on this lock; it runs after all teardown so that caller
        // resumes only once resources are freed.
        synchronized (mReleaseSyncLock) {
        	SVLog.i(TAG, "releaseInternal mReleaseSyncLock notify" + this);
			mReleaseSyncLock.notify();
		}
	}
    
    /**
     * Sets the time effet
     * @param type the time effect type
     */
    public void setTimeEffectInternal(int type) {
    	
    	// Forwards the time effect to the GL manager; dropped if the manager does not exist.
    	if(mEditPlayerGLManager != null)
    		mEditPlayerGLManager.setEffectType(type);
	}

	private void renderVideoFrame(FrameInfo videoFrameInfo) throws InterruptedException {

        // An end-of-stream marker is given back to the decoder without being drawn.
        if(videoFrameInfo.endOfStream) {
        	mDecoders.getVideoDecoder().dismissFrame(videoFrameInfo);
        } else {
	        long offsetUs = mStandaloneMediaClock.getOffsetFrom(videoFrameInfo.ptsUs);
	
	        // frame is late, report it
	        if (offsetUs < -1000 && mEventHandler != null) {
	        	// A frame more than 1 ms behind the clock is reported as event 200 with arg1 700,
	        	// yet is still drawn.
	        	mEventHandler.sendMessage(mEventHandler.obtainMessage(200, 700, 0));
	        }
	
	        // A frame more than 5 ms early blocks the thread until it is due: an offset of 8,000
	        // µs sleeps 8 ms.
	        if (offsetUs > 5000){
	
	            mRenderSleepCnt ++;
	            if(mRenderSleepCnt % 10 == 1) {
	            }
	            Thread.sleep(offsetUs/1000);
	        }
	
	        mDecoders.renderVideoFrame(videoFrameInfo, mVideoSourceInfoList);
	        // Nothing in this class resets this flag, so only the first frame ever rendered by
	        // this object posts event 6; the removeMessages call keeps just one such event queued.
	        if (!mIsRenderStarted) {
	            mIsRenderStarted = true;
	            if (mEventHandler != null) {
	            	mEventHandler.removeMessages(6);
	            	mEventHandler.sendEmptyMessage(6);
	            }
	        }
        }
	}
    
	public void filterSwitchInternal(String filterResPath,
			float filterStrength, String lastFilterResPath,
			float lastFilterStrength, float whichFilter) {
		if(mEditPlayerGLManager != null)
			mEditPlayerGLManager.filterSwitch(filterResPath, filterStrength, lastFilterResPath, lastFilterStrength, whichFilter);
	}

	public void setBeautyFaceInternal(float smoothFactor, float whiteFactor) {
		if(mEditPlayerGLManager != null)
			mEditPlayerGLManager.setBeautyFace(smoothFactor, whiteFactor);
	}
	
	public void setTransformInternal(List<VideoSourceInfo> videoSourceInfoList){
		if(mEditPlayerGLManager != null)
			mEditPlayerGLManager.setTransform(videoSourceInfoList);
	}
	
	/**
	 * Posts an event with two integer arguments to the main-thread handler; prepareReal uses it to
	 * report the video size.
	 */
	public void sendEventMessage(int msg, int arg0, int arg1){
		mEventHandler.sendMessage(mEventHandler.obtainMessage(msg, arg0, arg1));
	}
	
	/**
	 * At a segment boundary, either moves playback into the next segment and keeps audio and clock
	 * aligned, or, with no next segment, ends playback the same way end of stream does.
	 */
	private void dealVideoConnectPoint() throws IOException{
		if(mNextPlayInfo != null){ // 播放到转场点
			if(mAudioPlayback != null)
				mAudioPlayback.pause(true);
			// The decoder swap comes before initExtractor, because initExtractor releases the play
			// info that was current until now.
			mDecoders.swapVideoDecoder(mNextPlayInfo);
			initExtractor(mNextPlayInfo);
			mDecoders.setMinPts(mCurrentPlayInfo.mAudioMinPTS, mCurrentPlayInfo.mVideoMinPTS);
			// Audio is rebuilt per segment, since a segment may or may not carry an audio track.
			initAudioDecoder(mCurrentPlayInfo);
			// Preloads the segment after the new one; null at the last segment, which clears the
			// transition decoder below.
			mNextPlayInfo = mVideoLoad.takePlayInfo();
			if(mNextPlayInfo != null){
				mDecoders.setVideoDecoderForTransition(mNextPlayInfo.mVideoDecoderWithEGL);
			}
			else{
				mDecoders.setVideoDecoderForTransition(null);
			}
			mDecoders.renderFrames();
			mCurrentDecoderPosition = mDecoders.getCurrentDecodingPTS();
			mCurrentVideoDecoderPosition = mDecoders.getCurrentVideoDecodingPTS();
			// A segment without a transition whose decoder reports Long.MAX_VALUE starts the clock
			// at 0 rather than at that value.
			if(mVideoSourceInfoList.get(mCurrentPlayInfo.mVideoIndex).mTransitionDurationS <= 0 && mCurrentDecoderPosition == Long.MAX_VALUE){
				mCurrentDecoderPosition = 0;
			}
			SVLog.i(TAG, "initParamsAndSeek:" + mCurrentDecoderPosition);
			mStandaloneMediaClock.startAt(mCurrentDecoderPosition);
			if(mAudioPlayback != null)
				mAudioPlayback.play();
			
			// Event 200 with arg1 4 carries the new segment index as arg2 and is posted 30 ms
			// later.
			mEventHandler.sendMessageDelayed(mEventHandler.obtainMessage(200, 4, mCurrentPlayInfo.mVideoIndex), 30);
		}
		else{
			SVLog.i(TAG, "loopInternal playback completed");
			// After the last segment this mirrors single-source end of stream: ticks stop, event 2
			// is posted, and the next play rewinds to 0.
			stopInternal();
			mPaused = true;
			mEventHandler.sendEmptyMessage(2);
			mPlaybackCompleted = true;
		}
	}
	
	/**
	 * Seeks within the joined timeline: within the current segment only the decoders move, while
	 * another target segment makes VideoLoad restart from that index and the decoders, audio and
	 * clock are rebuilt for it.
	 */
	private void compositeSeek(TransitionPts transitionPts) throws IOException {
		if(transitionPts.videoIndex == mCurrentPlayInfo.mVideoIndex){
			if(mDecoders.getVideoDecoderForTransition() != null){
				// The transition decoder seeks to nextPtsUs even when that is -1.
				mDecoders.getVideoDecoderForTransition().seekTo(transitionPts.nextPtsUs);
			}
	        FrameInfo vfi = mDecoders.seekTo(transitionPts.currentPtsUs);
	        if(vfi != null){
	        	vfi.unityPtsUs = TransitionTimeUtils.ptsToUnityPts(vfi.ptsUs, mVideoSourceInfoList, mCurrentPlayInfo.mVideoIndex);
	            vfi.needDrawImage = true;
	            if(transitionPts.nextPtsUs != -1L){
	            	// When a transition partner frame is wanted, the sought frame records the
	            	// transition decoder's surface index so both surfaces can be drawn together.
	            	vfi.index1 = mDecoders.getVideoDecoderForTransition().getSurfaceWrapper().mSurfaceIndex;
	            }
	        }
		}
		else{
			// Both play infos are released and nulled here, so initExtractor below skips its own
			// release step.
			if(mCurrentPlayInfo != null){
				mCurrentPlayInfo.release();
				mCurrentPlayInfo = null;
			}
			if(mNextPlayInfo != null){
				mNextPlayInfo.release();
				mNextPlayInfo = null;
			}
			// Repositions VideoLoad at the target segment, so the next two takes return that
			// segment and the one after it.
			mVideoLoad.flush(transitionPts.videoIndex);
			VideoLoad.PlayInfo playInfo = mVideoLoad.takePlayInfo();
			mDecoders.swapVideoDecoder(playInfo);
			initExtractor(playInfo);
			mDecoders.setMinPts(mCurrentPlayInfo.mAudioMinPTS, mCurrentPlayInfo.mVideoMinPTS);
			initAudioDecoder(mCurrentPlayInfo);
			mNextPlayInfo = mVideoLoad.takePlayInfo();
			if(mNextPlayInfo != null){
				mDecoders.setVideoDecoderForTransition(mNextPlayInfo.mVideoDecoderWithEGL);
			}
			FrameInfo vfi = mDecoders.seekTo(transitionPts.currentPtsUs);
			if(vfi != null){
				vfi.unityPtsUs = TransitionTimeUtils.ptsToUnityPts(vfi.ptsUs, mVideoSourceInfoList, mCurrentPlayInfo.mVideoIndex);
				vfi.needDrawImage = true;
				if(transitionPts.nextPtsUs != -1L){
					vfi.index1 = mDecoders.getVideoDecoderForTransition().getSurfaceWrapper().mSurfaceIndex;
				}
			}
			else{
				SVLog.e(TAG, "initParamsAndSeek vfi is null");
			}
			mCurrentDecoderPosition = mDecoders.getCurrentDecodingPTS();
			mCurrentVideoDecoderPosition = mDecoders.getCurrentVideoDecodingPTS();
			long pts = (mDecoders.getCurrentDecodingPTS());
			// Unlike the same-segment branch, this branch restarts the clock itself, from the
			// overall decoding pts rather than the video one.
			mStandaloneMediaClock.startAt(pts);
		}
	}

	/**
	 * 分段遇到audio不存在（1. 视频和主音ACC 2.纯音频）AudioTrack是否存在
	 * @param currentPlayInfo
	 */
	private void initAudioDecoder(VideoLoad.PlayInfo currentPlayInfo){
		// Reconciles audio with the new segment: an existing decoder is flushed and
		// re-initialised, or removed together with its playback if the segment has no audio track;
		// with no decoder yet, one is created (with playback if needed) when the segment has
		// audio.
		if(mDecoders.getAudioDecoder() != null){
			if(mAudioPlayback != null)
				mAudioPlayback.flush();
			if(currentPlayInfo.mAudioExtractor != null && currentPlayInfo.mAudioTrackIndex != -1){
				mDecoders.getAudioDecoder().reinitCodec(currentPlayInfo.mAudioExtractor, currentPlayInfo.mAudioTrackIndex);
			}
			else {
				mDecoders.removeDecoder(mDecoders.getAudioDecoder());
				if(mAudioPlayback != null){
					mAudioPlayback.stopAndRelease();
					mAudioPlayback = null;
				}
			}
		}
		else{
			// A creation failure is only logged, leaving any AudioPlayback made here without a
			// decoder.
			if(currentPlayInfo.mAudioExtractor != null && currentPlayInfo.mAudioTrackIndex != -1){
				if (mAudioPlayback == null){
					mAudioPlayback = new AudioPlayback();
		        	if(mAudioPlayback != null && mAudioVolumeLevel != 0){
		        		mAudioPlayback.setVolume(mAudioVolumeLevel);
		        	}
				}
				try
				{
			        AudioDecoder decoder = null;
	                decoder = new AudioDecoder(currentPlayInfo.mAudioExtractor, currentPlayInfo.mAudioTrackIndex, mAudioPlayback);
	                mDecoders.addDecoder(decoder);
				}catch(Exception e){
					SVLog.e(TAG, "cannot create audio decoder: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Applied immediately when audio exists and always stored, so later audio playback objects
	 * start at this level.
	 */
	public void setVolume(int level){
		SVLog.i(TAG, "mAudioPlayback: " + mAudioPlayback + " setVolume+: " + level);
		if(mAudioPlayback != null)
			mAudioPlayback.setVolume(level);
		mAudioVolumeLevel = level;
	}
	
	/**
	 * Forwards to audio playback only when it exists; the result is always 0.
	 */
	public int initDJMaterials(SVDJMusicInfoEntity djMusicInfo, SVDJMaterailMessage djMaterial1, SVDJMaterailMessage djMaterial2) {	
		if (mAudioPlayback != null) {
			mAudioPlayback.initDJMaterials(djMusicInfo, djMaterial1, djMaterial2);
		}
		return 0;
	}
	
	public void enableDJEffect(boolean enable) {
		if (mAudioPlayback != null)
			mAudioPlayback.enableDJEffect(enable);
	}
	
	public void setAudioEffectType(int type) {
		if (mAudioPlayback != null) {
			mAudioPlayback.setAudioEffectType(type);
		}
	}
	
	public void setAudioEffectList(ArrayList<EffectParam> effectList) {
		if (mAudioPlayback != null) {
			mAudioPlayback.setAudioEffectList(effectList);
		}
	}
	
	/**
	 * Returns 0 when there is no audio playback.
	 */
	public long getAndSetAudioDJStartTime(String path, int time) {
		if (mAudioPlayback != null) {
			return mAudioPlayback.getAndSetAudioDJStartTime(path, time);
		}
		return 0;
	}
	
	public void setAudioMute(boolean mute) {
		if (mAudioPlayback != null)
			mAudioPlayback.setAudioMute(mute);
	}

	/**
     * Register a callback to be invoked when the media source is ready
     * for playback.
     *
     * @param listener the callback that will be run
     */
    public void setOnPreparedListener(OnPreparedListener listener){
    	// mEventHandler is assigned in the constructor and never cleared in this class, so
    	// listeners can be registered at any point before or after prepare.
    	if(mEventHandler != null)
    		mEventHandler.setOnPreparedListener(listener);
    }

    /**
     * Register a callback to be invoked when the end of a media source
     * has been reached during playback.
     *
     * @param listener the callback that will be run
     */
    public void setOnCompletionListener(OnCompletionListener listener){
    	if(mEventHandler != null)
    		mEventHandler.setOnCompletionListener(listener);
    }
    
    /**
     * Register a callback to be invoked when a seek operation has been
     * requested.
     * 
     * @param listener the callback that will be run
     */
    public void setOnSeekListener(OnSeekListener listener){
    	if(mEventHandler != null)
    		mEventHandler.setOnSeekListener(listener);
    }
    
    /**
     * Register a callback to be invoked when a seek operation has been
     * completed.
     *
     * @param listener the callback that will be run
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener){
    	if(mEventHandler != null)
    		mEventHandler.setOnSeekCompleteListener(listener);
    }

    /**
     * Register a callback to be invoked when the video size is
     * known or updated.
     *
     * @param listener the callback that will be run
     */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener){
    	if(mEventHandler != null)
    		mEventHandler.setOnVideoSizeChangedListener(listener);
    }
    
    /**
     * Register a callback to be invoked when the first video frame is rendered
     *
     * @param listener the callback that will be run
     */
    public void setOnRenderStartListener(OnRenderStartListener listener){
    	if(mEventHandler != null)
    		mEventHandler.setOnRenderStartListener(listener);
    }

    /**
     * Register a callback to be invoked when an error occurs during
     * playback or setup.
     *
     * @param listener the callback that will be run
     */
    public void setOnErrorListener(OnErrorListener listener){
    	if(mEventHandler != null)
    		mEventHandler.setOnErrorListener(listener);
    }

    /**
     * Register a callback to be invoked when an informational event
     * occurs during playback or setup.
     *
     * @param listener the callback that will be run
     */
    public void setOnInfoListener(OnInfoListener listener){
    	if(mEventHandler != null)
    		mEventHandler.setOnInfoListener(listener);
    }
    
    
}
