/*
 * Stand-in for the phone maker's UI extension (com.nokia.mid.ui.FullCanvas), which no registry
 * serves. Written from its callers only: a Canvas that takes the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
