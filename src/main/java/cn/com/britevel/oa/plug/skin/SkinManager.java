/*
 * Keeps one process-wide record of the app's own Resources and, when one is loaded, of a skin
 * package read from an APK file. Drawable and color requests are answered from the skin whenever
 * it has a resource of the same name and type. init must be called first with a Context.
 * openSkinRes loads the file on a background pool thread, then posts to the main thread to call
 * updateSkin on every registered ISkinUpdate. A missing or empty path clears the skin, so lookups
 * fall back to the app's resources.
 */
package cn.com.britevel.oa.plug.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import cn.com.britevel.oa.base.BaseApplication;
import cn.com.britevel.oa.utils.ThreadManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源类 - Resource classes
 * 进行资源的全局管理
 */
public class SkinManager {
	
	/**
	 * Creation is synchronized in getInstance; mPackageName and skinResources are set and read together under the instance lock.
	 */
	private static SkinManager instance;
	/**
	 * Set by init and used for the package manager and base Resources; loading needs it.
	 */
	private Context mContext;
	// 皮肤包的包名
	private String mPackageName;
	// 当前的resources
	private Resources currResources;
	// 皮肤的resources
	private Resources skinResources;
	
	/**
	 * Listeners notified by switchSkin; created on first registration and holding each listener at
	 * most once.
	 */
	private  List<ISkinUpdate> skinUpdateList;
	
	public static synchronized SkinManager getInstance() {
		if (instance == null) {
			instance = new SkinManager();
		}
		return instance;
	}
	
	/**
	 * 注册换肤
	 * @param skinUpdate
	 */
	public void addSkinUpdate(ISkinUpdate skinUpdate){
		if (skinUpdate==null)return;

		if (skinUpdateList==null){
			skinUpdateList = new ArrayList<ISkinUpdate>();
		}
		if (!skinUpdateList.contains(skinUpdate)){
			skinUpdateList.add(skinUpdate);
		}
	}
	
	public void removeSkinUpdate(ISkinUpdate observer){
		if(null != observer && null != skinUpdateList){
			skinUpdateList.remove(observer);
		}
	}
	
	/**
	 * Must run before openSkinRes or any lookup, since skin lookups read names through
	 * currResources.
	 */
	public void init(Context mContext) {
		this.mContext = mContext;
		currResources = mContext.getResources();
	}
	
	/**
	 * 加载skin文件
	 * @param skinPath
	 */
	private void loadSkinFile(String skinPath) {
		// 判断文件是否存在的
		if(TextUtils.isEmpty(skinPath) || !new File(skinPath).exists()){
			// An empty or absent path clears the skin, so isUseSkin turns false and lookups use
			// the app's resources.
			synchronized (this) {
				skinResources = null;
			}
			return;
		}
		
		// 皮肤包是一个APK，读取其包信息
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
				skinPath, PackageManager.GET_ACTIVITIES);
		
		// If the file cannot be read as a package, the previous skin stays in effect.
		if(null == packageInfo){
			return;
		}else{
			// The package name is set below, together with skinResources.
		}
		
		try {
			// 通过反射把皮肤包路径加入AssetManager
			AssetManager assetManager = AssetManager.class.newInstance();
			// addAssetPath is a hidden framework method, so reflection is used to point the new
			// AssetManager at the skin APK.
			Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
			addAssetPath.invoke(assetManager, skinPath);
			
			Resources superRes = mContext.getResources();
			
			// Display metrics and configuration are taken from the app, so skin resources resolve
			// for the same screen and settings.
			Resources newSkinResources = new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
			synchronized (this) {
				mPackageName = packageInfo.packageName;
				skinResources = newSkinResources;
			}
		} catch (Exception e) {
			// On failure, the previously loaded skin, if any, remains in use.
			e.printStackTrace();
		} 
	}	
	
	/**
	 * Returns at once; listeners are notified on the main thread after loading ends, even when it
	 * failed or cleared the skin.
	 */
	public void openSkinRes(final String skinPath) {
		
		// 1、加载皮肤包子线程中
		ThreadManager.getSinglePool().execute(new Runnable() {
			
			@Override
			public void run() {
				loadSkinFile(skinPath);
				// 2、切换
				BaseApplication.getApplication().getMainThreadHandler().post(new Runnable() {
					
					@Override
					public void run() {
						switchSkin();
					}
				});
			}
		});
	}

	private void switchSkin() {
		if(skinUpdateList == null || skinUpdateList.size() == 0){
			return;
		}
		for (ISkinUpdate o : skinUpdateList) {
			o.updateSkin();
		}
	}

	/**
	 * 是否使用皮肤包
	 * @return
	 */
	public synchronized boolean isUseSkin(){
		return null == skinResources ? false : true; 
	}
	/**
	 * 通过一些资源ID，获取一个资源名称，去皮肤包里面找一个同名的ID
	 * @param resId
	 * @return
	 */
	public synchronized Drawable getDrawable(int resId) {
		Drawable originDrawable = null;
		
		// A nonzero id means the skin package has a resource of the same name and type, for
		// example a drawable named bg in both; zero falls back to the app's own id.
		int skinId = getSkinResourcesId(resId);
		if(skinId != 0){//需要支持换肤
			// The two-argument form takes a theme, here null; releases older than LOLLIPOP_MR1 use
			// the one-argument form.
			originDrawable = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) ? skinResources.getDrawable(skinId) : skinResources.getDrawable(skinId,null);
		}else if(currResources != null){
			originDrawable = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) ? currResources.getDrawable(resId) : currResources.getDrawable(resId,null);
		}
		return originDrawable;
	}
	
	public synchronized int getColor(int resId) {
		int skinId = getSkinResourcesId(resId);
		// Yields 0 when there is no skin match and init has not run.
		return skinId != 0 ? skinResources.getColor(skinId) : (currResources == null ? 0 : currResources.getColor(resId));
	}
	
	public synchronized ColorStateList getColorStateList(int resId) {
		int skinId = getSkinResourcesId(resId);
		return skinId != 0 ? skinResources.getColorStateList(skinId) : (currResources == null ? null : currResources.getColorStateList(resId));
	}

	/**
	 * 获取皮肤包里面的资源ID
	 * @param resId
	 * @return
	 */
	private int getSkinResourcesId(int resId) {
		// Ids of zero or below are never looked up in the skin, so they always fall back.
		if(skinResources != null && resId > 0){
			// 通过id获取资源名称
			String currName = currResources.getResourceEntryName(resId);
			// 资源类型
			String currType = currResources.getResourceTypeName(resId);
			// 去皮肤包里面找：皮肤包包名
			return skinResources.getIdentifier(currName, currType, mPackageName);
		}
		return 0;
	}
}
