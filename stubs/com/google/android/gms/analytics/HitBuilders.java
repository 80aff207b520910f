/*
 * Stand-in for Google Play services analytics' HitBuilders: each builder fills a hit's field map
 * ("&t" hit type; "&ec"/"&ea"/"&el" event category/action/label; "&sn"/"&sa"/"&st" social network/action/target).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	protected static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> map = new HashMap<String, String>();

		/**
		 * Protected here; the SDK makes set public, so callers can add any field.
		 */
		@SuppressWarnings("unchecked")
		protected T set(String name, String value) {
			map.put(name, value);
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(map);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			set("&t", "screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			set("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}
	}

	public static class SocialBuilder extends HitBuilder<SocialBuilder> {
		public SocialBuilder() {
			set("&t", "social");
		}

		public SocialBuilder setNetwork(String network) {
			return set("&sn", network);
		}

		public SocialBuilder setAction(String action) {
			return set("&sa", action);
		}

		public SocialBuilder setTarget(String target) {
			return set("&st", target);
		}
	}
}
