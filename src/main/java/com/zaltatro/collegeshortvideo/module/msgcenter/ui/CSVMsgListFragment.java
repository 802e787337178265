package com.zaltatro.collegeshortvideo.module.msgcenter.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.college.kugouim.constract.contact.ContactContract;
import com.zaltatro.college.kugouim.constract.contact.ContactPresenter;
import com.zaltatro.college.kugouim.constract.unread.UnreadManager;
import com.zaltatro.college.kugouim.entities.ContactEntity;
import com.zaltatro.college.kugouim.entities.IMSimpleUser;
import com.zaltatro.college.kugouim.util.DateTimeUtil;
import com.zaltatro.college.kugouim.util.ImGlobalInfo;
import com.zaltatro.college.kugouim.util.ImageLoader;
import com.zaltatro.college.kugouim.widgets.CircleImageView;
import com.zaltatro.college.kugouim.widgets.PressViews.PressLinearLayout;
import com.zaltatro.college.kugouim.widgets.RedPointView;
import com.zaltatro.college.kugouim.widgets.dialog.OptionDialog;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.msgcenter.event.ContactListChangedEvent;
import com.zaltatro.collegeshortvideo.module.msgcenter.event.ContactListReloadEvent;
import com.zaltatro.collegeshortvideo.module.msgcenter.model.FriendListModel;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.shortvideoapp.module.msgcenter.badge.MsgBadgeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact list of the message center. Presenter callbacks post coded messages to the main looper,
 * and handleMainMessage applies them to the views on the main thread.
 */
public class CSVMsgListFragment extends BaseMsgListFragment implements View.OnClickListener, ContactContract.ContactView {

    PressLinearLayout backButton;
    ListView listView;
    ContactAdapter adapter;
    View titleBar;
    ContactPresenter presenter;

    private final String tag = "CSVMsgListFragment";
    boolean needRefresh = false;
    OptionDialog popupMenu;

    /**
     * Every view update below goes through the main handler. Without it obtainMainMessage returns
     * null.
     */
    @Override
    protected boolean needsMainLooper() {
        return true;
    }

    @Override
    protected void handleMainMessage(android.os.Message msg) {
        super.handleMainMessage(msg);
        ArrayList<ContactEntity> contourEntities;
        // Codes handled here: 3 shows the contacts in the "ContactList" bundle, 5 posts an empty
        // list, 6 redraws, 8 opens the row menu for the position in obj, and 9 dismisses it.
        switch (msg.what) {
            case 5: // empty state: show an empty contact list
                // Goes back through code 3 with an empty list, so the list stays visible and shows
                // no rows.
                showContacts(new ArrayList<ContactEntity>());
                break;
            case 3: // show contacts
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                    Bundle data = msg.getData();
                    if (data != null) {
                        contourEntities = data.getParcelableArrayList("ContactList");
                        if (contourEntities != null && contourEntities.size() >= 0) {
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            showEmptyState();
                            return;
                        }

                        // The adapter is null after onDestroyView, so a new one is created and
                        // attached here.
                        if (adapter == null) {
                            adapter = new ContactAdapter(contourEntities);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setEntities(contourEntities);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        showEmptyState();
                    }
                }
                break;
            case 4:
                if (listView != null) {
                }

                break;

            case 6: // contact updated
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 8: // show popup menu
                // obj must hold an Integer position; unboxing a null throws.
                int contactPosition = (int) msg.obj;
                // The dialog is built once and then reused. Its tag carries the position of the
                // row that opened it.
                if (popupMenu == null) {
                    popupMenu = new OptionDialog(getContext());
                    popupMenu.addOption("清除聊天记录");
                    popupMenu.addOption("解除匹配");
                    popupMenu.setOnOptionClickListener(new OptionDialog.OptionClickListener() {
                        @Override
                        public void onOptionClick(int optionIndex, View view) {
                            Object tag = popupMenu.getTag();
                            int p = (Integer) tag;
                            if (optionIndex == 0) {
                                presenter.reload();
                            } else if (optionIndex == 1) {
                                presenter.markRead(p);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                // Set before show so the click listener reads the current row rather than the row
                // that first built the dialog.
                popupMenu.setTag(contactPosition);
                popupMenu.show();
                break;

            case 9: // hide popup menu
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume so changes made while the page was away are shown.
        presenter.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the stored new-message count when the page is left.
        ImGlobalInfo.getPrefs().resetNewMsgNum();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Refreshes again whenever the page becomes visible, in addition to the refresh in
            // onResume.
            presenter.refresh();
            //do statistics
            if (MsgBadgeManager.getInstance().hasNewGuest() < 0) {
                BiController.getInstance().dispatch(TrackEvent.event14239);
            }
        }
    }

    public CSVMsgListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.me,container, false);
    }

    @Override
    public void onDestroyView() {
        // Paired with pauseCounting in onViewCreated, so counting is paused exactly for the
        // lifetime of the view.
        UnreadManager.getInstance().resumeCounting();
        // After this, contacts that arrive late make handleMainMessage build and attach a new
        // adapter.
        adapter = null;
        if (presenter != null) presenter.release();
        super.onDestroyView();
    }

    private void adjustTopMargin() {
        // On API 19 and later the title bar is pushed down by the status bar height. The height is
        // added to the current margin, so this must run only once per inflated view.
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            lp.topMargin += DateTimeUtil.getStatusBarHeight(getContext());

        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resumed in onDestroyView.
        UnreadManager.getInstance().pauseCounting();
        presenter = new ContactPresenter(this, new FriendListModel());
        // Reset for each new view. finishWithResult reports this value to the calling activity.
        needRefresh = false;
        backButton = (PressLinearLayout) view.findViewById(R.id.as6);
        backButton.setOnClickListener(this);
        // The back button only finishes the hosting activity, so it is hidden when the host is
        // MainFrameActivity.
        if (getActivity() instanceof MainFrameActivity) {
            backButton.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.as7)).setText("消息");

        titleBar = view.findViewById(R.id.asc);
        adjustTopMargin();
        listView = (ListView) view.findViewById(R.id.ash);
        // The header is added before setAdapter. Because ListView counts the header in item
        // positions, click positions are one ahead of adapter indices.
        listView.addHeaderView(createHeaderView());
        listView.setAdapter(adapter = new ContactAdapter(new ArrayList<ContactEntity>()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's plain tag holds its ContactEntity. The header view has no tag, so
                // clicks on it are ignored. The position passed on still includes the header.
                Object tag = view.getTag();
                if (tag != null) {
                    ContactEntity entity = (ContactEntity) tag;
                    presenter.openConversation(entity, position);
                }
            }
        });
        presenter.load();
    }

    /**
     * Redraws only while the page is visible. A hidden page catches up on its next refresh.
     */
    public void onEventMainThread(ContactListChangedEvent event) {
        if (getUserVisibleHint()) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(ContactListReloadEvent event) {
        presenter.load();
    }

    private View createHeaderView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        return inflater.inflate(R.layout.p5,null);
    }

    @Override
    public void hideLoading() {
        // Code 9 dismisses the row menu.
        Message msg = obtainMainMessage(9);
        msg.sendToTarget();
    }

    @Override
    public void showLoading() {
        Message msg = obtainMainMessage(1);
        msg.sendToTarget();
    }

    public void showEmptyState() {
        Message msg = obtainMainMessage(5);
        msg.sendToTarget();
    }

    @Override
    public void showContacts(List contacts) {

        // Does nothing when the main handler is gone, so results that arrive after onDestroy are
        // dropped.
        Message msg = obtainMainMessage(3);
        if (msg != null) {
            Bundle data = new Bundle();
            // The cast expects an ArrayList of ContactEntity. handleMainMessage reads it back
            // under the same key.
            data.putParcelableArrayList("ContactList", (ArrayList) contacts);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    @Override
    public void showConversation(ContactEntity contact) {
        AppNavigator.openChat(getContext(), contact.getContact());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.as6) {
            finishWithResult();
        }
    }

    public void finishWithResult() {
        Intent intent = new Intent();
        // Tells the calling activity whether to reload its data.
        intent.putExtra("NEEDREFRESH", needRefresh);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    protected String getPageName() {
        return "消息中心";
    }

    class ContactAdapter extends BaseAdapter {
        ArrayList<ContactEntity> entities;

        @Override
        public Object getItem(int i) {
            return getEntity(i);
        }

        public ContactAdapter(ArrayList<ContactEntity> entities) {
            this.entities = entities;
            // parseWishTitles rewrites lastMsg on the entities themselves, so the caller's list
            // changes too.
            parseWishTitles();
        }

        public void setEntities(ArrayList<ContactEntity> entities) {
            this.entities = entities;
            parseWishTitles();
        }

        // 最后一条消息为带 media_id 的 JSON 时，改为显示其中的 wish_title
        private void parseWishTitles() {
            if (entities != null) {
                String mediaId;
                for (ContactEntity contactEntity : entities) {
                    if (!TextUtils.isEmpty(contactEntity.getLastMsg())) {
                        try {
                            String lastMsg;
                            // Plain-text messages fail to parse here and keep their text. The
                            // exception is only logged.
                            JSONObject jsonObject = new JSONObject(contactEntity.getLastMsg());
                            mediaId = jsonObject.optString("media_id");
                            lastMsg = jsonObject.optString("wish_title");
                            if (!TextUtils.isEmpty(mediaId) && !TextUtils.isEmpty(lastMsg)) {
                                contactEntity.setLastMsg(lastMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

        }

        @Override
        public int getCount() {
            return entities.size();
        }

        public ContactEntity getEntity(int position) {
            return entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The holder is stored under a key id, because the plain tag is taken by the row's
                // entity.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.n9, null);
                ContactViewHolder holder = new ContactViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.atm);
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.atl);
                holder.timeView = (TextView) convertView.findViewById(R.id.atn);
                holder.lastMsgView = (TextView) convertView.findViewById(R.id.ato);
                holder.unreadBadge = (RedPointView) convertView.findViewById(R.id.atp);
                convertView.setTag(R.id.a2, holder);
            }
            ContactViewHolder holder = (ContactViewHolder) convertView.getTag(R.id.a2);
            ContactEntity contactEntity = entities.get(position);
            // Read back by the item click listener to identify the row's contact.
            convertView.setTag(contactEntity);
            if (contactEntity.getContact() != null) {
                IMSimpleUser contact = contactEntity.getContact();
                if (contact.getNickname() != null) {
                    holder.nameView.setText(contact.getNickname());
                }

                if (contact.getAvatar() != null) {
                    ImageLoader.loadUrl(holder.avatarView, contact.getAvatar());
                }
            }
            if (contactEntity.getLastMsg() != null) {
                holder.lastMsgView.setText(contactEntity.getLastMsg());
            }
            if (contactEntity.getLastMsgTime() > 0) {
                holder.timeView.setText(DateTimeUtil.formatChatTime(contactEntity.getLastMsgTime()));
            }
            // INVISIBLE keeps the badge's space in the row layout when there are no new messages.
            if (contactEntity.getNewMsgNum() > 0) {
                holder.unreadBadge.setVisibility(View.VISIBLE);
                holder.unreadBadge.setRedPoint(contactEntity.getNewMsgNum(), 1);
            } else {
                holder.unreadBadge.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    class ContactViewHolder {
        TextView nameView;
        TextView lastMsgView;
        TextView timeView;
        CircleImageView avatarView;
        RedPointView unreadBadge;
    }
}
