/*
 * Shows user entities as square cards sized for two per screen row, next to one shared placeholder
 * instance that gets its own empty view type. getItemViewType tells the two kinds apart by
 * reference, onCreateViewHolder inflates the matching layout, and onBindViewHolder adds the
 * login-time and distance line and the avatar after the base binding. The viewer's position from
 * setLocation is kept as strings and read on every user bind, so changing it rebinds all rows.
 * School taps reach the item click listener only when it also implements SchoolClickListener.
 */
package com.zaltatro.collegeshortvideo.module.homepage.discovery.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.image.BorderTransform;
import com.zaltatro.collegeshortvideo.module.homepage.discovery.entity.UserMatcherEntity;
import com.zaltatro.collegeshortvideo.module.homepage.discovery.widget.LabelFixLinearLayout;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.OnItemClickListener;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.List;
import java.util.Locale;

public class MatcherAdapter extends ViewHolderAdapter {

    /**
     * Serves two uses: its Resources supply the avatar border colour, and it is the lifecycle
     * owner passed to Glide.
     */
    private final Fragment fragment;
    /**
     * Viewer coordinates as strings, null until setLocation is first called; every user row passes
     * them to the distance calculation at bind time.
     */
    private String longitude;
    private String latitude;

    /**
     * Shared sentinel row. getItemViewType compares by reference, so only this exact instance gets
     * view type 1.
     */
    public static final UserMatcherEntity placeholder = new UserMatcherEntity();

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the placeholder and type 2 a user; onCreateViewHolder relies on these same two
        // numbers.
        return getItem(position) == placeholder ? 1 : 2;
    }

    @Override
    public boolean isEmpty() {
        boolean empty = super.isEmpty();
        if (!empty) {
            // a list holding only the placeholder still counts as empty
            for (int i = 0; i < getItemCount(); i++) {
                if (getItemViewType(i) == 2) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Square user card that binds name, gender icon, school, activity and, through
     * bindLoginAndDistance, the login and distance text.
     */
    public static final class UserHolder extends BaseViewHolder<UserMatcherEntity> {

        ImageView avatar;
        TextView nickname;
        TextView school;
        TextView distance;
        TextView badge;
        LabelFixLinearLayout labels;
        TextView activity;

        public UserHolder(View itemView) {
            super(itemView);
            avatar = ViewUtils.findView(itemView, R.id.oc);
            school = ViewUtils.findView(itemView, R.id.od);
            activity = ViewUtils.findView(itemView, R.id.of);
            nickname = ViewUtils.findView(itemView, R.id.oe);
            distance = ViewUtils.findView(itemView, R.id.og);
            badge = ViewUtils.findView(itemView, R.id.oj);
            labels = ViewUtils.findView(itemView, R.id.oh);
            // Splits the screen width minus three gaps into two columns. If dpToPxSystem(10) gives
            // 30 and the screen is 1080 wide, each side is (1080 - 90) / 2 = 495.
            int width = (AndroidUtils.getScreenWidth(FxApplication.appContext) - AndroidUtils.dpToPxSystem
                (10) * 3) / 2;
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Both sides get the same value so the card is square; if the view has no layout
            // params, nothing is resized.
            if (lp != null) {
                lp.height = width;
                lp.width = width;
            }
        }

        @Override
        public void bindData(UserMatcherEntity entity) {
            nickname.setText(entity.nickname);
            nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, entity.getGenderDrawable(), null);

            // Joins the parts as school · college. The college is added only when the school is
            // non-empty and college text exists.
            StringBuilder sb = new StringBuilder(entity.school);
            if (sb.length() > 0) {
                if (!TextUtils.isEmpty(entity.college)) {
                    sb.append(" · ").append(entity.college);
                }
                school.setVisibility(View.VISIBLE);
                school.setText(sb);
                // The tag holds the school name alone, without the college, so a handler reading
                // it from the clicked view gets just the school.
                school.setTag(entity.school);
                school.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a listener that also implements SchoolClickListener hears school
                        // taps; any other listener ignores them.
                        if (getItemClickListener() instanceof SchoolClickListener) {
                            ((SchoolClickListener) getItemClickListener()).onSchoolClick(v);
                        }
                    }
                });
            } else {
                // Clearing the tag and listener matters because holders are recycled and could
                // otherwise keep a previous user's school.
                school.setTag(null);
                school.setOnClickListener(null);
                school.setVisibility(View.GONE);
            }

            // A created activity wins over a joined one. With created A and joined B the row shows
            // A; with created empty and joined B it shows B; with both empty the row is hidden.
            String act;
            if(TextUtils.isEmpty(entity.create_activity_title)){
                act = entity.join_activity_title;
            }else{
                act = entity.create_activity_title;
            }
            if (!TextUtils.isEmpty(act)) {
                activity.setText(String.format(Locale.getDefault(), "活动：%s", act));
                activity.setVisibility(View.VISIBLE);
            } else {
                activity.setVisibility(View.GONE);
            }
        }

        /**
         * Builds the text as login · distance: login text L and distance D give L · D, and an
         * empty distance gives just L. An empty getLoginTime is replaced by fixed fallback text,
         * so the first part is never empty and the separator depends only on the distance.
         */
        private void bindLoginAndDistance(UserMatcherEntity entity, String mylongitude, String mylatitude) {
            StringBuilder sb = new StringBuilder();
            String distanceHint = LocationHelper.formatDistance(
                    LocationHelper.calculateDistance(mylatitude, mylongitude, entity.latitude, entity.longitude));
            String loginTimeHint = entity.getLoginTime();
            if (!TextUtils.isEmpty(loginTimeHint)) {
                sb.append(loginTimeHint);
            }else{
                sb.append("一周前");
            }
            if (!TextUtils.isEmpty(sb) && !TextUtils.isEmpty(distanceHint)) {
                sb.append(" · ");
            }
            if (!TextUtils.isEmpty(distanceHint)) {
                sb.append(distanceHint);
            }
            distance.setText(sb.toString());
        }
    }

    /**
     * Holder for the placeholder row; binding leaves its inflated view unchanged.
     */
    private static class PlaceholderHolder extends BaseViewHolder<UserMatcherEntity> {
        public PlaceholderHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(UserMatcherEntity data) {
        }
    }

    @Override
    public BaseViewHolder<UserMatcherEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 gets a user card, matching getItemViewType.
        return viewType == 1 ? new PlaceholderHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.af, parent, false)) :
                new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.c0, parent, false));
    }

    /**
     * Built on the first user bind, then reused as the Glide placeholder for every avatar.
     */
    private Drawable picBorder;

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof UserHolder) {
            UserMatcherEntity entity = (UserMatcherEntity) getItem(position);
            ((UserHolder) holder).bindLoginAndDistance(entity, this.longitude, this.latitude);
            if (picBorder == null) {
                picBorder = BorderTransform.createBorderTransform(fragment.getResources().getColor(R.color.ry),
                        AndroidUtils.dpToPxSystem(3));
            }
            // Glide.with(fragment) ties the load to the fragment's lifecycle; the bordered
            // drawable shows until the picture arrives.
            Glide.with(fragment).load(entity.pic).apply(RequestOptions.placeholderOf(picBorder))
                    .into(((UserHolder) holder).avatar);
        }
    }

    @Override
    public void addData(List datas) {
        // Null or empty lists are ignored. With 10 items and 5 added, the size becomes 15 and the
        // call passes 10 and 5.
        if (datas != null && datas.size() > 0) {
            dataList.addAll(datas);
            // Must run after addAll, because the start index is worked out from the already grown
            // size.
            notifyItemRangeInserted(dataList.size() - datas.size(), datas.size());
        }
    }

    public MatcherAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Rebinds every row so each distance text is recomputed from the new coordinates.
     */
    public void setLocation(double longitude, double latitude) {
        this.longitude = String.valueOf(longitude);
        this.latitude = String.valueOf(latitude);
        notifyDataSetChanged();
    }

    public void addPlaceholderIfAbsent() {
        // contains goes through UserMatcherEntity.equals, which compares userid. Any entity with
        // the placeholder's userid of 0 therefore also counts as present and stops the add.
        if (!getDataList().contains(placeholder)) {
            addItem(placeholder);
        }
    }

    /**
     * Extends the item click listener so one object set on the adapter can also receive school
     * taps from UserHolder.
     */
    public interface SchoolClickListener extends OnItemClickListener {
        void onSchoolClick(View v);
    }
}
