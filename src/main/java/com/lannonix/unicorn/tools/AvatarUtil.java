/*
 * Builds square avatar bitmaps of BITMAP_SIZE pixels in two forms. A letter avatar shows one white
 * initial on a colored square or circle. A group avatar places up to MAX_ELEMENT_COUNT member
 * pictures on a white square. Letter avatars are kept in a static soft-reference cache keyed by
 * initial and shape. The group path loads each member's vCard image synchronously through
 * ImageLoader, rounds it, and hands the list to createWith(List), which draws each picture into a
 * rectangle from layoutElement.
 */
package com.lannonix.unicorn.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussion;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import me.xuender.unidecode.Unidecode;

public class AvatarUtil {
    public final static int BITMAP_SIZE = 300;
    public final static int TEXT_SIZE = 160;
    /**
     * Mutable static upper bound on pictures per group avatar; layoutElement has rectangles only
     * for 1 to 5 pictures, so raising it above 5 makes the group path throw
     * UnsupportedOperationException.
     */
    public static int MAX_ELEMENT_COUNT = 5;
    public static float STROKE_WIDTH = 4.0f;
    /**
     * Keys are the initial, with "_round" appended for the circular form; soft references let the
     * system reclaim bitmaps under memory pressure, after which they are redrawn on the next
     * request.
     */
    private static HashMap<String, SoftReference<Bitmap>> headers = new HashMap<>();

    public static Bitmap generateBitmap(String nickName, Context context) {
        return generateBitmap(nickName, context, true);
    }

    public static Bitmap generateBitmap(String nickName, Context context, boolean round) {
        // header stays the character with code 0 when the nickname is empty or transliterates to
        // nothing; it then fails the A to Z test below and gets the other_avatar color. Unidecode
        // transliterates non-Latin text first, so names in other scripts still give a Latin
        // initial.
        Character header = 0;
        if (!TextUtils.isEmpty(nickName)) {
            String py = Unidecode.decode(nickName);
            if (!TextUtils.isEmpty(py)) {
                header = py.toUpperCase().charAt(0);
            }
        }
        Bitmap bitmap = null;
        if (!round) {
            // A soft reference that has been cleared returns null here, which falls through to a
            // redraw that then replaces the entry.
            if (headers.containsKey(header.toString())) {
                bitmap = headers.get(header.toString()).get();
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } else if (headers.containsKey(header.toString() + "_round")) {
            bitmap = headers.get(header.toString() + "_round").get();
            if (bitmap != null) {
                return bitmap;
            }
        }
        int color;
        // Letters A to Z look up a color resource whose name is that letter, so each initial has
        // its own color; digits, punctuation and the code-0 header share other_avatar.
        if (header >= 'A' && header <= 'Z') {
            int id = context.getResources().getIdentifier(String.valueOf(header), "color", context.getPackageName());
            color = ContextCompat.getColor(context, id);
        } else {
            color = ContextCompat.getColor(context, R.color.other_avatar);
        }
        // An out-of-memory error is logged and swallowed, leaving bitmap null, so the method
        // returns null and caches nothing.
        try {
            bitmap = Bitmap.createBitmap(BITMAP_SIZE, BITMAP_SIZE, Bitmap.Config.ARGB_4444);
        } catch (OutOfMemoryError e) {
            RyLog.e(e.getMessage());
        }
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            // The square form fills the whole bitmap; the round form paints only a circle of
            // radius 150 centered at (150, 150), leaving the corners transparent since ARGB_4444
            // keeps alpha.
            if (!round) {
                canvas.drawColor(color);
            } else {
                Paint mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setColor(color);
                canvas.drawCircle(BITMAP_SIZE / 2, BITMAP_SIZE / 2, BITMAP_SIZE / 2, mPaint);
            }
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setTextSize(TEXT_SIZE);
            Rect bounds = new Rect();
            p.getTextBounds(String.valueOf(header), 0, String.valueOf(header).length(), bounds);
            Paint.FontMetricsInt fontMetricsInt = p.getFontMetricsInt();
            p.setTextAlign(Paint.Align.CENTER);
            // Centers the font's line box vertically: top is negative and bottom positive, so if
            // top were -150 and bottom 40 the baseline would be (300 - 40 - 150) / 2 + 150 = 205
            // in integer arithmetic.
            float baseline = (BITMAP_SIZE - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
            canvas.drawText(String.valueOf(header), BITMAP_SIZE / 2, baseline, p);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            // Later callers with this key receive this same Bitmap instance, so it is shared.
            headers.put(round ? (header.toString() + "_round") : header.toString(), new SoftReference<Bitmap>(bitmap));
        }
        return bitmap;
    }

    /**
     * Returns null when chat is null, when getMembers throws (the exception is only printed), or
     * when there are no members.
     */
    public static Bitmap createWith(RyGroupChat chat) {
        Bitmap gp = null;
        if (chat != null) {
            Collection<RyGroupChat.Member> mbs = null;
            try {
                mbs = chat.getMembers();
            } catch (RyXMPPException e) {
                e.printStackTrace();
            }
            if (mbs != null && !mbs.isEmpty()) {
                gp = createWithGroupMember(mbs);
            }
        }
        return gp;
    }

    public static Bitmap createWith(RyDiscussion chat) {
        Bitmap gp = null;
        if (chat != null) {
            Collection<String> mbs = null;
            try {
                mbs = chat.getMembers();
            } catch (RyXMPPException e) {
                e.printStackTrace();
            }
            if (mbs != null && !mbs.isEmpty()) {
                gp = createWith(mbs);
            }
        }
        return gp;

    }

    /**
     * Takes the first count members in iteration order; a member whose image fails to load is
     * skipped, so the result may show fewer pictures than members, and if none load,
     * createWith(List) returns null.
     */
    public static Bitmap createWithGroupMember(Collection<RyGroupChat.Member> mbs) {
        if (mbs == null || mbs.isEmpty()) {
            return null;
        }
        int count;
        if (mbs.size() <= MAX_ELEMENT_COUNT) {
            count = mbs.size();
        } else {
            count = MAX_ELEMENT_COUNT;
        }
        int i = 0;
        ArrayList<Bitmap> avatarList = new ArrayList<>(count);
        for (RyGroupChat.Member user : mbs) {
            if (++i > count) {
                break;
            }
            Bitmap srcBitmap = ImageLoader.getInstance().loadImageSync(RyUriUtils.buildVCardUri(user.getJid()));
            if (srcBitmap != null) {
                // A corner radius of half the width turns a square source into a circle; the
                // source is recycled right after, so only the rounded copy is kept.
                Bitmap rBitmap = BitmapUtils.getRoundedCornerBitmap(srcBitmap, srcBitmap.getWidth() / 2);
                srcBitmap.recycle();
                if (rBitmap != null) {
                    avatarList.add(rBitmap);
                }
            }
        }
        return AvatarUtil.createWith(avatarList);
    }

    public static Bitmap createWith(Collection<String> mbs) {
        if (mbs == null || mbs.isEmpty()) {
            return null;
        }
        int count;
        if (mbs.size() <= MAX_ELEMENT_COUNT) {
            count = mbs.size();
        } else {
            count = MAX_ELEMENT_COUNT;
        }
        int i = 0;
        ArrayList<Bitmap> avatarList = new ArrayList<>(count);
        for (String user : mbs) {
            if (++i > count) {
                break;
            }
            Bitmap srcBitmap = ImageLoader.getInstance().loadImageSync(RyUriUtils.buildVCardUri(user));
            if (srcBitmap != null) {
                Bitmap rBitmap = BitmapUtils.getRoundedCornerBitmap(srcBitmap, srcBitmap.getWidth() / 2);
                srcBitmap.recycle();
                if (rBitmap != null) {
                    avatarList.add(rBitmap);
                }
            } else {
                // A single failed load aborts the whole avatar here, whereas createWithGroupMember
                // skips that member.
                return null;
            }
        }
        return AvatarUtil.createWith(avatarList);
    }

    /**
     * 根据头像矩阵排列布局，生成最后的Bitmap
     * 布局排列规则见layoutElement(int size, @NonNull List<Bitmap> avatarArr)
     *
     * @param avatarArr //要排列的头像矩阵，数值应大于0
     */
    public static Bitmap createWith(List<Bitmap> avatarArr) {
        Bitmap result = null;
        if (avatarArr == null || avatarArr.isEmpty()) {
            return result;
        }
        int count = avatarArr.size() <= MAX_ELEMENT_COUNT ? avatarArr.size() : MAX_ELEMENT_COUNT;
        // RGB_565 has no alpha, so the white background shows around the round pictures.
        result = Bitmap.createBitmap(BITMAP_SIZE, BITMAP_SIZE, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        // layoutElement sizes its array from the whole list and handles only 1 to 5 entries; count
        // only limits how many rectangles are drawn.
        RectF[] dstFArr = layoutElement(BITMAP_SIZE, avatarArr);

        Paint paint = new Paint();
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        for (int index = 0; index < count; index++) {
            Bitmap bitmap = avatarArr.get(index);
            RectF rectF = dstFArr[index];
            canvas.drawBitmap(bitmap, null, rectF, paint);
        }
        return result;
    }

    /**
     * 头像布局排列的规则
     */
    private static RectF[] layoutElement(int avatarSize, @NonNull List<Bitmap> avatarArr) {
        // On the 300-pixel canvas, two pictures are about 176.5 pixels each, centered vertically
        // at the left and right edges and overlapping in the middle. Three are about 166.7, one
        // top-center and two in the bottom corners. Four are about 157.9, one in each corner. Five
        // are 120: one top-center, one at the middle of each side, and two at the bottom meeting
        // at the center line.
        RectF[] dstArr = new RectF[avatarArr.size()];
        float centerPoint = avatarSize / 2f;
        switch (avatarArr.size()) {
            case 1:
                dstArr[0] = new RectF(0, 0, avatarSize, avatarSize);
                break;
            case 2:
                float eleSize2 = avatarSize / 1.7f;
                dstArr[0] = new RectF(0, centerPoint - eleSize2 / 2, eleSize2, centerPoint + eleSize2 / 2);
                dstArr[1] = new RectF(avatarSize - eleSize2, dstArr[0].top, avatarSize, dstArr[0].bottom);
                break;
            case 3:
                float eleSize3 = avatarSize / 1.8f;
                dstArr[0] = new RectF(centerPoint - eleSize3 / 2, 0, centerPoint + eleSize3 / 2, eleSize3);
                dstArr[1] = new RectF(avatarSize - eleSize3, avatarSize - eleSize3, avatarSize, avatarSize);
                dstArr[2] = new RectF(0, avatarSize - eleSize3, eleSize3, avatarSize);
                break;
            case 4:
                float eleSize4 = avatarSize / 1.9f;
                dstArr[0] = new RectF(0, 0, eleSize4, eleSize4);
                dstArr[1] = new RectF(avatarSize - eleSize4, 0, avatarSize, eleSize4);

                dstArr[2] = new RectF(avatarSize - eleSize4, avatarSize - eleSize4, avatarSize, avatarSize);
                dstArr[3] = new RectF(0, avatarSize - eleSize4, eleSize4, avatarSize);
                break;
            case 5:
                float eleSize5 = avatarSize / 2.5f;
                dstArr[0] = new RectF(centerPoint - eleSize5 / 2, 0, centerPoint + eleSize5 / 2, eleSize5);
                dstArr[1] = new RectF(avatarSize - eleSize5, centerPoint - eleSize5 / 2, avatarSize, centerPoint + eleSize5 / 2);

                dstArr[2] = new RectF(centerPoint, avatarSize - eleSize5, centerPoint + eleSize5, avatarSize);
                dstArr[3] = new RectF(centerPoint - eleSize5, avatarSize - eleSize5, centerPoint, avatarSize);
                dstArr[4] = new RectF(0, dstArr[1].top, eleSize5, dstArr[1].bottom);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return dstArr;
    }

}
