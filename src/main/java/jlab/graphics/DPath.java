package jlab.graphics;

import java.awt.geom.Path2D;

/**
 * A closed polygon
 */
public class DPath extends DComponent {
    /** creates the polygon through the x, y pairs of points, in window coordinates */
    public DPath(double... points){
        super(polygon(points));
    }
    private static Path2D polygon(double[] points){
        Path2D.Double path = new Path2D.Double();
        path.moveTo(points[0], points[1]);
        for(int i=2; i+1<points.length; i+=2){
            path.lineTo(points[i], points[i+1]);
        }
        path.closePath();
        return path;
    }
}
