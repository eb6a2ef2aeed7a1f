package com.cyvotia.app702455.systems;

import android.content.Context;

/**
 * Lifecycle contract for app subsystems. BaseSystem makes onCreate and onDestroy run their work
 * only once per created state and has isAutoInit return true.
 */
public interface IAppSystem {
	/**
	 * Main point of instantiation for application subsystem
	 *
	 * @param ctx The applications main Android Context
	 */
	public void onCreate(Context ctx) throws Exception;

	/**
	 * Performs subsystem cleanup and destruction
	 *
	 * @param ctx The applications main Android Context
	 */
	public void onDestroy(Context ctx) throws Exception;

	/**
	 * Performs any code necessary when the subsystem is resumed from a paused state or any point where the Activity must regain control of the subsystem
	 *
	 * @param ctx The applications main Android Context
	 */
	public void onResume(Context ctx) throws Exception;

	/**
     * Performs any code necessary when the subsystem is restarted from a stopped state
     *
     * @param ctx The applications main Android Context
     */
    public void onStart(Context ctx) throws Exception;

    /**
     * Performs any code necessary when the subsystem is stopped from a started state
     *
     * @param ctx The applications main Android Context
     */
    public void onStop(Context ctx) throws Exception;

	/**
	 * Performs any code necessary when the subsystem must relinquish control of important resources. For example, on pause the ad network may want to put it's ad view into idle mode
	 *
	 * @param ctx The applications main Android Context
	 */
	public void onPause(Context ctx) throws Exception;
	
	
	 /**
     * Indicates whether or not this system requires initialization with an
     * application context.
     *
     * @return true if onCreate should be invoked an application context, false otherwise
     */
    boolean isAutoInit();
}
