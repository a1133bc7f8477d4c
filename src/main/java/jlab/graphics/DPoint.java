package jlab.graphics;

import java.awt.Point;

/**
 * A point of the window's coordinate system
 */
public class DPoint {
    private double x;
    private double y;

    /** creates the point (0, 0) */
    public DPoint(){
        this(0, 0);
    }
    /** creates the point (x, y) */
    public DPoint(double x, double y){
        moveTo(x, y);
    }
    /** creates a copy of the given point */
    public DPoint(DPoint point){
        this(point.x, point.y);
    }
    /** creates a point from an AWT point */
    public DPoint(Point point){
        this(point.getX(), point.getY());
    }
    /** gets x rounded to the nearest int */
    public int getX(){
        return (int) Math.round(x);
    }
    /** gets y rounded to the nearest int */
    public int getY(){
        return (int) Math.round(y);
    }
    public double getX_d(){
        return x;
    }
    public double getY_d(){
        return y;
    }
    /** moves the point to (x, y) */
    public void moveTo(double x, double y){
        this.x = x;
        this.y = y;
    }
}
