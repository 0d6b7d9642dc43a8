/*
 * Drives whole stages of the running game through the Phone helpers and checks them by polling
 * private fields, read by reflection, and pixels of the emulator screen. Each test first brings
 * the game to a known point. continueToTheCurtain stops at the opening curtain, play pages the
 * opening dialogue until the canvas reports play and ready, and reachTheBoss then clears the field
 * and leaves right twice. Helpers such as clearField, place and soldierAt rewrite live game state
 * and then wait ticks so the game loop acts on the change. The battle states waited on are 3 for
 * the curtain, 4 for dialogue, 5 for the stage title and 1 for play.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Jobs 9 to 19: a stage from its curtain to its boss, and the in-game menu. */
public class BattleTest {
    /**
     * The running MIDlet, set by each test's start helper; Phone.stop ignores null, so a test that
     * fails before starting still tears down.
     */
    private threekingdom game;
    /**
     * Taken from game.battle once per stage start; later waits keep polling this one object
     * through the next parts and into the next stage.
     */
    private BattleCanvas battle;
    /**
     * The private player unit; its position, direction, action, health, power and kills are
     * written directly by the helpers and tests.
     */
    private Unit hero;

    @After
    public void end() {
        stop(game);
    }

    /** Continues a save at the given stage, up to its opening curtain. */
    private void continueToTheCurtain(int stage) throws Exception {
        // Continue is main-menu entry 1, so one RIGHT and then FIRE picks it.
        game = startWithSave(stage, 0, 0);
        key(game, RIGHT);
        key(game, FIRE);
        // Returns as soon as the curtain (state 3) is up, before it opens, so callers can watch it
        // open.
        waitFor("curtain", () -> game.battle != null && game.battle.state == 3, 5000);
        battle = game.battle;
    }

    /** Continues a save at the given stage and reads its opening dialogue, up to play. */
    private void play(int stage, int score) throws Exception {
        // The score given here becomes the canvas's starting score, which the kill and save checks
        // compare against.
        game = startWithSave(stage, score, 0);
        key(game, RIGHT);
        key(game, FIRE);
        // game.state 1 means the battle canvas is shown; its dialogue text comes later, and
        // readDialogue waits for it.
        waitFor("battle", () -> game.state == 1 && game.battle != null, 5000);
        battle = game.battle;
        hero = (Unit) get(battle, "player");
        readDialogue(game);
        // Both state 1 and the private ready flag must hold before helpers move pieces around.
        waitFor("play", () -> battle.state == 1 && (Boolean) get(battle, "ready"), 5000);
    }

    private Stage soldier(int i) {
        // Slot i of the soldier pool; clearField treats the pool as ten slots.
        return ((Stage[]) get(battle, "enemies"))[i];
    }

    private Boss boss() {
        return (Boss) get(battle, "boss");
    }

    /** Takes every soldier off the field and stops new ones from coming. */
    private void clearField() {
        set(battle, "activeEnemies", 6);
        // activeEnemies set to 6, the cap the spawn test shows, keeps new soldiers from appearing
        // while all ten slots are marked dead.
        for (int i = 0; i < 10; i++) {
            soldier(i).alive = false;
        }
        // Two ticks let the loop act on the dead soldiers before a test moves the hero.
        waitTicks(game, 2);
    }

    /** Puts the hero at x, y facing right, standing. */
    private void place(int x, int y) {
        hero.posX = x;
        hero.posY = y;
        hero.direction = 1;
        // One tick lets the loop take the new position before the next key or check.
        waitTicks(game, 1);
    }

    /** Puts soldier i alive and idle at x, y. */
    private Stage soldierAt(int i, int x, int y) {
        Stage s = soldier(i);
        s.posX = x;
        s.posY = y;
        // Kind 0 is the soldier that strikes up close; the archer check sets kind 1 to get one
        // that shoots.
        s.kind = 0;
        s.health = 30;
        // A timer of 1000 keeps the soldier idle for the whole test; tests that want it to strike
        // at once set timer to 1.
        s.timer = 1000;
        s.phase = 0;
        s.action = 12;
        s.alive = true;
        return s;
    }

    /** Puts the hero on his walking grid about 20 pixels left of the boss. */
    private void nextTo(Boss boss) {
        int x = boss.posX - 20;
        // Snaps to the hero's grid: x ends 2 above a multiple of 4 and y a multiple of 4 away from
        // 120; boss at 151, 133 gives x 131 minus floorMod(129, 4) = 130 and y 120 + 4 ×
        // round(3.25) = 132.
        place(x - Math.floorMod(x - 2, 4), 120 + 4 * Math.round((boss.posY - 120) / 4f));
    }

    /** Plays through the first two parts of the stage to its boss. */
    private Boss reachTheBoss(int stage, int score) throws Exception {
        play(stage, score);
        // The boss is in the part reached after two exits, parts 0 and 1.
        for (int part = 0; part < 2; part++) {
            clearField();
            leaveRight();
            // After the curtain, state 4 means this part opens with dialogue to page through;
            // otherwise it goes on to play by itself.
            waitFor("curtain open", () -> battle.state != 3, 5000);
            if (battle.state == 4) {
                readDialogue(game);
            }
            waitFor("play", () -> battle.state == 1, 5000);
        }
        // Clearing once more leaves the boss alone with the hero.
        clearField();
        return boss();
    }

    /** Leaves the part at the right edge, in the exit band, with the kills the exit needs. */
    private void leaveRight() {
        // Exactly the part's exitKills; the exit test shows that one kill fewer keeps the hero in
        // the part.
        hero.kills = (Integer) get(battle, "exitKills");
        // x 198, y 140 is next to the right edge and inside the exit band, which the exit test
        // bounds between y 120 and 172.
        place(198, 140);
        // The part index is read before walking so the wait can ask for exactly the next one.
        int part = battle.variant;
        hold(game, RIGHT, 12);
        waitFor("next part", () -> battle.variant == part + 1 && battle.state == 3, 5000);
    }

    @Test
    public void stageStartsWithCurtainDialogueAndTitle() throws Exception {
        continueToTheCurtain(1);
        // Half open means the left edge at x 2 is already black while the middle at 120, 200 still
        // shows something.
        waitFor("curtain half open", () -> battle.state == 3 && pixel(2, 160) == 0 && pixel(120, 200) != 0, 3000);
        waitFor("dialogue", () -> battle.state == 4 && get(battle, "dialogText") != null, 5000);
        assertEquals(0, get(battle, "dialogIndex"));
        // Stage 1 opens with eight dialogue pages; each may take several FIRE presses, up to six,
        // and the inner loop stops once the index moves or the dialogue ends.
        for (int page = 0; page < 8; page++) {
            int shown = page;
            waitFor("page " + page, () -> (Integer) get(battle, "dialogIndex") == shown, 3000);
            for (int i = 0; i < 6 && (Integer) get(battle, "dialogIndex") == shown && battle.state == 4; i++) {
                key(game, FIRE);
            }
        }
        // State 5 is the stage title, with battle.png in the middle of the screen.
        waitFor("stage title", () -> battle.state == 5 && pixel(120, 160) == colour("battle.png"), 3000);
        waitFor("play", () -> battle.state == 1, 3000);
        assertEquals(1, battle.stageIndex);
    }

    @Test
    public void fireBeforeTheFirstDialogueLineIsDrawnIsNotTaken() throws Exception {
        continueToTheCurtain(0);
        // the curtain's last frame sets state 4; the dialogue's first line is drawn a frame later
        waitFor("curtain open", () -> battle.state == 4, 5000);
        // Press and release without the pause that key() adds, so FIRE arrives before the first
        // line is drawn; the dialogue must still page through normally afterwards.
        press(game, FIRE);
        release(game, FIRE);
        readDialogue(game);
        waitFor("play", () -> battle.state == 1, 5000);
    }

    @Test
    public void arrowKeysMoveTheHeroAndTheViewFollows() throws Exception {
        play(0, 0);
        clearField();
        int x = hero.posX;
        int y = hero.posY;
        // offsetX goes down as the view scrolls right.
        int view = (Integer) get(battle, "offsetX");
        hold(game, RIGHT, 40);
        assertTrue("right", hero.posX > x + 100);
        // Direction 1 is right and 0 is left.
        assertEquals(1, hero.direction);
        assertTrue("the view scrolls", (Integer) get(battle, "offsetX") < view);
        x = hero.posX;
        hold(game, LEFT, 5);
        assertTrue("left", hero.posX < x);
        assertEquals(0, hero.direction);
        hold(game, DOWN, 5);
        assertTrue("down", hero.posY > y);
        y = hero.posY;
        hold(game, UP, 5);
        assertTrue("up", hero.posY < y);
    }

    @Test
    public void wallsChestsAndMapEdgesStopTheHero() throws Exception {
        play(0, 0);
        clearField();
        hold(game, LEFT, 10);
        // The hero stops at x -114 on the left map edge.
        assertEquals("left map edge", -114, hero.posX);
        hold(game, UP, 40);
        assertEquals("top map edge: the feet stay on row 0", -8, hero.posY);
        place(-46, 120);
        hold(game, DOWN, 30);
        // The bottom edge stops the feet at y 184.
        assertEquals("bottom map edge", 184, hero.posY);
        // a tile above stage 0's walkable limit 15, at map column 8 of the hero's foot row
        game.mapTiles[8][8] = 16;
        place(-46, 120);
        hold(game, RIGHT, 20);
        // With tile 16 at column 8 the hero walking right from -46 stops at x -2.
        assertEquals("wall", -2, hero.posX);
        // chest 0 of stage 0 stands on tile 11, 7
        place(30, 104);
        hold(game, RIGHT, 20);
        // The closed chest stops the hero at x 46.
        assertEquals("chest", 46, hero.posX);
    }

    /** Turns the hero toward x with a one-tick step, then swings. */
    private void swingAt(int x) {
        // Action 6 is standing; only then does a one-tick step turn the hero toward x before FIRE,
        // otherwise one tick passes so loops that call this still move the game forward.
        if (hero.action == 6) {
            hold(game, x < hero.posX ? LEFT : RIGHT, 1);
            key(game, FIRE);
        } else {
            waitTicks(game, 1);
        }
    }

    @Test
    public void swingsKnockBackAndKillASoldierForScoreKillsAndPower() throws Exception {
        // Score starts at 5 so the single kill below reads as 6.
        play(0, 5);
        clearField();
        place(-46, 120);
        Stage s = soldierAt(0, -26, 120);
        // The first swing at a soldier 20 pixels to the right knocks it back (action 8) and takes
        // 10 of its 30 health.
        key(game, FIRE);
        waitFor("knock-back", () -> s.action == 8 && s.phase > 0, 2000);
        waitFor("knock-back over", () -> s.action != 8, 2000);
        assertEquals(20, s.health);
        // Up to 100 calls keep swinging toward the soldier's current x until it falls, action 9.
        for (int i = 0; i < 100 && s.action != 9; i++) {
            swingAt(s.posX);
        }
        assertEquals(9, s.action);
        waitFor("the kill counts", () -> battle.score == 6, 4000);
        assertEquals(1, hero.kills);
        // One kill raises power to 5.
        assertEquals(5, hero.power);
    }

    @Test
    public void aReleaseNearTheEndOfASwingChainsUpToFourSwings() throws Exception {
        play(0, 0);
        clearField();
        // A tap gives a lone swing: combo stays 0 and the hero is back to standing (6).
        key(game, FIRE);
        waitFor("a lone swing ends", () -> hero.action == 6, 2000);
        assertEquals(0, hero.combo);
        press(game, FIRE);
        // Holding FIRE starts swing 1 (action 7); a timer above 3 shows it has only just begun.
        waitFor("swing 1", () -> hero.action == 7 && hero.timer > 3, 2000);
        for (int chain = 1; chain <= 3; chain++) {
            int before = chain - 1;
            // Releasing only once the timer is at most 1, near the end of the swing, chains the
            // next one and raises combo by one.
            waitFor("end of swing " + chain, () -> hero.combo == before && hero.timer <= 1, 2000);
            release(game, FIRE);
            int after = chain;
            waitFor("chained swing " + (chain + 1), () -> hero.combo == after, 2000);
            // FIRE is held again so the next release can chain.
            press(game, FIRE);
        }
        waitFor("end of swing 4", () -> hero.timer <= 1, 2000);
        release(game, FIRE);
        // After the fourth swing a release no longer chains: combo returns to 0 and the hero
        // stands.
        waitFor("the fourth swing ends the chain", () -> hero.action == 6, 2000);
        assertEquals(0, hero.combo);
    }

    @Test
    public void soldiersSpawnAtSpawnPointsChaseStrikeAndShoot() throws Exception {
        play(0, 0);
        // Left alone, the field fills up to six active soldiers.
        waitFor("six soldiers", () -> (Integer) get(battle, "activeEnemies") == 6, 15000);
        // For 40 ticks no more than six of the ten slots are alive at once.
        for (int i = 0; i < 40; i++) {
            int alive = 0;
            for (int j = 0; j < 10; j++) {
                alive += soldier(j).alive ? 1 : 0;
            }
            assertTrue("at most six", alive <= 6);
            waitTicks(game, 1);
        }
        clearField();
        waitFor("hero standing", () -> hero.action == 6, 2000);
        place(62, 120);
        int health = hero.health;
        int[][] points = (int[][]) get(battle, "spawnPoints");
        // With entry 2 of spawn point 1 at 0 and activeEnemies lowered to 5, slot 0 is expected to
        // come alive within 4 pixels of that point's x.
        points[1][2] = 0;
        set(battle, "activeEnemies", 5);
        waitFor("a new soldier", () -> soldier(0).alive, 2000);
        assertTrue("at spawn point 1", Math.abs(soldier(0).posX - points[1][0]) <= 4);
        waitFor("it strikes", () -> hero.action == 8, 20000);
        int x = hero.posX;
        waitFor("hurt", () -> hero.health < health, 2000);
        // A soldier's strike costs 10 health.
        assertEquals(health - 10, hero.health);
        waitFor("knocked back", () -> hero.posX != x, 2000);
        // The hit pushes the hero 4 pixels.
        assertEquals(4, Math.abs(hero.posX - x));
        clearField();
        waitFor("hero standing", () -> hero.action == 6, 2000);
        place(-46, 120);
        int hurt = hero.health;
        // The archer stands 56 pixels right of the hero; kind 1 with timer 1 makes it act at once.
        Stage archer = soldierAt(0, 10, 120);
        archer.kind = 1;
        archer.timer = 1;
        int[][] shots = (int[][]) get(battle, "arrows");
        waitFor("a shot", () -> shots[0][2] > 0, 3000);
        waitFor("the shot hits", () -> hero.health < hurt, 3000);
        // An arrow also costs 10 health.
        assertEquals(hurt - 10, hero.health);
    }

    @Test
    public void aSwingOpensAChestAndWalkingOntoItHeals() throws Exception {
        play(0, 0);
        clearField();
        hero.health = 100;
        int[][] chests = (int[][]) get(battle, "chests");
        // Next to chest 0, which stands on column 11, row 7, as mapTiles[7][11] shows.
        place(34, 120);
        key(game, FIRE);
        waitFor("chest 0 opens", () -> chests[0][2] > 0, 2000);
        // Contents 0 is health, chest 2 shows 1 for power, and -1 marks a chest that was taken.
        assertEquals("chest 0 holds health", 0, chests[0][3]);
        assertEquals("/res/sound/crash.mid", game.musicPath);
        waitFor("swing over", () -> hero.action == 6, 2000);
        // Four steps right carry the hero onto the open chest.
        hold(game, RIGHT, 4);
        waitFor("taken", () -> chests[0][3] == -1, 2000);
        // A health chest adds 50: 100 becomes 150.
        assertEquals(150, hero.health);
        assertEquals("the tile is free again", 1, game.mapTiles[7][11]);
        assertEquals("/res/sound/treasure.mid", game.musicPath);
    }

    @Test
    public void chestsCapHealthFillPowerAndExpire() throws Exception {
        play(0, 0);
        clearField();
        int[][] chests = (int[][]) get(battle, "chests");
        hero.health = 180;
        place(34, 120);
        key(game, FIRE);
        waitFor("opened", () -> chests[0][2] > 0, 2000);
        waitFor("swing over", () -> hero.action == 6, 2000);
        hold(game, RIGHT, 4);
        waitFor("taken", () -> chests[0][3] == -1, 2000);
        // 180 plus 50 stops at the cap of 200.
        assertEquals("health stops at 200", 200, hero.health);
        place(50, 120);
        key(game, FIRE);
        waitFor("chest 1 opens", () -> chests[1][2] > 0, 2000);
        place(-46, 120);
        // A timer entry of 3 makes chest 1 expire within the wait; the hero is out of the way at
        // -46.
        chests[1][2] = 3;
        waitFor("chest 1 expires", () -> chests[1][3] == -1, 2000);
        assertEquals(1, game.mapTiles[7][12]);
        place(146, 120);
        key(game, FIRE);
        waitFor("chest 2 opens", () -> chests[2][2] > 0, 2000);
        assertEquals("chest 2 holds power", 1, chests[2][3]);
        waitFor("swing over", () -> hero.action == 6, 2000);
        hold(game, RIGHT, 4);
        waitFor("taken", () -> chests[2][3] == -1, 2000);
        // A power chest leaves power at 60, the amount key 1 needs.
        assertEquals(60, hero.power);
    }

    @Test
    public void keyOneWithFullPowerBlastsTheSoldiersInRange() throws Exception {
        play(0, 0);
        clearField();
        place(-46, 120);
        // The near soldier is 56 pixels right of the hero and 20 below; the far one is 246 pixels
        // away.
        Stage near = soldierAt(0, 10, 140);
        Stage far = soldierAt(1, 200, 120);
        hero.power = 59;
        key(game, Canvas.KEY_NUM1);
        // At 59 power key 1 does nothing and state stays 1 (play).
        assertEquals("not enough power", 1, battle.state);
        hero.power = 60;
        key(game, Canvas.KEY_NUM1);
        // State 11 is the blast.
        assertEquals(11, battle.state);
        assertEquals("/res/sound/fire.mid", game.musicPath);
        waitFor("blast over", () -> battle.state == 1, 4000);
        // The blast uses up all power.
        assertEquals(0, hero.power);
        waitFor("the near soldier falls", () -> near.action == 9, 1000);
        assertTrue("the far one stands", far.health > 0);
    }

    @Test
    public void hudShowsHealthPowerKillIconFaceAndExit() throws Exception {
        play(0, 37);
        clearField();
        hero.health = 120;
        hero.power = 40;
        // The bars start at x 24: health 120 draws 30 pixels (120 / 4), so 24 + 29 is red and 24 +
        // 31 is not; power 40 draws 20 (40 / 2).
        waitFor("health bar 30 wide", () -> pixel(24 + 29, 59) == 0xf80000 && pixel(24 + 31, 59) != 0xf80000, 1000);
        waitFor("power bar 20 wide", () -> pixel(24 + 19, 64) == 0x3abafe && pixel(24 + 21, 64) != 0x3abafe, 1000);
        waitFor("kill icon", () -> pixel(236, 60) == colour("kill.png"), 1000);
        waitFor("face", () -> pixel(5, 72) == colour("face0.png"), 1000);
        // Phase 3 shows the hurt face and phase 6 a red face.
        hero.phase = 3;
        waitFor("hurt face", () -> pixel(5, 72) == colour("face1.png"), 1000);
        hero.phase = 6;
        waitFor("red face", () -> pixel(5, 72) == 0xf80000, 1000);
        hero.phase = 0;
        // The exit arrow stays hidden below the kill goal and shows once kills reach 20.
        assertNotEquals(colour("battle.png"), pixel(237, 56 + 140));
        hero.kills = 20;
        waitFor("exit arrow", () -> pixel(237, 56 + 140) == colour("battle.png"), 1000);
    }

    @Test
    public void theExitNeedsTheKillsAndTheBandAndTheKillGoalEndsSpawning() throws Exception {
        play(0, 0);
        clearField();
        hero.kills = 19;
        place(198, 140);
        hold(game, RIGHT, 8);
        // With 19 kills the hero walks to x 222, the right limit, and the part does not change.
        assertEquals(222, hero.posX);
        assertEquals("19 kills are not enough", 0, battle.variant);
        hero.kills = 20;
        // With 20 kills, y 120 and 172 are outside the exit band and 168 is inside.
        place(198, 120);
        hold(game, RIGHT, 8);
        assertEquals("above the band", 0, battle.variant);
        place(198, 172);
        hold(game, RIGHT, 8);
        assertEquals("below the band", 0, battle.variant);
        place(198, 168);
        hold(game, RIGHT, 8);
        waitFor("part 1", () -> battle.variant == 1 && battle.state == 3, 5000);
        waitFor("part 1 plays", () -> battle.state == 1, 5000);
        clearField();
        set(battle, "activeEnemies", 0);
        // With activeEnemies at 0 and every spawn point's entry 2 at 0, only the kill goal can
        // keep soldiers away.
        for (int[] point : (int[][]) get(battle, "spawnPoints")) {
            point[2] = 0;
        }
        // Kills equal to killGoal: no soldier for 10 ticks; one below, spawning starts again.
        hero.kills = (Integer) get(battle, "killGoal");
        waitTicks(game, 10);
        assertEquals("no soldier after the kill goal", 0, (int) (Integer) get(battle, "activeEnemies"));
        hero.kills--;
        waitFor("soldiers again below it", () -> (Integer) get(battle, "activeEnemies") > 0, 2000);
    }

    @Test
    public void beatingTheBossWinsTheStageSavesAndGoesOn() throws Exception {
        Boss boss = reachTheBoss(0, 3);
        // The stage 0 boss starts with 200 health.
        assertEquals(200, boss.health);
        nextTo(boss);
        // The boss health bar shows at the bottom right once the boss is in play.
        waitFor("boss bar", () -> pixel(240 - 50 + 5, 56 + 208 - 5) == 0xf80000, 2000);
        // 10 health lets a few swings finish the boss.
        boss.health = 10;
        for (int i = 0; i < 200 && boss.action != 9; i++) {
            swingAt(boss.posX);
        }
        assertEquals("knocked out", 9, boss.action);
        // Action 10 is the hero's victory.
        waitFor("victory", () -> hero.action == 10, 2000);
        assertEquals("/res/sound/win.mid", game.musicPath);
        waitFor("stage 1", () -> battle.stageIndex == 1 && battle.variant == 0 && battle.state == 3, 8000);
        // Slot 0 of the save holds the next stage, 1; slot 1 holds the score.
        waitFor("saved", () -> saved()[0] == 1, 2000);
        int[] slots = saved();
        assertEquals(battle.score, slots[1]);
        assertEquals("the mode slot is kept", 0, slots[2]);
    }

    @Test
    public void theBlastHurtsTheBossAndAKnockOutAfterStageThreeLeadsToDialogueAndStageFour() throws Exception {
        Boss boss = reachTheBoss(3, 0);
        // The stage 3 boss starts with 250 health.
        assertEquals(250, boss.health);
        nextTo(boss);
        hero.power = 60;
        key(game, Canvas.KEY_NUM1);
        waitFor("blast over", () -> battle.state == 1, 4000);
        waitFor("the boss recovers", () -> boss.action != 8, 2000);
        // One blast takes 30: 250 becomes 220.
        assertEquals(220, boss.health);
        boss.health = 10;
        hero.power = 60;
        nextTo(boss);
        key(game, Canvas.KEY_NUM1);
        waitFor("knocked out", () -> boss.action == 9, 4000);
        // Beating the stage 3 boss brings a closing dialogue before stage 4.
        waitFor("closing dialogue", () -> battle.state == 4, 8000);
        readDialogue(game);
        waitFor("stage 4", () -> battle.stageIndex == 4 && battle.variant == 0 && battle.state == 3, 8000);
        waitFor("saved", () -> saved()[0] == 4, 2000);
    }

    @Test
    public void atZeroHealthTheHeroFallsTheFailBannerShowsAndTheMenuReturns() throws Exception {
        play(0, 0);
        clearField();
        place(-46, 120);
        // 10 health means the next strike brings the hero to 0.
        hero.health = 10;
        Stage s = soldierAt(0, -26, 120);
        s.timer = 1;
        waitFor("the fall", () -> hero.action == 9, 20000);
        assertEquals(0, hero.health);
        // State 22 shows the fail banner.
        waitFor("fail banner", () -> battle.state == 22 && pixel(120, 56 + 86 + 10) == colour("fail.png"), 5000);
        assertEquals("/res/sound/lose.mid", game.musicPath);
        waitFor("main menu", () -> game.state == 0 && game.menu.screenState == 14, 8000);
    }

    @Test
    public void beatingTheLastBossShowsTheEndingThenTheMenu() throws Exception {
        Boss boss = reachTheBoss(5, 0);
        // The stage 5 boss starts with 300 health.
        assertEquals(300, boss.health);
        boss.health = 10;
        hero.power = 60;
        nextTo(boss);
        key(game, Canvas.KEY_NUM1);
        // State 10 is the ending, which then returns to the main menu (screen state 14).
        waitFor("ending", () -> battle.state == 10, 15000);
        waitFor("main menu", () -> game.state == 0 && game.menu.screenState == 14, 15000);
    }

    @Test
    public void inGameMenuResumesSetsTheModeShowsHelpAndLeaves() throws Exception {
        play(2, 9);
        // SOFT1 opens the in-game menu, state 14.
        key(game, SOFT1);
        assertEquals(14, battle.state);
        // The four entries wrap: UP from 0 reaches 3 and DOWN goes back to 0, which resumes.
        key(game, UP);
        assertEquals(3, get(battle, "menuIndex"));
        key(game, DOWN);
        key(game, FIRE);
        assertEquals("resume", 1, battle.state);
        key(game, SOFT1);
        key(game, DOWN);
        // Entry 1 opens the mode screen, state 15; DOWN there selects mode 1 and FIRE saves it.
        key(game, FIRE);
        assertEquals(15, battle.state);
        key(game, DOWN);
        java.io.ByteArrayOutputStream errors = new java.io.ByteArrayOutputStream();
        java.io.PrintStream err = System.err;
        // System.err is caught during the save to check that no NullPointerException is printed
        // while the main menu is not around.
        System.setErr(new java.io.PrintStream(errors, true));
        try {
            key(game, FIRE);
        } finally {
            // Restored in finally so a failing key press does not leave System.err redirected for
            // the next tests.
            System.setErr(err);
        }
        assertFalse("the save reads the store with no menu", errors.toString().contains("NullPointerException"));
        assertEquals(14, battle.state);
        assertEquals(1, game.mode);
        int[] slots = saved();
        assertEquals("the mode slot", 1, slots[2]);
        // Only the mode slot changes; the stage slot keeps 2.
        assertEquals("the stage slot is kept", 2, slots[0]);
        key(game, DOWN);
        // Entry 2 opens help, state 20.
        key(game, FIRE);
        waitFor("help", () -> battle.state == 20, 3000);
        waitFor("help page 1", () -> pixel(120, 160) == colour("menu/help0.png"), 1000);
        key(game, DOWN);
        waitFor("help page 2", () -> pixel(120, 160) == colour("menu/help1.png"), 1000);
        key(game, FIRE);
        waitFor("play again", () -> battle.state == 1, 3000);
        // After help, play draws the full HUD again, with the kill icon.
        waitFor("play with the whole HUD", () -> pixel(236, 60) == colour("kill.png"), 2000);
        int frame = (Integer) get(battle, "animFrame");
        waitTicks(game, 5);
        // animFrame moving over five ticks shows play is running again.
        assertTrue("play goes on", (Integer) get(battle, "animFrame") > frame);
        key(game, SOFT1);
        // UP from entry 0 reaches entry 3, which leaves for the main menu.
        key(game, UP);
        key(game, FIRE);
        waitFor("main menu", () -> game.state == 0 && game.menu.screenState == 14, 5000);
    }
}
