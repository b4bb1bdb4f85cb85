package cn.com.britevel.oa.plug.task.impl.sync;

import android.content.Context;
import android.text.TextUtils;

import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.db.databases.userdata.BusinessData;
import cn.com.britevel.oa.db.databases.userdata.Todo;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.HttpManager;
import cn.com.britevel.oa.http.download.presenter.DownloadHelper;
import cn.com.britevel.oa.plug.syncdata.bean.SyncDataBean2;
import cn.com.britevel.oa.plug.task.AsynTaskEvent;
import cn.com.britevel.oa.plug.task.IAsynTask;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.x;

/**
 * 功能描述 : eMap数据同步功能.
 */
public class SyncBusinessDataAsyn extends IAsynTask {
    private static String TAG = "SyncBusinessAsyn业务数据：";
    /**
     * Held as a field so onDestroy can close the file if the task is torn down mid-read; execute
     * sets it to null after each of its own closes.
     */
    private BufferedReader reader;

    public SyncBusinessDataAsyn(Context mContext) {
        super(mContext);
    }

    @Override
    public void execute() throws Exception {
        JSONObject mJSONObject = new JSONObject();
        mJSONObject.put("syscode", "0004");
        mJSONObject.put("module", "");
        mJSONObject.put("type", "todo");
        // A null user name is sent as a single space rather than leaving the field null.
        mJSONObject.put("userid", C.USER_NAME == null ? " " : C.USER_NAME);
        Response response = HttpManager.postSyncJsonData(mContext, U.getEMAPBusinessDataParams(), mJSONObject);
        String returnData = getReturnData(TAG, response, false);
        // 无返回数据则结束
        if (TextUtils.isEmpty(returnData)) {
            // An empty or null reply ends the task with no event and no database change.
            return;
        }

        // 将原始数据保存在文档
        File file = new File(mContext.getCacheDir(), "syncBusinessReturnData.txt");
        // The reply is written to disk first because the gunzip helper takes a source file and a
        // target file.
        if (!Utils.FileUtils.writeFile(file.getAbsolutePath(), returnData, false)) {
            // A failed write posts an event that carries the exception instead of a message.
            EventBus.getDefault().post(new AsynTaskEvent(getEventType(), new Exception("原始文档落地失败")));
            return;
        }

        // 解压数据
        File decodeFile = new File(mContext.getCacheDir(), "syncBusinessDecodeData.txt");
        // A decompression failure posts the exception as the event and leaves the tables as they are.
        decodeFile = Utils.ZipUtils.gunzipToFile(file, decodeFile);
        if (decodeFile == null) {
            EventBus.getDefault().post(new AsynTaskEvent(getEventType(), new Exception("业务数据解压失败")));
            return;
        }

        DbManager userDB = DBManager.newInstance().getUserDB();

        // 有同步数据
        if (decodeFile != null) {
            List<Todo> todoList_new = new ArrayList<>();
            List<BusinessData> businessDataList_new = new ArrayList<>();
            List<Affix> affixList_new = new ArrayList<>();
            // 数据量大的情况下需要按行读取，防止内存溢出
            reader = new BufferedReader(new FileReader(decodeFile));
            String tmp_line;
            // Each line must be one complete JSON object for SyncDataBean2.
            while (true) {
                tmp_line = reader.readLine();
                // Reading ends at the first empty line, and lines after it are never parsed. When
                // isStop is set the task ends without merging.
                if (isStop) {
                    reader.close();
                    reader = null;
                    return;
                }
                if (TextUtils.isEmpty(tmp_line)) {
                    break;
                }
                try {
                    // 解析同步数据
                    SyncDataBean2 syncDataBean = JsonUtils.getObjectMapper().readValue(tmp_line,
                            SyncDataBean2.class);
                    loadDataFromJsonFile(syncDataBean, JsonUtils.getObjectMapper(), todoList_new,
                            businessDataList_new, affixList_new);
                } catch (IOException e) {
                    // Jackson parse errors are IOExceptions, so a malformed line lands here; the
                    // partly filled lists are discarded and the tables stay untouched.
                    // ParseException and runtime errors from loadDataFromJsonFile are not caught
                    // here and leave execute.
                    Utils.L.d(TAG, "数据解析出错：" + tmp_line);
                    Utils.L.e(e.getMessage());
                    reader.close();
                    reader = null;
                    EventBus.getDefault().post(new AsynTaskEvent(getEventType(), e));
                    return;
                }
            }
            reader.close();
            reader = null;

            // 读取本地原有的待办和附件数据
            List<Todo> todoList = userDB.selector(Todo.class).findAll();
            List<Affix> affixList = userDB.selector(Affix.class).findAll();
            if (todoList == null) {
                todoList = new ArrayList<>();
            }
            if (affixList == null) {
                affixList = new ArrayList<>();
            }

            // 更新业务数据表
            userDB.delete(BusinessData.class);
            // Business data is not merged: all rows were just deleted and each new row is saved,
            // so a record missing from this sync disappears.
            for (BusinessData businessData : businessDataList_new) {
                userDB.saveOrUpdate(businessData);
            }

            // 保存本地尚不存在的附件
            for (Affix affix : affixList_new) {
                // Membership uses Affix.equals, so the fields that make two affixes equal decide
                // what counts as already stored.
                if (affixList.isEmpty() || !affixList.contains(affix)) {
                    userDB.saveOrUpdate(affix);
                }
            }

            // 按业务主键分组比较新旧附件，删除多余的旧附件
            Map<String, List<Affix>> affix_map_new = new HashMap<>();
            Map<String, List<Affix>> affix_map = new HashMap<>();
            // 将新附件数据放入适当的桶
            for (Affix affix : affixList_new) {
                List<Affix> list = affix_map_new.get(affix.getBusinessunid());
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(affix);
                // Putting the list back is needed for a fresh list and harmless for an existing
                // one.
                affix_map_new.put(affix.getBusinessunid(), list);
            }
            // 将旧附件数据放入适当的桶
            for (Affix affix : affixList) {
                List<Affix> list = affix_map.get(affix.getBusinessunid());
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(affix);
                affix_map.put(affix.getBusinessunid(), list);
            }

            for (String busid : affix_map.keySet()) {
                List<Affix> list_old = affix_map.get(busid);
                List<Affix> list_new = affix_map_new.get(busid);
                // After removeAll, list_old keeps only the old affixes missing from the new set,
                // and just those are deleted. For example, old [A,B] and new [A,C]
                // delete B. A business with no new affixes loses all its old ones.
                if (list_new != null) {
                    list_old.removeAll(list_new);
                }
                if (!list_old.isEmpty()) { // 判断去掉相同的数据后的集合长度
                    userDB.delete(list_old);
                }
            }

            // 保存新增的待办
            int addTodoSize = 0;
            for (Todo todo : todoList_new) {
                if (!todoList.contains(todo)) {
                    userDB.saveOrUpdate(todo);
                    addTodoSize++;
                }
            }
            // 删除新数据中已不存在的旧待办
            todoList.removeAll(todoList_new);
            for (Todo todo : todoList) {
                userDB.delete(todo);
            }
            // 延迟开始下载所有附件
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Starts the pending attachment downloads 15000 ms later, after the new Affix
                    // rows have been saved.
                    DownloadHelper.getInstance(mContext).startAllDownload();
                }
            }, 15000);
            // Success is posted right away, before the delayed downloads start.
            EventBus.getDefault().post(new AsynTaskEvent(getEventType(), "数据同步成功"));

        } else {
            // 无同步数据，清空待办、业务数据和附件表
            Utils.L.d(TAG, "无同步数据2");
            userDB.dropTable(Todo.class);
            userDB.dropTable(BusinessData.class);
            userDB.dropTable(Affix.class);

            EventBus.getDefault().post(new AsynTaskEvent(getEventType(), "无同步数据2"));
        }
    }

    @Override
    public int getOrderSort() {
        return 1;
    }

    @Override
    public int getEventType() {
        return AsynTaskEvent.BUSINESS;
    }

    @Override
    public int getEventTrim() {
        return IAsynTask.EventTrim.LOCK_UN_SCREEN_AND_CREATE_MAIN_PAGE_AND_CREATE_DATA_SYN_PAGE;
    }

    @Override
    public void onDestroy() {
        // Closing here lets a task stopped mid-read release the decoded file; once execute has
        // closed the reader itself, the field is null and this does nothing.
        if (reader != null) {
            try {
                reader.close();
                reader = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Json数据判断返回结果
     *
     * @param data
     * @param compareMD5
     * @return true: 与compareMD5相同
     */
    private boolean testSyncSameData(String data, String compareMD5) {
        boolean isSame = false;
        if (!TextUtils.isEmpty(data)) {
            String mEncode = Utils.MD5Utils.encode(data);
            if (TextUtils.isEmpty(compareMD5)) {
                MangoC.SyncBusinessDataMD5 = mEncode;
            } else {
                if (TextUtils.equals(mEncode, compareMD5)) {
                    isSame = true;
                } else {
                    MangoC.SyncBusinessDataMD5 = mEncode;
                }
            }
        }
        return isSame;
    }

    /**
     * 判断文件md5是否和库中md5相同
     *
     * @param file 下载的文件
     * @return true : 相同
     */
    private boolean testSyncSameData(File file) {
        boolean isSame = true;
        if (file != null) {
            String md5 = Utils.MD5Utils.getMd5ByFile(file);
            if (TextUtils.isEmpty(MangoC.SyncBusinessDataMD5)) {
                MangoC.SyncBusinessDataMD5 = md5;
                isSame = false;
            } else {
                if (!TextUtils.equals(md5, MangoC.SyncBusinessDataMD5)) {
                    MangoC.SyncBusinessDataMD5 = md5;
                    isSame = false;
                }
            }
        }
        return isSame;
    }

    /**
     * 从下载的json文件中兼容数据
     *
     * @param syncDataBean
     * @param todoList_new
     * @param businessDataList_new
     * @param affixList_new
     */
    private static void loadDataFromJsonFile(SyncDataBean2 syncDataBean,
                                             ObjectMapper objectMapper, List<Todo> todoList_new, List<BusinessData> businessDataList_new,
                                             List<Affix> affixList_new) throws JsonProcessingException, ParseException { // 解析Mainfo
        Todo todo = new Todo();
        BusinessData businessData = new BusinessData();
        todo.setTodounid(syncDataBean.todoid);
        todo.setType(syncDataBean.type);
        todo.setBusinessunid(syncDataBean.maininfo.businessunid);
        todo.setBusinesstype(syncDataBean.maininfo.businesstype);
        todo.setBusinesscode(syncDataBean.maininfo.businesscode);
        todo.setTitle(syncDataBean.title);
        todo.setDbname(syncDataBean.maininfo.dbname);
        todo.setServername(syncDataBean.maininfo.servername);
        todo.setCuruser(syncDataBean.userid);
        todo.setCurnode(syncDataBean.curnode);
        todo.setCreater(syncDataBean.creater);
        todo.setDate(syncDataBean.time);
        // A time containing "-" is parsed with the dashed pattern and one containing "/" with the
        // slashed pattern; any other form leaves the timestamp unset. The stored value is the
        // parsed long written as a string.
        if (syncDataBean.time.contains("-")) {
            todo.setTimestamp(Utils.TimeUtils.stringToLong(syncDataBean.time, "yyyy-MM-dd HH:mm:ss") + "");
        } else if (syncDataBean.time.contains("/")) {
            todo.setTimestamp(Utils.TimeUtils.stringToLong(syncDataBean.time, "yyyy/MM/dd HH:mm:ss") + "");
        }
        todo.setIsonline(syncDataBean.isonline);
        todo.setStatus(MangoC.TODO_STATUS_NORMAL);
        // Nested leader and permission objects are kept as JSON strings produced by the shared
        // ObjectMapper.
        todo.setLeader(objectMapper.writeValueAsString(syncDataBean.leader));
        todo.setFlowrule(objectMapper.writeValueAsString(syncDataBean.permission.flowrule));
        todo.setStrbj(objectMapper.writeValueAsString(syncDataBean.permission.strbj));
        todo.setOptype(objectMapper.writeValueAsString(syncDataBean.permission.optype));
        // systemcode is the first character of businesstype, e.g. "A01" gives "A"; an empty
        // businesstype throws.
        todo.setSystemcode(todo.getBusinesstype().charAt(0) + "");
        todo.setApprovalsn(syncDataBean.approvalsn);
        todoList_new.add(todo);

        businessData.setBusinessunid(syncDataBean.maininfo.businessunid);
        businessData.setDbname(syncDataBean.maininfo.dbname);
        businessData.setServername(syncDataBean.maininfo.servername);
        businessData.setType(syncDataBean.type);
        businessData.setTitle(syncDataBean.title);
        businessData.setBaseinfo(objectMapper.writeValueAsString(syncDataBean.maininfo.baseinfo));
        businessData.setApprove(syncDataBean.maininfo.approve);
        businessData.setBusinesstype(syncDataBean.maininfo.businesstype);
        businessData.setSubform(syncDataBean.maininfo.subform);
        // flowinfo and curuserinfo are stored as JSON text in the generic arg1 and arg2 columns.
        businessData.setArg1(objectMapper.writeValueAsString(syncDataBean.maininfo.flowinfo));
        businessData.setArg2(objectMapper.writeValueAsString(syncDataBean.maininfo.curuserinfo));
        businessDataList_new.add(businessData);

        // i numbers the affixes of this one record from 0 in list order and is stored as the order
        // string.
        int i = 0;
        for (SyncDataBean2.AffixEntity affixEntity : syncDataBean.affix) {
            Affix affix = new Affix();
            affix.setFileid(affixEntity.fileid);
            affix.setDbname(affixEntity.dbname);
            affix.setServername(affixEntity.servername);
            affix.setBusinessunid(affixEntity.businessunid);
            affix.setFilename(affixEntity.filename);
            affix.setFileunid(affixEntity.fileunid);
            affix.setIsbig(affixEntity.isbig);
            affix.setIscontent(affixEntity.iscontent);
            affix.setSize("0");
            affix.setMd5(affixEntity.md5);
            affix.setAttflag(affixEntity.attflag);
            affix.setAttmsg(affixEntity.attmsg);
            affix.setType("");
            affix.setTimestamp("");
            affix.setOrder(""+i++);
            affix.setAffixurl(affixEntity.atturl);
            // unionkey joins fileid, fileunid and md5 with no separator, e.g. "f1", "u1" and "m1"
            // give "f1u1m1".
            affix.setUnionkey(affix.getFileid() + affix.getFileunid() + affix.getMd5());
            affixList_new.add(affix);
        }
    }
}
