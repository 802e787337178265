/*
 * Chat row for an image message. Received images are loaded from their URL, and the progress
 * indicators are hidden once loading reports back. Sent images are shown from the local file,
 * while an upload listener attached to the message keeps the percentage and progress bar current.
 * A click opens BigImageFragment through IMManager.
 */
package com.zaltatro.college.kugouim.chatui.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.ResourceIds;
import com.zaltatro.college.kugouim.cache.ConversationUtils;
import com.zaltatro.college.kugouim.constract.callback.ProgressListener;
import com.zaltatro.college.kugouim.constract.callback.ResultCallback;
import com.zaltatro.college.kugouim.constract.bigImage.BigImageFragment;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.entities.ImageMessageContent;
import com.zaltatro.college.kugouim.util.ImageLoader;
import com.zaltatro.college.kugouim.util.LogUtil;

import java.io.File;

public class ChatRowImage extends ChatRow {
    private ImageMessageContent imageBody;
    protected ImageView imageView;

    //图片最大的尺寸
    private int maxSize = 300;

    public ChatRowImage(Context context, IMSimpleMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        // The layout is picked from the direction during construction, so a row stays sent or
        // received for its whole life.
        inflater.inflate(
                message.getDirect() == 1 ? ResourceIds.Layout2.im_row_received_picture : ResourceIds.Layout2.im_row_sent_picture, this);
    }

    @Override
    protected void findSubViews() {
        // percentageView is a base-class field that ChatRow does not look up itself, so it is
        // found here along with the image view.
        percentageView = (TextView) findViewById(ResourceIds.Id.percentage);
        imageView = ((ImageView) findViewById(ResourceIds.Id.image));
    }

    @Override
    protected void setupView() {
        imageBody = (ImageMessageContent) message.createContent();
        if (message.getDirect() == 1) {
            //接收消息
            percentageView.setVisibility(View.INVISIBLE);
            LogUtil.logIm("onSetupView:" + imageBody.url);
            // The callback hides both indicators whatever Boolean it receives, so a failed load
            // also clears them.
            ImageLoader.loadWithCallback(imageView, imageBody.url, new ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean entity) {
                    progressBar.setVisibility(View.INVISIBLE);
                    percentageView.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            //发送的消息， 这里应该也是本地的消息
            if (message != null && !TextUtils.isEmpty(imageBody.localImg)) {
                // The initial state comes from message.progress. A row rebound after the upload
                // finished therefore starts with both indicators hidden.
                if (message.progress < 100.0F) {
                    percentageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    percentageView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                ImageLoader.loadFile(imageView, new File(imageBody.localImg));

                LogUtil.logIm("ChatRowImage.message.setListener:" + message.hashCode());
                // The listener is handed to the message, so upload events reported by the message
                // reach this row's views.
                message.setProgressListener(new ProgressListener() {
                    @Override
                    public void onProgress(long total, long percent) {
                        // percent is treated as the amount done out of total: 50 of 200 gives
                        // (int) 25.0, shown as 25%.
                        percentageView.setText((int) (100.0F * percent / total) + "%");
                        percentageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.INVISIBLE);
                        percentageView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(int code, String error) {
                        progressBar.setVisibility(View.INVISIBLE);
                        percentageView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    @Override
    protected void onContentClick() {
        // Content is parsed again here. The fragment args carry either the URL or the local path,
        // depending on ConversationUtils.isSentByMe.
        if (message != null) {
            imageBody = (ImageMessageContent) message.createContent();
            if (ConversationUtils.isSentByMe(message)) {
                IMManager.getInstance().startFragment(getContext(), BigImageFragment.class, BigImageFragment.buildArgs(imageBody.url, null));
            } else {
                IMManager.getInstance().startFragment(getContext(), BigImageFragment.class, BigImageFragment.buildArgs(null, imageBody.localImg));
            }
        }
    }
}
