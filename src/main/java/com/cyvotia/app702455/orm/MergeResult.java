/*
 * Counts from one merge: items sorted, then totals returned by create, update and delete.
 */
package com.cyvotia.app702455.orm;

public final class MergeResult
{
	public int processed;
	public int created;
	public int updated;
	public int deleted;
}
