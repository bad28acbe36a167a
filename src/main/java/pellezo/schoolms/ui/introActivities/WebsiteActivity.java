/*
 * Shows the page named by the "website" intent extra in a WebView under a fixed title, with
 * JavaScript enabled.
 */
package pellezo.schoolms.ui.introActivities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import pellezo.schoolms.R;
import pellezo.schoolms.ui.BaseActivity;

public class WebsiteActivity extends BaseActivity{

    WebView websiteView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website_activity);

        TextView textTitle =(TextView) findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.website));

        String website = getIntent().getStringExtra("website");
        websiteView = (WebView)findViewById(R.id.websiteView);
        // keep navigation inside the WebView
        websiteView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself instead of handing it to
                // another app.
                return false;
            }
        });
        websiteView.getSettings().setJavaScriptEnabled(true);
        websiteView.loadUrl(website);

    }
}
