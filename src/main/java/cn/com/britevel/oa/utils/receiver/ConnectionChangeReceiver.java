/*
 * Broadcast receiver that, for each intent it receives, checks U.isNetworkAvailable and passes
 * either a network-restored or a network-lost message to L.i under the tag "cursor".
 */
package cn.com.britevel.oa.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.britevel.oa.utils.L;
import cn.com.britevel.oa.utils.U;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(U.isNetworkAvailable(context)){
			L.i("cursor", "网络恢复");
		}else{
			L.i("cursor", "网络断开");
		}
	}

}
