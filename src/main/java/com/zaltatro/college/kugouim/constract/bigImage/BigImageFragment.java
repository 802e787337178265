/*
 * Shows one image across the whole screen. Callers pass a URL and an optional local path through
 * buildArgs; onCreateView makes a black, fit-to-center ImageView, and onViewCreated loads into it,
 * preferring the local file when it exists. Tapping the image finishes the whole hosting activity,
 * not just this fragment.
 */
package com.zaltatro.college.kugouim.constract.bigImage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.college.kugouim.util.ImageLoader;

import java.io.File;

/**
 * A chat picture on its own, as large as the screen allows: from its URL, or from the local file
 * when there is one. A tap closes it.
 */
public class BigImageFragment extends Fragment {

    public static final String KEY_URL = "big_image_url";
    public static final String KEY_LOCAL_PATH = "big_image_local_path";

    /**
     * Either value may be null; onViewCreated chooses between them when the view appears.
     */
    public static Bundle buildArgs(String url, String localPath) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_LOCAL_PATH, localPath);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null once the fragment is detached, in which case the tap does nothing.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        return imageView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, the view stays a plain black screen.
        if (args == null) {
            return;
        }
        ImageView imageView = (ImageView) view;
        String localPath = args.getString(KEY_LOCAL_PATH);
        // An empty path, or one naming a missing file, falls back to the URL, which may itself be
        // null.
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            ImageLoader.loadFile(imageView, new File(localPath));
        } else {
            ImageLoader.loadUrl(imageView, args.getString(KEY_URL));
        }
    }
}
