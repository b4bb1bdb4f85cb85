/*
 * Plain data holder for one app version record, with public fields for the package name, version,
 * size, description, update time, minimum OS version, file name, download and introduction URLs,
 * supported devices and resource packages. ResPackage is a non-static inner class, so each
 * instance needs an enclosing AppVersionInfoBean.
 */
package cn.com.britevel.oa.module.mine.bean;

import java.util.List;

public class AppVersionInfoBean {

    public int id;
    public String packageName;
    public String appVersion;
    public int appSize;
    public String appDesc;
    public String appUpdateTime;
    public String osLowVersion;
    public String appFileName;
    public String url;
    public String introductionUrl;
    /**
     * Both lists are wildcard-typed, so their element type is unknown here and toString prints
     * them through their own toString.
     */
    public List<?> supportMobile;
    public List<?> supportModel;
    public List<ResPackage> resPackageList;

    @Override
    public String toString() {
        // Null strings print as 'null' inside the quotes, and introductionUrl is placed last
        // although it is declared before the lists.
        return "AppVersionInfoBean{" +
                "id=" + id +
                ", packageName='" + packageName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", appSize=" + appSize +
                ", appDesc='" + appDesc + '\'' +
                ", appUpdateTime='" + appUpdateTime + '\'' +
                ", osLowVersion='" + osLowVersion + '\'' +
                ", appFileName='" + appFileName + '\'' +
                ", url='" + url + '\'' +
                ", supportMobile=" + supportMobile +
                ", supportModel=" + supportModel +
                ", resPackageList=" + resPackageList +
                ", introductionUrl='" + introductionUrl + '\'' +
                '}';
    }

    /**
     * 资源包列表
     */
    public class ResPackage {

        public int id;
        public String packageVersion;
        public String packageUrl;
        public String resType;
        public int appDetailId;
    }
}
