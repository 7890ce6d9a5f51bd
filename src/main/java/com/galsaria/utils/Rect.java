/*
 * Mutable integer rectangle with an inUse flag. Both set methods mark it in use and clear debug,
 * while unset only clears the flag; neither set method touches sourceUID, myType or doubled.
 */
package com.galsaria.utils;

public class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int width;
    public int height;
    public boolean inUse;
    public int sourceUID;
    public int myType;
    public boolean debug;
    public boolean doubled = false;

    public final void unset() {
        this.inUse = false;
    }

    public final void set(int left, int top, int right, int bottom) {
        this.inUse = true;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // Width and height are derived, so set(10, 20, 26, 36) gives 16×16; set(Rect) copies them
        // from the source instead of recomputing them.
        this.width = this.right - this.left;
        this.height = this.bottom - this.top;
        this.debug = false;
    }

    public final void set(Rect rect) {
        this.inUse = true;
        this.left = rect.left;
        this.top = rect.top;
        this.right = rect.right;
        this.bottom = rect.bottom;
        this.width = rect.width;
        this.height = rect.height;
        this.debug = false;
    }



}
