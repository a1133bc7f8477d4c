package jlab.graphics;

import java.awt.Color;
import java.awt.geom.Line2D;

/**
 * A line segment
 */
public class DLine extends DComponent {
    /** creates the line from (x0, y0) to (x1, y1), in window coordinates */
    public DLine(double x0, double y0, double x1, double y1){
        super(new Line2D.Double(x0, y0, x1, y1));
    }
    /** a line has no inside: the colour goes to the line */
    public void setColor(Color line){
        setColor(null, line);
    }
}
