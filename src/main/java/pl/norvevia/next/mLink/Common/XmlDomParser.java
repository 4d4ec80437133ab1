/*
 * Parses an XML string into a DOM document that the caller then reads through getXmlDoc.
 */
package pl.norvevia.next.mLink.Common;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XmlDomParser {
	private Document XmlDoc = null;

	public XmlDomParser(String uri) {
	}
	
	public boolean ReadFromString(String xml) {
		
		try {
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Wyłączenie encji zewnętrznych, jeśli parser to obsługuje
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(xml));
		XmlDoc  = dBuilder.parse(is);
		
		} catch (Exception e) {
			// On any failure the previous document, or null, is kept and false is returned.
			return false;
		}
		
		return true;
	}

	public Document getXmlDoc() {
		return XmlDoc;
	}

	public void setXmlDoc(Document xmlDoc) {
		XmlDoc = xmlDoc;
	}	
	
}
