/*
 * Builds and keeps one filter dialog for discovery search, with choices for gender, range, grade
 * and label, and publishes the confirmed choices as a FilterCondition on the default EventBus.
 * Each option group stores its pending choice in its own view tag, and confirmed choices live in
 * the selected* fields. submitFilter copies the tags into those fields, builds the condition and a
 * tracking string, and posts the condition. The public reset and selectSchool methods change the
 * fields, then refresh the views so the tags match, then submit. The refresh must come before the
 * submit, because submitFilter reads the choices back from the tags.
 */
package com.zaltatro.collegeshortvideo.module.homepage.discovery.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.module.homepage.discovery.filter.FilterCondition;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.LabelCategoryProtocol;
import com.zaltatro.collegeshortvideo.widget.DynamicGridLayout;
import com.zaltatro.collegeshortvideo.widget.DynamicRadioGroupLayout;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.modul.user.entity.LabelCategoryEntity;
import com.zaltatro.fanxing.core.modul.user.entity.UserLabelEntity;
import com.zaltatro.fanxing.core.modul.user.ui.UpdateSchoolFragment;
import com.zaltatro.fanxing.modul.mobilelive.follow.dialog.BaseDialog;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchFilterDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Holds the dialog built for the Activity last passed to getInstance; a call with another
     * Activity builds a new dialog that keeps the confirmed choices.
     */
    private static SearchFilterDialog instance = null;
    /**
     * Left and right padding of every option, fixed at 15dp once in the constructor.
     */
    private final int horizontalPadding;

    /**
     * Search range options; the value is the option's label, and CUSTOM_SCHOOL starts with an
     * empty label, so fillRangeLayout creates its option hidden until refreshRangeViews gives it a
     * school name.
     */
    public static enum Range {
        COUNTRY("全国"),
        CITY("同城"),
        SCHOOL("同校"),
        CUSTOM_SCHOOL("");

        private String value;

        private Range(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Grade options: name is the text shown in the dialog and added to the tracking string, and
     * value is a year string; NO_LIMITED pairs with an empty value.
     */
    public static enum Grade {
        NO_LIMITED("不限", ""),
        GRADE19("19级", "2019"),
        GRADE18("18级", "2018"),
        GRADE17("17级", "2017"),
        GRADE16("16级", "2016"),
        GRADE15("15级", "2015"),
        GRADE14("14级", "2014"),
        BEFORE("14级以前", "2013");

        private String name;
        private String value;

        private Grade(String name, String value) {

            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    private int width;
    private int height;
    private View dialogView;
    private View cancelButton;
    private View confirmButton;
    private RadioGroup genderGroup;
    private DynamicRadioGroupLayout rangeLayout;
    private DynamicRadioGroupLayout gradeLayout;
    private DynamicRadioGroupLayout labelLayout;
    /**
     * Sentinel for "no label": it is the default selection and always the first label option, and
     * submitFilter leaves condition.label unset when it is chosen, comparing by reference.
     */
    private static final UserLabelEntity NONE_LABEL = new UserLabelEntity(-1, "none", "不限", null);
    private static final Range DEFAULT_RANGE = Range.CITY;
    private static final Grade DEFAULT_GRADE = Grade.NO_LIMITED;

    /**
     * The confirmed choices; they are written by submitFilter, by the reset methods, by
     * selectSchool and by copyChoices, and refreshViews pushes them back into the views.
     */
    private UserLabelEntity selectedLabel = NONE_LABEL;
    private int selectedGenderId = R.id.o1;
    private Range selectedRange = DEFAULT_RANGE;
    /**
     * School name for the CUSTOM_SCHOOL range; submitFilter empties it whenever any other range is
     * confirmed.
     */
    private String customSchoolName = "";
    private Grade selectedGrade = DEFAULT_GRADE;
    /**
     * Whether the last fillLabelLayout found any label categories; while false, showDialog
     * rebuilds the label options each time.
     */
    private boolean hasLabels;

    private SearchFilterDialog(Activity activity) {
        super(activity);

        horizontalPadding = AndroidUtils.dpToPx(activity, 15);
        // On a new instance both fields are still zero, so the width becomes the screen width and
        // the height wraps the content.
        if (height == 0 || width == 0) {
            this.width = AndroidUtils.getScreenWidth(this.activity);
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        if (dialogView == null) {
            initViews();
        }
        // The views must exist before this call, since createContentView hands dialogView to the
        // base class.
        showDialog(width, height, true);
    }

    /**
     * The dialog is built again when the activity argument differs from the one it was built for.
     */
    public static SearchFilterDialog getInstance(Activity activity) {
        // Double-checked creation: the outer test avoids locking when the same Activity asks
        // again, and the inner test stops two threads that passed the outer test from both
        // building a dialog.
        if (instance == null || instance.getActivity() != activity) {
            synchronized (SearchFilterDialog.class) {
                if (instance == null || instance.getActivity() != activity) {
                    SearchFilterDialog previous = instance;
                    instance = new SearchFilterDialog(activity);
                    if (previous != null) {
                        // The new dialog's views were filled with default choices in its
                        // constructor, so the copied fields only show up after the next
                        // refreshViews, which showDialog runs.
                        instance.copyChoices(previous);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Copies only the confirmed choices; views, tags and hasLabels stay those of this instance.
     */
    private void copyChoices(SearchFilterDialog other) {
        selectedGenderId = other.selectedGenderId;
        selectedRange = other.selectedRange;
        customSchoolName = other.customSchoolName;
        selectedGrade = other.selectedGrade;
        selectedLabel = other.selectedLabel;
    }

    /**
     * Label categories may still be empty when the dialog is built, so the label options are
     * rebuilt here until some are present; refreshViews then brings every group back to the
     * confirmed choices and drops any unconfirmed clicks from an earlier showing.
     */
    public void showDialog() {
        if (!hasLabels) {
            fillLabelLayout(labelLayout);
        }
        refreshViews();
        dialogView.requestLayout();
        dialog.show();
    }

    private void initViews() {
        dialogView = activity.getLayoutInflater().inflate(R.layout.by, null);
        cancelButton = ViewUtils.findView(dialogView, R.id.e6);
        confirmButton = ViewUtils.findView(dialogView, R.id.e7);
        genderGroup = (RadioGroup) ViewUtils.findView(dialogView, R.id.o0);
        rangeLayout = (DynamicRadioGroupLayout) ViewUtils.findView(dialogView, R.id.o4);
        View.OnClickListener onClickListener = this;

        cancelButton.setOnClickListener(onClickListener);
        confirmButton.setOnClickListener(onClickListener);
        // Starts the gender group on its default id, which matches the initial selectedGenderId.
        genderGroup.check(R.id.o1);

        rangeLayout = (DynamicRadioGroupLayout) ViewUtils.findView(dialogView, R.id.o4);
        fillRangeLayout(rangeLayout);

        gradeLayout = (DynamicRadioGroupLayout) ViewUtils.findView(dialogView, R.id.o5);
        fillGradeLayout(gradeLayout);

        labelLayout = (DynamicRadioGroupLayout) ViewUtils.findView(dialogView, R.id.o6);
        fillLabelLayout(labelLayout);
    }

    /**
     * Each option's tag is its Range. The layout's tag always holds the pending Range: it starts
     * as selectedRange and is replaced on every check.
     */
    private void fillRangeLayout(DynamicRadioGroupLayout layout) {
        layout.removeAllViews();
        // All options share one params object: 29dp high, 5dp top and bottom margins, 10dp right
        // margin.
        DynamicGridLayout.LayoutParams params = new DynamicGridLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                AndroidUtils.dpToPx(layout.getContext(), 29));
        params.topMargin = AndroidUtils.dpToPx(layout.getContext(), 5);
        params.bottomMargin = AndroidUtils.dpToPx(layout.getContext(), 5);
        params.rightMargin = AndroidUtils.dpToPx(layout.getContext(), 10);

        // Sets the display order, CITY first, which differs from the declaration order.
        List<Range> ranges = Arrays.asList(Range.CITY, Range.COUNTRY, Range.SCHOOL, Range.CUSTOM_SCHOOL);
        for (Range range : ranges) {
            CheckedTextView textView = createOption(layout.getContext(), range, range.value);
            textView.setVisibility(TextUtils.isEmpty(range.value) ? View.GONE : View.VISIBLE);
            textView.setChecked(range.equals(selectedRange));
            textView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            layout.addView(textView, params);
        }

        layout.setTag(selectedRange);
        layout.setOnCheckedChangeListener(new DynamicRadioGroupLayout.OnCheckedChangeListener() {
            @Override
            public boolean onInterceptCheck(DynamicRadioGroupLayout layout, View view, boolean checkable) {
                boolean isHandled = false;
                // the school range needs the user's school to be set first
                if (view.getTag() == Range.SCHOOL && TextUtils.isEmpty(UserSession.getSchool())) {
                    showSchoolRequiredDialog();
                    isHandled = true;
                } else {
                    isHandled = super.onInterceptCheck(layout, view, checkable);
                }
                return isHandled;
            }

            @Override
            public void onCheckedChanged(DynamicRadioGroupLayout layout, View view, boolean checkable) {
                layout.setTag(view.getTag());
            }
        });
    }

    /**
     * Same scheme as fillRangeLayout, with a Grade as each tag; every Grade has a non-empty name,
     * so all eight options are visible.
     */
    private void fillGradeLayout(DynamicRadioGroupLayout layout) {
        layout.removeAllViews();
        DynamicGridLayout.LayoutParams params = new DynamicGridLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                AndroidUtils.dpToPx(layout.getContext(), 29));
        params.topMargin = AndroidUtils.dpToPx(layout.getContext(), 5);
        params.bottomMargin = AndroidUtils.dpToPx(layout.getContext(), 5);
        params.rightMargin = AndroidUtils.dpToPx(layout.getContext(), 10);

        List<Grade> grades = Arrays.asList(Grade.NO_LIMITED, Grade.GRADE19, Grade.GRADE18, Grade.GRADE17,
                Grade.GRADE16, Grade.GRADE15, Grade.GRADE14, Grade.BEFORE);
        for (Grade grade : grades) {
            CheckedTextView textView = createOption(layout.getContext(), grade, grade.name);
            textView.setVisibility(TextUtils.isEmpty(grade.name) ? View.GONE : View.VISIBLE);
            textView.setChecked(grade.equals(selectedGrade));
            textView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            layout.addView(textView, params);
        }

        layout.setTag(selectedGrade);
        layout.setOnCheckedChangeListener(new DynamicRadioGroupLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(DynamicRadioGroupLayout layout, View view, boolean checkable) {
                layout.setTag(view.getTag());
            }
        });
    }

    /**
     * Builds the label options from the cached label categories: NONE_LABEL first, then the
     * details of every category except the first. For example, categories A (2 details) and B (3
     * details) give four options: NONE_LABEL and B's three labels.
     */
    private void fillLabelLayout(DynamicRadioGroupLayout layout) {
        hasLabels = !LabelCategoryProtocol.getCategories().isEmpty();
        layout.removeAllViews();
        DynamicGridLayout.LayoutParams params = new DynamicGridLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                AndroidUtils.dpToPx(layout.getContext(), 29));
        params.topMargin = AndroidUtils.dpToPx(layout.getContext(), 5);
        params.bottomMargin = AndroidUtils.dpToPx(layout.getContext(), 5);
        params.rightMargin = AndroidUtils.dpToPx(layout.getContext(), 10);

        List<UserLabelEntity> labels = new ArrayList<>();
        labels.add(NONE_LABEL);
        int index = 0;
        for (LabelCategoryEntity category : LabelCategoryProtocol.getCategories()) {
            if (index++ > 0) { // the first category is skipped
                labels.addAll(category.getDetails());
            }
        }
        for (UserLabelEntity label : labels) {
            CheckedTextView textView = createOption(layout.getContext(), label, label.getName());
            // The checked state relies on UserLabelEntity.equals, so a label that compares equal
            // to the confirmed one gets checked even after the list is rebuilt.
            textView.setChecked(label.equals(selectedLabel));
            textView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            layout.addView(textView, params);
        }

        layout.setTag(selectedLabel);
        layout.setOnCheckedChangeListener(new DynamicRadioGroupLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(DynamicRadioGroupLayout layout, View view, boolean checkable) {
                layout.setTag(view.getTag());
            }
        });
    }

    /**
     * Builds one selectable option: white 14dp centered text on the shared background. The tag is
     * the value that the layout's check listener copies into the layout's own tag, and that
     * submitFilter later casts.
     */
    private CheckedTextView createOption(Context context, Object tag, String text) {
        CheckedTextView textView = new CheckedTextView(context);
        textView.setBackgroundResource(R.drawable.b4);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        textView.setTag(tag);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        return textView;
    }

    /**
     * Each group is skipped when its view was not found, so this is safe to call before the views
     * exist.
     */
    private void refreshViews() {
        if(genderGroup != null) {
            genderGroup.check(selectedGenderId);
        }
        refreshRangeViews();
        refreshGradeViews();
        refreshLabelViews();
    }

    /**
     * Brings the range views back in line with selectedRange and sets the tag. The CUSTOM_SCHOOL
     * option shows customSchoolName when one is set and is hidden otherwise.
     */
    private void refreshRangeViews() {
        if(rangeLayout != null) {
            rangeLayout.setTag(selectedRange);
            for (int i = 0; i < rangeLayout.getChildCount(); i++) {
                View view = rangeLayout.getChildAt(i);
                if(view instanceof CheckedTextView){
                    CheckedTextView textView = (CheckedTextView) view;
                    Range range = (Range) textView.getTag();
                    if(range == Range.CUSTOM_SCHOOL) {
                        if(!TextUtils.isEmpty(customSchoolName)) {
                            textView.setText(customSchoolName);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    // Compares the enum constants, so exactly one option, the one whose tag equals
                    // selectedRange, ends up checked.
                    textView.setChecked(selectedRange.equals(range));
                }
            }
        }
    }

    /**
     * Same as refreshRangeViews for grades; there is no visibility change here.
     */
    private void refreshGradeViews() {
        if(gradeLayout != null) {
            gradeLayout.setTag(selectedGrade);
            for (int i = 0; i < gradeLayout.getChildCount(); i++) {
                View view = gradeLayout.getChildAt(i);
                if(view instanceof CheckedTextView) {
                    CheckedTextView textView = (CheckedTextView) view;
                    Grade grade = (Grade) textView.getTag();
                    textView.setChecked(selectedGrade.equals(grade));
                }
            }
        }
    }

    private void refreshLabelViews() {
        if(labelLayout != null) {
            labelLayout.setTag(selectedLabel);
            for (int i = 0; i < labelLayout.getChildCount(); i++) {
                View view = labelLayout.getChildAt(i);
                if(view instanceof CheckedTextView) {
                    CheckedTextView textView = (CheckedTextView) view;
                    UserLabelEntity label = (UserLabelEntity) textView.getTag();
                    textView.setChecked(selectedLabel.equals(label));
                }
            }
        }
    }

    /**
     * Hands the view inflated in initViews to the base dialog.
     */
    @Override
    protected View createContentView() {
        return dialogView;
    }

    @Override
    public void onClick(View view) {
        // Cancel only closes the dialog, so clicks made since the last confirm are dropped;
        // confirm publishes the choices first and then closes.
        switch (view.getId()){
            case R.id.e6:
                dismissDialog();
                break;

            case R.id.e7:
                submitFilter();
                dismissDialog();
                break;
        default:
         break;
        }
    }

    /**
     * Turns the pending choices in the views into the confirmed ones and publishes them. For
     * example, gender 1, range CITY, grade GRADE18 and NONE_LABEL give the tracking string
     * "男/同城/18级不限", with no separator between grade and label.
     */
    private void submitFilter(){
        StringBuilder builder = new StringBuilder();

        // These casts depend on each layout's tag always holding an object of its group's type,
        // which the fill, refresh and listener methods all keep true.
        selectedGenderId = genderGroup.getCheckedRadioButtonId();
        selectedRange = (Range) rangeLayout.getTag();
        selectedGrade = (Grade) gradeLayout.getTag();
        selectedLabel = (UserLabelEntity) labelLayout.getTag();

        FilterCondition condition = new FilterCondition();
        // The checked id maps to gender 0, 1 or 2; any other id, the default one included, becomes
        // 2.
        if(genderGroup.getCheckedRadioButtonId() == R.id.o2){
            condition.gender = 0;
            builder.append("女");
        } else if(genderGroup.getCheckedRadioButtonId() == R.id.o3){
            condition.gender = 1;
            builder.append("男");
        } else{
            condition.gender = 2;
            builder.append("不限");
        }
        builder.append("/");

        condition.range = selectedRange;
        // A custom school contributes its stored name to the string; any other range contributes
        // its label and also clears customSchoolName, so getCustomSchool returns an empty string
        // afterwards.
        if(selectedRange == Range.CUSTOM_SCHOOL){
            builder.append(customSchoolName);
            builder.append("/");
        } else{
            customSchoolName = "";
            builder.append(selectedRange.value);
            builder.append("/");
        }

        condition.grade = selectedGrade;
        if(selectedGrade != null){
            builder.append(selectedGrade.getName());
        }

        // With NONE_LABEL the condition keeps whatever label value FilterCondition starts with.
        if(selectedLabel != NONE_LABEL) {
            condition.label = selectedLabel;
        }
        if(selectedLabel != null){
            builder.append(selectedLabel.getName());
        }

        // Sends the tracking event synchronously, before the condition is posted.
        BiController.getInstance().trackSync(
                new ItemStatEvent(getActivity(), TrackEvent.SEARCH_FILTER_CONFIRM).setSvar1Value(builder.toString()));

        EventBus.getDefault().post(condition);
    }

    /**
     * Records that the prompt was shown, then asks the user to set a school. The positive button
     * opens UpdateSchoolFragment in a container activity with a fixed city argument; the negative
     * button only closes the prompt.
     */
    private void showSchoolRequiredDialog() {
        BiController.getInstance().dispatch(TrackEvent.SCHOOL_REQUIRED_DIALOG_SHOW);
        DialogUtils.showHighlightConfirmDialog(getActivity(), "设置学校", "先设置你的学校信息，才能查看所在校园的内容哦",
                "去设置", "取消", false, false, new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                        Bundle outBundle = new Bundle();
                        outBundle.putString(UpdateSchoolFragment.cityArgKey, "北京市");
                        SVFragContainerActivity.startFragContainerWithTitle(SearchFilterDialog.this.getActivity(), UpdateSchoolFragment.class, "大学", outBundle);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Sets the range from a chosen school name. A name equal to the current user's school selects
     * SCHOOL; any other name, or having no user, selects CUSTOM_SCHOOL with that name, which then
     * appears as the custom range option.
     */
    public void selectSchool(String schoolName){
        if(UserSession.getCurrentUser() != null && TextUtils.equals(schoolName,
                UserSession.getCurrentUser().getSchoolName())){
            selectedRange = Range.SCHOOL;
        } else {
            selectedRange = Range.CUSTOM_SCHOOL;
            customSchoolName = schoolName;
        }
        // Runs before submitFilter so the range layout's tag holds the new range; otherwise
        // submitFilter would read back the old one.
        refreshRangeViews();
        submitFilter();
    }

    /**
     * Holds a name only while CUSTOM_SCHOOL is the confirmed range, because submitFilter empties
     * it for any other range.
     */
    public String getCustomSchool() {
        return customSchoolName;
    }

    /**
     * Resets only the gender group; range, grade and label go out again with whatever the layouts'
     * tags currently hold.
     */
    public void reset() {
        if(genderGroup != null){
            genderGroup.check(R.id.o1);
        }
        submitFilter();
    }

    /**
     * Refreshing before submitting puts DEFAULT_RANGE into the layout's tag, and submitFilter then
     * reads it back as the confirmed range.
     */
    public void resetRange() {
        selectedRange = DEFAULT_RANGE;
        refreshRangeViews();
        submitFilter();
    }

    public void resetGrade() {
        selectedGrade = DEFAULT_GRADE;
        refreshGradeViews();
        submitFilter();
    }

    public void resetLabel() {
        selectedLabel = NONE_LABEL;
        refreshLabelViews();
        submitFilter();
    }

    /**
     * Puts every group back to its default, updates the views and tags, and then publishes a
     * single condition, instead of the three that calling each reset method in turn would post.
     */
    public void resetAll() {
        if(genderGroup != null){
            genderGroup.check(R.id.o1);
        }

        selectedRange = DEFAULT_RANGE;
        selectedGrade = DEFAULT_GRADE;
        selectedLabel = NONE_LABEL;

        refreshRangeViews();
        refreshGradeViews();
        refreshLabelViews();

        submitFilter();
    }
}
