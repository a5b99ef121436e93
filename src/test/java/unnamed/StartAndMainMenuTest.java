/*
 * Checks the sound prompt and the main menu's items. Each test answers the prompt and opens an
 * item, then reads the menu's selectedIndex and state. Items that end the MIDlet are checked by
 * the current MIDlet changing in MIDletBridge and by the platformRequest messages that GameDriver
 * collects in requests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The sound prompt, the main menu and the jobs of its items. */
public class StartAndMainMenuTest extends GameDriver {

    /**
     * choose sets this field, so the tests can read the menu's state after an item is opened.
     */
    private Object menu;

    private void choose(int index) throws Exception {
        menu = mainMenu();
        // The index must be one of the menu's items, 0 to 5 as the wrap test shows, or this loop
        // never stops.
        while (getInt(menu, "selectedIndex") != index) {
            press(DOWN);
        }
        press(FIRE);
    }

    private void assertEndedAfterRequesting(String url) throws Exception {
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        if (url != null) {
            waitFor("the request of " + url, () -> requested(url));
            // The first collected message must end with the URL alone.
            assertTrue("the URL alone, as a phone opens it", requests.get(0).endsWith("URL: " + url));
        }
    }

    @Test
    public void leftSoftKeyOnTheSoundPromptTurnsTheMusicOn() throws Exception {
        Object prompt = answerSoundPrompt(LEFT_SOFT);
        assertTrue((Boolean) get(prompt, "soundEnabled"));
        assertTrue((Boolean) get(prompt, "musicEnabled"));
        assertNotNull("the music's player", get(prompt, "player"));
        assertEquals("unnamed.MainMenuScreen", className(get(app(), "currentScene")));
    }

    @Test
    public void rightSoftKeyOnTheSoundPromptShowsTheMainMenuSilent() throws Exception {
        Object prompt = answerSoundPrompt(RIGHT_SOFT);
        assertEquals("unnamed.MainMenuScreen", className(get(app(), "currentScene")));
        assertFalse((Boolean) get(prompt, "soundEnabled"));
        assertEquals(null, get(prompt, "player"));
        // With the music off, the game thread is still running.
        assertTrue(((Thread) get(app(), "gameThread")).isAlive());
    }

    @Test
    public void theCursorWrapsAtBothEnds() throws Exception {
        menu = mainMenu();
        press(UP);
        assertEquals(5, getInt(menu, "selectedIndex"));
        press(DOWN);
        assertEquals(0, getInt(menu, "selectedIndex"));
        press(RIGHT);
        assertEquals(1, getInt(menu, "selectedIndex"));
    }

    @Test
    public void helpScrollsBetweenItsEndsAndGoesBack() throws Exception {
        choose(2);
        assertEquals(1, getInt(menu, "state"));
        press(UP);
        assertEquals(0, getInt(app(), "scrollY"));
        // Each DOWN scrolls by 20, but the help stops at 140. So the seven steps from 0 to 140
        // reach the end, and the last two presses change nothing.
        for (int i = 0; i < 9; i++) {
            press(DOWN);
        }
        assertEquals(140, getInt(app(), "scrollY"));
        press(UP);
        assertEquals(120, getInt(app(), "scrollY"));
        press(RIGHT_SOFT);
        assertEquals(0, getInt(menu, "state"));
    }

    @Test
    public void customerServiceShowsPhoneAndMail() throws Exception {
        choose(4);
        assertEquals(3, getInt(menu, "state"));
        int[] pixels = screen();
        assertTrue("text on the black panel", count(pixels, 10, 30, 200, 80, 0xFFFFFF) > 50);
        press(RIGHT_SOFT);
        assertEquals(0, getInt(menu, "state"));
    }

    @Test
    public void moreGamesOpensThePortalAndEnds() throws Exception {
        choose(3);
        assertEndedAfterRequesting("http://wap.portal.example/?from=game");
    }

    @Test
    public void exitAsksAndNoReturnsToTheMainMenu() throws Exception {
        choose(5);
        waitFor("the exit screen", () -> className(current()).equals("unnamed.ExitCanvas"));
        press(RIGHT_SOFT);
        assertSame(app(), current());
        // The same menu object is back, not a new one.
        assertSame(menu, get(app(), "currentScene"));
    }

    @Test
    public void exitYesShowsMoreGamesWhereLeftRequestsTheGamesPage() throws Exception {
        choose(5);
        press(LEFT_SOFT);
        // The first left soft key is the exit's yes. It turns the exit canvas to state 1, where
        // the left soft key opens the games page.
        assertEquals(1, getInt(current(), "state"));
        press(LEFT_SOFT);
        assertEndedAfterRequesting("http://wap.games.example/?from=game");
    }

    @Test
    public void exitYesThenRightEnds() throws Exception {
        choose(5);
        press(LEFT_SOFT);
        press(RIGHT_SOFT);
        assertEndedAfterRequesting(null);
        // The exit ends without any request that contains http.
        assertFalse(requested("http"));
    }
}
