/**
 * Plays one animation of a sheet at an offset in 1/256 pixel. A frame is placed at
 * ((offset - d) >> 8) plus its origin, so frames anchored to a corner carry a negative origin.
 */
public final class Painter {

    public SpriteSheet sheet;
    public int animation;
    public int step;
    public int stepFrames;
    public int offsetX;
    public int offsetY;

    public Painter(SpriteSheet sheet) {
        this.sheet = sheet;
    }

    /** Starts animation index from its first step. */
    public final void setFrame(int index) {
        animation = index;
        step = 0;
        stepFrames = 0;
    }

    /** Advances the animation by one game frame, looping. */
    public final void update() {
        byte[] steps = sheet.animations[animation];
        // Steps are pairs: the frame byte at even index, the shown count at odd index, read as
        // 0..255. A count of 0 or 1 advances every game frame.
        if (++stepFrames >= (steps[(step << 1) + 1] & 0xff)) {
            stepFrames = 0;
            // This wraps to step 0. The animation must have at least one pair, or the modulo
            // divides by zero.
            step = (step + 1) % (steps.length >> 1);
        }
    }

    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    private int frame() {
        return sheet.animations[animation][step << 1] & 0xff;
    }

    /** {x0, y0, x1, y1} in pixels of the current frame. */
    public final int[] getBounds() {
        int frame = frame();
        // The arithmetic shift floors negatives, so an offset of -1 gives pixel -1, not 0.
        int x = (offsetX >> 8) + sheet.originX[frame];
        int y = (offsetY >> 8) + sheet.originY[frame];
        return new int[]{x, y, x + sheet.widths[frame], y + sheet.heights[frame]};
    }

    public final void draw(int dx, int dy) {
        int frame = frame();
        // Subtraction binds tighter than the shift, so this is (offsetX - dx) >> 8. For example,
        // offsetX 1280 and dx 256 give 4.
        sheet.drawFrame(frame, (offsetX - dx >> 8) + sheet.originX[frame],
                (offsetY - dy >> 8) + sheet.originY[frame], 0);
    }

    public final void drawTo(Bitmap bitmap, int dx, int dy) {
        int frame = frame();
        sheet.drawFrameTo(bitmap, frame, (offsetX - dx >> 8) + sheet.originX[frame],
                (offsetY - dy >> 8) + sheet.originY[frame], 0);
    }
}
