/*
 * App entry bean that the xUtils ORM maps to the "t_App" table, keyed by appKey. It can be passed
 * as Serializable or as Parcelable. For parceling, writeToParcel and the protected Parcel
 * constructor must handle the seventeen string fields in the same order, and CREATOR rebuilds
 * instances through that constructor. equals and hashCode look only at appKey, so two beans with
 * the same key count as the same app whatever their other fields hold.
 */
package cn.com.britevel.oa.db.databases.userdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 扩展应用
 */
@Table(name = "t_App")
public class CrhAppBean implements Serializable,Parcelable{
    /**
     * Android's Parcelable mechanism looks up this static field to rebuild beans and arrays from a
     * Parcel.
     */
    public static final Creator<CrhAppBean> CREATOR = new Creator<CrhAppBean>() {
        @Override
        public CrhAppBean createFromParcel(Parcel in) {
            return new CrhAppBean(in);
        }

        @Override
        public CrhAppBean[] newArray(int size) {
            return new CrhAppBean[size];
        }
    };

    @Column(name = "jid")
    private String jid;
    /**
     * appKey is both the table's primary key and the only field used for equality and hashing.
     */
    @Column(name = "appKey",isId = true)
    private String appKey;
    @Column(name = "weight")
    private String weight;
    @Column(name = "tag")
    private String tag;
    @Column(name = "downloadUrl")
    private String downloadUrl;
    @Column(name = "uri")
    private String uri;
    @Column(name = "name")
    private String name;
    @Column(name = "terminal")
    private String terminal;
    @Column(name = "description")
    private String description;
    @Column(name = "exProps")
    private String exProps;
    @Column(name = "type")
    private String type;
    @Column(name = "businessType")
    private String businessType;
    @Column(name = "sort")
    private String sort;
    @Column(name = "customsort")
    private String customsort;
    @Column(name = "ismy")
    private String ismy;
    @Column(name = "logoUrl")
    private String logoUrl;
    @Column(name = "appId")
    private String appId;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExProps() {
        return exProps;
    }

    public void setExProps(String exProps) {
        this.exProps = exProps;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getCustomsort() {
        return customsort;
    }

    public void setCustomsort(String customsort) {
        this.customsort = customsort;
    }

    public String getIsmy() {
        return ismy;
    }

    public void setIsmy(String ismy) {
        this.ismy = ismy;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public int describeContents() {
        // The bean contains no file descriptors, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format. A new field must be added at the same position
        // here and in the Parcel constructor, or every field after it will be read into the wrong
        // member.
        dest.writeString(this.jid);
        dest.writeString(this.appKey);
        dest.writeString(this.weight);
        dest.writeString(this.tag);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.uri);
        dest.writeString(this.name);
        dest.writeString(this.terminal);
        dest.writeString(this.description);
        dest.writeString(this.exProps);
        dest.writeString(this.type);
        dest.writeString(this.businessType);
        dest.writeString(this.sort);
        dest.writeString(this.customsort);
        dest.writeString(this.ismy);
        dest.writeString(this.logoUrl);
        dest.writeString(this.appId);
    }

    public CrhAppBean() {
    }

    protected CrhAppBean(Parcel in) {
        // Reads fields back in exactly the order writeToParcel wrote them.
        this.jid = in.readString();
        this.appKey = in.readString();
        this.weight = in.readString();
        this.tag = in.readString();
        this.downloadUrl = in.readString();
        this.uri = in.readString();
        this.name = in.readString();
        this.terminal = in.readString();
        this.description = in.readString();
        this.exProps = in.readString();
        this.type = in.readString();
        this.businessType = in.readString();
        this.sort = in.readString();
        this.customsort = in.readString();
        this.ismy = in.readString();
        this.logoUrl = in.readString();
        this.appId = in.readString();
    }

    @Override
    public String toString() {
        return "CrhAppBean{" +
                "jid='" + jid + '\'' +
                ", appKey='" + appKey + '\'' +
                ", weight='" + weight + '\'' +
                ", tag='" + tag + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", uri='" + uri + '\'' +
                ", name='" + name + '\'' +
                ", terminal='" + terminal + '\'' +
                ", description='" + description + '\'' +
                ", exProps='" + exProps + '\'' +
                ", type='" + type + '\'' +
                ", businessType='" + businessType + '\'' +
                ", sort='" + sort + '\'' +
                ", customsort='" + customsort + '\'' +
                ", ismy='" + ismy + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", appId='" + appId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if(null==o || !(o instanceof CrhAppBean)){
            return false;
        }
        CrhAppBean crhAppBean = (CrhAppBean) o;
        // TextUtils.equals treats two null keys as equal, which matches hashCode returning 0 for a
        // null key.
        return TextUtils.equals(this.appKey,crhAppBean.appKey);
    }

    @Override
    public int hashCode() {
        return appKey == null ? 0 : appKey.hashCode();
    }
}
