/*
 * Builds the HTML shown for one feed entry. It starts with an inline style block whose three
 * header colors all come from the theme's description title color. Then come escaped title and
 * author paragraphs, a formatted publication date, optional audio, video and map link buttons, and
 * finally the entry body. Each header piece and button is added only when its source value is
 * present.
 */
package com.cyvotia.app702455.feed;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.feed.components.Entity;
import com.cyvotia.app702455.util.DateUtils;
import com.cyvotia.app702455.util.StringUtils;

/**
 * This class formats a given feed entry in the way we want to display it.
 *
 */
public class FeedFormatter {

	public FeedFormatter() {
	}

	public String format(Context c, Entity entry) {
		// Prepare string builder
		StringBuilder b = new StringBuilder();
		
		// Add styles for the header
		b.append("<style>");
		b.append("#cyvotia-header-title {font-size:16pt;color:");
		b.append(SystemManager.getInstance().getConfigSystem().getAppConfig().getTheme().getDescriptionTitleColorHTMLRGB());
		b.append("}");
		b.append("#cyvotia-header-author {font-size:12pt;color:");
		b.append(SystemManager.getInstance().getConfigSystem().getAppConfig().getTheme().getDescriptionTitleColorHTMLRGB());
		b.append("}");
		b.append("#cyvotia-header-date {font-size:10pt;color:");
		b.append(SystemManager.getInstance().getConfigSystem().getAppConfig().getTheme().getDescriptionTitleColorHTMLRGB());
		b.append("}");
		b.append("</style>");
		
		// htmlEncode escapes the title, so markup characters show as text rather than changing the
		// page.
		if (!StringUtils.isNull(entry.getTitle())) {
			b.append("<p id='cyvotia-header-title'>");
			b.append(TextUtils.htmlEncode(entry.getTitle()));
			b.append("</p>");
		}
		
		if (!StringUtils.isNull(entry.getAuthorName())) {
			b.append("<p id='cyvotia-header-author'>");
			b.append(TextUtils.htmlEncode(entry.getAuthorName()));
			b.append("</p>");
		}

		if (entry.getPubdate()!=null) {
			b.append("<p id='cyvotia-header-date'>");
			b.append(DateUtils.FEED_ENTRY_FORMATTER.format(entry.getPubdate()));
			b.append("</p>");
		}
		
		// Add buttons
		if (!StringUtils.isNull(entry.getPlayableAudioUrl())) {
			// The action is carried by the link scheme; the host text is fixed.
			b.append("<a href='playaudio://this-does-not-matter' id='cyvotia-media-audio' class='UIButton UIButton-audio'><span>");
			b.append(c.getString(R.string.button_audio));
			b.append("</span></a>");	
		}
		if (!StringUtils.isNull(entry.getPlayableVideoUrl())) {
			b.append("<a href='playvideo://this-does-not-matter' id='cyvotia-media-video' class='UIButton UIButton-video'><span>");
			b.append(c.getString(R.string.button_video));
			b.append("</span></a>");	
		}
		// Only latitude is checked to decide whether the map button appears.
		if (!StringUtils.isNull(entry.getGeoPointLat())) {
			b.append("<a href='showmap://this-does-not-matter' id='cyvotia-media-geo' class='UIButton UIButton-geo'><span>");
			b.append(c.getString(R.string.button_map));
			b.append("</span></a>");	
		}
		
		// Strip newlines (breaklines) so that linkify can do its trick
		String content = entry.getContent().replaceAll("\n", " ");
		// Parsing and flattening to plain text lets Linkify find bare URLs and email addresses.
		// When it adds any link, the body becomes Html.toHtml of that plain text, so the original
		// markup is replaced. Otherwise the original HTML is appended unchanged.
		Spanned spanned = Html.fromHtml(content);
		Spannable span = new SpannableString(spanned.toString());
		boolean withLinks = Linkify.addLinks(span, Linkify.WEB_URLS|Linkify.EMAIL_ADDRESSES);
		if (withLinks) {
			content = Html.toHtml(span);
		}
		// Append the content
		b.append(content);
		
		// Return the string
		return b.toString();
	}
}
