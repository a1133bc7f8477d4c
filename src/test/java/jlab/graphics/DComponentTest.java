/*
 * Each test gets a fresh 200 by 150 DWindow from the field initializer, since JUnit 4 makes a new
 * test instance per method, and close disposes it afterwards. A test draws through the window's
 * drawing calls or adds DComponents, then reads the picture back with getPixmap, indexed [x][y],
 * and compares single pixels with the DWindow colour constants. Mouse input is fed by the mouse
 * helper. Calls that block until input arrives run on their own thread through
 * DWindowTest.waiting, so the test thread can still send events.
 */
package jlab.graphics;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Drawing, components and the mouse, read back from the window's pixels
 */
public class DComponentTest {
    private DWindow window = new DWindow(200, 150);

    @After public void close() {
        window.dispose();
    }

    @Test public void shapesFillAndOutlineWhereTheySay() {
        window.fillRect(DWindow.RED, 10, 10, 40, 30);
        window.drawRect(DWindow.BLUE, 60, 10, 40, 30);
        window.fillEllipse(DWindow.GREEN, 150, 30, 40, 20);
        window.fillPolygon(DWindow.BLACK, 20, 140, 100, 140, 60, 60);
        int[][] p = window.getPixmap();
        // The red fill covers x 10 to 49 and y 10 to 39, so (30, 25) is inside it and (55, 25)
        // lies in the gap before the blue outline. Inside the outline, (80, 25) stays white, while
        // (60, 25) lies on its left edge.
        assertEquals(DWindow.RED, p[30][25]);
        assertEquals(DWindow.WHITE, p[55][25]);
        assertEquals(DWindow.WHITE, p[80][25]);
        assertNotEquals(DWindow.WHITE, p[60][25]);
        // These pixels show the ellipse is given by its center and its full width and height: x
        // spans 130 to 170, so 135 is green, and y spans 20 to 40, so 43 is white.
        assertEquals(DWindow.GREEN, p[150][30]);
        assertEquals(DWindow.GREEN, p[135][30]);
        assertEquals(DWindow.WHITE, p[150][43]);
        // The triangle has the corners (20, 140), (100, 140) and (60, 60). (60, 120) lies inside
        // it, and (25, 70) lies to the left of its left edge.
        assertEquals(DWindow.BLACK, p[60][120]);
        assertEquals(DWindow.WHITE, p[25][70]);
    }

    @Test public void textLiesAboveItsY() {
        window.drawString(DWindow.BLACK, "HIH", 20, 10, 40);
        window.draw("HIH", 20, 10, 100);
        int[][] p = window.getPixmap();
        // The arguments are size, x and y, and y is the baseline. With size 20, letters without
        // descenders ink rows 25 to 39 above y 40, and rows 85 to 99 above y 100.
        assertTrue(inked(p, 25, 39) && inked(p, 85, 99));
        assertFalse(inked(p, 42, 80) || inked(p, 102, 149));
    }

    @Test public void marksAndTextWithoutColoursTakeTheForeground() {
        window.setForeground(DWindow.RED);
        window.mark(100, 20);
        window.draw("HIH", 20, 10, 100);
        int[][] p = window.getPixmap();
        assertEquals(DWindow.RED, p[100][20]);
        assertEquals(DWindow.RED, p[12][90]);
    }

    /**
     * Returns true as soon as any pixel in rows top to bottom, both included, across the full
     * width is not white.
     */
    private static boolean inked(int[][] p, int top, int bottom) {
        for (int x = 0; x < p.length; x++) {
            for (int y = top; y <= bottom; y++) {
                if (p[x][y] != DWindow.WHITE) return true;
            }
        }
        return false;
    }

    @Test public void invertModeDrawingTwiceRestoresThePixels() {
        window.fillRect(DWindow.RED, 0, 0, 100, 150);
        int[][] before = window.getPixmap();
        window.invertMode();
        window.fillRect(DWindow.BLUE, 50, 50, 100, 50);
        // The XOR rectangle spans x 50 to 149 and y 50 to 99, so it crosses both the red half and
        // the white half. Drawing it twice must give back every earlier pixel.
        assertNotEquals(before[60][60], window.getPixmap()[60][60]);
        window.fillRect(DWindow.BLUE, 50, 50, 100, 50);
        window.paintMode();
        assertArrayEquals(before, window.getPixmap());

        // a new background ends XOR mode
        window.invertMode();
        window.setBackground(Color.YELLOW);
        window.fillRect(DWindow.BLUE, 50, 50, 100, 50);
        window.fillRect(DWindow.BLUE, 50, 50, 100, 50);
        // If XOR mode still held, the second fill would undo the first and (60, 60) would not be
        // blue.
        assertEquals(DWindow.BLUE, window.getPixmap()[60][60]);
    }

    @Test public void getHitFindsTheTopmostComponentUnderAPoint() {
        DRectangle bottom = new DRectangle(100, 100);
        DRectangle top = new DRectangle(50, 50, 100, 100);
        window.add(bottom);
        window.add(top);
        // Both rectangles cover (75, 75), and the one added last wins. (175, 25) lies outside
        // both, so the result is null.
        assertSame(top, window.getHit(75, 75));
        assertSame(bottom, window.getHit(25, 25));
        assertNull(window.getHit(175, 25));
        window.moveToBack(top);
        assertSame(bottom, window.getHit(75, 75));
        window.moveToFront(top);
        assertSame(top, window.getHit(new DPoint(75, 75)));
        window.remove(top);
        assertSame(bottom, window.getHit(75, 75));
        assertEquals(1, window.getDComponentCount());
    }

    @Test public void clipsKeepPaintingInside() {
        DRectangle red = new DRectangle(200, 150);
        red.setColor(Color.RED);
        window.add(red);
        // The red component fills the whole window, so only the 30 by 30 clip at (20, 20) decides
        // which pixels turn red.
        window.setClip(new DRectangle(20, 20, 30, 30));
        int[][] p = window.getPixmap();
        assertEquals(DWindow.RED, p[30][30]);
        assertEquals(DWindow.WHITE, p[80][80]);

        window.clearDComponents();
        // The background clip is a 40 by 40 ellipse at the origin, so a fill over the whole window
        // lands only inside it.
        window.setBackgroundClip(new DEllipse(40, 40));
        window.fillRect(DWindow.BLUE, 0, 0, 200, 150);
        p = window.getPixmap();
        assertEquals(DWindow.BLUE, p[20][20]);
        assertEquals(DWindow.WHITE, p[100][100]);
    }

    static class Probe extends DRectangle {
        int presses;
        /**
         * Volatile so the test thread's polling loop sees the values that the timer's thread
         * writes.
         */
        volatile long ticks;
        Probe() {
            super(100, 100);
        }
        protected void onMousePressed(DPoint position) {
            presses++;
        }
        protected void onGlobalTimerTicked(long count) {
            ticks = count;
        }
    }

    @Test public void aPressReachesTheTopmostVisibleClickEnabledComponent() {
        Probe bottom = new Probe();
        Probe top = new Probe();
        window.add(bottom);
        window.add(top);
        // Both probes cover (50, 50), so only the one added last counts the press.
        mouse(MouseEvent.MOUSE_PRESSED, 50, 50);
        assertEquals(0, bottom.presses);
        assertEquals(1, top.presses);
        top.setVisible(false);
        mouse(MouseEvent.MOUSE_PRESSED, 50, 50);
        top.setVisible(true);
        top.setClickEnabled(false);
        // A hidden top probe and a click-disabled top probe both let the press fall through to the
        // bottom one, which makes two presses in all.
        mouse(MouseEvent.MOUSE_PRESSED, 50, 50);
        assertEquals(2, bottom.presses);
        assertEquals(1, top.presses);
    }

    @Test public void waitForRegionSelectedReturnsTheDraggedRectangle() throws Exception {
        CompletableFuture<DRectangle> region = DWindowTest.waiting(window::waitForRegionSelected);
        mouse(MouseEvent.MOUSE_PRESSED, 100, 80);
        Thread.sleep(150);
        mouse(MouseEvent.MOUSE_DRAGGED, 60, 120);
        Thread.sleep(150);
        // The press at (100, 80) and the release at (60, 120) are opposite corners. The region
        // comes back normalised to x 60 to 100 and y 80 to 120, with center (80, 100).
        mouse(MouseEvent.MOUSE_RELEASED, 60, 120);
        DRectangle selected = region.get(5, TimeUnit.SECONDS);
        assertEquals(80, selected.getCenter().getX());
        assertEquals(100, selected.getCenter().getY());
        assertTrue(selected.contains(new DPoint(61, 81)) && selected.contains(new DPoint(99, 119)));
        assertFalse(selected.contains(new DPoint(101, 100)) || selected.contains(new DPoint(80, 121)));
    }

    @Test public void aGlobalTimerTickReachesEachComponent() throws Exception {
        Probe first = new Probe();
        Probe second = new Probe();
        window.add(first);
        window.add(second);
        window.startGlobalTimer(20);
        Thread.sleep(300);
        window.stopGlobalTimer();
        // a tick that was running as the timer stopped still reaches the second component
        for (int i = 0; i < 50 && first.ticks != second.ticks; i++) Thread.sleep(10);
        // With a 20 ms period over 300 ms, more than one tick is expected. Both probes must end on
        // the same count.
        assertTrue(first.ticks > 1);
        assertEquals(first.ticks, second.ticks);
    }

    private void mouse(int id, int x, int y) {
        // Component.dispatchEvent hands the event straight to the window on the test thread. The
        // event is a button-1 event with click count 1 and no popup trigger.
        window.dispatchEvent(new MouseEvent(window, id, System.currentTimeMillis(),
            InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    }
}
