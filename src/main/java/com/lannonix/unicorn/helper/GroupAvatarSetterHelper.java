/*
 * Lets a user choose a group avatar from the camera or the image picker, turns the image into a
 * small square bitmap and hands it to an AvatarListener. showActionSheet starts one of the two
 * activities, and the host must pass its activity result to onCameraResult or onAlbumResult
 * according to REQUEST_CAMERA or REQUEST_ALBUM. Both paths load the file, centre-crop it in
 * cropAvatarBitmap, shrink it in createBitmapThumbnail and end in notifyListener, which delivers
 * on the UI thread. createDefaultGroupAvatar instead builds an avatar from the group chat off the
 * UI thread.
 */
package com.lannonix.unicorn.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.baoyz.actionsheet.ActionSheet;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.imagepicker.ImagePicker;
import com.lannonix.unicorn.imagepicker.bean.ImageItem;
import com.lannonix.unicorn.imagepicker.ui.ImageGridActivity;
import com.lannonix.unicorn.imagepicker.view.CropImageView;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.tools.AvatarUtil;
import com.lannonix.unicorn.tools.UILImageLoader;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;

import java.util.ArrayList;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class GroupAvatarSetterHelper {

    /**
     * Output file for the camera capture. startCameraForResult sets it and onCameraResult reads it
     * back, so both calls must go to the same instance.
     */
    private Uri mImageUri;

    public final static int REQUEST_CAMERA = 100;

    public final static int REQUEST_ALBUM = 101;

    /**
     * Side length of the centre-cropped square before createBitmapThumbnail scales it again to 120
     * pixels.
     */
    private final static float CROP_SIZE = 200f;

    @Bean
    ApplicationBean mAppBean;
    @Inject
    RyGroupChatManager mGroupChatManager;
    @Inject
    RyVCardManager mVCardManager;
    @Inject
    RyDirectory mDirectory;


    private AvatarListener mListener;

    public interface AvatarListener {
        public void onAvatarCreate(Bitmap bitmap);
    }

    @AfterInject
    void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    public void setAvatarListener(AvatarListener listener) {
        mListener = listener;
    }

    public void showActionSheet(final FragmentActivity activity, final String jid) {
        String camera = activity.getString(R.string.vcard_change_head_from_camera);
        String album = activity.getString(R.string.vcard_change_head_from_album);

        ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(new String[]{camera, album})
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // The index follows the order given to setOtherButtonTitles: 0 is the
                        // camera title and 1 is the album title.
                        switch (index) {
                            case 0:
                                startCameraForResult(activity);
                                break;

                            case 1:
                                startAlbumForResult(activity);
                                break;

                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Only RESULT_OK is handled. Orientation correction runs on the captured file's path before
     * the file is decoded, and the listener may receive null if decoding or cropping fails.
     */
    public void onCameraResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            mAppBean.correctBitmapOrientation(mImageUri.getPath());
            Bitmap bitmap = createBitmapFromUri(mImageUri);

            notifyListener(bitmap);
        }
    }

    /**
     * Accepts only the picker's own result code with non-null data, and uses just the first item
     * of the 'extra_result_items' list.
     */
    public void onAlbumResult(Context context, int resultCode, Intent data) {
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {

            @SuppressWarnings("unchecked")
            ArrayList<ImageItem> images = (ArrayList<ImageItem>)data.getSerializableExtra("extra_result_items");

            if (images != null && !images.isEmpty()) {
                String filePath = images.get(0).path;

                if (!TextUtils.isEmpty(filePath)) {
                    // The picker returns a plain path, so it is wrapped in a file URI;
                    // createBitmapFromUri reads only the path part of that URI.
                    Uri fileUri = Uri.parse("file:///" + filePath);

                    Bitmap bitmap = createBitmapFromUri(fileUri);

                    notifyListener(bitmap);
                }
            }
        }
    }

    private void startCameraForResult(Activity activity) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The temp file is created on the first capture, and later captures target the same file.
        if (mImageUri == null) {
            mImageUri = Uri.parse("file:///" + mDirectory.newTempFile());
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void startAlbumForResult(Activity activity) {
        // Configures the instance from ImagePicker.getInstance() before ImageGridActivity is
        // launched. The settings are single selection, a saved rectangular crop at output size
        // 120, no camera tile and no original-size option.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new UILImageLoader());
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setOutPutSize(120);
        imagePicker.setShowOrigin(false);
        imagePicker.setMultiMode(false);

        Intent intent = new Intent(activity, ImageGridActivity.class);
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Calls that share this serial key run one after another. Nothing is delivered when no group
     * chat exists for the jid.
     */
    @Background(serial = "CreateGroupAvatar")
    void createDefaultGroupAvatar(String jid) {
        RyGroupChat groupChat = mGroupChatManager.getGroupChat(jid);

        if (groupChat != null) {
            Bitmap bitmap = AvatarUtil.createWith(groupChat);

            notifyListener(bitmap);
        }
    }

    Bitmap createBitmapFromUri(Uri uri) {
        Bitmap bitmap = mAppBean.getImageLoader().loadImageSync("file:///" + uri.getPath());

        return cropAvatarBitmap(bitmap);
    }

    Bitmap cropAvatarBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int wh = w > h ? h : w;// 裁切后所取的正方形区域边长

        // Centre-crops to the shorter side. For example, 400x300 gives wh 300, retX 50, retY 0 and
        // scale 200/300, so the middle 300x300 becomes about 200x200.
        int retX = w > h ? (w - h) / 2 : 0;
        int retY = w > h ? 0 : (h - w) / 2;

        int startX = retX;
        int startY = retY;

        float scale = CROP_SIZE / wh;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        Bitmap newBM = null;
        // An OutOfMemoryError while building the scaled copy is caught, and null is returned
        // instead of a thumbnail.
        try {
            newBM = Bitmap.createBitmap(bitmap, startX, startY, wh, wh, matrix, false);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return newBM == null ? null : createBitmapThumbnail(newBM);
    }

    /**
     * 将图片缩放为 120x120 像素的缩略图
     *
     * @param bitMap 源图片
     * @return 缩放后的图片
     */
    public Bitmap createBitmapThumbnail(Bitmap bitMap) {

        int width = bitMap.getWidth();
        int height = bitMap.getHeight();

        // 设置想要的大小
        int newWidth = 120;
        int newHeight = 120;

        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Each axis is scaled to 120 on its own, so a non-square input is stretched. A 200x200
        // square from cropAvatarBitmap gets 0.6 on both axes.
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        bitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);

        return bitMap;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void notifyListener(Bitmap bitmap) {
        if (mListener != null) {
            mListener.onAvatarCreate(bitmap);
        }
    }
}
