/*
 * Shows a swipeable full-screen preview of the gallery items passed in as an extra, lets the user
 * tick each image and toggle an "original" flag, and hands the ticked file paths back to the
 * caller. afterViews wires the pager, the two check boxes and the action-bar left button, and each
 * page change or tick ends in refreshView, which redraws the size label, the "n/total" title and
 * the options menu. The tick state lives on the GalleryInfo objects in datas, which the adapter,
 * the counters and the result builders all read. Each tick also posts a GalleryEvent on the
 * default EventBus. The send menu item and the left button both return the selected paths and the
 * original flag, with RESULT_OK and RESULT_CANCELED respectively.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.CustomActionBar;
import com.lannonix.unicorn.model.GalleryInfo;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.HackyViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import uk.co.senab.photoview.PhotoView;

@EActivity(resName = "activity_image_selector")
@OptionsMenu(resName = "gallary")
public class ImageSelectorActivity extends RyBaseActivity {
	
	@Extra("gallery")
    ArrayList<GalleryInfo> datas;
	@Extra("original")
	boolean isOriginal;
	@ViewById(resName = "view_pager")
	HackyViewPager viewPager;
	@ViewById(resName = "select_check")
	CheckBox select_check;
	@ViewById(resName = "original_check")
	CheckBox original_check;
	@Extra("show_original_box")
	boolean showOriginalBox;

	@StringRes(resName = "preview")
	String preview;
	@StringRes(resName = "gallery_select")
	String gallery_select;
	@StringRes(resName = "imageselector_original")
	String original;

	private PhotoPageAdapter adapter;
	@Bean
	ApplicationBean applicationBean;

	
	@AfterViews
	void afterViews() {
		// A missing or empty list closes the screen at once, since the steps below index datas by
		// the current page and would throw.
		if (datas == null || datas.size() == 0) {
			finish();
			return;
		}
		// Hiding the box does not stop it being read for the result, where it still carries the
		// isOriginal value from the extra.
		if (!showOriginalBox) {
			original_check.setVisibility(View.GONE);
		}
		getCustomActionBar().setActionBarListener(
				new CustomActionBar.ActionBarClickListener() {
					@Override
					public void leftClick() {
						Intent intent = new Intent();
						// Backing out still returns the current selection, only marked
						// RESULT_CANCELED, so the caller can keep its ticks in step.
						intent.putExtra("files", getPathSelect());
						intent.putExtra("original", original_check.isChecked());
						setResult(Activity.RESULT_CANCELED, intent);
						finish();
					}
				});

		adapter = new PhotoPageAdapter();
		viewPager.setAdapter(adapter);
		// Set before the listener below is attached, so showing the first page posts no
		// GalleryEvent.
		select_check.setChecked(datas.get(viewPager.getCurrentItem()).isCheck());

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				select_check.setChecked(datas.get(position).isCheck());
				refreshView();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		select_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean isChecked) {
						// The tick is stored on the shared GalleryInfo of the page now shown, so
						// the count, the size sum and the returned paths all see it.
						GalleryInfo info = datas.get(viewPager
								.getCurrentItem());
						info.setCheck(isChecked);
						refreshView();
						RyEvent.GalleryEvent event = new RyEvent.GalleryEvent(info);
						EventBus.getDefault().post(event);
						
					}
				});
		original_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean isChecked) {
						// Only the field changes here; refreshView writes isOriginal back onto the
						// box, so the flag survives each redraw.
						isOriginal = isChecked;
					}
				});

		refreshView();
	}
	/**
	 * With REUSE the body runs straight away when already on the UI thread and is posted to it
	 * otherwise.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void refreshView() {
		adapter.notifyDataSetChanged();
		// Sums the sizes of ticked items only, e.g. two ticked files of 1,000,000 and 500,000
		// bytes give 1,500,000, formatted into the original label.
		int allSize = 0;
		for (GalleryInfo item : datas) {
			if (item.isCheck()) {
				allSize += item.getSize();
			}
		}
		original_check.setText(String.format(original,
				Formatter.formatFileSize(this, allSize)));
		original_check.setChecked(isOriginal);
		// The page index is zero-based, so index 2 of 5 items shows "3/5".
		getCustomActionBar().setTitle(
				(viewPager.getCurrentItem() + 1) + "/" + datas.size());
		// Rebuilds the menu so onCreateOptionsMenu recounts the ticks.
		getCustomActionBar().invalidateOptionsMenu();

	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The send item is hidden while nothing is ticked; otherwise its title gets the count and
		// the total, e.g. 2 and 5.
		int sum = getCountSelect();
		MenuItem menuitem = menu.findItem(R.id.action_select);
		menuitem.setVisible(sum > 0);
		menuitem.setTitle(String.format(gallery_select, sum, datas.size()));

		return super.onCreateOptionsMenu(menu);
	}

	private int getCountSelect() {
		int result = 0;
		for (GalleryInfo item : datas) {
			if (item.isCheck()) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Paths come out in datas order, not in the order they were ticked.
	 */
	private ArrayList<String> getPathSelect() {
		ArrayList<String> result = new ArrayList<String>();
		for (GalleryInfo item : datas) {
			if (item.isCheck()) {
				result.add(item.getData());
			}
		}

		return result;
	}

	@OptionsItem(resName = "action_select")
	void clickSend() {
		Intent intent = new Intent();
		intent.putExtra("files", getPathSelect());
		intent.putExtra("original", original_check.isChecked());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Unlike the left button, this returns no intent and so no selection.
	 */
	void cancel() {
		setResult(Activity.RESULT_CANCELED, null);
		finish();
	}

	/**
	 * One PhotoView per page, made when the pager asks for it and removed when the page leaves the
	 * pager's kept range.
	 */
	private class PhotoPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}
		
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			container.addView(photoView,
					ViewPager.LayoutParams.MATCH_PARENT,
					ViewPager.LayoutParams.MATCH_PARENT);
			showImageView(photoView, datas.get(position).getData());
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Resets zoom before the view is dropped.
			if (object instanceof PhotoView) {
				((PhotoView) object).setScale(1);
			}
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own view, which instantiateItem returns.
			return view == object;
		}
	}

	
	void showImageView(final PhotoView photoView, String url) {

		DisplayImageOptions.Builder build = new DisplayImageOptions.Builder();
		build.showImageOnLoading(R.drawable.chat_image_downloading);
		build.showImageForEmptyUri(R.drawable.chat_image_download_failed);
		build.showImageOnFail(R.drawable.chat_image_download_failed);
		build.cacheInMemory(false);
		build.cacheOnDisk(false);
		build.imageScaleType(ImageScaleType.EXACTLY);
		build.bitmapConfig(Bitmap.Config.RGB_565);

		applicationBean.getImageLoader().displayImage("file://" + url,
				photoView, build.build(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}
}
