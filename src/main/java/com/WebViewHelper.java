/*
 * Shows web pages in an overlay panel laid over the game activity, with an exit button and a back
 * button, and sends store links to an outside app instead of loading them. Init must run first: it
 * builds the panel, adds it hidden to the activity, and keeps the activity and views in static
 * fields that the other methods read. OpenWebView posts its work to the UI thread, builds the
 * WebView on first use and then reuses it, while CloseWebView destroys it so that the next open
 * builds a new one. Page callbacks show the back button only while the WebView has history to go
 * back to.
 */
package com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.syvitia.android.clashofdesert.ClashofDesert;
import com.syvitia.android.clashofdesert.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebViewHelper {
	private static WebView m_webView = null;
	private static ClashofDesert GameInstance = null;
	private static RelativeLayout m_webLayout = null;
	private static Button m_btnExit = null;
	private static Button m_btnBack = null;

	/**
	 * The context must be a ClashofDesert activity, since it is cast to one; the panel fills the
	 * parent less 80 dp on each side and is centred.
	 */
	public static void Init(Context context) {
		GameInstance = (ClashofDesert) context;

		m_webLayout = new RelativeLayout(context);

		RelativeLayout.LayoutParams lpWebMain = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lpWebMain.setMargins(dip2px(context, 80.0f), 0, dip2px(context, 80.0f),
				0);
		lpWebMain.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		m_webLayout.setLayoutParams(lpWebMain);
		// 这里对WEB ui进行加载
		m_webLayout.setBackgroundResource(R.drawable.webview_bg);

		// Both buttons are 46 dp square; the exit button sits at the top right and the back button
		// at the top left.
		int height = dip2px(context, 46.0f);
		int width = dip2px(context, 46.0f);
		ViewGroup.MarginLayoutParams vpParam = new ViewGroup.MarginLayoutParams(height,
				width);
		vpParam.setMargins(0, dip2px(context, 8.0f), dip2px(context, 10.0f), 0);

		RelativeLayout.LayoutParams lpBtn = new RelativeLayout.LayoutParams(
				vpParam);
		lpBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpBtn.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		m_btnExit = new Button(context);
		m_btnExit.setLayoutParams(lpBtn);
		m_btnExit.setBackgroundResource(R.drawable.exit_btn);
		m_webLayout.addView(m_btnExit, lpBtn);
		m_btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloseWebView();
			}
		});

		// Back Button
		ViewGroup.MarginLayoutParams vpParamBack = new ViewGroup.MarginLayoutParams(
				height, width);
		vpParamBack
				.setMargins(dip2px(context, 8.0f), 0, dip2px(context, 10.0f), 0);

		RelativeLayout.LayoutParams lpBtnBack = new RelativeLayout.LayoutParams(
				vpParamBack);
		lpBtnBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpBtnBack.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		m_btnBack = new Button(context);
		m_btnBack.setLayoutParams(lpBtnBack);
		m_btnBack.setBackgroundResource(R.drawable.back_btn);
		m_webLayout.addView(m_btnBack, lpBtnBack);
		m_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		// The panel is added on top of the activity's existing content and stays hidden until
		// OpenWebView shows it; the back button also starts hidden until CheckBtnState finds
		// history.
		GameInstance.addContentView(m_webLayout, lpWebMain);

		m_webLayout.setVisibility(View.GONE);
		m_btnBack.setVisibility(View.GONE);
	}

	/**
	 * Needs m_webView to be set; it is called only from the WebView's own callbacks, where that
	 * holds.
	 */
	public static void CheckBtnState() {
		if (m_webView.canGoBack()) {
			m_btnBack.setVisibility(View.VISIBLE);
		} else {
			m_btnBack.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns without effect if Init has not run. The work is posted to the UI thread because
	 * views must be touched there, so callers on any thread can use this method.
	 */
	public static void OpenWebView(final String urlPath) {
		if (m_webLayout == null) {
			return;
		}

		GameInstance.runOnUiThread(new Runnable() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				// 统一处理各种关键字：Recommondapp支持异常处理
				if (urlPath != null
						&& urlPath.startsWith("market://details")) {
					try {
						onRecommondappClicked(urlPath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				// Built once and kept until CloseWebView destroys it; later calls just load the
				// new URL into it.
				if (m_webView == null) {
					m_webView = new WebView(GameInstance);
					m_webView.getSettings().setJavaScriptEnabled(true);
					m_webView.requestFocus();
					m_webView.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							boolean handled = false;
							// For this exact string, returning false lets the WebView load it
							// itself.
							if ("about:blank;".equalsIgnoreCase(url)) {
								return handled;
							}
							// 统一处理各种关键字：Recommondapp market://details
							if (url != null
									&& url.startsWith("market://details")) {
								try {
									onRecommondappClicked(url);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								view.loadUrl(url);
								handled = true;
							}
							return handled;
						}

						@Override
						public void onReceivedSslError(WebView view,
								SslErrorHandler handler, SslError error) {
							// Keeps the default WebViewClient handling of certificate errors,
							// which cancels the load.
							super.onReceivedSslError(view, handler, error);
						}

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							// A second check for store links, made here at the start of each page
							// load.
							if (url != null
									&& url.startsWith("market://details")) {
								try {
									onRecommondappClicked(url);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								super.onPageStarted(view, url, favicon);
							}
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							// Both page finish and history updates refresh the back button, so it
							// follows navigation as it happens.
							super.onPageFinished(view, url);
							CheckBtnState();
						}

						@Override
						public void doUpdateVisitedHistory(WebView view,
								String url, boolean isReload) {
							super.doUpdateVisitedHistory(view, url, isReload);
							CheckBtnState();
						}
					});

					RelativeLayout.LayoutParams lpWeb = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					// Inset 22 dp at the sides, 26 dp at the bottom and 62 dp at the top, which
					// clears the 46 dp buttons and their 8 dp top margin.
					lpWeb.setMargins(dip2px(GameInstance, 22.0f),
							dip2px(GameInstance, 62.0f),
							dip2px(GameInstance, 22.0f),
							dip2px(GameInstance, 26.0f));
					m_webView.setLayoutParams(lpWeb);

					m_webLayout.addView(m_webView);
				}

				m_webView.loadUrl(urlPath);
				m_webLayout.setVisibility(View.VISIBLE);

			}
		});
	}

	/**
	 * Sends a HEAD request and returns the status code, or -1 when any exception is thrown, for
	 * example for a bad URL or no connection.
	 */
	private static int getRespStatus(String path) {
		int resultCode = -1;
		try {
			HttpHead request = new HttpHead(path);
			HttpClient Client = new DefaultHttpClient();
			HttpResponse response = Client.execute(request);
			resultCode = response.getStatusLine().getStatusCode();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultCode;
	}

	/**
	 * Closes the panel first, then opens the link with ACTION_VIEW in a new task, limited to the
	 * package set on the intent; if no such app can handle it, the exception from startActivity is
	 * caught and only printed.
	 */
	private static void onRecommondappClicked(String urlPath) {

		try {
			CloseWebView();
			Uri uri = Uri.parse(urlPath);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setPackage("com.android.vending");
			GameInstance.startActivity(it);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the WebView from the panel before destroying it and clears the field, so the next
	 * OpenWebView builds a fresh one. The panel is hidden and InvokeHelper.WebColosed is called on
	 * every call, even when no WebView existed; Init must have run first.
	 */
	public static void CloseWebView() {
		if (m_webView != null) {
			m_webLayout.removeView(m_webView);
			m_webView.destroy();
			m_webView = null;
		}

		m_webLayout.setVisibility(View.GONE);
		InvokeHelper.WebColosed();
	}

	/**
	 * False when no WebView exists.
	 */
	public static boolean CanGoBack() {
		if (m_webView != null) {
			return m_webView.canGoBack();
		}

		return false;
	}

	/**
	 * Returns true whenever a WebView exists, even when it has no history to go back to.
	 */
	public static boolean goBack() {
		if (m_webView != null) {
			m_webView.goBack();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Adds 0.5 before truncating, so positive values round to the nearest pixel: 46 dp at density
	 * 2.625 is 120.75, plus 0.5 gives 121.25, which truncates to 121.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The inverse of dip2px with the same rounding: 121 px at density 2.625 is about 46.1 dp, plus
	 * 0.5 gives 46.6, which truncates to 46.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
