/*
 * Reads the asset XML file for one id and turns each of its "pass" nodes into a Pass holding a
 * numeric id and a name. parse builds the file path and hands it to the inherited parseAssetFile;
 * parseContent is the BaseParser override that walks the root element, and parsePass reads each
 * node's attributes. Any exception during parsing gives an empty list, while a root with no pass
 * nodes gives null.
 */
package fr.zenberel.modules.bestway.core.parser;

import android.content.Context;

import fr.zenberel.modules.bestway.core.model.Pass;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.xmlparser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BestWayPassesParser extends BaseParser<List<Pass>> {
    protected BestWayPassesParser(Context context) {
        super(context);
    }

    public List<Pass> parse(long id) {
        // For id 3 the asset read is "xmls/bestway_passes_3.xml".
        String file = "xmls/bestway_passes_" + id + ".xml";
        try {
            return parseAssetFile(file);
        } catch (Exception e) {
            // If an exception has occurred return an empty list
            Logger.warn("Couldn't parse file " + file, e);
            // A missing attribute or a non-numeric id in any single pass throws inside parsePass
            // and lands here, so one bad node empties the whole result.
            return new ArrayList<>();
        }
    }

    @Override
    protected List<Pass> parseContent(Element element) {
        NodeList points = getNodes(element, "pass");
        if (null != points) {
            Logger.debug("Parsing %d points", points.getLength());

            List<Pass> pointsList = new ArrayList<>();
            for (int i = 0, len = points.getLength(); i < len; i++) {
                // Parse a pass
                Pass point = parsePass(points.item(i));

                // Add to the list
                pointsList.add(point);
            }

            return pointsList;
        }

        // Reached when getNodes finds no pass nodes, and parse passes this null on to its caller
        // unchanged.
        return null;
    }

    private Pass parsePass(Node node) {
        String id, name;

        // Attributes
        NamedNodeMap attributes = node.getAttributes();

        // id, name
        id = attributes.getNamedItem("id").getNodeValue();
        // getNamedItem returns null for an absent attribute, so a node lacking "id" or "name"
        // throws a NullPointerException that parse catches.
        name = attributes.getNamedItem("name").getNodeValue();

        // Create pass from id and name
        Pass pass = new Pass();

        // Integer.parseInt throws NumberFormatException on a non-numeric id, which parse also
        // catches.
        pass.setId(Integer.parseInt(id));
        pass.setName(name);

        return pass;
    }
}
