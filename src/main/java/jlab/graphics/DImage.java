package jlab.graphics;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A picture, placed by its upper-left corner, with its pixels and colours
 * 
 * A pixmap is int[x][y] of packed ARGB colours; a bitmap is int[channel][x][y]
 * with the channels A, R, G and B, each 0..255.
 */
public class DImage extends DComponent {
    private BufferedImage image;

    /** creates a picture of the given image */
    public DImage(BufferedImage image){
        super(new Rectangle2D.Double(0, 0, image.getWidth(), image.getHeight()));
        this.image = image;
    }
    /** creates a blank (transparent) picture */
    public DImage(int width, int height){
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }
    /** reads a picture from an image file */
    public DImage(String path){
        this(read(path));
    }
    private static BufferedImage read(String path){
        try {
            return ImageIO.read(new File(path));
        }
        catch(IOException e){
            throw new IllegalArgumentException(path, e);
        }
    }
    
    public int getWidth(){
        return image.getWidth();
    }
    public int getHeight(){
        return image.getHeight();
    }
    /** scales the picture in place by the given factors */
    public void scale(double sx, double sy){
        image = createSmoothScaledImage(image, sx, sy).image;
        setShape(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
    }
    /** creates a smoothly scaled copy of an image */
    public static DImage createSmoothScaledImage(Image source, double sx, double sy){
        int width = (int) Math.round(source.getWidth(null) * sx);
        int height = (int) Math.round(source.getHeight(null) * sy);
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();
        return new DImage(scaled);
    }
    public void drawOn(Graphics2D g){
        if (isVisible()){
            Rectangle2D bounds = getOutline().getBounds2D();
            g.drawImage(image, (int) Math.round(bounds.getX()), (int) Math.round(bounds.getY()), null);
        }
    }
    
    /** gets the pixels as int[x][y] of ARGB colours */
    public int[][] getPixmap(){
        int width = getWidth();
        int height = getHeight();
        int[] rows = image.getRGB(0, 0, width, height, null, 0, width);
        int[][] pixmap = new int[width][height];
        for(int x=0; x<width; x++){
            for(int y=0; y<height; y++){
                pixmap[x][y] = rows[y*width + x];
            }
        }
        return pixmap;
    }
    /** sets the pixels from int[x][y] of ARGB colours */
    public void setPixmap(int[][] pixmap){
        for(int x=0; x<pixmap.length; x++){
            for(int y=0; y<pixmap[x].length; y++){
                image.setRGB(x, y, pixmap[x][y]);
            }
        }
    }
    /** gets the channel planes A, R, G and B as int[channel][x][y] */
    public int[][][] getBitmap(){
        int[][] pixmap = getPixmap();
        return new int[][][] {
            getPixmapA(pixmap), getPixmapR(pixmap), getPixmapG(pixmap), getPixmapB(pixmap)
        };
    }
    /** sets the pixels from the channel planes A, R, G and B */
    public void setBitmap(int[][][] bitmap){
        setPixmap(setPixmapARGB(new int[bitmap[0].length][bitmap[0][0].length],
                                bitmap[0], bitmap[1], bitmap[2], bitmap[3]));
    }
    
    public static int getA(int argb){
        return (argb >> 24) & 0xFF;
    }
    public static int getR(int argb){
        return (argb >> 16) & 0xFF;
    }
    public static int getG(int argb){
        return (argb >> 8) & 0xFF;
    }
    public static int getB(int argb){
        return argb & 0xFF;
    }
    /** packs an opaque colour */
    public static int mixRGB(int r, int g, int b){
        return mixARGB(255, r, g, b);
    }
    /** packs a colour with alpha */
    public static int mixARGB(int a, int r, int g, int b){
        return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }
    /** replaces the alpha of a colour */
    public static int mixA(int argb, int a){
        return mixARGB(a, getR(argb), getG(argb), getB(argb));
    }
    /** replaces the red of a colour */
    public static int mixR(int argb, int r){
        return mixARGB(getA(argb), r, getG(argb), getB(argb));
    }
    /** replaces the green of a colour */
    public static int mixG(int argb, int g){
        return mixARGB(getA(argb), getR(argb), g, getB(argb));
    }
    /** replaces the blue of a colour */
    public static int mixB(int argb, int b){
        return mixARGB(getA(argb), getR(argb), getG(argb), b);
    }
    
    public static int[][] getPixmapA(int[][] pixmap){
        return getPixmapChannel(pixmap, 24);
    }
    public static int[][] getPixmapR(int[][] pixmap){
        return getPixmapChannel(pixmap, 16);
    }
    public static int[][] getPixmapG(int[][] pixmap){
        return getPixmapChannel(pixmap, 8);
    }
    public static int[][] getPixmapB(int[][] pixmap){
        return getPixmapChannel(pixmap, 0);
    }
    private static int[][] getPixmapChannel(int[][] pixmap, int shift){
        int[][] channel = new int[pixmap.length][pixmap[0].length];
        for(int x=0; x<pixmap.length; x++){
            for(int y=0; y<pixmap[x].length; y++){
                channel[x][y] = (pixmap[x][y] >> shift) & 0xFF;
            }
        }
        return channel;
    }
    /** returns a new pixmap in which each plane that is not null replaces its channel */
    public static int[][] setPixmapARGB(int[][] pixmap, int[][] a, int[][] r, int[][] g, int[][] b){
        int[][] mixed = new int[pixmap.length][pixmap[0].length];
        for(int x=0; x<pixmap.length; x++){
            for(int y=0; y<pixmap[x].length; y++){
                int c = pixmap[x][y];
                mixed[x][y] = mixARGB(a != null ? a[x][y] : getA(c),
                                      r != null ? r[x][y] : getR(c),
                                      g != null ? g[x][y] : getG(c),
                                      b != null ? b[x][y] : getB(c));
            }
        }
        return mixed;
    }
}
