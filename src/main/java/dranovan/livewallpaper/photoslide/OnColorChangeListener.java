/*
 * The colour is a packed ARGB int, which ColorPreviewListener passes straight to
 * setBackgroundColor.
 */
package dranovan.livewallpaper.photoslide;

/**
 * Hears each colour that ColorPickerView takes.
 */
public interface OnColorChangeListener {
	void onColorChanged(int color);
}
