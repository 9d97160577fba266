/*
 * Shared base for the data managers. Lazily built static singletons provide one OkHttpClient and
 * one Picasso whose downloads reuse that client and add the stored session token, and a static map
 * caches loaded lists per panel and tag for all managers. Each instance counts its running loads:
 * subclasses call loadStarted before a request and loadFinished when it ends, and registered
 * callbacks hear when loading starts from zero and when it drops back to zero. initVellenexService
 * picks the REST adapter from the versions recorded in LoginPrefs.
 */
package com.vellenex.visonicalerts.data.datamanager;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.vellenex.visonicalerts.data.DataLoadingSubject;
import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.adapters.VellenexServiceV2Adapter;
import com.vellenex.visonicalerts.data.adapters.VellenexServiceV3Adapter;
import com.vellenex.visonicalerts.data.adapters.VellenexServiceV3V4MixedAdapter;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Base of the data managers: the shared HTTP client, the REST service chosen by the server's
 * versions, a per-panel data cache and the loading count behind {@link DataLoadingSubject}.
 */
public class BaseDataManager implements DataLoadingSubject {

    /**
     * Header that carries the session token on image requests.
     */
    private static final String SESSION_TOKEN_HEADER = "Session-Token";

    private static OkHttpClient sOkHttpClient;
    private static Picasso sPicasso;
    /** Keyed by panel id and data tag. */
    private static final Map<String, List<?>> sDataCache = new HashMap<>();

    protected final Context context;
    protected final LoginPrefs mLoginPrefs;

    /**
     * Copy-on-write, so a callback may add or remove callbacks while being notified without a
     * ConcurrentModificationException.
     */
    private final Set<DataLoadingCallbacks> mCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Loads started and not yet finished; isDataLoading reports true while this is above zero.
     */
    private int mLoadingCount;

    public BaseDataManager(Context context, LoginPrefs loginPrefs) {
        this.context = context;
        mLoginPrefs = loginPrefs;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient();
        }
        return sOkHttpClient;
    }

    /**
     * Picasso for camera previews: loads go through the shared client and carry the session token.
     */
    public static synchronized Picasso getPicassoInstance(Context context) {
        if (sPicasso == null) {
            // The application context is kept instead of the caller's, since the Picasso singleton
            // outlives the screen that first asked for it.
            final Context appContext = context.getApplicationContext();
            sPicasso = new Picasso.Builder(appContext).downloader(new Downloader() {
                @Override
                public Response load(Uri uri, int networkPolicy) throws IOException {
                    Request.Builder request = new Request.Builder().url(uri.toString());
                    // Read on each image load, so a token stored after the Picasso was built is
                    // still sent.
                    String token = LoginPrefs.getInstance(appContext).getSessionToken();
                    if (token != null) {
                        request.header(SESSION_TOKEN_HEADER, token);
                    }
                    okhttp3.Response response = getOkHttpClient().newCall(request.build()).execute();
                    // An error response is closed before throwing so its connection is released;
                    // the exception text joins code and message, for example "401 Unauthorized".
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new ResponseException(response.code() + " " + response.message(),
                                networkPolicy, response.code());
                    }
                    // The body stream goes to Picasso unread, false marks the image as not loaded
                    // from a local cache, and OkHttp gives -1 as the length when it is unknown.
                    return new Response(response.body().byteStream(), false, response.body().contentLength());
                }

                @Override
                public void shutdown() {
                }
            }).build();
        }
        return sPicasso;
    }

    /**
     * Builds the service for the REST versions stored in loginPrefs.
     *
     * @throws UnsupportedServerException when the server offers no version this app speaks
     */
    public static VellenexService initVellenexService(LoginPrefs loginPrefs) {
        String host = loginPrefs.getHostAddress();
        // Order matters: a server offering v3 and v4 gets the mixed adapter, v3 alone the v3
        // adapter, and v2 counts only without v3, so v4 without v3 falls through to the v2 check.
        if (loginPrefs.isRestV3Supported() && loginPrefs.isRestV4Supported()) {
            return new VellenexServiceV3V4MixedAdapter(loginPrefs, host, getOkHttpClient());
        } else if (loginPrefs.isRestV3Supported()) {
            return new VellenexServiceV3Adapter(loginPrefs, host, getOkHttpClient());
        } else if (loginPrefs.isRestV2Supported()) {
            return new VellenexServiceV2Adapter(loginPrefs, host, getOkHttpClient());
        }
        throw new UnsupportedServerException("No supported REST version on " + host);
    }

    /**
     * A new adapter on each call, so a changed host or version in LoginPrefs applies to the next
     * request.
     */
    protected VellenexService getVellenexService() {
        return initVellenexService(mLoginPrefs);
    }

    public static void cacheData(String panelId, String tag, List<?> data) {
        synchronized (sDataCache) {
            // The key joins panel id and tag with a slash, for example panel "A1" and tag
            // "devices" give "A1/devices"; a later put with the same key replaces the list.
            sDataCache.put(panelId + "/" + tag, data);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getCachedData(String panelId, String tag) {
        synchronized (sDataCache) {
            // The cast is unchecked: asking with another element type than was cached gives a
            // ClassCastException only later, when elements are read. The result is null when
            // nothing is cached.
            return (List<T>) sDataCache.get(panelId + "/" + tag);
        }
    }

    @Override
    public void addCallbacks(DataLoadingCallbacks callbacks) {
        mCallbacks.add(callbacks);
    }

    @Override
    public void removeCallbacks(DataLoadingCallbacks callbacks) {
        mCallbacks.remove(callbacks);
    }

    @Override
    public boolean isDataLoading() {
        return mLoadingCount > 0;
    }

    /** The callbacks hear dataStartedLoading when the first of several loads starts. */
    protected void loadStarted() {
        // The post-increment compares the old count, so only the step from 0 to 1 notifies; a
        // second load running at the same time just raises the count to 2.
        if (mLoadingCount++ == 0) {
            for (DataLoadingCallbacks callbacks : mCallbacks) {
                callbacks.dataStartedLoading();
            }
        }
    }

    /**
     * The callbacks hear dataFinishedLoading once no load is left. A finish without a matching
     * start (some callers enqueue without loadStarted) counts from zero.
     */
    protected void loadFinished() {
        // The count never goes below zero, so an extra finish leaves it at 0 and notifies again.
        if (mLoadingCount > 0) {
            mLoadingCount--;
        }
        if (mLoadingCount == 0) {
            notifyDataFinishedLoading();
        }
    }

    protected void notifyDataFinishedLoading() {
        for (DataLoadingCallbacks callbacks : mCallbacks) {
            callbacks.dataFinishedLoading();
        }
    }

    protected void resetLoadingCount() {
        // Drops all pending loads at once without notifying anyone; the next loadFinished then
        // finds zero and notifies.
        mLoadingCount = 0;
    }
}
