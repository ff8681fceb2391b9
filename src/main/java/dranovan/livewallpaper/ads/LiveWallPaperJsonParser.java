/*
 * Maps JSON text onto a class that is named only at run time, so the caller casts the result. A
 * nested class needs its binary name, such as LiveWallPaperJsonClass$SelfPromotionData.
 */
package dranovan.livewallpaper.ads;

import com.google.gson.Gson;

/**
 * Turns the servers' JSON text into the named class of LiveWallPaperJsonClass.
 */
public class LiveWallPaperJsonParser {
	private static final Gson GSON = new Gson();

	public static Object parse(String json, String className) {
		try {
			return GSON.fromJson(json, Class.forName(className));
		} catch (ClassNotFoundException e) {
			// An unknown class name becomes an unchecked error that carries the name.
			throw new IllegalArgumentException(className, e);
		}
	}
}
