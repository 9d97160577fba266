/*
 * Stores the token, panel id and status string of a panel process in Realm, and maps that status
 * string onto a small type hierarchy for branching. Status.fromString looks the string up in a
 * table of seven Status subclasses. Each subclass runs the consumer only in the on... method
 * matching its own state and ignores the rest, and every method returns the same object so calls
 * can be chained. onFinalStatus runs its consumer for failed, succeeded, unknown, server_error and
 * network_error, and skips start and handled.
 */
package com.vellenex.visonicalerts.data.databasemodel;

import com.vellenex.visonicalerts.module.functional.util.Objects;
import com.vellenex.visonicalerts.module.functional.util.func.Consumer;

import io.realm.RealmObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Process object is used by Action
 */
public class Process extends RealmObject {

    /**
     * Realm query names for the fields below. Action reaches processToken through its own process
     * link, as process.processToken.
     */
    public static final String FIELD_PROCESS_STATUS = "processStatus";
    public static final String FIELD_PROCESS_TOKEN = "processToken";
    public static final String FIELD_PANEL_ID = "panelId";

    private String processToken;
    private String panelId;
    private String processStatus;

    public String getProcessToken() {
        return processToken;
    }

    public void setProcessToken(String processToken) {
        this.processToken = processToken;
    }

    public String getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(String processStatus) {
        this.processStatus = processStatus;
    }

    public void setPanelId(String panelId) {
        this.panelId = panelId;
    }

    public String getPanelId() {
        return panelId;
    }

    /**
     * Helper class for convenient processing of processStatus string field handling as a custom enum.
     */
    public abstract static class Status {

        public static final String START = "start";
        public static final String HANDLED = "handled";
        public static final String SUCCEEDED = "succeeded";
        public static final String UNKNOWN = "unknown";
        public static final String FAILED = "failed";
        public static final String SERVER_ERROR = "server_error";
        public static final String NETWORK_ERROR = "network_error";

        /**
         * The string this instance was built with; the matching on... method passes it to its
         * consumer. The object the lookup table builds for FAILED therefore passes "failed".
         */
        protected final String status;

        /**
         * The lookup table always pairs each subclass with its own constant, but a direct call
         * within the package could pair any string with any subclass.
         */
        public Status(String status) {
            super();
            this.status = status;
        }

        // return this or apply consumer (depending on implementation below)
        public abstract Status onFailure(Consumer<String> consumer);
        public abstract Status onServerError(Consumer<String> consumer);
        public abstract Status onNetworkError(Consumer<String> consumer);
        public abstract Status onHandled(Consumer<String> consumer);
        public abstract Status onStart(Consumer<String> consumer);
        public abstract Status onSucceeded(Consumer<String> consumer);
        public abstract Status onUnknown(Consumer<String> consumer);
        
        /**
         * Unlike the other methods, this one receives the Status object rather than its string. It
         * fires for five of the seven states: Failed, ServerError, NetworkError, Unknown and
         * Succeeded, but not Start or Handled.
         */
        public abstract Status onFinalStatus(Consumer<Status> consumer);

        /**
         * Created lazily on first use and reached only through the synchronized getter below.
         */
        private static Map<String, Status> stringToStatusMap;
        /**
         * Every call puts seven fresh Status objects into the shared map, replacing those from the
         * previous call. Separate lookups of the same string therefore return distinct objects, so
         * branch with the on... methods rather than ==. Synchronizing on the Status class keeps
         * concurrent callers from changing the HashMap at the same time.
         */
        private static synchronized Map<String, Status> getStringToStatusMap() {
            if (stringToStatusMap == null) {
                stringToStatusMap = new HashMap<>(7);
            }

            stringToStatusMap.put(FAILED, new Failed(FAILED));
            stringToStatusMap.put(SERVER_ERROR, new ServerError(SERVER_ERROR));
            stringToStatusMap.put(HANDLED, new Handled(HANDLED));
            stringToStatusMap.put(START, new Start(START));
            stringToStatusMap.put(SUCCEEDED, new Succeeded(SUCCEEDED));
            stringToStatusMap.put(UNKNOWN, new Unknown(UNKNOWN));
            stringToStatusMap.put(NETWORK_ERROR, new NetworkError(NETWORK_ERROR));

            return stringToStatusMap;
        }

        /**
         * Returns the matching Status, or null from HashMap.get for any string outside the seven
         * constants, including a case variant such as "Failed". Check for null before chaining.
         * For example, fromString("network_error").onNetworkError(c) calls c with "network_error".
         */
        public static Status fromString(String process) {
            Objects.requireNonNull(process);
            return getStringToStatusMap().get(process);
        }

        /**
         * Gives the same verdict as onFinalStatus, checked on the raw string. It returns true for
         * failed, succeeded, unknown, server_error and network_error, and false for start,
         * handled, null and any other text.
         */
        @Deprecated
        public static boolean isFinalStatus(String processStatus) {
            return Process.Status.FAILED.equals(processStatus)
                    || Process.Status.SUCCEEDED.equals(processStatus)
                    || Process.Status.UNKNOWN.equals(processStatus)
                    || Process.Status.SERVER_ERROR.equals(processStatus)
                    || Process.Status.NETWORK_ERROR.equals(processStatus);


        }

        /**
         * Responds only to onFailure and onFinalStatus. Server and network errors are separate
         * classes, so onFailure does not fire for them.
         */
        static class Failed extends Status {

            public Failed(String status) {
                super(status);
            }

            @Override
            public Status onFailure(Consumer<String> consumer) {
                consumer.accept(status);
                return this;
            }

            @Override
            public Status onServerError(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onNetworkError(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onHandled(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onStart(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onSucceeded(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onUnknown(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onFinalStatus(Consumer<Status> consumer) {
                // Hands over this object itself, so the consumer can keep branching on it, for
                // example by calling onSucceeded or onFailure.
                consumer.accept(this);
                return this;
            }
        }

        /**
         * Counts as final. For example,
         * fromString("server_error").onFailure(a).onServerError(b).onFinalStatus(c) runs b with
         * "server_error" and c with this object, and never runs a.
         */
        static class ServerError extends Status {

            public ServerError(String status) {
                super(status);
            }

            @Override
            public Status onFailure(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onServerError(Consumer<String> consumer) {
                consumer.accept(status);
                return this;
            }

            @Override
            public Status onNetworkError(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onHandled(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onStart(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onSucceeded(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onUnknown(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onFinalStatus(Consumer<Status> consumer) {
                consumer.accept(this);
                return this;
            }
        }

        /**
         * Not a final state: only onHandled runs its consumer, and onFinalStatus returns without
         * calling it.
         */
        static class Handled extends Status {

            public Handled(String status) {
                super(status);
            }

            @Override
            public Status onFailure(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onServerError(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onNetworkError(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onHandled(Consumer<String> consumer) {
                consumer.accept(status);
                return this;
            }

            @Override
            public Status onStart(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onSucceeded(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onUnknown(Consumer<String> consumer) {
                return this;
            }

            @Override
            public Status onFinalStatus(Consumer<Status> consumer) {
                return this;
            }
        }
    }

    /**
     * Declared directly in Process, not inside Status, yet it extends Process.Status and the
     * lookup table finds it the same way. Like Handled, it is not final, so only onStart fires.
     */
    static class Start extends Status {

        public Start(String status) {
            super(status);
        }

        @Override
        public Status onFailure(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onServerError(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onNetworkError(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onHandled(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onStart(Consumer<String> consumer) {
            consumer.accept(status);
            return this;
        }

        @Override
        public Status onSucceeded(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onUnknown(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onFinalStatus(Consumer<Status> consumer) {
            return this;
        }
    }

    /**
     * Fires onNetworkError with "network_error" and also fires onFinalStatus. onFailure stays
     * silent for it.
     */
    static class NetworkError extends Status {

        public NetworkError(String status) {
            super(status);
        }

        @Override
        public Status onFailure(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onServerError(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onNetworkError(Consumer<String> consumer) {
            consumer.accept(status);
            return this;
        }

        @Override
        public Status onHandled(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onStart(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onSucceeded(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onUnknown(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onFinalStatus(Consumer<Status> consumer) {
            consumer.accept(this);
            return this;
        }
    }

    /**
     * Treated as a final state: onUnknown passes "unknown" and onFinalStatus passes this object,
     * matching isFinalStatus returning true for "unknown".
     */
    static class Unknown extends Status {

        public Unknown(String status) {
            super(status);
        }

        @Override
        public Status onFailure(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onServerError(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onNetworkError(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onHandled(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onStart(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onSucceeded(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onUnknown(Consumer<String> consumer) {
            consumer.accept(status);
            return this;
        }

        @Override
        public Status onFinalStatus(Consumer<Status> consumer) {
            consumer.accept(this);
            return this;
        }
    }

    /**
     * onSucceeded passes "succeeded", and onFinalStatus fires as well. A consumer on onFinalStatus
     * alone therefore sees success and the error states alike, so use the specific on... methods
     * to tell outcomes apart.
     */
    static class Succeeded extends Status {

        public Succeeded(String status) {
            super(status);
        }

        @Override
        public Status onFailure(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onServerError(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onNetworkError(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onHandled(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onStart(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onSucceeded(Consumer<String> consumer) {
            consumer.accept(status);
            return this;
        }

        @Override
        public Status onUnknown(Consumer<String> consumer) {
            return this;
        }

        @Override
        public Status onFinalStatus(Consumer<Status> consumer) {
            consumer.accept(this);
            return this;
        }
    }
}
