package com.cyvotia.app702455.feed.reader;

import android.text.Html;

import com.cyvotia.app702455.feed.FeedReader;
import com.cyvotia.app702455.feed.components.Entity;
import com.cyvotia.app702455.feed.components.Feed;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads RSS 2.0 and Atom documents, with the media, geo, georss, dc and content extensions, into a
 * Feed of Entity items. The feed's url is the name it was read under; an item is keyed by its guid
 * (Atom id), else its link, else its image.
 */
public class CyvoTiaFeedReader extends FeedReader {

	/**
	 * Element names are matched as prefix + local name, with these prefixes fixed per namespace.
	 */
	private static final Map<String, String> PREFIXES = new HashMap<String, String>();
	static {
		PREFIXES.put("http://www.w3.org/2005/Atom", "atom:");
		PREFIXES.put("http://search.yahoo.com/mrss/", "media:");
		PREFIXES.put("http://www.w3.org/2003/01/geo/wgs84_pos#", "geo:");
		PREFIXES.put("http://www.georss.org/georss", "georss:");
		PREFIXES.put("http://purl.org/dc/elements/1.1/", "dc:");
		PREFIXES.put("http://purl.org/rss/1.0/modules/content/", "content:");
	}

	/**
	 * RFC 822 dates of RSS first, then RFC 3339 dates of Atom (fractions of a second are dropped).
	 */
	private static final String[] DATE_FORMATS = { "EEE, d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss z",
			"EEE, d MMM yyyy HH:mm z", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd" };

	@Override
	public Feed read(String source) throws ParserConfigurationException, SAXException, IOException, URISyntaxException {
		return read(new URI(source));
	}

	@Override
	public Feed read(URI source) throws ParserConfigurationException, SAXException, IOException {
		InputStream is = source.toURL().openStream();
		try {
			return read(source.toString(), is);
		} finally {
			is.close();
		}
	}

	@Override
	public Feed read(String url, InputStream content) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Feed feed = new Feed();
		feed.setUrl(url);
		readFeed(factory.newDocumentBuilder().parse(content).getDocumentElement(), feed);
		return feed;
	}

	/**
	 * Fills the feed from the children of an rss, channel or Atom feed element.
	 */
	private void readFeed(Element parent, Feed feed) throws SAXException {
		String author = null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) n;
			switch (name(e)) {
			case "channel":
				readFeed(e, feed);
				break;
			case "title":
			case "atom:title":
				feed.setTitle(text(e));
				break;
			case "link":
				feed.setBaseUrl(text(e));
				break;
			case "atom:link":
				if (isAlternate(e)) {
					feed.setBaseUrl(e.getAttribute("href"));
				}
				break;
			case "atom:id":
				feed.setFeedId(text(e));
				break;
			case "pubDate":
			case "dc:date":
			case "atom:updated":
				feed.setPublicationDate(parseDate(text(e)));
				break;
			case "atom:author":
				author = authorName(e);
				break;
			case "item":
			case "atom:entry":
				feed.addItem(readEntry(e));
				break;
			}
		}
		// An Atom entry without its own author has the feed's author.
		if (author != null && feed.getEntries() != null) {
			for (Entity entry : feed.getEntries()) {
				if (entry.getAuthorName() == null) {
					entry.setAuthorName(author);
				}
			}
		}
	}

	private Entity readEntry(Element item) throws SAXException {
		Entity entry = new Entity();
		readEntryElements(item, entry);
		if (entry.getUrl() == null) {
			entry.setUrl(entry.getLink() != null ? entry.getLink() : entry.getImageUrl());
		}
		// The summary holds the description as read; the content falls back to it, and the list
		// shows it as plain text.
		if (entry.getContent() == null) {
			entry.setContent(entry.getSummary() != null ? entry.getSummary() : "");
		}
		String summary = entry.getSummary() != null ? entry.getSummary() : entry.getContent();
		entry.setSummary(Html.fromHtml(summary).toString().replace('\uFFFC', ' ').trim());
		return entry;
	}

	/**
	 * Sets the entry's fields from the children of an item, entry, media:group, media:content or
	 * geo:Point element.
	 */
	private void readEntryElements(Element parent, Entity entry) throws SAXException {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) n;
			switch (name(e)) {
			case "title":
			case "atom:title":
				entry.setTitle(text(e));
				break;
			case "link":
				entry.setLink(text(e));
				break;
			case "atom:link":
				if (isAlternate(e)) {
					entry.setLink(e.getAttribute("href"));
				} else if ("enclosure".equals(e.getAttribute("rel"))) {
					setMedia(entry, e.getAttribute("href"), e.getAttribute("type"));
				}
				break;
			case "guid":
			case "atom:id":
				entry.setUrl(text(e));
				break;
			case "description":
			case "atom:summary":
				entry.setSummary(html(e));
				break;
			case "content:encoded":
			case "atom:content":
				entry.setContent(html(e));
				break;
			case "author":
			case "dc:creator":
				entry.setAuthorName(text(e));
				break;
			case "atom:author":
				entry.setAuthorName(authorName(e));
				break;
			case "category":
				if (entry.getCategory() == null) {
					entry.setCategory(text(e));
				}
				break;
			case "atom:category":
				if (entry.getCategory() == null) {
					entry.setCategory(e.getAttribute("term"));
				}
				break;
			case "pubDate":
			case "dc:date":
			case "atom:published":
				entry.setPubdate(parseDate(text(e)));
				break;
			case "atom:updated":
				if (entry.getPubdate() == null) {
					entry.setPubdate(parseDate(text(e)));
				}
				break;
			case "enclosure":
				setMedia(entry, e.getAttribute("url"), e.getAttribute("type"));
				break;
			case "media:content":
				setMedia(entry, e.getAttribute("url"),
						e.hasAttribute("type") ? e.getAttribute("type") : e.getAttribute("medium"));
				readEntryElements(e, entry);
				break;
			case "media:group":
			case "geo:Point":
				readEntryElements(e, entry);
				break;
			case "media:thumbnail":
				if (entry.getThumbnailUrl() == null) {
					entry.setThumbnailUrl(e.getAttribute("url"));
				}
				break;
			case "geo:lat":
				entry.setGeoPointLat(text(e));
				break;
			case "geo:long":
				entry.setGeoPointLong(text(e));
				break;
			case "georss:point":
				String[] point = text(e).split("\\s+");
				entry.setGeoPointLat(point[0]);
				entry.setGeoPointLong(point[1]);
				break;
			}
		}
	}

	/**
	 * An audio or video URL becomes the playable one with its type; the first image is the
	 * entry's image.
	 */
	private static void setMedia(Entity entry, String url, String type) {
		if (type.startsWith("audio")) {
			entry.setPlayableAudioUrl(url);
			entry.setPlayableMediaType(type);
		} else if (type.startsWith("video")) {
			entry.setPlayableVideoUrl(url);
			entry.setPlayableMediaType(type);
		} else if (type.startsWith("image") && entry.getImageUrl() == null) {
			entry.setImageUrl(url);
		}
	}

	private static String name(Element e) {
		String prefix = e.getNamespaceURI() == null ? "" : PREFIXES.get(e.getNamespaceURI());
		return (prefix == null ? e.getNamespaceURI() + " " : prefix) + e.getLocalName();
	}

	private static String text(Element e) {
		return e.getTextContent().trim();
	}

	/**
	 * An Atom link without rel, or with rel alternate, is the page of the feed or entry.
	 */
	private static boolean isAlternate(Element link) {
		String rel = link.getAttribute("rel");
		return rel.length() == 0 || "alternate".equals(rel);
	}

	private static String authorName(Element author) {
		for (Node n = author.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && "atom:name".equals(name((Element) n))) {
				return text((Element) n);
			}
		}
		return null;
	}

	/**
	 * The HTML of a text construct: the text itself, or for Atom type xhtml the markup inside its
	 * div.
	 */
	private static String html(Element e) throws SAXException {
		if (!"xhtml".equals(e.getAttribute("type"))) {
			return text(e);
		}
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
					transformer.transform(new DOMSource(c), new StreamResult(out));
				}
			}
			return out.toString().trim();
		} catch (TransformerException te) {
			throw new SAXException(te);
		}
	}

	private static Date parseDate(String text) {
		text = text.replaceFirst("(\\d\\d:\\d\\d:\\d\\d)\\.\\d+", "$1");
		for (String format : DATE_FORMATS) {
			try {
				return new SimpleDateFormat(format, Locale.US).parse(text);
			} catch (ParseException pe) {
				// try the next format
			}
		}
		return null;
	}
}
