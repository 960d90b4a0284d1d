package com.milazo.common.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlLocationReader {

	private static final Logger LOGGER = LoggerFactory.getLogger(XmlLocationReader.class.getName());

	public static String START_LINE = "start.line.number";
	public static String START_COLUMN = "start.column.number";

	public static String START_TAG_SPLIT_LINE = "start.tag.split.line";
	public static String START_TAG_SPLIT_COLUMN = "start.tag.split.column";

	public static String END_TAG_SPLIT_LINE = "end.tag.split.line";
	public static String END_TAG_SPLIT_COLUMN = "end.tag.split.column";


	public static String END_LINE = "end.line.number";
	public static String END_COLUMN = "end.column.number";

	private static final char NEW_LINE_CHAR = '\n';
	private static final String NEW_LINE = "\n";

	
	private final byte XML_DECL_START = '<';
	private final byte UTF8_NEW_LINE = 0x0A;
	
	private int skippedLines = 0;

	public Document readXmlSnippet(final String snippet){
		// A snippet skips no lines, whatever the last file read left in this count.
		this.skippedLines = 0;
		return readXmlLines(snippet.getBytes(Charset.forName("UTF-8")), snippet.split(NEW_LINE));
	}


	public Document readXmlFile(final File file) {
		
		Document document = null;
		try {
			byte[] content = readAllBytes(file);

		    String[] lines = readAllLines(content);
			document = readXmlLines(content, lines);

		} catch (IOException ioe) {
			
			
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ioe.printStackTrace(pw);
			
			LOGGER.warn("Could not read XML file: " + sw);
		}
		return document;
	}

	private Document readXmlLines(byte[] content, String[] lines) {
		SAXParserFactory factory = SAXParserFactory.newInstance();

		try {
			factory.setFeature("http://xml.org/sax/features/namespaces", true);
			// Reports xmlns declarations as attributes too, so they get positions like any other
			// attribute.
			factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
			// External DTDs and entities are not fetched, so parsing reads only the given bytes.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setValidating(false);

			SAXParser parser = factory.newSAXParser();

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilderFactory.setNamespaceAware(true);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document document = docBuilder.newDocument();

			
			parser.parse(new ByteArrayInputStream(content),
					new LocationHandler(document, lines, this.skippedLines));
			return document;
		} catch (ParserConfigurationException | SAXException | IOException e) {
			// Parse errors surface unchecked. readXmlFile catches only IOException, so they reach
			// its caller.
			throw new RuntimeException(e);
		}
	}



	private byte[] readAllBytes(final File file) throws IOException {
	    if (file.length() > Integer.MAX_VALUE) {
	        throw new IOException("File size too large to read into byte array");
	    }

	    // Reset per read because the handler takes this count as its line offset.
	    this.skippedLines = 0;
	    byte[] buffer = new byte[(int) file.length()];
	    try (FileInputStream fis = new FileInputStream(file)){
			boolean isDocument = false;
			int pos = 0; 
			int moved = 0;
			
	        int read;
	        while((read = fis.read()) != -1) {
	        	// Once a '<' is seen, every later newline stays in place.
	        	if(read == XML_DECL_START) {
	        		isDocument = true;
	        	}
	        	/*
	        	 * if the char read is a new line and the document hasn't started yet,
	        	 * move the new line to the end of the buffer to avoid counting lines not required
	        	 */
	        	if(!isDocument && (read == UTF8_NEW_LINE || read == '\r')) {
	        		// Newlines and carriage returns before the first '<' are moved to the tail of
	        		// the buffer, and the newlines are counted. This makes the parser and the line
	        		// array start at the '<' line, and lineOffSet adds the count back so stored
	        		// lines match the file. The buffer keeps the file's length.
	        		buffer[buffer.length - 1 - moved++] = (byte) read;
	        		if (read == UTF8_NEW_LINE) {
	        			this.skippedLines++;
	        		}
	        		continue;
	        	}
	        	buffer[pos++] = (byte) read;
	        }
	    } 

	    return buffer;
	}
	
	private static String[] readAllLines(final byte[] bytes) {
		String totalString = new String(bytes, Charset.forName("UTF-8"));
		// Split on the file's own line ends, not the platform's, as the parser counts them.
		return totalString.split("\r?\n");
	}

	private static class LocationHandler extends DefaultHandler {

		public enum NodeType {START, END, TEXT}


		private final Document document;
		private final String[] xmlStrings;

		private Locator locator;
		private final Stack<Element> elementStack = new Stack<>();
		private final StringBuilder textBuffer = new StringBuilder();

		private Node lastNode;

		private final int lineOffSet;
		
		private NodeType lastVisited;

		public LocationHandler(final Document document, final String[] xmlStrings, final int lineOffSet) {
			this.document = document;
			this.xmlStrings = xmlStrings;
			this.lineOffSet = lineOffSet;
		}

		@Override
		public void setDocumentLocator(final Locator locator) {
			this.locator = locator; // Save the locator, so that it can be used later for line tracking when traversing nodes.
		}

		@Override
		public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
			addTextIfNeeded();
			final Element node = document.createElementNS(uri, qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				final String attrURI = attributes.getURI(i);
				final String attrqName = attributes.getQName(i);
				final String attrValue = attributes.getValue(i);
				if ("".equals(attrURI)) {
					node.setAttribute(attrqName, attrValue);
				} else {
					node.setAttributeNS(attrURI, attrqName, attrValue);
				}
			}
			// The locator sits after the start tag here, so the tag's start is taken from where
			// the previous node ended.
			node.setUserData(START_LINE, getStartLine(), null);
			node.setUserData(START_COLUMN, getStartColumn(), null);

			// Position just past the start tag's '>'.
			node.setUserData(START_TAG_SPLIT_LINE, this.locator.getLineNumber() + this.lineOffSet, null);
			node.setUserData(START_TAG_SPLIT_COLUMN, this.locator.getColumnNumber(), null);

			handleAttributes(node);
			this.elementStack.push(node);
			this.lastNode = node;
			this.lastVisited = NodeType.START;
		}

		private void handleAttributes(Element node){

			//smells of feature envy
			int startLine = (int) node.getUserData(START_LINE);
			int startClm = (int) node.getUserData(START_COLUMN);
			int endLine = (int) node.getUserData(START_TAG_SPLIT_LINE);
			int endClm = (int) node.getUserData(START_TAG_SPLIT_COLUMN);

			// Locator lines are 1-based and include lineOffSet, while xmlStrings is 0-based from
			// the first '<' line, hence subtracting 1 + lineOffSet. nodeStr runs from where the
			// previous node ended to just past this start tag's '>'.
			String nodeStr = getString(startLine - (1 + this.lineOffSet), startClm - 1, endLine - (1 + this.lineOffSet), endClm -1);

			NamedNodeMap attributes = node.getAttributes();
			for(int i = 0; i < attributes.getLength(); i++){
				Node attr = attributes.item(i);
				Pattern pattern = getPattern(attr);
				Matcher matcher = pattern.matcher(nodeStr);
				// -1 marks an attribute whose source text was not found in nodeStr.
				int attrStartLine = -1;
				int attrStartClm = -1;
				int attrEndLine = -1;
				int attrEndClm = -1;
				if (matcher.find()){
					attrStartLine = lineOffset(matcher.start(), nodeStr) + startLine;
					attrStartClm = columnOffset(matcher.start(), nodeStr);
					int end = matcher.end() - 1;
					attrEndLine = lineOffset(end, nodeStr) + startLine;
					attrEndClm = columnOffset(end, nodeStr) + 1 ; //adding 1 to inclide the terminating char

					//adding the first line offset
					if(attrStartLine == startLine){
						// Only the first line of nodeStr begins mid-line, at startClm. Example:
						// startClm 5 and a match at index 3 of that line give columnOffset 4, so
						// column 8.
						attrStartClm += startClm - 1;
					}
					if(attrEndLine == startLine){
						attrEndClm += startClm - 1;
					}

				}

				attr.setUserData(START_LINE, attrStartLine, null);
				attr.setUserData(START_COLUMN, attrStartClm, null);
				attr.setUserData(END_LINE, attrEndLine, null);
				attr.setUserData(END_COLUMN, attrEndClm, null);

				handleValue((Attr) attr);
			}


		}


		private void handleValue(Attr attr) {
			//assumes a single Text child
			String valueStr = Pattern.quote(attr.getValue());
			Pattern pattern = Pattern.compile(valueStr, Pattern.DOTALL);
			String attrString = attr.toString();
			Matcher matcher = pattern.matcher(attrString);
			// Searching from the name's length keeps a value that also occurs in the name from
			// matching there.
			if(!matcher.find(attr.getName().length())){
				return;
			}
			// Needs the positions handleAttributes stored just before. They are -1 when the
			// attribute was not found, and the value then keeps -1 too.
			int attrEndLine = (int) attr.getUserData(END_LINE);
			int attrEndColumn = (int) attr.getUserData(END_COLUMN);
			// The value is taken to lie on one line, before the closing quote at the attribute's
			// end, so spaces around '=' do not shift it.
			int valStartLine = attrEndLine;
			int valEndClm = attrEndLine == -1 ? -1 : attrEndColumn - 1;
			int valStartClm = attrEndLine == -1 ? -1 : valEndClm - attr.getValue().length();

			Text value = (Text) attr.getFirstChild();
			value.setUserData(START_LINE, valStartLine, null);
			value.setUserData(START_COLUMN, valStartClm, null);
			value.setUserData(END_LINE, valStartLine, null);
			value.setUserData(END_COLUMN, valEndClm, null);

		}

		private Pattern getPattern(Node attr) {
			final String name = attr.getNodeName();
			final String value = attr.getNodeValue();
			final String whitespace = "\\s*";
			final String quote = "['|\"]";
			// The parsed value is matched literally, so source text written with entity references
			// does not match and the attribute keeps -1 positions.
			final String regex = name + whitespace + "=" + whitespace + quote + Pattern.quote(value) + quote;
			return Pattern.compile(regex, Pattern.DOTALL);
		}

		/**
		 * Returns the 1-based column of index within its line, since a newline resets the count.
		 * An index past the end yields the last line's length.
		 */
		private int columnOffset(int index, String string) {
			char[] charArray = string.toCharArray();
			int columns = 0;
			for (int i = 0; i < charArray.length; i++) {
				final char c = charArray[i];
				if (c == NEW_LINE_CHAR) {
					columns = 0;
				} else {
					columns++;
				}
				if (i == index) {
					break;
				}
			}

			return columns;
		}

		/**
		 * Counts newlines up to and including index, giving a 0-based line offset inside the
		 * string.
		 */
		private int lineOffset(int index, String string) {
			char[] charArray = string.toCharArray();
			int lines = 0;
			for (int i = 0; i < charArray.length; i++) {
				final char c = charArray[i];
				if (c == NEW_LINE_CHAR) {
					lines++;
				}
				if (i == index) {
					break;
				}
			}
			return lines;
		}


		public String getString(final int startLine, final int startClm, final int endLine, final int endClm) {
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = startLine; i <= endLine; i++) {
				// Tabs stay as they are, since the parser counts a tab as one column.
				String line = this.xmlStrings[i];
				// An out-of-range column is logged and the whole line kept.
				if (startLine == endLine) {
					line = line.substring(startClm, endClm);
				} else if (i==startLine) {
					try {
						line = line.substring(startClm);
					} catch (StringIndexOutOfBoundsException e) {
						LOGGER.info("Issue parsing startLine in XML file: enable lower level debugging to see stack trace");
						LOGGER.debug("Issue parsing startLine in XML file", e);
					}
				} else if (i==endLine) {
					try {
						line = line.substring(0, endClm);
					} catch (StringIndexOutOfBoundsException e) {
						LOGGER.info("Issue parsing endLine in XML file: enable lower level debugging to see stack trace");
						LOGGER.debug("Issue parsing endLine in XML file", e);
					}
				}
				stringBuilder.append(line);
				if (i<endLine) {
					stringBuilder.append(NEW_LINE);
				}
			}
			return stringBuilder.toString();
		}

		@Override
		public void endElement(final String uri, final String localName, final String qName) {
			addTextIfNeeded();
			final Element node = this.elementStack.pop();


			// The end tag begins where the last child or text ended, and the locator gives the
			// position after its '>'.
			node.setUserData(END_TAG_SPLIT_LINE, getStartLine(), null);
			//assuming the end node has to be greater than > is on the same line and string ends with />
			//we assume the.end Clm is at the .startLine
			node.setUserData(END_TAG_SPLIT_COLUMN, getStartColumn(), null);
			node.setUserData(END_COLUMN, this.locator.getColumnNumber(), null);

			node.setUserData(END_LINE, this.locator.getLineNumber() + this.lineOffSet, null);

			// Elements join their parent only on close, so the root enters the document last.
			if (this.elementStack.isEmpty()) { // Is this the root element?
				this.document.appendChild(node);
			} else {
				final Element parentEl = this.elementStack.peek();
				parentEl.appendChild(node);
			}
			this.lastNode = node;
			this.lastVisited = NodeType.END;
		}

		@Override
		public void characters(final char ch[], final int start, final int length) throws SAXException {
			// SAX may split one text run over several calls, so it is buffered and flushed at the
			// next tag event.
			this.textBuffer.append(ch, start, length);
		}

		private boolean addTextIfNeeded() {
			// Text is flushed before every tag event, so the stack top is the element holding it.
			if (this.textBuffer.length() > 0) {
				final Element elNode = this.elementStack.peek();
				String text = this.textBuffer.toString();
				final Text node = this.document.createTextNode(text);
				elNode.appendChild(node);

				int startClm = getStartColumn();
				int startLine = getStartLine();

				node.setUserData(START_COLUMN, startClm, null);
				node.setUserData(START_LINE, startLine, null);


				// The limit keeps trailing empty parts, so text ending in a newline ends on the
				// next line, at column 1.
				String[] lines = text.split(NEW_LINE, -1);



				int endLine;
				if(lines.length == 0){
					// Text made only of newlines: every char is a newline. Example: "\n\n"
					// starting on line 4 ends on line 6, column 1.
					endLine = text.length() + startLine;
				}else{
					endLine = lines.length - 1 + startLine;
				}

				int endClm;
				if(lines.length == 0){
					endClm = 1;
				}else if(endLine == startLine){
					endClm = startClm + lines[0].length();
				}else{
					// On a later line the column restarts, so "ab\ncd" ends at column 3.
					endClm = 1 + lines[lines.length - 1].length();
				}

				node.setUserData(END_COLUMN, endClm, null);
				node.setUserData(END_LINE, endLine, null);
				this.lastVisited = NodeType.TEXT;
				this.lastNode = node;
				this.textBuffer.delete(0, this.textBuffer.length()); //ensure buffer is reset
				return true;
			}
			return false;
		}

		public int getStartLine() {
			if (this.lastNode == null) {
				return 1 + this.lineOffSet;
			}

			// Get the end element node's location to serve as the start line

			Integer endLine = (Integer) this.lastNode.getUserData(START_TAG_SPLIT_LINE);

			// After a start tag the next node begins at that tag's '>'. After an end tag or text
			// it begins at the END position. Text nodes have no split keys, so they always take
			// this branch.
			if (endLine == null || this.lastVisited == NodeType.END) {
				endLine = (Integer) this.lastNode.getUserData(END_LINE);
			}
			return endLine == null ? this.locator.getLineNumber() + this.lineOffSet: endLine;
		}

		public int getStartColumn() {
			// The first node starts at column 1 of the first document line.
			if (this.lastNode == null) {
				return 1;
			}

			// Get the end element node's location to serve as the start column 

			Integer endColumn = (Integer) this.lastNode.getUserData(START_TAG_SPLIT_COLUMN);

			if (endColumn == null || this.lastVisited == NodeType.END) {
				endColumn = (Integer) this.lastNode.getUserData(END_COLUMN);
			}

			return endColumn == null ? this.locator.getColumnNumber() : endColumn;
		}
	}

}
