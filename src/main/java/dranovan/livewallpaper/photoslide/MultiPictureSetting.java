/*
 * Builds the settings screen from every activity that answers the picture-source action, and holds
 * a source choice back until the chosen picker reports success. Picking a source launches that
 * picker. onActivityResult stores the service, key and description it returned and only then sets
 * the list value, so a cancelled pick leaves the old source in place. Choosing the custom colour
 * opens a ColorPickerView with a preview strip; OK stores the colour and cancel restores the
 * earlier list value. After each change, a message to the handler redraws the list rows so their
 * summaries show the new values.
 */
package dranovan.livewallpaper.photoslide;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import dranovan.livewallpaper.photoslide.source.PickerConstants;

import java.util.List;

/**
 * The wallpaper's settings: the picture source, chosen through its picker, the background colour
 * and the interval. PictureSlideshow reads them under the same keys.
 */
public class MultiPictureSetting extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	static final String KEY_SOURCE = "source";
	static final String KEY_SOURCE_SERVICE = "source_service";
	static final String KEY_SOURCE_KEY = "source_key";
	static final String KEY_SOURCE_DESCRIPTION = "source_description";
	static final String KEY_COLOR = "color";
	static final String KEY_CUSTOM_COLOR = "custom_color";
	static final String KEY_INTERVAL = "interval";
	/**
	 * The colour list value that means "use the int stored under KEY_CUSTOM_COLOR" instead of a
	 * colour string.
	 */
	static final String COLOR_CUSTOM = "custom";
	/**
	 * PictureSlideshow passes every colour value except COLOR_CUSTOM to Color.parseColor, so the
	 * list's other values must be colour strings like this one.
	 */
	static final String DEFAULT_COLOR = "#ff000000";
	/**
	 * Seconds, kept as a string because a ListPreference stores strings. PictureSlideshow
	 * multiplies it by 1000.
	 */
	static final String DEFAULT_INTERVAL = "10";

	private static final int REQUEST_SOURCE = 1;

	/**
	 * Built while the activity is constructed, so its messages run later on the UI thread, after
	 * the current preference change has finished.
	 */
	private final Handler handler = new ListRefreshHandler(this);
	/**
	 * The flattened component of the picker chosen in the list. It is held only in memory while
	 * that picker runs and is written as the list value once the picker succeeds.
	 */
	private String pendingPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		addPreferencesFromResource(R.xml.preferences);

		PackageManager packageManager = getPackageManager();
		// Each activity that handles ACTION_GET_PICTURE_SOURCE becomes one list entry. Its label
		// is shown and its flattened component name is stored as the value, which
		// onPreferenceChange unflattens to launch it.
		List<ResolveInfo> pickers = packageManager.queryIntentActivities(
				new Intent(PickerConstants.ACTION_GET_PICTURE_SOURCE), 0);
		CharSequence[] labels = new CharSequence[pickers.size()];
		CharSequence[] names = new CharSequence[pickers.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = pickers.get(i).loadLabel(packageManager);
			names[i] = new ComponentName(pickers.get(i).activityInfo.packageName,
					pickers.get(i).activityInfo.name).flattenToString();
		}
		ListPreference source = (ListPreference) findPreference(KEY_SOURCE);
		source.setEntries(labels);
		source.setEntryValues(names);
		// The summary is set before the listeners are attached, from what was stored earlier.
		updateSourceSummary(source);

		source.setOnPreferenceChangeListener(this);
		findPreference(KEY_COLOR).setOnPreferenceChangeListener(this);
		findPreference(KEY_INTERVAL).setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (KEY_SOURCE.equals(preference.getKey())) {
			// newValue is one of the flattened names set as entry values in onCreate.
			pendingPicker = (String) newValue;
			startActivityForResult(new Intent(PickerConstants.ACTION_GET_PICTURE_SOURCE)
					.setComponent(ComponentName.unflattenFromString(pendingPicker)), REQUEST_SOURCE);
			// Returning false keeps the stored source unchanged. onActivityResult sets it only
			// after the picker returns RESULT_OK.
			return false;
		}
		// The custom value is accepted at once (true is returned below). The dialog then either
		// keeps it with a new colour or, on cancel, puts back the value captured when the dialog
		// opened.
		if (KEY_COLOR.equals(preference.getKey()) && COLOR_CUSTOM.equals(newValue)) {
			showColorDialog((ListPreference) preference);
		}
		// The refresh is posted and not run now, because the new value is persisted only after
		// this method returns true; the later redraw sees it.
		handler.sendEmptyMessage(0);
		return true;
	}

	private void showColorDialog(ListPreference preference) {
		ColorPickerView colorPicker = new ColorPickerView(this);
		View previewView = new View(this);
		colorPicker.setOnColorChangeListener(new ColorPreviewListener(this, previewView));
		// The picker starts from the last saved custom colour, or black if none was saved.
		colorPicker.setColor(preference.getSharedPreferences().getInt(KEY_CUSTOM_COLOR, Color.BLACK));

		// The picker is 280 dp tall and the preview strip a sixth of that. At density 2 that is
		// 560 px and 560 / 6 = 93 px.
		int size = (int) (280 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(colorPicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
		layout.addView(previewView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size / 6));

		// The dialog cannot be cancelled, so only the two buttons close it and one of their
		// listeners always runs. The cancel value is read now, while the preference still holds
		// the value from before this change.
		new AlertDialog.Builder(this).setTitle(preference.getTitle()).setView(layout)
				.setPositiveButton(android.R.string.ok,
						new CustomColorOkListener(this, preference, COLOR_CUSTOM, colorPicker))
				.setNegativeButton(android.R.string.cancel,
						new ColorCancelListener(this, preference, preference.getValue()))
				.setCancelable(false).show();
	}

	/** Stores the custom colour and sets the list to value. */
	void updateColorPreference(ListPreference preference, String value, int color) {
		// The int is written before the list value, so any re-read triggered by the list value
		// already finds the new colour.
		preference.getSharedPreferences().edit().putInt(KEY_CUSTOM_COLOR, color).commit();
		preference.setValue(value);
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other requests, cancelled picks and results without data are ignored, and the list stays
		// on the old source.
		if (requestCode != REQUEST_SOURCE || resultCode != RESULT_OK || data == null) {
			return;
		}
		// A successful picker must put SERVICE_NAME in its result, because its flattened string is
		// stored next.
		ComponentName service = data.getParcelableExtra(PickerConstants.SERVICE_NAME);
		ListPreference source = (ListPreference) findPreference(KEY_SOURCE);
		// All three values are committed before the list value, so the slideshow's re-read on that
		// change finds the new service and key together.
		source.getSharedPreferences().edit()
				.putString(KEY_SOURCE_SERVICE, service.flattenToString())
				.putString(KEY_SOURCE_KEY, data.getStringExtra(PickerConstants.KEY))
				.putString(KEY_SOURCE_DESCRIPTION, data.getStringExtra(PickerConstants.DESCRIPTION))
				.commit();
		source.setValue(pendingPicker);
		updateSourceSummary(source);
		handler.sendEmptyMessage(0);
	}

	/** The source's description, or the label of its picker where it has none. */
	private void updateSourceSummary(ListPreference source) {
		String description = source.getSharedPreferences().getString(KEY_SOURCE_DESCRIPTION, null);
		// The description the picker returned is preferred; without one, the picker's label from
		// the list is used.
		CharSequence summary = description != null ? description : source.getEntry();
		// Percent signs are doubled because ListPreference runs its summary through String.format.
		// For example, "50% off" becomes "50%% off" and still shows as "50% off".
		source.setSummary(summary == null ? null : summary.toString().replace("%", "%%"));
	}

	/**
	 * Message 0 redraws the preference rows, so changed summaries and values appear. Any other
	 * message is ignored.
	 */
	static class ListRefreshHandler extends Handler {
		final MultiPictureSetting setting;

		ListRefreshHandler(MultiPictureSetting setting) {
			this.setting = setting;
		}

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 0:
				this.setting.getListView().invalidateViews();
				break;
			default:
				break;
			} 
		}
	}

	/**
	 * Paints the preview strip with every colour the picker reports while the dialog is open.
	 */
	static class ColorPreviewListener implements OnColorChangeListener {
		final MultiPictureSetting setting;
		private final View previewView;

		ColorPreviewListener(MultiPictureSetting setting, View previewView) {
			this.setting = setting;
			this.previewView = previewView;
		}

		@Override
		public void onColorChanged(int color) {
			this.previewView.setBackgroundColor(color);
		}
	}

	/**
	 * On OK, reads the picker's colour at the moment of the click and stores it with the list
	 * value it was given, COLOR_CUSTOM.
	 */
	static class CustomColorOkListener implements DialogInterface.OnClickListener {
		final MultiPictureSetting setting;
		private final Preference preference;
		private final String value;
		private final ColorPickerView colorPicker;

		CustomColorOkListener(MultiPictureSetting setting, Preference preference, String value, ColorPickerView colorPicker) {
			this.setting = setting;
			this.preference = preference;
			this.value = value;
			this.colorPicker = colorPicker;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			this.setting.updateColorPreference((ListPreference)this.preference, this.value, this.colorPicker.getColor());
		}
	}

	/**
	 * On cancel, puts back the list value captured when the dialog was built.
	 */
	static class ColorCancelListener implements DialogInterface.OnClickListener {
		final MultiPictureSetting setting;
		private final ListPreference preference;
		private final String value;

		ColorCancelListener(MultiPictureSetting setting, ListPreference preference, String value) {
			this.setting = setting;
			this.preference = preference;
			this.value = value;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			this.preference.setValue(this.value);
		}
	}
}
