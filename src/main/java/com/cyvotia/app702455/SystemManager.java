/*
 * Builds one instance of each subsystem while the class initialises and stores them in a
 * LinkedHashMap under fixed string keys, so the map's order is their creation order. Each
 * lifecycle method builds a fresh list of the systems whose isAutoInit is true and calls them one
 * by one. Create, start and resume walk that list forwards; destroy, stop and pause walk it
 * backwards. The typed getters look a system up by its key and cast it.
 */
package com.cyvotia.app702455;

import android.content.Context;

import com.cyvotia.app702455.systems.AdSystem;
import com.cyvotia.app702455.systems.AnalyticsSystem;
import com.cyvotia.app702455.systems.AudioSystem;
import com.cyvotia.app702455.systems.CacheSystem;
import com.cyvotia.app702455.systems.ConfigSystem;
import com.cyvotia.app702455.systems.ConnectionSystem;
import com.cyvotia.app702455.systems.DeviceSystem;
import com.cyvotia.app702455.systems.FeedSystem;
import com.cyvotia.app702455.systems.HistorySystem;
import com.cyvotia.app702455.systems.IAppSystem;
import com.cyvotia.app702455.systems.LocationSystem;
import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.systems.MessageSystem;
import com.cyvotia.app702455.systems.ORMSystem;
import com.cyvotia.app702455.systems.SessionSystem;
import com.cyvotia.app702455.systems.StorageSystem;
import com.cyvotia.app702455.systems.ViewSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds every application subsystem and forwards the activity lifecycle to those whose isAutoInit
 * is true. The systems exist from the first getInstance, so LogSystem.getLogger works before any
 * onCreate.
 */
public final class SystemManager {
    /**
     * Only this key is public, so it is the only one outside code can pass to getSystem by name.
     */
    public static final String LOG_SYSTEM = "log";
    private static final String CONFIG_SYSTEM = "config";
    private static final String STORAGE_SYSTEM = "storage";
    private static final String DEVICE_SYSTEM = "device";
    private static final String CONNECTION_SYSTEM = "connection";
    private static final String LOCATION_SYSTEM = "location";
    private static final String HISTORY_SYSTEM = "history";
    private static final String CACHE_SYSTEM = "cache";
    private static final String ORM_SYSTEM = "orm";
    private static final String FEED_SYSTEM = "feed";
    private static final String VIEW_SYSTEM = "view";
    private static final String MESSAGE_SYSTEM = "message";
    private static final String AD_SYSTEM = "ad";
    private static final String ANALYTICS_SYSTEM = "analytics";
    private static final String SESSION_SYSTEM = "session";
    private static final String AUDIO_SYSTEM = "audio";

    /**
     * The instance is built while the class initialises. A system constructor that called
     * getInstance at that point would get null, because this field is assigned only after the
     * constructor returns.
     */
    private static final SystemManager instance = new SystemManager();

    /**
     * Insertion order is the creation order: each system comes after the ones its doOnCreate
     * reads (config and storage before the cache's restore, the device metrics before the
     * adapters of the message system, config before ads, analytics and sessions).
     */
    private final Map<String, IAppSystem> systems = new LinkedHashMap<String, IAppSystem>();

    private SystemManager() {
        systems.put(LOG_SYSTEM, new LogSystem());
        systems.put(CONFIG_SYSTEM, new ConfigSystem());
        systems.put(STORAGE_SYSTEM, new StorageSystem());
        systems.put(DEVICE_SYSTEM, new DeviceSystem());
        systems.put(CONNECTION_SYSTEM, new ConnectionSystem());
        systems.put(LOCATION_SYSTEM, new LocationSystem());
        systems.put(HISTORY_SYSTEM, new HistorySystem());
        systems.put(CACHE_SYSTEM, new CacheSystem());
        systems.put(ORM_SYSTEM, new ORMSystem());
        systems.put(FEED_SYSTEM, new FeedSystem());
        systems.put(VIEW_SYSTEM, new ViewSystem());
        systems.put(MESSAGE_SYSTEM, new MessageSystem());
        systems.put(AD_SYSTEM, new AdSystem());
        // Unlike the other systems, analytics is not constructed here; the map stores whatever
        // AnalyticsSystem.getInstance returns at that moment.
        systems.put(ANALYTICS_SYSTEM, AnalyticsSystem.getInstance());
        systems.put(SESSION_SYSTEM, new SessionSystem());
        systems.put(AUDIO_SYSTEM, new AudioSystem());
    }

    public static SystemManager getInstance() {
        return instance;
    }

    /**
     * Returns null for any key not added in the constructor.
     */
    public IAppSystem getSystem(String key) {
        return systems.get(key);
    }

    /**
     * Creates the auto-init systems in order. The first exception stops the walk and reaches the
     * caller.
     */
    public void onCreate(Context ctx) throws Exception {
        // There is no rollback. If the third system throws, the first two stay created and every
        // later system is never created.
        for (IAppSystem system : autoInitSystems(false)) {
            system.onCreate(ctx);
        }
    }

    /**
     * Destroys in reverse order, so a system still finds the ones it reads (the cache saves
     * through the storage system).
     */
    public void onDestroy(Context ctx) throws Exception {
        // The isAutoInit flags are read again on this call, so the set of systems destroyed can
        // differ from the set created if a flag changed in between.
        for (IAppSystem system : autoInitSystems(true)) {
            system.onDestroy(ctx);
        }
    }

    /**
     * Start uses the same forward order as create, so a system starts only after the systems it
     * reads have started.
     */
    public void onStart(Context ctx) throws Exception {
        for (IAppSystem system : autoInitSystems(false)) {
            system.onStart(ctx);
        }
    }

    /**
     * Stop runs in the reverse of start order, the same way destroy mirrors create.
     */
    public void onStop(Context ctx) throws Exception {
        for (IAppSystem system : autoInitSystems(true)) {
            system.onStop(ctx);
        }
    }

    /**
     * Resume follows creation order, like start.
     */
    public void onResume(Context ctx) throws Exception {
        for (IAppSystem system : autoInitSystems(false)) {
            system.onResume(ctx);
        }
    }

    /**
     * Pause runs in the reverse of resume order, so the systems that others read pause last.
     */
    public void onPause(Context ctx) throws Exception {
        for (IAppSystem system : autoInitSystems(true)) {
            system.onPause(ctx);
        }
    }

    /**
     * Returns a new list on every call and never changes the map. For example, if log, config and
     * cache auto-init but storage does not, the forward list is log, config, cache and the
     * reversed list is cache, config, log.
     */
    private List<IAppSystem> autoInitSystems(boolean reverse) {
        List<IAppSystem> list = new ArrayList<IAppSystem>();
        for (IAppSystem system : systems.values()) {
            if (system.isAutoInit()) {
                list.add(system);
            }
        }
        if (reverse) {
            // Reversing the copy leaves the map's insertion order untouched for later calls.
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * Each typed getter casts the map entry stored under its key. The constructor puts an instance
     * of the matching class under each key, so the cast holds.
     */
    public LogSystem getLogSystem() {
        return (LogSystem) getSystem(LOG_SYSTEM);
    }

    public ConfigSystem getConfigSystem() {
        return (ConfigSystem) getSystem(CONFIG_SYSTEM);
    }

    public HistorySystem getHistorySystem() {
        return (HistorySystem) getSystem(HISTORY_SYSTEM);
    }

    public StorageSystem getStorageSystem() {
        return (StorageSystem) getSystem(STORAGE_SYSTEM);
    }

    public CacheSystem getCacheSystem() {
        return (CacheSystem) getSystem(CACHE_SYSTEM);
    }

    public ORMSystem getORMSystem() {
        return (ORMSystem) getSystem(ORM_SYSTEM);
    }

    public FeedSystem getFeedSystem() {
        return (FeedSystem) getSystem(FEED_SYSTEM);
    }

    public AdSystem getAdSystem() {
        return (AdSystem) getSystem(AD_SYSTEM);
    }

    public ViewSystem getViewSystem() {
        return (ViewSystem) getSystem(VIEW_SYSTEM);
    }

    public MessageSystem getMessageSystem() {
        return (MessageSystem) getSystem(MESSAGE_SYSTEM);
    }

    public DeviceSystem getDeviceSystem() {
        return (DeviceSystem) getSystem(DEVICE_SYSTEM);
    }

    public ConnectionSystem getConnectionSystem() {
        return (ConnectionSystem) getSystem(CONNECTION_SYSTEM);
    }

    /**
     * This getter skips the map and calls AnalyticsSystem.getInstance directly.
     */
    public AnalyticsSystem getAnalyticsSystem() {
        return AnalyticsSystem.getInstance();
    }

    public LocationSystem getLocationSystem() {
        return (LocationSystem) getSystem(LOCATION_SYSTEM);
    }

    public SessionSystem getSessionSystem() {
        return (SessionSystem) getSystem(SESSION_SYSTEM);
    }

    public AudioSystem getAudioSystem() {
        return (AudioSystem) getSystem(AUDIO_SYSTEM);
    }
}
