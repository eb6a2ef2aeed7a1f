/*
 * Sends sessions as HTTP GET calls to a configured analytics host. init must run first. It either
 * turns sending off, when sessions are disabled or the host is empty, or it builds two URLs that
 * share one query of device, app, build and an uppercase MD5 key. send picks the URL by session
 * type and returns false only on a non-200 reply. When sending is off, send returns true without
 * making a request.
 */
package com.cyvotia.app702455.session.transport;

import android.content.Context;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.config.AppConfig;
import com.cyvotia.app702455.session.ISessionTransport;
import com.cyvotia.app702455.session.Session;
import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.util.CryptoUtils;
import com.cyvotia.app702455.util.StringUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UrlSessionTransport implements ISessionTransport{
	
	private String downloadUrl;
	private String openUrl;
	
	private boolean sendOk = true;
	
	public void init(Context context){
		AppConfig appConfig = SystemManager.getInstance().getConfigSystem().getAppConfig();
		
		if(!SystemManager.getInstance().getConfigSystem().getSysConfig().getBooleanProperty("session.enabled", true) ||
			StringUtils.isNull(appConfig.getCyvotiaHost())){
			sendOk = false;			
		}
		else{
			String md5Secret = "MD5_SECRET_PLACEHOLDER";
			String deviceID = appConfig.getDeviceID();
			int appID = appConfig.getAppID();
			String buildID = appConfig.getBuildID();		
			// The hash input is the secret followed by the device ID and the numeric app ID, e.g.
			// device "abc" and app 7 append "abc7"; the build ID is not hashed.
			String stringToMD5 = md5Secret + deviceID + appID;
			String hash = CryptoUtils.md5Hash(stringToMD5).toUpperCase();
			this.downloadUrl = new StringBuilder()
				.append(appConfig.getCyvotiaHost())
				.append(SystemManager.getInstance().getConfigSystem().getSysConfig()
						.getStringProperty("download.url.root", "/analytics/log_application_new_user"))
				.append("?udid=").append(deviceID)
				.append("&app=").append(appID)			
				.append("&build=").append(buildID)
				.append("&k=").append(hash).toString();
			this.openUrl = new StringBuilder()
				.append(appConfig.getCyvotiaHost())
				.append(SystemManager.getInstance().getConfigSystem().getSysConfig()
						.getStringProperty("session.url.root", "/analytics/log_application_session"))
				.append("?udid=").append(deviceID)
				.append("&app=").append(appID)			
				.append("&build=").append(buildID)
				.append("&k=").append(hash).toString();
		}
	}
	
	@Override
	public boolean send(Context context, Session session) throws Exception{
		if(sendOk){

			DefaultHttpClient httpclient = null;
			HttpGet httpget;
			HttpResponse response;
	
			try{
				httpclient = new DefaultHttpClient();
				
				// Defaults to the open URL, so a type the switch does not cover still gets a URL.
				String url = openUrl;
				switch(session.getSessionType()){
					case DOWNLOAD:						
						url = downloadUrl;
						break;
					case OPEN:
						url = openUrl;
						break;
				}
				
				LogSystem.getLogger().info("Calling session api [" + url + "]");
				httpget = new HttpGet(url);
				
				response = httpclient.execute(httpget);
				
				int statusCode = response.getStatusLine().getStatusCode();
				// Any status other than 200, including other 2xx codes, counts as a failure.
				if(statusCode != HttpStatus.SC_OK){
					LogSystem.getLogger().warn("Session api responded with [" + statusCode + "].  Session will be queued");
					// we're not ok...return false
					return false;
				}
			}
			finally{
				// Releases the client's connections whether the call succeeded, failed or threw.
				httpclient.getConnectionManager().shutdown();
			}
		}
		// Reached on success and when sending is off, so a transport with sending off reports
		// every session as sent.
		return true;
	}
}
