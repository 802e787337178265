/*
 * Feeds a ListView of topics, reusing each row's views through a tag. When search mode is on, the
 * first match of the typed text in each title is colored. The row icon is dimmed when the topic
 * limits its audios and the selected audio is not among them. Match state is set through
 * setMatchMode and setMatchText and reset by clear; the selected audio survives clear.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;

import java.util.List;

/**
 * 话题列表适配器
 *
 */

public class TopicAdapter extends BaseListAdapter<TopicEntity> {

    private boolean matchMode = false;
    private String matchText;
    /**
     * 当前选中的音频
     */
    private TopicEntity.AudioInfo audioInfo;

    public void setMatchMode(boolean isMatch) {
        this.matchMode = isMatch;
    }

    public void setMatchText(String text) {
        matchText = text;
    }

    public void setAudioInfo(TopicEntity.AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }

    /**
     * Resets the search highlight along with the data. audioInfo is left as it was, so the icon
     * dimming still applies after new data arrives.
     */
    @Override
    public void clear() {
        super.clear();
        matchMode = false;
        matchText = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicViewHolder viewHolder;
        // First use of a row builds and caches its views in a holder; recycled rows get it back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kq, null, false);
            viewHolder = new TopicViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.ak_);
            viewHolder.markView = (TextView) convertView.findViewById(R.id.aka);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.ak9);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TopicViewHolder) convertView.getTag();
        }
        // The highlight color is looked up on every bind rather than cached.
        int color = parent.getContext().getResources().getColor(R.color.rk);
        TopicEntity item = getItem(position);
        CharSequence title;
        //如果是匹配模式，高亮标题中的匹配文字
        if (matchMode) {
            title = highlightMatch(item.getTitle(), matchText, color);
        } else {
            title = item.getTitle();
        }
        viewHolder.titleView.setText(title);
        viewHolder.markView.setText(item.getMark());
        // A recycled row may have been dimmed before, so the full alpha is restored first.
        viewHolder.iconView.setAlpha(1.0f);
        //判断音频是否存在于该话题下
        boolean isVisibled = true;
        List<TopicEntity.AudioInfo> audios = item.getAudios();
        // Topics with no audio list allow any audio and stay fully visible. Topics with audios
        // require the selected audio to match one entry by both id and hash.
        if (audios != null && !audios.isEmpty()) {
            if (audioInfo != null) {
                isVisibled = false;
                for (int i = 0; i < audios.size(); i++) {
                    if (audios.get(i).audio_id == audioInfo.audio_id && audios.get(i).hash.equals(audioInfo.hash)) {
                        isVisibled = true;
                        break;
                    }
                }
            } else {
                // A topic that restricts audios is dimmed when no audio is selected.
                isVisibled = false;
            }
        }

        if (!isVisibled) {
            viewHolder.iconView.setAlpha(0.5f);
        }
        return convertView;
    }

    /**
     * 匹配字体标色
     *
     * @param string    原始字
     * @param keyword   匹配的关键字
     * @param fontColor 标记颜色
     * @return 可标记颜色的CharSequence
     */
    private CharSequence highlightMatch(String string, String keyword, int fontColor) {
        CharSequence result = string;
        // Returns the plain string unchanged when either side is empty or the keyword does not
        // appear.
        if (!TextUtils.isEmpty(string) && !TextUtils.isEmpty(keyword)) {
            // Only the first occurrence is colored. For example, "campus life" with the keyword
            // "life" gives start 7 and a span from 7 to 11.
            int start = string.indexOf(keyword);
            if (start >= 0) {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(fontColor);
                SpannableStringBuilder style = new SpannableStringBuilder(string);
                style.setSpan(foregroundColorSpan, start, start + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                result = style;
            }
        }
        return result;
    }

    public static final class TopicViewHolder {
        public TextView titleView;
        public TextView markView;
        public ImageView iconView;
    }
}
