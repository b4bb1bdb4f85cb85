/*
 * Event object carrying an optional Bitmap and a delay flag. The no-argument constructor leaves
 * the bitmap null, and isDelay stays false until setDelay is called.
 */
package cn.com.britevel.oa.module.mine.event;

import android.graphics.Bitmap;

public class RefreshUserPhotoEvent {
    Bitmap mBitmap;
    boolean isDelay;

    public RefreshUserPhotoEvent() {
    }

    public RefreshUserPhotoEvent(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean isDelay() {
        return isDelay;
    }

    public void setDelay(boolean delay) {
        isDelay = delay;
    }
}
