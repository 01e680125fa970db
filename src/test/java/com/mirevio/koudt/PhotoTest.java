/*
 * Exercises the photo picker and the clip screen under Robolectric, with external storage reported
 * as mounted before every test. picker() inserts named images into the shadow MediaStore with
 * rising modification times, keeps each row's file path in album, and opens SelectPhotoActivity
 * with the given options once its grid has an adapter. Tests tap grid cells through the adapter,
 * feed camera or clip answers back with receiveResult, and check the result code and photopath
 * extras the picker or clipper returns. The static Constant.selectPath is cleared before the
 * multi-pick confirm because the picker also writes its selection there.
 */
package com.mirevio.koudt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.mirevio.koudt.activity.ClipPhotoActivity;
import com.mirevio.koudt.activity.SelectPhotoActivity;
import com.mirevio.koudt.config.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The photo picker and clipping a photo. */
public class PhotoTest extends AppTest {

    /**
     * File paths of the inserted images in insertion order, so album.get(i) is the i-th name
     * passed in; a second picker() call in the same test appends to it, and a call with no names
     * leaves it as it was.
     */
    private final List<String> album = new ArrayList<>();

    @Before
    public void storageMounted() {
        // Set before each test so that the picker and the camera path find storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The album in MediaStore (oldest first), and the picker opened on it. */
    private SelectPhotoActivity picker(Intent extras, String... names) {
        // The permissions are granted before the activity starts, so its storage and camera checks
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        for (int i = 0; i < names.length; i++) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, names[i]);
            row.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/");
            // DATE_MODIFIED grows with the index, making the last name the newest; the picker
            // lists newest first, so the cell order is the reverse of album.
            row.put(MediaStore.Images.Media.DATE_MODIFIED, 1000 + i);
            ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
            // insert returns the row's URI; querying that URI reads back the DATA path the
            // provider assigned, which is what the picker reports as photopath.
            try (Cursor c = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row), null, null, null, null)) {
                c.moveToFirst();
                album.add(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
            }
        }
        SelectPhotoActivity a = Robolectric.buildActivity(SelectPhotoActivity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), SelectPhotoActivity.class)).setup().get();
        GridView grid = a.findViewById(R.id.gird_photo_list);
        // The grid is filled only after the album has loaded, so cells can be tapped only once the
        // adapter is set.
        waitFor(() -> grid.getAdapter() != null);
        return a;
    }

    /** Taps the grid cell at this position (the picture, or the camera entry at 0). */
    private static void tap(Activity a, int position, int viewId) {
        GridView grid = a.findViewById(R.id.gird_photo_list);
        // getView builds a fresh cell for the position, and clicking the inner view fires the
        // listener the adapter put on it; the grid does not need to be laid out.
        grid.getAdapter().getView(position, null, grid).findViewById(viewId).performClick();
    }

    @Test
    public void pickerShowsAlbumAndCameraLimitsSelectionAndReturnsMany() throws Exception {
        // many=2 caps a multi-pick at two and isTakePhoto=1 puts the camera entry at cell 0; the
        // gif is left out, so the count is the camera cell plus three images.
        SelectPhotoActivity a = picker(new Intent().putExtra("many", 2).putExtra("isTakePhoto", 1), "a.jpg", "b.jpg", "x.gif", "c.png");
        GridView grid = a.findViewById(R.id.gird_photo_list);
        assertEquals(4, grid.getAdapter().getCount());
        // textView3 is the confirm control: visible in multi-pick mode here, and INVISIBLE in
        // single-pick mode.
        assertEquals(View.VISIBLE, a.findViewById(R.id.textView3).getVisibility());
        tap(a, 0, R.id.id_item_image2);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write to a URI from the app's FileProvider rather than to a plain
        // file path.
        assertEquals("com.mirevio.koudt.fileprovider", shot.getAuthority());
        // the camera app saves its picture there and answers OK: the picture goes on to clipping
        File file = new File(Environment.getExternalStorageDirectory(), shot.getPath().replaceFirst("/external/", ""));
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // After a camera answer of RESULT_OK the picker passes the new file to clipping by its
        // file path, not by its URI.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent clip = shadowOf(a).getNextStartedActivity();
        assertEquals(ClipPhotoActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(file.getPath(), clip.getStringExtra("photopath"));
        // Cells 1 and 3 are c.png and a.jpg, which fill the limit of two; the third tap, on cell
        // 2, is refused with the limit toast and adds nothing.
        tap(a, 1, R.id.id_item_image);
        tap(a, 3, R.id.id_item_image);
        tap(a, 2, R.id.id_item_image);
        assertEquals("最多上传2张", ShadowToast.getTextOfLatestToast());
        Constant.selectPath.clear();
        a.findViewById(R.id.textView3).performClick();
        // A multi-pick confirm returns 2000, while a single pick or a clip returns 5000.
        assertEquals(2000, shadowOf(a).getResultCode());
        // jpeg and png only, newest first: cell 1 is the newest picture, cell 3 the oldest
        assertEquals(Arrays.asList(album.get(3), album.get(0)), shadowOf(a).getResultIntent().getStringArrayListExtra("photopath"));
        // The static list holds the same two paths, in the order they were tapped.
        assertEquals(Arrays.asList(album.get(3), album.get(0)), Constant.selectPath);
        assertTrue(a.isFinishing());
    }

    @Test
    public void singlePickGoesToClippingOrStraightBack() {
        // Without many it is a single pick with the camera cell, so cell 2 is d.jpg, the older
        // image and album entry 0, and it goes to clipping.
        SelectPhotoActivity clip = picker(new Intent().putExtra("isTakePhoto", 1), "d.jpg", "e.jpg");
        assertEquals(View.INVISIBLE, clip.findViewById(R.id.textView3).getVisibility());
        tap(clip, 2, R.id.id_item_image);
        Intent next = shadowOf(clip).getNextStartedActivity();
        assertEquals(ClipPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(album.get(0), next.getStringExtra("photopath"));
        // The clipper's 5000 answer and its path become the picker's own result unchanged.
        shadowOf(clip).receiveResult(next, 5000, new Intent().putExtra("photopath", "/sd/clipped.jpg"));
        assertEquals(5000, shadowOf(clip).getResultCode());
        assertEquals("/sd/clipped.jpg", shadowOf(clip).getResultIntent().getStringExtra("photopath"));

        // isTakePhoto=0 drops the camera cell and isClipPhoto=0 skips clipping; no names are
        // added, so the grid shows the two images already inserted, and cell 0 is e.jpg, album
        // entry 1.
        SelectPhotoActivity plain = picker(new Intent().putExtra("isTakePhoto", 0).putExtra("isClipPhoto", 0));
        assertEquals(2, ((GridView) plain.findViewById(R.id.gird_photo_list)).getAdapter().getCount());
        tap(plain, 0, R.id.id_item_image);
        assertNull(shadowOf(plain).getNextStartedActivity());
        assertEquals(5000, shadowOf(plain).getResultCode());
        assertEquals(album.get(1), shadowOf(plain).getResultIntent().getStringExtra("photopath"));
        assertTrue(plain.isFinishing());
    }

    @Test
    public void clipCutsTheCentreSquareAndSavesJpeg() throws Exception {
        // 400x200: red, green in the middle 200x200, blue
        Bitmap src = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // Columns 0 to 99 are red, 100 to 299 green and 300 to 399 blue, so a centred square as
        // tall as the image (200x200) is entirely green.
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 200; y++) {
                src.setPixel(x, y, x < 100 ? Color.RED : x < 300 ? Color.GREEN : Color.BLUE);
            }
        }
        File photo = new File(Environment.getExternalStorageDirectory(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ClipPhotoActivity a = Robolectric.buildActivity(ClipPhotoActivity.class,
                new Intent().putExtra("photopath", photo.getPath())).setup().get();
        // The clip icon saves at once with no crop gesture, so the saved square is the crop
        // frame's starting place.
        a.findViewById(R.id.actionbar_clip_icon).performClick();
        assertEquals(5000, shadowOf(a).getResultCode());
        File saved = new File(shadowOf(a).getResultIntent().getStringExtra("photopath"));
        assertTrue(saved.getName().matches("JPEG_\\d{14}\\.jpg"));
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // 0xFFD8 is the JPEG start-of-image marker, which shows the clip is saved as JPEG even
        // though the source was PNG.
        assertEquals(0xFFD8, (bytes[0] & 255) << 8 | bytes[1] & 255);
        Bitmap clip = BitmapFactory.decodeFile(saved.getPath());
        int n = clip.getWidth();
        assertEquals(n, clip.getHeight());
        // A side close to 200 shows the crop spans almost the full height of the wide source.
        assertTrue(n >= 190 && n <= 200);
        // The samples sit near the left edge, the right edge and the bottom, six pixels in from
        // the border; any red or blue there would mean the square was shifted off centre, and the
        // loose thresholds allow for JPEG colour drift.
        for (int p : new int[]{clip.getPixel(5, 5), clip.getPixel(n - 6, n / 2), clip.getPixel(n / 2, n - 6)}) {
            assertTrue(Integer.toHexString(p), Color.green(p) > 200 && Color.red(p) < 60 && Color.blue(p) < 60);
        }
        // After saving, the clip screen finishes and returns the path with result 5000.
        assertTrue(a.isFinishing());
    }
}
