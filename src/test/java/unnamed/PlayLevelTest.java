/*
 * Plays level 1 through GameDriver: each test goes from the sound prompt into the level, then
 * drives the game with timed key presses and by writing its fields directly, such as hit points,
 * positions, timers and states. Results are read back by reflection or by counting pixels of a
 * repainted screen. Most checks poll with waitFor, because the game thread changes state at its
 * own pace. Checks made straight after press rely on the key having been handled within press's
 * two sleeps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Level 1: the player, its enemies, fights, props, losing, the in-game menu and pause. */
public class PlayLevelTest extends GameDriver {


    /**
     * Waiting on the action number alone is not enough for chaining moves. The player's
     * currentSequence must also reach that action before the next key is taken as a follow-up.
     */
    private void waitForSequence(int sequence) throws Exception {
        waitFor("player sequence " + sequence, () -> getInt(player, "currentSequence") == sequence);
    }

    @Test
    public void newGameLoadsLevelOneWithThePlayerAtTheStartTileAndTheHud() throws Exception {
        mainMenu();
        press(FIRE);
        // Keeps each scene value once, in the order seen. A value repeats only if another comes
        // between, so the list records the transitions the 20 ms polls catch.
        List<Integer> scenes = new ArrayList<Integer>();
        waitFor("the level", () -> {
            Object s = get(app(), "currentScene");
            int value = getInt(s, "scene");
            if (scenes.isEmpty() || scenes.get(scenes.size() - 1) != value) {
                scenes.add(value);
            }
            return value == 2;
        });
        // The player starts out on the main menu's first item, which goes through these three
        // scenes in this order.
        assertEquals("loading bar, curtain, level", "[0, 10, 2]", scenes.toString());
        playing();
        assertEquals(0, getInt(app(), "savedLevel"));
        // The start tile is column 9 and row 22.
        assertEquals(9, getInt(player, "posX"));
        assertEquals(22, getInt(player, "posY"));
        // Painting can take a few frames, so each region is polled until enough pixels of its
        // colour show up.
        waitFor("the player", () -> count(screen(), 100, 140, 40, 50, 0x285ADC) > 500);
        waitFor("the HUD face", () -> count(screen(), 0, 285, 70, 30, 0xE6C896) > 1000);
        // Every pixel of the 163 by 8 strip must match, 1304 in all.
        waitFor("the full health bar", () -> count(screen(), 77, 311, 163, 8, 9371619) == 163 * 8);
    }

    @Test
    public void aSpriteOrMapWhoseFileIsMissingFailsToLoadNamingTheFile() throws Exception {
        // The class is loaded through the MIDlet's class loader, because a Sprite named in the
        // test's own loader would be a different class.
        Class<?> sprite = midlet.getClass().getClassLoader().loadClass("unnamed.Sprite");
        try {
            sprite.getConstructor(String.class, Image.class).newInstance("/missing.sprite", null);
            fail("a sprite without its file was made");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof RuntimeException);
        }
        Class<?> map = midlet.getClass().getClassLoader().loadClass("unnamed.TileMap");
        try {
            map.getConstructor(String.class).newInstance("/missing");
            fail("a map without its file was made");
        } catch (InvocationTargetException e) {
            // The map is given a name without an extension, and the error names the file with .sup
            // appended.
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("/missing.sup: "));
        }
    }

    @Test
    public void thePlayerWalksTurnsAndTheMapScrolls() throws Exception {
        play();
        hold(RIGHT, 400);
        // Waiting for the walk to end keeps the next reads from catching the player mid-step.
        waitForAction(0);
        assertTrue(mapOffset() > 12);
        assertEquals("the player keeps the middle while the map scrolls", mapOffset(), getInt(player, "posX"));
        int column = getInt(player, "posX");
        // With the player facing right, one tap of LEFT only turns it, so its column stays the
        // same.
        press(LEFT);
        assertTrue("turned", (Boolean) get(player, "flipped"));
        assertEquals(column, getInt(player, "posX"));
        hold(LEFT, 300);
        assertTrue(getInt(player, "posX") < column);
        hold(DOWN, 100);
        assertTrue(getInt(player, "posY") > 22);
    }

    @Test
    public void blockingTilesStopThePlayer() throws Exception {
        play();
        // The first LEFT only turns the player; the hold that follows walks it into the block.
        press(LEFT);
        hold(LEFT, 1000);
        assertEquals("the block at columns 5-6 of row 11", 8, getInt(player, "posX"));
        hold(UP, 1000);
        // posY counts half rows, so posY 16 or 17 shifted right by one gives row 8.
        assertEquals("the wall above row 8", 8, getInt(player, "posY") >> 1);
        hold(LEFT, 1000);
        assertEquals("the screen's left edge", 3, getInt(player, "posX"));
    }

    @Test
    public void aHitEnemyLosesHealthShowsItsBarDiesAndIsRemoved() throws Exception {
        play();
        Object enemy = loneEnemy();
        place(enemy, 2);
        press(FIRE);
        waitFor("the hit", () -> getInt(enemy, "hitPoints") < 40);
        // One light hit takes 5 of the enemy's 40 points. The scene's bar shows the hit enemy's
        // fill out of its width.
        assertEquals(35, getInt(enemy, "hitPoints"));
        assertEquals(3, getInt(enemy, "action"));
        assertEquals(35, getInt(scene, "hpFill"));
        assertEquals(40, getInt(scene, "hpBarWidth"));
        // The fill of 35 pixels over the bar's 4 rows gives 140 pixels.
        waitFor("the enemy's bar", () -> count(screen(), 19, 3, 220, 4, 16718619) == 35 * 4);
        // The next hit must land on a standing enemy. With 5 points left, that one light hit
        // brings it to 0.
        waitFor("the enemy to recover", () -> getInt(enemy, "action") == 0);
        set(enemy, "hitPoints", 5);
        waitForAction(0);
        press(FIRE);
        Vector<?> sprites = enemies();
        waitFor("the dead enemy to be removed", () -> !sprites.contains(enemy));
        assertTrue((Boolean) get(enemy, "finished"));
    }

    @Test
    public void heavyAttackHitsHarder() throws Exception {
        play();
        Object enemy = loneEnemy();
        place(enemy, 2);
        press('1');
        waitFor("the hit", () -> getInt(enemy, "hitPoints") < 40);
        // With integer arithmetic, 5 * 15 / 10 is 75 / 10, which is 7, so the enemy drops from 40
        // to 33.
        assertEquals(40 - 5 * 15 / 10, getInt(enemy, "hitPoints"));
        int action = getInt(enemy, "action");
        assertTrue("knocked down: " + action, action >= 13 && action <= 16);
    }

    /** Presses the keys of a combo, each while the move before it plays. */
    private void combo(int... keys) throws Exception {
        // Three FIREs make the opening chain of actions 2, 7 and 8. Each press waits until the
        // move before it plays.
        press(FIRE);
        waitForAction(2);
        press(FIRE);
        waitForAction(7);
        waitForSequence(7);
        press(FIRE);
        waitForAction(8);
        waitForSequence(8);
        // Keys come in pairs of a key and the action it should start, so an odd count would run
        // past the array. For example, '1', 9, FIRE, 10 expects action 9 and then action 10 after
        // action 8. Only a move that has a follow-up waits for its sequence.
        for (int i = 0; i < keys.length; i += 2) {
            press(keys[i]);
            waitForAction(keys[i + 1]);
            if (i + 2 < keys.length) {
                waitForSequence(keys[i + 1]);
            }
        }
    }

    @Test
    public void theCombosOfTheHelpText() throws Exception {
        play();
        combo(FIRE, 18);
        // The next combo starts again from the standing player.
        waitForAction(0);
        combo('3', 19);
        waitForAction(0);
        combo('1', 9, FIRE, 10, '3', 11);
    }

    @Test
    public void anEnemyWalksUpAndItsAttackHurtsThePlayer() throws Exception {
        play();
        Object enemy = loneEnemy();
        // The enemy is set 8 columns ahead and 4 rows down. State 22 then brings it to 5 columns
        // ahead and 2 rows down, as the asserts check.
        place(enemy, 8);
        set(enemy, "posY", getInt(player, "posY") + 4);
        call(enemy, "setState", (byte) 22);
        waitFor("the enemy to reach the player's row", () -> getInt(enemy, "action") == 0);
        assertEquals(getInt(player, "posY") + 2, getInt(enemy, "posY"));
        assertEquals(getInt(player, "posX") + 5, getInt(enemy, "posX"));
        place(enemy, 2);
        // State 2 starts the enemy's attack from 2 columns in front.
        call(enemy, "setState", (byte) 2);
        waitFor("the player to be hurt", () -> getInt(player, "hitPoints") < 100);
        // The attack takes 5 of the player's 100 points and leaves the player in action 3.
        assertEquals(95, getInt(player, "hitPoints"));
        assertEquals(3, getInt(player, "action"));
    }

    @Test
    public void aGuardingEnemyBlocks() throws Exception {
        play();
        Object enemy = loneEnemy();
        place(enemy, 2);
        set(enemy, "guardChance", 11);
        press(FIRE);
        waitFor("the guard", () -> getInt(enemy, "action") == 34);
        assertEquals(40, getInt(enemy, "hitPoints"));
    }

    @Test
    public void theReachIsMirroredWithThePlayersFacing() throws Exception {
        play();
        Object enemy = loneEnemy();
        place(enemy, 2);
        // This tap only turns the player left, so the FIRE that follows swings away from the
        // enemy.
        press(LEFT);
        press(FIRE);
        waitForAction(0);
        assertEquals("behind the player", 40, getInt(enemy, "hitPoints"));
        // At -2 the enemy is now in front of the player, who faces left.
        place(enemy, -2);
        press(FIRE);
        waitFor("the hit", () -> getInt(enemy, "hitPoints") < 40);
        assertEquals(35, getInt(enemy, "hitPoints"));
    }

    @Test
    public void walkingOntoAPropPicksItUp() throws Exception {
        play();
        loneEnemy();
        Vector<?> props = (Vector<?>) get(scene, "props");
        assertEquals(1, props.size());
        set(player, "hitPoints", 50);
        // The prop lies on row 24, so the player first steps down to that row and then walks right
        // into it.
        holdUntil(DOWN, "the prop's row", () -> getInt(player, "posY") == 24);
        holdUntil(RIGHT, "the pick-up", () -> props.isEmpty());
        assertEquals(80, getInt(player, "hitPoints"));
    }

    private void lose() throws Exception {
        set(player, "hitPoints", 0);
        // With no hit points left, state 3 is the hurt state that carries the player into scene 6.
        call(player, "setState", (byte) 3);
        waitForScene(6);
    }

    @Test
    public void losingShowsTheLostScreenAndFireRestartsTheLevel() throws Exception {
        play();
        // Moving off the start column first shows that the restart puts the player back at column
        // 9.
        hold(RIGHT, 200);
        lose();
        // The whole 160 by 40 region must be the one colour, 6400 pixels.
        waitFor("the lost image", () -> count(screen(), 40, 80, 160, 40, 0x780000) == 160 * 40);
        press(FIRE);
        waitForScene(2);
        assertEquals(100, getInt(player, "hitPoints"));
        assertEquals(9, getInt(player, "posX"));
        assertEquals(0, getInt(player, "action"));
    }

    @Test
    public void losingThenRightSoftKeyReturnsToTheMainMenu() throws Exception {
        play();
        lose();
        press(RIGHT_SOFT);
        assertEquals("unnamed.MainMenuScreen", className(get(app(), "currentScene")));
    }

    @Test
    public void theInGameMenu() throws Exception {
        play();
        press(LEFT_SOFT);
        // The left soft key opens the in-game menu, scene 4, and FIRE on its first item continues.
        assertEquals(4, getInt(scene, "scene"));
        press(FIRE);
        assertEquals("continue", 2, getInt(scene, "scene"));
        press(LEFT_SOFT);
        press(DOWN);
        press(FIRE);
        assertEquals("help", 12, getInt(scene, "scene"));
        // One DOWN scrolls the help by 20, and going back to the menu resets the scroll to 0.
        press(DOWN);
        assertEquals(20, getInt(app(), "scrollY"));
        press(RIGHT_SOFT);
        assertEquals(4, getInt(scene, "scene"));
        assertEquals(0, getInt(app(), "scrollY"));
        // The cursor is still on help after coming back, so one DOWN reaches confirm, scene 13.
        press(DOWN);
        press(FIRE);
        assertEquals("confirm", 13, getInt(scene, "scene"));
        press(RIGHT_SOFT);
        assertEquals(4, getInt(scene, "scene"));
        // FIRE on the same item opens the confirm again, and its left soft key leaves for the main
        // menu.
        press(FIRE);
        press(LEFT_SOFT);
        assertEquals("unnamed.MainMenuScreen", className(get(app(), "currentScene")));
    }

    @Test
    public void pauseAndResume() throws Exception {
        play();
        press(RIGHT_SOFT);
        assertEquals(5, getInt(scene, "scene"));
        // While paused, the held key does not move the player off column 9.
        hold(RIGHT, 200);
        assertEquals("nothing moves while paused", 9, getInt(player, "posX"));
        press(RIGHT_SOFT);
        assertEquals(2, getInt(scene, "scene"));
    }

    @Test
    public void hidingTheGameShowsThePauseScreenAndAnyKeyResumes() throws Exception {
        play();
        // hideNotify is what the phone calls when the game is hidden. It swaps in the pause canvas
        // and stops the update loop.
        call(app(), "hideNotify");
        waitFor("the pause screen", () -> className(current()).equals("unnamed.PauseCanvas"));
        assertFalse((Boolean) get(app(), "updating"));
        press('0');
        waitFor("the game", () -> current() == app());
        assertTrue((Boolean) get(app(), "updating"));
        // The player moving proves the loop runs again after the key.
        hold(RIGHT, 200);
        assertTrue(getInt(player, "posX") > 9);
    }

    @Test
    public void theScriptWaitsForTheWaveAndTheTriggerBeforeTheNextSpawn() throws Exception {
        play();
        Vector<?> sprites = enemies();
        waitFor("the first wave", () -> sprites.size() == 2);
        // The game thread removes finished enemies from this same Vector, so a copy is iterated
        // instead.
        for (Object enemy : new ArrayList<Object>(sprites)) {
            set(enemy, "finished", true);
        }
        waitFor("the wave to be gone", () -> sprites.isEmpty());
        // Even after the wait, the empty field stays empty while the player stands before the
        // trigger column.
        Thread.sleep(300);
        assertTrue("no spawn before the trigger column", sprites.isEmpty());
        hold(RIGHT, 700);
        waitFor("the second wave", () -> sprites.size() == 1);
        // The second wave is a single enemy, which appears at column 27.
        assertEquals(27, getInt(sprites.get(0), "posX"));
    }
}
