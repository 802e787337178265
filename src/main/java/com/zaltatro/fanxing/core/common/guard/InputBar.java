/*
 * Base for a hideable text input bar inside a container view. The constructor finds the panel,
 * edit text and send view, hides the bar and routes their clicks to onClick. show and showWithHint
 * reveal the bar and raise the soft keyboard; hide clears the text, lowers the keyboard and calls
 * the subclass's onHide. Submitting passes the trimmed, non-empty text to onSubmit.
 * updateKeyboardState records the state that onClick uses to choose between hiding the keyboard
 * and hiding the bar.
 */
package com.zaltatro.fanxing.core.common.guard;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public abstract class InputBar
  implements View.OnClickListener
{
  protected EditText editText;
  protected Handler handler;
  protected int keyboardState;
  protected Activity activity;
  protected View inputView;
  protected View panel;
  
  protected Activity getActivity()
  {
    return this.activity;
  }
  
  public InputBar(Activity activity, View inputView, Handler handler) {
    this.activity = activity;
    this.handler = handler;
    this.inputView = inputView;
    
    // initViews runs from the constructor, so a subclass override runs before the subclass's own
    // field initializers.
    initViews();
  }
  
  protected void initViews() {
    panel = findView(R.id.xp);
    this.editText = ((EditText)findViewAndBind(R.id.xs, this));
    findViewAndBind(R.id.xr, this);
    
    this.inputView.setVisibility(View.GONE);
    panel.setVisibility(View.GONE);
    this.inputView.setOnClickListener(this);
  }
  
  protected <T extends View> T findView(int id) {
    return this.inputView.findViewById(id);
  }
  
  /**
   * The id must exist under inputView, because the listener is set on the result without a check.
   */
  protected <T extends View> T findViewAndBind(int id, View.OnClickListener listener) {
    T view = findView(id);
    view.setOnClickListener(listener);
    return view;
  }
  
  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    
    if (id == R.id.xo) {
      // While the recorded keyboard state is -3, this click only lowers the keyboard; in any other
      // state it hides the whole bar.
      if (this.keyboardState == -3) {
        AndroidUtils.hideKeyboardForFocus(getActivity());
      } else {
        hideIfShowing();
      }
    }
    else if (id == R.id.xs) {
      this.editText.requestFocus();
      AndroidUtils.showSoftInput(getActivity(), this.editText);
    }
    else if (id == R.id.xr) {
      submit();
    }
  }
  
  protected void submit() {
    this.editText.clearFocus();
    AndroidUtils.hideKeyboardForFocus(getActivity());
    // Whitespace-only input is dropped, but focus and keyboard are still cleared. The text stays
    // in the field until hide clears it.
    String news = this.editText.getText().toString().trim();
    if (!TextUtils.isEmpty(news)) {
      onSubmit(news);
    }
  }
  
  public void show() {
    showWithHint("");
  }
  
  public void showWithHint(String hint) {
    // Does nothing if the bar is already shown. An empty hint, as passed by show, still goes
    // through Html.fromHtml.
    if ((this.inputView != null) && (!this.inputView.isShown())) {
      this.inputView.setVisibility(View.VISIBLE);
      panel.setVisibility(View.VISIBLE);
      this.editText.setHint(Html.fromHtml(hint));
      this.editText.requestFocus();
      AndroidUtils.showSoftInput(getActivity(), this.editText);
    }
  }
  
  public void hide() {
    if ((this.inputView != null) && (this.inputView.isShown())) {
      this.editText.setText("");
      this.editText.clearFocus();
      AndroidUtils.hideKeyboardForFocus(getActivity());
      this.inputView.setVisibility(View.GONE);
      panel.setVisibility(View.GONE);
      onHide();
    }
  }
  
  /**
   * Returns true only when the bar was showing and has now been hidden.
   */
  public boolean hideIfShowing() {
    if (this.inputView.isShown()) {
      hide();
      return true;
    }
    return false;
  }
  
  /**
   * Only the state is kept; the offset is ignored.
   */
  public void updateKeyboardState(int state, int offset) {
    this.keyboardState = state;
  }
  
  protected abstract void onSubmit(String paramString);
  
  protected abstract void onHide();
}
