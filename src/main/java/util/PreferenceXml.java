/*
 * Reads and writes settings kept as XML: a root element whose direct children each carry a key and
 * a value attribute. readPreferenceXml walks the root's children into an insertion-ordered map,
 * and writePreferenceXml writes the same shape by hand, escaping every attribute, so a written map
 * reads back with the same keys, values and order.
 */
package util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Kirikiroid2's preference files (GlobalPreference.xml, Kirikiroid2Preference.xml): a root element
 * holding one {@code <Item key="..." value="..."/>} per setting, in file order.
 */
public final class PreferenceXml {
    private PreferenceXml() {
    }

    /** A file that does not parse reads as no settings. */
    public static LinkedHashMap<String, String> readPreferenceXml(File file) {
        LinkedHashMap<String, String> settings = new LinkedHashMap<>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            NodeList items = root.getChildNodes();
            for (int i = 0; i < items.getLength(); i++) {
                Node node = items.item(i);
                // Only element children with a key attribute count; text, comments and deeper
                // elements are skipped, and an item with no value attribute reads as an empty
                // string.
                if (node instanceof Element && ((Element) node).hasAttribute("key")) {
                    Element item = (Element) node;
                    // A repeated key keeps its first position in the map but takes the last value.
                    settings.put(item.getAttribute("key"), item.getAttribute("value"));
                }
            }
        } catch (Exception e) {
            // Any failure, whether a missing file or a parse error midway, yields an empty map
            // rather than the entries read so far.
            settings.clear();
        }
        return settings;
    }

    public static void writePreferenceXml(File file, String rootElement, Map<?, ?> settings) {
        // Files.newOutputStream creates the file or truncates an existing one, so the old content
        // is gone as soon as writing starts.
        try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            // rootElement is written as given, without escaping, so it must already be a valid
            // element name.
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + rootElement + ">\n");
            for (Map.Entry<?, ?> entry : settings.entrySet()) {
                out.write("\t<Item key=\"" + escape(entry.getKey()) + "\" value=\"" + escape(entry.getValue()) + "\"/>\n");
            }
            out.write("</" + rootElement + ">\n");
        } catch (IOException e) {
            // An IOException becomes an unchecked exception naming the file, and the file may be
            // left partly written.
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    /** Line breaks and tabs are written as character references so attribute parsing keeps them. */
    private static String escape(Object value) {
        // The ampersand is replaced first so the ampersands added by later replacements are not
        // escaped twice: a<b becomes a&lt;b, not a&amp;lt;b. A null key or value is written as the
        // text null.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;").replace("\n", "&#10;").replace("\r", "&#13;")
                .replace("\t", "&#9;");
    }
}
