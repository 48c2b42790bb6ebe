/*
 * Tests the downloader alarm receiver with Robolectric. With the real application, it starts
 * FlareDownloaderService, which stops itself once started. With a context whose package is not
 * installed, it logs a PackageManager.NameNotFoundException under the ExceptionReporter tag
 * instead of throwing, and starts no service.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.soldevia.game.flare.AlarmReceiverDownloader;
import com.soldevia.game.flare.FlareDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    @Test
    public void alarmStartsTheGamesDownloaderServiceWhichRefusesTheLicence() {
        Application app = RuntimeEnvironment.getApplication();
        new AlarmReceiverDownloader().onReceive(app, new Intent(app, AlarmReceiverDownloader.class));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FlareDownloaderService.class.getName(), started.getComponent().getClassName());
        // create followed by startCommand with flags 0 and start id 1 runs the service's start
        // path as the system would after startService.
        FlareDownloaderService service = Robolectric.buildService(FlareDownloaderService.class, started).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aPackageThatIsNotInstalledIsReportedAndNotRethrown() {
        Application app = RuntimeEnvironment.getApplication();
        // Only getPackageName is changed, so lookups of this context's own package fail while
        // everything else comes from the application.
        new AlarmReceiverDownloader().onReceive(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.not.installed";
            }
        }, new Intent());
        assertTrue(ShadowLog.getLogsForTag("ExceptionReporter").get(0).throwable instanceof PackageManager.NameNotFoundException);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
