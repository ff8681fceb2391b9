/*
 * Static helpers for the category photo source: connectivity checks, image downloads, and caching
 * images as JPEG files in a MultiPicture folder on external storage. A remote image is keyed by
 * the last URL segment up to its first dot. Bundled defaults are written as de0 to de4 on first
 * use, and later calls reuse those files. The class also holds the server address, the preference
 * file name and the message codes shared with the other classes, plus an MD5 helper over the
 * device's ANDROID_ID.
 */
package dranovan.livewallpaper.photoslide.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import dranovan.livewallpaper.photoslide.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageUtils {
    /**
     * Preference file shared by the picker activity and the service.
     */
    public static final String CATEGORY_PREFS = "dranovan.livewallpaper.photoslide.category";

    public static final String API_URL =
            "http://api.example/api/photo_slide.php?";
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String API_SECRET = "YOUR_API_SECRET";

    /**
     * Message code that ImageMessageHandler handles.
     */
    public static final int REQUEST_FETCH = 100;
    public static final int REQUEST_LOAD = 200;

    /**
     * Entry i is written to disk as file de followed by i.
     */
    private static final int DEFAULT_IMAGES[] = {R.drawable.default1, R.drawable.default2,
            R.drawable.default3, R.drawable.default4, R.drawable.default5};

    /**
     * Percent-decodes the address and returns the decoded bitmap, or null after any failure,
     * because every exception is caught and printed.
     */
    public static Bitmap downloadBitmap(String imageHttpAddress) {
        Bitmap imgBitmap = null;
        try {
            URL imageUrl = new URL(URLDecoder.decode(imageHttpAddress));
            URLConnection conn = imageUrl.openConnection();
            conn.connect();
            Log.d("URLconnection", "URLconnection" + (conn != null));
            int length = conn.getContentLength();
            // An answer sent without its length gives -1: the buffer then takes the default size
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), length > 0 ? length : 8192);
            imgBitmap = BitmapFactory.decodeStream(bis);
            Log.d("imgBitmap", "imgBitmap : " + (imgBitmap != null));

            bis.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgBitmap;
    }

    /**
     * Reuses MultiPicture/de followed by the index when that file exists, and otherwise writes it
     * from resources. The index must lie within DEFAULT_IMAGES, or the array lookup in
     * saveDefaultImage throws.
     */
    public static File getDefaultImageFile(Context context, int index) {
        File imageFile;
        String fileName = "de" + index;
        if (hasCachedFile(fileName)) {
            String path = Environment.getExternalStorageDirectory().toString() + "/MultiPicture";
            imageFile = new File(path, fileName);
        } else {
            imageFile = saveDefaultImage(context, index);
        }
        return imageFile;

    }

    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available; with no active network the
        // result is false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Writes the drawable as a JPEG at quality 20. When MultiPicture cannot be created, the file
     * goes to the storage root, where hasCachedFile never looks, so the next call writes it again.
     * The path is returned even when writing fails.
     */
    public static File saveDefaultImage(Context context, int index) {
        File imageFile;
        BitmapDrawable drawable =
                ((BitmapDrawable) context.getResources().getDrawable(DEFAULT_IMAGES[index]));
        Bitmap bitmap = drawable.getBitmap();
        String path = Environment.getExternalStorageDirectory().toString();
        File folder =
                new File((Environment.getExternalStorageDirectory()), "MultiPicture");
        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdirs();
        }
        if (success) {
            imageFile = new File(folder, "de" + index);

        } else {
            imageFile = new File(path, "de" + index);
        }
        OutputStream fOutputStream = null;
        try {
            fOutputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fOutputStream);
            fOutputStream.flush();
            fOutputStream.close();
        } catch (Exception e) {
            return imageFile;
        } finally {
            bitmap.recycle();
        }

        return imageFile;
    }

    /**
     * Maps a URL to a local file. If MultiPicture already holds a file named by fileNameOf, there
     * is no network access; otherwise the image is downloaded, decoded and written as a JPEG at
     * quality 80. For example, a URL ending in /img/sunset.large.jpg is cached as sunset. The
     * network access runs on the calling thread.
     */
    public static File cacheImageFile(String imageUrl) {
        String path = Environment.getExternalStorageDirectory().toString();
        File folder =
                new File((Environment.getExternalStorageDirectory()), "MultiPicture");
        File imageFile;
        String fileName = fileNameOf(imageUrl);
        if (hasCachedFile(fileName)) {
            imageFile = new File(folder, fileName);
        } else {
            Bitmap bitmap = null;
            try {
                URL url = new URL(URLDecoder.decode(imageUrl));
                URLConnection conn = url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                // An answer sent without its length gives -1: the buffer then takes the default size
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), length > 0 ? length : 8192);
                bitmap = BitmapFactory.decodeStream(bis);
                bis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean success = true;
            if (!folder.exists()) {
                success = folder.mkdirs();
            }
            if (success) {
                imageFile = new File(folder, fileName);

            } else {
                imageFile = new File(path, fileName);
            }
            OutputStream fOutputStream = null;
            try {
                fOutputStream = new FileOutputStream(imageFile);
                // A failed download leaves bitmap null, so compress throws here and the catch
                // below handles it.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOutputStream);
                fOutputStream.flush();
                fOutputStream.close();
            } catch (Exception e) {
                // Nothing whole was written: no file stays to be taken for a cached picture
                imageFile.delete();
                return imageFile;
            } finally {
                // The download may have failed and left no bitmap
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        return imageFile;
    }

    /**
     * Hex MD5 of the device's ANDROID_ID setting.
     */
    public static String getAndroidIdHash(Context context){
        return md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
    /**
     * Returns lowercase hex of the digest through BigInteger, or null when the MD5 algorithm is
     * unavailable. A digest that starts with zero bits gives fewer than 32 digits, because
     * BigInteger drops leading zeros.
     */
    public static String md5(String text) {
        MessageDigest messageHash = null;
        try {
            messageHash = MessageDigest.getInstance("MD5");
            messageHash.update(text.getBytes(), 0, text.length());
            return new BigInteger(1, messageHash.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when a file with this name exists in MultiPicture under external storage.
     */
    private static boolean hasCachedFile(String fileName) {
        boolean hasImage = true;
        String path = Environment.getExternalStorageDirectory().toString();
        File folder = new File(path, "MultiPicture");
        for (int i = 0; i < DEFAULT_IMAGES.length; i++) {
            File imageFile = new File(folder, fileName);
            if (!imageFile.exists()) {
                hasImage = false;
            }
        }
        return hasImage;
    }

    /**
     * Takes the text after the last slash and cuts it at its first dot. A final segment with no
     * dot makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
     */
    private static String fileNameOf(String imageUrl) {
        String imgPaths[] = imageUrl.split("/");
        String fileName = imgPaths[imgPaths.length - 1];
        return fileName.substring(0, fileName.indexOf("."));
    }
}
