/*
 * Exercises LogUtil's LOG_SDK path end to end against the StandIn server. Lines are written off
 * the test thread into .qlog files under the log SDK's home directory. uploadLog sends them, and
 * the server's event log reports the result code. Every check therefore polls with waitFor. After
 * an accepted upload (resultcode=200), the sent lines are gone from the .qlog files. After a
 * refused upload (resultcode=253), the refused line is found in them again. In both cases no
 * UploadFiles folder is left behind.
 */
package com.tencent.txccm.base.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.log.internal.file.LogFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.StandIn;

/** LogUtil in LOG_SDK mode, as SdkEntry starts it: lines reach the log files, uploadLog sends them, a refusal drops. */
@RunWith(RobolectricTestRunner.class)
public class LogUtilLogSdkTest {

    @Test
    public void logLinesAreWrittenUploadedAndKeptWhenRefused() throws Exception {
        StandIn.start();
        // Lines are queued and written later, which is why the check below polls instead of
        // reading the files at once.
        LogUtil.enqueueWrite("LogTest", "plain write");
        File home = LogFileManager.getLogHomeDir();
        // beside it, a line of the app's own start: CCMApplication.onCreate logs once the log SDK runs
        waitFor(() -> logs(home).contains("D/TXCCM-BaseQrCode: setSm2Handler() called")
                && logs(home).contains("plain write"));

        LogUtil.uploadLog();
        waitFor(() -> StandIn.events().contains("resultcode=200"));
        String stored = line(StandIn.events(), "log upload stored");
        // The stored upload must carry the guid and TXCCM filter shown, a matching md5, a
        // device-properties entry, and the app's own start line. The whole line is used as the
        // failure message.
        assertTrue(stored, stored.contains("guid=0000000000000000") && stored.contains("filter=TXCCM")
                && stored.contains("md5ok=true") && stored.contains("deviceprops_")
                && stored.contains("TXCCM-BaseQrCode: setSm2Handler() called"));
        // An accepted upload removes what it sent from the .qlog files, so the start line is found
        // in none of them.
        assertFalse(logs(home).contains("setSm2Handler"));
        assertTrue(uploadFolders(home) == 0);

        // A plain GET on this server path makes it refuse uploads, as the resultcode=253 below
        // shows. The response is closed unread.
        new URL("http://localhost/standin/log/refuse").openStream().close();
        LogUtil.logError("LogTest", "second line");
        // Stored lines take the form level letter, slash, TXCCM- plus the tag, colon, message;
        // here E for logError.
        waitFor(() -> logs(home).contains("E/TXCCM-LogTest: second line"));
        LogUtil.uploadLog();
        waitFor(() -> StandIn.events().contains("resultcode=253"));
        assertTrue(line(StandIn.events(), "log upload refused").contains("TXCCM-LogTest: second line"));
        // the drop path moves the refused logs back into the log home
        assertTrue(logs(home).contains("E/TXCCM-LogTest: second line"));
        assertTrue(uploadFolders(home) == 0);
    }

    private static String logs(File home) throws Exception {
        StringBuilder text = new StringBuilder();
        // listFiles gives null when the home directory does not exist. The loop then throws a
        // NullPointerException, which waitFor passes on at once instead of retrying.
        for (File file : home.listFiles((dir, name) -> name.endsWith(".qlog"))) {
            text.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        return text.toString();
    }

    private static int uploadFolders(File home) {
        return home.listFiles((dir, name) -> name.startsWith("UploadFiles")).length;
    }

    /**
     * Gives "" when no event line starts with the prefix, so the contains checks fail with an
     * empty message.
     */
    private static String line(String events, String start) {
        for (String line : events.split("\n")) {
            if (line.startsWith(start)) return line;
        }
        return "";
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 200 times, 100 ms apart, which is about 20 seconds. The condition is then
        // evaluated once more, so the assertion reflects the final state.
        for (int i = 0; i < 200 && !condition.call(); i++) Thread.sleep(100);
        assertTrue("timed out", condition.call());
    }
}
