/*
 * Reads the six sprite sheets at the start of spr2D entry 0 and checks how Painter and SpriteSheet
 * place, clip, colour and animate frames in a Bitmap. The sheets are static and shared, and one
 * test edits hud's palette and caches. For that reason the colour checks read their expected
 * values back from the palettes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sheets, palettes and animations from spr2D, placed by a Painter into a Bitmap. */
public class DrawingRulesTest {

    private static SpriteSheet hud;
    private static SpriteSheet portraits;

    @BeforeClass
    public static void loadSheets() throws Exception {
        GameScreen.loadDataFile("spr2D");
        GameScreen.seekEntry(0);
        InputStream in = GameScreen.dataStream;
        SpriteSheet[] sheets = new SpriteSheet[6];
        // Each load consumes its sheet from the one stream, so the sheets must be read in this
        // order; only the first and last are kept.
        for (int idx = 0; idx < 6; idx++) {
            sheets[idx] = new SpriteSheet();
            sheets[idx].load(in);
        }
        hud = sheets[0];
        portraits = sheets[5];
    }

    @Test
    public void framesArePlacedAtOffsetMinusDisplacementPlusTheirOrigin() {
        Painter painter = new Painter(hud);
        painter.setFrame(4);
        // Offsets are shifted left by 8: 22528 is 88 << 8, and frame 4 then spans x 58..118 and y
        // 2..10.
        painter.setOffset(22528, 0);
        assertArrayEquals(new int[]{58, 2, 118, 10}, painter.getBounds());
        Bitmap strip = new Bitmap(176, 12);
        painter.setFrame(5);
        painter.setOffset(0, 0);
        // Drawing at -height << 8 lands frame 5 inside the 12-row strip, which is 176 pixels wide.
        // The checks read row 1, column 1 (coloured) and row 2, column 2 (empty).
        painter.drawTo(strip, 0, -strip.height << 8);
        assertEquals(6, SpriteSheet.frameWidth);
        assertEquals(hud.palettes[0][1], strip.pixels[176 + 1]);
        assertEquals(0, strip.pixels[2 * 176 + 2]);
        painter.setFrame(8);
        // -45056 is -176 << 8, and frame 8 drawn there puts colour at column 164 of row 1.
        painter.drawTo(strip, -45056, -strip.height << 8);
        assertEquals(hud.palettes[0][1], strip.pixels[176 + 164]);
    }

    @Test
    public void aChangedPaletteColourIsDecodedAnewAndFramesClipAtTheEdge() {
        Bitmap box = new Bitmap(8, 8);
        hud.applyPalette(0);
        hud.drawFrameTo(box, 2, -6, -6, 0);
        assertEquals(hud.palettes[0][1], box.pixels[3 * 8 + 3]);
        // Clearing the cached frame and the decoded colours makes the next draw decode again with
        // the changed palette entry.
        hud.frameCache[0] = null;
        hud.colors = null;
        hud.palettes[0][1] = 0xff123456;
        hud.applyPalette(0);
        hud.drawFrameTo(box, 2, 0, 0, 0);
        assertEquals(0xff123456, box.pixels[0]);
        // Applying palette 3 recolours the same frame.
        hud.applyPalette(3);
        hud.drawFrameTo(box, 2, 0, 0, 0);
        assertEquals(hud.palettes[3][1], box.pixels[0]);
        box.color = 7;
        // fillRect at 6, 6 with size 5 by 5 is clipped to the 8 by 8 box. The last pixel, 63, gets
        // colour 7, while pixel 5, 5, outside the rectangle, stays 0.
        box.fillRect(6, 6, 5, 5);
        assertEquals(7, box.pixels[63]);
        assertEquals(0, box.pixels[5 * 8 + 5]);
    }

    @Test
    public void anAnimationStepsThroughItsFramesForTheFramesEachIsShown() {
        Painter painter = new Painter(portraits);
        // Frame 1 of the portraits sheet animates: a 36-high frame lasts four updates, then a
        // 34-high one lasts four, and then the 36-high frame returns.
        painter.setFrame(1);
        for (int idx = 0; idx < 4; idx++) {
            assertEquals(36, painter.getBounds()[3] - painter.getBounds()[1]);
            painter.update();
        }
        assertEquals(34, painter.getBounds()[3] - painter.getBounds()[1]);
        for (int idx = 0; idx < 4; idx++) {
            painter.update();
        }
        assertEquals(36, painter.getBounds()[3] - painter.getBounds()[1]);
    }
}
