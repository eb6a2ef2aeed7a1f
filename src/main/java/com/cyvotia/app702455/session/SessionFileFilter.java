package com.cyvotia.app702455.session;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files that sessions are saved to: Session names them with the "session_" prefix.
 */
public class SessionFileFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		return filename.startsWith("session_");
	}
}
