/*
 * Starts with locale zh-CN and expects language index 0. Two DOWN taps choose index 2, whose texts
 * are loaded before the sound question, and the menu shows that language's name. The choice is
 * stored in byte 12 of the first record in the SCPT3D_DEMO record store.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void choosingALanguageLoadsItsTextsAndSavesTheChoice() throws Exception {
        Phone.start("zh-CN");
        assertEquals(0, GameScreen.languageIndex);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        Phone.waitFor(() -> GameScreen.gameState == 27, "the sound question");
        assertEquals(2, GameScreen.languageIndex);
        assertEquals("Ja", new String(GameScreen.texts[7], "ISO-8859-1"));
        Phone.tap(Phone.FIRE);
        Phone.waitFor(() -> GameScreen.gameState == 11 && GameScreen.popupBuffer != null, "the main menu");
        assertEquals("Deutsch", new String(GameScreen.texts[31], "ISO-8859-1"));
        RecordStore store = RecordStore.openRecordStore("SCPT3D_DEMO", false);
        byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        store.closeRecordStore();
        assertEquals(2, record[12]);
    }
}
