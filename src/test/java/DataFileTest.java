/*
 * Tests GameScreen's packed-file reader on the dialogs and texts_en files. loadDataFile opens a
 * file and caches its header, readEntry returns one entry's bytes, and seekEntry leaves dataStream
 * at an entry's start.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;

/** The packed data files as GameScreen reads them: u16 count, u32 offsets, data. */
public class DataFileTest {

    @Test
    public void entriesAreReadByIdAndIdsOutOfRangeGiveNothing() throws Exception {
        assertTrue(GameScreen.loadDataFile("dialogs"));
        assertEquals(2, GameScreen.entryCount);
        // The header size follows from two entries: a 2-byte count plus two 4-byte offsets gives
        // 10.
        assertEquals(10, GameScreen.entryHeaderSize);
        assertArrayEquals(new byte[]{4, 0, 1, 4, 70, 0, 5, 50, 1, 6, 70, 0, 7, 40},
                GameScreen.readEntry(0, null));
        assertEquals(0, GameScreen.readEntry(1, null).length);
        // Ids outside 0..count-1 give null rather than an exception, and seekEntry with such an id
        // keeps the same stream.
        assertNull(GameScreen.readEntry(2, null));
        assertNull(GameScreen.readEntry(-1, null));
        InputStream before = GameScreen.dataStream;
        GameScreen.seekEntry(2);
        assertSame(before, GameScreen.dataStream);
    }

    @Test
    public void seekEntryLeavesTheStreamAtTheEntryAndTheHeaderIsCached() throws Exception {
        assertTrue(GameScreen.loadDataFile("texts_en"));
        GameScreen.seekEntry(8);
        // The first two bytes at entry 8, read low byte first, give 12.
        assertEquals(12, GameScreen.dataStream.read() | GameScreen.dataStream.read() << 8);
        int[] offsets = GameScreen.entryOffsets;
        // Loading the same file again keeps the cached offsets array, and an unknown name makes
        // loadDataFile return false.
        assertTrue(GameScreen.loadDataFile("texts_en"));
        assertSame(offsets, GameScreen.entryOffsets);
        assertFalse(GameScreen.loadDataFile("no such file"));
    }
}
