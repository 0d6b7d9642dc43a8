/*
 * Runs the battle screen on a Nokia FullCanvas. Each paint() call advances the battle by one tick
 * while state is 1, updating the player, soldiers, spawning, chests and boss. It then draws the
 * scene, chests, depth-sorted sprites and HUD, or the story, curtain, dialogue, title, menu, help,
 * blast, ending or defeat screen that state selects. keyPressed and keyReleased only change flags,
 * menu cursors and state, and the next paint acts on them. restart() reloads images and calls
 * loadStage(), which loads the map layer, marks chest tiles, fills drawQueue and spawnPoints and
 * loads the boss for variant 2. Because the battle tick and drawing dereference drawQueue, chests
 * and spawnPoints, restart() must run first. Positions are world pixels whose map origin lies at
 * screenWidth - mapWidth, and each stage (stageIndex 0 to 5) is played as variants 0, 1 and 2, the
 * last ending with a boss fight.
 */
package game;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战场画布
 * Battle screen drawn on a Nokia FullCanvas; positions are world coordinates shifted by
 * offsetX/offsetY to reach the screen.
 * Draws the battle map for one of several stages. Each stage paints a fixed backdrop, the tile
 * layers read from game.mapTiles, and hand-placed decorations. All positions are given in map
 * pixels and shifted onto the screen.
 */
// Main gameplay canvas
// BattleCanvas 负责战斗场景的绘制
public final class BattleCanvas extends FullCanvas
{

	//랜더링 화면 범위
	private int screenWidth;
	/**
	 * Fixed at 208 by the constructor, the same as mapHeight. As a result updateCamera always
	 * leaves offsetY at 0 and drawScene draws all 13 tile rows. The only vertical shift is the
	 * 8-pixel jolt paint adds during the stage-3 boss strike.
	 */
	private int screenHeight;
	// global game engine
	private threekingdom game;
	//맵 사이즈
	private int mapWidth;
	/**
	 * Map size in pixels. game.mapTiles is indexed [row][column], with row = (y + mapHeight -
	 * screenHeight) / 16 and column = (x + mapWidth - screenWidth) / 16. With 352 by 208 the grid
	 * has 22 columns (0 to 21) and 13 rows (0 to 12), and the move helpers refuse to leave those
	 * bounds.
	 */
	private int mapHeight;
	// kills a part needs before its exit opens and the HUD shows the exit arrow
	private int exitKills;
	/**
	 * The single player entity, created once and reused for every stage. loadStage calls its
	 * reset() each time, but only variant 0 also sets health 200 and power 0 there. Variants 1 and
	 * 2 therefore start with whatever those two fields held when the previous part ended.
	 */
	private Unit player;
	// 可通行地块的最大编号
	private int maxPassableTile;
	/**
	 * Ten soldier slots, all created in the constructor and reused. Slot i is drawn through
	 * drawQueue kind i + 1 and owns arrows[i], so each slot has at most one arrow in flight. A
	 * slot counts as live while alive is true, and spawnEnemies takes the first slot whose alive
	 * flag is false.
	 */
	private Stage[] enemies;
	/**
	 * Count of live soldiers, kept in step by hand. loadStage sets 3 for the preplaced ones, and
	 * spawnEnemies adds one per spawn and stops at 6. updateEnemies subtracts one when a dying
	 * soldier's 40-tick death ends, so the count and the alive flags must change together.
	 */
	private int activeEnemies;
	/**
	 * Kill count after which spawnEnemies stops creating soldiers. In every stage it is twice
	 * exitKills (40, 48, 56, 64, 72, 80). onStageClear also sets player.kills to it, so nothing
	 * spawns after a boss falls.
	 */
	private int killGoal;
	/**
	 * One boss object shared by all stages. updateBoss and drawBoss switch on stageIndex to give
	 * it each stage's behaviour and sprite layout. loadBoss resets its action, timers and heading,
	 * and outside the blast it also sets position and health.
	 */
	private Boss boss;
	/**
	 * Set on the Graphics at the top of every paint, so every drawString (dialogue, score, story
	 * prompt, loading text) uses this small monospace face.
	 */
	private Font font;
	/**
	 * 敌人图像
	 */
	private Image[] enemyImages = new Image[5];
	//이미지 버퍼
	private Image[] bossFrames;
	/**
	 * 玩家图像
	 */
	private Image playerImages[] = new Image[7];
	/**
	 * Strip of 16-pixel hit-spark frames drawn over the player, a soldier or the boss while in
	 * action 8. The frame is (7 - phase) / 2, so phase 8 and 7 give frame 0, phase 5 gives 1 and
	 * phase 1 gives 3. Java integer division truncates, so (7 - 8) / 2 is 0, not -1.
	 */
	private Image effectImage;
	/**
	 * HUD portraits at the top-left corner. drawHud always draws [0] and draws [1] over it while
	 * the player's phase is 1 to 4. A phase above 4 covers the slot with a 21x21 red square
	 * instead.
	 */
	private Image[] faceImages = new Image[2];
	
	/**
	 * Dialogue background strip drawn at game.screenHeight - 26, under the single line of text.
	 * The ending (state 10) skips it and writes its text straight onto black.
	 */
	private Image wordBarImage;
	/**
	 * Index of the last revealed character of dialogText. drawDialog shows only the line that
	 * contains it, from (charIndex / 10) * 10 through charIndex. keyPressed moves it forward or
	 * resets it to 0 between entries.
	 */
	private int charIndex;
	/**
	 * Line length for dialogue paging, fixed at 10 characters by the constructor. drawDialog's
	 * reveal and the FIRE paging in keyPressed both cut dialogText at multiples of this value, so
	 * they must agree on it.
	 */
	private int charsPerLine;
	/**
	 * Current dialogue string. runDialogue sets it on every dialogue frame, and the ending branch
	 * of paint does the same, before drawDialog reads it. It stays null until the first dialogue
	 * frame, which is why keyPressed checks it before taking FIRE.
	 */
	private String dialogText;
	
	/**
	 * Stage number 0 to 5. It selects the map file, background and boss images, boss behaviour,
	 * chest and spawn layouts and the dialogue script. updatePlayer and keyPressed raise it,
	 * always together with setting variant back to 0 and calling restart().
	 */
	public int stageIndex;
	/**
	 * Part of the current stage, 0 to 2. Reaching the exit with exitKills kills raises it from 0
	 * to 1 and from 1 to 2. Variant 2 adds the boss row, boss images and boss update, and beating
	 * the boss leads to the next stage.
	 */
	public int variant;
	/**
	 * Shared tick counter. paint adds one per call, and the curtain and defeat screens add 2 more
	 * per frame. Several states reset it to time their transitions. chaseTarget and the boss
	 * wander steps move only on odd values, which halves their speed.
	 */
	private int frameCounter;
	/**
	 * Screen mode read by paint and keyPressed: 0 story, 1 battle, 3 curtain, 4 dialogue, 5 battle
	 * title, 10 ending, 11 blast, 14 game menu, 15 mode menu, 20 help, 22 defeat. The menu's last
	 * entry, the ending and the defeat screen set 18, for which paint draws nothing.
	 */
	public short state;
	/**
	 * Cursor for the game menu (0 to 3, wrapping), the mode menu (0 or 1) and the help pages (0 or
	 * 1). In help it also picks which helpImages entry is shown, so its value on entering a screen
	 * matters.
	 */
	private int menuIndex;
	//초상화 애니 프레임
	private int animFrame;
	private Image arrowheadImage;
        /**
         * Strip of 60x12 title rows, one per stageIndex, shown through a clip in state 5. drawHud
         * also draws it unclipped at the right edge as the exit marker once enough soldiers are
         * killed.
         */
        private Image battleImage;
	// background, tile and decoration images of the current stage
	private Image[] bgImages;
	/**
	 * Portrait strip of 50-pixel cells. drawDialog shows cell portrait through a 50x60 clip, so
	 * portrait 16 reads the strip from x = 800.
	 */
	private Image headImage;
	/**
	 * Frame drawn behind the two HUD bars. The red bar at y 3 is health / 4 wide and the blue bar
	 * at y 8 is power / 2 wide.
	 */
	private Image bloodImage;
	
	/**
	 * [0] holds the closed and the opening chest as two 11-pixel cells. [1] and [2] are the
	 * contents for chest kind 0 and kind 1, chosen as boxImages[kind + 1].
	 */
	private Image[] boxImages = new Image[3];

	/**
	 * Loaded by loadStoryImages and freed when FIRE leaves state 0. While it is null,
	 * drawScrollingText shows the loading text, which restart() relies on to show progress.
	 */
	private Image[] storyImages = null;
	/**
	 * Exists only while state is 20. [0] and [1] are the pages chosen by menuIndex and [2] is the
	 * background. keyPressed creates it from the game menu and frees it on leaving help.
	 */
	private Image[] helpImages = null;
	/**
	 * Entry number within the current stage's dialogue script in runDialogue. FIRE on a fully
	 * shown entry adds one, and finishing the last entry resets it to 0.
	 */
	private int dialogIndex;
	/**
	 * Drawn right-anchored at the top-right corner of the HUD, with the score to its left.
	 */
	private Image killImage = null;
	/**
	 * Banner that slides down from above the play area on the defeat screen, state 22.
	 */
	private Image failImage = null;
	// the offset coord for map paint
	private int offsetX;
	/**
	 * Screen shift added to every world coordinate when drawing. updateCamera recomputes both
	 * fields at the start of every paint. With the current sizes offsetY is always 0 except for
	 * the 8-pixel jolt added during the stage-3 boss strike.
	 */
	private int offsetY;
	/**
	 * Raised by one for each soldier that finishes dying while the player is not in the victory
	 * action 10. drawHud draws it right-aligned next to killImage.
	 */
	public int score;                               // 计分
	/**
	 * Each row holds the sprite kind, x, y and a per-kind value, and is rebuilt whenever a stage
	 * loads.
	 * Starts as null and must be filled before drawSprites runs, since that method dereferences it
	 * directly.
	 */
	private int[][] drawQueue = null;
	/**
	 * This is a fixed 320 height, separate from screenHeight.
	 * This is the fixed logical height used to position the dialogue prompt and the loading fill.
	 */
	private int canvasHeight=320;
	/**
	 * Rows { x, y, timer, kind }. Kind -1 means the chest is gone, and timer 0 means still closed.
	 * An opened chest starts at 500 and counts down: it can be picked up from 490 and vanishes at
	 * 0. Index 3 (kind) is the only field the drawing and update code test for removal.
	 */
	private int[][] chests;                // 宝箱 { x, y, 计时, 图片序号 }
	/**
	 * [0] game menu panel, [1] strip of 11-pixel menu labels, [2] mode menu panel, [3] mode menu
	 * cursor, [4] the marker that bobs at the bottom-left in battle.
	 */
	private Image[] menuImages = new Image[5];
	/**
	 * Set by runDialogue when it draws the last entry of a script. keyPressed ends the dialogue
	 * only when this is true and the last character is revealed.
	 */
	private boolean dialogueEnded ;
	/**
	 * False while restart() is reloading a stage. keyPressed refuses to open the game menu until
	 * it is true again.
	 */
	private boolean ready=true;
	/**
	 * Each row holds a soldier spawn point: x, y and the frames before it spawns again.
	 */
	private int[][] spawnPoints;
	/**
	 * One arrow per soldier slot: { x, y, ticks left, direction }. updateEnemies moves a live
	 * arrow 8 pixels per tick for up to 15 ticks, about 120 pixels. The arrow keeps flying after
	 * its owner dies, because the arrow loop does not test alive.
	 */
	private int[][] arrows = new int[10][4];
	
	/**
	 * Fixes the screen and map sizes and creates the player, the ten soldier slots and the boss,
	 * which are reused for the whole game. Images, map data, drawQueue, chests and spawnPoints are
	 * created later by loadStoryImages, restart and loadStage, so paint must not reach battle
	 * drawing before restart() has run.
	 */
	public BattleCanvas(threekingdom game)
	{
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.game = game;
		// World x of the map's left edge is screenWidth - mapWidth = 240 - 352 = -112, so the map
		// spans x -112 to 240 and its right edge meets the screen's right edge when offsetX is 0.
		// The heights are equal, so y runs from 0 to 208 with no offset.
		screenWidth = 240;
		screenHeight = 208;
		mapWidth = 352;
		mapHeight = 208;
		animFrame = 0;
		frameCounter = 0;
		menuIndex = 0;
		charIndex = 0;
        charsPerLine = 10;  
        dialogIndex = 0;
        dialogueEnded = false;
        stageIndex = 0;
        variant = 0;
		player = new Unit(game);
		
		// All ten slots exist from the start. loadStage and spawnEnemies only flip alive and reset
		// fields, and never allocate soldiers.
		enemies = new Stage[10];
		for (int i = 0; i < 10; i++) {
			enemies[i] = new Stage(game);
		}
		boss = new Boss(game);
	}
	/**
	 * Tries to move the actor one step vertically. Collision is only tested when the target Y
	 * lands exactly on a 16-pixel tile row. Between rows the step is always allowed. On success
	 * posY changes by step, not dy, so dy only selects which row is probed.
	 */
	private boolean moveDown(Entity actor, int dx, int dy, int step) {
		int canStep = 0;

		// 只有对齐到图块行时才需要做碰撞检测
		if ((actor.posY + dy + 16) % 16 == 0) {
			// Row below the probe, (posY + dy + 16) / 16, since mapHeight - screenHeight is 0.
			// Example: posY 104 with dy 8 gives 128 / 16 = row 8, the row under the tile the probe
			// is in. Rows past 12 (mapHeight / 16 - 1) refuse the step.
			if ((actor.posY + dy + 16 + mapHeight - screenHeight) / 16 > mapHeight / 16 - 1) {
				canStep = 0;//出界了
			} else {
				// The column is aligned when probe x + 112 is a multiple of 16. In that case only
				// one tile is tested; otherwise the probe straddles two columns and both must be
				// passable. Example: posX 30 with dx 2 gives 144, so column 9 alone is tested.
				if ((actor.posX + dx + mapWidth - screenWidth) % 16 == 0) { //横向对齐图块，只检测一个图块
					// A tile blocks when its code is above maxPassableTile. A closed chest adds 50
					// to its tile, which puts it above every stage's limit (20 at most), so chests
					// block movement until they are removed.
					if (game.mapTiles[(actor.posY + dy + 16 + mapHeight - screenHeight) / 16][(actor.posX + dx + mapWidth - screenWidth) / 16] <= maxPassableTile) {
						canStep = 1;
					} else {
						canStep = 0;
					}
				} else {//横向跨两个图块，两个都要检测
					if (game.mapTiles[(actor.posY + dy + 16 + mapHeight - screenHeight) / 16][(actor.posX + dx + mapWidth - screenWidth) / 16] <= maxPassableTile
							&& game.mapTiles[(actor.posY + dy + 16 + mapHeight - screenHeight) / 16][(actor.posX + dx + mapWidth - screenWidth) / 16 + 1] <= maxPassableTile) {
						canStep = 1;
					} else {
						canStep = 0;
					}
				}
			}
		} else {
			canStep = 1;
		}

		if (canStep == 1) {
			actor.posY += step;
			return true;
		}

		return false;
	}
	/**
	 * Draws the boss by clipping one cell out of a sprite strip. The clip rectangle is the cell's
	 * screen box, and the strip is drawn shifted left by cell × cell width, so only that cell
	 * shows. Strip and cell follow boss.action (6 walk, 7 attack, 8 hit, 9 knocked out) and the
	 * stage's timers. The hit spark is added for action 8, and the full-screen clip is restored at
	 * the end.
	 */
	private void drawBoss(Graphics g) {
		switch (stageIndex) {

			case 0: {
				// 绘制 Boss
				if (boss.action == 6) {
					// A negative heading falls back to direction for the row. Headings 0-1 use their
					// own row. Headings 2 and up reuse rows 0-1 via heading-2.
					if (boss.heading < 0) {
						// Walk cell = row × 4 + (animFrame / 2) % 4 in a 42-wide strip, so each
						// cell lasts 2 ticks. The clip moves 13 pixels right for row 1 to follow
						// the sheet's layout. Example: direction 1 at animFrame 6 gives cell 4 + 3
						// = 7, drawn at x - 294.
						g.setClip(boss.posX - 16 + offsetX + 13 * boss.direction, boss.posY + offsetY, 42, 24);
						g.drawImage(bossFrames[0], boss.posX - 16 + offsetX + 13 * boss.direction - ((boss.direction * 4) + ((animFrame / 2) % 4)) * 42, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					} else if (boss.heading <2) {
						g.setClip(boss.posX - 16 + offsetX + 13 * boss.heading, boss.posY + offsetY, 42, 24);
						g.drawImage(bossFrames[0], boss.posX - 16 + offsetX + 13 * boss.heading - ((boss.heading * 4) + ((animFrame / 2) % 4)) * 42, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					} else {
						g.setClip(boss.posX - 16 + offsetX + 13 * (boss.heading - 2), boss.posY + offsetY, 42, 24);
						g.drawImage(bossFrames[0], boss.posX - 16 + offsetX + 13 * (boss.heading - 2) - ((((boss.heading - 2) * 4)) + ((animFrame / 2) % 4)) * 42, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}
				} else if (boss.action == 7) {

					// The 72x54 attack sheet holds 5 cells facing direction 0 (cells 0-4) and 5
					// facing direction 1 (cells 5-9). Higher timer selects an earlier cell.
					// Each cell has its own small x/y nudge, so the clip and the draw origin must
					// be changed together.
					if (boss.direction == 0) {
						// updateBoss sets timer 10 when the strike starts and lowers it once per
						// later tick. Timer 10 to 8 shows cell 0, 7 and 6 cell 1, 5 and 4 cell 2,
						// 3 and 2 cell 3, and 1 and 0 cell 4.
						if (boss.timer >= 8) {
							g.setClip(boss.posX - 24 - 3 + offsetX, boss.posY - 24 - 3 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 - 3 + offsetX, boss.posY - 24 - 3 + offsetY, Graphics.TOP | Graphics.LEFT);
						} else if (boss.timer >= 6) {
							g.setClip(boss.posX - 24 - 4 + offsetX, boss.posY - 24 + 9 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 - 4 - 72 + offsetX, boss.posY - 24 + 9 + offsetY, Graphics.TOP | Graphics.LEFT);
						} else if (boss.timer >= 4) {
							g.setClip(boss.posX - 24 - 1 + offsetX, boss.posY - 24 + 9 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 - 1 - 72 * 2 + offsetX, boss.posY - 24 + 9 + offsetY, Graphics.TOP | Graphics.LEFT);
						} else if (boss.timer >= 2) {
							g.setClip(boss.posX - 24 - 2 + offsetX, boss.posY - 24 - 6 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 - 2 - 72 * 3 + offsetX, boss.posY - 24 - 6 + offsetY, Graphics.TOP | Graphics.LEFT);
						} else {
							g.setClip(boss.posX - 24 - 2 + offsetX, boss.posY - 24 - 6 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 - 2 - 72 * 4 + offsetX, boss.posY - 24 - 6 + offsetY, Graphics.TOP | Graphics.LEFT);
						}
					} else if (boss.direction == 1) {
						if (boss.timer >= 8) {
							g.setClip(boss.posX - 24 + 3 + offsetX, boss.posY - 24 - 3 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 + 3 - 72 * 5 + offsetX, boss.posY - 24 - 3 + offsetY, Graphics.TOP | Graphics.LEFT);
						} else if (boss.timer >= 6) {
							g.setClip(boss.posX - 24 + 4 + offsetX, boss.posY - 24 + 10 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 + 4 - 72 * 6 + offsetX, boss.posY - 24 + 10 + offsetY, Graphics.TOP | Graphics.LEFT);
						} else if (boss.timer >= 4) {
							g.setClip(boss.posX - 24 + 1 + offsetX, boss.posY - 24 + 6 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 + 1 - 72 * 7 + offsetX, boss.posY - 24 + 6 + offsetY, Graphics.TOP | Graphics.LEFT);
						} else if (boss.timer >= 2) {
							g.setClip(boss.posX - 24 + 1 + offsetX, boss.posY - 24 - 4 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 + 1 - 72 * 8 + offsetX, boss.posY - 24 - 4 + offsetY, Graphics.TOP | Graphics.LEFT);
						} else {
							g.setClip(boss.posX - 24 + 1 + offsetX, boss.posY - 24 - 4 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 + 1 - 72 * 9 + offsetX, boss.posY - 24 - 4 + offsetY, Graphics.TOP | Graphics.LEFT);
						}
					}

				} else if (boss.action == 8) {
					// For hit phases 8 to 3 the 40-wide hit cell (index direction) of
					// bossFrames[2] is shown. For phases 2 to 0 one fixed walk cell is shown
					// instead. The hit clip moves 16 pixels left when direction is 0.
					if (boss.phase > 2) {
						g.setClip(boss.posX + offsetX - 16 * (1 - boss.direction), boss.posY + offsetY, 40, 24);
						g.drawImage(bossFrames[2], boss.posX + offsetX - 16 * (1 - boss.direction) - 40 * boss.direction, boss.posY + offsetY, 20);
					} else {
						g.setClip(boss.posX - 16 + offsetX + 13 * boss.direction, boss.posY + offsetY, 42, 24);
						// Cell 1 + direction × 4 is the second cell of the facing's walk row,
						// shown without animation at the end of the hit.
						g.drawImage(bossFrames[0], boss.posX - 16 + offsetX + 13 * boss.direction - (1 + boss.direction * 4) * 42, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}
				} else if (boss.action == 9){
					// action 9 uses the recoil cells while phase is above 0. At phase 0 it
					// draws cell 2, the fallen pose, which has its own x/y offset.
					if (boss.phase > 0){
						g.setClip(boss.posX + offsetX - 16 * (1 - boss.direction), boss.posY + offsetY, 40, 24);
						g.drawImage(bossFrames[2], boss.posX + offsetX - 16 * (1 - boss.direction) - 40 * boss.direction, boss.posY + offsetY, 20);
					} else {
						g.setClip(boss.posX + offsetX - 11, boss.posY + offsetY + 4, 40, 24);
						g.drawImage(bossFrames[2], boss.posX + offsetX - 11 - 40 * 2, boss.posY + offsetY + 4, 20);
					}
				}

				break;
			}
			case 1: {
				// Stage 1's strips use 20-pixel cells with no per-facing shift, so one clip at
				// posX serves every walk cell.
				if (boss.action == 6) {
					g.setClip(boss.posX + offsetX, boss.posY + offsetY, 20, 24);

					if (boss.heading < 0) {
						g.drawImage(bossFrames[0], boss.posX + offsetX - ((boss.direction * 4) + ((animFrame / 2) % 4)) * 20, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}
					if (boss.heading < 2) {
						g.drawImage(bossFrames[0], boss.posX + offsetX - ((boss.heading * 4) + ((animFrame / 2) % 4)) * 20, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawImage(bossFrames[0], boss.posX + offsetX - ((((boss.heading - 2) * 4)) + ((animFrame / 2) % 4)) * 20, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}

				} else if (boss.action == 7) {
					// The 30x30 attack cell sits 6 pixels left of and 3 pixels above posX/posY.
					// Timer starts at 20 and falls: 20 to 15 show cell 0, 14 to 11 cell 1, and
					// from 10 down cells 2 and 3 alternate every 2 animFrame ticks.
					g.setClip(boss.posX - 6 + offsetX, boss.posY-3 + offsetY, 30, 30);
					// The 30x30 attack sheet has 4 cells per direction. The first two cells are
					// timed wind-up poses. The last two alternate every 2 ticks while timer is
					// 10 or less.
					if (boss.timer >= 15) {
						g.drawImage(bossFrames[1], boss.posX - 6 +offsetX - boss.direction * 4 * 30, boss.posY-3 + offsetY, 20);
					} else if (boss.timer > 10) {
						g.drawImage(bossFrames[1], boss.posX - 6 +offsetX - (boss.direction * 4 + 1) * 30, boss.posY-3 + offsetY, 20);
					} else {
						g.drawImage(bossFrames[1], boss.posX - 6 +offsetX - (boss.direction * 4 + 2 + ((animFrame / 2) % 2)) * 30, boss.posY-3 + offsetY, 20);
					}
				} else if (boss.action == 8) {
					// Stage 1's hit pose is a 20x20 cell of bossFrames[2], index direction, drawn
					// 4 pixels lower than the walk cell.
					if (boss.phase > 2) {
						g.setClip(boss.posX + offsetX , boss.posY + offsetY + 4, 20, 20);
						g.drawImage(bossFrames[2], boss.posX + offsetX - 20 * boss.direction, boss.posY + offsetY + 4, 20);
					} else {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 20, 24);
						g.drawImage(bossFrames[0], boss.posX + offsetX - (1 + boss.direction * 4) * 20, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}
				} else if (boss.action == 9){
					if (boss.phase > 0){
						g.setClip(boss.posX + offsetX , boss.posY + offsetY + 4, 20, 20);
						g.drawImage(bossFrames[2], boss.posX + offsetX - 20 * boss.direction, boss.posY + offsetY + 4, 20);
					} else {
						g.setClip(boss.posX + offsetX , boss.posY + offsetY + 6, 26, 20);
						// At phase 0 the fallen pose is taken from x - 40, cell 2 of the 20-wide
						// strip, through a clip 26 wide and 6 pixels lower.
						g.drawImage(bossFrames[2], boss.posX + offsetX  - 40, boss.posY + offsetY + 6, 20);
					}
				}
				break;
			}
			case 2: {
				// Stage 2 walk cells are 18 wide and 26 high. Headings 2 and 3 reuse rows 0 and 1
				// through heading - 2.
				if (boss.action == 6) {
					g.setClip(boss.posX + offsetX, boss.posY + offsetY, 18, 26);
					if (boss.heading < 2) {
						g.drawImage(bossFrames[0], boss.posX + offsetX - ((boss.heading * 4) + ((animFrame / 2) % 4)) * 18, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawImage(bossFrames[0], boss.posX + offsetX - ((((boss.heading - 2) * 4)) + ((animFrame / 2) % 4)) * 18, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}

				}else if (boss.action == 7) {
					// The 54-wide attack cells start 17 pixels left of posX. Timer 19 gives 4 - 4
					// = cell 0 and timer 15 gives cell 4, so the 20-tick lunge plays the 5 cells
					// four times.
					g.setClip(boss.posX - 17 + offsetX, boss.posY + offsetY, 54, 26);
					// The cell runs 4 - timer%5, so the 5 cells play in reverse as timer
					// counts down and repeat every 5 ticks.
					g.drawImage(bossFrames[1], boss.posX - 17 + offsetX - (4 - (boss.timer % 5)) * 54, boss.posY + offsetY, 20);
				}  else if (boss.action == 8) {
					if (boss.phase > 2) {
						g.setClip(boss.posX + offsetX - 12 * (1 - boss.direction), boss.posY + offsetY + 3, 36, 21 + 2);
						g.drawImage(bossFrames[2], boss.posX + offsetX - 12 * (1 - boss.direction) - 36 * boss.direction, boss.posY + offsetY + 3, 20);
					} else {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 18, 26);
						g.drawImage(bossFrames[0], boss.posX + offsetX - (1 + boss.direction * 4) * 18, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}
				} else if (boss.action == 9){
					if (boss.phase > 0){
						g.setClip(boss.posX + offsetX - 12 * (1 - boss.direction), boss.posY + offsetY + 3, 36, 21 + 2);
						g.drawImage(bossFrames[2], boss.posX + offsetX - 12 * (1 - boss.direction) - 36 * boss.direction, boss.posY + offsetY + 3, 20);
					} else {
						g.setClip(boss.posX + offsetX -5 , boss.posY + offsetY + 6, 36, 23);
						g.drawImage(bossFrames[2], boss.posX + offsetX-5 - 36 * 2, boss.posY + offsetY + 6, 20);
					}
				}
				break;
			}
			case 3: {
				if (boss.action == 6) {
					// heading%2 picks the facing. Facing 0 moves the 30-wide clip 10 pixels left so
					// the wider sprite lines up with posX.
					g.setClip(boss.posX + offsetX - 10 * (1 - (boss.heading % 2)), boss.posY + offsetY, 30, 26);
					g.drawImage(bossFrames[0], boss.posX + offsetX-10 * (1 - (boss.heading % 2)) - ((boss.heading % 2) * 4 + ((animFrame / 2) % 4)) * 30, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);

				} else if (boss.action == 7) {
					// The 55x44 attack box starts 13 pixels above posY. It starts 28 pixels left
					// of posX facing left and 8 pixels left facing right, so the two facings need
					// separate clips. Timer 3 to 0 gives 4 - 0 = cell 4, the last of each facing's
					// five.
					if (boss.direction == 0) {
						g.setClip(boss.posX + offsetX -28, boss.posY + offsetY - 13, 55, 44);
						// One cell per 4 ticks. At timer 16 the cell is 4 - 4 = 0. Direction 1
						// uses cells 5-9 of the same strip.
						g.drawImage(bossFrames[1], boss.posX + offsetX-28 - (4 - (boss.timer / 4)) * 55, boss.posY + offsetY - 13, 20);
					} else if (boss.direction == 1) {
						g.setClip(boss.posX + offsetX-8, boss.posY + offsetY - 13, 55, 44);
						g.drawImage(bossFrames[1], boss.posX + offsetX - 8 - (4 - (boss.timer / 4) + 5) * 55, boss.posY + offsetY - 13, 20);
					}
				} else if (boss.action == 8) {
					if (boss.phase > 2) {
						g.setClip(boss.posX + offsetX - 4 * (1 - boss.direction), boss.posY + offsetY + 2, 24, 24);
						g.drawImage(bossFrames[2], boss.posX + offsetX - 4 * (1 - boss.direction) - 24 * boss.direction, boss.posY + offsetY + 2, 20);
					} else {
						g.setClip(boss.posX + offsetX - 10 * (1 - boss.direction), boss.posY + offsetY, 30, 26);
						g.drawImage(bossFrames[0], boss.posX + offsetX-10 * (1 - boss.direction) - (1 + boss.direction * 4) * 30, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}
				} else if (boss.action == 9){
					if (boss.phase > 0){
						g.setClip(boss.posX + offsetX - 4 * (1 - boss.direction), boss.posY + offsetY + 2, 24, 24);
						g.drawImage(bossFrames[2], boss.posX + offsetX - 4 * (1 - boss.direction) - 24 * boss.direction, boss.posY + offsetY + 2, 20);
					} else {
						g.setClip(boss.posX + offsetX -6, boss.posY + offsetY + 6, 29, 24);
						g.drawImage(bossFrames[2], boss.posX + offsetX -6 - 24*2, boss.posY + offsetY + 6, 20);
					}
				}
				break;
			}
			case 4: {
				// Stage 4's walk is the whole bossFrames[0], drawn without a clip 3 pixels left of
				// posX and 12 pixels below posY.
				if (boss.action == 6) {
					g.drawImage(bossFrames[0], boss.posX + offsetX - 3, boss.posY + offsetY + 12, 20);
				} else if (boss.action == 7) {
					// The stage-4 attack timer counts up from 0, so below 6 the y offset shrinks:
					// 24 at timer 0, 20 at 1, down to 4 at 5. From 6 to 9 cell direction × 2 shows
					// at rest. From 10 on, cell direction × 2 + 1 shows together with the
					// projectile.
					if (boss.timer < 6) {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 24, 24);
						// While timer is below 6 the cell drops 4 pixels per tick. At
						// timer 2 the y offset is (6-2)*4 = 16.
						g.drawImage(bossFrames[1], boss.posX + offsetX - (boss.direction * 2 + 1) * 24, boss.posY + offsetY + (6 - boss.timer) * 4, 20);
					} else if (boss.timer < 10) {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 24, 24);
						g.drawImage(bossFrames[1], boss.posX + offsetX - (boss.direction * 2) * 24, boss.posY + offsetY , 20);
					} else {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 24, 24);
						g.drawImage(bossFrames[1], boss.posX + offsetX - (boss.direction * 2 + 1) * 24, boss.posY + offsetY , 20);

						// The projectile strip has 4 cells per direction, advancing every 5 ticks
						// over timer 11-29. Example: timer 26 gives (26-10)/5 = 3. The
						// projectile is drawn 33 pixels beyond whichever side the boss faces.
						if (boss.timer> 10&&boss.timer < 30) {
							if (boss.direction == 0) {
								g.setClip(boss.posX + offsetX-33, boss.posY + offsetY - 4, 33, 24);
								g.drawImage(bossFrames[2], boss.posX + offsetX - 33 - ((boss.timer - 10) / 5) * 33, boss.posY + offsetY - 4, 20);
							} else if (boss.direction == 1) {
								g.setClip(boss.posX + offsetX + 24, boss.posY + offsetY - 4, 33, 24);
								g.drawImage(bossFrames[2], boss.posX + offsetX + 24 - ((boss.timer - 10) / 5 + 4) * 33, boss.posY + offsetY - 4, 20);
							}
						}

					}
				} else if (boss.action == 8) {
					if (boss.phase > 2) {
						// Stage 4 keeps its hit and fallen poses in bossFrames[3] as 19-pixel
						// cells. The hit cell is index direction, and the fallen pose at phase 0
						// is taken from x - 38, cell 2.
						g.setClip(boss.posX + offsetX + 4, boss.posY + offsetY + 4, 19 , 20);
						g.drawImage(bossFrames[3], boss.posX + offsetX + 4 - 19 * boss.direction, boss.posY + offsetY + 4, 20);
					} else {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 24, 24);
						g.drawImage(bossFrames[1], boss.posX + offsetX - (2 * boss.direction + 1) * 24, boss.posY + offsetY, 20);
					}
				}  else if (boss.action == 9){
					if (boss.phase > 0){
						g.setClip(boss.posX + offsetX + 4, boss.posY + offsetY + 4, 19 , 20);
						g.drawImage(bossFrames[3], boss.posX + offsetX + 4 - 19 * boss.direction, boss.posY + offsetY + 4, 20);
					} else {
						g.setClip(boss.posX + offsetX , boss.posY + offsetY + 6, 25, 20);
						g.drawImage(bossFrames[3], boss.posX + offsetX - 38, boss.posY + offsetY + 6, 20);
					}
				}
				break;
			}
			case 5: {
				if (boss.action == 6) {
					// Heading -1 (set while chasing) uses direction. Wander headings 0 to 3 use
					// heading % 2, so up (0) and left (2) share row 0, and down (1) and right (3)
					// share row 1.
					if (boss.heading < 0) {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 24, 24);
						g.drawImage(bossFrames[0], boss.posX + offsetX - ((boss.direction * 4) + ((animFrame / 2) % 4)) * 24, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					} else {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 24, 24);
						g.drawImage(bossFrames[0], boss.posX + offsetX - ((((boss.heading % 2) * 4)) + ((animFrame / 2) % 4)) * 24, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}

				} else if (boss.action == 7) {
					// The stage-5 spin runs in stages. First a rise of 4 cells, 3 ticks each. Then
					// two mirrored copies appear at lockedX ± 50. Then the 69-wide slash cells play,
					// 3 ticks each. Then the copies vanish and the boss re-forms at posX.
					if (boss.timer <= 12) {
						g.setClip(boss.posX + offsetX, boss.posY - 4 + offsetY, 22, 32);
						g.drawImage(bossFrames[2], boss.posX + offsetX - (boss.timer / 3) * 22, boss.posY - 4 + offsetY, 20);
					} else if (boss.timer <= 16) {
						// updateBoss writes lockedX and lockedY when the timer reaches 12, one
						// tick before this branch first reads them at 13. lockedX already includes
						// +12 from the player's x.
						if (boss.timer >= 14) {
							// From timer 14 on, the first slash cell is shown before the
							// copies finish appearing. The right copy uses cells 0-5 and the left
							// copy uses cells 6 and up of the same strip.
							g.setClip(boss.lockedX + offsetX - 35 + 50 - 24, boss.lockedY + offsetY, 69, 24);
							g.drawImage(bossFrames[1], boss.lockedX + offsetX - 35 + 50 - 24, boss.lockedY + offsetY, 20);

							g.setClip(boss.lockedX + offsetX - 50 - 9, boss.lockedY + offsetY, 69, 24);
							g.drawImage(bossFrames[1], boss.lockedX + offsetX - 50 - 9 - 6 * 69, boss.lockedY + offsetY, 20);
						}
						g.setClip(boss.lockedX + offsetX + 50 - 24, boss.lockedY + offsetY - 4, 22, 32);
						g.drawImage(bossFrames[2], boss.lockedX + offsetX + 50 - 24 - (boss.timer - 12) * 22, boss.lockedY + offsetY - 4, 20);

						g.setClip(boss.lockedX + offsetX - 50, boss.lockedY + offsetY - 4, 22, 32);
						g.drawImage(bossFrames[2], boss.lockedX + offsetX - 50 - (boss.timer - 12) * 22, boss.lockedY + offsetY - 4, 20);
					} else if (boss.timer < 34) {
						// From 17 to 33 the slash cell is (timer - 16) / 3. Timer 19 shows cell 1
						// and 33 shows cell 5, the last of the right copy's six cells, and the
						// left copy reads the same cell plus 6.
						g.setClip(boss.lockedX + offsetX - 35 + 50 - 24, boss.lockedY + offsetY, 69, 24);
						g.drawImage(bossFrames[1], boss.lockedX + offsetX - 35 + 50 - 24 - (boss.timer - 16) / 3 * 69, boss.lockedY + offsetY, 20);

						g.setClip(boss.lockedX + offsetX - 50 - 9, boss.lockedY + offsetY, 69, 24);
						g.drawImage(bossFrames[1], boss.lockedX + offsetX - 50 - 9 - (6 + (boss.timer - 16) / 3) * 69, boss.lockedY + offsetY, 20);
					} else if (boss.timer < 38) {
						// For timer 34 to 37 cells 0 to 3 of the 22-wide strip play again at both
						// copy positions, one cell per tick.
						g.setClip(boss.lockedX + offsetX + 50 - 24, boss.lockedY + offsetY - 4, 22, 32);
						g.drawImage(bossFrames[2], boss.lockedX + offsetX + 50 - 24 - (boss.timer - 34) * 22, boss.lockedY + offsetY - 4, 20);

						g.setClip(boss.lockedX + offsetX - 50 , boss.lockedY + offsetY - 4, 22, 32);
						g.drawImage(bossFrames[2], boss.lockedX + offsetX - 50 - (boss.timer - 34) * 22, boss.lockedY + offsetY - 4, 20);
					} else {
						// The standing body appears again only after timer 41, over the last
						// re-forming cells.
						if(boss.timer>41){
							g.setClip(boss.posX + offsetX, boss.posY + offsetY, 24, 24);
							g.drawImage(bossFrames[0], boss.posX + offsetX - boss.direction * 4 * 24, boss.posY + offsetY, 20);
						}

						g.setClip(boss.posX + offsetX, boss.posY - 4 + offsetY, 22, 32);
						// From 38 the cells play at posX as (timer - 38) / 3. updateBoss ends the
						// attack when the timer reaches 50, so the last value drawn here is 49,
						// cell 3.
						g.drawImage(bossFrames[2], boss.posX + offsetX - ((boss.timer - 38) / 3) * 22, boss.posY - 4 + offsetY, 20);
					}
				}  else if (boss.action == 8) {
					if (boss.phase > 2) {
						g.setClip(boss.posX + offsetX -4, boss.posY + offsetY+ 3, 29, 21);
						g.drawImage(bossFrames[3], boss.posX + offsetX -4- 29 * boss.direction, boss.posY + offsetY + 3, 20);
					} else {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 24, 24);
						g.drawImage(bossFrames[0], boss.posX + offsetX - (1 + boss.direction * 4) * 24, boss.posY + offsetY, 20);
					}
				} else if (boss.action == 9){
					if (boss.phase > 0){
						g.setClip(boss.posX + offsetX -4, boss.posY + offsetY+ 3, 29, 21);
						g.drawImage(bossFrames[3], boss.posX + offsetX -4- 29 * boss.direction, boss.posY + offsetY + 3, 20);
					} else {
						g.setClip(boss.posX + offsetX -4, boss.posY + offsetY + 6, 31, 21);
						g.drawImage(bossFrames[3], boss.posX + offsetX -4  - 29 * 2, boss.posY + offsetY + 6, 20);
					}
				}
				break;
			}
		}
		//最后绘制护盾
		if(boss.action == 8){
			g.setClip(boss.posX + offsetX + 4, boss.posY + offsetY + 4, 16, 16);
			g.drawImage(effectImage, boss.posX + offsetX + 4 - 16 * ((7 - boss.phase) / 2), boss.posY + offsetY + 4, 20);
		}
		
		
		// Restores a full-screen clip so that later drawing, such as the next sprite or the HUD,
		// is not cut to the last cell's box.
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

	/**
	 * Each chest is drawn in one of four forms depending on its timer. Timer 0 is closed. Timer
	 * 499 to 496 is the opening cell, the 4 ticks right after updatePlayer sets 500 and
	 * updateChests lowers it. Above 100 the contents image is shown, and for the last 100 ticks
	 * the contents blink. Chests of kind -1 are skipped.
	 */
	private void drawChests(Graphics g) {
		for (int i = 0; i < chests.length; i++) {
			if (chests[i][3] >= 0) {
				if (chests[i][2] == 0) {
					// The closed and opening cells are 11 pixels wide inside boxImages[0] and
					// drawn 2 pixels right of the chest's x. The opening cell is the same strip
					// shifted 11 pixels left.
					g.setClip(chests[i][0] + 2 + offsetX, chests[i][1] + offsetY, 11, 16);
					g.drawImage(boxImages[0], chests[i][0] + 2 + offsetX, chests[i][1] + offsetY, Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0, screenWidth, screenHeight);
				} else if (chests[i][2] > 495) {
					g.setClip(chests[i][0] + 2 + offsetX, chests[i][1] + offsetY, 11, 16);
					g.drawImage(boxImages[0], chests[i][0] + 2 - 11 + offsetX, chests[i][1] + offsetY, Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0, screenWidth, screenHeight);
				} else if (chests[i][2] > 100) {
					g.drawImage(boxImages[chests[i][3] + 1], chests[i][0] + offsetX, chests[i][1] + offsetY, Graphics.LEFT | Graphics.TOP);
				} else {// 计时不超过 100 时闪烁显示
					// Visible when animFrame % 4 is 0, 1 or 2 and hidden on 3, so the contents
					// vanish one tick in four while the chest is about to expire.
					if (animFrame % 4 < 3) {
						g.drawImage(boxImages[chests[i][3] + 1], chests[i][0] + offsetX, chests[i][1] + offsetY, Graphics.LEFT | Graphics.TOP);
					}
				}
			}
		}
	}

	/**
	 * Draws one fixed decoration from drawQueue. drawId is the prop kind (12 and up), and
	 * screenX/screenY hold its world position, to which offsetX/offsetY are added here. The kind
	 * maps to bgImages with a per-stage offset: kind 12 is bgImages[3] in stage 3, bgImages[2] in
	 * stage 4 and bgImages[4] in stage 5. Stages 0 to 2 have no prop rows.
	 */
	private void drawProp(Graphics g, int drawId,int screenX,int screenY) {
		// During the blast (state 11) drawScene paints only black, and stage 4 props are hidden as
		// well. Stage 3 and 5 props still draw in that state.
		if(stageIndex==4&&state==11)return;

		if(stageIndex==3){
			g.drawImage(bgImages[drawId-9], screenX+offsetX, screenY+offsetY,20);
			// Kinds 12 and 13 get a 16x16 overlay 12 pixels above their top. It comes from the
			// 3-cell strip bgImages[9] and changes cell every 2 animFrame ticks.
			if(drawId==12||drawId==13) {				
				g.setClip(screenX+offsetX,screenY+offsetY+4-16,16,16);
				g.drawImage(bgImages[9], screenX+offsetX-(animFrame/2%3)*16, screenY+offsetY+4-16,20);
				g.setClip(0, 0, game.screenWidth, game.screenHeight);
			}
			return;
		}

		if(stageIndex==4){
			g.drawImage(bgImages[drawId-10], screenX+offsetX, screenY+offsetY,20);
			return;
		}

		if(stageIndex==5)g.drawImage(bgImages[drawId-8], screenX+offsetX, screenY+offsetY,20);
	}

	/**
	 * Draws the player from playerImages by action, using the same clip-and-shift cell selection
	 * as drawBoss, then every live arrow. It returns at once during the blast, where drawBlast
	 * draws the player's pose instead.
	 */
	private void drawPlayer(Graphics g) {
		if(state==11)return;
		if (player.action == 6) {
			// With no direction held the player stands. Facing left, the shift 14 × 24 = 336
			// equals 8 × 42, so it is cell 8 of the 42-wide strip; facing right uses cell 9. While
			// walking, cells 0 to 3 (left) or 4 to 7 (right) cycle with animFrame % 4.
			if (player.downHeld == false && player.rightHeld == false && player.upHeld == false && player.leftHeld == false) {
				if (player.direction == 0) {
					g.setClip(player.posX + (offsetX - 18), player.posY + offsetY, 42, 24);
					g.drawImage(playerImages[0], player.posX + (offsetX - 18) - 14 * 24, player.posY + offsetY, 20);
				} else if (player.direction == 1) {
					g.setClip(player.posX + (offsetX - 5), player.posY + offsetY, 42, 24);
					g.drawImage(playerImages[0], player.posX + (offsetX - 5) - 9 * 42, player.posY + offsetY, 20);
				}
			} else {
				if (player.direction == 0) {
					g.setClip(player.posX + (offsetX - 18), player.posY + offsetY, 42, 24);
					g.drawImage(playerImages[0], player.posX + (offsetX - 18) - animFrame % 4 * 42, player.posY + offsetY, 20);
				} else if (player.direction == 1) {
					g.setClip(player.posX + (offsetX - 5), player.posY + offsetY, 42, 24);
					g.drawImage(playerImages[0], player.posX + (offsetX - 5) - (4 + animFrame % 4) * 42, player.posY + offsetY, 20);
				}
			}
		} else if (player.action == 7) {
			// Swing cell = (7 - timer) / 2 % 4. Java division truncates toward zero, so timer 8
			// gives (-1) / 2 = 0, and timers 8 to 6, 5 and 4, 3 and 2, and 1 and 0 give cells 0 to
			// 3; facing left adds 8. The fourth swing of a chain (combo 3) uses the timed cells
			// below instead.
			if (player.combo <= 2) {
				if (player.direction == 0) {
					g.setClip(player.posX + (offsetX - 32), player.posY + (offsetY - 18), 72, 48);
					g.drawImage(playerImages[1], player.posX + (offsetX - 32) - (8 + (7 - player.timer) / 2 % 4) * 72, player.posY + (offsetY - 18), 20);
				} else if (player.direction == 1) {
					g.setClip(player.posX + (offsetX - 20), player.posY + (offsetY - 18), 72, 48);
					g.drawImage(playerImages[1], player.posX + (offsetX - 20) - (7 - player.timer) / 2 % 4 * 72, player.posY + (offsetY - 18), 20);
				}
			} else {
				// The combo-3 swing uses cells 12 to 15 facing left and 4 to 7 facing right, one
				// cell per two timer values. Each cell has its own clip nudge, so the clip and the
				// shift must be changed together.
				if (player.direction == 0) {
					if(player.timer>=6){
						g.setClip(player.posX + (offsetX - 30), player.posY + (offsetY - 14), 72, 48);
						g.drawImage(playerImages[1], player.posX + (offsetX - 30) - 12 * 72, player.posY + (offsetY - 14), 20);
					}else if(player.timer>=4){
						g.setClip(player.posX + (offsetX - 26), player.posY + (offsetY - 14), 72, 48);
						g.drawImage(playerImages[1], player.posX + (offsetX - 26) - 13 * 72, player.posY + (offsetY - 14), 20);
					}else if(player.timer>=2){
						g.setClip(player.posX + (offsetX - 25), player.posY + (offsetY - 17), 72, 48);
						g.drawImage(playerImages[1], player.posX + (offsetX - 25) - 14 * 72, player.posY + (offsetY - 17), 20);
					}else {
						g.setClip(player.posX + (offsetX - 23), player.posY + (offsetY - 17), 72, 48);
						g.drawImage(playerImages[1], player.posX + (offsetX - 23) - 15 * 72, player.posY + (offsetY - 17), 20);
					}
				} else if (player.direction == 1) {
					if(player.timer>=6){
						g.setClip(player.posX + (offsetX - 22), player.posY + (offsetY - 15), 72, 48);
						g.drawImage(playerImages[1], player.posX + (offsetX - 22) - 4 * 72, player.posY + (offsetY - 15), 20);
					}else if(player.timer>=4){
						g.setClip(player.posX + (offsetX - 27), player.posY + (offsetY - 15), 72, 48);
						g.drawImage(playerImages[1], player.posX + (offsetX - 27) - 5 * 72, player.posY + (offsetY - 15), 20);
					}else if(player.timer>=2){
						g.setClip(player.posX + (offsetX - 27), player.posY + (offsetY - 17), 72, 48);
						g.drawImage(playerImages[1], player.posX + (offsetX - 27) - 6 * 72, player.posY + (offsetY - 17), 20);
					}else {
						g.setClip(player.posX + (offsetX - 26), player.posY + (offsetY - 17), 72, 48);
						g.drawImage(playerImages[1], player.posX + (offsetX - 26) - 7 * 72, player.posY + (offsetY - 17), 20);
					}
				}
			}
		} else if (player.action == 8) {
			// For hit phases 8 to 3 the 33-wide knockback cell (index direction) of
			// playerImages[2] is drawn 4 pixels lower. Phases 2 to 0 reuse the standing cells 8
			// and 9.
			if (player.phase > 2) {
				g.setClip(player.posX + offsetX - 13 * (1 - player.direction), player.posY + (offsetY + 4), 33, 20);
				g.drawImage(playerImages[2], player.posX + offsetX - 13 * (1 - player.direction) - player.direction * 33, player.posY + (offsetY + 4), 20);
			} else if (player.direction == 0) {
				g.setClip(player.posX + offsetX - 2 * 9, player.posY + offsetY, 42, 24);
				g.drawImage(playerImages[0], player.posX + (offsetX - 18) - 14 * 24, player.posY + offsetY, 20);
			} else if (player.direction == 1) {
				g.setClip(player.posX + (offsetX - 5), player.posY + offsetY, 42, 24);
				g.drawImage(playerImages[0], player.posX + (offsetX - 5) - 9 * 42, player.posY + offsetY, 20);
			}
			g.setClip(player.posX + offsetX + 2, player.posY + (offsetY + 4), 16, 16);
			// The hit effect frame advances as phase counts down: (7 - phase)/2 * 16.
			g.drawImage(effectImage, player.posX + offsetX + 2 - (7 - player.phase) / 2 * 16, player.posY + (offsetY + 4), 20);
		} else if (player.action == 9) {
			// updatePlayer sets countdown to 40 on defeat and lowers it every tick. The first cell
			// shows for 40 to 26, and then the second, 4 pixels lower, until countdown reaches 0
			// and the defeat screen starts.
			if (player.countdown > 25) {
				g.setClip(player.posX + offsetX, player.posY + 4 + offsetY, 20, 21);
				g.drawImage(playerImages[3], player.posX + offsetX, player.posY + 4 + offsetY, 20);
			} else {
				g.setClip(player.posX + offsetX, player.posY + 8 + offsetY, 20, 21);
				g.drawImage(playerImages[3], player.posX + offsetX - 20, player.posY + 8 + offsetY, 20);
			}
		} else if (player.action == 10) {
			// onStageClear sets countdown to 80. Cell 0 shows while countdown is above 70, about
			// ten ticks, and cell 1 for the rest until updatePlayer moves on.
			if (player.countdown > 70) {
				g.setClip(player.posX + (offsetX - 16), player.posY + (offsetY - 18), 39, 42);
				g.drawImage(playerImages[4], player.posX + (offsetX - 16), player.posY + (offsetY - 18), 20);
			} else {
				g.setClip(player.posX + (offsetX - 14), player.posY + (offsetY - 18), 39, 42);
				g.drawImage(playerImages[4], player.posX + (offsetX - 14) - 1 * 39, player.posY + (offsetY - 18), 20);
			}
		}
		// Ten arrow slots: 0 and 1 hold the position, 2 must be positive to draw, and 3 picks
		// one of the two 31-pixel frames.
		for (int i = 0; i < 10; i++) {
			if (arrows[i][2] > 0) {
				g.setClip(arrows[i][0] + offsetX, arrows[i][1]+offsetY, 31, 6);
				// Cell (1 - direction): an arrow moving left (direction 0) uses cell 1 and one
				// moving right uses cell 0.
				g.drawImage(enemyImages[4], arrows[i][0] + offsetX - (1 - arrows[i][3]) * 31, arrows[i][1]+offsetY, 20);
			}
		}
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

	/**
	 * Only live enemies are drawn. kind 0 or 1 picks the sheet for the attack pose, then the
	 * action picks the body frame.
	 */
	private void drawEnemy(Graphics g, int id) {
		if (enemies[id].alive) {
			// The kind-specific block draws only the attack pose (action 7). The shared branches
			// below draw the standing, walking, hit and dying poses for both kinds from
			// enemyImages[0] and [2].
			if (enemies[id].kind == 0) {
				if (enemies[id].action == 7) {
					if (enemies[id].direction == 0) {
						g.setClip(enemies[id].posX + (offsetX - 16), enemies[id].posY + (offsetY), 40, 24);
						// Kind 0's attack uses enemyImages[1] with 40-wide cells: cells 0 and 1
						// facing left, 2 and 3 facing right. (7 - attackTimer) / 2 % 2 gives 0 for
						// attackTimer 8 to 6, 1 for 5 and 4, 0 for 3 and 2, and 1 for 1 and 0.
						g.drawImage(enemyImages[1], enemies[id].posX - ((7 - enemies[id].attackTimer) / 2 % 2) * 40 + offsetX - 16, enemies[id].posY + (offsetY), 20);
					} else if (enemies[id].direction == 1) {
						g.setClip(enemies[id].posX + offsetX, enemies[id].posY + (offsetY), 40, 24);
						g.drawImage(enemyImages[1], enemies[id].posX - (2 + (7 - enemies[id].attackTimer) / 2 % 2) * 40 + offsetX, enemies[id].posY + (offsetY), 20);
					}
				}
			} else if (enemies[id].kind == 1) {
				if (enemies[id].action == 7) {
					if (enemies[id].direction == 0) {
						g.setClip(enemies[id].posX + (offsetX - 3), enemies[id].posY + (offsetY), 32, 24);
						// Kind 1 uses 32-wide cells that change once. (7 - attackTimer) / 4 is 0
						// for attackTimer 8 to 4 and 1 for 3 to 0, so the second cell appears
						// right after updateEnemies releases the arrow at 4.
						g.drawImage(enemyImages[3], enemies[id].posX + offsetX - 3 - (7 - enemies[id].attackTimer) / 4 * 32, enemies[id].posY + (offsetY), 20);
					} else if (enemies[id].direction == 1) {
						g.setClip(enemies[id].posX + (offsetX - 5), enemies[id].posY + (offsetY), 32, 24);
						g.drawImage(enemyImages[3], enemies[id].posX + offsetX - 5 - (2 + (7 - enemies[id].attackTimer) / 4) * 32, enemies[id].posY + (offsetY), 20);
					}
				}
			}
			// Action 12 is the pause between walks, drawn as cell 8 + direction of the 24-wide
			// strip. Action 6 walks with cells direction × 4 + animFrame / 2 % 4, two ticks per
			// cell.
			if (enemies[id].action == 12) {
				g.setClip(enemies[id].posX + offsetX, enemies[id].posY + (offsetY), 24, 24);
				g.drawImage(enemyImages[0], enemies[id].posX - (8 + enemies[id].direction) * 24 + offsetX, enemies[id].posY + (offsetY), 20);
			} else if (enemies[id].action == 6) {
				g.setClip(enemies[id].posX + offsetX, enemies[id].posY + (offsetY), 24, 24);
				g.drawImage(enemyImages[0], enemies[id].posX - (enemies[id].direction * 4 + animFrame / 2 % 4) * 24 + offsetX, enemies[id].posY + (offsetY), 20);
			} else if (enemies[id].action == 8) {
				// For phases 8 to 3 the knocked-back cell direction + 1 of enemyImages[2] (30
				// wide) is shown, then the standing cell. Cell 0 of that strip is the fallen pose
				// that action 9 draws below.
				if (enemies[id].phase > 2) {
					g.setClip(enemies[id].posX + offsetX - 6 * (1 - enemies[id].direction), enemies[id].posY + (offsetY + 2), 30, 22);
					g.drawImage(enemyImages[2], enemies[id].posX + offsetX - 6 * (1 - enemies[id].direction) - (enemies[id].direction + 1) * 30, enemies[id].posY + (offsetY + 2), 20);
				} else {
					g.setClip(enemies[id].posX + offsetX, enemies[id].posY + (offsetY), 24, 24);
					g.drawImage(enemyImages[0], enemies[id].posX - (8 + enemies[id].direction) * 24 + offsetX, enemies[id].posY + (offsetY), 20);
				}
				g.setClip(enemies[id].posX + offsetX + 4, enemies[id].posY + (offsetY + 4), 16, 16);
				g.drawImage(effectImage, enemies[id].posX + offsetX + 4 - (7 - enemies[id].phase) / 2 * 16, enemies[id].posY + (offsetY + 4), 20);
			} else if (enemies[id].action == 9) {
				g.setClip(enemies[id].posX + offsetX - 5, enemies[id].posY + (offsetY + 8), 30, 22);
				g.drawImage(enemyImages[2], enemies[id].posX + offsetX - 5, enemies[id].posY + (offsetY + 8), 20);
			}
		}
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

	/**
	 * Draws the portrait cell, the text bar and the revealed part of dialogText. Outside the
	 * ending the reveal halts at the last character of each 10-character line, so the player must
	 * press FIRE to continue. In state 10 it runs straight to the end of the text.
	 */
	private void drawDialog(Graphics g, int portrait) {
		// reveal the text one character every other tick
		if (game.tickCounter%2 == 1){
			if (state == 10){
				if (charIndex < dialogText.length() - 1) charIndex++;
			}else{
				// charIndex % 10 < 9 keeps the reveal inside the current line. It stops at index
				// 9, for example, and keyPressed then moves it to 10.
				if (charIndex % charsPerLine < charsPerLine - 1 && charIndex < dialogText.length() - 1) charIndex++;
			}
		}

		// Start of the current line. Example: charIndex 13 gives tx 10 and partialText =
		// substring(10, 14), four characters; earlier lines are not drawn again. The ending also
		// restarts its visible line every 10 characters.
		int tx = (charIndex / charsPerLine) * charsPerLine;
		String partialText = dialogText.substring(tx, charIndex + 1);
		// portrait picks which 50-pixel-wide cell of the head image shows through the 50x60 clip.
		g.setClip(screenWidth - 50, game.screenHeight - 26 - 60, 50, 60);
		g.drawImage(headImage, screenWidth - 50 - portrait * 50, game.screenHeight - 26 - 60, 20);
		g.setClip(0, 0, screenWidth, screenHeight);
		if (state != 10) {
			g.drawImage(wordBarImage, 0, game.screenHeight - 26, 20);
		}
		// The ending writes light text on black, while other dialogue uses black text on
		// wordBarImage.
		if (state == 10)g.setColor(200, 164, 109);
		else g.setColor(0, 0, 0);
		g.drawString(partialText, 4, game.screenHeight - 26 + 6, 20);
	}

	/**
	 * Drops every image reference this canvas holds, and afterwards the arrays themselves are
	 * null. loadImages only fills arrays that already exist, and reloadLevelImages recreates only
	 * the player and soldier arrays, so drawing the battle again after this call needs new arrays
	 * first.
	 */
	public final void unloadImages() {
		int i = 0;
		if (playerImages != null) {
			for (i = 0; i < playerImages.length; i++) {
				playerImages[i] = null;
			}
			playerImages = null;
		}
		if (enemyImages != null) {
			for (i = 0; i < enemyImages.length; i++) {
				enemyImages[i] = null;
			}
			enemyImages = null;
		}
		effectImage = null;
		if (bgImages != null) {
			for (i = 0; i < bgImages.length; i++) {
				bgImages[i] = null;
			}
			bgImages = null;
		}
		
		if (bossFrames != null) {
			for (i = 0; i < bossFrames.length; i++) {
				bossFrames[i] = null;
			}
			bossFrames = null;
		}

		if (boxImages != null) {
			for (i = 0; i < boxImages.length; i++) {
				boxImages[i] = null;
			}
			boxImages = null;
		}
		
		wordBarImage = null;
		if (faceImages != null) {
			faceImages[0] = faceImages[1] = null;
			faceImages = null;
		}
		headImage = null;
		bloodImage = null;
		arrowheadImage = battleImage = killImage = failImage = null;

		if (storyImages != null) {
			storyImages[0] = storyImages[1] = null;
			storyImages = null;
			System.gc();
		}

		if (menuImages != null) {
			for (i = 0; i < menuImages.length; i++) {
				menuImages[i] = null;
			}
			menuImages = null;
		}
	}

	/**
	 * Called before opening help. It frees the player and soldier images, the boss strips in
	 * variant 2, and the head and kill images, while backgrounds, chests, menus and HUD art stay.
	 * reloadLevelImages restores exactly this set, plus failImage, when help closes.
	 */
	private void unloadLevel() {
		if (playerImages != null) {
			for (int i = 0; i < playerImages.length; i++) {
				playerImages[i] = null;
			}
			playerImages = null;
		}
		
		if (enemyImages != null) {
			for (int i = 0; i < enemyImages.length; i++) {
				enemyImages[i] = null;
			}
			enemyImages = null;
		}
		if (variant == 2) {
			if (bossFrames != null) {
				for (int i = 0; i < bossFrames.length; i++) {
					bossFrames[i] = null;
				}
				bossFrames = null;
			}
		}
		
		headImage = killImage = null;

		System.gc();
		threekingdom.sleep(1000);
		System.gc();
	}

	/**
	 * Sets offsetX/offsetY so the player stays centred until the view reaches a map edge. With the
	 * current sizes: x 120 or more gives 0 (map's right edge on screen), x 8 or less gives 112
	 * (left edge), and between them 120 - x, so x 50 gives 70. Vertically 3 × 104 - 208 = 104
	 * equals screenHeight / 2, so every path yields 0.
	 */
	private void updateCamera() {

		offsetX = 0;
		offsetY = 0;
		if (player.posX >= screenWidth / 2) {
			offsetX = 0;
		} else {
			// Both tests repeat checks already decided. Only the left-edge test matters here: once
			// player.posX is at or below 3*screenWidth/2 - mapWidth the offset locks to mapWidth -
			// screenWidth. Otherwise the view follows the player so that the player sits at screen
			// centre.
			if (player.posX >= screenWidth / 2 || player.posX <= 3 * screenWidth / 2 - mapWidth) {
				if (player.posX <= 3 * screenWidth / 2 - mapWidth) {
					offsetX = mapWidth - screenWidth;
				}
			} else {
				offsetX = screenWidth / 2 - player.posX;
			}
		}

		if (player.posY >= screenHeight / 2) {
			offsetY = 0;
		} else {
			// Same clamp as the x axis, vertically: offsetY is mapHeight - screenHeight near the
			// top, and screenHeight/2 - player.posY in between.
			if (player.posY >= screenHeight / 2 || player.posY <= 3 * screenHeight / 2 - mapHeight) {
				if (player.posY <= 3 * screenHeight / 2 - mapHeight) {
					offsetY = mapHeight - screenHeight;
				}
			} else {
				offsetY = screenHeight / 2 - player.posY;
			}
		}
	}

	/**
	 * Loads the two story images once. keyPressed frees them when FIRE leaves state 0, and until
	 * they are loaded drawScrollingText shows the loading text.
	 */
	public final void loadStoryImages() {
		if (storyImages == null) {
			storyImages = new Image[2];
			storyImages[0] = threekingdom.loadImage("menu/helpBg.png");
			storyImages[1] = threekingdom.loadImage("menu/story.png");
		}
	}
	
	/**
	 * Movement and FIRE flags are cleared when the canvas is hidden, so the player does not keep
	 * moving on return.
	 */
	protected final void hideNotify() {
		player.clearFlags();
		player.fireHeld = false;
	}

	/**
	 * Reloads the boss strips for stageIndex and resets the boss's action, timers and heading.
	 * Names are "boss" + stage + index, so stage 2 image 1 is boss21.png, and stages 4 and 5 have
	 * a fourth strip. In state 11 it stops after the reset, so drawBlast can reset a boss
	 * mid-fight without moving it or restoring its health. Otherwise it places the boss and gives
	 * it full health.
	 */
	private void loadBoss() {
		if (bossFrames != null) {
			for (int i = 0; i < bossFrames.length; i++) {
				bossFrames[i] = null;
			}
			bossFrames = null;
		}
		System.gc();

		if (stageIndex < 4)
			bossFrames = new Image[3];
		else
			bossFrames = new Image[4];

		for (int i = 0; i < bossFrames.length; i++) {
			bossFrames[i] = threekingdom.loadImage("boss" + stageIndex + i + ".png");
		}

		// Action 6 with moveTimer 0 and heading -1 starts every boss in its chase-or-wander logic.
		// waitTimer 0 lets stages 2 to 5 react on the first tick.
		boss.action = 6;
		boss.direction = 0;
		boss.timer = 0;
		boss.phase = 0;
		boss.moveTimer = 0;
		boss.moving = false;
		boss.lockedX = boss.lockedY = 0;
		boss.waitTimer = 0;
		boss.heading = -1;

		if (state == 11)return;
		
		// Positions are map pixels plus the origin, so stage 0 gives x 256 - 112 = 144 and y 128.
		// Health is 200, 200, 250, 250, 200 and 300 for stages 0 to 5. Each sword hit takes 10 at
		// phase 4 of the hit countdown, so stage 0 needs 20 hits.
		if (stageIndex == 0) {
			boss.posX = 256 + screenWidth - mapWidth;
			boss.posY = 128 + screenHeight - mapHeight;
			boss.health = 200;
		} else if (stageIndex == 1) {
			// The +2 pairs with this stage's probe offset of 2 in the move helpers. x 162 gives
			// probe 164, a multiple of 4, so 4-pixel steps still land exactly on the tile edges
			// where collisions are tested. The +2 on y in stages 2 and 3 does the same with their
			// dy of 10.
			boss.posX = 272 + screenWidth - mapWidth+2;
			boss.posY = 144 + screenHeight - mapHeight;
			boss.health = 200;
		} else if (stageIndex == 2) {
			boss.posX = 272 + screenWidth - mapWidth;
			boss.posY = 128 + screenHeight - mapHeight+2;
			boss.health = 250;
		} else if (stageIndex == 3) {
			boss.posX = 288 + screenWidth - mapWidth+2;
			boss.posY = 80 + screenHeight - mapHeight+2;
			boss.health = 250;
		} else if (stageIndex == 4) {
			boss.posX = 256 + screenWidth - mapWidth;
			boss.posY = 112 + screenHeight - mapHeight;
			boss.health = 200;
		} else if (stageIndex == 5) {
			boss.posX = 304 + screenWidth - mapWidth;
			boss.posY = 112 + screenHeight - mapHeight;
			boss.health = 300;
		}

	}

	/**
	 * Builds three chests for the current stage and variant at tile positions, all closed (timer
	 * 0, kind 0), then marks the tile under each. Stage 2 variant 0's first chest at x 86 is the
	 * one position that is not a whole tile; its tile is 86 / 16 = column 5.
	 */
	private void placeChests() {
		
		if (chests != null) {
			chests = null;
		}
		chests = new int[3][4];
		
		for (int i = 0; i < chests.length; i++) {
			chests[i][2] = 0;
			chests[i][3] = 0;
		}
		
		
		// Each x is column × 16 plus the origin -112. Stage 0 variant 0's first chest at 16 × 11 -
		// 112 = 64 lies in column (64 + 112) / 16 = 11, row 7.
		if(stageIndex==0){
			if(variant==0||variant==1){
				chests[0][0] = 16 * 11 + screenWidth - mapWidth;
				chests[0][1] = 16 * 7 + screenHeight - mapHeight;
				chests[1][0] = 16 * 12 + screenWidth - mapWidth;
				chests[1][1] = 16 * 7 + screenHeight - mapHeight;
			}else if(variant==2){
				chests[0][0] = 16 * 2 + screenWidth - mapWidth;
				chests[0][1] = 16 * 7 + screenHeight - mapHeight;
				chests[1][0] = 16 * 17 + screenWidth - mapWidth;
				chests[1][1] = 16 * 7 + screenHeight - mapHeight;
			}
			// The third chest of stage 0 is the same for all variants, so it is set after the
			// variant branches.
			chests[2][0] = 16 * 18 + screenWidth - mapWidth;
			chests[2][1] = 16 * 7  + screenHeight - mapHeight;
		}else if(stageIndex==1){
			if(variant==0){
				chests[0][0] = 16 * 8 + screenWidth - mapWidth;
				chests[0][1] = 16 * 6 + screenHeight - mapHeight;
				chests[1][0] = 16 * 17 + screenWidth - mapWidth;
				chests[1][1] = 16 * 7  + screenHeight - mapHeight;
				
				chests[2][0] = 16 * 18 + screenWidth - mapWidth;
				chests[2][1] = 16 * 7  + screenHeight - mapHeight;
			}else if(variant==1){
				chests[0][0] = 16 * 3 + screenWidth - mapWidth;
				chests[0][1] = 16 * 7 + screenHeight - mapHeight;
				chests[1][0] = 16 * 19 + screenWidth - mapWidth;
				chests[1][1] = 16 * 8 + screenHeight - mapHeight;
				
				chests[2][0] = 16 * 20 + screenWidth - mapWidth;
				chests[2][1] = 16 * 8 + screenHeight - mapHeight;
			}else if(variant==2){
				chests[0][0] = 16 * 3 + screenWidth - mapWidth;
				chests[0][1] = 16 * 7 + screenHeight - mapHeight;
				chests[1][0] = 16 * 4 + screenWidth - mapWidth;
				chests[1][1] = 16 * 7 + screenHeight - mapHeight;
				
				chests[2][0] = 16 * 18 + screenWidth - mapWidth;
				chests[2][1] = 16 * 7 + screenHeight - mapHeight;
			}
		}else if(stageIndex==2){
			if(variant==0){
				chests[0][0] = 86 + screenWidth - mapWidth;
				chests[0][1] = 16 * 4 + screenHeight - mapHeight;
				chests[1][0] = 16 * 20 + screenWidth - mapWidth;
				chests[1][1] = 16 * 4 + screenHeight - mapHeight;
				
				chests[2][0] = 16 * 21 + screenWidth - mapWidth;
				chests[2][1] = 16 * 4 + screenHeight - mapHeight;
			}else if(variant==1){
				chests[0][0] = 16 * 3 + screenWidth - mapWidth;
				chests[0][1] = 16 * 4 + screenHeight - mapHeight;
				chests[1][0] = 16 * 18 + screenWidth - mapWidth;
				chests[1][1] = 16 * 4 + screenHeight - mapHeight;
				chests[2][0] = 16 * 19 + screenWidth - mapWidth;
				chests[2][1] = 16 * 4  + screenHeight - mapHeight;
			}else if(variant==2){
				chests[0][0] = 16 * 5 + screenWidth - mapWidth;
				chests[0][1] = 16 * 3 + screenHeight - mapHeight;
				chests[1][0] = 16 * 6 + screenWidth - mapWidth;
				chests[1][1] = 16 * 3 + screenHeight - mapHeight;
				
				chests[2][0] = 16 * 9 + screenWidth - mapWidth;
				chests[2][1] = 16 * 4 + screenHeight - mapHeight;
			}
		}else if(stageIndex==3){
			if(variant==0){
				chests[0][0] = 16 * 16 + screenWidth - mapWidth;
				chests[0][1] = 16 * 4 + screenHeight - mapHeight;
				chests[1][0] = 16 * 17 + screenWidth - mapWidth;
				chests[1][1] = 16 * 4  + screenHeight - mapHeight;
				
				chests[2][0] = 16 * 18 + screenWidth - mapWidth;
				chests[2][1] = 16 * 11  + screenHeight - mapHeight;
			}else if(variant==1){
				chests[0][0] = 16 * 3 + screenWidth - mapWidth;
				chests[0][1] = 16 * 4 + screenHeight - mapHeight;
				chests[1][0] = 16 * 17 + screenWidth - mapWidth;
				chests[1][1] = 16 * 4  + screenHeight - mapHeight;
				
				chests[2][0] = 16 * 18 + screenWidth - mapWidth;
				chests[2][1] = 16 * 4  + screenHeight - mapHeight;
			}else if(variant==2){
				chests[0][0] = 16 * 9 + screenWidth - mapWidth;
				chests[0][1] = 16 * 4 + screenHeight - mapHeight;
				chests[1][0] = 16 * 10 + screenWidth - mapWidth;
				chests[1][1] = 16 * 4  + screenHeight - mapHeight;
				
				chests[2][0] = 16 * 19 + screenWidth - mapWidth;
				chests[2][1] = 16 * 4  + screenHeight - mapHeight;
			}
		}else if(stageIndex==4){
			if(variant==0){
				chests[0][0] = 16 * 11 + screenWidth - mapWidth;
				chests[0][1] = 16 * 3 + screenHeight - mapHeight;
				chests[1][0] = 16 * 12 + screenWidth - mapWidth;
				chests[1][1] = 16 * 3  + screenHeight - mapHeight;
				
				chests[2][0] = 16 * 20 + screenWidth - mapWidth;
				chests[2][1] = 16 * 4  + screenHeight - mapHeight;
			}else if(variant==1){
				chests[0][0] = 16 * 13 + screenWidth - mapWidth;
				chests[0][1] = 16 * 5 + screenHeight - mapHeight;
				chests[1][0] = 16 * 14 + screenWidth - mapWidth;
				chests[1][1] = 16 * 5  + screenHeight - mapHeight;
				
				chests[2][0] = 16 * 20 + screenWidth - mapWidth;
				chests[2][1] = 16 * 9  + screenHeight - mapHeight;
			}else if(variant==2){
				chests[0][0] = 16 * 13 + screenWidth - mapWidth;
				chests[0][1] = 16 * 4 + screenHeight - mapHeight;
				chests[1][0] = 16 * 14 + screenWidth - mapWidth;
				chests[1][1] = 16 * 4  + screenHeight - mapHeight;
				
				chests[2][0] = 16 * 15 + screenWidth - mapWidth;
				chests[2][1] = 16 * 10  + screenHeight - mapHeight;
			}
		}else if(stageIndex==5){
			if(variant==0){
				chests[0][0] = 16 * 14 + screenWidth - mapWidth;
				chests[0][1] = 16 * 4  + screenHeight - mapHeight;
				
				chests[1][0] = 16 * 16 + screenWidth - mapWidth;
				chests[1][1] = 16 * 6 + screenHeight - mapHeight;
				
				chests[2][0] = 16 * 17 + screenWidth - mapWidth;
				chests[2][1] = 16 * 6  + screenHeight - mapHeight;
			}else if(variant==1){
				chests[0][0] = 16 * 17 + screenWidth - mapWidth;
				chests[0][1] = 16 * 6 + screenHeight - mapHeight;
				
				chests[1][0] = 16 * 18 + screenWidth - mapWidth;
				chests[1][1] = 16 * 6  + screenHeight - mapHeight;
				
				chests[2][0] = 16 * 17 + screenWidth - mapWidth;
				chests[2][1] = 16 * 10  + screenHeight - mapHeight;
			}else if(variant==2){
				chests[0][0] = 16 * 13 + screenWidth - mapWidth;
				chests[0][1] = 16 * 5 + screenHeight - mapHeight;
				chests[1][0] = 16 * 14 + screenWidth - mapWidth;
				chests[1][1] = 16 * 5  + screenHeight - mapHeight;
				
				chests[2][0] = 16 * 15 + screenWidth - mapWidth;
				chests[2][1] = 16 * 10  + screenHeight - mapHeight;
			}
		}
	
		// Adding 50 marks a chest tile as blocking. Every maxPassableTile is 20 or less, so the
		// tile fails the move tests, while drawScene draws code % 50 and still shows the original
		// tile. updateChests subtracts the 50 again when the chest goes. Example: tile 3 in stage
		// 0 becomes 53, blocked because it is above 15, but drawn as 3.
		for (int i = 0; i < chests.length; i++) {
			game.mapTiles[(chests[i][1] + (mapHeight - screenHeight)) / 16][(chests[i][0] + (mapWidth - screenWidth)) / 16] += 50;
		} 
	}

    /**
     * Rebuilds one part of a stage. It resets the player, clears soldiers and arrows, loads the
     * map layer, places chests, sizes and fills drawQueue, sets passability and kill targets,
     * places three soldiers and the spawn points, loads the boss for variant 2 and sorts
     * drawQueue. restart() calls it after the images these steps will be drawn with are loaded.
     */
    private void loadStage() {
        player.reset(); // 플레이어 정보 초기화
        
        // Variant 0 starts a stage with full health (200, a 50-pixel HUD bar) and no power. Other
        // variants do not set them here.
        if(variant == 0) {
            player.power = 0;
            player.health = 200;
        }
        
        byte b;
        //적 정보 초기화
        for(b = 0; b < 10; b++) {
            enemies[b].alive = false;
            enemies[b].kind = 0;
            enemies[b].phase = 0;
        }
        
        //활성화 할 적 수
        activeEnemies = 3;
        
        // Only the first four columns of the first ten rows are cleared, so arrows must be at
        // least 10 by 4.
        for(b = 0; b < 10; b++) {
            for(byte b5 = 0; b5 < 4; b5++) {
                arrows[b][b5] = 0;
            }
        }
        
        // The map name is "stage" plus the index. placeChests comes after the three map calls
        // because it edits the tile codes they leave in game.mapTiles.
        game.loadMap(new StringBuffer().append("stage").append(stageIndex).toString());
        game.loadMapLayer(variant);
        game.releaseMapData();
        placeChests();
        
        if(drawQueue != null) {
            drawQueue = null;
        }
        
        if(spawnPoints != null) {
            spawnPoints = null;
        }
        
        // Rows 0 to 10 hold the player and the ten soldier slots. Variant 2 adds row 11 for the
        // boss, and stages 3 to 5 add prop rows after that. Every row is sorted and drawn, so a
        // row left unfilled would keep kind 0 and draw the player a second time; the size must
        // match the rows written below.
        if(stageIndex < 3) {
            if(variant < 2) {
                drawQueue = new int[11][4];
            } else {
                drawQueue = new int[12][4];
            }
        } else if(stageIndex == 3) {
            switch(variant) {
                case 0:
                    drawQueue = new int[21][4];
                    break;
                case 1:
                    drawQueue = new int[21][4];
                    break;
                case 2:
                    drawQueue = new int[26][4];
                    break;
            }
        } else if(stageIndex == 4) {
            switch(variant) {
                case 0:
                    drawQueue = new int[14][4];
                    break;
                case 1:
                    drawQueue = new int[14][4];
                    break;
                case 2:
                    drawQueue = new int[15][4];
                    break;
            }
        } else if(stageIndex == 5) {
            switch(variant) {
                case 0:
                    drawQueue = new int[15][4];
                    break;
                case 1:
                    drawQueue = new int[15][4];
                    break;
                case 2:
                    drawQueue = new int[17][4];
            }
        }   
 
        //스테이지 시작 시 적 스폰 위치 지정
        if(stageIndex == 0) {
            // Per-stage limits. maxPassableTile is the highest tile code an actor may enter,
            // exitKills opens the exit and killGoal stops spawning. With the origin at 240 - 352 =
            // -112, enemies[0] here lands at x 64 - 112 = -48 and y 112.
            maxPassableTile = 15;
            exitKills = 20;
            killGoal = 40;
            // Every soldier, spawn point and prop position is relative to the map origin on screen,
            // screenWidth - mapWidth. With a 240 wide screen and a 400 wide map, the origin is
            // -160, so +64 places this enemy at x -96. A size change to the map or screen moves
            // them all together.
            enemies[0].posX = screenWidth - mapWidth + 64;
            enemies[0].posY = screenHeight - mapHeight + 112;
            enemies[1].posX = screenWidth - mapWidth + 80;
            enemies[1].posY = screenHeight - mapHeight + 144;
            enemies[2].posX = screenWidth - mapWidth + 112;
            enemies[2].posY = screenHeight - mapHeight + 176;
            
            // Spawn rows are { x, y, cooldown }. A new int array starts at zero, so every spawn
            // point may fire on the first tick the player comes near it.
            spawnPoints = new int[3][3];
            for(b = 0; b < spawnPoints.length; b++) {
                spawnPoints[0][2] = 0;
            }
            
            // Spawn point x values step in 48 pixel columns with 16 or 32 pixel offsets. For example,
            // 48*4 + 32 is 224 past the origin.
            spawnPoints[0][0] = screenWidth - mapWidth + 48*3;
            spawnPoints[0][1] = screenHeight - mapHeight + 176;
            // 48 × 4 + 32 = 224, so x = 224 - 112 = 112. y 176 is row 11, one row above the map's
            // bottom row.
            spawnPoints[1][0] = screenWidth - mapWidth + 48*4 + 32;
            spawnPoints[1][1] = screenHeight - mapHeight + 176;
            spawnPoints[2][0] = screenWidth - mapWidth + 48*6 + 16;
            spawnPoints[2][1] = screenHeight - mapHeight + 176;
        } else if(stageIndex == 1) {
           
            // Stage 1 has the lowest tile limit, 3, so only codes 0 to 3 can be walked on.
            // exitKills and killGoal rise by 4 and 8 per stage.
            maxPassableTile = 3;
            exitKills = 24;
            killGoal = 48;
            // From stage 1 on each variant has its own soldier and spawn layout, while stage 0
            // uses one layout for all three variants.
            if(variant == 0) {
               
                enemies[0].posX = screenWidth - mapWidth + 80;
                enemies[0].posY = screenHeight - mapHeight + 112;
                enemies[1].posX = screenWidth - mapWidth + 96;
                enemies[1].posY = screenHeight - mapHeight + 144;
                enemies[2].posX = screenWidth - mapWidth + 144;
                enemies[2].posY = screenHeight - mapHeight + 112;
               
                spawnPoints = new int[3][3];
                for(b = 0; b < spawnPoints.length; b++) {
                    spawnPoints[0][2] = 0;
                }
                
                spawnPoints[0][0] = screenWidth - mapWidth + 48*3;
                spawnPoints[0][1] = screenHeight - mapHeight + 176;
                spawnPoints[1][0] = screenWidth - mapWidth + 48*5 + 16;
                spawnPoints[1][1] = screenHeight - mapHeight + 176;
                spawnPoints[2][0] = screenWidth - mapWidth + 48*6 + 32;
                spawnPoints[2][1] = screenHeight - mapHeight + 176;
            } else if(variant == 1) {
              
                enemies[0].posX = screenWidth - mapWidth + 64;
                enemies[0].posY = screenHeight - mapHeight + 112;
                enemies[1].posX = screenWidth - mapWidth + 48;
                enemies[1].posY = screenHeight - mapHeight + 144;
                enemies[2].posX = screenWidth - mapWidth + 112;
                enemies[2].posY = screenHeight - mapHeight + 144;
               
                spawnPoints = new int[3][3];
                for(b = 0; b < spawnPoints.length; b++) {
                    spawnPoints[0][2] = 0;
                }
                
                spawnPoints[0][0] = screenWidth - mapWidth + 48*2 + 32;
                spawnPoints[0][1] = screenHeight - mapHeight + 176;
                spawnPoints[1][0] = screenWidth - mapWidth + 48*4 + 16;
                spawnPoints[1][1] = screenHeight - mapHeight + 176;
                spawnPoints[2][0] = screenWidth - mapWidth + 48*6;
                spawnPoints[2][1] = screenHeight - mapHeight + 176;
            } else if(variant == 2) {
                
                enemies[0].posX = screenWidth - mapWidth + 80;
                enemies[0].posY = screenHeight - mapHeight + 112;
                enemies[1].posX = screenWidth - mapWidth + 144;
                enemies[1].posY = screenHeight - mapHeight + 112;
                enemies[2].posX = screenWidth - mapWidth + 96;
                enemies[2].posY = screenHeight - mapHeight + 144;
                
                spawnPoints = new int[3][3];
                for(b = 0; b < spawnPoints.length; b++) {
                    spawnPoints[0][2] = 0;
                }
               
                spawnPoints[0][0] = screenWidth - mapWidth + 48*3 + 16;
                spawnPoints[0][1] = screenHeight - mapHeight + 176;
                spawnPoints[1][0] = screenWidth - mapWidth + 48*4 + 16;
                spawnPoints[1][1] = screenHeight - mapHeight + 176;
                spawnPoints[2][0] = screenWidth - mapWidth + 48*6 + 16;
                spawnPoints[2][1] = screenHeight - mapHeight + 176;
            }
        } else if(stageIndex == 2) {
        
            maxPassableTile = 11;
            exitKills = 28;
            killGoal = 56; 
            if(variant == 0) {
              
                enemies[0].posX = screenWidth - mapWidth + 64;
                enemies[0].posY = screenHeight - mapHeight + 80;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 128;
                enemies[2].posX = screenWidth - mapWidth + 64;
                enemies[2].posY = screenHeight - mapHeight + 160;
                
                //스폰 위치 지정
                spawnPoints = new int[3][3];
                for(b = 0; b < spawnPoints.length; b++) {
                    spawnPoints[0][2] = 0;
                }
                
                spawnPoints[0][0] = screenWidth - mapWidth + 48*3;
                spawnPoints[0][1] = screenHeight - mapHeight + 176;
                spawnPoints[1][0] = screenWidth - mapWidth + 48*4;
                spawnPoints[1][1] = screenHeight - mapHeight + 176;
                spawnPoints[2][0] = screenWidth - mapWidth + 48*6 + 32;
                spawnPoints[2][1] = screenHeight - mapHeight + 176;
            } else if(variant == 1) {
                
                enemies[0].posX = screenWidth - mapWidth + 80;
                enemies[0].posY = screenHeight - mapHeight + 96;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 128;
                enemies[2].posX = screenWidth - mapWidth + 112;
                enemies[2].posY = screenHeight - mapHeight + 128;
                
                //스폰 위치 지정
                spawnPoints = new int[3][3];
                for(b = 0; b < spawnPoints.length; b++) {
                    spawnPoints[0][2] = 0;
                }
                
                spawnPoints[0][0] = screenWidth - mapWidth + 48*2 + 16;
                spawnPoints[0][1] = screenHeight - mapHeight + 176;
                spawnPoints[1][0] = screenWidth - mapWidth + 48*4;
                spawnPoints[1][1] = screenHeight - mapHeight + 176;
                spawnPoints[2][0] = screenWidth - mapWidth + 48*6;
                spawnPoints[2][1] = screenHeight - mapHeight + 176;
            } else if(variant == 2) {
                
                enemies[0].posX = screenWidth - mapWidth + 64;
                enemies[0].posY = screenHeight - mapHeight + 80;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 112;
                enemies[2].posX = screenWidth - mapWidth + 80;
                enemies[2].posY = screenHeight - mapHeight + 144;
                
                //스폰 위치 지정
                spawnPoints = new int[3][3];
                for(b = 0; b < spawnPoints.length; b++) {
                    spawnPoints[0][2] = 0;
                }

                spawnPoints[0][0] = screenWidth - mapWidth + 48*2 + 16;
                spawnPoints[0][1] = screenHeight - mapHeight + 176;
                spawnPoints[1][0] = screenWidth - mapWidth + 48*4 + 16;
                spawnPoints[1][1] = screenHeight - mapHeight + 176;
                spawnPoints[2][0] = screenWidth - mapWidth + 48*6 + 32;
                spawnPoints[2][1] = screenHeight - mapHeight + 176;
            }
        } else if(stageIndex == 3) {
           
            maxPassableTile = 4;
            exitKills = 32;
            killGoal = 64;
            if(variant == 0) {
                
                enemies[0].posX = screenWidth - mapWidth + 80;
                enemies[0].posY = screenHeight - mapHeight + 80;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 128;
                enemies[2].posX = screenWidth - mapWidth + 48;
                enemies[2].posY = screenHeight - mapHeight + 176;
                
                //스폰 위치 지정
                spawnPoints = new int[3][3];
                for(b = 0; b < spawnPoints.length; b++) {
                    spawnPoints[0][2] = 0;
                }

                spawnPoints[0][0] = screenWidth - mapWidth + 48*2 + 16;
                // A y of -8 places the spawn point just above the map's top edge. The other rows use
                // +176 near the bottom.
                spawnPoints[0][1] = screenHeight - mapHeight - 8;
                spawnPoints[1][0] = screenWidth - mapWidth + 48*3;
                spawnPoints[1][1] = screenHeight - mapHeight + 176;
                spawnPoints[2][0] = screenWidth - mapWidth + 48*4 + 32;
                spawnPoints[2][1] = screenHeight - mapHeight + 176;
            } else if(variant == 1) {
                
                enemies[0].posX = screenWidth - mapWidth + 64;
                enemies[0].posY = screenHeight - mapHeight + 80;
                enemies[1].posX = screenWidth - mapWidth + 64;
                enemies[1].posY = screenHeight - mapHeight + 112;
                enemies[2].posX = screenWidth - mapWidth + 64;
                enemies[2].posY = screenHeight - mapHeight + 144;
                
                //스폰 위치 지정
                spawnPoints = new int[3][3];
                for(b = 0; b < spawnPoints.length; b++) {
                    spawnPoints[0][2] = 0;
                }
                
                spawnPoints[0][0] = screenWidth - mapWidth + 48*2 + 16;
                spawnPoints[0][1] = screenHeight - mapHeight - 8;
                spawnPoints[1][0] = screenWidth - mapWidth + 48*3;
                spawnPoints[1][1] = screenHeight - mapHeight + 176;
                spawnPoints[2][0] = screenWidth - mapWidth + 48*5;
                spawnPoints[2][1] = screenHeight - mapHeight + 176;
            } else if(variant == 2) {
                
                enemies[0].posX = screenWidth - mapWidth + 80;
                enemies[0].posY = screenHeight - mapHeight + 64;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 96;
                enemies[2].posX = screenWidth - mapWidth + 80;
                enemies[2].posY = screenHeight - mapHeight + 128;
                
                //스폰 위치 지정
                spawnPoints = new int[3][3];
                for(b = 0; b < spawnPoints.length; b++) {
                    spawnPoints[0][2] = 0;
                }
                
                spawnPoints[0][0] = screenWidth - mapWidth + 48*2 + 16;
                spawnPoints[0][1] = screenHeight - mapHeight - 8;
                // 48 × 7 - 4 = 332 gives x 220 and y 96, a spawn point near the right side at
                // mid-height rather than at the top or bottom edge.
                spawnPoints[1][0] = screenWidth - mapWidth + 48*7 - 4;
                spawnPoints[1][1] = screenHeight - mapHeight + 96;
                spawnPoints[2][0] = screenWidth - mapWidth + 48*2;
                spawnPoints[2][1] = screenHeight - mapHeight + 176;
            }
        } else if(stageIndex == 4) {
           
            maxPassableTile = 20;
            exitKills = 36;
            killGoal = 72;
            if(variant == 0) {
                
                enemies[0].posX = screenWidth - mapWidth + 80;
                enemies[0].posY = screenHeight - mapHeight + 48;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 96;
                enemies[2].posX = screenWidth - mapWidth + 80;
                enemies[2].posY = screenHeight - mapHeight + 144;
                
                //스폰 위치 지정
                spawnPoints = new int[4][3];
                for(b = 0; b < spawnPoints.length; b++) {
                    spawnPoints[0][2] = 0;
                }
                
                spawnPoints[0][0] = screenWidth - mapWidth + 48*2 + 16;
                spawnPoints[0][1] = screenHeight - mapHeight - 8;
                spawnPoints[1][0] = screenWidth - mapWidth + 48*1 + 32;
                spawnPoints[1][1] = screenHeight - mapHeight + 176;
                spawnPoints[2][0] = screenWidth - mapWidth + 48*6 + 16;
                spawnPoints[2][1] = screenHeight - mapHeight + 176;
                spawnPoints[3][0] = screenWidth - mapWidth + 48*5 + 16;
                spawnPoints[3][1] = screenHeight - mapHeight - 8;
            } else if(variant == 1) {
                
                enemies[0].posX = screenWidth - mapWidth + 80;
                enemies[0].posY = screenHeight - mapHeight + 64;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 112;
                enemies[2].posX = screenWidth - mapWidth + 80;
                enemies[2].posY = screenHeight - mapHeight + 144;
                
                //스폰 위치 지정
                spawnPoints = new int[4][3];
                for(b = 0; b < spawnPoints.length; b++) {
                    spawnPoints[0][2] = 0;
                }
                
                spawnPoints[0][0] = screenWidth - mapWidth + 48*1 + 32;
                spawnPoints[0][1] = screenHeight - mapHeight - 8;
                spawnPoints[1][0] = screenWidth - mapWidth + 48*5 + 16;
                spawnPoints[1][1] = screenHeight - mapHeight - 8;
                spawnPoints[2][0] = screenWidth - mapWidth + 48*3 + 16;
                spawnPoints[2][1] = screenHeight - mapHeight + 176;
                spawnPoints[3][0] = screenWidth - mapWidth + 48*4 + 32;
                spawnPoints[3][1] = screenHeight - mapHeight + 176;
            } else if(variant == 2) {
               
                enemies[0].posX = screenWidth - mapWidth + 48;
                enemies[0].posY = screenHeight - mapHeight + 32;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 96;
                enemies[2].posX = screenWidth - mapWidth + 64;
                enemies[2].posY = screenHeight - mapHeight + 128;
                
                //스폰 위치 지정
                spawnPoints = new int[4][3];
                for(b = 0; b < spawnPoints.length; b++) {
                    spawnPoints[0][2] = 0;
                }
               
                spawnPoints[0][0] = screenWidth - mapWidth + 48*3;
                spawnPoints[0][1] = screenHeight - mapHeight - 8;
                spawnPoints[1][0] = screenWidth - mapWidth + 48*6 + 16;
                spawnPoints[1][1] = screenHeight - mapHeight - 8;
                spawnPoints[2][0] = screenWidth - mapWidth + 48*2 + 16;
                spawnPoints[2][1] = screenHeight - mapHeight + 176;
                spawnPoints[3][0] = screenWidth - mapWidth + 48*6;
                spawnPoints[3][1] = screenHeight - mapHeight + 176;
            }
        } else if(stageIndex == 5) {
           
            maxPassableTile = 5;
            exitKills = 40;
            killGoal = 80;
            if(variant == 0) {
                
                enemies[0].posX = screenWidth - mapWidth + 64;
                enemies[0].posY = screenHeight - mapHeight + 80;
                enemies[1].posX = screenWidth - mapWidth + 96;
                enemies[1].posY = screenHeight - mapHeight + 112;
                enemies[2].posX = screenWidth - mapWidth + 64;
                enemies[2].posY = screenHeight - mapHeight + 160;
                
                //스폰 위치 지정
                spawnPoints = new int[4][3];
                for(b = 0; b < spawnPoints.length; b++) {
                    spawnPoints[0][2] = 0;
                }
              
                spawnPoints[0][0] = screenWidth - mapWidth + 48*2;
                spawnPoints[0][1] = screenHeight - mapHeight - 8;
                spawnPoints[1][0] = screenWidth - mapWidth + 48*5;
                spawnPoints[1][1] = screenHeight - mapHeight - 8;
                spawnPoints[2][0] = screenWidth - mapWidth + 48*3;
                spawnPoints[2][1] = screenHeight - mapHeight + 176;
                spawnPoints[3][0] = screenWidth - mapWidth + 48*4 + 32;
                spawnPoints[3][1] = screenHeight - mapHeight + 176;
            } else if(variant == 1) {
                
                enemies[0].posX = screenWidth - mapWidth + 64;
                enemies[0].posY = screenHeight - mapHeight + 64;
                enemies[1].posX = screenWidth - mapWidth + 64;
                enemies[1].posY = screenHeight - mapHeight + 112;
                enemies[2].posX = screenWidth - mapWidth + 64;
                enemies[2].posY = screenHeight - mapHeight + 160;
                
                //스폰 위치 지정
                spawnPoints = new int[3][3];
                for(b = 0; b < spawnPoints.length; b++) {
                    spawnPoints[0][2] = 0;
                }
                
                spawnPoints[0][0] = screenWidth - mapWidth + 48*1 + 32;
                spawnPoints[0][1] = screenHeight - mapHeight - 8;
                spawnPoints[1][0] = screenWidth - mapWidth + 48*5 + 16;
                spawnPoints[1][1] = screenHeight - mapHeight - 8;
                spawnPoints[2][0] = screenWidth - mapWidth + 48*3 + 16;
                spawnPoints[2][1] = screenHeight - mapHeight + 176;
            } else if(variant == 2) {
                 
                enemies[0].posX = screenWidth - mapWidth + 64;
                enemies[0].posY = screenHeight - mapHeight + 80;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 112;
                enemies[2].posX = screenWidth - mapWidth + 80;
                enemies[2].posY = screenHeight - mapHeight + 144;
                
                //스폰 위치 지정
                spawnPoints = new int[4][3];
                for(b = 0; b < spawnPoints.length; b++) {
                    spawnPoints[0][2] = 0;
                }
                
                spawnPoints[0][0] = screenWidth - mapWidth + 48*2;
                spawnPoints[0][1] = screenHeight - mapHeight - 8;
                spawnPoints[1][0] = screenWidth - mapWidth + 48*6;
                spawnPoints[1][1] = screenHeight - mapHeight - 8;
                spawnPoints[2][0] = screenWidth - mapWidth + 48*3 + 32;
                spawnPoints[2][1] = screenHeight - mapHeight + 176;
                spawnPoints[3][0] = screenWidth - mapWidth + 48*1 + 16;
                spawnPoints[3][1] = screenHeight - mapHeight + 176;
            }
        }
        
       //적 설정
        for(b = 0; b < activeEnemies; b++) {
            enemies[b].alive = true;
            enemies[b].timer = 20;
            enemies[b].health = 30;
            enemies[b].attackTimer = 0;
            enemies[b].direction = 0;
            enemies[b].action = 12;
        }
        
        // The boss is loaded only for variant 2. restart() has already freed bossFrames, so other
        // variants run with no boss images, which is safe because only variant 2 has a boss row.
        if(variant == 2) {
            loadBoss();
        }
        
        byte b6;
        //draw 설정
        //플레이어
        drawQueue[0][0] = 0;
        drawQueue[0][1] = player.posX;
        drawQueue[0][2] = player.posY;
        drawQueue[0][3] = 24;
        
        //적
        for(b6 = 1; b6 <= 10; b6++) {
            drawQueue[b6][0] = b6;
            drawQueue[b6][1] = enemies[b6-1].posX;
            drawQueue[b6][2] = enemies[b6-1].posY;
            drawQueue[b6][3] = 24;
        }
        
        if(variant == 2) {
            // Row 11 becomes the boss only in variant 2. Its x, y and height stay 0 until
            // drawSprites fills them on the first frame.
            drawQueue[11][0] = 11;
        }
        
        // Stage 3 props use kinds 12 to 16, which drawProp maps to bgImages[3] to [7]. The x
        // values 48 × k / 3 evaluate left to right to 16 × k, for example 48 × 5 / 3 = 80, before
        // the origin -112 is added; the +2 on some y values lowers those props two pixels.
        if(stageIndex == 3) {
            switch(variant) {
                case 0:
                    drawQueue[11][0] = 16;
                    drawQueue[11][1] = 48*2/3 + screenWidth - mapWidth;
                    drawQueue[11][2] = 0 + screenHeight - mapHeight;
                    
                    drawQueue[12][0] = 13;
                    drawQueue[12][1] = 48*5/3 + screenWidth - mapWidth;
                    drawQueue[12][2] = 16*2 + 2 + screenHeight - mapHeight;
                    
                    drawQueue[13][0] = 12;
                    drawQueue[13][1] = 48*8/3 + screenWidth - mapWidth;
                    drawQueue[13][2] = 16*3 + screenHeight - mapHeight;
                    
                    drawQueue[14][0] = 13;
                    drawQueue[14][1] = 48*11/3 + screenWidth - mapWidth;
                    drawQueue[14][2] = 16*2 + 2 + screenHeight - mapHeight;
                    
                    drawQueue[15][0] = 16;
                    drawQueue[15][1] = 48*13/3 + screenWidth - mapWidth;
                    drawQueue[15][2] = 0 + screenHeight - mapHeight;
                    
                    drawQueue[16][0] = 13;
                    drawQueue[16][1] = 48*16/3 + screenWidth - mapWidth;
                    drawQueue[16][2] = 16*2 + 2 + screenHeight - mapHeight;
                    
                    drawQueue[17][0] = 12;
                    drawQueue[17][1] = 48*19/3 + screenWidth - mapWidth;
                    drawQueue[17][2] = 16*3 + screenHeight - mapHeight;
                    
                    drawQueue[18][0] = 13;
                    drawQueue[18][1] = 48*5/3 + screenWidth - mapWidth;
                    drawQueue[18][2] = 16*11 + 2 + screenHeight - mapHeight;
                    
                    drawQueue[19][0] = 13;
                    drawQueue[19][1] = 48*11/3 + screenWidth - mapWidth;
                    drawQueue[19][2] = 16*11 + 2 + screenHeight - mapHeight;
                    
                    drawQueue[20][0] = 13;
                    drawQueue[20][1] = 48*16/3 + screenWidth - mapWidth;
                    drawQueue[20][2] = 16*11 + 2 + screenHeight - mapHeight;
                    break;
                case 1:
                    drawQueue[11][0] = 16;
                    drawQueue[11][1] = 48*1/3 + screenWidth - mapWidth;
                    drawQueue[11][2] = 0 + screenHeight - mapHeight;
                    
                    drawQueue[12][0] = 13;
                    drawQueue[12][1] = 48*5/3 + screenWidth - mapWidth;
                    drawQueue[12][2] = 16*2 + 2 + screenHeight - mapHeight;
                    
                    drawQueue[13][0] = 14;
                    drawQueue[13][1] = 48*8/3 + 4 + screenWidth - mapWidth;
                    drawQueue[13][2] = 16*1 + screenHeight - mapHeight;
                    
                    drawQueue[14][0] = 13;
                    drawQueue[14][1] = 48*11/3 + screenWidth - mapWidth;
                    drawQueue[14][2] = 16*2 + 2 + screenHeight - mapHeight;
                    
                    drawQueue[15][0] = 16;
                    drawQueue[15][1] = 48*14/3 + screenWidth - mapWidth;
                    drawQueue[15][2] = 0 + screenHeight - mapHeight;
                    
                    drawQueue[16][0] = 15;
                    drawQueue[16][1] = 48*17/3 + 5 + screenWidth - mapWidth;
                    drawQueue[16][2] = 16*1 + screenHeight - mapHeight;
                    
                    drawQueue[17][0] = 13;
                    drawQueue[17][1] = 48*5/3 + screenWidth - mapWidth;
                    drawQueue[17][2] = 16*11 + 2 + screenHeight - mapHeight;
                    
                    drawQueue[18][0] = 14;
                    drawQueue[18][1] = 48*8/3 + 4 + screenWidth - mapWidth;
                    drawQueue[18][2] = 16*10 + screenHeight - mapHeight;
                    
                    drawQueue[19][0] = 13;
                    drawQueue[19][1] = 48*11/3 + screenWidth - mapWidth;
                    drawQueue[19][2] = 16*11 + 2 + screenHeight - mapHeight;
                    
                    drawQueue[20][0] = 15;
                    drawQueue[20][1] = 48*17/3 + 5 + screenWidth - mapWidth;
                    drawQueue[20][2] = 16*10 + screenHeight - mapHeight;
                    
                    break;
                case 2:
                    drawQueue[12][0] = 15;
                    drawQueue[12][1] = 48*1/3 + 5 + screenWidth - mapWidth;
                    drawQueue[12][2] = 16*1 + screenHeight - mapHeight;
                    
                    drawQueue[13][0] = 16;
                    drawQueue[13][1] = 48*4/3 + screenWidth - mapWidth;
                    drawQueue[13][2] = 0 + screenHeight - mapHeight;
                    
                    drawQueue[14][0] = 13;
                    drawQueue[14][1] = 48*8/3 + screenWidth - mapWidth;
                    drawQueue[14][2] = 16*2 + 2 + screenHeight - mapHeight;
                    
                    drawQueue[15][0] = 15;
                    drawQueue[15][1] = 48*10/3 + 5 + screenWidth - mapWidth;
                    drawQueue[15][2] = 16*1 + screenHeight - mapHeight;
                    
                    drawQueue[16][0] = 13;
                    drawQueue[16][1] = 48*13/3 + screenWidth - mapWidth;
                    drawQueue[16][2] = 16*2 + 2 + screenHeight - mapHeight;
                    
                    drawQueue[17][0] = 16;
                    drawQueue[17][1] = 48*16/3 + screenWidth - mapWidth;
                    drawQueue[17][2] = 0 + screenHeight - mapHeight;
                    
                    drawQueue[18][0] = 16;
                    drawQueue[18][1] = 48*20/3 + screenWidth - mapWidth;
                    drawQueue[18][2] = 0 + screenHeight - mapHeight;
                    
                    drawQueue[19][0] = 15;
                    drawQueue[19][1] = 48*1/3 + 5 + screenWidth - mapWidth;
                    drawQueue[19][2] = 16*10 + screenHeight - mapHeight;
                    
                    drawQueue[20][0] = 14;
                    drawQueue[20][1] = 48*4/3 + 4 + screenWidth - mapWidth;
                    drawQueue[20][2] = 16*10 + screenHeight - mapHeight;
                    
                    drawQueue[21][0] = 13;
                    drawQueue[21][1] = 48*8/3 + screenWidth - mapWidth;
                    drawQueue[21][2] = 16*11 + 2 + screenHeight - mapHeight;
                    
                    drawQueue[22][0] = 15;
                    drawQueue[22][1] = 48*10/3 + 5 + screenWidth - mapWidth;
                    drawQueue[22][2] = 16*10 + screenHeight - mapHeight;
                    
                    drawQueue[23][0] = 13;
                    drawQueue[23][1] = 48*13/3 + screenWidth - mapWidth;
                    drawQueue[23][2] = 16*11 + 2 + screenHeight - mapHeight;
                    
                    drawQueue[24][0] = 14;
                    drawQueue[24][1] = 48*16/3 + 4 + screenWidth - mapWidth;
                    drawQueue[24][2] = 16*10 + screenHeight - mapHeight;
                    
                    drawQueue[25][0] = 14;
                    drawQueue[25][1] = 48*20/3 + 4 + screenWidth - mapWidth;
                    drawQueue[25][2] = 16*10 + screenHeight - mapHeight;
                    break;
            }
            
            // Prop heights feed the sort key y + height - 16. Example: kind 16 at y 0 with height
            // 64 has key 48, so a player at y 60 (key 60 + 24 - 16 = 68) sorts after it and is
            // drawn in front.
            for(byte b7 = 0; b7 < drawQueue.length; b7++) {
                if(drawQueue[b7][0] == 12) {
                    drawQueue[b7][3] = 16;
                } else if(drawQueue[b7][0] == 13) {
                    drawQueue[b7][3] = 30;
                } else if(drawQueue[b7][0] == 14) {
                    drawQueue[b7][3] = 48;
                } else if(drawQueue[b7][0] == 15) {
                    drawQueue[b7][3] = 48;
                } else if(drawQueue[b7][0] == 16) {
                    drawQueue[b7][3] = 64;
                }
            }
        } else if(stageIndex == 4) {
            // Stage 4 props are all kind 12 (bgImages[2]) with height 72. Several sit at negative
            // y, partly above the map's top edge.
            switch(variant) {
                case 0:
                    drawQueue[11][0] = 12;
                    drawQueue[11][1] = 2 + screenWidth - mapWidth;
                    drawQueue[11][2] = -8 + screenHeight - mapHeight;
                    
                    drawQueue[12][0] = 12;
                    drawQueue[12][1] = 128 + 18 + screenWidth - mapWidth;
                    drawQueue[12][2] = -40 + screenHeight - mapHeight;
                    
                    drawQueue[13][0] = 12;
                    drawQueue[13][1] = 240 + 18 + screenWidth - mapWidth;
                    drawQueue[13][2] = 16*1 + 8 + screenHeight - mapHeight;
                    break;
                case 1:
                    drawQueue[11][0] = 12;
                    drawQueue[11][1] = 2 + screenWidth - mapWidth;
                    drawQueue[11][2] = 8 + screenHeight - mapHeight;
                    
                    drawQueue[12][0] = 12;
                    drawQueue[12][1] = 72 + 10 + screenWidth - mapWidth;
                    drawQueue[12][2] = -8 + screenHeight - mapHeight;
                    
                    drawQueue[13][0] = 12;
                    drawQueue[13][1] = 280 + 10 + screenWidth - mapWidth;
                    drawQueue[13][2] = 8 + screenHeight - mapHeight;
                    break;
                case 2:
                    drawQueue[12][0] = 12;
                    drawQueue[12][1] = -14 + screenWidth - mapWidth;
                    drawQueue[12][2] = -8 + screenHeight - mapHeight;
                    
                    drawQueue[13][0] = 12;
                    drawQueue[13][1] = 128 + 18 + screenWidth - mapWidth;
                    drawQueue[13][2] = 16*1 + 8 + screenHeight - mapHeight;
                    
                    drawQueue[14][0] = 12;
                    drawQueue[14][1] = 240 + 2 + screenWidth - mapWidth;
                    drawQueue[14][2] = -8 + screenHeight - mapHeight;
                    break;
            }
            
            for(byte b8 = 0; b8 < drawQueue.length; b8++) {
                if(drawQueue[b8][0] == 12) {
                    drawQueue[b8][3] = 72;
                }
            }
        } else if(stageIndex == 5) {
            // Stage 5 props are all kind 12 (bgImages[4]) with height 64.
            switch(variant) {
                case 0:
                    drawQueue[11][0] = 12;
                    drawQueue[11][1] = -16*1 + screenWidth - mapWidth;
                    drawQueue[11][2] =  0 + screenHeight - mapHeight;
                    
                    drawQueue[12][0] = 12;
                    drawQueue[12][1] = 96 + screenWidth - mapWidth;
                    drawQueue[12][2] = 16*2 + screenHeight - mapHeight;
                    
                    drawQueue[13][0] = 12;
                    drawQueue[13][1] = 176 + screenWidth - mapWidth;
                    drawQueue[13][2] = -16*1 + screenHeight - mapHeight;
                    
                    drawQueue[14][0] = 12;
                    drawQueue[14][1] = 320 + screenWidth - mapWidth;
                    drawQueue[14][2] = 16*3 + screenHeight - mapHeight;
                    break;
                case 1:
                    drawQueue[11][0] = 12;
                    drawQueue[11][1] = 16*7 + screenWidth - mapWidth;
                    drawQueue[11][2] = -16*1 + screenHeight - mapHeight;
                    
                    drawQueue[12][0] = 12;
                    drawQueue[12][1] = 16*11 + screenWidth - mapWidth;
                    drawQueue[12][2] = -16*2 + screenHeight - mapHeight;
                    
                    drawQueue[13][0] = 12;
                    drawQueue[13][1] = 16*9 + screenWidth - mapWidth;
                    drawQueue[13][2] = 16*2 + screenHeight - mapHeight;
                    
                    drawQueue[14][0] = 12;
                    drawQueue[14][1] = 320 + screenWidth - mapWidth;
                    drawQueue[14][2] = 16*2 + screenHeight - mapHeight;
                    break;
                case 2:
                    drawQueue[12][0] = 12;
                    drawQueue[12][1] = 0 + screenWidth - mapWidth;
                    drawQueue[12][2] = 16*2 + screenHeight - mapHeight;
                    
                    drawQueue[13][0] = 12;
                    drawQueue[13][1] = 64 + screenWidth - mapWidth;
                    drawQueue[13][2] = 16*1 + screenHeight - mapHeight;
                    
                    drawQueue[14][0] = 12;
                    drawQueue[14][1] = 128 + screenWidth - mapWidth;
                    drawQueue[14][2] = 0 + screenHeight - mapHeight;
                    
                    drawQueue[15][0] = 12;
                    drawQueue[15][1] = 240 + screenWidth - mapWidth;
                    drawQueue[15][2] = 0 + screenHeight - mapHeight;
                    
                    drawQueue[16][0] = 12;
                    drawQueue[16][1] = 320 + screenWidth - mapWidth;
                    drawQueue[16][2] = -16*2 + screenHeight - mapHeight;
                    break;
            }
            
            for(byte b9 = 0; b9 < drawQueue.length; b9++) {
                if(drawQueue[b9][0] == 12) {
                    drawQueue[b9][3] = 64;
                }
            }
        }
        // Sorts once so the rows are ordered before the first frame. drawSprites sorts again on
        // every frame because the entities move.
        updateDrawOrder();
    }

    /**
     * Restarts the current stageIndex and variant. It clears dialogue and timing counters and
     * frees the boss strips. It loads the shared images only for stage 0 variant 0 and the
     * background images at every variant 0, then builds the stage and recentres the camera. ready
     * stays false for the whole reload.
     */
    public final void restart() {
        ready = false;
        animFrame = 0;
        frameCounter = 0;
        menuIndex = 0;
        charIndex = 0;
        dialogIndex = 0;
        dialogueEnded = false;
        if(bossFrames != null) {
            for(byte b = 0; b < bossFrames.length; b++) {
                bossFrames[b] = null;
            }
            bossFrames = null;
        }
        System.gc();
        // In state 0 the story images have already been dropped, so each serviceRepaints() forces
        // a paint of the loading text between the slow loading steps.
        if(state == 0) {
            serviceRepaints();
        }
        
        //초상화 이미지 로딩
        if(stageIndex == 0 && variant == 0) {
            // Shared images (player, soldiers, chests, HUD, menus) are loaded once at the very
            // first part and kept for every later stage.
            loadImages();
        }
        
        if(state == 0) {
            serviceRepaints();
        }
        if(variant == 0) {
            // Backgrounds differ per stage but not per variant, so they are reloaded only when a
            // new stage begins.
            loadBgImages();
        }
        
        if(state == 0) {
            serviceRepaints();
        }
        loadStage();
        if(state == 0) {
            serviceRepaints();
        }
        updateCamera();
        ready = true;
    }

    /**
     * Inclusive box test: true when x lies within rangeX and y within rangeY of the target, on
     * either side. Example: (100, 50) against (120, 60) with ranges 32 and 12 passes, since |-20|
     * <= 32 and |-10| <= 12.
     */
    private static boolean isInRange(int x, int y, int targetX, int targetY, int rangeX, int rangeY) {
        if(x - targetX <= rangeX && x - targetX >= -rangeX && y - targetY <= rangeY && y - targetY >= -rangeY) {
            return true;
        }
        return false;
    }

    /**
     * Direction 0 means facing left (the left key sets it) and 1 facing right. Equal x counts as
     * facing right.
     */
    private static void setDirection(Entity self, Entity other) {
        if(self.posX > other.posX) {
            self.direction = 0;
        } else {
            self.direction = 1;
        }
    }

    /**
     * Routes a key by state. Menus and dialogue change state directly, while in battle only flags
     * and the action are set and updatePlayer acts on them during the next paint. getGameAction
     * maps the raw code to UP, DOWN, LEFT, RIGHT and FIRE; the soft keys and KEY_NUM1 are tested
     * on the raw code.
     */
    protected final void keyPressed(int keyCode) {
        int key = getGameAction(keyCode);
        //帮助界面
        if (state == 20) {
            // In help, UP and DOWN choose page 0 or 1, since paint shows helpImages[menuIndex].
            if (key == Canvas.UP) {
                menuIndex = 0;
            } else if (key == Canvas.DOWN) {
                menuIndex = 1;
            } else if (key == Canvas.FIRE || keyCode == FullCanvas.KEY_SOFTKEY1 || keyCode == FullCanvas.KEY_SOFTKEY2) {
                /** 离开帮助，释放帮助图像后重新加载游戏图像*/
                menuIndex = 0;

                // helpImages is non-null here because only the game menu's help entry sets state
                // 20, and it loads the images first.
                for (int i = 0; i < helpImages.length; i++) {
                    helpImages[i] = null;
                }

                helpImages = null;
                System.gc();
                threekingdom.sleep(500);
                System.gc();
                // unloadLevel freed the battle images when help opened, so they must be back
                // before state 1 draws the player and soldiers again.
                reloadLevelImages();
                state = 1;
            }
            return;
        }
        //模式设置
        if (state == 15) {
            switch (key) {
                case Canvas.UP:
                    menuIndex = 0;
                    break;
                case Canvas.DOWN:
                    menuIndex = 1;
                    break;
            }
            // Confirm stores the choice in game.mode and calls game.saveRecord(1). Both confirm
            // and cancel return to the game menu with the cursor on the settings entry (1). Sounds
            // in this class play only when game.mode is 0.
            if (key == Canvas.FIRE || keyCode == FullCanvas.KEY_SOFTKEY1) {//确定
                game.mode = menuIndex;
                game.saveRecord(1);
                menuIndex = 1;
                state = 14;
            } else if (keyCode == FullCanvas.KEY_SOFTKEY2) {//取消
                menuIndex = 1;
                state = 14;
            }
            return;
        }
        //游戏菜单
        if (state == 14) {
            // UP and DOWN wrap around the four entries 0 to 3.
            switch (key) {
                case Canvas.UP:
                    if (menuIndex > 0)
                        menuIndex--;
                    else
                        menuIndex = 3;
                    break;
                case Canvas.DOWN:
                    if (menuIndex < 3)
                        menuIndex++;
                    else
                        menuIndex = 0;
                    break;
            }
            if (key == Canvas.FIRE || keyCode == FullCanvas.KEY_SOFTKEY1) {//确定
                // Entries: 0 returns to battle, 1 opens the mode menu with the cursor on the
                // current mode, 2 frees battle images and loads the help images, and 3 sets state
                // 18, which paint leaves blank.
                switch (menuIndex) {
                    case 0:
                        state = 1;
                        break;
                    case 1:
                        menuIndex = game.mode;
                        state = 15;
                        break;
                    case 2:
                        menuIndex = 0;
                        unloadLevel();
                        helpImages = new Image[3];
                        helpImages[0] = threekingdom.loadImage("menu/help0.png");
                        helpImages[1] = threekingdom.loadImage("menu/help1.png");
                        helpImages[2] = threekingdom.loadImage("menu/helpBg.png");
                        state = 20;

                        break;
                    case 3:
                        state = 18;
                        break;
                }
            } else if (keyCode == FullCanvas.KEY_SOFTKEY2) {//取消
                menuIndex = 0;
                state = 1;
            }
            return;
        }

        // FIRE on the story screen drops the story images first so that the loading text is shown
        // while restart() loads the stage. It then hands over to the curtain (state 3).
        if (state == 0) {
            if (key == Canvas.FIRE) {
                if (storyImages != null) {
                    storyImages[0] = null;
                    storyImages[1] = null;
                    storyImages = null;
                    System.gc();
                    serviceRepaints();
                }

                restart();
                serviceRepaints();
                state = 3;
            }
            return;
        }

        if (state == 1) {
            // Soft key 1 opens the game menu only when no reload is in progress. Held movement and
            // FIRE flags are cleared so the player does not keep walking when the menu closes.
            if (ready && keyCode == FullCanvas.KEY_SOFTKEY1) {
                state = 14;
                player.clearFlags();
                player.fireHeld = false;
                return;
            }
            // Direction and FIRE input only count while the player is in action 6. Other actions
            // ignore keys until they finish.
            if (player.action != 6)
                return;
            switch (key) {
                case Canvas.FIRE:
                    // A swing starts only on a fresh press, because fireHeld stays true until
                    // keyReleased clears it and holding FIRE does not repeat. timer 8 gives the
                    // swing 8 ticks, and phase 1 makes drawHud show faceImages[1].
                    if (!player.fireHeld) {
                        player.phase = 1;
                        player.timer = 8;
                        frameCounter = 0;
                        player.clearFlags();
                        player.fireHeld = true;
                        player.action = 7;
                    }
                    break;
                case Canvas.LEFT:
                    player.leftHeld = true;
                    break;
                case Canvas.RIGHT:
                    player.rightHeld = true;
                    break;
                case Canvas.DOWN:
                    player.downHeld = true;
                    break;
                case Canvas.UP:
                    player.upHeld = true;
                    break;
            }


            // KEY_NUM1 is tested on the raw key code after the switch. With at least 60 power it
            // spends 60 and starts the blast (state 11), during which drawBlast runs instead of
            // the battle update. timer 0 starts the blast's own clock.
            if (keyCode == Canvas.KEY_NUM1 && player.power >= 60) {
                player.clearFlags();
                player.timer = 0;
                player.power -= 60;
                if (game.mode == 0) {
                    game.playMusic("fire", 1);
                }
                state = 11;
                return;
            }
            return;
        }

        //对话
        if (state == 4) {
            // Until paint has drawn the dialogue's first line, dialogText is not set yet and
            // FIRE is not taken.
            if (key == Canvas.FIRE && dialogText != null) {
                // Finishing the last entry resets the dialogue counters. Variant 0 goes to the
                // battle title (state 5), and in variant 2 stages 0 and 2 start the boss fight
                // (state 1). Stages 3 and 4 reach their variant-2 dialogue after the boss's
                // defeat, so their end calls game.saveRecord(0) and restarts at the next stage.
                if (dialogueEnded && charIndex == dialogText.length() - 1) {
                    dialogIndex = 0;
                    charIndex = 0;
                    dialogueEnded = false;
                    frameCounter = 0;
                    animFrame = 0;
                    if (variant == 0) {
                        state = 5;
                        return;
                    }
                    if (variant == 2) {
                        if (stageIndex != 0 && stageIndex != 2) {
                            stageIndex++;
                            variant = 0;
                            restart();
                            state = 3;
                            game.saveRecord(0);
                            return;
                        }
                        state = 1;
                        return;
                    }

                    return;
                }
                // With the last character of an entry shown, FIRE moves to the next entry, which
                // runDialogue selects on the next paint.
                if (charIndex == dialogText.length() - 1) {
                    charIndex = 0;
                    dialogIndex += 1;
                    return;
                }
                // Otherwise FIRE pages. At a line's last character it steps to the next line;
                // mid-line it reveals the rest of the line at once, capped at the text's end.
                // Example with a 23-character text: charIndex 4 jumps to 9, 9 goes to 10, and 21
                // jumps to 22 rather than 29.
                charIndex = charIndex % charsPerLine == charsPerLine - 1
                        ? charIndex + 1
                        : charIndex / charsPerLine * charsPerLine + charsPerLine - 1 < dialogText.length() - 1
                        ? charIndex / charsPerLine * charsPerLine + charsPerLine - 1
                        : dialogText.length() - 1;
            }
        }
    }


    /**
     * Releases are handled only in action 6 and, for FIRE, during a swing. In other actions held
     * flags are not cleared here; the swing's start and end, the game menu and the blast clear
     * them through clearFlags instead.
     */
    protected final void keyReleased(int keyCode) {
        int currentActionType = getGameAction(keyCode);

        if (player.action == 6) {
            switch (currentActionType) {
                case Canvas.UP:
                    player.upHeld = false;
                    return;
                case Canvas.DOWN:
                    player.downHeld = false;
                    return;
                case Canvas.LEFT:
                    player.leftHeld = false;
                    return;
                case Canvas.RIGHT:
                    player.rightHeld = false;
                    return;
                case Canvas.FIRE:
                    player.fireHeld = false;
                    return;
            }
        }
        // Letting go of FIRE during a swing (action 7) sets countdown to 4 and clears fireHeld;
        // while countdown lasts, the swing chains the next one.
        if (player.action == 7) {
            switch (currentActionType) {
                case Canvas.FIRE:
                    player.countdown = 4;
                    player.fireHeld = false;
                    break;
            }
        }
    }


    /**
     * Tries one step left. Like moveDown, it tests tiles only when the probe x (posX + tX) sits on
     * a tile edge: the column to its left is checked on the probe's row, and also on the row below
     * when the probe y is mid-tile. A probe already in column 0 cannot move further. Example: posX
     * 30 with tX 2 gives probe 32, column (32 + 112) / 16 = 9, so column 8 is tested.
     */
    private boolean moveLeft(Entity entity, int tX, int tY, int step) {
        if ((entity.posX + tX) % 16 == 0) {
            if ((entity.posX + tX + (mapWidth - screenWidth)) / 16 < 1)
                return false;
            // When the probe y (posY + tY) is on a row edge the actor covers one row; otherwise it
            // spans two rows and both must be passable.
            if ((entity.posY + tY + (mapHeight - screenHeight)) % 16 == 0) {
                if (game.mapTiles[(entity.posY + tY + (mapHeight - screenHeight)) / 16][(entity.posX + tX + (mapWidth - screenWidth)) / 16 - 1] > maxPassableTile)
                    return false;
            } else if (game.mapTiles[(entity.posY + tY + (mapHeight - screenHeight)) / 16][(entity.posX + tX + (mapWidth - screenWidth)) / 16 - 1] > maxPassableTile
                    || game.mapTiles[(entity.posY + tY + (mapHeight - screenHeight)) / 16 + 1][(entity.posX + tX + (mapWidth - screenWidth)) / 16 - 1] > maxPassableTile)
                return false;

        }
        entity.posX -= step;
        return true;
    }


    /**
     * Loads the images shared by every stage into the arrays created by the field initialisers.
     * restart() calls it only for stage 0 variant 0. Names are prefix + index, for example
     * player0.png to player6.png and soldier0.png to soldier4.png.
     */
    public final void loadImages() {

        System.gc();

        int i;
        // The array sizes here must match the file counts: 7 player images, 5 soldier images and 3
        // boxes. boxImages, faceImages and menuImages must already be allocated before this
        // runs.
        for (i = 0; i < 7; i++) {
            playerImages[i] = threekingdom.loadImage("player" + i + ".png");
        }
        for (i = 0; i < 5; i++) {
            enemyImages[i] = threekingdom.loadImage("soldier" + i + ".png");
        }
        effectImage = threekingdom.loadImage("effect.png");
        for (i = 0; i < 3; i++) {
            boxImages[i] = threekingdom.loadImage("box" + i + ".png");
        }
        wordBarImage = threekingdom.loadImage("wordBar.png");

        faceImages[0] = threekingdom.loadImage("face0.png");
        faceImages[1] = threekingdom.loadImage("face1.png");

        headImage = threekingdom.loadImage("head.png");
        bloodImage = threekingdom.loadImage("blood.png");
        arrowheadImage = threekingdom.loadImage("arrowhead.png");


        battleImage = threekingdom.loadImage("battle.png");

        menuImages[0] = threekingdom.loadImage("menu/gameMenu.png");
        menuImages[1] = threekingdom.loadImage("menu/in_menu.png");

        menuImages[2] = threekingdom.loadImage("menu/menu2.png");
        menuImages[3] = threekingdom.loadImage("menu/menu3.png");

        menuImages[4] = threekingdom.loadImage("menu/jian.png");

        killImage = threekingdom.loadImage("kill.png");

        failImage = threekingdom.loadImage("fail.png");


    }

    /**
     * Restores what unloadLevel freed when help closes: new player and soldier arrays, the head,
     * kill and fail images, and in variant 2 the current stage's boss strips, 3 or 4 of them as in
     * loadBoss.
     */
    private void reloadLevelImages() {
        playerImages = new Image[7];
        enemyImages = new Image[5];
        int i;
        for (i = 0; i < 7; i++) {
            playerImages[i] = threekingdom.loadImage("player" + i + ".png");
        }
        for (i = 0; i < 5; i++) {
            enemyImages[i] = threekingdom.loadImage("soldier" + i + ".png");
        }

        headImage = threekingdom.loadImage("head.png");
        killImage = threekingdom.loadImage("kill.png");
        failImage = threekingdom.loadImage("fail.png");

        //模式 2 还要加载 Boss 图像
        if (variant == 2) {
            if (stageIndex < 4) {
                bossFrames = new Image[3];
            } else {
                bossFrames = new Image[4];
            }

            for (i = 0; i < bossFrames.length; i++) {
                bossFrames[i] = threekingdom.loadImage("boss" + stageIndex + i + ".png");
            }
        }
    }

    /**
     * Frees and reloads the current stage's background art, named "bg" + stage + index, so
     * bg31.png is stage 3 image 1. The count per stage (3, 4, 4, 10, 3, 5) must cover every
     * bgImages index that drawScene and drawProp read; stage 3, for example, reads up to
     * bgImages[9].
     */
    private void loadBgImages() {
        if (bgImages != null) {
            for (int i = 0; i < bgImages.length; i++) {
                bgImages[i] = null;
            }

            bgImages = null;
        }
        System.gc();

        int i;
        if (stageIndex == 0) {
            bgImages = new Image[3];
        } else if (stageIndex == 1) {
            bgImages = new Image[4];
        } else if (stageIndex == 2) {
            bgImages = new Image[4];
        } else if (stageIndex == 3) {
            bgImages = new Image[10];
        } else if (stageIndex == 4) {
            bgImages = new Image[3];
        } else if (stageIndex == 5) {
            bgImages = new Image[5];
        }
        for (i = 0; i < bgImages.length; i++) {
            bgImages[i] = threekingdom.loadImage("bg" + stageIndex + i + ".png");
        }
    }

    /**
     * Advances and draws one frame. The camera is recomputed first. In state 1 the player is
     * updated before soldiers, spawning, chests and boss, so those see the player's new position
     * on the same tick. The battle scene is then drawn for every state except 0, 18 and 20, and
     * the state's overlay is added on top. The play area is drawn 56 pixels down through
     * translate.
     */
    protected final void paint(Graphics g) {

        updateCamera();
        g.setFont(font);
        // frameCounter is a per-frame counter shared by animations and transitions. It wraps before
        // 65535 so the modulo-based blinking and the half-speed chasing keep cycling.
        frameCounter++;
        if (frameCounter >= 65534)
            frameCounter = 0;
        if (state == 0) {//剧情
            drawScrollingText(g);
        } else if (state == 1) {//关卡

            // The scene is drawn 8 pixels lower on the stage-3 boss strike's ticks 6, 4 and 2,
            // three short jolts. The timer read here is the value from before this tick's
            // updateBoss.
            if (variant == 2 && stageIndex == 3 && boss.action == 7 &&
                    (boss.timer == 6 || boss.timer == 4 || boss.timer == 2)) {
                offsetY += 8;
            }

            // animFrame drives sprite animation and advances only in battle, so sprites hold still
            // in menus and dialogue.
            animFrame++;
            if (animFrame >= 65534)
                animFrame = 0;

            updatePlayer();
            updateEnemies();
            spawnEnemies();
            updateChests();

            // The boss is updated only in variant 2. Ten ticks after its health runs out, the
            // knocked-out phase counts down from 10 to 0 and onStageClear starts the player's
            // victory. player.action != 10 keeps it from starting twice.
            if (variant == 2) {
                updateBoss();
                if (boss.action == 9 && boss.phase == 0 &&
                        player.action != 10)
                    onStageClear();
            }
        }

        if (state != 0 &&
                state != 18 &&
                state != 20) {
            // The whole 240x320 canvas is cleared to black, then the play area is drawn from y 56.
            // With screenHeight 208 it ends at 264, leaving black bands above and below.
            g.setColor(0);
            g.setClip(0, 0, screenWidth, canvasHeight);
            g.fillRect(0, 0, screenWidth, canvasHeight);
            g.translate(0, 56);
            // Drawing order sets layering: background and tiles first, chests on the floor, then
            // depth-sorted sprites, then the HUD on top.
            drawScene(g);
            drawChests(g);
            drawSprites(g);
            drawHud(g);
            if (state == 1) {
                // In battle menuImages[4] bobs between y screenHeight - 11 and screenHeight - 13,
                // switching every 5 frames.
                if (frameCounter % 10 < 5)
                    g.drawImage(menuImages[4], 0, game.screenHeight - 11, Graphics.TOP | Graphics.LEFT);
                else
                    g.drawImage(menuImages[4], 0, game.screenHeight - 13, Graphics.TOP | Graphics.LEFT);
            }
            g.translate(0, -56);
        }

        //过场：黑幕向两侧拉开
        if (state == 3) {
            // The curtain opens 2 pixels per side per frame on top of the common increment, so
            // about 3 per frame. With a 240-pixel width it fully opens after about 40 frames, once
            // frameCounter reaches 120.
            frameCounter += 2;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, game.screenWidth / 2 - frameCounter, canvasHeight);
            g.fillRect(game.screenWidth / 2 + frameCounter, 0, game.screenWidth / 2, canvasHeight);

            if (frameCounter >= game.screenWidth / 2) {
                // After the curtain opens, variant 0 always begins with dialogue (state 4) and
                // variant 1 goes straight to battle. Variant 2 has a pre-fight dialogue only in
                // stages 0 and 2.
                if (variant == 0) {
                    state = 4;
                } else if (variant == 1) {
                    frameCounter = 0;
                    animFrame = 0;
                    state = 1;
                } else if (variant == 2) {
                    if (stageIndex == 0 || stageIndex == 2) {
                        state = 4;
                    } else {
                        frameCounter = 0;
                        animFrame = 0;
                        state = 1;
                    }
                }
            }
            return;
        }
        // During the blast only drawBlast runs after the shared drawing. Battle updates happen
        // only in state 1, so soldiers and boss stand still until the blast ends.
        if (state == 11) {
            g.translate(0, 56);
            drawBlast(g);
            g.translate(0, -56);
            return;
        }
        if (state == 4) {
            g.translate(0, 56);
            runDialogue(g);
            g.translate(0, -56);
            return;
        }
        // The title is a 60x12 window on battleImage whose row is stageIndex, the image moving up
        // 12 pixels per stage. After 20 frames (counted from the 0 set by keyPressed) the battle
        // starts with both counters reset.
        if (state == 5) {
            g.translate(0, 56);
            g.setClip(screenWidth / 2 - 30, screenHeight / 2 - 6, 60, 12);
            g.drawImage(battleImage, screenWidth / 2 - 30, screenHeight / 2 - 6 - 12 * stageIndex, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);

            if (frameCounter >= 20) {
                frameCounter = 0;
                animFrame = 0;
                state = 1;
                return;
            }
            g.translate(0, -56);
            return;
        }

        // Ending screen: walking cells on black plus the closing text revealed by drawDialog with
        // portrait cell 16. dialogText is reassigned every frame while charIndex keeps advancing,
        // and once frameCounter passes 120 the state becomes 18.
        if (state == 10) {
            g.translate(0, 56);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, game.screenWidth, game.screenHeight);
            g.setClip(screenWidth / 2 - 5 - 10, screenHeight / 2 - 12, 42, 24);
            // The clip cuts one 42-pixel frame out of the player strip, cycling frames 4 to 7 as
            // frameCounter advances.
            g.drawImage(playerImages[0], screenWidth / 2 - 5 - 10 - (4 + frameCounter % 4) * 42, screenHeight / 2 - 12, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);
            dialogText = "自从这次战争后，司马昭就生了场大病。而关兴终究为蜀汉留下一丝命脉。从此他销声匿迹，可是人们一直记得关兴这个大英雄。一直记得。。";
            drawDialog(g, 16);

            if (frameCounter > 120) {
                state = 18;
            }
            g.translate(0, -56);
            return;
        }

        // Game menu: four 47x11 labels are cut from menuImages[1] at 14-pixel spacing. The shifts
        // pick label cells 1, 2, 3 and 5 of that strip, and the yellow box moves 14 pixels per
        // menuIndex step.
        if (state == 14) {
            g.translate(0, 56);
            g.drawImage(menuImages[0], 6, game.screenHeight - 64 - 12, Graphics.TOP | Graphics.LEFT);

            g.setClip(13, game.screenHeight - 64 - 12 + 5, 47, 11);
            g.drawImage(menuImages[1], 13, game.screenHeight - 64 - 12 + 5 - 11, Graphics.TOP | Graphics.LEFT);
            g.setClip(13, game.screenHeight - 64 - 12 + 5 + 14, 47, 11);
            g.drawImage(menuImages[1], 13, game.screenHeight - 64 - 12 + 5 - 11 * 2 + 14 * 1, Graphics.TOP | Graphics.LEFT);
            g.setClip(13, game.screenHeight - 64 - 12 + 5 + 14 * 2, 47, 11);
            g.drawImage(menuImages[1], 13, game.screenHeight - 64 - 12 + 5 - 11 * 3 + 14 * 2, Graphics.TOP | Graphics.LEFT);
            g.setClip(13, game.screenHeight - 64 - 12 + 5 + 14 * 3, 47, 11);
            g.drawImage(menuImages[1], 13, game.screenHeight - 64 - 12 + 5 - 11 * 5 + 14 * 3, Graphics.TOP | Graphics.LEFT);

            g.setClip(0, 0, game.screenWidth, game.screenHeight);

            g.setColor(0xFC, 0xFA, 0x04);
            g.drawRect(12, game.screenHeight - 64 - 12 + 5 - 1 + menuIndex * 14, 49, 13);
            g.translate(0, -56);
            return;
        }
        // Mode menu: the cursor image moves 15 pixels per menuIndex step over the menuImages[2]
        // panel.
        if (state == 15) {
            g.translate(0, 56);
            g.drawImage(menuImages[2], 13, game.screenHeight - 73 - 8, Graphics.TOP | Graphics.LEFT);

            g.drawImage(menuImages[3], 18, game.screenHeight - 73 - 8 + 22 + menuIndex * 15, Graphics.TOP | Graphics.LEFT);
            g.translate(0, -56);

            return;
        }
        // Help is drawn without the 56-pixel translate: the background at the canvas top-left and
        // the page centred on the full 240x320 canvas.
        if (state == 20) {
            g.drawImage(helpImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);

            g.drawImage(helpImages[menuIndex], screenWidth / 2, canvasHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            return;

        }


        // Defeat screen. updatePlayer sets frameCounter to -36, and each frame adds 3 (1 at the
        // top of paint plus 2 here). The banner therefore reaches y 90 after 42 frames, and state
        // 18 follows at 120, 52 frames after the screen begins.
        if (state == 22) {
            frameCounter += 2;

            g.translate(0, 56);
            // The failure banner slides down 2 pixels per step until frameCounter passes 90, then
            // stays at y 86. After 120 it moves to state 18.
            if (frameCounter <= 90) {
                g.drawImage(failImage, screenWidth / 2, frameCounter, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawImage(failImage, screenWidth / 2, 86, Graphics.TOP | Graphics.HCENTER);
            }
            if (frameCounter >= 120) {
                state = 18;
                g.translate(0, -56);

            }
        }


    }


    /**
     * Sword hit test. The target must be on the facing side and within 32 by 12 of the player's
     * position. A hit puts it in action 8 with phase 8 and turns it to face the player, and that
     * facing later pushes it away from the player. Example: facing left at x 100, a target at x 80
     * is hit but one at x 110 is not.
     */
    private void checkAttack(Entity target) {
        if (player.direction == 0) {
            if (target.posX > player.posX ||
                    !isInRange(player.posX, player.posY, target.posX, target.posY, 32, 12))
                return;
            target.phase = 8;
            target.direction = 1;
            target.action = 8;
        } else if (player.direction == 1) {
            if (target.posX < player.posX ||
                    !isInRange(player.posX, player.posY, target.posX, target.posY, 32, 12))
                return;
            target.phase = 8;
            target.direction = 0;
            target.action = 8;
        }
    }

    /**
     * Mirror of moveLeft. When the probe is on a tile edge it tests the column at probe + 16, the
     * one just right of a 16-wide actor, and it refuses any column past 21 (mapWidth / 16 - 1).
     * Example: probe 32 tests column (32 + 16 + 112) / 16 = 10.
     */
    private boolean moveRight(Entity entity, int tX, int tY, int step) {
        if (((entity.posX + tX) + 16) % 16 == 0) {
            if (((entity.posX + tX) + 16 + (mapWidth - screenWidth)) / 16 > mapWidth / 16 - 1)
                return false;
            if ((entity.posY + tY + (mapHeight - screenHeight)) % 16 == 0) {
                if (game.mapTiles[(entity.posY + tY + (mapHeight - screenHeight)) / 16][((entity.posX + tX) + 16 + (mapWidth - screenWidth)) / 16] > maxPassableTile)
                    return false;
            } else if (game.mapTiles[(entity.posY + tY + (mapHeight - screenHeight)) / 16][((entity.posX + tX) + 16 + (mapWidth - screenWidth)) / 16] > maxPassableTile
                    || game.mapTiles[(entity.posY + tY + (mapHeight - screenHeight)) / 16 + 1][((entity.posX + tX) + 16 + (mapWidth - screenWidth)) / 16] > maxPassableTile)
                return false;

        }
        entity.posX += step;
        return true;

    }

    /**
     * Moves happen only on odd frameCounter frames, so chasers travel at half speed. Horizontal and
     * vertical steps are taken independently, so diagonal pursuit is possible, and each step is
     * subject to its own wall test.
     */
    private void chaseTarget(Entity entity, int targetX, int targetY, int tX, int tY, int step) {
        // No step is taken on an axis where the positions are equal. A caller that passes the
        // actor's own x as target x (the stage-1 boss and the arrow-firing soldiers) therefore
        // closes in only vertically.
        if (entity.posX > targetX) {
            if (frameCounter % 2 == 1)
                moveLeft(entity, tX, tY, step);
        } else if (entity.posX < targetX && frameCounter % 2 == 1) {
            moveRight(entity, tX, tY, step);
        }
        if (entity.posY > targetY) {
            if (frameCounter % 2 == 1)
                moveUp(entity, tX, tY, step);
        } else if (entity.posY < targetY && frameCounter % 2 == 1) {
            moveDown(entity, tX, tY, step);
        }
    }

    // Per-stage boss behaviour. Boss states: 6 = roaming, 7 = attacking, 8 = hit,
    // 9 = knocked out (entered once health runs out). A player in state 8 or 9 takes no damage.
    private void updateBoss() {
        switch (this.stageIndex) {

            case 0:
                // Stage 0: with moveTimer 0 the boss turns to the player and chases when the
                // player is within a screen's width and height. Within 32 by 10 it starts a
                // 10-tick strike. After a strike or a hit it wanders for a random number of ticks
                // before chasing again.
                if (this.boss.action == 6) {
                    if (this.boss.moveTimer == 0) {
                        this.boss.heading = -1;
                        setDirection(this.boss, player);
                        // The +10/+12 and +12/+12 terms compare points inside the two sprites
                        // rather than their top-left corners.
                        if (isInRange(player.posX + 10, player.posY + 12, this.boss.posX + 12, this.boss.posY + 12, screenWidth, screenHeight)) {
                            chaseTarget(this.boss, player.posX - 2, player.posY, 4, 8, 4);
                            if (isInRange(this.boss.posX + 12, this.boss.posY + 12, player.posX + 10, player.posY + 12, 32, 10)) {
                                this.boss.timer = 10;
                                this.boss.action = 7;
                            }
                        }
                    } else if (this.boss.moveTimer > 0) {
                        this.boss.moveTimer--;
                        // Wander steps happen only on odd frameCounter values, so the boss walks at
                        // half the frame rate while moveTimer still counts down every frame.
                        if (this.frameCounter % 2 == 1) {
                            if (this.boss.heading == 0) moveUp(this.boss, 4, 8, 4);
                            else if (this.boss.heading == 1) moveDown(this.boss, 4, 8, 4);
                            else if (this.boss.heading == 2) moveLeft(this.boss, 4, 8, 4);
                            else if (this.boss.heading == 3) moveRight(this.boss, 4, 8, 4);
                        }
                    }

                } else if (this.boss.action == 7) {
                    // Damage applies while the timer after the decrement is 4 down to 0, five
                    // ticks. The player's action check stops repeat hits once the player is in
                    // action 8 or 9.
                    if (this.boss.timer > 0) {
                        this.boss.timer--;
                        // Damage is dealt in the last frames of the strike
                        if (this.boss.timer <= 4) {
                            if (player.action != 9 && player.action != 8) {
                                if (isInRange(this.boss.posX + 12, this.boss.posY + 12, player.posX + 10, player.posY + 12, 32, 10)) {
                                    player.onHit(this.boss, 15);
                                }
                            }
                        }
                    } else if (this.boss.timer == 0) {
                        // randomInt(100) % 4 picks one of the four wander headings: 0 up, 1 down,
                        // 2 left, 3 right. The boss does not turn while wandering.
                        this.boss.moveTimer = threekingdom.randomInt(40) + 1;
                        this.boss.heading = threekingdom.randomInt(100) % 4;
                        this.boss.action = 6;
                    }

                } else if (this.boss.action == 8 && this.boss.phase > 0) {
                    this.boss.phase--;
                    // At phase 6 the boss may counter at once: when randomInt(100) is 70 or more
                    // it drops the hit and strikes with timer 10. Phase 4 is then never reached,
                    // so that hit costs it no health.
                    if (this.boss.phase == 6) {
                        if (threekingdom.randomInt(100) >= 70) {
                            this.boss.phase = 0;
                            this.boss.timer = 10;
                            this.boss.action = 7;
                        }
                    } else if (this.boss.phase == 4) {
                        // At phase 4 every hit costs 10 health; a boss with 35 left survives
                        // three hits (35, 25, 15, 5) and is knocked out on the fourth.
                        this.boss.health -= 10;
                        if (this.boss.health <= 0) {
                            this.boss.phase = 10;
                            this.boss.action = 9;
                        }
                    } else if (this.boss.phase == 0) {
                        // checkAttack set direction to face the player, so stepping opposite to it
                        // pushes the boss one 4-pixel step away.
                        if (this.boss.direction == 0) moveRight(this.boss, 4, 8, 4);
                        else if (this.boss.direction == 1) moveLeft(this.boss, 4, 8, 4);
                        this.boss.moveTimer = threekingdom.randomInt(10) + 1;
                        this.boss.heading = threekingdom.randomInt(100) % 4;
                        this.boss.action = 6;
                    }
                }
                break;

            case 1:
                // Stage 1: the boss always faces the player. When more than 40 pixels away
                // horizontally it chases on both axes, and when nearer it only lines up
                // vertically. Within 42 by 16 it starts a 20-tick charge.
                if (this.boss.action == 6) {
                    setDirection(this.boss, player);
                    if (this.boss.moveTimer == 0) {
                        this.boss.heading = -1;
                        if (Math.abs(this.boss.posX - player.posX) > 40) {
                            chaseTarget(this.boss, player.posX, player.posY, 2, 8, 4);
                        } else {
                            chaseTarget(this.boss, this.boss.posX, player.posY, 2, 8, 4);
                        }

                        if (isInRange(this.boss.posX, this.boss.posY, player.posX, player.posY, 42, 16)) {
                            this.boss.timer = 20;
                            this.boss.action = 7;
                        }
                    } else if (this.boss.moveTimer > 0) {
                        this.boss.moveTimer--;
                        if (this.frameCounter % 2 == 1) {
                            if (this.boss.heading == 0) moveUp(this.boss, 2, 8, 4);
                            else if (this.boss.heading == 1) moveDown(this.boss, 2, 8, 4);
                            else if (this.boss.heading == 2) moveLeft(this.boss, 2, 8, 4);
                            else if (this.boss.heading == 3) moveRight(this.boss, 2, 8, 4);
                        }
                    }
                
                } else if (this.boss.action == 7) {
                    // The charge moves 4 pixels every tick in the facing direction, not at
                    // chaseTarget's half speed, and hurts a player within 18 by 18. When it ends
                    // the boss wanders for randomInt(60) + 1 ticks.
                    if (this.boss.timer > 0) {
                        this.boss.timer--;
                        if (this.boss.direction == 0) moveLeft(this.boss, 2, 8, 4);
                        else if (this.boss.direction == 1) moveRight(this.boss, 2, 8, 4);
                        if (player.action != 9 && player.action != 8) {
                            if (isInRange(this.boss.posX, this.boss.posY, player.posX, player.posY, 18, 18)) {
                                player.onHit(this.boss, 15);
                            }
                        }
                        if (this.boss.timer == 0) {
                            this.boss.moveTimer = threekingdom.randomInt(60) + 1;
                            this.boss.heading = threekingdom.randomInt(100) % 4;
                            this.boss.action = 6;
                        }
                    }
                
                } else if (this.boss.action == 8 && this.boss.phase > 0) {
                    this.boss.phase--;
                    if (this.boss.phase == 4) {
                        this.boss.health -= 10;
                        if (this.boss.health <= 0) {
                            this.boss.phase = 10;
                            this.boss.action = 9;
                        }
                    } else if (this.boss.phase == 0) {
                        if (this.boss.direction == 0) moveRight(this.boss, 2, 8, 4);
                        else if (this.boss.direction == 1) moveLeft(this.boss, 2, 8, 4);
                        this.boss.moveTimer = threekingdom.randomInt(30) + 1;
                        this.boss.heading = threekingdom.randomInt(100) % 4;
                        this.boss.action = 6;
                    }
                }
                break;

            case 2:
                if (this.boss.action == 6) {
                    if (this.boss.moveTimer != 0 && this.boss.moving) {
                        if (this.boss.moveTimer > 0) this.boss.moveTimer--;
                        if (this.frameCounter % 2 == 1) {
                            if (this.boss.heading == 0) this.boss.moving = moveUp(this.boss, 0, 10, 4);
                            else if (this.boss.heading == 1) this.boss.moving = moveDown(this.boss, 0, 10, 4);
                            else if (this.boss.heading == 2) this.boss.moving = moveLeft(this.boss, 0, 10, 4);
                            else if (this.boss.heading == 3) this.boss.moving = moveRight(this.boss, 0, 10, 4);
                        }
                    } else {
                        this.boss.heading = threekingdom.randomInt(100) % 4;
                        this.boss.moving = true;
                        this.boss.moveTimer = threekingdom.randomInt(500) % 100;
                    }

                    if (this.boss.waitTimer > 0) this.boss.waitTimer--;
                    else if (isInRange(this.boss.posX + 9, this.boss.posY + 13, player.posX + 10, player.posY + 12, 36, 36)) {
                        this.boss.timer = 20;
                        this.boss.lockedX = player.posX;
                        this.boss.lockedY = player.posY - 2;
                        this.boss.action = 7;
                    }

                } else if (this.boss.action == 7) {
                    if (this.boss.timer > 0) {
                        this.boss.timer--;
                        chaseTarget(this.boss, this.boss.lockedX, this.boss.lockedY, 0, 10, 4);
                        if (player.action != 9 && player.action != 8) {
                            if (isInRange(this.boss.posX + 9, this.boss.posY + 13, player.posX + 10, player.posY + 12, 20, 20)) {
                                player.onHit(this.boss, 15);
                            }
                        }
                        if (this.boss.timer == 0) {
                            this.boss.waitTimer = threekingdom.randomInt(200) + 1;
                            this.boss.action = 6;
                        }
                    }

                } else if (this.boss.action == 8 && this.boss.phase > 0) {
                    this.boss.phase--;
                    if (this.boss.phase == 4) {
                        this.boss.health -= 10;
                        if (this.boss.health <= 0) {
                            this.boss.action = 9;
                            this.boss.phase = 10;
                        }
                    } else if (this.boss.phase == 0) {
                        if (this.boss.direction == 0) moveRight(this.boss, 0, 10, 4);
                        else if (this.boss.direction == 1) moveLeft(this.boss, 0, 10, 4);
                        this.boss.waitTimer = threekingdom.randomInt(10) + 1;
                        this.boss.action = 6;
                    }
                }
                break;

            case 3:
                if (this.boss.action == 6) {
                    if (this.boss.moveTimer != 0 && this.boss.moving) {
                        if (this.boss.moveTimer > 0) this.boss.moveTimer--;
                        if (this.frameCounter % 2 == 1) {
                            if (this.boss.heading == 0) this.boss.moving = moveUp(this.boss, 2, 10, 4);
                            else if (this.boss.heading == 1) this.boss.moving = moveDown(this.boss, 2, 10, 4);
                            else if (this.boss.heading == 2) this.boss.moving = moveLeft(this.boss, 2, 10, 4);
                            else if (this.boss.heading == 3) this.boss.moving = moveRight(this.boss, 2, 10, 4);
                        }
                    } else {
                        this.boss.heading = threekingdom.randomInt(100) % 4;
                        this.boss.moving = true;
                        this.boss.moveTimer = threekingdom.randomInt(500) % 100;
                    }
                    
                    if (this.boss.waitTimer > 0) this.boss.waitTimer--;
                    else if (isInRange(this.boss.posX, this.boss.posY + 13, player.posX, player.posY + 12, 50, 40)) {
                        // Track player
                        chaseTarget(this.boss, player.posX, player.posY - 2, 2, 10, 4);
                        if (isInRange(this.boss.posX, this.boss.posY + 13, player.posX, player.posY + 12, 30, 12)) {
                        	this.boss.timer = 19; 
                            if (this.boss.posX > player.posX) this.boss.direction = 0;
                            else this.boss.direction = 1;
                            this.boss.action = 7;    
                        }
                    }

                } else if (this.boss.action == 7) { 
                    if (this.boss.timer > 0) {
                        this.boss.timer--;
                        if (this.boss.timer < 12 && this.boss.timer > 4) {
                            if (player.action != 9 && player.action != 8) {
                                if (isInRange(this.boss.posX, this.boss.posY + 13, player.posX, player.posY + 12, 30, 12)) {
                                    player.onHit(this.boss, 20);
                                }
                            }
                        } else if (this.boss.timer == 0) {
                            this.boss.waitTimer = threekingdom.randomInt(100) + 1;
                            this.boss.action = 6;
                        }
                    }
                
                } else if (this.boss.action == 8 && this.boss.phase > 0) { 
                    this.boss.phase--;
                    if (this.boss.phase == 4) {
                        this.boss.health -= 10;
                        if (this.boss.health <= 0) {
                            this.boss.action = 9;
                            this.boss.phase = 10;
                        }
                    } else if (this.boss.phase == 0) {
                        if (this.boss.direction == 0) moveRight(this.boss, 2, 10, 4);
                        else if (this.boss.direction == 1) moveLeft(this.boss, 2, 10, 4);
                        this.boss.waitTimer = threekingdom.randomInt(10) + 1;
                        this.boss.action = 6;
                    }
                }
                break;

            case 4:
                if (this.boss.action == 6) {
                    if (this.boss.waitTimer > 0) {
                        this.boss.waitTimer--;
                        if (this.boss.moveTimer != 0 && this.boss.moving) {
                            if (this.boss.moveTimer > 0) this.boss.moveTimer--;
                            if (this.frameCounter % 2 == 1) {
                                if (this.boss.heading == 0) this.boss.moving = moveUp(this.boss, 4, 8, 4);
                                else if (this.boss.heading == 1) this.boss.moving = moveDown(this.boss, 4, 8, 4);
                                else if (this.boss.heading == 2) this.boss.moving = moveLeft(this.boss, 4, 8, 4);
                                else if (this.boss.heading == 3) this.boss.moving = moveRight(this.boss, 4, 8, 4);
                            }
                        } else {
                            this.boss.heading = threekingdom.randomInt(100) % 4;
                            this.boss.moving = true;
                            this.boss.moveTimer = threekingdom.randomInt(500) % 100;
                        }
                    } else {
                        if (this.boss.waitTimer == 0) {
                            if (isInRange(this.boss.posX + 12, this.boss.posY, player.posX + 10, player.posY, screenWidth, screenHeight)) {
                                chaseTarget(this.boss, player.posX - 2, player.posY, 4, 8, 4);
                                if (isInRange(this.boss.posX + 12, this.boss.posY, player.posX + 10, player.posY, 36, 10)) {
                                    this.boss.timer = 0;
                                    if (this.boss.posX >= player.posX) this.boss.direction = 0;
                                    else this.boss.direction = 1;
                                    this.boss.action = 7;
                                    return;
                                }
                            }
                        }
                    }

                } else if (this.boss.action == 7) {
                    if (this.boss.timer < 60) {
                        this.boss.timer++;
                        // Deal damage during the active hit frames
                        if (this.boss.timer > 15 && this.boss.timer < 30) {
                            if (player.action != 8 && player.action != 9) {
                                // Hit area lies left (0) or right (1) of the boss
                                if (this.boss.direction == 0) {
                                    if (isInRange(this.boss.posX - 33 + 16, this.boss.posY - 4 + 12, player.posX + 10, player.posY + 12, 20, 16)) {
                                        player.onHit(this.boss, 15);
                                    }
                                } else {
                                    if (isInRange(this.boss.posX + 24 + 16, this.boss.posY - 4 + 12, player.posX + 10, player.posY + 12, 20, 16)) {
                                        player.onHit(this.boss, 15);
                                    }
                                }
                            }
                        } else if (this.boss.timer == 50) {
                            this.boss.waitTimer = threekingdom.randomInt(100) + 1;
                            this.boss.timer = 0;
                            this.boss.action = 6;
                        }
                    }

                } else if (this.boss.action == 8 && this.boss.phase > 0) {
                    this.boss.phase--;
                    if (this.boss.phase == 4) {
                        this.boss.health -= 10;
                        if (this.boss.health <= 0) {
                            this.boss.phase = 10;
                            this.boss.action = 9;
                        }
                    } else if (this.boss.phase == 0) {
                        if (this.boss.direction == 0) moveRight(this.boss, 4, 8, 4);
                        else if (this.boss.direction == 1) moveLeft(this.boss, 4, 8, 4);
                        this.boss.timer = 0;
                        this.boss.waitTimer = threekingdom.randomInt(100) + 1;
                        this.boss.moveTimer = 0;
                        this.boss.action = 6;
                    }
                }
                break;

            case 5:
                if (this.boss.action == 6) {
                    if (this.boss.waitTimer > 0) this.boss.waitTimer--;
                    if (this.boss.waitTimer == 0 && isInRange(this.boss.posX + 12, this.boss.posY, player.posX + 10, player.posY, screenWidth * 3 / 4, screenHeight * 3 / 4)) {
                        this.boss.heading = -1;
                        setDirection(this.boss, player);
                        chaseTarget(this.boss, player.posX - 2, player.posY, 4, 8, 4);
                        if (isInRange(this.boss.posX + 12, this.boss.posY, player.posX + 10, player.posY, 40, 30)) {
                            this.boss.timer = 0;
                            this.boss.action = 7;
                            return;
                        }
                    } else if (this.boss.moveTimer != 0 && this.boss.moving) {
                        if (this.boss.moveTimer > 0) this.boss.moveTimer--;
                        if (this.frameCounter % 2 == 1) {
                            if (this.boss.heading == 0) this.boss.moving = moveUp(this.boss, 4, 8, 4);
                            else if (this.boss.heading == 1) this.boss.moving = moveDown(this.boss, 4, 8, 4);
                            else if (this.boss.heading == 2) this.boss.moving = moveLeft(this.boss, 4, 8, 4);
                            else if (this.boss.heading == 3) this.boss.moving = moveRight(this.boss, 4, 8, 4);
                        }
                    } else {
                        this.boss.heading = threekingdom.randomInt(100) % 4;
                        this.boss.moving = true;
                        this.boss.moveTimer = threekingdom.randomInt(500) % 100;
                    }
                } else if (this.boss.action == 7) {
                    if (this.boss.timer < 50) {
                        this.boss.timer++;
                        // Target spot is fixed at frame 12, damage lands from frame 22
                        if (this.boss.timer == 12) {
                            this.boss.lockedX = player.posX + 12;
                            this.boss.lockedY = player.posY;
                        } else if (this.boss.timer >= 22) {
                            if (this.boss.timer < 30) {
                                if (player.action != 8 && player.action != 9) {
                                    if (isInRange(this.boss.lockedX, this.boss.lockedY, player.posX, player.posY, 50, 24)) {
                                        player.onHit(this.boss, 30);
                                    }
                                }
                            } else if (this.boss.timer == 50) {
                                this.boss.timer = 0;
                                this.boss.waitTimer = threekingdom.randomInt(200) + 1;
                                this.boss.action = 6;
                            }
                        }
                    }
                } else if (this.boss.action == 8 && this.boss.phase > 0) {
                    this.boss.phase--;
                    if (this.boss.phase == 4) {
                        this.boss.health -= 10;
                        if (this.boss.health <= 0) {
                            this.boss.phase = 10;
                            this.boss.action = 9;
                        }
                    } else if (this.boss.phase == 0) {
                        if (this.boss.direction == 0) moveRight(this.boss, 4, 8, 4);
                        else if (this.boss.direction == 1) moveLeft(this.boss, 4, 8, 4);
                        this.boss.waitTimer = threekingdom.randomInt(5) + 1;
                        this.boss.moveTimer = 0;
                        this.boss.action = 6;
                    }
                }
                break;

            default:
                break;
        }

        if (this.boss.action == 9 && this.boss.phase > 0) {
            this.boss.phase--;
        }
    }

	// Per-frame player update: movement, attacks, knockback, defeat and stage exit
	private void updatePlayer() {
		if (player.action == 6) {
			if (player.kills >= exitKills && player.posX >= screenWidth - 20
					&& player.posY > mapHeight / 2 + 16 + (screenHeight - mapHeight) && player.posY <= mapHeight / 2 + 64 + (screenHeight - mapHeight)
					&& variant < 2) {
				variant++;
				restart();
				state = 3;
			} else {
				if (player.upHeld) {
					moveUp(player, 2, 8, 4);
					return;
				}
				if (player.downHeld) {
					moveDown(player, 2, 8, 4);
				} else if (player.leftHeld)  {
					moveLeft(player, 2, 8, 4);
					player.direction = 0;
				} else if (player.rightHeld) {
					moveRight(player, 2, 8, 4);
					player.direction = 1;
				}
			}
		} else if (player.action == 7) {
			if (player.countdown > 0) player.countdown--;
			if (player.timer <= 0) {
				if (player.timer == 0) {
					if (player.direction == 0) {
						moveLeft(player, 2, 8, 4);
					} else if (player.direction == 1) {
						moveRight(player, 2, 8, 4);
					}
					// The combo ends after the last hit when no further press was buffered, or
					// after the third chained hit (combo 3).
					if (player.countdown == 0 || player.combo >= 3) {
						player.countdown = 0;
						player.combo = 0;
						player.chaining = false;
						player.clearFlags();
						player.action = 6;
						return;
					}
					if (player.countdown > 0) {
						// chaining is set just before it is tested, so this branch always chains
						// the next hit with an 8-frame swing.
						player.chaining = true;
						if (player.chaining) {
							player.countdown = 0;
							player.combo++;
							player.timer = 8;
						} else {
							player.countdown = 0;
							player.combo = 0;
							player.chaining = false;
							player.clearFlags();
							player.action = 6;
						}
					}
				}
			} else {
				if (player.timer <= 4 && player.timer >= 2) {
					// Active frames of the attack: hit enemies, the boss and chests
					for (int i = 0; i < 10; i++) {
						// alive marks a live enemy slot; enemies already in knockback (8) or
						// dying (9) are skipped so one swing cannot hit them again.
						if (enemies[i].alive) {
							if (enemies[i].action != 8 && enemies[i].action != 9) {
								checkAttack(enemies[i]);
							}
						}
					}
					if (variant == 2) {
						if (stageIndex == 0) {
							if (boss.action != 9 && boss.action != 8) {
								checkAttack(boss);
							}
						} else if (stageIndex == 1 || stageIndex == 3 || stageIndex == 5) {
							if (boss.action == 6) {
								checkAttack(boss);
							}
						} else if (stageIndex == 2) {
							if (boss.action == 6 || boss.action == 7) {
								checkAttack(boss);
							}
						} else if (stageIndex == 4) {
							if (boss.action == 7) {
								checkAttack(boss);
							}
						}
					}
					for (int i = 0; i < chests.length; i++) {
						if (chests[i][3] >= 0 && chests[i][2] == 0 && isInRange(player.posX + 10, player.posY + 12, chests[i][0] + 8, chests[i][1] + 8, 32, 12) && (player.direction == 0 && chests[i][0] <= player.posX || player.direction == 1 && chests[i][0] >= player.posX)) {
							if (threekingdom.randomSeeded(100, i * 9999999) < 70) {
								chests[i][3] = 0;
							} else {
								chests[i][3] = 1;
							}
							chests[i][2] = 500;
							if (game.mode == 0) game.playMusic("crash",1);
						}
					}
				}
				player.timer--;
			}
		} else if (player.action == 8) {
			if (player.phase > 0) {
				player.phase--;
				if (player.phase == 0) {
					if (player.direction == 0) {
						moveRight(player, 2, 8, 4);
					} else if (player.direction == 1) {
						moveLeft(player, 2, 8, 4);
					}
					player.action = 6;
				}
			}
			// The hero loses the damage from his health once, at phase 4 of the
			// knockback countdown.
			if (player.phase == 4) {
				player.health -= player.damage;
				if (player.health <= 0) {
					player.power = 0;
					// After defeat, countdown counts 40 frames before the lose state is entered.
					player.countdown = 40;
					player.phase = 0;
					player.action = 9;
					return;
				}
			}
		} else if (player.action == 9) {
			if (player.countdown > 0) {
				player.countdown--;
				if (player.countdown == 0) {
					frameCounter = -36;
					state = 22;
					if (game.mode == 0) game.playMusic("lose", 1);
				}
			}
		} else if (player.action == 10) {
			if (player.countdown > 0) {
				player.countdown--;
				if (player.countdown == 0) {
					if (stageIndex <= 2) {
						stageIndex++;
						variant = 0;
						restart();
						state = 3;
						game.saveRecord(0);
					} else if (stageIndex <= 4) {
						state = 4;
					} else if (stageIndex == 5){
						frameCounter = 0;
						animFrame = 0;
						state = 10;
					}
				}
			}
		}
	}

	// Spawns enemies at spawn points near the player, at most 6 alive at once
	private void spawnEnemies() {
		if (activeEnemies >= 6) {
			return;
		}
		if (player.kills >= killGoal) {
			return;
		}
		for (int i = 0; i < spawnPoints.length; i++) {
			if (spawnPoints[i][2] > 0) {
				spawnPoints[i][2]--;
			} else if (spawnPoints[i][2] == 0 && isInRange(spawnPoints[i][0], spawnPoints[i][1], player.posX, player.posY, screenWidth, screenHeight)) {
				for (int j = 0; j < 10; j++) {
					if (!enemies[j].alive) {
						enemies[j].alive = true;
						enemies[j].attackTimer = 0;
						enemies[j].direction = 0;
						enemies[j].timer = 1;
						enemies[j].health = 30;
						enemies[j].phase = 0;
						enemies[j].posX = spawnPoints[i][0];
						enemies[j].posY = spawnPoints[i][1];
						enemies[j].action = 12;
						spawnPoints[i][2] = threekingdom.randomInt(100);
						// Same seeded roll as for chests, so a spawn point always gives the same
						// enemy kind: above 190 out of 200 it is the ranged kind (kind 1).
						if (threekingdom.randomSeeded(200, i * 9999999) > 190) {
							enemies[j].kind = 1;
						} else {
							enemies[j].kind = 0;
						}
						activeEnemies++;
						if (activeEnemies >= 6) {
							return;
						}
						break;
					}
				}
			}
		}
	}

	// Enemy AI and enemy projectiles for the current frame
	private void updateEnemies() {
		for (int i = 0; i < 10; i++) {
			if (enemies[i].alive) {
				if (enemies[i].kind == 0) {
					if (enemies[i].action == 12) {
						if (enemies[i].timer > 0) {
							enemies[i].timer--;
							if (enemies[i].timer == 0) {
								enemies[i].timer = threekingdom.randomInt(200)+1;
								enemies[i].action = 6;
								continue;
							}
						}
						setDirection(enemies[i], player);
					} else if (enemies[i].action == 6) {
						if (enemies[i].timer > 0) {
							enemies[i].timer--;
							if (enemies[i].timer == 0) {
								enemies[i].timer = threekingdom.randomInt(50)+1;
								enemies[i].action = 12;
								continue;
							}
						}
						if (isInRange(player.posX + 10, player.posY + 12, enemies[i].posX + 12, enemies[i].posY + 12, screenWidth * 3 / 4, screenHeight * 3 / 4)) {
							setDirection(enemies[i], player);
							chaseTarget(enemies[i], player.posX - 2, player.posY, 4, 8, 2);
						} else {
							enemies[i].timer = 1;
						}
						if (isInRange(player.posX + 10, player.posY + 12, enemies[i].posX + 12, enemies[i].posY + 12, 22, 10)) {
							enemies[i].attackTimer = 8;
							enemies[i].action = 7;
							continue;
						}
					} else if (enemies[i].action == 7) {
						if (player.action != 8 && player.action != 9) {
							if (player.action != 7) {
								if (isInRange(player.posX + 10, player.posY + 12, enemies[i].posX + 12, enemies[i].posY + 12, 24, 12)) {
									player.onHit(enemies[i], 10);
								}
							}
						}
						if (enemies[i].attackTimer > 0) {
							enemies[i].attackTimer--;
							if (enemies[i].attackTimer == 0) {
								enemies[i].timer = threekingdom.randomInt(100)+1;
								enemies[i].action = 12;
							}
						}
					} else if (enemies[i].action == 8) {
						if (enemies[i].phase > 0) {
							enemies[i].phase--;
							if (enemies[i].phase == 0) {
								if (enemies[i].direction == 0) {
									moveRight(enemies[i], 4, 8, 2);
									moveRight(enemies[i], 4, 8, 2);
								} else if (enemies[i].direction == 1) {
									moveLeft(enemies[i], 4, 8, 2);
									moveLeft(enemies[i], 4, 8, 2);
								}
								enemies[i].timer = 3;
								enemies[i].health -= 10;
								enemies[i].action = 12;
							}
						}
					}
				} else if (enemies[i].kind == 1) {
					if (enemies[i].action == 12) {
						if (enemies[i].timer > 0) {
							enemies[i].timer--;
							if (enemies[i].timer == 0) {
								enemies[i].action = 6;
								continue;
							}
						}
						setDirection(enemies[i], player);
					} else if (enemies[i].action == 6) {
						if (isInRange(player.posX + 10, player.posY + 12, enemies[i].posX + 12, enemies[i].posY + 12, screenWidth, screenHeight)) {
							setDirection(enemies[i], player);
							if (Math.abs(enemies[i].posX-player.posX) > 60) {
								chaseTarget(enemies[i], player.posX - 2, player.posY, 4, 8, 2);
							} else {
								chaseTarget(enemies[i], enemies[i].posX, player.posY, 4, 8, 2);	
							}
							
							if (isInRange(player.posX + 10, player.posY + 12, enemies[i].posX + 12, enemies[i].posY + 12, 80, 8)) {
								if (arrows[i][2] == 0) {
									enemies[i].attackTimer = 8;
									enemies[i].action = 7;
								} else {
									enemies[i].timer = 15;
									enemies[i].action = 12;
								}
							}
						}
					} else if (enemies[i].action == 7) {
						if (enemies[i].attackTimer > 0) {
							enemies[i].attackTimer--;
							if (enemies[i].attackTimer == 4) {
								arrows[i][0] = enemies[i].posX;
								arrows[i][1] = enemies[i].posY + 10;
								arrows[i][2] = 15;
								arrows[i][3] = enemies[i].direction;
							} else if (enemies[i].attackTimer == 0) {
								enemies[i].timer = threekingdom.randomInt(80)+1;
								enemies[i].action = 12;
							}
						}
					} else if (enemies[i].action == 8) {
						if (enemies[i].phase > 0) {
							enemies[i].phase--;
							if (enemies[i].phase == 0) {
								if (enemies[i].direction == 0) {
									moveRight(enemies[i], 4, 8, 2);
									moveRight(enemies[i], 4, 8, 2);
								} else if (enemies[i].direction == 1) {
									moveLeft(enemies[i], 4, 8, 2);
									moveLeft(enemies[i], 4, 8, 2);
								}
								enemies[i].timer = 5;
								enemies[i].health -= 10;
								enemies[i].action = 12;
							}
						}
					}
				}

				if (enemies[i].action != 9 && enemies[i].health <= 0) {
					enemies[i].timer = 40;
					enemies[i].action = 9;
				}
				if (enemies[i].action == 9 && enemies[i].timer > 0) {
					enemies[i].timer--;
					if (enemies[i].timer == 0) {
						if (player.action != 10) {
							if (player.power < 60) player.power += 5;
							player.kills++;
							score++;
						}
						activeEnemies--;
						enemies[i].alive = false;
						continue;
					}
				}
			}
			if (arrows[i][2] > 0) {
				arrows[i][2]--;
				if (arrows[i][3] == 0) {
					arrows[i][0] -= 8;
				} else if (arrows[i][3] == 1){
					arrows[i][0] += 8;
				}
				if (player.action != 8 && player.action != 9) {
					if (isInRange(player.posX + 10, player.posY + 12, arrows[i][0] + 15, arrows[i][1] + 3, 15, 10)) {
						player.onHit(enemies[i], 10);
						if (arrows[i][3] == 0) {
							player.direction = 1;
						} else if (arrows[i][3] == 1) {
							player.direction = 0;
						}
						arrows[i][2] = 0;
					}
				}
			}
		}
	}

	// Opened chests: pickup by the player or expiry
	private void updateChests() {
		for (int i = 0; i < chests.length; i++) {
			if (chests[i][3] < 0 || chests[i][2] <= 0) continue;
			chests[i][2]--;
			if (chests[i][2] <= 490 && isInRange(chests[i][0] + 8, chests[i][1] + 8, player.posX + 10, player.posY + 12, 16, 16)) {
				if (chests[i][3] == 0)  {
					player.health += 50;
					if (player.health >= 200) player.health = 200;
				} else {
					player.power = 60;
				}
				game.mapTiles[(chests[i][1] + (mapHeight - screenHeight))/ 16][(chests[i][0] + (mapWidth - screenWidth)) / 16] -= 50;
				chests[i][3] = -1;
				if (game.mode == 0) game.playMusic("treasure", 1);
			} else if (chests[i][2] == 0) {
				chests[i][3] = -1;
				game.mapTiles[(chests[i][1] + (mapHeight - screenHeight))/ 16][(chests[i][0] + (mapWidth - screenWidth)) / 16] -= 50;
			}
		}
	}

	private void onStageClear() {
		for (int i = 0; i < 10; i++) {
			enemies[i].health = 0;
			player.kills = killGoal;
		}
		player.countdown = 80;
		player.action = 10;
		if (game.mode == 0) game.playMusic("win", 1);
	}

	// Plays the player's blast animation; on its last frame, hits every visible enemy and the boss in range.
	private void drawBlast(Graphics g)
	{
		if(player.timer < 32)
		{
			player.timer++;
			if(player.timer == 32)
			{
				int i;
				for(i = 0; i < 10; i++)
				{
					// An enemy counts only if its 24x24 box overlaps the screen, its action
					// is not 9, and its centre (+12, +12) is in range of the player's point (+10,
					// +12).
					if(enemies[i].alive && enemies[i].action != 9 && enemies[i].posX + offsetX >= -24 && enemies[i].posX + offsetX <= screenWidth && enemies[i].posY + offsetY >= -24 && enemies[i].posY + offsetY <= screenHeight && isInRange(enemies[i].posX + 12, enemies[i].posY + 12, player.posX + 10, player.posY + 12, 80, 70))
						enemies[i].health = 0;
				}
				
				if(variant == 2 && (boss.posX + offsetX >= -24 && boss.posX + offsetX <= screenWidth && boss.posY + offsetY >= -28 && boss.posY + offsetY <= screenHeight && isInRange(boss.posX, boss.posY, player.posX, player.posY, 80, 70)) && boss.action != 9)
				{
					loadBoss();
					// health is reduced by 20 after loadBoss() runs, so this change is
					// applied to whatever that call leaves.
					boss.health -= 20;
					boss.phase = 8;
					boss.action = 8;
				}
				player.timer = 0;
				state = 1;
				player.action = 6;
				player.fireHeld = false;
				return;
			}
		}
		if(player.timer <= 8)
		{
			g.setClip(player.posX + offsetX + 12 - 20, player.posY + offsetY + 16 - 43, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 - 20 - (player.timer / 2) * 40, player.posY + offsetY + 16 - 43, 20);
			g.setClip(player.posX + offsetX + 12 - 63, player.posY + offsetY + 16 - 16, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 - 63 - (player.timer / 2) * 40, player.posY + offsetY + 16 - 16, 20);
			g.setClip(player.posX + offsetX + 12 - 20, player.posY + offsetY + 16 + 13, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 - 20 - (player.timer / 2) * 40, player.posY + offsetY + 16 + 13, 20);
			g.setClip(player.posX + offsetX + 12 + 25, player.posY + offsetY + 16 - 15, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 + 25 - (player.timer / 2) * 40, player.posY + offsetY + 16 - 15, 20);
		} else
		if(player.timer <= 16)
		{
			g.setClip(player.posX + offsetX + 12 - 21, player.posY + offsetY + 16 - 72, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 - 21 - ((player.timer - 8) / 2) * 40, player.posY + offsetY + 16 - 72, 20);
			g.setClip(player.posX + offsetX + 12 + 22, player.posY + offsetY + 16 - 43, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 + 22 - ((player.timer - 8) / 2) * 40, player.posY + offsetY + 16 - 43, 20);
			g.setClip(player.posX + offsetX + 12 + 56, player.posY + offsetY + 16 - 15, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 + 56 - ((player.timer - 8) / 2) * 40, player.posY + offsetY + 16 - 15, 20);
			g.setClip(player.posX + offsetX + 12 + 24, player.posY + offsetY + 16 + 15, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 + 24 - ((player.timer - 8) / 2) * 40, player.posY + offsetY + 16 + 15, 20);
			g.setClip(player.posX + offsetX + 12 - 20, player.posY + offsetY + 16 + 40, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 - 20 - ((player.timer - 8) / 2) * 40, player.posY + offsetY + 16 + 40, 20);
			g.setClip(player.posX + offsetX + 12 - 62, player.posY + offsetY + 16 + 15, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 - 62 - ((player.timer - 8) / 2) * 40, player.posY + offsetY + 16 + 15, 20);
			g.setClip(player.posX + offsetX + 12 - 94, player.posY + offsetY + 16 - 16, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 - 94 - ((player.timer - 8) / 2) * 40, player.posY + offsetY + 16 - 16, 20);
			g.setClip(player.posX + offsetX + 12 - 63, player.posY + offsetY + 16 - 46, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 - 63 - ((player.timer - 8) / 2) * 40, player.posY + offsetY + 16 - 46, 20);
		} else
		if(player.timer <= 24)
		{
			g.setClip(player.posX + offsetX + 12 - 20, player.posY + offsetY + 16 - 43, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 - 20 - ((player.timer - 16) / 2) * 40, player.posY + offsetY + 16 - 43, 20);
			g.setClip(player.posX + offsetX + 12 - 63, player.posY + offsetY + 16 - 16, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 - 63 - ((player.timer - 16) / 2) * 40, player.posY + offsetY + 16 - 16, 20);
			g.setClip(player.posX + offsetX + 12 - 20, player.posY + offsetY + 16 + 13, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 - 20 - ((player.timer - 16) / 2) * 40, player.posY + offsetY + 16 + 13, 20);
			g.setClip(player.posX + offsetX + 12 + 25, player.posY + offsetY + 16 - 15, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 + 25 - ((player.timer - 16) / 2) * 40, player.posY + offsetY + 16 - 15, 20);
		} else
		if(player.timer < 32)
		{
			g.setClip(player.posX + offsetX + 12 - 21, player.posY + offsetY + 16 - 72, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 - 21 - ((player.timer - 24) / 2) * 40, player.posY + offsetY + 16 - 72, 20);
			g.setClip(player.posX + offsetX + 12 + 22, player.posY + offsetY + 16 - 43, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 + 22 - ((player.timer - 24) / 2) * 40, player.posY + offsetY + 16 - 43, 20);
			g.setClip(player.posX + offsetX + 12 + 56, player.posY + offsetY + 16 - 15, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 + 56 - ((player.timer - 24) / 2) * 40, player.posY + offsetY + 16 - 15, 20);
			g.setClip(player.posX + offsetX + 12 + 24, player.posY + offsetY + 16 + 15, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 + 24 - ((player.timer - 24) / 2) * 40, player.posY + offsetY + 16 + 15, 20);
			g.setClip(player.posX + offsetX + 12 - 20, player.posY + offsetY + 16 + 40, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 - 20 - ((player.timer - 24) / 2) * 40, player.posY + offsetY + 16 + 40, 20);
			g.setClip(player.posX + offsetX + 12 - 62, player.posY + offsetY + 16 + 15, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 - 62 - ((player.timer - 24) / 2) * 40, player.posY + offsetY + 16 + 15, 20);
			g.setClip(player.posX + offsetX + 12 - 94, player.posY + offsetY + 16 - 16, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 - 94 - ((player.timer - 24) / 2) * 40, player.posY + offsetY + 16 - 16, 20);
			g.setClip(player.posX + offsetX + 12 - 63, player.posY + offsetY + 16 - 46, 40, 26);
			g.drawImage(playerImages[6], player.posX + offsetX + 12 - 63 - ((player.timer - 24) / 2) * 40, player.posY + offsetY + 16 - 46, 20);
		}
		g.setClip(player.posX - 3 + offsetX, player.posY + offsetY, 42, 24);
		g.drawImage(playerImages[5], (player.posX - 3 + offsetX) - (player.timer / 3) % 3 * 42, player.posY + offsetY, 20);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

    /** Tile size in pixels. */
    private static final int TILE_SIZE = 16;

    // Paints the background, the visible tile layers and the decorations of the current stage.
    private void drawScene(Graphics g)
    {
        g.setColor(0x00000000);
        g.fillRect(0, 0, game.screenWidth, game.screenHeight);
        if (this.state == 11) {
            return;
        }
        // range of tiles around the player that may be visible
        int firstColumn,lastColumn,firstRow,lastRow;
        if (offsetX > 0) {
            int startX = (player.posX + (mapWidth - screenWidth)) / TILE_SIZE - 8;
            if (startX > 0) {
                firstColumn = startX;
            } else {
                firstColumn = 0;
            }
            int endX = firstColumn + (screenWidth / TILE_SIZE + 1);
            if (endX < mapWidth / TILE_SIZE - 1) {
                lastColumn = endX;
            } else {
                lastColumn = mapWidth / TILE_SIZE - 1;
            }
        } else {
            int startX = (player.posX + (mapWidth - screenWidth)) / TILE_SIZE + 8;
            if (startX < mapWidth / TILE_SIZE - 1) {
                lastColumn = startX;
            } else {
                lastColumn = mapWidth / TILE_SIZE - 1;
            }
            int endX = lastColumn - (screenWidth / TILE_SIZE + 1);
            if (endX > 0) {
                firstColumn = endX;
            } else {
                firstColumn = 0;
            }
        }
        if (offsetY > 0) {
            int startY = (player.posY + (mapHeight - screenHeight)) / TILE_SIZE - 7;
            if (startY > 0) {
                firstRow = startY;
            } else {
                firstRow = 0;
            }
            int endY = firstRow + screenHeight / TILE_SIZE;
            if (endY < mapHeight / TILE_SIZE - 1) {
                lastRow = firstRow + 14;
            } else {
                lastRow = mapHeight / TILE_SIZE - 1;
            }
        } else {
            if (screenHeight == mapHeight) {
                lastRow = screenHeight / TILE_SIZE - 1;
                firstRow = 0;
            } else {
                int startY = (player.posY + (mapHeight - screenHeight)) / TILE_SIZE + 7;
                if (startY < mapHeight / TILE_SIZE - 1) {
                    lastRow = startY;
                } else {
                    lastRow = mapHeight / TILE_SIZE - 1;
                }
                int endY = lastRow - screenHeight / TILE_SIZE;
                if (endY > 0) {
                    firstRow = endY;
                } else {
                    firstRow = 0;
                }
            }
        }

        if (stageIndex == 0) {
        	{
        		g.setColor(232, 100, 27);
        		g.fillRect(0, 0, this.screenWidth, 48);
        	}

        	for (int i = 0; i < this.mapWidth / 16; i++) {
        		if (i * 16 + this.screenWidth - this.mapWidth + offsetX + 16 > 0 && i * 16 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
        			g.drawImage(this.bgImages[0], i * 16 + this.screenWidth - this.mapWidth + offsetX, 64,
        					Graphics.TOP | Graphics.LEFT);
        			g.drawImage(this.bgImages[0], i * 16 + this.screenWidth - this.mapWidth + offsetX, 80,
        					Graphics.TOP | Graphics.LEFT);
        		}
            }

        	for (int i = firstColumn; i <= lastColumn; i++)
                for (int j = firstRow; j <= lastRow; j++)
                {
                	if (game.mapTiles[j][i] % 50 == 1) {
                		g.drawImage(this.bgImages[0], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }

        	for (int i = firstColumn; i <= lastColumn; i++)
                for (int j = firstRow; j <= lastRow; j++)
                {
                	if (game.mapTiles[j][i] % 50 >= 16) {
                		continue;
                	}
                	if (game.mapTiles[j][i] % 50 > 1) {
                		g.setClip(this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY, TILE_SIZE, TILE_SIZE);
                		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX - (game.mapTiles[j][i] % 50 - 2) * TILE_SIZE, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }
        	g.setClip(this.screenWidth - this.mapWidth, this.screenHeight - this.mapHeight, this.mapWidth, this.mapHeight);
        	{
        	if (17 + this.screenWidth - this.mapWidth + offsetX + 56 > 0 && 17 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 17 + this.screenWidth - this.mapWidth + offsetX, 8 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (113 + this.screenWidth - this.mapWidth + offsetX + 56 > 0 && 113 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 113 + this.screenWidth - this.mapWidth + offsetX, 8 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (195 + this.screenWidth - this.mapWidth + offsetX + 56 > 0 && 195 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 195 + this.screenWidth - this.mapWidth + offsetX, 8 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (288 + this.screenWidth - this.mapWidth + offsetX + 56 > 0 && 288 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 288 + this.screenWidth - this.mapWidth + offsetX, 7 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (57 + this.screenWidth - this.mapWidth + offsetX + 56 > 0 && 57 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 57 + this.screenWidth - this.mapWidth + offsetX, 20 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (153 + this.screenWidth - this.mapWidth + offsetX + 56 > 0 && 153 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 153 + this.screenWidth - this.mapWidth + offsetX, 20 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (235 + this.screenWidth - this.mapWidth + offsetX + 56 > 0 && 235 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 235 + this.screenWidth - this.mapWidth + offsetX, 20 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (337 + this.screenWidth - this.mapWidth + offsetX + 56 > 0 && 337 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 337 + this.screenWidth - this.mapWidth + offsetX, 15 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (57 + this.screenWidth - this.mapWidth + offsetX + 56 > 0 && 57 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 57 + this.screenWidth - this.mapWidth + offsetX, 20 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (-11 + this.screenWidth - this.mapWidth + offsetX + 56 > 0 && -11 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], -11 + this.screenWidth - this.mapWidth + offsetX, 23 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (33 + this.screenWidth - this.mapWidth + offsetX + 56 > 0 && 33 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 33 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (85 + this.screenWidth - this.mapWidth + offsetX + 56 > 0 && 85 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 85 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (129 + this.screenWidth - this.mapWidth + offsetX + 56 > 0 && 129 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 129 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (167 + this.screenWidth - this.mapWidth + offsetX + 56 > 0 && 167 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 167 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (211 + this.screenWidth - this.mapWidth + offsetX + 56 > 0 && 211 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 211 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (260 + this.screenWidth - this.mapWidth + offsetX + 56 > 0 && 260 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 260 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (304 + this.screenWidth - this.mapWidth + offsetX + 56 > 0 && 304 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 304 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}
        	}
        }
        else if (stageIndex == 1) {
        	{
        		g.setColor(152, 142, 250);
        		g.fillRect(0, 0, this.screenWidth, 50);
        	}

        	for (int i = 0; i < this.mapWidth / 16; i++) {
        		if (i * 16 + this.screenWidth - this.mapWidth + offsetX + 16 > 0 && i * 16 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
        			g.drawImage(this.bgImages[0], i * 16 + this.screenWidth - this.mapWidth + offsetX, 64,
        					Graphics.TOP | Graphics.LEFT);
        			g.drawImage(this.bgImages[0], i * 16 + this.screenWidth - this.mapWidth + offsetX, 80,
        					Graphics.TOP | Graphics.LEFT);
        			g.drawImage(this.bgImages[0], i * 16 + this.screenWidth - this.mapWidth + offsetX, 96,
        					Graphics.TOP | Graphics.LEFT);
        		}
        	}
        	g.drawImage(this.bgImages[0], 320 + this.screenWidth - this.mapWidth + offsetX, 112,
        			Graphics.TOP | Graphics.LEFT);
        	g.drawImage(this.bgImages[0], 336 + this.screenWidth - this.mapWidth + offsetX, 112,
        			Graphics.TOP | Graphics.LEFT);

        	if (variant == 1) {
        		g.drawImage(this.bgImages[0], 80 + this.screenWidth - this.mapWidth + offsetX, 160 + offsetY,
            			Graphics.TOP | Graphics.LEFT);
            	g.drawImage(this.bgImages[0], 96 + this.screenWidth - this.mapWidth + offsetX, 160 + offsetY,
            			Graphics.TOP | Graphics.LEFT);

            	g.drawImage(this.bgImages[0], 80 + this.screenWidth - this.mapWidth + offsetX, 176 + offsetY,
            			Graphics.TOP | Graphics.LEFT);
            	g.drawImage(this.bgImages[0], 96 + this.screenWidth - this.mapWidth + offsetX, 176 + offsetY,
            			Graphics.TOP | Graphics.LEFT);
            	g.drawImage(this.bgImages[0], 320 + this.screenWidth - this.mapWidth + offsetX, 176 + offsetY,
            			Graphics.TOP | Graphics.LEFT);
            	g.drawImage(this.bgImages[0], 336 + this.screenWidth - this.mapWidth + offsetX, 176 + offsetY,
            			Graphics.TOP | Graphics.LEFT);

            	g.drawImage(this.bgImages[0], 320 + this.screenWidth - this.mapWidth + offsetX, 192 + offsetY,
            			Graphics.TOP | Graphics.LEFT);
            	g.drawImage(this.bgImages[0], 336 + this.screenWidth - this.mapWidth + offsetX, 192 + offsetY,
            			Graphics.TOP | Graphics.LEFT);
            } else if (variant == 2) {
            	g.drawImage(this.bgImages[0], 112 + this.screenWidth - this.mapWidth + offsetX, 176 + offsetY,
            			Graphics.TOP | Graphics.LEFT);
            	g.drawImage(this.bgImages[0], 128 + this.screenWidth - this.mapWidth + offsetX, 176 + offsetY,
            			Graphics.TOP | Graphics.LEFT);

            	g.drawImage(this.bgImages[0], 96 + this.screenWidth - this.mapWidth + offsetX, 192 + offsetY,
            			Graphics.TOP | Graphics.LEFT);
            	g.drawImage(this.bgImages[0], 112 + this.screenWidth - this.mapWidth + offsetX, 192 + offsetY,
            			Graphics.TOP | Graphics.LEFT);
            	g.drawImage(this.bgImages[0], 128 + this.screenWidth - this.mapWidth + offsetX, 192 + offsetY,
            			Graphics.TOP | Graphics.LEFT);
            	g.drawImage(this.bgImages[0], 144 + this.screenWidth - this.mapWidth + offsetX, 192 + offsetY,
            			Graphics.TOP | Graphics.LEFT);

            	g.drawImage(this.bgImages[0], 256 + this.screenWidth - this.mapWidth + offsetX, 192 + offsetY,
            			Graphics.TOP | Graphics.LEFT);
            	g.drawImage(this.bgImages[0], 272 + this.screenWidth - this.mapWidth + offsetX, 192 + offsetY,
            			Graphics.TOP | Graphics.LEFT);
            }

        	for (int i = firstColumn; i <= lastColumn; i++)
                for (int j = firstRow; j <= lastRow; j++)
                {
                	if (game.mapTiles[j][i] % 50 == 1) {
                		g.drawImage(this.bgImages[0], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }

        	for (int i = firstColumn; i <= lastColumn; i++)
                for (int j = firstRow; j <= lastRow; j++)
                {
                	if (game.mapTiles[j][i] % 50 >= 5) {
                		continue;
                	}
                	if (game.mapTiles[j][i] % 50 > 1) {
                		g.setClip(this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY, TILE_SIZE, TILE_SIZE);
                		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX - (game.mapTiles[j][i] % 50 - 2) * TILE_SIZE, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }
        	g.setClip(this.screenWidth - this.mapWidth, this.screenHeight - this.mapHeight, this.mapWidth, this.mapHeight);
        	{
        	if (56 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 56 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 56 + this.screenWidth - this.mapWidth + offsetX, 0 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (32 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 32 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 32 + this.screenWidth - this.mapWidth + offsetX, 16 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (62 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 62 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 62 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	int leaffall_x = 0;
        	int leaffall_y = 0;
        	if (56 + this.screenWidth - this.mapWidth + offsetX + 32 - 48 > 0 && 56 + this.screenWidth - this.mapWidth + offsetX - 48 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 56 + this.screenWidth - this.mapWidth + offsetX - 48, 0 + offsetY - 6,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (32 + this.screenWidth - this.mapWidth + offsetX + 32 - 48 > 0 && 32 + this.screenWidth - this.mapWidth + offsetX - 48 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 32 + this.screenWidth - this.mapWidth + offsetX - 48, 16 + offsetY - 6,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (62 + this.screenWidth - this.mapWidth + offsetX + 32 - 48 > 0 && 62 + this.screenWidth - this.mapWidth + offsetX - 48 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 62 + this.screenWidth - this.mapWidth + offsetX - 48, 32 + offsetY - 6,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (56 + this.screenWidth - this.mapWidth + offsetX + 32 + 44 > 0 && 56 + this.screenWidth - this.mapWidth + offsetX + 44 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 56 + this.screenWidth - this.mapWidth + offsetX + 44, 0 + offsetY + 8,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (32 + this.screenWidth - this.mapWidth + offsetX + 32 + 44 > 0 && 32 + this.screenWidth - this.mapWidth + offsetX + 44 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 32 + this.screenWidth - this.mapWidth + offsetX + 44, 16 + offsetY + 8,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (62 + this.screenWidth - this.mapWidth + offsetX + 32 + 44 > 0 && 62 + this.screenWidth - this.mapWidth + offsetX + 44 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 62 + this.screenWidth - this.mapWidth + offsetX + 44, 32 + offsetY + 8,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (56 + this.screenWidth - this.mapWidth + offsetX + 32 + 85 > 0 && 56 + this.screenWidth - this.mapWidth + offsetX + 85 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 56 + this.screenWidth - this.mapWidth + offsetX + 85, 0 + offsetY + 0,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (32 + this.screenWidth - this.mapWidth + offsetX + 32 + 85 > 0 && 32 + this.screenWidth - this.mapWidth + offsetX + 85 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 32 + this.screenWidth - this.mapWidth + offsetX + 85, 16 + offsetY + 0,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (62 + this.screenWidth - this.mapWidth + offsetX + 32 + 85 > 0 && 62 + this.screenWidth - this.mapWidth + offsetX + 85 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 62 + this.screenWidth - this.mapWidth + offsetX + 85, 32 + offsetY + 0,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (56 + this.screenWidth - this.mapWidth + offsetX + 32 + 112 > 0 && 56 + this.screenWidth - this.mapWidth + offsetX + 112 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 56 + this.screenWidth - this.mapWidth + offsetX + 112, 0 + offsetY + 12,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (32 + this.screenWidth - this.mapWidth + offsetX + 32 + 112 > 0 && 32 + this.screenWidth - this.mapWidth + offsetX + 112 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 32 + this.screenWidth - this.mapWidth + offsetX + 112, 16 + offsetY + 12,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (62 + this.screenWidth - this.mapWidth + offsetX + 32 + 112 > 0 && 62 + this.screenWidth - this.mapWidth + offsetX + 112 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 62 + this.screenWidth - this.mapWidth + offsetX + 112, 32 + offsetY + 12,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (56 + this.screenWidth - this.mapWidth + offsetX + 32 + 160 > 0 && 56 + this.screenWidth - this.mapWidth + offsetX + 160 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 56 + this.screenWidth - this.mapWidth + offsetX + 160, 0 + offsetY + 12,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (32 + this.screenWidth - this.mapWidth + offsetX + 32 + 160 > 0 && 32 + this.screenWidth - this.mapWidth + offsetX + 160 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 32 + this.screenWidth - this.mapWidth + offsetX + 160, 16 + offsetY + 12,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (62 + this.screenWidth - this.mapWidth + offsetX + 32 + 160 > 0 && 62 + this.screenWidth - this.mapWidth + offsetX + 160 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 62 + this.screenWidth - this.mapWidth + offsetX + 160, 32 + offsetY + 12,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (56 + this.screenWidth - this.mapWidth + offsetX + 32 + 210 > 0 && 56 + this.screenWidth - this.mapWidth + offsetX + 210 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 56 + this.screenWidth - this.mapWidth + offsetX + 210, 0 + offsetY + 0,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (32 + this.screenWidth - this.mapWidth + offsetX + 32 + 210 > 0 && 32 + this.screenWidth - this.mapWidth + offsetX + 210 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 32 + this.screenWidth - this.mapWidth + offsetX + 210, 16 + offsetY + 0,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (62 + this.screenWidth - this.mapWidth + offsetX + 32 + 210 > 0 && 62 + this.screenWidth - this.mapWidth + offsetX + 210 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 62 + this.screenWidth - this.mapWidth + offsetX + 210, 32 + offsetY + 0,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (56 + this.screenWidth - this.mapWidth + offsetX + 32 + 264 > 0 && 56 + this.screenWidth - this.mapWidth + offsetX + 264 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 56 + this.screenWidth - this.mapWidth + offsetX + 264, 0 + offsetY + 16,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (32 + this.screenWidth - this.mapWidth + offsetX + 32 + 264 > 0 && 32 + this.screenWidth - this.mapWidth + offsetX + 264 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 32 + this.screenWidth - this.mapWidth + offsetX + 264, 16 + offsetY + 16,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (62 + this.screenWidth - this.mapWidth + offsetX + 32 + 264 > 0 && 62 + this.screenWidth - this.mapWidth + offsetX + 264 < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 62 + this.screenWidth - this.mapWidth + offsetX + 264, 32 + offsetY + 16,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (-16 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && -16 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], -16 + this.screenWidth - this.mapWidth + offsetX, 48 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (0 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 0 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 0 + this.screenWidth - this.mapWidth + offsetX, 64 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (96 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 96 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 96 + this.screenWidth - this.mapWidth + offsetX, 48 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (80 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 80 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 80 + this.screenWidth - this.mapWidth + offsetX, 64 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (112 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 112 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 112 + this.screenWidth - this.mapWidth + offsetX, 64 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (48 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 48 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 48 + this.screenWidth - this.mapWidth + offsetX, 64 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (32 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 32 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 32 + this.screenWidth - this.mapWidth + offsetX, 80 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (64 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 64 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 64 + this.screenWidth - this.mapWidth + offsetX, 80 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (96 + this.screenWidth - this.mapWidth + offsetX + 32 + 64 > 0 && 96 + this.screenWidth - this.mapWidth + offsetX + 64 < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 96 + this.screenWidth - this.mapWidth + offsetX + 64, 48 + offsetY + 16,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (80 + this.screenWidth - this.mapWidth + offsetX + 32 + 64 > 0 && 80 + this.screenWidth - this.mapWidth + offsetX + 64 < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 80 + this.screenWidth - this.mapWidth + offsetX + 64, 64 + offsetY + 16,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (112 + this.screenWidth - this.mapWidth + offsetX + 32 + 64 > 0 && 112 + this.screenWidth - this.mapWidth + offsetX + 64 < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 112 + this.screenWidth - this.mapWidth + offsetX + 64, 64 + offsetY + 16,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (48 + this.screenWidth - this.mapWidth + offsetX + 32 + 224 > 0 && 48 + this.screenWidth - this.mapWidth + offsetX + 224 < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 48 + this.screenWidth - this.mapWidth + offsetX + 224, 64 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (32 + this.screenWidth - this.mapWidth + offsetX + 32 + 224 > 0 && 32 + this.screenWidth - this.mapWidth + offsetX + 224 < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 32 + this.screenWidth - this.mapWidth + offsetX + 224, 80 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (64 + this.screenWidth - this.mapWidth + offsetX + 32 + 224 > 0 && 64 + this.screenWidth - this.mapWidth + offsetX + 224 < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 64 + this.screenWidth - this.mapWidth + offsetX + 224, 80 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (48 + this.screenWidth - this.mapWidth + offsetX + 32 + 176 > 0 && 48 + this.screenWidth - this.mapWidth + offsetX + 176 < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 48 + this.screenWidth - this.mapWidth + offsetX + 176, 64 + offsetY + 4,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (32 + this.screenWidth - this.mapWidth + offsetX + 32 + 176 > 0 && 32 + this.screenWidth - this.mapWidth + offsetX + 176 < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 32 + this.screenWidth - this.mapWidth + offsetX + 176, 80 + offsetY + 4,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (64 + this.screenWidth - this.mapWidth + offsetX + 32 + 176 > 0 && 64 + this.screenWidth - this.mapWidth + offsetX + 176 < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 64 + this.screenWidth - this.mapWidth + offsetX + 176, 80 + offsetY + 4,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (336 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 336 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 336 + this.screenWidth - this.mapWidth + offsetX, 80 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (320 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 320 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 320 + this.screenWidth - this.mapWidth + offsetX, 96 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (variant == 1) {
        		if (80 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 80 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
        			g.drawImage(this.bgImages[2], 80 + this.screenWidth - this.mapWidth + offsetX, 160 + offsetY,
        					Graphics.TOP | Graphics.LEFT);
        		}

        		if (320 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 320 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
        			g.drawImage(this.bgImages[2], 320 + this.screenWidth - this.mapWidth + offsetX, 176 + offsetY,
        					Graphics.TOP | Graphics.LEFT);
        		}
        	} else if (variant == 2) {
        		if (112 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 112 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
        			g.drawImage(this.bgImages[2], 112 + this.screenWidth - this.mapWidth + offsetX, 176 + offsetY,
        					Graphics.TOP | Graphics.LEFT);
        		}

        		if (96 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 96 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
        			g.drawImage(this.bgImages[2], 96 + this.screenWidth - this.mapWidth + offsetX, 192 + offsetY,
        					Graphics.TOP | Graphics.LEFT);
        		}

        		if (128 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 128 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
        			g.drawImage(this.bgImages[2], 128 + this.screenWidth - this.mapWidth + offsetX, 192 + offsetY,
        					Graphics.TOP | Graphics.LEFT);
        		}

        		if (256 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 256 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
        			g.drawImage(this.bgImages[2], 256 + this.screenWidth - this.mapWidth + offsetX, 192 + offsetY,
        					Graphics.TOP | Graphics.LEFT);
        		}
        	}
        	}
        } else if  (stageIndex == 2) {
            for (int i = firstColumn; i <= lastColumn; i++)
                for (int j = firstRow; j <= lastRow; j++)
                {
                	if (game.mapTiles[j][i] % 50 == 1) {
                		g.drawImage(this.bgImages[0], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }

        	for (int i = firstColumn; i <= lastColumn; i++)
                for (int j = firstRow; j <= lastRow; j++)
                {
                	// Codes 2 to 12 use frames 0 to 10 of the strip.
                	if (game.mapTiles[j][i] % 50 >= 13) {
                		continue;
                	}
                	if (game.mapTiles[j][i] % 50 > 1) {
                		g.setClip(this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY, TILE_SIZE, TILE_SIZE);
                		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX - (game.mapTiles[j][i] % 50 - 2) * TILE_SIZE, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }
        	g.setClip(this.screenWidth - this.mapWidth, this.screenHeight - this.mapHeight, this.mapWidth, this.mapHeight);
        	switch (variant) {
        	case 0:
        	if (32 + this.screenWidth - this.mapWidth + offsetX + 144 > 0 && 32 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 32 + this.screenWidth - this.mapWidth + offsetX, 0 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (208 + this.screenWidth - this.mapWidth + offsetX + 144 > 0 && 208 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 208 + this.screenWidth - this.mapWidth + offsetX, -32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (0 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 0 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
				g.drawImage(this.bgImages[2], 0 + this.screenWidth - this.mapWidth + offsetX, 0 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

			if (0 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 0 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
				g.drawImage(this.bgImages[2], 0 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

			if (176 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 176 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
				g.drawImage(this.bgImages[2], 176 + this.screenWidth - this.mapWidth + offsetX, 0 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

			if (176 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 176 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
				g.drawImage(this.bgImages[2], 176 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}
        	if (208 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 208 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 208 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}
        	if (208 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 208 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 208 + this.screenWidth - this.mapWidth + offsetX, 48 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (240 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 240 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 240 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (272 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 272 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 272 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (272 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 272 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 272 + this.screenWidth - this.mapWidth + offsetX, 48 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (304 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 304 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 304 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (336 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 336 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 336 + this.screenWidth - this.mapWidth + offsetX, 16 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (336 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 336 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 336 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (32 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 32 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 32 + this.screenWidth - this.mapWidth + offsetX, 176 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (112 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 112 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 112 + this.screenWidth - this.mapWidth + offsetX, 160 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (256 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 256 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 256 + this.screenWidth - this.mapWidth + offsetX, 176 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (288 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 288 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 288 + this.screenWidth - this.mapWidth + offsetX, 160 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}
        		break;
        	case 1:
        	if (96 + this.screenWidth - this.mapWidth + offsetX + 144 > 0 && 96 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 96 + this.screenWidth - this.mapWidth + offsetX, -16 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (0 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 0 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 0 + this.screenWidth - this.mapWidth + offsetX, 0 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (0 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 0 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 0 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (32 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 32 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 32 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (64 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 64 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 64 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (64 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 64 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 64 + this.screenWidth - this.mapWidth + offsetX, 64 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (96 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 96 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 96 + this.screenWidth - this.mapWidth + offsetX, 64 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (176 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 176 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 176 + this.screenWidth - this.mapWidth + offsetX, 64 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (208 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 208 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 208 + this.screenWidth - this.mapWidth + offsetX, 64 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (240 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 240 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 240 + this.screenWidth - this.mapWidth + offsetX, 0 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (240 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 240 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 240 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (272 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 272 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 272 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (304 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 304 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 304 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (336 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 336 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 336 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (16 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 16 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 16 + this.screenWidth - this.mapWidth + offsetX, 176 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (48 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 48 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 48 + this.screenWidth - this.mapWidth + offsetX, 176 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (256 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 256 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 256 + this.screenWidth - this.mapWidth + offsetX, 160 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (320 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 320 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 320 + this.screenWidth - this.mapWidth + offsetX, 176 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}
        		break;
        	case 2:
        	if (16 + this.screenWidth - this.mapWidth + offsetX + 144 > 0 && 16 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 16 + this.screenWidth - this.mapWidth + offsetX, -32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (208 + this.screenWidth - this.mapWidth + offsetX + 144 > 0 && 208 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[3], 208 + this.screenWidth - this.mapWidth + offsetX, 0 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (0 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 0 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 0 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (32 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 32 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 32 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (128 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 128 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 128 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (160 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 160 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 160 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (176 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 176 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 176 + this.screenWidth - this.mapWidth + offsetX, 0 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (176 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 176 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 176 + this.screenWidth - this.mapWidth + offsetX, 64 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (208 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 208 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 208 + this.screenWidth - this.mapWidth + offsetX, 64 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (320 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 320 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 320 + this.screenWidth - this.mapWidth + offsetX, 64 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (48 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 48 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 48 + this.screenWidth - this.mapWidth + offsetX, 160 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (144 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 144 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 144 + this.screenWidth - this.mapWidth + offsetX, 160 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (256 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 256 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 256 + this.screenWidth - this.mapWidth + offsetX, 160 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}

        	if (288 + this.screenWidth - this.mapWidth + offsetX + 32 > 0 && 288 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
    			g.drawImage(this.bgImages[2], 288 + this.screenWidth - this.mapWidth + offsetX, 176 + offsetY,
    					Graphics.TOP | Graphics.LEFT);
    		}
        		break;
        	default:
        		break;
        	}
        } else if  (stageIndex == 3) {
        	{
        		g.setColor(241, 95, 55);
        		g.fillRect(0, 96, this.screenWidth, 64 + offsetY);
        	}
        	for (int i = firstColumn; i <= lastColumn; i++)
                for (int j = firstRow; j <= lastRow; j++)
                {
                	if (game.mapTiles[j][i] % 50 == 3) {
                		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }
        	for (int i = firstColumn; i <= lastColumn; i++)
                for (int j = firstRow; j <= lastRow; j++)
                {
                	if (game.mapTiles[j][i] % 50 == 4) {
                		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }
        	for (int i = 0; i < this.mapWidth / 16; i++) {
        		if (i * 16 + this.screenWidth - this.mapWidth + offsetX + 16 > 0 && i * 16 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
        			g.drawImage(this.bgImages[0], i * 16 + this.screenWidth - this.mapWidth + offsetX, 0 + offsetY,
        					Graphics.TOP | Graphics.LEFT);
        			g.drawImage(this.bgImages[0], i * 16 + this.screenWidth - this.mapWidth + offsetX, 16 + offsetY,
        					Graphics.TOP | Graphics.LEFT);
        			g.drawImage(this.bgImages[0], i * 16 + this.screenWidth - this.mapWidth + offsetX, 32 + offsetY,
        					Graphics.TOP | Graphics.LEFT);
        			g.drawImage(this.bgImages[0], i * 16 + this.screenWidth - this.mapWidth + offsetX, 48 + offsetY,
        					Graphics.TOP | Graphics.LEFT);
        			g.drawImage(this.bgImages[0], i * 16 + this.screenWidth - this.mapWidth + offsetX, 64 + offsetY,
        					Graphics.TOP | Graphics.LEFT);

        			g.drawImage(this.bgImages[0], i * 16 + this.screenWidth - this.mapWidth + offsetX, 176 + offsetY,
        					Graphics.TOP | Graphics.LEFT);
        			g.drawImage(this.bgImages[0], i * 16 + this.screenWidth - this.mapWidth + offsetX, 192 + offsetY,
        					Graphics.TOP | Graphics.LEFT);
        		}
            }
        	if (variant == 1) {
        		g.drawImage(this.bgImages[8], 304 + this.screenWidth - this.mapWidth + offsetX, 80 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[8], 320 + this.screenWidth - this.mapWidth + offsetX, 80 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[8], 336 + this.screenWidth - this.mapWidth + offsetX, 80 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        	} else if (variant == 2) {
        		g.drawImage(this.bgImages[8], 208 + this.screenWidth - this.mapWidth + offsetX, 80 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[8], 224 + this.screenWidth - this.mapWidth + offsetX, 80 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[8], 240 + this.screenWidth - this.mapWidth + offsetX, 80 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        	}
        } else if (stageIndex == 4) {
        	for (int i = firstColumn; i <= lastColumn; i++)
                for (int j = firstRow; j <= lastRow; j++)
                {
                	if (game.mapTiles[j][i] % 50 == 1 || game.mapTiles[j][i] % 50 == 21) {
                		g.drawImage(this.bgImages[0], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }
        	if (variant == 0) {
        		g.drawImage(this.bgImages[0], this.screenWidth - this.mapWidth + 128 + offsetX, this.screenHeight - this.mapHeight + 176 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[0], this.screenWidth - this.mapWidth + 144 + offsetX, this.screenHeight - this.mapHeight + 176 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        	} else if (variant == 1) {
        		for (int k = 0; k < 4; k++) {
        			g.drawImage(this.bgImages[0], this.screenWidth - this.mapWidth + 144 + offsetX + k * TILE_SIZE, this.screenHeight - this.mapHeight + 16 + offsetY,
    				Graphics.TOP | Graphics.LEFT);
        		}
        	} else if (variant == 2) {
        		for (int k = 0; k < 4; k++) {
        			g.drawImage(this.bgImages[0], this.screenWidth - this.mapWidth + 80 + offsetX + k * TILE_SIZE, this.screenHeight - this.mapHeight + 16 + offsetY,
    				Graphics.TOP | Graphics.LEFT);
        		}
        		for (int k = 0; k < 2; k ++) {
        			g.drawImage(this.bgImages[0], this.screenWidth - this.mapWidth + 256 + offsetX + k * TILE_SIZE, this.screenHeight - this.mapHeight + 64 + offsetY,
    				Graphics.TOP | Graphics.LEFT);
        		}
        	}

        	for (int i = firstColumn; i <= lastColumn; i++)
                for (int j = firstRow; j <= lastRow; j++)
                {
                	if (game.mapTiles[j][i] % 50 >= 30) {
                		continue;
                	}
                	if (game.mapTiles[j][i] % 50 > 1) {
                		g.setClip(this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY, TILE_SIZE, TILE_SIZE);
                		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX - (game.mapTiles[j][i] % 50 - 2) * TILE_SIZE, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }
        	if (variant == 0) {
        		for (int k = 0; k < 3; k++) {
        			g.setClip(this.screenWidth - this.mapWidth + 120 + offsetX + k * TILE_SIZE, this.screenHeight - this.mapHeight + 184 + offsetY, TILE_SIZE, TILE_SIZE);
            		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + 120 + offsetX - 19 * TILE_SIZE + k * TILE_SIZE, this.screenHeight - this.mapHeight + 184 + offsetY,
            				Graphics.TOP | Graphics.LEFT);
        		}
        		for (int k = 0; k < 2; k ++) {
        			g.setClip(this.screenWidth - this.mapWidth + 128 + offsetX + k * TILE_SIZE, this.screenHeight - this.mapHeight + 176 + offsetY, TILE_SIZE, TILE_SIZE);
            		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + 128 + offsetX - 19 * TILE_SIZE + k * TILE_SIZE, this.screenHeight - this.mapHeight + 176 + offsetY,
            				Graphics.TOP | Graphics.LEFT);
        		}
        	} else if (variant == 1) {
        		for (int k = 0; k < 5; k++) {
        			g.setClip(this.screenWidth - this.mapWidth + 136 + offsetX + k * TILE_SIZE, this.screenHeight - this.mapHeight + 24 + offsetY, TILE_SIZE, TILE_SIZE);
            		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + 136 + offsetX - 19 * TILE_SIZE + k * TILE_SIZE, this.screenHeight - this.mapHeight + 24 + offsetY,
            				Graphics.TOP | Graphics.LEFT);
        		}
        		for (int k = 0; k < 4; k ++) {
        			g.setClip(this.screenWidth - this.mapWidth + 144 + offsetX + k * TILE_SIZE, this.screenHeight - this.mapHeight + 16 + offsetY, TILE_SIZE, TILE_SIZE);
            		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + 144 + offsetX - 19 * TILE_SIZE + k * TILE_SIZE, this.screenHeight - this.mapHeight + 16 + offsetY,
            				Graphics.TOP | Graphics.LEFT);
        		}
        	} else if (variant == 2) {
        		for (int k = 0; k < 3; k++) {
        			g.setClip(this.screenWidth - this.mapWidth + 80 + offsetX + k * TILE_SIZE, this.screenHeight - this.mapHeight + 24 + offsetY, TILE_SIZE, TILE_SIZE);
            		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + 80 + offsetX - 19 * TILE_SIZE + k * TILE_SIZE, this.screenHeight - this.mapHeight + 24 + offsetY,
            				Graphics.TOP | Graphics.LEFT);
        		}
        		for (int k = 0; k < 2; k ++) {
        			g.setClip(this.screenWidth - this.mapWidth + 88 + offsetX + k * TILE_SIZE, this.screenHeight - this.mapHeight + 16 + offsetY, TILE_SIZE, TILE_SIZE);
            		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + 88 + offsetX - 19 * TILE_SIZE + k * TILE_SIZE, this.screenHeight - this.mapHeight + 16 + offsetY,
            				Graphics.TOP | Graphics.LEFT);
        		}
            	for (int k = 0; k < 3; k++) {
        			g.setClip(this.screenWidth - this.mapWidth + 248 + offsetX + k * TILE_SIZE, this.screenHeight - this.mapHeight + 72 + offsetY, TILE_SIZE, TILE_SIZE);
            		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + 248 + offsetX - 19 * TILE_SIZE + k * TILE_SIZE, this.screenHeight - this.mapHeight + 72 + offsetY,
            				Graphics.TOP | Graphics.LEFT);
        		}
        		for (int k = 0; k < 2; k ++) {
        			g.setClip(this.screenWidth - this.mapWidth + 256 + offsetX + k * TILE_SIZE, this.screenHeight - this.mapHeight + 64 + offsetY, TILE_SIZE, TILE_SIZE);
            		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + 256 + offsetX - 19 * TILE_SIZE + k * TILE_SIZE, this.screenHeight - this.mapHeight + 64 + offsetY,
            				Graphics.TOP | Graphics.LEFT);
        		}
        	}
        	g.setClip(this.screenWidth - this.mapWidth, this.screenHeight - this.mapHeight, this.mapWidth, this.mapHeight);
        } else if (stageIndex == 5) {
        	{
        		g.setColor(217, 166, 66);
        		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        	}

        	for (int i = firstColumn; i <= lastColumn; i++)
                for (int j = firstRow; j <= lastRow; j++)
                {
                	if (game.mapTiles[j][i] % 50 >= 7) {
                		continue;
                	}
                	if (game.mapTiles[j][i] % 50 > 1) {
                		g.setClip(this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY, TILE_SIZE, TILE_SIZE);
                		g.drawImage(this.bgImages[0], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX - (game.mapTiles[j][i] % 50 - 2) * TILE_SIZE, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }
        	g.setClip(this.screenWidth - this.mapWidth, this.screenHeight - this.mapHeight, this.mapWidth, this.mapHeight);
        	if (variant == 0) {
        		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + 32 + offsetX, this.screenHeight - this.mapHeight + 96 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + 256 + offsetX, this.screenHeight - this.mapHeight + 128 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + 112 + offsetX, this.screenHeight - this.mapHeight + 192 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 64 + offsetX, this.screenHeight - this.mapHeight + 32 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 32 + offsetX, this.screenHeight - this.mapHeight + 64 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 160 + offsetX, this.screenHeight - this.mapHeight + 64 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 240 + offsetX, this.screenHeight - this.mapHeight + 32 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 272 + offsetX, this.screenHeight - this.mapHeight + 64 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 0 + offsetX, this.screenHeight - this.mapHeight + 176 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 80 + offsetX, this.screenHeight - this.mapHeight + 192 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 192 + offsetX, this.screenHeight - this.mapHeight + 176 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 288 + offsetX, this.screenHeight - this.mapHeight + 160 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 320 + offsetX, this.screenHeight - this.mapHeight + 160 + offsetY,
        				Graphics.TOP | Graphics.LEFT);

        		g.drawImage(this.bgImages[3], this.screenWidth - this.mapWidth + 32 + offsetX, this.screenHeight - this.mapHeight + 192 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[3], this.screenWidth - this.mapWidth + 256 + offsetX, this.screenHeight - this.mapHeight + 160 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[3], this.screenWidth - this.mapWidth + 288 + offsetX, this.screenHeight - this.mapHeight + 192 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[3], this.screenWidth - this.mapWidth + 320 + offsetX, this.screenHeight - this.mapHeight + 192 + offsetY,
        				Graphics.TOP | Graphics.LEFT);

        		g.drawImage(this.bgImages[4], this.screenWidth - this.mapWidth + 272 + offsetX, this.screenHeight - this.mapHeight - 48 + offsetY,
        					Graphics.TOP | Graphics.LEFT);
        	} else if (variant == 1) {
        		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth - 32 + offsetX, this.screenHeight - this.mapHeight + 96 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + 160 + offsetX, this.screenHeight - this.mapHeight + 128 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + 304 + offsetX, this.screenHeight - this.mapHeight + 176 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 64 + offsetX, this.screenHeight - this.mapHeight + 32 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 32 + offsetX, this.screenHeight - this.mapHeight + 64 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 96 + offsetX, this.screenHeight - this.mapHeight + 64 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 208 + offsetX, this.screenHeight - this.mapHeight + 32 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 272 + offsetX, this.screenHeight - this.mapHeight + 64 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 0 + offsetX, this.screenHeight - this.mapHeight + 176 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 80 + offsetX, this.screenHeight - this.mapHeight + 192 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 192 + offsetX, this.screenHeight - this.mapHeight + 176 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 240 + offsetX, this.screenHeight - this.mapHeight + 176 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 272 + offsetX, this.screenHeight - this.mapHeight + 176 + offsetY,
        				Graphics.TOP | Graphics.LEFT);

        		g.drawImage(this.bgImages[3], this.screenWidth - this.mapWidth + 32 + offsetX, this.screenHeight - this.mapHeight + 160 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[3], this.screenWidth - this.mapWidth + 32 + offsetX, this.screenHeight - this.mapHeight + 192 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[3], this.screenWidth - this.mapWidth + 112 + offsetX, this.screenHeight - this.mapHeight + 192 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[3], this.screenWidth - this.mapWidth + 304 + offsetX, this.screenHeight - this.mapHeight + 144 + offsetY,
        				Graphics.TOP | Graphics.LEFT);

        		g.drawImage(this.bgImages[4], this.screenWidth - this.mapWidth + 304 + offsetX, this.screenHeight - this.mapHeight - 48 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        	} else if (variant == 2) {
        		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + 0 + offsetX, this.screenHeight - this.mapHeight + 128 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + 144 + offsetX, this.screenHeight - this.mapHeight + 96 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + 320 + offsetX, this.screenHeight - this.mapHeight + 112 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 30 + offsetX, this.screenHeight - this.mapHeight + 0 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 96 + offsetX, this.screenHeight - this.mapHeight + 64 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 208 + offsetX, this.screenHeight - this.mapHeight + 48 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 256 + offsetX, this.screenHeight - this.mapHeight + 64 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 288 + offsetX, this.screenHeight - this.mapHeight + 80 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 320 + offsetX, this.screenHeight - this.mapHeight + 64 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 96 + offsetX, this.screenHeight - this.mapHeight + 176 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 128 + offsetX, this.screenHeight - this.mapHeight + 160 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 240 + offsetX, this.screenHeight - this.mapHeight + 176 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + 272 + offsetX, this.screenHeight - this.mapHeight + 176 + offsetY,
        				Graphics.TOP | Graphics.LEFT);

        		g.drawImage(this.bgImages[3], this.screenWidth - this.mapWidth + 0 + offsetX, this.screenHeight - this.mapHeight + 176 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[3], this.screenWidth - this.mapWidth + 32 + offsetX, this.screenHeight - this.mapHeight + 192 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[3], this.screenWidth - this.mapWidth + 128 + offsetX, this.screenHeight - this.mapHeight + 192 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[3], this.screenWidth - this.mapWidth + 208 + offsetX, this.screenHeight - this.mapHeight + 176 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        		g.drawImage(this.bgImages[3], this.screenWidth - this.mapWidth + 320 + offsetX, this.screenHeight - this.mapHeight + 176 + offsetY,
        				Graphics.TOP | Graphics.LEFT);
        	}
        }
    }

    private void drawScrollingText(Graphics graphics) {
        if (storyImages != null) {
            graphics.drawImage(storyImages[0], 0, 0, 20);
            // frameCounter counts up while the dialogue image scrolls. Once it passes
            // game.screenHeight + 100, the image is pinned at y = -100 and the prompt stays on
            // screen. Before that, the image is drawn centred at game.screenHeight - frameCounter, so
            // it moves upward as frameCounter grows; the prompt appears once frameCounter exceeds
            // game.screenHeight + 8.
            if (frameCounter > game.screenHeight + 100) {
                graphics.drawImage(storyImages[1], 0, -100, 20);
                graphics.setColor(0, 0, 0);
                graphics.drawString("\u6309\u4e2d\u95f4\u786e\u5b9a\u952e\u7ee7\u7eed", screenWidth / 2, canvasHeight - 4, 33);
            } else {
                graphics.drawImage(storyImages[1], this.getWidth() / 2, game.screenHeight - frameCounter, 3);
                if (frameCounter > game.screenHeight + 8) {
                    graphics.setColor(0, 0, 0);
                    graphics.drawString("\u6309\u4e2d\u95f4\u786e\u5b9a\u952e\u7ee7\u7eed", screenWidth / 2, canvasHeight - 4, 33);
                }
            }
        } else {
            // storyImages is null while loading, so a black screen with the loading text is drawn
            // instead. Anchor 17 is HCENTER | TOP.
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, game.screenWidth, canvasHeight);
            graphics.setColor(255, 255, 255);
            graphics.drawString("\u8f7d\u5165\u4e2d.....", game.screenWidth / 2, game.screenHeight / 2, 17);
        }

    }

    private void drawHud(Graphics graphics) {
        graphics.drawImage(bloodImage, 22, 1, 20);
        graphics.setColor(248, 0, 0);
        // health / 4 gives the bar width in pixels; for example, a health of 200 draws a 50-pixel
        // bar. power / 2 is used the same way for the blue bar below it.
        graphics.fillRect(24, 3, player.health / 4, 2);
        graphics.setColor(58, 186, 254);
        graphics.fillRect(24, 8, player.power / 2, 2);
        graphics.drawImage(faceImages[0], 0, 0, 20);
        graphics.setColor(0, 0, 0);
        graphics.drawString(score + "", screenWidth - 16, 3, 24);
        graphics.drawImage(killImage, screenWidth, 0, 24);
        // A phase above 4 fills the face slot with a red square, 1..4 draws the second face over
        // the first, and 0 leaves only the first face visible.
        if (player.phase > 4) {
            graphics.setColor(248, 0, 0);
            graphics.fillRect(0, 0, 21, 21);
        } else if (player.phase > 0) {
            graphics.drawImage(faceImages[1], 0, 0, 20);
        }

        if (variant == 2) {
            // boss health bar, only while the boss is on screen
            if (boss.health > 0 && boss.posX + offsetX >= -24 && boss.posX + offsetX <= game.screenWidth && boss.posY + offsetY >= -26 && boss.posY + offsetY <= game.screenHeight) {
                // The outline width grows with the stage: 50 for stages 0, 1 and 4, 62 for stages
                // 2 and 3, 75 otherwise. The fill is health / 4 wide, so it is not clipped to
                // the outline.
                if (stageIndex <= 1 || stageIndex == 4) {
                    graphics.setColor(248, 0, 0);
                    graphics.fillRoundRect(screenWidth - 50, game.screenHeight - 6, boss.health / 4, 4, 2, 2);
                    graphics.setColor(0, 0, 0);
                    graphics.drawRoundRect(screenWidth - 50, game.screenHeight - 6, 50, 4, 2, 2);
                } else if (stageIndex == 2 || stageIndex == 3) {
                    graphics.setColor(248, 0, 0);
                    graphics.fillRoundRect(screenWidth - 62, game.screenHeight - 6, boss.health / 4, 4, 2, 2);
                    graphics.setColor(0, 0, 0);
                    graphics.drawRoundRect(screenWidth - 62, game.screenHeight - 6, 62, 4, 2, 2);
                } else {
                    graphics.setColor(248, 0, 0);
                    graphics.fillRoundRect(screenWidth - 75, game.screenHeight - 6, boss.health / 4, 4, 2, 2);
                    graphics.setColor(0, 0, 0);
                    graphics.drawRoundRect(screenWidth - 75, game.screenHeight - 6, 75, 4, 2, 2);
                }
            }

        } else {
            // When variant is not 2 and kills reach exitKills, the battle icon is drawn at the
            // right edge. It alternates between x offsets of 20 and 24 every 4 frames, for an
            // 8-frame cycle.
            if (player.kills >= exitKills) {
                if (animFrame % 8 < 4) {
                    graphics.drawImage(battleImage, screenWidth - 20, mapHeight / 2 + 32 + (screenHeight - mapHeight) + offsetY, 20);
                } else {
                    graphics.drawImage(battleImage, screenWidth - 24, mapHeight / 2 + 32 + (screenHeight - mapHeight) + offsetY, 20);
                }
            }

        }
    }

    private void runDialogue(Graphics graphics) {
        // For variant 2 from stage 3 onward, the player's flags are cleared and action is
        // forced to 6 on every dialogue frame, so the player stays frozen during these scenes.
        if (variant == 2 && stageIndex >= 3) {
            player.clearFlags();
            player.action = 6;
        }

        switch(stageIndex) {
        case 0:
            if (variant == 0) {
                switch(dialogIndex) {
                case 0:
                    dialogText = "\u8700\u6c49\u53db\u5c06\u848b\u8212\u6b63\u5e26\u5175\u8fdb\u653b\u9633\u5b89\u53e3\u3002";
                    drawDialog(graphics, 1);
                    break;
                case 1:
                    dialogText = "\u554a\uff01\u3002\u3002\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 2:
                    dialogText = "\u9633\u5b89\u53e3\u5b88\u5c06\u5085\u4fed\u6b63\u987d\u5f3a\u9632\u5b88\uff0c\u6050\u6015\u4e5f\u652f\u6301\u4e0d\u4e86\u591a\u4e45\u4e86\uff01";
                    drawDialog(graphics, 1);
                    break;
                case 3:
                    dialogText = "\u8fd9\u5982\u4f55\u662f\u597d\uff01";
                    drawDialog(graphics, 0);
                    break;
                case 4:
                    dialogText = "\u597d\uff01\u6211\u4ee4\u4f60\u4e3a\u9547\u5317\u5c06\u519b\uff0c\u914d\u5408\u5085\u4fed\u5171\u540c\u5b88\u536b\u9633\u5b89\u53e3\u3002";
                    drawDialog(graphics, 1);
                    break;
                case 5:
                    dialogText = "\u9075\u547d\u3002\u3002\u3002\u3002";
                    drawDialog(graphics, 0);
                    dialogueEnded = true;
                }
            } else if (variant == 2) {
                switch(dialogIndex) {
                case 0:
                    dialogText = "\u4f60\u8fd9\u4e2a\u53db\u5f92\uff01";
                    drawDialog(graphics, 0);
                    break;
                case 1:
                    dialogText = "\u8700\u6c49\u5927\u52bf\u5df2\u53bb\uff0c\u6211\u5f53\u7136\u8981\u5bfb\u6c42\u51fa\u8def\u3002";
                    drawDialog(graphics, 2);
                    break;
                case 2:
                    dialogText = "\u5478\uff0c\u4f60\u8fd9\u4e2a\u5899\u5934\u8349\uff01";
                    drawDialog(graphics, 0);
                    break;
                case 3:
                    dialogText = "\u6211\u5df2\u5c06\u5085\u4fed\u65a9\u4e8e\u9a6c\u4e0b\uff0c\u8bc6\u65f6\u52a1\u7684\u5c31\u65e9\u70b9\u6295\u964d\u5427\u3002";
                    drawDialog(graphics, 2);
                    break;
                case 4:
                    dialogText = "\u4ec0\u4e48\u3002\u3002\u3002\u53d7\u6b7b\u5427\u3002";
                    drawDialog(graphics, 0);
                    dialogueEnded = true;
                }
            }
            break;
        case 1:
            if (variant == 0) {
                switch(dialogIndex) {
                case 0:
                    dialogText = "\u5c06\u519b\uff0c\u654c\u519b\u5927\u4e3e\u8fdb\u653b\uff0c\u6765\u52bf\u51f6\u731b\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 1:
                    dialogText = "\u654c\u519b\u73b0\u5728\u4f4d\u7f6e\uff1f";
                    drawDialog(graphics, 1);
                    break;
                case 2:
                    dialogText = "\u6b63\u653b\u6253\u5251\u9601\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 3:
                    dialogText = "\u4e00\u5b9a\u8981\u5b88\u4f4f\u5251\u9601\u3002";
                    drawDialog(graphics, 1);
                    break;
                case 4:
                    dialogText = "\u662f\uff01\uff01\uff01";
                    drawDialog(graphics, 0);
                    break;
                case 5:
                    dialogText = "\u6b64\u6b21\u654c\u519b\u4f17\u591a\uff0c\u6211\u5c31\u4e0e\u4f60\u5171\u540c\u8fce\u51fb\u654c\u519b\uff0c\u9632\u5b88\u5251\u9601\u3002";
                    drawDialog(graphics, 1);
                    break;
                case 6:
                    dialogText = "\u53ef\u662f\u3002\u3002\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 7:
                    dialogText = "\u4e0d\u8981\u518d\u8bf4\u4e86\uff0c\u654c\u519b\u5df2\u7ecf\u6765\u4e86\uff01";
                    drawDialog(graphics, 1);
                    dialogueEnded = true;
                }
            }
            break;
        case 2:
            if (variant == 0) {
                switch(dialogIndex) {
                case 0:
                    dialogText = "\u5475\u5475\uff0c\u5c0f\u59d1\u5a18\uff0c\u548c\u6211\u73a9\u73a9\u3002";
                    drawDialog(graphics, 9);
                    break;
                case 1:
                    dialogText = "\u522b\uff0c\u522b\u8fc7\u6765\u3002";
                    drawDialog(graphics, 10);
                    break;
                case 2:
                    dialogText = "\u4f4f\u624b\uff01\u4f60\u4eec\u8fd9\u7fa4\u4eba\u6e23\uff01";
                    drawDialog(graphics, 0);
                    break;
                case 3:
                    dialogText = "\u6ca1\u60f3\u5230\u8fd9\u91cc\u8fd8\u6709\u8700\u6c49\u7684\u6f0f\u7f51\u4e4b\u9c7c\u3002";
                    drawDialog(graphics, 9);
                    break;
                case 4:
                    dialogText = "\u59d1\u5a18\uff0c\u4f60\u5feb\u8d70\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 5:
                    dialogText = "\u8c22\u8c22\u5c06\u519b\uff01\uff01";
                    drawDialog(graphics, 10);
                    dialogueEnded = true;
                }
            } else if (variant == 2) {
                switch(dialogIndex) {
                case 0:
                    dialogText = "\u554a\u3002\u3002\u3002";
                    drawDialog(graphics, 10);
                    break;
                case 1:
                    dialogText = "\u53ef\u6076\uff0c\u4f60\u4eec\u7adf\u7136\u8fde\u4e2a\u5f31\u5973\u5b50\u90fd\u6740\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 2:
                    dialogText = "\u54c8\u54c8\u3002\u3002\u3002";
                    drawDialog(graphics, 4);
                    break;
                case 3:
                    dialogText = "\u5c06\u519b\uff0c\u4f60\u4e0d\u8981\u7ba1\u6211\uff01\u4f60\u5feb\u8d70\u5427\uff01";
                    drawDialog(graphics, 10);
                    break;
                case 4:
                    dialogText = "\u6211\u4e0d\u4f1a\u4e22\u4e0b\u4f60\u7684\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 5:
                    dialogText = "\u80fd\u9047\u89c1\u4f60\u8fd9\u6837\u7684\u597d\u4eba\uff0c\u6211\u6b7b\u4e5f\u7791\u76ee\u4e86\u3002";
                    drawDialog(graphics, 10);
                    break;
                case 6:
                    dialogText = "\u6211\u4e00\u5b9a\u4e0d\u4f1a\u8ba9\u4ed6\u4eec\u4f24\u5bb3\u4f60\u7684\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 7:
                    dialogText = "\u3002\u3002\u3002\u3002\u3002\u3002";
                    drawDialog(graphics, 10);
                    break;
                case 8:
                    dialogText = "\u5c11\u5973\u6b7b\u4e86";
                    drawDialog(graphics, 16);
                    break;
                case 9:
                    dialogText = "\u59d1\u3002\u3002\u3002\u5a18\u3002\u3002\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 10:
                    dialogText = "\u6df7\u5e10\uff01\u62ff\u547d\u6765\uff01";
                    drawDialog(graphics, 0);
                    break;
                case 11:
                    dialogText = "\u6b7b\u4e5f\u662f\u4f60\u7684\u4e0b\u573a\u3002";
                    drawDialog(graphics, 4);
                    dialogueEnded = true;
                }
            }
            break;
        case 3:
            if (variant == 0) {
                switch(dialogIndex) {
                case 0:
                    dialogText = "\u5218\u7985\uff0c\u6211\u519b\u5df2\u653b\u5165\u7687\u5bab\uff0c\u6211\u770b\u4f60\u5f80\u54ea\u91cc\u9003\uff1f";
                    drawDialog(graphics, 3);
                    break;
                case 1:
                    dialogText = "\u62a4\u9a7e\uff01\u62a4\u9a7e\uff01";
                    drawDialog(graphics, 8);
                    break;
                case 2:
                    dialogText = "\u965b\u4e0b\uff0c\u4f60\u5148\u64a4\u9000\uff0c\u8fd9\u91cc\u6709\u6211\u5462\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 3:
                    dialogText = "\u597d\uff01";
                    drawDialog(graphics, 8);
                    break;
                case 4:
                    dialogText = "\u54c8\u54c8\uff0c\u4f60\u4e00\u4e2a\u4eba\u80fd\u591f\u62b5\u6321\u6211\u4eec\u8fd9\u4e48\u591a\u4eba\u4e48\uff1f";
                    drawDialog(graphics, 3);
                    break;
                case 5:
                    dialogText = "\u8bd5\u8bd5\u5c31\u77e5\u9053\u4e86\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 6:
                    dialogText = "\u597d\u3002\u8c01\u5148\u62ff\u4e0b\u5173\u5174\u7684\u4eba\u5934\uff0c\u6211\u8d4f\u91d1\u4e07\u4e24\u3002";
                    drawDialog(graphics, 3);
                    dialogueEnded = true;
                }
            } else if (variant == 2) {
                switch(dialogIndex) {
                case 0:
                    dialogText = "\u5173\u5174\uff0c\u5218\u7985\u5728\u6211\u4eec\u624b\u4e0a\u3002";
                    drawDialog(graphics, 9);
                    break;
                case 1:
                    dialogText = "\u554a\u3002\u3002\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 2:
                    dialogText = "\u653e\u4e0b\u4f60\u4eec\u624b\u4e0a\u7684\u6b66\u5668\uff0c\u4e0d\u7136\u6211\u6740\u4e86\u4ed6\u3002";
                    drawDialog(graphics, 9);
                    break;
                case 3:
                    dialogText = "\u5feb\uff0c\u5feb\u653e\u4e0b\u6b66\u5668\u3002";
                    drawDialog(graphics, 8);
                    break;
                case 4:
                    dialogText = "\u3002\u3002\u3002\u3002\u3002\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 5:
                    dialogText = "\u8ba9\u4f60\u7684\u4eba\u90fd\u6295\u964d\u4e8e\u9b4f\u56fd\u3002";
                    drawDialog(graphics, 9);
                    break;
                case 6:
                    dialogText = "\u597d\uff0c\u6211\u4eec\u6295\u964d\u3002";
                    drawDialog(graphics, 8);
                    break;
                case 7:
                    dialogText = "\u965b\u4e0b\uff01\uff01\uff01\uff01";
                    drawDialog(graphics, 0);
                    break;
                case 8:
                    dialogText = "\u54c8\u54c8\u3002\u3002\u3002\u4efb\u51ed\u4f60\u6709\u4e00\u8eab\u597d\u529f\u592b\uff0c\u53c8\u6709\u4ec0\u4e48\u7528\u5462\uff1f";
                    drawDialog(graphics, 9);
                    break;
                case 9:
                    dialogText = "\u8700\u56fd\u706d\u4ea1";
                    drawDialog(graphics, 16);
                    dialogueEnded = true;
                }
            }
            break;
        case 4:
            if (variant == 0) {
                switch(dialogIndex) {
                case 0:
                    dialogText = "\u5927\u4eba\uff0c\u60a8\u627e\u6211\u6709\u4f55\u5429\u5490\uff1f";
                    drawDialog(graphics, 0);
                    break;
                case 1:
                    dialogText = "\u4f60\u8fc7\u6765\u6ca1\u6709\u88ab\u4eba\u53d1\u73b0\u5427\uff01";
                    drawDialog(graphics, 1);
                    break;
                case 2:
                    dialogText = "\u5927\u4eba\u8bf7\u653e\u5fc3\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 3:
                    dialogText = "\u6211\u662f\u5047\u88c5\u6295\u964d\uff0c\u4e3a\u7684\u662f\u7b49\u5f85\u590d\u56fd\u7684\u673a\u4f1a\u3002";
                    drawDialog(graphics, 1);
                    break;
                case 4:
                    dialogText = "\u771f\u7684\uff1f\u592a\u597d\u4e86\uff01";
                    drawDialog(graphics, 0);
                    break;
                case 5:
                    dialogText = "\u73b0\u5728\u673a\u4f1a\u6765\u4e86\uff0c\u6211\u5df2\u7528\u8ba1\u8ba9\u8bf8\u845b\u7eea\u4e0e\u53f8\u9a6c\u662d\u53cd\u76ee\u6210\u4ec7\uff0c\u4f60\u5feb\u8d81\u673a\u6740\u8bf8\u845b\u7eea\u3002";
                    drawDialog(graphics, 1);
                    break;
                case 6:
                    dialogText = "\u9075\u547d\uff01";
                    drawDialog(graphics, 0);
                    dialogueEnded = true;
                }
            } else if (variant == 2) {
                switch(dialogIndex) {
                case 0:
                    dialogText = "\u4e0d\u597d\uff0c\u6211\u4eec\u5df2\u88ab\u4eba\u53d1\u73b0\u4e86\uff0c\u4f60\u4e0d\u8981\u7ba1\u6211\uff01\u5feb\u4fdd\u62a4\u592a\u5b50\u8d70\uff01";
                    drawDialog(graphics, 1);
                    break;
                case 1:
                    dialogText = "\u4e0d\u884c\uff0c\u6211\u8981\u4fdd\u62a4\u5927\u4eba\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 2:
                    dialogText = "\u5feb\u8d70\uff0c\u8fd9\u662f\u547d\u4ee4\u3002";
                    drawDialog(graphics, 1);
                    break;
                case 3:
                    dialogText = "\u3002\u3002\u3002\u3002\u3002\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 4:
                    dialogText = "\u8fd8\u4e0d\u5feb\u8d70\uff01";
                    drawDialog(graphics, 1);
                    break;
                case 5:
                    dialogText = "\u662f\uff01\u5927\u3002\u3002\u3002\u4eba\u3002\u3002\u3002\u592a\u5b50\uff0c\u6211\u4eec\u8d70\u5427\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 6:
                    dialogText = "\u59dc\u7ef4\u88ab\u6740";
                    drawDialog(graphics, 16);
                    dialogueEnded = true;
                }
            }
            break;
        case 5:
            if (variant == 0) {
                switch(dialogIndex) {
                case 0:
                    dialogText = "\u5173\u5174\uff0c\u770b\u4f60\u5f80\u54ea\u91cc\u9003\uff1f";
                    drawDialog(graphics, 7);
                    break;
                case 1:
                    dialogText = "\u592a\u5b50\uff0c\u5feb\u8dd1\uff01";
                    drawDialog(graphics, 0);
                    break;
                case 2:
                    dialogText = "\u4f60\u8ddf\u7740\u4ed6\uff0c\u8fd8\u4e0d\u5982\u6295\u9760\u6211\uff01";
                    drawDialog(graphics, 7);
                    break;
                case 3:
                    dialogText = "\u5fe0\u81e3\u4e0d\u4f8d\u4e8c\u4e3b\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 4:
                    dialogText = "\u597d\uff0c\u5982\u679c\u4f60\u80af\u4ea4\u51fa\u592a\u5b50\uff0c\u6211\u53ef\u4ee5\u7ed9\u4f60\u7559\u4e00\u4e2a\u5168\u5c38\u3002";
                    drawDialog(graphics, 7);
                    break;
                case 5:
                    dialogText = "\u6211\u6b7b\u4e5f\u4e0d\u4f1a\u8ba9\u4f60\u4eec\u5f97\u901e\u7684\u3002";
                    drawDialog(graphics, 0);
                    break;
                case 6:
                    dialogText = "\u5509\uff0c\u53ef\u60dc\u4e86\u4e00\u4e2a\u4eba\u624d\u3002";
                    drawDialog(graphics, 7);
                    dialogueEnded = true;
                    break;
                default:
                    return;
                }
            }
        }

    }

    private void drawSprites(Graphics graphics) {
        // refresh positions and heights: 0 = player, 1..10 = enemies, 11 = boss
        for (int i = 0; i < drawQueue.length; i++) {
            if (drawQueue[i][0] == 0) {
                drawQueue[i][1] = player.posX;
                drawQueue[i][2] = player.posY;
            } else if (drawQueue[i][0] >= 1 && drawQueue[i][0] <= 10) {
                drawQueue[i][1] = enemies[drawQueue[i][0] - 1].posX;
                drawQueue[i][2] = enemies[drawQueue[i][0] - 1].posY;
            } else if (drawQueue[i][0] != 11) {
                continue;
            } else {
                drawQueue[i][1] = boss.posX;
                drawQueue[i][2] = boss.posY;
                if (stageIndex == 0) {
                    drawQueue[i][3] = 24;
                    continue;
                }

                if (stageIndex == 1) {
                    drawQueue[i][3] = 24;
                    continue;
                }

                if (stageIndex == 2) {
                    drawQueue[i][3] = 26;
                    continue;
                }

                if (stageIndex == 3) {
                    drawQueue[i][3] = 26;
                    continue;
                }

                if (stageIndex == 4) {
                    drawQueue[i][3] = 24;
                    continue;
                }

                if (stageIndex != 5) {
                    continue;
                }
            }

            drawQueue[i][3] = 24;
        }

        updateDrawOrder();

        for (int i = 0; i < drawQueue.length; i++) {
            if (drawQueue[i][0] == 0) {
                drawPlayer(graphics);
            } else if (drawQueue[i][0] >= 1 && drawQueue[i][0] <= 10) {
                drawEnemy(graphics, drawQueue[i][0] - 1);
            } else if (drawQueue[i][0] == 11) {
                drawBoss(graphics);
            } else {
                drawProp(graphics, drawQueue[i][0], drawQueue[i][1], drawQueue[i][2]);
            }
        }

    }

    private void updateDrawOrder() {
        // bubble sort by foot line so that lower sprites are drawn on top
        for (int pass = 1; pass < drawQueue.length; pass++) {
            for (int j = 0; j < drawQueue.length - pass; j++) {
                if (drawQueue[j][2] + (drawQueue[j][3] - 16) > drawQueue[j + 1][2] + (drawQueue[j + 1][3] - 16)) {
                    int tmpKind = drawQueue[j][0];
                    int tmpX = drawQueue[j][1];
                    int tmpY = drawQueue[j][2];
                    int tmpHeight = drawQueue[j][3];
                    drawQueue[j][0] = drawQueue[j + 1][0];
                    drawQueue[j][1] = drawQueue[j + 1][1];
                    drawQueue[j][2] = drawQueue[j + 1][2];
                    drawQueue[j][3] = drawQueue[j + 1][3];
                    drawQueue[j + 1][0] = tmpKind;
                    drawQueue[j + 1][1] = tmpX;
                    drawQueue[j + 1][2] = tmpY;
                    drawQueue[j + 1][3] = tmpHeight;
                }
            }
        }
    }

    // 尝试移动角色：目标格子可通行时按 step 向上移动
    private boolean moveUp(Entity actor, int dx, int dy, int step) {
        if ((actor.posY + dy) % 16 == 0) {
            if ((actor.posY + dy + (mapHeight - screenHeight)) / 16 >= 1) {
                if ((actor.posX + dx + (mapWidth - screenWidth)) % 16 == 0) {
                    if (game.mapTiles[(actor.posY + dy + (mapHeight - screenHeight)) / 16 - 1][(actor.posX + dx + (mapWidth - screenWidth)) / 16] <= maxPassableTile) {
                        actor.posY -= step;
                        return true;
                    }
                    return false;
                }
                if (game.mapTiles[(actor.posY + dy + (mapHeight - screenHeight)) / 16 - 1][(actor.posX + dx + (mapWidth - screenWidth)) / 16] <= maxPassableTile
                        && game.mapTiles[(actor.posY + dy + (mapHeight - screenHeight)) / 16 - 1][(actor.posX + dx + (mapWidth - screenWidth)) / 16 + 1] <= maxPassableTile) {
                    actor.posY -= step;
                    return true;
                }
                return false;
            }
            return false;
        }
        actor.posY -= step;
        return true;
    }
}
