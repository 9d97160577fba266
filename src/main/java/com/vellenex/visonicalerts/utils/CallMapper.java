/*
 * Wraps a Retrofit call so that a successful body of type S is converted to R by a MapFunction,
 * whether the call is executed or enqueued. ProxyCall forwards every other Call operation to the
 * wrapped call. On error responses it keeps the status code and error body, and transport failures
 * pass through unchanged.
 */
package com.vellenex.visonicalerts.utils;

import android.util.Log;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class CallMapper {

    /**
     * No request is made here. The wrapped call runs only when the returned call is executed or
     * enqueued.
     */
    public static <R, S> Call<R> map(Call<S> responseCall, MapFunction<S, R> mapFunction) {
        return new ProxyCall<>(responseCall, mapFunction);
    }

    public interface MapFunction<S, R> {
        R map(S s);
    }

    private final static class ProxyCall<R, S> implements Call<R> {

        private final Call<S> responseCall;
        private final MapFunction<S, R> mapFunction;

        public ProxyCall(Call<S> responseCall, MapFunction<S, R> mapFunction)
        {
            this.responseCall = responseCall;
            this.mapFunction = mapFunction;
        }

        @Override
        public Response<R> execute() throws IOException {
            Response<S> response = responseCall.execute();
            // The map function runs only on a 2xx body. An error response is rebuilt with the same
            // code and the original, unread error body.
            return response.isSuccessful() ? Response.success(mapFunction.map(response.body())) : Response.error(response.code(), response.errorBody());
        }

        @Override
        public void enqueue(retrofit2.Callback<R> callback) {
            responseCall.enqueue(new retrofit2.Callback<S>() {
                @Override
                public void onResponse(Call<S> call, Response<S> response) {
                    if(response.isSuccessful())
                    {
                        // The caller sees this proxy, not the wrapped call, as the call argument.
                        callback.onResponse(ProxyCall.this, Response.success(mapFunction.map(response.body())));
                    }
                    else {
                        try {
                            // Reads the error body into memory and re-wraps it with its content
                            // type, since the original body can be read only once.
                            callback.onResponse(ProxyCall.this, Response.error(response.code(),
                                    ResponseBody.create(response.errorBody().contentType(), response.errorBody().string())));
                        } catch (IOException e) {
                            // If reading fails, the code is kept, the body text becomes a fixed
                            // message, and the exception is logged.
                            callback.onResponse(ProxyCall.this, Response.error(response.code(),
                                    ResponseBody.create(response.errorBody().contentType(), "Unknown error")));
                            Log.e("CallMapper", e.getMessage(), e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<S> call, Throwable t) {
                    callback.onFailure(ProxyCall.this, t);
                }
            });
        }

        @Override
        public boolean isExecuted() {
            return responseCall.isExecuted();
        }

        @Override
        public void cancel() {
            responseCall.cancel();
        }

        @Override
        public boolean isCanceled() {
            return responseCall.isCanceled();
        }

        @Override
        public Call<R> clone() {
            // Clones the wrapped call so the new proxy can be executed independently.
            return new ProxyCall<>(responseCall.clone(), mapFunction);
        }

        @Override
        public Request request() {
            // Returns the wrapped call's own request, unchanged.
            return responseCall.request();
        }
    }
}
