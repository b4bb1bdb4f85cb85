package cn.com.britevel.oa.module.mainpage.lightapp.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.builtinreader.ReaderContentActivity;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.jsbridgex5.BridgeWebView;
import cn.com.britevel.oa.jsbridgex5.BridgeWebViewClient;
import cn.com.britevel.oa.module.login.LoadingDataActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.todo.TodoCenterActivity;
import cn.com.britevel.oa.plug.task.impl.sync.SyncBusinessDataAsyn;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class CommonMangoDetailActivityTest {

    /**
     * Unids of three seeded documents. Each is opened with its own business type and database:
     * 4002 with oa/qj.nsf, 4004 with oa/qb.nsf, 4012 with oa/fw.nsf.
     */
    static final String LEAVE = "0A2BC2DC634404C4488257EB0034A634";
    static final String REPORT = "3C81D1E0F6A24B7E9D0B5A1C2E4F6071";
    static final String NOTICE = "5E2F7A9B1C3D4E5F60718293A4B5C6D7";

    /**
     * Owns the activities opened in a test. It is stopped before the server in stop.
     */
    private final DeviceHost host = new DeviceHost();
    private EmapServer server;

    @Before
    public void signIn() throws Exception {
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        C.USER_NAME = "zhangsan";
    }

    @After
    public void stop() throws Exception {
        host.stop();
        server.stop();
    }

    /** Opens a document online as the todo list does, and waits until the page is loaded. */
    static CommonMangoDetailActivity open(DeviceHost host, String unid, String type, String todoType, String dbname) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonMangoDetailActivity.class)
                .putExtra("businesstype", type).putExtra("todoType", todoType).putExtra("isonline", "yes")
                .putExtra("unid", unid).putExtra("dbname", dbname).putExtra("servername", "oa01/crc")
                .putExtra("todoid", unid + "." + C.USER_NAME);
        return open(host, intent);
    }

    /** Builds the page from its intent; the test then plays the asset page once the page is loaded. */
    public static CommonMangoDetailActivity open(DeviceHost host, Intent intent) throws Exception {
        final CommonMangoDetailActivity detail = host.open(CommonMangoDetailActivity.class, intent);
        // The page's address is set only once the document has loaded, so the test waits for it
        // before continuing.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((android.webkit.WebView) web(detail).getView()).getUrl() != null;
            }
        });
        // Fires the page-finished callback by hand for the template asset. This gives the bridge
        // client the event that a real page load would raise.
        new BridgeWebViewClient(web(detail)).onPageFinished(web(detail), "file:///android_asset/webtemplet_jsb/oa-group-template-index.html");
        return detail;
    }

    static BridgeWebView web(CommonMangoDetailActivity detail) {
        return (BridgeWebView) detail.findViewById(R.id.wv_detail_webview);
    }

    /** What the asset page does: calls an app handler through the bridge; returns the app's reply, if any. */
    static String callFromPage(BridgeWebView view, String handler, String data) throws Exception {
        // The bridge's message shape, with the fixed callbackId cb_page so that the reply can be
        // matched below.
        String call = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "cb_page").toString();
        // The call is URL-encoded after MESSAGE_URL and passed to shouldOverrideUrlLoading, the
        // path a page's bridge message takes into the app.
        new BridgeWebViewClient(view).shouldOverrideUrlLoading(view, BridgeWebView.MESSAGE_URL + URLEncoder.encode(call, "UTF-8"));
        // The app answers by loading a javascript: URL, so the reply is in the last URL the shadow
        // web view recorded.
        String script = shadowOf((android.webkit.WebView) view.getView()).getLastLoadedUrl();
        String prefix = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
        // Any other last load means the handler sent no reply, and null is returned.
        if (!script.startsWith(prefix)) {
            return null;
        }
        // The script is the prefix, a JS string literal and ");". Cutting the last two characters
        // leaves the literal. Wrapping it as {"m": literal} lets JSONObject unescape it, and
        // getString yields the message JSON itself.
        JSONObject message = new JSONObject(new JSONObject("{\"m\":" + script.substring(prefix.length(), script.length() - 2) + "}").getString("m"));
        // The reply is returned only when it answers this call. A message meant for another
        // callback gives null.
        return "cb_page".equals(message.optString("responseId")) ? message.getString("responseData") : null;
    }

    public static JSONObject templateData(CommonMangoDetailActivity detail) throws Exception {
        // Throws if no reply came. A reply must carry returnCode Y, and its returnData is UTF-8
        // JSON in Base64 without line breaks.
        JSONObject reply = new JSONObject(callFromPage(web(detail), "crh_oa_get_template_data", ""));
        assertEquals("Y", reply.getString("returnCode"));
        return new JSONObject(new String(Base64.decode(reply.getString("returnData"), Base64.NO_WRAP), "UTF-8"));
    }

    /** The action button of the detail page that shows text. */
    public static View button(CommonMangoDetailActivity detail, String text) {
        // Only visible TextView children with exactly this text match. Otherwise the
        // AssertionError lists every text found, to make failures readable.
        ViewGroup actions = (ViewGroup) detail.findViewById(R.id.approve_layout_todo);
        for (int i = 0; i < actions.getChildCount(); i++) {
            View v = actions.getChildAt(i);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no button " + text + " in " + DeviceHost.texts(actions));
    }

    static void awaitToast(DeviceHost host, final String text) throws Exception {
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Clicks the row of the picker's list that shows name. */
    private static void clickRow(ListView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position. The click goes
            // to the row's item_ll_main, and the first matching row wins.
            View row = rows.getAdapter().getView(i, null, rows);
            if (DeviceHost.texts(row).contains(name)) {
                row.findViewById(R.id.item_ll_main).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** 待办中心 once its list shows title. */
    private TodoCenterActivity todoCenterListing(final String title) throws Exception {
        // Opened with param_show_title_list. The list is filled from the server after opening, so
        // the test waits until the title shows up.
        final TodoCenterActivity center = host.open(TodoCenterActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TodoCenterActivity.class).putExtra("param_show_title_list", true));
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceHost.texts(center.findViewById(R.id.content_layout)).contains(title);
            }
        });
        return center;
    }

    /** The approve screen's 下一节点 choice, once it lists the two routes of 签报's 部门经理审批. */
    private ListView routeChoice(NormalApproveActivity approve) throws Exception {
        // The click opens the choice dialog. Its list is filled later, so the test waits until
        // both routes are there.
        approve.findViewById(R.id.approve_rl_next_to).performClick();
        final ListView routes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.all_listview);
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return routes.getChildCount() == 2;
            }
        });
        return routes;
    }

    @Test
    public void todoPageShowsTheDocumentAndItsActions() throws Exception {
        CommonMangoDetailActivity detail = open(host, LEAVE, "4002", "todo", "oa/qj.nsf");
        JSONObject data = templateData(detail);
        assertEquals("部门经理审批", data.getString("currentnode"));
        assertTrue(data.getString("baseinfo"), data.getString("baseinfo").contains("回家探亲"));
        // the page's title: the value of the fldSubject field it reads
        assertTrue(data.getString("baseinfo"), data.getString("baseinfo").contains("\"name\":\"fldSubject\",\"value\":\"李四的请假申请单\""));
        assertTrue(data.getString("flowinfo"), data.getString("flowinfo").contains("\"nodename\":\"起草\""));
        assertTrue(data.getString("affix"), data.getString("affix").contains("请假说明.txt"));
        assertEquals("[提交, 驳回, 沟通]", DeviceHost.texts(detail.findViewById(R.id.ll_approve_layout)).toString());
    }

    @Test
    public void unreadDocumentIsMarkedReadWhenOpened() throws Exception {
        CommonMangoDetailActivity detail = open(host, NOTICE, "4012", "unread", "oa/fw.nsf");
        assertTrue(templateData(detail).getString("baseinfo").contains("总办〔2024〕12号"));
        // Opening an unread document marks it read on its own. The toast confirms this, and the
        // server records the state readed.
        awaitToast(host, "自动已阅成功");
        assertEquals("readed", EmapTestSupport.todoState(server, NOTICE, "zhangsan"));
    }

    @Test
    public void rejectSendsTheDocumentBackToTheChosenStep() throws Exception {
        CommonMangoDetailActivity detail = open(host, LEAVE, "4002", "todo", "oa/qj.nsf");
        // 驳回 starts RejectActivity instead of submitting at once.
        button(detail, "驳回").performClick();
        Intent page = host.next(detail);
        assertEquals(RejectActivity.class.getName(), page.getComponent().getClassName());

        RejectActivity reject = host.open(RejectActivity.class, page);
        TextView opinion = (TextView) reject.findViewById(R.id.approve_common_et_input);
        assertEquals("不同意", opinion.getHint().toString());
        opinion.setText("请补充交接说明");
        // The submit button carries the string resource process_submit as its view id.
        reject.findViewById(R.string.process_submit).performClick();
        awaitToast(host, "驳回成功");
        assertEquals(101, shadowOf(reject).getResultCode());
        assertEquals("done", EmapTestSupport.todoState(server, LEAVE, "zhangsan"));
        assertEquals("todo", EmapTestSupport.todoState(server, LEAVE, "lisi"));
    }

    @Test
    public void consultAsksAColleagueWhoRepliesWithHisOpinion() throws Exception {
        MangoU.setUserId("zhangsan");
        // Goes through the loading screen first, as after sign-in, before the report is opened.
        host.next(host.open(LoadingDataActivity.class, null));
        CommonMangoDetailActivity detail = open(host, REPORT, "4004", "todo", "oa/qb.nsf");
        button(detail, "沟通").performClick();
        CommunicationActivity consult = host.open(CommunicationActivity.class, host.next(detail));
        consult.findViewById(R.id.communiation_rl_transactor).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) picker.findViewById(R.id.transactor_lv_no_candidate);
        // The department row is clicked first, then the person's row in the same list.
        clickRow(rows, "信息部");
        clickRow(rows, "李四");
        picker.findViewById(R.id.transactor_tv_complete).performClick();
        assertEquals("李四", ((TextView) consult.findViewById(R.id.communiation_tv_transactor)).getText().toString());
        ((TextView) consult.findViewById(R.id.approve_common_et_input)).setText("请李四确认会议时间");
        consult.findViewById(R.string.process_submit).performClick();
        awaitToast(host, "沟通提交成功");
        assertEquals("goutong", EmapTestSupport.todoState(server, REPORT, "lisi"));

        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "lisi");
        C.USER_NAME = "lisi";
        CommonMangoDetailActivity asked = open(host, REPORT, "4004", "todo", "oa/qb.nsf");
        // The consulted user's page offers 沟通反馈 in place of the usual actions.
        button(asked, "沟通反馈").performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((TextView) reply.findViewById(R.id.approve_quick_suggest_edit)).setText("时间可行");
        reply.findViewById(R.id.approve_quick_suggest_agree).performClick();
        awaitToast(host, "提交成功");
        assertEquals("done", EmapTestSupport.todoState(server, REPORT, "lisi"));
        assertEquals("todo", EmapTestSupport.todoState(server, REPORT, "zhangsan"));
    }

    @Test
    public void attachmentIsDownloadedDecodedAndOpenedInTheReader() throws Exception {
        CommonMangoDetailActivity detail = open(host, LEAVE, "4002", "todo", "oa/qj.nsf");
        JSONObject affix = new JSONArray(templateData(detail).getString("affix")).getJSONObject(0);
        // The key comes from the first entry of the template's affix list, and the handler
        // downloads the file before opening the reader.
        callFromPage(web(detail), "crh_oa_open_file", affix.getString("unionkey"));
        Intent reader = host.next(detail);
        assertEquals(ReaderContentActivity.class.getName(), reader.getComponent().getClassName());
        File file = new File(reader.getStringExtra("param_file_path"));
        assertEquals("请假说明.txt", file.getName());
        // The saved file is the decoded attachment text, byte for byte.
        assertEquals("请假说明：年假两天，工作已交接给赵六。\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        final ReaderContentActivity page = host.open(ReaderContentActivity.class, reader);
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((WebView) page.findViewById(R.id.wv_view)).getUrl() != null;
            }
        });
        String html = ((WebView) page.findViewById(R.id.wv_view)).getUrl().replace("file://", "");
        assertTrue(new String(Files.readAllBytes(new File(html).toPath()), "UTF-8").contains("工作已交接给赵六"));
    }

    /** After the sign-in's sync has stored the attachment, the page gets the stored row's key and opening it works. */
    @Test
    public void attachmentStoredBySyncOpensInTheReader() throws Exception {
        MangoU.setUserId("zhangsan");
        // Runs the business data sync directly, so that the Affix row exists before the page asks
        // for attachments.
        new SyncBusinessDataAsyn(RuntimeEnvironment.getApplication()).execute();
        Affix stored = DBManager.newInstance().getUserDB().selector(Affix.class).where("filename", "=", "请假说明.txt").findFirst();
        CommonMangoDetailActivity detail = open(host, LEAVE, "4002", "todo", "oa/qj.nsf");
        String key = new JSONArray(templateData(detail).getString("affix")).getJSONObject(0).optString("unionkey");
        // The page is given the stored row's unionkey, not a new one.
        assertEquals(stored.unionkey, key);
        callFromPage(web(detail), "crh_oa_open_file", key);
        assertEquals(ReaderContentActivity.class.getName(), host.next(detail).getComponent().getClassName());
    }

    /** An attachment whose downloaded file was deleted is downloaded again when it is opened. */
    @Test
    public void attachmentWhoseFileWasDeletedIsDownloadedAgain() throws Exception {
        CommonMangoDetailActivity detail = open(host, LEAVE, "4002", "todo", "oa/qj.nsf");
        final String key = new JSONArray(templateData(detail).getString("affix")).getJSONObject(0).getString("unionkey");
        callFromPage(web(detail), "crh_oa_open_file", key);
        host.next(detail);
        // The Affix row for this key gives the downloaded file's path. Deleting the file leaves
        // the row pointing at a missing file.
        final File stored = new File(DBManager.newInstance().getUserDB().selector(Affix.class).where("unionkey", "=", key).findFirst().getFilepath());
        assertTrue(stored.delete());
        callFromPage(web(detail), "crh_oa_open_file", key);
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The second open must download again. The test waits until the file has content
                // and the row's downstatus is back to "1".
                return stored.length() > 0 && "1".equals(DBManager.newInstance().getUserDB().selector(Affix.class)
                        .where("unionkey", "=", key).findFirst().getDownstatus());
            }
        });
    }

    /** 沟通 with an opinion but no person is refused by the app's own check. */
    @Test
    public void consultWithoutAPersonIsRefusedByTheApp() throws Exception {
        CommonMangoDetailActivity detail = open(host, REPORT, "4004", "todo", "oa/qb.nsf");
        button(detail, "沟通").performClick();
        CommunicationActivity consult = host.open(CommunicationActivity.class, host.next(detail));
        ((TextView) consult.findViewById(R.id.approve_common_et_input)).setText("请确认会议时间");
        consult.findViewById(R.string.process_submit).performClick();
        // Read immediately after the click, with no wait, because the refusal is decided without a
        // server call.
        assertEquals("请选择沟通人", ShadowToast.getTextOfLatestToast());
    }

    /** A downloaded .doc, which the built-in reader can't read, goes the WPS way instead of to the reader. */
    @Test
    public void docAttachmentIsNotSentToTheReader() throws Exception {
        // Renames the first document's attachment on the server to .doc before anything is synced.
        EmapTestSupport.state(server).getAsJsonArray("documents").get(0).getAsJsonObject().getAsJsonArray("affix").get(0)
                .getAsJsonObject().addProperty("filename", "请假说明.doc");
        // A per-user preference key: the flag name followed by the user id.
        Utils.SharedPreferencesUtils.setParam("SETTING_DOWNLOAD_FLAGzhangsan", true);
        MangoU.setUserId("zhangsan");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.velnevik.intent.action.mpc2.MESSAGE.cn.com.britevel.oa")
                .putExtra("content", "{\"silence\":1}"));
        // Waits until some Affix row reports downstatus "1", that is, until a download has
        // finished in the background.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DBManager.newInstance().getUserDB().selector(Affix.class).where("downstatus", "=", "1").count() > 0;
            }
        });
        CommonMangoDetailActivity detail = open(host, LEAVE, "4002", "todo", "oa/qj.nsf");
        JSONObject affix = new JSONArray(templateData(detail).getString("affix")).getJSONObject(0);
        callFromPage(web(detail), "crh_oa_open_file", affix.getString("unionkey"));
        awaitToast(host, "不支持的格式，请下载WPS打开。");
        // No activity was started, so the reader was not opened for the .doc.
        assertEquals(null, shadowOf(detail).peekNextStartedActivity());
    }

    /** A .doc tapped before it is downloaded: the open that follows the download shows the WPS offer, and the file stays downloaded. */
    @Test
    public void docAttachmentTappedBeforeItsDownloadOffersWps() throws Exception {
        // The second seeded document is the report. The assertion guards against seed reordering.
        com.google.gson.JsonObject report = EmapTestSupport.state(server).getAsJsonArray("documents").get(1).getAsJsonObject();
        assertEquals(REPORT, report.get("unid").getAsString());
        // A .doc attachment, with its content, is added to the report in the server's state before
        // the page is opened.
        com.google.gson.JsonObject doc = new com.google.gson.JsonObject();
        doc.addProperty("fileid", "2001");
        doc.addProperty("filename", "会议安排.doc");
        doc.addProperty("content", "会议定于周五上午九点召开。\n");
        report.getAsJsonArray("affix").add(doc);
        CommonMangoDetailActivity detail = open(host, REPORT, "4004", "todo", "oa/qb.nsf");
        String key = new JSONArray(templateData(detail).getString("affix")).getJSONObject(0).getString("unionkey");
        callFromPage(web(detail), "crh_oa_open_file", key);
        awaitToast(host, "不支持的格式，请下载WPS打开。");
        // The file stays marked downloaded after the refusal, and an alert offers the download the
        // format needs.
        assertEquals("1", DBManager.newInstance().getUserDB().selector(Affix.class).where("unionkey", "=", key).findFirst().getDownstatus());
        assertEquals("打开此文件需要安装WPS，是否下载？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** 待办中心 opens the todo the seed handles offline from the synced data (a screen tall enough for its row); its approval is made offline. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void todoSeededOfflineOpensFromTheTodoCenterAndIsApprovedOffline() throws Exception {
        MangoU.setUserId("zhangsan");
        // The loading screen's download fills the local data that the offline page is built from.
        host.next(host.open(LoadingDataActivity.class, null));
        TodoCenterActivity center = todoCenterListing("赵六的出差申请单");
        DeviceHost.click(center.findViewById(R.id.content_layout), "赵六的出差申请单");
        Intent page = host.next(center);
        // isonline "no" means the page is built from local data, not from the server.
        assertEquals("no", page.getStringExtra("isonline"));
        button(open(host, page), "提交").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.approve_quick_suggest_agree).performClick();
        // Read right after the click: the offline submit reports success before anything reaches
        // the server.
        assertEquals("离线提交成功", ShadowToast.getTextOfLatestToast());
        // The server's state changes later, so the test polls. Here the document is identified by
        // its title.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "done".equals(EmapTestSupport.todoState(server, "赵六的出差申请单", "zhangsan"));
            }
        });
    }

    /** A submit on a node with two routes opens the route choice; the node chosen lets the user pick its handlers (its selecttype). */
    @Test
    public void submitOnANodeWithTwoRoutesOffersTheRouteChoice() throws Exception {
        CommonMangoDetailActivity detail = open(host, REPORT, "4004", "todo", "oa/qb.nsf");
        button(detail, "提交").performClick();
        NormalApproveActivity approve = host.open(NormalApproveActivity.class, host.next(detail));
        ListView routes = routeChoice(approve);
        assertEquals("[流程结束, 分管领导审批]", DeviceHost.texts(routes).toString());
        DeviceHost.click(routes, "分管领导审批");
        // Choosing the route with its own handler selection makes the handler row clickable.
        assertTrue(approve.findViewById(R.id.approve_rl_transactor).isClickable());
    }

    /** An online submit from the full approve screen ends the flow and drops the document from 待办中心's list. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void onlineSubmitFromTheApproveScreenDropsTheRowFromTheTodoCenter() throws Exception {
        TodoCenterActivity center = todoCenterListing("关于召开季度工作会议的签报");
        DeviceHost.click(center.findViewById(R.id.content_layout), "关于召开季度工作会议的签报");
        CommonMangoDetailActivity detail = open(host, host.next(center));
        button(detail, "提交").performClick();
        NormalApproveActivity approve = host.open(NormalApproveActivity.class, host.next(detail));
        ListView routes = routeChoice(approve);
        // 流程结束 needs no handler, so the submit can go out at once.
        DeviceHost.click(routes, "流程结束");
        approve.findViewById(R.string.process_submit).performClick();
        awaitToast(host, "提交成功");
        assertEquals("done", EmapTestSupport.todoState(server, REPORT, "zhangsan"));
        assertTrue(DeviceHost.texts(center.findViewById(R.id.content_layout)).toString(),
                !DeviceHost.texts(center.findViewById(R.id.content_layout)).contains("关于召开季度工作会议的签报"));
    }
}
