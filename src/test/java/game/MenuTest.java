/*
 * Checks the start-up logos, the six-entry main menu and the screen behind each entry by sending
 * keys through Phone and reading menu fields and screen pixels. Entries are reached from entry 0:
 * one RIGHT for continue, two for mode, three for help, four for about, and LEFT wraps to 5, exit.
 * Screen state 14 is the main menu, 15 the mode screen, 20 help and 21 about. Each test starts its
 * own MIDlet, all but one with the record store wiped, and end stops it.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 to 8: the logos, the main menu and its six entries. */
public class MenuTest {
    private threekingdom game;

    @After
    public void end() {
        stop(game);
    }

    @Test
    public void startShowsBothLogosThenTheMenuWithTitleMusic() {
        game = start(true);
        // Logo 0 shows while tickCounter is below 35, and logo 1 from 35 to 70.
        waitFor("logo 0", () -> game.tickCounter < 35 && pixel(120, 160) == colour("menu/logo0.png"), 3000);
        waitFor("logo 1 with the kill.mid image", () -> game.tickCounter >= 35 && game.tickCounter < 70
                && pixel(120, 160) == colour("menu/logo1.png") && pixel(2, 2) == colour("sound/kill.mid"), 4000);
        waitFor("main menu", () -> game.menu.screenState == 14 && pixel(2, 300) == colour("menu/menu0.png"), 3000);
        // Mode 0 plays the title music.
        assertEquals(0, game.mode);
        assertEquals("/res/sound/title.mid", game.musicPath);
    }

    @Test
    public void mainMenuMovesOverSixEntriesAndWraps() {
        game = startAtMenu();
        // LEFT from entry 0 wraps to 5; RIGHT wraps back to 0.
        key(game, LEFT);
        assertEquals(5, game.menu.selectedIndex);
        key(game, RIGHT);
        assertEquals(0, game.menu.selectedIndex);
        // Keys 6 and 4 move like RIGHT and LEFT.
        key(game, Canvas.KEY_NUM6);
        key(game, Canvas.KEY_NUM6);
        assertEquals(2, game.menu.selectedIndex);
        key(game, Canvas.KEY_NUM4);
        assertEquals(1, game.menu.selectedIndex);
        // Entry 1's cell at x 28 + 32 shows the highlighted image while entry 0's at 28 shows the
        // plain one.
        waitFor("highlight on entry 1", () -> pixel(28 + 32 + 1, 50) == colour("menu/menu5.png")
                && pixel(28 + 1, 50) == colour("menu/menu4.png"), 1000);
        // Three RIGHTs from entry 1 reach entry 4, about; SOFT1 opens it just as FIRE does.
        keys(game, RIGHT, 3);
        key(game, SOFT1);
        assertEquals("soft key 1 picks about", 21, game.menu.screenState);
    }

    @Test
    public void newGameShowsTheStoryThenLoadsStageZero() {
        game = startAtMenu();
        // FIRE on entry 0 starts a new game.
        key(game, FIRE);
        waitFor("battle canvas", () -> game.state == 1 && game.battle != null, 3000);
        BattleCanvas battle = game.battle;
        // State 0 is the scrolling story.
        assertEquals(0, battle.state);
        waitFor("story scrolling", () -> pixel(120, 300) == colour("menu/story.png"), 5000);
        // The prompt comes once frameCounter passes the screen height plus 8, after the story has
        // scrolled through.
        waitFor("prompt", () -> (Integer) get(battle, "frameCounter") > game.screenHeight + 8, 20000);
        key(game, FIRE);
        waitFor("stage 0 curtain and dialogue", () -> battle.state == 4, 5000);
        assertEquals(0, battle.stageIndex);
        assertEquals(0, battle.variant);
    }

    @Test
    public void continueLoadsTheSavedStageAndScore() throws Exception {
        game = startWithSave(3, 120, 0);
        // With a save there is no red line over continue.
        waitFor("no red line", () -> pixel(74, 100) != 0xff0000, 1000);
        key(game, RIGHT);
        key(game, FIRE);
        waitFor("battle", () -> game.state == 1 && game.battle != null, 5000);
        assertEquals(3, game.battle.stageIndex);
        assertEquals(120, game.battle.score);
        waitFor("stage 3 dialogue", () -> game.battle.state == 4, 5000);
    }

    @Test
    public void continueWithoutSaveIsRefusedAndMarkedRed() {
        game = startAtMenu();
        assertFalse(game.menu.hasSave);
        waitFor("red line over continue", () -> pixel(74, 100) == 0xff0000, 1000);
        key(game, RIGHT);
        key(game, FIRE);
        // Three ticks give the refused continue time to show if it were taken.
        waitTicks(game, 3);
        assertEquals(14, game.menu.screenState);
        assertEquals(0, game.state);
    }

    @Test
    public void continueIsOfferedAfterComingBackFromTheBattle() throws Exception {
        game = startWithSave(0, 7, 0);
        key(game, RIGHT);
        key(game, FIRE);
        waitFor("battle", () -> game.state == 1 && game.battle != null, 5000);
        BattleCanvas battle = game.battle;
        readDialogue(game);
        waitFor("play", () -> battle.state == 1 && (Boolean) get(battle, "ready"), 3000);
        key(game, SOFT1);
        // UP from entry 0 of the in-game menu reaches entry 3, which leaves.
        keys(game, UP, 1);
        key(game, FIRE);
        waitFor("main menu again", () -> game.state == 0 && game.menu.screenState == 14, 5000);
        // The menu reads the store again, so continue is now offered.
        assertTrue(game.menu.hasSave);
        key(game, RIGHT);
        key(game, FIRE);
        // Continuing builds a new battle canvas, which takes the score 7 from the save.
        waitFor("continued", () -> game.state == 1 && game.battle != battle, 5000);
        assertEquals(7, game.battle.score);
    }

    @Test
    public void modeIsSavedInSlotTwoAndUsedAtTheNextStart() throws Exception {
        game = startAtMenu();
        keys(game, RIGHT, 2);
        key(game, FIRE);
        assertEquals(15, game.menu.screenState);
        assertEquals(0, game.menu.selectedIndex);
        key(game, DOWN);
        // SOFT2 backs out of the mode screen without changing the mode.
        key(game, SOFT2);
        assertEquals("soft key 2 backs out", 14, game.menu.screenState);
        assertEquals(0, game.mode);
        // FIRE opens the mode screen again, since the selection stayed on 2; DOWN picks mode 1 and
        // FIRE saves it.
        key(game, FIRE);
        key(game, DOWN);
        key(game, FIRE);
        assertEquals(14, game.menu.screenState);
        assertEquals(2, game.menu.selectedIndex);
        assertEquals(1, game.mode);
        assertEquals(1, saved()[2]);
        stop(game);
        // Started without wiping, so the save from this run is kept.
        game = start(false);
        // the menu shows before the same paint reads the saved mode
        waitFor("main menu in mode 1", () -> game.menu != null && game.menu.screenState == 14 && game.mode == 1,
                8000);
        // Mode 1 starts no title music.
        assertNull("no title music in mode 1", game.musicPath);
    }

    @Test
    public void helpHasTwoPagesAndReturnsToTheMenu() {
        game = startAtMenu();
        keys(game, RIGHT, 3);
        key(game, FIRE);
        assertEquals(20, game.menu.screenState);
        waitFor("help page 1", () -> pixel(120, 160) == colour("menu/help0.png"), 1000);
        key(game, DOWN);
        waitFor("help page 2", () -> pixel(120, 160) == colour("menu/help1.png"), 1000);
        key(game, UP);
        waitFor("help page 1 again", () -> pixel(120, 160) == colour("menu/help0.png"), 1000);
        key(game, FIRE);
        assertEquals(14, game.menu.screenState);
        // Returning from help keeps the selection on entry 3.
        assertEquals(3, game.menu.selectedIndex);
        key(game, FIRE);
        // FIRE opens help again and SOFT2 leaves it.
        key(game, SOFT2);
        assertEquals("a soft key returns too", 14, game.menu.screenState);
    }

    @Test
    public void aboutShowsItsPageAndReturns() {
        game = startAtMenu();
        keys(game, RIGHT, 4);
        key(game, FIRE);
        assertEquals(21, game.menu.screenState);
        waitFor("about page", () -> pixel(120, 160) == colour("menu/about.png"), 1000);
        // SOFT1 leaves the about page.
        key(game, SOFT1);
        assertEquals(14, game.menu.screenState);
    }

    @Test
    public void exitEndsTheMidlet() {
        game = startAtMenu();
        // LEFT wraps to entry 5, exit.
        key(game, LEFT);
        key(game, FIRE);
        waitFor("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != game, 2000);
        // Ending the MIDlet leaves gameThread null.
        assertNull(game.gameThread);
    }
}
