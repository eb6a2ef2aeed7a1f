/*
 * Gives IPersistable an empty init so subclasses override it only when needed.
 */
package com.cyvotia.app702455.cache.store;

import android.content.Context;

public abstract class AbstractPersistable implements IPersistable {

	@Override
	public void init(Context context) {
		//NOOP, optionally override
	}
}
