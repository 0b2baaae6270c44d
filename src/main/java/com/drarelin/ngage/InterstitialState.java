/*
 * Holds drag and touch state plus an item array for an interstitial tied to one nGage instance;
 * the constructor runs the synchronized reset().
 */
package com.drarelin.ngage;

public final class InterstitialState {

    public InterstitialState(nGage game)
    {
        super();
        this.game = game;
        this.reset();
    }

    final synchronized void reset()
    {
        // Drag fields are cleared only when dragging and armed are both true, while pendingIndex
        // is set to -1 on every call.
        if(this.dragging && this.armed) {
        	this.dragging = false;
            this.downX = -1;
            this.downY = -1;
            this.armed = false;
        }
        this.pendingIndex = -1;
    }

    nGage game;
    public int pendingIndex;

    final int STATE_UNSET = Integer.MIN_VALUE;
    final int STATE_IDLE = 0;
    final int STATE_FIRST = 1;
    final int STATE_SECOND = 2;
    final int STATE_THIRD = 3;
    
    final int MODE_NONE = 0;
    final int MODE_SINGLE = 1;
    final int MODE_DOUBLE = 2;
    boolean dragging;
    boolean armed;
    int downX;
    int downY;
    int lastColumn;
    int lastRow;
    AdItem[] items;
}
