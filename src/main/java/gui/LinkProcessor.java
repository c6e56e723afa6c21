package gui;

import datastore.FileInfo;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the relative links (href="...") in a text absolute, resolved against a file's url.
 */
public class LinkProcessor {
	static final Pattern HREF = Pattern.compile("(href\\s*=\\s*\")([^\"]*)(\")", Pattern.CASE_INSENSITIVE);
	static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:");
	
	public FileInfo fi;
	
	public LinkProcessor(FileInfo fi) {
		this.fi = fi;
	}
	
	/** The text with its relative links made absolute; unchanged when there is no url. */
	public String process(String text) {
		if (text == null || fi == null || fi.url == null)
			return text;
		Matcher m = HREF.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String link = m.group(2);
			if (!link.startsWith("#") && !SCHEME.matcher(link).find()) {
				try {
					link = new URL(fi.url, link).toString();
				} catch (Exception e) {
					// leave a link that does not resolve as it is
				}
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + link + m.group(3)));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
