/*
 * The constants are lower case, so name and valueOf use exactly these spellings.
 */
package dranovan.livewallpaper.photoslide;

/**
 * What a touch on ColorPickerView is changing: nothing, the hue ring or the saturation/value square.
 */
public enum ColorPickerMode {
	none, ring, rect
}
