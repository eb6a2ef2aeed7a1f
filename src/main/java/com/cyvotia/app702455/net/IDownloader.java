/*
 * Contract for downloaders: open a resource as a GetResult stream, or copy it to an output stream,
 * between init and destroy.
 */
package com.cyvotia.app702455.net;

import android.content.Context;

import com.cyvotia.app702455.event.IMessageCallback;

import java.io.OutputStream;

/**
 * Simple downloader API 
 *
 */
public interface IDownloader {

	public int get(String path, OutputStream stream, IMessageCallback msgListener);
	
	public GetResult get(String path, IMessageCallback msgListener);
	
	public void init(Context ctx);
	
	public void destroy(Context ctx);
	
}
