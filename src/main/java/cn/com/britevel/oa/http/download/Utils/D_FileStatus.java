/*
 * Holds shared download constants: integer status codes, which other code turns into strings to
 * compare with stored statuses, path suffixes for progress and downloaded files, and non-final
 * connection settings that callers may change at run time.
 */
package cn.com.britevel.oa.http.download.Utils;

/**
 * 文件下载状态
 * 
 */
public class D_FileStatus {
	/** 附件未下载 */
	public final static int DF_NORMAL = 0;
	/** 附件下载完成 */
	public final static int DF_DONE = 1;
	/** 附件等待下载 */
	public final static int DF_WAIT = 2;
	/** 正在下载附件 */
	public final static int DF_DOWNING = 3;
	/** 下载被挂起 */
	public final static int DF_SUSPEND = 4;
	/** 下载出错 */
	public final static int DF_ERROR = 5;
	public final static String PROGRESS_PATH = "/Progress";// 存放进度的文件名
	public final static String FILE_PATH = "/downFile";// 附件存放地址
	/** 设置下载连接超时时间 */
	public static int CONNECT_TIME_OUT = 60 * 1000;
	/** 设置下载读取时间 */
	public static int RIAD_TIME_OUT = 60 * 1000;
	/** 设置请求头部 */
	public static String REQUEST_PROPERTY = "application/x-www-form-urlencoded";
	/** 支持直接发送下载信息通知机制 */
	public static boolean SEND_DOWNLOADING_MESSAGE = false;
}
