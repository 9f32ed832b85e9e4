/*
 * Hosts a WebView that loads a fixed certificate help page. When the page starts a download of a
 * .crt file, it passes the download to the system DownloadManager, which saves it in the public
 * Downloads folder. The WebView is resumed and paused with the fragment and destroyed with its
 * view.
 */
package com.elnolin.eatery.installer.view;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnolin.eatery.installer.R;

public class SslInfoFragment extends Fragment {

    private WebView webView;

    /**
     * Shared instance returned by getInstance, created on first use.
     */
    private static SslInfoFragment sInstance;

    public static Fragment getInstance() {
        if (sInstance == null) {
            sInstance = new SslInfoFragment();
        }

        return sInstance;
    }

    public SslInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Settings are applied every time the view is created, because onDestroyView discards the
        // previous WebView.
        View view = inflater.inflate(R.layout.fragment_ssl_info, container, false);
        webView = view.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // 启用 JavaScript
        settings.setBuiltInZoomControls(true); // 启用缩放控制
        settings.setDisplayZoomControls(false); // 隐藏默认的缩放按钮

        // 设置 WebViewClient 以便在 WebView 中处理链接跳转
        webView.setWebViewClient(new WebViewClient());

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Only URLs ending in .crt, in any letter case, are downloaded; other downloads
                // from the page are ignored.
                if (url != null) {
                    // 检查下载的 URL 是否是 .crt 文件
                    if (url.toLowerCase().endsWith(".crt")) {
                        downloadCertificate(url, userAgent, contentDisposition, mimetype, contentLength);
                    }
                }
            }
        });


        // 加载证书相关的 URL
        webView.loadUrl("https://app.vendor.example/cashline/cashierSSL.html");

        return view;
    }

    private void downloadCertificate(String url, String userAgent, String contentDisposition,
                                     String mimeType, long contentLength) {

        // Saves under one fixed file name and title, whatever name the URL itself carries.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        request.setTitle("DigiCertGlobalRootG2.crt");
        request.setDescription("正在下载证书文件...");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, "DigiCertGlobalRootG2.crt"); // "Download": API 29+ takes no other form
        request.setAllowedOverRoaming(true);
        // The download may run over Wi-Fi or mobile data, including while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                DownloadManager.Request.NETWORK_MOBILE);

        // 添加 User-Agent
        request.addRequestHeader("User-Agent", userAgent);

        DownloadManager downloadManager = (DownloadManager) getActivity()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // The system service runs the download and shows a notification when it finishes.
        if (downloadManager != null) {
            downloadManager.enqueue(request);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused before the fragment's own pause handling.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    /**
     * Destroys the WebView along with the view hierarchy and lets it go, so the shared instance
     * holds no old activity. When the view is recreated, onCreateView assigns a new instance.
     */
    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
