package cn.com.britevel.oa.view.imageselected;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.Utils;

/**
 * 选图流程：底部对话框选“相册”或“拍照”，相册多选（上限 max）或单选，拍照后可裁剪；
 * 相机与裁剪页面登记为不触发手势验证的外部页面；宿主 Activity 须把 onActivityResult、onRequestPermissionsResult、onSaveInstanceState、
 * onRestoreInstanceState 转给本类，结果以图片路径列表回调 SelectImagesListenter。
 */
public class ImageSelectedHandler {

    public interface SelectImagesListenter {
        void onSelectedImageResult(ArrayList<String> pathList);
    }

    private static final int REQUEST_ALBUM = 0x3A01;
    private static final int REQUEST_CAMERA = 0x3A02;
    private static final int REQUEST_CROP = 0x3A03;
    private static final int REQUEST_PERMISSION = 0x3A04;

    private final Activity activity;
    private final SelectImagesListenter listener;
    private ArrayList<String> selected;
    private int max = 1;
    private boolean crop;
    /** 等待权限的选项：0 相册，1 拍照 */
    private int pendingChoice = -1;
    private ImageSelectedDialog dialog;
    /** 裁剪结果的保存路径 */
    private String cropTarget;

    public ImageSelectedHandler(Activity activity, SelectImagesListenter listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * @param selectedList 已选图片（可为 null）
     * @param max          最多可选张数
     */
    public void showDialog(ArrayList<String> selectedList, int max) {
        this.selected = selectedList == null ? new ArrayList<String>() : selectedList;
        this.max = max;
        this.crop = false;
        show();
    }

    /** 选一张图片并裁剪为正方形 */
    public void showCropDialog() {
        this.selected = new ArrayList<>();
        this.max = 1;
        this.crop = true;
        show();
    }

    private void show() {
        dialog = new ImageSelectedDialog(activity, new ImageSelectedDialog.Listener() {
            @Override
            public void onClick(int position) {
                dialog.dismiss();
                if (position == 0 || position == 1) {
                    choose(position);
                }
            }
        });
        dialog.show();
    }

    private void choose(int choice) {
        String permission = choice == 0 ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.CAMERA;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            pendingChoice = choice;
            ActivityCompat.requestPermissions(activity, new String[]{permission, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            return;
        }
        if (choice == 0) {
            Intent intent = new Intent(activity, max == 1 ? RadioAlbumActivity.class : MultiAlbumActivity.class);
            intent.putStringArrayListExtra("param0", selected);
            intent.putExtra("param1", max);
            activity.startActivityForResult(intent, REQUEST_ALBUM);
        } else {
            File file = new File(MangoC.CAMERATEMPPATH);
            file.getParentFile().mkdirs();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            MangoU.registerLifeCycleExceptActivity(Utils.AppUtils.getLaunchActivityName(intent));
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION && pendingChoice >= 0) {
            int choice = pendingChoice;
            pendingChoice = -1;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choose(choice);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ALBUM:
                ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra("param0");
                if (crop && paths != null && !paths.isEmpty()) {
                    startCrop(paths.get(0), MangoC.PHOTOSCROPIMGPATH);
                } else {
                    deliver(paths);
                }
                break;
            case REQUEST_CAMERA:
                if (crop) {
                    startCrop(MangoC.CAMERATEMPPATH, MangoC.CAMERACROPIMGPATH);
                } else {
                    deliver(single(MangoC.CAMERATEMPPATH));
                }
                break;
            case REQUEST_CROP:
                deliver(single(cropTarget));
                break;
        }
    }

    private void startCrop(String source, String target) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(source)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(target)));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            deliver(single(source));
            return;
        }
        cropTarget = target;
        MangoU.registerLifeCycleExceptActivity(Utils.AppUtils.getLaunchActivityName(intent));
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    private ArrayList<String> single(String path) {
        ArrayList<String> list = new ArrayList<>();
        if (path != null) {
            list.add(path);
        }
        return list;
    }

    private void deliver(ArrayList<String> paths) {
        if (listener != null) {
            listener.onSelectedImageResult(paths);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("image_selected_crop", crop);
        outState.putInt("image_selected_max", max);
        outState.putString("image_selected_crop_target", cropTarget);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            crop = savedInstanceState.getBoolean("image_selected_crop");
            max = savedInstanceState.getInt("image_selected_max", 1);
            cropTarget = savedInstanceState.getString("image_selected_crop_target");
        }
    }
}
