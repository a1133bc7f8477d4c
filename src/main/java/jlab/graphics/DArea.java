package jlab.graphics;

import java.awt.Shape;
import java.awt.geom.Area;

/**
 * The area that a DComponent covers, used for clipping
 */
public class DArea {
    /** the component's outline in window coordinates */
    public Shape component;

    public DArea(DComponent component){
        this.component = new Area(component.getOutline());
    }
}
