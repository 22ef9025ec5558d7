import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class MoreGamesTest {

    @Test
    public void moreGamesOpensTheJadsUrl() {
        List<String> messages = new ArrayList<String>();
        Message.addListener((level, title, text, throwable) -> messages.add(title + " " + text));
        Phone.toMainMenu();
        Phone.tap(Phone.UP);
        Phone.tap(Phone.FIRE);
        Phone.waitFor(() -> !messages.isEmpty(), "the platform request");
        assertTrue(messages.toString(), messages.get(0).endsWith("http://localhost:8080/games"));
        assertEquals(11, GameScreen.gameState);
    }
}
