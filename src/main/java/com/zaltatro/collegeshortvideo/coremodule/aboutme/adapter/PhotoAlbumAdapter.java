/*
 * Shows a user's photos as a grid of square tiles. Each list entry is one of three kinds: a real
 * photo, the shared static addEntry sentinel, which is drawn as an add-photo tile, or this
 * adapter's own footerEntry sentinel, which is drawn as a full-height hint row for a load error or
 * an empty album. Both sentinels are recognised by reference, not by their contents. Tile size
 * comes from the screen width and the column count passed to the constructor. Upload progress is
 * pushed in by filename through updateStatus and markUploaded, which change matching entries in
 * place and redraw only those rows. Most mutators first check that they are on the main thread.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.wiget.LoadingImage;
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.ThreadChecker;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.io.File;
import java.util.List;

public class PhotoAlbumAdapter extends ViewHolderAdapter<ImageEntry, BaseRecyclerAdapter.BaseViewHolder<ImageEntry>> {
    /**
     * Shared by every adapter and recognised only by identity, so any list that holds this exact
     * instance shows an add tile at that spot.
     */
    public static final ImageEntry addEntry = new ImageEntry();
    /**
     * Per-adapter sentinel for the hint row; the hint's text and icon come from emptyText and
     * emptyIconRes, never from this entry.
     */
    private ImageEntry footerEntry = new ImageEntry();
    /**
     * Handed to each holder when it is created, so it must be set before the first holders are
     * built; a later call does not reach holders that already exist.
     */
    private View.OnClickListener clickListener;
    int emptyIconRes;
    private String emptyText;
    private int itemSpace = AndroidUtils.dpToPx(FxApplication.appContext, 2.0F);//图片间距
    private int itemSize;
    private Drawable placeholderDrawable;

    private int ownerType;

    public PhotoAlbumAdapter(int column) {
        // The gaps between columns are taken out of the screen width before it is split, and
        // integer division rounds down; column must be at least 1. Example: a 1080 px screen, 6 px
        // spacing and 3 columns give (1080 - 12) / 3 = 356 px per tile.
        itemSize = (AndroidUtils.getScreenWidth(FxApplication.appContext) - itemSpace * (column - 1)) / column;
        // One drawable instance is shared as the background of every photo tile.
        placeholderDrawable = BgIconDrawable.createWithColor("#1f2033", R.drawable.sf, 0.6F);
    }

    public int getItemSpace() {
        return itemSpace;
    }

    /**
     * Returns 0 when the last row is a sentinel, Integer.MIN_VALUE when the last photo still has a
     * local path, and otherwise its server id. It needs at least one item in the list.
     */
    public int getLastImageId(){
        ThreadChecker.checkMainThread();
        ImageEntry entry = getItem(getItemCount() -1);
        if(entry == footerEntry || entry == addEntry){
            return 0;
        }else if (!TextUtils.isEmpty(entry.getPath())){
            return Integer.MIN_VALUE;
        }else{
            return entry.id;
        }
    }

    @Override
    public int getItemViewType(int i) {
        // Chosen by reference: 3 for the hint row, 10 for the add tile, 2 for everything else.
        return getItem(i) == footerEntry ? 3 : getItem(i) == addEntry ? 10 : 2;
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createItemViewHolder(group, viewType);
    }

    public BaseRecyclerAdapter.BaseViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        BaseRecyclerAdapter.BaseViewHolder holder;
        if(i == 3){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.er, viewGroup, false);
            // The hint row gets a fixed height of 180 dp, whatever its layout declares.
            view.getLayoutParams().height = AndroidUtils.dpToPx(FxApplication.appContext, 180.0F);
            holder = new HintViewHolder(view, clickListener);
        }else if(i == 10){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bi, viewGroup, false);
            holder = new AddViewHolder(view, clickListener);
        }else{
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bh, viewGroup, false);
            holder = new PhotoViewHolder(view, clickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder viewHolder, int i) {

        // The hint row ignores its entry and shows the adapter-level text and icon instead.
        if (viewHolder instanceof HintViewHolder) {
            ((HintViewHolder) viewHolder).showHint(emptyText, emptyIconRes);
        } else {//能走到这块   只能是 add 或data 类型
            viewHolder.onBindData(getItem(i),i);
        }
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean isEmpty() {
        // A list that holds only the hint row also counts as empty.
        return super.isEmpty() || dataList.size()==1&& dataList.get(0)==footerEntry;
    }

    /**
     * Nothing loaded yet: the list is empty or holds only the hint row, which then spans the
     * first row.
     */
    public boolean hasHeader() {
        return dataList.isEmpty() || dataList.get(0) == footerEntry;
    }

    /**
     * The hint row, telling that loading failed.
     */
    public void addFooter() {
        showLoadError();
    }

    public void removeFooter() {
        removeItem(footerEntry);
    }
    public void showLoadError() {
        // Clearing first removes every photo and any earlier hint, so the hint row is left as the
        // only item.
        dataList.clear();
        if (!getDataList().contains(footerEntry)) {
            emptyText = "加载失败,点击重试";
            emptyIconRes = R.drawable.a_r;
            addItem(footerEntry);
        }
    }


    public void showEmptyHint() {
        dataList.clear();
        if (!getDataList().contains(footerEntry)) {
            // An ownerType of 1 picks the wording for the user's own album; any other value picks
            // the wording for someone else's.
            if(ownerType==1){
                emptyText = "你还没有照片哦";
            }else{
                emptyText = "Ta还没有照片哦";
            }
            emptyIconRes = R.drawable.a_8;
            addItem(footerEntry);
        }
    }

    public void addImages(List<ImageEntry> data) {
        ThreadChecker.checkMainThread();
        if (data != null && data.size() > 0) {
            // New photos go in at index 1, after the first item, so the list must already hold at
            // least one item; addAll throws IndexOutOfBoundsException on an empty list.
            dataList.addAll(1, data);
            notifyDataSetChanged();
        }
    }

    public void updateStatus(String name, int status){
        ThreadChecker.checkMainThread();
        if(DebugLog.debug){
            DebugLog.infoTag("SVPhotoAlbumAdapter",name+"@"+status);
        }
        // Every entry whose filename equals name is updated, not just the first. name must not be
        // null.
        for (int i = 0; i < dataList.size(); i++) {
            ImageEntry entry = dataList.get(i);
            if(name.equals(entry.filename)){
                entry.status = status;
                notifyItemChanged(i);
            }
        }
    }
    /**
     * 标记图片已上传成功
     * @param url
     * @param imageId
     */
    public void markUploaded(String url, int imageId){
        ThreadChecker.checkMainThread();
        if(DebugLog.debug){
            DebugLog.infoTag("SVPhotoAlbumAdapter",url+"@"+imageId);
        }
        for (int i = 0; i < dataList.size(); i++) {
            ImageEntry entry = dataList.get(i);
            // Entries with no filename are skipped, because an empty filename would be contained
            // in any url.
            if(entry == null || TextUtils.isEmpty(entry.filename)){
                continue;
            }else if(url.contains(entry.filename)){
                entry.url = url;
                entry.id = imageId;
                entry.status = 1;
                notifyItemChanged(i);
            }
        }
    }

    public void removeImage(int imageId) {
        // Only the first entry with this id is removed, because of the break.
        for (int i = 0; i < dataList.size(); i++) {
            ImageEntry entry = dataList.get(i);
            if(imageId != entry.id){
                continue;
            }else {
                dataList.remove(entry);
                notifyDataSetChanged();
                if(DebugLog.debug){
                    DebugLog.infoTag("SVPhotoAlbumAdapter",imageId+" - "+entry.id);
                }
                break;
            }
        }
    }

    @Override
    public void addData(List datas) {
        ThreadChecker.checkMainThread();
        if (datas != null && datas.size() > 0) {
            // The new rows go after all existing rows, so the inserted range starts at the old
            // size.
            int offset = dataList.size();
            dataList.addAll(datas);
            notifyItemRangeInserted(offset, datas.size());
        }
    }

    /**
     * 发有图片
     */
    class PhotoViewHolder extends BaseRecyclerAdapter.BaseViewHolder<ImageEntry> {
        private View overlayView;//半透明状态层
        private TextView statusText;//状态文字
        private ImageView coverView;//图片内容
        private TextView actionText;//重传按钮
        private LoadingImage loadingView;
        /**
         * Forces the tile to a square of itemSize. The same listener is put on the tile, its
         * overlay and its retry text, so the listener has to tell them apart by view.
         */
        public PhotoViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;
            itemView.setLayoutParams(layoutParams);
            overlayView = ViewUtils.findView(itemView, R.id.lk);
            overlayView = ViewUtils.findView(itemView, R.id.lk);
            statusText = (TextView) ViewUtils.findView(itemView, R.id.lm);
            coverView = (ImageView) ViewUtils.findView(itemView, R.id.lj);
            actionText = (TextView) ViewUtils.findView(itemView, R.id.ln);
            loadingView = (LoadingImage) ViewUtils.findView(itemView, R.id.ll);

            itemView.setOnClickListener(clickListener);
            itemView.setBackgroundDrawable(placeholderDrawable);
            overlayView.setOnClickListener(clickListener);
            actionText.setOnClickListener(clickListener);

        }

        @Override
        public void bindData(ImageEntry item) {
        }

        @Override
        public void onBindData(ImageEntry imageEntry, int i) {
             long time=    System.currentTimeMillis();
            // The position goes under tag R.id.li and the entry onto the retry text, so the shared
            // click listener can tell which photo was tapped.
            itemView.setTag(R.id.li, i);
            actionText.setTag(imageEntry);
            updateStatusViews(imageEntry);
            //本地文件优先，其次网络地址
            if (!TextUtils.isEmpty(imageEntry.getPath())) {
                Glide.with(coverView.getContext())
                        .load(new File(imageEntry.getPath()))
                        .into(coverView);
            } else if (!TextUtils.isEmpty(imageEntry.url)) {
                Glide.with(coverView.getContext())
                        .load(imageEntry.url)
                        .into(coverView);
            }
            if(DebugLog.debug){
                DebugLog.infoTag("SVPhotoAlbumAdapter","onBindData position:"+i+" use:"+(System.currentTimeMillis()-time));
            }
        }

        /**
         * 不同状态设置不同样式
         * @param item
         */

        private void updateStatusViews(ImageEntry item) {

            // A positive server id hides every status view before status is even looked at.
            if (item.id > 0) {
                ViewUtils.hideViews(overlayView, actionText, loadingView);
                loadingView.stopRotation();
            } else if (item.status == 3) {//等待上传
                ViewUtils.showViews(overlayView);//显示蒙层
                ViewUtils.hideViews(actionText, loadingView);
                loadingView.stopRotation();
                statusText.setText("等待上传");
            } else if (item.status == 5) {//上传中
                ViewUtils.showViews(overlayView, loadingView);
                ViewUtils.hideView(actionText);
                loadingView.startRotation();
                statusText.setText("上传中");
            } else if (item.status == 2) {//上传失败
                ViewUtils.showViews(overlayView, actionText);
                ViewUtils.hideView(loadingView);
                loadingView.stopRotation();
                statusText.setText("上传失败");
            } else if (item.status == 1) {//上传成功
                // Sets the text even though the overlay that holds it is hidden on the next line.
                statusText.setText("上传成功");
                ViewUtils.hideViews(overlayView, actionText, loadingView);
                loadingView.stopRotation();
            } else {
                ViewUtils.hideViews(overlayView, actionText, loadingView);
                loadingView.stopRotation();
            }
        }
    }

    /**
     * 添加图片按钮
     */
    class AddViewHolder extends BaseRecyclerAdapter.BaseViewHolder<ImageEntry> {
        public AddViewHolder(View itemView, View.OnClickListener clickListener) {

            super(itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;

            itemView.setLayoutParams(layoutParams);
            itemView.setOnClickListener(clickListener);
        }

        @Override
        public void bindData(ImageEntry entry) {
        }

        @Override
        public void onBindData(ImageEntry entry,int i) {

            // The add tile is tagged with the addEntry sentinel rather than a position, which is
            // how a click on it can be told apart from a click on a photo.
            itemView.setTag(R.id.li, addEntry);

        }
    }

    /**
     * 提示空状态页面(无图片时)
     */
    public static class HintViewHolder extends BaseRecyclerAdapter.BaseViewHolder<ImageEntry> {

        private ImageView iconView;
        private TextView textView;

        /**
         * Static, so it has no access to itemSize; its size comes from the layout and the height
         * set in createItemViewHolder.
         */
        public HintViewHolder(View itemView, View.OnClickListener itemClickListener) {
            super(itemView);
            itemView.setOnClickListener(itemClickListener);
            iconView = (ImageView) itemView.findViewById(R.id.qr);
            textView = (TextView) itemView.findViewById(R.id.qs);
            textView.setTextColor(0x73FFFFFF);
            iconView.setPadding(0, AndroidUtils.dpToPx(iconView.getContext(), 20.0F), 0, 0);

        }

        @Override
        public void bindData(ImageEntry item) {


        }

        public void showHint(String text, int iconRes) {
            iconView.setImageResource(iconRes);
            textView.setText(text);
        }
    }
}
