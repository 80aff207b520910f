/*
 * Builds a page's view descriptions from the zalosdk_pages XML resource. getInstance parses on the
 * first request for a page name and caches the parser, so each page is read once per process.
 * parse scans every start tag, tracks whether it is inside the page tag whose android:name
 * matches, and hands the other tags there to the Factory. A parse error is logged and the views
 * read so far are kept.
 */
package com.ralravel.zalo.zalosdk.resource;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.ralravel.zalo.devicetrackingsdk.Log;
import com.ralravel.zalo.zalosdk.model.AbstractView;
import com.ralravel.zalo.zalosdk.model.ZBankPager;
import com.ralravel.zalo.zalosdk.model.ZView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/** Reads one page's configuration from res/xml/zalosdk_pages.xml (parsed once per page). */
public class CommonXMLParser {
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	/**
	 * Guarded by getInstance's class lock; entries are never removed.
	 */
	private static final Map<String, CommonXMLParser> pages = new HashMap<String, CommonXMLParser>();
	private final Factory factory = new Factory();

	public static synchronized CommonXMLParser getInstance(Context context, String page) {
		CommonXMLParser parser = pages.get(page);
		if (parser == null) {
			parser = new CommonXMLParser();
			parser.parse(context, page);
			// Cached even when parsing failed, so a partial page is kept rather than parsed again.
			pages.put(page, parser);
		}
		return parser;
	}

	public Factory getFactory() {
		return factory;
	}

	private void parse(Context context, String page) {
		XmlResourceParser xml = context.getResources().getXml(R.xml.zalosdk_pages);
		try {
			boolean inPage = false;
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("page".equals(xml.getName())) {
					// inPage changes only on page tags and end tags are not tracked, so tags up to
					// the next page tag count as part of the matching page.
					inPage = page.equals(xml.getAttributeValue(ANDROID, "name"));
				} else if (inPage) {
					factory.add(xml);
				}
			}
		} catch (Exception e) {
			Log.e("CommonXMLParser", e.getMessage());
		} finally {
			xml.close();
		}
	}

	/** Makes the page's views from its elements: view (a switch), bankpager and its bank entries. */
	public static class Factory {
		private final List<AbstractView> views = new ArrayList<AbstractView>();

		public List<AbstractView> getListAbstractViews() {
			return views;
		}

		void add(XmlResourceParser xml) {
			// Tags other than view, bankpager and bank are ignored; a bank entry joins the latest
			// view only when that view is a bankpager, otherwise it is dropped.
			String tag = xml.getName();
			if ("view".equals(tag)) {
				// id falls back to 0 and enabled to true when absent.
				views.add(new ZView(xml.getAttributeResourceValue(ANDROID, "id", 0), xml.getAttributeBooleanValue(ANDROID, "enabled", true)));
			} else if ("bankpager".equals(tag)) {
				views.add(new ZBankPager());
			} else if ("bank".equals(tag) && !views.isEmpty() && views.get(views.size() - 1) instanceof ZBankPager) {
				((ZBankPager) views.get(views.size() - 1)).getBankList().add(xml.getAttributeValue(ANDROID, "value"));
			}
		}
	}
}
