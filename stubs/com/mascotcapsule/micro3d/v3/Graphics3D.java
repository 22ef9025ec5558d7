// Stand-in for the phone's Mascot Capsule micro3d v3 renderer: it keeps what it is given and
// draws nothing. A real phone supplies the renderer itself.
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

    public Graphics target;
    public Figure lastFigure;
    public int figureCount;

    public final void bind(Graphics graphics) {
        target = graphics;
    }

    public final void release(Graphics graphics) {
        target = null;
    }

    public final void flush() {
    }

    public final void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
        lastFigure = figure;
        figureCount++;
    }
}
