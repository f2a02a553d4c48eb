// Replacement for the XBRL object-model library's URITools, written from this project's calls.
package com.ihr.xbrl.util;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

/**
 * URI helpers.
 */
public final class URITools {
	private URITools() {
	}

	/**
	 * The local file path of a file: URI text; other URIs are returned as they are.
	 */
	public static String URItoFileString(String uri) {
		try {
			URI u = new URI(uri);
			if ("file".equals(u.getScheme())) {
				return new File(u).getPath();
			}
		} catch (Exception e) {
			// not a file URI
		}
		return uri;
	}

	/**
	 * The text of a URI, with file URIs written as file:/path (one slash).
	 */
	public static String fixFileSchemeURIToString(URI uri) {
		String s = uri.toString();
		if (s.startsWith("file:///")) {
			return "file:/" + s.substring("file:///".length());
		}
		return s;
	}

	/**
	 * The text with a slash at its end.
	 */
	public static String fixEndWithSlashString(String text) {
		return text.endsWith("/") ? text : text + "/";
	}

	/**
	 * Follows HTTP redirects (at most ten) and returns the URL that answers.
	 */
	public static URL getURLAfterRedirects(URL url) throws IOException {
		for (int i = 0; i < 10; i++) {
			URLConnection conn = url.openConnection();
			if (!(conn instanceof HttpURLConnection)) {
				return url;
			}
			HttpURLConnection http = (HttpURLConnection) conn;
			configureURLConnection(http);
			http.setInstanceFollowRedirects(false);
			int code = http.getResponseCode();
			String location = http.getHeaderField("Location");
			http.disconnect();
			if (code < 300 || code >= 400 || location == null) {
				return url;
			}
			url = new URL(url, location);
		}
		return url;
	}

	/**
	 * Sets the timeouts and the user agent of a connection.
	 */
	public static void configureURLConnection(URLConnection conn) {
		conn.setConnectTimeout(4000);
		conn.setReadTimeout(10000);
		conn.setRequestProperty("User-Agent", "TaxonomyBuilder");
	}

	/**
	 * The target written relative to the base when both are on the same scheme and host (for example
	 * "../lb/label.xml"), else the target as it is.
	 */
	public static String relativize(URI base, URI target) {
		if (base == null || target == null || !"file".equals(base.getScheme()) || !"file".equals(target.getScheme())) {
			return String.valueOf(target);
		}
		String[] from = base.normalize().getPath().split("/", -1);
		String[] to = target.normalize().getPath().split("/", -1);
		int common = 0;
		while (common < from.length - 1 && common < to.length - 1 && from[common].equals(to[common])) {
			common++;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = common; i < from.length - 1; i++) {
			sb.append("../");
		}
		for (int i = common; i < to.length; i++) {
			sb.append(to[i]);
			if (i < to.length - 1) {
				sb.append('/');
			}
		}
		return sb.toString() + (target.getRawFragment() == null ? "" : "#" + target.getRawFragment());
	}
}
