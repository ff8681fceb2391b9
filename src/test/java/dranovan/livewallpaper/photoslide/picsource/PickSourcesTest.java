/*
 * Before each test, fills MediaStoreProvider with three pictures: a and b in bucket 100 "Camera",
 * and c in bucket 200 "Trips" in a sub-folder of Camera. Each test binds one pick service by
 * component name with its key (a bucket id, a folder path or a content URI) and draws photos
 * through a PhotoSourceConnection. The tests check that pictures repeat in turn and how each
 * source decides which pictures belong to it. The list pickers must show two entries and return
 * service, key and description; SingleSource must pass on what the system chooser gives back.
 */
package dranovan.livewallpaper.photoslide.picsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import dranovan.livewallpaper.photoslide.TestHost;
import dranovan.livewallpaper.photoslide.source.PhotoItem;
import dranovan.livewallpaper.photoslide.source.PhotoSourceConnection;
import dranovan.livewallpaper.photoslide.source.PhotoSourceService;
import dranovan.livewallpaper.photoslide.source.PickerConstants;
import dranovan.livewallpaper.photoslide.source.SourceOptions;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Albums, folders, watched folders and single pictures, with their pickers. */
@RunWith(RobolectricTestRunner.class)
public class PickSourcesTest {
	private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Uri a;
	private Uri b;
	private Uri c;

	@Before
	public void setUp() {
		// The provider is registered under the "media" authority, which is the authority of
		// MediaStore.Images URIs, so the inserts below and the services' queries reach its table.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// Only a has a non-zero orientation, so the orientation checks can tell it apart.
		a = insert("100", "Camera", "/sdcard/DCIM/Camera/a.jpg", 90);
		b = insert("100", "Camera", "/sdcard/DCIM/Camera/b.jpg", 0);
		c = insert("200", "Trips", "/sdcard/DCIM/Camera/Trips/c.jpg", 0);
	}

	private Uri insert(String bucket, String album, String path, int orientation) {
		ContentValues values = new ContentValues();
		values.put("bucket_id", bucket);
		values.put("bucket_display_name", album);
		values.put("_data", path);
		values.put("_display_name", new File(path).getName());
		values.put("orientation", orientation);
		// Gives each picture a datetaken value that depends only on its path.
		values.put("datetaken", path.hashCode());
		return TestHost.app().getContentResolver().insert(IMAGES, values);
	}

	private static PhotoSourceConnection bind(Class<? extends PhotoSourceService> service, String key) {
		TestHost.bindable(service);
		return new PhotoSourceConnection(TestHost.app(), new ComponentName(TestHost.app(), service), key,
				new SourceOptions(5, 1));
	}

	private static PhotoItem next(PhotoSourceConnection connection) throws Exception {
		return TestHost.onWorker(connection::nextPhoto);
	}

	private static String nextName(PhotoSourceConnection connection) throws Exception {
		return next(connection).getUri().getLastPathSegment();
	}

	@Test
	public void albumPicturesInTurnWithOrientation() throws Exception {
		PhotoSourceConnection album = bind(AlbumPickService.class, "100");
		PhotoItem first = next(album);
		assertEquals(a, first.getUri());
		assertEquals(90, first.getOrientation());
		assertEquals(b, next(album).getUri());
		// After b the album starts over at a. Bucket 300 holds no pictures, so its service gives
		// null.
		assertEquals(a, next(album).getUri());
		assertNull(next(bind(AlbumPickService.class, "300")));
	}

	@Test
	public void folderPicturesLeaveOutSubFolders() throws Exception {
		PhotoSourceConnection camera = bind(FolderPickService.class, "/sdcard/DCIM/Camera");
		// c's path also starts with this folder, but it lies in the Trips sub-folder, so after a
		// and b comes a again, never c.
		assertEquals(a, next(camera).getUri());
		assertEquals(b, next(camera).getUri());
		assertEquals(a, next(camera).getUri());
	}

	@Test
	public void watchedFolderFollowsFilesThatComeAndGo() throws Exception {
		folder.newFile("a.png");
		folder.newFile("notes.txt");
		folder.newFolder("sub");
		folder.newFile("sub/b.png");
		PhotoSourceConnection watched = bind(FolderDirectPickService.class, folder.getRoot().getPath());
		// On disk, notes.txt is skipped while sub/b.png is included, so unlike FolderPickService
		// this source reaches into sub-folders.
		assertEquals("a.png", nextName(watched));
		assertEquals("b.png", nextName(watched));
		assertEquals("a.png", nextName(watched));

		folder.newFile("sub/c.png");
		// The new file shows up only after the service notices it, so the test keeps drawing until
		// c.png comes.
		TestHost.idleUntil(() -> {
			try {
				return nextName(watched).equals("c.png");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertTrue(new File(folder.getRoot(), "a.png").delete());
		// Gives the service time to notice the deletion. After that, none of three draws may be
		// a.png.
		Thread.sleep(500);
		for (int i = 0; i < 3; i++) {
			assertTrue(!nextName(watched).equals("a.png"));
		}
	}

	@Test
	public void singlePictureReadAgainWhenItChanges() throws Exception {
		PhotoSourceConnection single = bind(SinglePickService.class, a.toString());
		assertEquals(90, next(single).getOrientation());
		ContentValues values = new ContentValues();
		values.put("orientation", 180);
		TestHost.app().getContentResolver().update(a, values, null, null);
		// Changing the row alone is not enough: the orientation already read is still given.
		assertEquals(90, next(single).getOrientation());
		// Only a change notification on a's URI makes the service read the row again, so 180 comes
		// through.
		TestHost.app().getContentResolver().notifyChange(a, null);
		PhotoItem changed = next(single);
		assertEquals(a, changed.getUri());
		assertEquals(180, changed.getOrientation());
	}

	private static Intent pick(Class<? extends ListActivity> picker, int position) {
		ListActivity activity = Robolectric.buildActivity(picker).setup().get();
		// Both list pickers show two entries: the two buckets in the album picker, and the two
		// folders of the inserted paths in the folder picker.
		assertEquals(2, activity.getListAdapter().getCount());
		shadowOf(activity.getListView()).populateItems();
		shadowOf(activity.getListView()).performItemClick(position);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void pickersReturnTheirSources() {
		// Position 1 of the album list is bucket 200; its display name, Trips, is returned as the
		// description.
		Intent album = pick(AlbumSource.class, 1);
		assertEquals(new ComponentName(TestHost.app(), AlbumPickService.class),
				album.getParcelableExtra(PickerConstants.SERVICE_NAME));
		assertEquals("200", album.getStringExtra(PickerConstants.KEY));
		assertEquals("Trips", album.getStringExtra(PickerConstants.DESCRIPTION));

		Intent folderResult = pick(FolderSource.class, 0);
		// The folder picker returns FolderDirectPickService, the watched-folder source, not
		// FolderPickService.
		assertEquals(new ComponentName(TestHost.app(), FolderDirectPickService.class),
				folderResult.getParcelableExtra(PickerConstants.SERVICE_NAME));
		assertEquals("/sdcard/DCIM/Camera", folderResult.getStringExtra(PickerConstants.KEY));
		assertEquals("Camera", folderResult.getStringExtra(PickerConstants.DESCRIPTION));

		Activity single = Robolectric.buildActivity(SingleSource.class).setup().get();
		ShadowActivity.IntentForResult chooser = shadowOf(single).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
		assertEquals("image/*", chooser.intent.getType());
		// c is returned from the chooser; the result carries c's URI as key and the file name
		// c.jpg as description.
		shadowOf(single).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(c));
		Intent result = shadowOf(single).getResultIntent();
		assertEquals(new ComponentName(TestHost.app(), SinglePickService.class),
				result.getParcelableExtra(PickerConstants.SERVICE_NAME));
		assertEquals(c.toString(), result.getStringExtra(PickerConstants.KEY));
		assertEquals("c.jpg", result.getStringExtra(PickerConstants.DESCRIPTION));
	}
}
