package org.dormerex.freemusic.freemusic.ui.equalizer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import org.dormerex.freemusic.freemusic.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import remix.myplayer.flashstudio.R;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        TestSupport.describeEqualizer();
    }

    @Test
    public void opens() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EqualizerActivity.class).putExtra("song_id", 7);
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class, intent).setup().get();
        TestSupport.await(() -> activity.mSpinnerEqualizer.getAdapter().getCount() > 0);
        assertEquals("Equalizer", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }
}
