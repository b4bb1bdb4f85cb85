/*
 * Holds one GIF frame bitmap and its delay, and can be linked into a chain through nextFrame.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.canteen.view.gif;

import android.graphics.Bitmap;

public class GifFrame {
	public Bitmap image; //Image fram
	public int delay;
	public GifFrame nextFrame = null;
	public GifFrame(Bitmap bitmap,int delayTime){
		image = bitmap;
		delay = delayTime;
	}
}
