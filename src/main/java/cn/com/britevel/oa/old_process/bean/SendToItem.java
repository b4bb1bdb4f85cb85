/*
 * Parcelable pair of selectType and name, so an item can travel between Android components in a
 * Bundle or Intent.
 */
package cn.com.britevel.oa.old_process.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SendToItem implements Parcelable{
	public String selectType;/*用户分类*/
	public String name; /*步骤名称*/
	
	
	public SendToItem(){}

	public SendToItem(String selectType, String name) {
		super();
		this.selectType = selectType;
		this.name = name;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(selectType);
		dest.writeString(name);
		
	}
	
	public static final Creator<SendToItem> CREATOR = new Creator<SendToItem>() {
		@Override
		public SendToItem[] newArray(int size) {
			return new SendToItem[size];
		}
		
		@Override
		public SendToItem createFromParcel(Parcel source) {
			// Reads the strings in the same order writeToParcel writes them; swapping either side
			// would put name into selectType.
			SendToItem item =new SendToItem();
			item.selectType=source.readString();
			item.name=source.readString();
			return item;
		}
	};
}
