/*
 * Lets a user write a short text post with at most one image and at most one mentioned friend,
 * then submits it for upload and returns the result to the calling activity. A text watcher runs
 * on every edit. It enforces a 120-character and 10-newline limit, refreshes the word counter and
 * the send button's color, and deletes a mention as a whole when it is backspaced. The friend
 * picker is opened from onClick, and the chosen friend comes back through onEventMainThread, where
 * "@nickname " is inserted as a highlighted span. The picked image is kept as the tag of
 * imageContainer. A layout listener on the root view reads a change in its top as the keyboard
 * showing or hiding and resizes the bottom panel. publish() reads this shared state to build and
 * submit the moment, and publishCallback closes the progress dialog and finishes the activity on
 * success.
 */
package com.zaltatro.collegeshortvideo.module.expression;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.Moment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.SVMineFocusListFragment;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.collegeshortvideo.module.moment.ImagePickerHelper;
import com.zaltatro.collegeshortvideo.module.moment.util.ImageStorage;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.collegeshortvideo.module.moment.publish.MomentBuilder;
import com.zaltatro.collegeshortvideo.module.moment.publish.MomentPublishManager;
import com.zaltatro.collegeshortvideo.module.moment.publish.task.MomentUploadTask;
import com.zaltatro.collegeshortvideo.module.moment.widget.MaxLengthWatcher;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every tappable view it binds, and onClick dispatches on the
 * view id.
 */
public class ExpressionPublishFragment extends DelegateFragment implements View.OnClickListener {

    private TextView titleText;
    private TextView publishButton;

    private EditText contentEditText;

    private View imageContainer;
    private ImageView imagePreview;
    private TextView wordCount;

    private ImageView addImageIcon;
    private TextView addImageText;

    private ImageView remindIcon;
    private TextView remindText;

    private View panelContainer;

    private View rootLayout;
    private View toggleArrow;

    /**
     * Panel height while the keyboard is up, converted through the application context so it can
     * be computed at field initialization, before the fragment is attached.
     */
    private final int collapsedHeight = AndroidUtils.dpToPx(FxApplication.appContext, 46f);
    /**
     * Panel height while the keyboard is down, with 2 extra pixels added after the dp conversion.
     */
    private final int expandedHeight = AndroidUtils.dpToPx(FxApplication.appContext, 156f) + 2;

    /**
     * Black at 15% opacity: (int)(255 * 0.15f) gives alpha 38. It is the Glide placeholder and
     * also what the preview is reset to when the image is deleted.
     */
    private ColorDrawable placeholderDrawable = new ColorDrawable(Color.argb((int)(255 * 0.15f), 0, 0, 0));

    private ImagePickerHelper imagePicker;

    /**
     * The single mentioned friend. While it is non-null, its remindString was inserted into the
     * text. It is cleared when the mention is deleted or truncated away.
     */
    private SVMineFansFollowListEntity.SVMineFansFollowEntity mentionedUser;

    /**
     * Registered in bindViews and removed in onDestroyView. Because it calls setText itself, it
     * runs again re-entrantly on its own edits.
     */
    private TextWatcher mentionTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // count > after means characters are being removed, for example a backspace replaces 1
            // character with 0.
            if (count > after) {
                if (mentionedUser == null) {
                    return;
                }

                String content = s.toString();
                int selectionEnd = Math.max(contentEditText.getSelectionEnd(), 0);

                // atEnd actually holds the start index of the mention. If the mention is no longer
                // in the text, indexOf returns -1, which is clamped to 0 so substring cannot
                // throw.
                int atEnd = Math.max(content.indexOf(mentionedUser.remindString), 0);
                // Matches only when the cursor sits right after the whole mention. For example,
                // with "hi @Ann x", a mention at 3 and the cursor at 7, substring(3,7) is "@Ann",
                // so the text becomes "hi  x" with the cursor at 3. With the cursor further right
                // the slice is longer and the deletion proceeds normally.
                if (selectionEnd > atEnd) {
                    String temp = content.substring(atEnd, selectionEnd);
                    if (mentionedUser.remindString.equals(temp)) {
                        String part1 = content.substring(0, atEnd);
                        String part2 = content.substring(atEnd + mentionedUser.remindString.length(), content.length());
                        // Cleared before setText so that the nested beforeTextChanged triggered by
                        // setText returns early at the null check.
                        mentionedUser = null;

                        contentEditText.setText(part1 + part2);
                        contentEditText.setSelection(part1.length());
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = s.toString();
            if(DebugLog.isDebug){
                DebugLog.infoTag("ExpressionPublishFragment" , "content:" + content);
            }

            // start..start+count is the text just inserted. Only a single inserted "\n" triggers
            // the newline check, so pasted text containing newlines does not.
            String temp = content.substring(start , start+count);
            if(temp.equals("\n")){

                char[] charStrings = s.toString().toCharArray();
                int n = 0;
                for(char charString : charStrings){
                    if(charString == '\n'){
                        n++;
                    }
                }
                // n counts every newline, including the new one, so the 11th is removed by cutting
                // out the inserted range. The highlight span is rebuilt because setText with a
                // plain String would drop it.
                if(n > 10){
                    String newString = content.substring(0 , start) + content.substring(start + count , content.length());
                    if(mentionedUser != null && newString.contains(mentionedUser.remindString)){
                        int position = newString.indexOf(mentionedUser.remindString);
                        int lightPosition = position + mentionedUser.remindString.length();
                        SpannableString spannableString = new SpannableString(newString);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFD400")),position,lightPosition,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        contentEditText.setText(spannableString);
                    }else{
                        contentEditText.setText(newString);
                    }
                    // Puts the cursor back where the rejected newline was typed.
                    contentEditText.setSelection(start);
                    ToastUtils.showShort("最多可输入10个换行");
                }
            }
            // Reads from the EditText rather than s, because setText above may have replaced the
            // content. The counter shows, for example, "37/120".
            String contentText = contentEditText.getText().toString();
            if(contentText.length() > 120){
                ToastUtils.showShort("最多可输入120个字");
            }
            wordCount.setText(String.valueOf(contentText.length()) + "/" + "120");
            updateSendButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Attached to the upload task in publish(). Progress updates are ignored, and only status
     * changes are handled.
     */
    private MomentUploadTask.UploadListener publishCallback = new MomentUploadTask.UploadListener() {
        @Override
        public void onProgress(MomentEntity entity, int progress) {

        }

        @Override
        public void onStatusChanged(MomentEntity entity) {
            // Status 1 is handled as success: the event is tracked, entity.d_expression is
            // returned under "data" with RESULT_OK, and the activity finishes. Status 2 only
            // dismisses the dialog, so the page stays open for another try. Other values do
            // nothing.
            if (entity.getPublishStatus() == 1) {
                BiController.getInstance().dispatch(TrackEvent.expressionPublishSuccess);
                ToastUtils.showShort("发布成功!");
                Intent intent = new Intent();
                intent.putExtra("data" , entity.d_expression);
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
            } else if (entity.getPublishStatus() == 2) {
                ToastUtils.showShort("发布失败!请重试");
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window resize when the soft keyboard appears, which moves the layout that
        // layoutChangeListener watches.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ai, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 禁止滑动
        disableSlide();
        // Must run before updateSendButton, which needs publishButton from setupTitle as well as
        // contentEditText from bindViews.
        setupTitle();

        bindViews();

        updateSendButton();
    }

    /**
     * Binds the views, attaches the text and layout listeners, and registers click handling. That
     * includes hb, which opens the keyboard, and hf, which deletes the preview image.
     */
    private void bindViews() {
        contentEditText = (EditText) ViewUtils.findView(getView(), R.id.hc);
        wordCount = (TextView) ViewUtils.findView(getView() , R.id.hg);
        imageContainer = ViewUtils.findView(getView(), R.id.hd);
        imagePreview = (ImageView) ViewUtils.findView(getView(), R.id.he);
        panelContainer = ViewUtils.findView(getView(), R.id.hh);
        addImageIcon = (ImageView) ViewUtils.findView(getView(), R.id.hj);
        addImageText = (TextView) ViewUtils.findView(getView(), R.id.hl);
        remindIcon = (ImageView) ViewUtils.findView(getView(), R.id.hk);
        remindText = (TextView) ViewUtils.findView(getView(), R.id.hm);
        rootLayout = ViewUtils.findView(getView(), R.id.hn);
        toggleArrow = ViewUtils.findView(getView(), R.id.hi);

        contentEditText.addTextChangedListener(mentionTextWatcher);
        rootLayout.addOnLayoutChangeListener(layoutChangeListener);
        // Added after mentionTextWatcher, so for each edit it is notified after the mention
        // watcher.
        MaxLengthWatcher lengthWatcher = new MaxLengthWatcher(120,contentEditText);
        contentEditText.setSelectAllOnFocus(false);
        contentEditText.addTextChangedListener(lengthWatcher);

        ViewUtils.setOnClickListener(this,
                new View[]{addImageIcon, addImageText, remindIcon, remindText, toggleArrow, imageContainer, ViewUtils.findView(getView(), R.id.hb), ViewUtils.findView(getView(), R.id.hf)});
    }

    /**
     * The picker is created once and reused. The images it returns are loaded at 230dp square into
     * imagePreview, and the ImageEntry is stored as imageContainer's tag, which publish() reads
     * back.
     */
    private void openImagePicker() {
        if(imagePicker == null) {
            int imageWidth = AndroidUtils.dpToPx(FxApplication.appContext, 230f);
            imagePicker = new ImagePickerHelper(this, ImageStorage.getImageDir());
            imagePicker.setOnImageChangeListener(new ImagePickerHelper.OnImageChangeListener() {
                @Override
                public void onImagesAdded(List<ImageEntry> data) {
                    // Only the first picked entry is shown. An empty list would make get(0) throw.
                    ImageEntry imageEntry = data.get(0);
                    Glide.with(ExpressionPublishFragment.this.getActivity())
                            .load(new File(imageEntry.getPath()))
                            .apply(new RequestOptions()
                                    .placeholder(placeholderDrawable)
                                    .override(imageWidth, imageWidth))
                            .into(imagePreview);

                    ViewUtils.show(imageContainer);
                    imageContainer.setTag(imageEntry);
                }

                @Override
                public void onImageAdded(ImageEntry data) {
                    Glide.with(ExpressionPublishFragment.this.getActivity())
                            .load(new File(data.getPath()))
                            .apply(new RequestOptions()
                                    .placeholder(placeholderDrawable)
                                    .override(imageWidth, imageWidth))
                            .into(imagePreview);

                    ViewUtils.show(imageContainer);
                    imageContainer.setTag(data);
                }
            });
        }
        imagePicker.openImagePicker(this,1);
    }

    /**
     * Hides the base title bar and wires the layout's own bar instead: hv is the title, hw is the
     * publish button, and hu is the back button.
     */
    private void setupTitle() {
        attachTitleDelegate(getView());
        getTitleDelegate().setVisibility(View.GONE);
        titleText = (TextView) this.findView(getView(), R.id.hv);
        publishButton = (TextView) this.findView(getView(), R.id.hw);

        this.findView(getView(), R.id.hu).setOnClickListener(this);


        titleText.setText("");
        publishButton.setOnClickListener(this);
    }

    @Override
    protected String getPageName() {
        return "表白";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hb: // 弹出软键盘
                AndroidUtils.showSoftInput(getActivity(), contentEditText);
                break;
            case R.id.hu: // 返回按钮
                getActivity().finish();
                break;
            case R.id.hw: // 发送按钮
                // Tapping send does nothing while the text is empty, matching the dimmed color set
                // by updateSendButton.
                if (hasContent()) {
                    publish();
                }
                break;
            case R.id.hi: // 折叠按钮
                AndroidUtils.hideSoftInput(getActivity(), contentEditText);
                break;
            case R.id.hj: // 添加图片图标
            case R.id.hl: // 添加图片文字
                openImagePicker();
                break;
            case R.id.hk: // 提醒好友图标
            case R.id.hm: // 提醒好友文字
                // Only one mention is allowed. The friend picker runs in select mode for the
                // current user, and its choice comes back as a UserEvent in onEventMainThread
                // rather than through onActivityResult.
                if (mentionedUser != null) {
                    ToastUtils.showShort("只能提醒一位好友哦～");
                    return;
                }
                Bundle args = new Bundle();
                args.putLong("KEY_KG_ID", UserSession.getKugouId());
                args.putBoolean("KEY_SELECT_MODE", true);
                SVFragContainerActivity.startFragContainerWithTitle(getActivity(), SVMineFocusListFragment.class, "选择好友", args);
                break;
            // Clearing the tag together with hiding the container means publish() will not attach
            // the removed image.
            case R.id.hf: // 删除预览图
                ViewUtils.hide(imageContainer);
                imagePreview.setImageDrawable(placeholderDrawable);
                imageContainer.setTag(null);
                break;
        }
    }

    /**
     * Created on the first publish and reused afterwards. It is dismissed by publishCallback.
     */
    private Dialog progressDialog;

    /**
     * Stops if checkStudentAuth returns true. An image is attached only when its container is
     * visible. The mention's nickname and id are sent only if its remindString is still in the
     * text; otherwise an empty nickname and id 0 are used.
     */
    private void publish() {
        if (AppNavigator.checkStudentAuth(getActivity())) {
            return;
        }
        String content = contentEditText.getText().toString();

        List<ImageEntry> data = new ArrayList<>();
        if(imageContainer != null && imageContainer.getVisibility() == View.VISIBLE) {
            ImageEntry imageEntry = (ImageEntry) imageContainer.getTag();
            if (DebugLog.isDebug) {
                if (data == null) {
                    throw new IllegalStateException("imageEntry should not be null.");
                }
            }
            // 800 * 1024L is 819,200, written as a long literal.
            imageEntry.mSize = 800 * 1024L;

            data.add(imageEntry);
        }

        Moment build;
        if(mentionedUser != null && content.contains(mentionedUser.remindString)){
            build = MomentBuilder.buildTargetMoment(content, mentionedUser.nickname, mentionedUser.userid, data);
        }else{
            build = MomentBuilder.buildTargetMoment(content, "", 0l, data);
        }

        if(progressDialog == null) {
            progressDialog = DialogUtils.showTipsDialog(this.getActivity(), "发布中，请稍候...", false);
        } else {
            progressDialog.show();
        }

        // The listener is set on the returned task after submission, so status changes arrive at
        // publishCallback.
        MomentUploadTask task = MomentPublishManager.getInstance().submit(build);
        task.setUploadListener(publishCallback);
    }


    public void onEventMainThread(UserEvent userEvent) {
        if (userEvent != null && userEvent.type == 18) {

            AndroidUtils.hideSoftInput(getActivity(), contentEditText);
            SVMineFansFollowListEntity.SVMineFansFollowEntity entity = (SVMineFansFollowListEntity.SVMineFansFollowEntity) userEvent.data;

            // This assignment replaces any earlier mention; the one-mention check lives in
            // onClick.
            if (contentEditText != null && !TextUtils.isEmpty(entity.nickname)) {
                mentionedUser = entity;
                String content = contentEditText.getText().toString();
                String textBehindAtString = content.substring(0, contentEditText.getSelectionEnd());
                String textAfterAtString = content.substring(contentEditText.getSelectionEnd(), content.length());
                mentionedUser.remindString = "@" + mentionedUser.nickname;

                StringBuilder sb = new StringBuilder(textBehindAtString);

                int start = sb.length();
                sb.append(mentionedUser.remindString);
                sb.append(" ");
                int end = sb.length();
                sb.append(textAfterAtString);

                // Within the limit, the full text is set with the mention highlighted and the
                // cursor placed after its trailing space.
                if(sb.length() <= 120) {
                    SpannableString spannableString = new SpannableString(sb.toString());
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FFD400"));
                    spannableString.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    contentEditText.setText(spannableString);
                    contentEditText.setSelection(end);
                }else{
                    // Over the limit, the text is cut to 120 characters. The mention is kept only
                    // if it ends by position 120. For example, 118 existing characters plus "@Ann
                    // " give end 123, so the mention is dropped and only part of it remains as
                    // plain text.
                    if(end <= 120){
                        SpannableString spannableString = new SpannableString(sb.toString());
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FFD400"));
                        spannableString.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        // subSequence of a SpannableString keeps the highlight span within the cut
                        // range.
                        contentEditText.setText(spannableString.subSequence(0, 120));
                    }else{
                        mentionedUser = null;
                        contentEditText.setText(sb.subSequence(0, 120));
                    }
                    // setText here also passes through mentionTextWatcher, whose onTextChanged
                    // shows the same limit toast when the text is over 120.
                    contentEditText.setSelection(120);
                    ToastUtils.showShort("最多可输入120个字");
                }

            }
        }
    }

    /**
     * Forwards results to the image picker. The picker exists only after openImagePicker has run
     * once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean hasContent() {
        String content = contentEditText.getText().toString();
        return !TextUtils.isEmpty(content);
    }

    /**
     * Full color when there is text, and the same color at alpha 0x4C (about 30%) when empty.
     */
    private void updateSendButton() {
        if (hasContent()) {
            publishButton.setTextColor(Color.parseColor("#00D2E6"));
        } else {
            publishButton.setTextColor(Color.parseColor("#4C00D2E6"));
        }
    }

    /**
     * Detaches the listeners added in bindViews so they no longer reference the destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentEditText.removeTextChangedListener(mentionTextWatcher);
        rootLayout.removeOnLayoutChangeListener(layoutChangeListener);
    }

    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // oldTop 0 skips the first layout, where there is no earlier position, and an
            // unchanged top means no keyboard change.
            if (oldTop == 0 || top == oldTop) {
                return;
            }

            // A larger top means the keyboard closed, so the panel expands to show the text
            // labels. Otherwise the arrow flips, only the icons show, and the panel collapses.
            if (top > oldTop) { // 键盘收起
                toggleArrow.setRotation(0f);
                ViewUtils.show(addImageText, remindText);
                ViewUtils.hide(new View[]{addImageIcon, remindIcon});
                setPanelHeight(expandedHeight);
            } else { // 键盘弹起
                toggleArrow.setRotation(180f);
                ViewUtils.show(addImageIcon, remindIcon);
                ViewUtils.hide(new View[]{addImageText, remindText});
                setPanelHeight(collapsedHeight);
            }
        }
    };

    /**
     * Called from inside onLayoutChange, during a layout pass. The posted requestLayout runs after
     * that pass, so the new height gets applied.
     */
    private void setPanelHeight(final int height) {
        ViewGroup.LayoutParams layoutParams = panelContainer.getLayoutParams();
        layoutParams.height = height;
        panelContainer.setLayoutParams(layoutParams);

        panelContainer.post(new Runnable() {
            @Override
            public void run() {
                panelContainer.requestLayout();
            }
        });
    }

    /**
     * Turns off swipe-to-close when the host activity supports it. Other host types are left
     * unchanged.
     */
    private void disableSlide() {
        if (getActivity() instanceof AbsSlideFragmentActivity) {
            ((AbsSlideFragmentActivity) getActivity()).setSlidingEnabled(false);
        }
    }
}
