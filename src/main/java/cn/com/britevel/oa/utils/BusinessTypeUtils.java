/*
 * Lazily built singleton that maps each module's business type to its display name. The map is
 * read once from the module store for C.USER_NAME on first request, so modules added later are not
 * seen. When a type repeats, the last module read wins. Lookups return null for unknown types or
 * an empty map.
 */
package cn.com.britevel.oa.utils;

import cn.com.britevel.oa.base.BaseApplication;
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.http.model.AppModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务类型与模块名称的对应
 */
public class BusinessTypeUtils {
    private static BusinessTypeUtils instance = null;
    private Map<String, String> businessTypeMap;

    public static BusinessTypeUtils getInstance() {
        synchronized ("key") {
            if (instance == null) instance = new BusinessTypeUtils();
        }
        return instance;
    }

    private BusinessTypeUtils() {
        AppModel appModel = new AppModel(BaseApplication.getApplication(), C.USER_NAME);
        List<CrhAppBean> modelBeanList = appModel.getAllModule();
        businessTypeMap = new HashMap<String, String>();
        for (CrhAppBean modelBean : modelBeanList) {
            businessTypeMap.put(modelBean.getBusinessType(), modelBean.getName());
        }
    }

    public String getNameByBusinessType(String businessType) {
        if (businessTypeMap == null || businessTypeMap.size() == 0) return null;
        return businessTypeMap.get(businessType);
    }
}
