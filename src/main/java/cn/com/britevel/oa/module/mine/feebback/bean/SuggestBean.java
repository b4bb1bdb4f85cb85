/*
 * Holds one feedback suggestion and its replies so the record can be passed between Android
 * components as a Parcelable or through Java serialization. The top-level bean carries one
 * SuggestObj and a list of FeedbackObj, and both of those carry lists of Images. Each class writes
 * its fields in writeToParcel and reads them back in its protected Parcel constructor in exactly
 * the same order. Its CREATOR hands a parcel to that constructor, and nested objects are rebuilt
 * through their own CREATOR or class loader.
 */
package cn.com.britevel.oa.module.mine.feebback.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SuggestBean implements Serializable, Parcelable {

    private SuggestObj suggestObj;
    /**
     * Written with writeList, which tags each element with its class, so the reader must be able
     * to load FeedbackObj through the class loader given in the Parcel constructor.
     */
    private List<FeedbackObj> feedbackObj;

    public void setSuggestObj(SuggestObj suggestObj) {
        this.suggestObj = suggestObj;
    }

    public SuggestObj getSuggestObj() {
        return suggestObj;
    }

    public void setFeedbackObj(List<FeedbackObj> feedbackObj) {
        this.feedbackObj = feedbackObj;
    }

    public List<FeedbackObj> getFeedbackObj() {
        return feedbackObj;
    }

    @Override
    public int describeContents() {
        // None of these classes holds a file descriptor; their fields are only strings and lists,
        // so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads suggestObj first and the list second; changing the order on
        // one side only misreads every field that follows.
        dest.writeParcelable(this.suggestObj, flags);
        dest.writeList(this.feedbackObj);
    }

    public SuggestBean() {
    }

    protected SuggestBean(Parcel in) {
        // SuggestObj's class loader lets readParcelable find the nested class and its CREATOR.
        this.suggestObj = in.readParcelable(SuggestObj.class.getClassLoader());
        // readList fills the list it is given rather than returning one, so feedbackObj is always
        // a non-null ArrayList after unparceling.
        this.feedbackObj = new ArrayList<FeedbackObj>();
        in.readList(this.feedbackObj, FeedbackObj.class.getClassLoader());
    }

    /**
     * Android rebuilds SuggestBean objects from a parcel through this public static field;
     * createFromParcel delegates to the protected constructor, and newArray allocates a typed
     * array of nulls.
     */
    public static final Parcelable.Creator<SuggestBean> CREATOR = new Parcelable.Creator<SuggestBean>() {
        public SuggestBean createFromParcel(Parcel source) {
            return new SuggestBean(source);
        }

        public SuggestBean[] newArray(int size) {
            return new SuggestBean[size];
        }
    };

    /**
     * The suggestion itself: seven string fields plus the images attached to it.
     */
    public static class SuggestObj implements Parcelable, Serializable {
        /**
         * userid : 用户ID
         * suggestid : 意见ID
         * suggest : 意见内容
         * suggestdate : 意见反馈时间
         * suggesttype : 意见类型
         * images : [{"imgname":"","imgurl":""}]
         * fbstautscode
         * fbstauts
         */

        private String userid;
        private String suggestid;
        private String suggest;
        private String suggestdate;
        private String suggesttype;
        private String fbstautscode;
        private String fbstauts;
        private List<Images> images;

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getUserid() {
            return userid;
        }

        public void setSuggestid(String suggestid) {
            this.suggestid = suggestid;
        }

        public String getSuggestid() {
            return suggestid;
        }

        public void setSuggest(String suggest) {
            this.suggest = suggest;
        }

        public String getSuggest() {
            return suggest;
        }

        public void setSuggestdate(String suggestdate) {
            this.suggestdate = suggestdate;
        }

        public String getSuggestdate() {
            return suggestdate;
        }

        public void setSuggesttype(String suggesttype) {
            this.suggesttype = suggesttype;
        }

        public String getSuggesttype() {
            return suggesttype;
        }

        public String getFbstautscode() {
            return fbstautscode;
        }

        public void setFbstautscode(String fbstautscode) {
            this.fbstautscode = fbstautscode;
        }

        public String getFbstauts() {
            return fbstauts;
        }

        public void setFbstauts(String fbstauts) {
            this.fbstauts = fbstauts;
        }

        public void setImages(List<Images> images) {
            this.images = images;
        }

        public List<Images> getImages() {
            return images;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.userid);
            dest.writeString(this.suggestid);
            dest.writeString(this.suggest);
            dest.writeString(this.suggestdate);
            dest.writeString(this.suggesttype);
            dest.writeString(this.fbstautscode);
            dest.writeString(this.fbstauts);
            // writeTypedList writes only each element's fields and not its class name, so the
            // reader must supply the type, which the constructor does with Images.CREATOR.
            dest.writeTypedList(this.images);
        }

        public SuggestObj() {
        }

        protected SuggestObj(Parcel in) {
            this.userid = in.readString();
            this.suggestid = in.readString();
            this.suggest = in.readString();
            this.suggestdate = in.readString();
            this.suggesttype = in.readString();
            this.fbstautscode = in.readString();
            this.fbstauts = in.readString();
            // createTypedArrayList builds each element with Images.CREATOR; a list written as null
            // comes back as null here, whereas FeedbackObj images always come back as a list.
            this.images = in.createTypedArrayList(Images.CREATOR);
        }

        public static final Parcelable.Creator<SuggestObj> CREATOR = new Parcelable.Creator<SuggestObj>() {
            public SuggestObj createFromParcel(Parcel source) {
                return new SuggestObj(source);
            }

            public SuggestObj[] newArray(int size) {
                return new SuggestObj[size];
            }
        };
    }

    /**
     * One reply to the suggestion: the person who replied, the reply text, its time, a type string
     * and the images attached to it.
     */
    public static class FeedbackObj implements Parcelable, Serializable {
        /**
         * fbuser : 反馈人
         * feedback : 反馈信息
         * fbdate : 反馈时间
         * images : [{"imgname":"","imgurl":""}]
         * type
         */

        private String fbuser;
        private String feedback;
        private String fbdate;
        private String type;
        private List<Images> images;

        public void setFbuser(String fbuser) {
            this.fbuser = fbuser;
        }

        public String getFbuser() {
            return fbuser;
        }

        public void setFeedback(String feedback) {
            this.feedback = feedback;
        }

        public String getFeedback() {
            return feedback;
        }

        public void setFbdate(String fbdate) {
            this.fbdate = fbdate;
        }

        public String getFbdate() {
            return fbdate;
        }

        public void setImages(List<Images> images) {
            this.images = images;
        }

        public List<Images> getImages() {
            return images;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.fbuser);
            dest.writeString(this.feedback);
            dest.writeString(this.fbdate);
            // Unlike in SuggestObj, images are written with writeList, which tags each element
            // with its class, and type is written after the list; the constructor follows both
            // choices.
            dest.writeList(this.images);
            dest.writeString(this.type);
        }

        public FeedbackObj() {
        }

        protected FeedbackObj(Parcel in) {
            this.fbuser = in.readString();
            this.feedback = in.readString();
            this.fbdate = in.readString();
            // readList needs an existing list to fill, so images is never null after unparceling.
            this.images = new ArrayList<Images>();
            in.readList(this.images, Images.class.getClassLoader());
            this.type = in.readString();
        }

        public static final Parcelable.Creator<FeedbackObj> CREATOR = new Parcelable.Creator<FeedbackObj>() {
            public FeedbackObj createFromParcel(Parcel source) {
                return new FeedbackObj(source);
            }

            public FeedbackObj[] newArray(int size) {
                return new FeedbackObj[size];
            }
        };
    }

    /**
     * The name and address of one picture; both SuggestObj and FeedbackObj hold lists of these.
     */
    public static class Images implements Parcelable, Serializable {
        /**
         * imgname : 图片名称
         * imgurl : 图片地址
         */

        private String imgname;
        private String imgurl;

        public void setImgname(String imgname) {
            this.imgname = imgname;
        }

        public String getImgname() {
            return imgname;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getImgurl() {
            return imgurl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is imgname then imgurl, and the Parcel constructor reads them in that order.
            dest.writeString(this.imgname);
            dest.writeString(this.imgurl);
        }

        public Images() {
        }

        protected Images(Parcel in) {
            this.imgname = in.readString();
            this.imgurl = in.readString();
        }

        /**
         * SuggestObj's createTypedArrayList also calls this creator, once for each image element.
         */
        public static final Parcelable.Creator<Images> CREATOR = new Parcelable.Creator<Images>() {
            public Images createFromParcel(Parcel source) {
                return new Images(source);
            }

            public Images[] newArray(int size) {
                return new Images[size];
            }
        };
    }
}
