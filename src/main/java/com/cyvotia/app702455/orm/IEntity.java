/*
 * Gives each entity an identifier and an integer status, with constants for new and deleted.
 */
package com.cyvotia.app702455.orm;

public interface IEntity<I>
{
	public static final int STATUS_NEW = 0;
	public static final int STATUS_DELETED = 1;

	I getIdentifier();
	int getStatus();
}
