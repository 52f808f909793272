package fr.zenberel.modules.common.config;

import fr.zenberel.modules.common.modules.ModuleType;

import org.json.JSONObject;

/**
 * One module entry of the app config: its type, id, name and the keys its module reads.
 */
public class Source extends ConfigArray {

    public Source(JSONObject json) {
        super(json);
    }

    public long getId() {
        // A missing id reads as 0.
        return json.optLong("id");
    }

    public String getName() {
        return getString("name");
    }

    /**
     * The module type, or null when the app does not know it.
     */
    public ModuleType getType() {
        try {
            // A missing type also fails valueOf and ends in the catch, giving null.
            return ModuleType.valueOf(json.optString("type"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
