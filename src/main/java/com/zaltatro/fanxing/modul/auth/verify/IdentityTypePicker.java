/*
 * Requests the list of identity types as soon as it is constructed and lets the user pick one from
 * a wheel in a dialog at the bottom of the screen. The loaded list is passed to the listener
 * through onIdentityTypesLoaded, and showPicker does nothing until that list exists. Every wheel
 * change, and the end of every scroll, copies the wheel position into the adapter's selected
 * index. The confirm button reports the entity at the wheel's current item through
 * onIdentityTypeSelected.
 */
package com.zaltatro.fanxing.modul.auth.verify;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.live.IdentityTypeProtocol;
import com.zaltatro.fanxing.core.widget.wheel.OnWheelChangedListener;
import com.zaltatro.fanxing.core.widget.wheel.OnWheelScrollListener;
import com.zaltatro.fanxing.core.widget.wheel.WheelView;
import com.zaltatro.fanxing.modul.auth.entity.IdentityTypeEntity;
import com.zaltatro.fanxing.modul.auth.identity.IdentityTypeAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.List;

public class IdentityTypePicker {

    private IdentityTypeAdapter adapter;
    private Context context;
    private Dialog pickerDialog;
    private OnIdentityTypeListener listener;
    private List<IdentityTypeEntity> identityTypes;
    /**
     * The number of rows the wheel shows at once.
     */
    private final int visibleItems = 5;

    public IdentityTypePicker(Context context, OnIdentityTypeListener listener) {
        this.context = context;
        this.listener = listener;

        loadIdentityTypes();
    }

    /**
     * Reuses one Dialog but inflates a fresh view, wheel and adapter on every call. The wheel
     * therefore reopens at item 2 each time instead of at the last choice.
     */
    public void showPicker() {
        if (identityTypes != null) {
            if (pickerDialog == null) {
                pickerDialog = new Dialog(context, R.style.d4);
            }
            View view = LayoutInflater.from(context).inflate(R.layout.es, null);
            ((TextView) view.findViewById(R.id.yb)).setText("选择证件类型");
            final WheelView wheelView = (WheelView) view.findViewById(R.id.yd);

            wheelView.setVisibleItems(visibleItems);
            wheelView.addChangingListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    onWheelChanged(wheel);
                }

            });
            wheelView.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    onWheelChanged(wheel);
                }
            });

            adapter = new IdentityTypeAdapter(context);
            adapter.setTypes(identityTypes);
            wheelView.setViewAdapter(adapter);

            wheelView.setCurrentItem(2);
            // Redraws without animation after the adapter and the start position are set.
            wheelView.invalidateWheel(false);

            view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the list entry at the wheel's current item, then closes the
                        // dialog. With no listener it only closes.
                        int position = wheelView.getCurrentItem();
                        listener.onIdentityTypeSelected(identityTypes.get(position));
                    }
                    pickerDialog.dismiss();
                }
            });
            view.findViewById(android.R.id.button3).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pickerDialog.dismiss();
                }
            });

            pickerDialog.setContentView(view);
            pickerDialog.setCancelable(true);
            Window dlgWin = pickerDialog.getWindow();
            WindowManager.LayoutParams lp = dlgWin.getAttributes();
            // Makes the dialog full screen width and anchors it to the bottom with the sheet
            // animation style.
            lp.width = AndroidUtils.getScreenWidth(context);
            dlgWin.setWindowAnimations(R.style.gu);
            dlgWin.setAttributes(lp);
            dlgWin.setGravity(Gravity.BOTTOM);

            pickerDialog.show();
        }
    }

    /**
     * Converts the wheel position to a data index through the adapter, marks that index as
     * selected, and redraws so the highlighted row follows the wheel.
     */
    private void onWheelChanged(WheelView wheel) {
        IdentityTypeAdapter adapter = (IdentityTypeAdapter) wheel.getViewAdapter();
        int realposition = adapter.toDataIndex(wheel.getCurrentItem());
        adapter.setSelectedIndex(realposition);

        wheel.invalidateWheel(false);
    }

    /**
     * A null list is ignored, and showPicker then stays inert. A network error is turned into a
     * failure with a string resource so that a toast appears, while a failure with an empty
     * message shows nothing.
     */
    private void loadIdentityTypes() {
        IdentityTypeProtocol protocol = new IdentityTypeProtocol(context);
        protocol.getIdentityTypeList(new HttpProtocol.TypedListCallback<IdentityTypeEntity>() {

            @Override
            public void onItems(List<IdentityTypeEntity> list) {
                if (list != null) {
                    identityTypes = list;

                    if (listener != null) {
                        listener.onIdentityTypesLoaded(identityTypes);
                    }
                }
            }

            @Override
            public void onNetworkError() {
                onFail(null, context.getString(R.string.g4));
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.makeText(context, errorMessage);
                }
            }
        });
    }

    public interface OnIdentityTypeListener {
        void onIdentityTypeSelected(IdentityTypeEntity entity);
        void onIdentityTypesLoaded(List<IdentityTypeEntity> IDTypes);
    }
}
