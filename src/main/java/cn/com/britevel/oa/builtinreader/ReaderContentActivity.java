/*
 * Previews the file named by the PARAM_FILE_PATH extra. A path ending in .pdf or .PDF is rendered
 * in a PDFView. Any other path is passed to WordReader on an io thread, and the path it returns is
 * loaded into a WebView on the main thread. Before choosing, onCreate sets the
 * AplicationBaseConfig cache paths. Whatever the file type, it shows an indefinite snackbar whose
 * action broadcasts ACTION and closes the activity.
 */
package cn.com.britevel.oa.builtinreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 查看内容
 */

public class ReaderContentActivity extends Activity {
    public File myFile;

    public WebView wv_view;
    private WebSettings webSettings;

    public static final String PARAM_FILE_PATH = "param_file_path";
    private String param_file_path ;
    private View mView;

    /**
     * Assigned on the io thread inside the map step of showOthers.
     */
    WordReader fr = null;
    /**
     * The implicit action broadcast when the snackbar action is tapped.
     */
    private static final String ACTION = "cn.com.britevel.mango.receive";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_content);
        mView = findViewById(R.id.activity_reader_content);
        //build Base String
        AplicationBaseConfig.BASE_FILE = getApplicationContext().getCacheDir().getPath() + File.separator + "built_in_reader"+ File.separator;
        // BASE_WORD_FILE and BASE_WORD_FILE_DIR both become <cacheDir>/built_in_reader/files/.
        // They are set before showPdf or showOthers runs.
        AplicationBaseConfig.BASE_WORD_FILE  = AplicationBaseConfig.BASE_FILE + "files"+ File.separator;
        AplicationBaseConfig.BASE_WORD_FILE_DIR  = AplicationBaseConfig.BASE_WORD_FILE;

        Bundle mExtras = getIntent().getExtras() ;
        // Only warns the user; execution continues with an empty path.
        if (null == mExtras || mExtras.isEmpty()){
            Toast.makeText(this, "没有文件路径", Toast.LENGTH_SHORT).show();
        }
        // Missing extras or a missing key yield "", so param_file_path is never null.
        param_file_path = (null == mExtras) ? "" : mExtras.getString(PARAM_FILE_PATH,"");


        // The extension test is case-sensitive except for these two spellings, so "report.Pdf"
        // goes to showOthers.
        if(param_file_path.endsWith(".pdf") || param_file_path.endsWith(".PDF")){
            showPdf();
        }else {
            showOthers();
        }

        // Shown for every file type, including PDFs and files that fail to open.
        showSnackBar();




    }

    private void showSnackBar() {
        Snackbar.make(mView, "下载WPS打开附件?", Snackbar.LENGTH_INDEFINITE)
                .setAction("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        System.out.println("下载WPS");
                        // Sends the broadcast and then finishes the activity.
                        sendBroadcast(new Intent(ACTION));
                        finish();
                    }
                }).show();
    }

    private void showPdf() {
        PDFView mPDFView = (PDFView) findViewById(R.id.pdfview);
        mPDFView.setVisibility(View.VISIBLE);

        // Opens at defaultPage(1), with swiping on and the minimap hidden.
        mPDFView.fromFile(new File(param_file_path))
                .defaultPage(1)
                .showMinimap(false)
                .enableSwipe(true)

                .load();
    }

    private void showOthers() {
        wv_view = (WebView)findViewById(R.id.wv_view);
        wv_view.setVisibility(View.VISIBLE);
        webSettings = wv_view.getSettings();
        webSettings.setSupportZoom(true);          //支持缩放
        webSettings.setBuiltInZoomControls(true);  //设置内置的缩放控件。若为false，则该WebView不可缩放
        wv_view.setHapticFeedbackEnabled(false);//系统提供的长按行为各种反馈

        //设置JavaScript可用
        webSettings.setJavaScriptEnabled(true);
        //设置是否允许通过windowopen 打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);//关键点
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true); // 允许访问文件
        // Pages loaded from file URLs may not read other files or other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDisplayZoomControls(false);


        // Conversion runs on an io thread and the returned path is loaded on the main thread.
        // Errors are printed and shown to the user in a toast.
        myFile = new File(param_file_path);
        // A missing file loads nothing and shows no error beyond the earlier toast.
        if (myFile.exists()) {
            Observable.just(param_file_path)
                    .map(new Func1<String, String>() {
                        @Override
                        public String call(String s) {
                            // Runs on Schedulers.io. An exception thrown here reaches onError on
                            // the main thread.
                            fr = new WordReader(s);
                            return fr.returnPath;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            Toast.makeText(ReaderContentActivity.this, "文件无法打开", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(String html) {
                            // Guards against the view having been cleared before the result
                            // arrives.
                            if (wv_view!=null){
                                // The string from WordReader is loaded as a URL.
                                // setLoadWithOverviewMode is applied only after loading starts.
                                wv_view.loadUrl(html);
                                webSettings.setLoadWithOverviewMode(true);
                            }
                        }
                    });
        }
    }
}
