/*
 * Plays whole levels or forces enemy behaviour to check progress. Waves are cleared by marking
 * their enemies finished, and the save is read back from the RecordStore. Each enemy type is put
 * in a state by calling its setState, and the test then checks that the player is hurt or knocked
 * down. A level is chosen by writing savedLevel before picking continue. These level numbers are
 * indexes from 0, so index 7 is level 8.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/** Level changes, the saved level, every enemy type, and the end of the game. */
public class ProgressTest extends GameDriver {

    /** Takes out every enemy on the level. */
    private void clearWave() throws Exception {
        Vector<?> sprites = enemies();
        // The game thread removes finished enemies from the live Vector, so a copy is iterated
        // instead.
        for (Object enemy : new ArrayList<Object>(sprites)) {
            set(enemy, "finished", true);
        }
        waitFor("the wave to be gone", () -> sprites.isEmpty());
    }

    private String enemyClass() throws Exception {
        Vector<?> sprites = enemies();
        waitFor("an enemy", () -> !sprites.isEmpty());
        return className(sprites.get(0));
    }

    private int savedRecord() throws Exception {
        // With false the store is not created, so the call throws if nothing was saved. The first
        // int of record 1 is the saved level index.
        RecordStore store = RecordStore.openRecordStore("wokao", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        return in.readInt();
    }

    @Test
    public void finishingALevelSavesItAndLoadsTheNext() throws Exception {
        play();
        Vector<?> sprites = enemies();
        waitFor("the first wave", () -> sprites.size() == 2);
        clearWave();
        // Level 1 has a second wave of one enemy, which spawns only once the player walks right
        // far enough.
        holdUntil(RIGHT, "the second wave", () -> sprites.size() == 1);
        clearWave();
        // Scene 9 comes between levels. Then savedLevel becomes 1, the index of level 2.
        waitForScene(9);
        waitFor("level 2", () -> getInt(app(), "savedLevel") == 1 && getInt(scene, "scene") == 2);
        assertEquals(1, savedRecord());
        assertEquals("level 2's enemies", "unnamed.WanderingEnemy", enemyClass());
    }

    @Test
    public void aStartWithNoSavedLevelLeavesTheSaveStoreClosed() throws Exception {
        try {
            // The store is removed so that the restarted MIDlet starts with nothing saved.
            RecordStore.deleteRecordStore("wokao");
        } catch (RecordStoreNotFoundException e) {
            // nothing saved yet
        }
        restartMidlet();
        mainMenu();
        assertEquals(0, getInt(app(), "savedLevel"));
        // Deleting throws if the store is missing or still open. Passing shows that startup
        // created the store and closed it, and the deletion also leaves none behind for later
        // tests.
        RecordStore.deleteRecordStore("wokao");
    }

    @Test
    public void continueAfterARestartResumesAtTheSavedLevel() throws Exception {
        // Index 6 is level 7. Clearing both of its waves saves index 7.
        playLevel(6);
        waitFor("the first wave", () -> enemies().size() == 2);
        clearWave();
        holdUntil(RIGHT, "the second wave", () -> enemies().size() == 1);
        clearWave();
        waitFor("level 8", () -> getInt(app(), "savedLevel") == 7);
        // After the restart the saved index must still be read back from the store.
        restartMidlet();
        mainMenu();
        assertEquals(7, getInt(app(), "savedLevel"));
        press(DOWN);
        press(FIRE);
        playing();
        assertEquals("level 8's enemies", "unnamed.ShooterSprite", enemyClass());
        // These keys go through the in-game menu and its confirm to the main menu, then start a
        // new game. That resets the saved level to 0.
        press(LEFT_SOFT);
        press(UP);
        press(FIRE);
        press(LEFT_SOFT);
        press(FIRE);
        playing();
        assertEquals(0, getInt(app(), "savedLevel"));
        assertEquals("level 1's enemies", "unnamed.ChaserSprite", enemyClass());
    }

    /** On a level whose script spawns the type, puts its enemy dx columns and dy rows from the player and starts the action. */
    private Object enemyActs(int level, String type, int dx, int dy, int action) throws Exception {
        // playLevel needs the sound prompt, so each call follows a fresh start of the MIDlet.
        playLevel(level);
        Object enemy = loneEnemy();
        assertEquals(type, className(enemy));
        place(enemy, dx);
        set(enemy, "posY", getInt(player, "posY") + dy);
        call(enemy, "setState", (byte) action);
        return enemy;
    }

    private void waitForShotAndHurt(Object enemy) throws Exception {
        // hasProjectile is called by reflection and returns a Boolean.
        waitFor("the shot", () -> (Boolean) call(enemy, "hasProjectile"));
        waitFor("the player to be hurt", () -> getInt(player, "hitPoints") < 100);
    }

    private void assertRanAndKnockedDown(Object enemy) throws Exception {
        waitForAction(13);
        assertTrue(getInt(player, "hitPoints") < 100);
        // The enemy started 4 columns ahead, so a smaller gap means it moved toward the player.
        assertTrue("it ran", getInt(enemy, "posX") < getInt(player, "posX") + 4);
    }

    @Test
    public void aShooterShotLandsOnThePlayer() throws Exception {
        Object enemy = enemyActs(4, "unnamed.ShooterSprite", 5, 0, 32);
        waitForShotAndHurt(enemy);
        // projectile.targetX follows the dotted path to the shot's target column.
        assertEquals(getInt(player, "posX"), getInt(enemy, "projectile.targetX"));
    }

    @Test
    public void aProjectileEnemysShotFliesToThePlayer() throws Exception {
        Object enemy = enemyActs(3, "unnamed.ProjectileEnemy", 6, 0, 31);
        waitForShotAndHurt(enemy);
        assertTrue("the shot flew left", getInt(enemy, "projectile.targetX") < getInt(enemy, "posX"));
        // The shot must be over before the restart.
        waitFor("the burst to end", () -> !(Boolean) call(enemy, "hasProjectile"));
        restartMidlet();
        Object flying = enemyActs(3, "unnamed.ProjectileEnemy", 6, 8, 22);
        Set<Integer> frames = new HashSet<Integer>();
        // An assertEquals failure inside the condition is not caught by waitFor, which only
        // swallows NullPointerException. So the test fails at once if the enemy leaves action 22
        // before four different frames are seen.
        waitFor("all four frames of the flight, one a tick", () -> {
            assertEquals("flying", 22, getInt(flying, "action"));
            frames.add(getInt(flying, "currentFrame"));
            return frames.size() == 4;
        });
    }

    @Test
    public void aChaserEnemysBlastHurtsThePlayerAtItsSide() throws Exception {
        waitForShotAndHurt(enemyActs(8, "unnamed.ChaserEnemy", 1, 0, 36));
        assertRunsStraightUp(8, "unnamed.ChaserEnemy", 33);
    }

    /** Puts the enemy in the player's column, rows below it, and checks that its run goes straight up. */
    private void assertRunsStraightUp(int level, String type, int action) throws Exception {
        // The restart returns the MIDlet to the sound prompt for the next enemyActs.
        restartMidlet();
        // The enemy starts in the player's own column, 6 rows below it.
        Object enemy = enemyActs(level, type, 0, 6, action);
        int column = getInt(enemy, "posX");
        int row = getInt(enemy, "posY");
        waitFor("the run", () -> getInt(enemy, "posY") < row);
        waitFor("the run to end", () -> getInt(enemy, "action") != action);
        assertEquals("straight up", column, getInt(enemy, "posX"));
    }

    @Test
    public void aChargingEnemyRunsAtThePlayerAndKnocksItDown() throws Exception {
        assertRanAndKnockedDown(enemyActs(5, "unnamed.ChargingEnemy", 4, 0, 33));
        assertRunsStraightUp(5, "unnamed.ChargingEnemy", 33);
    }

    @Test
    public void aWanderingEnemyRunsAtThePlayerAndKnocksItDown() throws Exception {
        assertRanAndKnockedDown(enemyActs(1, "unnamed.WanderingEnemy", 4, 0, 33));
        assertRunsStraightUp(1, "unnamed.WanderingEnemy", 33);
    }

    @Test
    public void clearingTheLastLevelShowsTheMessageAndAnyKeyReturnsToTheMainMenu() throws Exception {
        playLevel(12);
        assertTrue(enemies().isEmpty());
        // Index 12 has no enemies, so walking right is enough to reach scene 11.
        holdUntil(RIGHT, "the game to be cleared", () -> getInt(scene, "scene") == 11);
        // The pixels are counted after masking, so the 240 by 10 strip must be mostly black: over
        // 2000 of its 2400 pixels.
        waitFor("the message's band", () -> count(screen(), 0, 100, 240, 10, 0) > 2000);
        press('7');
        assertEquals("unnamed.MainMenuScreen", className(get(app(), "currentScene")));
    }
}
