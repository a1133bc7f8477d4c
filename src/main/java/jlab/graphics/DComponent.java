package jlab.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Base class of the pictures that are drawn into a DWindow or added to it
 * 
 * A DComponent is not an AWT Component: it is an outline, given in its own coordinates,
 * moved to a position of the window. It is filled and outlined with its colours;
 * a component whose colours were never set draws its line in the current colour of the
 * Graphics2D it is drawn on, which in a DWindow is the foreground.
 * 
 * Override the on... methods to handle the mouse events that the window passes on.
 */
public class DComponent {
    private Shape shape;
    private double x;
    private double y;
    private Color fillColor;
    private Color lineColor;
    private boolean colorsSet;
    private boolean visible = true;
    private boolean clickEnabled = true;
    private DWindow ownerWindow;

    /** creates a component of the given outline, placed where the outline lies */
    protected DComponent(Shape shape){
        this.shape = shape;
    }
    /** replaces the outline; the position is kept */
    protected void setShape(Shape shape){
        this.shape = shape;
        repaintOwner();
    }
    /** gets the outline in window coordinates */
    Shape getOutline(){
        return toWindow(shape);
    }
    /** moves a shape given in the component's coordinates to the component's position */
    protected Shape toWindow(Shape local){
        return AffineTransform.getTranslateInstance(x, y).createTransformedShape(local);
    }
    /** moves the origin of the component's coordinates to (x, y) */
    protected void setPosition(double x, double y){
        this.x = x;
        this.y = y;
        repaintOwner();
    }
    /** moves the upper-left corner to (x, y) */
    public void moveTo(double x, double y){
        Rectangle2D bounds = shape.getBounds2D();
        setPosition(x - bounds.getX(), y - bounds.getY());
    }
    /** moves the center to the given point */
    public void setCenter(DPoint center){
        Rectangle2D bounds = getOutline().getBounds2D();
        setPosition(x + center.getX_d() - bounds.getCenterX(), 
                    y + center.getY_d() - bounds.getCenterY());
    }
    /** gets the center of the bounds */
    public DPoint getCenter(){
        Rectangle2D bounds = getOutline().getBounds2D();
        return new DPoint(bounds.getCenterX(), bounds.getCenterY());
    }
    /** gets the bounding rectangle in window coordinates */
    public DRectangle getBounds(){
        Rectangle2D bounds = getOutline().getBounds2D();
        return new DRectangle(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }
    /** true if the point lies inside the outline */
    public boolean contains(Point2D point){
        return getOutline().contains(point);
    }
    /** true if the point lies inside the outline */
    public boolean contains(DPoint point){
        return contains(new Point2D.Double(point.getX_d(), point.getY_d()));
    }
    /** paints the component, nothing while it is not visible */
    public void drawOn(Graphics2D g){
        if (!visible) return;
        Shape outline = getOutline();
        Color color = g.getColor();
        if (fillColor != null){
            g.setColor(fillColor);
            g.fill(outline);
        }
        if (lineColor != null){
            g.setColor(lineColor);
            g.draw(outline);
        }
        else if (!colorsSet) g.draw(outline);
        g.setColor(color);
    }
    /** sets the fill colour, without a line; null means none */
    public void setColor(Color fill){
        setColor(fill, null);
    }
    /** sets the fill and line colours; null means none */
    public void setColor(Color fill, Color line){
        fillColor = fill;
        lineColor = line;
        colorsSet = true;
        repaintOwner();
    }
    public boolean isVisible(){
        return visible;
    }
    public void setVisible(boolean visible){
        this.visible = visible;
        repaintOwner();
    }
    /** true if the window passes mouse events to this component */
    public boolean isClickEnabled(){
        return clickEnabled;
    }
    public void setClickEnabled(boolean clickEnabled){
        this.clickEnabled = clickEnabled;
    }
    /** sets the window this component was added to */
    public void setOwnerWindow(DWindow ownerWindow){
        this.ownerWindow = ownerWindow;
    }
    private void repaintOwner(){
        if (ownerWindow != null && ownerWindow.isAutoRepaint()) ownerWindow.repaint();
    }

    protected void onMouseClicked(DPoint position) {}
    protected void onMousePressed(DPoint position) {}
    protected void onMouseReleased(DPoint position) {}
    protected void onMouseDragged(DPoint position) {}
    /** called on every tick of the window's global timer */
    protected void onGlobalTimerTicked(long count) {}
}
