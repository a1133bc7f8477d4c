/*
 * Writes a letter-sized PDF with one page per argument, filling each column with lines of 10-point
 * Helvetica cut to the column width, with 50-point side margins and a 30-point gap between
 * columns.
 */
package spj;

import java.io.File;
import java.io.FileOutputStream;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Writes the PDFs the tests open: pages of text lines in two columns, one column, none,
 * and a two-column page rotated 90 degrees.
 */
class TestPdfs {
    static final String TWO = "2", ONE = "1", BLANK = "0", ROTATED = "r";
    private static final String WORDS = "Lorem ipsum dolor sit amet consectetur adipiscing elit sed do eiusmod tempor";

    /** writes one page per letter of pages: TWO, ONE, BLANK or ROTATED */
    static File write(File file, String... pages) throws Exception {
        Document document = new Document(PageSize.LETTER);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
        for(int i=0; i<pages.length; i++) {
            // The size is set before open or newPage because it applies to the page started next.
            document.setPageSize(pages[i].equals(ROTATED) ? PageSize.LETTER.rotate() : PageSize.LETTER);
            if (i == 0) document.open(); else document.newPage();
            PdfContentByte cb = writer.getDirectContent();
            Rectangle page = document.getPageSize();
            if (pages[i].equals(BLANK)) {
                // The tiny stroke gives the blank page drawn content so the writer does not skip
                // it as empty.
                cb.rectangle(0, 0, 1, 1);
                cb.stroke();
                continue;
            }
            float width = page.getWidth() - 100;
            float column = pages[i].equals(ONE) ? width : (width - 30) / 2;
            // On letter width 612, two columns are (512 − 30) / 2 = 241 wide, at x = 50 and x =
            // 321, and 321 + 241 = 562 ≤ 563 fits. The next x, 592, stops the loop, and the +1
            // absorbs float rounding at the edge.
            for(float x=50; x+column<=page.getWidth()-50+1; x+=column+30) {
                // Lines every 12 points from 60 below the top down to just above 60.
                for(float y=page.getHeight()-60; y>60; y-=12) {
                    cb.beginText();
                    cb.setFontAndSize(font, 10);
                    cb.setTextMatrix(x, y);
                    String line = WORDS;
                    while (font.getWidthPoint(line, 10) > column) line = line.substring(0, line.length()-1);
                    cb.showText(line);
                    cb.endText();
                }
            }
        }
        document.close();
        return file;
    }
}
