package jlab.graphics;

import javax.swing.JButton;

/**
 * A push button for a DWindow
 * 
 * A button named NAME (setName) calls onButtonPushed_NAME(DButton) of its window when pushed,
 * an unnamed one onButtonPushed(DButton).
 */
public class DButton extends JButton {
    public DButton(String label){
        super(label);
    }
}
