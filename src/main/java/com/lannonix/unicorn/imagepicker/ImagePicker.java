/*
 * Holds the picker settings in one lazily created shared instance that the picker screens read,
 * and starts the camera for a new photo. Defaults are multi-select up to 9 images, crop on, camera
 * shown, rectangle crop style and output size 800. takePicture records its target file in
 * takeImageFile, which the caller reads back after the camera result, so the field refers only to
 * the latest call.
 */
package com.lannonix.unicorn.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lannonix.unicorn.imagepicker.loader.ImageLoader;
import com.lannonix.unicorn.imagepicker.view.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Settings shared by the picker screens (one instance for the app; callers set them before each
 * start of ImageGridActivity), and taking a picture with the camera.
 * The grid returns RESULT_CODE_ITEMS with the picked ImageItems under EXTRA_RESULT_ITEMS.
 */
public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";

    /**
     * Created on the first getInstance call and reused afterwards, so settings persist across
     * screens until they are changed.
     */
    private static ImagePicker sInstance;

    private ImageLoader imageLoader;
    private boolean multiMode = true;
    private int selectLimit = 9;
    private boolean crop = true;
    private boolean showCamera = true;
    private boolean saveRectangle;
    private boolean showOrigin;
    private int outPutSize = 800;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    /**
     * Set by takePicture before the camera starts and kept until the next call; null before the
     * first call.
     */
    private File takeImageFile;

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static ImagePicker getInstance() {
        if (sInstance == null) {
            synchronized (ImagePicker.class) {
                if (sInstance == null) {
                    sInstance = new ImagePicker();
                }
            }
        }
        return sInstance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isSaveRectangle() {
        return saveRectangle;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public void setShowOrigin(boolean showOrigin) {
        this.showOrigin = showOrigin;
    }

    public int getOutPutSize() {
        return outPutSize;
    }

    public void setOutPutSize(int outPutSize) {
        this.outPutSize = outPutSize;
    }

    public CropImageView.Style getStyle() {
        return style;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public File getTakeImageFile() {
        return takeImageFile;
    }

    /**
     * Starts the camera writing a new JPEG under the pictures directory; getTakeImageFile() names
     * it afterwards. From Android 7 the camera gets the file as a FileProvider content URI.
     */
    public void takePicture(Activity activity, int requestCode) {
        // Prefers the public DCIM directory and falls back to the app's own external pictures
        // directory when that is null; the photo goes into a Camera subfolder of whichever is
        // chosen.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dir == null) {
            dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        dir = new File(dir, "Camera");
        dir.mkdirs();
        // Names follow IMG_yyyyMMdd_HHmmss.jpg, so two photos taken within the same second get the
        // same file name.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        takeImageFile = new File(dir, "IMG_" + name + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", takeImageFile)
                : Uri.fromFile(takeImageFile));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Asks the media scanner to add the file, so it shows in the gallery.
     */
    public static void galleryAddPic(Context context, File file) {
        // Sends the scan request as a broadcast, so this returns at once and the gallery updates
        // later.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(mediaScanIntent);
    }
}
