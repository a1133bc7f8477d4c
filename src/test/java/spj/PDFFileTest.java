/*
 * Checks that PDFFile counts pages and renders each one scaled to fit the asked width and height
 * while keeping the page's proportions.
 */
package spj;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PDFFileTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test public void rendersPagesFittedIntoTheAskedSize() throws Exception {
        File f = TestPdfs.write(folder.newFile("doc.pdf"), TestPdfs.TWO, TestPdfs.ROTATED);
        PDFFile pdf = new PDFFile(f.getPath());
        assertEquals(2, pdf.getNumPages());
        // a letter page, 612 x 792, fitted into 300 x 400
        BufferedImage portrait = pdf.getImage(1, 300, 400);
        assertEquals(300, portrait.getWidth());
        assertEquals(388, portrait.getHeight(), 1);
        // the page rotated 90 degrees is shown landscape
        BufferedImage landscape = pdf.getImage(2, 300, 400);
        assertEquals(300, landscape.getWidth());
        assertEquals(231, landscape.getHeight(), 1);
    }
}
