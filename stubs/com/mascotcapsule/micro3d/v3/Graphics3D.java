// Stand-in for the phone's Mascot Capsule micro3d v3 renderer: it draws nothing. A real phone
// supplies the renderer itself.
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

    public final void bind(Graphics graphics) {
    }

    public final void release(Graphics graphics) {
    }

    public final void flush() {
    }

    public final void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
    }
}
