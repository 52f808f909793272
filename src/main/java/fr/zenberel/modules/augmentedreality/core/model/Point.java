/*
 * Holds one point of interest with its coordinates, height, name and type. The public x and y
 * fields are mutable and set by no constructor here; the no-argument constructor leaves every
 * field at its default.
 */
package fr.zenberel.modules.augmentedreality.core.model;

public class Point {

    private double longitude;
    private double latitude;
    private double height;
    private String name;
    private PointType type;

    public float x;
    public float y;

    public Point() {
    }

    public Point(double latitude, double longitude, double height, String name, PointType type) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.height = height;
        this.name = name;
        this.type = type;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    public PointType getType() {
        return type;
    }
}
