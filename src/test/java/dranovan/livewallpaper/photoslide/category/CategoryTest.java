/*
 * Tests the category picker and the two category photo services against a PhotoApiServer that
 * serves one sub-folder per category. TestHost sets the server and network state first. Each test
 * then either clicks the picker and reads the "categoryName" string set it saves, or saves that
 * set itself and draws cached pictures through a PhotoSourceConnection. The services read the same
 * preferences file, so what a test saves decides which category pictures they fetch. When nothing
 * can be fetched, only the names in DEFAULTS may come back.
 */
package dranovan.livewallpaper.photoslide.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import dranovan.livewallpaper.photoslide.R;
import dranovan.livewallpaper.photoslide.TestHost;
import dranovan.livewallpaper.photoslide.source.PhotoSourceConnection;
import dranovan.livewallpaper.photoslide.source.PhotoSourceService;
import dranovan.livewallpaper.photoslide.source.PickerConstants;
import dranovan.livewallpaper.photoslide.source.SourceOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubserver.PhotoApiServer;

/** CategorySource, CategoryPickService and CategoryPickService2 against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
	/**
	 * Cached file names that pictures of the "nature" category should produce; any other
	 * non-default name from that category fails assertPicturesOf.
	 */
	private static final Set<String> NATURE = new HashSet<String>(Arrays.asList("lake", "forest"));
	/**
	 * Names of the files the services give when no category picture arrives; assertPicturesOf
	 * subtracts them, so a run that mixes defaults and category pictures still passes.
	 */
	private static final Set<String> DEFAULTS = new HashSet<String>(Arrays.asList("de0", "de1", "de2", "de3"));

	/**
	 * The preferences file that the picker writes and both services read;
	 * categoryQueryFromTheSavedSet expects nothing saved here when a test begins.
	 */
	private SharedPreferences preferences() {
		return TestHost.app().getSharedPreferences(ImageUtils.CATEGORY_PREFS, Context.MODE_PRIVATE);
	}

	@Test
	public void pickerListsTicksAndReturnsTheService() throws Exception {
		TestHost.startServer();
		TestHost.connectNetwork();
		Activity activity = Robolectric.buildActivity(CategorySource.class).setup().get();
		ListView list = activity.findViewById(R.id.category_list);
		// The adapter is set only once the category list has come back from the server, so the
		// test idles until then. The server sorts its categories, so "city" is at position 0 and
		// "nature" at position 1.
		TestHost.idleUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Builds the row views so that performItemClick has something to click.
		shadowOf(list).populateItems();

		// Each click toggles one category in the saved set: nature goes in, then city is added,
		// and clicking nature again takes it out, leaving {city}.
		shadowOf(list).performItemClick(1);
		assertEquals(new HashSet<String>(Arrays.asList("nature")), preferences().getStringSet("categoryName", null));
		shadowOf(list).performItemClick(0);
		assertEquals(new HashSet<String>(Arrays.asList("nature", "city")), preferences().getStringSet("categoryName", null));
		shadowOf(list).performItemClick(1);
		assertEquals(new HashSet<String>(Arrays.asList("city")), preferences().getStringSet("categoryName", null));

		// OK does not return the categories; they stay in the preferences. The result only names
		// CategoryPickService as the chosen source.
		activity.findViewById(R.id.category_button_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(new ComponentName(activity, CategoryPickService.class),
				shadowOf(activity).getResultIntent().getParcelableExtra(PickerConstants.SERVICE_NAME));

		// Cancel is pressed without waiting for the list, so cancelling must not depend on the
		// categories having loaded.
		Activity cancelled = Robolectric.buildActivity(CategorySource.class).setup().get();
		cancelled.findViewById(R.id.category_button_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void pickerOfflineSaysSoAndCloses() {
		TestHost.disconnectNetwork();
		// Only create() is run. Idling the main looper is enough for the offline check to show its
		// toast and finish the activity.
		ActivityController<CategorySource> controller = Robolectric.buildActivity(CategorySource.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Network UnAvailable", ShadowToast.getTextOfLatestToast());
		assertTrue(controller.get().isFinishing());
	}

	/** Names of the cached files of the first photos that the bound service gives. */
	private Set<String> photos(Class<? extends PhotoSourceService> serviceClass, int count) throws Exception {
		// The connection is built with a null key, so the services choose pictures only from the
		// saved categories.
		TestHost.bindable(serviceClass);
		PhotoSourceConnection connection = new PhotoSourceConnection(TestHost.app(),
				new ComponentName(TestHost.app(), serviceClass), null, new SourceOptions(5, 1));
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < count; i++) {
			// Every picture must be a non-empty file sitting directly in MultiPicture on external
			// storage. Repeats collapse in the set, so six draws can give as few as one name.
			File file = new File(TestHost.onWorker(connection::nextPhoto).getUri().getPath());
			assertEquals(new File(Environment.getExternalStorageDirectory(), "MultiPicture"), file.getParentFile());
			assertTrue(file.getName(), file.length() > 0);
			names.add(file.getName());
			Thread.sleep(100);
		}
		// Closing here lets the next call to photos bind a fresh connection, even to the same
		// service.
		connection.close();
		return names;
	}

	private static Set<String> without(Set<String> names, Set<String> others) {
		// Works on a copy, so the caller's set and the shared DEFAULTS are left unchanged.
		Set<String> rest = new HashSet<String>(names);
		rest.removeAll(others);
		return rest;
	}

	/** Saves one category; the service's pictures are some of the expected ones, past the defaults. */
	private void assertPicturesOf(Class<? extends PhotoSourceService> serviceClass, String category,
			Set<String> expected) throws Exception {
		TestHost.startServer();
		TestHost.connectNetwork();
		// commit() writes synchronously, so the service sees the category before the first photo
		// is asked for.
		preferences().edit().putStringSet("categoryName", new HashSet<String>(Arrays.asList(category))).commit();
		// With six draws, {de0, lake, forest} leaves {lake, forest} and passes. Draws of defaults
		// only leave an empty set and fail the next assertion.
		Set<String> pictures = without(photos(serviceClass, 6), DEFAULTS);
		assertFalse(pictures.isEmpty());
		assertTrue(pictures.toString(), expected.containsAll(pictures));
	}

	@Test
	public void categoryPicturesOfTheSavedCategories() throws Exception {
		assertPicturesOf(CategoryPickService.class, "nature", NATURE);
	}

	@Test
	public void categoryPicturesThroughCategoryPicker() throws Exception {
		assertPicturesOf(CategoryPickService2.class, "city", new HashSet<String>(Arrays.asList("street", "tower")));
	}

	@Test
	public void defaultPicturesOfflineOrWhenTheServerDoesNotAnswer() throws Exception {
		// Both failure paths are checked: first no network at all, then a network whose server
		// never answers. Either way only default files may come back.
		TestHost.disconnectNetwork();
		assertTrue(DEFAULTS.containsAll(photos(CategoryPickService.class, 3)));
		TestHost.stopAnswering();
		TestHost.connectNetwork();
		assertTrue(DEFAULTS.containsAll(photos(CategoryPickService.class, 3)));
		assertTrue(DEFAULTS.containsAll(photos(CategoryPickService2.class, 3)));
	}

	@Test
	public void picturesSentWithoutALengthAndNoFileLeftByAFailedDownload() throws Exception {
		PhotoApiServer server = TestHost.startServer();
		// The server is taken from TestHost.startServer; the flag is reset in finally so a failure
		// here cannot leave later tests without Content-Length.
		server.sendsLength = false;
		try {
			assertPicturesOf(CategoryPickService2.class, "nature", NATURE);
		} finally {
			server.sendsLength = true;
		}
		// That URL names a picture the server does not have, so its download fails; the cache path
		// for it must not exist afterwards.
		assertFalse(ImageUtils.cacheImageFile("http://api.example/img/nature/none.png").exists());
	}

	@Test
	public void categoryQueryFromTheSavedSet() {
		// buildCategoryQuery and joinCategoryNames are checked side by side and must agree on
		// every saved set.
		CategoryImageSource source = new CategoryImageSource(Robolectric.setupService(CategoryPickService.class));
		CategoryPicker picker = new CategoryPicker(Robolectric.setupService(CategoryPickService2.class));
		assertEquals("all", source.buildCategoryQuery());
		assertEquals("all", picker.joinCategoryNames());
		preferences().edit().putStringSet("categoryName", new HashSet<String>()).commit();
		// The query is asked twice, and the check after the loop confirms that asking for it
		// neither fills nor removes the saved empty set.
		for (int i = 0; i < 2; i++) {
			assertEquals("all", source.buildCategoryQuery());
			assertEquals("all", picker.joinCategoryNames());
		}
		assertTrue(preferences().getStringSet("categoryName", null).isEmpty());
		preferences().edit().putStringSet("categoryName", new HashSet<String>(Arrays.asList("all"))).commit();
		assertEquals("all", source.buildCategoryQuery());
		assertEquals("all", picker.joinCategoryNames());
		preferences().edit().putStringSet("categoryName", new HashSet<String>(Arrays.asList("all", "city"))).commit();
		// "all" mixed with a real category is dropped: {all, city} gives "city".
		assertEquals("city", source.buildCategoryQuery());
		assertEquals("city", picker.joinCategoryNames());
		preferences().edit().putStringSet("categoryName", new HashSet<String>(Arrays.asList("nature", "city"))).commit();
		Set<String> both = new HashSet<String>(Arrays.asList("nature", "city"));
		// Two categories are joined by commas in the set's own order, so the result is compared as
		// a set after splitting.
		assertEquals(both, new HashSet<String>(Arrays.asList(source.buildCategoryQuery().split(","))));
		assertEquals(both, new HashSet<String>(Arrays.asList(picker.joinCategoryNames().split(","))));
	}
}
