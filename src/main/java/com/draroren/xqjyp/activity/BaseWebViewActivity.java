/*
 * Shows a URL from the intent in one of three ways. Image URLs (.jpg/.png) are wrapped in an img
 * tag. Office documents (.doc/.docx/.xls/.xlsx/.ppt/.pptx) not already going through the view.aspx
 * viewer prefix are downloaded to external storage and handed to an outside app through openFile.
 * Everything else loads directly in the WebView. ButterKnife binds the views after the layout is
 * set, and a progress bar follows loading, hidden through the handler 200 ms after completion.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.util.FileIntents;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class BaseWebViewActivity extends BaseActivity {

    private String url;
    private String title;
    private Context context;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.wv_html_detail)
    WebView mWvHtmlDetail;
    @BindView(R.id.tv_tip)
    TextView mTvTip;
    @BindView(R.id.ll_webview)
    LinearLayout mLlWebview;
    /**
     * Runs on the main thread and hides the progress bar when the delayed signal from the
     * background thread arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mProgressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web_view);
        // Must follow setContentView, since binding finds the views in the inflated layout.
        ButterKnife.bind(this);
        context = this;
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // The title extra is required because length() is called on it. A title of 10 or more
        // characters becomes its first 8 characters plus "...".
        if (title.length() >= 10) {
            title = title.substring(0, 8) + "...";
        }
        setHeaderTitle(title);
        setHeaderLeft("");
        // Hook for subclasses, empty here. It runs after the header is set and before the WebView
        // is configured and loaded.
        initContent();

        mWvHtmlDetail.getSettings().setJavaScriptEnabled(true);
        mWvHtmlDetail.getSettings().setBlockNetworkImage(false);
        mWvHtmlDetail.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    // Sleeping on a separate thread keeps the UI thread free; the handler then
                    // hides the bar on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                handler.sendEmptyMessage(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        if (Build.VERSION.SDK_INT >= 21) {
            mWvHtmlDetail.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (url.endsWith(".jpg") || url.endsWith(".png")) {
            // The image is shown as a one-tag HTML page with no base URL, so the src is used
            // exactly as the intent gave it.
            mWvHtmlDetail.loadDataWithBaseURL(null, "<img  src=" + url + ">", "text/html", "charset=UTF-8", null);
        } else if (!url.startsWith("https://view.officeapps.live.com/op/view.aspx?src=") &&
                (url.endsWith(".doc") || url.endsWith(".docx")
                || url.endsWith(".xls") || url.endsWith(".xlsx")
                || url.endsWith(".ppt") || url.endsWith(".pptx"))) {
            // The WebView container is hidden and a tip is shown instead, because the document
            // opens in another app.
            mLlWebview.setVisibility(View.GONE);
            mTvTip.setVisibility(View.VISIBLE);
            // The name is the last path segment, so a URL ending in /files/report.docx saves to
            // <external storage>/uerbl/report.docx.
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            final File file = new File(Environment.getExternalStorageDirectory().getPath() + "/uerbl/" + fileName);
            // A copy already at that path is opened directly with no download, so a file with the
            // same name from a different URL is reused.
            if (file.exists() && file.isFile()) {
                Logger.d("文件已存在");
                openFile(file);
            } else {
                OkHttpUtils
                        .get()
                        .url(url)
                        .build()
                        .execute(new FileCallBack(Environment.getExternalStorageDirectory().getPath()
                                + "/uerbl/", fileName) {
                            @Override
                            public void onResponse(File response, int id) {
                                onFileDownloaded(response, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // context is this activity, set in onCreate, so the toast appears
                                // over this screen.
                                Logger.e(e, "文件下载错误");
                                Toast.makeText(context, "文件下载错误,请稍候再试!", Toast.LENGTH_SHORT).show();
                            }

                            public void onFileDownloaded(File response, int id) {
                                Logger.d("文件下载完成!");
                                openFile(response);
                            }
                        });
            }
        } else {
            mWvHtmlDetail.loadUrl(url);
        }
    }

    protected void initContent() {
    }

    private boolean endsWithAny(String checkItsEnd, String[] fileEndings) {
        // Returns true on the first ending that matches, and false for an empty array.
        // String.endsWith is case-sensitive, so "A.PDF" does not match ".pdf".
        boolean theEndIsNear = false;
        for (String aEnd : fileEndings) {
            if (checkItsEnd.endsWith(aEnd)) {
                theEndIsNear = true;
                break;
            }
        }
        return theEndIsNear;
    }

    //通过路径打开文件
    private void openFile(final File currentPath) {
        // Returns silently for null or anything that is not a regular file, for example a failed
        // download.
        if (currentPath == null || !currentPath.isFile()) {
            return;
        }

        String fileName = currentPath.toString();
        Intent intent = null;

        // The categories are tried in a fixed order (image, web text, package, audio, video, text,
        // PDF, Word, Excel, PPT). The first array containing a matching ending decides the intent,
        // and no match starts nothing.
        if (endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingImage))) {
            intent = FileIntents.getImageFileIntent(currentPath);
            startActivity(intent);
        } else if (endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingWebText))) {
            intent = FileIntents.getHtmlFileIntent(currentPath);
            startActivity(intent);
        } else if (endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingPackage))) {
            intent = FileIntents.getPackageFileIntent(currentPath);
            startActivity(intent);
        } else if (endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingAudio))) {
            intent = FileIntents.getAudioFileIntent(currentPath);
            startActivity(intent);
        } else if (endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingVideo))) {
            intent = FileIntents.getVideoFileIntent(currentPath);
            startActivity(intent);
        } else if (endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingText))) {
            intent = FileIntents.getTextFileIntent(currentPath);
            startActivity(intent);
        } else if (endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingPdf))) {
            intent = FileIntents.getPdfFileIntent(currentPath);
            startActivity(intent);
        } else if (endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingWord))) {
            intent = FileIntents.getWordFileIntent(currentPath);
            startActivity(intent);
        } else if (endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingExcel))) {
            intent = FileIntents.getExcelFileIntent(currentPath);
            startActivity(intent);
        } else if (endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingPPT))) {
            intent = FileIntents.getPptFileIntent(currentPath);
            startActivity(intent);
        }
    }
}
