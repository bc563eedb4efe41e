/*
 * Builds a full-screen dialog with no title bar. Its content is a vertical LinearLayout: a bar
 * holding an image button that dismisses the dialog, then a WebView loading the link. The WebView
 * has zero height and weight 1, so it takes all the space under the bar.
 */
package com.adsmogo.adview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.adsmogo.ane.AdsMogoFRERes;

/**
 * The SDK's click dialog: the ad's link in a WebView under a bar with a close button.
 */
public class AdsMogoWebDialog extends Dialog {

	public AdsMogoWebDialog(Context context, String link) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(AdsMogoFRERes.adsmogo_dialog_bg);
		LinearLayout bar = new LinearLayout(context);
		bar.setBackgroundResource(AdsMogoFRERes.webview_bar_bgimg);
		ImageButton close = new ImageButton(context);
		close.setImageResource(AdsMogoFRERes.webview_bar_close);
		// Resource 0 removes the button's default background, leaving only its image.
		close.setBackgroundResource(0);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		bar.addView(close);
		WebView webView = new WebView(context);
		// A plain WebViewClient keeps the pages the link leads to inside this WebView instead of
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(link);
		layout.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(layout);
	}
}
