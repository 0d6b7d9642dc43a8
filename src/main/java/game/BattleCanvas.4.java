package game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends FullCanvas {

    public short state;

    private threekingdom game;

    private int idleCount;

    public int variant;

    public int score;
    private int cooldown;
    public int stageIndex;

    private Unit player;

    private Image hudBar;

    private int offsetY;


    private Font font;


    private int screenHeight, screenWidth;
    private int[][] drawQueue = null;


    private boolean ready;
    private Image flagImage;
    private Image bannerImage;


    private Image shadowImage;

    private Image bloodImage;

    private Image[] bgImages;

    private boolean dialogueEnded;


    private Image[] dialogImages;
    private Image[] bossFrames;

    private int[][] chests;
    private Boss boss;
    /**
     * 玩家图像
     */
    private Image[] effectImages = new Image[7];


    /**
     * 敌人图像
     */
    private Image[] enemyImages = new Image[5];


    private int charIndex;

    private int mapHeight, mapWidth;

    private int animFrame;

    private Image backgroundImage;
    private Image battleImage;

    private Image[] boxImages;


    private String dialogText;
    private int charsPerLine;


    private Image failImage;
    private int screenHeight2 = 320;
    private Image[] arrowImages;


    private int maxPassableTile;

    private Image[] digitImages;
    private Image[] frameImages;

    private int dialogIndex;


    protected final void keyPressed(int keyCode) {
        int key = getGameAction(keyCode);
        //帮助界面
        if (state == 20) {
            if (key == Canvas.UP) {
                idleCount = 0;
            } else if (key == Canvas.DOWN) {
                idleCount = 1;
            } else if (key == Canvas.FIRE || keyCode == FullCanvas.KEY_SOFTKEY1 || keyCode == FullCanvas.KEY_SOFTKEY2) {
                /** 离开帮助，释放帮助图像后重新加载游戏图像*/
                idleCount = 0;

                // The help images are released and garbage collection is run twice around a pause.
                // This frees their memory before the stage sprites are loaded again.
                for (int i = 0; i < frameImages.length; i++) {
                    frameImages[i] = null;
                }

                frameImages = null;
                System.gc();
                threekingdom.sleep(500);
                System.gc();
                reloadBossImages();
                state = 1;
            }
            return;
        }
        //模式设置
        if (state == 15) {
            switch (key) {
                case Canvas.UP:
                    idleCount = 0;
                    break;
                case Canvas.DOWN:
                    idleCount = 1;
                    break;
            }
            // The chosen mode is stored and saved at once. The menu cursor returns to the mode
            // entry, index 1.
            if (key == Canvas.FIRE || keyCode == FullCanvas.KEY_SOFTKEY1) {//确定
                game.mode = idleCount;
                game.saveRecord(1);
                idleCount = 1;
                state = 14;
            } else if (keyCode == FullCanvas.KEY_SOFTKEY2) {//取消
                idleCount = 1;
                state = 14;
            }
            return;
        }
        //游戏菜单
        if (state == 14) {
            switch (key) {
                case Canvas.UP:
                    // The four menu entries wrap in both directions.
                    if (idleCount > 0)
                        idleCount--;
                    else
                        idleCount = 3;
                    break;
                case Canvas.DOWN:
                    if (idleCount < 3)
                        idleCount++;
                    else
                        idleCount = 0;
                    break;
            }
            // Entry 0 resumes play. Entry 1 opens the mode screen with the current mode
            // preselected. Entry 2 unloads the level to make room for the help images. Entry 3
            // goes to state 18.
            if (key == Canvas.FIRE || keyCode == FullCanvas.KEY_SOFTKEY1) {//确定
                switch (idleCount) {
                    case 0:
                        state = 1;
                        break;
                    case 1:
                        idleCount = game.mode;
                        state = 15;
                        break;
                    case 2:
                        idleCount = 0;
                        unloadLevel();
                        frameImages = new Image[3];
                        frameImages[0] = threekingdom.loadImage("menu/help0.png");
                        frameImages[1] = threekingdom.loadImage("menu/help1.png");
                        frameImages[2] = threekingdom.loadImage("menu/helpBg.png");
                        state = 20;

                        break;
                    case 3:
                        state = 18;
                        break;
                }
            } else if (keyCode == FullCanvas.KEY_SOFTKEY2) {//取消
                idleCount = 0;
                state = 1;
            }
            return;
        }

        if (state == 0) {
            if (key == Canvas.FIRE) {
                // The story images are dropped and memory is reclaimed before restart() loads the
                // level.
                if (dialogImages != null) {
                    dialogImages[0] = null;
                    dialogImages[1] = null;
                    dialogImages = null;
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
            // The menu opens only once play is ready. The player's held inputs are cleared so no
            // movement continues while paused.
            if (ready && keyCode == FullCanvas.KEY_SOFTKEY1) {
                state = 14;
                player.clearFlags();
                player.jumping = false;
                return;
            }
            // Direction and jump input only count while the player is in action 6. Other actions
            // ignore keys until they finish.
            if (player.action != 6)
                return;
            switch (key) {
                case Canvas.FIRE:
                    if (!player.jumping) {
                        player.phase = 1;
                        player.curAction = 8;
                        cooldown = 0;
                        player.clearFlags();
                        player.jumping = true;
                        player.action = 7;
                    }
                    break;
                case Canvas.LEFT:
                    player.guarding = true;
                    break;
                case Canvas.RIGHT:
                    player.hit = true;
                    break;
                case Canvas.DOWN:
                    player.stunned = true;
                    break;
                case Canvas.UP:
                    player.attacking = true;
                    break;
            }


            // The special attack uses 60 points of damage, is available only at 60 or more, and
            // switches to state 11. Music plays only in mode 0.
            if (keyCode == Canvas.KEY_NUM1 && player.damage >= 60) {
                player.clearFlags();
                player.curAction = 0;
                player.damage -= 60;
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
            if (key == Canvas.FIRE) {
                // A conversation closes only when it is flagged as finished and the cursor sits on
                // the final character. A shorter press sequence just pages forward.
                if (dialogueEnded && charIndex == dialogText.length() - 1) {
                    dialogIndex = 0;
                    charIndex = 0;
                    dialogueEnded = false;
                    cooldown = 0;
                    animFrame = 0;
                    if (variant == 0) {
                        state = 5;
                        return;
                    }
                    if (variant == 2) {
                        // In variant 2, stages 0 and 2 are the ones that open with dialogue (see
                        // the curtain transition). After their dialogue the boss fight starts in
                        // place. Other stages advance to the next stage as variant 0 and save
                        // progress.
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
                // The text is fully shown but dialogueEnded is not set, so this press restarts the
                // cursor and moves on to the next dialogue entry.
                if (charIndex == dialogText.length() - 1) {
                    charIndex = 0;
                    dialogIndex += 1;
                    return;
                }
                // Advances the dialogue one line per press. If the cursor is on the last character
                // of a line, it steps onto the first character of the next line. Otherwise it
                // jumps to the end of the current line, or to the end of the text if that comes
                // first. With charsPerLine 10 and a 25-character text, index 3 goes to 9, 9 goes
                // to 10, and 23 goes to 24.
                charIndex = charIndex % charsPerLine == charsPerLine - 1
                        ? charIndex + 1
                        : charIndex / charsPerLine * charsPerLine + charsPerLine - 1 < dialogText.length() - 1
                        ? charIndex / charsPerLine * charsPerLine + charsPerLine - 1
                        : dialogText.length() - 1;
            }
        }
    }


    protected final void keyReleased(int keyCode) {
        int i;
        int currentActionType = getGameAction(keyCode);

        i = player.action;
        // Releasing a key clears the matching held flag, but only while the player is in action 6.
        if (i == 6) {
            switch (currentActionType) {
                case Canvas.UP:
                    player.attacking = false;
                    return;
                case Canvas.DOWN:
                    player.stunned = false;
                    return;
                case Canvas.LEFT:
                    player.guarding = false;
                    return;
                case Canvas.RIGHT:
                    player.hit = false;
                    return;
                case Canvas.FIRE:
                    player.jumping = false;
                    return;
            }
        }
        i = player.action;
        // Letting go of FIRE during action 7 sets airTime to 4 and clears jumping, so a short
        // press gives a shorter jump.
        if (i == 7) {
            switch (currentActionType) {
                case Canvas.FIRE:
                    player.airTime = 4;
                    player.jumping = false;
                    break;
            }
        }
    }


    private boolean moveLeft(Entity entity, int tX, int tY, int step) {
        // Walls are only tested when the entity's left edge lies exactly on a 16-pixel tile
        // boundary. Between boundaries the move is allowed, because the tile to the left was
        // already checked when the edge crossed it.
        if ((entity.posX + tX) % 16 == 0) {
            // Screen coordinates are turned into map coordinates by adding (mapWidth -
            // screenWidth). Column 0 is never entered, so a map-x below 16 blocks the move.
            if ((entity.posX + tX + (mapWidth - screenWidth)) / 16 < 1)
                return false;
            // A vertically aligned entity covers one tile row. Otherwise it straddles two rows,
            // and both rows to the left must have tile values no higher than maxPassableTile.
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


    public final void loadImages() {

        System.gc();

        int i;
        // The array sizes here must match the file counts: 7 player images, 5 soldier images and 3
        // boxes. boxImages, arrowImages and digitImages must already be allocated before this
        // runs.
        for (i = 0; i < 7; i++) {
            effectImages[i] = threekingdom.loadImage("player" + i + ".png");
        }
        for (i = 0; i < 5; i++) {
            enemyImages[i] = threekingdom.loadImage("soldier" + i + ".png");
        }
        shadowImage = threekingdom.loadImage("effect.png");
        for (i = 0; i < 3; i++) {
            boxImages[i] = threekingdom.loadImage("box" + i + ".png");
        }
        hudBar = threekingdom.loadImage("wordBar.png");

        arrowImages[0] = threekingdom.loadImage("face0.png");
        arrowImages[1] = threekingdom.loadImage("face1.png");

        bannerImage = threekingdom.loadImage("head.png");
        bloodImage = threekingdom.loadImage("blood.png");
        backgroundImage = threekingdom.loadImage("arrowhead.png");


        battleImage = threekingdom.loadImage("battle.png");

        digitImages[0] = threekingdom.loadImage("menu/gameMenu.png");
        digitImages[1] = threekingdom.loadImage("menu/in_menu.png");

        digitImages[2] = threekingdom.loadImage("menu/menu2.png");
        digitImages[3] = threekingdom.loadImage("menu/menu3.png");

        digitImages[4] = threekingdom.loadImage("menu/jian.png");

        flagImage = threekingdom.loadImage("kill.png");

        failImage = threekingdom.loadImage("fail.png");


    }

    private void reloadBossImages() {
        effectImages = new Image[7];
        enemyImages = new Image[5];
        int i;
        for (i = 0; i < 7; i++) {
            effectImages[i] = threekingdom.loadImage("player" + i + ".png");
        }
        for (i = 0; i < 5; i++) {
            enemyImages[i] = threekingdom.loadImage("soldier" + i + ".png");
        }

        bannerImage = threekingdom.loadImage("head.png");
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

    private void loadBgImages() {
        // The previous backgrounds are released before the new set is loaded, so two sets are
        // never held at once.
        if (bgImages != null) {
            for (int i = 0; i < bgImages.length; i++) {
                bgImages[i] = null;
            }

            bgImages = null;
        }
        System.gc();

        int i;
        // The background count differs per stage. Only stage indices 0 to 5 have a count; any
        // other value leaves the array null.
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

    protected final void paint(Graphics g) {

        updateCamera();
        g.setFont(font);
        // cooldown is a per-frame counter shared by animations and transitions. It wraps before
        // 65535 so the modulo-based blinking and the half-speed chasing keep cycling.
        cooldown++;
        if (cooldown >= 65534)
            cooldown = 0;
        if (state == 0) {//剧情
            drawScrollingText(g);
        } else if (state == 1) {//关卡

            // On stage 3 in variant 2, some boss attack states scroll the view down 8 pixels per
            // frame.
            if (variant == 2 && stageIndex == 3 && boss.action == 7 &&
                    (boss.state == 6 || boss.state == 4 || boss.state == 2)) {
                offsetY += 8;
            }

            animFrame++;
            if (animFrame >= 65534)
                animFrame = 0;

            updatePlayer();
            updateEnemies();
            spawnEnemies();
            updateChests();

            // The stage counts as cleared once the boss reaches action 9 with phase 0, provided
            // the player is not in action 10 at that moment.
            if (variant == 2) {
                updateState();
                if (boss.action == 9 && boss.phase == 0 &&
                        player.action != 10)
                    onStageClear();
            }
        }

        // The play area is drawn 56 pixels below the top of the 240 by 320 screen. Every
        // translate(0, 56) must be matched by translate(0, -56), or later drawing in the same
        // frame and the next frame ends up offset.
        if (state != 0 &&
                state != 18 &&
                state != 20) {
            g.setColor(0);
            g.setClip(0, 0, 240, 320);
            g.fillRect(0, 0, 240, 320);
            g.translate(0, 56);
            drawScene(g);
            paintMarks(g);
            drawSprites(g);
            drawHud(g);
            if (state == 1) {
                // The hint icon bobs 2 pixels, switching every 5 frames.
                if (cooldown % 10 < 5)
                    g.drawImage(digitImages[4], 0, game.screenHeight - 11, Graphics.TOP | Graphics.LEFT);
                else
                    g.drawImage(digitImages[4], 0, game.screenHeight - 13, Graphics.TOP | Graphics.LEFT);
            }
            g.translate(0, -56);
        }

        //过场：黑幕向两侧拉开
        if (state == 3) {
            // The curtain opens 2 pixels per side per frame on top of the common increment, so
            // about 3 per frame. With a 240-pixel width it fully opens after about 40 frames, once
            // cooldown reaches 120.
            cooldown += 2;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, game.screenWidth / 2 - cooldown, screenHeight2);
            g.fillRect(game.screenWidth / 2 + cooldown, 0, game.screenWidth / 2, screenHeight2);

            if (cooldown >= game.screenWidth / 2) {
                // Variant 0 always shows dialogue first. Variant 1 goes straight to play. Variant
                // 2 shows dialogue only on stages 0 and 2. Going to play resets both counters so
                // timing-based logic starts fresh.
                if (variant == 0) {
                    state = 4;
                } else if (variant == 1) {
                    cooldown = 0;
                    animFrame = 0;
                    state = 1;
                } else if (variant == 2) {
                    if (stageIndex == 0 || stageIndex == 2) {
                        state = 4;
                    } else {
                        cooldown = 0;
                        animFrame = 0;
                        state = 1;
                    }
                }
            }
            return;
        }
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
        if (state == 5) {
            g.translate(0, 56);
            // battleImage is a vertical strip of 12-pixel labels, one per stage. The clip shows
            // only the row for stageIndex, centred on a 60 by 12 window. For stage 2 the image is
            // shifted up by 24 pixels.
            g.setClip(screenWidth / 2 - 30, screenHeight / 2 - 6, 60, 12);
            g.drawImage(battleImage, screenWidth / 2 - 30, screenHeight / 2 - 6 - 12 * stageIndex, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);

            // The label stays up for about 20 frames. The early return here skips translate(0,
            // -56).
            if (cooldown >= 20) {
                cooldown = 0;
                animFrame = 0;
                state = 1;
                return;
            }
            g.translate(0, -56);
            return;
        }

        if (state == 10) {
            g.translate(0, 56);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, game.screenWidth, game.screenHeight);
            g.setClip(screenWidth / 2 - 5 - 10, screenHeight / 2 - 12, 42, 24);
            // The clip cuts one 42-pixel frame out of the player strip, cycling frames 4 to 7 as
            // cooldown advances.
            g.drawImage(effectImages[0], screenWidth / 2 - 5 - 10 - (4 + cooldown % 4) * 42, screenHeight / 2 - 12, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);
            dialogText = "自从这次战争后，司马昭就生了场大病。而关兴终究为蜀汉留下一丝命脉。从此他销声匿迹，可是人们一直记得关兴这个大英雄。一直记得。。";
            drawDialog(g, 16);

            // After about 120 frames of the ending text, control moves to state 18.
            if (cooldown > 120) {
                state = 18;
            }
            g.translate(0, -56);
            return;
        }

        if (state == 14) {
            g.translate(0, 56);
            g.drawImage(digitImages[0], 6, game.screenHeight - 64 - 12, Graphics.TOP | Graphics.LEFT);

            // Each menu entry is an 11-pixel row of the in_menu strip, placed in its own 47 by 11
            // clip at 14-pixel spacing. The fourth entry uses row 4 of the strip, not row 3.
            g.setClip(13, game.screenHeight - 64 - 12 + 5, 47, 11);
            g.drawImage(digitImages[1], 13, game.screenHeight - 64 - 12 + 5 - 11, Graphics.TOP | Graphics.LEFT);
            g.setClip(13, game.screenHeight - 64 - 12 + 5 + 14, 47, 11);
            g.drawImage(digitImages[1], 13, game.screenHeight - 64 - 12 + 5 - 11 * 2 + 14 * 1, Graphics.TOP | Graphics.LEFT);
            g.setClip(13, game.screenHeight - 64 - 12 + 5 + 14 * 2, 47, 11);
            g.drawImage(digitImages[1], 13, game.screenHeight - 64 - 12 + 5 - 11 * 3 + 14 * 2, Graphics.TOP | Graphics.LEFT);
            g.setClip(13, game.screenHeight - 64 - 12 + 5 + 14 * 3, 47, 11);
            g.drawImage(digitImages[1], 13, game.screenHeight - 64 - 12 + 5 - 11 * 5 + 14 * 3, Graphics.TOP | Graphics.LEFT);

            g.setClip(0, 0, game.screenWidth, game.screenHeight);

            g.setColor(0xFC, 0xFA, 0x04);
            // The yellow frame follows the selected entry, moving 14 pixels per index. The index
            // ranges over 0 to 3.
            g.drawRect(12, game.screenHeight - 64 - 12 + 5 - 1 + idleCount * 14, 49, 13);
            g.translate(0, -56);
            return;
        }
        if (state == 15) {
            g.translate(0, 56);
            g.drawImage(digitImages[2], 13, game.screenHeight - 73 - 8, Graphics.TOP | Graphics.LEFT);

            g.drawImage(digitImages[3], 18, game.screenHeight - 73 - 8 + 22 + idleCount * 15, Graphics.TOP | Graphics.LEFT);
            g.translate(0, -56);

            return;
        }
        if (state == 20) {
            g.drawImage(frameImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);

            g.drawImage(frameImages[idleCount], screenWidth / 2, screenHeight2 / 2, Graphics.VCENTER | Graphics.HCENTER);
            return;

        }


        if (state == 22) {
            cooldown += 2;

            g.translate(0, 56);
            // The failure banner slides down 2 pixels per step until cooldown passes 90, then
            // stays at y 86. After 120 it moves to state 18.
            if (cooldown <= 90) {
                g.drawImage(failImage, screenWidth / 2, cooldown, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawImage(failImage, screenWidth / 2, 86, Graphics.TOP | Graphics.HCENTER);
            }
            if (cooldown >= 120) {
                state = 18;
                g.translate(0, -56);

            }
        }


    }


    /**
     * A hit lands only on a target on the side the player faces, within the 32 by 12 range passed
     * to isInRange. The target is knocked into action 8 for 8 ticks and turned to face the player.
     */
    private void checkAttack(Entity target) {
        if (player.direction == 0) {
            if (target.posX > player.posX ||
                    !isInRange(player.posX, player.posY, target.posX, target.posY, 32, 12))
                return;
            target.hitTimer = 8;
            target.direction = 1;
            target.action = 8;
        } else if (player.direction == 1) {
            if (target.posX < player.posX ||
                    !isInRange(player.posX, player.posY, target.posX, target.posY, 32, 12))
                return;
            target.hitTimer = 8;
            target.direction = 0;
            target.action = 8;
        }
    }

    private boolean moveRight(Entity entity, int tX, int tY, int step) {
        // Same rule as moveLeft, but for the right edge, which is posX + 16. The move is tested
        // only when that edge meets a tile boundary.
        if (((entity.posX + tX) + 16) % 16 == 0) {
            // The last map column, mapWidth / 16 - 1, is never entered. With mapWidth 480, a right
            // edge reaching column 30 or more is refused.
            if (((entity.posX + tX) + 16 + (mapWidth - screenWidth)) / 16 > mapWidth / 16 - 1)
                return false;
            // A row-aligned entity checks one tile; a straddling one checks both rows in the
            // target column.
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
     * Moves happen only on odd cooldown frames, so chasers travel at half speed. Horizontal and
     * vertical steps are taken independently, so diagonal pursuit is possible, and each step is
     * subject to its own wall test.
     */
    private void chaseTarget(Entity entity, int targetX, int targetY, int tX, int tY, int step) {
        if (entity.posX > targetX) {
            if (cooldown % 2 == 1)
                moveLeft(entity, tX, tY, step);
        } else if (entity.posX < targetX && cooldown % 2 == 1) {
            moveRight(entity, tX, tY, step);
        }
        if (entity.posY > targetY) {
            if (cooldown % 2 == 1)
                tryMove(entity, tX, tY, step);
        } else if (entity.posY < targetY && cooldown % 2 == 1) {
            tryStep(entity, tX, tY, step);
        }
    }


}
