/*
 * Attachment record that the xUtils ORM maps to the "affix" table, with fileunid as the primary
 * key. Every column is a String, and size and downstatus start as "0". loadSize, position and
 * isContinue carry no @Column, so they are not mapped to the table. Identity rests on fileid,
 * dbname, servername and md5: equals and hashCode use these four fields, and so does the zero case
 * of compareTo, which otherwise orders by fileid read as an int. compareTo2 ignores this instance
 * and returns a new list with ordered attachments first.
 */
package cn.com.britevel.oa.db.databases.userdata;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 附件对象
 */
@Table(name = "affix")
public class Affix implements Comparable<Affix>, Serializable {
    @Column(name = "systemcode")
    public String systemcode;

    @Column(name = "dbname")
    public String dbname;

    @Column(name = "servername")
    public String servername;

    @Column(name = "businessunid")
    public String businessunid;

    @Column(name = "filename")
    public String filename;

    /**
     * fileunid is the table key, while equality uses four other fields.
     */
    @Column(isId = true, name = "fileunid")
    public String fileunid;

    @Column(name = "fileid")
    public String fileid;

    @Column(name = "isbig")
    public String isbig;

    @Column(name = "iscontent")
    public String iscontent;

    @Column(name = "filepath")
    public String filepath;

    @Column(name = "size")
    public String size = "0";

    @Column(name = "md5")
    public String md5;


    @Column(name = "attflag")
    public String attflag;

    @Column(name = "attmsg")
    public String attmsg;

    @Column(name = "type")
    public String type;

    @Column(name = "timestamp")
    public String timestamp;

    @Column(name = "downstatus")
    public String downstatus = "0";

    @Column(name = "arg0")
    public String arg0;

    @Column(name = "arg1")
    public String arg1;

    @Column(name = "arg2")
    public String arg2;

    @Column(name = "arg3")
    public String arg3;

    @Column(name = "arg4")
    public String arg4;

    @Column(name = "order")
    public String order;

    @Column(name = "unionkey")
    public String unionkey;

    /**
     * Stored in the affixurl column, but mapped to the JSON key "atturl" by Jackson.
     */
    @Column(name = "affixurl")
    @JsonProperty(value = "atturl")
    public String affixurl;


    /**
     * This field and the two below it live only in memory; the ORM never persists them.
     */
    public long loadSize = 0;

    public int position = 0;

    public boolean isContinue = false;

    public long getLoadSize() {
        return loadSize;
    }

    public void setLoadSize(long loadSize) {
        this.loadSize = loadSize;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean aContinue) {
        isContinue = aContinue;
    }

    public String getAffixurl() {
        return affixurl;
    }

    public void setAffixurl(String affixurl) {
        this.affixurl = affixurl;
    }

    public String getSystemcode() {
        return systemcode;
    }

    public void setSystemcode(String systemcode) {
        this.systemcode = systemcode;
    }

    public String getDbname() {
        return dbname;
    }

    public void setDbname(String dbname) {
        this.dbname = dbname;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getBusinessunid() {
        return businessunid;
    }

    public void setBusinessunid(String businessunid) {
        this.businessunid = businessunid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFileunid() {
        return fileunid;
    }

    public void setFileunid(String fileunid) {
        this.fileunid = fileunid;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getIsbig() {
        return isbig;
    }

    public void setIsbig(String isbig) {
        this.isbig = isbig;
    }

    public String getIscontent() {
        return iscontent;
    }

    public void setIscontent(String iscontent) {
        this.iscontent = iscontent;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getAttflag() {
        return attflag;
    }

    public void setAttflag(String attflag) {
        this.attflag = attflag;
    }

    public String getAttmsg() {
        return attmsg;
    }

    public void setAttmsg(String attmsg) {
        this.attmsg = attmsg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getDownstatus() {
        return downstatus;
    }

    public void setDownstatus(String downstatus) {
        this.downstatus = downstatus;
    }

    public String getArg0() {
        return arg0;
    }

    public void setArg0(String arg0) {
        this.arg0 = arg0;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    public String getArg3() {
        return arg3;
    }

    public void setArg3(String arg3) {
        this.arg3 = arg3;
    }

    public String getArg4() {
        return arg4;
    }

    public void setArg4(String arg4) {
        this.arg4 = arg4;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getUnionkey() {
        return unionkey;
    }

    public void setUnionkey(String unionkey) {
        this.unionkey = unionkey;
    }

    public Affix() {
    }


    /**
     * 附件按照附件id(fileid)来进行比较
     * <p/>
     * 这种情况下是字符串按照ASC还不够的。因为如果 附件id第1位都为1的话，会对附件id(String)进行升序的
     * <p/>
     * 所以在这种情况下，需要进行大小的判断
     */
    @Override
    public int compareTo(Affix anothor) {

        // Precondition: this object's fileid, dbname, servername and md5 must be non-null, because
        // they are dereferenced directly here.
        if (fileid.equals(anothor.fileid)
                && dbname.equals(anothor.getDbname())
                && servername.equals(anothor.getServername())
                && md5.equals(anothor.getMd5())) {
            return 0;
        } else {
            // Numeric comparison makes "9" sort before "10", where string order would put "10"
            // first. fileid must parse as an int, otherwise a NumberFormatException is thrown. Two
            // affixes with the same fileid but different md5 also return 0 on this path.
            int thisFileId = Integer.parseInt(this.fileid);
            int otherFileId = Integer.parseInt(anothor.getFileid());

            return thisFileId > otherFileId ? 1 : (thisFileId < otherFileId ? -1 : 0);
        }

    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Affix)) {
            return false;
        }

        Affix anothor = (Affix) o;

        // If any of the four key fields is null or empty on either side, the result is false, so
        // such an affix equals no affix at all.
        if (TextUtils.isEmpty(fileid) || TextUtils.isEmpty(anothor.fileid)) {
            return false;
        }

        if (TextUtils.isEmpty(dbname) || TextUtils.isEmpty(anothor.dbname)) {
            return false;
        }

        if (TextUtils.isEmpty(servername) || TextUtils.isEmpty(anothor.servername)) {
            return false;
        }

        if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(anothor.md5)) {
            return false;
        }

        if (fileid.equals(anothor.fileid)
                && dbname.equals(anothor.getDbname())
                && servername.equals(anothor.getServername())
                && md5.equals(anothor.getMd5())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same four fields used by equals, with multiplier 31 and 0 for null, so
        // equal affixes get equal hashes.
        int result = fileid == null ? 0 : fileid.hashCode();
        result = 31 * result + (dbname == null ? 0 : dbname.hashCode());
        result = 31 * result + (servername == null ? 0 : servername.hashCode());
        result = 31 * result + (md5 == null ? 0 : md5.hashCode());
        return result;
    }
    /**
     * 对传入的附件排序：有order的附件按order排序在前，order越大，则附件越靠后；
     * 没有order的附件保持原顺序排在后面
     *
     * @param affixList 待排序的附件
     * @return 排序后的附件
     */
    public List<Affix> compareTo2(List<Affix> affixList) {
        List<Affix> tempAffixLis;
        /**
         * 如果待解析的集合时null或者为空，则直接返回
         */
        if (null == affixList || affixList.isEmpty()) {
            // A null or empty input is returned as the same reference, not as a new list.
            tempAffixLis = affixList;
            return tempAffixLis;
        } else {
            tempAffixLis = new ArrayList<>();
        }
        List<Affix> order_affixList = new ArrayList<>();
        List<Affix> fileid_affixList = new ArrayList<>();
        /**
         * 该循环按有无order对附件进行分组
         */
        for (Affix affix : affixList) {
            // Splitting on an empty or present order keeps the input order within each group.
            if (!TextUtils.isEmpty(affix.getOrder())) {
                order_affixList.add(affix);
            } else {
                fileid_affixList.add(affix);
            }
        }

        if (!order_affixList.isEmpty()) {
            Collections.sort(order_affixList, new Comparator<Affix>() {
                @Override
                public int compare(Affix affix, Affix t1) {
                    // Orders are compared as strings, so "10" sorts before "9". Collections.sort
                    // is stable, so attachments with equal orders keep their input order.
                    return affix.getOrder().compareTo(t1.getOrder());
                }
            });
            tempAffixLis.addAll(order_affixList);
        }
        // Attachments without an order are appended after the sorted ones, still in input order.
        tempAffixLis.addAll(fileid_affixList);
        return tempAffixLis;
    }
}
