/*
 * Shows a list of music entries, each row with a name, a duration, an icon tinted in one fixed
 * color, and a letter header shown only on the first entry of each letter. Whenever the data is
 * set, buildLetterIndex flags those first entries and maps each letter to its position, and
 * getView reads the flags when it draws rows. getPositionForLetter answers from the same map, so a
 * caller can jump straight to a letter's section.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.shortvideo.originalmusic.entity.MusicEntity;

import java.util.HashMap;
import java.util.List;

public class MusicListAdapter extends BaseListAdapter<MusicEntity> {
    private Context context;
    private HashMap<String, Integer> letterIndex = new HashMap<>();
    private int highlightColor;
    
    public MusicListAdapter(Context context) {
        this.context = context;
        buildLetterIndex();
        highlightColor = context.getResources().getColor(R.color.rd);
    }
    
    @Override
    public void setData(List<MusicEntity> datas) {
        // The index is rebuilt before notifyDataSetChanged, so rows redrawn after the notify read
        // fresh isFirst flags.
        dataList = datas;
        buildLetterIndex();
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Rows are reused: a new view is inflated and given a holder only when nothing is
        // recycled, and otherwise the holder stored in its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.be, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MusicEntity entity = getItem(position);
        if (entity != null) {
            viewHolder.nameText.setText(entity.filename);
            viewHolder.durationText.setText(entity.durationShow);
            if (entity.isFirst) {
                viewHolder.letterText.setVisibility(View.VISIBLE);
                viewHolder.letterText.setText(entity.letter);
            } else {
                // This must hide the header explicitly, because a recycled row may still show one
                // from an earlier position.
                viewHolder.letterText.setVisibility(View.GONE);
            }
            
            viewHolder.iconView.setColorFilter(highlightColor);
        }
        return convertView;
    }
    
    public static class ViewHolder {
        public TextView nameText;
        public TextView durationText;
        public TextView letterText;
        public ImageView iconView;
        
        public ViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.lg);
            durationText = (TextView) view.findViewById(R.id.lh);
            letterText = (TextView) view.findViewById(R.id.le);
            iconView = (ImageView) view.findViewById(R.id.lf);
        }
    }
    
    // Marks the first entry of each letter and remembers its position.
    private void buildLetterIndex() {
        letterIndex.clear();
        if (dataList != null && !dataList.isEmpty()) {
            for (int i = 0; i < dataList.size(); i++) {
                MusicEntity entity = dataList.get(i);
                // The flag is cleared before the test, so a stale value from an earlier build
                // cannot survive. With letters A, A, B this gives A→0 and B→2, and only positions
                // 0 and 2 are flagged.
                entity.isFirst = false;
                if (letterIndex.get(entity.letter) == null) {
                    entity.isFirst = true; 
                    letterIndex.put(entity.letter, i);
                }
            }
        }
    }
    
    public int getPositionForLetter(String letter) {
        if (letterIndex != null && letterIndex.containsKey(letter)) {
            return letterIndex.get(letter);
        }
        // The result is -1 when no entry has this letter.
        return -1;
    }
}
