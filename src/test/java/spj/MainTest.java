/*
 * Drives the splitter's window end to end: each test starts it through Main.main, reaches its
 * private fields by reflection and works its buttons, fields and panel listeners on the Swing
 * event thread through invokeAndWait. It then reads the state left in Main and its input and
 * output panels. The open helper clicks Open PDF and approves a file in the chooser. The
 * cutAndMerge and waitForSaved helpers poll the message field until it reports a save. Input PDFs
 * are written by TestPdfs into a temporary folder, and the frame is disposed after every test.
 */
package spj;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;

/**
 * Drives the column splitter as a user does: Main.main, then its buttons, fields and mouse.
 */
public class MainTest {
    /**
     * Holds the input PDFs and also the output, which Cut & Merge writes beside its input, as
     * paper_1col.pdf below shows.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Main main;

    @Before public void start() throws Exception {
        Main.main(new String[0]);
        // The static field is read with a null instance, which Field.get ignores for static
        // fields.
        main = get(Main.class, null, "main");
    }

    @After public void close() throws Exception {
        JFrame frame = get(main, "frame");
        // Disposed on the event thread so the frame no longer shows when the next test calls
        // Main.main.
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test public void startShowsTheInputAndOutputControls() throws Exception {
        Container frame = get(main, "frame");
        assertTrue(frame.isShowing());
        for (String text : new String[] {"Open PDF", "1-col", "always cut-in-half", "Reframe this page",
                                         "Cut & Merge", "Cancel"}) {
            assertNotNull(text, find(frame, AbstractButton.class, text));
        }
        // With nothing loaded, Cancel and Cut & Merge both start disabled.
        assertFalse(main.btnCancel.isEnabled());
        assertFalse(((AbstractButton) get(main, "btnCutMerge")).isEnabled());
    }

    @Test public void openFindsTwoColumnsOrReportsALoadingError() throws Exception {
        open(pdf("doc.pdf", TestPdfs.TWO, TestPdfs.ONE, TestPdfs.BLANK));
        PageBound b = main.inPdfPanel.pb[1];
        // On the two-column first page, the four horizontal values must be positive and strictly
        // increasing.
        assertTrue(0 < b.ll && b.ll < b.lr && b.lr < b.rl && b.rl < b.rr);
        assertFalse(main.inPdfPanel.oneColumnPage());
        assertEquals(" / 3", ((JLabel) get(main, "lblInNumPages")).getText());
        assertTrue(((AbstractButton) get(main, "btnCutMerge")).isEnabled());

        File bad = folder.newFile("bad.pdf");
        // Plain text bytes that cannot be loaded as a PDF, so loading must fail and report it.
        java.nio.file.Files.write(bad.toPath(), "not a pdf".getBytes());
        open(bad);
        JOptionPane message = waitFor(JOptionPane.class);
        assertEquals("Error during loading input", message.getMessage());
        // The error window is closed, or it would stay showing and waitFor in later calls would
        // keep finding it.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(message).dispose());
    }

    @Test public void inputPagesClampAndIgnoreText() throws Exception {
        open(pdf("doc.pdf", TestPdfs.TWO, TestPdfs.ONE, TestPdfs.TWO));
        // Previous on the first page leaves it at 1.
        click("btnInPrev");
        assertEquals(1, main.inPdfPanel.pn);
        // 99 is past the last of 3 pages, so it clamps to 3 and the field is rewritten to match.
        type("txtInPageNumber", "99");
        assertEquals(3, main.inPdfPanel.pn);
        assertEquals("3", ((JTextField) get(main, "txtInPageNumber")).getText());
        assertTrue("detected on first showing", main.inPdfPanel.pb[3].ll > 0);
        click("btnInNext");
        assertEquals(3, main.inPdfPanel.pn);
        // Non-numeric text keeps the current page, and -5 below clamps up to page 1.
        type("txtInPageNumber", "two");
        assertEquals(3, main.inPdfPanel.pn);
        type("txtInPageNumber", "-5");
        assertEquals(1, main.inPdfPanel.pn);
        click("btnInNext");
        assertEquals(2, main.inPdfPanel.pn);
        assertTrue(main.inPdfPanel.oneColumnPage());

        // a resize rescales the boxes, and the page stays one column
        Main.PDFPanel panel = main.inPdfPanel;
        int width = panel.pw;
        JFrame frame = get(main, "frame");
        SwingUtilities.invokeAndWait(() -> {
            frame.setSize(1000, 750);
            frame.validate();
            // paintImmediately paints synchronously, so any values the panel recomputes while
            // painting are updated by the time invokeAndWait returns; a plain repaint would only
            // be queued.
            panel.paintImmediately(0, 0, panel.getWidth(), panel.getHeight());
        });
        assertTrue(panel.pw > width);
        assertTrue(panel.oneColumnPage());
    }

    @Test public void oneColumnCutInHalfAndReframeChangeTheBoxes() throws Exception {
        open(pdf("doc.pdf", TestPdfs.TWO, TestPdfs.ONE));
        type("txtInPageNumber", "2");
        Main.PDFPanel panel = main.inPdfPanel;
        // Page 2 is a single-column page, where cut-in-half turns halfColumn on and the second
        // click turns it back off.
        assertFalse(panel.halfColumn());
        click("cbCutInHalf");
        assertTrue(panel.halfColumn());
        click("cbCutInHalf");

        type("txtInPageNumber", "1");
        double rr = panel.pb[1].rr;
        click("cbOneCol");
        // On two-column page 1, 1-col sets both right values to -1 and moves lr to within 3 of the
        // old rr plus 2.
        assertEquals(-1, panel.pb[1].rl, 0);
        assertEquals(-1, panel.pb[1].rr, 0);
        assertEquals(rr + 2, panel.pb[1].lr, 3);
        assertTrue(panel.oneColumnPage());
        click("cbOneCol");
        assertFalse(panel.oneColumnPage());

        double ll = panel.pb[1].ll;
        panel.pb[1].ll = ll + 20;
        click("btnReframe");
        // After shifting ll by 20, Reframe must bring back exactly the value held before the
        // shift.
        assertEquals(ll, panel.pb[1].ll, 0);
    }

    @Test public void rightButtonDragsApplyToEveryPage() throws Exception {
        open(pdf("doc.pdf", TestPdfs.TWO, TestPdfs.ONE, TestPdfs.TWO));
        Main.PDFPanel panel = main.inPdfPanel;
        PageBound b = panel.pb[1];
        // Panel coordinates add the ml and mt offsets to page values, and the int casts truncate;
        // the one-unit tolerance in the asserts below absorbs that.
        int x = panel.ml + (int) ((b.ll + b.lr) / 2);
        int y = panel.mt + (int) b.lt;
        int top = (int) b.lt - 10;
        SwingUtilities.invokeAndWait(() -> {
            // The listener methods are called directly on the event thread with right-button
            // events instead of being dispatched through the window.
            panel.mousePressed(mouse(panel, MouseEvent.MOUSE_PRESSED, x, y));
            for (int dy = 1; dy <= 10; dy++) {
                // Ten one-unit drags upward, so the top value is expected 10 below where it was,
                // on pb[0] and pb[1] alike.
                panel.mouseDragged(mouse(panel, MouseEvent.MOUSE_DRAGGED, x, y - dy));
            }
            panel.mouseReleased(mouse(panel, MouseEvent.MOUSE_RELEASED, x, y - 10));
        });
        assertEquals(top, panel.pb[0].lt, 1);
        assertEquals(top, panel.pb[1].lt, 1);
        type("txtInPageNumber", "3");
        // Page 3 was not shown during the drag yet ends with the same value as pb[0], so
        // right-button drags reach every page.
        assertEquals(panel.pb[0].lt, panel.pb[3].lt, 0);

        // dragging the left edge inward raises the left margin threshold
        int left = panel.ml + (int) panel.pb[3].ll;
        int middle = panel.mt + (int) ((panel.pb[3].lt + panel.pb[3].lb) / 2);
        SwingUtilities.invokeAndWait(() -> {
            panel.mousePressed(mouse(panel, MouseEvent.MOUSE_PRESSED, left, middle));
            for (int dx = 1; dx <= 10; dx++) {
                panel.mouseDragged(mouse(panel, MouseEvent.MOUSE_DRAGGED, left + dx, middle));
            }
            panel.mouseReleased(mouse(panel, MouseEvent.MOUSE_RELEASED, left + 10, middle));
        });
        assertTrue(panel.marginLeftThreshold > 0);
        assertTrue("detected again", panel.pb[3].ll > 0);
    }

    @Test public void cutAndMergeWritesOnePagePerPieceAndStopsOnCancel() throws Exception {
        // Four pages: two-column, one-column, blank and rotated two-column.
        File in = pdf("paper.pdf", TestPdfs.TWO, TestPdfs.ONE, TestPdfs.BLANK, TestPdfs.ROTATED);
        open(in);
        String message = cutAndMerge();
        File out = new File(folder.getRoot(), "paper_1col.pdf");
        // four halves of the two-column page, the single column, nothing of the blank page,
        // the two columns of the rotated page
        assertEquals(7, new PdfReader(out.getPath()).getNumberOfPages());
        // Output page 7 maps to the pair {4, 2}: input page 4 and, as
        // outputPagesLeadTheInputToTheirPiece also shows, its subPage index.
        assertArrayEquals(new int[] {4, 2}, (int[]) main.inPdfPanel.o2i.get(7));
        assertEquals(" / 7", ((JLabel) get(main, "lblOutNumPages")).getText());
        assertTrue(message.endsWith(out.getPath()));

        String[] pages = new String[40];
        java.util.Arrays.fill(pages, TestPdfs.TWO);
        open(pdf("paper.pdf", pages));
        // Reset so the wait below reflects this run and not the value the earlier run left behind.
        main.progress = 0;
        click("btnCutMerge");
        // Polls for up to 2000 × 5 ms = 10 s until the run has made progress, reading the field
        // from the test thread.
        for (int i = 0; i < 2000 && main.progress < 2; i++) Thread.sleep(5);
        assertTrue("Cut & Merge runs", main.progress >= 2);
        click("btnCancel");
        waitForSaved();
        // A full run would write 4 pieces × 40 pages = 160, so fewer pages show that Cancel
        // stopped it early while still saving.
        assertTrue(new PdfReader(out.getPath()).getNumberOfPages() < 4 * 40);
    }

    @Test public void outputPagesLeadTheInputToTheirPiece() throws Exception {
        open(pdf("doc.pdf", TestPdfs.TWO, TestPdfs.ONE, TestPdfs.ROTATED));
        cutAndMerge();
        // With TWO, ONE, ROTATED, output pages 1–4 come from input page 1, 5 from page 2, and 6–7
        // from page 3.
        type("txtOutPageNumber", "2");
        assertEquals(1, main.inPdfPanel.pn);
        assertEquals(1, main.inPdfPanel.subPage);
        click("btnOutNext");
        click("btnOutNext");
        click("btnOutNext");
        // Three Next clicks go from output 2 to 5, the single piece of input page 2, with subPage
        // 0.
        assertEquals(2, main.inPdfPanel.pn);
        assertEquals(0, main.inPdfPanel.subPage);
        assertEquals("2", ((JTextField) get(main, "txtInPageNumber")).getText());
        type("txtOutPageNumber", "7");
        assertEquals(3, main.inPdfPanel.pn);
        assertEquals(2, main.inPdfPanel.subPage);

        type("txtInPageNumber", "2");
        // The other way round: typing input page 2 selects its first output page, 5, after page
        // 1's four pieces.
        assertEquals(5, main.outPdfPanel.pn);
        assertEquals(0, main.inPdfPanel.subPage);
        assertEquals("5", ((JTextField) get(main, "txtOutPageNumber")).getText());
    }

    private File pdf(String name, String... pages) throws Exception {
        return TestPdfs.write(new File(folder.getRoot(), name), pages);
    }

    /** Open PDF, then the file in the chooser */
    private void open(File file) throws Exception {
        // The chooser is modal, so doClick is only queued; invokeAndWait would block until the
        // dialog closed, and the test thread is the one that must close it.
        click("btnLoad", false);
        JFileChooser chooser = waitFor(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // An empty task queued after the approval lets the events already queued ahead of it run
        // before the caller checks state.
        SwingUtilities.invokeAndWait(() -> {});
    }

    /** Cut & Merge, returning what it says when done */
    private String cutAndMerge() throws Exception {
        click("btnCutMerge");
        return waitForSaved();
    }

    private String waitForSaved() throws Exception {
        JTextField message = get(main, "txtMessageT");
        // Polls for up to 600 × 50 ms = 30 s for a message containing "saved".
        for (int i = 0; i < 600 && !message.getText().contains("saved"); i++) Thread.sleep(50);
        String text = message.getText();
        assertTrue(text, text.contains("saved"));
        // Cleared so the next wait cannot match the previous run's message.
        SwingUtilities.invokeAndWait(() -> message.setText(""));
        return text;
    }

    private void click(String button) throws Exception {
        click(button, true);
    }

    private void click(String button, boolean wait) throws Exception {
        AbstractButton b = get(main, button);
        if (wait) SwingUtilities.invokeAndWait(b::doClick);
        else SwingUtilities.invokeLater(b::doClick);
    }

    private void type(String field, String text) throws Exception {
        JTextField f = get(main, field);
        SwingUtilities.invokeAndWait(() -> {
            f.setText(text);
            // Fires the field's action listeners, as pressing Enter would.
            f.postActionEvent();
        });
    }

    private static MouseEvent mouse(Component c, int id, int x, int y) {
        // A right-button event (BUTTON3 with its down mask) with a click count of 1 and no popup
        // trigger.
        return new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                              x, y, 1, false, MouseEvent.BUTTON3);
    }

    /** waits for a showing dialog that holds a component of the type */
    private static <T extends Component> T waitFor(Class<T> type) throws Exception {
        // Up to 200 × 50 ms = 10 s, looking only at showing windows and returning the first
        // component of the type found.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                T found = w.isShowing() ? find(w, type, null) : null;
                if (found != null) return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            // A search is depth-first in component order; text may be given only when type is
            // AbstractButton or a subclass, since matching casts the child to AbstractButton.
            if (type.isInstance(child) &&
                (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T> T get(Object o, String name) throws Exception {
        return get(o.getClass(), o, name);
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Class<?> type, Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared by this exact class, private ones included,
        // and setAccessible opens them for reading.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
