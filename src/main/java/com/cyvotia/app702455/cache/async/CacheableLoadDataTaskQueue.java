/*
 * Feeds queued load tasks one at a time to AsyncCacheableLoadTask from a daemon thread. enqueue
 * adds a task and wakes the thread, which runs each task and blocks on its result before taking
 * the next, then waits on its own monitor when the queue is empty. start replaces any previous
 * thread. stop clears the queue, cancels the running task and wakes the thread so its loop ends
 * and it marks itself dead.
 */
package com.cyvotia.app702455.cache.async;

import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.ICallback;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

public final class CacheableLoadDataTaskQueue< T extends IAsyncCacheable<K>, C extends ICallback<T>, K extends Comparable<K>> {

	private ConcurrentLinkedQueue<CacheableLoadDataTask<T, C, K>> queue;
	private boolean running = false;
	private boolean dead = false;
	private Runner runner;
	/**
	 * The most recently launched task, and the only one cancelLast can reach.
	 */
	private AsyncCacheableLoadTask<T, K, C> asynTask;

	public CacheableLoadDataTaskQueue ()
	{
		queue = new ConcurrentLinkedQueue<CacheableLoadDataTask<T, C, K>>();
	}

	public final boolean enqueue(CacheableLoadDataTask<T, C, K> dataTaskWraper)
	{
		// start must have run first, since the lock here is the runner thread object.
		synchronized (runner) {
			boolean retval = queue.add(dataTaskWraper);
			runner.notifyAll();
			return retval;
		}
	}
	public final void start()
	{
		stop();
		runner = new Runner();
		runner.setDaemon(true);
		runner.start();
	}
	public boolean isDead ()
	{
		return dead;
	}
	public final void stop()
	{

		if(running)
		{
			synchronized (runner)
			{
				running = false;
				cancelAll();
				runner.notifyAll();
			}
		}
	}

	public final void cancelLast()
	{
		if (asynTask != null)
		{
			// Passing true lets the running load's thread be interrupted.
			asynTask.cancel(true);
		}
	}

	public final void cancelAll()
	{
		queue.clear();
		cancelLast();
	}
	/**
	 * internal runner class
	 */
	private final class Runner extends Thread
	{
		public Runner() {
			super("CacheableLoadDataTaskQueue");
		}

		public void run()
		{
			running = true;
			dead = false;
			while(running)
			{
				while(!queue.isEmpty())
				{
					CacheableLoadDataTask<T, C, K> task = queue.poll();
					asynTask = new AsyncCacheableLoadTask<T,K, C>();
					asynTask.execute(task);
					try 
					{
						// Blocking here keeps the loads strictly one after another.
						asynTask.get();
					}
					catch (InterruptedException e) { }
					catch (CancellationException e) { }     //if we cancelled it - ignore this, it is to be expected
					catch (ExecutionException e) 
					{
						ErrorHandler.handleException(e);
					}
					catch(Exception unrecoverable)
					{
						ErrorHandler.handleException(unrecoverable);
					}
				}

				if(running)
				{
					synchronized(this) {
						// Rechecked under the lock that stop() and enqueue() also hold before notifying.
						if(running && queue.isEmpty()) {
							try
							{
								this.wait();
							}
							catch(InterruptedException e) { }
						}
					}
				}
			}
			// AsyncTTLCache reads this flag to restart the queue.
			dead = true;
		}
	}




}
