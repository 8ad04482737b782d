package com.zaldano.android.comp;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView used in layouts (ad_webview); callers use the plain WebView API only.
 */
public class AWebView extends WebView {

	/**
	 * Layout inflation calls this two-argument constructor.
	 */
	public AWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
