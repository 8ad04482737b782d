/*
 * Parses a whole XML string in one call and feeds the SAX events to the caller's handler, which
 * collects the results. Every parser, setup or read failure is logged and rethrown as AppException
 * code 101 with the cause attached. The code alone does not tell one failure from another; only
 * the cause does.
 */
package com.zaldano.android.util;

import com.zaldano.android.app.AppException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Runs a SAX handler over an XML string. The parser is namespace-aware, so the handlers get the
 * element name in localName.
 */
public class XMLLoader {
	private static final String LOGTAG = "XMLLoader";

	public static void parse(String xml, DefaultHandler handler) throws AppException {
		try {
			// A new factory and parser on each call, so no parser state is carried between calls.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(xml)), handler);
		} catch (SAXException e) {
			Logger.e(LOGTAG, "SAXException - " + e.getMessage());
			throw new AppException(101, null, e);
		} catch (ParserConfigurationException e) {
			Logger.e(LOGTAG, "ParserConfigurationException - " + e.getMessage());
			throw new AppException(101, null, e);
		} catch (IOException e) {
			Logger.e(LOGTAG, "IOException - " + e.getMessage());
			throw new AppException(101, null, e);
		}
	}
}
