/*
 * One difference spot, filled and scaled by DbAdapter.GetPoints; finded marks it found.
 */
package com.garbevan.finddifnature;

public class PointClass {
    public float pointX;
    public float pointY;
    public float radius;
    public boolean finded;
}
