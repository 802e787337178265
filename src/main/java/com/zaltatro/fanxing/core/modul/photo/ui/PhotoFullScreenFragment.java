/*
 * Shows one photo inside the full-screen pager, first the thumbnail and then the full image in its
 * place. The two flags live on the fragment, not the view, so a recreated view skips the thumbnail
 * once the full image has loaded. Taps on the page go to PhotoFullScreenActivity's click handler,
 * which shows or hides the bars.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;

/**
 *  照片全屏显示Fragment
 */
public class PhotoFullScreenFragment extends BaseFragment{

	private String url;//照片url
	private String thumbUrl;//缩略图url
	
	/**
	 * Passes the URLs as arguments so they are restored when the fragment is recreated.
	 */
	public static PhotoFullScreenFragment newInstance(String url, String thumb) {
		PhotoFullScreenFragment fragment = new PhotoFullScreenFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("thumb", thumb);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle argu = getArguments();
		if(argu != null){
			url = argu.getString("url");
			thumbUrl =  argu.getString("thumb");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.gq, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		final ImageView imageView = (ImageView) view.findViewById(R.id.da);
		final View progressView = view.findViewById(R.id.y9);
		
		// Only done when the host is PhotoFullScreenActivity; other hosts get no tap handling.
		if(mActivity instanceof PhotoFullScreenActivity){
			//回调到容器  在activity 中处理点击事件
			view.setOnClickListener((PhotoFullScreenActivity)mActivity);
		}
		
		if(!fullImageLoaded){
			if(!TextUtils.isEmpty(thumbUrl)){
				//加载缩略图片
				getImageLoader().loadImage(thumbUrl, new EmptyImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						thumbLoaded = true;
						// The thumbnail is not shown if the full image arrived first, so it cannot
						// replace the sharper bitmap.
						if(!fullImageLoaded && !isDetached()){
							//大图未加载完成时先显示缩略图
							imageView.setImageBitmap(loadedImage);
						}
					}
				});
			}
		}
		
		//加载大图片
		getImageLoader().loadImage(url, new EmptyImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				fullImageLoaded = true;
				if(!isDetached()){
					progressView.setVisibility(View.GONE);
					imageView.setImageBitmap(loadedImage);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, String failReason) {
				// The spinner is hidden on failure too, leaving the thumbnail, if any, on screen.
				if(!isDetached()){
					progressView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	boolean fullImageLoaded = false;
	boolean thumbLoaded = false;
	
	/**
	 * No-op base listener, so the loads above override only the callbacks they need.
	 */
	class EmptyImageLoadingListener implements ImageLoadListener {
		@Override
		public void onLoadingStarted(String imageUri, View view) {}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}

		@Override
		public void onLoadingFailed(String imageUri, View view, String failReason) {}
	}
}
