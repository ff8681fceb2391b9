/*
 * Plain holders that Gson fills from the promotion JSON by field name. They have no setters, and a
 * field missing from the JSON stays null, so callers must check getResult and getInfoList for
 * null.
 */
package dranovan.livewallpaper.ads;

import java.util.List;

/**
 * The JSON answers of the wallpaper servers.
 */
public class LiveWallPaperJsonClass {
	/** The promotion API's answer: result "T" with the promotions, else no promotion. */
	public static class SelfPromotionData {
		private String result;
		private List<SelfPromotionInfo> infoList;

		public String getResult() {
			return result;
		}

		public List<SelfPromotionInfo> getInfoList() {
			return infoList;
		}
	}

	/**
	 * One promotion: its name, the URL to open on a click and the URL of its image.
	 */
	public static class SelfPromotionInfo {
		private String name;
		private String clickUrl;
		private String imageUrl;

		public String getName() {
			return name;
		}

		public String getClickUrl() {
			return clickUrl;
		}

		public String getImageUrl() {
			return imageUrl;
		}
	}
}
