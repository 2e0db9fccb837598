package me.evrerex.datas;

import java.util.HashMap;
import java.util.UUID;

/**
 * Values that plugins share about one player, such as "STAFF", "VANISH", "TAG" and "T-COLOR". A
 * key without a value is unset.
 */
public class PlayerData {

    private final UUID uuid;
    /**
     * Never holds a null value, because setData removes the key instead.
     */
    private final HashMap<String, Object> data = new HashMap<>();

    public PlayerData(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * The entry that GlobalBridge keeps for this UUID, or null when there is none.
     */
    public static PlayerData getPlayer(UUID uuid) {
        return GlobalBridge.getInstance().getPlayers().get(uuid);
    }

    public UUID getUUID() {
        return uuid;
    }

    /**
     * Null means the key is unset, since setData never stores null.
     */
    public Object getData(String key) {
        return data.get(key);
    }

    /**
     * A null value unsets the key.
     */
    public void setData(String key, Object value) {
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }
}
