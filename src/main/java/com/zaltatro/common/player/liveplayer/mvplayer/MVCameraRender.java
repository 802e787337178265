/*
 * Shows camera preview frames through a GLSurfaceView in one of two modes fixed at construction by
 * useSenseTime. In that mode the camera image reaches an OES texture through a SurfaceTexture and
 * is drawn with a GlImageFilter. It is also passed to a second filter whose 240x320 RGBA buffer
 * goes to a PixelCallback, and handed to the MVController with a transform matrix and timestamp.
 * Otherwise the raw preview byte arrays go straight to the controller's render. The camera
 * callback and the GL thread share two buffer queues guarded by this, and GL objects are built in
 * onSurfaceCreated and released by work that onPause queues on the GL thread.
 */
package com.zaltatro.common.player.liveplayer.mvplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.util.Log;

import com.zaltatro.common.customWrapper.utils.TextureUtils;
import com.zaltatro.common.customWrapper.utils.VertexCoordinates;
import com.zaltatro.common.filter.GLImageFilter;
import com.zaltatro.common.filter.PixelCallback;
import com.zaltatro.common.utils.GlImageFilter;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 对预览帧的处理
 */
public class MVCameraRender implements android.hardware.Camera.PreviewCallback,
		GLSurfaceView.Renderer {

	private final String TAG = "MVCameraRender"; 
	/**
	 * -1 means no OES texture exists; onSurfaceCreated creates one and deleteTextures sets it back
	 * to -1.
	 */
	protected int mTextureId = -1;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private SurfaceTexture mSurfaceTexture = null; // 视频预览
	private SurfaceTexture mEncoderTexture = null; // 视频编码
	private final Object mCameraLock = new Object();
	/**
	 * Size of the RGBA readback given to the PixelCallback; the buffer allocated in onDrawFrame is
	 * 320*240*4 = 307200 bytes to match.
	 */
	private final int mCostarImageWidth = 240;
	private final int mCostarImageHeight = 320;

	private ByteBuffer mCostarRGBABuffer;
	private PixelCallback mCostarDataCallback = null;
	private byte[] mRenderInfo;

	private int mImageWidth;
	private int mImageHeight;
	/**
	 * Kept so onSurfaceCreated can reapply the rotation to the controller in non-SenseTime mode
	 * after setRotation has already run.
	 */
	private int mDegress;
	private boolean mFlipHorizontal;
	private boolean mFlipVertical;
	/**
	 * Display area last handed to the controller; set only by onSurfaceChanged outside SenseTime
	 * mode.
	 */
	int mLastLeft = -1;
	int mLastTop = -1;
	int mLastWidth = -1;
	int mLastHeight = -1;

	protected FloatBuffer mVertexBuffer = null;

	private GlImageFilter mImageInputRender = null;
	//用于颜色空间变换
	private GLImageFilter mCostarTextureProcessRender = null;

	private GLSurfaceView mGLSurfaceView;
	private boolean mInitialized = false;
	private int mCameraID = 1;
	private boolean mShowOriginal = false;
	private long startTime = -1;
	private int frameCount;

	/**
	 * The body is empty, so draws are driven by requestRender in onPreviewFrame rather than by
	 * this listener.
	 */
	private SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {

		@Override
		public void onFrameAvailable(SurfaceTexture surfaceTexture) {
			// 每次有新图像时，会回调此函数
		}
	};

	/**
	 * Holds at most one preview buffer waiting for the GL thread, because onPreviewFrame adds only
	 * when it is empty and onDrawFrame polls it.
	 */
	private final Queue<byte[]> mBeforeProcessFrameQueue = new LinkedList<byte[]>();
	/**
	 * Buffers already drawn, returned to the camera one per preview callback so its buffer pool
	 * refills.
	 */
	private final Queue<byte[]> mAfterProcessFrameQueue = new LinkedList<byte[]>();

	private MVController mController;
	boolean mUseOpenGL;
	boolean mUseSenseTime;
	private Context mContext;

	@SuppressWarnings("deprecation")
	public MVCameraRender(Context context, MVController vp, boolean useOpenGL, boolean useSenseTime, GLSurfaceView view) {
		this.mController = vp;
		this.mUseOpenGL = useOpenGL;
		this.mUseSenseTime = useSenseTime;
		this.mContext = context;
		mGLSurfaceView = view;
		// GLES20 calls need an ES 2 context, and this must be set before setRenderer.
		mGLSurfaceView.setEGLContextClientVersion(2);
		mGLSurfaceView.setRenderer(this);
		// With when-dirty mode a frame is drawn only after requestRender, which onPreviewFrame
		// issues for each camera frame.
		mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		
		// The vertex buffer and both filters exist only in SenseTime mode; outside it
		// mVertexBuffer stays null, and adjustImageDisplaySize is reached only from SenseTime
		// paths.
		if (mUseSenseTime) {
			// Four bytes per float, in a direct buffer with native byte order so GL can read it.
			mVertexBuffer = ByteBuffer
					.allocateDirect(VertexCoordinates.CUBE.length * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			mVertexBuffer.put(VertexCoordinates.CUBE).position(0);
			Log.d("SenseTime", "MVCameraRender before new STMaterialRender");
			if (mImageInputRender == null) {
				mImageInputRender = new GlImageFilter();
			}

			if(mCostarTextureProcessRender == null){
				mCostarTextureProcessRender = new GLImageFilter();
			}
		}
		Log.d("SenseTime", "MVCameraRender construct is ok thread: "
				+ android.os.Process.myTid());
		frameCount = 0;
		startTime = -1;
	}

	
	public interface onSurfaceTextureListener {
		void onSurfaceCreated();
	}

	/*
	 * @value: 调整属性值，范围为 [0,1]
	 */
	public void setEffectParams(float value) {
		// An out-of-range value is only logged; the method applies no value in either case.
		if (value < 0.0 || value > 1) {
			Log.e(TAG, "value:" + value + " error");
		}

		return;
	}
	
	public void setCostarCallback(PixelCallback callback) {
		mCostarDataCallback = callback;
	}

	@Override
	public void onPreviewFrame(byte[] buffer, Camera camera) {
		// If a frame is already pending, the new buffer is handed straight back to the camera, so
		// the GL thread draws the older pending frame and the new one is dropped.
		synchronized (this) {
			if (mBeforeProcessFrameQueue.isEmpty()) {
				mBeforeProcessFrameQueue.add(buffer);
			} else {
				camera.addCallbackBuffer(buffer);
			}
			// Returns one drawn buffer per callback; without this the camera would run out of
			// buffers and stop delivering frames.
			if (mAfterProcessFrameQueue.size() > 0) {
				camera.addCallbackBuffer(mAfterProcessFrameQueue.poll());
			}
			synchronized (mCameraLock) {
				mGLSurfaceView.requestRender();
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		FxLogger.debug(TAG,
				"onSurfaceCreated: " + (Looper.myLooper() == Looper.getMainLooper()));
		if (mController != null) {
			if (mUseSenseTime) {
				mController.setDisplayRecordVideo(false);
			} else {
				mController.setDisplayRecordVideo(true);
				// Reapplies any rotation stored by setRotation that may have arrived before the
				// surface existed.
				mController.setRotation(mDegress,
						mFlipHorizontal ? 1 : 0,
						mFlipVertical ? 1 : 0);
			}
		}
		
		if (mUseSenseTime) {
			GLES20.glEnable(GLES20.GL_DITHER);
			GLES20.glClearColor(0, 0, 0, 0);
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			
			if (mTextureId == -1) {
				// 创建预览用的纹理
				mTextureId = TextureUtils.createOesTexture();
			}

			if (mSurfaceTexture == null) {
				// The SurfaceTexture is bound to the OES texture; getSurfaceTexture returns null
				// to setUpCamera until this line has run.
				mSurfaceTexture = new SurfaceTexture(mTextureId);
				mSurfaceTexture.setOnFrameAvailableListener(mOnFrameAvailableListener);
			}
			
			if (mImageInputRender != null) {
				mImageInputRender.init();
			}
			
			if(mCostarTextureProcessRender != null){
				mCostarTextureProcessRender.initWithSize(mCostarImageWidth, mCostarImageHeight);
			}
		}
		if (mController != null) {
			mController.onSurfaceCreated();
		}
		Log.d("SenseTime", "onSurfaceCreated is ok, thread=" + android.os.Process.myTid());
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		FxLogger.debug(TAG, 
				"onSurfaceChanged: "
						+ (Looper.myLooper() == Looper.getMainLooper()));
		// SenseTime mode records the surface size, sets the viewport and recomputes the vertices.
		// Setting mInitialized lets onPause queue the GL release.
		if (mUseSenseTime) {
			adjustViewPort(width, height);	
			mInitialized = true;
		} else {
			if (mController != null) {
				mController.setRecodeDisplayArea(0, 0, width, height);
			}
			mLastLeft = 0;
			mLastTop = 0;
			mLastWidth = width;
			mLastHeight = height;
		}

		if (mController != null) {
			mController.onSurfaceChanged();
		}
		Log.d("SenseTime", "onSurfaceChanged is ok, thread="
				+ android.os.Process.myTid());
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The rate is frames per second since the first draw, logged every 20 frames: 40 frames
		// over 2000 ms logs 40 * 1000 / 2000 = 20.0.
		frameCount++;
		if (startTime == -1) {
			startTime = System.currentTimeMillis();
		} else {
			if (frameCount % 20 == 0) {
			FxLogger.debug("dzhj", "frameRate:" + frameCount * 1.0 * 1000
					/ (System.currentTimeMillis() - startTime));	
			}
		}
		byte[] data = null;
		synchronized (this) {
			// With no pending buffer, non-SenseTime mode still calls render with null data and
			// SenseTime mode draws nothing; no buffer was taken, so none is queued back.
			if (mBeforeProcessFrameQueue.isEmpty()) {
				if (!mUseSenseTime) {
					mController.render(null, mImageWidth, mImageHeight);
				}
				return;
			}
			data = mBeforeProcessFrameQueue.poll();
		}
		if (mUseSenseTime) {
			GLES20.glClearColor(0, 0, 0, 0);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
					| GLES20.GL_DEPTH_BUFFER_BIT);
			int texture = -1;

			long timeStamp = 0;
			// updateTexImage latches the newest camera image into mTextureId on the GL thread. If
			// onPause has released the SurfaceTexture, texture stays -1 and the controller call
			// below is skipped.
			synchronized (mCameraLock) {
				if (mSurfaceTexture != null) {
					mSurfaceTexture.updateTexImage(); // surfacetexture
														// 获取摄像头数据生成
														// texture
					if (mSurfaceTexture != null) {
						timeStamp = this.mSurfaceTexture.getTimestamp();
					}
					texture = mTextureId;
				}
			}

			// Draws only the unprocessed input and returns before the costar readback and the
			// controller calls.
			if (mShowOriginal) {
				mImageInputRender.onDraw(texture, mVertexBuffer, null);
				Log.d("SenseTime", "Show Origin pic");
				return;
			}
			
			GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
			mImageInputRender.onDraw(texture, mVertexBuffer, null);

			//像素回调
			if(mCostarRGBABuffer == null){
				mCostarRGBABuffer = ByteBuffer.allocate( 320*240*4 );
			}

			// Passes the preview texture and the RGBA buffer to the colour-space filter; the
			// callback then receives that buffer with the 240x320 size.
			mCostarTextureProcessRender.renderFrame(texture, null,   null, mCostarRGBABuffer);
			if ( mCostarDataCallback != null ) {
				mCostarDataCallback.onPixelsReady(mCostarRGBABuffer, mCostarImageWidth, mCostarImageHeight);
			}
			
			// 视频编码输出
			if (mEncoderTexture == null && texture != -1) {
				mEncoderTexture = new SurfaceTexture(texture);
			}

			if (mController != null && texture != -1) {
				// If no encoder texture exists, the controller receives this matrix with all
				// sixteen entries left at zero.
				float[] matrix = new float[16];
				if (mEncoderTexture != null) {
					mEncoderTexture.getTransformMatrix(matrix);
				}
				// The timestamp comes from the preview SurfaceTexture, in nanoseconds.
				mController.disponseCameraData(texture, matrix, timeStamp);
			}
		} else {
			if (mController != null) {
				// Raw preview bytes, with the dimensions stored by setImageSize.
				mController.render(data, mImageWidth, mImageHeight);
			}
		}

		if (mController != null) {
			mController.onDrawFrame();
		}

		synchronized (this) {
			// Queued buffers are returned to the camera by the next onPreviewFrame.
			mAfterProcessFrameQueue.offer(data);
		}
	}

	/**
	 * Returns null outside SenseTime mode, and in SenseTime mode until onSurfaceCreated has run.
	 */
	public SurfaceTexture getSurfaceTexture() {
		Log.d("SenseTime", "mSurfaceTexture2 is " + mSurfaceTexture);
		return mSurfaceTexture;
	}

	/**
	 * SenseTime mode swaps the axes, so setImageSize(960, 540) stores a 540-wide, 960-high image,
	 * then refits the vertices to the surface.
	 */
	public void setImageSize(int width, int height) {
		if (!mUseSenseTime) {
			mImageWidth = width;
			mImageHeight = height;
		} else {
			mImageWidth = height;
			mImageHeight = width;
			adjustImageDisplaySize();
		}
		Log.d("SenseTime", "MVCameraRender setImageSize " + width + "  "
				+ height);
	}

	/**
	 * Values are always stored; only non-SenseTime mode forwards them to the controller at once.
	 */
	public void setRotation(int degress, boolean flipHorizontal,
			boolean flipVertical) {
		mDegress = degress;
		mFlipHorizontal = flipHorizontal;
		mFlipVertical = flipVertical;
		if (!mUseSenseTime) {
			if (mController != null) {
				mController.setRotation(degress, flipHorizontal ? 1 : 0,
						flipVertical ? 1 : 0);
			}
		}
		Log.d("SenseTime", "MVCameraRender setRotation degrees " + degress
				+ " flipHorizontal " + flipHorizontal + "  flipVertical  "
				+ flipVertical);
	}

	public void setCurrentCameraId(int id) {
		mCameraID = id;
	}

	/**
	 * 适配Viewport
	 * 
	 * @param width
	 *            GLSurfaceView 的宽
	 * @param height
	 *            GLSurfaceView 的高
	 */
	private void adjustViewPort(int width, int height) {
		mSurfaceHeight = height;
		mSurfaceWidth = width;
		GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
		adjustImageDisplaySize();
	}

	/**
	 * 适配显示尺寸
 	 */
	private void adjustImageDisplaySize() {
		int outputHeight = mSurfaceHeight;
		int outputWidth = mSurfaceWidth;
		float ratio1 = (float) outputWidth / mImageWidth;
		float ratio2 = (float) outputHeight / mImageHeight;
		float ratioMax = Math.min(ratio1, ratio2);
		int imageWidthNew = Math.round(mImageWidth * ratioMax); // 四舍五入
		int imageHeightNew = Math.round(mImageHeight * ratioMax);

		float ratioWidth = (float) imageWidthNew / outputWidth;
		float ratioHeight = (float) imageHeightNew / outputHeight;

		float[] cube = new float[] { VertexCoordinates.CUBE[0] / ratioHeight,
				VertexCoordinates.CUBE[1] / ratioWidth, VertexCoordinates.CUBE[2] / ratioHeight,
				VertexCoordinates.CUBE[3] / ratioWidth, VertexCoordinates.CUBE[4] / ratioHeight,
				VertexCoordinates.CUBE[5] / ratioWidth, VertexCoordinates.CUBE[6] / ratioHeight,
				VertexCoordinates.CUBE[7] / ratioWidth, };
		// Clear then put, with position back at 0, so drawing reads the new eight values from the
		// start.
		mVertexBuffer.clear();
		mVertexBuffer.put(cube).position(0);
	}

	/**
	 * Only sets mInitialized; the queued runnable does nothing.
	 */
	public void onResume() {
		mInitialized = true;
		if (mGLSurfaceView != null) {
			mGLSurfaceView.queueEvent(new Runnable() {

				@Override
				public void run() {
				}
			});
		}
	}

	/**
	 * GL objects must be released on the GL thread, where the context is current, so the work is
	 * queued. mInitialized is cleared at once, so a second pause before the next resume or surface
	 * change queues nothing.
	 */
	public void onPause() {
		if (mInitialized) {
			if (mGLSurfaceView != null) {
				Log.d("SenseTime", "MVCameraRender onPause");
				mGLSurfaceView.queueEvent(new Runnable() {

					@Override
					public void run() {
						synchronized (mCameraLock) {
							if (mSurfaceTexture != null) {
								mSurfaceTexture.release();
								mSurfaceTexture = null;
							}
						}

						synchronized (mCameraLock) {
							if (mEncoderTexture != null) {
								mEncoderTexture.release();
								mEncoderTexture = null;
							}
						}
						if (mImageInputRender != null) {
							mImageInputRender.destroy();
							mImageInputRender.destroyFramebuffers();

						}
						
						if(mCostarTextureProcessRender!=null){
							mCostarTextureProcessRender.destroy();
						}
						// deleteTextures queues a further event, so the texture is deleted after
						// this runnable finishes, still on the GL thread.
						deleteTextures();
					}
				});
			}
		}
		mInitialized = false;
	}

	/**
	 * Resets mTextureId to -1 after deleting it, so the next onSurfaceCreated creates a fresh
	 * texture.
	 */
	protected void deleteTextures() {
		if (mTextureId != -1) {
			mGLSurfaceView.queueEvent(new Runnable() {

				@Override
				public void run() {
					GLES20.glDeleteTextures(1, new int[] { mTextureId }, 0);
					mTextureId = -1;
				}
			});
		}

	}

	/**
	 * Drops only Java-side state; GL objects are released by onPause. Clearing a buffer resets its
	 * position and limit but leaves its contents.
	 */
	public void onDestroy() {
		if (mVertexBuffer != null) {
			mVertexBuffer.clear();
		}

		if (mBeforeProcessFrameQueue != null) {
			mBeforeProcessFrameQueue.clear();
		}

		if (mAfterProcessFrameQueue != null) {
			mAfterProcessFrameQueue.clear();
		}

		if (mRenderInfo != null) {
			mRenderInfo = null;
		}

		if (mCostarRGBABuffer != null) {
			mCostarRGBABuffer = null;
		}
	}

	public void setFilterStyle(String path) {
	}

	public void enableFilter(boolean enable) {
	}

	public void setFilterStrength(float strength) {
	}

}
