package com.milazo.common.xml;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.Attributes2Impl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * PositionFilter augments each XML element with the lines position.
 *
 * This information is extracted from the SAX Document Locator and added
 * as the attributes "infrared:line_number" and "infrared:column_number".
 */
public class PositionFilter extends XMLFilterImpl {

   //reference to the locator (this is the mechanism used to extract line and column numbers)
   private Locator locator = null;

   public PositionFilter(XMLReader parent) {
      super(parent);
   }

   /**
    * Overridden to capture the {@link Locator} instance.
    */
   public void setDocumentLocator (Locator locator) {
      // Stored before forwarding so that startElement can read positions. The parser must supply a
      // locator, or startElement throws NullPointerException.
      this.locator = locator;
      super.setDocumentLocator(this.locator);
   }

   public void startElement(String uri, String localName, String qName, Attributes attributes ) throws SAXException {
      // Copied because the parser's Attributes cannot be modified and may be reused after this
      // call.
      Attributes2Impl attrs = new Attributes2Impl(attributes);
      // SAX locators report where the start tag ends, and -1 when the position is unknown.
      attrs.addAttribute(Constants.NAMESPACE, "line_number", "infrared:line_number", "int", String.valueOf(this.locator.getLineNumber()));
      attrs.addAttribute(Constants.NAMESPACE, "column_number", "infrared:column_number", "int", String.valueOf(this.locator.getColumnNumber()));
      super.startElement(uri, localName, qName, attrs);
   }
}
