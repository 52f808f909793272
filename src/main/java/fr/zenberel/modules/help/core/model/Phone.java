package fr.zenberel.modules.help.core.model;

import fr.zenberel.modules.common.model.item.BaseItem;

/**
 * A help number, with where it answers from and its distance from the user in metres.
 */
public class Phone extends BaseItem {

    private final String phone;
    /**
     * In metres; stays 0 until setDistance is called, and the adapter shows no distance for 0.
     */
    private float distance;

    public Phone(String name, String phone, double latitude, double longitude) {
        this.name = name;
        this.phone = phone;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getPhone() {
        return phone;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
