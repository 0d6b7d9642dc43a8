package game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends FullCanvas {
    private int screenHeight;
    /**
     * This is the fixed logical height used to position the dialogue prompt and the loading fill.
     */
    private int screenHeight2 = 320;
    private int screenWidth;
    private Image battleImage;
    private Image sceneImage;
    private Image bloodImage;
    private Boss boss;
    private Image[] sceneImages;
    /**
     * Starts as null and must be filled before drawSprites runs, since that method dereferences it
     * directly.
     */
    private int[][] drawQueue = null;
    private Image[] arrowImages;
    private Image flagImage;
    public short gameState;
    private int animFrame;
    private Image panelImage;
    private Image[] panelImages;
    public int score;
    private boolean dialogueEnded;
    private int mapHeight;
    private threekingdom game;
    private int hudY;
    private Player2 player;
    public int variant;
    private Enemy[] enemies;
    public int stageIndex;
    private Image[] dialogImages;
    private int dialogIndex;
    private String dialogText;
    private int cooldown;
    private int offsetX;
    private int offsetY;

    private void drawScrollingText(Graphics graphics) {
        if (dialogImages != null) {
            graphics.drawImage(dialogImages[0], 0, 0, 20);
            // cooldown counts up while the dialogue image scrolls. Once it passes game.state +
            // 100, the image is pinned at y = -100 and the prompt stays on screen. Before that,
            // the image is drawn centred at game.state - cooldown, so it moves upward as cooldown
            // grows; the prompt appears once cooldown exceeds game.state + 8.
            if (cooldown > game.state + 100) {
                graphics.drawImage(dialogImages[1], 0, -100, 20);
                graphics.setColor(0, 0, 0);
                // Anchor 33 is HCENTER | BOTTOM, so the text sits centred 4 pixels above the
                // bottom of the 320-pixel logical height.
                graphics.drawString("\u6309\u4e2d\u95f4\u786e\u5b9a\u952e\u7ee7\u7eed", screenWidth / 2, screenHeight2 - 4, 33);
            } else {
                graphics.drawImage(dialogImages[1], this.getWidth() / 2, game.state - cooldown, 3);
                if (cooldown > game.state + 8) {
                    graphics.setColor(0, 0, 0);
                    graphics.drawString("\u6309\u4e2d\u95f4\u786e\u5b9a\u952e\u7ee7\u7eed", screenWidth / 2, screenHeight2 - 4, 33);
                }
            }
        } else {
            // dialogImages is null while loading, so a black screen with the loading text is drawn
            // instead. Anchor 17 is HCENTER | TOP.
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, game.screenWidth, screenHeight2);
            graphics.setColor(255, 255, 255);
            graphics.drawString("\u8f7d\u5165\u4e2d.....", game.screenWidth / 2, game.state / 2, 17);
        }

    }

    private void drawHud(Graphics graphics) {
        graphics.drawImage(bloodImage, 22, 1, 20);
        graphics.setColor(248, 0, 0);
        // health / 4 gives the bar width in pixels; for example, a health of 200 draws a 50-pixel
        // bar. frame / 2 is used the same way for the blue bar below it.
        graphics.fillRect(24, 3, player.health / 4, 2);
        graphics.setColor(58, 186, 254);
        graphics.fillRect(24, 8, player.frame / 2, 2);
        graphics.drawImage(arrowImages[0], 0, 0, 20);
        graphics.setColor(0, 0, 0);
        graphics.drawString(score + "", screenWidth - 16, 3, 24);
        graphics.drawImage(flagImage, screenWidth, 0, 24);
        // More than 4 bombs fills the icon slot with a red square in place of the arrow icon. With
        // 1..4 bombs the second arrow image is drawn, and with 0 nothing is drawn, so only the
        // first arrow image stays visible.
        if (player.bombCount > 4) {
            graphics.setColor(248, 0, 0);
            graphics.fillRect(0, 0, 21, 21);
        } else if (player.bombCount > 0) {
            graphics.drawImage(arrowImages[1], 0, 0, 20);
        }

        if (variant == 2) {
            // boss health bar, only while the boss is on screen
            if (boss.pauseFrames > 0 && boss.posX + offsetX >= -24 && boss.posX + offsetX <= game.screenWidth && boss.posY + offsetY >= -26 && boss.posY + offsetY <= game.state) {
                // The outline width grows with the stage: 50 for stages 0, 1 and 4, 62 for stages
                // 2 and 3, 75 otherwise. The fill is pauseFrames / 4 wide, so it is not clipped to
                // the outline.
                if (stageIndex <= 1 || stageIndex == 4) {
                    graphics.setColor(248, 0, 0);
                    graphics.fillRoundRect(screenWidth - 50, game.state - 6, boss.pauseFrames / 4, 4, 2, 2);
                    graphics.setColor(0, 0, 0);
                    graphics.drawRoundRect(screenWidth - 50, game.state - 6, 50, 4, 2, 2);
                } else if (stageIndex == 2 || stageIndex == 3) {
                    graphics.setColor(248, 0, 0);
                    graphics.fillRoundRect(screenWidth - 62, game.state - 6, boss.pauseFrames / 4, 4, 2, 2);
                    graphics.setColor(0, 0, 0);
                    graphics.drawRoundRect(screenWidth - 62, game.state - 6, 62, 4, 2, 2);
                } else {
                    graphics.setColor(248, 0, 0);
                    graphics.fillRoundRect(screenWidth - 75, game.state - 6, boss.pauseFrames / 4, 4, 2, 2);
                    graphics.setColor(0, 0, 0);
                    graphics.drawRoundRect(screenWidth - 75, game.state - 6, 75, 4, 2, 2);
                }
            }

        } else {
            // When variant is not 2 and frameCount reaches hudY, the battle icon is drawn at the
            // right edge. It alternates between x offsets of 20 and 24 every 4 frames, for an
            // 8-frame cycle.
            if (player.frameCount >= hudY) {
                if (animFrame % 8 < 4) {
                    // The y position is mapHeight / 2 + 32, shifted by the gap between the screen
                    // and map heights and by the vertical scroll offset.
                    graphics.drawImage(battleImage, screenWidth - 20, mapHeight / 2 + 32 + (screenHeight - mapHeight) + offsetY, 20);
                } else {
                    graphics.drawImage(battleImage, screenWidth - 24, mapHeight / 2 + 32 + (screenHeight - mapHeight) + offsetY, 20);
                }
            }

        }
    }

    private void runDialogue(Graphics graphics) {
        // For variant 2 from stage 3 onward, the player's flags are cleared and actionTimer is
        // forced to 6 on every dialogue frame, so the player stays frozen during these scenes.
        if (variant == 2 && stageIndex >= 3) {
            player.clearFlags();
            player.actionTimer = 6;
        }

        // The stage and variant pick the script, and dialogIndex picks the line. The second
        // argument to drawDialog selects the speaker portrait. Only the last line of each script
        // sets dialogueEnded. Any combination not listed, or an index past the end, draws nothing
        // and leaves dialogText unchanged.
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
                // An out-of-range index in the stage 5 script returns without drawing.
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
                // The boss height depends on the stage: 26 for stages 2 and 3, 24 otherwise.
                // Stages outside 0..5 leave the last stored height unchanged, because the continue
                // at stageIndex != 5 skips the default assignment below.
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

            // Reached by the player, by enemies and by the boss on stage 5; all get a height of
            // 24, which makes their foot line posY + 8.
            drawQueue[i][3] = 24;
        }

        // bubble sort by foot line so that lower sprites are drawn on top
        for (int pass = 1; pass < drawQueue.length; pass++) {
            for (int j = 0; j < drawQueue.length - pass; j++) {
                // Entries are ordered by foot line, posY + (height - 16), so a sprite whose feet
                // are lower on screen comes later and is painted over the ones behind it. Only
                // strictly greater values swap, so entries with equal foot lines keep their
                // relative order from the previous frame and do not flicker.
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

        // Drawing happens in sorted order. The draw helpers read live positions from the player,
        // enemies and boss, not the copied x and y; only effects are drawn from the row's stored
        // coordinates.
        for (int i = 0; i < drawQueue.length; i++) {
            if (drawQueue[i][0] == 0) {
                drawPlayer(graphics);
            } else if (drawQueue[i][0] >= 1 && drawQueue[i][0] <= 10) {
                drawEnemy(graphics, drawQueue[i][0] - 1);
            } else if (drawQueue[i][0] == 11) {
                paintSprites(graphics);
            } else {
                drawEffect(graphics, drawQueue[i][0], drawQueue[i][1], drawQueue[i][2]);
            }
        }

    }
}
