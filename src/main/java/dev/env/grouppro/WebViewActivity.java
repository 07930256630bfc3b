package dev.env.grouppro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the Facebook page of the group whose id comes in the "id" extra.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.webviewlayout);

		WebView web = findViewById(R.id.webview);
		// Keeps the page and the links on it inside this screen.
		web.setWebViewClient(new WebViewClient());
		web.getSettings().setJavaScriptEnabled(true);
		// A missing "id" extra puts "null" at the end of the URL, because Java string
		// concatenation writes null that way.
		web.loadUrl("https://www.facebook.com/groups/"
				+ getIntent().getStringExtra("id"));
	}
}
