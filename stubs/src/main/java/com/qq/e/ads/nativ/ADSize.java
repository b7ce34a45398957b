// Stand-in for the GDT ads SDK: the size of a native express ad.
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private int width;
    private int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
