package com.cyvotia.app702455.history;

import java.util.Stack;

/**
 * Keeps track of HistoryLocations as a stack.
 */
public class History {
    private HistoryLocation lastLocation;
    private int maxHistory;
    private final HistoryLocation holder; 
    private Stack<HistoryLocation> history;
    
    public History() {
    	maxHistory = 10;
    	holder = new HistoryLocation();
    	history = new Stack<HistoryLocation>();
    }
    
    /**
     * Add a new location into the history.
     */
    public HistoryLocation add(String url, String section, int view) {
    	// Drops the oldest entries from the bottom of the stack until the new one fits. size()
    	// counts the current location too, so with a max of 10, nine stacked plus one current
    	// evicts one entry, and the push below brings the count back to 10.
    	while ( size() >= maxHistory ) {
    		history.remove(history.firstElement());
    	}
    	HistoryLocation loc = new HistoryLocation();
    	loc.url = url;
    	loc.view = view;
    	loc.section = section;
    	if(lastLocation != null) { // skip the first time, there is no previous location yet
    		history.add(lastLocation);
    	}
    	lastLocation = loc;
    	return loc;
    }
    
    /**
     * Get the previous location on the stack and return
     * it.  Will return null if there is no such location.
     */
    public HistoryLocation previous() {
    	if ( history.size() == 0) {
    		return null;
    	}
    	// The popped entry becomes the current location. The location that was current is dropped,
    	// so there is no forward step.
    	lastLocation = history.pop();
    	return lastLocation;
    }
    
    public HistoryLocation peekPrevious(){
        if ( history.size() == 0)
        {
            return null;
        }
        return history.peek();
    }
    
    /**
     * Current size of the history stack, including the current location.
     */
    public final int size() {
        int size = history.size();
        // The current location is held in lastLocation and not on the stack, so it adds one once
        // any location exists.
        int historyHandicap = lastLocation == null ? 0 : 1;
        return size + historyHandicap;
    }
    
    /**
     * Synchronized because every call reuses the shared holder instance and overwrites its url.
     */
    public final synchronized boolean contains(String url) {
    	holder.url = url;
    	return contains(holder);
    }
    
    public final boolean contains(HistoryLocation location) {
    	if (history.contains(location)) {
    		return true;
    	}
    	// The current location is matched by url only. Stacked entries are matched by
    	// HistoryLocation's own equality.
    	if (lastLocation != null) {
    		return lastLocation.url.equals(location.url);
    	}
    	return false;
    }	
    
    /**
     * Max history stack size.
     */
    public final int getMaxHistory() {
        return maxHistory;
    }
    
    public final void setMaxHistory(int maxHistory) {
        this.maxHistory = maxHistory;
    }

}
