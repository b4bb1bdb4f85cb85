/*
 * Checks the app's manifest through Robolectric's package manager: every class name in
 * STARTED_ACTIVITIES must be a declared activity, two service classes must be declared, and the
 * launcher entry, the ROOYEE_MAIN action and a crhmango push link must each resolve to the
 * expected activity. The config swaps in a plain Application, so the manifest's own application
 * class is not run at start while its components are still registered. Both tests read the pm and
 * pkg fields, which are filled when each test object is built.
 */
package cn.com.britevel.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Every OA screen and service that the code starts resolves through the manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OaManifestTest {

    /**
     * Fully qualified names, matched against the manifest's activity entries for this package.
     */
    private static final String[] STARTED_ACTIVITIES = {
            "cn.com.britevel.oa.builtinreader.ReaderContentActivity",
            "cn.com.britevel.oa.common.ShowImageActivity",
            "cn.com.britevel.oa.module.discovery.RecruitingActivity",
            "cn.com.britevel.oa.module.login.FingerprintAuthenticationActivity",
            "cn.com.britevel.oa.module.login.GeneralLoginActivity",
            "cn.com.britevel.oa.module.login.LoadingDataActivity",
            "cn.com.britevel.oa.module.login.PinLoginActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.WebViewActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.approve.CommonMangoDetailActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.approve.CommunicationActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.approve.DealingWithPeopleActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.approve.NormalApproveActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.approve.RejectActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.canteen.controller.CanteenActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.canteen.controller.CanteenSettingActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.consult.TopicActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.create.CreateDetailActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.merp.MerpActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.more.MoreModuleActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.schedules.ParticipantsActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.schedules.ScheduleDetailedActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.schedules.SchedulesManageActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.todo.TodoCenterActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.todo.TodoCenterSearchActivity",
            "cn.com.britevel.oa.module.mainpage.lightapp.todo.TodoCenterSecretaryActivity",
            "cn.com.britevel.oa.module.mine.LocalPicPreviewActivity",
            "cn.com.britevel.oa.module.mine.MineCardActivity",
            "cn.com.britevel.oa.module.mine.MineFavoriteActivity",
            "cn.com.britevel.oa.module.mine.MinePayActivity",
            "cn.com.britevel.oa.module.mine.MinePhotosActivity",
            "cn.com.britevel.oa.module.mine.MineTeamActivity",
            "cn.com.britevel.oa.module.mine.PersonalInfoActivity",
            "cn.com.britevel.oa.module.mine.feebback.FeedBackActivity",
            "cn.com.britevel.oa.module.mine.feebback.FeedBackInfoActivity",
            "cn.com.britevel.oa.module.mine.feebback.PicPreviewActivity",
            "cn.com.britevel.oa.module.mine.setting.AboutRunActivity",
            "cn.com.britevel.oa.module.mine.setting.AccountAndSecurityActivity",
            "cn.com.britevel.oa.module.mine.setting.CheckOfficeStoreSpaceActivity",
            "cn.com.britevel.oa.module.mine.setting.DataCleanActivity",
            "cn.com.britevel.oa.module.mine.setting.FunctionIntroduceActivity",
            "cn.com.britevel.oa.module.mine.setting.MessageNotificationActivity",
            "cn.com.britevel.oa.module.mine.setting.ModifyAccountPasswordActivity",
            "cn.com.britevel.oa.module.mine.setting.ScriptSizeActivity",
            "cn.com.britevel.oa.module.mine.setting.SettingActivity",
            "cn.com.britevel.oa.module.mine.setting.SettingCleanFileDetailedActivity",
            "cn.com.britevel.oa.module.mine.setting.SettingDownloadManagerActivity",
            "cn.com.britevel.oa.module.mine.setting.SettingNetworkSettingsActivity",
            "cn.com.britevel.oa.module.mine.setting.UserPrivacyActivity",
            "cn.com.britevel.oa.module.mine.setting.VersionFunctionDetailActivity",
            "cn.com.britevel.oa.module.mine.setting.VersionIntroduceActivity",
            "cn.com.britevel.oa.test.ShareTestActivity",
            "cn.com.britevel.oa.view.imageselected.MultiAlbumActivity"
    };

    private final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    private final String pkg = RuntimeEnvironment.getApplication().getPackageName();

    @Test
    public void startedScreensAndServicesAreDeclared() throws Exception {
        for (String name : STARTED_ACTIVITIES) {
            // getActivityInfo throws NameNotFoundException for a class the manifest lacks, so such
            // a failure shows as that exception; the name as message only covers a null result.
            assertNotNull(name, pm.getActivityInfo(new ComponentName(pkg, name), 0));
        }
        // The two services are checked the same way, by exact class name within this package.
        assertNotNull(pm.getServiceInfo(new ComponentName(pkg, "cn.com.britevel.oa.service.PendingIntentService"), 0));
        assertNotNull(pm.getServiceInfo(new ComponentName(pkg, "cn.com.britevel.oa.utils.lgimagecompressor.LGImgCompressorIntentService"), 0));
    }

    @Test
    public void launcherMessengerActionAndPushLinkReachTheirScreens() {
        // getLaunchIntentForPackage picks the package's launcher entry; with none it returns null,
        // and this line then fails with a NullPointerException.
        assertEquals("cn.com.britevel.oa.module.login.WelcomeActivity",
                pm.getLaunchIntentForPackage(pkg).getComponent().getClassName());
        // The action is the package name plus .ROOYEE_MAIN, so an intent filter in the manifest
        // must declare exactly that string; resolveActivity returns null when nothing matches.
        assertEquals("cn.com.britevel.oa.MainActivity",
                pm.resolveActivity(new Intent(pkg + ".ROOYEE_MAIN"), 0).activityInfo.name);
        // A VIEW intent with scheme crhmango, host msgpush and path /crcszdining must match an
        // intent filter of the push transfer activity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("crhmango://msgpush/crcszdining"));
        assertEquals("cn.com.britevel.oa.module.message.MsgPushTransferActivity",
                pm.resolveActivity(link, 0).activityInfo.name);
    }
}
