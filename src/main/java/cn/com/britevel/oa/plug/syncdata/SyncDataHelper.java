package cn.com.britevel.oa.plug.syncdata;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.db.databases.basedata.Department;
import cn.com.britevel.oa.db.databases.basedata.Person;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.db.databases.userdata.BusinessData;
import cn.com.britevel.oa.db.databases.userdata.Todo;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.CRCEMAPNETStringCallBack;
import cn.com.britevel.oa.http.EMAPResponseBean;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.http.download.presenter.DownloadHelper;
import cn.com.britevel.oa.module.login.event.SendDataEvent;
import cn.com.britevel.oa.plug.syncdata.bean.SyncDataBean2;
import cn.com.britevel.oa.plug.syncdata.bean.SyncDepartmentBean;
import cn.com.britevel.oa.plug.syncdata.bean.SyncPersonBean;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Request;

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
import org.xutils.ex.DbException;
import org.xutils.x;

import rx.Observable;
import rx.Observer;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 同步基础信息 与业务信息
 */

@Deprecated
public final class SyncDataHelper {
    private static final String TAG = "SyncDataHelper";

    /**
     * Context from the first newInstance call, kept for the life of the singleton and used for
     * service calls, cache file paths, notifications and downloads.
     */
    private Context mContext;
    /**
     * Source of the remote data; each sync method calls one of its get...FromEmap methods and
     * subscribes to the result.
     */
    private EmapDataService mService;

    /**
     * Shared instance, created by the first newInstance call; later calls return it and do not use
     * their Context.
     */
    private static SyncDataHelper mSyncDataHelper = null;

    /**
     * Countdown of outstanding syncs kept as bits: 15 is binary 1111, and autoCompleted shifts it
     * right once per finished sync, so four completions take it to 0. It is written from the
     * main-thread callbacks of each sync.
     */
    private volatile int pendingSyncMask = 15;
    //业务数据同步进行状态判断
    private boolean isBusinessDataSyncFinish = true;

    /**
     * When true, autoCompleted counts completions and posts SendDataEvent(3) at zero; when false,
     * autoCompleted just returns 15. Set by syncAllData(boolean) and cleared once the event is
     * posted.
     */
    private boolean isSendLoadingEvent = false;

    /**
     * Creates the service right away, so mService is set before any sync method can run.
     */
    private SyncDataHelper(Context context) {
        mContext = context;
        initService();
    }

    /**
     * Returns the shared instance, creating it on the first call; the Context passed on later
     * calls is not used.
     */
    public static SyncDataHelper newInstance(Context context) {
        if (mSyncDataHelper == null) {
            mSyncDataHelper = new SyncDataHelper(context);
        }
        return mSyncDataHelper;
    }

    /**
     * Creates the service only if it is not set yet; called from the constructor.
     */
    private void initService() {
        if (mService == null) {
            mService = EmapDataService.newInstance(mContext);
        }
    }

    /**
     * Clears the stop flag and starts the department, employee and person syncs. Their parsing and
     * database work runs on the io scheduler, so they can finish in any order; completion is
     * tracked through autoCompleted, not through the order of these calls.
     */
    public void syncAllBasicData() {
        isSyncTerminate = false;
        syncDepartmentData();
        syncEmployeeInfoData();
        syncPermissionData();
        syncPersonData();
    }

    /**
     * Records whether a loading event should be posted, then runs the full sync. With true, the
     * event fires once the department, employee, person and business syncs have all reported
     * through autoCompleted.
     */
    public void syncAllData(boolean isSendLoadingEvent) {
        this.isSendLoadingEvent = isSendLoadingEvent;
        syncAllData();
    }

    /**
     * Starts the basic syncs and the business sync; together they make the four completions that
     * take pendingSyncMask from 15 to 0.
     */
    public void syncAllData() {
        isSyncTerminate = false;
        syncAllBasicData();
        syncBusinessData();
    }

    public void syncPermissionData() {


    }

    /**
     * Fetches department records as a Base64 string, decodes it to UTF-8 JSON and merges each
     * record into the Department table of the base database. The stage yields a log message, and
     * either outcome advances pendingSyncMask.
     */
    public void syncDepartmentData() {
        mService.getDepartmentDataFromEmap(mContext)
                .map(new Func1<String, String>() {
                    @Override
                    public String call(final String s) {
                        // Obtained inside map, so the database work runs on the io scheduler set
                        // below.
                        DbManager baseDB = DBManager.newInstance().getBaseDB();
                        String log;
                        // An empty response changes nothing and yields an empty log message.
                        if (TextUtils.isEmpty(s)) {
                            log = "";
                        } else {
                            try {
                                // NO_WRAP decodes Base64 text without line breaks; the decoded
                                // bytes hold a JSON array of department records.
                                String applyResult = new String(Base64.decode(s, Base64.NO_WRAP), "utf-8");
                                List<SyncDepartmentBean> orgBeanList = JsonUtils.getObjectMapper().readValue(applyResult,
                                        JsonUtils.getObjectMapper().getTypeFactory().
                                                constructCollectionType(List.class, SyncDepartmentBean.class));
                                Utils.L.d("tag", "");
                                int size = 0;
                                // Records are applied in list order; a stop request leaves the
                                // rest unprocessed, while rows already written stay.
                                for (SyncDepartmentBean orgBean : orgBeanList) {
                                    if (isSyncTerminate) {
                                        break;
                                    }
                                    // The condition reduces to: delete flag empty, or equal to N
                                    // in any case. Such a record is kept; for example flag "n"
                                    // saves the row and flag "Y" deletes it by orgid.
                                    if ((!TextUtils.isEmpty(orgBean.deleteflag) && "N".equalsIgnoreCase(orgBean.deleteflag)) || TextUtils.isEmpty(orgBean.deleteflag)) {
                                        Department department = new Department();
                                        department.setOrgid(orgBean.orgid);
                                        department.setOrgname(orgBean.orgname);
                                        department.setOrgcode(orgBean.orgcode);
                                        department.setOrgparentid(orgBean.orgparentid);
                                        // haschild and systemcode are stored empty here; the three
                                        // extension fields go into arg0 to arg2.
                                        department.setHaschild("");
                                        department.setLastupdatetime(orgBean.lastupdatetime);
                                        department.setOrdersign(orgBean.ordersn);
                                        department.setSystemcode("");
                                        department.setArg0(orgBean.extfield1);
                                        department.setArg1(orgBean.extfield2);
                                        department.setArg2(orgBean.extfield3);
                                        // The same orgid is used by deleteById below as the row
                                        // id, so a record seen again replaces its earlier row.
                                        baseDB.saveOrUpdate(department);
                                        // size counts only saved records; deletions are not
                                        // counted.
                                        size++;
                                    } else {
                                        baseDB.deleteById(Department.class, orgBean.orgid);
                                    }
                                }
                                log = "部门信息更新完成，共" + size + "条数据";
                            } catch (Exception e) {
                                e.printStackTrace();
                                log = "部门信息更新失败!" + e.getMessage();
                            }
                        }
                        return log;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Utils.L.d(s);
                        // Counts this sync as finished for the loading event.
                        pendingSyncMask = autoCompleted(pendingSyncMask);
                    }

                    @Override
                    public void onError(Throwable error) {
                        Utils.L.d("部门信息同步失败");
                        error.printStackTrace();
                        // A failure from the service itself still counts as a finished sync, so
                        // one failed source does not hold back the loading event.
                        pendingSyncMask = autoCompleted(pendingSyncMask);
                    }
                });
    }

    public void syncPersonData() {
        // Same flow as syncDepartmentData, for Person rows keyed by userid, with a pinyin initial
        // worked out from the user name and a default order sign.
        mService.getPersonDataFromEmap(mContext)
                .map(new Func1<String, String>() {
                    @Override
                    public String call(final String s) {
                        DbManager baseDB = DBManager.newInstance().getBaseDB();
                        String log;
                        if (TextUtils.isEmpty(s)) {
                            log = "";
                        } else {
                            try {
                                String applyResult = new String(Base64.decode(s, Base64.NO_WRAP), "utf-8");
                                List<SyncPersonBean> syncPersonBeanList = JsonUtils.getObjectMapper().readValue(applyResult,
                                        JsonUtils.getObjectMapper()
                                                .getTypeFactory()
                                                .constructCollectionType(List.class, SyncPersonBean.class));
                                int size = 0;
                                // A JSON null body gives a null list; it is skipped and the log
                                // reports zero written rows.
                                if (syncPersonBeanList != null) {
                                    for (SyncPersonBean personBean : syncPersonBeanList) {
                                        if (isSyncTerminate) {
                                            break;
                                        }
                                        if ((!TextUtils.isEmpty(personBean.deleteflag) && "N".equalsIgnoreCase(personBean.deleteflag)) || TextUtils.isEmpty(personBean.deleteflag)) {
                                            Person person = new Person();
                                            person.setUserid(personBean.userid);
                                            person.setOrgid(personBean.orgid);
                                            person.setUsername(personBean.username);
                                            // Phone and email are not taken from the record and
                                            // are stored empty.
                                            person.setPhone("");
                                            person.setEmail("");
                                            person.setStatus(personBean.status);
                                            person.setIsldap(personBean.isldap);
                                            person.setLastupdatetime(personBean.lastupdatetime);
                                            // Derived locally from the user name through
                                            // cn2FirstSpell rather than sent by the server.
                                            person.setPinyinInitial(Utils.StringUtils.cn2FirstSpell(personBean.username));
                                            //如果ordersn为空，此处给个默认值
                                            if (TextUtils.isEmpty(personBean.ordersn)) {
                                                // Example: an empty ordersn is stored as "0", while
                                                // "12" is stored as "12".
                                                person.setOrdersign("0");
                                            } else {
                                                person.setOrdersign(personBean.ordersn);
                                            }
                                            person.setSystemcode("");
                                            baseDB.saveOrUpdate(person);
                                            size++;
                                        } else {
                                            // Records marked deleted are removed by userid, which
                                            // serves as the Person row id here.
                                            baseDB.deleteById(Person.class, personBean.userid);
                                        }
                                    }
                                }
                                log = "person同步操作完成，写入" + size + "条数据";
                            } catch (IOException e) {
                                e.printStackTrace();
                                log = "person同步操作失败！" + e.getMessage();
                            }
                        }
                        return log;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Utils.L.d(s);
                        // Counts this sync as finished for the loading event.
                        pendingSyncMask = autoCompleted(pendingSyncMask);
                    }

                    @Override
                    public void onError(Throwable error) {
                        Utils.L.d("person信息同步失败");
                        error.printStackTrace();
                        // A failure still counts as a finished sync.
                        pendingSyncMask = autoCompleted(pendingSyncMask);
                    }
                });
    }

    /**
     * 同步雇员信息
     */
    public void syncEmployeeInfoData() {
        // No local processing happens here: the string the service returns is only logged, and
        // both outcomes count as a finished sync.
        mService.getEmployeeInfoDataFromEmap(mContext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Utils.L.d("同步雇员数据：" + s);
                        pendingSyncMask = autoCompleted(pendingSyncMask);
                    }

                    @Override
                    public void onError(Throwable error) {
                        Utils.L.d("雇员信息同步失败");
                        error.printStackTrace();
                        pendingSyncMask = autoCompleted(pendingSyncMask);
                    }
                });
    }

    //业务数据同步
    public void syncBusinessData() {
        // Only one business sync runs at a time. The flag is set back to true in onCompleted and
        // onError, and a call made in the meantime returns without fetching anything or counting a
        // completion.
        if (isBusinessDataSyncFinish) {
            isBusinessDataSyncFinish = false;
            // The stages below run in order on the io scheduler. A null value passed down means
            // the response was empty, and an exception in any stage skips the rest and goes to
            // onError.
            mService.getBusinessDataFromEmap(mContext)
                    //MD5比较, 检测返回数据是否与上次重复
                    .flatMapObservable(new Func1<String, Observable<String>>() {
                        @Override
                        public Observable<String> call(String s) {
                            return Observable.create(new Observable.OnSubscribe<String>() {
                                @Override
                                public void call(Subscriber<? super String> subscriber) {
                                    // When the response hashes to the stored value, the stream
                                    // completes with no item, so every later stage is skipped and
                                    // onCompleted runs directly. An empty response is never
                                    // treated as a repeat and goes on down the chain.
                                    if (testSyncSameData(s, MangoC.SyncBusinessDataMD5)) {
                                        Utils.L.d("MD5相同，略过");
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onNext(s);
                                        subscriber.onCompleted();
                                    }
                                }
                            });
                        }
                    })
                    //写入Cache
                    .map(new Func1<String, File>() {
                        @Override
                        public File call(String s) {
                            File file = null;
                            // Empty data maps to a null file, which the later stages read as an
                            // empty result.
                            if (TextUtils.isEmpty(s)) {
                                return file;
                            } else {
                                // The raw response goes to a fixed file name in the cache
                                // directory; a failed write ends the chain with an error.
                                file = new File(mContext.getCacheDir(), "syncBusinessReturnData.txt");
                                boolean isWriteSuccess = Utils.FileUtils.writeFile(file.getAbsolutePath(), s, false);
                                if (!isWriteSuccess) throw new IllegalStateException("业务数据缓存写入失败");
                            }
                            return file;
                        }
                    })
                    //Gzip解压
                    .map(new Func1<File, File>() {
                        @Override
                        public File call(File file) {
                            File decodeFile = null;
                            if (file == null) {
                                return decodeFile;
                            } else {
                                // The gunzipped content goes to a second fixed cache file; a null
                                // result from gunzipToFile ends the chain with an error.
                                File tmp_file = new File(mContext.getCacheDir(), "syncBusinessDecodeData.txt");
                                decodeFile = Utils.ZipUtils.gunzipToFile(file, tmp_file);
                                if (decodeFile == null) throw new IllegalStateException("业务数据解压失败");
                            }
                            return decodeFile;
                        }
                    })
                    /**
                     * 拆分分解得到Todo 与Business
                     */
                    .map(new Func1<File, String>() {
                        @Override
                        public String call(File decodeFile) {
                            String log = null;
                            DbManager userDB = DBManager.newInstance().getUserDB();
                            // A null file comes only from empty response data; a failed cache
                            // write or gunzip ends the chain with an error instead. In that case
                            // all three business tables are dropped.
                            if (decodeFile == null) {
                                try {
                                    userDB.dropTable(Todo.class);
                                    userDB.dropTable(BusinessData.class);
                                    userDB.dropTable(Affix.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                int addTodoSize = 0;
                                BufferedReader reader = null;
                                try {
                                    List<Todo> todoList_new = new ArrayList<Todo>();
                                    List<BusinessData> businessDataList_new = new ArrayList<BusinessData>();
                                    List<Affix> affixList_new = new ArrayList<Affix>();
                                    // The decoded file holds one JSON record per line.
                                    reader = new BufferedReader(new FileReader(decodeFile));
                                    String tmp_line = "";
                                    // Reading stops at end of file, at the first empty line, or
                                    // when a stop is requested; records collected before that are
                                    // still merged.
                                    while (!TextUtils.isEmpty(tmp_line = reader.readLine()) && !isSyncTerminate) {
                                        SyncDataBean2 syncDataBean = null;
                                        try {
                                            syncDataBean = JsonUtils.getObjectMapper().readValue(tmp_line, SyncDataBean2.class);
                                            //Warning!! Do not modify data info (like: subform, servername..)
                                            loadDataFromJsonFile(syncDataBean, JsonUtils.getObjectMapper(),
                                                    todoList_new, businessDataList_new, affixList_new);
                                        } catch (Exception e) {
                                            // A line that fails to parse or map is logged and
                                            // skipped, so one bad record does not stop the sync.
                                            Utils.L.d("cursor", "数据解析出错：" + tmp_line);
                                            Utils.L.e(e.getMessage());
                                            continue;
                                        }
                                    }
                                    // Closing and nulling the reader here keeps the finally block
                                    // from closing it a second time.
                                    reader.close();
                                    reader = null;
                                    List<Todo> todoList = userDB.selector(Todo.class).findAll();
                                    List<Affix> affixList = userDB.selector(Affix.class).findAll();
                                    // findAll can return null for an empty table; empty lists keep
                                    // the contains and removeAll calls below working.
                                    if (todoList == null) todoList = new ArrayList<Todo>();
                                    if (affixList == null) affixList = new ArrayList<Affix>();
                                    //去除BusinessData中一定不对应的数据
                                    userDB.delete(BusinessData.class);
                                    for (BusinessData businessData : businessDataList_new) {
                                        userDB.saveOrUpdate(businessData);
                                    }
                                    //保存本地没有的附件
                                    for (Affix affix : affixList_new) {
                                        // contains relies on Affix equality; a new Affix equal to
                                        // a stored one is not written again.
                                        if (!affixList.contains(affix)) {
                                            userDB.saveOrUpdate(affix);
                                        }
                                    }
                                    //去除附件中的无效数据(key: BUSINESSUNID, Value: List<Affix>)
                                    Map<String, List<Affix>> affix_map_new = new HashMap<String, List<Affix>>();
                                    Map<String, List<Affix>> affix_map = new HashMap<String, List<Affix>>();
                                    // Groups the new and the stored affixes by business id so
                                    // stale ones can be found per business record.
                                    for (Affix affix : affixList_new) {
                                        List<Affix> list = affix_map_new.get(affix.getBusinessunid());
                                        if (list == null) list = new ArrayList<Affix>();
                                        list.add(affix);
                                        affix_map_new.put(affix.getBusinessunid(), list);
                                    }
                                    // Built from the list loaded before the saves above, so
                                    // affixes added in this run are never considered for deletion.
                                    for (Affix affix : affixList) {
                                        List<Affix> list = affix_map.get(affix.getBusinessunid());
                                        if (list == null) list = new ArrayList<Affix>();
                                        list.add(affix);
                                        affix_map.put(affix.getBusinessunid(), list);
                                    }
                                    // For each business id that had local affixes: the old ones
                                    // that also appear in the new data are taken out, and the rest
                                    // are deleted. If the new data lists none for it, all the old
                                    // ones are deleted.
                                    for (String busid : affix_map.keySet()) {
                                        List<Affix> list_old = affix_map.get(busid);
                                        List<Affix> list_new = affix_map_new.get(busid);
                                        if (list_new != null) {
                                            // Example: stored affixes A and B for business id X
                                            // and new data with B and C for X leave A in list_old,
                                            // so only A is deleted. Business ids found only in the
                                            // new data are not touched here.
                                            list_old.removeAll(list_new);
                                        }
                                        if (!list_old.isEmpty()) {
                                            userDB.delete(list_old);
                                        }
                                    }

                                    //新增的ToDo
                                    for (Todo todo : todoList_new) {
                                        if (!todoList.contains(todo)) {
                                            userDB.saveOrUpdate(todo);
                                            addTodoSize++;
                                        }
                                    }

                                    todoList.removeAll(todoList_new);
                                    for (Todo todo : todoList) {
                                        userDB.delete(todo);
                                    }

                                } catch (Exception e) {
                                    // Any failure in the merge is printed and swallowed, so the
                                    // stage still returns its log and the chain goes on; work done
                                    // before the failure is kept.
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        if (reader != null) reader.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Schedules a garbage collection request 5000 ms later through
                                    // the xUtils task manager, whatever the outcome of the merge.
                                    x.task().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            System.gc();
                                        }
                                    }, 5000);
                                }
                                log = addTodoSize > 0 ? ("新增" + addTodoSize + "条待办数据") : "";
                            }
                            return log;
                        }
                    })
                    //离线待办提交
                    .map(new Func1<String, String>() {
                        @Override
                        public String call(String s) {
                            // Runs after the merge on each business sync that gets past the hash
                            // check. It only starts the upload chain, which runs on its own
                            // subscription.
                            uploadApprovedTodos();
                            return s;
                        }
                    })
                    .map(new Func1<String, String>() {
                        @Override
                        public String call(String s) {
                            return s;
                        }
                    })
                    //发送通知
                    .map(new Func1<String, String>() {
                        @Override
                        public String call(String s) {
                            // Receives the log from the merge stage, which may be null or empty.
                            MangoU.sendNotification(mContext, s);
                            return s;
                        }
                    })
                    //启动后台下载线程
                    .map(new Func1<String, String>() {
                        @Override
                        public String call(String s) {
                            // Calls startAllDownload on the shared DownloadHelper after the merge
                            // and notification stages.
                            DownloadHelper.getInstance(mContext).startAllDownload();
                            return s;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {
                            Utils.L.d("业务数据完成");
                            // Counts the business sync as finished and lets the next one start;
                            // this also runs when the hash check skipped the data.
                            pendingSyncMask = autoCompleted(pendingSyncMask);
                            isBusinessDataSyncFinish = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Still counts as a finished sync, so the loading event is not held
                            // back by a failed business sync.
                            pendingSyncMask = autoCompleted(pendingSyncMask);
                            e.printStackTrace();
                            // Forgets the hash, so the next sync stores the same data again.
                            MangoC.SyncBusinessDataMD5 = "";
                            isBusinessDataSyncFinish = true;
                        }

                        @Override
                        public void onNext(String s) {
                            Utils.L.d(s);

                        }
                    });
        }
    }

    private static void loadDataFromJsonFile(SyncDataBean2 syncDataBean, ObjectMapper objectMapper, List<Todo> todoList_new, List<BusinessData> businessDataList_new, List<Affix> affixList_new) throws JsonProcessingException, ParseException {
        /**
         * ToDo Get Data
         */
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
        // A time containing a dash is parsed as yyyy-MM-dd HH:mm:ss, and one containing a slash as
        // yyyy/MM/dd HH:mm:ss; any other form leaves the timestamp unset, and a null time throws.
        if (syncDataBean.time.contains("-")) {
            todo.setTimestamp("" + Utils.TimeUtils.stringToLong(syncDataBean.time, "yyyy-MM-dd HH:mm:ss"));
        } else if (syncDataBean.time.contains("/")) {
            todo.setTimestamp("" + Utils.TimeUtils.stringToLong(syncDataBean.time, "yyyy/MM/dd HH:mm:ss"));
        }
        todo.setIsonline(syncDataBean.isonline);
        todo.setStatus(MangoC.TODO_STATUS_NORMAL);
        todo.setLeader(objectMapper.writeValueAsString(syncDataBean.leader));
        todo.setFlowrule(objectMapper.writeValueAsString(syncDataBean.permission.flowrule));
        todo.setStrbj(objectMapper.writeValueAsString(syncDataBean.permission.strbj));
        todo.setOptype(objectMapper.writeValueAsString(syncDataBean.permission.optype));
        //根据类型的首字母确定类型
        todo.setSystemcode("" + todo.getBusinesstype().charAt(0));
        todo.setApprovalsn(syncDataBean.approvalsn);
        todoList_new.add(todo);
        /**
         * BusinessData Get Data
         */
        businessData.setBusinessunid(syncDataBean.maininfo.businessunid);
        businessData.setDbname(syncDataBean.maininfo.dbname);
        businessData.setServername(syncDataBean.maininfo.servername);
        businessData.setType(syncDataBean.type);
        businessData.setTitle(syncDataBean.title);
        businessData.setBaseinfo(objectMapper.writeValueAsString(syncDataBean.maininfo.baseinfo));
        businessData.setApprove(syncDataBean.maininfo.approve);
        businessData.setBusinesstype(syncDataBean.maininfo.businesstype);
        businessData.setSubform(syncDataBean.maininfo.subform);
        //业务数据流向存储Arg1
        businessData.setArg1(objectMapper.writeValueAsString(syncDataBean.maininfo.flowinfo));
        //业务数据当前用户信息存储Arg2
        businessData.setArg2(objectMapper.writeValueAsString(syncDataBean.maininfo.curuserinfo));
        businessDataList_new.add(businessData);
        /**
         * Affix Get Data
         */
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
            // Size, type and timestamp are not sent; they are stored as "0" and as empty strings.
            affix.setSize("0");
            affix.setMd5(affixEntity.md5);
            affix.setAttflag(affixEntity.attflag);
            affix.setAttmsg(affixEntity.attmsg);
            affix.setType("");
            affix.setTimestamp("");
            affix.setOrder("" + i++);
            affix.setAffixurl(affixEntity.atturl);
            // The union key is the plain concatenation of file id, file unid and MD5 with no
            // separator; for example f1, u2 and m3 give f1u2m3.
            affix.setUnionkey(affix.getFileid() + affix.getFileunid() + affix.getMd5());
            affixList_new.add(affix);
        }
    }

    /**
     * Compares the MD5 of data with compareMD5 and stores the new hash in
     * MangoC.SyncBusinessDataMD5 when it differs or when nothing was stored. Empty data returns
     * false and leaves the stored hash alone. Example: with no stored hash, any data stores its
     * hash and returns false; the same data again returns true; changed data stores the new hash
     * and returns false. The hash is stored before the data is processed, so onError of the
     * business sync clears it.
     */
    private boolean testSyncSameData(String data, String compareMD5) {
        boolean isSame = false;
        if (!TextUtils.isEmpty(data)) {
            String mEncode = Utils.MD5Utils.encode(data);
            if (TextUtils.isEmpty(compareMD5)) {
                MangoC.SyncBusinessDataMD5 = mEncode;
            } else if (TextUtils.equals(mEncode, compareMD5)) {
                isSame = true;
            } else {
                MangoC.SyncBusinessDataMD5 = mEncode;
            }
        }
        return isSame;
    }

    /**
     * Stop request read by the record loops of the department, person and business syncs; set by
     * syncDataTerminate and cleared when syncAllBasicData or syncAllData starts.
     */
    private boolean isSyncTerminate = false;

    /**
     * Stops the local record loops at their next check and asks the service to stop its own work;
     * records already written stay.
     */
    public void syncDataTerminate() {
        isSyncTerminate = true;
        mService.syncDataTerminate();
    }

    /**
     * Consecutive failed upload attempts, shared by all instances; reset to zero after a
     * successful upload or once the limit is passed.
     */
    private static volatile int uploadApprovedTodosRetryCount = 0;

    /**
     * 离线待办逐条提交
     * 1. 连续提交：直到没有数据提交
     * 2. 错误重试：因网络或其他问题导致返回错误，最多重试3次
     */
    private static volatile boolean isUpdoadApprovedTodosComplete = true;

    public void uploadApprovedTodos() {
        if (isUpdoadApprovedTodosComplete) {
            Utils.L.d("触发了提交待办上传");
            isUpdoadApprovedTodosComplete = false;
            // A new subscriber is made for every round, since an RxJava Subscriber that has
            // unsubscribed cannot be subscribed again.
            Subscriber<String> mSubscriber = getApprovedTodosUploadSubscriber(mContext.getApplicationContext());
            uploadApprovedTodosOneByOne(mContext.getApplicationContext()).subscribe(mSubscriber);
        }
    }

    @NonNull
    private Subscriber<String> getApprovedTodosUploadSubscriber(Context context) {
        // Decides after each round whether to stop, continue or retry. Every path clears the
        // running flag first, which uploadApprovedTodos needs before it can start another round.
        return new Subscriber<String>() {
            @Override
            public void onCompleted() {
                onSubscriberFinish();
            }

            @Override
            public void onError(Throwable e) {
                Utils.L.d(TAG, "待办上传出现错误了" + e.getMessage());
                e.printStackTrace();
                // Example with a limit of 3: the first three consecutive errors each start a new
                // round, and the fourth stops the upload and resets the count to 0.
                if (++uploadApprovedTodosRetryCount <= MangoC.APPROVED_TODOS_UPLOADR_ETRY_COUNT) {//网络错误或其他问题
                    Utils.L.d(TAG, "待办上传出现错误了--在重试范围内，进行重试");
                    onContinueOrRetryUpload();
                } else {//重试次数用完，清空次数
                    Utils.L.d(TAG, "待办上传出现错误了--将次数置空，停止上传");
                    onSubscriberFinish();
                    uploadApprovedTodosRetryCount = 0;
                }
            }

            private void onContinueOrRetryUpload() {
                // The running flag must be cleared before uploadApprovedTodos is called; otherwise
                // that call would see a round in progress and do nothing.
                onSubscriberFinish();
                uploadApprovedTodos();
            }

            //订阅结束
            private void onSubscriberFinish() {
                Utils.L.d(TAG, "待办上传单次订阅完成");
                isUpdoadApprovedTodosComplete = true;
                // onNext and onCompleted both call this method, so unsubscribe is skipped when it
                // has already happened.
                if (!isUnsubscribed()) {
                    unsubscribe();
                }
            }

            @Override
            public void onNext(String s) {
                if (!TextUtils.isEmpty(s)) {//s为提交返回码, 若为空表示待办提交完毕
                    Utils.L.d(TAG, "还有数据需要上传，继续上传");
                    if (uploadApprovedTodosRetryCount > 0)
                        uploadApprovedTodosRetryCount = 0;//清空重试次数
                    onContinueOrRetryUpload();
                } else {
                    Utils.L.d(TAG, "没有新的待办上传数据了，停止上传");
                    onSubscriberFinish();
                }
            }
        };
    }

    /**
     * Builds one upload round. defer runs the database query afresh on each subscription, on the
     * io scheduler, and results are delivered on the main thread.
     */
    private Observable<String> uploadApprovedTodosOneByOne(final Context context) {
        Utils.L.d(TAG, "准备一条一条的提交待办");
        return Observable.defer(new Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {
                final DbManager mUserDB = DBManager.newInstance().getUserDB();
                return Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(final Subscriber<? super String> subscriber) {
                        /**
                         * 离线待办使用EMAP接口
                         */
                        final EMAPParamsU mReqParams = U.getEMAPOfflineOperationReqParams();

                        try {
                            Utils.L.d(TAG, "数据库中查询待办");
                            final Todo mApprovedTodo = mUserDB.selector(Todo.class).where("status", "=", MangoC.TODO_STATUS_APPROVED_NOT_UPLOAD).findFirst();
                            if (mApprovedTodo == null || TextUtils.isEmpty(mApprovedTodo.getApprovejson())) {
                                Utils.L.d(TAG, "数据库中查询待办--没有数据了，停止");
                                subscriber.onNext("");
                                subscriber.onCompleted();
                            } else {
                                Utils.L.d(TAG, "数据库中查询待办--有待办，提交");
                                // The stored approval JSON is sent as the business payload;
                                // invalid JSON throws here and ends the round with onError through
                                // the catch below.
                                JSONObject approveJsonObj = new JSONObject(mApprovedTodo.getApprovejson());
                                CRAPIAgent.getInstance(context.getApplicationContext())
                                        .postEMAPString()
                                        .setSysApicode(mReqParams.getApiCode())
                                        .setSysToken(mReqParams.getToken())
                                        .setSysAppcode(mReqParams.getAppCode())
                                        .setSysApiversion(mReqParams.getApiVersion())
                                        .setSysIsencrypt(true)
                                        .addBizReqJSONData(approveJsonObj)
                                        .execute(new CRCEMAPNETStringCallBack() {
                                            @Override
                                            public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String result) {
                                                if (isSuccess) {
                                                    Utils.L.d(TAG, "数据库中查询待办--待办提交-成功");
                                                    try {
                                                        mApprovedTodo.setStatus(MangoC.TODO_STATUS_APPROVED_HAS_UPLOAD);
                                                        mUserDB.update(mApprovedTodo);
                                                        subscriber.onNext(responseBean.returnCode);
                                                        subscriber.onCompleted();
                                                    } catch (DbException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    Utils.L.d(TAG, "数据库中查询待办--待办提交-失败了-其他错误");
                                                    // A server-side failure carries returnDesc as the
                                                    // error message and counts against the retry limit.
                                                    subscriber.onError(new Throwable(responseBean.returnDesc));
                                                }
                                            }

                                            @Override
                                            public void onFailure(Request request, Exception exception) {
                                                Utils.L.d(TAG, "数据库中查询待办--待办提交-失败了-网络错误");
                                                // Network failures count against the same retry
                                                // limit.
                                                subscriber.onError(exception);
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shifts the countdown one bit right and returns it; the caller stores the result in the
     * field, which this parameter shadows. When no loading event is pending it returns 15. Example
     * with the event requested: four calls give 15, 7, 3, 1 and then 0; at 0 it clears
     * isSendLoadingEvent, posts SendDataEvent(3) on EventBus and returns 15 for the next run.
     */
    private int autoCompleted(int pendingSyncMask) {
        if (!isSendLoadingEvent)
            return 15;

        pendingSyncMask = pendingSyncMask >> 1;
        Utils.L.d("syncBasicHelper", "调用autoCompleted：" + pendingSyncMask);
        if (pendingSyncMask == 0) {
            isSendLoadingEvent = false;
            SendDataEvent event = new SendDataEvent(3);
            EventBus.getDefault().post(event);
            pendingSyncMask = 15;
        }
        return pendingSyncMask;
    }
}
