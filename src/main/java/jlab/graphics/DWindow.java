package jlab.graphics;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;

/**
 * Basic window graphics class
 * 
 * Every DWindow provides a graphical window container  in the heart of which is a Timer system for animated graphics and GUI events such as key press and mouse click.
 * 
 * It is not directly usable. To begin, first: Create a class that inherits from graphics.DWindow. 
 * 
 * In your class, override the method begin() to start the user code. 
 * 
 * Animations can also be created with the timer. 
 * 
 * You can also create callback methods to handle any user events, such as mouse click and key presses. 
 * 
 */

public class DWindow extends Applet implements  
			MouseListener,
			MouseMotionListener,
			KeyListener
			{
    
    private static final int PAINT_MODE = 0;
    private static final int XOR_MODE = 1;
    
    public static final int CLOSED_OPTION = -1;
    
    public static final int LEFT_CLICK = 1; 
    
    public static final int MIDDLE_CLICK = 2; 
    
    public static final int RIGHT_CLICK = 3; 
    
    private int button; 

    /**
     * Do nothing when the default close (X) button is clicked.
     */

    public static final int DO_NOTHING_ON_CLOSE = 0;

    /**
     * Automatically hide the window when the user clicks the
     * default close (X) button.
     */

    public static final int HIDE_ON_CLOSE = 1;

    /**
     * Automatically run this window's dispose method when the
     * user clicks the close button.
     */

    public static final int DISPOSE_ON_CLOSE = 2;

    /**
     * Automatically run System.exit (Java intrinsic terminator method)
     * when the user clicks the default close button on a frame.
     */   
    public static final int EXIT_ON_CLOSE = 3;

    private static int defaultCloseOperation = EXIT_ON_CLOSE;

    protected Thread thisThread;
    private ArrayList components = new ArrayList();
    private Map positions = new HashMap();
    private Container container;
    private String title;
    private Timer timer;
    private Timer globalTimer;
    private Color background;
    private Color foreground;
 
    private int drawMode; // PAINT_MODE or XOR_MODE
    private Shape clip;
    private Shape backgroundClip;
    private boolean autoRepaint = true;
    private DPoint mouse = new DPoint();
    private Image buffer;
    private Image volatileBuffer;
    private Graphics2D bufferGraphics;
    private boolean mouseDown;
    private boolean keyDown;
    private KeyEvent keyEvent;
    private WaitSignal mousePressWait;
    private WaitSignal mouseReleaseWait;
    private WaitSignal keyPressWait;
    private WaitSignal keyReleaseWait;
    private WaitSignal buttonWait;
    private int width;
    private int height;
    private boolean highQualityEnabled = true;
    private boolean antialiasing = true;
    private boolean application = true;
    private WindowAdapter windowListener;
    private boolean repaintDuringSleep = true;
    private long globalTicks;
    private long ticks;
    private static boolean eventListenersEnabled = false;
    private DButton pushedButton;
    private Image fadeImage = null;

    /**
     * These colours are computed through DImage when the class loads, so they are not compile-time
     * constants and cannot be used as switch case labels. Some names share a value; for example,
     * AQUA and CYAN are the same.
     */
    public static final int ALICEBLUE = mixRGB(240.0, 248.0, 255.0);
    public static final int ANTIQUEWHITE = mixRGB(250.0, 235.0, 215.0);
    public static final int AQUA = mixRGB(0.0, 255.0, 255.0);
    public static final int AQUAMARINE = mixRGB(127.0, 255.0, 212.0);
    public static final int AZURE = mixRGB(240.0, 255.0, 255.0);
    public static final int BEIGE = mixRGB(245.0, 245.0, 220.0);
    public static final int BISQUE = mixRGB(255.0, 228.0, 196.0);
    public static final int BLACK = mixRGB(0.0, 0.0, 0.0);
    public static final int BLANCHEDALMOND = mixRGB(255.0, 255.0, 205.0);
    public static final int BLUE = mixRGB(0.0, 0.0, 255.0);
    public static final int BLUEVIOLET = mixRGB(138.0, 43.0, 226.0);
    public static final int BROWN = mixRGB(165.0, 42.0, 42.0);
    public static final int BURLYWOOD = mixRGB(222.0, 184.0, 135.0);
    public static final int CADETBLUE = mixRGB(95.0, 158.0, 160.0);
    public static final int CHARTREUSE = mixRGB(127.0, 255.0, 0.0);
    public static final int CHOCOLATE = mixRGB(210.0, 105.0, 30.0);
    public static final int CORAL = mixRGB(255.0, 127.0, 80.0);
    public static final int CORNFLOWERBLUE = mixRGB(100.0, 149.0, 237.0);
    public static final int CORNSILK = mixRGB(255.0, 248.0, 220.0);
    public static final int CRIMSON = mixRGB(220.0, 20.0, 60.0);
    public static final int CYAN = mixRGB(0.0, 255.0, 255.0);
    public static final int DARKBLUE = mixRGB(0.0, 0.0, 139.0);
    public static final int DARKCYAN = mixRGB(0.0, 139.0, 139.0);
    public static final int DARKGOLDENROD = mixRGB(184.0, 134.0, 11.0);
    public static final int DARKGRAY = mixRGB(169.0, 169.0, 169.0);
    public static final int DARKGREEN = mixRGB(0.0, 100.0, 0.0);
    public static final int DARKKHAKI = mixRGB(189.0, 183.0, 107.0);
    public static final int DARKMAGENTA = mixRGB(139.0, 0.0, 139.0);
    public static final int DARKOLIVEGREEN = mixRGB(85.0, 107.0, 47.0);
    public static final int DARKORANGE = mixRGB(255.0, 140.0, 0.0);
    public static final int DARKORCHID = mixRGB(153.0, 50.0, 204.0);
    public static final int DARKRED = mixRGB(139.0, 0.0, 0.0);
    public static final int DARKSALMON = mixRGB(233.0, 150.0, 122.0);
    public static final int DARKSEAGREEN = mixRGB(143.0, 188.0, 143.0);
    public static final int DARKSLATEBLUE = mixRGB(72.0, 61.0, 139.0);
    public static final int DARKSLATEGRAY = mixRGB(47.0, 79.0, 79.0);
    public static final int DARKTURQUOISE = mixRGB(0.0, 206.0, 209.0);
    public static final int DARKVIOLET = mixRGB(148.0, 0.0, 211.0);
    public static final int DEEPPINK = mixRGB(255.0, 20.0, 147.0);
    public static final int DEEPSKYBLUE = mixRGB(0.0, 191.0, 255.0);
    public static final int DIMGRAY = mixRGB(105.0, 105.0, 105.0);
    public static final int DODGERBLUE = mixRGB(30.0, 144.0, 255.0);
    public static final int FIREBRICK = mixRGB(178.0, 34.0, 34.0);
    public static final int FLORALWHITE = mixRGB(255.0, 250.0, 240.0);
    public static final int FORESTGREEN = mixRGB(34.0, 139.0, 34.0);
    public static final int FUCHSIA = mixRGB(255.0, 0.0, 255.0);
    public static final int GAINSBORO = mixRGB(220.0, 220.0, 220.0);
    public static final int GHOSTWHITE = mixRGB(248.0, 248.0, 255.0);
    public static final int GOLD = mixRGB(255.0, 215.0, 0.0);
    public static final int GOLDENROD = mixRGB(218.0, 165.0, 32.0);
    public static final int GRAY = mixRGB(128.0, 128.0, 128.0);
    public static final int GREEN = mixRGB(0.0, 255.0, 0.0);
    public static final int GREENYELLOW = mixRGB(173.0, 255.0, 47.0);
    public static final int HONEYDEW = mixRGB(240.0, 255.0, 240.0);
    public static final int HOTPINK = mixRGB(255.0, 105.0, 180.0);
    public static final int INDIANRED = mixRGB(205.0, 92.0, 92.0);
    public static final int INDIGO = mixRGB(75.0, 0.0, 130.0);
    public static final int IVORY = mixRGB(255.0, 240.0, 240.0);
    public static final int KHAKI = mixRGB(240.0, 230.0, 140.0);
    public static final int LAVENDER = mixRGB(230.0, 230.0, 250.0);
    public static final int LAVENDERBLUSH = mixRGB(255.0, 240.0, 245.0);
    public static final int LAWNGREEN = mixRGB(124.0, 252.0, 0.0);
    public static final int LEMONCHIFFON = mixRGB(255.0, 250.0, 205.0);
    public static final int LIGHTBLUE = mixRGB(173.0, 216.0, 230.0);
    public static final int LIGHTCORAL = mixRGB(240.0, 128.0, 128.0);
    public static final int LIGHTCYAN = mixRGB(224.0, 255.0, 255.0);
    public static final int LIGHTGOLDENRODYELLOW = mixRGB(250.0, 250.0, 210.0);
    public static final int LIGHTGREEN = mixRGB(144.0, 238.0, 144.0);
    public static final int LIGHTGREY = mixRGB(211.0, 211.0, 211.0);
    public static final int LIGHTPINK = mixRGB(255.0, 182.0, 193.0);
    public static final int LIGHTSALMON = mixRGB(255.0, 160.0, 122.0);
    public static final int LIGHTSEAGREEN = mixRGB(32.0, 178.0, 170.0);
    public static final int LIGHTSKYBLUE = mixRGB(135.0, 206.0, 250.0);
    public static final int LIGHTSLATEGRAY = mixRGB(119.0, 136.0, 153.0);
    public static final int LIGHTSTEELBLUE = mixRGB(176.0, 196.0, 222.0);
    public static final int LIGHTYELLOW = mixRGB(255.0, 255.0, 224.0);
    public static final int LIME = mixRGB(0.0, 128.0, 0.0);
    public static final int LIMEGREEN = mixRGB(50.0, 205.0, 50.0);
    public static final int LINEN = mixRGB(250.0, 240.0, 230.0);
    public static final int MAGENTA = mixRGB(255.0, 0.0, 255.0);
    public static final int MAROON = mixRGB(128.0, 0.0, 0.0);
    public static final int MEDIUMAQUAMARINE = mixRGB(102.0, 205.0, 170.0);
    public static final int MEDIUMBLUE = mixRGB(0.0, 0.0, 205.0);
    public static final int MEDIUMORCHID = mixRGB(186.0, 85.0, 211.0);
    public static final int MEDIUMPURPLE = mixRGB(147.0, 112.0, 219.0);
    public static final int MEDIUMSEAGREEN = mixRGB(60.0, 179.0, 113.0);
    public static final int MEDIUMSLATEBLUE = mixRGB(123.0, 104.0, 238.0);
    public static final int MEDIUMSPRINGGREEN = mixRGB(0.0, 250.0, 154.0);
    public static final int MEDIUMTURQUOISE = mixRGB(72.0, 209.0, 204.0);
    public static final int MEDIUMVIOLETRED = mixRGB(199.0, 21.0, 133.0);
    public static final int MIDNIGHTBLUE = mixRGB(25.0, 25.0, 112.0);
    public static final int MINTCREAM = mixRGB(245.0, 255.0, 250.0);
    public static final int MISTYROSE = mixRGB(255.0, 228.0, 225.0);
    public static final int MOCASSIN = mixRGB(255.0, 228.0, 181.0);
    public static final int NAVAJOWHITE = mixRGB(255.0, 222.0, 173.0);
    public static final int NAVY = mixRGB(0.0, 0.0, 128.0);
    public static final int OLDLACE = mixRGB(253.0, 245.0, 230.0);
    public static final int OLIVE = mixRGB(128.0, 128.0, 0.0);
    public static final int OLIVEDRAB = mixRGB(107.0, 142.0, 35.0);
    public static final int ORANGE = mixRGB(255.0, 165.0, 0.0);
    public static final int ORANGERED = mixRGB(255.0, 69.0, 0.0);
    public static final int ORCHID = mixRGB(218.0, 112.0, 214.0);
    public static final int PALEGOLDENROD = mixRGB(238.0, 232.0, 170.0);
    public static final int PALEGREEN = mixRGB(152.0, 251.0, 152.0);
    public static final int PALETURQUOISE = mixRGB(175.0, 238.0, 238.0);
    public static final int PALEVIOLETRED = mixRGB(219.0, 112.0, 147.0);
    public static final int PAPAYAWHIP = mixRGB(255.0, 239.0, 213.0);
    public static final int PEACHPUFF = mixRGB(255.0, 218.0, 185.0);
    public static final int PERU = mixRGB(205.0, 133.0, 63.0);
    public static final int PINK = mixRGB(255.0, 192.0, 203.0);
    public static final int PLUM = mixRGB(221.0, 160.0, 221.0);
    public static final int POWDERBLUE = mixRGB(176.0, 224.0, 230.0);
    public static final int PURPLE = mixRGB(128.0, 0.0, 128.0);
    public static final int RED = mixRGB(255.0, 0.0, 0.0);
    public static final int ROSYBROWN = mixRGB(188.0, 143.0, 143.0);
    public static final int ROYALBLUE = mixRGB(65.0, 105.0, 225.0);
    public static final int SADDLEBROWN = mixRGB(139.0, 69.0, 19.0);
    public static final int SALMON = mixRGB(250.0, 128.0, 114.0);
    public static final int SANDYBROWN = mixRGB(244.0, 164.0, 96.0);
    public static final int SEAGREEN = mixRGB(46.0, 139.0, 87.0);
    public static final int SEASHELL = mixRGB(255.0, 245.0, 238.0);
    public static final int SIENNA = mixRGB(160.0, 82.0, 45.0);
    public static final int SILVER = mixRGB(192.0, 192.0, 192.0);
    public static final int SKYBLUE = mixRGB(135.0, 206.0, 235.0);
    public static final int SLATEBLUE = mixRGB(106.0, 90.0, 205.0);
    public static final int SLATEGRAY = mixRGB(112.0, 128.0, 144.0);
    public static final int SNOW = mixRGB(255.0, 250.0, 250.0);
    public static final int SPRINGGREEN = mixRGB(0.0, 255.0, 127.0);
    public static final int STEELBLUE = mixRGB(70.0, 138.0, 180.0);
    public static final int TAN = mixRGB(210.0, 180.0, 140.0);
    public static final int TEAL = mixRGB(0.0, 128.0, 128.0);
    public static final int THISTLE = mixRGB(216.0, 191.0, 216.0);
    public static final int TOMATO = mixRGB(253.0, 99.0, 71.0);
    public static final int TURQUOISE = mixRGB(64.0, 224.0, 208.0);
    public static final int VIOLET = mixRGB(238.0, 130.0, 238.0);
    public static final int WHEAT = mixRGB(245.0, 222.0, 179.0);
    public static final int WHITE = mixRGB(255.0, 255.0, 255.0);
    public static final int WHITESMOKE = mixRGB(245.0, 245.0, 245.0);
    public static final int YELLOW = mixRGB(255.0, 255.0, 0.0);
    public static final int YELLOWGREEN = mixRGB(154.0, 205.0, 50.0);
    
    
    /**
     * Creates empty graphical window. The title will be set by class name.
     */
    public DWindow(){
        // Only this constructor checks for an applet. Every other constructor always builds a
        // frame.
        try{
            // Constructing a SecurityManager is refused with a SecurityException when a
            // restrictive security manager is already installed, as in an applet sandbox. That
            // refusal is what marks this object as an applet.
            new SecurityManager();
            createWindow(200, 200, defaultTitle());
        }
        catch (java.lang.SecurityException e){
            // No frame is made here. init() later uses the applet itself as the container.
            application = false;
        }
    }
    /**
     * This is the simple class name; for example, a.b.Ball gives "Ball".
     */
    private String defaultTitle(){
        String baseName = getClass().getName();
        return baseName.substring(baseName.lastIndexOf('.') + 1);
    }
    
    /**
     * Creates a graphical window with given size.
     * The title will be set by class name.
     * @param width 
     * @param height 
     */
    public DWindow(double width, double height){
        createWindow(width, height, defaultTitle());
    }
    
    /**
     * Creates a (graphical) window with the given title and size.
     * @param width
     * @param height
     * @param title
     */
    public DWindow(double width, double height, String title){
        createWindow(width, height, title);
    }
    
    /*
     * Creates empty (graphical) window of size 200x200 with the given title.
     * @param title 
     */
    public DWindow(String title){
        createWindow(200, 200, title);
    }
    private String lastChars(String s, int n){
        return s.substring(s.length() - n); 
    }
    
    /**
     * Construct a window from a DImage.
     * The window title is set by class name.
     * A size of the window equals to a size of image.
     * @param image 
     */
    public DWindow(DImage image){
         createWindow(image.getWidth(), 
                      image.getHeight(), 
                      defaultTitle());
         setBackground(image);
     }
    
     /**
      * Construct a window from a DImage, having given window size.
      * The window title is set by class name.
      * A background image will be streched / shrinked to fit window paramters.
      * @param image
      * @param width
      * @param height
      */
     public DWindow(DImage image, double width, double height){
    	 // The factors take the image to the requested size; for example, 400x300 to 200x150 gives
    	 // 0.5 and 0.5. The window then takes the scaled image's size.
    	 image.scale(width/image.getWidth(), height/image.getHeight());
         createWindow(image.getWidth(), 
                      image.getHeight(), 
                      defaultTitle());
         setBackground(image);
     }
     
     /**
      * Creates framed window with given size and coordinates and title.
      * @param x 
      * @param y 
      * @param width 
      * @param height  
      * @param title 
      */
     public DWindow(double x,
    			  double y,
    			  double width,
    			  double height,
    			  String title){
         createFrame(x, y, width, height, title);
         
     }
     
     public DWindow(double x,
   			  double y,
   			  double width,
			  double height,
			  String title,
			  boolean alwaysOnTop){
        createFrame(x, y, width, height, title);
        setAlwaysOnTop(alwaysOnTop);
    }
     
     // positions the window from the JLab* system properties, or at the upper right corner of the screen
     private void createWindow(double width, double height, String title){
         try{
             double top, left, rightW;
             top  = readProperty("JLabT");
             left = readProperty("JLabL");
             rightW = readProperty("JLabW");
             readProperty("JLabH");
             // The window's right edge is placed at JLabL + JLabW. For example, JLabL=100,
             // JLabW=800 and width 200 give x=700. JLabH is parsed but its value is not used. If
             // any of the four properties is missing or not a number, parsing throws and the catch
             // below places the window instead.
             double x = left+rightW-width;
             createFrame(x, top, width, height, title);
         }
         catch(Exception e){
             // In the fallback, the right edge sits at the screen width and the top at 0.
             createFrame(Toolkit.
                         getDefaultToolkit().
                         getScreenSize().
                         getWidth()-width,
                         0,
                         width, 
                         height, 
                         title);
         }
     }
     private double readProperty(String key){
         return Double.parseDouble(System.getProperty(key));
     }

     
     
     // creates the frame holding this window at the given location and size
    private void createFrame(double x,
    						 double y,
    						 double width,
    						 double height,
    						 String title){
    	this.title = title;
        application = true;
        container = new Frame(title);
        setCloseOperation(defaultCloseOperation);
        container.add(this, BorderLayout.CENTER);
        foreground = Color.BLACK;
        background = Color.WHITE;
        setLayout(new WindowLayout());
        // The component is not displayable yet, and Component.createImage may return null for a
        // component that is not displayable. The overriding setSize, which builds the buffers,
        // therefore has to wait until after pack(). super.setSize only records the size that
        // WindowLayout reports as preferred.
        super.setSize((int) Math.round(width), (int) Math.round(height));
        // The frame is placed before pack() as well, so that its peer is created in place: a move
        // right after pack() can be undone by the window system's late report of the first spot.
        setFrameLocation(x, y);
        ((Frame) container).pack();
        // This runs after pack() so that the insets used for the offset belong to the realized
        // frame.
        setFrameLocation(x, y);
        // The window is now displayable, so this call builds the drawing buffers and packs the
        // frame again.
        setSize((int) Math.round(width), (int) Math.round(height));
        container.setVisible(true);
        // The colours are applied after the buffers exist, so they reach the buffer graphics and
        // clear it to white.
        setForeground(Color.BLACK);
        setBackground(Color.WHITE);
        paintMode();
        requestFocusInWindow();
        setEventListenersEnabled(true);
        setAlwaysOnTop(true);
    }
    private void setFrameLocation(double x, double y){
        Insets ins = container.getInsets();
        // x is shifted left by both horizontal insets and never goes below 0, while y is used
        // unchanged. For example, x=500 with 8-pixel side insets gives 484.
        int left = Math.max(0, (int) Math.round(x) - ins.left - ins.right);
        int top  = (int) Math.round(y);
        container.setLocation(left, top);
    }
    /**
     * Gets the frame, if exists.
     * @return
     */
    public Frame getFrame(){
        // This is only valid for application windows. In an applet, the container is the applet
        // itself rather than a Frame, and before init() it is null.
        return (Frame) container;
    }
    
    /**
     * Releases all of the native screen resources used by this Window, its subcomponents, and all of its owned children. That is, the resources for these Components will be destroyed, any memory they consume will be returned to the OS, and they will be marked as undisplayable.
     */
    public void dispose(){
        // In an applet, container is the applet, so the Frame cast fails there.
        if (container != null){
            ((Frame) container).dispose();
        }   
    }
    
    /**
     * Sets always on top.
     * @param b
     */
    public void setAlwaysOnTop(boolean b){
        // Throws IllegalStateException for an applet, which has no frame.
        if (application && (container != null))
            ((Frame) container).setAlwaysOnTop(b);
        else 
            throw new IllegalStateException("frame is not present");
    }
    
    /**
     * Sets the operation performed when the frame is closed.
     * @param operation
     */
    public void setCloseOperation(int operation){
        if (application && (container != null)){
            if (operation != DO_NOTHING_ON_CLOSE &&
                operation != HIDE_ON_CLOSE &&
                operation != DISPOSE_ON_CLOSE &&
                operation != EXIT_ON_CLOSE){
                throw 
                    new IllegalArgumentException("invalid operation");               
            }     
            // Only one close listener is kept: the previous one is removed before the new one is
            // added.
            if (windowListener != null){        
                ((Frame) container).removeWindowListener(windowListener);
            }
            windowListener = new WindowAdapter(){
                    
                    public void windowClosing(WindowEvent e){
                        
                        // operation is captured from the enclosing call, so each listener keeps
                        // the value it was created with.
                        switch (operation){
                           
                        case DO_NOTHING_ON_CLOSE:
                            break;
                        case HIDE_ON_CLOSE:
                            container.setVisible(false);
                            break;
                        case DISPOSE_ON_CLOSE:
                            container.setVisible(false);
                            ((Frame) container).dispose();
                            // stop() and destroy() run the onStopped and onDestroyed hooks before
                            // the window goes away.
                            stop();
                            destroy();
                            break;
                        case EXIT_ON_CLOSE:
                            stop();
                            destroy();
                            // This ends the whole JVM, including every other open DWindow.
                            System.exit(0);
                            break;
                        }
                    }
                };
            ((Frame) container).addWindowListener(windowListener);
        }
        else
            throw new IllegalStateException("frame is not present");
    }
    
    /** 
     * Sets the close operation used by windows created afterwards: one of
     * DO_NOTHING_ON_CLOSE, HIDE_ON_CLOSE, DISPOSE_ON_CLOSE or EXIT_ON_CLOSE (the default).
     * Any other value throws an IllegalArgumentException.
     * @param operation
     */
    
    public static void setDefaultCloseOperation(int operation){
        if (operation != DO_NOTHING_ON_CLOSE &&
            operation != HIDE_ON_CLOSE &&
            operation != DISPOSE_ON_CLOSE &&
            operation != EXIT_ON_CLOSE){
            throw 
                new IllegalArgumentException("invalid operation");               
        }
        defaultCloseOperation = operation;
    }
    
    
    /** must not be called directly; override begin() for graphics initiation */
    public final void init(){
        // Only applets are set up here. An application window already has its Frame container from
        // createFrame.
        if (container == null){
            if (!application){
                container = this;
                setLayout(new WindowLayout());
                setSize(getWidth(), getHeight());
                setForeground(Color.BLACK);
                setBackground(Color.WHITE);
                paintMode();
                requestFocusInWindow();
            }
        }
        onInitialized();
    }
    /** must not be called directly; override onDestroyed() for actions at final destruction time */
    public final void destroy(){
        clear();
        onDestroyed();
    }
    /** must not be called directly; override begin() for graphics initiation */
    public final void start(){
        onStarted();
        Timer beginTimer = new Timer();
        // begin() runs on this Timer's thread 300 ms after start(), not on the AWT event thread.
        // User code in begin() can therefore block in the waitFor... methods while events are
        // still delivered. The cancelled Timer's thread ends when begin() returns.
        beginTimer.schedule(
            new TimerTask(){
                public void run(){
                    beginTimer.cancel();
                    beginAfterStart();
                }
            }, 300);
    }
    private void beginAfterStart(){
        begin();
    }
    /** must not be called directly; override onStopped for specifying actions at the time of ...(pauses) */
    public final void stop(){
        thisThread = null;
        onStopped();
    }
    /**
     * Gets check: is this an application or applet
     * @return
     */
    public final boolean isApplication(){
        return application;
    }
    
    public final DPoint getCenter(){
        Rectangle2D bounds = getBounds();
        return new DPoint(bounds.getWidth()/2, bounds.getHeight()/2);
    }
    
    public final DRectangle getBounds2D(){
        return new DRectangle(getWidth(), getHeight());
    }
    
    
    /** gets the current foreground color */
    public final Color getForeground(){
        return foreground;
    }
    /** gets the current background color */
    public final Color getBackground(){
        return background;
    }
    /** sets the foreground color */
    public final void setForeground(int color){
        setForeground(int2Color(color));
    }
    /** sets the background color */
    public final void setBackground(int color){
        setBackground(int2Color(color));
    }
    /** sets the foreground color */
    public final void setForeground(Color color){
        foreground = color;
        // Once a peer exists, the colour goes to the buffer's Graphics2D. Before that, only the
        // AWT property is set.
        if (isDisplayable()) graphics().setColor(color);
        else super.setForeground(color);
    }
    /** sets the foreground color with alpha value */
    public final void setForeground(Color color, int alpha){
        // Alpha is clamped to 0..255; for example, 300 becomes 255 and -5 becomes 0.
        alpha=Math.min(255,Math.max(0,alpha));
        setForeground(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
    }
    /** sets the background color */
    public final void setBackground(Color background){
        this.background = background;
        if (isDisplayable()){
            // Any XOR mode set earlier was keyed to the previous background colour. The window is
            // switched back to paint mode and stays there.
            if (drawMode == XOR_MODE) paintMode();
            graphics().setBackground(this.background);
            // This clears the whole buffer, so everything drawn so far is lost. Added DComponents
            // remain and are painted on top.
            graphics().clearRect(0, 0, width, height);
            repaintIfAuto();
        }
        else super.setBackground(background);
    }
     
    /** clears with given background color */
    public final void clearBackground(Color color){
        this.setBackground(color);
    }
    /** clears with background color */
    public final void clearBackground(){
        this.setBackground(background);
    }
    /** sets the background with given picture, resizing the window to the picture */
    public final void setBackground(DImage image){
        // The window is resized to the image before the image is drawn.
        this.setSize(image.getWidth(), image.getHeight());
        this.setBackground(image, 0, 0);
    }
    /** sets the background with given picture at given coordinates */
    public final void setBackground(DImage image, double x, double y){
        this.draw(x, y, image);
        repaintIfAuto();
    }
    /** sets the drawing clip area */
    public final void setClip(DComponent clip){
        // This clip only limits how DComponents are painted in print(); drawing into the
        // background buffer is not clipped by it. null removes the clip.
        if (clip != null){
            this.clip = new DArea(clip).component;
        }
        else {
            this.clip = null;
        }
        repaintIfAuto();
    }
    
    /** sets the permanent drawing clip area */
    public final void setBackgroundClip(DComponent clip){
        if (clip != null){
            this.backgroundClip = new DArea(clip).component;
        }
        else {
            this.backgroundClip = null;
        }
        // Unlike setClip, this clips drawing into the buffer itself, and createBuffers applies it
        // again to each new buffer. null lifts it.
        graphics().setClip(backgroundClip);
        repaintIfAuto();
    }
    /** graphics draw mode is set to straight drawing */
    public final void paintMode(){
        drawMode = PAINT_MODE;
        graphics().setPaintMode();
    }
    /** graphics draw mode is set to XOR */
    public final void invertMode(){
        drawMode = XOR_MODE;
        // Drawing is XORed against the background colour, so drawing the same shape twice restores
        // the pixels; waitForRegionSelected relies on this. The colour is fixed at the moment of
        // this call.
        graphics().setXORMode(background);
    }
    /** sets the upper-left corner coordinate of the Container*/
    public final void setUpperLeft(double x, double y){
        setFrameLocation(x, y);
    }
    /** sets the position for Component*/
    public final void setLocation(int x, int y){
        // This overrides Component.setLocation(int, int), so it moves the enclosing frame, not
        // this component within it.
        setUpperLeft(x, y);
    }
    /** sets the center of window to the specified coordinate*/
    public final void setCenter(DPoint center){
        // The container is centred with its borders included. For example, a 200x150 frame centred
        // on (400, 300) gets its upper-left corner at (300, 225).
        int width = container.getWidth();
        int height = container.getHeight();
        int x = center.getX();
        int y = center.getY();
        setUpperLeft(x-width/2, y-height/2);
    }
    /** resizes the Component so that it fits the supplied dimensions*/
    public final void setSize(int width, int height){
        // This overrides Component.setSize(int, int). The buffers are rebuilt before width and
        // height change, and a frame is repacked to the new size.
        createBuffers(width, height);
        this.width = width;
        this.height = height;
        if(isApplication()){
            super.setSize(width, height);
            ((Frame) container).pack();    
        }
    }
    /** creates an audio clip from the specified file name. 
     * @param fileName*/
    public final AudioClip getAudioClip(String fileName) {
        URL url = null;
        AudioClip ac = null;
        // An application reads the file relative to the working directory through a file: URL. An
        // applet looks it up as a class-path resource with a leading '/'.
        if(isApplication()){
            try {
                url = new URL("file:"+fileName);
            } 
            catch (MalformedURLException e) {
                throw new IllegalArgumentException();
            }
            ac = Applet.newAudioClip(url);
        }
        else
            ac = super.getAudioClip(getClass().getResource("/"+fileName));
        return ac;
    }
    /** draws text using coordinates of the left-down corner by foreground color*/
    public final void drawString(String text, double fontSize, double x, double y) {
        drawString(foreground, text, fontSize, x, y);
    }
    /** draws line with (x0, y0) endpoint by foreground color*/
    public final void drawLine(double x0, double y0, double x1, double y1) {
        drawLine(foreground, x0, y0, x1, y1);
    }
    /** draws rectangle with (x, y) upper-left corner by foreground color*/
    public final void drawRect(double x, double y, double width, double height) {
        drawRect(foreground, x, y, width, height);
    }
    /** draws solid rectangle with (x, y) upper-left corner by foreground color*/
    public final void fillRect(double x, double y, double width, double height) {
        fillRect(foreground, x, y, width, height);
    }
    /** draws oval with (x, y) upper-left corner by foreground color*/
    public final void drawOval(double x, double y, double width, double height) {
        drawOval(foreground, x, y, width, height);
    }
    /** draws solid oval with (x, y) upper-left corner by foreground color*/
    public final void fillOval(double x, double y, double width, double height) {
        fillOval(foreground, x, y, width, height);
    }
    /**
     * Draws an ellipse by foreground color
     * @param x - x of the ellipse center
     * @param y - y of the ellipse center
     * @param width - Width of ellipse to render
     * @param height
     */
    public final void drawEllipse(double x, double y, double width, double height) {
    	drawEllipse(foreground, x, y, width, height);
    }
    /**
     * Draws a solid ellipse by foreground color
     * @param x - x of the ellipse center
     * @param y - y of the ellipse center
     * @param width - Width of ellipse to render
     * @param height
     */
    public final void fillEllipse(double x, double y, double width, double height) {
    	fillEllipse(foreground, x, y, width, height);
    }
    /**
     * Draws a polygon through the given coordinates by foreground color
     * @param points
     */
    public final void drawPolygon(double...points) {
    	drawPolygon(foreground, points);
    }
    /**
     * Draws a solid polygon through the given coordinates by foreground color
     * @param points
     */
    public final void fillPolygon(double...points) {
    	fillPolygon(foreground, points);
    }
    
    
    /** draws text using coordinates of the left-down corner*/
    public final void drawString(int color, String text, double fontSize, double x, double y) {
        drawString(int2Color(color), text, fontSize, x, y);
    }
    /** draws line with (x0, y0) endpoint*/
    public final void drawLine(int color, double x0, double y0, double x1, double y1) {
        drawLine(int2Color(color), x0, y0, x1, y1);
    }
    /** draws rectangle with (x, y) upper-left corner*/
    public final void drawRect(int color, double x, double y, double width, double height) {
        drawRect(int2Color(color), x, y, width, height);
    }
    /** draws solid rectangle with (x, y) upper-left corner*/
    public final void fillRect(int color, double x, double y, double width, double height) {
        fillRect(int2Color(color), x, y, width, height);
    }
    /** draws oval with (x, y) upper-left corner*/
    public final void drawOval(int color, double x, double y, double width, double height) {
        drawOval(int2Color(color), x, y, width, height);
    }
    /** draws solid oval with (x, y) upper-left corner*/
    public final void fillOval(int color, double x, double y, double width, double height) {
        fillOval(int2Color(color), x, y, width, height);
    }
    /**
     * Draws an ellipse in with color
     * @param color
     * @param x - x of the ellipse center
     * @param y - y of the ellipse center
     * @param width - Width of ellipse to render
     * @param height
     */
    public final void drawEllipse(int color, double x, double y, double width, double height) {
    	drawEllipse(int2Color(color), x, y, width, height);
    }
    /**
     * Draws a solid ellipse in with color
     * @param color
     * @param x - x of the ellipse center
     * @param y - y of the ellipse center
     * @param width - Width of ellipse to render
     * @param height
     */
    public final void fillEllipse(int color, double x, double y, double width, double height) {
    	fillEllipse(int2Color(color), x, y, width, height);
    }
    /**
     * Draws a polygon through the given coordinates in with color
     * @param color
     * @param points
     */
    public final void drawPolygon(int color, double... points) {
    	drawPolygon(int2Color(color), points);
    }
    /**
     * Draws a solid polygon through the given coordinates in with color
     * @param color
     * @param points
     */
    public final void fillPolygon(int color, double... points) {
    	fillPolygon(int2Color(color), points);
    }
    
    
    /** creates java.awt.Color by integer composition of alpha-red-green-blue */
    public Color int2Color(int color) {
    	return new Color(getR(color), getG(color), getB(color), getA(color));
    }
    
    /** draws text using coordinates of the left-down corner*/
    public final void drawString(Color color, String text, double fontSize, double x, double y) {
        DString string = new DString(text, fontSize);
        string.setColor(null, null, color);
        draw(x, y, string);
    }
    /** draws line with (x0, y0) endpoint*/
    public final void drawLine(Color color, double x0, double y0, double x1, double y1) {
        DLine line = new DLine(x0, y0, x1, y1);
        line.setColor(color);
        draw(line);
    }
    /** draws rectangle with (x, y) upper-left corner*/
    public final void drawRect(Color color, double x, double y, double width, double height) {
        DRectangle rectangle = new DRectangle(width, height);
        rectangle.setColor(null, color);
        draw(x, y, rectangle);
    }
    /** draws solid rectangle with (x, y) upper-left corner*/
    public final void fillRect(Color color, double x, double y, double width, double height) {
    	DRectangle rectangle = new DRectangle(width, height);
    	rectangle.setColor(color);
        draw(x, y, rectangle);
    }
    /** draws oval with (x, y) upper-left corner*/
    public final void drawOval(Color color, double x, double y, double width, double height) {
    	DEllipse oval = new DEllipse(width, height);
    	oval.setColor(null, color);
        draw(x, y, oval);
    }
    /** draws solid oval with (x, y) upper-left corner*/
    public final void fillOval(Color color, double x, double y, double width, double height) {
    	DEllipse oval = new DEllipse(width, height);
    	oval.setColor(color);
        draw(x, y, oval);
    }
    /**
     * Draws an ellipse in with color
     * @param color
     * @param x - x of the ellipse center
     * @param y - y of the ellipse center
     * @param width - Width of ellipse to render
     * @param height
     */
    public final void drawEllipse(Color color, double x, double y, double width, double height) {
    	DEllipse ellipse = new DEllipse(width, height);
    	ellipse.setColor(null, color);
        draw(ellipse, x, y);
    }
    /**
     * Draws a solid ellipse in with color
     * @param color
     * @param x - x of the ellipse center
     * @param y - y of the ellipse center
     * @param width - Width of ellipse to render
     * @param height
     */
    public final void fillEllipse(Color color, double x, double y, double width, double height) {
        DEllipse ellipse = new DEllipse(width, height);
        ellipse.setColor(color);
        draw(ellipse, x, y);
    }
    /**
     * Draws a polygon through the given coordinates in with color
     * @param color
     * @param points
     */
    public final void drawPolygon(Color color, double... points) {
    	DPath polygon = new DPath(points);
    	polygon.setColor(null, color);
    	draw(polygon);
    }
    /**
     * Draws a solid polygon through the given coordinates in with color
     * @param color
     * @param points
     */
    public final void fillPolygon(Color color, double... points) {
    	DPath polygon = new DPath(points);
    	polygon.setColor(color);
    	draw(polygon);
    }
    
    
    /** draws text using coordinates of the left-down corner*/
    public final void draw(String text, double fontSize, double x, double y) {
        DString str = new DString(text, fontSize);
        draw(x, y, str);
    }
    /** draws picture using coordinates of it's center*/
    public final void draw(DPoint center, DComponent component) {
        draw(center.getX_d(), center.getY_d(), component);
    }
    /** draws picture using coordinates of it's center*/
    public final void draw(double x, double y, DComponent component) {
        component.moveTo(x, y);
        draw(component);
    }
    /** draws picture using coordinates of it's center*/
    public final void draw(DComponent component, double x, double y) {
        draw(component, new DPoint(x, y));
    }
    /** draws picture using coordinates of it's center*/
    public final void draw(DComponent component, DPoint center) {
        component.setCenter(center);
        draw(component);
    }
    /** draws picture */
    public final void draw(DComponent component) {
        component.drawOn(graphics());
        repaintIfAuto();
    }
    /** sets the automatic repaint state */
    public final void setAutoRepaint(boolean autoRepaint) {
        this.autoRepaint = autoRepaint;
        repaintIfAuto();
    }
    /** when enabled, repaints on each sleep instead of on each drawing command */
    public final void setRepaintDuringSleep(boolean enabled) {
        // The two repaint modes exclude each other: repainting on sleep turns off repainting on
        // each draw, and the reverse.
        repaintDuringSleep = enabled;
        setAutoRepaint(!enabled);
    }
    /** pause the execution for given milliseconds */
    public final void sleep(long milliseconds) {
    	if(repaintDuringSleep) 
    		repaint();
        // An interrupt ends the pause early without notice.
        try {
            Thread.sleep(milliseconds);
        }
        catch(InterruptedException e) {}
    }
    /** true if repaint is done automatically for each drawing command; true by default */
    public final boolean isAutoRepaint() {
        return autoRepaint;
    }
    
    
    private void repaintIfAuto() {
        if (autoRepaint){
        	
            repaint();
            // With the JLabDebug system property set to true, an application pauses 10 ms after
            // every automatic repaint, which slows drawing down enough to follow.
            if(application &&
            Boolean.parseBoolean(System.getProperty("JLabDebug"))
            ){
                Thread.yield();
                Util.sleep(10);
            }
        }
    }
    
    
    /** clears the background and removes all components */
    public final synchronized void clear() {
        // The buffer is cleared first. Then DComponents, AWT children and their stored positions
        // are dropped together, because WindowLayout needs a position for every child it lays out.
        clearBackground();
        components.clear();
        removeAll(); 
        positions.clear();
        doLayout();
        repaintIfAuto();
    }
    
    
    /** remove all picture components (operation does not affect background) */
    public final synchronized void clearDComponents() {
        components.clear();
        repaintIfAuto();
    }
    
    /** moves given DComponent to array's top level (overlapping draw purpose) */
    public final synchronized void moveToFront(DComponent component) {
        // Draw order is list order: index 0 is painted first and sits at the bottom, and the last
        // element is on top. A component that is not in the list is simply inserted.
        components.remove(component);
        components.add(component);
        repaintIfAuto();
    }
    
    /** moves given DComponent to array's bottom level (overlapping draw purpose) */
    public final synchronized void moveToBack(DComponent component) {
        components.remove(component);
        components.add(0, component);
        repaintIfAuto();
    }
    
    /** removes given DCompoennt from components array */
    public final synchronized void remove(DComponent component) {
        components.remove(component);
        repaintIfAuto();
    }
    
    
    /** adds an AWT component with its upper-left corner at given position */
    public final void add(DPoint position, Component component) {
        add(position.getX_d(), position.getY_d(), component);
    }
    /** adds an AWT component centered at given position */
    public final void add(Component component, DPoint position) {
        add(component, position.getX_d(), position.getY_d());
    }
    /** adds an AWT component centered at given position */
    public final void add(Component component, double centerX, double centerY) {
        // The component is first placed with its upper-left corner at the given point, then moved
        // back by half its current size. For example, an 80x20 component at (200, 100) ends with
        // its upper-left corner at (160, 90). A component whose size is still 0x0 keeps its corner
        // at the point.
        add(centerX, centerY, component);
        double w = component.getSize().getWidth();
        double h = component.getSize().getHeight();
        positions.put(component, new Point(round(centerX-w/2), round(centerY-h/2)));
        super.doLayout();
    }
    /** adds an AWT component with its upper-left corner at given position */
    public final void add(double centerX, double centerY, Component component) {
        // Each call attaches another listener, so adding the same DButton twice reports every push
        // twice.
        if (component instanceof DButton){
            ((DButton) component).addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        onLocalButtonPushed((DButton) e.getSource());
                    }
                });
        }   
        // Every child needs an entry in positions before it is added, because WindowLayout reads
        // it for each visible child. The stored point is the upper-left corner, rounded half up.
        positions.put(component, new Point(round(centerX), round(centerY)));
        // Index 0 puts the newest child first in AWT order, which is the top of the z-order.
        super.add(component, 0);
        super.doLayout();
        component.requestFocusInWindow();
    }
    /** removes an AWT component added to this window */
    public final void remove(Component component){
        // Only components added through these add methods are removed.
        if (positions.get(component) != null){
            super.remove(component);
            super.doLayout();
        }
    }
    /** adds a DComponent at given position */
    public final void add(DPoint position, DComponent component) {
        add(position.getX_d(), position.getY_d(), component);
    }
    /** adds a DComponent at given position */
    public final void add(double centerX, double centerY, DComponent component) {
        // No repaint happens here; the placement that follows sets the position.
        addComponent(component, false);
        component.moveTo(centerX, centerY);
    }
    /** adds a DComponent at given position */
    public final void add(DComponent component, double centerX, double centerY) {
        add(component , new DPoint(centerX, centerY));
    }
    /** adds a DComponent at given position */
    public final void add(DComponent component, DPoint position) {
        addComponent(component, false);
        component.setCenter(position);
    }
    /** adds a DComponent */
    public final void add(DComponent component) {
        addComponent(component, true);
    }
    private synchronized void addComponent(DComponent component, boolean repaint) {
        // Duplicates are allowed. Adding a component twice lists it twice, and remove drops one
        // entry at a time.
        components.add(component);
        component.setOwnerWindow(this);
        if (repaint) repaintIfAuto();
    }
    

    /** fetches a copy of the components (DComponents) array */
    public final synchronized Object[] toArray() {
        // Callers iterate over this snapshot so that timer threads and event handlers can walk the
        // components while another thread changes the list.
        return components.toArray();
    }
    
    
    /** returns current DComponent count */
    public final synchronized int getDComponentCount() {
        return components.size();
    }
    
    
    /** sets a new millisecond period for global timer */
    public final void startGlobalTimer(int period) {
        stopGlobalTimer();
        // A period of zero or less only stops the timer.
        if(period > 0) {
            globalTimer = new Timer();
            globalTicks = 1;
            // schedule(task, delay, period) is fixed-delay. A tick that runs long pushes later
            // ticks back instead of causing them to fire in a burst.
            globalTimer.schedule(
                new TimerTask() {
                    public void run() {
                        if (components != null &&
                            !components.isEmpty()){
                            // Each DComponent is told first, from bottom to top, and then the
                            // window itself. The count starts at 1.
                            Object[] snapshot = toArray();
                            for(int i=0; i<snapshot.length; i++) {
                                ((DComponent) snapshot[i]).onGlobalTimerTicked(globalTicks);
                            }
                        }
                        onGlobalTimerTicked(globalTicks);
                        ++globalTicks;
                    }
                }, period, period);
        }
    }
    
    /** stops global timer */
    public final void stopGlobalTimer() {
        if (globalTimer != null) {
            globalTimer.cancel();
            globalTimer = null;
        }
    }
    
    /** sets a new millisecond period for timer */
    public final void startTimer(int period) {
        stopTimer();
        if(period > 0) {
            timer = new Timer();
            ticks = 1;
            timer.schedule(
                new TimerTask() {
                    public void run() {
                        // Passes 1, 2, 3 and so on, on the Timer thread rather than the AWT event
                        // thread.
                        onTimerTicked(ticks++);
                    }
                }, period, period);
        }
    }
    
    /** stops timer */
    public final void stopTimer() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    /** determines which DComponent (if any) lies upon given point */
    public final DComponent getHit(DPoint p){
        return getHit(p.getX_d(), p.getY_d());
    }
    
    /** determines which DComponent (if any) lies upon given point */
    public final DComponent getHit(double x, double y){
        return getHit(new Point2D.Double(x, y));
    }
    
    /** determines which DComponent (if any) lies upon given point */
    public final DComponent getHit(Point2D point){
        DComponent hit = null;
        if (components != null &&
            !components.isEmpty()){
            Object[] snapshot = toArray();
            // The search starts from the top of the draw order, so the frontmost component under
            // the point wins. Visibility and clickability are not checked here.
            for(int i=snapshot.length-1; i>=0; i--) {
                DComponent comp = (DComponent) snapshot[i];
                if (comp.contains(point)){
                    hit = comp;
                    break;
                }
            }
        } 
        return hit;          
    }
    
    /** determines which visible DComponent (if any) has its center within the bounds of given DComponent */
    public final DComponent getHit(DComponent component){
        DComponent hit = null;
        DRectangle bounds = component.getBounds();
        if (components != null &&
            !components.isEmpty()){
            Object[] snapshot = toArray();
            for(int i=snapshot.length-1; i>=0; i--) {
                DComponent comp = (DComponent) snapshot[i];
                // Only visible components count. A match means that component's centre lies inside
                // the given component's bounds, and the given component itself is not skipped.
                if (comp.isVisible()){
                    DPoint center = comp.getCenter();
                    if (bounds.contains(center)){
                        hit = comp;
                        break;
                    }
                }
            }
        } 
        return hit;          
    }
    
    /** passes a click to the topmost clickable component under it, then to the window */
    final void onLocalMouseClicked(DPoint position) {
        if (components != null &&
            !components.isEmpty()){
            Object[] snapshot = toArray();
            // Only the frontmost visible, click-enabled component under the point gets the event
            // and the component hook. The window's position hook at the end runs whether or not a
            // component was hit.
            for(int i=snapshot.length-1; i>=0; i--) {
                DComponent comp = (DComponent) snapshot[i];
                if (comp != null &&
                    comp.isClickEnabled() &&
                    comp.isVisible()){
                    if (comp.contains(position)){
                        comp.onMouseClicked(position);
                        onMouseClicked(comp);
                        break;
                    }
                }
            }
        }
        onMouseClicked(position);
    }
    
    
    /** passes a drag to the topmost clickable component under it, then to the window */
    final void onLocalMouseDragged(DPoint position) {
        if (components != null &&
            !components.isEmpty()){
            Object[] snapshot = toArray();
            for(int i=snapshot.length-1; i>=0; i--) {
                DComponent comp = (DComponent) snapshot[i];
                if (comp != null &&
                    comp.isClickEnabled() &&
                    comp.isVisible()){
                    if (comp.contains(position)){
                        comp.onMouseDragged(position);
                        onMouseDragged(comp);
                        break;
                    }
                }
            }
        }
        onMouseDragged(position);
    }
    
    
    /** passes a press to the topmost clickable component under it, then to the window */
    final void onLocalMousePressed(DPoint position) {
        if (components != null &&
            !components.isEmpty()){
            Object[] snapshot = toArray();
            for(int i=snapshot.length-1; i>=0; i--) {
                DComponent comp = (DComponent) snapshot[i];
                if (comp != null &&
                    comp.isClickEnabled() &&
                    comp.isVisible()){
                    if (comp.contains(position)){
                        comp.onMousePressed(position);
                        onMousePressed(comp);
                        break;
                    }
                }
            }
        }
        onMousePressed(position);
    }
    
    
    /** passes a release to the topmost clickable component under it, then to the window */
    final void onLocalMouseReleased(DPoint position) {
        if (components != null &&
            !components.isEmpty()){
            Object[] snapshot = toArray();
            for(int i=snapshot.length-1; i>=0; i--) {
                DComponent comp = (DComponent) snapshot[i];
                if (comp != null &&
                    comp.isClickEnabled() &&
                    comp.isVisible()){
                    if (comp.contains(position)){
                        comp.onMouseReleased(position);
                        onMouseReleased(comp);
                        break;
                    }
                }
            }
        }
        onMouseReleased(position);
    }
 
    /** called after init() and start() triggered */
    protected void begin(){}
    
    protected void onInitialized() {}
    protected void onDestroyed() {}
    protected void onStarted() {}
    protected void onStopped() {}
    protected void onMouseClicked(DComponent component) {}
    protected void onMouseDragged(DComponent component) {}
    protected void onMousePressed(DComponent component) {}
    protected void onMouseReleased(DComponent component) {}
    protected void onMouseClicked(DPoint position) {}
    
    
    
    /** called on push of an unnamed DButton; named buttons invoke onButtonPushed_[NAME] instead */
    protected void onButtonPushed(DButton button)
    {}
    protected void onMousePressed(DPoint position) {}
    protected void onMouseReleased(DPoint position) {}
    protected void onMouseDragged(DPoint position) {}
    protected void onMouseExited(DPoint position) {}
    protected void onMouseEntered(DPoint position) {}
    protected void onMouseMoved(DPoint position) {}
    protected void onKeyPressed(int keyCode) {}
    protected void onKeyReleased(int keyCode) {}
    protected void onKeyTyped(char keyChar) {}
    
    
    
    /** called every time window size is changed */
    protected void onResized(){}
    
    
    /** called on every global timer tick - separate thread, does not block UI */
    protected void onGlobalTimerTicked(long count) {}
    
    
    /** called on every timer tick - separate thread, does not block UI */
    protected void onTimerTicked(long count) {}
    
    /** marks a location with a '+' shape */
    public final void mark(DPoint p) {
        mark(p.getX_d(), p.getY_d(), 20);
    }
    
    /** marks a location with a '+' shape */
    public final void mark(double x, double y) {
        mark(x, y, 20);
    }
    
    /** marks a location with a '+' shape of given size */
    public final void mark(DPoint p, double size) {
        mark(p.getX_d(), p.getY_d(), size);
    }
    
    /** marks a location with a '+' shape of given size */
    public final void mark(double x, double y, double size) {
        // Draws two lines of length size crossing at (x, y); the other overloads use a size of 20.
        draw(new DLine(x-size/2, y, x+size/2, y));
        draw(new DLine(x, y-size/2, x, y+size/2));
    }
    
    /** rounds given number */
    private static int round(double d) {
        // Math.round rounds half up: 2.5 gives 3, and -2.5 gives -2.
        return (int) Math.round(d);
    }
    
    public void setEventListenersEnabled(boolean b){
        // The flag is static, so it reflects the last call made on any DWindow. While it is set,
        // this window's listeners are removed before being added back.
        if (eventListenersEnabled) disableEvents();
        if (b) enableEvents();
        eventListenersEnabled = b;
    }
    public boolean isEventListenersEnabled(){
        return eventListenersEnabled;
    }
    private void enableEvents(){
        setMouseListening(true);
        setKeyEvents(true);
        // New wait signals are made on every enable, and disable sets them to null. The waitFor...
        // methods re-enable events when they find a null signal.
        buttonWait = new WaitSignal();
    }
    private void disableEvents(){
        setMouseListening(false);
        setKeyEvents(false);
        buttonWait = null;
    }
    
    /** sets the mouse listener status (on/off) */
    private void setMouseListening(boolean b) {
        if(b) {
            addMouseListener(this);
            addMouseMotionListener(this);
            mousePressWait = new WaitSignal();
            mouseReleaseWait = new WaitSignal();
        }   else {
            removeMouseListener(this);
            removeMouseMotionListener(this);
            mousePressWait = null;
            mouseReleaseWait = null;
        }
    }
    /** sets the key listener status (on/off) */    
    void setKeyEvents(boolean b) {
        if(b) {
            addKeyListener(this);
            keyPressWait = new WaitSignal();
            keyReleaseWait = new WaitSignal();
        } else {
            removeKeyListener(this);
            keyPressWait = null;
            keyReleaseWait = null;
        }
    }
    /** returns the last saved mouse position */
    public final DPoint getMouse() {
        return new DPoint(mouse);
    }
    /** waits until a DButton is pressed */
    public final DButton waitForButtonPushed() {
        if (buttonWait == null) setEventListenersEnabled(true);
        // This blocks the calling thread. Calling it on the AWT event thread would block the very
        // thread that delivers the button push.
        buttonWait.await();
        return pushedButton;
    }
    /** wakes a waiting waitForButtonPushed(), otherwise calls onButtonPushed_[NAME] or onButtonPushed */
    void onLocalButtonPushed(DButton button){
        // A thread blocked in waitForButtonPushed takes the push, and no callback runs in that
        // case.
        if (buttonWait != null &&
            buttonWait.isWaiting()){
            pushedButton = button;
            buttonWait.signal();
        }
        else {  
            String name = button.getName();
            if (name != null && !"".equals(name)){
                try {
                    // A button named "ok" calls onButtonPushed_ok(DButton) on this window if that
                    // method exists. If it does not exist, the push is dropped. Named buttons
                    // never reach onButtonPushed.
                    Util.methodInvoke(this, "onButtonPushed_"+name, button);
                } 
                catch (NoSuchMethodException e) {}
            } else {
                onButtonPushed(button);
            }  
        } 
    }
    /**
     * The position returned is the one at release.
     */
    public final DPoint waitForMouseClicked() {
        waitForMousePressed();
        return waitForMouseReleased();
    }
    public final DPoint waitForMousePressed() {
        if (mousePressWait == null) setEventListenersEnabled(true);
        // Returns at once if the button is already down; otherwise it blocks until a press
        // arrives. It must not run on the AWT event thread, because that thread delivers the
        // press.
        if(!mouseDown) mousePressWait.await();
        return getMouse();
    }
    public final DPoint waitForMouseReleased() {
        if (mouseReleaseWait == null) setEventListenersEnabled(true);
        // Returns at once if the button is already up; otherwise it blocks until a release
        // arrives. It must not run on the AWT event thread.
        if(mouseDown) mouseReleaseWait.await();
        return getMouse();
    }
    
    /** waits for a rubber band region selected by user draging the mouse */
    public DRectangle waitForRegionSelected() {
        // The array holds minX, maxX, minY, maxY. The band is drawn in XOR mode, so redrawing the
        // previous rectangle erases it before the new one is drawn. The mouse is polled every 50
        // ms until the button is released, and the corners are ordered. For example, a press at
        // (100, 80) and a current position of (60, 120) span x 60..100 and y 80..120.
        double[] minsAndMaxes = new double[4];
        waitForMousePressed();
        DPoint mousePressed=getMouse();
        minsAndMaxes[0]=minsAndMaxes[1]=mousePressed.getX();
        minsAndMaxes[2]=minsAndMaxes[3]=mousePressed.getY();
        invertMode();
        DPoint mousePos=mousePressed;
        while(mousePressed()){
            DPoint nextPos=getMouse();
            if(nextPos.getX()!=mousePos.getX() || nextPos.getY()!=mousePos.getY()){
                drawRect(Color.BLACK,minsAndMaxes[0],minsAndMaxes[2],minsAndMaxes[1]-minsAndMaxes[0],minsAndMaxes[3]-minsAndMaxes[2]);
                minsAndMaxes[0]=Math.min(mousePressed.getX(),nextPos.getX());
                minsAndMaxes[1]=Math.max(mousePressed.getX(),nextPos.getX());
                minsAndMaxes[2]=Math.min(mousePressed.getY(),nextPos.getY());
                minsAndMaxes[3]=Math.max(mousePressed.getY(),nextPos.getY());
                drawRect(Color.BLACK,minsAndMaxes[0],minsAndMaxes[2],minsAndMaxes[1]-minsAndMaxes[0],minsAndMaxes[3]-minsAndMaxes[2]);
                mousePos=nextPos;
            }
            Util.sleep(50);
        }
        // The window is left in paint mode, whatever mode it was in before.
        paintMode();
        return new DRectangle(minsAndMaxes[0],minsAndMaxes[2],minsAndMaxes[1]-minsAndMaxes[0],minsAndMaxes[3]-minsAndMaxes[2]);
    }
    
	/**
	 * This is the button of the last mouse event of any kind; move, enter and exit events
	 * overwrite it as well. LEFT_CLICK, MIDDLE_CLICK and RIGHT_CLICK have the same values as
	 * MouseEvent.BUTTON1 to BUTTON3.
	 */
	public int getButton() {
		return button;
	}
    
    /** returns true when mouse is pressed */
    public final boolean mousePressed(){
        return mouseDown;
    }
    
    public final void mousePressed(MouseEvent e) {
    	button = e.getButton();
        mouse.moveTo(e.getX(), e.getY());
        pressMouse();
        onLocalMousePressed(new DPoint(e.getPoint()));
    }
    public final void mouseReleased(MouseEvent e) {
    	// A release with no recorded press is ignored.
    	if(!mouseDown) return;
    	button = e.getButton();
        mouse.moveTo(e.getX(), e.getY());
        releaseMouse();
        onLocalMouseReleased(new DPoint(e.getPoint()));
    }
    public final void mouseDragged(MouseEvent e) {
    	// Drags are handled only while the button is down.
    	if(!mouseDown) return;
    	button = e.getButton();
        mouse.moveTo(e.getX(), e.getY());
        onLocalMouseDragged(new DPoint(e.getPoint()));
    }
    public final void mouseMoved(MouseEvent e) {
    	// Moves are handled only while the button is up.
    	if(mouseDown) return;
    	button = e.getButton();
        mouse.moveTo(e.getX(), e.getY());
        onMouseMoved(new DPoint(e.getPoint()));
    }
    public final void mouseEntered(MouseEvent e) {
    	button = e.getButton();
        mouse.moveTo(e.getX(), e.getY());
        onMouseEntered(new DPoint(e.getPoint()));
    }
    public final void mouseExited(MouseEvent e) {
    	button = e.getButton();
        mouse.moveTo(e.getX(), e.getY());
        onMouseExited(new DPoint(e.getPoint()));
    }
    public final void mouseClicked(MouseEvent e) {
    	button = e.getButton();
    	// Focus is taken on a click so that key events reach this window.
    	requestFocusInWindow();
    	mouse.moveTo(e.getX(), e.getY());
    	// AWT sends the click after the release, so the button is normally already up and no
    	// second release signal goes out.
    	releaseMouse();
        onLocalMouseClicked(new DPoint(e.getPoint()));
    }
    private void pressMouse() {
        boolean wasDown = mouseDown;
        mouseDown = true;
        // Waiters are woken only on the change from up to down, not on a repeated press.
        if(!wasDown) mousePressWait.signal();
    }
    private void releaseMouse() {
        boolean wasDown = mouseDown;
        mouseDown = false;
        // Waiters are woken only on the change from down to up.
        if(wasDown) mouseReleaseWait.signal();
    }
    /** waits for the input of one single character */
    public final int waitForKeyTyped() {
        return readKeyChar();
    }
    private final char readKeyChar() {
        if(keyPressWait == null) setEventListenersEnabled(true);
        if(!keyDown) keyPressWait.await();
        return getKeyEvent().getKeyChar();
    }
    /** returns the key down state */
    public final boolean keyPressed() {
        return keyDown;
    }    
    public final void clearKeyPressed() {
        keyDown = false;
    }
    /** returns the last key event */
    public final KeyEvent getKeyEvent() {
        return keyEvent;
    }
    public final void keyPressed(KeyEvent e) {
        keyEvent = e;
        pressKey();
        onKeyPressed(e.getKeyCode());
    }
    public final void keyReleased(KeyEvent e) {
        keyEvent = e;
        keyDown = false;
        onKeyReleased(e.getKeyCode());
    }
    public final void keyTyped(KeyEvent e) {
        keyEvent = e;
        keyDown = true;
        onKeyTyped(e.getKeyChar());
    }
    private void pressKey() {
        boolean wasDown = keyDown;
        keyDown = true;
        if(!wasDown) keyPressWait.signal();
    }
    
    
    
    /** returns the Graphics2D of the background buffer, creating the buffer if needed */
    protected synchronized Graphics2D graphics() {
        // Buffers are built lazily at the component's current size. This method shares the
        // window's monitor with createBuffers.
        if(buffer == null) createBuffers(getWidth(), getHeight());
        return bufferGraphics;
    }
    
    /**
     * This skips AWT's default clear-then-paint in update(), so each repaint draws straight over
     * the previous frame.
     */
    public void update(java.awt.Graphics g){
        paint(g);
    }
    
    public void exportGraphics() {
        String exportClass = "";
        // The FreeHEP classes are reached by reflection, so they are needed only when this runs.
        // Any failure prints a notice instead of throwing.
        try{
            java.awt.Graphics g = getGraphics();
            exportClass = "org.freehep.graphics2d.VectorGraphics";
            Object vg = Util.invokeClassMethod(exportClass, 
                                               "create", 
                                               new Class[] {Graphics.class},
                                               new Object[] {g});
            print((java.awt.Graphics) vg);
            
            exportClass = "org.freehep.util.export.ExportDialog";
            Object ed = Class.forName(exportClass).newInstance();
            
            Util.invokeObjectMethod(ed, 
                                    "showExportDialog",
                                    new Class[] {
                Component.class,
                String.class,
                Component.class,
                String.class
            },
            new Object[] {
                this,
                "Export view as ...",
                this,
                "export"
            } 
                                    );
        }
        catch(Exception e){
            System.err.println("org.freehep.* packages are not installed");
            System.err.println("download and unzip all *.jar to jre/lib/ext folder");
        }
    }
    /** paints the DWindow */
    public void print(java.awt.Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // Transparent buffer pixels show the background colour. The clip set on the next line
        // limits only the DComponents.
        g2d.drawImage(buffer, 0, 0, background, null);
        if(clip != null) g2d.setClip(clip);
        Object[] snapshot = toArray();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            antialiasing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        // Components are painted in list order, so later entries cover earlier ones.
        for(int i=0; i<snapshot.length; i++) {
            DComponent comp = (DComponent) snapshot[i];
            comp.drawOn(g2d);
        }
    }
    
    public synchronized void paint(java.awt.Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        boolean wasResized = false;
        int w = getWidth();
        int h = getHeight();
        // A missing buffer or a size change rebuilds the buffers. onResized fires only for a real
        // size change, and only after the new frame is painted.
        if(buffer == null || w != width || h != height) {
            wasResized = (w != width) || (h != height);
            setSize(w, h);
        }
        if(buffer != null) {
            paintVolatile(g2d);
        }
        if(wasResized) onResized();
        // Container.paint then paints lightweight children, such as the HTML pane, over the
        // buffer.
        super.paint(g);
    }
    private void paintVolatile(java.awt.Graphics g) {
        try{
            // A VolatileImage can lose its contents at any moment, so rendering is repeated until
            // contentsLost() reports false.
            do {
                volatileBuffer = validateImage(volatileBuffer);
                Graphics2D g2d = ((VolatileImage) volatileBuffer).
                    createGraphics();
                print(g2d);
                g.drawImage(volatileBuffer, 0, 0, this);
                g2d.dispose();
            } while(((VolatileImage) volatileBuffer).contentsLost());
        }
        catch(Exception e){}
    }
    private Image validateImage(Image img) {
        // A null image counts as incompatible and is created, and the short-circuit keeps its size
        // from being read. An image whose size differs from width x height is replaced as well.
        int resultCode = VolatileImage.IMAGE_INCOMPATIBLE;
        if(img != null) {
            GraphicsConfiguration gc = getGraphicsConfiguration();
            resultCode = ((VolatileImage) img).validate(gc);
        }
        
        if(resultCode == VolatileImage.IMAGE_INCOMPATIBLE
            || img.getWidth(null) != width || img.getHeight(null) != height) {
            img = createVolatileImage(width, height);
        }
        return img;
    }
    private synchronized void createBuffers(int w, int h) {
        // The buffer only ever grows. Each side is the larger of the old buffer and the requested
        // size, so shrinking and then enlarging the window keeps what was drawn. For example, a
        // 300x200 buffer with a request for 250x400 becomes 300x400.
        int bufferWidth = (buffer == null ? w : Math.max(buffer.getWidth(null), w));
        int bufferHeight = (buffer == null ? h : Math.max(buffer.getHeight(null), h));
        // volatileBuffer briefly holds the new background image. Below, that image becomes buffer,
        // and volatileBuffer is then replaced by a fresh volatile image of the requested size.
        // These three assignments depend on their order.
        volatileBuffer = createImage(bufferWidth, bufferHeight);
        Graphics2D g2d = (Graphics2D) volatileBuffer.getGraphics();
        if(backgroundClip != null) g2d.setClip(backgroundClip);
        g2d.setBackground(background);
        // The new image is filled with the background colour before the old contents are copied to
        // its top-left corner, so any newly gained area shows the background.
        g2d.clearRect(0, 0, bufferWidth, bufferHeight);    
        if(buffer != null) {
            g2d.drawImage(buffer, 0, 0, null);
        }
        buffer = volatileBuffer;
        bufferGraphics = g2d;
        volatileBuffer = createVolatileImage(w, h);
        // The buffer's Graphics2D is a new object, so the antialiasing hint has to be set on it
        // again.
        setHighQuality(highQualityEnabled, antialiasing);
    }
    
    
    public void fade(double amount){
        
        // amount is clamped to 0..1, and the buffer is copied back over itself at opacity 1 -
        // amount. For example, 0.3 draws it at 70%.
        amount = Math.min(1.0, Math.max(0.0, amount));
        
        fadeImage = validateImage(fadeImage);
        
        Graphics2D g2d = (Graphics2D) fadeImage.getGraphics();
        
        g2d.clearRect(0, 0, this.width, this.height);
        
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f - (float) amount)); 
        
        g2d.drawImage(buffer, 0, 0, background, null);
        
        buffer.getGraphics().drawImage(fadeImage, 0, 0, background, null);
        
        repaintIfAuto();
        
    }
    
    public static void beep() {
        Toolkit.getDefaultToolkit().beep();
    }
    
    public final void setHighQuality(boolean enabled, boolean antialias) {
        if(buffer != null) {
            bufferGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                enabled && antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        }
    }
    
    public ArrayList cloneDComponentList(){
        ArrayList clone = null;
        try{
            clone = (ArrayList) components.clone();
        }
        catch(Exception e){
            clone = new ArrayList();
        }
        
        return clone;      
    }
    
    public synchronized DImage getWindowImage(){
        paintVolatile(volatileBuffer.getGraphics()); 
        return DImage.createSmoothScaledImage(volatileBuffer,
            1.0, 1.0);
    }
    
    
    public int[][][] getBitmap(){
        return getWindowImage().getBitmap();
    }
    
    public void setBitmap(int[][][] bitmap){
        // Empty arrays throw, because both bitmap[0] and bitmap[0][0] must exist.
        DImage image = new DImage(bitmap[0].length, bitmap[0][0].length);
        image.setBitmap(bitmap);
        draw(image);
    }
    
    public int[][] getPixmap(){
        return getWindowImage().getPixmap();
    }
    
    public void setPixmap(int[][] bgColors){
        // The window is resized to the pixmap's dimensions before drawing. An empty array throws.
        DImage image = new DImage(bgColors.length, bgColors[0].length);
        image.setPixmap(bgColors);
        setSize(image.getWidth(), image.getHeight());
        draw(image);
    }
    
    public int[][] getPixmapA(){
        return 
            DImage.getPixmapA(getPixmap());
    }
    
    public int[][] getPixmapR(){
        return 
            DImage.getPixmapR(getPixmap());
    }
    
    public int[][] getPixmapG(){
        return 
            DImage.getPixmapG(getPixmap());
    }
    
    public int[][] getPixmapB(){
        return 
            DImage.getPixmapB(getPixmap());
    }
    
    public void setPixmapA(int[][] channelA){
        setPixmapARGB(channelA, null, null, null);
    }
    
    public void setPixmapR(int[][] channelR){
        setPixmapARGB(null, channelR, null, null);
    }
    
    public void setPixmapG(int[][] channelG){
        setPixmapARGB(null, null, channelG, null);
    }
    
    public void setPixmapB(int[][] channelB){
        setPixmapARGB(null, null, null, channelB);
    }
    
    public void setPixmapRGB(int[][] channelR, int[][] channelG, int[][] channelB){
        setPixmapARGB(null, channelR, channelG, channelB);
    }
    
    public void setPixmapARGB(int[][] channelA, int[][] channelR, int[][] channelG, int[][] channelB){
        // Starts from the current window pixels and redraws the result through setPixmap.
        setPixmap(DImage.setPixmapARGB(getPixmap(), channelA, channelR, channelG, channelB));
    }
    
    public static int getA(int rgb){
        return DImage.getA(rgb);
    }
    
    public static int getR(int rgb){
        return DImage.getR(rgb);
    }
    
    public static int getG(int rgb){
        return DImage.getG(rgb);
    }
    
    public static int getB(int rgb){
        return DImage.getB(rgb);
    }            
    
    /**
     * Each component is rounded to the nearest int before packing; for example, 127.6 becomes 128.
     */
    public static int mixRGB(double r, double g, double b){
        return DImage.mixRGB(round(r), round(g), round(b));
    }
    
    public static int mixARGB(double a, double r, double g, double b){
        return DImage.mixARGB(round(a), round(r), round(g), round(b));
    }
    
    public static int mixA(int RGB, double a){
        return DImage.mixA(RGB, round(a));
    }
    
    public static int mixR(int RGB, double r){
        return DImage.mixR(RGB, round(r));
    }
    
    public static int mixG(int RGB, double g){
        return DImage.mixG(RGB, round(g));
    }
    
    public static int mixB(int RGB, double b){
        return DImage.mixB(RGB, round(b));
    }
    
    public static int randomColor(){
        return mixRGB(Util.random(0, 255), 
                      Util.random(0, 255), 
                      Util.random(0, 255));
    }
    
    class WaitSignal {
        private boolean waiting = false;
        public WaitSignal() {}
        /**
         * Waits for the next signal(). A signal sent while nobody is waiting is not remembered. An
         * interrupt ends the wait without notice.
         */
        public synchronized void await() {
            waiting = true;
            try {
                wait();
            }
            catch(InterruptedException e) {}
            waiting = false;
        }
        public synchronized void signal() {
            // Wakes every thread that is waiting.
            notifyAll();
        }
        public boolean isWaiting(){
            return waiting;
        }
    }
    class WindowLayout implements LayoutManager {
        public WindowLayout(){}
        public void addLayoutComponent(String name, Component comp){}
        public void removeLayoutComponent(Component comp){}
        /**
         * The preferred size is the window's current size plus its insets, so pack() sizes the
         * frame around the size last given to setSize.
         */
        public Dimension preferredLayoutSize(Container parent) {
            Insets insets = parent.getInsets();
            final int dx = insets.left + insets.right;
            final int dy = insets.top + insets.bottom;
            
            return new Dimension(getWidth() + dx, getHeight() + dy);
        }
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }
        public void layoutContainer(Container parent) {
            Insets insets = parent.getInsets();
            int componentCount = parent.getComponentCount();
            for(int i=0; i<componentCount; i++) {
                Component component = parent.getComponent(i);
                if (component.isVisible()) {
                    // Every visible child needs a positions entry. Each child gets its preferred
                    // size, so a size set with setSize is replaced here.
                    Point position = (Point) positions.get(component);
                    Dimension dim = component.getPreferredSize();
                    component.setBounds(
                        insets.left + position.x,
                        insets.top + position.y,
                        dim.width,
                        dim.height);
                }
            }
            repaint();
        }
    }
     
    JEditorPane htmlPane;
    
    public void setHTML(String html){      
        // An empty string removes the pane. Any other text is also printed to standard output.
        if ("".equals(html)){
            if (htmlPane != null) remove(htmlPane);
            return;
        }
        if (htmlPane == null) {htmlPane = new JEditorPane(); add(0,0,htmlPane);}
        // The pane is sized to the container, borders included. WindowLayout later gives it its
        // preferred size.
        htmlPane.setSize(container.getWidth(),container.getHeight());
        htmlPane.setContentType("text/html");
        htmlPane.setText(html);
        System.out.println(html);
    } 
    
    /**
     * Requires an earlier setHTML call with non-empty text; before that, htmlPane is null.
     */
    public String getHTML(){
        return htmlPane.getText();
    }
     
     
     public void loadImage(String path){
         loadImage(new DImage(path));
     }
     public void loadImage(String path, double width, double height){
         loadImage(new DImage(path), width, height);
     }
     
     public void loadImage(DImage image){        
         loadImage(image, image.getWidth(), image.getHeight());
     }

     
     public void loadImage(DImage image, double width, double height){
         
         int oldWidth = getWidth();
         int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // The image is scaled only when its size differs from the requested one.
        if (imageWidth != width || imageHeight != height){
            image.scale(width/imageWidth, height/imageHeight);
        }

        // The frame is shifted by the change in width so that its right edge stays in place. For
        // example, growing from 200 to 300 pixels moves it 100 pixels left.
        this.container.setLocation(
        this.container.getX() + (oldWidth - image.getWidth()),
        this.container.getY());
        
           setSize(image.getWidth(), image.getHeight());
       
       setBackground(image);
       
     }
    
     public void saveImage(String filename){
         
         // The format comes from the text after the last dot. With no dot, ".jpg" is appended and
         // JPEG is used; for example, "out.png" is written as PNG and "shot" as shot.jpg.
         // ImageIO.write returns false and writes nothing when it has no writer for the format,
         // and that result is not checked.
         int dotIndex = filename.lastIndexOf(".");
         String formatName = "jpg";
         if (dotIndex >= 0){
             formatName = filename.substring(dotIndex+1);
         }
         else {
             filename = filename + ".jpg";
         }
         
         File file = new File(filename);
         
        
         try {
             paintVolatile(volatileBuffer.getGraphics());
             // TYPE_INT_RGB drops alpha, which JPEG cannot store anyway.
             BufferedImage sampleImage = new BufferedImage(getWidth(), 
                                                            getHeight(),
                                                            java.awt.image.BufferedImage.TYPE_INT_RGB);
                                                            
             Graphics g = sampleImage.getGraphics();
                                                            
            
             g.drawImage(volatileBuffer, 0, 0, null);
                                                                                                                                                                    
             ImageIO.write(sampleImage, formatName, file);
             } catch (IOException e) {
                 System.out.println("write: " + e.getMessage());
             }

     }
     
}
