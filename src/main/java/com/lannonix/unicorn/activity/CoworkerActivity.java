/*
 * Hosts the coworkers feed fragment and lets the user start a new post from a camera photo or from
 * images picked in the gallery. Tapping publish opens an action sheet whose first button goes to
 * the camera and whose second goes to the image picker. Each path returns through its own result
 * handler, which gathers the chosen file paths and opens the publish screen with them. A long
 * press on publish opens that screen through a different builder overload that takes a boolean
 * flag and no image list.
 */
package com.lannonix.unicorn.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import com.baoyz.actionsheet.ActionSheet;
import com.lannonix.unicorn.fragment.CoworkersFragment_;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.imagepicker.ImagePicker;
import com.lannonix.unicorn.imagepicker.bean.ImageItem;
import com.lannonix.unicorn.imagepicker.ui.ImageGridActivity;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.tools.FragmentUtil;
import com.lannonix.unicorn.tools.UILImageLoader;
import com.lannonix.unicorn.uicomponent.R;

import java.util.ArrayList;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.res.StringRes;

@EActivity(resName = "activity_coworkers")
public class CoworkerActivity extends RyBaseActivity {

    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int IMAGE_REQUEST_CODE = 2;
    private static final int VIDEO_REQUEST_CODE = 3;

    @Inject
    RyDirectory mDirectory;
    private String imageUri;

    @StringRes(resName = "vcard_change_head_from_camera")
    String takePhoto;
    @StringRes(resName = "vcard_change_head_from_album")
    String fromAlbum;
    @StringRes(resName = "record_video")
    String recordVideo;

    @AfterViews
    void afterViews() {
        FragmentUtil.addFragment(getSupportFragmentManager(), CoworkersFragment_.builder().build(), R.id
                .coworkers_container);
    }

    void publishDynamic() {
        // Button indexes follow the order given to setOtherButtonTitles: 0 is the camera and 1 is
        // the album; cancel is handled by the sheet itself.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(takePhoto, fromAlbum)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        switch (index) {
                            case 0:
                                startCameraForResult();
                                break;
                            case 1:
                                openImagePicker();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Launches video capture only when both camera and microphone permission are already granted;
     * otherwise this call only requests them and launches nothing.
     */
    private void startRecordVideo() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(RooyeeIntentBuilder.buildVideoCapture(this), VIDEO_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, IMAGE_REQUEST_CODE);
        }
    }

    @OnActivityResult(VIDEO_REQUEST_CODE)
    void onVideoResult(int resultCode, Intent data) {
        // Ignores a cancelled capture or a result with no URI, so the player screen is only opened
        // with a real recording URI.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            CoworkVideoActivity_.intent(this).url(data.getData()).start();
        }
    }

    private void openImagePicker() {
        // Configures the shared picker before opening its grid: at most 9 images, no cropping, and
        // a camera tile inside the grid.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new UILImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(9);
        imagePicker.setOutPutSize(500);

        Intent intent = new Intent(this, ImageGridActivity.class);

        startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }

    @Click(resName = "title_bar_back")
    void clickBack(View view) {
        finish();
    }

    @Click(resName = "publish")
    void clickPublish(View view) {
        publishDynamic();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the flag is already set while the base class creates the
        // activity.
        hasActionBar(false);
        super.onCreate(savedInstanceState);
    }

    @LongClick(resName = "publish")
    void longClickPublish(View view) {
        startActivity(RooyeeIntentBuilder.buildPublishDynamic(this, true));
    }

    private void startCameraForResult() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The request code must match the one in onResultCamera's annotation, or the photo
            // result would not reach that handler.
            ImagePicker.getInstance().takePicture(this, CAMERA_REQUEST_CODE + 1000);
        } else {
            //权限请求
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, IMAGE_REQUEST_CODE);
        }

    }

    /**
     * Adds the new photo to the device gallery, then sends its absolute path as a one-item list to
     * the publish screen. The file comes from the picker singleton, so it must be the same
     * instance that took the picture.
     */
    @OnActivityResult(CAMERA_REQUEST_CODE + 1000)
    void onResultCamera(int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            Log.d("INFO", "onResultCamera: " + resultCode);
            ImagePicker.galleryAddPic(this, ImagePicker.getInstance().getTakeImageFile());

            ArrayList<String> images = new ArrayList<>();
            images.add(ImagePicker.getInstance().getTakeImageFile().getAbsolutePath());
            startActivity(RooyeeIntentBuilder.buildPublishDynamic(this, images));
        }

    }

    @OnActivityResult(IMAGE_REQUEST_CODE)
    void onImageResult(int resultCode, Intent data) {
        // The picker reports success with its own RESULT_CODE_ITEMS rather than RESULT_OK, so
        // other result codes, including a plain cancel, are ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {

            // The selected items come back as a serialized ImageItem list under
            // "extra_result_items"; only each item's path is passed on to the publish screen.
            ArrayList<ImageItem> results =
                    (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            ArrayList<String> images = new ArrayList<>();
            for (ImageItem image : results) {
                images.add(image.path);
            }

            startActivity(RooyeeIntentBuilder.buildPublishDynamic(this, images));

        }

    }

}
