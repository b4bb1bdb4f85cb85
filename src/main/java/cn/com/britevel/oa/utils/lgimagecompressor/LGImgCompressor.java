/*
 * Shrinks one image file and writes it as a JPEG into a given directory, in three stages. It first
 * subsamples by a power of two while decoding, then scales exactly to fit the bounds, then lowers
 * JPEG quality step by step until the bytes fit the limit. The outcome is a CompressResult whose
 * status stays failed unless the file was written.
 */
package cn.com.britevel.oa.utils.lgimagecompressor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

/**
 * 图片压缩：先按最大宽高缩小，再降低 JPEG 质量直到不超过最大文件大小
 */
public class LGImgCompressor {

    public static class CompressResult implements Serializable {
        public static final int STATUS_OK = 0;
        public static final int STATUS_FAIL = 1;
        /**
         * Starts as failed, so an early return or a caught exception yields a failure result with
         * no path.
         */
        private int status = STATUS_FAIL;
        private String outPath;

        public int getStatus() {
            return status;
        }

        public String getOutPath() {
            return outPath;
        }
    }

    /**
     * @param maxFileSize 最大文件大小（KB）
     * @param outDir      压缩结果所在目录
     */
    public static CompressResult compress(String srcPath, int outWidth, int outHeight, int maxFileSize, File outDir) {
        CompressResult result = new CompressResult();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);
            int sample = 1;
            // Doubles the sample while a further halving still covers both bounds. For example, a
            // 4000x3000 source with bounds 800x600 gives 2 (2000x1500), then 4 (1000x750), and
            // stops because 4000/8 = 500 < 800.
            while (options.outWidth / (sample * 2) >= outWidth && options.outHeight / (sample * 2) >= outHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
            if (bitmap == null) {
                return result;
            }
            // Capped at 1, so smaller images are never enlarged; 1000x750 into 800x600 gives 0.8,
            // or 800x600.
            float scale = Math.min(1f, Math.min((float) outWidth / bitmap.getWidth(), (float) outHeight / bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int quality = 90;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            // Quality goes 90, 80, … down to 10 at most; if quality 10 is still too large, the
            // file is written over the limit anyway.
            while (bos.size() > maxFileSize * 1024 && quality > 10) {
                quality -= 10;
                bos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            }
            outDir.mkdirs();
            // The name keeps the source file name and appends ".jpg", so "a.png" becomes
            // "<millis>_a.png.jpg".
            File out = new File(outDir, System.currentTimeMillis() + "_" + new File(srcPath).getName() + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bos.writeTo(fos);
            } finally {
                fos.close();
            }
            result.outPath = out.getAbsolutePath();
            result.status = CompressResult.STATUS_OK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
