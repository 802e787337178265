/*
 * Turns composer input into an unsent Moment, filled with the signed-in user's id, avatar,
 * nickname and school from UserSession. Type 1 is a wish post: its title is the typed text and its
 * content comes from the WishEntity. Type 2 is an expression aimed at another user.
 * MomentUploadTask.prepare picks the publish task by these type values, so the two must stay in
 * step.
 */
package com.zaltatro.collegeshortvideo.module.moment.publish;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.Moment;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.WishEntity;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.fanxing.core.common.account.UserSession;

import java.util.List;

public class MomentBuilder {
    public static Moment buildWishMoment(String content, List<ImageEntry> images, WishEntity entity) {
        Moment moment = new Moment(true);
        moment.type = 1;
        moment.title = content;
        moment.wishEntity = entity;
        // A null or empty image list leaves moment.images as the Moment constructor created it.
        if (images != null && images.size() > 0) {
            moment.images.addAll(images);
        }
        // With no WishEntity, the content becomes an empty string rather than null.
        moment.content = entity != null ? entity.content : "";
        // The long user id is cast to int, which keeps only its low 32 bits.
        moment.uid = (int) UserSession.getUserId();
        moment.pic = UserSession.getKugouAvatarUrl();
        moment.userName = UserSession.getKugouNickname();
        moment.school = UserSession.getCurrentUser().getSchool();
        return moment;
    }

    public static Moment buildTargetMoment(String content, String nickname, long userid, List<ImageEntry> images) {
        Moment moment = new Moment(true);
        moment.type = 2;
        moment.content = content;
        moment.target_nickname = nickname;
        moment.target_userid = userid;
        if (images != null && images.size() > 0) {
            moment.images.addAll(images);
        }
        moment.uid = (int) UserSession.getUserId();
        moment.pic = UserSession.getKugouAvatarUrl();
        moment.userName = UserSession.getKugouNickname();
        moment.school = UserSession.getCurrentUser().getSchool();
        return moment;
    }
}
