/*
 * Checks the first start. A device id is written to files/system before launch(). After launch,
 * the game's MainAct is MainAct.midemexMainAct and the engine is initialised once.
 * nativePlatformInit receives the app channel twice, the locale language, that id, "android", and
 * a '|'-joined line of country, language, 140, 1, device model and Android release.
 */
package gametest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Build;

import com.midemex.SLGGame.MainAct;
import com.solbelor.midemex.slggameglobal.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends GameTest {
    @Test
    public void firstPageLeadsToTheGameAndTheEngineStarts() throws Exception {
        File device = new File(RuntimeEnvironment.getApplication().getFilesDir(), "system");
        Files.write(device.toPath(), "device-7".getBytes());
        launch();
        assertSame(game, MainAct.midemexMainAct);
        assertEquals(1, engine("nativeOpenglInit").size());
        String channel = game.getString(R.string.app_channel);
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        assertEquals(List.of(List.of(channel, language, channel, "device-7", "android",
                        country + "|" + language + "|140|1|" + Build.MODEL + "|" + Build.VERSION.RELEASE)),
                engine("nativePlatformInit"));
    }
}
