/*
 * Exercises the photo-picking page of SelectMediaActivity under Robolectric against a fake media
 * store. The Photos provider serves the rows that photos() puts in its static list. While
 * holdCamera is set it stalls the Camera album's query, so a test can choose the order in which
 * album loads finish. Each test fills the store, builds the activity, then polls the main looper
 * with waitForCount or albums until the background loads reach the grid or the album popup. The
 * first test follows picks, numbering, an album switch and the text-picture round trip; the second
 * checks which load wins when the album changes mid-load or the page pauses.
 */
package com.rd.veuisdk.new_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rd.veuisdk.ExtPhotoActivity;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SelectMediaActivity;
import com.rd.veuisdk.model.MediaItem;
import com.rd.veuisdk.ui.NumItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectFragmentTest {
    /** The media store's photos: id, path, date taken, bucket id, bucket name. */
    public static class Photos extends ContentProvider {
        /**
         * Shared by every query and by both tests; photos() clears it before adding rows, so one
         * test's rows do not reach the next.
         */
        static final List<Object[]> ROWS = new ArrayList<>();
        /**
         * Volatile because the test thread and the helper thread in the second test write it while
         * query spins on it.
         */
        static volatile boolean holdCamera; // the Camera album's photos are slow to come

        /**
         * Returning true tells the platform the provider started.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's own projection, and addRow below always supplies six
            // values, so the page must ask for exactly six columns or MatrixCursor throws.
            MatrixCursor c = new MatrixCursor(projection);
            // A query whose first selection argument is the Camera bucket id "10" sleeps in 10 ms
            // steps until the hold is cleared; other queries pass at once, and null args are
            // checked first.
            while (holdCamera && args != null && args[0].equals("10")) {
                SystemClock.sleep(10);
            }
            for (Object[] r : ROWS) {
                // Only image URIs return rows; with no arguments every row matches, otherwise only
                // rows whose bucket id equals args[0], so args {"20"} yields the Shots photo
                // alone.
                if (uri.getPath().contains("images") && (args == null || args[0].equals(r[3]))) {
                    // The id is repeated as the sixth column, after id, path, date taken, bucket
                    // id and bucket name.
                    c.addRow(new Object[]{r[0], r[1], r[2], r[3], r[4], r[0]});
                }
            }
            return c;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Native graphics give bitmaps real pixels, which the badge comparison and the decoded picture
     * width below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsAlbumsTogglesPicksAndOpensTheTextPicture() throws Exception {
        // b is taken at 2000, after a at 1000, so the newest-first Camera listing puts b (id 2)
        // right after the text-picture cell.
        photos(2000L);
        // showCamera is static, so each test sets it; with it on, the first listing is the Camera
        // album led by the text-picture cell.
        SelectMediaActivity.showCamera = true;
        SelectMediaActivity host = Robolectric.buildActivity(SelectMediaActivity.class).setup().get();
        GridView grid = (GridView) host.findViewById(R.id.gridVideosSelector);
        waitForCount(grid, 3); // the text-picture cell, then the camera album newest first
        assertEquals(2, item(grid, 1).id);

        // Picking b first gives it the first number; its badge must draw exactly like a fresh
        // selected NumItemView laid out at the badge's size.
        click(grid, 1);
        NumItemView badge = (NumItemView) grid.getChildAt(1).findViewById(R.id.ivPhotoListSelected);
        NumItemView one = new NumItemView(host); // index 0 shows 1
        one.layout(0, 0, badge.getWidth(), badge.getHeight());
        one.setSelected(true);
        assertTrue(drawn(one).sameAs(drawn(badge)));
        // Picks are numbered in order, so a gets 2; unpicking b renumbers a to 1, hides b's badge
        // and sets the done count to 1.
        click(grid, 2);
        assertEquals(2, item(grid, 2).number);
        click(grid, 1);
        assertEquals(1, item(grid, 2).number);
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.ivPhotoListSelected).getVisibility());
        assertEquals(View.GONE, ((NumItemView) grid.getChildAt(1).findViewById(R.id.ivPhotoListSelected)).getVisibility());
        assertEquals(host.getString(R.string.kitscreen_done, 1), ((TextView) host.findViewById(R.id.kit_select_done)).getText());

        // the page's view is made again: it starts with no pick, and the host is told so
        Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.kit_select_page);
        // Detaching then attaching recreates the page's view, so the grid is looked up and waited
        // for again.
        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        grid = (GridView) host.findViewById(R.id.gridVideosSelector);
        waitForCount(grid, 3);
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.ivPhotoListSelected).getVisibility());
        assertEquals(host.getString(R.string.kitscreen_done, 0), ((TextView) host.findViewById(R.id.kit_select_done)).getText());

        AdapterView<?> albums = albums(host);
        int shots = 2;
        // The search starts at 2 and walks the popup's adapter until it meets "Shots"; the second
        // test uses 0 for all photos and 1 for the Camera album.
        while (!"Shots".equals(albums.getAdapter().getItem(shots))) {
            shots++;
        }
        albums.performItemClick(null, shots, shots);
        // Two cells now: the text-picture cell and c, the only Shots photo (id 3).
        waitForCount(grid, 2);
        assertEquals(3, item(grid, 1).id);
        assertEquals("Shots", ((TextView) host.findViewById(R.id.tvPhotoBuckname)).getText());

        // Position 0 is the text-picture cell; tapping it starts ExtPhotoActivity for a result
        // with request code 105.
        click(grid, 0);
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ExtPhotoActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(105, next.requestCode);
        ExtPhotoActivity ext = Robolectric.buildActivity(ExtPhotoActivity.class, next.intent).setup().get();
        ((EditText) ext.findViewById(R.id.kit_ext_text)).setText("Hello");
        ext.findViewById(R.id.kit_ext_done).performClick();
        Intent picture = shadowOf(ext).getResultIntent();
        // The two activities are built separately, so the editor's result is handed to the host,
        // which must finish with that picture's path first in EXTRA_MEDIA.
        shadowOf(host).receiveResult(next.intent, shadowOf(ext).getResultCode(), picture);
        String path = shadowOf(host).getResultIntent().getStringArrayListExtra(SelectMediaActivity.EXTRA_MEDIA).get(0);
        assertEquals(picture.getStringExtra(ExtPhotoActivity.EXTRA_PATH), path);
        assertEquals(720, android.graphics.BitmapFactory.decodeFile(path).getWidth());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertTrue(host.isFinishing());
    }

    @Test
    public void anAlbumPickedWhileALoadRunsShowsThatAlbumAlone() throws Exception {
        // Both Camera photos are taken at 1000; with showCamera off there is no text-picture cell,
        // so grid counts equal photo counts.
        photos(1000L);
        SelectMediaActivity.showCamera = false;
        // The page's first load, of the Camera album, stalls in query; picking all photos starts a
        // second load that must win although the stalled one ends later.
        Photos.holdCamera = true;
        SelectMediaActivity host = Robolectric.buildActivity(SelectMediaActivity.class).setup().get();
        GridView grid = (GridView) host.findViewById(R.id.gridVideosSelector);
        albums(host).performItemClick(null, 0, 0); // all photos, while the camera album loads
        Photos.holdCamera = false;
        // Three cells are every photo in the store, and the title still reads all photos, so the
        // late Camera result did not replace the listing.
        waitForCount(grid, 3);
        assertEquals(host.getString(R.string.allphoto), ((TextView) host.findViewById(R.id.tvPhotoBuckname)).getText());

        Photos.holdCamera = true;
        AdapterView<?> albums = albums(host);
        albums.performItemClick(null, 1, 1); // the camera albums, slow again
        albums = albums(host);
        // The hold is released after 300 ms from another thread while the main thread is already
        // picking Shots, so the stalled Camera load ends after that pick.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(300);
                Photos.holdCamera = false;
            }
        }).start();
        int shots = 2;
        while (!"Shots".equals(albums.getAdapter().getItem(shots))) {
            shots++;
        }
        albums.performItemClick(null, shots, shots);
        // Only c, id 3, may remain; the late Camera load must not bring back its two photos.
        waitForCount(grid, 1);
        assertEquals(3, item(grid, 0).id);

        // a load that a pause cuts short starts again when the page comes back
        Photos.holdCamera = true;
        // setup starts the first load, which stalls on the hold; the 300 ms sleep gives it time to
        // reach query before the page pauses and stops.
        ActivityController<SelectMediaActivity> again = Robolectric.buildActivity(SelectMediaActivity.class).setup();
        Thread.sleep(300);
        again.pause().stop();
        // The hold is lifted while the page is stopped, so the stalled query returns then; after
        // start and resume the page must show the two Camera photos.
        Photos.holdCamera = false;
        Thread.sleep(300);
        again.start().resume();
        waitForCount((GridView) again.get().findViewById(R.id.gridVideosSelector), 2);
    }

    /** Two camera photos, a at 1000 and b at bTaken, and one in the Shots album at 3000. */
    private static void photos(long bTaken) throws IOException {
        // Robolectric's external storage; each row's path points at a real PNG written by photo().
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // ROWS is static, so it is emptied before refilling; registering under
        // MediaStore.AUTHORITY routes the page's media-store queries to Photos.
        Photos.ROWS.clear();
        // Each row is id, path, date taken, bucket id and bucket name, the order query reads them
        // in.
        Photos.ROWS.add(new Object[]{1, photo(new File(dcim, "Camera/a.png")), 1000L, "10", "Camera"});
        Photos.ROWS.add(new Object[]{2, photo(new File(dcim, "Camera/b.png")), bTaken, "10", "Camera"});
        Photos.ROWS.add(new Object[]{3, photo(new File(pictures, "Shots/c.png")), 3000L, "20", "Shots"});
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
    }

    /** Opens the album list and returns it once shown. */
    private static AdapterView<?> albums(Activity host) throws InterruptedException {
        // The click opens the album popup, which is awaited for up to 100 rounds of 20 ms, idling
        // the main looper each round. Each call looks up the latest popup again, so tests reopen
        // the list after an album click instead of keeping the old view.
        host.findViewById(R.id.llPhotoBucket).performClick();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                return (AdapterView<?>) popup.getContentView().findViewById(R.id.lvBucket);
            }
        }
        throw new AssertionError("no album list");
    }

    private static String photo(File f) throws IOException {
        // Parents are made first, since FileOutputStream fails when the folder is missing.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    private static Bitmap drawn(View v) {
        // Draws at the view's current size, so v must already be laid out; a zero width or height
        // makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static MediaItem item(GridView grid, int position) {
        // Callers read photo cells only; in a listing with the text-picture cell the photos start
        // at position 1.
        return (MediaItem) grid.getAdapter().getItem(position);
    }

    private static void click(GridView grid, int position) {
        // The child index equals the adapter position only while the grid shows its first cell at
        // index 0, as these short listings do; idling afterwards runs what the click posted.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForCount(GridView grid, int count) throws InterruptedException {
        // Loads finish off the main thread, since setup returns while a query is stalled, so the
        // loop sleeps for real and idles the looper to deliver results, for at most 100 rounds of
        // 20 ms.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, grid.getAdapter().getCount());
        // A final idle lets the grid lay out cells for the new count before callers use
        // getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
