/*
 * Base class for picker dialogs shown in a full-width window. The constructor inflates a shared
 * layout with title, message, confirm and cancel controls, then asks the subclass for a body view
 * and places it in a frame container. Because getBodyView is called from inside this constructor,
 * subclass code runs before the subclass's own field initializers, and any field with an
 * initializer is reset afterwards. Callers then set the title and buttons through setTitle and
 * setButtons, and button results go to a DialogButtonListener.
 */
package com.zaltatro.fanxing.core.modul.user.userinfo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public abstract class BaseBottomDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private Button confirmButton;
    private Button cancelButton;

    public BaseBottomDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.og, null);

        Window dlgWin = getWindow();
        dlgWin.setWindowAnimations(R.style.gt);
        dlgWin.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams dlgLp = dlgWin.getAttributes();
        dlgLp.width = AndroidUtils.getScreenWidth(getContext());
        dlgLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlgLp.gravity = 80;
        dlgWin.setAttributes(dlgLp);

        setContentView(view);

        titleView = findViewById(android.R.id.title);
        messageView = findViewById(android.R.id.message);
        cancelButton = findViewById(R.id.aw3);
        confirmButton = findViewById(R.id.awu);

        // A null body leaves the frame container empty; a body view fills the container in both
        // directions.
        View customView = getBodyView();
        if (customView != null) {
            FrameLayout viewGroup = findViewById(R.id.yo);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            viewGroup.addView(customView, lp);
        }
    }

    /**
     * An empty or null title hides the title view. A later non-empty title only sets the text and
     * does not make a hidden title visible again.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
    }

    /**
     * When both labels are empty, the whole button row is hidden; when only the cancel label is
     * empty, just the cancel button is hidden. Labels and click handlers are set in every case, so
     * a hidden row still has its listeners.
     */
    public void setButtons(String okText, String cancelText, final DialogButtonListener dialogListener) {
        if (TextUtils.isEmpty(okText) && TextUtils.isEmpty(cancelText)) {
            findViewById(R.id.ye).setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.GONE);
        }
        confirmButton.setText(okText);
        cancelButton.setText(cancelText);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not dismiss the dialog itself, so a present listener decides
                // whether to close it; without a listener, confirm simply cancels.
                if (dialogListener != null) {
                    dialogListener.onConfirm(BaseBottomDialog.this);
                } else {
                    cancel();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog first and then notifies, so onCancel receives a dialog
                // that is already cancelled.
                cancel();
                if (dialogListener != null) {
                    dialogListener.onCancel(BaseBottomDialog.this);
                }
            }
        });
    }

    /**
     * Two empty labels hide the button row while the listener is still registered on both buttons.
     */
    public void setButtonListener(final DialogButtonListener dialogListener) {
        setButtons("", "", dialogListener);
    }

    protected abstract View getBodyView();

    public interface DialogButtonListener {
        void onConfirm(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }
}
