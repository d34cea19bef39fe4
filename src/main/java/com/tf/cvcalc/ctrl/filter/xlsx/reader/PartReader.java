package com.tf.cvcalc.ctrl.filter.xlsx.reader;

import com.tf.cvcalc.ctrl.filter.xlsx.exception.XlsxReadException;

import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads one part (zip entry) of an XLSX package: large parts by SAX, each element handed to the
 * {@link ElementHandler} of its local name, small ones whole; and the relationships of a part.
 */
public abstract class PartReader {

    /** The namespace of relationship ids (r:id) in the parts. */
    public static final String REL_NS =
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

    protected final ZipFile source;
    /** The path of the part in the package, without a leading "/". */
    protected final String partPath;

    protected PartReader(ZipFile source, String partPath) {
        this.source = source;
        this.partPath = partPath;
    }

    /** Reads the part into the workbook. */
    public abstract void read() throws XlsxReadException;

    /** One relationship of a part: its type and its target, a part path or an external URI. */
    public static final class Relationship {

        public final String type;
        public final String target;
        public final boolean external;

        Relationship(String type, String target, boolean external) {
            this.type = type;
            this.target = target;
            this.external = external;
        }

        /** Whether the type ends with the name ("/worksheet", "/styles", ...). */
        public boolean is(String typeName) {
            return type != null && type.endsWith(typeName);
        }
    }

    /** Whether the package holds the part. */
    protected boolean exists(String path) {
        return path != null && source.getEntry(path) != null;
    }

    /** Reads the part by SAX, handing each element to the handler of its local name. */
    protected void parse(String path, Map<String, ElementHandler> handlers) throws XlsxReadException {
        try (InputStream in = open(path)) {
            SAXParserFactory f = SAXParserFactory.newInstance();
            f.setNamespaceAware(true);
            // A part that contains any DOCTYPE declaration is rejected and fails to parse.
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.newSAXParser().parse(in, new Dispatcher(handlers));
        } catch (XlsxReadException e) {
            // XlsxReadException from open is rethrown as is, so it is not wrapped twice.
            throw e;
        } catch (Exception e) {
            // Every other failure (I/O, SAX, parser setup) is wrapped with the part path.
            throw new XlsxReadException("Cannot read " + path + ": " + e.getMessage(), e);
        }
    }

    /** Reads a small part whole; its root element. */
    protected Element readDocument(String path) throws XlsxReadException {
        try (InputStream in = open(path)) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (XlsxReadException e) {
            throw e;
        } catch (Exception e) {
            throw new XlsxReadException("Cannot read " + path + ": " + e.getMessage(), e);
        }
    }

    /**
     * The relationships of the part ("" for the package), by id, in file order; none when the
     * part has no relationships part.
     */
    protected Map<String, Relationship> readRelationships(String path) throws XlsxReadException {
        int slash = path.lastIndexOf('/');
        // For "xl/workbook.xml" this gives "xl/_rels/workbook.xml.rels". For "" the slash index is
        // -1, which gives "_rels/.rels".
        String relsPath = path.substring(0, slash + 1) + "_rels/" + path.substring(slash + 1) + ".rels";
        Map<String, Relationship> rels = new LinkedHashMap<>();
        if (!exists(relsPath)) {
            return rels;
        }
        for (Element e : ReaderUtil.children(readDocument(relsPath), "Relationship")) {
            // External targets are kept as written; every other target is resolved against this
            // part's path.
            boolean external = "External".equals(e.getAttribute("TargetMode"));
            String target = e.getAttribute("Target");
            // With a duplicate Id the later relationship replaces the earlier one but keeps the
            // first one's position.
            rels.put(e.getAttribute("Id"), new Relationship(e.getAttribute("Type"),
                    external ? target : resolve(path, target), external));
        }
        return rels;
    }

    /** The first relationship of the type among the relationships, or null. */
    protected static Relationship find(Map<String, Relationship> rels, String typeName) {
        for (Relationship r : rels.values()) {
            if (r.is(typeName)) {
                return r;
            }
        }
        return null;
    }

    /** The path of a relationship target, relative to the part that names it or absolute. */
    static String resolve(String base, String target) {
        // From "xl/workbook.xml", "worksheets/sheet1.xml" gives "xl/worksheets/sheet1.xml",
        // "../docProps/app.xml" gives "docProps/app.xml", and "/xl/styles.xml" gives
        // "xl/styles.xml".
        String path = target.startsWith("/") ? target
                : base.substring(0, base.lastIndexOf('/') + 1) + target;
        Deque<String> parts = new ArrayDeque<>();
        for (String p : path.split("/")) {
            if (p.equals("..")) {
                // A ".." above the package root removes nothing, because pollLast on an empty
                // deque returns null.
                parts.pollLast();
            } else if (!p.isEmpty() && !p.equals(".")) {
                parts.addLast(p);
            }
        }
        // The result has no leading "/", matching zip entry names.
        return String.join("/", parts);
    }

    private InputStream open(String path) throws IOException, XlsxReadException {
        // A null path is reported the same way as a missing part.
        ZipEntry entry = path == null ? null : source.getEntry(path);
        if (entry == null) {
            throw new XlsxReadException("The package has no part " + path);
        }
        return source.getInputStream(entry);
    }

    /** Hands the SAX events to the handlers, each ending element with the text read since the last element began. */
    private static final class Dispatcher extends DefaultHandler {

        private final Map<String, ElementHandler> handlers;
        private final StringBuilder text = new StringBuilder();

        Dispatcher(Map<String, ElementHandler> handlers) {
            this.handlers = handlers;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs)
                throws SAXException {
            // Text is cleared at every start and end, including elements without a handler. A leaf
            // gets its whole text, but a parent gets only the text after its last child.
            text.setLength(0);
            ElementHandler h = handlers.get(localName);
            if (h != null) {
                h.startElement(uri, attrs);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // SAX may deliver one element's text in several chunks, so they are appended.
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            ElementHandler h = handlers.get(localName);
            if (h != null) {
                h.endElement(uri, text.toString());
            }
            text.setLength(0);
        }
    }
}
