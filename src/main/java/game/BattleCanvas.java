package game;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// BattleCanvas 负责战斗场景的绘制
public final class BattleCanvas extends FullCanvas
{

	private int screenWidth;
	private int screenHeight;
	private threekingdom game;
	private int mapWidth;
	private int mapHeight;
	private int hudY;
	private Player2 player;
	private int maxPassableTile;
	private Enemy[] enemies;
	private int activeEnemies;
	private int killGoal;
	private Boss boss;
	private Font font;
	private Image[] enemyImages = new Image[5];
	private Image[] bossFrames;
	private Image effectImages[] = new Image[7];
	private Image shadowImage;
	private Image[] arrowImages = new Image[2];
	
	private Image badgeImage;
	private int charIndex;
	private int charsPerLine;
	private String dialogText;
	
	public int stageIndex;
	public int variant;
	private int cooldown;
	public short state;
	private int idleCount;
	private int animFrame;
	private Image backgroundImage;
        private Image battleImage;
	private Image[] bgImages;
	private Image bannerImage;
	private Image statusBadgeImage;
	
	private Image[] boxImages = new Image[3];

	private Image[] dialogImages = null;
	private Image[] frameImages = null;
	private int dialogIndex;
	private Image flagImage = null;
	private Image failImage = null;
	private int offsetX;
	private int offsetY;
	public int score;                               // 计分
	private int[][] drawQueue = null;
	private int screenHeight2=320;
	private int[][] chests;                // 宝箱 { x, y, 计时, 图片序号 }
	private Image[] bannerImages = new Image[5];
	private boolean dialogueEnded ;
	private boolean ready=true;
	private int[][] effectCells;
	private int[][] cellFlags = new int[10][4];
	
	public BattleCanvas(threekingdom game)
	{
		// The monospace font keeps per-character widths equal, which the fixed charsPerLine layout
		// relies on.
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.game = game;
		screenWidth = 240;
		screenHeight = 208;
		mapWidth = 352;
		mapHeight = 208;
		animFrame = 0;
		cooldown = 0;
		idleCount = 0;
		charIndex = 0;
        charsPerLine = 10;  
        dialogIndex = 0;
        dialogueEnded = false;
        stageIndex = 0;
        variant = 0;
		player = new Player2(game);
		
		// All ten enemy slots are created up front. activeEnemies decides how many are in play.
		enemies = new Enemy[10];
		for (int i = 0; i < 10; i++) {
			enemies[i] = new Enemy(game);
		}
		boss = new Boss(game);
	}
	/**
	 * Tries to move the actor one step vertically. Collision is only tested when the target Y
	 * lands exactly on a 16-pixel tile row. Between rows the step is always allowed. On success
	 * posY changes by dir, not dy, so dy only selects which row is probed.
	 */
	private boolean tryStep(Actor actor, int dx, int dy, int dir) {
		int canStep = 0;

		// 只有对齐到图块行时才需要做碰撞检测
		if ((actor.posY + dy + 16) % 16 == 0) {
			// Screen coordinates become map coordinates by adding the map/screen size difference.
			// Vertically that is 208-208 = 0. Horizontally it is 352-240 = 112. A row past
			// mapHeight/16 - 1 = 12 counts as outside the map and blocks the step.
			if ((actor.posY + dy + 16 + mapHeight - screenHeight) / 16 > mapHeight / 16 - 1) {
				canStep = 0;//出界了
			} else {
				// With posX=16 and dx=0 the map X is 16+112 = 128. That is a multiple of 16, so
				// the actor sits on exactly one column (8).
				if ((actor.posX + dx + mapWidth - screenWidth) % 16 == 0) { //横向对齐图块，只检测一个图块
					// A tile is walkable when its id is at most maxPassableTile. Higher ids block.
					if (game.mapTiles[(actor.posY + dy + 16 + mapHeight - screenHeight) / 16][(actor.posX + dx + mapWidth - screenWidth) / 16] <= maxPassableTile) {
						canStep = 1;
					} else {
						canStep = 0;
					}
				} else {//横向跨两个图块，两个都要检测
					// When the actor straddles two columns, both tiles must be walkable. col+1
					// must stay inside the row, so the actor must not straddle the map's right
					// edge.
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
			actor.posY += dir;
			return true;
		}

		return false;
	}
	/**
	 * Draws the boss for the current stage. Each case matches a different sprite sheet layout.
	 * Every frame is drawn the same way. The clip is set to one cell, and the whole strip is
	 * shifted left by cellIndex * cellWidth so only that cell shows. Anchor value 20 is
	 * Graphics.TOP | Graphics.LEFT.
	 */
	private void paintSprites(Graphics g) {
		// stageIndex selects the per-boss cell sizes and offsets. A value outside 0..5 draws no
		// boss body, but the shield and the clip reset below still run.
		switch (stageIndex) {

			case 0: {
				// 绘制 Boss
				if (boss.actionTimer == 6) {
					// A negative stance falls back to direction for the row. Stances 0-1 use their
					// own row. Stances 2 and up reuse rows 0-1 via stance-2.
					if (boss.stance < 0) {
						// The 13-pixel step per row moves the 42-wide clip so that the
						// 16-pixel-left origin stays centred on the boss for either facing.
						g.setClip(boss.posX - 16 + offsetX + 13 * boss.direction, boss.posY + offsetY, 42, 24);
						g.drawImage(bossFrames[0], boss.posX - 16 + offsetX + 13 * boss.direction - ((boss.direction * 4) + ((animFrame / 2) % 4)) * 42, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					} else if (boss.stance <2) {
						g.setClip(boss.posX - 16 + offsetX + 13 * boss.stance, boss.posY + offsetY, 42, 24);
						g.drawImage(bossFrames[0], boss.posX - 16 + offsetX + 13 * boss.stance - ((boss.stance * 4) + ((animFrame / 2) % 4)) * 42, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					} else {
						g.setClip(boss.posX - 16 + offsetX + 13 * (boss.stance - 2), boss.posY + offsetY, 42, 24);
						g.drawImage(bossFrames[0], boss.posX - 16 + offsetX + 13 * (boss.stance - 2) - ((((boss.stance - 2) * 4)) + ((animFrame / 2) % 4)) * 42, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}
				} else if (boss.actionTimer == 7) {

					// The 72x54 attack sheet holds 5 cells facing direction 0 (cells 0-4) and 5
					// facing direction 1 (cells 5-9). Higher stepTimer selects an earlier cell.
					// Each cell has its own small x/y nudge, so the clip and the draw origin must
					// be changed together.
					if (boss.direction == 0) {
						if (boss.stepTimer >= 8) {
							g.setClip(boss.posX - 24 - 3 + offsetX, boss.posY - 24 - 3 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 - 3 + offsetX, boss.posY - 24 - 3 + offsetY, Graphics.TOP | Graphics.LEFT);
						} else if (boss.stepTimer >= 6) {
							g.setClip(boss.posX - 24 - 4 + offsetX, boss.posY - 24 + 9 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 - 4 - 72 + offsetX, boss.posY - 24 + 9 + offsetY, Graphics.TOP | Graphics.LEFT);
						} else if (boss.stepTimer >= 4) {
							g.setClip(boss.posX - 24 - 1 + offsetX, boss.posY - 24 + 9 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 - 1 - 72 * 2 + offsetX, boss.posY - 24 + 9 + offsetY, Graphics.TOP | Graphics.LEFT);
						} else if (boss.stepTimer >= 2) {
							g.setClip(boss.posX - 24 - 2 + offsetX, boss.posY - 24 - 6 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 - 2 - 72 * 3 + offsetX, boss.posY - 24 - 6 + offsetY, Graphics.TOP | Graphics.LEFT);
						} else {
							g.setClip(boss.posX - 24 - 2 + offsetX, boss.posY - 24 - 6 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 - 2 - 72 * 4 + offsetX, boss.posY - 24 - 6 + offsetY, Graphics.TOP | Graphics.LEFT);
						}
					} else if (boss.direction == 1) {
						if (boss.stepTimer >= 8) {
							g.setClip(boss.posX - 24 + 3 + offsetX, boss.posY - 24 - 3 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 + 3 - 72 * 5 + offsetX, boss.posY - 24 - 3 + offsetY, Graphics.TOP | Graphics.LEFT);
						} else if (boss.stepTimer >= 6) {
							g.setClip(boss.posX - 24 + 4 + offsetX, boss.posY - 24 + 10 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 + 4 - 72 * 6 + offsetX, boss.posY - 24 + 10 + offsetY, Graphics.TOP | Graphics.LEFT);
						} else if (boss.stepTimer >= 4) {
							g.setClip(boss.posX - 24 + 1 + offsetX, boss.posY - 24 + 6 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 + 1 - 72 * 7 + offsetX, boss.posY - 24 + 6 + offsetY, Graphics.TOP | Graphics.LEFT);
						} else if (boss.stepTimer >= 2) {
							g.setClip(boss.posX - 24 + 1 + offsetX, boss.posY - 24 - 4 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 + 1 - 72 * 8 + offsetX, boss.posY - 24 - 4 + offsetY, Graphics.TOP | Graphics.LEFT);
						} else {
							g.setClip(boss.posX - 24 + 1 + offsetX, boss.posY - 24 - 4 + offsetY, 72, 54);
							g.drawImage(bossFrames[1], boss.posX - 24 + 1 - 72 * 9 + offsetX, boss.posY - 24 - 4 + offsetY, Graphics.TOP | Graphics.LEFT);
						}
					}

				} else if (boss.actionTimer == 8) {
					// After a hit, phase above 2 draws the 40-wide recoil cell from bossFrames[2]
					// for the current direction. Otherwise the standing cell 1 + direction*4 of
					// the walk sheet is drawn.
					if (boss.phase > 2) {
						g.setClip(boss.posX + offsetX - 16 * (1 - boss.direction), boss.posY + offsetY, 40, 24);
						g.drawImage(bossFrames[2], boss.posX + offsetX - 16 * (1 - boss.direction) - 40 * boss.direction, boss.posY + offsetY, 20);
					} else {
						g.setClip(boss.posX - 16 + offsetX + 13 * boss.direction, boss.posY + offsetY, 42, 24);
						g.drawImage(bossFrames[0], boss.posX - 16 + offsetX + 13 * boss.direction - (1 + boss.direction * 4) * 42, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}
				} else if (boss.actionTimer == 9){
					// actionTimer 9 uses the recoil cells while phase is above 0. At phase 0 it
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
				if (boss.actionTimer == 6) {
					g.setClip(boss.posX + offsetX, boss.posY + offsetY, 20, 24);

					if (boss.stance < 0) {
						g.drawImage(bossFrames[0], boss.posX + offsetX - ((boss.direction * 4) + ((animFrame / 2) % 4)) * 20, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}
					if (boss.stance < 2) {
						g.drawImage(bossFrames[0], boss.posX + offsetX - ((boss.stance * 4) + ((animFrame / 2) % 4)) * 20, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawImage(bossFrames[0], boss.posX + offsetX - ((((boss.stance - 2) * 4)) + ((animFrame / 2) % 4)) * 20, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}

				} else if (boss.actionTimer == 7) {
					g.setClip(boss.posX - 6 + offsetX, boss.posY-3 + offsetY, 30, 30);
					// The 30x30 attack sheet has 4 cells per direction. The first two cells are
					// timed wind-up poses. The last two alternate every 2 ticks while stepTimer is
					// 10 or less.
					if (boss.stepTimer >= 15) {
						g.drawImage(bossFrames[1], boss.posX - 6 +offsetX - boss.direction * 4 * 30, boss.posY-3 + offsetY, 20);
					} else if (boss.stepTimer > 10) {
						g.drawImage(bossFrames[1], boss.posX - 6 +offsetX - (boss.direction * 4 + 1) * 30, boss.posY-3 + offsetY, 20);
					} else {
						g.drawImage(bossFrames[1], boss.posX - 6 +offsetX - (boss.direction * 4 + 2 + ((animFrame / 2) % 2)) * 30, boss.posY-3 + offsetY, 20);
					}
				} else if (boss.actionTimer == 8) {
					if (boss.phase > 2) {
						g.setClip(boss.posX + offsetX , boss.posY + offsetY + 4, 20, 20);
						g.drawImage(bossFrames[2], boss.posX + offsetX - 20 * boss.direction, boss.posY + offsetY + 4, 20);
					} else {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 20, 24);
						g.drawImage(bossFrames[0], boss.posX + offsetX - (1 + boss.direction * 4) * 20, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}
				} else if (boss.actionTimer == 9){
					if (boss.phase > 0){
						g.setClip(boss.posX + offsetX , boss.posY + offsetY + 4, 20, 20);
						g.drawImage(bossFrames[2], boss.posX + offsetX - 20 * boss.direction, boss.posY + offsetY + 4, 20);
					} else {
						g.setClip(boss.posX + offsetX , boss.posY + offsetY + 6, 26, 20);
						g.drawImage(bossFrames[2], boss.posX + offsetX  - 40, boss.posY + offsetY + 6, 20);
					}
				}
				break;
			}
			case 2: {
				if (boss.actionTimer == 6) {
					g.setClip(boss.posX + offsetX, boss.posY + offsetY, 18, 26);
					if (boss.stance < 2) {
						g.drawImage(bossFrames[0], boss.posX + offsetX - ((boss.stance * 4) + ((animFrame / 2) % 4)) * 18, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawImage(bossFrames[0], boss.posX + offsetX - ((((boss.stance - 2) * 4)) + ((animFrame / 2) % 4)) * 18, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}

				}else if (boss.actionTimer == 7) {
					g.setClip(boss.posX - 17 + offsetX, boss.posY + offsetY, 54, 26);
					// The cell runs 4 - stepTimer%5, so the 5 cells play in reverse as stepTimer
					// counts down and repeat every 5 ticks.
					g.drawImage(bossFrames[1], boss.posX - 17 + offsetX - (4 - (boss.stepTimer % 5)) * 54, boss.posY + offsetY, 20);
				}  else if (boss.actionTimer == 8) {
					if (boss.phase > 2) {
						g.setClip(boss.posX + offsetX - 12 * (1 - boss.direction), boss.posY + offsetY + 3, 36, 21 + 2);
						g.drawImage(bossFrames[2], boss.posX + offsetX - 12 * (1 - boss.direction) - 36 * boss.direction, boss.posY + offsetY + 3, 20);
					} else {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 18, 26);
						g.drawImage(bossFrames[0], boss.posX + offsetX - (1 + boss.direction * 4) * 18, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}
				} else if (boss.actionTimer == 9){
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
				if (boss.actionTimer == 6) {
					// stance%2 picks the facing. Facing 0 moves the 30-wide clip 10 pixels left so
					// the wider sprite lines up with posX.
					g.setClip(boss.posX + offsetX - 10 * (1 - (boss.stance % 2)), boss.posY + offsetY, 30, 26);
					g.drawImage(bossFrames[0], boss.posX + offsetX-10 * (1 - (boss.stance % 2)) - ((boss.stance % 2) * 4 + ((animFrame / 2) % 4)) * 30, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);

				} else if (boss.actionTimer == 7) {
					if (boss.direction == 0) {
						g.setClip(boss.posX + offsetX -28, boss.posY + offsetY - 13, 55, 44);
						// One cell per 4 ticks. At stepTimer 16 the cell is 4 - 4 = 0. Direction 1
						// uses cells 5-9 of the same strip.
						g.drawImage(bossFrames[1], boss.posX + offsetX-28 - (4 - (boss.stepTimer / 4)) * 55, boss.posY + offsetY - 13, 20);
					} else if (boss.direction == 1) {
						g.setClip(boss.posX + offsetX-8, boss.posY + offsetY - 13, 55, 44);
						g.drawImage(bossFrames[1], boss.posX + offsetX - 8 - (4 - (boss.stepTimer / 4) + 5) * 55, boss.posY + offsetY - 13, 20);
					}
				} else if (boss.actionTimer == 8) {
					if (boss.phase > 2) {
						g.setClip(boss.posX + offsetX - 4 * (1 - boss.direction), boss.posY + offsetY + 2, 24, 24);
						g.drawImage(bossFrames[2], boss.posX + offsetX - 4 * (1 - boss.direction) - 24 * boss.direction, boss.posY + offsetY + 2, 20);
					} else {
						g.setClip(boss.posX + offsetX - 10 * (1 - boss.direction), boss.posY + offsetY, 30, 26);
						g.drawImage(bossFrames[0], boss.posX + offsetX-10 * (1 - boss.direction) - (1 + boss.direction * 4) * 30, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}
				} else if (boss.actionTimer == 9){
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
				if (boss.actionTimer == 6) {
					// The stage-4 idle image is drawn unclipped with a fixed offset, so the clip
					// here is whatever the previous draw left.
					g.drawImage(bossFrames[0], boss.posX + offsetX - 3, boss.posY + offsetY + 12, 20);
				} else if (boss.actionTimer == 7) {
					if (boss.stepTimer < 6) {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 24, 24);
						// While stepTimer is below 6 the cell drops 4 pixels per tick. At
						// stepTimer 2 the y offset is (6-2)*4 = 16.
						g.drawImage(bossFrames[1], boss.posX + offsetX - (boss.direction * 2 + 1) * 24, boss.posY + offsetY + (6 - boss.stepTimer) * 4, 20);
					} else if (boss.stepTimer < 10) {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 24, 24);
						g.drawImage(bossFrames[1], boss.posX + offsetX - (boss.direction * 2) * 24, boss.posY + offsetY , 20);
					} else {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 24, 24);
						g.drawImage(bossFrames[1], boss.posX + offsetX - (boss.direction * 2 + 1) * 24, boss.posY + offsetY , 20);

						// The projectile strip has 4 cells per direction, advancing every 5 ticks
						// over stepTimer 11-29. Example: stepTimer 26 gives (26-10)/5 = 3. The
						// projectile is drawn 33 pixels beyond whichever side the boss faces.
						if (boss.stepTimer> 10&&boss.stepTimer < 30) {
							if (boss.direction == 0) {
								g.setClip(boss.posX + offsetX-33, boss.posY + offsetY - 4, 33, 24);
								g.drawImage(bossFrames[2], boss.posX + offsetX - 33 - ((boss.stepTimer - 10) / 5) * 33, boss.posY + offsetY - 4, 20);
							} else if (boss.direction == 1) {
								g.setClip(boss.posX + offsetX + 24, boss.posY + offsetY - 4, 33, 24);
								g.drawImage(bossFrames[2], boss.posX + offsetX + 24 - ((boss.stepTimer - 10) / 5 + 4) * 33, boss.posY + offsetY - 4, 20);
							}
						}

					}
				} else if (boss.actionTimer == 8) {
					if (boss.phase > 2) {
						g.setClip(boss.posX + offsetX + 4, boss.posY + offsetY + 4, 19 , 20);
						g.drawImage(bossFrames[3], boss.posX + offsetX + 4 - 19 * boss.direction, boss.posY + offsetY + 4, 20);
					} else {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 24, 24);
						g.drawImage(bossFrames[1], boss.posX + offsetX - (2 * boss.direction + 1) * 24, boss.posY + offsetY, 20);
					}
				}  else if (boss.actionTimer == 9){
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
				if (boss.actionTimer == 6) {
					if (boss.stance < 0) {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 24, 24);
						g.drawImage(bossFrames[0], boss.posX + offsetX - ((boss.direction * 4) + ((animFrame / 2) % 4)) * 24, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					} else {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 24, 24);
						g.drawImage(bossFrames[0], boss.posX + offsetX - ((((boss.stance % 2) * 4)) + ((animFrame / 2) % 4)) * 24, boss.posY + offsetY, Graphics.TOP | Graphics.LEFT);
					}

				} else if (boss.actionTimer == 7) {
					// The stage-5 spin runs in stages. First a rise of 4 cells, 3 ticks each. Then
					// two mirrored copies appear at spinX ± 50. Then the 69-wide slash cells play,
					// 3 ticks each. Then the copies vanish and the boss re-forms at posX.
					if (boss.stepTimer <= 12) {
						g.setClip(boss.posX + offsetX, boss.posY - 4 + offsetY, 22, 32);
						g.drawImage(bossFrames[2], boss.posX + offsetX - (boss.stepTimer / 3) * 22, boss.posY - 4 + offsetY, 20);
					} else if (boss.stepTimer <= 16) {
						if (boss.stepTimer >= 14) {
							// From stepTimer 14 on, the first slash cell is shown before the
							// copies finish appearing. The right copy uses cells 0-5 and the left
							// copy uses cells 6 and up of the same strip.
							g.setClip(boss.spinX + offsetX - 35 + 50 - 24, boss.spinY + offsetY, 69, 24);
							g.drawImage(bossFrames[1], boss.spinX + offsetX - 35 + 50 - 24, boss.spinY + offsetY, 20);

							g.setClip(boss.spinX + offsetX - 50 - 9, boss.spinY + offsetY, 69, 24);
							g.drawImage(bossFrames[1], boss.spinX + offsetX - 50 - 9 - 6 * 69, boss.spinY + offsetY, 20);
						}
						g.setClip(boss.spinX + offsetX + 50 - 24, boss.spinY + offsetY - 4, 22, 32);
						g.drawImage(bossFrames[2], boss.spinX + offsetX + 50 - 24 - (boss.stepTimer - 12) * 22, boss.spinY + offsetY - 4, 20);

						g.setClip(boss.spinX + offsetX - 50, boss.spinY + offsetY - 4, 22, 32);
						g.drawImage(bossFrames[2], boss.spinX + offsetX - 50 - (boss.stepTimer - 12) * 22, boss.spinY + offsetY - 4, 20);
					} else if (boss.stepTimer < 34) {
						g.setClip(boss.spinX + offsetX - 35 + 50 - 24, boss.spinY + offsetY, 69, 24);
						g.drawImage(bossFrames[1], boss.spinX + offsetX - 35 + 50 - 24 - (boss.stepTimer - 16) / 3 * 69, boss.spinY + offsetY, 20);

						g.setClip(boss.spinX + offsetX - 50 - 9, boss.spinY + offsetY, 69, 24);
						g.drawImage(bossFrames[1], boss.spinX + offsetX - 50 - 9 - (6 + (boss.stepTimer - 16) / 3) * 69, boss.spinY + offsetY, 20);
					} else if (boss.stepTimer < 38) {
						g.setClip(boss.spinX + offsetX + 50 - 24, boss.spinY + offsetY - 4, 22, 32);
						g.drawImage(bossFrames[2], boss.spinX + offsetX + 50 - 24 - (boss.stepTimer - 34) * 22, boss.spinY + offsetY - 4, 20);

						g.setClip(boss.spinX + offsetX - 50 , boss.spinY + offsetY - 4, 22, 32);
						g.drawImage(bossFrames[2], boss.spinX + offsetX - 50 - (boss.stepTimer - 34) * 22, boss.spinY + offsetY - 4, 20);
					} else {
						// The standing body appears again only after stepTimer 41, over the last
						// re-forming cells.
						if(boss.stepTimer>41){
							g.setClip(boss.posX + offsetX, boss.posY + offsetY, 24, 24);
							g.drawImage(bossFrames[0], boss.posX + offsetX - boss.direction * 4 * 24, boss.posY + offsetY, 20);
						}

						g.setClip(boss.posX + offsetX, boss.posY - 4 + offsetY, 22, 32);
						g.drawImage(bossFrames[2], boss.posX + offsetX - ((boss.stepTimer - 38) / 3) * 22, boss.posY - 4 + offsetY, 20);
					}
				}  else if (boss.actionTimer == 8) {
					if (boss.phase > 2) {
						g.setClip(boss.posX + offsetX -4, boss.posY + offsetY+ 3, 29, 21);
						g.drawImage(bossFrames[3], boss.posX + offsetX -4- 29 * boss.direction, boss.posY + offsetY + 3, 20);
					} else {
						g.setClip(boss.posX + offsetX, boss.posY + offsetY, 24, 24);
						g.drawImage(bossFrames[0], boss.posX + offsetX - (1 + boss.direction * 4) * 24, boss.posY + offsetY, 20);
					}
				} else if (boss.actionTimer == 9){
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
		if(boss.actionTimer == 8){
			g.setClip(boss.posX + offsetX + 4, boss.posY + offsetY + 4, 16, 16);
			g.drawImage(shadowImage, boss.posX + offsetX + 4 - 16 * ((7 - boss.phase) / 2), boss.posY + offsetY + 4, 20);
		}
		
		
		// Restores the full-screen clip so later drawing in the same frame is not cut to the last
		// sprite cell.
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

	/**
	 * Draws the chests. Each entry is {x, y, timer, type}. A negative type skips the entry.
	 */
	private void paintMarks(Graphics g) {
		for (int i = 0; i < chests.length; i++) {
			if (chests[i][3] >= 0) {
				// A timer of 0 draws cell 0 of the 11-wide closed-chest strip in boxImages[0],
				// with a 2-pixel inset.
				if (chests[i][2] == 0) {
					g.setClip(chests[i][0] + 2 + offsetX, chests[i][1] + offsetY, 11, 16);
					g.drawImage(boxImages[0], chests[i][0] + 2 + offsetX, chests[i][1] + offsetY, Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0, screenWidth, screenHeight);
				} else if (chests[i][2] > 495) {
					g.setClip(chests[i][0] + 2 + offsetX, chests[i][1] + offsetY, 11, 16);
					g.drawImage(boxImages[0], chests[i][0] + 2 - 11 + offsetX, chests[i][1] + offsetY, Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0, screenWidth, screenHeight);
				} else if (chests[i][2] > 100) {
					// Between 101 and 495 the timer draws the item image boxImages[type + 1]
					// steadily. type must therefore be 0 or 1 for the three-slot array.
					g.drawImage(boxImages[chests[i][3] + 1], chests[i][0] + offsetX, chests[i][1] + offsetY, Graphics.LEFT | Graphics.TOP);
				} else {// 计时不超过 100 时闪烁显示
					// At 100 or below the item is hidden on one frame in every four, so it blinks
					// as the timer runs out.
					if (animFrame % 4 < 3) {
						g.drawImage(boxImages[chests[i][3] + 1], chests[i][0] + offsetX, chests[i][1] + offsetY, Graphics.LEFT | Graphics.TOP);
					}
				}
			}
		}
	}

}
