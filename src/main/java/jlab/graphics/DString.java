package jlab.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;

/**
 * A line of text, placed by the left-down corner of its baseline
 * 
 * Its fill and line colours paint the text's box, its text colour the letters; while the text
 * colour was never set, the letters take the current colour of the Graphics2D it is drawn on.
 */
public class DString extends DComponent {
    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);
    private Shape letters;
    private Color textColor;
    private boolean textColorSet;

    /** creates the text in the default font of the given size */
    public DString(String text, double fontSize){
        this(text, font(fontSize));
    }
    private DString(String text, Font font){
        super(font.getStringBounds(text, CONTEXT));
        letters = font.createGlyphVector(CONTEXT, text).getOutline();
        setColor(null, null);
    }
    private static Font font(double fontSize){
        return new Font(Font.SANS_SERIF, Font.PLAIN, 1).deriveFont((float) fontSize);
    }
    /** moves the left-down corner of the text to (x, y) */
    public void moveTo(double x, double y){
        setPosition(x, y);
    }
    /** sets the colours of the box and of the text; null means none */
    public void setColor(Color fill, Color line, Color text){
        textColor = text;
        textColorSet = true;
        setColor(fill, line);
    }
    public void drawOn(Graphics2D g){
        super.drawOn(g);
        if (isVisible() && (textColor != null || !textColorSet)){
            Color color = g.getColor();
            g.setColor(textColorSet ? textColor : color);
            g.fill(toWindow(letters));
            g.setColor(color);
        }
    }
}
