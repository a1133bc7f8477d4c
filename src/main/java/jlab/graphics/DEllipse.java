package jlab.graphics;

import java.awt.geom.Ellipse2D;

/**
 * An ellipse, placed by the upper-left corner of its bounds
 */
public class DEllipse extends DComponent {
    /** creates an ellipse with its bounds' upper-left corner at (0, 0) */
    public DEllipse(double width, double height){
        super(new Ellipse2D.Double(0, 0, width, height));
    }
}
