package com.vellenex.visonicalerts.data.datamanager;

import android.content.Context;

import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.utils.RetrofitUtils;

import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Data manager that keeps the outcome of its requests: a {@link Result}, the HTTP code of the last
 * error response and the server's error message.
 */
public class BaseStatusDataManager extends BaseDataManager {

    public enum Result {
        OK,
        /** TLS failure or unknown host: the address does not lead to a panel server. */
        HOST_NOT_ACCESSIBLE,
        NETWORK_PROBLEM,
        /** The server answered with an error code, see getCode(). */
        HTTP_PROBLEM,
        WRONG_PANEL_ID,
        UNEXPECTED_PROBLEM
    }

    /**
     * OK at the start of each round of loading (loadStarted); the callbacks set the problems.
     */
    protected Result mResult = Result.OK;
    protected int mCode;
    protected String mErrorMessage;

    public BaseStatusDataManager(Context context, LoginPrefs loginPrefs) {
        super(context, loginPrefs);
    }

    /** A new round of loading starts from OK, so the result of an earlier round doesn't linger. */
    @Override
    protected void loadStarted() {
        if (!isDataLoading()) {
            mResult = Result.OK;
        }
        super.loadStarted();
    }

    public Result getResult() {
        return mResult;
    }

    public int getCode() {
        return mCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * Records failures in the data manager and finishes one load on every outcome. Subclasses
     * override success or failure and call super last (or first) to finish the load.
     */
    public static class BaseCallback<T> implements Callback<T> {

        private final BaseStatusDataManager mDataManager;

        public BaseCallback(BaseStatusDataManager dataManager) {
            mDataManager = dataManager;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (response.isSuccessful()) {
                success(response.body());
            } else {
                failure(response);
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            mDataManager.mResult = t instanceof SSLException || t instanceof UnknownHostException
                    ? Result.HOST_NOT_ACCESSIBLE : Result.NETWORK_PROBLEM;
            failure();
        }

        protected void success(T data) {
            mDataManager.loadFinished();
        }

        protected void failure(Response<T> errorResponse) {
            mDataManager.mResult = Result.HTTP_PROBLEM;
            mDataManager.mCode = errorResponse.code();
            mDataManager.mErrorMessage = RetrofitUtils.parseErrorMessage(errorResponse.errorBody());
            failure();
        }

        protected void failure() {
            mDataManager.loadFinished();
        }
    }
}
