/*
 * Writes a crash text into a timestamp-named file in a "crashreport" folder under the current
 * user's root directory, and keeps that folder small. saveCrashReport builds the target path,
 * creates the folder if needed, prunes the oldest reports and then writes the text. The path
 * depends on the injected connection's JID and on the storage directory, so both must be set
 * before it is called. Pruning sorts the files by last-modified time with a recursive quicksort
 * and deletes from the oldest end.
 */
package com.lannonix.unicorn.tools;

import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

@EBean
public class LocalCrashReportCollector {

    private final static String CRASH_REPORT_DIR = "crashreport";
    /**
     * Number of existing reports left after pruning; the report being saved is written only after
     * pruning, so it is not part of this count.
     */
    private final static int MAX_REPORT = 5;

    @Inject
    RyConnection connection;

    @Inject
    RyDirectory directory;

    @AfterInject
    void afterInject() {
    }

    // 保存错误信息到文件中
    public void saveCrashReport(String ex) {
        File reportFile = createReportFileByDate();

        if (reportFile != null) {
            File parentFile = reportFile.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                // If the folder still cannot be created, listFiles returns null so pruning does
                // nothing, and the FileOutputStream constructor below throws
                // FileNotFoundException, which is caught and printed.
                parentFile.mkdirs();
            }
            checkAndRemoveFile(parentFile, MAX_REPORT);

            BufferedWriter bw = null;
            try {
                // FileOutputStream truncates an existing file, so two crashes within the same
                // second write to the same name and the later one replaces the earlier; the writer
                // uses the platform default charset.
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(reportFile)));
                bw.write(ex);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            RyLog.e("create reportFile failure!");
        }
    }

    private File createReportFileByDate() {
        File file = null;
        File rootDir = directory.getUserRoot(connection.getJid());
        // Returns null when the user root is not an existing directory, and saveCrashReport logs
        // that as a failure.
        if (rootDir.isDirectory()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileName = sdf.format(System.currentTimeMillis());
            file = new File(rootDir + File.separator + CRASH_REPORT_DIR + File.separator + fileName);
        }

        return file;
    }

    // 限制目录下CrashReport文件的个数
    private void checkAndRemoveFile(File crashReportDir, int size) {
        File[] files = crashReportDir.listFiles();
        if (files != null && files.length > size) {
            // With 8 files and size 5, the array is sorted oldest first and entries 0 to 2, the
            // three oldest, are deleted.
            int oldFileSize = files.length - size;
            qsortFileByDate(files, 0, files.length - 1);
            for (int i = 0; i < oldFileSize; i++) {
                files[i].delete();
            }
        }
    }

    // 快速排序算法
    private void qsortFileByDate(File[] list, int s, int e) {
        int i = s;
        int j = e;
        // Sorts ascending by lastModified, pivoting on the first element: j moves left past
        // newer-or-equal files, i moves right past older-or-equal ones, and out-of-place pairs are
        // swapped. The pivot is then placed at i and each side is sorted recursively; a range with
        // s greater than e ends the recursion.
        if (s <= e) {
            File zz = list[s];// 确定中轴
            while (i < j) {
                while (list[j].lastModified() >= zz.lastModified() && i < j) {
                    j--;
                }
                while (list[i].lastModified() <= zz.lastModified() && i < j) {
                    i++;
                }
                if (i < j) {
                    File tf = list[i];
                    list[i] = list[j];
                    list[j] = tf;
                }
            }
            list[s] = list[i];// 将中轴数移至
            list[i] = zz;
            qsortFileByDate(list, s, i - 1);// 对左半排序。
            qsortFileByDate(list, i + 1, e);// 对右半排序。
        }
    }
}
