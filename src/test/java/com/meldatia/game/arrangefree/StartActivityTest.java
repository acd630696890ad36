/*
 * Runs the app from launch to the game screen through Launch and checks how a shared image reaches
 * ArrangeActivity. The image can come from a content URI, a file URI or a URL on a local HTTP
 * server; it does not become the photo when storage permission is denied or when the URL serves a
 * page. Tests that want the photo call grantStorage before sharing and then check photoPieces.
 */
package com.meldatia.game.arrangefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void launchShowsTitleThenOpensShuffledGame() {
        ArrangeActivity game = Launch.game();
        assertTrue(Launch.start.get().findViewById(R.id.imgTitle).isShown());
        // After the hand-over the title screen is finishing, though its title image was shown.
        assertTrue(Launch.start.get().isFinishing());
        assertFalse(game.isSolved());
        for (int row = 0; row < ArrangeActivity.SIZE; row++) {
            System.out.println("Board: " + Arrays.toString(Arrays.copyOfRange(game.board, row * 4, row * 4 + 4)));
        }
    }

    /**
     * Encodes a blank 64 by 64 RGB image as PNG bytes.
     */
    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Builds a share of one PNG in EXTRA_STREAM, as a gallery's send action would.
     */
    static Intent share(Uri uri) {
        return new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri);
    }

    /**
     * Granted beforehand so that StartActivity does not ask for the permission.
     */
    static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void sharedContentImageIsCopiedAndBecomesThePhoto() throws Exception {
        grantStorage();
        Uri uri = Uri.parse("content://gallery/photo.png");
        // Makes the content resolver return the PNG bytes when the app opens this URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png()));
        ArrangeActivity game = Launch.game(share(uri));
        // The content is copied to a file whose path, ending in extfile.jpg, reaches the game as
        // the SHARED_IMAGE extra.
        assertTrue(game.getIntent().getStringExtra("SHARED_IMAGE").endsWith("extfile.jpg"));
        assertNotNull(game.photoPieces);
        // The photo ends up in the app's private files directory.
        assertTrue(game.photoFile.getParentFile().equals(game.getFilesDir()));
    }

    @Test
    public void deniedStoragePermissionToastsAndOpensTheGame() {
        Uri uri = Uri.parse("content://gallery/photo.png");
        // Built without grantStorage, so StartActivity asks for storage permission.
        Launch.start = Robolectric.buildActivity(StartActivity.class, share(uri)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(Launch.start.get()).getNextStartedActivity().getAction());
        // Delivers the denial by hand, since nothing answers the permission request in the test.
        Launch.start.get().onRequestPermissionsResult(100,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission denied"));
        // Launch.start is already set, so follow picks up the game that StartActivity opens after
        // the denial.
        ArrangeActivity game = Launch.follow();
        assertNull(game.photoPieces);
    }

    @Test
    public void sharedFileImageBecomesThePhoto() throws Exception {
        grantStorage();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
        Files.write(file.toPath(), png());
        ArrangeActivity game = Launch.game(share(Uri.fromFile(file)));
        // A file URI is handed over as its plain path, without a copy.
        assertEquals(file.getPath(), game.getIntent().getStringExtra("SHARED_IMAGE"));
        assertNotNull(game.photoPieces);
    }

    @Test
    public void turningOrRecreatingKeepsOneSavedSharedPhoto() throws Exception {
        grantStorage();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
        Files.write(file.toPath(), png());
        ArrangeActivity game = Launch.game(share(Uri.fromFile(file)));
        // Slides a neighbour in the gap's row: column 0 takes the tile to the right, and any other
        // column takes the tile to the left. With SIZE 4, gap 8 slides 9 and gap 6 slides 5, and
        // moves becomes 1.
        game.slide(game.gapPosition % ArrangeActivity.SIZE == 0 ? game.gapPosition + 1 : game.gapPosition - 1);
        int[] board = game.board.clone();
        // Applies landscape through the controller; assertSame then shows the activity handled the
        // change itself rather than being recreated.
        RuntimeEnvironment.setQualifiers("+land");
        Launch.screen.configurationChange();
        assertSame(game, Launch.screen.get());
        assertArrayEquals(board, game.board);
        assertEquals(1, game.moves);
        assertNotNull(game.photoPieces);
        // Exactly one custom photo is saved for the share.
        assertEquals(1, game.getCustomPhotos().length);
        // Runs posted work so the banner gets added to the ad container.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BillingAdActivityTest.adContainer(game).getChildAt(0) instanceof AdView);

        // retryPurchase ends with the activity destroyed. The photo count staying 1 shows the
        // shared photo is not saved again.
        game.retryPurchase();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isDestroyed());
        assertEquals(1, game.getCustomPhotos().length);
    }

    @Test
    public void sharedUrlBecomesThePhotoOnlyWhenItServesAnImage() throws Exception {
        grantStorage();
        final byte[] png = png();
        final CountDownLatch pageAsked = new CountDownLatch(1);
        // Binds to loopback on port 0, so the system picks a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/photo.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        // Serves an HTML page with no body. The latch counts down after the response is sent,
        // which marks that the app fetched the URL.
        server.createContext("/page", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            pageAsked.countDown();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ArrangeActivity page = Launch.game(share(Uri.parse(base + "/page")));
            // Waits for the request, sleeps so the answer can be posted, then idles the looper to
            // run what was posted.
            assertTrue(pageAsked.await(5, TimeUnit.SECONDS));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(page.photoPieces);

            ArrangeActivity game = Launch.game(share(Uri.parse(base + "/photo.png")));
            // Polls up to 100 times at 50 ms, five seconds in all, for the downloaded image to
            // become the photo.
            for (int i = 0; i < 100 && game.photoPieces == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(game.photoPieces);
        } finally {
            // Stops at once, freeing the port even if an assertion failed.
            server.stop(0);
        }
    }
}
