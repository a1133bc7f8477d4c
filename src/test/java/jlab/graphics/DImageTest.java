/*
 * Runs pixel, image file and colour calls through DWindow and checks the ARGB values that come
 * back. Each test makes its own window, and saveImageThenLoadImage also makes other. close
 * disposes both, so every test must assign window.
 */
package jlab.graphics;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Images, pixels and colours, through DWindow
 */
public class DImageTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private DWindow window;
    private DWindow other;

    @After public void close() {
        window.dispose();
        if (other != null) other.dispose();
    }

    @Test public void setPixmapAndSetBitmapGiveThePixelsBack() {
        window = new DWindow(60, 40);
        int[][] pixmap = new int[60][40];
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                // Red x*4 reaches at most 236 and green y*6 at most 234, so no value leaves
                // 0..255. At (7, 9) the channels are A 255, R 28, G 54 and B 100, which the bitmap
                // checks below read in plane order A, R, G, B.
                pixmap[x][y] = DWindow.mixRGB(x * 4, y * 6, 100);
            }
        }
        window.setPixmap(pixmap);
        assertArrayEquals(pixmap, window.getPixmap());

        int[][][] bitmap = window.getBitmap();
        assertEquals(255, bitmap[0][7][9]);
        assertEquals(28, bitmap[1][7][9]);
        assertEquals(54, bitmap[2][7][9]);
        assertEquals(100, bitmap[3][7][9]);
        window.clearBackground();
        // The window is blanked first, so the equality shows setBitmap rebuilt every pixel from
        // the four planes alone.
        window.setBitmap(bitmap);
        assertArrayEquals(pixmap, window.getPixmap());
    }

    @Test public void setPixmapRChangesTheRedChannelAlone() {
        window = new DWindow(60, 40);
        window.fillRect(DWindow.mixRGB(10, 20, 30), 0, 0, 60, 40);
        int[][] red = new int[60][40];
        red[5][5] = 200;
        // The red plane is all zeros except (5, 5), so red becomes 0 everywhere else while green,
        // blue and alpha keep their values.
        window.setPixmapR(red);
        assertEquals(DWindow.mixRGB(200, 20, 30), window.getPixmap()[5][5]);
        assertEquals(DWindow.mixRGB(0, 20, 30), window.getPixmap()[6][5]);
        assertEquals(20, window.getPixmapG()[5][5]);
        assertEquals(255, window.getPixmapA()[5][5]);
    }

    @Test public void aWindowFromAScaledImageTakesItsSizeAndShowsIt() {
        int[][] pixmap = new int[40][30];
        for (int x = 0; x < 40; x++) {
            java.util.Arrays.fill(pixmap[x], x < 20 ? DWindow.RED : DWindow.BLUE);
        }
        DImage image = new DImage(40, 30);
        image.setPixmap(pixmap);
        // The 40 by 30 picture is doubled to fill the 80 by 60 window. Shown x 10 maps to source x
        // 5, which is red, and shown x 70 maps to source x 35, which is blue. Both lie well away
        // from the smoothed seam at 40.
        window = new DWindow(image, 80, 60);
        assertEquals(80, window.getWidth());
        assertEquals(60, window.getHeight());
        int[][] shown = window.getPixmap();
        assertEquals(DWindow.RED, shown[10][30]);
        assertEquals(DWindow.BLUE, shown[70][30]);
    }

    @Test public void saveImageThenLoadImageShowsTheSamePicture() throws Exception {
        window = new DWindow(60, 40);
        window.fillRect(DWindow.GREEN, 10, 10, 20, 20);
        File file = new File(folder.getRoot(), "shot.png");
        window.saveImage(file.getPath());
        other = new DWindow(100, 100);
        other.loadImage(file.getPath());
        // Loading gives the 100 by 100 window the saved picture's 60 by 40 size.
        assertEquals(60, other.getWidth());
        assertArrayEquals(window.getPixmap(), other.getPixmap());
    }

    @Test public void coloursPackAndUnpackTheirChannels() {
        window = new DWindow(60, 40);
        assertEquals(0xFFFF0000, DWindow.RED);
        int c = DWindow.mixARGB(10, 20, 30, 40);
        // java.awt.Color takes red, green, blue and then alpha, so the packed alpha 10 comes last.
        assertEquals(new Color(20, 30, 40, 10), window.int2Color(c));
        assertEquals(10, DWindow.getA(c));
        assertEquals(40, DWindow.getB(c));
        assertEquals(DWindow.mixARGB(99, 20, 30, 40), DWindow.mixA(c, 99));
        assertEquals(DWindow.mixARGB(10, 20, 99, 40), DWindow.mixG(c, 99));
        // Double channel values are rounded, so 127.6 packs as 128.
        assertEquals(DWindow.mixRGB(128, 0, 0), DWindow.mixRGB(127.6, 0, 0));
        assertEquals(255, DWindow.getA(DWindow.randomColor()));
    }
}
