/*
 * Lays out a flat BaseAdapter as a grid inside a ListView by wrapping it in an inner adapter whose
 * rows are horizontal LinearLayouts holding numColumns item views each. The constructor reads
 * spacings and column count from XML attributes. setGridAdapter then builds a KGGridViewAdapter
 * that copies those values and any listeners already set, while later column and listener changes
 * are pushed into that adapter. Row position p covers inner items p*columns through
 * p*columns+columns-1, and clicks reach the grid listeners as the inner item index, read back from
 * view tags.
 */
package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltatro.shortvideo.ShortVideoResources;
import com.zaltatro.shortvideo.common.util.DebugLog;

public class KGGridListView extends ListView{

    private Context context;
    /**
     * Read by fillRow through isResetScreenWidth, and only for three-column grids, where it widens
     * the width used for sizing so the space left after spacing divides evenly by three.
     */
    private boolean resetScreenWidth;

    private int horizontalSpacing = 0;

    private int verticalSpacing = 0;

    private int leftSpacing = 0;
    private int rightSpacing = 0;


    private int numColumns = 1;

    /**
     * Height given to every item's LayoutParams in fillRow, defaulting to WRAP_CONTENT; it is read
     * only when a row's children are (re)added.
     */
    private int itemVerticalSize = LayoutParams.WRAP_CONTENT;

    private KGGridViewAdapter adapter;

    private OnGridItemClickListener onGridItemClickListener;

    private OnGridItemLongClickListener onGridItemLongClickListener;

    public KGGridListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // Missing attributes fall back to zero spacing and a single column.
        TypedArray a = context.obtainStyledAttributes(attributeSet, ShortVideoResources.Styleable.KGGridListView);
        horizontalSpacing = a.getDimensionPixelSize(ShortVideoResources.Styleable.KGGridListView_horizontalSpacing, 0);
        verticalSpacing = a.getDimensionPixelSize(ShortVideoResources.Styleable.KGGridListView_verticalSpacing, 0);
        leftSpacing = a.getDimensionPixelSize(ShortVideoResources.Styleable.KGGridListView_leftSpacing, 0);
        rightSpacing = a.getDimensionPixelSize(ShortVideoResources.Styleable.KGGridListView_rightSpacing, 0);
        numColumns = a.getInt(ShortVideoResources.Styleable.KGGridListView_kg_numColumns, 1);
        a.recycle();
    }

    /**
     * Updates the live adapter's column count without notifying it, so the ListView sees the new
     * row count only when it next queries getCount and lays out.
     */
    public void setNumColumns(int numColumns){
        this.numColumns = numColumns;
        if(adapter != null){
            adapter.setColumns(numColumns);
        }

    }

    public int getNumColumns(){
        return numColumns;
    }

    public void setResetScreenWidth(boolean resetScreenWidth){
        this.resetScreenWidth = resetScreenWidth;
    }

    public boolean isResetScreenWidth() {
        return resetScreenWidth;
    }

    /**
     * Listeners set before setGridAdapter are copied by the adapter constructor, and ones set
     * afterwards are forwarded here; either way they apply to views bound in later getView calls.
     */
    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener){
        this.onGridItemClickListener = onGridItemClickListener;
        if(adapter != null){
            adapter.setItemClickListener(onGridItemClickListener);
        }
    }

    public void setOnGridItemLongClickListener(OnGridItemLongClickListener onGridItemLongClickListener){
        this.onGridItemLongClickListener = onGridItemLongClickListener;
        if(adapter != null){
            adapter.setItemLongClickListener(onGridItemLongClickListener);
        }
    }

    public KGGridViewAdapter getKGGridViewAdapter() {
        return adapter;
    }

    /**
     * Each call wraps itemAdapter in a new adapter, which snapshots context, spacing, column count
     * and listeners from this view at construction.
     */
    public void setGridAdapter(BaseAdapter itemAdapter) {
        adapter = new KGGridViewAdapter<BaseAdapter>(itemAdapter);
        setAdapter(adapter);
    }


    public static interface OnGridItemClickListener{
        void onGridItemClick(int pos);
    }

    public static interface OnGridItemLongClickListener{
        void onGridItemLongClick(int pos);
    }


    /**
     * Maps ListView rows onto groups of consecutive items from the wrapped adapter, and acts as
     * the click and long-click handler for every item view it binds.
     */
    public class KGGridViewAdapter<T extends BaseAdapter> extends BaseAdapter implements View.OnClickListener,View.OnLongClickListener{

        private T adapter;

        private Context context;

        private int columns;
        private int horizontalSpacing;

        private int verticalSpacing;

        private int leftSpacing ;
        private int rightSpacing ;

        private KGGridListView.OnGridItemClickListener  itemClickListener;
        private KGGridListView.OnGridItemLongClickListener itemLongClickListener;

        KGGridListView gridView;

        public KGGridViewAdapter(T adapter) {
            this.adapter = adapter;
            this.context = KGGridListView.this.context;
            this.columns = numColumns;
            this.horizontalSpacing = KGGridListView.this.horizontalSpacing;
            this.verticalSpacing = KGGridListView.this.verticalSpacing;
            this.leftSpacing = KGGridListView.this.leftSpacing;
            this.rightSpacing = KGGridListView.this.rightSpacing;
            this.itemClickListener = onGridItemClickListener;
            this.itemLongClickListener = onGridItemLongClickListener;
            this.gridView = KGGridListView.this;
        }

        @Override
        public int getCount() {

            // Rows needed to hold all items, rounded up: 7 items over 3 columns gives ceil(7/3.0)
            // = 3 rows, the last holding one item.
            int count = (int)Math.ceil(((double)(adapter.getCount())) / columns );
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the first item of the row; for example, row 2 of a 3-column grid maps to
            // inner item 6.
            return adapter.getItem(position * columns);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position * columns);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        /**
         * Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches the
         * ListView without this wrapper relaying it.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // With one column the inner view is used directly as the row, and the row position
            // equals the item index for both tags.
            if (columns == 1) {
                v = adapter.getView(position, convertView, parent);
                bindClickListener(v , position,position);
                bindLongClickListener(v,position,position);
            }else{
                v = getRowView(position, convertView, parent);
            }
            return v;
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }


        /**
         * Reuses convertView as the row container when it is a ViewGroup, otherwise builds a fresh
         * horizontal row. The container is made non-clickable so taps reach the item views that
         * fillRow makes clickable.
         */
        protected View getRowView(int position, View convertView, ViewGroup parent) {
            /**初始化一个layout ,先折一行行 */
            ViewGroup layout;

            if (convertView == null || !(convertView instanceof ViewGroup)) {
                layout = createRowLayout();
                //line will not intercept click
                layout.setClickable(false);
                layout.setFocusable(false);
            } else {
                layout = (ViewGroup) convertView;
            }
            return fillRow(layout, position);
        }

        /**
         * 获取一行需要的view，然后重复走getCount折行构造
         */
        protected ViewGroup fillRow(ViewGroup layout, int pos) {

            // Items are taken by index pos*columns+i. In a 3-column grid with 7 items, row 2 asks
            // for index 6, then reaches index 7 == count and trims the row's unused trailing
            // slots.
            int count = adapter.getCount();
            int childInLayout = layout.getChildCount();

            //get subViews
            for (int i = 0; i < columns; i++) {
                int index = pos * columns + i;
                if (index == count) {
                    removeExtraViews(layout, index);
                    break;
                } else if(index > count){
                    // An index past count throws, so pos must stay below getCount().
                    throw new UnknownError("unknowError");
                }
                // The row's existing child in this slot is offered as convertView, letting the
                // inner adapter refill it in place.
                View v = adapter.getView(index, layout.getChildAt(i), layout);

                bindClickListener(v, pos, index);
                bindLongClickListener(v, pos, index);

                // When the row already holds exactly columns children they are kept, and the
                // returned view is not re-added, so the inner adapter must refill the convertView
                // it was given. Otherwise the row is cleared at the first slot, and each returned
                // view is appended with fresh LayoutParams.
                if (childInLayout != columns) {
                    //重新创建
                    if (i == 0 && childInLayout != 0) {
                        layout.removeAllViews();
                    }
                    LinearLayout.LayoutParams param = null;

                    int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                    if(gridView.isResetScreenWidth() && columns ==3){
                         // Example: width 1080, spacing 10 and side spacings of 15 each leave
                         // 1030, with remainder 1. Width becomes 1082, so items get 1032/3 = 344
                         // px instead of 343. With remainder 0 the width still grows by 3.
                         int remainPadding = (screenWidth - (columns -1)*horizontalSpacing - this.leftSpacing - rightSpacing) % columns;
                         screenWidth = screenWidth +  columns - remainPadding;
                    }

                    // Width is shared equally after subtracting the gaps between columns and both
                    // side spacings; integer division drops any remainder.
                    int itemWidth = (screenWidth - (columns -1)*horizontalSpacing - this.leftSpacing- rightSpacing) / (columns );
                    // The last column takes rightSpacing as its right margin and the others take
                    // the column gap; only the first takes leftSpacing, so margins plus widths
                    // span the screen width.
                    if (i == columns-1) {
                        param = new LinearLayout.LayoutParams(itemWidth,gridView.getItemVerticalSize());
                        param.rightMargin = rightSpacing;
                    } else {
                        param = new LinearLayout.LayoutParams(itemWidth, gridView.getItemVerticalSize());
                        param.rightMargin = horizontalSpacing;
                    }
                    param.bottomMargin = verticalSpacing;
                    if (i == 0) {
                        param.leftMargin = this.leftSpacing;
                    }
                    // Item views take focus and clicks themselves while blocking their
                    // descendants, so each item is a single focus and click target.
                    v.setFocusable(true);
                    v.setClickable(true);
                    if (v instanceof ViewGroup) {
                        ((ViewGroup) v).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }
                    layout.addView(v, param);
                }


            }
            return layout;
        }

        /**
         * Removes children after the last item in the final row; index equals the item count here.
         * For example, with 3 columns and 7 items, (7-1)%3 = 0 means one item sits in the row, so
         * needEmpty = 2 and the children at slots 2 and 1 are removed, working inward from the
         * end.
         */
        private void removeExtraViews(ViewGroup layout, int index) {

            int itemOnCurLine = (index-1) % this.columns;

            int needEmpty = columns - 1 - itemOnCurLine;

            for(int i=0;i<needEmpty;i++){
                int toDeletePos = columns -1 - i;
                View v = layout.getChildAt(toDeletePos);
                if(v != null){
                    layout.removeView(v);
                }
            }


        }

        /**
         * Row container spanning the list width, whose height follows its tallest child.
         */
        protected ViewGroup createRowLayout() {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(param);
            return layout;
        }


        /**
         * Tags carry the row position and the inner item index; onClick reads only the latter.
         * Returns false and leaves the view untouched when no click listener is set.
         */
        private  boolean bindClickListener(View view , int pos , final int realPos) {
            boolean result = true;

            if (itemClickListener == null) {
                result = false;
            } else {
                view.setOnClickListener(this);
                view.setTag(ShortVideoResources.Id.kggrid_item_pos, pos);
                view.setTag(ShortVideoResources.Id.kggrid_item_realPos,realPos);
            }

            return result;
        }

        /**
         * Writes the same tags as bindClickListener, so realPos is readable by whichever handler
         * was bound.
         */
        private   boolean bindLongClickListener(View view , int pos , final int realPos) {
            boolean result = true;

            if (itemLongClickListener == null) {
                result = false;
            } else {
                view.setOnLongClickListener(this);
                view.setTag(ShortVideoResources.Id.kggrid_item_pos, pos);
                view.setTag(ShortVideoResources.Id.kggrid_item_realPos,realPos);
                // getTag() without a key returns the view's plain tag, not the keyed tags set just
                // above.
                DebugLog.debugTag("BLUE",
                        "after setTag(a,b), the tagObject would be " + String.valueOf(view.getTag()));
            }

            return result;
        }

        public void setItemClickListener(KGGridListView.OnGridItemClickListener itemClickListener){
            this.itemClickListener = itemClickListener;
        }

        public void setItemLongClickListener(KGGridListView.OnGridItemLongClickListener itemClickListener){
            this.itemLongClickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            if(itemClickListener == null)
                return;
            // realPos is the index into the wrapped adapter, not the row position, and must have
            // been tagged by a bind call before the click arrives.
            int realPos = (Integer) v.getTag(ShortVideoResources.Id.kggrid_item_realPos);
            itemClickListener.onGridItemClick(realPos);
        }

        public void setColumns(int columns) {
            this.columns = columns;
        }

        @Override
        public boolean onLongClick(View v) {
            if(itemLongClickListener == null)
                return false;
            int realPos = (Integer) v.getTag(ShortVideoResources.Id.kggrid_item_realPos);
            itemLongClickListener.onGridItemLongClick(realPos);
            // Returning false leaves the long press unconsumed, so Android may still deliver a
            // click when the finger lifts.
            return false;
        }
    }



    /**
     * Applies only to rows whose children are added after this call, since fillRow reads the value
     * when creating item LayoutParams.
     */
    public void setItemVerticalSize(int itemVerticalSize) {
        this.itemVerticalSize = itemVerticalSize;
    }

    private int getItemVerticalSize(){
        return this.itemVerticalSize;
    }



}
