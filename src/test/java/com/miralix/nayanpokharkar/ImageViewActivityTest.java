/*
 * Checks the full-screen image viewer. It loads an image into its TouchImageView from an HTTP URL
 * or a file path, and stays open and empty when loading fails. Pinch zoom is clamped between scale
 * 1 and 3, and drag panning is clamped to the image edges. The close button and three bitmap
 * transforms are checked too. Images are red PNGs built in memory and served by a local HttpServer
 * or written to the cache dir. Loading is asynchronous, so tests poll with waitFor, which idles
 * the main looper between checks so that posted results reach the view.
 */
package com.miralix.nayanpokharkar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;

import bitmap.CenterCropTransform;
import bitmap.CenterInsideTransform;
import bitmap.FitCenterTransform;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * NATIVE graphics mode makes Bitmap compress and decode produce real pixels and sizes, which the
 * size and pixel assertions rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewActivityTest {
    /**
     * Set only by serve(); tearDown stops it if a test started one.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Real PNG bytes of the given size, so a decoded drawable reports w and h as its intrinsic
     * size.
     */
    private static byte[] png(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String serve(byte[] body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same body with status 200, so any URL on this server serves it.
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png";
    }

    private static String file(byte[] body) throws Exception {
        // The file name is fixed, so each call overwrites the previous file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(body);
        }
        return f.getPath();
    }

    // As MainActivity's openImage starts it.
    private static ImageViewActivity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class).putExtra("imageUrl", url);
        // setup() runs create, start and resume, so loading has already begun when this returns.
        return Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
    }

    /**
     * Returns false after five seconds instead of failing, and callers assert on the result; the
     * sleep gives background loading time, and idle runs what it posted to the main thread.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    private static Drawable loaded(String url) throws Exception {
        ImageViewActivity activity = start(url);
        assertTrue(waitFor(() -> activity.imageView.getDrawable() != null));
        return activity.imageView.getDrawable();
    }

    @Test
    public void loadsImageFromHttpAndFile() throws Exception {
        Drawable d = loaded(serve(png(40, 20)));
        assertEquals(40, d.getIntrinsicWidth());
        assertEquals(20, d.getIntrinsicHeight());
        String path = file(png(30, 60));
        for (String url : new String[] {path, "file://" + path}) {
            d = loaded(url);
            assertEquals(30, d.getIntrinsicWidth());
            assertEquals(60, d.getIntrinsicHeight());
        }
    }

    @Test
    public void failedLoadLeavesViewEmpty() throws Exception {
        int port;
        // The port is freed again before use, so the first URL is refused; the second URL serves
        // bytes that are not an image.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        String[] urls = {"http://127.0.0.1:" + port + "/img.png", serve("not an image".getBytes())};
        for (int i = 0; i < urls.length; i++) {
            // Log entries pile up across the loop within one test, so the i-th failure waits for i
            // + 1 entries under that tag.
            int logs = i + 1;
            ImageViewActivity activity = start(urls[i]);
            assertTrue(waitFor(() -> ShadowLog.getLogsForTag("Glide").size() == logs));
            // One more idle, so anything posted after the log entry runs before the view is
            // checked for emptiness.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.imageView.getDrawable());
            assertFalse(activity.isFinishing());
        }
    }

    /**
     * Event clock, advanced 20 ms per event so that each event comes later than the one before.
     */
    private long time;

    // One event with a pointer at each (x, y) pair.
    private void touch(TouchImageView view, int action, float... xy) {
        // The pointer count is half the number of coordinates, and an odd trailing value is
        // ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        time += 20;
        // Every event shares downTime 0 and uses precision 1 with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void drag(TouchImageView view, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(view, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    private void pinch(TouchImageView view, float cx, float cy, float... halfSpans) {
        float h = halfSpans[0];
        touch(view, MotionEvent.ACTION_DOWN, cx - h, cy);
        // Pointer index 1, shifted into the action, marks the second finger going down.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - h, cy, cx + h, cy);
        // Each half span moves both fingers symmetrically about (cx, cy); h keeps the last span so
        // that the fingers lift where they stopped.
        for (float s : halfSpans) {
            touch(view, MotionEvent.ACTION_MOVE, cx - s, cy, cx + s, cy);
            h = s;
        }
        // The second finger lifts first, then the first finger ends the gesture.
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - h, cy, cx + h, cy);
        touch(view, MotionEvent.ACTION_UP, cx - h, cy);
    }

    /**
     * Copies the 3x3 image matrix into nine floats, indexed by the Matrix constants.
     */
    private static float[] values(TouchImageView view) {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        return v;
    }

    @Test
    public void pinchZoomsAndDragPans() throws Exception {
        // A 200 by 100 image is fitted to the view width: for a 400-wide view the scale is 2, the
        // image is 200 high, and the vertical offset is (h − 200) / 2.
        ImageViewActivity activity = start(file(png(200, 100)));
        TouchImageView view = activity.imageView;
        assertTrue(waitFor(() -> view.getDrawable() != null));
        float w = view.viewWidth, h = view.viewHeight, cx = w / 2, cy = h / 2;
        // Fitted and centred at scale 1.
        assertEquals(w, view.origWidth, 0.01);
        assertEquals(w / 2, view.origHeight, 0.01);
        float[] fit = values(view);
        assertEquals(w / 200, fit[Matrix.MSCALE_X], 1e-4);
        assertEquals((h - w / 2) / 2, fit[Matrix.MTRANS_Y], 0.01);
        // At scale 1 a drag does not move the image.
        drag(view, -40, -40);
        assertArrayEquals(fit, values(view), 1e-4f);

        // The finger span grows from 200 to 300, a ratio of 1.5, inside the accepted range of 1.2
        // to 3.
        pinch(view, cx, cy, 100, 120, 150);
        assertTrue(view.saveScale > 1.2f && view.saveScale < 3f);
        // The span grows tenfold here, which would pass 3, so the scale stops at exactly 3.
        pinch(view, cx, cy, 100, 200, 400, 1000);
        assertEquals(3f, view.saveScale, 0);
        float[] zoomed = values(view);
        assertEquals(3 * fit[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_X], 1e-4);

        // At scale 3 a drag shifts the translation by exactly the finger delta of −40.
        drag(view, -40, 0);
        assertEquals(zoomed[Matrix.MTRANS_X] - 40, values(view)[Matrix.MTRANS_X], 0.01);
        // Dragging far stops where the image's right edge meets the view's.
        drag(view, -5000, 0);
        // At scale 3 the image is 3w wide, so the leftmost allowed translation is w − 3w.
        assertEquals(w - 3 * w, values(view)[Matrix.MTRANS_X], 0.01);
        drag(view, 5000, 0);
        // Dragging right stops at 0, where the image's left edge meets the view's.
        assertEquals(0, values(view)[Matrix.MTRANS_X], 0.01);

        // The span shrinks from 800 to 180, which would fall below 1, so the scale stops at
        // exactly 1.
        pinch(view, cx, cy, 400, 300, 200, 100, 90);
        assertEquals(1f, view.saveScale, 0);
    }

    @Test
    public void closeButtonFinishes() {
        // An empty URL is enough, because only the button is under test.
        ImageViewActivity activity = start("");
        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void transformationsSizeAndKeep() {
        // Red | green | blue, 50 + 100 + 50 wide.
        Bitmap src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The source is green, with red and blue 50-pixel bands painted at the left and right
        // ends.
        src.eraseColor(Color.GREEN);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 50; x++) {
                src.setPixel(x, y, Color.RED);
                src.setPixel(150 + x, y, Color.BLUE);
            }
        }
        // Center crop scales 200 by 100 to a height of 100, at scale 1, and keeps the middle 100
        // columns, the green band, so both edges are green.
        Bitmap crop = new CenterCropTransform().transform(src, 100, 100);
        assertEquals(100, crop.getWidth());
        assertEquals(100, crop.getHeight());
        assertEquals(Color.GREEN, crop.getPixel(1, 50));
        assertEquals(Color.GREEN, crop.getPixel(98, 50));

        // Fit center scales by 0.5 to 100 by 50 and keeps all three bands, red at the left and
        // blue at the right.
        Bitmap fit = new FitCenterTransform().transform(src, 100, 100);
        assertEquals(100, fit.getWidth());
        assertEquals(50, fit.getHeight());
        assertEquals(Color.RED, fit.getPixel(2, 25));
        assertEquals(Color.BLUE, fit.getPixel(97, 25));
        // Fit center also scales up: a 400 by 400 target gives a width of 400.
        assertEquals(400, new FitCenterTransform().transform(src, 400, 400).getWidth());

        // Center inside shrinks to 100 by 50 like fit center, but hands back the same bitmap when
        // it already fits the 400 by 400 target.
        Bitmap inside = new CenterInsideTransform().transform(src, 100, 100);
        assertEquals(100, inside.getWidth());
        assertEquals(50, inside.getHeight());
        assertSame(src, new CenterInsideTransform().transform(src, 400, 400));
    }
}
