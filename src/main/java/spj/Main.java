/*
 * Runs a Swing tool that shows a PDF page on the left with crop boxes found from its pixels, and a
 * preview of the produced PDF on the right. Loading a file builds a PDFPanel whose per-page
 * PageBound array holds a left box and an optional right box. set2ColumnBounds detects these boxes
 * from runs of unchanged grey, and mouse drags on the left panel move or resize them. Cut & Merge
 * runs SplitMerge.split on a worker thread with the single Main instance, then loads the written
 * file into the right panel. The panels' i2o and o2i maps tie input pages to output pages, so
 * paging either side follows the other.
 */
package spj;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import jlab.graphics.DImage;
import jlab.graphics.DWindow;

/**
 * Acts as the single action listener for every button, checkbox and page field; actionPerformed
 * tells them apart by event source.
 */
public class Main implements ActionListener {
    /**
     * When true, detection prints per-column run values and opens a window that plots them.
     */
    private static boolean debug = false;
    private static Cursor cursorNormal = new Cursor(Cursor.DEFAULT_CURSOR);
    private static Cursor cursorWait = new Cursor(Cursor.WAIT_CURSOR);
    private static Cursor cursorHand = new Cursor(Cursor.HAND_CURSOR);
    private static Cursor cursorResizeNorth = new Cursor(Cursor.N_RESIZE_CURSOR);
    private static Cursor cursorResizeSouth = new Cursor(Cursor.S_RESIZE_CURSOR);
    private static Cursor cursorResizeEast = new Cursor(Cursor.E_RESIZE_CURSOR);
    private static Cursor cursorResizeWest = new Cursor(Cursor.W_RESIZE_CURSOR);
    /**
     * Alpha 64 makes the filled boxes translucent, so the page text shows through them.
     */
    private static Color BLUE = new Color(0, 0, 255, 64);
    private static Color GREEN = new Color(0, 255, 0, 64);
    /**
     * Prints box aspect ratios with at most two decimals, e.g. 0.7071 becomes 0.71.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#.##");
    private static BasicStroke stroke = new BasicStroke(2);
    /**
     * Passed to SplitMerge.split, and used in paint to stretch the outlined half-column across the
     * midline.
     */
    private static double topBottomOverlap = 7.086614173228346;
    private static Font font = new Font("Tahoma", Font.PLAIN, 16);
    private static Font bigFont = new Font("Tahoma", Font.BOLD, 20);
    /**
     * Set once in main; cutNmerge hands it to SplitMerge.split.
     */
    private static Main main;
    private JFrame frame;
    private JButton btnLoad;
    private JButton btnReframe;
    private JButton btnCutMerge;
    private JButton btnInPrev;
    private JButton btnInNext;
    private JButton btnOutPrev;
    private JButton btnOutNext; 

    /**
     * Last file that loaded. Cut & Merge stays disabled while it is null, and the output path is
     * built from it.
     */
    private File inFile;
    private JTextField txtInPageNumber;
    private JTextField txtOutPageNumber;
    private JLabel lblInNumPages;
    private JLabel lblOutNumPages;
    private JTextField txtMessageT;
    private JTextField txtMessageB;

    private JCheckBox cbOneCol;
    private JCheckBox cbCutInHalf;
    
    PDFPanel inPdfPanel;
    PDFPanel outPdfPanel;
    
    /**
     * Progress bar, counter and cancel flag are package-visible. Within this class only Cancel
     * sets isCancelled, and only loadInFile resets the bar.
     */
    JProgressBar pbar;
    int progress;
    JButton btnCancel;
    boolean isCancelled;
   
    
    public static void main(String[] args) throws Exception {
        main = new Main();
        main.init();
    }
    
    /**
     * Builds the frame on the calling thread. Messages go at the top and bottom, and a two-cell
     * grid holds two halves. The left half has the input panel with load, 1-col, cut-in-half and
     * reframe controls. The right half has the output panel with Cut & Merge, the progress bar and
     * Cancel.
     */
    private void init() throws Exception {
        
        // If the platform look and feel cannot be set, the exception is dropped and Swing's
        // default stays.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch(Exception ex) { }
        
        frame = new JFrame("cut2col (v 0.32b) : J.Doe");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout());

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 2));
        frame.add(panel, BorderLayout.CENTER);
        
        txtMessageT = new JTextField("Click the Open PDF button.");
        txtMessageT.setFont(font);
        txtMessageT.setEditable(false);
        frame.add(txtMessageT, BorderLayout.NORTH);

        txtMessageB = new JTextField("http://www.university.example/~jdoe");
        txtMessageB.setEditable(false);
        frame.add(txtMessageB, BorderLayout.SOUTH);
        

        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BorderLayout());

        JPanel rghtPanel = new JPanel();
        rghtPanel.setLayout(new BorderLayout());
        
        panel.add(leftPanel);
        panel.add(rghtPanel);


        
        // Only the input panel (true) gets mouse listeners and crop boxes.
        inPdfPanel = new PDFPanel(true);
        outPdfPanel = new PDFPanel(false);

        leftPanel.add(inPdfPanel, BorderLayout.CENTER);
        rghtPanel.add(outPdfPanel, BorderLayout.CENTER);


        JPanel leftUpper = new JPanel();
        leftUpper.setLayout(new FlowLayout());
        
        btnLoad = new JButton("Open PDF");
        btnLoad.addActionListener(this);
        leftUpper.add(btnLoad);
        
        cbOneCol = new JCheckBox("1-col");
        cbOneCol.addActionListener(this);
        leftUpper.add(cbOneCol);

        cbCutInHalf = new JCheckBox("always cut-in-half");
        cbCutInHalf.addActionListener(this);
        leftUpper.add(cbCutInHalf);
        
        btnReframe = new JButton("Reframe this page");
        btnReframe.addActionListener(this);
        leftUpper.add(btnReframe);
        
        leftPanel.add(leftUpper, BorderLayout.NORTH);

        JPanel leftLower = new JPanel();
        btnInPrev = new JButton("<");
        btnInPrev.addActionListener(this);
        btnInNext = new JButton(">");
        btnInNext.addActionListener(this);
        leftLower.add(btnInPrev);
        txtInPageNumber = new JTextField(3);
        txtInPageNumber.addActionListener(this);
        lblInNumPages = new JLabel();
        leftLower.add(txtInPageNumber);
        leftLower.add(lblInNumPages);
        leftLower.add(btnInNext);

        leftPanel.add(leftLower, BorderLayout.SOUTH);
        

        JPanel rghtUpper = new JPanel();
        rghtUpper.setLayout(new FlowLayout());
        
        btnCutMerge = new JButton("Cut & Merge");
        // Starts disabled; loadInFile enables it after a file loads.
        btnCutMerge.setEnabled(false);
        btnCutMerge.addActionListener(this);
        rghtUpper.add(btnCutMerge);
        
        pbar = new JProgressBar();
        pbar.setMinimum(1);
        
        btnCancel = new JButton("Cancel");
        btnCancel.setEnabled(false);
        btnCancel.addActionListener(this);
        
        rghtUpper.add(pbar);
        rghtUpper.add(btnCancel);
        rghtPanel.add(rghtUpper, BorderLayout.NORTH);

        JPanel rghtLower = new JPanel();
        btnOutPrev = new JButton("<");
        btnOutPrev.addActionListener(this);
        btnOutNext = new JButton(">");
        btnOutNext.addActionListener(this);
        rghtLower.add(btnOutPrev);
        txtOutPageNumber = new JTextField(3);
        txtOutPageNumber.addActionListener(this);
        lblOutNumPages = new JLabel();
        rghtLower.add(txtOutPageNumber);
        rghtLower.add(lblOutNumPages);
        rghtLower.add(btnOutNext);
        rghtPanel.add(rghtLower, BorderLayout.SOUTH);

        
        frame.pack();
        // The fixed size set after pack replaces the packed preferred size.
        frame.setSize(800, 600);
        frame.setVisible(true);
        frame.repaint();
    }

    
    /**
     * A wait cursor replaces the normal one while controls are disabled. Cut & Merge is enabled
     * only once a file has loaded.
     */
    public void setEnabled(boolean enabled) {
        // The Cancel button is not among the controls toggled here.
        btnLoad.setEnabled(enabled);
        btnReframe.setEnabled(enabled);
        btnCutMerge.setEnabled(enabled && inFile != null);
        btnInPrev.setEnabled(enabled);
        btnInNext.setEnabled(enabled);
        btnOutPrev.setEnabled(enabled);
        btnOutNext.setEnabled(enabled);
        txtInPageNumber.setEnabled(enabled);
        txtOutPageNumber.setEnabled(enabled);
        cbOneCol.setEnabled(enabled);
        cbCutInHalf.setEnabled(enabled);
        frame.setCursor(enabled ? cursorNormal : cursorWait);
    }
    
    /**
     * Returns the lowercased text after the last dot. It returns null when there is no dot, or
     * when the dot is the first or last character. E.g. "Paper.PDF" gives "pdf" and ".pdf" gives
     * null.
     */
    public static String getExtension(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        if (i > 0 &&  i < s.length() - 1) {
            ext = s.substring(i+1).toLowerCase();
        }
        return ext;
    }

    /**
     * Turns unparsable page text into Integer.MIN_VALUE, a sentinel that showInPage, showOutPage
     * and PDFPanel.showPage treat as do-nothing; e.g. "12a" yields MIN_VALUE.
     */
    private int string2Int(String s) {
        try {
            return Integer.parseInt(s);
        }
        catch(Exception ex) {
            return Integer.MIN_VALUE;
        }
    }

    
    /**
     * Shows input page pi and, if i2o maps that page, the output page it produced. Both page
     * fields get the clamped numbers that showPage returns, so typing 999 in a 10-page file shows
     * and writes 10. subPage is reset to 0 so the red outline marks the first piece of the page.
     */
    void showInPage(int pi) {
        if (pi != Integer.MIN_VALUE && inPdfPanel.pdfFile != null) {
            inPdfPanel.subPage = 0;
            pi = inPdfPanel.showPage(pi);
            // Looked up with the clamped page, not the requested one.
            Integer pout = (Integer)inPdfPanel.i2o.get(pi);
            if (pout != null) {
                int po = outPdfPanel.showPage(pout.intValue());
                txtOutPageNumber.setText("" + po);
            }
            txtInPageNumber.setText("" + pi);
        }
    }
    
    /**
     * Shows output page po. When o2i has that page, it yields {input page, subPage}, so the input
     * panel outlines the piece of the page that became this output page.
     */
    void showOutPage(int po) {
        if (po != Integer.MIN_VALUE && outPdfPanel.pdfFile != null) {
            po = outPdfPanel.showPage(po);
            int[] pin = (int[])inPdfPanel.o2i.get(po);
            if (pin != null) {
               // subPage must be set before showPage repaints, because paint picks the outlined
               // piece from it.
               inPdfPanel.subPage = pin[1];
               inPdfPanel.showPage(pin[0]);
               txtInPageNumber.setText("" + pin[0]);
            }
            txtOutPageNumber.setText("" + po);
        }
    }
    

    /**
     * Setting ll to 0 makes showPage re-run column detection, since detection only runs when the
     * page's ll is not positive. Redetection uses the current global bounds and thresholds.
     */
    private void reframeCurrentPage() {
        inPdfPanel.pb[inPdfPanel.pn].ll = 0;
        inPdfPanel.showPage(inPdfPanel.pn);
    }
    
    /**
     * Prev/next step from getCurrentPageNumber, which is -1 before any page is shown. The
     * resulting number is then clamped by showPage, or ignored while no file is loaded.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnCancel) {
            isCancelled = true;
        }
        else if (e.getSource() == btnReframe) {
            reframeCurrentPage();  
        }
        else if (e.getSource() == cbOneCol) {
            // Rebuilds page bounds under the new mode before the current page is shown again.
            inPdfPanel.setOneColumn(cbOneCol.isSelected());
            showInPage(inPdfPanel.pn);
        }
        else if (e.getSource() == cbCutInHalf) {
            // Only redraws the page; halfColumn reads the checkbox directly during paint.
            showInPage(inPdfPanel.pn);
        }
        else if (e.getSource() == txtInPageNumber) {
            showInPage(string2Int(txtInPageNumber.getText()));
        }
        else if (e.getSource() == txtOutPageNumber) {
            showOutPage(string2Int(txtOutPageNumber.getText()));
        }
        else if (e.getSource() == btnInPrev) {
            showInPage(inPdfPanel.getCurrentPageNumber() - 1);
        }
        else if (e.getSource() == btnInNext) {
            showInPage(inPdfPanel.getCurrentPageNumber() + 1);
        }
        else if (e.getSource() == btnOutPrev) {
            showOutPage(outPdfPanel.getCurrentPageNumber() - 1);
        }
        else if (e.getSource() == btnOutNext) {
            showOutPage(outPdfPanel.getCurrentPageNumber() + 1);
        }
        else if (e.getSource() == btnLoad) {
            loadInFile();
        }
        else if (e.getSource() == btnCutMerge) {
            // The split runs off the event thread, so the window keeps repainting.
            // setEnabled(false) inside cutNmerge blocks further clicks meanwhile.
            Thread t = new Thread() {
                public void run() {
                    cutNmerge();
                }
            };
            t.start();
        }
        
    }
    
    /**
     * Asks for a PDF, loads its first page into the input panel and resets the output side. On
     * failure a dialog appears and inFile keeps its previous value. The finally block re-enables
     * controls, with Cut & Merge enabled only if some file loaded earlier.
     */
    private void loadInFile() {

        JFileChooser fc;
        
        if (inFile == null) {
            fc = new JFileChooser();
        }
        else {
            // Reopens the chooser at the last file that loaded.
            fc = new JFileChooser(inFile);
        }
        FileNameExtensionFilter filter = new FileNameExtensionFilter("PDF only", "pdf");
        fc.setFileFilter(filter);
        
        int returnVal = fc.showOpenDialog(frame);

        // Cancel or a closed dialog leaves everything as it was.
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fc.getSelectedFile();
          
        try  {
            setEnabled(false);
            inPdfPanel.loadPDF(file.toString(), 1);
            // Recorded only after loadPDF returns, so a failed load does not change the path Cut &
            // Merge uses.
            inFile = file;
            btnCutMerge.setEnabled(true);
            txtInPageNumber.setText("1");
            lblInNumPages.setText(" / " + inPdfPanel.getNumPages());
            txtMessageT.setText("Click and drag mouse to adjust crop boxes (use right button to globally change all pages)");
            // The previous output preview belongs to the old file, so it is dropped along with its
            // page labels.
            outPdfPanel.clear();
            txtOutPageNumber.setText("");
            lblOutNumPages.setText("");
        }
        catch(Exception ex) {
            JOptionPane.showMessageDialog(frame, "Error during loading input");
            ex.printStackTrace();
        }
        finally {
            setEnabled(true);
        }
        pbar.setValue(0);
    }

    /**
     * Writes the merged output next to the input and previews it. The name drops the last four
     * characters of the path and appends _1col.pdf, e.g. /docs/paper.pdf becomes
     * /docs/paper_1col.pdf. If no output page was shown before (-1), the current input page is
     * shown again so i2o can pick its output page. Otherwise the previously viewed output page is
     * restored, clamped to the new page count.
     */
    private void cutNmerge() {
        
        String in = inFile.getPath();
        String out = in.substring(0, in.length() - 4) + "_1col.pdf";
        
        try {
            setEnabled(false);
            // Both page numbers are read before the split and the reload change what the panels
            // show.
            int savePageOutNo = outPdfPanel.getCurrentPageNumber();
            int currentInPage = inPdfPanel.getCurrentPageNumber();
            SplitMerge.split(in, out, main, currentInPage, topBottomOverlap);
            outPdfPanel.loadPDF(out, 1);
            lblOutNumPages.setText(" / " + outPdfPanel.getNumPages());
            if (savePageOutNo == -1)
                showInPage(currentInPage);
            else
                showOutPage(savePageOutNo);
            txtMessageT.setText(">>> The output pdf file was saved at  : " + out );
        }
        catch(Exception ex) {
            JOptionPane.showMessageDialog(frame, "Sorry, mission incomplete !!!");
            ex.printStackTrace();
        }
        finally {
            setEnabled(true);
        }
    }
    
    /**
     * Shows one page scaled to the panel. On the input side it also keeps per-page crop boxes,
     * detects them from the image, draws them and lets the mouse edit them. pb is indexed by page
     * number, and pb[0] holds top and bottom edges applied to every page after a right-button
     * drag. Bounds are in image pixels of the last render, and paint rescales them when the image
     * size changes.
     */
    class PDFPanel extends JPanel implements MouseMotionListener, MouseListener {
        /**
         * i2o maps an input page to an Integer output page; o2i maps an output page to int[]{input
         * page, subPage}. Here only showInPage and showOutPage read them.
         */
        Map i2o = new HashMap();
        Map o2i = new HashMap();
    
        PDFFile pdfFile;
        BufferedImage currentPageImage;
        int pn; // current page no index from 1...n
        PageBound[] pb;
        
        /**
         * ml and mt are where the image's top-left corner sits in the panel, and pw and ph are the
         * image size. Mouse coordinates are shifted by ml and mt so they compare directly with the
         * bounds.
         */
        int ml, mt, pw, ph;
        
        boolean isInPdfFile = false;
        /**
         * Panel size at the last paint; a change triggers a fresh render and a rescaling of the
         * bounds.
         */
        double lastPanelWidth, lastPanelHeight;

        /**
         * Values 0 to 3 choose which piece paint outlines in red: left top, left bottom, right
         * top, right bottom.
         */
        int subPage = 0;
        
        boolean oneColumnDoc = false;
        
        /**
         * Smoothed per-column longest flat run from the last detection, with the peak columns used
         * for the left and right margins. mouseReleased derives thresholds from them.
         */
        int[] maxRunsY;
        int maxRunsLLIndex;
        int maxRunsRRIndex;
        
        /**
         * Fraction of a margin peak that columns must drop by before the edge walk in
         * set2ColumnBounds stops. 0 stops at the first pair lower than the peak.
         */
        double marginLeftThreshold = 0;
        double marginRightThreshold = 0;

        public PDFPanel (boolean isInPdfFile) {
            this.isInPdfFile = isInPdfFile;
            
            if (isInPdfFile) {
                addMouseMotionListener(this);
                addMouseListener(this);
            }
            // Index 0 is the global entry, and pn 0 points at it until a file loads.
            pb = new PageBound[1]; // first pageno = 1
            pb[0] = new PageBound(); // 0 = for global settings
            pn = 0;
        }
        
        /**
         * Starts over with a new file: one PageBound per page plus the global one, and fresh
         * thresholds. pn is set to -1 so showPage always renders pageNo, even if it equals the
         * previous page number.
         */
        public void loadPDF(String fn, int pageNo) {
            pdfFile = new PDFFile(fn);
            pb = new PageBound[pdfFile.getNumPages()+1];
            clearPageBounds(true);
            pn = -1;
            showPage(pageNo);
        }
        
        /**
         * Replaces the bounds of every page; with clear0 it also replaces the global entry and
         * resets both thresholds. Without clear0 the global settings survive, and the current page
         * is redetected at once through reframeCurrentPage.
         */
        private void clearPageBounds(boolean clear0) {
            
            for(int i=(clear0 ? 0 : 1); i<pb.length; i++) {
                pb[i] = new PageBound();
            }
            if (clear0) {
                marginRightThreshold = 0;
                marginLeftThreshold = 0;
            }
            else {
                reframeCurrentPage();
            }
        }

        public void clear() {
            pdfFile = null;
            currentPageImage = null;
            repaint();
        }
        /**
         * Records the mode and rebuilds page bounds, so the current page is redetected under it.
         * When switching on, it folds each page that has a right box into one box reaching rr+2,
         * and marks rl and rr as -1.
         */
        public void setOneColumn(boolean oneColumn) {
            oneColumnDoc = oneColumn;
            clearPageBounds(false);

            if (oneColumnDoc) {
                for(int i=0; i<pb.length; i++) {
                    if (pb[i].rr != -1) {
                        pb[i].lr = pb[i].rr + 2;
                        pb[i].rr = pb[i].rl = -1;
                    }
                }
            }
        }
        public int showPage(int p) {
            return showPage(p, true);
        }
        
        /**
         * Clamps p into 1..page count, e.g. 0 becomes 1 and n+5 becomes n. It renders only when
         * the page changes, and on the input panel runs detection when the page's ll is not
         * positive. With MIN_VALUE or no file, it returns p unchanged and does nothing.
         */
        public int showPage(int p, boolean repaint) {
            if (p > Integer.MIN_VALUE && pdfFile != null) {
                int n = pdfFile.getNumPages();
                p = Math.max(1, Math.min(n, p));
                if (pn != p) {
                    pn = p;
                    currentPageImage = pdfFile.getImage(p, this.getWidth(), this.getHeight());
                }
    
                if (isInPdfFile && pb[pn].ll <= 0) {
                    int[][] pixmap = getPixmap();
                    // The pixmap is indexed [x][y], so its first length is the image width.
                    pw = pixmap.length;
                    ph = pixmap[0].length;
                    set2ColumnBounds(pixmap);
                    if (debug) showMaxRuns();
                }
                if (repaint) repaint();
            }
            return p;
        }

        public int[][] getPixmap() {
            DImage dimg = new DImage(currentPageImage);
            return dimg.getPixmap();
        }

        /**
         * Debug view: the page on top, and below it one vertical line per column whose length is
         * half its smoothed run, with the four detected edges drawn red. The window is 1.5 page
         * heights tall to fit the plot.
         */
        private void showMaxRuns() {
            DWindow w = new DWindow(pw, ph * 3/2);
            DImage img = new DImage(currentPageImage);
            w.draw(0, 0, img);
            int x = 0;
            for(x=0; x<maxRunsY.length; x++) {
                w.drawLine(x, ph, x, ph+maxRunsY[x]/2);
            }
            
            x = (int)pb[pn].ll;
            if (x >= 0)
                w.drawLine(DWindow.RED, x, ph, x, ph+maxRunsY[x]/2);
            x = (int)pb[pn].lr;
            if (x >= 0)
                w.drawLine(DWindow.RED, x, ph, x, ph+maxRunsY[x]/2);
            x = (int)pb[pn].rl;
            if (x >= 0)
                w.drawLine(DWindow.RED, x, ph, x, ph+maxRunsY[x]/2);
            x = (int)pb[pn].rr;
            if (x >= 0)
                w.drawLine(DWindow.RED, x, ph, x, ph+maxRunsY[x]/2);
        }
        
        /**
         * Finds the crop boxes for page pn. A run is a stretch of pixels whose grey equals the
         * previous pixel's, as getHLine and getVLine mark with zeros. Top and bottom come from
         * rows. Then each column's longest run between them forms a profile whose high plateaus
         * are the outer margins and the gutter. Edges are found by walking from those peaks until
         * the profile drops.
         */
        private void set2ColumnBounds(int[][] p) {
            
            // A global top set by a right-button drag replaces the row scan.
            if (!(pb[0].lt > 0)) {
                int maxLen = 0;
                // Scans the top third downwards while each row's longest flat run does not shrink,
                // keeping the last such row; e.g. runs 600, 600, 610, 300 stop with lt at row 3.
                // It then steps back two rows, never above row 1.
                for(int y=1; y<p[0].length/3; y++) {
                    int runLength = maxRun(getHLine(p,y), 0, 0, p.length-1);
                    if (runLength < maxLen) {
                        break;
                    }
                    else {
                        maxLen = runLength;
                        pb[pn].lt = y;
                    }
                }
                pb[pn].lt = Math.max(1, pb[pn].lt-2);

                pb[pn].rt = pb[pn].lt;
            }
            else {
                pb[pn].lt = pb[pn].rt = pb[0].lt;
            }
            
            if (!(pb[0].lb > 0)) {
                int maxLen = 0;
                // Same scan from the second-to-last row upwards, going no closer than six rows
                // below lt, then two rows further down, capped at the last row.
                for(int y=p[0].length-2; y>pb[pn].lt+5; y--) {
                    int runLength = maxRun(getHLine(p,y), 0, 0, p.length-1);
                    if (runLength < maxLen) {
                        break;
                    }
                    else {
                        maxLen = runLength;
                        pb[pn].lb = y;
                    }
                }
                pb[pn].lb = Math.min(p[0].length-1, pb[pn].lb+2);

                pb[pn].rb = pb[pn].lb;
            }
            else {
                pb[pn].lb = pb[pn].rb = pb[0].lb;
            }
            
             // Column 0 stays 0 because the loop below starts at 1.
             maxRunsY = new int[p.length];
            
            for(int x=1; x<p.length; x++) {
                maxRunsY[x] =
                    maxRun(getVLine(p,x), 0, (int)pb[pn].lt, (int)pb[pn].lb);
                if (debug) System.out.print((x) + ":" + maxRunsY[x] + ", ");
            }
            maxRunsY = lowpass(maxRunsY);
            
            if (debug) System.out.println();
            // Left margin: take the leftmost peak in the first third and walk right until two
            // adjacent columns both fall below it by more than marginLeftThreshold of the peak. ll
            // is two columns before that point. If no drop occurs, xi ends at the third's limit.
            int maxI = maxILeftMost(maxRunsY, 0, p.length/3);
            int xi;
            maxRunsLLIndex = maxI;
            if (debug) System.out.print("LL : "); 
            for(xi=maxI; xi<p.length/3; xi++) {
                if (debug) System.out.print((xi) + ":" + maxRunsY[xi] + ", ");
                if (lessThanLR(maxRunsY, xi, maxI, marginLeftThreshold)) {
                    break;
                }
            }
            pb[pn].ll = xi - 2;
            
            
            // Right margin mirrors the left: start at the rightmost peak of the last third, check
            // each column with its left neighbour, and place rr two columns past the stop.
            maxI = maxIRightMost(maxRunsY, p.length*2/3, p.length-2);
            maxRunsRRIndex = maxI;
            if (debug) System.out.print("\nRR : "); 
            for(xi=maxI; xi>p.length*2/3; xi--) {
                if (debug) System.out.print((xi) + ":" + maxRunsY[xi] + ", ");
                if (lessThanRL(maxRunsY, xi, maxI, marginRightThreshold)) {
                    break;
                }
            }
            pb[pn].rr = xi + 2;


            // Gutter: take the peak nearest the middle third's centre and walk outward both ways
            // until the profile drops by a fixed 10%. The left stop plus two gives lr, and the
            // right stop minus two gives rl.
            maxI = maxIMidMost(maxRunsY, p.length/3, p.length*2/3);
            if (debug) System.out.print("\nLR : "); 
            for(xi=maxI; xi>p.length/3; xi--) {
                if (debug) System.out.print((xi) + ":" + maxRunsY[xi] + ", ");
                if (lessThanRL(maxRunsY, xi, maxI, 0.1)) {
                    break;
                }
            }
            if (debug) System.out.print("\nRL : ");
            pb[pn].lr = xi + 2;
            
            // Right Left
            for(xi=maxI; xi<p.length*2/3; xi++) {
                if (debug) System.out.print((xi) + ":" + maxRunsY[xi] + ", ");
                if (lessThanLR(maxRunsY, xi, maxI, 0.1)) {
                    break;
                }
            }
            pb[pn].rl = xi - 2;
            
            if (debug) System.out.println();
            
            // Box widths and the gap between them, from the detected edges, decide whether the
            // page is treated as one column.
            int pwidth = (int)(pb[pn].rr - pb[pn].ll);
            int lw = (int)(pb[pn].lr  - pb[pn].ll); 
            int rw = (int)(pb[pn].rr  - pb[pn].rl); 
            int sep = (int)(pb[pn].rl - pb[pn].lr);
            int tiny = (int)(pw/10.0);
            
            double avg = average(maxRunsY, (int)pb[pn].ll, (int)pb[pn].rr);
            double lr2avg = maxRunsY[(int)pb[pn].lr] / avg;
            // Any of these makes one box: the 1-col option, or a right column at most a tenth of
            // the width. So does a gutter peak within 10% of the profile's mean over the text, or
            // text narrower than 60% of the page. So does a gap over 20% of the wider column, or
            // widths differing by more than that; e.g. lw 250 and rw 190 differ by 60, which
            // exceeds 50.
            if (oneColumnDoc ||
                rw <= tiny ||
                ((0.9 < lr2avg) && (lr2avg < 1.1)) ||
                pwidth < 0.6 * pw ||
                Math.abs(sep) > 0.2*Math.max(lw, rw) ||
                Math.abs(lw - rw) > Math.max(lw, rw)*0.2
                ) {
                setOneColumn(pn);
            }

            // The bottom is pushed to at least half a page below the top, but not past the
            // second-to-last row; e.g. height 800 and lt 40 give at least 440.
            pb[pn].lb = pb[pn].rb = Math.max(Math.min(p[0].length-2, pb[pn].lt + p[0].length/2),
                pb[pn].lb);
            
                
            // Horizontal edges are clamped into the image. rl and rr are skipped when not
            // positive, so the -1 one-column marker survives.
            pb[pn].ll = Math.max(0, Math.min(pw-1, pb[pn].ll));
            pb[pn].lr = Math.max(0, Math.min(pw-1, pb[pn].lr));
            if (pb[pn].rl > 0)
                pb[pn].rl = Math.max(0, Math.min(pw-1, pb[pn].rl));
            if (pb[pn].rr > 0)
                pb[pn].rr = Math.max(0, Math.min(pw-1, pb[pn].rr));

            adjustBound();
            
            // Size of the image that was analysed, so paint can rescale the bounds if the render
            // size changes.
            pb[pn].lastpw = p.length;
            pb[pn].lastph = p[0].length;
        }

        /**
         * Merges page p's boxes into the left one, reaching rr+2, and marks the right box absent
         * with -1. A page already without a right box is left alone.
         */
        private void setOneColumn(int p) {
            if (pb[p].rr > 0) {
                pb[p].lr = pb[p].rr + 2;
                pb[p].rl = pb[p].rr = -1;
            }
        }
        
        private double average(int[] d) {
            return average(d, 0, d.length-1);
        }
        /**
         * Mean of d[a..b] inclusive; e.g. {2,4,6} over 0..2 gives 4.
         */
        private double average(int[] d, int a, int b) {
            int sum = 0;
            for(int i=a; i<=b; i++) {
                sum += d[i];
            }
            return (double) sum / (b-a+1);
        }

        private double stddev(int[] d) {
            double avg = average(d);
            double sum = 0;
            for(int i=0; i<d.length; i++) {
                double dt = (d[i]-avg);
                sum += (dt*dt);
            }
            return Math.sqrt(sum/d.length);
        }

        /**
         * Three-point moving average with two-point means at the ends; e.g. {3,6,9} becomes
         * {4,6,7} under integer division. Needs at least two values.
         */
        private int[] lowpass(int[] d) {
            int n = d.length;
            int n1 = n-1;
            
            int[] out = new int[n];
            for(int i=1; i<n1; i++) {
                out[i] = (d[i-1] + d[i] + d[i+1])/3;
            }
            out[0] = (d[0]+d[1])/2;
            out[n1] = (d[n1-1]+d[n1])/2;
            return out;
        }
        /**
         * True when a is lower than b by more than fraction e of b; e.g. with b 100 and e 0.1, a
         * 89 counts as lower but a 90 does not.
         */
        private boolean lessThan(int a, int b, double e) {
            return (b-a) > b*e;
        }
        /**
         * True when d[b] and d[b+1], the ones inside the array, are both lower than d[a] by
         * fraction e.
         */
        private boolean lessThanLR(int[] d, int b, int a, double e) {
            for(int i=b; i<b+2 && i<d.length; i++) {
                if (!lessThan(d[i], d[a], e)) return false;
            }
            return true;
        }
        /**
         * Mirror of lessThanLR, checking d[b] and d[b-1].
         */
        private boolean lessThanRL(int[] d, int b, int a, double e) {
            for(int i=b; i>b-2 && i>=0; i--) {
                if (!lessThan(d[i], d[a], e)) return false;
            }
            return true;
        }
        
        /**
         * Longest run of value v in d[beg..end], including a run that reaches end; e.g.
         * {0,0,5,0,0,0} with v 0 gives 3.
         */
        private int maxRun(int[] d, int v, int beg, int end) {
            int runLength = 0;
            int maxRunLength = 0;
            boolean found = false;
            
            for(int i=beg; i<=end; i++) {
                if (d[i] == v) {
                    found = true;
                    runLength++;
                }
                else if (found) {
                    if (runLength > maxRunLength) {
                        maxRunLength = runLength;
                    }
                    found = false;
                    runLength = 0;
                }
            }
            return Math.max(runLength, maxRunLength);
        }
        
        /**
         * Index of the first maximum in d[a..b].
         */
        private int maxILeftMost(int[] d, int a, int b) {
            int maxI = a;
            for(int i=a+1; i<=b; i++) {
                if (d[i] > d[maxI]) {
                    maxI = i;
                }
            }
            return maxI;
        }
        /**
         * Index of the last maximum in d[a..b], searched from b downwards.
         */
        private int maxIRightMost(int[] d, int a, int b) {
            int maxI = b;
            for(int i=b-1; i>=a; i--) {
                if (d[i] > d[maxI]) {
                    maxI = i;
                }
            }
            return maxI;
        }
        /**
         * Finds the peak closest to the centre of a..b by comparing the first maximum right of
         * centre with the last maximum left of it. The higher wins, a tie goes to the nearer, and
         * equal distance goes to the left. E.g. a 100, b 200, with equal peaks at 140 and 155,
         * gives 155.
         */
        private int maxIMidMost(int[] d, int a, int b) {
            int mid = (a+b)/2;
            int maxR = maxILeftMost(d, mid, b);
            int maxL = maxIRightMost(d, a, mid);
            if (d[maxR] > d[maxL]) {
                return maxR;
            }
            else if (d[maxL] > d[maxR]) {
                return maxL;
            }
            else {
                return ((maxR-mid) < (mid-maxL)) ? maxR : maxL;
            }
        }

        /**
         * Inverts row y to darkness (255 minus grey) and returns neighbour differences. A zero
         * marks a pixel equal to the one before it, and entry 0 is always 0.
         */
        private int[] getHLine(int[][] p, int y) {
            int[] d = new int[p.length];
            for(int x=0; x<p.length; x++) {
                d[x] = 255 - getGrey(p[x][y]);
            }
            return getDiff(d);
        }
        
        /**
         * Same as getHLine, but for column x along y.
         */
        private int[] getVLine(int[][] p, int x) {
            int[] d = new int[p[0].length];
            for(int y=0; y<p[0].length; y++) {
                d[y] = 255 - getGrey(p[x][y]);
            }
            return getDiff(d);
        }

        /**
         * Plain mean of the red, green and blue parts.
         */
        private int getGrey(int c) {
            int r = DWindow.getR(c);
            int g = DWindow.getG(c);
            int b = DWindow.getB(c);
            return (r+g+b)/3;
        }
        
        /**
         * dd[i] is d[i] minus d[i-1]; dd[0] is left at 0.
         */
        private int[] getDiff(int[] d) {
            int[] dd = new int[d.length];
            for(int i=1; i<dd.length; i++) {
                dd[i] = d[i] - d[i-1];
            }
            return dd;
        }
        
        /**
         * Returns -1 until an image has been rendered.
         */
        public int getCurrentPageNumber() {
            if (currentPageImage == null) {
                return -1;
            }
            else {
                return pn;
            }
        }

        /**
         * Returns -1 while no file is open.
         */
        public int getNumPages() {
            if (pdfFile == null) {
                return -1;
            }
            else {
                return pdfFile.getNumPages();
            }
        }

        /**
         * The margin getters turn pixel edges into page units by scaling with pdfPageWidth/pw or
         * pdfPageHeight/ph. E.g. pw 600, ll 30 and width 612 give 30.6.
         */
        public double getLLMargin(double pdfPageWidth) {
            return pb[pn].ll * pdfPageWidth / pw;
        }

        /**
         * Right and bottom margins are measured from the far edge of the image, here from the left
         * box's right edge.
         */
        public double getLRMargin(double pdfPageWidth) {
            return (pw - pb[pn].lr) * pdfPageWidth / pw;
        }

        public double getRLMargin(double pdfPageWidth) {
            return pb[pn].rl * pdfPageWidth / pw;
        }

        public double getRRMargin(double pdfPageWidth) {
            return (pw - pb[pn].rr) * pdfPageWidth / pw;
        }

        public double getLTMargin(double pdfPageHeight) {
            return pb[pn].lt * pdfPageHeight / ph;
        }
        
        public double getLBMargin(double pdfPageHeight) {
            return (ph - pb[pn].lb) * pdfPageHeight / ph;
        }

        /**
         * Rescales from the size recorded at the last detection or paint to the current image
         * size; e.g. lastpw 500 and pw 600 map x 100 to 120.
         */
        private double adjX(double x) {
            return x * pw/pb[pn].lastpw;
        }

        private double adjY(double y) {
            return y * ph/pb[pn].lastph;
        }

        /**
         * Draws the page centred. On the input panel it rescales the bounds to the current image
         * and draws the green left box, the blue right box and an optional midline. It also draws
         * a red outline, with its width-to-height ratio, around the piece chosen by subPage.
         * Finally it records image and panel sizes for the next call.
         */
        public void paint(Graphics g) {
            super.paint(g);

            if (currentPageImage == null) {
                return;
            }
            int width = this.getWidth();
            int height = this.getHeight();
            
            // A resized panel needs a fresh render at the new size.
            if (lastPanelWidth != width || lastPanelHeight != height) {
                currentPageImage = pdfFile.getImage(pn, width, height);
            }
            
            pw = currentPageImage.getWidth();
            ph = currentPageImage.getHeight();
            
            // Centring offsets; e.g. a panel width of 800 and an image width of 566 give ml 117.
            ml = Math.max(0, Math.abs(pw - width)) / 2;
            mt = Math.max(0, Math.abs(ph - height)) / 2;
            
            g.drawImage(currentPageImage, ml, mt, null);
            if (!isInPdfFile) {
                return;
            }
            
            // Rescales only bounds that were set for some earlier size (lastpw not 0); -1 markers
            // in rl and rr are kept.
            if (
                (pb[pn].lastpw != 0) &&
                (pb[pn].lastpw != pw ||
                 pb[pn].lastph != ph ||
                 lastPanelWidth != width ||
                 lastPanelHeight != height)) {
                
                pb[pn].ll = adjX(pb[pn].ll);
                pb[pn].lt = adjY(pb[pn].lt);
                pb[pn].lr = adjX(pb[pn].lr);
                pb[pn].lb = adjY(pb[pn].lb);
                if (pb[pn].rl != -1) pb[pn].rl = adjX(pb[pn].rl);
                pb[pn].rt = adjY(pb[pn].rt);
                if (pb[pn].rr != -1) pb[pn].rr = adjX(pb[pn].rr);
                pb[pn].rb = adjY(pb[pn].rb);
            }
            adjustBound();
            
            g.setColor(GREEN);
            g.fillRect((int)(ml+pb[pn].ll),
                (int)(mt+pb[pn].lt),
                (int)(pb[pn].lr  - pb[pn].ll), 
                (int)(pb[pn].lb  - pb[pn].lt));
            
            if (!oneColumnPage()) {
                g.setColor(BLUE);
                g.fillRect((int)(ml+pb[pn].rl),
                    (int)(mt+pb[pn].rt),
                    (int)(pb[pn].rr  - pb[pn].rl), 
                    (int)(pb[pn].rb  - pb[pn].rt));
            }
            
            if (halfColumn()) {
                g.setColor(Color.BLACK);
                g.drawLine(ml, (int)(mt+(pb[pn].lb + pb[pn].lt)/2.0),
                    ml+pw, (int)(mt+(pb[pn].lb + pb[pn].lt)/2.0)
                );
            }

            // ph was just read from this same image, so the ratio is 1 and ov is the overlap
            // constant truncated to whole pixels.
            int ov = (int)(topBottomOverlap * ph / currentPageImage.getHeight());
            
            Graphics2D g2 = (Graphics2D) g;
            g2.setStroke(stroke);
            g2.setColor(Color.RED);
            int x=0, y=0;
            double wdth = pb[pn].lr  - pb[pn].ll;
            double hght = pb[pn].lb  - pb[pn].lt;
            // Cases 1 and 3 start ov above the midline. The right-box cases take the right box's
            // width, while the height always comes from the left box.
            switch (subPage) {
                case 0: {
                    x = (int)(ml+pb[pn].ll);
                    y = (int)(mt+pb[pn].lt);
                    break;
                }
                case 1: {
                    x = (int)(ml+pb[pn].ll);
                    y = (int)(mt+(pb[pn].lb + pb[pn].lt)/2.0 - ov);
                    break;
                }
                case 2: {
                    x = (int)(ml+pb[pn].rl);
                    y = (int)(mt+pb[pn].lt);
                    wdth = pb[pn].rr  - pb[pn].rl;
                    break;
                }
                case 3: {
                    x = (int)(ml+pb[pn].rl);
                    y = (int)(mt+(pb[pn].lb + pb[pn].lt)/2.0 - ov);
                    wdth = pb[pn].rr  - pb[pn].rl;
                    break;
                }
            }

            // In half mode the outline covers half the box plus the overlap.
            if (halfColumn()) {
                hght = (pb[pn].lb - pb[pn].lt)/2.0 + ov;
            }
            g2.drawRect(x, y, (int)wdth, (int)hght);
            // The ratio is drawn in XOR mode, so it inverts whatever lies beneath it.
            g.setXORMode(Color.WHITE);
            g.setFont(bigFont);
            g.drawString(decimalFormat.format(wdth/hght), x+2, y+20);
            pb[pn].lastpw = pw;
            pb[pn].lastph = ph;
            lastPanelWidth = width;
            lastPanelHeight = height;
        }
        
        /**
         * True when the cut-in-half option is on, or the left box is less than half as wide as it
         * is tall; e.g. 200 by 500 gives 0.4.
         */
        boolean halfColumn() {
            return 
                cbCutInHalf.isSelected() ||
                ((pb[pn].lr  - pb[pn].ll)/(pb[pn].lb  - pb[pn].lt) < 0.5);
        }

        /**
         * One box when the 1-col option is on or either right-box edge is marked -1.
         */
        boolean oneColumnPage() {
            return oneColumnDoc || (pb[pn].rl == -1) || (pb[pn].rr == -1);
        }
        
        /**
         * -1 means no drag is in progress. Once set, each hit test returns true for its own mode,
         * so a drag keeps its edge even when the pointer leaves it.
         */
        private int draggingMode = -1;
        private int xPressed, yPressed;
        private static final int MOVE_LEFT_BOX = 0;
        private static final int MOVE_RIGHT_BOX = 1;
        private static final int RESIZE_LEFT_WEST = 2;
        private static final int RESIZE_RIGHT_WEST = 3;
        private static final int RESIZE_LEFT_EAST = 4;
        private static final int RESIZE_RIGHT_EAST = 5;
        private static final int RESIZE_NORTH = 6;
        private static final int RESIZE_SOUTH = 7;
        /**
         * The left box's edges and the right edge at the moment of the press; mouseReleased
         * compares them with the final values to see which way an edge moved.
         */
        double pll, plr, prr;
            
        /**
         * Positions are stored relative to the image, as the bounds are.
         */
        public void mousePressed(MouseEvent e) {
            xPressed = e.getX() - ml;
            yPressed = e.getY() - mt;
            pll = pb[pn].ll;
            plr = pb[pn].lr;
            prr = pb[pn].rr;
        }
        
        /**
         * A right-button release turns the drag into a rule for all pages. A top or bottom edge
         * becomes the global pb[0] value. An outer edge dragged inwards raises the matching
         * threshold to what the passed columns need. All page bounds are then rebuilt, while
         * left-button drags change only this page.
         */
        public void mouseReleased(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON3) {
                if (draggingMode == RESIZE_NORTH) {
                    pb[0].lt = pb[0].rt = pb[pn].lt;
                    clearPageBounds(false);
                }
                else if (draggingMode == RESIZE_SOUTH) {
                    pb[0].lb = pb[0].rb = pb[pn].lb;
                    clearPageBounds(false);
                }
                else if (draggingMode == RESIZE_LEFT_WEST) {
                    if (pb[pn].ll > pll) {
                        int min = min(maxRunsY, (int)pll, (int)pb[pn].ll);
                        // Makes the walk stop only below min minus 2; e.g. peak 100 and min 60
                        // give 0.42, so a column must fall under 58.
                        double mg = (double)(maxRunsY[maxRunsLLIndex]-min+2)/maxRunsY[maxRunsLLIndex];
                        marginLeftThreshold = Math.max(marginLeftThreshold, mg);
                        clearPageBounds(false);
                    }
                }
                else if (!oneColumnPage() && draggingMode == RESIZE_RIGHT_EAST) {
                    if (pb[pn].rr < prr) {
                        int min = min(maxRunsY, (int)pb[pn].rr, (int)prr);
                        double mg = (double)(maxRunsY[maxRunsRRIndex]-min+2)/maxRunsY[maxRunsRRIndex];
                        marginRightThreshold = Math.max(marginRightThreshold, mg);
                        clearPageBounds(false);
                    }
                }
                // On a one-column page the single box's right edge sets the right threshold,
                // replacing the old value rather than raising it.
                if (oneColumnPage() && draggingMode == RESIZE_LEFT_EAST) {
                        if (pb[pn].lr < plr) {
                        int min = min(maxRunsY, (int)pb[pn].lr, (int)plr);
                        marginRightThreshold = (double)(maxRunsY[maxRunsRRIndex]-min+2)/maxRunsY[maxRunsRRIndex];
                        clearPageBounds(false);
                    }
                }
            }
            draggingMode = -1;
        }
        
        /**
         * Smallest value of d[a..b] inclusive.
         */
        private int min(int[] d, int a, int b) {
            int min = d[a];
            for(int i=a+1; i<=b; i++) {
                if (d[i] < min)
                    min = d[i];
            }
            return min;
        }
        /**
         * Restores the normal cursor, which mouseMoved may have changed.
         */
        public void mouseExited(MouseEvent e) {
            frame.setCursor(cursorNormal);
        }
        public void mouseEntered(MouseEvent e) {
        }
        public void mouseClicked(MouseEvent e) {
        }

        /**
         * Moves by the distance since the previous drag event, then makes this point the next
         * reference, so each event applies only its own step.
         */
        public void mouseDragged(MouseEvent e) {
            int x = e.getX() - ml;
            int y = e.getY() - mt;
            adjustBound(x, y, true);
            xPressed = x;
            yPressed = y;
            repaint();
        }
        
        public void adjustBound() {
            adjustBound(0, 0, false);
            
        }
        /**
         * Applies a drag step to a copy of the bounds for the first hit test that matches: west,
         * east, top, bottom, then whole-box moves. The copy is stored only if every check passes,
         * so an invalid step is dropped whole. Without a mouse update the copy equals the stored
         * bounds and is only checked.
         */
        private void adjustBound(int x, int y, boolean updateMouseEvent) {
            if (currentPageImage == null) {
                return;
            }
            double ll0 = pb[pn].ll;
            double lt0 = pb[pn].lt;
            double lr0 = pb[pn].lr;
            double lb0 = pb[pn].lb;
            double rl0 = pb[pn].rl;
            double rt0 = pb[pn].rt;
            double rr0 = pb[pn].rr;
            double rb0 = pb[pn].rb;
            int dx = x - xPressed;
            int dy = y - yPressed;
            if (updateMouseEvent) {
                if (resizeLeftWest(x, y)) {
                    ll0 += dx;
                    draggingMode = RESIZE_LEFT_WEST;
                }
                else if (resizeRightWest(x, y)) {
                    rl0 += dx;
                    draggingMode = RESIZE_RIGHT_WEST;
                }
                else if (resizeLeftEast(x, y)) {
                    lr0 += dx;
                    draggingMode = RESIZE_LEFT_EAST;
                }
                else if (resizeRightEast(x, y)) {
                    rr0 += dx;
                    draggingMode = RESIZE_RIGHT_EAST;
                }
                else if (resizeNorth(x, y)) {
                    lt0 += dy;
                    rt0 += dy;
                    draggingMode = RESIZE_NORTH;
                }
                else if (resizeSouth(x, y)) {
                    lb0 += dy;
                    rb0 += dy;
                    draggingMode = RESIZE_SOUTH;
                }
                else if (moveLeftBox(x, y)) {
                    ll0 += dx;
                    lr0 += dx;
                    draggingMode = MOVE_LEFT_BOX;
                }
                else if (moveRightBox(x, y)) {
                    rl0 += dx;
                    rr0 += dx;
                    draggingMode = MOVE_RIGHT_BOX;
                }
            }
            // The minimum size is 10% of the panel's width, not the image's; e.g. a 500-pixel-wide
            // panel needs boxes at least 50 wide and 50 tall.
            double tiny = this.getWidth() * 0.1;
            
            // With rl at -1 the right box's left-edge and width checks are skipped, but its height
            // is still checked.
            if (
                // boxes stay inside the page
                !(ll0  < 0 || rr0  > pw ||
                  lr0 < tiny || (rl0 != -1 && rl0 < tiny) ||
                  lt0 < 0 || rt0 < 0 ||
                  lr0 > pw || rl0 > pw - tiny ||
                  lb0 > ph || rb0 > ph ||
                  lr0 - ll0 < tiny || 
                  ((rl0 != -1) && (rr0 - rl0 < tiny))
                ) && 
                
                // heights of both boxes should be at least 10% of the panel width
                ((lb0 - lt0 < tiny || rb0  - rt0  < tiny) == false)
                ) {
                pb[pn].ll = ll0;
                pb[pn].lt = lt0;
                pb[pn].lr = lr0;
                pb[pn].lb = lb0;
                pb[pn].rl = rl0;
                pb[pn].rt = rt0;
                pb[pn].rr = rr0;
                pb[pn].rb = rb0;
            }
        }
        
        /**
         * Sets the frame cursor from the same hit tests, with edges taking precedence over box
         * interiors.
         */
        public void mouseMoved(MouseEvent e) {
            int x = e.getX() - ml;
            int y = e.getY() - mt;
            Cursor cursor = cursorNormal;
            if (resizeRightWest(x, y) || resizeLeftWest(x, y)) {
                cursor = cursorResizeWest;
            }
            else if (resizeRightEast(x, y) || resizeLeftEast(x, y)) {
                cursor = cursorResizeEast;
            }
            else if (resizeNorth(x, y)) {
                cursor = cursorResizeNorth;
            }
            else if (resizeSouth(x, y)) {
                cursor = cursorResizeSouth;
            }
            else if (moveLeftBox(x, y)) {
                cursor = cursorHand;
            }
            else if (moveRightBox(x, y)) {
                cursor = cursorHand;
            }
            frame.setCursor(cursor);
        }
        
        /**
         * Left edge hit: within 5 pixels of ll and strictly between the top and bottom.
         */
        private boolean resizeLeftWest(int x, int y) {
            return (draggingMode == RESIZE_LEFT_WEST) ||
                (draggingMode < 0 &&
                  (Math.abs(x - pb[pn].ll) <= 5) && (pb[pn].lt < y && y < pb[pn].lb));
        }
        /**
         * Right box's left edge. The pointer must also be nearer to it than to the left box's
         * right edge, so a narrow gutter picks the closer edge. The vertical span used is the left
         * box's.
         */
        private boolean resizeRightWest(int x, int y) {
            return (draggingMode == RESIZE_RIGHT_WEST) ||
                (draggingMode < 0 &&
                  (Math.abs(x - pb[pn].rl) <= 5) &&
                  (Math.abs(x - pb[pn].rl) < Math.abs(x - pb[pn].lr)) &&
                  (pb[pn].lt < y && y < pb[pn].lb));
        }
        /**
         * Left box's right edge, with the same nearer-edge rule as resizeRightWest.
         */
        private boolean resizeLeftEast(int x, int y) {
            return (draggingMode == RESIZE_LEFT_EAST) ||
                (draggingMode < 0 &&
                  (Math.abs(x - pb[pn].lr) <= 5) &&
                  (Math.abs(x - pb[pn].lr) < Math.abs(x - pb[pn].rl)) &&
                  (pb[pn].lt < y && y < pb[pn].lb));
        }
        private boolean resizeRightEast(int x, int y) {
            return (draggingMode == RESIZE_RIGHT_EAST) ||
                (draggingMode < 0 &&
                  (Math.abs(x - pb[pn].rr) <= 5) && (pb[pn].lt < y && y < pb[pn].lb)); 
        }
        /**
         * Inside the left box by more than 5 pixels on every side.
         */
        private boolean moveLeftBox(int x, int y) {
            return (draggingMode == MOVE_LEFT_BOX) ||
                (draggingMode < 0 &&
                (pb[pn].ll+5 < x && x < pb[pn].lr-5) &&
                (pb[pn].lt+5 < y && y < pb[pn].lb-5));
        }
        /**
         * With rl and rr at -1 the horizontal range is empty, so a one-column page never moves a
         * right box.
         */
        private boolean moveRightBox(int x, int y) {
            return (draggingMode == MOVE_RIGHT_BOX) ||
                (draggingMode < 0 &&
                 (pb[pn].rl+5 < x && x < pb[pn].rr-5) &&
                 (pb[pn].rt+5 < y && y < pb[pn].rb-5));
        }
        /**
         * Top edge: within 5 pixels of lt, over either box's inner columns. Both boxes share it,
         * as adjustBound moves lt and rt together.
         */
        private boolean resizeNorth(int x, int y) {
            return (draggingMode == RESIZE_NORTH) ||
                (draggingMode < 0 &&
                   Math.abs(y - pb[pn].lt) <= 5 &&
                   (
                       ((pb[pn].ll+5 < x && x < pb[pn].lr-5)) ||
                       ((pb[pn].rl+5 < x && x < pb[pn].rr-5))
                   ));
        }
        /**
         * Bottom edge counterpart of resizeNorth, tested against lb; adjustBound moves lb and rb
         * together.
         */
        private boolean resizeSouth(int x, int y) {
            return (draggingMode == RESIZE_SOUTH) ||
                (draggingMode < 0 &&
                   Math.abs(y - pb[pn].lb) <= 5 &&
                   (
                       ((pb[pn].ll+5 < x && x < pb[pn].lr-5)) ||
                       ((pb[pn].rl+5 < x && x < pb[pn].rr-5))
                   ));
        }
    }
}
