/*
 * Compresses queued images one at a time on the IntentService worker thread and reports through
 * broadcasts. Creation sends flag 0, each handled intent appends one result, and destruction sends
 * flag 1 with all collected results. Because the list lives on the service instance, one final
 * broadcast covers every request that arrived while that instance stayed alive.
 */
package cn.com.britevel.oa.utils.lgimagecompressor;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

/**
 * 依次压缩排队的图片。开始时广播 flag 0，全部完成后广播 flag 1 及结果列表（ArrayList&lt;CompressResult&gt;）
 */
public class LGImgCompressorIntentService extends IntentService {
    public static final String ACTION_BROADCAST = "gui.com.lgimagecompressor.message.broadcast";
    public static final String EXTRA_FLAG = "gui.com.lgimagecompressor.message.flag";
    public static final String EXTRA_RESULT = "gui.com.lgimagecompressor.message.result";
    private static final String EXTRA_PARAM = "gui.com.lgimagecompressor.param";

    /**
     * Filled on the worker thread and sent in onDestroy; a new service instance starts with an
     * empty list.
     */
    private final ArrayList<LGImgCompressor.CompressResult> results = new ArrayList<>();

    public LGImgCompressorIntentService() {
        super("LGImgCompressorIntentService");
    }

    /**
     * Each call queues one image; output always goes to "lgimg" under the app cache directory.
     */
    public static void startActionCompress(Context context, CompressServiceParam param) {
        Intent intent = new Intent(context, LGImgCompressorIntentService.class);
        intent.putExtra(EXTRA_PARAM, param);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sendBroadcast(new Intent(ACTION_BROADCAST).putExtra(EXTRA_FLAG, 0));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        CompressServiceParam param = (CompressServiceParam) intent.getSerializableExtra(EXTRA_PARAM);
        results.add(LGImgCompressor.compress(param.getSrcImageUri(), param.getOutWidth(), param.getOutHeight(),
                param.getMaxFileSize(), new File(getCacheDir(), "lgimg")));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sendBroadcast(new Intent(ACTION_BROADCAST).putExtra(EXTRA_FLAG, 1).putExtra(EXTRA_RESULT, results));
    }
}
