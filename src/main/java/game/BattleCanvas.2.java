package game;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends FullCanvas {

	private int screenWidth;
	private int screenHeight;

	public short state;

	private int animFrame;

	private int offsetX, offsetY;
	private Unit player;
	private Boss boss;
	private Stage[] enemies;
	public int direction;
	private threekingdom game;

	private Image[] effectImages = new Image[7];// 角色图片
	private Image[] enemyImages = new Image[5];// 敌人图片
	private Image[] boxImages;
	private int[][] chests;
	public int stageIndex, variant;
	private Image[] bgImages; // 背景图片
	private Image failImage, backgroundImage, battleImage;
	private Image hudBar, bannerImage, bloodImage;
	private Image shadowImage;

	private Image flagImage;
	private Image[] bossFrames, dialogImages;
	private Image[] digitImages, arrowImages;

	private int [][]cellFlags;
	private int charIndex;
	private String dialogText;

	private int charsPerLine;
	private int mapWidth, mapHeight;

	private int screenHeight2=320;

	private void drawEffect(Graphics g, int drawId,int screenX,int screenY) {
		// Stage 4 effects are hidden in state 11.
		if(stageIndex==4&&state==11)return;

		if(stageIndex==3){
			// Stage 3 images start at draw id 9, stage 4 at 10 and stage 5 at 8. An id below that
			// base gives a negative index.
			g.drawImage(bgImages[drawId-9], screenX+offsetX, screenY+offsetY,20);
			if(drawId==12||drawId==13) {				
				g.setClip(screenX+offsetX,screenY+offsetY+4-16,16,16);
				// Animated overlay for tiles 12 and 13: the 16x16 clip shows one of three frames,
				// stepping every two animFrame ticks.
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

	private void drawPlayer(Graphics g) {
		if(state==11)return;
		// The sprite sheets are drawn through a clip window. Shifting the image left by frame *
		// frameWidth picks the frame, and facing 0 or 1 picks the half of the sheet.
		if (player.action == 6) {
			if (player.isStun == false && player.isHurt == false && player.isAttack == false && player.isDefend == false) {
				if (player.facing == 0) {
					g.setClip(player.x + (offsetX - 18), player.y + offsetY, 42, 24);
					g.drawImage(effectImages[0], player.x + (offsetX - 18) - 14 * 24, player.y + offsetY, 20);
				} else if (player.facing == 1) {
					g.setClip(player.x + (offsetX - 5), player.y + offsetY, 42, 24);
					g.drawImage(effectImages[0], player.x + (offsetX - 5) - 9 * 42, player.y + offsetY, 20);
				}
			} else {
				if (player.facing == 0) {
					g.setClip(player.x + (offsetX - 18), player.y + offsetY, 42, 24);
					g.drawImage(effectImages[0], player.x + (offsetX - 18) - animFrame % 4 * 42, player.y + offsetY, 20);
				} else if (player.facing == 1) {
					g.setClip(player.x + (offsetX - 5), player.y + offsetY, 42, 24);
					g.drawImage(effectImages[0], player.x + (offsetX - 5) - (4 + animFrame % 4) * 42, player.y + offsetY, 20);
				}
			}
		} else if (player.action == 7) {
			if (player.attackLevel <= 2) {
				if (player.facing == 0) {
					g.setClip(player.x + (offsetX - 32), player.y + (offsetY - 18), 72, 48);
					// The frame comes from the countdown: timer 7 to 0 maps to (7 - timer)/2,
					// giving frames 0 to 3. Facing 0 starts 8 frames in.
					g.drawImage(effectImages[1], player.x + (offsetX - 32) - (8 + (7 - player.timer) / 2 % 4) * 72, player.y + (offsetY - 18), 20);
				} else if (player.facing == 1) {
					g.setClip(player.x + (offsetX - 20), player.y + (offsetY - 18), 72, 48);
					g.drawImage(effectImages[1], player.x + (offsetX - 20) - (7 - player.timer) / 2 % 4 * 72, player.y + (offsetY - 18), 20);
				}
			} else {
				// The heavy attack uses fixed frames per two-tick timer band, each with its own
				// offset, to keep the body aligned.
				if (player.facing == 0) {
					if(player.timer>=6){
						g.setClip(player.x + (offsetX - 30), player.y + (offsetY - 14), 72, 48);
						g.drawImage(effectImages[1], player.x + (offsetX - 30) - 12 * 72, player.y + (offsetY - 14), 20);
					}else if(player.timer>=4){
						g.setClip(player.x + (offsetX - 26), player.y + (offsetY - 14), 72, 48);
						g.drawImage(effectImages[1], player.x + (offsetX - 26) - 13 * 72, player.y + (offsetY - 14), 20);
					}else if(player.timer>=2){
						g.setClip(player.x + (offsetX - 25), player.y + (offsetY - 17), 72, 48);
						g.drawImage(effectImages[1], player.x + (offsetX - 25) - 14 * 72, player.y + (offsetY - 17), 20);
					}else {
						g.setClip(player.x + (offsetX - 23), player.y + (offsetY - 17), 72, 48);
						g.drawImage(effectImages[1], player.x + (offsetX - 23) - 15 * 72, player.y + (offsetY - 17), 20);
					}
				} else if (player.facing == 1) {
					if(player.timer>=6){
						g.setClip(player.x + (offsetX - 22), player.y + (offsetY - 15), 72, 48);
						g.drawImage(effectImages[1], player.x + (offsetX - 22) - 4 * 72, player.y + (offsetY - 15), 20);
					}else if(player.timer>=4){
						g.setClip(player.x + (offsetX - 27), player.y + (offsetY - 15), 72, 48);
						g.drawImage(effectImages[1], player.x + (offsetX - 27) - 5 * 72, player.y + (offsetY - 15), 20);
					}else if(player.timer>=2){
						g.setClip(player.x + (offsetX - 27), player.y + (offsetY - 17), 72, 48);
						g.drawImage(effectImages[1], player.x + (offsetX - 27) - 6 * 72, player.y + (offsetY - 17), 20);
					}else {
						g.setClip(player.x + (offsetX - 26), player.y + (offsetY - 17), 72, 48);
						g.drawImage(effectImages[1], player.x + (offsetX - 26) - 7 * 72, player.y + (offsetY - 17), 20);
					}
				}
			}
		} else if (player.action == 8) {
			if (player.combo > 2) {
				g.setClip(player.x + offsetX - 13 * (1 - player.facing), player.y + (offsetY + 4), 33, 20);
				g.drawImage(effectImages[2], player.x + offsetX - 13 * (1 - player.facing) - player.facing * 33, player.y + (offsetY + 4), 20);
			} else if (player.facing == 0) {
				g.setClip(player.x + offsetX - 2 * 9, player.y + offsetY, 42, 24);
				g.drawImage(effectImages[0], player.x + (offsetX - 18) - 14 * 24, player.y + offsetY, 20);
			} else if (player.facing == 1) {
				g.setClip(player.x + (offsetX - 5), player.y + offsetY, 42, 24);
				g.drawImage(effectImages[0], player.x + (offsetX - 5) - 9 * 42, player.y + offsetY, 20);
			}
			g.setClip(player.x + offsetX + 2, player.y + (offsetY + 4), 16, 16);
			// The shadow frame advances as combo counts down: (7 - combo)/2 * 16.
			g.drawImage(shadowImage, player.x + offsetX + 2 - (7 - player.combo) / 2 * 16, player.y + (offsetY + 4), 20);
		} else if (player.action == 9) {
			if (player.requestJump > 25) {
				g.setClip(player.x + offsetX, player.y + 4 + offsetY, 20, 21);
				g.drawImage(effectImages[3], player.x + offsetX, player.y + 4 + offsetY, 20);
			} else {
				g.setClip(player.x + offsetX, player.y + 8 + offsetY, 20, 21);
				g.drawImage(effectImages[3], player.x + offsetX - 20, player.y + 8 + offsetY, 20);
			}
		} else if (player.action == 10) {
			if (player.requestJump > 70) {
				g.setClip(player.x + (offsetX - 16), player.y + (offsetY - 18), 39, 42);
				g.drawImage(effectImages[4], player.x + (offsetX - 16), player.y + (offsetY - 18), 20);
			} else {
				g.setClip(player.x + (offsetX - 14), player.y + (offsetY - 18), 39, 42);
				g.drawImage(effectImages[4], player.x + (offsetX - 14) - 1 * 39, player.y + (offsetY - 18), 20);
			}
		}
		// Ten cellFlags slots: 0 and 1 hold the position, 2 must be positive to draw, and 3 picks
		// one of the two 31-pixel frames.
		for (int i = 0; i < 10; i++) {
			if (cellFlags[i][2] > 0) {
				g.setClip(cellFlags[i][0] + offsetX, cellFlags[i][1]+offsetY, 31, 6);
				g.drawImage(enemyImages[4], cellFlags[i][0] + offsetX - (1 - cellFlags[i][3]) * 31, cellFlags[i][1]+offsetY, 20);
			}
		}
		// The clip is restored to the full screen so later drawing is not cut off.
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

	/**
	 * Only stopped enemies are drawn. score 0 or 1 picks the sheet for the attack pose, then the
	 * action picks the body frame.
	 */
	private void drawEnemy(Graphics g, int id) {
		if (enemies[id].isStop) {
			if (enemies[id].score == 0) {
				if (enemies[id].action == 7) {
					if (enemies[id].facing == 0) {
						g.setClip(enemies[id].x + (offsetX - 16), enemies[id].y + (offsetY), 40, 24);
						g.drawImage(enemyImages[1], enemies[id].x - ((7 - enemies[id].mode) / 2 % 2) * 40 + offsetX - 16, enemies[id].y + (offsetY), 20);
					} else if (enemies[id].facing == 1) {
						g.setClip(enemies[id].x + offsetX, enemies[id].y + (offsetY), 40, 24);
						g.drawImage(enemyImages[1], enemies[id].x - (2 + (7 - enemies[id].mode) / 2 % 2) * 40 + offsetX, enemies[id].y + (offsetY), 20);
					}
				}
			} else if (enemies[id].score == 1) {
				if (enemies[id].action == 7) {
					if (enemies[id].facing == 0) {
						g.setClip(enemies[id].x + (offsetX - 3), enemies[id].y + (offsetY), 32, 24);
						g.drawImage(enemyImages[3], enemies[id].x + offsetX - 3 - (7 - enemies[id].mode) / 4 * 32, enemies[id].y + (offsetY), 20);
					} else if (enemies[id].facing == 1) {
						g.setClip(enemies[id].x + (offsetX - 5), enemies[id].y + (offsetY), 32, 24);
						g.drawImage(enemyImages[3], enemies[id].x + offsetX - 5 - (2 + (7 - enemies[id].mode) / 4) * 32, enemies[id].y + (offsetY), 20);
					}
				}
			}
			if (enemies[id].action == 12) {
				g.setClip(enemies[id].x + offsetX, enemies[id].y + (offsetY), 24, 24);
				g.drawImage(enemyImages[0], enemies[id].x - (8 + enemies[id].facing) * 24 + offsetX, enemies[id].y + (offsetY), 20);
			} else if (enemies[id].action == 6) {
				g.setClip(enemies[id].x + offsetX, enemies[id].y + (offsetY), 24, 24);
				// Walk cycle: four frames per facing, stepping every two animFrame ticks.
				g.drawImage(enemyImages[0], enemies[id].x - (enemies[id].facing * 4 + animFrame / 2 % 4) * 24 + offsetX, enemies[id].y + (offsetY), 20);
			} else if (enemies[id].action == 8) {
				if (enemies[id].combo > 2) {
					g.setClip(enemies[id].x + offsetX - 6 * (1 - enemies[id].facing), enemies[id].y + (offsetY + 2), 30, 22);
					g.drawImage(enemyImages[2], enemies[id].x + offsetX - 6 * (1 - enemies[id].facing) - (enemies[id].facing + 1) * 30, enemies[id].y + (offsetY + 2), 20);
				} else {
					g.setClip(enemies[id].x + offsetX, enemies[id].y + (offsetY), 24, 24);
					g.drawImage(enemyImages[0], enemies[id].x - (8 + enemies[id].facing) * 24 + offsetX, enemies[id].y + (offsetY), 20);
				}
				g.setClip(enemies[id].x + offsetX + 4, enemies[id].y + (offsetY + 4), 16, 16);
				g.drawImage(shadowImage, enemies[id].x + offsetX + 4 - (7 - enemies[id].combo) / 2 * 16, enemies[id].y + (offsetY + 4), 20);
			} else if (enemies[id].action == 9) {
				g.setClip(enemies[id].x + offsetX - 5, enemies[id].y + (offsetY + 8), 30, 22);
				g.drawImage(enemyImages[2], enemies[id].x + offsetX - 5, enemies[id].y + (offsetY + 8), 20);
			}
		}
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

	private void drawDialog(Graphics g, int skip) {
		// reveal the text one character every other tick
		if (game.tickCounter%2 == 1){
			if (state == 10){
				// In state 10 the text keeps running past line ends, up to the last character.
				// dialogText must be non-empty, or substring fails.
				if (charIndex < dialogText.length() - 1) charIndex++;
			}else{
				if (charIndex % charsPerLine < charsPerLine - 1 && charIndex < dialogText.length() - 1) charIndex++;
			}
		}

		// tx is the start of the current line. With charsPerLine 10 and charIndex 23, tx = 20 and
		// characters 20 to 23 are drawn. Outside state 10, charIndex stops at the last column of a
		// line, so a new line only begins when something else moves charIndex on.
		int tx = (charIndex / charsPerLine) * charsPerLine;
		String partialText = dialogText.substring(tx, charIndex + 1);
		// skip picks which 50-pixel-wide banner frame shows through the 50x60 clip.
		g.setClip(screenWidth - 50, game.screenHeight - 26 - 60, 50, 60);
		g.drawImage(bannerImage, screenWidth - 50 - skip * 50, game.screenHeight - 26 - 60, 20);
		g.setClip(0, 0, screenWidth, screenHeight);
		if (state != 10) {
			g.drawImage(hudBar, 0, game.screenHeight - 26, 20);
		}
		if (state == 10)g.setColor(200, 164, 109);
		else g.setColor(0, 0, 0);
		g.drawString(partialText, 4, game.screenHeight - 26 + 6, 20);
	}

	public final void unloadImages() {
		int i = 0;
		if (effectImages != null) {
			for (i = 0; i < effectImages.length; i++) {
				effectImages[i] = null;
			}
			effectImages = null;
		}
		if (enemyImages != null) {
			for (i = 0; i < enemyImages.length; i++) {
				enemyImages[i] = null;
			}
			enemyImages = null;
		}
		shadowImage = null;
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
		
		hudBar = null;
		// arrowImages is indexed without a null check, so a second call, after it has been set to
		// null, throws.
		arrowImages[0] = arrowImages[1] = null;
		arrowImages = null;
		bannerImage = null;
		bloodImage = null;
		backgroundImage = battleImage = flagImage = failImage = null;

		if (dialogImages != null) {
			dialogImages[0] = dialogImages[1] = null;
			dialogImages = null;
			// Collection only runs when help images were loaded.
			System.gc();
		}

		if (digitImages != null) {
			for (i = 0; i < digitImages.length; i++) {
				digitImages[i] = null;
			}
			digitImages = null;
		}
	}

	private void unloadLevel() {
		if (effectImages != null) {
			for (int i = 0; i < effectImages.length; i++) {
				effectImages[i] = null;
			}
			effectImages = null;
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
		
		bannerImage = flagImage = null;

		// Collect, wait a second, then collect again so freed images are reclaimed before the next
		// level loads. The boss frames are only dropped when variant is 2.
		System.gc();
		threekingdom.sleep(1000);
		System.gc();
	}

	/**
	 * Recomputes the scroll offset from the player position every call, resetting it to 0 first. A
	 * position at or beyond half the screen keeps offset 0. Positions are screen-based, so offsets
	 * run from 0 down to mapWidth - screenWidth.
	 */
	private void updateCamera() {

		offsetX = 0;
		offsetY = 0;
		if (player.x >= screenWidth / 2) {
			offsetX = 0;
		} else {
			// Both tests repeat checks already decided. Only the left-edge test matters here: once
			// player.x is at or below 3*screenWidth/2 - mapWidth the offset locks to mapWidth -
			// screenWidth. Otherwise the view follows the player so that the player sits at screen
			// centre.
			if (player.x >= screenWidth / 2 || player.x <= 3 * screenWidth / 2 - mapWidth) {
				if (player.x <= 3 * screenWidth / 2 - mapWidth) {
					offsetX = mapWidth - screenWidth;
				}
			} else {
				offsetX = screenWidth / 2 - player.x;
			}
		}

		if (player.y >= screenHeight / 2) {
			offsetY = 0;
		} else {
			// Same clamp as the x axis, vertically: offsetY is mapHeight - screenHeight near the
			// top, and screenHeight/2 - player.y in between.
			if (player.y >= screenHeight / 2 || player.y <= 3 * screenHeight / 2 - mapHeight) {
				if (player.y <= 3 * screenHeight / 2 - mapHeight) {
					offsetY = mapHeight - screenHeight;
				}
			} else {
				offsetY = screenHeight / 2 - player.y;
			}
		}
	}

	public final void loadHelpImages() {
		// These images load once and stay until unloadImages clears them.
		if (dialogImages == null) {
			dialogImages = new Image[2];
			dialogImages[0] = threekingdom.loadImage("menu/helpBg.png");
			dialogImages[1] = threekingdom.loadImage("menu/story.png");
		}
	}
	
	/**
	 * Movement and jump flags are cleared when the canvas is hidden, so the player does not keep
	 * moving on return.
	 */
	protected final void hideNotify() {
		player.clearMoveFlags();
		player.isJump = false;
	}

	private void loadBoss() {
		if (bossFrames != null) {
			for (int i = 0; i < bossFrames.length; i++) {
				bossFrames[i] = null;
			}
			bossFrames = null;
		}
		// Old frames are released and the collector is run before loading, so both sets are never
		// held at once.
		System.gc();

		// Stages 0 to 3 use three boss frame images, and later stages use four. Files are named
		// "boss" + stageIndex + i, so stage 2 frame 1 is "boss21.png".
		if (stageIndex < 4)
			bossFrames = new Image[3];
		else
			bossFrames = new Image[4];

		for (int i = 0; i < bossFrames.length; i++) {
			bossFrames[i] = threekingdom.loadImage("boss" + stageIndex + i + ".png");
		}

		boss.action = 6;
		boss.facing = 0;
		boss.timer = 0;
		boss.hurtTimer = 0;
		boss.combo = 0;
		boss.isAttack = false;
		boss.moveX = boss.moveY = 0;
		boss.active = 0;
		boss.pattern = -1;

		// In state 11 the animation fields are reset and the frames loaded, but position and hp
		// keep their current values.
		if (state == 11)return;
		
		if (stageIndex == 0) {
			// Boss positions use the same screen-space rule as chests: a map pixel plus
			// screenWidth - mapWidth and screenHeight - mapHeight. The +2 nudges are part of the
			// placement.
			boss.x = 256 + screenWidth - mapWidth;
			boss.y = 128 + screenHeight - mapHeight;
			boss.hp = 200;
		} else if (stageIndex == 1) {
			boss.x = 272 + screenWidth - mapWidth+2;
			boss.y = 144 + screenHeight - mapHeight;
			boss.hp = 200;
		} else if (stageIndex == 2) {
			boss.x = 272 + screenWidth - mapWidth;
			boss.y = 128 + screenHeight - mapHeight+2;
			boss.hp = 250;
		} else if (stageIndex == 3) {
			boss.x = 288 + screenWidth - mapWidth+2;
			boss.y = 80 + screenHeight - mapHeight+2;
			boss.hp = 250;
		} else if (stageIndex == 4) {
			boss.x = 256 + screenWidth - mapWidth;
			boss.y = 112 + screenHeight - mapHeight;
			boss.hp = 200;
		} else if (stageIndex == 5) {
			boss.x = 304 + screenWidth - mapWidth;
			boss.y = 112 + screenHeight - mapHeight;
			boss.hp = 300;
		}

	}

	/**
	 * Places three chests for the current stageIndex and variant and tags their map tiles. It
	 * needs mapWidth, mapHeight and game.mapTiles set for this stage first.
	 */
	private void initSpawnPoints() {
		
		if (chests != null) {
			chests = null;
		}
		// A fresh 3x4 array each call: columns 0 and 1 hold the screen-space position, columns 2
		// and 3 start at 0. Stage and variant pairs not matched below leave every position at 0,
		// and the tile loop then marks map cell (mapHeight - screenHeight)/16, (mapWidth -
		// screenWidth)/16 three times.
		chests = new int[3][4];
		
		for (int i = 0; i < chests.length; i++) {
			chests[i][2] = 0;
			chests[i][3] = 0;
		}
		
		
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
			// Chest 2 is shared by all variants of stage 0, so a variant other than 0, 1 or 2
			// still gets this one but leaves chests 0 and 1 at 0.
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
	
		for (int i = 0; i < chests.length; i++) {
			// Chest positions are stored in screen space (tile pixel + screenWidth - mapWidth), so
			// adding back mapWidth - screenWidth and mapHeight - screenHeight recovers map pixels
			// before dividing by 16 to get the tile row and column. For example, x = 16*11 + 176 -
			// 352 = 0 gives (0 + 176) / 16 = 11. Each chest tile is raised by 50, so calling this
			// twice for one map adds 100.
			game.mapTiles[(chests[i][1] + (mapHeight - screenHeight)) / 16][(chests[i][0] + (mapWidth - screenWidth)) / 16] += 50;
		} 
	}

}
