package com.bririrex.app.sdk.player.proxy;

/**
 * 网络视频本地代理服务: the callback types its range loader (FileBlockDownloadLoader) reports to.
 */
public class HttpServer {

    /**
     * 代理服务回调
     */
    public interface HttpServerCallBack {
        void onNetError();
    }

    /**
     * 代理下载监听
     */
    public interface ProxyDownListener {
        void onStart(String url, long fileSize);

        void onDownloadProgressChanged(String url, long downloadedSize);

        /**
         * @param complete true: the whole file; false: the part downloaded so far
         */
        void onFinish(String url, String localPath, boolean complete);

        void onDownError(String url);

        void onCanceled(String url);
    }
}
