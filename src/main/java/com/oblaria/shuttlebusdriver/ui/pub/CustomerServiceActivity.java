/*
 * Shows customer service information in a WebView. onCreate requests it with GetMobileTask. A
 * successful reply stores the customer text, and upDate wraps it in a small HTML page with
 * image-scaling CSS and loads it.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.httptask.GetMobileTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;

public class CustomerServiceActivity extends BaseActivity implements HttpCallback {
    private WebView webView;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_customer_service);

        init();

        setTitleTV("客服信息");

        GetMobileTask task = new GetMobileTask();
        new HttpClient().get(task, this);
    }

    private void init() {
        webView = findViewById(R.id.webView);
    }

    public static void open(Activity context) {
        Intent intent = new Intent(context, CustomerServiceActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onHttpCallback(HttpTask task, boolean ok, String body) {
        if (task instanceof GetMobileTask) {
            GetMobileTask t = (GetMobileTask) task;
            // On a failed request or a nonzero error code nothing happens, so the WebView stays
            // blank.
            if (ok && t.getErrCode() == 0) {
                content = t.getCustomer();
                upDate();
            }
        }
    }

    private void upDate() {
        // Images are stretched to the page width with their aspect ratio kept, and the body gets
        // 15px margins on the left, right and top.
        String linkCss = "<style type=\"text/css\"> img {width:100%;height:auto;}body {margin-right:15px;margin-left:15px;margin-top:15px;}</style>";
        // content is inserted as raw HTML between the style block and the closing body tag.
        String html = "<html><header>" + linkCss + "</header>" + content + "</body></html>";

        // The page is loaded straight from this string as UTF-8 text/html, with a null base URL.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

    }

}
