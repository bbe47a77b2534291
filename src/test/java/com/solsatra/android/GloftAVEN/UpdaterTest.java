/*
 * Runs the AutoUpdate activity against a local HTTP server and checks the download dialog, the
 * saved file, the activity result and the Back confirmations. Each test starts the activity with a
 * URL through start, then polls with waitFor, which idles the main looper so the download's posted
 * UI updates run. The server holds /update.bin after 3000 bytes until the release latch opens.
 * That lets a test inspect the half-done state before letting it finish. The static flags of
 * DownloadState, DownloadManager, UpdateState and DownloadDialog carry over between tests, so
 * setUp resets them and tearDown stops any running download before the server goes down.
 */
package com.solsatra.android.GloftAVEN;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AutoUpdate;

@RunWith(Host.Runner.class)
public class UpdaterTest {
    /**
     * 5000 bytes whose values follow (byte)(i * 7), so a dropped or reordered chunk changes the
     * saved file and fails the byte comparison.
     */
    private static final byte[] BODY = new byte[5000];
    /**
     * Opened at most once, by a test or by tearDown; until then the /update.bin handler blocks
     * after its first 3000 bytes.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    static {
        for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) (i * 7);
    }

    @Before
    public void setUp() throws Exception {
        // These statics outlive each activity, so a value left by the previous test would change
        // what the dialog and download do here.
        DownloadState.phase = 0;
        DownloadState.dialogShowing = false;
        DownloadManager.finished = DownloadManager.failed = false;
        UpdateState.downloadActive = UpdateState.exitRequested = false;
        DownloadDialog.exitDialogShowing = DownloadDialog.backPressed = false;
        DownloadDialog.lastBackPressTime = 0L;
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool instead of the default dispatcher, so a handler blocked on the latch does
        // not hold up later requests.
        server.setExecutor(Executors.newCachedThreadPool());
        // /update.bin: 3000 bytes, then the rest once the test releases it; /cut: ends short; else 404.
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (!path.equals("/update.bin") && !path.equals("/cut")) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            // The header always promises 5000 bytes; /cut closes after 3000, so the client sees a
            // body that ends short.
            ex.sendResponseHeaders(200, BODY.length);
            OutputStream out = ex.getResponseBody();
            out.write(BODY, 0, 3000);
            out.flush();
            if (path.equals("/update.bin")) {
                try {
                    // Waits at most 20 seconds, so a test that never releases still lets the
                    // handler end.
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return;
                }
                out.write(BODY, 3000, BODY.length - 3000);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Releases a handler that may still be blocked, then asks the updater to exit and waits
        // until its download is no longer active, so no background thread touches the next test's
        // statics or the stopped server.
        release.countDown();
        UpdateState.exitRequested = true;
        waitFor(() -> !UpdateState.downloadActive);
        server.stop(0);
    }

    /**
     * Polls every 20 ms for up to 15 seconds; each round first runs the main looper's pending
     * messages, since the download reports progress by posting to it.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so the download and its dialog
     * are already started when this returns.
     */
    private static Activity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutoUpdate.class);
        return Robolectric.buildActivity(AutoUpdate.class, intent.setData(Uri.parse(url))).setup().get();
    }

    private static String text(DownloadDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Idles the looper after the key so the confirmation is shown before ShadowAlertDialog is
     * asked for the newest alert.
     */
    private static AlertDialog back(DownloadDialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog confirm, int which) {
        confirm.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void startedWithProgress(Activity activity, DownloadDialog dialog) {
        ProgressBar bar = dialog.findViewById(R.id.probar_downloading_dialog_progressbar);
        // 3000 of 5000 bytes is 60 percent. The size text shows 3000 bytes as 2 kB and later 5000
        // as 4 kB, matching a division by 1024 that drops the remainder. Phase 1 marks a download
        // still running.
        waitFor(() -> bar.getProgress() == 60);
        assertEquals("2 kB", text(dialog, R.id.tv_downloading_dialog_progresstext));
        assertEquals(activity.getString(R.string.MIDlet_Name), text(dialog, R.id.tv_downloading_title));
        assertEquals(1, DownloadState.phase);
    }

    @Test
    public void downloadsIntoTheAppFilesAndReportsTheEnd() throws Exception {
        Activity activity = start(base + "/update.bin");
        DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && DownloadState.dialogShowing);
        startedWithProgress(activity, dialog);
        File file = new File(activity.getFilesDir(), "update.bin");
        // Until the transfer ends the target name does not exist yet.
        assertFalse(file.exists());
        release.countDown();
        waitFor(() -> DownloadState.phase == 2);
        assertEquals("4 kB", text(dialog, R.id.tv_downloading_dialog_progresstext));
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.string_download_finish_dialog_successfull) + "\n" + file,
                text(dialog, R.id.tv_downloading_text));
        // After the end the file holds the full body, no .part file remains, and the activity
        // result is RESULT_OK with the file's URI as data.
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertFalse(new File(file.getPath() + ".part").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(file), shadowOf(activity).getResultIntent().getData());
        // cancel must clear the static showing flag as well as close the dialog.
        dialog.cancel();
        assertFalse(DownloadState.dialogShowing);
    }

    @Test
    public void failedDownloadsShowTheErrorAndLeaveNoFile() throws Exception {
        int refused;
        // Binding port 0 and closing the socket right away gives a port that very likely has no
        // listener, so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            refused = socket.getLocalPort();
        }
        // A 404 reply, a refused connection and a short body; each run ends in phase 2 with the
        // error text in the dialog.
        String[] urls = {base + "/missing.bin", "http://127.0.0.1:" + refused + "/gone.bin", base + "/cut"};
        for (String url : urls) {
            Activity activity = start(url);
            DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
            waitFor(() -> DownloadState.phase == 2);
            // Only the 404 case shows the general error string; the refused connection and the
            // short body show the I/O error string. The comparison is by reference, which holds
            // because url is taken from the same array.
            String expected = url == urls[0] ? activity.getString(R.string.string_error_exception)
                    : activity.getString(R.string.string_error_io_exception);
            assertEquals(url, expected, text(dialog, R.id.tv_downloading_text));
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            // A failed download leaves the files directory empty, with no partial file.
            assertEquals(0, activity.getFilesDir().list().length);
        }
    }

    @Test
    public void backAsksToCancelNoGoesOnAndDoneBackAsksToExit() {
        Activity activity = start(base + "/update.bin");
        DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
        startedWithProgress(activity, dialog);
        AlertDialog confirm = back(dialog);
        // The cancel confirmation puts Yes on the neutral button and No on the negative one.
        assertEquals(activity.getString(R.string.string_confirmation_cancel), shadowOf(confirm).getTitle());
        assertEquals(activity.getString(R.string.string_COMMAND_YES),
                confirm.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals(activity.getString(R.string.string_COMMAND_NO),
                confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // While the confirmation is open the download holds.
        release.countDown();
        // Keeps idling the looper for half a second after the release; phase still being 1 shows
        // the download does not go on while the confirmation is open.
        long holdEnd = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > holdEnd);
        assertEquals(1, DownloadState.phase);
        // No closes the confirmation and the held download runs to the end.
        click(confirm, DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> DownloadState.phase == 2);
        assertFalse(confirm.isShowing());
        assertTrue(new File(activity.getFilesDir(), "update.bin").exists());
        // Once the download is done, Back offers exit instead of cancel, and Yes finishes the
        // activity and closes the dialog.
        confirm = back(dialog);
        assertEquals(activity.getString(R.string.string_confirmation_exit), shadowOf(confirm).getTitle());
        click(confirm, DialogInterface.BUTTON_NEUTRAL);
        waitFor(activity::isFinishing);
        assertFalse(dialog.isShowing());
        // the next run asks again
        start(base + "/update.bin");
        waitFor(() -> DownloadState.phase == 2);
        // A second run in the same process must still show a confirmation on Back, so the exit
        // handled above leaves no flag that blocks it.
        assertTrue(back((DownloadDialog) ShadowDialog.getLatestDialog()).isShowing());
    }

    @Test
    public void yesDuringTheDownloadStopsItAndEndsTheUpdater() {
        Activity activity = start(base + "/update.bin");
        DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
        startedWithProgress(activity, dialog);
        click(back(dialog), DialogInterface.BUTTON_NEUTRAL);
        // Yes sets both flags at once, before the activity finishes.
        assertTrue(DownloadManager.finished && UpdateState.exitRequested);
        waitFor(activity::isFinishing);
        // Releasing the rest of the body afterwards checks that a stopped download does not go on
        // to write the file.
        release.countDown();
        waitFor(() -> !UpdateState.downloadActive);
        // One more round that only idles the looper, so UI work posted while the download ended
        // has run before the dialog is checked.
        waitFor(() -> true);
        assertFalse(dialog.isShowing());
        // Phase stays 1, because a cancelled download never reaches the end phase and no file is
        // written.
        assertEquals(1, DownloadState.phase);
        assertEquals(0, activity.getFilesDir().list().length);
    }
}
