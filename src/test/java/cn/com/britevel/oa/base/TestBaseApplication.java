package cn.com.britevel.oa.base;

import cn.com.britevel.oa.http.download.presenter.DownloadHelper;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.helper.OnlineDataHelper2;
import cn.com.britevel.oa.plug.skin.SkinManager;
import cn.com.britevel.oa.plug.syncdata.EmapDataService;
import cn.com.britevel.oa.plug.syncdata.SyncDataHelper;
import cn.com.britevel.oa.plug.task.AsynTaskServices;
import cn.com.britevel.oa.rooyee.RooyeeUtils;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.UserInfoUtils;
import cn.com.britevel.oa.view.LoadingDialog;

import com.bumptech.glide.request.target.ViewTarget;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

/**
 * Robolectric starts this instead of BaseApplication (its "Test" + name convention). The JVM host
 * has no native library directory, so Fresco's SoLoader runs in its test mode; and the host starts
 * the application once per test in one process, so the default EventBus, the task service, the loading dialog, the online
 * document helper, the download helper, the skin manager, the sync helper (and its flag of an upload of offline approvals still under way) and its service, the messenger's singleton beans and RooyeeUtils (which keep the Context, and the beans the managers, they were made with) that the previous start installed are dropped first, and Glide may take its view tag id again.
 * The home page's last fetch times start at 0 again. The rest of the start is BaseApplication's own.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
            for (Class<?> shared : new Class<?>[]{AsynTaskServices.class, LoadingDialog.class}) {
                Field instance = shared.getDeclaredField("instaner");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            Field onlineData = OnlineDataHelper2.class.getDeclaredField("mInstance");
            onlineData.setAccessible(true);
            onlineData.set(null, null);
            Field downloads = DownloadHelper.class.getDeclaredField("downloadHelper");
            downloads.setAccessible(true);
            downloads.set(null, null);
            Field skin = SkinManager.class.getDeclaredField("instance");
            skin.setAccessible(true);
            skin.set(null, null);
            for (String glide : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
                Field tag = ViewTarget.class.getDeclaredField(glide);
                tag.setAccessible(true);
                tag.set(null, glide.equals("tagId") ? null : false);
            }
            Field sync = SyncDataHelper.class.getDeclaredField("mSyncDataHelper");
            sync.setAccessible(true);
            sync.set(null, null);
            Field upload = SyncDataHelper.class.getDeclaredField("isUpdoadApprovedTodosComplete");
            upload.setAccessible(true);
            upload.set(null, true);
            Field syncService = EmapDataService.class.getDeclaredField("mService");
            syncService.setAccessible(true);
            syncService.set(null, null);
            Field users = UserInfoUtils.class.getDeclaredField("userInfoMap");
            users.setAccessible(true);
            users.set(null, null);
            for (String bean : new String[]{"ApplicationBean", "SessionBean", "DraftBean", "SettingBean", "DiscussionBean",
                    "UriBean", "GroupChatBean", "VisitorRoomBean", "SystemBean", "ContactBean", "RooyeeAudioPlayer",
                    "RichTextStringBuilder", "NotificationCenter"}) {
                Field instance = Class.forName("com.lannonix.unicorn.bean." + bean + "_").getDeclaredField("instance_");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            Field rooyee = RooyeeUtils.class.getDeclaredField("mRooyeeUtils");
            rooyee.setAccessible(true);
            rooyee.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        MangoC.SyncBusinessDataMD5 = "";
        MangoC.rotation_get_time = 0;
        MangoC.todo_count_get_time = 0;
    }
}
