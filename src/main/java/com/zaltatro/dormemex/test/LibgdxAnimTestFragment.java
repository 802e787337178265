/*
 * Provides a test screen whose buttons queue gift animation requests with GiftManager.
 * onCreateView inflates the layout and keeps it in mRootView. onViewCreated then looks up every
 * button in that view, so it depends on the inflation having run first. Three toggle buttons
 * change shared fields for the sender side, the combo flag and the count, and later gift clicks
 * read those fields when they build a ReqGift. Every gift path ends in one of the two sendGift
 * overloads, which drop the request when GiftDownloadManager reports no resources for that id and
 * otherwise route it as a local or a socket-originated gift.
 */
package com.zaltatro.dormemex.test;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.R;
import com.zaltatro.dormemex.entity.ReqGift;

public class LibgdxAnimTestFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated root view, set in onCreateView and searched for every button in onViewCreated.
     */
    private View mRootView;
    private Button btnSendType;
    private Button btnIsContinue;
    private Button btnIsMore;

    /**
     * When true, requests go to putFromLocal, and when false, to putFromSocket; the send-type
     * button flips it.
     */
    private boolean isLocalSend;
    /**
     * Combo flag passed into each ReqGift that is built from the toggles.
     */
    private boolean isContinue;
    private boolean isMore;
    /**
     * Gift count for new requests: 1 or 10, kept paired with isMore.
     */
    private int sendCount;

    /**
     * Only defers to the superclass; all view setup waits for onViewCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in mRootView so that onViewCreated can find the buttons in it.
        mRootView = inflater.inflate(R.layout.fx_fragment_libgdx_anim_test,null);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every gift button shares this fragment as its listener, and onClick tells them apart by
        // view id.
        mRootView.findViewById(R.id.fx_btn_light_burst_blue).setOnClickListener(this);
        mRootView.findViewById(R.id.fx_btn_light_burst_yellow).setOnClickListener(this);
        mRootView.findViewById(R.id.fx_btn_love_rocket).setOnClickListener(this);//满城烟花
        mRootView.findViewById(R.id.fx_btn_generic_guitar).setOnClickListener(this);//吉他
        mRootView.findViewById(R.id.fx_btn_generic_piano).setOnClickListener(this);//钢琴
        mRootView.findViewById(R.id.fx_btn_generic_party).setOnClickListener(this);//派对
        mRootView.findViewById(R.id.fx_btn_generic_dinner).setOnClickListener(this);//烛光晚餐
        mRootView.findViewById(R.id.fx_btn_generic_artist).setOnClickListener(this);//就是歌王
        mRootView.findViewById(R.id.fx_btn_generic_starrode).setOnClickListener(this);//红蜘蛛
        mRootView.findViewById(R.id.fx_btn_firework_season).setOnClickListener(this);//烟花盛典
        mRootView.findViewById(R.id.fx_btn_flowers_rain).setOnClickListener(this);//鲜花雨
        mRootView.findViewById(R.id.fx_btn_dance_ballet).setOnClickListener(this);//芭蕾舞
        mRootView.findViewById(R.id.fx_btn_dance_tap).setOnClickListener(this);//踢踏舞
        mRootView.findViewById(R.id.fx_btn_dance_spacestep).setOnClickListener(this);//空间步
        mRootView.findViewById(R.id.fx_btn_dance_hiphop).setOnClickListener(this);//hiphop
        mRootView.findViewById(R.id.fx_btn_dance_joy).setOnClickListener(this);//快乐舞步
        mRootView.findViewById(R.id.fx_btn_dance_hula).setOnClickListener(this);//草裙舞
        mRootView.findViewById(R.id.fx_btn_dance_nobody).setOnClickListener(this);//宅舞
        mRootView.findViewById(R.id.fx_btn_dance_belly).setOnClickListener(this);//肚皮舞
        mRootView.findViewById(R.id.fx_btn_dance_tango).setOnClickListener(this);//探戈
        mRootView.findViewById(R.id.fx_btn_dance_street).setOnClickListener(this);//街舞
        mRootView.findViewById(R.id.fx_btn_screen_fireworkstube).setOnClickListener(this);//烟花筒
        mRootView.findViewById(R.id.fx_btn_screen_bomb).setOnClickListener(this);//炸弹
        mRootView.findViewById(R.id.fx_btn_tesla).setOnClickListener(this);//玩转世界-特斯拉
        mRootView.findViewById(R.id.fx_btn_bentley).setOnClickListener(this);//超跑
        mRootView.findViewById(R.id.fx_btn_aston_martin).setOnClickListener(this);//阿斯顿马丁
        mRootView.findViewById(R.id.fx_btn_ferrari).setOnClickListener(this);//法拉利
        mRootView.findViewById(R.id.fx_btn_gulf_stream).setOnClickListener(this);//湾流
        mRootView.findViewById(R.id.fx_btn_wally_yachts).setOnClickListener(this);//游艇
        mRootView.findViewById(R.id.fx_btn_plane).setOnClickListener(this);//飞机
        mRootView.findViewById(R.id.fx_btn_love_travel).setOnClickListener(this);//去旅行
        mRootView.findViewById(R.id.fx_btn_digital_album).setOnClickListener(this);//电子专辑
        mRootView.findViewById(R.id.fx_btn_pk_result_win).setOnClickListener(this);//pk胜利
        mRootView.findViewById(R.id.fx_btn_pk_result_fail).setOnClickListener(this);//pk失败
        mRootView.findViewById(R.id.fx_btn_girl_and_anim).setOnClickListener(this);

        // Each toggle's field is reset before its label is set, so the text shown matches the
        // state that onClick will flip; recreating the view resets all three toggles.
        isLocalSend = false;
        btnSendType = (Button) mRootView.findViewById(R.id.fx_btn_sendtype);
        btnSendType.setText("别人送的");
        btnSendType.setOnClickListener(this);

        isContinue = false;
        btnIsContinue = (Button) mRootView.findViewById(R.id.fx_btn_iscontinue);
        btnIsContinue.setText("不是连击");
        btnIsContinue.setOnClickListener(this);

        isMore = false;
        // sendCount starts at 1 to agree with isMore being false, and onClick keeps the two in
        // step.
        sendCount = 1;
        btnIsMore = (Button) mRootView.findViewById(R.id.fx_btn_ismore);
        btnIsMore.setText("发送1个");
        btnIsMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // R.id values are not constant in a library module, so no switch here
        int id = v.getId();
        // The three toggle branches only change state and labels and send nothing; the new values
        // apply only to gift clicks that come later.
        if (id == R.id.fx_btn_sendtype) {
            isLocalSend = isLocalSend ? false : true;
            if (isLocalSend) {
                btnSendType.setText("我送的");
            } else {
                btnSendType.setText("别人送的");

            }
        } else if (id == R.id.fx_btn_iscontinue) {
            // Requests already handed to GiftManager keep the boolean they were built with, so
            // flipping this affects only later requests.
            isContinue = isContinue ? false : true;
            if (isContinue) {
                btnIsContinue.setText("连击");
            } else {
                btnIsContinue.setText("不是连击");
            }
        } else if (id == R.id.fx_btn_ismore) {
            // Example: from the start, one click makes isMore true and sendCount 10, and a second
            // click returns them to false and 1.
            isMore = isMore ? false : true;
            if (isMore) {
                sendCount = 10;
                btnIsMore.setText("发送10个");
            } else {
                sendCount = 1;
                btnIsMore.setText("发送1个");
            }
        } else if (id == R.id.fx_btn_love_rocket) {
            // Plain gift ids go through sendGift(int), which builds the request from the current
            // sendCount and isContinue.
            sendGift(GiftId.LOVE_ROCKET);
        } else if (id == R.id.fx_btn_generic_guitar) {
            sendGift(GiftId.GUITA);
        } else if (id == R.id.fx_btn_generic_piano) {
            sendGift(GiftId.PIANO);
        } else if (id == R.id.fx_btn_generic_party) {
            sendGift(GiftId.PARTY);
        } else if (id == R.id.fx_btn_generic_dinner) {
            sendGift(GiftId.DINNER);
        } else if (id == R.id.fx_btn_generic_artist) {
            sendGift(GiftId.ARTIST);
        } else if (id == R.id.fx_btn_generic_starrode) {
            sendGift(GiftId.STARRODE);
        } else if (id == R.id.fx_btn_firework_season) {
            sendGift(GiftId.FIREWORK_SEASON);
        } else if (id == R.id.fx_btn_flowers_rain) {
            sendGift(GiftId.FLOWERS_RAIN);
        } else if (id == R.id.fx_btn_dance_ballet) {
            sendGift(GiftId.BALLET);
        } else if (id == R.id.fx_btn_dance_tap) {
            sendGift(GiftId.TAP);
        } else if (id == R.id.fx_btn_dance_spacestep) {
            sendGift(GiftId.SPACESTEP);
        } else if (id == R.id.fx_btn_dance_hiphop) {
            sendGift(GiftId.HIPHOP);
        } else if (id == R.id.fx_btn_dance_joy) {
            sendGift(GiftId.JOY_DANCE);
        } else if (id == R.id.fx_btn_dance_hula) {
            sendGift(GiftId.HULA);
        } else if (id == R.id.fx_btn_dance_nobody) {
            sendGift(GiftId.NOBODY);
        } else if (id == R.id.fx_btn_dance_belly) {
            sendGift(GiftId.BELLY_DANCE);
        } else if (id == R.id.fx_btn_dance_tango) {
            sendGift(GiftId.TANGO);
        } else if (id == R.id.fx_btn_dance_street) {
            sendGift(GiftId.STREET_DANCE);
        } else if (id == R.id.fx_btn_screen_fireworkstube) {
            sendGift(GiftId.FIREWORKSTUBE);
        } else if (id == R.id.fx_btn_screen_bomb) {
            sendGift(GiftId.SCREEN_BOMB);
        } else if (id == R.id.fx_btn_tesla) {
            sendGift(GiftId.TESLA);
        } else if (id == R.id.fx_btn_bentley) {
            sendGift(GiftId.BENTLEY);
        } else if (id == R.id.fx_btn_aston_martin) {
            sendGift(GiftId.ASTON_MARTIN);
        } else if (id == R.id.fx_btn_ferrari) {
            sendGift(GiftId.FERRARI);
        } else if (id == R.id.fx_btn_wally_yachts) {
            sendGift(GiftId.WALLY_YACHTS);
        } else if (id == R.id.fx_btn_plane) {
            sendGift(GiftId.PLANE);
        } else if (id == R.id.fx_btn_love_travel) {
            // The logos are set on the request before it is queued.
            ReqGift reqGift3 = new ReqGift(GiftId.LOVE_TRAVEL, sendCount, isContinue, null);
            reqGift3.senderUserLogo = "http://img00.hc360.com/shoes/201305/201305211142043074.jpg";
            reqGift3.receiveUserLogo = "http://img00.hc360.com/shoes/201305/201305211142043074.jpg";
            // This goes through sendGift(ReqGift), so the prepared logo fields are kept instead of
            // a fresh request being built.
            sendGift(reqGift3);
        } else if (id == R.id.fx_btn_gulf_stream) {
            sendGift(GiftId.GULF_STREAM);
        } else if (id == R.id.fx_btn_digital_album) {
            // The string array here holds a single entry.
            ReqGift reqGiftDigitalAlbum = new ReqGift(GiftId.DIGITAL_ALBUM, sendCount, isContinue, new String[]{"http://img00.hc360.com/shoes/201305/201305211142043074.jpg"});
            // The digital album request carries no logos, only its string array.
            sendGift(reqGiftDigitalAlbum);
        } else if (id == R.id.fx_btn_pk_result_win) {
            // This request carries two strings plus both logos.
            ReqGift reqGift4 = new ReqGift(GiftId.PK_RESULT_WIN, sendCount, isContinue, new String[]{"afasdfasfasfdawsdf","小测试迷妹asfasdfasdfasdfasdfaasfasfasdfasdfasdfasdfasdfasfasdfasdfasdfasdfasdfasdfasdfasdfa"});
            reqGift4.senderUserLogo = "http://img00.hc360.com/shoes/201305/201305211142043074.jpg";
            reqGift4.receiveUserLogo = "http://img00.hc360.com/shoes/201305/201305211142043074.jpg";
            sendGift(reqGift4);
        } else if (id == R.id.fx_btn_pk_result_fail) {
            // It uses the same arguments as the win case.
            ReqGift reqGift5 = new ReqGift(GiftId.PK_RESULT_FAIL, sendCount, isContinue, new String[]{"afasdfasfasfdawsdf","小测试迷妹asfasdfasdfasdfasdfaasfasfasdfasdfasdfasdfasdfasfasdfasdfasdfasdfasdfasdfasdfasdfa"});
            reqGift5.senderUserLogo = "http://img00.hc360.com/shoes/201305/201305211142043074.jpg";
            reqGift5.receiveUserLogo = "http://img00.hc360.com/shoes/201305/201305211142043074.jpg";
            sendGift(reqGift5);
        } else if (id == R.id.fx_btn_light_burst_blue) {
            // The light-burst requests ignore the toggles: the count is fixed at 1 and the combo
            // flag at false, whatever the buttons show.
            ReqGift reqGiftBlueLightBurst = new ReqGift(GiftId.LIGHT_BURST_BLUE, 1, false);
            // animDuration is assigned only in the two light-burst branches; no other branch sets
            // it.
            reqGiftBlueLightBurst.animDuration = 5;
            sendGift(reqGiftBlueLightBurst);
        } else if (id == R.id.fx_btn_light_burst_yellow) {
            ReqGift reqGiftYellowLightBurst = new ReqGift(GiftId.LIGHT_BURST_YELLOW, 1, false);
            reqGiftYellowLightBurst.animDuration = 5;
            sendGift(reqGiftYellowLightBurst);
        } else if (id == R.id.fx_btn_girl_and_anim) {
            // This request passes no string array, only the two logos.
            ReqGift reqGift6 = new ReqGift(GiftId.GIRL_AND_ANIM, sendCount, isContinue);
            // Unlike the other logo branches, the sender and the receiver get different logo
            // images here.
            reqGift6.senderUserLogo = "http://img.hb.aicdn.com/83593d64873d9f47b92485c1d428c6ba2f0d943ef55f-m0URad_fw658";
            reqGift6.receiveUserLogo = "http://img.hb.aicdn.com/4fb3d5b7c2dbd893e4bdd497ed71dc1707142eb11f5f7-5LhbdQ_fw658";
            sendGift(reqGift6);
        }
    }

    /**
     * Builds a new ReqGift from giftId and the current sendCount and isContinue, then queues it.
     */
    private void sendGift(int giftId) {
        // When resources for the id are not reported present, the click is silently dropped:
        // nothing is queued and nothing is shown.
        if (GiftDownloadManager.getInstance().isHasGiftRes(giftId)) {
            // isLocalSend decides which GiftManager entry point receives the request.
            if (isLocalSend) {
                GiftManager.getInstance().putFromLocal(new ReqGift(giftId,sendCount,isContinue));
            } else {
                GiftManager.getInstance().putFromSocket(new ReqGift(giftId,sendCount,isContinue));
            }
        }

    }

    /**
     * Queues a request the caller has already prepared, keeping any logos, strings or duration set
     * on it.
     */
    private void sendGift(ReqGift reqGift) {
        // giftId is cast to int for the resource lookup, and the same drop-if-missing rule as in
        // sendGift(int) applies.
        if (GiftDownloadManager.getInstance().isHasGiftRes((int) reqGift.giftId)) {
            if (isLocalSend) {
                GiftManager.getInstance().putFromLocal(reqGift);
            } else {
                GiftManager.getInstance().putFromSocket(reqGift);
            }
        }

    }
}
