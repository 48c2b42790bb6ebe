package unnamed;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import java.io.*;
import com.soldevia.game.flare.AndroidLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScratchCloudVerify {
    @Test
    public void run() throws Exception {
        if (System.getProperty("log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        RuntimeEnvironment.getApplication().getSharedPreferences("flareconfig2", 0).edit().putBoolean("offline_mode", false).commit();
        StartApp.launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        StartApp.frames(30);
        System.out.println(StartApp.show());
        ShadowActivity.IntentForResult r = shadowOf(StartApp.launcher).getNextStartedActivityForResult();
        System.out.println("sign-in screen: " + r.intent + " code " + r.requestCode);
        shadowOf(StartApp.launcher).receiveResult(r.intent, Activity.RESULT_OK, r.intent);
        System.out.println("signed in " + StartApp.launcher.isSignedIn() + " as " + StartApp.launcher.getPlayerName() + " useLocalSave=" + GameConfig.useLocalSave);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(false); out.writeUTF("empyrean_campaign"); out.writeInt(0); out.writeInt(0); out.writeInt(0);
        out.writeUTF("Cloudhero"); out.writeUTF("male"); out.writeUTF("head"); out.writeUTF("images/avatar/hero.png"); out.writeInt(3); out.writeUTF("Town"); out.writeUTF("Warrior");
        if (System.getProperty("hand") != null) StartApp.launcher.onDataReceived(2, bytes.toByteArray());
        System.out.println("pending: " + StartApp.launcher.takePendingName());
        for (String t : System.getProperty("tap", "").split(",")) {
            if (t.isBlank()) continue;
            if (t.startsWith("2:")) {
                com.badlogic.gdx.scenes.scene2d.ui.Button first = StartApp.find(StartApp.stage().getRoot(), t.substring(2));
                first.setVisible(false);
                System.out.println("> tap 2nd " + t + " " + StartApp.tap(t.substring(2)));
                first.setVisible(true);
            } else if (t.equals("NULL2")) {
                StartApp.launcher.slotData[2] = null; System.out.println("> (scratch) slotData[2]=null");
            } else if (t.equals("BACK")) {
                StartApp.launcher.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                StartApp.launcher.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                System.out.println("> key back");
            } else if (t.startsWith("!")) {
                com.badlogic.gdx.scenes.scene2d.Actor top = StartApp.stage().getRoot().getChildren().peek();
                com.badlogic.gdx.scenes.scene2d.ui.Button b = StartApp.find(top, t.substring(1));
                com.badlogic.gdx.math.Vector2 p = b.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(b.getWidth() / 2, b.getHeight() / 2));
                StartApp.stage().stageToScreenCoordinates(p);
                long now = android.os.SystemClock.uptimeMillis();
                StartApp.launcher.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, p.x, p.y, 0));
                StartApp.launcher.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, p.x, p.y, 0));
                System.out.println("> tap dialog " + t);
            } else
            System.out.println("> tap " + t + " " + StartApp.tap(t.trim()));
            StartApp.frames(30);
            System.out.println(StartApp.show());
            System.out.println("slot2 cloud bytes: " + (StartApp.launcher.loadData(2) == null ? null : StartApp.launcher.loadData(2).length) + " dialog: " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
