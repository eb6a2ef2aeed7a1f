/*
 * Abstract base for readers that turn a feed into a Feed object. Its three read overloads take a
 * string source, a URI, or a URL together with an already open content stream. Only the string
 * form also declares URISyntaxException.
 */
package com.cyvotia.app702455.feed;

import com.cyvotia.app702455.feed.components.Feed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Base class for readers that parse a feed source into a Feed.
 *
 */
public abstract class FeedReader {

	public abstract Feed read(String source) throws ParserConfigurationException, SAXException, IOException, URISyntaxException;
	
	public abstract Feed read(URI source) throws ParserConfigurationException, SAXException, IOException;
	
	public abstract Feed read(String url, InputStream content) throws ParserConfigurationException, SAXException, IOException;
}
