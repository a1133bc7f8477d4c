/*
 * Stand-in for FreeHEP's export dialog, which does not start on Java 9 and later (its file-type
 * registry is refused by javax.imageio.spi.ServiceRegistry). It offers SVG alone, written by
 * FreeHEP's own SVGGraphics2D, and holds only what DWindow.exportGraphics calls.
 */
package org.freehep.util.export;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.freehep.graphicsio.svg.SVGGraphics2D;

public class ExportDialog {
    /** asks for a file in a save dialog, then writes the target there as SVG; Cancel writes nothing */
    public void showExportDialog(Component parent, String title, Component target, String defaultFile) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setSelectedFile(new File(defaultFile + ".svg"));
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) return;
        try {
            SVGGraphics2D g = new SVGGraphics2D(chooser.getSelectedFile(), target.getSize());
            g.startExport();
            target.print(g);
            g.endExport();
        }
        catch (IOException e) {
            JOptionPane.showMessageDialog(parent, e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
        }
    }
}
