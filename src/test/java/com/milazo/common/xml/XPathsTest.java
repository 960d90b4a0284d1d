/*
 * Parses a document whose elements sit in the default namespace urn:x, and checks that XPaths
 * finds nodes from unprefixed expressions once it is given the prefix x.
 */
package com.milazo.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class XPathsTest {

    @Test void retriesWithThePrefixOnlyBeforeElementNames() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, the elements would have no namespace and the prefix would
        // not be needed.
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(
                "<root xmlns=\"urn:x\" id=\"7\"><item>a</item><item>b</item></root>".getBytes(StandardCharsets.UTF_8)));
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                // Only x is bound; every other prefix maps to no namespace.
                return "x".equals(prefix) ? "urn:x" : XMLConstants.NULL_NS_URI;
            }

            public String getPrefix(String uri) {
                return null;
            }

            public Iterator<String> getPrefixes(String uri) {
                return Collections.emptyIterator();
            }
        });
        List<String> prefixes = Collections.singletonList("x");
        // In XPath 1.0 an unprefixed name means no namespace, so /root/@id finds nothing as
        // written; with x placed before root only, the attribute, which has no namespace, is still
        // found.
        assertEquals("7", XPaths.searchForNode(xpath, document, prefixes, "/root/@id").getNodeValue());
        assertEquals(2, XPaths.searchForNodes(xpath, document, prefixes, "/root/item/text()").getLength());
    }
}
