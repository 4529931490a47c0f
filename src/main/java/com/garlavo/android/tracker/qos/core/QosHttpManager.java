package com.garlavo.android.tracker.qos.core;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * QosHttpManager:
 * Wrap the http request to the server.
 */
public class QosHttpManager {

    /**
     * the size of core pool-pre-thread.
     */
    private static final int CORE_POOL_SIZE = 3;

    /**
     * The http client.
     */
    private static final HttpClient sHttpClient = createHttpClient();

    /**
     * Build a client whose connections may be used from several threads.
     */
    private static HttpClient createHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        SchemeRegistry registry = client.getConnectionManager().getSchemeRegistry();
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }

    /**
     * The pool, using to creating the request tasks concurrency.
     */
    private final static ExecutorService sCorePoolExecutor = Executors.newFixedThreadPool(CORE_POOL_SIZE);

    /**
     * Start a net request with params to the specified server.
     * Requests with fewer than two params are not sent.
     * @param server The server which we send request.
     * @param requestListener
     */
    public static void request(String server,String mEncodeFormat, List<NameValuePair> params, IHttpEventsListener requestListener) {
        // Requests with a null list or fewer than two params are dropped silently, and no listener
        // callback fires.
        if (params != null && params.size() > 1) {
            // At most three requests run at once. Further submissions queue in the fixed pool, and
            // all of them share one HttpClient.
            sCorePoolExecutor.submit(new QosHttpRunnable(server,mEncodeFormat,params, requestListener));
        }
    }

    /**
     * The runnable that will be executed by the core pool executor.
     */
    private static class QosHttpRunnable implements Runnable {

        /**
         * The http request list.
         */
        private final List<NameValuePair> mParams;

        /**
         * Server to send request;
         */
        private final String mServerUrl;
        
        /**
         * Encode format
         */
        private final String mEncodeFormat;

        /**
         * The Listener which all the events will be logger to.
         */
        private final IHttpEventsListener mRequestListener;

        /**
         * Create the http runnable.
         * @param server
         * @param params
         * @param listener
         */
        public QosHttpRunnable(String server,String mEncodeFormat, List<NameValuePair> params, IHttpEventsListener listener) {
            // The list is kept by reference, not copied, so changing it after submitting affects
            // what gets sent.
            mParams = params;
            mServerUrl = server;
            this.mEncodeFormat=mEncodeFormat;
            mRequestListener = listener;
        }

        /**
         * Execute the run to do the net request.
         */
        @Override
        public void run() {
            // All listener callbacks run on a pool thread, not the caller's thread. The listener
            // is called without a null check, so it must be non-null.
            mRequestListener.onRequest(mParams);
            HttpPost httpPost = new HttpPost(mServerUrl);
            try {
                // With no encoding given, UrlEncodedFormEntity uses its default charset.
                if(mEncodeFormat!=null)
                    httpPost.setEntity(new UrlEncodedFormEntity(mParams, mEncodeFormat));
                else
                    httpPost.setEntity(new UrlEncodedFormEntity(mParams));
                HttpResponse response = sHttpClient.execute(httpPost);
                // Called for any response, including non-2xx status codes. Only thrown exceptions
                // reach onException.
                mRequestListener.onRequestComplete(response);
            } catch (Exception e) {
                // Any exception from building the entity or executing the request ends up here,
                // and this runnable does not retry.
                mRequestListener.onException(e);
            }
            
        }
    }

    /**
     * Http Events Listener, when the request is going to execute or
     * a request is done, a corresponding callback will be executed.
     *
     */
    public interface IHttpEventsListener {

        /**
         * When request created, this method will be invoked.
         * @param params The request parameters.
         */
        void onRequest(List<NameValuePair> params);

        /**
         * When request is complete, this method will be invoked.
         * @param response
         */
        void onRequestComplete(HttpResponse response);
        
        /**
         * When the request fails with an exception, this method will be invoked.
         * @param e
         */
        void onException(Exception e);
    }
}
