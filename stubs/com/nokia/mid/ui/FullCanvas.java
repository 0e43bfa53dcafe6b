package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone maker's UI extension, which no package registry serves: a plain
 * MIDP Canvas that turns full-screen mode on when it is built. The game calls nothing else
 * of it.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
