/*
 * Shows a full-width dialog for one AudioEntity, with a confirm view and a close button, and hands
 * the entity to a listener when confirm is tapped. The two-argument constructor delegates to the
 * theme constructor, so the layout and click handlers exist before the entity is stored. The
 * entity is only read at click time, so this order works. setCallback must be called before the
 * user taps confirm, or the choice is not delivered.
 */
package com.zaltatro.fanxing.core.modul.user.userinfo;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public class AudioSelectDialog extends Dialog {
    private TextView confirmView;
    private Button closeButton;

    private AudioEntity entity;

    private OnAudioSelectListener callback;

    public interface OnAudioSelectListener{
        void onSelect(AudioEntity entity);
    }

    public AudioSelectDialog(Context context, AudioEntity videoEntity) {
        this(context, 0);
        entity = videoEntity;
    }

    public AudioSelectDialog(Context context, int theme) {
        super(context, R.style.cf);
        initView();
    }

    public void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.o6, null);

        Window dlgWin = getWindow();
        dlgWin.setWindowAnimations(R.style.gt);
        dlgWin.getDecorView().setPadding(0, 0, 0, 0);

        // Width is the full screen width and height wraps the content; with the decor padding
        // cleared above, the content reaches both screen edges.
        WindowManager.LayoutParams dlgLp = dlgWin.getAttributes();
        dlgLp.width = AndroidUtils.getScreenWidth(getContext());
        dlgLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlgLp.gravity = 80;
        dlgWin.setAttributes(dlgLp);

        setContentView(view);

        confirmView = findViewById(R.id.aw2);
        closeButton = findViewById(R.id.aw3);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, tapping confirm neither reports nor closes the dialog.
                // With one set, the dialog closes only after the listener has run.
                if(callback!=null){
                    callback.onSelect(entity);
                    cancel();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void setCallback(OnAudioSelectListener listener){
        this.callback = listener;
    }
}
