package fr.zenberel.modules.common.xmlparser;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an XML file of the assets into a T: the file is loaded as a DOM and its root element
 * handed to parseContent.
 */
public abstract class BaseParser<T> {

    protected final Context context;

    protected BaseParser(Context context) {
        this.context = context;
    }

    protected T parseAssetFile(String path) throws Exception {
        // The stream is closed even when parsing throws.
        try (InputStream input = context.getAssets().open(path)) {
            // The default factory is not namespace-aware, so tags match by their written name.
            return parseContent(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getDocumentElement());
        }
    }

    protected abstract T parseContent(Element root);

    /**
     * The descendants of element with that tag, or null when there is none.
     */
    protected NodeList getNodes(Element element, String tag) {
        // Matches descendants at any depth, in document order, not only children.
        NodeList nodes = element.getElementsByTagName(tag);
        // Callers test for null rather than for an empty list.
        return nodes.getLength() > 0 ? nodes : null;
    }

    protected int parseInteger(String value, int defaultValue) {
        try {
            // Trimmed so " 12 " reads as 12; null or a non-number gives defaultValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    /**
     * 0 when the value is not a number.
     */
    protected float parseFloat(String value) {
        try {
            // Also accepts forms such as "1e3" and "NaN"; null gives 0.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0f;
        }
    }
}
