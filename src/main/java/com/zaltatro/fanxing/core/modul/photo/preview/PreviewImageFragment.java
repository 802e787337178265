/*
 * Shows a swipeable full-screen preview of images and lets the user select images, toggle the
 * original-size option, or delete the current image; every exit sets result 22. Arguments set the
 * selection cap, confirm label, delete mode and preview-only mode. The shared PreviewSelection
 * singleton supplies pick mode, the raw-button flag and the selected list. The show methods write
 * into the bound views, so views are bound before the presenter starts. A successful delete
 * removes the page locally and posts the removed id and an offset of -1 over EventBus.
 */
package com.zaltatro.fanxing.core.modul.photo.preview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.model.Identifier;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.model.Offset;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.photo.preview.selection.ImageSizeUtils;
import com.zaltatro.fanxing.core.modul.photo.preview.selection.PreviewSelection;
import com.zaltatro.fanxing.core.modul.photo.preview.mvp.PhotoPreviewView;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.init.Initable;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PreviewImageFragment extends DelegateFragment implements View.OnClickListener, PhotoPreviewView {

	private static final String TAG = PreviewImageFragment.class.getSimpleName();
	private View selectRoot;
	private TextView titleText, indexText;
	private View doneContainer, selectArea, bottomBar, deleteButton;
	private TextView doneText;
	private ImageView selectIcon;
	private TextView hintText;

	private PreviewViewPager viewPager;
	private boolean deleteMode = false;
    private boolean pickMode = false;
	private int maxCount;
	private String confirmText;
	private PhotoPreviewPresenter presenter;
    PreviewImagesAdapter adapter;
    private boolean previewOnly = false;
    private Dialog deleteDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 9 when the argument is absent.
		maxCount = getArguments().getInt("max_selected_image_count", 9);
		confirmText = getArguments().getString("confirm_text");
		//删除模式
		deleteMode = getArguments().getBoolean("delete_mode");

		// An empty or missing confirm text falls back to the send label.
		if (TextUtils.isEmpty(confirmText)) {
			confirmText = "发送";
		}
        // Read once at creation; a lock taken later does not change this screen.
        pickMode = PreviewSelection.getInstance().isSelectionLocked();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bs, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must run before initTitleBar and bindViews, which hide the select badge and bottom bar
		// when preview-only is set.
		readPreviewOnly();
		initTitleBar();
		bindViews();
		bindListeners();
		// Created after the views and listeners, since the show callbacks and the page listener
		// use both.
		presenter = new PhotoPreviewPresenter(this);
		presenter.setMaxSelectedCount(maxCount);
		presenter.start(getArguments());
	}

	private void readPreviewOnly() {
		previewOnly = getArguments().getBoolean("preview_only");
	}

	@Override
	public void onDestroyView() {
		// Stops presenter subscriptions before the views are torn down.
		presenter.unsubscribeAll();
		super.onDestroyView();
	}

	private void bindViews() {
		viewPager = (PreviewViewPager) findView(getView(), R.id.nc);
		doneContainer = findView(getView(), R.id.nj);
		doneText = (TextView) findView(getView(), R.id.nk);
		// Outside pick mode, showSelectedCount later overwrites this label with the done text and
		// count.
		doneText.setText(confirmText);
		selectArea = findView(getView(), R.id.ng);
		bottomBar = findView(getView(), R.id.nf);
		deleteButton = findView(getView(), R.id.nd);
		selectIcon = (ImageView) findView(getView(), R.id.nh);
		hintText = (TextView) findView(getView(), R.id.ni);

        if (PreviewSelection.getInstance().isRawButtonHidden()) {
            selectArea.setVisibility(View.GONE);
        } else {
            selectArea.setVisibility(View.VISIBLE);
        }
        if (previewOnly) {
            ViewUtils.hide(bottomBar);
        }
    }

	private void bindListeners() {
		// selectRoot is bound in initTitleBar, so that method has to run first.
		selectRoot.setOnClickListener(selectClickListener);
		viewPager.setOnPageChangeListener(pageChangeListener);
        findView(getView(), R.id.ne).setOnClickListener(this);
		doneContainer.setOnClickListener(this);
		doneText.setOnClickListener(this);
		selectArea.setOnClickListener(this);
	}

	private void initTitleBar() {
		attachTitleDelegate(getView());
		titleText = (TextView) findView(getView(), R.id.nl);
		indexText = (TextView) findView(getView(), R.id.nn);
		selectRoot = findView(getView(), R.id.nm);
        if (previewOnly) {
            ViewUtils.hide(selectRoot);
        }
    }

	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public void showLoading() {

	}

	@Override
	public void showImageTooLargeWarning() {
		ImageSizeUtils.showTooLargeToast(getActivity());
	}

	@Override
	public void showImages(List<ImageEntry> entries, int initPosition) {
        adapter = new PreviewImagesAdapter(getActivity(), entries);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(initPosition);
		// The adapter field is assigned first because the listener reads it. The call is made by
		// hand because setCurrentItem skips onPageSelected when the index does not change, as with
		// 0 on a fresh adapter; this keeps the delete button and page info in sync.
		pageChangeListener.onPageSelected(initPosition);
	}

	@Override
	public void showPageText(String info) {
		titleText.setText(info);
	}

	@Override
	public void showImage(ImageEntry image) {
		// indexOf gives -1 for an unselected image, so +1 yields 0 and a blank badge; the third
		// selected image shows 3.
		int selectIndex = PreviewSelection.getInstance().getSelectedImages().indexOf(image) + 1;
		indexText.setText(selectIndex > 0 ? selectIndex + "" : "");
		selectRoot.setSelected(image.isSelected);
	}

	@Override
	public void showSelectedCount(int count) {
        // Pick mode hides the selector and keeps done clickable. Otherwise done is clickable only
        // with one or more selections; for example, count 2 shows the done label followed by (2).
        if (pickMode) {
            selectRoot.setVisibility(View.GONE);
            doneContainer.setClickable(true);
            doneText.setClickable(true);
        } else {
            doneContainer.setClickable(count > 0);
            doneText.setClickable(count > 0);
            if (count <= 0) {
                doneText.setText("完成");
            } else {
                doneText.setText(String.format("完成(%d)", count));
            }
        }
    }

	@Override
	public void showOriginalChecked(boolean checked) {
		selectIcon.setSelected(checked);
	}

	@Override
	public void showOriginalLabel(String info) {
		hintText.setText(info);
	}

	private View.OnClickListener selectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final boolean select = !selectRoot.isSelected();
			// Only adding is capped. With maxCount 9 and 9 selected, a tenth is refused with a
			// toast, but deselecting always goes through.
			if (select && PreviewSelection.getInstance().getSelectedImages().size() >= maxCount) {
				ToastUtils.showShort(String.format("最多可选择%d张", maxCount));
			} else {
				presenter.toggleSelection(select);
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // getEntry returns null past the end; in that case the delete button and page info
            // stay as they were.
            ImageEntry entry = adapter.getEntry(position);
            if (entry != null) {
                // Delete shows only in delete mode and only for entries with a positive id.
                deleteButton.setVisibility(deleteMode && entry.id > 0 ? View.VISIBLE : View.GONE);
                presenter.showPage(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

	@Override
	public void onClick(View v) {
		// In pick mode, done first selects the current image if needed. Both paths finish with
		// result 22 and an empty intent.
		if (v.getId() == R.id.nk || v.getId() == R.id.nj) {
			if (pickMode) {
				finishWithSelection();
			} else {
				finishWithoutSelection();
			}
		} else if (v.getId() == R.id.ng) {
			presenter.setOriginalChecked(!selectIcon.isSelected());
			presenter.toggleSelection(selectIcon.isSelected());
		} else if (v.getId() == R.id.ne) {
			deleteCurrentImage();
		}
	}

	private void deleteCurrentImage() {
		// The dialog is created on first use and reused afterwards. Later taps return early while
		// it shows or when no pages are left.
		if(deleteDialog == null){
			deleteDialog = DialogUtils.showTipsDialog(getContext(), "正在删除照片", false);
			deleteDialog.setCanceledOnTouchOutside(false);
		}else if(deleteDialog.isShowing() || adapter.getCount() == 0)
			return;

		deleteDialog.show();
		// Index and entry are captured before the request, so the callback removes the page that
		// was current at tap time even if the user swipes meanwhile.
		final int index = viewPager.getCurrentItem();
		final ImageEntry imageEntry = adapter.getEntry(viewPager.getCurrentItem());
		if(imageEntry != null) {
			final int deleteId = imageEntry.id;
			presenter.loadComments(deleteId, new HttpProtocol.EmptyResultCallback<Initable>() {

				@Override
				public void onNetworkError() {
					deleteDialog.dismiss();
					ToastUtils.showShort("删除失败");
				}

				@Override
				public void onFail(Integer errorCode, String errorMessage) {
					deleteDialog.dismiss();
					ToastUtils.showShort("删除失败");
				}

				@Override
				public void onNoData() {
					deleteDialog.dismiss();
					ImageEntry entry = adapter.removeEntry(index);
					if(entry != null) {
						// Removing the only remaining image closes the activity. Otherwise the
						// same index is shown, or the one before it if the last page was removed:
						// deleting page 4 of 4 shows page 3.
						if (adapter.getCount() == 0) {
							getActivity().finish();
						} else if (index < adapter.getCount()) {
							presenter.showPage(index);
							// Works together with the adapter's POSITION_NONE, which makes the
							// pager rebuild all pages so the removed one disappears.
							adapter.notifyDataSetChanged();
						} else {
							presenter.showPage(index - 1);
							adapter.notifyDataSetChanged();
						}
						// Listeners receive the removed id, then an offset of -1.
						EventBus.getDefault().post(new Identifier(entry.id));
						EventBus.getDefault().post(new Offset(-1));
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Posted on every destroy, whether or not anything was selected or deleted.
		EventBus.getDefault().post(new UserEvent(15, ""));
	}

	private void finishWithSelection() {
		// Makes sure the image on screen is part of the selection before finishing.
		if (!selectRoot.isSelected()) {
			presenter.toggleSelection(true);
		}
		Intent data = new Intent();
        getActivity().setResult(22, data);
		getActivity().finish();
	}

	private void finishWithoutSelection() {
		Intent data = new Intent();
		getActivity().setResult(22, data);
		getActivity().finish();
	}
}
