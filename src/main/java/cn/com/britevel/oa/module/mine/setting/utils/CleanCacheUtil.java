package cn.com.britevel.oa.module.mine.setting.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.db.databases.userdata.Todo;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.utils.U;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * All members are static and keep no state between calls; each database method gets its own
 * DbManager from DBManager.newInstance().
 */
public class CleanCacheUtil {

    /**
     * 删除缓存数据
     *
     * @param mContext
     * @param bean
     */
    public static void deleteData(Context mContext, Affix bean) {
        // With an empty path there is no file to remove, so only the database row is deleted.
        String filepath = bean.getFilepath();
        if (!TextUtils.isEmpty(filepath)) {
            File file = new File(filepath);
            if (file.exists()) {
                file.delete();
            }
        }
        // The caller's Affix object keeps this null timestamp even if the delete below fails.
        bean.setTimestamp(null);
        try {
            // A DbException is only printed, so if it occurs the file may already be gone while
            // its row stays.
            DBManager.newInstance().getUserDB().delete(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
        try {
            // Blocks the calling thread for 50 ms after each item, so deleting n attachments in a
            // loop costs at least n × 50 ms.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取需要释放的附件的集合 倒序排列
     */
    public static List<Affix> getAffixdataListByOrder(Context context) {
        // Reverses the candidate list, e.g. [A, B, C] becomes [C, B, A]; an empty or null source
        // gives a new empty list, never null.
        List<Affix> tmpList = getAffixdataList(context);
        List<Affix> temp = new ArrayList<Affix>();
        if (tmpList != null && tmpList.size() > 0) {
            for (int i = tmpList.size() - 1; i >= 0; i--) {
                temp.add(tmpList.get(i));
            }
        }
        return temp;
    }


    public static List<Affix> getAffixdataList(Context context) {
        List<Affix> tempAffixList = new ArrayList<Affix>();
        try {
            DbManager mUserDB = DBManager.newInstance().getUserDB();
            // Only attachments with downstatus 1 are candidates here, while the two size methods
            // below query downstatus 0.
            List<Affix> affixList = mUserDB.selector(Affix.class).where("downstatus", "=", 1).findAll();
            List<Todo> todoList = mUserDB.selector(Todo.class).findAll();
            List<String> businessunidList = new ArrayList<String>(); // todo业务id 集合
            if (affixList != null && todoList != null) {
                for (Todo todo : todoList) {
                    businessunidList.add(todo.getBusinessunid());
                }
                for (Affix affix : affixList) {
                    if (!businessunidList.contains(affix.getBusinessunid())) {
                        tempAffixList.add(affix);
                    }
                }
            }

        } catch (Exception e) {
            // An exception leaves whatever was collected so far, usually an empty list.
            e.printStackTrace();
        }

        return tempAffixList;
    }

    /**
     * 获取可被清理文件总大小
     */
    public static long getCleanAbleFileSize(Context context) {
        long cleanAbleFileSize = 0;
        try {
            DbManager userDB = DBManager.newInstance().getUserDB();
            List<String> unidList = new ArrayList<String>();
            List<Affix> affixList = userDB.selector(Affix.class).where("downstatus", "=", 0).findAll();
            List<Todo> todoList = userDB.selector(Todo.class).findAll();
            // A null result from either query throws here and is caught, giving a total of 0.
            if (!affixList.isEmpty()) {
                if (!todoList.isEmpty() || !unidList.isEmpty()) {
                    for (Todo todo : todoList) {
                        unidList.add(todo.getBusinessunid());
                    }
                }

                if (!affixList.isEmpty()) {
                    for (Affix affix : affixList) {
                        if (!unidList.contains(affix.getBusinessunid())) {
                            // Sizes are parsed as decimal longs, e.g. "100" and "250" give 350; a
                            // null or non-numeric size throws and returns the sum reached before
                            // it.
                            cleanAbleFileSize = cleanAbleFileSize + Long.parseLong(affix.getSize());
                        }
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return cleanAbleFileSize;
    }

    public static long addCache(Context context, int day) {
        long size = 0;
        try {
            DbManager userDB = DBManager.newInstance().getUserDB();
            List<Affix> list = userDB.selector(Affix.class).where("downstatus", "=", 0).findAll();
            List<String> unidList = new ArrayList<String>();
            List<Todo> todoList = userDB.selector(Todo.class).findAll();
            for (Todo todo : todoList) {
                unidList.add(todo.getBusinessunid());
            }
            List<Affix> tmpList = new ArrayList<Affix>();
            for (Affix affix : list) {
                if (!unidList.contains(affix.getBusinessunid())) {
                    tmpList.add(affix);
                }
            }
            for (Affix bean : tmpList) {
                String time = bean.getTimestamp();
                // Rows without a timestamp are never counted.
                if (!TextUtils.isEmpty(time)) {
                    // The timestamp must be a numeric string; otherwise Long.valueOf throws and
                    // the loop stops with the partial size.
                    boolean isDel = U.compareTime(Long.valueOf(time), day);
                    if (isDel) {
                        size += Long.parseLong(bean.getSize());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 根据文件名后缀获取文件图标
     */
    public static int getFileSuffix(String filename) {
        // Returned when the name is empty, has no dot or has an unlisted suffix.
        int drawable = R.drawable.yh_type_nothing;
        if (!TextUtils.isEmpty(filename) && filename.lastIndexOf(".") >= 0) {
            // The suffix starts at the last dot with all spaces removed, so "a.b .docx" yields
            // ".docx". Matching is case-sensitive apart from ".TXT", so "report.PDF" gets the
            // default icon.
            String suffix = filename.substring(filename.lastIndexOf(".")).replaceAll(" ", "");
            if (suffix.equals(".docx") || suffix.equals(".doc")) {
                drawable = R.drawable.yh_type_doc;
            } else if (suffix.equals(".mp3")) {
                drawable = R.drawable.yh_type_music;
            } else if (suffix.equals(".pdf")) {
                drawable = R.drawable.yh_type_pdf;
            } else if (suffix.equals(".jpg") || suffix.equals(".png") || suffix.equals(".gif") || suffix.equals(".jpeg")) {
                drawable = R.drawable.yh_type_pic;
            } else if (suffix.equals(".avi") || suffix.equals(".rmvb") || suffix.equals(".mp4")
                    || suffix.equals(".mpg") || suffix.equals(".rm") || suffix.equals(".wav")
                    || suffix.equals(".wmv") || suffix.equals(".3gp")) {
                drawable = R.drawable.yh_type_video;
            } else if (suffix.equals(".zip")) {
                drawable = R.drawable.yh_type_zip;
            } else if (suffix.equals(".txt") || suffix.equals(".TXT")) {
                drawable = R.drawable.yh_type_txt;
            } else if (suffix.equals(".ppt") || suffix.equals(".pptx")) {
                drawable = R.drawable.yh_type_ppt;
            } else if (suffix.equals(".xls") || suffix.equals(".xlsx")) {
                drawable = R.drawable.yh_type_xls;
            }
        }

        return drawable;
    }

    public static Drawable getFileAffixColor(String filename) {
        // Black is the fallback for unknown suffixes; ".apk" has a colour here but no icon in
        // getFileSuffix.
        Drawable drawable = creatDrawable(Color.BLACK);
        if (!TextUtils.isEmpty(filename) && filename.lastIndexOf(".") >= 0) {
            String suffix = filename.substring(filename.lastIndexOf(".")).replaceAll(" ", "");
            if (suffix.equals(".docx") || suffix.equals(".doc")) {
                drawable = creatDrawable(Color.parseColor("#3C449B"));
            } else if (suffix.equals(".mp3")) {
                drawable = creatDrawable(Color.parseColor("#F3C64E"));
            } else if (suffix.equals(".pdf")) {
                drawable = creatDrawable(Color.parseColor("#F74343"));
            } else if (suffix.equals(".jpg") || suffix.equals(".png") || suffix.equals(".gif") || suffix.equals(".jpeg")) {
                drawable = creatDrawable(Color.parseColor("#96CCDA"));
            } else if (suffix.equals(".avi") || suffix.equals(".rmvb") || suffix.equals(".mp4")
                    || suffix.equals(".mpg") || suffix.equals(".rm") || suffix.equals(".wav")
                    || suffix.equals(".wmv") || suffix.equals(".3gp")) {
                drawable = creatDrawable(Color.parseColor("#7ACA6D"));
            } else if (suffix.equals(".zip")) {
                drawable = creatDrawable(Color.parseColor("#8469C0"));
            } else if (suffix.equals(".txt") || suffix.equals(".TXT")) {
                drawable = creatDrawable(Color.parseColor("#CEC3A2"));
            } else if (suffix.equals(".ppt") || suffix.equals(".pptx")) {
                drawable = creatDrawable(Color.parseColor("#E57243"));
            } else if (suffix.equals(".xls") || suffix.equals(".xlsx")) {
                drawable = creatDrawable(Color.parseColor("#238B52"));
            } else if (suffix.equals(".apk")) {
                drawable = creatDrawable(Color.parseColor("#3D79DD"));
            }
        }
        return drawable;
    }

    /**
     * 创建一个gradientDrawable
     */
    public static Drawable creatDrawable(int strokeWidth, int roundRadius, int strokeColor,
                                   int fillColor) {
        // A new GradientDrawable on each call, so callers can change one without affecting others.
        GradientDrawable gd = new GradientDrawable(); // 创建drawable
        gd.setColor(fillColor); // 设置背景的颜色
        // setCornerRadius takes pixels, so the radius is not scaled to screen density.
        gd.setCornerRadius(roundRadius); // 设置4个角的弧度
        gd.setStroke(strokeWidth, strokeColor); // 设置边框
        return gd;
    }

    public static Drawable creatDrawable(int color) {
        // Zero stroke width, corner radius 20 and stroke colour -1, which is opaque white
        // (0xFFFFFFFF), so only the fill colour shows.
        return creatDrawable(0, 20, -1, color);
    }
}
