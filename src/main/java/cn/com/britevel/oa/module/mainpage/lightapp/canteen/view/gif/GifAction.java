package cn.com.britevel.oa.module.mainpage.lightapp.canteen.view.gif;

/**
 * Implementations receive the parse status and a frame index.
 */
public interface GifAction {
//call back when gif parse complete
	public void parseOk(boolean parseStatus,int frameIndex);
}
