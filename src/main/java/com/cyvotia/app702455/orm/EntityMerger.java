/*
 * Brings a store in line with a set of external entities by sorting each one, by identifier, into
 * create, update or delete, then running one batch per list. Subclasses supply the identifier
 * lookups and the batch writes. An optional callback gets a progress message as each item is
 * sorted.
 */
package com.cyvotia.app702455.orm;

import com.cyvotia.app702455.event.IMessageCallback;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public abstract class EntityMerger<E extends IEntity<I>, I>
{
	public abstract Collection<I> getMatchingIdentifiers(Collection<E> entities);
	public abstract Collection<I> getAllIdentifiers();
	public abstract boolean delete(I identifier);
	public abstract int create(Collection<E> creates);
	public abstract int update(Collection<E> updates);
	public abstract int delete(Collection<I> deletes);

	public MergeResult merge(Collection<E> external, IMessageCallback callback)
	{
		MergeResult result = new MergeResult();

		// Both collections are changed in place below, so subclasses must return mutable ones;
		// after removeAll, allIds holds only stored identifiers missing from the input.
		Collection<I> matchingIds = getMatchingIdentifiers(external);
		Collection<I> allIds = getAllIdentifiers();

		if( allIds != null && matchingIds != null )
			allIds.removeAll(matchingIds); //now this is just the ones we need to delete
		// Example: input A, B, C against stored A, B, D gives matching A, B and leftover D, so
		// totalItems is 4; A and B are updated, C created, D deleted, with messages from 25% up to
		// 100%.
		int totalItems = allIds.size() + external.size();

		List<E> toBeCreated = new LinkedList<E>();
		List<E> toBeUpdated = new LinkedList<E>();
		List<I> toBeDeleted = new LinkedList<I>();

		if(matchingIds == null || matchingIds.size() == 0)
		{
			for( E entity : external )
			{
				toBeCreated.add(entity);
				result.processed++;
				updateStatusMessage(result, callback, totalItems);
			}
		}
		else
		{
			for( E entity : external )
			{
				I id = entity.getIdentifier();
				if( !matchingIds.contains(id) )
				{
					toBeCreated.add(entity);
				}
				else
				{
					toBeUpdated.add(entity);
				}

				// Once removed, a later input entity with the same identifier is sorted as a
				// create.
				matchingIds.remove(id);
				result.processed++;
				updateStatusMessage(result, callback, totalItems);
			}

			matchingIds.clear();
		}

		if( allIds.size() > 0 )
		{
			for( I id : allIds )
			{
				toBeDeleted.add(id);
				result.processed++;
				updateStatusMessage(result, callback, totalItems);
			}
		}

		// Batches run only for non-empty lists, so counts for skipped lists stay 0.
		if( toBeCreated.size() > 0 )
		{
			result.created = create(toBeCreated);
		}
		if( toBeUpdated.size() > 0 )
		{
			result.updated = update(toBeUpdated);
		}
		if( toBeDeleted.size() > 0 )
		{
			result.deleted = delete(toBeDeleted);
		}

		return result;
	}

    private void updateStatusMessage(MergeResult result, IMessageCallback callback, int totalItems)
    {
        if( callback != null )
		{
			StringBuilder builder = new StringBuilder();
			builder.append("Updating...");
			// For example, 1 of 3 items gives 33.3, which rounds to 33.
			builder.append(String.valueOf(Math.round(((float)result.processed/(float)totalItems)*100f)));
			builder.append("%");
            callback.onMessage(builder.toString());
		}
    }
}
