/*
 * Callbacks for one search's lifecycle. onSearchStopped and onSearchCanceled are the two ways a
 * search ends.
 */
package com.zenrotec.goldensteward.library.search.response;

import com.zenrotec.goldensteward.library.search.SearchResult;

/**
 * A search's progress, on the main thread: started, each device once, then stopped when its time
 * is up, or canceled when a newer search of the same client replaces it.
 */
public interface SearchResponse {
    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    void onSearchStopped();

    void onSearchCanceled();
}
