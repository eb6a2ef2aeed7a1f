package com.socialize.entity;

/**
 * Stand-in for the Socialize service's Entity: the thing being shared, named by a key, with a
 * display name and free-form metadata.
 */
public class Entity {
    private String key;
    private String displayName;
    private String metaData;

    public static Entity newInstance(String key, String displayName) {
        Entity entity = new Entity();
        entity.key = key;
        entity.displayName = displayName;
        return entity;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }
}
