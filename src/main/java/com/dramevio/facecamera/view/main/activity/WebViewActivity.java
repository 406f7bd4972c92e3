/*
 * Displays a web page in a WebView, taking the URL from the "url" intent extra and the header text
 * from the "title" extra. The close button finishes the activity.
 */
package com.dramevio.facecamera.view.main.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dramevio.facecamera.R;

/*
 * 网页：隐私政策、用户协议、会员服务条例
 * */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ((TextView) findViewById(R.id.webtitle)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.webclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.webview);
        // Setting a plain WebViewClient makes links open inside this WebView instead of being
        // handed to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
