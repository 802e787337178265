/*
 * Recycler adapter for the grid layout: one cell per video, plus one add-button cell whenever
 * getFooterCount reports a footer. View types drive the choice: getItemViewType returns 3 only for
 * that extra position, and createItemHolder inflates the matching layout. Both holders look up the
 * adapter's click listener at tap time. They forward only to a MultiShowActionListener, as a
 * replace request carrying the cell position or as an add request.
 */
package com.zaltatro.collegeshortvideo.module.multishow.delegate;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;

public class SVMultiShowAdapter extends ViewHolderAdapter {

    @Override
    public com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // super.getItemCount is the raw video count and does not include the footer. Example: 3
        // videos give 4 items, and position 3 gets type 3. With 4 videos there is no footer, so
        // every position gets type 1.
        int _raw_item_count = super.getItemCount() ;
        return  _raw_item_count == 3 && position == 3 ? 3 : 1;
    }

    @Override
    public int getItemCount() {
        int _raw_item_count = super.getItemCount() ;
        // Positions 0 to raw-1 stay aligned with the video list because the footer is only ever
        // appended after them.
        return _raw_item_count + getFooterCount();
    }

    // 恰好三段视频时，末尾追加一个添加按钮
    @Override
    public int getFooterCount(){
        int _raw_item_count = super.getItemCount() ;
        return  _raw_item_count == 3 ? 1 : 0;
    }

    public BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity> createItemHolder(ViewGroup parent, int viewType) {
        View _itemView;
        BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity> _h;
        // Type 3 comes only from the footer position. Every other type builds a video cell.
        if (viewType == 3){
            _itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pd, parent ,false);
            _h = new AddButtonHolder(_itemView);
        }else {
            _itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pc, parent ,false);
            _h = new VideoItemHolder(_itemView);
        }
        return _h;
    }

    static class AddButtonHolder extends BaseRecyclerAdapter.BaseViewHolder {

        TextView actionView;

        public AddButtonHolder(View itemView) {
            super(itemView);
            actionView = itemView.findViewById(R.id.azs);
        }

        @Override
        public void bindData(Object data) {
            bindAddButton((SVMultiShowVideoEntity) data);
        }

        public void bindAddButton(final SVMultiShowVideoEntity data){
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener that is not a MultiShowActionListener is ignored, so a plain item
                    // listener never sees add taps.
                    BaseRecyclerAdapter.OnItemClickListener _listener = getItemClickListener();
                    if (_listener instanceof MultiShowActionListener) {
                        MultiShowActionListener _l = (MultiShowActionListener) _listener;
                        _l.onAddVideo(data);
                    }
                }
            });
        }
    }

    static class VideoItemHolder extends BaseRecyclerAdapter.BaseViewHolder {

        ImageView coverView;
        TextView flagView;

        public VideoItemHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.azr);
            flagView = itemView.findViewById(R.id.azs);
        }

        @Override
        public void bindData(Object data) {
            bindVideo((SVMultiShowVideoEntity) data);
        }

        public void bindVideo(SVMultiShowVideoEntity data) {
            // A null item leaves the holder showing whatever it was last bound to, including its
            // cover and click listener.
            if (data == null) return;

            // Creator videos hide the flag view, so only the other videos offer a replace tap.
            // Visibility is set on every bind because RecyclerView reuses holders across
            // positions.
            boolean _creator = data.video_type == SVMultiShowVideoEntity.TYPE_CREATOR;
            int _vs = _creator ? View.GONE : View.VISIBLE;
            flagView.setVisibility(_vs);

            DraweeLoader.of((SimpleDraweeView) coverView)
                    .setPlaceholder(R.color.rn)
                    .setUrl(data.cover)
                    .load();

            flagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseRecyclerAdapter.OnItemClickListener _listener = getItemClickListener();
                    if (_listener instanceof MultiShowActionListener) {
                        MultiShowActionListener _l = (MultiShowActionListener) _listener;
                        // The adapter position serves as the index into the data list. This holds
                        // because the footer always sits after every video.
                        _l.onReplaceAt(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Set as the adapter's item listener so that both holders can reach the replace and add
     * callbacks through a cast.
     */
    public interface MultiShowActionListener extends BaseRecyclerAdapter.OnItemClickListener{

        void onReplaceAt(int position);

        void onAddVideo(SVMultiShowVideoEntity data);
    }
}
