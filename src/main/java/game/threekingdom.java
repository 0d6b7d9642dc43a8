/*
 * Runs the program from one thread started by startApp(). run() loops every 50 or 80 ms, switching
 * on state between building the menu (-1), watching the menu (0) and watching the battle (1), and
 * repaints whichever canvas is current. The canvases only set screenState or battle.state; this
 * loop swaps canvases, frees their images and collects garbage. It also holds shared services:
 * image loading under /res/, map bytes with their index, a save record of three ints, and MIDI
 * playback on a worker thread.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class threekingdom extends MIDlet implements Runnable {
    
    /**
     * -1 builds the menu, 0 shows the menu, 1 shows a battle.
     */
    public short state;
    public int screenWidth;
    public int screenHeight;
    /**
     * Counts loop passes and wraps to 0 at 65534. The menu's logo timing reads it.
     */
    public int tickCounter;
    public MenuCanvas menu;
    public BattleCanvas battle;
    /**
     * 13 rows of 22 tiles, 286 bytes, filled by loadMapLayer().
     */
    public byte mapTiles[][];
    /**
     * Static and shared: mapData holds every byte of the loaded map file, and mapIndex holds
     * {offset, length} per map in it.
     */
    public static byte mapData[] = null;
    private static int mapIndex[][] = null;
    private static int mapCount;
    /**
     * 0 plays music and 1 is silent. It is saved as slots[2].
     */
    public int mode;
    public int musicLoops;
    public Display display;
    public String musicPath;
    /**
     * One player shared by all tunes; playMusic()'s worker thread replaces it.
     */
    public Player player;
    private boolean quit = false;
    public boolean started;
    /**
     * The save record, written as three ints in this order: 0 stage index, 1 score, 2 mode.
     */
    public int slots[];
    Thread gameThread;

    public threekingdom() {
        state = -1;
        screenWidth = 240;
        screenHeight = 208;
        tickCounter = 0;
        battle = null;
        menu = null;
        mapTiles = new byte[13][22];
        mode = 0;
        musicPath = null;
        started = false;
        slots = new int[3];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = 0;
        }

        //游戏初始化
        display = Display.getDisplay(this);
        // Built here but started only in startApp().
        gameThread = new Thread(this);
    }

    /**
     * 程序入口函数
     */
    protected void startApp() throws MIDletStateChangeException {
        // startApp() runs again after a resume, and starting the same thread a second time throws
        // IllegalThreadStateException.
        if (!started) {
            gameThread.start();
            started = true;
        }
    }
    /**
     * 程序退出方法
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
    protected void pauseApp() {
    }

    /**
     * 程序主控方法
     */
    public void run() {
        while (!quit) {
            //主菜单
            if (state == -1) {
                // A fresh start shows the logo screen first.
                menu = new MenuCanvas(this);
                menu.screenState = 13;
                display.setCurrent(menu);
                state = 0;
            } /**
             * 菜单
             */
            else if (state == 0) {
                //游戏开始
                if (menu.screenState == 16) {
                    // Menu images are freed before the battle canvas loads its own. A new game
                    // begins with the story images and battle state 0.
                    menu.releaseImages();

                    //加载游戏
                    battle = new BattleCanvas(this);
                    battle.loadStoryImages();
                    battle.state = 0;
                    display.setCurrent(battle);
                    state = 1;
                    menu = null;
                    System.gc();
                    if (mode == 0) {
                        this.stopMusic();
                    }
                } //继续游戏
                else if (menu.screenState == 19) {
                    // Continue re-reads the store so that stage and score come from the saved
                    // slots before images load and the battle restarts in state 3.
                    if (menu.hasSave) {
                        menu.releaseImages();
                        battle = new BattleCanvas(this);
                        loadRecord();
                        battle.stageIndex = slots[0];
                        battle.score = slots[1];
                        battle.loadImages();
                        battle.restart();
                        battle.state = 3;
                        display.setCurrent(battle);
                        state = 1;
                        menu = null;
                        System.gc();
                        if (mode == 0) {
                            this.stopMusic();
                        }
                    }
                } else {
                    // Any other menu screen is just redrawn; its key handler drives it.
                    menu.repaint();
                }
            } /**
             * 游戏界面
             */
            else if (state == 1) {
                // Battle state 18 asks to leave. A fresh menu opens straight on the main screen,
                // skipping the logo.
                if (battle.state == 18) {
                    //关闭游戏
                    battle.unloadImages();
                    System.gc();

                    //回到菜单
                    menu = new MenuCanvas(this);
                    menu.screenState = 14;
                    display.setCurrent(menu);
                    state = 0;
                    battle = null;
                    System.gc();
                } else {
                    battle.repaint();
                }
            }

            // At 50 ms a pass, this collects garbage about once a second.
            if (tickCounter % 20 == 0) {
                System.gc();
            }

            if (++tickCounter >= 65534) {
                tickCounter = 0;
            }

            // Passes slow to 80 ms while stage index 5 is in play.
            if (battle != null && battle.stageIndex == 5) {
                sleep(80);
            } else {
                sleep(50);
            }
        }
    }

    /**
     * 加载图片
     */
    public static Image loadImage(String p) {
        // Paths are relative to /res/. A missing file prints its exception and returns null, which
        // callers pass to drawImage unchanged.
        Image i = null;
        try {
            i = Image.createImage(new StringBuffer().append("/res/").append(p).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * 读取资源文件
     */
    public static void readMapIndex(DataInputStream dis) {
        // Header layout: an int with the total data size, a char with the map count, then one char
        // length per map. Offsets are running sums, so lengths 286 and 286 give offsets 0 and 286.
        try {
            mapData = new byte[dis.readInt()];

            mapCount = dis.readChar();
            mapIndex = new int[mapCount][2];

            for (int i = 0, offset = 0; i < mapCount; i++) {
                mapIndex[i][0] = offset;
                mapIndex[i][1] = dis.readChar();
                offset += mapIndex[i][1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 指定随机数生成器种子
     */
    public static int randomSeeded(int x, long seed) {
        Random g = new Random(seed);
        // For x >= 0 the result lies in 0..x, because the remainder lies in -x..x before abs. The
        // same seed always yields the same value. x = -1 divides by zero.
        return Math.abs(g.nextInt() % (x + 1));
    }

    public static int randomInt(int max) {
        Random g = new Random();
        // Same 0..max range, but each call seeds a new Random from the clock.
        return Math.abs(g.nextInt() % (max + 1));
    }

    /**
     * 读取存档
     */
    public final void loadRecord() {
        RecordStore db = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            // Without the store openRecordStore throws, the catch prints it and hasSave stays
            // false.
            db = RecordStore.openRecordStore("sot", false);
            // getRecord(1) runs before the count check, so a store with no record 1 throws into
            // the catch and leaves slots unchanged.
            bais = new ByteArrayInputStream(db.getRecord(1));
            dis = new DataInputStream(bais);
            if (db.getNumRecords() > 0) {
                // During a battle there is no menu, and the slots are still read for the save.
                if (menu != null) {
                    menu.hasSave = true;
                }
                for (int i = 0; i < slots.length; i++) {
                    slots[i] = dis.readInt();
                }
            }
            bais.close();
            dis.close();
            db.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            // The store is closed on failure too, since each successful open must be matched by a
            // close.
            try {
                if (db != null) {
                    db.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 读取关卡
     */
    public final void loadMapLayer(int index) {
        for (int y = 0; y < mapTiles.length; y++) {
            for (int x = 0; x < mapTiles[y].length; x++) {
                // The layer starts at the map's offset, row-major. With offset 286, row 2, column
                // 5 reads byte 286 + 44 + 5 = 335.
                mapTiles[y][x] = mapData[mapIndex[index][0] + y * mapTiles[y].length + x];
            }
        }
    }

    /**
     * 声音播放
     */
    public final void playMusic(String name, int loops) {
        musicPath = new StringBuffer().append("/res/sound/").append(name).append(".mid").toString();
        musicLoops = loops;
        // The worker reads musicPath and musicLoops as set just above, so the caller does not wait
        // for realize and prefetch.
        new Thread() {

            public final void run() {
                try {
                    //播放器复位
                    if (player != null) {
                        // A tune still playing is kept, so a call made while music runs changes
                        // nothing.
                        if (player.getState() == Player.STARTED) {
                            return;
                        }
                        // Any other old player is released and closed before a new one is made for
                        // the new path.
                        if (player.getState() == Player.PREFETCHED) {
                            player.deallocate();
                        }

                        //播放器对象关闭
                        player.close();
                        player = null;
                    }

                    //播放过程环节
                    InputStream is = getClass().getResourceAsStream(musicPath);
                    player = Manager.createPlayer(is, "audio/midi");

                    if (player.getState() == Player.UNREALIZED) {
                        player.realize();
                    }
                    if (player.getState() == Player.REALIZED) {
                        player.prefetch();
                    }
                    // A loop count of -1 repeats the tune without end.
                    player.setLoopCount(musicLoops);

                    if (player.getState() == Player.PREFETCHED) {
                        player.start();
                    }
                    is.close();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * 释放游戏数据
     */
    public final void releaseMapData() {
        // Drops the static map data and then blocks the calling thread for half a second.
        mapData = null;
        mapIndex = null;
        System.gc();

        try {
            Thread.sleep(500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从文件中读取游戏数据
     */
    public final void loadMap(String label) {
        try {
            // The file starts with the index header that readMapIndex() parses, and readFully then
            // fills exactly the size the header gave.
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/res/map/").append(label).append(".bin").toString()));
            readMapIndex(dis);
            dis.readFully(mapData);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    public final void stopMusic() {
        try {
            if (player != null) {
                // stop() keeps the player. In mode 0 the menu's paint() restarts it from
                // PREFETCHED, and playMusic() later closes it.
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 保存存档
     */
    public final void saveRecord(int type) {
        byte[] record = null;
        RecordStore db = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        // Loading first keeps the slots this call does not write at their stored values. Type 0
        // saves stage and score, and type 1 saves the mode.
        this.loadRecord();
        if (type == 0) {
            slots[0] = battle.stageIndex;
            slots[1] = battle.score;
        } else if (type == 1) {
            slots[2] = mode;
        }
        try {
            db = RecordStore.openRecordStore("sot", true);
            try {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                for (int i = 0; i < slots.length; i++) {
                    dos.writeInt(slots[i]);
                }
                record = baos.toByteArray();
                baos.close();
                dos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty store gets its first record, which takes ID 1. With one record, record 1 is
            // overwritten.
            if (db.getNumRecords() != 1) {
                db.addRecord(record, 0, record.length);
            } else {
                db.setRecord(1, record, 0, record.length);
            }
            db.closeRecordStore();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出游戏
     */
    public final void quitGame() {
        // The flag lets run() finish its current pass and stop looping. notifyDestroyed() tells
        // the platform the MIDlet has ended.
        quit = true;
        gameThread = null;
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置休眠
     */
    public static void sleep(int milliseconds) {
        try {
            // Interruption is printed and otherwise ignored, so the loop simply carries on.
            Thread.sleep(milliseconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
