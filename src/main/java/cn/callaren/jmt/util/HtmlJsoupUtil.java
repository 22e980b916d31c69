/*
 * Scrapes a news web page into lists of string maps keyed by pic, url, title or time. getNews
 * first routes JVM HTTP traffic through the Android default proxy, then fills four slots from one
 * page: slot 0 from an embedded script holding pipe-separated picture, link and text strings, and
 * slots 1 to 3 from table rows under the elements tr1, tr2 and tr3. initNews keeps that array in
 * the shared static listNews, while getWangshangTongji fetches a second page on its own.
 */
package cn.callaren.jmt.util;

import android.net.Proxy;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 网页解析类 <br/>
 * 
 */
public class HtmlJsoupUtil {
	/**
	 * Last array stored by initNews; null before the first call and null again after a failed
	 * fetch.
	 */
	public static List<HashMap<String, String>>[] listNews = null;

	/**
	 * Copies the Android default proxy into the JVM-wide http.proxyHost and http.proxyPort
	 * properties, which affect every later HTTP connection in the process; with no proxy (host
	 * null or port -1) the properties stay as they were.
	 */
	public static void wapLianwang() {
		String proxyHost = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		if (proxyHost != null && port != -1) {
			System.getProperties().setProperty("proxySet", "true");
			System.setProperty("http.proxyHost", proxyHost);
			System.setProperty("http.proxyPort", Integer.toString(port));
		}
	}

	public static void initNews(String url) {
		listNews = getNews(url);
	}

	/**
	 * Returns a four-slot array, or null when anything throws, including a missing tr1, tr2 or tr3
	 * element or inner table, which makes the next call on it fail. A slot stays null when its
	 * source is absent, e.g. slot 0 when no script carries language=JavaScript.
	 */
	public static List<HashMap<String, String>>[] getNews(String url) {
		List<HashMap<String, String>>[] result = new ArrayList[4];
		try {
			// Runs before the page is opened so the proxy properties are already in place for that
			// connection.
			wapLianwang();
			Document doc = Jsoup.parse(new URL(url), 10000);
			Elements scripts = doc.getElementsByAttributeValue("language",
					"JavaScript");
			if (scripts != null) {
				// only the first script block holds the slideshow data
				for (Element script : scripts) {
					String scriptText = script.childNode(0).toString();
					// Narrows the text to the span from the first var to the split call, so the
					// markers below are searched only there.
					scriptText = scriptText.substring(scriptText.indexOf("var"),
							scriptText.indexOf("var pics=pics.split("));
					// The +10 and +11 offsets skip the marker itself, e.g. var pics=" is 10
					// characters, so the value starts at the first path; the -4 and -2 trims drop
					// the characters that close each value.
					String pics = scriptText.substring(scriptText.indexOf("var pics=\"") + 10,
							scriptText.indexOf("var links=") - 4);
					String links = scriptText.substring(
							scriptText.indexOf("var links=\"") + 11,
							scriptText.indexOf("var texts=") - 4);
					String texts = scriptText.substring(
							scriptText.indexOf("var texts=\"") + 11,
							scriptText.lastIndexOf("\";") - 2);
					// The three arrays are read by the same index, so fewer links or titles than
					// pictures throws and nulls the whole result.
					String[] pic = pics.split("\\|");
					String[] linkPaths = links.split("\\|");
					String[] title = texts.split("\\|");
					List<HashMap<String, String>> listImage = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < pic.length; i++) {
						HashMap<String, String> data = new HashMap<String, String>();
						// Only the name after the last slash is URL-encoded, e.g. img/a b.jpg
						// becomes img/a+b.jpg, keeping the separators; replace swaps every
						// occurrence of that name.
						String picname = pic[i].substring(pic[i]
								.lastIndexOf("/") + 1);
						pic[i] = pic[i].replace(picname,
								URLEncoder.encode(picname));
						data.put("pic", url + pic[i]);
						data.put("url", url + linkPaths[i]);
						data.put("title", title[i]);
						listImage.add(data);
					}
					result[0] = listImage;
					break;
				}
			}
			Element mesDetail = doc.getElementById("tr1");
			Element mesTitle = mesDetail
					.getElementById("ctl00_ContentPlaceHolder1_D_News1_D_News_List1_ContentTable");
			Elements mesT = mesTitle.select("tr");
			if (mesT != null) {
				List<HashMap<String, String>> listMsg = new ArrayList<HashMap<String, String>>();
				// Each row map takes time from its font elements and title and url from its links;
				// with several matches the last one wins, and a row with neither is still added as
				// an empty map.
				for (Element t : mesT) {
					HashMap<String, String> data = new HashMap<String, String>();
					Elements fonts = t.select("font");
					if (fonts != null) {
						for (Element e : fonts) {
							data.put("time", e.text());
						}
					}
					Elements links = t.select("a[href]");
					if (links != null) {
						for (Element link : links) {
							data.put("title", link.text());
							// abs:href resolves the link against the document's base URI, so
							// relative links come out absolute.
							data.put("url", link.attr("abs:href"));
						}
					}
					listMsg.add(data);
				}
				result[1] = listMsg;
			}
			Element mesDetail2 = doc.getElementById("tr2");
			Element mesTitle2 = mesDetail2
					.getElementById("ctl00_ContentPlaceHolder1_D_News1_D_News_List2_ContentTable");
			Elements mesT2 = mesTitle2.select("tr");
			if (mesT2 != null) {
				List<HashMap<String, String>> listMsg2 = new ArrayList<HashMap<String, String>>();
				for (Element t2 : mesT2) {
					HashMap<String, String> data2 = new HashMap<String, String>();
					Elements fonts = t2.select("font");
					if (fonts != null) {
						for (Element e2 : fonts) {
							data2.put("time", e2.text());
						}
					}
					Elements links2 = t2.select("a[href]");
					if (links2 != null) {
						for (Element link2 : links2) {
							data2.put("title", link2.text());
							data2.put("url", link2.attr("abs:href"));
						}
					}
					listMsg2.add(data2);
				}
				result[2] = listMsg2;
			}
			Element mesDetail3 = doc.getElementById("tr3");
			Element mesTitle3 = mesDetail3
					.getElementById("ctl00_ContentPlaceHolder1_D_News1_D_News_List3_ContentTable");
			Elements mesT3 = mesTitle3.select("tr");
			if (mesT3 != null) {
				List<HashMap<String, String>> listMsg3 = new ArrayList<HashMap<String, String>>();
				for (Element t3 : mesT3) {
					HashMap<String, String> data3 = new HashMap<String, String>();
					Elements fonts = t3.select("font");
					if (fonts != null) {
						for (Element e3 : fonts) {
							data3.put("time", e3.text());
						}
					}
					Elements links3 = t3.select("a[href]");
					if (links3 != null) {
						for (Element link3 : links3) {
							data3.put("title", link3.text());
							data3.put("url", link3.attr("abs:href"));
						}
					}
					listMsg3.add(data3);
				}
				result[3] = listMsg3;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Fetches with a 60-second timeout and locates the tables under DataList1; errors are only
	 * printed, and the list created here is returned either way, never null.
	 */
	public static List<HashMap<String, String>> getWangshangTongji(String url) {
		List<HashMap<String, String>> tongjiList = new ArrayList<HashMap<String, String>>();
		try {
			Document doc = Jsoup.connect(url).timeout(60000).get();
			Element mesDetail = doc
					.getElementById("ctl00_ContentPlaceHolder1_DataList1");
			Elements mesT = mesDetail.select("table");
			if (mesT != null) {
				for (Element t : mesT) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tongjiList;
	}
}
