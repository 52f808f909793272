/*
 * Wraps the list of points the repository returns.
 */
package fr.zenberel.modules.augmentedreality.core.model;

import java.util.List;

public class Points {

    private List<Point> points;

    public List<Point> getPoints() {
        return points;
    }
}
