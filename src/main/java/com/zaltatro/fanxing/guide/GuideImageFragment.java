/*
 * Renders one guide page from a GuideConfiguration passed in the fragment arguments: a
 * top-to-bottom two-colour gradient background, title and subtitle text, and an icon. Arguments
 * are read in onCreate, which runs before onCreateView, so the configuration is set by the time
 * bindViews reads it. An optional "finish" flag makes a tap on the background finish the host
 * activity.
 */
package com.zaltatro.fanxing.guide;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;

public class GuideImageFragment extends Fragment {

    private View background;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;

    private GuideConfiguration configuration;
    private boolean finishOnClick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // finishOnClick stays false both when the bundle lacks the "finish" key and when there are
        // no arguments at all.
        if (bundle != null) {
            configuration = bundle.getParcelable("configuration");
            finishOnClick = bundle.getBoolean("finish", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.au, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        background = view.findViewById(R.id.j0);
        titleView = (TextView) view.findViewById(R.id.de);
        subtitleView = (TextView) view.findViewById(R.id.j1);
        iconView = (ImageView) view.findViewById(R.id.da);

        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{configuration.getStartColor(), configuration.getEndColor()});
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        background.setBackground(drawable);
        titleView.setText(configuration.getTitleRes());
        subtitleView.setText(configuration.getSubtitleRes());
        // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            subtitleView.setLetterSpacing(configuration.getLetterSpacing());
        }
        iconView.setImageResource(configuration.getImageRes());
        if (finishOnClick) {
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }
}
