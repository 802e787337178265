/*
 * Runs a one-to-one chat screen. The fragment builds a ChatPresenter in onCreate and feeds it the
 * arguments, then wires the message list, input menu and title bar in onViewCreated and asks the
 * presenter for the other user and the message history. The presenter calls back through the
 * IChatView methods: onUserLoaded sets up the list with ChatRowFactory, which picks a row view per
 * message. scrollToLatest and stopRefreshing post codes 2 and 1, and handleMainMessage turns those
 * codes into list work. Camera and gallery results come back through onActivityResult and become
 * image sends, and the presenter is destroyed with the view.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.cache.CacheManager;
import com.zaltatro.college.kugouim.cache.ConversationUtils;
import com.zaltatro.college.kugouim.chatui.ChatExtendMenu;
import com.zaltatro.college.kugouim.chatui.ChatInputMenu;
import com.zaltatro.college.kugouim.chatui.ChatMessageList;
import com.zaltatro.college.kugouim.chatui.ChatRowProvider;
import com.zaltatro.college.kugouim.chatui.chatrow.ChatRow;
import com.zaltatro.college.kugouim.chatui.chatrow.ChatRowCommonVideo;
import com.zaltatro.college.kugouim.chatui.chatrow.ChatRowImage;
import com.zaltatro.college.kugouim.chatui.chatrow.ChatRowIntroVideo;
import com.zaltatro.college.kugouim.chatui.chatrow.ChatRowMatchVideo;
import com.zaltatro.college.kugouim.chatui.chatrow.ChatRowText;
import com.zaltatro.college.kugouim.chatui.chatrow.ChatRowWish;
import com.zaltatro.college.kugouim.constract.base.ChatTarget;
import com.zaltatro.college.kugouim.constract.chat.ChatModel;
import com.zaltatro.college.kugouim.constract.chat.ChatPresenter;
import com.zaltatro.college.kugouim.constract.chat.contract.IChatPresenter;
import com.zaltatro.college.kugouim.constract.chat.contract.IChatView;
import com.zaltatro.college.kugouim.entities.Emojicon;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.entities.IMSimpleUser;
import com.zaltatro.college.kugouim.entities.MessageContent;
import com.zaltatro.college.kugouim.global.base.BaseFragment;
import com.zaltatro.college.kugouim.util.DateTimeUtil;
import com.zaltatro.college.kugouim.util.LogUtil;
import com.zaltatro.college.kugouim.util.PathManager;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.io.File;

public class ChatFragment extends BaseFragment implements View.OnClickListener, ChatTarget, IChatView<IChatPresenter> {

    /**
     * Returns null when userinfo is null, so onCreate then has no arguments and skips
     * presenter.parseArguments.
     */
    public static Bundle createArguments(IMSimpleUser userinfo) {
        Bundle bundle = null;
        if (userinfo != null) {
            bundle = new Bundle();
            bundle.putParcelable("USERINFO", userinfo);
        }
        return bundle;
    }

    protected ListView listView;
    protected SwipeRefreshLayout refreshLayout;

    protected ChatMessageList messageList;
    protected ChatInputMenu inputMenu;

    protected RelativeLayout titleLayout;
    protected TextView titleView;
    protected View backView;
    protected View sendView;

    /**
     * Created once per fragment in onCreate and destroyed in onDestroyView. All sending and
     * loading in this class goes through it.
     */
    protected IChatPresenter presenter;

    protected InputMethodManager inputMethodManager;
    protected ExtendMenuListener extendMenuListener;
    private boolean listReady;

    /**
     * The three arrays are read by index together in setupMenuItems, so they must keep the same
     * length and order. The ids match ExtendMenuListener: 2 opens the gallery, 1 the camera and 3
     * the video picker.
     */
    protected int[] menuTitles = {R.string.a_e,
            R.string.a_d, R.string.a_f};
    protected int[] menuIcons = {R.drawable.a8d,
            R.drawable.a8c, R.drawable.a8e};
    protected int[] menuIds = {2, 1, 3};
    private final int itemCamera = 1;
    private final int itemAlbum = 2;
    /**
     * Target of the last camera capture. onActivityResult only sends it if the file exists.
     */
    protected File photoFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is bound to this view and to the current session's id, so it is built
        // before any view callback can reach it.
        presenter = new ChatPresenter(this,
                new ChatModel(),
                UserSession.getKugouId());
        Bundle data = getArguments();
        if (data != null) {
            presenter.parseArguments(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.md, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up in layout order. adjustTitleMargin must run once titleLayout is
        // found, and setupRefresh needs refreshLayout taken from messageList.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        extendMenuListener = new ExtendMenuListener();

        titleLayout = (RelativeLayout) findView(R.id.as5);
        adjustTitleMargin();
        backView = findView(R.id.as6);
        titleView = (TextView) findView(R.id.as7);
        messageList = (ChatMessageList) findView(R.id.as_);
        listView = messageList.getListView();
        refreshLayout = messageList.getSwipeRefreshLayout();
        setupRefresh();
        inputMenu = (ChatInputMenu) findView(R.id.asa);
        inputMenu.init();
        // Typed text goes straight to the presenter. The sliding callback turns swipe-back on or
        // off only when the host is a BaseUIActivity, and emoji clicks do nothing here.
        inputMenu.setChatInputMenuListener(new ChatInputMenu.ChatInputMenuListener() {

            @Override
            public void onSendMessage(String content) {
                presenter.sendTextMessage(content);
            }

            @Override
            public void onSlidingEnabledChanged(boolean swipeBack) {
                if (getActivity() instanceof BaseUIActivity) {
                    ((BaseUIActivity) getActivity()).setSlidingEnabled(swipeBack);
                }
            }

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {

            }
        });

        sendView = findView(R.id.as8);
        sendView.setOnClickListener(this);
        backView.setOnClickListener(this);

        // Both loads run before the login check below, which only ends this method early. Its
        // return value is not used otherwise.
        presenter.loadUserInfo();

        presenter.loadMessages();

        setupMenuItems();

        if (finishIfLoggedOut()) {
            return;
        }

    }

    /**
     * With no session, opens the login page, finishes the host activity and returns true.
     */
    private boolean finishIfLoggedOut() {
        if (!UserSession.isLoggedIn()) {
            AppNavigator.openLoginPage(getActivity());
            getActivity().finish();
            return true;
        }
        return false;
    }

    /**
     * Registers one extend-menu item per index. All items share the same listener, which tells
     * them apart by id.
     */
    protected void setupMenuItems() {
        for (int i = 0; i < menuTitles.length; i++) {
            inputMenu.registerExtendMenuItem(menuTitles[i], menuIcons[i], menuIds[i],
                    extendMenuListener);
        }
    }

    @Override
    public void onUserLoaded(IMSimpleUser user) {
        // The list can only be set up once the target user is known, because the row factory and
        // avatar data come from here.
        messageList.init(user.getUserId(), user.getNickname(), user.getAvatar(), new ChatRowFactory());
        // Any touch on the list hides the keyboard and the extend menu. Returning false lets the
        // list still scroll and handle clicks.
        messageList.getListView().setOnTouchListener((v, event) -> {
            hideKeyboard();
            inputMenu.hideExtendMenuContainer();
            return false;
        });

        messageList.setItemClickListener(new ChatMessageList.MessageListItemClickListener() {
            @Override
            public void onResendClick(IMSimpleMessage message) {
                // On confirm, the message's deliver status is reset to 0 and the message is put
                // back into the cache of the conversation with the presenter's target user.
                DialogUtils.showConfirmDialogCancelable(getActivity(), "发送失败", "重发该消息？", "确定", "取消", true, new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        message.setDeliverStatus(0);
                        CacheManager.getInstance().getCache(
                                ConversationUtils.getConversationIdForUser(presenter.getTargetUser().getUserId()),
                                true).putCache(message);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onUserAvatarLongClick(String username) {
            }

            @Override
            public void onUserAvatarClick(String userid) {
                AppNavigator.openMineHome(getActivity(), Long.parseLong(userid), "消息/私聊");
            }

            @Override
            public boolean onBubbleClick(IMSimpleMessage message) {
                // Only a type 7 bubble with direct value 1 is handled, by opening the student auth
                // page. Returning false leaves every other bubble to the list's default handling.
                if (message.getMsgType() == 7 && message.getDirect() == 1) {
                    AppNavigator.openStudentAuthWeb(getActivity());
                    return true;
                }
                return false;
            }

            @Override
            public void onBubbleLongClick(IMSimpleMessage message) {
            }

        });
        listReady = true;
    }

    /**
     * Adds the status bar height to the top margin. Because it adds instead of setting, it must
     * run only once per view.
     */
    private void adjustTitleMargin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 获取状态栏高度
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            titleLayoutParams.topMargin += DateTimeUtil.getStatusBarHeight(getActivity());
        }
    }

    @Override
    protected boolean isHandlerEnabled() {
        return true;
    }

    @Override
    protected void handleMainMessage(Message msg) {
        super.handleMainMessage(msg);
        // Code 1 comes from stopRefreshing and ends the pull-to-refresh spinner. Code 2 comes from
        // scrollToLatest and refreshes the list and selects the last row.
        switch (msg.what) {
            case 1:
                refreshLayout.setRefreshing(false);
                break;
            case 2:
                messageList.refreshSelectLast();
                break;

            default:
                break;
        }
    }

    class ExtendMenuListener implements ChatExtendMenu.OnItemClickListener {

        @Override
        public void onItemClick(int itemId, View view) {
            // Item ids come from menuIds. Unknown ids are ignored.
            switch (itemId) {
                case itemCamera:
                    openCamera();
                    break;
                case itemAlbum:
                    openGallery();
                    break;
                case 3:
                    IMManager.getInstance().openVideoPicker(getContext(), ChatFragment.this);
                    break;
                default:
                    break;
            }
        }
    }

    protected void setupRefresh() {

        // Pull-down asks the presenter for older messages. The spinner is stopped later through
        // stopRefreshing.
        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        presenter.loadMoreMessages();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Goes back first, then hides the keyboard for whatever view still holds focus.
        if (v.getId() == R.id.as6) {
            getActivity().onBackPressed();
            AndroidUtils.hideKeyboardForFocus(getActivity());
        } else if (v.getId() == R.id.as8) {
            presenter.onActionClick();
        }
    }

    @Override
    public void showTitle(String title) {
        // A null or empty title keeps the current text.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void refreshMessageList() {
        if (messageList != null) {
            messageList.refresh();
        }

    }

    @Override
    public void scrollToLatest() {
        sendMainMessage(2);
    }

    @Override
    public boolean isListAtTop() {
        // True when the first row is visible, whatever its scroll offset.
        return listView.getFirstVisiblePosition() == 0;
    }

    @Override
    public void stopRefreshing() {
        sendMainMessage(1);
    }

    /**
     * 打开摄像头
     */
    protected void openCamera() {
        // Shows a toast and opens no camera when the SD card is not mounted.
        if (!DateTimeUtil.isSdCardMounted()) {
            Toast.makeText(getActivity(), "sdcard不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // File name is the login user's id followed by the current milliseconds, for example id
        // "42" at 1000 ms gives "421000.jpg".
        photoFile = new File(PathManager.getInstance().getImageCacheDir(), IMManager.getInstance().getLoginUser().getUserId()
                + System.currentTimeMillis() + ".jpg");
        // Makes sure the cache directory exists before the camera app writes to it.
        photoFile.getParentFile().mkdirs();
        // Uses request code itemAlbum (2). onActivityResult treats that code as a finished camera
        // capture.
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                        MediaStore.EXTRA_OUTPUT, FileUtils2.getFileUri(getActivity(), photoFile)), itemAlbum
        );
    }

    /**
     * 打开相册
     */
    protected void openGallery() {
        Intent intent;
        // Below API 19 a GET_CONTENT chooser for images is used, otherwise a PICK on external
        // images. Both return under request code 3.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Code 2 is the camera shot held in photoFile, and code 3 is a gallery pick given as a
            // content Uri in data. Cancelled or failed results are ignored.
            if (requestCode == itemAlbum) {// 发送照片
                if (photoFile != null && photoFile.exists()) {
                    presenter.sendImageMessage(photoFile);
                }

            } else if (requestCode == 3) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        handleSelectedImage(selectedImage);
                    }
                }

            }
        }
    }

    /**
     * Handle the image selected from gallery.
     */
    protected void handleSelectedImage(Uri selectedImage) {
        // Resolves the Uri to a file path through the media DATA column. When the resolver gives
        // no cursor, the Uri's own path is used as a file path instead.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        String picturePath = null;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (cursor.moveToFirst() && columnIndex >= 0) {
                picturePath = cursor.getString(columnIndex);
            }
            cursor.close();
            // A missing path or the literal text "null" both count as not found.
            if (picturePath != null && !picturePath.equals("null")) {
                presenter.sendImageMessage(new File(picturePath));
            } else {
                Toast toast = Toast.makeText(getActivity(), "找不到图片",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(getActivity(), "找不到图片",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } else {
                presenter.sendImageMessage(file);
            }
        }
    }

    protected void hideKeyboard() {
        // Skips the call when the window's soft input mode is already the hidden state, or when
        // nothing has focus to give a window token.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getActivity()
                        .getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends presenter work together with the view, so no callbacks reach views that no longer
        // exist.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    /**
     * Maps each message to a row view type and builds the matching ChatRow. getChatRowType and
     * getChatRow must keep the same content-type branches so recycled rows fit their type.
     */
    private final class ChatRowFactory implements ChatRowProvider {

        @Override
        public int getChatRowTypeCount() {
            // The type ids returned below run from 0 to 10, all under this count.
            return 16;
        }

        @Override
        public int getChatRowType(IMSimpleMessage message) {
            // Only chat type 0 gets typed rows. Every other chat type is type 0 and has no row
            // from getChatRow.
            if (message.getChatType() == 0) {
                MessageContent imMessage = message.getContent();
                if (imMessage == null) {
                    LogUtil.logIm("imMessage == null:" + (message.getBody() == null ? "null" : message.getBody()) + "；uid:" + message.getFromUid() + ";tuid:" + message.getToUid());
                    // Messages without parsed content fall back to the text types, and the log
                    // records the raw body and both user ids.
                    return message.getDirect() == 2 ? 3 : 4;
                }
                if (imMessage.type == 3) {//比赛视频
                    return 1;
                } else if (imMessage.type == 4) {//自我介绍视频
                    return 2;
                } else if (imMessage.type == 2) {//其他视频
                    // Each content type with a pair uses direct value 2 for the first id. For
                    // example, an image (type 1) with direct 2 gives 7, and with any other direct
                    // value it gives 8.
                    return message.getDirect() == 2 ? 5 : 6;
                } else if (imMessage.type == 1) {//图片
                    return message.getDirect() == 2 ? 7 : 8;
                } else if (imMessage.type == 6) {//心愿
                    return message.getDirect() == 2 ? 9 : 10;
                } else {//普通文本消息
                    return message.getDirect() == 2 ? 3 : 4;
                }
            }
            return 0;
        }

        @Override
        public ChatRow getChatRow(IMSimpleMessage message, int position,
                                  BaseAdapter adapter) {
            if (message.getChatType() == 0) {
                MessageContent imMessage = message.getContent();
                if (imMessage == null) {
                    return new ChatRowText(getContext(), message, position, adapter);
                }
                if (imMessage.type == 3) {//比赛视频
                    return new ChatRowMatchVideo(getContext(), message, position,
                            adapter);
                } else if (imMessage.type == 4) {//自我介绍视频
                    return new ChatRowIntroVideo(getContext(), message, position,
                            adapter);
                } else if (imMessage.type == 2) {//其他视频
                    return new ChatRowCommonVideo(getContext(), message, position,
                            adapter);
                } else if (imMessage.type == 1) {//图片
                    return new ChatRowImage(getContext(), message, position,
                            adapter);
                } else if (imMessage.type == 6) {//心愿
                    return new ChatRowWish(getContext(), message, position,
                            adapter);
                }

                // Any other content type, like a message with no content, is shown as text.
                return new ChatRowText(getContext(), message, position, adapter);
            }
            return null;
        }

    }
}
