/*
 * Sends the current user's feedback requests and builds feedback chat messages. Chosen images are
 * first handed to a compression service one at a time. The compressed results are later turned
 * into a JSON array of base64 payloads, which becomes the images string for the submit or
 * add-feedback calls. Each request method fills a map from newParameter with the stored user id
 * and posts it through HttpManager. Each callback is tagged with a request code so the shared
 * listener can tell the replies apart. The feedback list can also be cached on disk per user.
 */
package cn.com.britevel.oa.http.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.britevel.oa.http.HttpCallBack;
import cn.com.britevel.oa.http.HttpCallBackString;
import cn.com.britevel.oa.http.HttpManager;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespointListener;
import cn.com.britevel.oa.module.mine.feebback.bean.FeedBackInfoMsgBean;
import cn.com.britevel.oa.module.mine.feebback.bean.SuggestBean;
import cn.com.britevel.oa.utils.ImageUtils;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.SerializableManager;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.utils.lgimagecompressor.CompressServiceParam;
import cn.com.britevel.oa.utils.lgimagecompressor.LGImgCompressor;
import cn.com.britevel.oa.utils.lgimagecompressor.LGImgCompressorIntentService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackModel extends BaseModel
{
	private String mUserId;
	/**
	 * Derived from the user id, so user "42" gets "42_feebbacklist.dat" and each user's cached
	 * list lives in its own file.
	 */
	private final String cache_feebbacklist_name;
	public FeedBackModel(Context mContext, String userId, HttpViewRespointListener httpsrv)
	{
		super(mContext, httpsrv);
		this.mUserId = userId;
		cache_feebbacklist_name = this.mUserId+"_feebbacklist.dat";
	}
	
	/**
	 * Queues one compression job per path with a fixed 800x600 target and a max file size of 25,
	 * then returns at once. Results come back later from the service, not from this method. An
	 * empty list starts nothing.
	 */
	public void compressImages(Context mContext, List<String> filePathList)
	{
		for(int i = 0; i < filePathList.size(); i++)
		{
			CompressServiceParam command = new CompressServiceParam();
			command.setOutHeight(800);
			command.setOutWidth(600);
			command.setMaxFileSize(25);
			command.setSrcImageUri(filePathList.get(i));
			LGImgCompressorIntentService.startActionCompress(mContext, command);
		} 
	}
	
	/**
	 * Results for which getImgJsonObject returns null are dropped, so failed compressions quietly
	 * shorten the array. An empty input yields "[]".
	 */
	public String getEncodeImageData(ArrayList<LGImgCompressor.CompressResult> filePathList)
	{
		JSONArray arr = new JSONArray();
		for(LGImgCompressor.CompressResult path: filePathList)
		{
			JSONObject imgObc = getImgJsonObject(path);
			if(imgObc != null)
				arr.put(imgObc);
		} 
		return arr.toString(); 
	}
	
	/**
	 * Only status 0 produces an object; any other status, or a JSONException, returns null.
	 */
	private JSONObject getImgJsonObject(LGImgCompressor.CompressResult outPutData)
	{ 
		// status 0 means the compression succeeded
		if(outPutData.getStatus() == 0)
		{   
			String imgname = Utils.FileUtils.getFileName(outPutData.getOutPath());
			Bitmap bitmap = BitmapFactory.decodeFile(outPutData.getOutPath());
			// NO_WRAP keeps the base64 text free of line breaks, so it sits in a single JSON
			// string value.
			String imgdata =  Base64.encodeToString((ImageUtils.Bitmap2Bytes(bitmap)), Base64.NO_WRAP);
			try {
				JSONObject object = new JSONObject();
				// putOpt stores a pair only when both key and value are non-null, so a null file
				// name leaves the key out instead of failing.
				object.putOpt("imgname", imgname);
				object.putOpt("imgdata", imgdata);
				return object;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		return null;
	}
	
	public void findFeedBackSumbit(String suggest, String suggesttype, String images)
	{
		Map<String, Object> parameMap = this.newParameter();
		parameMap.put("appcode", MangoC.APPCODE);
		parameMap.put("suggest", suggest);
		parameMap.put("userid", mUserId);
		parameMap.put("suggesttype", suggesttype);
		parameMap.put("images", images); 
		HttpCallBack req = new HttpCallBackString(this.respointListener);
		// Code 201 marks submit replies for the shared listener. The images argument is expected
		// to be the string from getEncodeImageData.
		req.setRequestCode(201);
		req.setShowLoddingDialog(false);
		HttpManager.postJsonData(this.mContext, new HttpViewRequest(U.getFeedBackSubmitParams(), parameMap), req);		
	}
	
	public void findFeedBackList()
	{
		Map<String, Object> parameMap = this.newParameter();
		parameMap.put("appcode", MangoC.APPCODE);
		parameMap.put("userid", mUserId);
		HttpCallBack req = new HttpCallBackString(this.respointListener);
		req.setShowLoddingDialog(false);
		// Code 202 marks list replies.
		req.setRequestCode(202);
		HttpManager.postJsonData(this.mContext, new HttpViewRequest(U.getFeedBackListParams(), parameMap), req);		
	}
	
	
	public boolean saveCacheFeebBackList(List<SuggestBean.SuggestObj> msgList)
	{
		// Overwrites the per-user cache file and passes back SerializableManager's success flag.
		return SerializableManager.saveSerializable(this.mContext, msgList, cache_feebbacklist_name);
	}
	 
	public List<SuggestBean.SuggestObj> getCacheFeebBackList()
	{ 
		List<SuggestBean.SuggestObj> modules= SerializableManager.readObjectForList(this.mContext, cache_feebbacklist_name);
		return modules;
	}
	
	
	public void findFeedBackInfo(String suggestid)
	{
		Map<String, Object> parameMap = this.newParameter();
		parameMap.put("appcode", MangoC.APPCODE);
		parameMap.put("userid", mUserId);
		parameMap.put("suggestid", suggestid);
		HttpCallBack req = new HttpCallBackString(this.respointListener);
		// Code 203 marks detail replies for one suggestion.
		req.setRequestCode(203);
		req.setShowLoddingDialog(false);
		HttpManager.postJsonData(this.mContext, new HttpViewRequest(U.getFeedBackInfoParams(), parameMap), req);		
	}
	
	public FeedBackInfoMsgBean structureMsgFromText(String msg)
	{
		FeedBackInfoMsgBean msgBean = new FeedBackInfoMsgBean();
		msgBean.setFromUserId(mUserId);
		msgBean.setMsgType(FeedBackInfoMsgBean.MsgType.TEXT);
		msgBean.setContent(msg);
		// A local message gets this model's user as sender and the current time to the
		// millisecond.
		msgBean.setDate(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
		return msgBean;
	} 
	
	/**
	 * Builds through the one-argument overload, then overwrites the sender and date. This lets
	 * messages loaded from the server keep their own author and time.
	 */
	public FeedBackInfoMsgBean structureMsgFromText(String userId, String msg, String date)
	{ 
		FeedBackInfoMsgBean msgBean = structureMsgFromText(msg);
		msgBean.setDate(date);
		msgBean.setFromUserId(userId);
		return msgBean;
	} 
	
	public FeedBackInfoMsgBean structureMsgFromPic(String filePath)
	{ 
		FeedBackInfoMsgBean msgBean = new FeedBackInfoMsgBean();
		msgBean.setFromUserId(mUserId);
		msgBean.setMsgType(FeedBackInfoMsgBean.MsgType.PICTRUE);
		msgBean.setImgUrl(filePath);
		msgBean.setDate(Utils.TimeUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
		return msgBean;
	} 
	
	/**
	 * Creates one picture message per path, in order, each stamped with the current time. An empty
	 * input gives an empty list.
	 */
	public List<FeedBackInfoMsgBean> structureMsgFromPic(List<String> filePathLis)
	{
		List<FeedBackInfoMsgBean> msgList = new ArrayList<FeedBackInfoMsgBean>();
		for(String filePath: filePathLis)
		{
			FeedBackInfoMsgBean pictruebean = structureMsgFromPic(filePath);
			msgList.add(pictruebean);
		}
		return msgList;
	}
	
	/**
	 * Like the text overload, it replaces the sender and date after the default build.
	 */
	public FeedBackInfoMsgBean structureMsgFromPic(String userId, String filePath, String date)
	{ 
		FeedBackInfoMsgBean msgBean = structureMsgFromPic(filePath);
		msgBean.setFromUserId(userId);
		msgBean.setDate(date);
		return msgBean;
	} 
	
	/**
	 * Unlike the other requests, this one sends no appcode and sends the user as "fbuser". The
	 * content and images are added only when non-empty, so a text-only or image-only reply sends
	 * just one of them. The caller picks the request code.
	 */
	public void findAddFeeBack(String suggestid, String sugfbcontent, String images, int reqCode)
	{
		Map<String, Object> parameMap = this.newParameter(); 
		parameMap.put("suggestid", suggestid);
		if(!TextUtils.isEmpty(sugfbcontent))
			parameMap.put("sugfeedbackcont", sugfbcontent);
		parameMap.put("fbuser", mUserId);
		if(!TextUtils.isEmpty(images))
			parameMap.put("images", images);
		HttpCallBack req = new HttpCallBackString(this.respointListener);
		req.setRequestCode(reqCode);
		req.setShowLoddingDialog(false);
		HttpManager.postJsonData(this.mContext, new HttpViewRequest(U.getAddFeedBackInfoParams(), parameMap), req);		
	}
	
}
