package game;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends FullCanvas {

    private int screenHeight;
    private int viewHeight = 320;
    private int screenWidth;
    private Boss boss;
    private Image[] iconImages;
    private int[][] drawQueue = null;
    private Image mapImage;
    public short state;
    private int frameCount;
    private Image panelImage;
    private Image[] spriteImages;
    public int score;
    private threekingdom game;
    private Unit player;
    public int progress;
    public int stageIndex;
    private int cooldown;

    // Per-stage boss behaviour. Boss states: 6 = roaming, 7 = attacking, 8 = hit,
    // 9 = knocked out (entered once pauseFrames runs out). A player in state 8 or 9 takes no damage.
    private void updateState() {
        // Each case is one stage's boss; any stageIndex outside 0..5 leaves the boss untouched
        // except for the knockout countdown at the end.
        switch (this.stageIndex) {

            case 0:
                if (this.boss.actionTimer == 6) {
                    if (this.boss.moveTimer == 0) {
                        this.boss.heading = -1;
                        setDirection(this.boss, player);
                        // The chase starts only while the player is within one screen of the boss,
                        // which keeps off-screen bosses idle.
                        if (isInRange(player.posX + 10, player.posY + 12, this.boss.posX + 12, this.boss.posY + 12, screenWidth, screenHeight)) {
                            chaseTarget(this.boss, player.posX - 2, player.posY, 4, 8, 4);
                            if (isInRange(this.boss.posX + 12, this.boss.posY + 12, player.posX + 10, player.posY + 12, 32, 10)) {
                                this.boss.timer = 10;
                                this.boss.actionTimer = 7;
                            }
                        }
                    } else if (this.boss.moveTimer > 0) {
                        this.boss.moveTimer--;
                        // Wander steps happen only on odd cooldown values, so the boss walks at
                        // half the frame rate while moveTimer still counts down every frame.
                        if (this.cooldown % 2 == 1) {
                            if (this.boss.heading == 0) tryMove(this.boss, 4, 8, 4);
                            else if (this.boss.heading == 1) tryStep(this.boss, 4, 8, 4);
                            else if (this.boss.heading == 2) moveLeft(this.boss, 4, 8, 4);
                            else if (this.boss.heading == 3) moveRight(this.boss, 4, 8, 4);
                        }
                    }

                } else if (this.boss.actionTimer == 7) {
                    if (this.boss.timer > 0) {
                        this.boss.timer--;
                        // Damage is dealt in the last frames of the strike
                        if (this.boss.timer <= 4) {
                            // Players in state 8 (hit) or 9 (knocked out) cannot be hit again;
                            // every stage uses this check.
                            if (player.actionTimer != 9 && player.actionTimer != 8) {
                                if (isInRange(this.boss.posX + 12, this.boss.posY + 12, player.posX + 10, player.posY + 12, 32, 10)) {
                                    player.onHit(this.boss, 15);
                                }
                            }
                        }
                    } else if (this.boss.timer == 0) {
                        // Once the strike is over the boss wanders for 1 to 40 frames in a random
                        // heading before it chases again.
                        this.boss.moveTimer = threekingdom.randomInt(40) + 1;
                        this.boss.heading = threekingdom.randomInt(100) % 4;
                        this.boss.actionTimer = 6;
                    }

                } else if (this.boss.actionTimer == 8 && this.boss.phase > 0) {
                    this.boss.phase--;
                    // Phase 6 is reached three frames into the hit reaction; there randomInt(100)
                    // >= 70 gives about a 30% chance to cut the reaction short and counter-strike
                    // at once.
                    if (this.boss.phase == 6) {
                        if (threekingdom.randomInt(100) >= 70) {
                            this.boss.phase = 0;
                            this.boss.timer = 10;
                            this.boss.actionTimer = 7;
                        }
                    } else if (this.boss.phase == 4) {
                        // At phase 4 every hit costs 10 pauseFrames; a boss with 35 left survives
                        // three hits (35, 25, 15, 5) and is knocked out on the fourth.
                        this.boss.pauseFrames -= 10;
                        if (this.boss.pauseFrames <= 0) {
                            // Phase is reset to 10 so the knockout countdown at the end of this
                            // method has frames to run.
                            this.boss.phase = 10;
                            this.boss.actionTimer = 9;
                        }
                    } else if (this.boss.phase == 0) {
                        // Leaving the hit state, the boss steps away from the side it faces, the
                        // reverse of the usual direction move.
                        if (this.boss.direction == 0) moveRight(this.boss, 4, 8, 4);
                        else if (this.boss.direction == 1) moveLeft(this.boss, 4, 8, 4);
                        this.boss.moveTimer = threekingdom.randomInt(10) + 1;
                        this.boss.heading = threekingdom.randomInt(100) % 4;
                        this.boss.actionTimer = 6;
                    }
                }
                break;

            case 1:
                if (this.boss.actionTimer == 6) {
                    setDirection(this.boss, player);
                    if (this.boss.moveTimer == 0) {
                        this.boss.heading = -1;
                        // Beyond 40 pixels apart the boss closes in on both axes; nearer than that
                        // it only lines up vertically, so the charge below comes from the side.
                        if (Math.abs(this.boss.posX - player.posX) > 40) {
                            chaseTarget(this.boss, player.posX, player.posY, 2, 8, 4);
                        } else {
                            chaseTarget(this.boss, this.boss.posX, player.posY, 2, 8, 4);
                        }

                        // This range test uses the raw positions with no centre offsets, unlike
                        // stage 0.
                        if (isInRange(this.boss.posX, this.boss.posY, player.posX, player.posY, 42, 16)) {
                            this.boss.timer = 20;
                            this.boss.actionTimer = 7;
                        }
                    } else if (this.boss.moveTimer > 0) {
                        this.boss.moveTimer--;
                        if (this.cooldown % 2 == 1) {
                            if (this.boss.heading == 0) tryMove(this.boss, 2, 8, 4);
                            else if (this.boss.heading == 1) tryStep(this.boss, 2, 8, 4);
                            else if (this.boss.heading == 2) moveLeft(this.boss, 2, 8, 4);
                            else if (this.boss.heading == 3) moveRight(this.boss, 2, 8, 4);
                        }
                    }
                
                } else if (this.boss.actionTimer == 7) {
                    if (this.boss.timer > 0) {
                        this.boss.timer--;
                        // During the charge the boss is pushed every frame, opposite to its
                        // direction value, and it can hurt on any of the 20 frames.
                        if (this.boss.direction == 0) moveLeft(this.boss, 2, 8, 4);
                        else if (this.boss.direction == 1) moveRight(this.boss, 2, 8, 4);
                        if (player.actionTimer != 9 && player.actionTimer != 8) {
                            if (isInRange(this.boss.posX, this.boss.posY, player.posX, player.posY, 18, 18)) {
                                player.onHit(this.boss, 15);
                            }
                        }
                        if (this.boss.timer == 0) {
                            this.boss.moveTimer = threekingdom.randomInt(60) + 1;
                            this.boss.heading = threekingdom.randomInt(100) % 4;
                            this.boss.actionTimer = 6;
                        }
                    }
                
                } else if (this.boss.actionTimer == 8 && this.boss.phase > 0) {
                    this.boss.phase--;
                    if (this.boss.phase == 4) {
                        this.boss.pauseFrames -= 10;
                        if (this.boss.pauseFrames <= 0) {
                            this.boss.phase = 10;
                            this.boss.actionTimer = 9;
                        }
                    } else if (this.boss.phase == 0) {
                        if (this.boss.direction == 0) moveRight(this.boss, 2, 8, 4);
                        else if (this.boss.direction == 1) moveLeft(this.boss, 2, 8, 4);
                        this.boss.moveTimer = threekingdom.randomInt(30) + 1;
                        this.boss.heading = threekingdom.randomInt(100) % 4;
                        this.boss.actionTimer = 6;
                    }
                }
                break;

            case 2:
                if (this.boss.actionTimer == 6) {
                    // While moving is true, the step helpers' result decides whether wandering
                    // goes on; a false return ends the walk early and a new random heading is
                    // picked next frame.
                    if (this.boss.moveTimer != 0 && this.boss.moving) {
                        if (this.boss.moveTimer > 0) this.boss.moveTimer--;
                        if (this.cooldown % 2 == 1) {
                            if (this.boss.heading == 0) this.boss.moving = tryMove(this.boss, 0, 10, 4);
                            else if (this.boss.heading == 1) this.boss.moving = tryStep(this.boss, 0, 10, 4);
                            else if (this.boss.heading == 2) this.boss.moving = moveLeft(this.boss, 0, 10, 4);
                            else if (this.boss.heading == 3) this.boss.moving = moveRight(this.boss, 0, 10, 4);
                        }
                    } else {
                        this.boss.heading = threekingdom.randomInt(100) % 4;
                        this.boss.moving = true;
                        // randomInt(500) % 100 may give 0, so a fresh walk can end at once and a
                        // new heading is drawn on the following frame.
                        this.boss.moveTimer = threekingdom.randomInt(500) % 100;
                    }

                    // waitTimer must run out before another lunge; it counts down at the same time
                    // as wandering, and the lunge check is skipped on frames it is still above
                    // zero.
                    if (this.boss.waitTimer > 0) this.boss.waitTimer--;
                    else if (isInRange(this.boss.posX + 9, this.boss.posY + 13, player.posX + 10, player.posY + 12, 36, 36)) {
                        this.boss.timer = 20;
                        // The lunge target is taken once, at the start, so the boss dives to where
                        // the player stood rather than following them.
                        this.boss.targetX = player.posX;
                        this.boss.targetY = player.posY - 2;
                        this.boss.actionTimer = 7;
                    }

                } else if (this.boss.actionTimer == 7) {
                    if (this.boss.timer > 0) {
                        this.boss.timer--;
                        chaseTarget(this.boss, this.boss.targetX, this.boss.targetY, 0, 10, 4);
                        if (player.actionTimer != 9 && player.actionTimer != 8) {
                            if (isInRange(this.boss.posX + 9, this.boss.posY + 13, player.posX + 10, player.posY + 12, 20, 20)) {
                                player.onHit(this.boss, 15);
                            }
                        }
                        if (this.boss.timer == 0) {
                            // After a lunge the boss waits 1 to 200 frames before the next; after
                            // a hit reaction only 1 to 10.
                            this.boss.waitTimer = threekingdom.randomInt(200) + 1;
                            this.boss.actionTimer = 6;
                        }
                    }

                } else if (this.boss.actionTimer == 8 && this.boss.phase > 0) {
                    this.boss.phase--;
                    if (this.boss.phase == 4) {
                        this.boss.pauseFrames -= 10;
                        if (this.boss.pauseFrames <= 0) {
                            this.boss.actionTimer = 9;
                            this.boss.phase = 10;
                        }
                    } else if (this.boss.phase == 0) {
                        if (this.boss.direction == 0) moveRight(this.boss, 0, 10, 4);
                        else if (this.boss.direction == 1) moveLeft(this.boss, 0, 10, 4);
                        this.boss.waitTimer = threekingdom.randomInt(10) + 1;
                        this.boss.actionTimer = 6;
                    }
                }
                break;

            case 3:
                if (this.boss.actionTimer == 6) {
                    if (this.boss.moveTimer != 0 && this.boss.moving) {
                        if (this.boss.moveTimer > 0) this.boss.moveTimer--;
                        if (this.cooldown % 2 == 1) {
                            if (this.boss.heading == 0) this.boss.moving = tryMove(this.boss, 2, 10, 4);
                            else if (this.boss.heading == 1) this.boss.moving = tryStep(this.boss, 2, 10, 4);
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
                        	// With timer starting at 19, damage is dealt only while it lies
                        	// between 5 and 11 once decremented, seven frames in all, worth 20
                        	// points each.
                        	this.boss.timer = 19; 
                            // direction is set so that 0 means the player is to the left; hit
                            // recovery reads the same value to push the boss away.
                            if (this.boss.posX > player.posX) this.boss.direction = 0;
                            else this.boss.direction = 1;
                            this.boss.actionTimer = 7;    
                        }
                    }

                } else if (this.boss.actionTimer == 7) { 
                    if (this.boss.timer > 0) {
                        this.boss.timer--;
                        if (this.boss.timer < 12 && this.boss.timer > 4) {
                            if (player.actionTimer != 9 && player.actionTimer != 8) {
                                if (isInRange(this.boss.posX, this.boss.posY + 13, player.posX, player.posY + 12, 30, 12)) {
                                    player.onHit(this.boss, 20);
                                }
                            }
                        } else if (this.boss.timer == 0) {
                            this.boss.waitTimer = threekingdom.randomInt(100) + 1;
                            this.boss.actionTimer = 6;
                        }
                    }
                
                } else if (this.boss.actionTimer == 8 && this.boss.phase > 0) { 
                    this.boss.phase--;
                    if (this.boss.phase == 4) {
                        this.boss.pauseFrames -= 10;
                        if (this.boss.pauseFrames <= 0) {
                            this.boss.actionTimer = 9;
                            this.boss.phase = 10;
                        }
                    } else if (this.boss.phase == 0) {
                        if (this.boss.direction == 0) moveRight(this.boss, 2, 10, 4);
                        else if (this.boss.direction == 1) moveLeft(this.boss, 2, 10, 4);
                        this.boss.waitTimer = threekingdom.randomInt(10) + 1;
                        this.boss.actionTimer = 6;
                    }
                }
                break;

            case 4:
                if (this.boss.actionTimer == 6) {
                    // Stage 4 roams only while waitTimer is above zero; once it reaches 0 it only
                    // chases, and never walks randomly until the next attack or hit resets the
                    // timer.
                    if (this.boss.waitTimer > 0) {
                        this.boss.waitTimer--;
                        if (this.boss.moveTimer != 0 && this.boss.moving) {
                            if (this.boss.moveTimer > 0) this.boss.moveTimer--;
                            if (this.cooldown % 2 == 1) {
                                if (this.boss.heading == 0) this.boss.moving = tryMove(this.boss, 4, 8, 4);
                                else if (this.boss.heading == 1) this.boss.moving = tryStep(this.boss, 4, 8, 4);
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
                                    // This attack counts timer upward from 0, so it must be reset
                                    // here; the return stops the same frame from running anything
                                    // more.
                                    this.boss.timer = 0;
                                    if (this.boss.posX >= player.posX) this.boss.direction = 0;
                                    else this.boss.direction = 1;
                                    this.boss.actionTimer = 7;
                                    return;
                                }
                            }
                        }
                    }

                } else if (this.boss.actionTimer == 7) {
                    // Damage lands on frames 16 to 29; at 50 the boss goes back to roaming, so the
                    // cap of 60 is never reached on this path.
                    if (this.boss.timer < 60) {
                        this.boss.timer++;
                        // Deal damage during the active hit frames
                        if (this.boss.timer > 15 && this.boss.timer < 30) {
                            if (player.actionTimer != 8 && player.actionTimer != 9) {
                                // Hit area lies left (0) or right (1) of the boss
                                if (this.boss.direction == 0) {
                                    // The hit box centre sits 17 pixels left of the boss's
                                    // position when facing left and 40 right when facing right,
                                    // each 20 by 16 wide.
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
                            this.boss.actionTimer = 6;
                        }
                    }

                } else if (this.boss.actionTimer == 8 && this.boss.phase > 0) {
                    this.boss.phase--;
                    if (this.boss.phase == 4) {
                        this.boss.pauseFrames -= 10;
                        if (this.boss.pauseFrames <= 0) {
                            this.boss.phase = 10;
                            this.boss.actionTimer = 9;
                        }
                    } else if (this.boss.phase == 0) {
                        if (this.boss.direction == 0) moveRight(this.boss, 4, 8, 4);
                        else if (this.boss.direction == 1) moveLeft(this.boss, 4, 8, 4);
                        this.boss.timer = 0;
                        this.boss.waitTimer = threekingdom.randomInt(100) + 1;
                        // moveTimer is cleared so roaming starts with a new random heading and not
                        // a walk left over from before the hit.
                        this.boss.moveTimer = 0;
                        this.boss.actionTimer = 6;
                    }
                }
                break;

            case 5:
                if (this.boss.actionTimer == 6) {
                    if (this.boss.waitTimer > 0) this.boss.waitTimer--;
                    // The stage-5 boss reacts within three quarters of the screen, and chasing
                    // takes priority over wandering once waitTimer is 0.
                    if (this.boss.waitTimer == 0 && isInRange(this.boss.posX + 12, this.boss.posY, player.posX + 10, player.posY, screenWidth * 3 / 4, screenHeight * 3 / 4)) {
                        this.boss.heading = -1;
                        setDirection(this.boss, player);
                        chaseTarget(this.boss, player.posX - 2, player.posY, 4, 8, 4);
                        if (isInRange(this.boss.posX + 12, this.boss.posY, player.posX + 10, player.posY, 40, 30)) {
                            this.boss.timer = 0;
                            this.boss.actionTimer = 7;
                            return;
                        }
                    } else if (this.boss.moveTimer != 0 && this.boss.moving) {
                        if (this.boss.moveTimer > 0) this.boss.moveTimer--;
                        if (this.cooldown % 2 == 1) {
                            if (this.boss.heading == 0) this.boss.moving = tryMove(this.boss, 4, 8, 4);
                            else if (this.boss.heading == 1) this.boss.moving = tryStep(this.boss, 4, 8, 4);
                            else if (this.boss.heading == 2) this.boss.moving = moveLeft(this.boss, 4, 8, 4);
                            else if (this.boss.heading == 3) this.boss.moving = moveRight(this.boss, 4, 8, 4);
                        }
                    } else {
                        this.boss.heading = threekingdom.randomInt(100) % 4;
                        this.boss.moving = true;
                        this.boss.moveTimer = threekingdom.randomInt(500) % 100;
                    }
                } else if (this.boss.actionTimer == 7) {
                    if (this.boss.timer < 50) {
                        this.boss.timer++;
                        // Target spot is fixed at frame 12, damage lands from frame 22
                        if (this.boss.timer == 12) {
                            this.boss.targetX = player.posX + 12;
                            this.boss.targetY = player.posY;
                        } else if (this.boss.timer >= 22) {
                            if (this.boss.timer < 30) {
                                if (player.actionTimer != 8 && player.actionTimer != 9) {
                                    // The blast is centred on the locked spot, not on the boss,
                                    // with a 50 by 24 range.
                                    if (isInRange(this.boss.targetX, this.boss.targetY, player.posX, player.posY, 50, 24)) {
                                        player.onHit(this.boss, 30);
                                    }
                                }
                            } else if (this.boss.timer == 50) {
                                this.boss.timer = 0;
                                this.boss.waitTimer = threekingdom.randomInt(200) + 1;
                                this.boss.actionTimer = 6;
                            }
                        }
                    }
                } else if (this.boss.actionTimer == 8 && this.boss.phase > 0) {
                    this.boss.phase--;
                    if (this.boss.phase == 4) {
                        this.boss.pauseFrames -= 10;
                        if (this.boss.pauseFrames <= 0) {
                            this.boss.phase = 10;
                            this.boss.actionTimer = 9;
                        }
                    } else if (this.boss.phase == 0) {
                        if (this.boss.direction == 0) moveRight(this.boss, 4, 8, 4);
                        else if (this.boss.direction == 1) moveLeft(this.boss, 4, 8, 4);
                        // Recovery after a hit is short here, 1 to 5 frames, before the boss may
                        // attack again.
                        this.boss.waitTimer = threekingdom.randomInt(5) + 1;
                        this.boss.moveTimer = 0;
                        this.boss.actionTimer = 6;
                    }
                }
                break;

            default:
                break;
        }

        // Runs after every stage branch, so a knocked-out boss counts phase down from 10 to 0
        // whatever the stage, and stops there.
        if (this.boss.actionTimer == 9 && this.boss.phase > 0) {
            this.boss.phase--;
        }
    }
}
