package game;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

// Main gameplay canvas
public final class BattleCanvas extends FullCanvas {

	private threekingdom game;
	private int screenWidth;
	private int screenHeight;
	
	private int screenHeight2 = 320;
	private Image frameImages[];

	private Image shadowImage;
	private Image bgImages[];
	private Image[] boxImages;
	private Image bloodImage;
	private int[][] chests;

	private Image backgroundImage;
	private Image battleImage;
	private Image bannerImage;

	private Unit player;
	private int killGoal;
	private Stage enemies[];
	private int activeEnemies;
	private int[][] drawQueue = null;
	private int[][] effectCells;
	private Boss boss;
	
	private int cooldown;
	private int mapHeight;
	private int mapWidth;
	public short state;
	public int stageIndex;
	public int score;
	private int hudY;
	public int variant;
	
	private int[][] cellFlags;
	private int animFrame;
	private Image[] bossFrames;
	
	// Per-frame player update: movement, attacks, knockback, defeat and stage exit
	private void updatePlayer() {
		if (player.actionTimer == 6) {
			// Leaving the screen on the right edge, inside the exit band, with the kill goal met,
			// moves to the next variant; variant 2 is the last one and has no exit.
			if (player.frameCount >= hudY && player.posX >= screenWidth - 20
					&& player.posY > mapHeight / 2 + 16 + (screenHeight - mapHeight) && player.posY <= mapHeight / 2 + 64 + (screenHeight - mapHeight)
					&& variant < 2) {
				variant++;
				restart();
				state = 3;
			} else {
				if (player.stunned) {
					tryMove(player, 2, 8, 4);
					return;
				}
				if (player.hit) {
					tryStep(player, 2, 8, 4);
				} else if (player.attacking)  {
					moveLeft(player, 2, 8, 4);
					player.direction = 0;
				} else if (player.guarding) {
					moveRight(player, 2, 8, 4);
					player.direction = 1;
				}
			}
		} else if (player.actionTimer == 7) {
			if (player.hitCount > 0) player.hitCount--;
			if (player.timer <= 0) {
				if (player.timer == 0) {
					if (player.direction == 0) {
						moveLeft(player, 2, 8, 4);
					} else if (player.direction == 1) {
						moveRight(player, 2, 8, 4);
					}
					// The combo ends after the last hit when no further press was buffered, or
					// after the third chained hit (cooldown 3).
					if (player.hitCount == 0 || player.cooldown >= 3) {
						player.hitCount = 0;
						player.cooldown = 0;
						player.grounded = false;
						player.clearFlags();
						player.actionTimer = 6;
						return;
					}
					if (player.hitCount > 0) {
						// grounded is set just before it is tested, so this branch always chains
						// the next hit with an 8-frame swing.
						player.grounded = true;
						if (player.grounded) {
							player.hitCount = 0;
							player.cooldown++;
							player.timer = 8;
						} else {
							player.hitCount = 0;
							player.cooldown = 0;
							player.grounded = false;
							player.clearFlags();
							player.actionTimer = 6;
						}
					}
				}
			} else {
				// Hits land only on timer values 4 down to 2, the active frames of each swing.
				if (player.timer <= 4 && player.timer >= 2) {
					// Active frames of the attack: hit enemies, the boss and chests
					for (int i = 0; i < 10; i++) {
						// paused marks a live enemy slot; enemies already in knockback (8) or
						// dying (9) are skipped so one swing cannot hit them again.
						if (enemies[i].paused) {
							if (enemies[i].actionTimer != 8 && enemies[i].actionTimer != 9) {
								checkAttack(enemies[i]);
							}
						}
					}
					// The boss is present only in variant 2; which boss states can be hit depends
					// on the stage.
					if (variant == 2) {
						if (stageIndex == 0) {
							if (boss.actionTimer != 9 && boss.actionTimer != 8) {
								checkAttack(boss);
							}
						} else if (stageIndex == 1 || stageIndex == 3 || stageIndex == 5) {
							if (boss.actionTimer == 6) {
								checkAttack(boss);
							}
						} else if (stageIndex == 2) {
							if (boss.actionTimer == 6 || boss.actionTimer == 7) {
								checkAttack(boss);
							}
						} else if (stageIndex == 4) {
							if (boss.actionTimer == 7) {
								checkAttack(boss);
							}
						}
					}
					for (int i = 0; i < chests.length; i++) {
						// Only a chest that is unopened (timer 0) and not consumed (kind >= 0),
						// within 32x12 of the player, on the side the player faces, can be broken
						// by an attack.
						if (chests[i][3] >= 0 && chests[i][2] == 0 && isInRange(player.posX + 10, player.posY + 12, chests[i][0] + 8, chests[i][1] + 8, 32, 12) && (player.direction == 0 && chests[i][0] <= player.posX || player.direction == 1 && chests[i][0] >= player.posX)) {
							// The roll is seeded by the chest index, so a given chest always gives
							// the same kind: below 70 out of 100 it becomes kind 0, otherwise kind
							// 1.
							if (threekingdom.randomSeeded(100, i * 9999999) < 70) {
								chests[i][3] = 0;
							} else {
								chests[i][3] = 1;
							}
							// 500 frames before an untouched opened chest expires; updateChests
							// allows pickup only once this has fallen to 490 or less.
							chests[i][2] = 500;
							if (game.mode == 0) game.playMusic("crash",1);
						}
					}
				}
				player.timer--;
			}
		} else if (player.actionTimer == 8) {
			if (player.phase > 0) {
				player.phase--;
				if (player.phase == 0) {
					if (player.direction == 0) {
						moveRight(player, 2, 8, 4);
					} else if (player.direction == 1) {
						moveLeft(player, 2, 8, 4);
					}
					player.actionTimer = 6;
				}
			}
			// pauseFrames is the player's health; damage is subtracted once, at phase 4 of the
			// knockback countdown.
			if (player.phase == 4) {
				player.pauseFrames -= player.damage;
				if (player.pauseFrames <= 0) {
					player.frame = 0;
					// After defeat, hitCount counts 40 frames before the lose state is entered.
					player.hitCount = 40;
					player.phase = 0;
					player.actionTimer = 9;
					return;
				}
			}
		} else if (player.actionTimer == 9) {
			if (player.hitCount > 0) {
				player.hitCount--;
				if (player.hitCount == 0) {
					cooldown = -36;
					state = 22;
					if (game.mode == 0) game.playMusic("lose", 1);
				}
			}
		} else if (player.actionTimer == 10) {
			if (player.hitCount > 0) {
				player.hitCount--;
				if (player.hitCount == 0) {
					// Stages 0 to 2 go straight to the next stage and save progress; stages 3 and
					// 4 go to state 4; stage 5 goes to state 10.
					if (stageIndex <= 2) {
						stageIndex++;
						variant = 0;
						restart();
						state = 3;
						game.saveRecord(0);
					} else if (stageIndex <= 4) {
						state = 4;
					} else if (stageIndex == 5){
						cooldown = 0;
						animFrame = 0;
						state = 10;
					}
				}
			}
		}
	}

	// Spawns enemies at spawn points near the player, at most 6 alive at once
	private void spawnEnemies() {
		// At most 6 enemies alive at once, and none spawn once the kill goal is reached.
		if (activeEnemies >= 6) {
			return;
		}
		if (player.frameCount >= killGoal) {
			return;
		}
		for (int i = 0; i < effectCells.length; i++) {
			if (effectCells[i][2] > 0) {
				effectCells[i][2]--;
			} else if (effectCells[i][2] == 0 && isInRange(effectCells[i][0], effectCells[i][1], player.posX, player.posY, screenWidth, screenHeight)) {
				for (int j = 0; j < 10; j++) {
					if (!enemies[j].paused) {
						enemies[j].paused = true;
						enemies[j].state = 0;
						enemies[j].direction = 0;
						enemies[j].level = 1;
						enemies[j].pauseFrames = 30;
						enemies[j].phase = 0;
						enemies[j].posX = effectCells[i][0];
						enemies[j].posY = effectCells[i][1];
						enemies[j].actionTimer = 12;
						effectCells[i][2] = threekingdom.randomInt(100);
						// Same seeded roll as for chests, so a spawn point always gives the same
						// enemy kind: above 190 out of 200 it is the ranged kind (score 1).
						if (threekingdom.randomSeeded(200, i * 9999999) > 190) {
							enemies[j].score = 1;
						} else {
							enemies[j].score = 0;
						}
						activeEnemies++;
						if (activeEnemies >= 6) {
							return;
						}
						// Only one enemy per spawn point per frame.
						break;
					}
				}
			}
		}
	}

	// Enemy AI and enemy projectiles for the current frame
	private void updateEnemies() {
		for (int i = 0; i < 10; i++) {
			if (enemies[i].paused) {
				if (enemies[i].score == 0) {
					if (enemies[i].actionTimer == 12) {
						if (enemies[i].level > 0) {
							enemies[i].level--;
							if (enemies[i].level == 0) {
								enemies[i].level = threekingdom.randomInt(200)+1;
								enemies[i].actionTimer = 6;
								continue;
							}
						}
						setDirection(enemies[i], player);
					} else if (enemies[i].actionTimer == 6) {
						if (enemies[i].level > 0) {
							enemies[i].level--;
							if (enemies[i].level == 0) {
								enemies[i].level = threekingdom.randomInt(50)+1;
								enemies[i].actionTimer = 12;
								continue;
							}
						}
						// Melee enemies chase only within three quarters of a screen, otherwise
						// idle next frame; within 22x10 they start a strike lasting 8 frames.
						if (isInRange(player.posX + 10, player.posY + 12, enemies[i].posX + 12, enemies[i].posY + 12, screenWidth * 3 / 4, screenHeight * 3 / 4)) {
							setDirection(enemies[i], player);
							chaseTarget(enemies[i], player.posX - 2, player.posY, 4, 8, 2);
						} else {
							enemies[i].level = 1;
						}
						if (isInRange(player.posX + 10, player.posY + 12, enemies[i].posX + 12, enemies[i].posY + 12, 22, 10)) {
							enemies[i].state = 8;
							enemies[i].actionTimer = 7;
							continue;
						}
					} else if (enemies[i].actionTimer == 7) {
						// The player cannot be hit while in knockback, defeated or attacking.
						if (player.actionTimer != 8 && player.actionTimer != 9) {
							if (player.actionTimer != 7) {
								if (isInRange(player.posX + 10, player.posY + 12, enemies[i].posX + 12, enemies[i].posY + 12, 24, 12)) {
									player.onHit(enemies[i], 10);
								}
							}
						}
						if (enemies[i].state > 0) {
							enemies[i].state--;
							if (enemies[i].state == 0) {
								enemies[i].level = threekingdom.randomInt(100)+1;
								enemies[i].actionTimer = 12;
							}
						}
					} else if (enemies[i].actionTimer == 8) {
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
								enemies[i].level = 3;
								enemies[i].pauseFrames -= 10;
								enemies[i].actionTimer = 12;
							}
						}
					}
				} else if (enemies[i].score == 1) {
					if (enemies[i].actionTimer == 12) {
						if (enemies[i].level > 0) {
							enemies[i].level--;
							if (enemies[i].level == 0) {
								enemies[i].actionTimer = 6;
								continue;
							}
						}
						setDirection(enemies[i], player);
					} else if (enemies[i].actionTimer == 6) {
						if (isInRange(player.posX + 10, player.posY + 12, enemies[i].posX + 12, enemies[i].posY + 12, screenWidth, screenHeight)) {
							setDirection(enemies[i], player);
							if (Math.abs(enemies[i].posX-player.posX) > 60) {
								chaseTarget(enemies[i], player.posX - 2, player.posY, 4, 8, 2);
							} else {
								chaseTarget(enemies[i], enemies[i].posX, player.posY, 4, 8, 2);	
							}
							
							// A ranged enemy fires only when the player is level within 80x8 and
							// its slot's projectile is not in flight; otherwise it waits 15
							// frames.
							if (isInRange(player.posX + 10, player.posY + 12, enemies[i].posX + 12, enemies[i].posY + 12, 80, 8)) {
								if (cellFlags[i][2] == 0) {
									enemies[i].state = 8;
									enemies[i].actionTimer = 7;
								} else {
									enemies[i].level = 15;
									enemies[i].actionTimer = 12;
								}
							}
						}
					} else if (enemies[i].actionTimer == 7) {
						if (enemies[i].state > 0) {
							enemies[i].state--;
							// The projectile is launched at state 4, half-way through the 8-frame
							// shot.
							if (enemies[i].state == 4) {
								cellFlags[i][0] = enemies[i].posX;
								cellFlags[i][1] = enemies[i].posY + 10;
								cellFlags[i][2] = 15;
								cellFlags[i][3] = enemies[i].direction;
							} else if (enemies[i].state == 0) {
								enemies[i].level = threekingdom.randomInt(80)+1;
								enemies[i].actionTimer = 12;
							}
						}
					} else if (enemies[i].actionTimer == 8) {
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
								enemies[i].level = 5;
								enemies[i].pauseFrames -= 10;
								enemies[i].actionTimer = 12;
							}
						}
					}
				}

				// Whatever the state, health at or below 0 starts a 40-frame death; the kill
				// counts only while the stage is not already cleared.
				if (enemies[i].actionTimer != 9 && enemies[i].pauseFrames <= 0) {
					enemies[i].level = 40;
					enemies[i].actionTimer = 9;
				}
				if (enemies[i].actionTimer == 9 && enemies[i].level > 0) {
					enemies[i].level--;
					if (enemies[i].level == 0) {
						if (player.actionTimer != 10) {
							if (player.frame < 60) player.frame += 5;
							player.frameCount++;
							score++;
						}
						activeEnemies--;
						enemies[i].paused = false;
						continue;
					}
				}
			}
			// Projectiles are updated even for freed slots, so a shot stays in flight after its
			// shooter dies; it moves 8 pixels per frame and ends on hitting the player.
			if (cellFlags[i][2] > 0) {
				cellFlags[i][2]--;
				if (cellFlags[i][3] == 0) {
					cellFlags[i][0] -= 8;
				} else if (cellFlags[i][3] == 1){
					cellFlags[i][0] += 8;
				}
				if (player.actionTimer != 8 && player.actionTimer != 9) {
					if (isInRange(player.posX + 10, player.posY + 12, cellFlags[i][0] + 15, cellFlags[i][1] + 3, 15, 10)) {
						player.onHit(enemies[i], 10);
						if (cellFlags[i][3] == 0) {
							player.direction = 1;
						} else if (cellFlags[i][3] == 1) {
							player.direction = 0;
						}
						cellFlags[i][2] = 0;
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
			// The 10-frame wait after opening stops the same attack from opening and collecting
			// the chest at once.
			if (chests[i][2] <= 490 && isInRange(chests[i][0] + 8, chests[i][1] + 8, player.posX + 10, player.posY + 12, 16, 16)) {
				if (chests[i][3] == 0)  {
					player.pauseFrames += 50;
					// Health taken from a chest is capped at 200.
					if (player.pauseFrames >= 200) player.pauseFrames = 200;
				} else {
					player.frame = 60;
				}
				// Screen coordinates are turned back into map tile indices by adding the
				// map-to-screen offset and dividing by the 16-pixel tile size; subtracting 50
				// marks the tile as spent.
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
			enemies[i].pauseFrames = 0;
			// Setting the kill count to the goal stops any further spawning.
			player.frameCount = killGoal;
		}
		// 80 frames of the victory state before moving on to the next stage.
		player.hitCount = 80;
		player.actionTimer = 10;
		if (game.mode == 0) game.playMusic("win", 1);
	}
	
}
