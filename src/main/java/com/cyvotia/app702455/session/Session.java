/*
 * Persistable analytics session that holds start and end times, a type, and a string map that
 * serialize fills and returns. start stamps the start time and clears the end time; stop stamps
 * the end time. deserialize merges the stored keys into the map and then parses the times and type
 * again, so subclasses such as NewDownload can keep extra flags. A time of -1 means it has not
 * been set.
 */
package com.cyvotia.app702455.session;

import android.content.Context;

import com.cyvotia.app702455.cache.store.InternalStoragePersistable;

import java.util.HashMap;
import java.util.Map;

public class Session extends InternalStoragePersistable {

	private long startTimeMS = -1;
	private long endTimeMS = -1;
	/**
	 * running is not serialized, so a restored session reports false until start is called.
	 */
	private boolean running = false;
	private SessionType sessionType = SessionType.OPEN;
	
	/**
	 * Shared with subclasses; serialize returns this same map, so later puts show up in what a
	 * caller holds.
	 */
	protected final Map<String, String> data = new HashMap<String, String>();
	
	@Override
	public Map<String, String> serialize(Context context) {
		data.put("startTimeMS", String.valueOf(startTimeMS));
		data.put("endTimeMS", String.valueOf(endTimeMS));
		data.put("sessionType", sessionType.name());
		return data;
	}
	
	@Override
	public void deserialize(Context context, Map<String, String> data) {
		// Keeps the stored keys, such as "sent", for subclasses. Missing times read back as -1. A
		// non-numeric value throws NumberFormatException.
		this.data.putAll(data);
		startTimeMS = data.get("startTimeMS") == null ? -1 : Long.parseLong(data.get("startTimeMS"));
		endTimeMS = data.get("endTimeMS") == null ? -1 : Long.parseLong(data.get("endTimeMS"));
		String type = data.get("sessionType");
		if(type != null){
			try{
				this.sessionType = SessionType.valueOf(type);
			}catch(Exception e){
				
				// Unknown type, fall back to OPEN
				e.printStackTrace();
				this.sessionType = SessionType.OPEN;
			}
		}
	}

	/**
	 * Leaves the type OPEN until deserialize sets it; SessionQueue.restore calls it with a stored
	 * file name.
	 */
	protected Session(String name){
		super(name);
	}
	
	public Session(String name, SessionType sessionType){
		super(name, "session_");
		this.sessionType = sessionType;
	}
	
	public Session(SessionType sessionType){
		// The name is the lowercased type plus the current millis, e.g. OPEN at 12345 gives
		// "open12345".
		this(sessionType.name().toLowerCase() + System.currentTimeMillis(), sessionType);
	}
	
	public final long getStartTimeMS() {
		return startTimeMS;
	}

	public final long getEndTimeMS() {
		return endTimeMS;
	}

	public void start(){
		startTimeMS = System.currentTimeMillis();
		endTimeMS = -1;
		running = true;
	}
	
	public void stop(){
		endTimeMS = System.currentTimeMillis();
		running = false;
	}
	
	public boolean isRunning(){
		return running;
	}
	
	public boolean shouldSend(){
		return true;
	}

	public SessionType getSessionType() {
		return sessionType;
	}
}
