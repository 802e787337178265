/*
 * A single app-wide popup that shows an award detail's description followed by a clickable link;
 * tapping the link fetches the linked user's profile and, on success, opens a chat with that user.
 * getInstance builds the popup lazily from the application context, and setDetail must run before
 * it is shown, because the link's click handler reads the stored detail. The requesting flag is
 * set when a lookup starts and cleared by the callback's onFinish, so taps made while a lookup is
 * running are ignored. The popup is dismissed as soon as the lookup starts, not when it returns.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.college.kugouim.entities.IMSimpleUser;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.entiry.TransactionAwardRecord;
import com.zaltatro.collegeshortvideo.widget.ClickMovementMethods;
import com.zaltatro.common.im.ImManager;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.user.UserInfoProtocol;
import com.zaltatro.shortvideo.common.util.ToastUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.Locale;

import org.json.JSONObject;

public class AwardDetailPopup extends PopupWindow {

  /**
   * Shared by every caller, so detail and requesting carry over from one showing to the next.
   */
  private static AwardDetailPopup instance;
  private Context context;

  /**
   * Double-checked locking: the class lock is only taken while no instance exists, and the second
   * null check stops two threads from each creating a popup.
   */
  public static AwardDetailPopup getInstance() {
    if (instance == null) {
      synchronized (AwardDetailPopup.class) {
        if (instance == null) {
          instance = new AwardDetailPopup(FxApplication.appContext);
        }
      }
    }
    return instance;
  }

  private TextView descView;

  private AwardDetailPopup(Context context) {
    super(context);
    this.context = context;
    View rootView = LayoutInflater.from(context).inflate(R.layout.cm, null);
    setContentView(rootView);
    setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    // A background is set so that, together with setOutsideTouchable, a touch outside the window
    // dismisses the popup.
    setBackgroundDrawable(new BitmapDrawable());
    setFocusable(true);
    setOutsideTouchable(true);
    setTouchable(true);
    setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

    initViews(getContentView());
  }

  private void initViews(View rootView) {
    descView = ViewUtils.findView(rootView, R.id.qv);
    descView.setMovementMethod(ClickMovementMethods.getInstance());
  }

  /**
   * Guards against overlapping user lookups; it stays true from the tap until the request's
   * onFinish callback.
   */
  private boolean requesting = false;
  private TransactionAwardRecord.AwardDetail detail;

  public void setDetail(TransactionAwardRecord.AwardDetail detail) {
    this.detail = detail;
    // A null detail leaves the previous text on screen.
    if (this.detail != null) {
      // For desc "Bonus", the text is "Bonus", two spaces, then the four-character link: length 5
      // + 2 + 4 = 11, so the span covers indices 7 to 11.
      SpannableString span = new SpannableString(
          String.format(Locale.getDefault(), "%s  %s", this.detail.desc, "提醒认证"));
      // Only the trailing four-character link text is clickable
      span.setSpan(detailSpan, Math.max(0, span.length() - 4), span.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      descView.setText(span);
    }
  }

  private ClickableSpan detailSpan = new ClickableSpan() {
    @Override
    public void onClick(View widget) {
      if (!requesting) {
        requesting = true;
        // The detail is read when the tap happens, so the lookup uses whichever record setDetail
        // received last.
        new UserInfoProtocol(context).fetchUserInfo(0, detail.userid, 2,
            new HttpProtocol.JsonObjectCallback() {
              @Override
              public void onObject(JSONObject object) {
                // Any exception while building the user or opening the chat shows the same failure
                // toast as a network error or a server failure.
                try {
                  Bundle bundle = new Bundle();
                  // Missing JSON fields fall back to the optX defaults: 0 for numbers and an empty
                  // string for text.
                  IMSimpleUser user = ImManager
                      .createSimpleUser(object.optLong("userid"), object.optInt("gender"),
                          object.optString("pic"),
                          object.optString("nickname"));
                  bundle.putParcelable("USERINFO", user);
                  bundle.putString("source", "award_detail");
                  AppNavigator.openChatWithData(context, bundle);
                } catch (Exception e) {
                  ToastUtils.makeToast(context, "获取用户信息失败");
                }
              }

              @Override
              public void onNetworkError() {
                ToastUtils.makeToast(context, "获取用户信息失败");
              }

              @Override
              public void onFail(Integer errorCode, String errorMsg) {
                ToastUtils.makeToast(context, "获取用户信息失败");
              }

              @Override
              public void onFinish() {
                // Runs whether the lookup succeeded or failed, so the link becomes usable again
                // either way.
                requesting = false;
              }
            });

        // Closes the popup straight away; the response is handled afterwards, through the
        // callbacks that hold the stored context.
        dismiss();
      }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
      ds.setColor(0xff0bd3e6);
      ds.setUnderlineText(false);
    }
  };
}
