/*
 * Shows album photos in a three-column RecyclerView grid followed by a single footer cell that
 * adds space at the bottom. Item view types encode the column (1 left, 2 middle, 3 right), so
 * onCreateViewHolder can size each cell to a third of the parent width and split the spacing
 * between neighbours; type 4 is the footer. In edit mode each cell shows its check view. Tapping
 * the check view reports the position through ItemClickCallback, while tapping the thumbnail opens
 * the full-screen viewer with the whole photo list. setPhotos and addPhotos change the adapter's
 * own list in place and refresh the grid.
 */
package com.zaltatro.fanxing.core.modul.photo.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoFullScreenActivity;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册网格图片adapter
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;

    /**
     * Receives only taps on the check view; thumbnail taps go straight to the full-screen viewer.
     */
    private ItemClickCallback itemClickCallback; // itemClick回调
    private boolean editMode = false; // 编辑模式，显示勾选视图
    /**
     * Never reassigned: setPhotos clears and refills this same list, so a reference obtained from
     * getPhotos stays the live list.
     */
    private List<PhotoInfo> photos = new ArrayList<PhotoInfo>();

    private BaseActivity activity;

    /**
     * -1 when the single-argument constructor is used; it is passed unchanged to the full-screen
     * viewer on a thumbnail tap.
     */
    private long userId = -1;
    /**
     * Divides the parent width when cells are created.
     */
    private int spanCount = 3; // 每行显示的个数
    private int spacing;

    public PhotoGridAdapter(BaseActivity activity) {
        this(activity, -1);
    }

    public PhotoGridAdapter(BaseActivity activity, long userId) {
        this.activity = activity;
        this.userId = userId;
        this.inflater = activity.getLayoutInflater();
        // The 3dp gap is converted to pixels once; at density 2 this gives 6px, split 3px per side
        // between neighbours.
        spacing = AndroidUtils.dpToPx(activity, 3.0F);
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it reach the adapter without
     * any change notification.
     */
    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public void setEditMode(boolean flag) {
        editMode = flag;
        notifyDataSetChanged();
    }

    public int getPhotoCount() {
        return photos == null ? 0 : photos.size();
    }

    /**
     * The argument must not be null; the old contents are cleared before the new ones are copied
     * in.
     */
    public void setPhotos(List<PhotoInfo> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    public void addPhotos(List<PhotoInfo> photos) {
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check runs before the column check, so the last position is always type 4.
        // For example, 5 photos give a count of 6: position 5 is the footer and positions 0 to 4
        // give types 1, 2, 3, 1, 2.
        if (position == getItemCount() - 1) {
            return 4;
        }
        int columnPosition = position % 3;
        if (columnPosition == 0) {
            return 1;
        } else if (columnPosition == 1) {
            return 2;
        } else if (columnPosition == 2) {
            return 3;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // The extra item is the footer, so with no photos the grid holds only the footer.
        return photos.size() + 1; // footer部分
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 4) {
            viewHolder = createFooterViewHolder(parent);
        } else {
            View v = View.inflate(activity, R.layout.gs, null);
            // This needs the parent to be laid out already; before layout its width is 0 and so is
            // every cell.
            int w = parent.getWidth();
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();

            // 按所在列设置左右间距
            int width = w / spanCount;
            // Cells are square, at a third of the parent width; a 1080px parent gives 360px cells.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(width, width);
            int leftMargin = 0;
            int rightMargin = 0;
            // Outer edges get no margin: the left column gets only a right half-gap, the middle
            // both halves and the right column only a left half-gap, so each pair of neighbours is
            // a full spacing apart.
            if (viewType == 1) {
                rightMargin = spacing / 2;
            } else if (viewType == 2) {
                leftMargin = spacing / 2;
                rightMargin = spacing / 2;
            } else if (viewType == 3) {
                leftMargin = spacing / 2;
            }
            // The top margin separates rows and also leaves one gap above the first row.
            lp2.topMargin = spacing;
            lp2.leftMargin = leftMargin;
            lp2.rightMargin = rightMargin;
            v.setLayoutParams(lp2);
            PhotoViewHolder photoViewHolder;
            viewHolder = photoViewHolder = new PhotoViewHolder(v);
            // The holder is tagged on both clickable views, so the shared clickListener can read
            // the holder's position from whichever view was tapped.
            photoViewHolder.checkView.setTag(viewHolder);
            photoViewHolder.thumbnail.setTag(viewHolder);
            photoViewHolder.thumbnail.setOnClickListener(clickListener);
            photoViewHolder.checkView.setOnClickListener(clickListener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are created bare and need no binding.
        if (holder instanceof PhotoViewHolder) {
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            bindPhotoItem(photoViewHolder, position);
        }
    }

    private RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder;
        LinearLayout footerView = new LinearLayout(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The footer takes the full parent width and a fixed 50dp height, which leaves blank space
        // below the last row.
        lp.width = parent.getWidth();
        lp.height = AndroidUtils.dpToPx(activity, 50.0F);
        footerView.setLayoutParams(lp);
        viewHolder = new FooterViewHolder(footerView);
        return viewHolder;
    }

    public void bindPhotoItem(PhotoViewHolder photoViewHolder, final int position) {
        // Same as position < photos.size(); this skips positions past the last photo, such as the
        // footer position.
        if (photos.size() - 1 >= position) {
            PhotoInfo photoInfo = photos.get(position);
            // The click listener reads this cached position, so it is only as current as the last
            // bind.
            photoViewHolder.position = position;
            // Uses the thumbnail URL, or the full URL when urlThumb is null or empty.
            final String url = TextUtils.isEmpty(photoInfo.urlThumb) ? photoInfo.url : photoInfo.urlThumb;
            loadThumbnail(url, photoViewHolder.thumbnail);

            // setEditMode calls notifyDataSetChanged, so every visible cell rebinds and updates
            // its check view and background.
            if (editMode) {
                if (photoViewHolder.checkView != null) {
                    photoViewHolder.checkView.setVisibility(View.VISIBLE);
                }
                photoViewHolder.itemView.setBackgroundResource(R.color.p1);
            } else {
                if (photoViewHolder.checkView != null) {
                    photoViewHolder.checkView.setVisibility(View.GONE);
                }
                photoViewHolder.itemView.setBackgroundResource(R.drawable.ey);
            }
        }

    }

    private void loadThumbnail(final String url, ImageView imageView) {
        // The R.id.l tag holds the URL last loaded into this ImageView. A load is skipped only
        // when both values are non-empty and equal. A recycled view showing "a" and now bound to
        // "b" reloads; a rebind to the same "a" does not.
        String tag = (String) imageView.getTag(R.id.l);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(tag) || !url.equals(tag)) {
            SdkFacade.getImageLoader().loadImage(url, imageView, R.drawable.a7c, new ImageLoadListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (view != null) {
                        // The tag is written only once loading completes, so a load that fails or
                        // has not finished leaves the old tag and a later bind tries again.
                        view.setTag(R.id.l, url);
                    }
                }
            });
        }
    }

    /**
     * Uses the same last-position rule that getItemViewType uses for type 4.
     */
    public boolean isFooterPosition(int position) {
        return position == getItemCount() - 1;
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public int position;
        public View checkView;
        public ImageView thumbnail;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(R.id.a63);
            thumbnail = (ImageView) itemView.findViewById(R.id.a62);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored unless ClickDelayHelper.allowQuickClick returns true.
            if (ClickDelayHelper.allowQuickClick()) {
                PhotoViewHolder vh = (PhotoViewHolder) v.getTag();
                if (vh != null) {
                    // Check-view taps go to the callback; any other tagged view, here the
                    // thumbnail, opens the viewer at the cached position.
                    if (v.getId() == R.id.a63) {
                        if (itemClickCallback != null) {
                            itemClickCallback.onItemClick(vh.position);
                        }
                    } else {
                        PhotoFullScreenActivity.start(activity, userId, vh.position, photos);
                    }
                }
            }
        }
    };

    public void setItemClickCallback(ItemClickCallback itemCliclCallback) {
        this.itemClickCallback = itemCliclCallback;
    }

    public interface ItemClickCallback {
        public void onItemClick(int position);
    }
}
