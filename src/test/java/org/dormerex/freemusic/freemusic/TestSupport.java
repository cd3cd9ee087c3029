package org.dormerex.freemusic.freemusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.Equalizer;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.dormerex.freemusic.freemusic.data.database.DatabaseHolder;
import org.dormerex.freemusic.freemusic.player.FreeMusicPlayer;

/** Shared steps of the tests: a fresh player and database, the device's equalizer, waiting. */
public final class TestSupport {

    /** Band centres (mHz) of the described device, one per band. */
    public static final int[] BANDS = {60000, 230000, 910000, 3600000, 14000000};

    private TestSupport() {}

    /** A new database and player for each test: both are statics that outlive a test. */
    public static void freshApp() throws Exception {
        // Background work that the last test left running ends on that test's database.
        Thread.sleep(200);
        Field database = DatabaseHolder.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(null, null);
        Field instance = FreeMusicPlayer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            FreeMusicPlayer.getInstance().release();
        }
    }

    /** Describes the player's equalizer as a device would: five bands, levels -1500..1500 mB. */
    public static Equalizer describeEqualizer() {
        Equalizer effect = FreeMusicPlayer.getInstance().getEqualizer().getEqualizer();
        for (short band = 0; band < BANDS.length; band++) {
            effect.setParameter(new int[]{Equalizer.PARAM_GET_BAND, BANDS[band]}, new short[]{band});
        }
        effect.setParameter(new int[]{Equalizer.PARAM_LEVEL_RANGE}, new short[]{-1500, 1500});
        return effect;
    }

    /** Runs the main looper, while background work goes on, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Lets pending background work finish and the main looper answer it. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }
}
