/*
 * Incrementally syncs person records into the local base database. It takes the newest
 * lastupdatetime among stored Person rows as the "time" sent to the server, parses the reply as
 * SyncPersonBean items, and upserts or deletes each row by userid. While saving, it derives a
 * pinyin-initial field from the user name and fills in a default order value. A PERSON event is
 * posted when the list has been processed, or when it was empty.
 */
package cn.com.britevel.oa.plug.task.impl.sync;

import android.content.Context;
import android.text.TextUtils;

import cn.com.britevel.oa.db.databases.basedata.Person;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.HttpManager;
import cn.com.britevel.oa.plug.syncdata.bean.SyncPersonBean;
import cn.com.britevel.oa.plug.task.AsynTaskEvent;
import cn.com.britevel.oa.plug.task.IAsynTask;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;
import org.xutils.DbManager;

/**
 * 功能：同步员工数据
 *
 */
public class SyncPersonDataAsyn extends IAsynTask {
    private static String TAG = "SyncEmployeeDataAsyn个人数据：";

    public SyncPersonDataAsyn(Context context) {
        super(context);
    }

    @Override
    public void execute() throws Exception {
        JSONObject mJSONObject = new JSONObject();
        // Descending order plus findFirst gives the latest stored change time. An empty table
        // falls back to the fixed default time.
        Person person = DBManager.newInstance().getBaseDB().selector(Person.class).orderBy("lastupdatetime", true).findFirst();
        mJSONObject.put("time", person == null ? "2010-01-27 11:11:11" : person.getLastupdatetime());
        Response response = HttpManager.postSyncJsonData(mContext, U.getEMAPPersonReqParams(), mJSONObject);
        // A null or empty result skips parsing and posts nothing.
        String mResultData = getReturnData(TAG, response, true);
        if (!TextUtils.isEmpty(mResultData)) {
            List<SyncPersonBean> syncPersonBeanList = JsonUtils.getObjectMapper().readValue(mResultData, JsonUtils.getObjectMapper().getTypeFactory().constructCollectionType(List.class, SyncPersonBean.class));
            if (!Utils.ArrayUtils.isEmpty(syncPersonBeanList)) {//员工数据
                DbManager baseDB = DBManager.newInstance().getBaseDB();
                for (SyncPersonBean personBean : syncPersonBeanList) {
                    // Stopping mid-list keeps the earlier writes and skips the rest; the success
                    // event is still posted after the break.
                    if (isStop) {
                        break;
                    }
                    // Because && binds before ||, a record is kept when deleteflag is empty or
                    // equals "N" ignoring case. Any other value, for example "Y", deletes the row
                    // by userid.
                    if (!TextUtils.isEmpty(personBean.deleteflag) && "N".equalsIgnoreCase(personBean.deleteflag) || TextUtils.isEmpty(personBean.deleteflag)) {
                        Person person1 = new Person();
                        person1.setUserid(personBean.userid);
                        person1.setOrgid(personBean.orgid);
                        person1.setUsername(personBean.username);
                        // Phone and email are always written as empty strings, so any local values
                        // for them are overwritten on each save.
                        person1.setPhone("");
                        person1.setEmail("");
                        person1.setStatus(personBean.status);
                        person1.setIsldap(personBean.isldap);
                        person1.setLastupdatetime(personBean.lastupdatetime);
                        // The initials are computed locally from username with cn2FirstSpell, not
                        // taken from the server.
                        person1.setPinyinInitial(Utils.StringUtils.cn2FirstSpell(personBean.username));
                        // An empty or null ordersn becomes "0", so every saved row has an order
                        // value.
                        if (TextUtils.isEmpty(personBean.ordersn))
                            person1.setOrdersign("0");
                        else
                            person1.setOrdersign(personBean.ordersn);
                        person1.setSystemcode("");
                        baseDB.saveOrUpdate(person1);
                    } else {
                        baseDB.deleteById(Person.class, personBean.userid);
                    }
                }
                EventBus.getDefault().post(new AsynTaskEvent(AsynTaskEvent.PERSON, "数据同步成功"));
            } else {
                Utils.L.d(TAG, "无同步数据2");
                // An empty parsed list still reports completion with a distinct message.
                EventBus.getDefault().post(new AsynTaskEvent(AsynTaskEvent.PERSON, "无同步数据2"));
            }
        }
    }

    @Override
    public int getEventTrim() {
        return IAsynTask.EventTrim.CREATE_MAIN_PAGE_AND_CREATE_DATA_SYN_PAGE;
    }

    @Override
    public int getEventType() {
        return AsynTaskEvent.PERSON;
    }
}
