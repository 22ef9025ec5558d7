import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Frames of palette indexes (index 0 is transparent), several palettes and animations. A frame is
 * decoded to ARGB with the applied palette the first time it is drawn and cached per palette.
 */
public final class SpriteSheet {

    /** Where drawFrame draws. */
    public static Graphics target;
    /** Size of the frame last selected or drawn. */
    public static int frameWidth;
    public static int frameHeight;

    public int[][] palettes;
    public int[] colors;
    public int[][][] frameCache;
    public int palette;
    public byte[][] frames;
    public int[] widths;
    public int[] heights;
    public int[] originX;
    public int[] originY;
    /** Per animation, pairs of (frame, frames shown). */
    public byte[][] animations;

    /**
     * Reads one sheet and leaves the stream at the next: u8 palette count, u8 colours per palette,
     * the colours as s32 ARGB; u16 frame count, each u8 width, u8 height, s8 originX, s8 originY
     * and the index bytes; u16 animation count, each u8 step count and (u8 frame, u8 shown) steps.
     */
    public final void load(InputStream in) {
        try {
            int paletteCount = ResourceLoader.readU8(in);
            int colorCount = ResourceLoader.readU8(in);
            // All palettes have the same length. Every index byte used in the frames must be below
            // it.
            palettes = new int[paletteCount][colorCount];
            for (int idx = 0; idx < paletteCount; idx++) {
                for (int k = 0; k < colorCount; k++) {
                    palettes[idx][k] = ResourceLoader.readInt(in);
                }
            }
            int frameCount = ResourceLoader.readU16(in);
            frames = new byte[frameCount][];
            widths = new int[frameCount];
            heights = new int[frameCount];
            originX = new int[frameCount];
            originY = new int[frameCount];
            for (int idx = 0; idx < frameCount; idx++) {
                widths[idx] = ResourceLoader.readU8(in);
                heights[idx] = ResourceLoader.readU8(in);
                // The byte cast makes the value signed: 0xF8 gives -8.
                originX[idx] = (byte) in.read();
                originY[idx] = (byte) in.read();
                frames[idx] = new byte[widths[idx] * heights[idx]];
                ResourceLoader.readBytes(in, frames[idx]);
            }
            int animationCount = ResourceLoader.readU16(in);
            animations = new byte[animationCount][];
            for (int idx = 0; idx < animationCount; idx++) {
                // The length is doubled because each step is a frame byte and a shown byte.
                animations[idx] = new byte[ResourceLoader.readU8(in) << 1];
                ResourceLoader.readBytes(in, animations[idx]);
            }
        } catch (IOException exception) {
        }
        frameCache = new int[palettes.length][][];
        applyPalette(0);
    }

    public final void applyPalette(int index) {
        palette = index;
        colors = palettes[index];
        // Each palette gets its frame slots the first time it is applied.
        if (frameCache[index] == null) {
            frameCache[index] = new int[frames.length][];
        }
    }

    public final void selectFrame(int frame) {
        frameWidth = widths[frame];
        frameHeight = heights[frame];
    }

    private int[] decode(int frame) {
        int[] argb = frameCache[palette][frame];
        if (argb == null) {
            byte[] indexes = frames[frame];
            argb = new int[indexes.length];
            for (int idx = 0; idx < indexes.length; idx++) {
                // Index 0 stays 0, which is alpha 0 and transparent. A palette colour with alpha 0
                // is transparent too.
                if (indexes[idx] != 0) {
                    argb[idx] = colors[indexes[idx] & 0xff];
                }
            }
            // Decoded frames are kept per palette, so switching back to a palette reuses them.
            frameCache[palette][frame] = argb;
        }
        return argb;
    }

    /** Draws the frame with its top-left at x, y on target. */
    public final void drawFrame(int frame, int x, int y, int flags) {
        selectFrame(frame);
        Bitmap.drawRGB(target, decode(frame), frameWidth, frameHeight, x, y);
    }

    /** Draws the frame into the bitmap with its top-left at x, y; clipped, alpha 0 skipped. */
    public final void drawFrameTo(Bitmap bitmap, int frame, int x, int y, int flags) {
        selectFrame(frame);
        int[] argb = decode(frame);
        // The loop starts past the rows and columns that fall off the top or left: y = -3 starts
        // at row 3. It stops at the bitmap's bottom and right edges.
        for (int row = Math.max(0, -y); row < frameHeight && y + row < bitmap.height; row++) {
            for (int col = Math.max(0, -x); col < frameWidth && x + col < bitmap.width; col++) {
                int pixel = argb[row * frameWidth + col];
                // The unsigned shift reads alpha as 0..255. Only alpha 0 is skipped; other pixels
                // overwrite the bitmap without blending.
                if (pixel >>> 24 != 0) {
                    bitmap.pixels[(y + row) * bitmap.width + x + col] = pixel;
                }
            }
        }
    }
}
