/*
 * Action and extra names shared by the wallpaper and its photo pickers; CategorySource, for
 * example, returns its service under SERVICE_NAME.
 */
package dranovan.livewallpaper.photoslide.source;

/**
 * Contains String constants used to exchange data with photo pickers
 * 
 */
public final class PickerConstants {
	/**
	 * Intent action for getting a picture source.
	 */
	public static final String ACTION_GET_PICTURE_SOURCE = "dranovan.livewallpaper.photoslide.action.GET_PICTURE_SOURCE";

	/**
	 * {@code ComponentName} of the picker's service, passed back in the
	 * picker's result intent
	 */
	public static final String SERVICE_NAME = "serviceName";

	public static final String KEY = "key";

	public static final String CLEAR_PREVIOUS = "clearPrevious";

	public static final String DESCRIPTION = "description";
}
