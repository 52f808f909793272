/*
 * Loads the start and end points of one resort from an asset XML file and keeps only those
 * reachable with a given pass. parse stores passId in a field before parsing, and parsePoint reads
 * it through isRightPass while parseContent walks the "point" nodes, so the filter depends on that
 * order. A point is rejected before its id and coordinates are read. Any exception gives an empty
 * list, and a file with no point nodes gives null.
 */
package fr.zenberel.modules.bestway.core.parser;

import android.content.Context;

import fr.zenberel.modules.bestway.core.model.StartEndPoint;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.xmlparser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BestWayPointsParser extends BaseParser<List<StartEndPoint>> {
    /**
     * Written by parse on each call and read during that same parse, so it always matches the
     * latest call.
     */
    private int passId;

    protected BestWayPointsParser(Context context) {
        super(context);
    }

    public List<StartEndPoint> parse(long resortId, int passId) {
        this.passId = passId;

        // For resortId 12 the asset is "xmls/bestway_points_12.xml", and the pass filter is
        // applied per point.
        String file = "xmls/bestway_points_" + resortId + ".xml";
        try {
            return parseAssetFile(file);
        } catch (Exception e) {
            // If an exception has occurred return an empty list
            Logger.warn("Couldn't parse file " + file, e);
            return new ArrayList<>();
        }
    }

    @Override
    protected List<StartEndPoint> parseContent(Element element) {
        NodeList points = getNodes(element, "point");
        if (null != points) {
            Logger.debug("Parsing %d points", points.getLength());

            List<StartEndPoint> pointsList = new ArrayList<>();
            for (int i = 0, len = points.getLength(); i < len; i++) {
                // Parse a point
                StartEndPoint point = parsePoint(points.item(i));

                // parsePoint returns null for points not valid for passId, so those points are
                // dropped from the list.
                if (null != point) {
                    // Add to the list
                    pointsList.add(point);
                }
            }

            return pointsList;
        }

        return null;
    }

    private StartEndPoint parsePoint(Node node) {
        String passesString, id, xString, yString;

        // Attributes
        NamedNodeMap attributes = node.getAttributes();

        // Passes
        passesString = attributes.getNamedItem("forfait").getNodeValue();
        // An attribute "1,4,7" splits into three entries that fill a three-element int array; with
        // passId 4 that point is kept.
        String[] passesId = passesString.split(",");
        int[] passes = new int[passesId.length];

        for (int i = 0, len = passesId.length; i < len; i++) {
            passes[i] = parseInteger(passesId[i], 0);
        }

        // Return null if id doesn't correspond to avoid useless parsing
        if (!isRightPass(passes)) {
            // Because this check comes before the attribute reads below, a rejected point needs no
            // id, x or y attribute.
            return null;
        }

        // id, x, y
        id = attributes.getNamedItem("id").getNodeValue();
        xString = attributes.getNamedItem("x").getNodeValue();
        yString = attributes.getNamedItem("y").getNodeValue();

        // Create points from id, x, y
        StartEndPoint point = new StartEndPoint();

        // A non-numeric id throws here and is caught in parse, so the whole resort yields an empty
        // list.
        point.setId(Integer.parseInt(id));
        point.setPasses(passes);
        point.setX(parseFloat(xString));
        point.setY(parseFloat(yString));

        return point;
    }

    /**
     * Linear scan that returns true as soon as any entry equals the current passId and false for
     * an empty array.
     */
    private boolean isRightPass(int[] passes) {
        for (int passIdTemp : passes) {
            if (passIdTemp == passId) {
                return true;
            }
        }

        return false;
    }
}
