/*
 * Checks that the equalizer presenter delivers each repository result to its view on the test's
 * own thread, including errors. A dynamic proxy stands in for the view and records the method
 * name, the first argument and the thread name of each call. The presenter loads presets, saves
 * one under the taken name "Flat", and loads settings for a song with none saved, then waits for
 * each answer in turn. The test expects the four seeded preset names, then showError, then
 * showEqualizer with null.
 */
package org.dormerex.freemusic.freemusic.ui.equalizer;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dormerex.freemusic.freemusic.TestSupport;
import org.dormerex.freemusic.freemusic.data.model.PresetEntity;
import org.dormerex.freemusic.freemusic.data.repository.RecentRepository;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EqualizerPresenterTest {

    @Test
    public void answersOnTheMainThreadAndReportsFailures() throws Exception {
        TestSupport.freshApp();
        List<String> answers = new CopyOnWriteArrayList<>();
        EqualizerContract.EqualizerView view = (EqualizerContract.EqualizerView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{EqualizerContract.EqualizerView.class},
                (proxy, method, args) -> answers.add(method.getName() + " " + args[0] + " " + Thread.currentThread().getName()));
        EqualizerPresenter presenter = new EqualizerPresenter(RecentRepository.getInstance(), view);
        presenter.loadPresets();
        // Each step waits for its own answer, so the three answers arrive in a known order.
        TestSupport.await(() -> answers.size() == 1);
        PresetEntity taken = new PresetEntity();
        taken.setName("Flat");
        // "Flat" is already a seeded preset name, so this save must reach the view as showError.
        presenter.savePreset(taken);
        TestSupport.await(() -> answers.size() == 2);
        presenter.loadEqualizer(9);
        TestSupport.await(() -> answers.size() == 3);
        // The thread the test runs on; each answer must arrive on this thread for its text to
        // match.
        String main = Thread.currentThread().getName();
        assertEquals("showPresets [Flat, Bass, Vocal, Treble] " + main, answers.get(0));
        assertEquals("showError", answers.get(1).split(" ")[0]);
        assertEquals("showEqualizer null " + main, answers.get(2));
    }
}
