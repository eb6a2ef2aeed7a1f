/*
 * Holds the decoded Bitmap of one image load; the base class carries the status code.
 */
package com.cyvotia.app702455.image.provider;

import android.graphics.Bitmap;

import com.cyvotia.app702455.provider.ProviderResult;

public final class ImageProviderResult extends ProviderResult<Bitmap> {

	private Bitmap image;
	
	@Override
	public Bitmap getData() {
		return image;
	}

	public void setData(Bitmap image) {
		this.image = image;
	}

}
