/*
 * Combines up to five Retrofit calls into one Call whose result an AggregateFunction builds from
 * all five response bodies. aggregate returns a ProxyCallAggregator. Its execute runs the calls
 * one after another on the calling thread. Its enqueue starts them all at once, giving each an
 * AggregatedCallback that records that call's outcome. Each recorded outcome triggers
 * CallbackAggregator.checkAndAggregate, which reports to the caller's callback at most once: a
 * transport failure, the first error response, or the aggregated success. In the enqueue path,
 * slots passed as null are skipped and give null to the aggregate function.
 */
package com.vellenex.visonicalerts.utils;

import android.util.Log;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public final class CallAggregator {

    /**
     * Private because the class only holds the static aggregate entry point and its nested types.
     */
    private CallAggregator() {}

    /**
     * Receives the five response bodies in slot order. Under enqueue, a slot whose call was null
     * receives null.
     */
    public interface AggregateFunction<R, S1, S2, S3, S4, S5> {
        R aggregate(S1 s1, S2 s2, S3 s3, S4 s4, S5 s5);
    }

    /**
     * Returns a lazy wrapper, so no call runs until execute or enqueue is invoked on the result.
     * The wrapper holds these same call objects, so running it runs them.
     */
    public static <R, S1, S2, S3, S4, S5> Call<R> aggregate(Call<S1> call1,
                                                            Call<S2> call2,
                                                            Call<S3> call3,
                                                            Call<S4> call4,
                                                            Call<S5> call5,
                                                            AggregateFunction<R, S1, S2, S3, S4, S5> aggregateFunction) {
        return new ProxyCallAggregator<>(call1, call2, call3, call4, call5, aggregateFunction);
    }

    /**
     * Carries an already built error Response out of executeCall, so execute can stop at the first
     * unsuccessful call and return that response directly. It is private here and caught only in
     * execute.
     */
    private static class AggregatedCallException extends Throwable {

        private final Response error;

        public AggregatedCallException(Response error) {
            this.error = error;
        }

        public Response getErrorResponse() {
            return error;
        }
    }

    /**
     * The five calls and the aggregate function are fixed at construction. Only callbackAggregator
     * changes, once per enqueue.
     */
    final static class ProxyCallAggregator<R, S1, S2, S3, S4, S5> implements Call<R> {

        private final Call<S1> call1;
        private final Call<S2> call2;
        private final Call<S3> call3;
        private final Call<S4> call4;
        private final Call<S5> call5;
        private final AggregateFunction<R, S1, S2, S3, S4, S5> aggregateFunction;

        /**
         * Replaced by each enqueue. It links the per-call callbacks of that run to the caller's
         * callback.
         */
        private CallbackAggregator callbackAggregator;

        public ProxyCallAggregator(Call<S1> call1,
                                   Call<S2> call2,
                                   Call<S3> call3,
                                   Call<S4> call4,
                                   Call<S5> call5,
                                   AggregateFunction<R, S1, S2, S3, S4, S5> aggregateFunction) {
            this.call1 = call1;
            this.call2 = call2;
            this.call3 = call3;
            this.call4 = call4;
            this.call5 = call5;
            this.aggregateFunction = aggregateFunction;
        }

        @Override
        public Response<R> execute() throws IOException {
            // Blocks on each call in slot order. The first non-2xx response ends the run, so later
            // calls are not executed and the aggregate function is not called. An IOException from
            // any call propagates unchanged.
            try {
                S1 result1 = executeCall(call1);
                S2 result2 = executeCall(call2);
                S3 result3 = executeCall(call3);
                S4 result4 = executeCall(call4);
                S5 result5 = executeCall(call5);

                // Reached only when all five calls returned 2xx, so each argument is that call's
                // body.
                R result = aggregateFunction.aggregate(result1, result2, result3, result4, result5);
                return Response.success(result);
            } catch (AggregatedCallException e) {
                return e.getErrorResponse();
            }
        }

        /**
         * Returns the body of a 2xx response. Otherwise it throws, carrying the status code and
         * the original error body in a new error Response typed for R. Example: a 404 from call3
         * becomes Response.error(404, body), and execute returns it without running call4 or
         * call5.
         */
        private <T> T executeCall(Call<T> call) throws AggregatedCallException, IOException {
            Response<T> result = call.execute();
            if(!result.isSuccessful()){
                throw new AggregatedCallException(Response.error(result.code(), result.errorBody()));
            }
            return result.body();
        }

        @Override
        public void enqueue(final retrofit2.Callback<R> callback) {

            // One recorder per non-null call. A null slot keeps a null recorder, which every check
            // in CallbackAggregator treats as finished and successful.
            AggregatedCallback<S1> aggregatedCallback1 = null;
            AggregatedCallback<S2> aggregatedCallback2 = null;
            AggregatedCallback<S3> aggregatedCallback3 = null;
            AggregatedCallback<S4> aggregatedCallback4 = null;
            AggregatedCallback<S5> aggregatedCallback5 = null;

            if(call1 != null) {
                aggregatedCallback1 = new AggregatedCallback<>();
            }
            if(call2 != null) {
                aggregatedCallback2 = new AggregatedCallback<>();
            }
            if(call3 != null) {
                aggregatedCallback3 = new AggregatedCallback<>();
            }
            if(call4 != null) {
                aggregatedCallback4 = new AggregatedCallback<>();
            }
            if(call5 != null) {
                aggregatedCallback5 = new AggregatedCallback<>();
            }
            // Must be built before any call is enqueued, because its constructor installs the
            // result handler on each AggregatedCallback. A call completing early would otherwise
            // reach onResponse with no handler set.
            callbackAggregator = new CallbackAggregator(callback, aggregatedCallback1, aggregatedCallback2, aggregatedCallback3, aggregatedCallback4, aggregatedCallback5, aggregateFunction);
            // All non-null calls are started together. The order in which they finish depends on
            // the network, not on slot order.
            if(call1 != null) call1.enqueue(aggregatedCallback1);
            if(call2 != null) call2.enqueue(aggregatedCallback2);
            if(call3 != null) call3.enqueue(aggregatedCallback3);
            if(call4 != null) call4.enqueue(aggregatedCallback4);
            if(call5 != null) call5.enqueue(aggregatedCallback5);
        }

        @Override
        public boolean isExecuted() {
            // True only when all five wrapped calls report executed.
            return call1.isExecuted() && call2.isExecuted() && call3.isExecuted() && call4.isExecuted() && call5.isExecuted();
        }

        @Override
        public void cancel() {
            // Forwards cancel to each wrapped call in slot order. Each running call's own callback
            // then reports the outcome.
            call1.cancel();
            call2.cancel();
            call3.cancel();
            call4.cancel();
            call5.cancel();
        }

        @Override
        public boolean isCanceled() {
            // True only when all five wrapped calls report canceled.
            return call1.isCanceled() && call2.isCanceled() && call3.isCanceled() && call4.isCanceled() && call5.isCanceled();
        }

        @Override
        public Call<R> clone() {
            // The copy wraps clones of the five call objects; null slots stay null.
            return new ProxyCallAggregator<>(
                    call1 == null ? null : call1.clone(),
                    call2 == null ? null : call2.clone(),
                    call3 == null ? null : call3.clone(),
                    call4 == null ? null : call4.clone(),
                    call5 == null ? null : call5.clone(),
                    aggregateFunction);
        }

        @Override
        public Request request() {
            // Builds a new request carrying only the URL of call1. Method, headers and body of the
            // wrapped calls are not included.
            return new Request.Builder().url(call1.request().url()).build();
        }

        /**
         * Records the outcome of one call for CallbackAggregator. isExecuted becomes true when
         * either callback fires. isFailed is set only by onFailure, and isSuccessful only by a 2xx
         * response. So a non-2xx response leaves both isFailed and isSuccessful false.
         */
        private class AggregatedCallback<T> implements retrofit2.Callback<T> {
            private Call<T> call;
            private CallbackResultHandler callbackResultHandler;

            /**
             * Stays null when the call ends in onFailure, so getResult is meaningful only after a
             * successful response.
             */
            private Response<T> response;
            private Throwable t;
            /**
             * Built only for a non-2xx response, typed for R so it can be handed straight to the
             * caller's callback.
             */
            private Response<R> error;

            private boolean isSuccessful;
            private boolean isFailed;
            private boolean isExecuted;

            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                this.call = call;
                this.response = response;

                isSuccessful = response.isSuccessful();
                if (!isSuccessful) {
                    // Reads the error body fully into a string and wraps it in a new body with the
                    // same content type. The caller then gets an in-memory body rather than the
                    // original OkHttp stream, which can be read only once.
                    try {
                        error = Response.error(
                                response.code(),
                                ResponseBody.create(
                                        response.errorBody().contentType(),
                                        response.errorBody().string()
                                )
                        );
                    } catch (IOException e) {
                        // If reading the body fails, the status code is kept and the body text is
                        // replaced by a fixed message. The exception is only logged, so the caller
                        // still receives an error response.
                        error = Response.error(
                                response.code(),
                                ResponseBody.create(
                                        response.errorBody().contentType(),
                                        "Unknown error"
                                )
                        );
                        Log.e("CallMapper", e.getMessage(), e);
                    }
                }
                // Set after error is built, so checkAndAggregate never sees this slot as finished
                // without its error response.
                isExecuted = true;
                // Every completion re-runs the shared check, so whichever call finishes last, or
                // fails first, triggers the report.
                callbackResultHandler.handleCallback();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                this.call = call;
                this.t = t;
                isFailed = true;
                // A transport failure also counts as executed, so it completes the slot for
                // allCallbacksIsExecuted.
                isExecuted = true;
                callbackResultHandler.handleCallback();
            }

            public void setOnResultHandler(CallbackResultHandler callbackResultHandler) {
                this.callbackResultHandler = callbackResultHandler;
            }

            public Call<T> getCall() {
                return call;
            }

            public Throwable getThrowable() {
                return t;
            }

            public T getResult() {
                return response.body();
            }

            public boolean isFailed() {
                return isFailed;
            }

            public boolean isExecuted() {
                return isExecuted;
            }

            public boolean isSuccessful() {
                return isSuccessful;
            }

            public Response<R> getError() {
                return error;
            }
        }

        /**
         * Lets each AggregatedCallback notify the shared aggregator without depending on its type.
         */
        @FunctionalInterface
        interface CallbackResultHandler {
            void handleCallback();
        }

        /**
         * Holds the caller's callback and the five recorders for one enqueue, and decides when and
         * what to report.
         */
        class CallbackAggregator {
            private final retrofit2.Callback<R> callback;
            private final AggregatedCallback<S1> aggregatedCallback1;
            private final AggregatedCallback<S2> aggregatedCallback2;
            private final AggregatedCallback<S3> aggregatedCallback3;
            private final AggregatedCallback<S4> aggregatedCallback4;
            private final AggregatedCallback<S5> aggregatedCallback5;
            private final AggregateFunction<R, S1, S2, S3, S4, S5> aggregateFunction;

            /**
             * Guards against a second report. Once any branch has called the caller's callback,
             * later completions of the remaining calls are ignored.
             */
            private boolean isFinished;

            public CallbackAggregator(retrofit2.Callback<R> callback,
                                      AggregatedCallback<S1> aggregatedCallback1,
                                      AggregatedCallback<S2> aggregatedCallback2,
                                      AggregatedCallback<S3> aggregatedCallback3,
                                      AggregatedCallback<S4> aggregatedCallback4,
                                      AggregatedCallback<S5> aggregatedCallback5,
                                      AggregateFunction<R, S1, S2, S3, S4, S5> aggregateFunction) {
                this.callback = callback;
                this.aggregatedCallback1 = aggregatedCallback1;
                this.aggregatedCallback2 = aggregatedCallback2;
                this.aggregatedCallback3 = aggregatedCallback3;
                this.aggregatedCallback4 = aggregatedCallback4;
                this.aggregatedCallback5 = aggregatedCallback5;

                // Every non-null slot points at the same check, so the decision is re-evaluated
                // after each individual completion.
                if(aggregatedCallback1 != null) aggregatedCallback1.setOnResultHandler(() -> checkAndAggregate());
                if(aggregatedCallback2 != null) aggregatedCallback2.setOnResultHandler(() -> checkAndAggregate());
                if(aggregatedCallback3 != null) aggregatedCallback3.setOnResultHandler(() -> checkAndAggregate());
                if(aggregatedCallback4 != null) aggregatedCallback4.setOnResultHandler(() -> checkAndAggregate());
                if(aggregatedCallback5 != null) aggregatedCallback5.setOnResultHandler(() -> checkAndAggregate());

                this.aggregateFunction = aggregateFunction;
            }

            /**
             * Example with three calls: call2 returns 500 first, so not all are executed yet and
             * nothing is reported. Then call1 and call3 return 200, so all are executed but not
             * all successful, and onResponse gets call2's 500 response. If call3 had hit onFailure
             * instead, onFailure would have been reported with its throwable.
             */
            final void checkAndAggregate() {
                if(!isFinished) {
                    // A transport failure is reported as soon as it arrives, even while other
                    // calls are still running. It also takes priority over any error response
                    // already recorded.
                    if (someCallbackIsFailed()) {
                        callback.onFailure(ProxyCallAggregator.this, getFailedCallbackError());
                        isFinished = true;
                    } else {
                        if (allCallbacksIsExecuted() && allCallbacksIsSuccessful()) {
                            // All slots returned 2xx or are null, so the aggregate function builds
                            // the body of a success response.
                            callback.onResponse(ProxyCallAggregator.this, Response.success(getAggregatedResponse()));
                            isFinished = true;
                        } else if (allCallbacksIsExecuted() && !allCallbacksIsSuccessful()) {

                            // Some call returned non-2xx. The caller's callback gets onResponse,
                            // not onFailure, carrying that call's recorded error response.
                            callback.onResponse(ProxyCallAggregator.this, getErrorResponseFromCallback());
                            isFinished = true;
                        }
                    }
                }
            }

            /**
             * Picks the lowest-numbered non-null slot that did not succeed. checkAndAggregate
             * calls this only when such a slot exists, so the final throw is not reached from
             * there.
             */
            private Response<R> getErrorResponseFromCallback() {
                if(aggregatedCallback1 != null && !aggregatedCallback1.isSuccessful()) {
                    return aggregatedCallback1.getError();
                } else if(aggregatedCallback2 != null && !aggregatedCallback2.isSuccessful()) {
                    return aggregatedCallback2.getError();
                } else if(aggregatedCallback3 != null && !aggregatedCallback3.isSuccessful()) {
                    return aggregatedCallback3.getError();
                } else if(aggregatedCallback4 != null && !aggregatedCallback4.isSuccessful()) {
                    return aggregatedCallback4.getError();
                } else if(aggregatedCallback5 != null && !aggregatedCallback5.isSuccessful()) {
                    return aggregatedCallback5.getError();
                }
                throw new IllegalStateException();
            }

            /**
             * Null slots count as done, so with calls 1 and 2 only, completion of those two is
             * enough.
             */
            private boolean allCallbacksIsExecuted() {
                return (aggregatedCallback1 == null || aggregatedCallback1.isExecuted()) &&
                        (aggregatedCallback2 == null || aggregatedCallback2.isExecuted()) &&
                        (aggregatedCallback3 == null || aggregatedCallback3.isExecuted()) &&
                        (aggregatedCallback4 == null || aggregatedCallback4.isExecuted()) &&
                        (aggregatedCallback5 == null || aggregatedCallback5.isExecuted());
            }

            /**
             * Returns the throwable of the lowest-numbered failed slot. The fallback exception is
             * not reached from checkAndAggregate, which calls this only after someCallbackIsFailed
             * is true.
             */
            private Throwable getFailedCallbackError() {
                return aggregatedCallback1 != null && aggregatedCallback1.isFailed() ? aggregatedCallback1.getThrowable() :
                        aggregatedCallback2 != null && aggregatedCallback2.isFailed() ? aggregatedCallback2.getThrowable() :
                                aggregatedCallback3 != null && aggregatedCallback3.isFailed() ? aggregatedCallback3.getThrowable() :
                                        aggregatedCallback4 != null && aggregatedCallback4.isFailed() ? aggregatedCallback4.getThrowable() :
                                                aggregatedCallback5 != null && aggregatedCallback5.isFailed() ? aggregatedCallback5.getThrowable() :
                                                        new IllegalStateException();
            }

            private boolean someCallbackIsFailed() {
                return (aggregatedCallback1 != null && aggregatedCallback1.isFailed()) ||
                        (aggregatedCallback2 != null && aggregatedCallback2.isFailed()) ||
                        (aggregatedCallback3 != null && aggregatedCallback3.isFailed()) ||
                        (aggregatedCallback4 != null && aggregatedCallback4.isFailed()) ||
                        (aggregatedCallback5 != null && aggregatedCallback5.isFailed());
            }

            /**
             * Passes null for null slots. A non-null slot's body comes from its recorded
             * successful response.
             */
            private R getAggregatedResponse() {
                return aggregateFunction.aggregate(
                        aggregatedCallback1 == null ? null : aggregatedCallback1.getResult(),
                        aggregatedCallback2 == null ? null : aggregatedCallback2.getResult(),
                        aggregatedCallback3 == null ? null : aggregatedCallback3.getResult(),
                        aggregatedCallback4 == null ? null : aggregatedCallback4.getResult(),
                        aggregatedCallback5 == null ? null : aggregatedCallback5.getResult()
                );
            }

            /**
             * Null slots count as successful. A slot that failed in transport or returned non-2xx
             * has isSuccessful false.
             */
            private boolean allCallbacksIsSuccessful() {
                return (aggregatedCallback1 == null || aggregatedCallback1.isSuccessful()) &&
                        (aggregatedCallback2 == null || aggregatedCallback2.isSuccessful()) &&
                        (aggregatedCallback3 == null || aggregatedCallback3.isSuccessful()) &&
                        (aggregatedCallback4 == null || aggregatedCallback4.isSuccessful()) &&
                        (aggregatedCallback5 == null || aggregatedCallback5.isSuccessful());
            }
        }

    }
}
