package com.brilezo.gallegoFalcon.JD;

/**
 * Última posición de un dedo sobre la pizarra, en px.
 */
public class XYPoint {

    private final int x;
    private final int y;

    public XYPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
