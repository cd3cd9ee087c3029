package org.dormerex.freemusic.freemusic;

import remix.myplayer.flashstudio.R;

/**
 * Resource tables that the widgets read.
 */
public final class Resources {

    private Resources() {}

    public static final class Styleable {

        private Styleable() {}

        /**
         * KnobView's attributes: index 0 the knob drawable, 1 the drawable that rotates over it.
         */
        public static final int[] knob = R.styleable.KnobView;
    }
}
