import javax.microedition.lcdui.Graphics;

/**
 * Offscreen ARGB picture of width x height with a current colour. Pixels with alpha 0 are
 * transparent when the bitmap is drawn.
 */
public final class Bitmap {

    public int width;
    public int height;
    public int color;
    public int[] pixels;

    public Bitmap(int width, int height) {
        this.width = width;
        this.height = height;
        // Pixels are row-major: the pixel at col, row sits at row * width + col.
        pixels = new int[width * height];
    }

    public Bitmap(int width, int height, int color) {
        this(width, height);
        this.color = color;
        // The colour is set before clear, so this constructor fills with it. The two-argument one
        // leaves every pixel 0, which is fully transparent.
        clear();
    }

    public final void clear() {
        for (int idx = 0; idx < pixels.length; idx++) {
            pixels[idx] = color;
        }
    }

    /** Fills the part of the rectangle that lies inside the bitmap with the current colour. */
    public final void fillRect(int x, int y, int w, int h) {
        // A rectangle reaching past any edge is cut to the bitmap. A zero or negative w or h fills
        // nothing.
        int x1 = Math.min(x + w, width);
        int y1 = Math.min(y + h, height);
        for (int row = Math.max(y, 0); row < y1; row++) {
            for (int col = Math.max(x, 0); col < x1; col++) {
                pixels[row * width + col] = color;
            }
        }
    }

    /** Anchors as in MIDP: 1 HCENTER, 8 RIGHT, 2 VCENTER, 32 BOTTOM; otherwise top-left. */
    public final void drawTo(Graphics g, int x, int y, int anchor) {
        if ((anchor & 8) != 0) {
            x -= width;
        } else if ((anchor & 1) != 0) {
            // The shift floors odd widths: a width of 15 moves x left by 7.
            x -= width >> 1;
        }
        if ((anchor & 32) != 0) {
            y -= height;
        } else if ((anchor & 2) != 0) {
            y -= height >> 1;
        }
        drawRGB(g, pixels, width, height, x, y);
    }

    /**
     * Draws w x h ARGB pixels at x, y, cut to the clip of g first: drawRGB on some phones takes no
     * clip and fails outside the screen.
     */
    public static final void drawRGB(Graphics g, int[] argb, int w, int h, int x, int y) {
        int x0 = Math.max(x, g.getClipX());
        int y0 = Math.max(y, g.getClipY());
        int x1 = Math.min(x + w, g.getClipX() + g.getClipWidth());
        int y1 = Math.min(y + h, g.getClipY() + g.getClipHeight());
        if (x0 < x1 && y0 < y1) {
            // The offset skips the rows and columns cut off above and left, and the scan length
            // stays w. For example, with x = -3, y = -2, w = 10 and the clip at 0, 0, drawing
            // starts at index 2 * 10 + 3 = 23.
            g.drawRGB(argb, (y0 - y) * w + x0 - x, w, x0, y0, x1 - x0, y1 - y0, true);
        }
    }
}
