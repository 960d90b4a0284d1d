package com.milazo.common.xml;

import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Looks up nodes with the expression as given, then retries with each namespace prefix until
 * something matches.
 */
public final class XPaths {

    public static NodeList searchForNodes(XPath xpath, Node root, List<String> prefixes, String expr) throws XPathExpressionException {

        XPathExpression expression = xpath.compile(expr);
        NodeList nodeList = (NodeList) expression.evaluate(root, XPathConstants.NODESET);

        // Prefixes are tried in list order and the first match wins. If none match, the last empty
        // result is returned. An empty list returns the original result.
        if (nodeList.getLength() == 0) {
            for (String prefix : prefixes) {
                String prefixedExpr = prefixExpression(prefix, expr);

                // Prefixing is purely textual. The XPath's namespace context must resolve each
                // prefix, or this throws XPathExpressionException.
                expression = xpath.compile(prefixedExpr);
                nodeList = (NodeList)expression.evaluate(root, XPathConstants.NODESET);

                if (nodeList.getLength() > 0) {
                    break;
                }
            }
        }

        return nodeList;
    }


    public static Node searchForNode(XPath xpath, Node root, List<String> prefixes, String expr) throws XPathExpressionException {
        XPathExpression expression = xpath.compile(expr);
        Node node = (Node) expression.evaluate(root, XPathConstants.NODE);

        // A null node means no match, which triggers the same prefix retries as searchForNodes.
        if (node == null) {
            for (String prefix : prefixes) {
                String prefixedExpr = prefixExpression(prefix, expr);

                expression = xpath.compile(prefixedExpr);
                node = (Node)expression.evaluate(root, XPathConstants.NODE);

                if (node != null) {
                    break;
                }
            }
        }

        return node;
    }


    // Inserts "prefix:" after every '/' that is followed by an element name, not by another '/',
    // an attribute, a '.' or '..' step, or a function such as text().
    private static String prefixExpression(String prefix, String expr) {
        // With prefix "ns", "/a/b" becomes "/ns:a/ns:b", "//a" becomes "//ns:a" and "/a/@id"
        // becomes "/ns:a/@id". A relative first step, as in "a/b", stays unprefixed: "a/ns:b".
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < expr.length(); i++) {
            char c = expr.charAt(i);
            sb.append(c);

            if (c == '/') {
                if ((i + 1) < expr.length() && !expr.substring(i + 1).matches("(?s)([/@.]|[\\w.-]+\\().*")) {
                    sb.append(prefix);
                    sb.append(':');
                }
            }
        }

        return sb.toString();
    }

}
