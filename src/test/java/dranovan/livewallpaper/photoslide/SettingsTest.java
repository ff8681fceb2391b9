/*
 * Robolectric tests of the settings screen and its colour picker. The source list starts the
 * chosen picker activity for a result, and the picker's answer decides the stored service, key and
 * summary. Choosing the custom colour opens a dialog whose positive button stores the colour and
 * whose negative button leaves the earlier choice. The last test drives ColorPickerView with touch
 * events on a 300 by 300 layout and checks hue, saturation and value.
 */
package dranovan.livewallpaper.photoslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import dranovan.livewallpaper.photoslide.category.CategorySource;
import dranovan.livewallpaper.photoslide.picsource.AlbumPickService;
import dranovan.livewallpaper.photoslide.picsource.AlbumSource;
import dranovan.livewallpaper.photoslide.source.PickerConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** MultiPictureSetting and ColorPickerView. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The activity's default preferences, read directly to check what it stored.
	 */
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TestHost.app());

	private MultiPictureSetting open() {
		// setup runs the activity through create, start and resume; the idle then runs what it
		// posted.
		MultiPictureSetting setting = Robolectric.buildActivity(MultiPictureSetting.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return setting;
	}

	/** What the list's dialog does when an entry is tapped. */
	private static void choose(ListPreference preference, String value) {
		// Calls the listener first and stores the value only when it returns true; for the source
		// list the value is not stored here but once the picker answers.
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
			preference.setValue(value);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickerAnswers(MultiPictureSetting setting, Intent answer) {
		// Takes the next activity started for a result and delivers RESULT_OK with the answer to
		// the activity's result handler.
		ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
		shadowOf(setting).receiveResult(started.intent, Activity.RESULT_OK, answer);
	}

	@Test
	public void sourceChosenThroughItsPicker() {
		MultiPictureSetting setting = open();
		ListPreference source = (ListPreference) setting.findPreference(MultiPictureSetting.KEY_SOURCE);
		// Compared as sets, so the test does not depend on the order of the entries.
		assertEquals(new HashSet<CharSequence>(Arrays.asList("Category photos", "Album", "Folder", "Single picture")),
				new HashSet<CharSequence>(Arrays.asList(source.getEntries())));
		assertEquals("Category photos", source.getSummary());

		String album = new ComponentName(setting, AlbumSource.class).flattenToString();
		choose(source, album);
		// peek leaves the started intent queued for pickerAnswers to take.
		assertEquals(album, shadowOf(setting).peekNextStartedActivityForResult().intent.getComponent().flattenToString());
		pickerAnswers(setting, new Intent()
				.putExtra(PickerConstants.SERVICE_NAME, new ComponentName(setting, AlbumPickService.class))
				.putExtra(PickerConstants.KEY, "100").putExtra(PickerConstants.DESCRIPTION, "Camera 100%"));
		assertEquals(new ComponentName(setting, AlbumPickService.class).flattenToString(),
				preferences.getString(MultiPictureSetting.KEY_SOURCE_SERVICE, null));
		assertEquals("100", preferences.getString(MultiPictureSetting.KEY_SOURCE_KEY, null));
		assertEquals(album, source.getValue());
		assertEquals("Camera 100%", source.getSummary());

		// The category picker's answer carries no KEY, so the stored key is removed and the
		// summary falls back to the plain entry name.
		choose(source, new ComponentName(setting, CategorySource.class).flattenToString());
		pickerAnswers(setting, new Intent().putExtra(PickerConstants.SERVICE_NAME, new ComponentName(setting,
				dranovan.livewallpaper.photoslide.category.CategoryPickService.class)));
		assertNull(preferences.getString(MultiPictureSetting.KEY_SOURCE_KEY, null));
		assertEquals("Category photos", source.getSummary());
	}

	@Test
	public void customColourStoredOrCancelled() {
		MultiPictureSetting setting = open();
		ListPreference color = (ListPreference) setting.findPreference(MultiPictureSetting.KEY_COLOR);
		// Choosing custom opens a dialog instead of storing the value at once.
		choose(color, "custom");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
		((ColorPickerView) layout.getChildAt(0)).setColor(Color.RED);
		assertEquals(Color.RED, ((ColorDrawable) layout.getChildAt(1).getBackground()).getColor());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.RED, preferences.getInt(MultiPictureSetting.KEY_CUSTOM_COLOR, 0));
		assertEquals("custom", color.getValue());
		assertEquals("Custom", color.getSummary());

		// Switching to white first shows that cancelling the next custom dialog keeps white and
		// the red stored earlier.
		choose(color, "#ffffffff");
		choose(color, "custom");
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((ColorPickerView) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setColor(Color.BLUE);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("#ffffffff", color.getValue());
		assertEquals(Color.RED, preferences.getInt(MultiPictureSetting.KEY_CUSTOM_COLOR, 0));

		ListPreference interval = (ListPreference) setting.findPreference(MultiPictureSetting.KEY_INTERVAL);
		// Entry 30 gives the summary "30 seconds".
		choose(interval, "30");
		assertEquals("30 seconds", interval.getSummary());
	}

	private static void touch(ColorPickerView view, int action, float x, float y) {
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state; both times
		// are 0 because the view only reads the action and position.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void colorPickerRingSetsHueSquareSaturationAndValue() {
		ColorPickerView view = new ColorPickerView(TestHost.app());
		// A 300 by 300 layout puts the centre at (150, 150); the ring lies along the edge and the
		// square inside it.
		view.layout(0, 0, 300, 300);
		List<Integer> heard = new ArrayList<Integer>();
		view.setColor(Color.BLUE);
		view.setOnColorChangeListener(heard::add);
		float ring = TestHost.app().getResources().getDimension(R.dimen.color_ring_width);

		// The middle of the ring at the right edge gives hue 0, so blue becomes red and the
		// listener hears red first.
		touch(view, MotionEvent.ACTION_DOWN, 300 - ring / 2, 150);
		assertEquals(Color.RED, (int) heard.get(0));
		// The middle of the ring at the top gives hue 90.
		touch(view, MotionEvent.ACTION_UP, 150, ring / 2);
		float[] hsv = new float[3];
		Color.colorToHSV(view.getColor(), hsv);
		assertEquals(90, hsv[0], 1);

		// A touch starting at the centre lands in the square, and moving keeps changing the colour
		// there; the hue stays 90.
		touch(view, MotionEvent.ACTION_DOWN, 150, 150);
		touch(view, MotionEvent.ACTION_MOVE, 220, 80);
		Color.colorToHSV(view.getColor(), hsv);
		assertEquals(90, hsv[0], 1);
		assertEquals(0.89, hsv[1], 0.02);
		assertEquals(0.89, hsv[2], 0.02);
		// (80, 220) mirrors (220, 80) about the centre, so saturation and value mirror too: 0.11
		// against 0.89.
		touch(view, MotionEvent.ACTION_UP, 80, 220);
		Color.colorToHSV(view.getColor(), hsv);
		assertEquals(0.11, hsv[1], 0.02);
		assertEquals(0.11, hsv[2], 0.02);
		// Five changes heard: ring down, ring up, square down, move and up.
		assertEquals(5, heard.size());

		// A corner touch hits neither ring nor square, so nothing is heard.
		touch(view, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(5, heard.size());
		assertFalse(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 150, 150, 0)));
	}
}
