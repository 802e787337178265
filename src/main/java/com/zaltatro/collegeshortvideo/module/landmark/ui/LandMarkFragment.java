/*
 * Shows a landmark's detail page and forwards its lifecycle to a facade. The arguments give either
 * a full landmark entity or only an id; with only an id, the page fetches the entity first. Once
 * the entity is known, showLandmark sets the title and passes the entity to the facade as event
 * 160. The facade also gets the content view, and the share button sends it event 161. Scrolling
 * the sticky layout fades the header out and the title bar in.
 */
package com.zaltatro.collegeshortvideo.module.landmark.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.BaseFacade;
import com.zaltatro.collegeshortvideo.common.facade.NetworkFacade;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.collegeshortvideo.module.landmark.request.LandmarkDetailRequest;
import com.zaltatro.collegeshortvideo.widget.CSVStickyNavLayout;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;

public class LandMarkFragment extends BaseFragment {
    private BaseFacade facade;
    private TitleBar titleBar;
    private CSVStickyNavLayout stickyNav;
    private View headerView;
    private LandMarkEntity landmark;
    private LandmarkDetailRequest loader;
    /**
     * Stays -1 when the arguments give neither an entity nor an id.
     */
    private int landmarkId = -1;

    /**
     * Must be called before onCreate, otherwise onCreate builds its own LandMarkFacade.
     */
    public void setFacade(NetworkFacade facade) {
        this.facade = facade;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            landmark = bundle.getParcelable("landmark_data");
            landmarkId = bundle.getInt("landmark_id", -1);
            // A passed entity's own id replaces the landmark_id argument.
            if (landmark != null) {
                landmarkId = landmark.getLandmark_id();
            }
        }
        if (facade == null) {
            setFacade(new LandMarkFacade(getActivity()));
        }
        // The facade's onCreate2, onResume2, onPause2, onStop and onDestroy2 are called from the
        // matching fragment callbacks.
        facade.onCreate2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b2, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        stickyNav = (CSVStickyNavLayout) view.findViewById(R.id.jm);
        headerView = view.findViewById(R.id.i5);
        titleBar = new TitleBar(view.findViewById(R.id.i_)).setBackAction(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getActivity().finish();
            }
        }).setShareAction(new View.OnClickListener() {
            @Override public void onClick(View v) {
                facade.dispatchEvent(161, null);
            }
        });
        stickyNav.setScrollListener(new CSVStickyNavLayout.ScrollListener() {
            @Override public void onScrollChanged(int l, int t) {
                // alpha is the scrolled share of the top view's height: at t = 0 the header is
                // fully opaque, and at half the height the header alpha is 0.5 to the power 2.2,
                // about 0.22.
                float alpha = t * 1F / stickyNav.getTopViewHeight();
                headerView.setAlpha((float) Math.pow(1F - alpha, 2.2));
                titleBar.setScrollAlpha(alpha);
            }

            @Override public void onTopScroll(int velocity) {

            }

            @Override public void onStopScroll() {

            }
        });
        // The facade receives the content view so it can build the detail content inside it.
        facade.dispatchViewEvent(view.findViewById(R.id.jl));

        // A passed entity is shown at once; otherwise the detail request loads it by landmarkId.
        if (landmark != null) {
            showLandmark(landmark);
        } else {
            loader = new LandmarkDetailRequest(getActivity());
            loader.requestLandmark(landmarkId,
                    new HttpProtocol.TypedObjectCallback<LandMarkEntity>() {
                        @Override public void onObject(LandMarkEntity entity) {
                            // The loaded entity is kept so the page holds it just as if it had
                            // been passed in.
                            landmark = entity;
                            showLandmark(entity);
                        }

                        @Override public void onNetworkError() {
                            showError("网络错误");
                        }

                        @Override public void onFail(Integer errorCode, String errorMessage) {
                            showError("请求地标信息失败");
                        }
                    });
        }
    }

    private void showLandmark(LandMarkEntity landmark) {
        titleBar.setTitle(landmark.getLandmark_name());
        Bundle bundle = new Bundle();
        bundle.putParcelable("landmark_data", landmark);
        // The facade renders the details from the entity sent under "landmark_data".
        facade.dispatchEvent(160, bundle);
    }

    /**
     * Either load failure shows a toast and closes the hosting activity.
     */
    private void showError(String msg) {
        ToastUtils.makeText(getActivity(), msg);
        getActivity().finish();
    }

    @Override public void onResume() {
        super.onResume();
        facade.onResume2();
    }

    @Override public void onPause() {
        super.onPause();
        facade.onPause2();
    }

    @Override public void onStop() {
        super.onStop();
        facade.onStop();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        facade.onDestroy2();
        // Cancels a detail load that is still running so its callback does not reach a destroyed
        // fragment.
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
    }

    @Override protected String getPageName() {
        return "地标详情页";
    }

    /**
     * Wraps the title bar view: back and share buttons, the title, and a background that fades in
     * with scrolling.
     */
    static final class TitleBar {
        View root;
        View backButton;
        TextView titleText;
        View shareButton;

        TitleBar(View root) {
            this.root = root;
            backButton = root.findViewById(R.id.adp);
            titleText = (TextView) root.findViewById(R.id.adq);
            root.findViewById(R.id.adr).setVisibility(View.GONE);
            shareButton = root.findViewById(R.id.ads);
            if (!root.getResources().getBoolean(R.bool.l)) {
                shareButton.setVisibility(View.GONE);
            }
            StatusBarUtils.adaptStatusBar(root.getContext(), this.root.findViewById(R.id.ado));
            this.root.setBackgroundColor(root.getContext().getResources().getColor(R.color.s7));
            // The bar is visible but fully transparent until scrolling raises its alpha.
            this.root.setAlpha(0);
            this.root.setVisibility(View.VISIBLE);
        }

        void setScrollAlpha(float alpha) {
            // The bar stays transparent until alpha passes 0.68, then grows as a square: at alpha
            // 0.84 it is 0.25, and at alpha 1 it reaches (3.125 × 0.32)² = 1.
            float offset = (float) Math.pow(Math.max(0, 3.125 * (alpha - 0.68)), 2);
            root.setAlpha(offset);
        }

        void setTitle(String title) {
            this.titleText.setText(title);
        }

        TitleBar setShareAction(View.OnClickListener listener) {
            this.shareButton.setOnClickListener(listener);
            return this;
        }

        TitleBar setBackAction(View.OnClickListener listener) {
            this.backButton.setOnClickListener(listener);
            return this;
        }
    }
}
