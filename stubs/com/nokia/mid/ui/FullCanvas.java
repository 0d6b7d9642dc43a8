package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's full-screen canvas, which no registry serves: a MIDP 2.0 Canvas
 * put in full-screen mode, with the two soft key codes the game compares against.
 */
public abstract class FullCanvas extends Canvas {
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;

    /**
     * Commands stay allowed in this stub, unlike Nokia's FullCanvas, whose addCommand throws
     * IllegalStateException.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
