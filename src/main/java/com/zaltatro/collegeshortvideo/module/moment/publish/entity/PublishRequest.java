/*
 * Holds the fields of a moment publish request as public, directly assigned values. prepare copies
 * either the wish or daily fields or the expression fields out of a MomentEntity, depending on its
 * type, then fills school and location from LocationHelper. addImage appends validated image
 * records. Because prepare empties picture_file_list, images must be added after prepare or they
 * are lost.
 */
package com.zaltatro.collegeshortvideo.module.moment.publish.entity;

import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.ChoiceEntity;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.shortvideo.common.init.Initable;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PublishRequest implements Initable {

    public String video_bss_file_name = null;
    public String video_bss_img = null;
    public String video_bss_gif = null;
    public String daily_title = "";
    public String daily_content = "";
    /**
     * Stays 1 unless prepare sees a wish whose label_type is 1, which switches it to 2.
     */
    public int daily_type = 1;
    public String expression_content = "";
    public String expressed_nickname = "";
    public long expressed_userid = 0;
    public List<Image> picture_file_list = new ArrayList<>();

    /**
     * Stays 0.0 when LocationHelper reports NaN or infinity, because prepare only overwrites it
     * with finite readings.
     */
    public double longitude = 0.0;
    public double latitude = 0.0;
    public String area_name = "";
    public String area_code = "";
    public String city_code = "";
    public String school = "";

    public String label_id = "";
    public String reward = "";
    /**
     * Filled by prepare with the non-null choice titles of a wish whose label_type is 2; prepare
     * appends to it without clearing it first.
     */
    public List<String> choice = new ArrayList<>();

    public class Image implements Initable {
        public String filename;
        public int width;
        public int height;
    }

    /**
     * Copies filename, width and height from the entry and keeps the image only if the filename is
     * non-empty and both sizes are positive. For example, a 0 x 600 entry is dropped, and only a
     * debug log records it.
     */
    public void addImage(ImageEntry entry) {
        Image image = new Image();
        image.filename = entry.filename;
        image.width = entry.width;
        image.height = entry.height;
        if (!TextUtils.isEmpty(image.filename) && image.width > 0 && image.height > 0) {
            picture_file_list.add(image);
        } else {
            if (DebugLog.debugEnabled) {
                DebugLog.debugTag("PublishRequest", "非法图片参数");
            }
        }
    }

    public void prepare(MomentEntity moment) {
        picture_file_list.clear();
        // Type 2 takes the wish fields when d_wish exists and otherwise only the daily title.
        // Every other type reads d_expression, which must then be non-null.
        if (moment.type == 2) {
            if (moment.d_wish == null) {
                daily_title = moment.d_daily.daily_title;
            } else {
                daily_title = moment.d_wish.wish_title;
                daily_content = moment.d_wish.content;
                label_id = moment.d_wish.label_id;
                if (moment.d_wish.label_type == 1) {
                    reward = moment.d_wish.reward;
                    daily_type = 2;
                } else if (moment.d_wish.label_type == 2) {
                    if (moment.d_wish.choices != null && moment.d_wish.choices.size() > 0) {
                        for (ChoiceEntity item : moment.d_wish.choices) {
                            if (item != null) {
                                choice.add(item.title);
                            }
                        }
                    }
                }
            }
        } else {
            expression_content = moment.d_expression.expression_content;
            expressed_nickname = moment.d_expression.expressed_nickname;
            expressed_userid = moment.d_expression.expressed_userid;
        }
        school = moment.school;
        city_code = LocationHelper.getInstance().getCityCode();
        area_code = LocationHelper.getInstance().getAreaCode();
        area_name = LocationHelper.getInstance().getAreaName();
        double longitude = LocationHelper.getInstance().getLongitude();
        // A NaN or infinite reading is skipped, so the request keeps its previous coordinate
        // instead of sending an unusable number.
        if (!Double.isNaN(longitude) && !Double.isInfinite(longitude)) {
            this.longitude = longitude;
        }
        double latitude = LocationHelper.getInstance().getLatitude();
        if (!Double.isNaN(latitude) && !Double.isInfinite(latitude)) {
            this.latitude = latitude;
        }
    }

}
