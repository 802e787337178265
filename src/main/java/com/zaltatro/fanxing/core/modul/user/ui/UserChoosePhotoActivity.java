/*
 * Lists the device's JPEG and PNG images in a three-column grid, newest modified first, and
 * returns the chosen file path to the calling activity. A background task queries the media store
 * and posts each row as a message to a handler on the main thread, which appends it to the
 * adapter, so the grid fills while rows are still being read. Position 0 opens the camera instead;
 * its result comes back through onActivityResult and is returned the same way as a gallery pick.
 * Scrolling pauses the shared image loader and stopping resumes it.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.modul.user.adapter.ImageAdapter;
import com.zaltatro.fanxing.core.modul.user.entity.ImageInfo;
import com.zaltatro.shortvideo.common.base.SdkFacade;

/**
 * ClassName:UserChoosePhotoActivity
 * Function: 选择或者拍摄照片
 *
 */
public class UserChoosePhotoActivity extends BaseUIActivity implements Handler.Callback,    ImageAdapter.OnItemClickListener {
	private static final String TAG = UserChoosePhotoActivity.class.getSimpleName();  
     private RecyclerView recyclerView;  
     private ImageAdapter adapter;    
     private Handler handler;   

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.la);
		
        setTitle("选择图片");
        recyclerView = (RecyclerView) findViewById(R.id.anm);

        adapter = new ImageAdapter(this, getImageLoader());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);     
        // Three columns here must match the hard-coded 3 in SpacesItemDecoration.
        FixGridLayoutManager gridLayoutManager = new FixGridLayoutManager(this, 3);
        gridLayoutManager.setDebugName("UserChoosePhotoActivity");
        recyclerView.setLayoutManager(gridLayoutManager);
        // Converts 3 dp to pixels for the gap between cells.
        SpacesItemDecoration decoration=new SpacesItemDecoration((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));  
        recyclerView.addItemDecoration(decoration); 
       
        // The handler must exist before the task starts, since doInBackground posts to it; built
        // in onCreate, it delivers on the main thread.
        handler = new Handler(this);
        
        new LoadImagesTask().execute();
        
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE://滚动停止
					// Image loading runs only while the list is idle; dragging and flinging pause
					// it.
					SdkFacade.getImageLoader().resume();
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING://手指拖动
					SdkFacade.getImageLoader().pause();
					break;
				case RecyclerView.SCROLL_STATE_SETTLING://惯性滚动
					SdkFacade.getImageLoader().pause();
					break;
				}
				super.onScrollStateChanged(recyclerView, newState);
			}
        });
	}
	
	/**
	 * Assumes three columns. The middle column, where (position+2)%3 is 0 (positions 1, 4, 7…),
	 * gets left and right gaps, giving two inner gaps per row. For example, position 4 gets left,
	 * right and top gaps, and position 3 gets only a top gap.
	 */
	class SpacesItemDecoration extends RecyclerView.ItemDecoration{  
	    private int space;  

	    public SpacesItemDecoration(int space) {  
	        this.space=space;  
	    }  

	    @Override  
	    public void getItemOffsets(Rect outRect, View view,  
	            RecyclerView parent, RecyclerView.State state) {  

	        int itemPositon= parent.getChildAdapterPosition(view);  
	         // Every item below the first row gets a top gap.
	         if (itemPositon >= 3) {
	             outRect.top=space;
			}
	        if((itemPositon+2)%3==0){  
	            outRect.left=space;  
	            outRect.right=space;  
	        }  
	    }
	}
	
	/**
	 * Runs the media-store query off the main thread and hands each row to the handler as its own
	 * message.
	 */
	class LoadImagesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; 
			ContentResolver mContentResolver = getContentResolver();
			
			 //只查询jpeg和png的图片
            Cursor mCursor = mContentResolver.query(mImageUri, null,
                    MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED+" desc");
            // Logs the row count at error level.
            FxLogger.error(TAG, mCursor.getCount()+"");
            while (mCursor.moveToNext()) {
                //获取图片的路径
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String size = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                String fileName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.TITLE));
              
                ImageInfo info=new ImageInfo();
                info.path=path;
                info.imageName=fileName;
                info.size=size;
                // Each image is sent as message 0 with the ImageInfo as obj; the handler processes
                // them in send order, keeping the newest-first order.
                handler.obtainMessage(0, info).sendToTarget();
                
            }
            mCursor.close();
			return null;
		}
	}

	/**
	 * Every message is treated as an image from LoadImagesTask, and its obj is cast to ImageInfo;
	 * the return value comes from the base class.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		ImageInfo info=(ImageInfo)msg.obj;
		adapter.addImage(info);
		return super.handleMessage(msg);
	}


	/**
	 * Position 0 starts the camera and leaves the picker open; any other position is looked up in
	 * the adapter with that same position and returned at once.
	 */
	@Override
	public void onItemClick(View view, int position) {
		if (position == 0) {
			TakingUserImageUtil.startCamera(getActivity(), true);
		} else {
			ImageInfo info=adapter.getImage(position);
			returnImagePath(info.path);
			finish();
		}		
	}
	
	/**
	 * Sets RESULT_OK with the path in the "imagePath" extra; callers still have to call finish()
	 * themselves.
	 */
	private void returnImagePath(String path){
		Intent data = new Intent();
		data.putExtra("imagePath", path);
		setResult(Activity.RESULT_OK, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resumes the loader on exit so it is not left paused when the screen closes mid-scroll.
		SdkFacade.getImageLoader().resume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 12 with RESULT_OK returns the camera photo, read from
		// TakingUserImageUtil.tempImagePath; any other result leaves the picker open.
		if(requestCode == 12 && resultCode == Activity.RESULT_OK){
			returnImagePath(TakingUserImageUtil.tempImagePath);
			finish();
		}
	}
	
	
}
