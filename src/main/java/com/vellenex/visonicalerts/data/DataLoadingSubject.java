/*
 * Lets listeners register callbacks that are told when loading starts and finishes, and lets them
 * ask whether loading is in progress.
 */
package com.vellenex.visonicalerts.data;

public interface DataLoadingSubject {
    
    void addCallbacks(DataLoadingCallbacks callbacks);
    
    void removeCallbacks(DataLoadingCallbacks callbacks);
    
    boolean isDataLoading();
    
    interface DataLoadingCallbacks {

        void dataStartedLoading();

        void dataFinishedLoading();
    }
}
