import jlab.graphics.DEllipse;
import jlab.graphics.DPoint;
import jlab.graphics.DWindow;

/**
 * The jlab.graphics example: draws a few shapes and a string, adds a component,
 * and marks the point of each click.
 * 
 * Run it against the built jar: java -cp target/spj.jar examples/DWindowExample.java
 */
public class DWindowExample extends DWindow {
    public DWindowExample(){
        super(400, 300, "DWindow example");
    }

    protected void begin(){
        fillRect(LIGHTBLUE, 20, 20, 120, 80);
        drawOval(RED, 160, 20, 100, 80);
        fillPolygon(ORANGE, 300, 100, 340, 20, 380, 100);
        drawString(NAVY, "Click anywhere", 18, 20, 140);
        DEllipse ball = new DEllipse(40, 40);
        ball.setColor(int2Color(GREEN), int2Color(DARKGREEN));
        add(ball, 200, 220);
        while (true){
            DPoint click = waitForMouseClicked();
            mark(click);
        }
    }

    /** does the applet host's part: makes the window, then calls init() and start() */
    public static void main(String[] args){
        DWindowExample window = new DWindowExample();
        window.init();
        window.start();
    }
}
