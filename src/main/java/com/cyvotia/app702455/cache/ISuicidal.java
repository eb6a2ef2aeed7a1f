/*
 * Lets an object report through isDead whether it has stopped living.
 */
package com.cyvotia.app702455.cache;

public interface ISuicidal {

	public boolean isDead();
	
}
