/*
 * Checks the line and column positions that XmlLocationReader stores as user data on elements,
 * attributes and attribute text. It covers snippets and files, blank leading lines, a CRLF
 * line.separator and tabs.
 */
package com.milazo.common.io;

import static com.milazo.common.io.XmlLocationReader.END_COLUMN;
import static com.milazo.common.io.XmlLocationReader.END_LINE;
import static com.milazo.common.io.XmlLocationReader.START_COLUMN;
import static com.milazo.common.io.XmlLocationReader.START_LINE;
import static com.milazo.common.io.XmlLocationReader.START_TAG_SPLIT_COLUMN;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class XmlLocationReaderTest {

    private static List<Object> position(Node node) {
        // Start line, start column, end line and end column, in that order.
        return Arrays.asList(node.getUserData(START_LINE), node.getUserData(START_COLUMN),
                node.getUserData(END_LINE), node.getUserData(END_COLUMN));
    }

    private static Element item(Document document) {
        return (Element) document.getElementsByTagName("item").item(0);
    }

    @Test void snippetPositionsElementsAttributesAndValues() {
        Document document = new XmlLocationReader()
                .readXmlSnippet("<root>\n  <item id=\"42\" name='n'>text</item>\n</root>");
        Element item = item(document);
        // Columns count from 1; each end is one past the last character.
        assertEquals(Arrays.asList(2, 3, 2, 37), position(item));
        // The > that ends the start tag is at column 25, so the split column is 26.
        assertEquals(26, item.getUserData(START_TAG_SPLIT_COLUMN));
        Attr id = item.getAttributeNode("id");
        // id runs from column 9 to its closing quote at 15, so it ends at 16; its value 42 spans
        // columns 13 to 15.
        assertEquals(Arrays.asList(2, 9, 2, 16), position(id));
        assertEquals(Arrays.asList(2, 13, 2, 15), position(id.getFirstChild()));
        // name starts after the space at column 16 and ends one past its quote at 24.
        assertEquals(Arrays.asList(2, 17, 2, 25), position(item.getAttributeNode("name")));
    }

    @Test void fileLinesCountTheBlankLinesBeforeTheDocument(@TempDir Path dir) throws IOException {
        Path file = Files.writeString(dir.resolve("a.xml"), "\n\n<root>\n  <item id=\"42\"/>\n</root>\n");
        Element item = item(new XmlLocationReader().readXmlFile(file.toFile()));
        assertEquals(Arrays.asList(4, 3), position(item).subList(0, 2));
        assertEquals(Arrays.asList(4, 9), position(item.getAttributeNode("id")).subList(0, 2));
    }

    @Test void fileLinesSplitOnLfWhateverTheLineSeparator(@TempDir Path dir) throws IOException {
        Path file = Files.writeString(dir.resolve("a.xml"), "<root>\n  <item id=\"42\"/>\n</root>\n");
        String separator = System.getProperty("line.separator");
        // The file still uses LF only; setting line.separator to CRLF must not shift the lines,
        // and the finally block restores the property for other tests.
        System.setProperty("line.separator", "\r\n");
        try {
            Element item = item(new XmlLocationReader().readXmlFile(file.toFile()));
            assertEquals(Arrays.asList(2, 9, 2, 16), position(item.getAttributeNode("id")));
        } finally {
            System.setProperty("line.separator", separator);
        }
    }

    @Test void tabsCountAsOneColumnLikeTheParsers() {
        Element item = item(new XmlLocationReader().readXmlSnippet("<root>\n\t<item id=\"42\"/>\n</root>"));
        // With one tab before <, id starts at column 8 rather than 9.
        assertEquals(Arrays.asList(2, 8, 2, 15), position(item.getAttributeNode("id")));
    }
}
