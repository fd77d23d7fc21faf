/*
 * Runs HTTP GET and POST requests through one shared Apache HttpClient, either blocking on the
 * caller's thread or queued on a fixed pool of four threads. The blocking public methods go
 * straight to executeGet, executeGetRaw or executePost, which build the request, attach headers
 * and the shared cookie store, and wrap the status, body and response in an HttpResult. The async
 * methods wrap their arguments in small Runnables whose run calls dispatchGet, dispatchGetRaw or
 * dispatchPost; these turn exceptions into error statuses and call the callback. The instance
 * comes from getInstance and lives until shutdown, and the cookie store is read again for each
 * request, so a store set later applies only to requests started after it.
 */
package com.elravo.fzmobile.http;

import java.io.IOException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpManager {
    /**
     * At most four async requests run at once; further submissions wait in the fixed pool's queue.
     */
    private static final int THREAD_POOL_SIZE = 4;

    /**
     * The field is volatile so that the double-checked locking in getInstance gives other threads
     * a fully built manager.
     */
    private static volatile HttpManager instance = null;
    private final Logger logger;
    private ExecutorService executor;
    private HttpClient httpClient;

    /**
     * The field is volatile because setCookieStore may run on one thread while pool threads read
     * this field for each request; it stays null until setCookieStore is called.
     */
    private volatile CookieStore cookieStore;

    private HttpManager() {
        logger = Logger.getLogger("HttpManager");
        executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        try {
            PlainSocketFactory pSchemeFactory = PlainSocketFactory.getSocketFactory();

            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            // The registry lets the client choose a socket factory and default port from each
            // URL's scheme: plain sockets on 80 for http, and the SSL factory on 443 for https.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", pSchemeFactory, 80));
            schemeRegistry.register(new Scheme("https", sf, 443));

            // The thread-safe connection manager lets the pool threads and any blocking callers
            // share this one client at the same time.
            ClientConnectionManager cm = new ThreadSafeClientConnManager(
                    new BasicHttpParams(), schemeRegistry);
            httpClient = new DefaultHttpClient(cm, new BasicHttpParams());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception", e);
        }
    }

    /**
     * The first check skips the class lock once the instance exists; the second check, inside the
     * lock, stops two threads that both saw null from building two managers.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Copies each UrlParameter into the library's name/value pair type and keeps the list order,
     * so the query string lists the parameters as given.
     */
    private List<BasicNameValuePair> toNameValuePairs(List<UrlParameter> params) {
        List<BasicNameValuePair> result =
                new ArrayList<BasicNameValuePair>();
        for (UrlParameter pair : params) {
            result.add(new BasicNameValuePair(pair.getName(), pair.getValue()));
        }

        return result;
    }

    private HttpResult executeGet(String url, List<UrlParameter> urlParameters,
                         HeaderList headers) throws IOException {
        if (url == null) {
            throw new NullPointerException("url must not be null");
        }

        // The variable is declared outside the try so the catch blocks can log the URL; it is
        // still empty if encoding the parameters fails.
        String fullUrl = "";
        try {
            String parameters = "";
            if (urlParameters != null) {
                parameters = URLEncodedUtils.format(toNameValuePairs(urlParameters), "utf-8");
            }
            fullUrl = MessageFormat.format("{0}?{1}", url, parameters);

            logger.fine(MessageFormat.format("HttpGet loading url: {0}", fullUrl));

            HttpGet get = new HttpGet(fullUrl);
            if (headers != null && headers.getHeaders() != null) {
                for (HttpHeader header : headers.getHeaders()) {
                    get.addHeader(new BasicHeader(header.getName(), header.getValue()));
                }
            }
            // A fresh context for each request carries the shared cookie store, so cookies
            // received here are kept in it and sent on later requests from any thread.
            HttpContext localContext = new BasicHttpContext();
            localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
            HttpResponse response = httpClient.execute(get, localContext);
            String entity = "";
            if (response.getEntity() != null) {
                // Reading the entity to the end also frees the pooled connection for reuse.
                entity = EntityUtils.toString(response.getEntity());
            }
            HttpResult result = new HttpResult();
            result.body = entity;
            result.statusCode = response.getStatusLine().getStatusCode();
            result.response = response;
            if (result.statusCode == HttpStatus.SC_OK) {
                result.status = ResultStatus.OK;
            } else {
                result.status = ResultStatus.HTTP_ERROR;
            }
            return result;
        } catch (IOException e) {
            logger.log(Level.FINE, MessageFormat.format("HttpGet IoException {0} occured while loading: {1}",
                    e.getMessage(), fullUrl), e);
            throw e;
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE,
                    MessageFormat.format("HttpGet Unexpected Exception {0} occured while loading: {1}",
                            e.getMessage(), fullUrl), e);
            throw e;
        }
    }

    /**
     * Follows the same flow as executeGet, but for POST: a non-null body becomes a ByteArrayEntity
     * sent as-is, and this method sets no Content-Type itself, so any Content-Type must come from
     * the headers. A null body sends a POST without an entity.
     */
    private HttpResult executePost(String url, byte[] urlEncoded,
                                         HeaderList headers) throws IOException {
        if (url == null) {
            throw new NullPointerException("url must not be null");
        }
        try {
            logger.fine(MessageFormat.format("HttpPost posting to: {0}", url));

            HttpPost request = new HttpPost(url);
            if (urlEncoded != null) {
                request.setEntity(new ByteArrayEntity(urlEncoded));
            }
            if (headers != null && headers.getHeaders() != null) {

                for (HttpHeader h : headers.getHeaders()) {
                    request.addHeader(new BasicHeader(h.getName(), h.getValue()));
                }
            }

            HttpContext context = new BasicHttpContext();
            context.setAttribute(ClientContext.COOKIE_STORE, cookieStore);


            HttpResponse response = httpClient.execute(request, context);

            String entity = "";
            if (response.getEntity() != null) {
                entity = EntityUtils.toString(response.getEntity());
            }

            HttpResult result = new HttpResult();
            result.body = entity;
            result.statusCode = response.getStatusLine().getStatusCode();
            result.response = response;
            if (result.statusCode == HttpStatus.SC_OK) {
                result.status = ResultStatus.OK;
            } else {
                result.status = ResultStatus.HTTP_ERROR;
            }
            return result;
        } catch (IOException e) {
            logger.log(Level.FINE, MessageFormat.format("HttpGet IoException {0} occured while loading: {1}",
                    e.getMessage(), url), e);
            throw e;
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE,
                    MessageFormat.format("HttpGet Unexpected Exception {0} occured while loading: {1}",
                            e.getMessage(), url), e);
            throw e;
        }
    }

    /**
     * Locks the class, the same lock getInstance takes. Managers obtained earlier keep pointing at
     * the old instance, whose connections and thread pool are now closed.
     */
    public static synchronized void shutdown() {
        if (instance != null) {
            instance.httpClient.getConnectionManager().shutdown();
            // After shutdown the pool still runs tasks already queued but rejects new ones, so a
            // later async call on this old instance throws RejectedExecutionException.
            instance.executor.shutdown();
            // Clearing the field makes the next getInstance call build a fresh manager with a new
            // client and pool.
            instance = null;
        }
    }

    /**
     * Calls onSuccess for every completed exchange, non-200 statuses included. It calls onError
     * with NETWORK_ERROR for an IOException and UNEXPECTED_ERROR for a runtime exception. On
     * failure the callback gets the empty HttpResult made first, with only its status set. A
     * runtime exception thrown by onSuccess is caught as well, and onError then receives the
     * already filled result with its status overwritten.
     */
    void dispatchGet(
            String url,
            HttpCallback callback,
            List<UrlParameter> params,
            HeaderList headerList) {
        HttpResult result = new HttpResult();
        try {
            result = executeGet(url, params, headerList);
            callback.onSuccess(result);
        } catch (IOException e) {
            result.status = ResultStatus.NETWORK_ERROR;
            callback.onError(result);
        } catch (RuntimeException e) {
            result.status = ResultStatus.UNEXPECTED_ERROR;
            callback.onError(result);
        }
    }

    /**
     * Uses the same callback rules as dispatchGet, applied to a POST body and headers.
     */
    void dispatchPost(String url, HttpCallback callback,
                              byte[] postBody, HeaderList headerList) {
        HttpResult result = new HttpResult();
        try {
            result = executePost(url, postBody, headerList);
            callback.onSuccess(result);
        } catch (IOException e) {
            result.status = ResultStatus.NETWORK_ERROR;
            callback.onError(result);
        } catch (RuntimeException e) {
            result.status = ResultStatus.UNEXPECTED_ERROR;
            callback.onError(result);
        }
    }

    /** Like executeGet, but leaves the response body unread and omits "?" when there are no parameters. */
    private HttpResult executeGetRaw(String url, List<UrlParameter> urlParameters,
                            HeaderList headers) throws IOException {
        if (url == null) {
            throw new NullPointerException("url must not be null");
        }

        String fullUrl = "";
        try {
            String parameters = "";
            if (urlParameters != null) {
                parameters = URLEncodedUtils.format(toNameValuePairs(urlParameters), "utf-8");
            }
            if (parameters.equals("")) {
                fullUrl = url;
            } else {
                fullUrl = MessageFormat.format("{0}?{1}", url, parameters);
            }

            logger.fine(MessageFormat.format("HttpGet loading url: {0}", fullUrl));

            HttpGet get = new HttpGet(fullUrl);
            if (headers != null && headers.getHeaders() != null) {
                for (HttpHeader header : headers.getHeaders()) {
                    get.addHeader(new BasicHeader(header.getName(), header.getValue()));
                }
            }
            HttpContext localContext = new BasicHttpContext();
            localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
            HttpResponse response = httpClient.execute(get, localContext);
            HttpResult result = new HttpResult();
            // The response entity stays unread on result.response, so any body has to be read from
            // there.
            result.body = "";
            result.statusCode = response.getStatusLine().getStatusCode();
            result.response = response;
            if (result.statusCode == HttpStatus.SC_OK) {
                result.status = ResultStatus.OK;
            } else {
                result.status = ResultStatus.HTTP_ERROR;
            }
            return result;
        } catch (IOException e) {
            logger.log(Level.FINE, MessageFormat.format("HttpGet IoException {0} occured while loading: {1}",
                    e.getMessage(), fullUrl), e);
            throw e;
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE,
                    MessageFormat.format("HttpGet Unexpected Exception {0} occured while loading: {1}",
                            e.getMessage(), fullUrl), e);
            throw e;
        }
    }

    /**
     * Works like dispatchGet but goes through executeGetRaw and never sends headers.
     */
    void dispatchGetRaw(String url,
                                HttpCallback callback,
                                List<UrlParameter> params) {
        HttpResult result = new HttpResult();
        try {
            result = executeGetRaw(url, params, null);
            callback.onSuccess(result);
        } catch (IOException e) {
            result.status = ResultStatus.NETWORK_ERROR;
            callback.onError(result);
        } catch (RuntimeException e) {
            result.status = ResultStatus.UNEXPECTED_ERROR;
            callback.onError(result);
        }
    }

    /**
     * The blocking methods below run on the caller's thread and let network IOExceptions reach the
     * caller, while the async variants report errors through the callback.
     */
    public HttpResult get(String url) throws IOException {
        return executeGet(url, null, null);
    }

    public HttpResult getWithParams(String url, List<UrlParameter> urlParameters) throws IOException {
        return executeGet(url, urlParameters, null);
    }

    public HttpResult getWithHeaders(String url, List<UrlParameter> urlParameters,
                                     HeaderList headers) throws IOException {
        return executeGet(url, urlParameters, headers);
    }

    /**
     * The assert checks postBody only when assertions are enabled; otherwise a null body sends a
     * POST with no entity, just as postEmpty does.
     */
    public HttpResult post(final String url, final byte[] postBody)
            throws IOException {
        assert (postBody != null);
        return executePost(url, postBody, null);
    }

    public HttpResult postWithHeaders(String url, byte[] postBody,
                                      HeaderList headers) throws IOException {
        // When assertions are disabled, a null header list gets past the assert and executePost
        // then skips it.
        assert (headers != null);
        return executePost(url, postBody, headers);
    }


    /** Async get, the callback is called on a pool thread. */
    public void getAsync(String url, HttpCallback callback) {
        executor.execute(new AsyncGet(this, url, callback));
    }


    /** Async get, the callback is called on a pool thread. */
    public void getAsyncWithParams(String url, HttpCallback callback, List<UrlParameter> urlParameters) {
        executor.execute(new AsyncGetWithParams(this, url, callback, urlParameters));
    }

    /** Async get, the callback is called on a pool thread. */
    public void getAsyncWithHeaders(String url, HttpCallback callback, List<UrlParameter> urlParameters,
                                    HeaderList headers) {
        executor.execute(new AsyncGetWithHeaders(this, url, callback, urlParameters, headers));
    }

    /** Async post, the callback is called on a pool thread. */
    public void postAsync(String url, HttpCallback callback, byte[] postBody,
                          HeaderList headers) {
        executor.execute(new AsyncPost(this, url, callback, postBody, headers));
    }

    /**
     * Make the HttpManager aware of this cookie store, will store cookies automatically
     */
    public void setCookieStore(CookieStore cookieStore) {
        // Null is refused, so once a store is set it can be replaced but never cleared.
        if (cookieStore == null) {
            throw new NullPointerException("cookieStore must not be null");
        }
        this.cookieStore = cookieStore;
    }

    /**
     * Returns once the status line and headers have arrived and leaves the body in result.response
     * for the caller.
     */
    public HttpResult getRaw(String url) throws IOException {
        return executeGetRaw(url, null, null);
    }

    public HttpResult getRawWithParams(String url, List<UrlParameter> urlParameters) throws IOException {
        return executeGetRaw(url, urlParameters, null);
    }

    /**
     * Returns at once; dispatchGetRaw later runs on a pool thread and calls the callback there
     * with the unread response.
     */
    public void getRawAsync(String url, HttpCallback callback) {
        executor.execute(new AsyncLightGet(this, url, callback));
    }

    /**
     * Same as getRawAsync, but with query parameters, which are encoded as in executeGetRaw.
     */
    public void getRawAsyncWithParams(String url, HttpCallback callback, List<UrlParameter> urlParameters) {
        executor.execute(new AsyncLightGetWithParams(this, url, callback, urlParameters));
    }

    /**
     * Sends a POST with no entity and no extra headers, through executePost's null-body path.
     */
    public HttpResult postEmpty(String url) throws IOException {
        return executePost(url, null, null);
    }

    /**
     * Returns the store that setCookieStore last set, or null if it was never called on this
     * instance; a new instance built after shutdown starts with null.
     */
    public CookieStore getCookieStore() {
        return cookieStore;
    }
}
