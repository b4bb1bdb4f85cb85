package cn.com.britevel.oa.view.imageselected;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 从媒体库读取本机图片（按时间倒序）及其所在相册
 */
public class AlbumHelper {

    public static class ImageItem implements Parcelable {
        public String imagePath;

        public ImageItem(String imagePath) {
            this.imagePath = imagePath;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(imagePath);
        }

        public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
            @Override
            public ImageItem createFromParcel(Parcel in) {
                return new ImageItem(in.readString());
            }

            @Override
            public ImageItem[] newArray(int size) {
                return new ImageItem[size];
            }
        };
    }

    public static class ImageBucket implements Parcelable {
        public String bucketName;
        public String firstImagePath;
        public int count;
        public ArrayList<ImageItem> imageList = new ArrayList<>();

        public ImageBucket() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(bucketName);
            dest.writeString(firstImagePath);
            dest.writeInt(count);
            dest.writeTypedList(imageList);
        }

        public static final Creator<ImageBucket> CREATOR = new Creator<ImageBucket>() {
            @Override
            public ImageBucket createFromParcel(Parcel in) {
                ImageBucket bucket = new ImageBucket();
                bucket.bucketName = in.readString();
                bucket.firstImagePath = in.readString();
                bucket.count = in.readInt();
                in.readTypedList(bucket.imageList, ImageItem.CREATOR);
                return bucket;
            }

            @Override
            public ImageBucket[] newArray(int size) {
                return new ImageBucket[size];
            }
        };
    }

    private static final String[] PROJECTION = {MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    /** 全部图片，最新的在前 */
    public static ArrayList<ImageItem> getAllImages(Context context) {
        ArrayList<ImageItem> list = new ArrayList<>();
        Cursor cursor = query(context);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new ImageItem(cursor.getString(0)));
            }
            cursor.close();
        }
        return list;
    }

    /** 以相册编号为键的相册，firstImagePath 为相册中最新的图片 */
    public static HashMap<String, ImageBucket> getImagesBucketList(Context context) {
        HashMap<String, ImageBucket> buckets = new HashMap<>();
        Cursor cursor = query(context);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageBucket bucket = buckets.get(cursor.getString(1));
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = cursor.getString(2);
                    bucket.firstImagePath = cursor.getString(0);
                    buckets.put(cursor.getString(1), bucket);
                }
                bucket.imageList.add(new ImageItem(cursor.getString(0)));
                bucket.count++;
            }
            cursor.close();
        }
        return buckets;
    }

    private static Cursor query(Context context) {
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
    }
}
