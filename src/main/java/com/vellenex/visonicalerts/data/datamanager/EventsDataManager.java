/*
 * Keeps the panel's event list: the processor given to ListDataManager enqueues service.events()
 * on each poll, and every loaded list then passes through filter. setFilters and setHasVideo only
 * store state, so they take effect at the next filter run, such as performFiltering or the next
 * poll.
 */
package com.vellenex.visonicalerts.data.datamanager;

import android.content.Context;

import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.model.EventLabel;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;
import com.vellenex.visonicalerts.ui.models.EventItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The panel's events, filtered by label; with the video flag, events with video show too.
 */
public class EventsDataManager extends ListDataManager<EventItem> {

    private Set<EventLabel> mFilters;
    private boolean mHasVideo;

    public EventsDataManager(Context context, LoginPrefs loginPrefs) {
        super(context, loginPrefs, new ServiceCallProcessor<EventItem>(EventItem.class) {
            @Override
            public void onServiceCall(VellenexService service, SimpleListCallback<EventItem> callback) {
                service.events().enqueue(callback);
            }
        });
    }

    /** Labels shown; null shows every event. */
    public void setFilters(Set<EventLabel> filters) {
        mFilters = filters;
    }

    public void setHasVideo(boolean hasVideo) {
        mHasVideo = hasVideo;
    }

    @Override
    protected List<EventItem> filter(List<EventItem> rawData) {
        List<EventItem> filtered = new ArrayList<>();
        for (EventItem event : rawData) {
            // An event passes on a matching label or, with the video flag on, on having video;
            // e.g. filters {ARM} with the flag on keep ARM events plus any event with video. An
            // empty set with the flag off keeps nothing.
            if (mFilters == null || mFilters.contains(event.getLabel()) || (mHasVideo && event.hasVideo())) {
                filtered.add(event);
            }
        }
        return filtered;
    }
}
