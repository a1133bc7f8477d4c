package jlab.graphics;

import java.awt.geom.Rectangle2D;

/**
 * A rectangle
 */
public class DRectangle extends DComponent {
    /** creates a rectangle with its upper-left corner at (0, 0) */
    public DRectangle(double width, double height){
        this(0, 0, width, height);
    }
    /** creates a rectangle with its upper-left corner at (x, y) */
    public DRectangle(double x, double y, double width, double height){
        super(new Rectangle2D.Double(x, y, width, height));
    }
}
