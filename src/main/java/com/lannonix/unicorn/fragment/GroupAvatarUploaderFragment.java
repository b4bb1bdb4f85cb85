/*
 * Runs the group-creation step that lets the user pick an avatar, either by taking a photo or by
 * choosing an image, then crop it square and preview it as a circle. Tapping upload opens an
 * action sheet that starts the camera or the picker. Both results go to crop, which launches a
 * crop activity writing into a new temp file. onCropResult adopts that file as mAvatarUri and
 * shows it, and notifyNextClick hands the Uri on. The three Uris are kept in the saved state
 * because the fragment may be recreated while the external activity is in front.
 */
package com.lannonix.unicorn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lannonix.unicorn.activity.RyBaseActivity;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.image_loader.bitmap_processor.CircularBitmapProcessor;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.tools.AppUtils;
import com.lannonix.unicorn.uicomponent.R;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@OptionsMenu(resName = "group_creator")
@EFragment(resName = "fragment_group_creator_avatar_editor")
public class GroupAvatarUploaderFragment extends GroupCreatorFragment {
	private static final int REQUEST_AVATAR_CAMERA = 0;
	private static final int REQUEST_AVATAR_ALBUM = 1;
	private static final int REQUEST_AVATAR_CROP = 10;

	/**
	 * The crop output size in pixels is 120 by 120, and crop pairs it with a 1:1 aspect ratio.
	 */
	private static final int CROP_WIDTH = 120;
	private static final int CROP_HEIGHT = 120;

	@ViewById(resName = "img_avatar")
	ImageView mImgAvatar;

	@Inject
	RyDirectory mDirectory;

	@Bean
	ApplicationBean mAppBean;
	
	/**
	 * mCameraUri is where the camera writes, mCropUri is where the cropper writes, and mAvatarUri
	 * is set only after a crop returns RESULT_OK.
	 */
	Uri mCameraUri;
	Uri mCropUri;
	Uri mAvatarUri;
	
	@AfterViews
	void afterViews() {
		// The hosting activity must be a RyBaseActivity, or this cast throws.
		RyBaseActivity activity = (RyBaseActivity)getActivity();
		activity.getCustomActionBar()
				.setTitle(getString(R.string.label_group_avatar_uploader));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// These keys must match the ones read in onViewStateRestored.
		outState.putParcelable("CameraUri", mCameraUri);
		outState.putParcelable("CropUri", mCropUri);
		outState.putParcelable("AvatarUri", mAvatarUri);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		
		// The Bundle is null on first creation, and in that case the current Uris and preview are
		// left as they are.
		if (null != savedInstanceState) {
			mCameraUri = savedInstanceState.getParcelable("CameraUri");
			mCropUri = savedInstanceState.getParcelable("CropUri");
			mAvatarUri = savedInstanceState.getParcelable("AvatarUri");
			mImgAvatar.setImageURI(mAvatarUri);
		}
	}
	
	@Override
	public void notifyNextClick() {
		if (null != mOnNextListener) {
			Bundle extras = new Bundle();
			// Avatar holds whatever mAvatarUri is at this point, which is null if no crop has
			// succeeded.
			extras.putParcelable("Avatar", mAvatarUri);
			mOnNextListener.onNext(GroupAvatarUploaderFragment.class, extras);
		}
	}
	
	@OnActivityResult(REQUEST_AVATAR_CAMERA)
	void onCameraResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (null != mCameraUri) {
				// The photo file at mCameraUri's path goes through correctBitmapOrientation before
				// the cropper reads it.
				mAppBean.correctBitmapOrientation(mCameraUri.getPath());
				crop(mCameraUri, CROP_WIDTH, CROP_HEIGHT);
			}
		}
	}
	
	@OnActivityResult(REQUEST_AVATAR_ALBUM)
	void onAlbumResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (null != data) {
				Uri uri = data.getData();
				// The picked Uri is turned into a file path; when the path is empty, no crop
				// starts and the avatar stays unchanged.
				String filePath = AppUtils.getPath(getActivity().getApplicationContext(), uri);
				if (!TextUtils.isEmpty(filePath)) {
					uri = Uri.parse("file:///" + filePath);
					crop(uri, CROP_WIDTH, CROP_HEIGHT);
				}
			}
		}
	}
	
	@OnActivityResult(REQUEST_AVATAR_CROP)
	void onCropResult(int resultCode,Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (null != mCropUri) {
				mAvatarUri = mCropUri;
				// Memory and disk caching are off, so each crop's temp file is decoded fresh, and
				// CircularBitmapProcessor shapes the preview.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.postProcessor(new CircularBitmapProcessor())
				.build();
				// loadImageSync blocks this thread until decoding ends, and a null result falls
				// back to the placeholder drawable.
				Bitmap bitmap = mAppBean.getImageLoader().loadImageSync("file:///" + mAvatarUri.getPath(), options);
				if (null == bitmap) {
					mImgAvatar.setImageResource(R.drawable.group_avatar_placeholder);
				} else {
					mImgAvatar.setImageBitmap(bitmap);
				}
			}
		}
	}
	
	@Click(resName = "btn_upload")
	void onUploadClick() {
		String cameraTitle = getString(R.string.vcard_change_head_from_camera);
		String albumTitle = getString(R.string.vcard_change_head_from_album);
		ActionSheet.createBuilder(getActivity(), getChildFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(new String[] { cameraTitle, albumTitle })
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						// The index follows the order of the titles array, so 0 is the camera and
						// 1 is the album.
						switch (index) {
						case 0:
							startCameraForResult();
							break;

						case 1:
							startAlbumForResult();
							break;

						default:
							break;
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {
					}
				}).show();
	}
	
	private void startCameraForResult() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// Each capture gets a new temp file, and its Uri is kept in a field because the camera is
		// told to write to EXTRA_OUTPUT, and onCameraResult reads the photo from that field, not
		// from the result Intent.
		mCameraUri = Uri.parse("file:///" + mDirectory.newTempFile());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
		startActivityForResult(intent, REQUEST_AVATAR_CAMERA);
	}

	private void startAlbumForResult() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_AVATAR_ALBUM);
	}

	private void crop(Uri uri, int outputX, int outputY) {
		// mCropUri is set before launching, so onCropResult knows which new temp file holds the
		// output.
		mCropUri = Uri.parse("file:///" + mDirectory.newTempFile());
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// With return-data false, the cropped image is expected in the file at mCropUri, not in
		// the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, REQUEST_AVATAR_CROP);
	}
}
