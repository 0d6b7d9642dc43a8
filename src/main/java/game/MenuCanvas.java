/*
 * Runs the full-screen menu as a state machine in screenState: logo (13), main menu (14), sound
 * mode (15), help (20) and about (21). States 16 and 19 are requests that the loop in
 * threekingdom.run() picks up to start or continue a battle. keyPressed() turns raw codes into
 * direction constants through mapKey() and moves between states, loading help and about images on
 * entry and dropping them on exit. paint() draws the current state and moves from the logo to the
 * main menu by game.tickCounter. The game thread calls repaint() every tick, so paint() runs on a
 * timer as well as after input.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * 游戏菜单类<br>
 * 设置状态：<br>
 * 13-logo<br>
 * 14-菜单主界面<br>
 * 15-游戏模式<br>
 * 16-单机游戏<br>
 * 19-游戏记录<br>
 * 20-帮助<br>
 * 21-关于作者<br>
 * 18是游戏中返回主菜单<br>
 */
public final class MenuCanvas extends FullCanvas {
    /**
     * 私有对象和变量
     */
    private Image aboutImages[];
    /**
     * Going by paint(): 0 is the background, 1 is a strip of item labels, 4 is drawn behind each
     * of the six items and 5 over the selected one, and 2 and 3 are the mode panel and its cursor.
     */
    private Image[] menuImages;//菜单图片
    private Image killImage;
    private Image helpImages[];//帮助图片
    private Image logoImages[];//logo图片
    private Font font;
    /**
     * 公共变量
     */
    public int screenState;//主屏幕状态
    /**
     * Shared cursor whose range depends on the screen: menu item 0..5, mode 0..1, help page 0..1.
     * Each screen sets it on entry and on the way back.
     */
    public int selectedIndex;//屏幕选择指针
    public int screenWidth;
    public int screenHeight;
    /**
     * Set only by threekingdom.loadRecord() when the store holds a record. It gates the continue
     * entry and the red mark drawn over it.
     */
    public boolean hasSave;//是否有存档
    public threekingdom game;//游戏核心文件

    public MenuCanvas(threekingdom g) {
        logoImages = new Image[2]; //logo图片
        menuImages = new Image[6];
        this.screenHeight = 320;
        game = g;
        this.screenWidth = game.screenWidth;
        selectedIndex = 0;
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        //logo加载
        for (int i = 0; i < 2; i++) {
            // These two logos are shown in turn during state 13; they are kept until
            // releaseImages().
            logoImages[i] = threekingdom.loadImage("menu/logo" + i + ".png");
        }

        for (int i = 0; i < 6; i++) {
            menuImages[i] = threekingdom.loadImage("menu/menu" + i + ".png");
        }

        killImage = threekingdom.loadImage("sound/kill.mid");
        // loadRecord() writes hasSave through game.menu, so this menu is made the game's menu
        // first.
        g.menu = this;
        g.loadRecord();
    }

    /**
     * 释放图片资源
     */
    public final void releaseImages() {
        // The game loop calls this just before a battle canvas replaces this one. After it,
        // paint() would fail for states 13 to 15, whose images are gone. Help and about images are
        // freed by their own screens instead.
        if (logoImages != null) {
            for (int i = 0; i < logoImages.length; i++) {
                logoImages[i] = null;
            }
            logoImages = null;
        }

        if (menuImages != null) {
            for (int i = 0; i < menuImages.length; i++) {
                menuImages[i] = null;
            }
            menuImages = null;
        }

        if (killImage != null) {
            killImage = null;
        }
        System.gc();
    }

    /**
     * 获取按键对应常数
     */
    private static int mapKey(int k) {
        // Number keys and the matching negative codes give the same constant: 1 up, 6 down, 2
        // left, 5 right, 8 select. Any other code gives 0, which matches no case in keyPressed().
        int key = 0;

        switch (k) {
            case Canvas.KEY_NUM4:
            case -3:
                key = 2;
                break;
            case Canvas.KEY_NUM6:
            case -4:
                key = 5;
                break;
            case Canvas.KEY_NUM2:
            case -1:
                key = 1;
                break;
            case Canvas.KEY_NUM8:
            case -2:
                key = 6;
                break;
            case Canvas.KEY_NUM5:
            case -5:
                key = 8;
                break;
            default:
        }
        return key;
    }

    /**
     * 画面被隐藏时停止音乐
     */
    protected final void hideNotify() {
        // Title music starts only when the logo gives way to the menu, so nothing is stopped while
        // the logo still shows. Mode 1 plays no music.
        if ((game.mode == 0) && (screenState != 13)) {
            game.stopMusic();
        }
    }

    /**
     * 按键事件处理
     */
    protected final void keyPressed(int k) {
        try {
            int key = mapKey(k);
            if (screenState == 14) {
                switch (key) {
                    case 2:
                        // The cursor wraps: left from item 0 lands on 5, and right from 5 lands on
                        // 0.
                        if (selectedIndex <= 0) {
                            selectedIndex = 5;
                        } else {
                            selectedIndex--;
                        }
                        break;
                    case 5:
                        if (selectedIndex >= 5) {
                            selectedIndex = 0;
                        } else {
                            selectedIndex++;
                        }
                        break;
                }
                // The raw left soft key also confirms here even though mapKey() does not translate it.
                if (key == 8 || k == FullCanvas.KEY_SOFTKEY1) {
                    switch (selectedIndex) {
                        case 0: //单机
                            screenState = 16;
                            break;
                        case 1: //继续游戏
                            System.out.print(hasSave);
                            // Without a save, confirming continue does nothing and the menu stays
                            // on screen 14.
                            if (hasSave) {
                                screenState = 19;
                            }
                            break;
                        case 2: //游戏模式
                            // The mode screen opens with its cursor on the mode now in use.
                            selectedIndex = game.mode;
                            screenState = 15;
                            break;
                        case 3: //帮助
                            // Help images exist only while help is open; leaving state 20 nulls
                            // them again.
                            helpImages = new Image[3];
                            helpImages[0] = threekingdom.loadImage("menu/help0.png");
                            helpImages[1] = threekingdom.loadImage("menu/help1.png");
                            helpImages[2] = threekingdom.loadImage("menu/helpBg.png");
                            screenState = 20;
                            selectedIndex = 0;
                            break;
                        case 4: //关于
                            aboutImages = new Image[2];
                            aboutImages[0] = threekingdom.loadImage("menu/helpBg.png");
                            aboutImages[1] = threekingdom.loadImage("menu/about.png");
                            screenState = 21;
                            break;
                        case 5: //退出
                            game.quitGame();
                            break;
                    }
                }
            } else if (screenState == 15) {
                switch (key) {
                    case 1:
                        selectedIndex = 0;
                        break;
                    case 6:
                        selectedIndex = 1;
                        break;
                }
                if (key == 8 || k == FullCanvas.KEY_SOFTKEY1) {
                    // Index 0 is the music mode. The tune starts only when switching from another
                    // mode, so one already playing in mode 0 is left as it is.
                    if (selectedIndex == 0) {
                        if (game.mode != 0) { //游戏中没音乐，这里刚选择的是有音乐
                            game.playMusic("title", -1);
                        }
                    } else {
                        game.stopMusic();
                    }
                    game.mode = selectedIndex;
                    // Type 1 writes only the mode slot, slots[2]; other slots come from the
                    // stored record.
                    game.saveRecord(1);
                    // Back on the main menu, the cursor goes to the mode entry, index 2.
                    selectedIndex = 2;
                    screenState = 14;
                } else if (k == FullCanvas.KEY_SOFTKEY2) {
                    selectedIndex = 2;
                    screenState = 14;
                }
            } else if (screenState == 20) {
                // Up and down pick help page 0 or 1, which paint() centres over the background in
                // helpImages[2].
                switch (key) {
                    case 1:
                        selectedIndex = 0;
                        break;
                    case 6:
                        selectedIndex = 1;
                        break;
                }
                if (key == 8 || k == FullCanvas.KEY_SOFTKEY1 || k == FullCanvas.KEY_SOFTKEY2) {
                    // The cursor returns to the help entry, index 3.
                    selectedIndex = 3;
                    for (int i = 0; i < helpImages.length; i++) {
                        helpImages[i] = null;
                    }
                    helpImages = null;
                    System.gc();
                    screenState = 14;
                }
            } else if (screenState == 21) {
                // selectedIndex is untouched here, so the cursor comes back on the about entry, 4.
                if (key == 8 || k == FullCanvas.KEY_SOFTKEY1 || k == FullCanvas.KEY_SOFTKEY2) {
                    for (int i = 0; i < aboutImages.length; i++) {
                        aboutImages[i] = null;
                    }
                    aboutImages = null;
                    System.gc();
                    screenState = 14;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制画面
     */
    protected final void paint(Graphics g) {
        g.setFont(font);
        // In mode 0 the title tune restarts whenever the player reports PREFETCHED while a menu
        // screen is shown.
        if (screenState != 13 && game.player != null && game.mode == 0) {
            // A player's stop() leaves it PREFETCHED. A tune stopped by hideNotify() therefore
            // starts again on the first paint after the menu is shown.
            if (game.player.getState() == Player.PREFETCHED) {
                game.playMusic("title", -1);
            }
        }
        if (screenState == 13) {
            // tickCounter rises by one per game-loop pass of 50 ms. Logo 0 shows for ticks 0..34
            // and logo 1 for ticks 35..69, about 1.75 s each, and the menu opens at tick 70.
            if (game.tickCounter < 35) {
                //logo显示
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(logoImages[0], screenWidth / 2, screenHeight / 2, 3);
            } else if (game.tickCounter >= 70) {
                screenState = 14;
                // The stored mode is applied here. With no record, the slots keep their zeros, so
                // mode is 0 and the title tune plays.
                game.loadRecord();
                game.mode = game.slots[2];
                if (game.mode == 0) {
                    game.playMusic("title", -1);
                }
            } else {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(logoImages[1], screenWidth / 2, screenHeight / 2, 3);
                g.drawImage(killImage, 0, 0, 0);
            }
        } else if (screenState == 14) {
            // Anchor 20 is TOP|LEFT, 3 is HCENTER|VCENTER, and 0 is treated as TOP|LEFT.
            g.drawImage(menuImages[0], 0, 0, 20);//背景
            for (int i = 0; i < 6; i++) {
                // Six item backgrounds sit 32 px apart from x 28; the selected one is redrawn on
                // top at the same pitch.
                g.drawImage(menuImages[4], 28 + i * 32, 48, 0);
            }
            g.drawImage(menuImages[5], 28 + selectedIndex * 32, 48, 0);
            for (int i = 0; i < 6; i++) {
                // Each item shows a 15 px slice of the label strip. For i = 2 the strip is drawn
                // at x 70 and clipped to 100..114, which shows strip columns 30..44; each item's
                // slice is 15 px further along.
                g.setClip(36 + i * 32, 56, 15, 88);
                g.drawImage(menuImages[1], 36 + i * 32 - i * 15, 56, 0);
            }
            // x 74 lies inside item 1's clip column, 68..82, so the red line marks the continue
            // entry when no save exists.
            if (!hasSave) {
                g.setColor(0xff0000);
                g.setClip(74, 56, 1, 144);
                g.drawLine(74, 56, 74, 144);
            }
            // The clip is reset so later drawing, and the next frame, is not confined to the last
            // item's column.
            g.setClip(0, 0, screenWidth, screenHeight);
        } else if (screenState == 15) {
            g.drawImage(menuImages[0], 0, 0, 20);
            g.drawImage(menuImages[2], (screenWidth - 64) / 2, screenHeight - 73 - 8, 20);
            // The panel top is screenHeight - 81. The cursor sits 22 px below it and moves 15 px
            // per option.
            g.drawImage(menuImages[3], (screenWidth - 64) / 2 + 5, screenHeight - 73 - 8 + 22 + selectedIndex * 15, 20);
        } else if (screenState == 20) {
            g.drawImage(helpImages[2], 0, 0, 20);
            // The chosen help page is centred over the full-screen help background.
            g.drawImage(helpImages[selectedIndex], screenWidth / 2, screenHeight / 2, 3);
        } else if (screenState == 21) {
            g.drawImage(aboutImages[0], 0, 0, 20);
            g.drawImage(aboutImages[1], screenWidth / 2, screenHeight / 2, 3);
        }
    }
}
