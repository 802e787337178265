/*
 * Builds a composite input field by inflating a layout, looking up its child views by ID,
 * configuring them from styled attributes and wiring listeners to the inner EditText. The clear
 * icon follows focus and emptiness, and the right-hand text is shown only while the field is
 * empty. Input length is limited by a filter that, unless told otherwise, counts each character in
 * the U+4E00..U+9FA5 range as two. A toggle view switches the password input type by comparing its
 * own label. An error flag swaps the container background between a coloured stroke and a
 * transparent fill.
 */
package com.zaltatro.fanxing.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ShortVideoStyles;
import com.zaltatro.shortvideo.common.base.SdkFacade;

public class FXInputEditText extends RelativeLayout {
	private Context context;
	private ImageView leftIcon;
	private ImageView clearIcon;
	private ImageView arrowIcon;
	private EditText editText;
	private TextView rightTextView;
	private boolean showLeftIcon;
	private boolean showArrowIcon;
	private boolean showClearIcon;
	private boolean showRightText;

	private TextView passwordToggle;// 隐藏/显示密码

	View rootView;

	int textColor; // 文本颜色
	int hintColor; // 提示文本
	int containerPaddingLeft;
	int containerPaddingRight;
	int textPaddingLeft;

	boolean editable = true;
	boolean busy = true;

	// 设置是否是显示密码类型
	boolean password;

	private OnFocusChangedListener focusListener;// 监听输入框获得焦点事件

	private OnTextChangedListener textListener; // 输入框内容改变事件

	// 当输入框获得焦点的时候，如果当前输入框上的文字不为空，那么需要显示删除按钮，否则删除按钮隐藏
	private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (showClearIcon) {

				if (hasFocus) {
					if (TextUtils.isEmpty(editText.getText())) {
						clearIcon.setVisibility(View.GONE);
					} else {
						clearIcon.setVisibility(View.VISIBLE);
					}
				} else {
					clearIcon.setVisibility(View.GONE);
				}
			}
			if (focusListener != null) {
				focusListener.onFocusChanged(v, hasFocus);
			}

		}
	};

	// 输入框文本内容改变事件对应的响应函数，如果当前文本框内容为空，则不显示删除图标
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!TextUtils.isEmpty(editText.getText())) {
				if (showClearIcon) {
					clearIcon.setVisibility(View.VISIBLE);
				}
				setShowRightText(false);
			} else {
				if (showClearIcon) {
					clearIcon.setVisibility(View.GONE);
				}
				setShowRightText(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (textListener != null) {
				textListener.onTextChanged(s.toString());
			}
		}
	};

	boolean inError = false;

	public FXInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray typedArray = null;
		try {
			typedArray = this.context.obtainStyledAttributes(attrs, ShortVideoStyles.FxInputEditText);
			// Attribute 16 can replace the default layout. Any layout used must contain every ID
			// looked up below, or the later calls on those views throw NullPointerException.
			int layoutId = typedArray.getResourceId(16, R.layout.fg);
			rootView = LayoutInflater.from(this.context).inflate(layoutId, null);

			this.addView(rootView);
			// 获得各子元素
			editText = (EditText) rootView.findViewById(R.id.a2p);
			rightTextView = (TextView) rootView.findViewById(R.id.a2t);
			leftIcon = (ImageView) rootView.findViewById(R.id.a2o);
			clearIcon = (ImageView) rootView.findViewById(R.id.a2q);
			arrowIcon = (ImageView) rootView.findViewById(R.id.a2r);

			editText.setSelectAllOnFocus(false);

			// 设置各种内容
			showLeftIcon = typedArray.getBoolean(11, false);
			showArrowIcon = typedArray.getBoolean(10, false);
			showClearIcon = typedArray.getBoolean(9, false);
			showRightText = typedArray.getBoolean(12, false);

			// These setters apply visibility from the flags. The clear icon may be hidden again
			// just below when there is no initial text or the EditText is not focusable.
			setShowLeftIcon(showLeftIcon);
			setShowClearIcon(showClearIcon);
			setShowArrowIcon(showArrowIcon);
			setShowRightText(showRightText);

			// 设置编辑框提示
			String hint = typedArray.getString(5);
			if (!TextUtils.isEmpty(hint)) {
				editText.setHint(hint);
			}

			// 设置编辑框内容

			String text = typedArray.getString(4);
			// The initial text is set before textWatcher is attached further down, so it does not
			// change the right-text visibility.
			if (!TextUtils.isEmpty(text)) {
				editText.setText(text);
			} else {
				clearIcon.setVisibility(View.GONE);
			}
			if (!editText.isFocusable()) {
				clearIcon.setVisibility(View.GONE);
			}

			// 设置编辑框右边的文字内容
			String rightText = typedArray.getString(15);
			rightTextView.setText(rightText);

			// 设置文字、hint颜色
			textColor = typedArray
					.getColor(1, Color.parseColor("#848484"));
			editText.setTextColor(textColor);
			hintColor = typedArray.getColor(2,
					Color.parseColor("#FFA7A7A7"));
			editText.setHintTextColor(hintColor);

			// 设置文字大小
			int textSize = typedArray.getDimensionPixelOffset(0, context
					.getResources().getDimensionPixelSize(R.dimen.fl));

			// The size was read in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a second
			// time.
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			// 设置背景
			int backgroundId = typedArray.getResourceId(3, R.color.p1);
			this.setBackgroundResource(backgroundId);

			int leftIconId = typedArray.getResourceId(14, R.color.p1);
			leftIcon.setImageResource(leftIconId);

			// 设置是否是密码框
			boolean isPassword = typedArray.getBoolean(6, false);
			this.setPassword(isPassword);

			// 设置输入框ID
			int editId = typedArray.getResourceId(20, 0);
			// An ID from attribute 20 lets outer code find the EditText directly; a value of 0
			// keeps the layout's own ID.
			if (editText != null && editId != 0) {
				editText.setId(editId);
			}

			int defalutContainerPaddingLeft = getContext().getResources().getDimensionPixelSize(R.dimen.ed);
			int defalutContainerPaddingRight = getContext().getResources().getDimensionPixelSize(R.dimen.ee);
			// The left padding uses getDimensionPixelSize, which rounds and keeps a non-zero value
			// at least 1px. The right padding uses getDimensionPixelOffset, which truncates.
			containerPaddingLeft = typedArray.getDimensionPixelSize(
					18, defalutContainerPaddingLeft);
			containerPaddingRight = typedArray.getDimensionPixelOffset(
					19, defalutContainerPaddingRight);

			// 设置容器内边距
			rootView.findViewById(R.id.a2n).setPadding(containerPaddingLeft, 0, containerPaddingRight, 0);
			clearIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the text fires textWatcher, which hides the clear icon and shows
					// the right text. setClearIconOnClickedListenter replaces this listener.
					editText.setText("");
				}
			});

			editText.addTextChangedListener(textWatcher);

			int defalutTextPaddingLeft = getContext().getResources().getDimensionPixelSize(R.dimen.e9);
			textPaddingLeft = typedArray.getDimensionPixelSize(17,
					defalutTextPaddingLeft);
			editText.setPadding(textPaddingLeft, 0, 0, 0);

			// 设置maxLength
			int maxLength = typedArray.getInt(8, 64);
			boolean skipChineseLength = typedArray.getBoolean(13, false);
			// setFilters replaces any filters the inflated EditText already had, including an XML
			// maxLength.
			editText.setFilters( createInputFilters(skipChineseLength, maxLength));

			editText.setOnFocusChangeListener(focusChangeListener);

			// The toggle starts hidden, and its label is its only state: each click compares the
			// label to pick the next input type. The cursor is then moved back to the end, and any
			// exception from setSelection is ignored.
			passwordToggle = (TextView) rootView.findViewById(R.id.a2s);
			passwordToggle.setVisibility(View.GONE);
			passwordToggle.setText("隐藏密码");
			passwordToggle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (passwordToggle.getText().equals("隐藏密码")) {
						setPassword(true);
						passwordToggle.setText("显示密码");
						try {
							editText.setSelection(getText().length());
						} catch (Exception e) {
						}
					} else if (passwordToggle.getText().equals("显示密码")) {
						setPassword(false);
						passwordToggle.setText("隐藏密码");
						try {
							editText.setSelection(getText().length());
						} catch (Exception e) {
						}
					}
				}
			});
		} finally {
			if (typedArray != null) {
				typedArray.recycle();
			}
		}
		// This runs after recycling, so the container starts with colour 0 as its background.
		setErrorBackground(false);
	}

	/**
	 * Returns a new one-element filter array on each call. With skipChineseLength, the plain
	 * LengthFilter counts UTF-16 units; otherwise, filter is overridden to use weighted lengths.
	 */
	public static InputFilter[] createInputFilters(boolean skipChineseLength,final int maxLength){
		if (skipChineseLength) {
			return  new InputFilter[] { new InputFilter.LengthFilter(maxLength) };
		} else {
			return  new InputFilter[] { new InputFilter.LengthFilter(maxLength) {

				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
										   int dend) {
					// destLen is the weighted length of the text that remains after the replaced
					// range is removed. Example: dest "abc" with "b" being replaced gives 3 - 1 =
					// 2, and inserting a weight-2 character brings the total to 4.
					int destLen = (int) getCharLength(dest.toString())
							- (int) getCharLength(dest.subSequence(dstart, dend).toString());
					int sourceLen = (int) getCharLength(source.toString());

					if (destLen + sourceLen > maxLength) {
						System.out.println(destLen + " : " + sourceLen);
						source = truncateToLength(source, maxLength, destLen);
					}

					else if (source.length() < 1 && (dend - dstart) >= 1) {
						source = dest.subSequence(dstart, dstart);
					}
					return source;
				}
			}};
		}

	}

	/**
	 * Returns the longest prefix that keeps the weighted total within maxLenght. With destLen 8
	 * and max 10, "ab中" stops at "ab".
	 */
	private static CharSequence truncateToLength(CharSequence sourse, int maxLenght, int destLen) {
		for (int i = 1; i <= sourse.length(); i++) {
			CharSequence dest = sourse.toString().substring(0, i);
			int l = (int) getCharLength(dest.toString());
			if (destLen + l > maxLenght) {

				// If even the first character exceeds the limit, this returns an empty string, so
				// nothing is inserted.
				return sourse.toString().substring(0, i - 1);
			}
		}

		return sourse;
	}

	/**
	 * Each character is tested on its own, so a surrogate pair counts as two units of weight 1.
	 * Example: "a中" gives 3. The sum is always whole, so Math.ceil returns it unchanged.
	 */
	public static double getCharLength(String value) {
		double valueLength = 0;
		String chinese = "[\u4e00-\u9fa5]";
		// 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1
		for (int i = 0; i < value.length(); i++) {
			String temp = value.substring(i, i + 1);
			if (temp.matches(chinese)) {
				valueLength += 2;
			} else {
				valueLength += 1;
			}
		}
		return Math.ceil(valueLength);
	}

	public void addTextChangedListener(TextWatcher textWatcher) {
		editText.addTextChangedListener(textWatcher);
	}

	public Context getmContext() {
		return context;
	}

	public void setmContext(Context mContext) {
		this.context = mContext;
	}

	public ImageView getLeftIcon() {
		return leftIcon;
	}

	public void setLeftIcon(ImageView leftIcon) {
		this.leftIcon = leftIcon;
	}

	public ImageView getClearIcon() {
		return clearIcon;
	}

	public void setClearIcon(ImageView clearIcon) {
		this.clearIcon = clearIcon;
	}

	public ImageView getArrowIcon() {
		return arrowIcon;
	}

	public void setArrowIcon(ImageView arrowIcon) {
		this.arrowIcon = arrowIcon;
	}

	public void toggleArrowIcon() {
		// Only the editable flag and the arrow image flip; the EditText's real editability is not
		// touched. busy is false only during the swap itself.
		if (showArrowIcon && busy) {
			busy = false;
			if (editable) {
				editable = false;
				arrowIcon.setImageResource(R.drawable.yb);
			} else {
				editable = true;
				arrowIcon.setImageResource(R.drawable.ya);
			}
			busy = true;
		}
	}

	public EditText getEditText() {
		return editText;
	}

	/**
	 * This swaps the reference only; the view in the layout and the listeners added in the
	 * constructor stay on the original EditText. The same holds for the other view setters here.
	 */
	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public TextView getTextView() {
		return rightTextView;
	}

	public void setTextView(TextView textView) {
		this.rightTextView = textView;
	}

	public void setShowLeftIcon(boolean isShowLeftIcon) {
		this.showLeftIcon = isShowLeftIcon;
		leftIcon.setVisibility(isShowLeftIcon ? View.VISIBLE : View.GONE);
	}

	public void setShowRightText(boolean isShowRightText) {
		this.showRightText = isShowRightText;
		rightTextView.setVisibility(isShowRightText ? View.VISIBLE : View.GONE);
	}

	public void setShowClearIcon(boolean isShowClearIcon) {
		this.showClearIcon = isShowClearIcon;
		clearIcon.setVisibility(isShowClearIcon ? View.VISIBLE : View.GONE);
	}

	public void setShowArrowIcon(boolean isShowArrowIcon) {
		this.showArrowIcon = isShowArrowIcon;
		arrowIcon.setVisibility(isShowArrowIcon ? View.VISIBLE : View.GONE);
	}

	public void setPassword(boolean isPassword) {

		this.password = isPassword;
		editText.setInputType(isPassword ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
				: InputType.TYPE_CLASS_TEXT);
	}

	public void setLeftIcon(int id) {
		leftIcon.setImageResource(id);
	}

	public void setLeftIcon(Bitmap bitmap) {
		leftIcon.setImageBitmap(bitmap);
	}

	public void setBackGround(int id) {
		this.setBackgroundResource(id);
	}

	public void setBackGround(Bitmap bitmap) {
		this.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
	}

	public void setText(String text) {
		if (text == null)
			text = "";
		// Null becomes empty text. Equal text is skipped, so listeners do not fire and the cursor
		// stays put; any new text puts the cursor at the end.
		if (!text.equals(getText())) {
			editText.setText(text);
			editText.setSelection(editText.getText().length());// 置于末尾
		}
	}

	// 获得内容
	public String getText() {
		return editText.getText().toString();
	}

	// 设置清除图标的监听
	public void setClearIconOnClickedListenter(View.OnClickListener onClickListener) {
		clearIcon.setOnClickListener(onClickListener);
	}

	// 设置箭头图标的监听
	public void setArrowIconOnClickedListenter(View.OnClickListener onClickListener) {
		arrowIcon.setOnClickListener(onClickListener);
	}

	public void setSelection(int n) {
		editText.setSelection(n);
	}

	@SuppressLint("NewApi")
	@Override
	public void setEnabled(boolean enabled) {
		int version = SdkFacade.getVersionCode();
		// The a2u view is shown while disabled and hidden while enabled, but only when
		// SdkFacade.getVersionCode() is above 10. super.setEnabled is not called, so this layout's
		// own enabled state is unchanged.
		if (version > 10) {
			this.rootView.findViewById(R.id.a2u).setVisibility(enabled ? View.GONE : View.VISIBLE);
		}
		editText.setEnabled(enabled);
		clearIcon.setEnabled(enabled);
		arrowIcon.setEnabled(enabled);
	}

	// 获得监听控件焦点事件
	public OnFocusChangedListener getOnFocusChangedListener() {
		return focusListener;
	}

	public void setOnFocusChangedListener(OnFocusChangedListener onFocusChangedListener) {
		this.focusListener = onFocusChangedListener;
	}

	public void setErrorBackground(boolean isInErr) {
		inError = isInErr;
		if (isInErr) {
			// Each call into the error state builds a new drawable; leaving it sets colour 0 on
			// the same container view.
			rootView.findViewById(R.id.a2n).setBackgroundDrawable(createErrorBackground(context));
		} else {
			rootView.findViewById(R.id.a2n).setBackgroundColor(0);
		}
	}

	private Drawable createErrorBackground(Context context) {
		GradientDrawable defaultDrawable = new GradientDrawable();
		defaultDrawable.setCornerRadius(5);
		defaultDrawable.setColor(0);
		// Both the stroke width and the corner radius are in pixels, not dp, so they look thinner
		// on denser screens.
		defaultDrawable.setStroke(3, 0xffff0000);
		return defaultDrawable;
	}

	public interface OnFocusChangedListener {
		public void onFocusChanged(View v, boolean isFocus);
	}

	public OnTextChangedListener getOnTextChanged() {
		return textListener;
	}

	public void setOnTextChanged(OnTextChangedListener onTextChanged) {
		this.textListener = onTextChanged;
	}

	public interface OnTextChangedListener {
		public void onTextChanged(String text);
	}

}
