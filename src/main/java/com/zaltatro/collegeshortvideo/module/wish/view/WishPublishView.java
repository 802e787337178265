/*
 * Runs the screen for publishing a wish-style moment, which holds a wish type, a title, two
 * options, content text and images. initView binds the views and installs the watchers and
 * filters, and showWishes then builds one label per wish type and selects one into selectedWish.
 * Every text or image change calls updatePublishButton, which reruns validateStatus and recolors
 * the publish button. A publish click validates again, checks the network, builds a Moment,
 * submits it to MomentPublishManager, finishes the activity and posts the returned task on
 * EventBus. initView must run before any other method, because every other method reads the fields
 * it fills.
 */
package com.zaltatro.collegeshortvideo.module.wish.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.collegeshortvideo.common.image.BorderTransform;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.Moment;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.ChoiceEntity;
import com.zaltatro.collegeshortvideo.module.moment.ImageGridAdapter;
import com.zaltatro.collegeshortvideo.module.moment.ImagePickerHelper;
import com.zaltatro.collegeshortvideo.module.moment.util.ImageStorage;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.collegeshortvideo.module.moment.publish.MomentBuilder;
import com.zaltatro.collegeshortvideo.module.moment.publish.MomentPublishManager;
import com.zaltatro.collegeshortvideo.module.moment.publish.task.MomentUploadTask;
import com.zaltatro.collegeshortvideo.module.moment.widget.MaxLengthWatcher;
import com.zaltatro.collegeshortvideo.module.moment.widget.SelectImageView;
import com.zaltatro.collegeshortvideo.module.wish.presenter.contract.WishPublishContract;
import com.zaltatro.collegeshortvideo.module.wish.entity.WishEntity;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.common.list.DefaultListStatusView;
import com.zaltatro.fanxing.core.common.list.ListStatusView;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the cancel button, the publish button and every wish-type
 * label. It forwards the list-status calls of the contract to a DefaultListStatusView.
 */
public class WishPublishView implements View.OnClickListener, WishPublishContract.View2 {
    private Activity activity;
    private Dialog loadingDialog;
    private DelegateFragment fragment;

    private TextView publishButton;

    /**
     * 许愿类型
     */
    private LinearLayout wishTypeContainer;
    private View titleGroup;
    private EditText titleEdit;
    private TextView titleCounter;
    /**
     * Shared by titleFilter, which trims input, and titleWatcher, which warns and updates the
     * counter.
     */
    private int titleLimit = 30;

    private View optionGroup;
    private EditText optionAEdit;
    private TextView optionACounter;
    private EditText optionBEdit;
    private TextView optionBCounter;

    private View contentGroup;
    private EditText contentEdit;
    private TextView contentCounter;
    private SelectImageView imageView;
    private ImageGridAdapter imageAdapter;
    private ImagePickerHelper mediaPicker;
    /**
     * Null until showWishes runs. It is the same object that is stored as a label's tag, so
     * syncing inputs writes back into the list the labels were built from. Its label_type decides
     * both validation and the shape of the published wish.
     */
    private WishEntity selectedWish;

    /**
     * Task returned by MomentPublishManager.submit. It is posted in the UserEvent so listeners can
     * follow the upload after this screen is gone.
     */
    private MomentUploadTask lastPublish;

    private ListStatusView delegate = new DefaultListStatusView();

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.hu:
                confirmCancel();
                break;
            case R.id.hw:
                // Ignores a second tap within 500 ms, so one quick double tap cannot submit two
                // moments.
                if(ClickUtils.isFastDoubleClick(500)){
                    return;
                }

                // Each branch matches a code returned by validateStatus. Only code 0 goes on to
                // publishing.
                switch (validateStatus()){
                    case 0:{//通过校验
                        if(!NetworkUtils.isNetworkConnected(getActivity().getApplicationContext())){
                            ToastUtils.makeText(getActivity(), getActivity().getResources().getString(R.string.vw));
                        }else {
                            publish();
                        }
                    }
                        break;
                    case 1:{//未填写标题
                        ToastUtils.makeText(getActivity(), "");
                        break;
                    }
                    case 2:{//未填写题干
                        ToastUtils.makeText(getActivity(), "");
                        break;
                    }
                    case 3:{//没有图片
                        ToastUtils.makeText(getActivity(), "");
                        break;
                    }
                    case 4:{//未选择许愿类型
                        ToastUtils.makeText(getActivity(), "");
                        break;
                    }
                    case 5:{//未填写选项
                        ToastUtils.makeText(getActivity(), "");
                        break;
                    }
                    case 6:{//内容和图片,必须有一个
                        ToastUtils.makeText(getActivity(), "");
                        break;
                    }
                    default:
                        break;
                }
                break;
            case R.id.np:
                syncWishOptions();
                break;
            case R.id.sp:
                // Tapping the label that is already selected does nothing, so the current inputs
                // are not synced again.
                if(view.isSelected()){
                    return;
                }

                // Saves what was typed into the outgoing wish type before switching, so its text
                // comes back if the user selects it again.
                syncWishFromInputs();

                Object data = view.getTag();
                // The tag is set to the WishEntity in showWishes.
                if(data instanceof WishEntity) {
                    selectWishType((WishEntity) data);
                }
                break;
        }
    }

    /**
     * 移除输入监听
     */
    @Override
    public void removeTextWatchers(){
        // Removes the four watchers held in fields. The MaxLengthWatcher made in initContentViews
        // is not kept in a field, so it is not removed here.
        contentEdit.removeTextChangedListener(contentWatcher);
        titleEdit.removeTextChangedListener(titleWatcher);
        optionAEdit.removeTextChangedListener(optionAWatcher);
        optionBEdit.removeTextChangedListener(optionBWatcher);
    }

    /**
     * 同步已输入
     */
    private void syncWishFromInputs(){
        // A wish with an empty label name keeps the content text as its title. Otherwise the label
        // type decides which fields are copied.
        if(selectedWish != null) {
            if("".equals(selectedWish.label_name)){
                selectedWish.wish_title = contentEdit.getText().toString();
            } else {

                if (selectedWish.label_type == 1) {
                    selectedWish.wish_title = titleEdit.getText().toString();
                } else if (selectedWish.label_type == 2) {
                    selectedWish.wish_title = titleEdit.getText().toString();
                    // A new list is built each time, so it always holds exactly two entries,
                    // option A followed by option B.
                    selectedWish.wish_options = new ArrayList<>();
                    selectedWish.wish_options.add(optionAEdit.getText().toString());
                    selectedWish.wish_options.add(optionBEdit.getText().toString());
                }

            }

        }

    }

    /**
     * 同步选项
     */
    private void syncWishOptions(){
        // Overwrites the title and, for type 2, replaces the options with a new two-entry list.
        selectedWish.wish_title = titleEdit.getText().toString();
        if(selectedWish.label_type == 2) {
            List<String> option = new ArrayList<>();
            option.add(optionAEdit.getText().toString());
            option.add(optionBEdit.getText().toString());
            selectedWish.wish_options = option;
        }
    }

    /**
     * 相关监听
     */
    private TextWatcher titleWatcher = new TextWatcher() {//标题
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void afterTextChanged(Editable editable) {
            if(titleEdit != null && titleCounter != null) {
                if(editable.toString().length() > titleLimit){
                    ToastUtils.showShort(String.format("内容不能多于%d个哦～", titleLimit));
                }
                titleCounter.setText(String.format("", editable==null?0:editable.length(), titleLimit));
                updatePublishButton();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            limitNewlines(titleEdit, charSequence, i, i2, 10);
        }
    };
    private InputFilter titleFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Works out how many characters may still go in: the limit minus the length of the
            // text that is kept. For example, with 28 characters present, nothing selected and a
            // 5-character paste, keep = 30 - 28 = 2, so a warning shows and only the first 2
            // characters go in.
            int keep = titleLimit - (dest.length() - (dend - dstart));

            if(keep < end - start){
                ToastUtils.showShort(String.format("内容不能多于%d个哦～", titleLimit));
            }

            // Under the InputFilter contract, an empty result rejects the insert, null accepts it
            // unchanged, and a subsequence accepts only that part.
            return keep <= 0 ? "" : (keep >= end - start) ? null : source.subSequence(start, start + keep);
        }
    };
    private InputFilter optionFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Same rule with a fixed limit of 12. For example, typing over a 3-character selection
            // in a 12-character option gives keep = 12 - (12 - 3) = 3.
            int keep = 12 - (dest.length() - (dend - dstart));

            if(keep < end - start){
                ToastUtils.showShort(String.format("内容不能多于%d个哦～", 12));
            }

            return keep <= 0 ? "" : (keep >= end - start) ? null : source.subSequence(start, start + keep);
        }
    };

    /**
     * Passes a newline limit of 0, so a single typed line break is always removed, and no warning
     * shows because the limit is not above zero.
     */
    private TextWatcher optionAWatcher = new TextWatcher() {//选项1
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void afterTextChanged(Editable editable) {
            // Reads the widget's current text rather than the Editable argument, so it counts the
            // text after any filtering.
            if(optionAEdit != null && optionACounter != null && optionAEdit.getText() != null) {
                String content = optionAEdit.getText().toString();
                if(content.length() > 12){
                    ToastUtils.showShort(String.format("内容不能多于%d个哦～", 12));
                }
                optionACounter.setText(String.format("", content==null?0:content.length()));
                updatePublishButton();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            limitNewlines(optionAEdit, charSequence, i, i2, 0);
        }
    };
    /**
     * Works like optionAWatcher but for the second option field and its counter.
     */
    private TextWatcher optionBWatcher = new TextWatcher() {//选项2
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void afterTextChanged(Editable editable) {
            if(optionBEdit != null && optionBCounter != null && optionBEdit.getText() != null) {
                String content = optionBEdit.getText().toString();
                if(content.length() > 12){
                    ToastUtils.showShort(String.format("内容不能多于%d个哦～", 12));
                }
                optionBCounter.setText(String.format("", content==null?0:content.length()));
                updatePublishButton();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            limitNewlines(optionBEdit, charSequence, i, i2, 0);
        }
    };
    /**
     * Does all its work in onTextChanged, on the live text of contentEdit. It allows at most 10
     * line breaks and shows the count as "n/120".
     */
    private TextWatcher contentWatcher = new TextWatcher() {//第三部份输入框
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs before the length check, so a line break removed here is not counted.
            limitNewlines(contentEdit, s, start, count, 10);
            String text = contentEdit.getText().toString();
            if (text.length() > 120) {
                ToastUtils.showShort("最多可输入120个字");
            }
            contentCounter.setText(text.length() + "/120");
            updatePublishButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Creates the picker lazily on first use, because it needs the fragment that initView sets.
     * The listener routes a batch of images through addImages. A single image is tracked and added
     * directly, and in both cases the button state is refreshed.
     */
    private ImagePickerHelper getMediaPicker(){
         if(mediaPicker == null){
             mediaPicker = new ImagePickerHelper(fragment, ImageStorage.getImageDir());
             mediaPicker.setOnImageChangeListener(new ImagePickerHelper.OnImageChangeListener() {
                 @Override
                 public void onImagesAdded(List<ImageEntry> images) {
                     addImages(images);
                 }

                 @Override
                 public void onImageAdded(ImageEntry image) {
                     // Tags the analytics event with the selected label name, or an empty value
                     // when no type is selected yet.
                     BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.WISH_PUBLISH_ADD_IMAGE).setSvar1Value(selectedWish == null ? "":selectedWish.label_name));

                     imageAdapter.addImage(image);
                     updatePublishButton();

                 }
             });

         }

         return mediaPicker;
    }

    /**
     * Tracks one add-image event per batch, not per image, and then refreshes the button, because
     * images can make the input valid.
     */
    private void addImages(List<ImageEntry> images){
        BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.WISH_PUBLISH_ADD_IMAGE).setSvar1Value(selectedWish == null ? "":selectedWish.label_name));

        imageAdapter.addImages(images);
        updatePublishButton();
    }

    @Override
    public void showImages(List<ImageEntry> images){
        addImages(images);
    }

    @Override
    public void setMediaId(String tempFileName) {
        // Gives the temporary file name of a captured photo to the picker. The picker reports the
        // saved image back through the listener set in getMediaPicker.
        ImagePickerHelper mediaPicker = getMediaPicker();
        mediaPicker.saveCapturedImage(tempFileName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Forwards every result to the picker, which works out whether the request code is one of
        // its own.
        ImagePickerHelper mediaPicker = getMediaPicker();
        mediaPicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 验证输入
     */
    private boolean isInputValid(){
        // Used both to color the publish button and to decide whether cancelling asks for
        // confirmation.
        return validateStatus() == 0;
    }

    /**
     * 其他状态:
     * 1:未输入标题
     * 2:未输入题干
     * 3:未添加任何图片
     * 4.未选择许愿类型
     * 5.未填写选项
     * 6.内容和图片,必须有一个
     * 0: 所有输入都通过验证
     */
    private int validateStatus(){
        // Starts at 2, so any branch that does not set another value reports 2. For example, type
        // 1 with title "abc", content "hi" and no images gives 3, while type 1 with a title but no
        // content stays at 2.
        int status = 2;
        if(selectedWish == null){
            status = 4;
        }else {
            switch (selectedWish.label_type){
                case 1:
                    if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                        status = 1;
                    } else if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
                        status = hasImages() ? 0 : 3;
                    }
                    break;
                case 2:
                    // For type 2 the content is checked first. Missing content gives 2, and then
                    // both options must be filled for 0, otherwise the result is 5.
                    if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
                        status = !TextUtils.isEmpty(optionAEdit.getText().toString()) && !TextUtils.isEmpty(optionBEdit.getText().toString()) ? 0 : 5;
                    }
                    break;
                default:
                    // Every other type, -1 included, passes with either content text or at least
                    // one image.
                    if (!TextUtils.isEmpty(contentEdit.getText().toString()) || hasImages()){
                        status = 0;

                    } else {
                        status = 6;
                    }
                    break;
            }


        }

        return status;
    }

    /**
     * 检查是否已有图片
     */
    private boolean hasImages(){
        // Null-safe, so validation can run before initContentViews has created the adapter.
        return imageAdapter != null && !imageAdapter.getImages().isEmpty();
    }

    /**
     * 发布许愿
     */
    private void publish(){
        String title = "";
        // Fully qualified because the simple name WishEntity already refers to the imported
        // module.wish.entity class.
        com.zaltatro.collegeshortvideo.module.homepage.moment.entity.WishEntity wish = null;
        // Copies the adapter's images into a new list, so later changes to the adapter do not
        // alter the moment being built.
        List<ImageEntry> images = new ArrayList<ImageEntry>(imageAdapter.getImages());
        switch (selectedWish.label_type){
            case 2:
                // For type 2 the content text becomes the moment title, and the two options become
                // two ChoiceEntity items.
                title = contentEdit.getText().toString();

                wish = new com.zaltatro.collegeshortvideo.module.homepage.moment.entity.WishEntity();
                wish.label_type = 2;
                wish.label_id = selectedWish.label_id ; //标签id
                wish.wish_title = title; //问题标题
                wish.label_name = selectedWish.label_name; //标签名称
                wish.label_color = selectedWish.label_color; //标签颜色
                wish.choices = new ArrayList<>();
                ChoiceEntity choice = new ChoiceEntity();
                choice.title = optionAEdit.getText().toString();
                ChoiceEntity choice2 = new ChoiceEntity();
                choice2.title = optionBEdit.getText().toString();
                wish.choices.add(choice); //选项
                wish.choices.add(choice2); //选项

                break;
            case 1:
                // For type 1 the title comes from titleEdit and the content text goes into
                // wish.content. A missing action name becomes an empty string, and the reward is
                // fixed text.
                title = titleEdit.getText().toString();

                wish = new com.zaltatro.collegeshortvideo.module.homepage.moment.entity.WishEntity();

                wish.label_type = 1;
                wish.wish_title = title; //问题标题
                wish.label_id = selectedWish.label_id; //标签id
                wish.label_name = selectedWish.label_name; //标签名称
                wish.label_color = selectedWish.label_color; //标签颜色
                wish.action_name = TextUtils.isEmpty(selectedWish.action_name) ? "" : selectedWish.action_name;
                wish.reward = "我们悄悄商量";
                wish.content = contentEdit.getText().toString();

                break;
            case -1:
                // For type -1 no wish object is built, so the moment carries only the title and
                // images. Any other type also leaves the title empty and the wish null.
                title = contentEdit.getText().toString();
                break;
            default:
                break;
        }

        // Creates the loading dialog once and shows the same instance again on later publishes.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showTipsDialog(getActivity(), "发布中，请稍候...", false);
        } else {
            loadingDialog.show();
        }

        //发布动态
        Moment moment = MomentBuilder.buildWishMoment(title, images, wish);
        // The activity is finished right after submit, so the upload goes on inside the publish
        // manager and is reported through the posted event.
        lastPublish = MomentPublishManager.getInstance().submit(moment);
        activity.finish();
        EventBus.getDefault().post(new UserEvent(16, lastPublish));
    }

    /**
     * 输入有效时先确认,再退出
     */
    private void confirmCancel() {
        // Confirmation is asked only when the input would pass validation. Otherwise the screen
        // closes at once and the input is discarded.
        if (isInputValid()) {// 信息填写完毕
            DialogUtils.showConfirmDialog(getActivity(), "", "确定取消发布动态吗?", "", "",
                    new DialogUtils.DialogButtonListener() {

                        @Override
                        public void onPositiveClick(DialogInterface dialog) {//点击确定
                            getActivity().finish();
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog) {//点击取消
                            dialog.dismiss();
                        }
                    });
        } else {
            getActivity().finish();
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar(View root) {
        // Hides the fragment's own title bar and uses the layout's buttons in its place. Both
        // buttons are routed to onClick.
        fragment.attachTitleDelegate(root);
        fragment.getTitleDelegate().getTitleBar().setVisibility(View.GONE);

        // Must be set before initContentViews runs, because updatePublishButton dereferences
        // publishButton.
        publishButton = (TextView) ViewUtils.findView(root, R.id.hw);
        ViewUtils.findView(root, R.id.hu).setOnClickListener(this);
        publishButton.setTextSize(15);
        publishButton.setOnClickListener(this);
    }

    /**
     * 根据输入是否合法
     * 修改按钮状态
     */
    @Override
    public void refreshView() {
        updatePublishButton();
    }

    /**
     * Only recolors the button and does not disable it. The "#4C" prefix applies about 30% alpha
     * (76/255) to the same color, and a tap on the faded button still reaches validateStatus and
     * gets a toast.
     */
    private void updatePublishButton(){
        if (isInputValid()) {
            publishButton.setTextColor(Color.parseColor("#00D2E6"));
        } else {
            publishButton.setTextColor(Color.parseColor("#4C00D2E6"));
        }
    }



    /**
     * 初始化"内容"部分里的控件
     */
    private void initContentViews(View root){
        contentGroup = ViewUtils.findView(root, R.id.l5);
        contentEdit = (EditText) ViewUtils.findView(root, R.id.l8);
        contentCounter = (TextView) ViewUtils.findView(root, R.id.l7);
        imageView = (SelectImageView) ViewUtils.findView(root, R.id.hp);
        // The first listener opens the picker, limited to the adapter's remaining slot count. The
        // second listener only refreshes the publish button.
        imageAdapter = new ImageGridAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePickerHelper mediaPicker = getMediaPicker();
                mediaPicker.openImagePicker(fragment, imageAdapter.getRemainingCount());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePublishButton();
            }
        });
        imageView.setMargin(AndroidUtils.dpToPx(getActivity(), 5));
        imageView.setAdapter(imageAdapter);

        // contentWatcher is added before the 120-character MaxLengthWatcher, so it runs first on
        // each change.
        contentEdit.addTextChangedListener(contentWatcher);
        MaxLengthWatcher watcher = new MaxLengthWatcher(120, contentEdit);
        contentEdit.setSelectAllOnFocus(false);
        contentEdit.addTextChangedListener(watcher);

        // This is safe before a type is selected, because validateStatus returns 4 without
        // touching any view when selectedWish is null.
        updatePublishButton();
    }

    public Activity getActivity(){
        return activity;
    }

    @Override
    public void initView(DelegateFragment fragment, View root) {
        // Binds the list-status delegate first, so the show* methods work as soon as the presenter
        // calls them.
        bindViews(root);

        // fragment and activity must be set before initTitleBar and initContentViews, which use
        // both.
        this.fragment = fragment;
        this.activity = fragment.getActivity();

        initTitleBar(root);
        initContentViews(root);

        wishTypeContainer = (LinearLayout) ViewUtils.findView(root, R.id.l0);

        titleGroup = ViewUtils.findView(root, R.id.l9);
        optionGroup = ViewUtils.findView(root, R.id.l1);

        titleEdit = (EditText) ViewUtils.findView(root, R.id.l4);
        optionAEdit = (EditText) ViewUtils.findView(root, R.id.la);
        optionBEdit = (EditText) ViewUtils.findView(root, R.id.lc);

        titleCounter = (TextView) ViewUtils.findView(root, R.id.l3);
        optionACounter = (TextView) ViewUtils.findView(root, R.id.lb);
        optionBCounter = (TextView) ViewUtils.findView(root, R.id.ld);

        // setFilters replaces any filters declared in the layout, so titleFilter and optionFilter
        // are the only input filters on these fields.
        titleEdit.addTextChangedListener(titleWatcher);
        titleEdit.setFilters(new InputFilter[]{titleFilter});
        optionAEdit.addTextChangedListener(optionAWatcher);
        optionAEdit.setFilters(new InputFilter[]{optionFilter});
        optionBEdit.addTextChangedListener(optionBWatcher);
        optionBEdit.setFilters(new InputFilter[]{optionFilter});
    }

    /**
     * 初始化许愿类型
     */
    @Override
    public void showWishes(List<WishEntity> wishes) {
        // The 14 dp value is passed as the corner radius of each label background.
        int padding = AndroidUtils.dpToPx(FxApplication.appContext, 14);

        // Clears the old labels first, so calling this again rebuilds the list instead of
        // appending to it.
        wishTypeContainer.removeAllViews();
        for(WishEntity wish :wishes){
            TextView label = (TextView) LayoutInflater.from(activity).inflate(R.layout.d2, wishTypeContainer, false);
            label.setBackgroundDrawable(createTagDrawable("", padding));
            label.setTextColor(Color.WHITE);
            label.setText(wish.label_name);
            label.setOnClickListener(this);
            label.setTag(wish);
            wishTypeContainer.addView(label);
        }

        // With nothing selected, the first wish type is chosen, so the list must not be empty.
        // Otherwise the earlier choice is applied again so the new labels show it as selected.
        if(selectedWish == null) {
            selectWishType(wishes.get(0));
        }else {
            selectWishType(selectedWish);
        }
    }

    /**
     * 切换许愿类型
     */
    public void selectWishType(WishEntity wish){
        // Marks as selected each label whose tag equals the new wish. Type -1 shows only the
        // content group, and the other types each show the content group plus one more group. The
        // button is refreshed at the end because the validation rules depend on the type.
        selectedWish = wish;
        for(int i=0; i < wishTypeContainer.getChildCount(); i++){
            View wishView = wishTypeContainer.getChildAt(i);
            wishView.setSelected(wish.equals(wishView.getTag()));
        }

        if (wish.label_type == -1) {
            ViewUtils.setGone(new View[]{titleGroup, optionGroup});
            ViewUtils.setVisible(contentGroup);
            contentEdit.setHint("分享你的校园生活/心情");
        } else if(wish.label_type == 2){
            ViewUtils.setGone(optionGroup);
            ViewUtils.setVisible(titleGroup, contentGroup);
            contentEdit.setHint("分享你的校园生活/心情");
        }else {
            ViewUtils.setGone(titleGroup);
            ViewUtils.setVisible(optionGroup, contentGroup);
            contentEdit.setHint("请输入帖子内容");
        }

        updatePublishButton();
    }

    @Override
    public void bindViews(View root){
        delegate.bindViews(root);
    }

    @Override
    public void showContent() {
        delegate.showContent();
    }

    @Override
    public void showLoading() {
        delegate.showLoading();
    }

    @Override
    public void showActionState(int resId, String content, View.OnClickListener actionClickListener) {
        delegate.showActionState(resId, content, actionClickListener);
    }

    @Override
    public void showRetryState(int resId, String text, View.OnClickListener retryClickListener) {
        delegate.showRetryState(resId, text, retryClickListener);
    }

    /**
     * Parses the given color and keeps the default color if parsing throws, printing the stack
     * trace only in debug builds. The first drawable is a translucent white (0x19FFFFFF) and the
     * second uses the parsed color. Both are combined into one state drawable.
     */
    private Drawable createTagDrawable(String color, int radius){
        int colorValue = Color.parseColor("#00D2E6");
        try {
            colorValue = Color.parseColor(color);
        }catch (Exception e){
            if (DebugLog.debug) {
                e.printStackTrace();
            }
        }
        Drawable normal = BorderTransform.createRoundDrawable(0x19FFFFFF, radius);
        Drawable pressed = BorderTransform.createRoundDrawable(colorValue, radius);

        return BorderTransform.createStateDrawable(normal, pressed);
    }

    /**
     * Acts only when the inserted text is exactly one line break. It then counts every line break
     * in the whole text, and if the count is over the limit it removes the inserted break and puts
     * the cursor back where it was.
     */
    private void limitNewlines(EditText editText, CharSequence newChar, int start, int count, int limitNum){
        //处理多换行
        String s = newChar.toString();
        if(s.substring(start, start+count).equals("\n")){
            char[] string = newChar.toString().toCharArray();
            int num =0;
            for (char c : string) {
                if(c == '\n'){
                    num++;
                }
            }

            // For example, with a limit of 10 and 10 breaks already present, pressing Enter makes
            // 11, which is over 10, so the break is removed and a warning shows. With a limit of
            // 0, a single break gives 1, which is over 0, so it is removed with no warning.
            if(num > limitNum){
                String text = s.substring(0, start) + s.substring(start + count, s.length());
                // setText fires the watchers again on the new text, which has one fewer break.
                editText.setText(text);
                editText.setSelection(start);
                if (limitNum > 0) {//大于0的情况才提示
                    ToastUtils.showShort(String.format("最多可输入%d个换行", limitNum));
                }
            }
        }
    }
}
