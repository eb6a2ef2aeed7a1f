package com.cyvotia.app702455.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream whose skip goes on until n bytes are skipped or the stream ends. The JPEG
 * decoder fails on streams that skip fewer bytes than it asked for.
 */
public class PatchInputStream extends FilterInputStream {

	public PatchInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0L;
		while (skipped < n) {
			long s = in.skip(n - skipped);
			if (s == 0L) {
				// some streams skip nothing before the end; reading one byte tells which it is
				if (in.read() < 0) {
					break;
				}
				s = 1L;
			}
			skipped += s;
		}
		return skipped;
	}
}
