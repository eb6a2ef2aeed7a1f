/*
 * Concurrent FIFO of sessions that can be written to, reloaded from and wiped from the app's files
 * directory. enqueue and dequeue go through a ConcurrentLinkedQueue. save writes each queued
 * session, and restore rebuilds sessions from the files that SessionFileFilter accepts and appends
 * them. destroy deletes those files and leaves the in-memory queue as it is. Each session's
 * failure goes to ErrorHandler, so one bad file does not stop the rest.
 */
package com.cyvotia.app702455.session;

import android.content.Context;

import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.systems.LogSystem;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SessionQueue {

	private Queue<Session> sessions;
	
	public SessionQueue(){
		sessions = new ConcurrentLinkedQueue<Session>();
	}

	/**
	 * Returns the live queue, not a copy; changes made through it bypass the synchronized methods.
	 */
	public final Queue<Session> getSessions() {
		return sessions;
	}

	public synchronized void enqueue(Session s){
		sessions.add(s);
	}

	/**
	 * Returns null when the queue is empty.
	 */
	public synchronized Session dequeue(){
		return sessions.poll();
	}

	public final void save(Context context){
		if(!sessions.isEmpty()){
			for(Session s : sessions){
				try {
					s.save(context);
				} catch (Exception e) {
					ErrorHandler.handleException(e);
				}
			}
		}
	}

	/**
	 * Appends to whatever is already queued, so running it twice without draining adds the same
	 * sessions twice.
	 */
	public final synchronized void restore(Context context){
		File[] files = context.getFilesDir().listFiles(new SessionFileFilter());

		if(files != null){
			for(File sessionFile : files){
				try{
					// The download record restores as a NewDownload, so its "sent" flag still keeps
					// it from being sent again. Others use the name-only constructor, so the type
					// comes from the stored data.
					NewDownload download = new NewDownload();
					Session session = download.getFilePath(context).getName().equals(sessionFile.getName()) ? download : new Session(sessionFile.getName());
					LogSystem.getLogger().info("Restoring session from file [" + sessionFile.getName() + "]");
					session.restore(context);
					sessions.add(session);
				}catch(Exception e){
					ErrorHandler.handleException(e);
				}
			}
		}
	}

	public final void destroy(Context context){
		File filesDir = context.getFilesDir();
		if(filesDir != null){
			File[] files = filesDir.listFiles(new SessionFileFilter());
			if(files != null){
				for(File f : files){
					f.delete();
				}
			}
		}
	}
	
	public final boolean isEmpty(){
		return sessions.isEmpty();
	}
	
	public int size() {
		return sessions.size();
	}
}
