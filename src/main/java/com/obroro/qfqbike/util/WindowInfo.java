/*
 * Immutable screen width and height in pixels, filled in by SystemInfo.getWindowInfo from the
 * display metrics.
 */
package com.obroro.qfqbike.util;

/**
 * 屏幕尺寸 (像素)
 */
public class WindowInfo {
    private final int width;
    private final int height;

    public WindowInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
