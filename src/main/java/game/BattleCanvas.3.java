package game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Image;

public final class BattleCanvas extends FullCanvas {
    //랜더링 화면 범위
    private int screenWidth;
    private int screenHeight;
    
    /**
     * This is a fixed 320 height, separate from screenHeight.
     */
    private int screenHeight2 = 320;
    
    public short state;
    private boolean dialogueEnded;
    
    //맵 사이즈
    private int mapWidth;
    private int mapHeight;
    
    private int killGoal;
    
    private int hudY;
    
    public int score;
    
    public int stageIndex;
    public int variant;
    private int maxPassableTile;
    /**
     * Each row holds the sprite kind, x, y and a per-kind value, and is rebuilt whenever a stage
     * loads.
     */
    private int[][] drawQueue = null;
    private int[][] cellFlags;
    /**
     * Each row holds an effect position: x, y and a third value.
     */
    private int[][] effectCells;
    
    //초상화 애니 프레임
    private int animFrame;
    private int cooldown;
    private int idleCount;
    private int charIndex;
    private int dialogIndex;
    
    private threekingdom game;
    private Player2 player;
    private Enemy[] enemies;
    /**
     * This is the number of enemy slots switched on when a stage starts, out of the ten kept in
     * enemies.
     */
    private int activeEnemies;
    
    //이미지 버퍼
    private Image bloodImage;
    private Image battleImage;
    private Image backgroundImage;
    private Image[] bossFrames;
    
    /**
     * This is false while restart is rebuilding the stage, and true once it is complete.
     */
    private boolean ready;

    private void loadStage() {
        player.reset(); // 플레이어 정보 초기화
        
        // Variant 0 is the first part of a stage. Here the player starts at frame 0 and waits 200
        // frames.
        if(variant == 0) {
            player.frame = 0;
            player.pauseFrames = 200;
        }
        
        byte b;
        //적 정보 초기화
        for(b = 0; b < 10; b++) {
            // All ten slots are cleared even though only activeEnemies are switched back on below.
            // A slot left active from the previous stage would otherwise still run.
            enemies[b].active = false;
            enemies[b].status = 0;
            enemies[b].counter = 0;
        }
        
        //활성화 할 적 수
        activeEnemies = 3;
        
        // Only the first four columns of the first ten rows are cleared, so cellFlags must be at
        // least 10 by 4.
        for(b = 0; b < 10; b++) {
            for(byte b5 = 0; b5 < 4; b5++) {
                cellFlags[b][b5] = 0;
            }
        }
        
        // The map is loaded before positions are computed because mapWidth and mapHeight feed
        // every offset below. The data is released after the chosen layer is taken.
        game.loadMap(new StringBuffer().append("stage").append(stageIndex).toString());
        game.loadMapLayer(variant);
        game.releaseMapData();
        
        // The old arrays are dropped before reallocation so that the previous stage's arrays can
        // be collected before the new ones are made.
        if(drawQueue != null) {
            drawQueue = null;
        }
        
        if(effectCells != null) {
            effectCells = null;
        }
        
        // Row counts follow from the layout: 11 (player plus ten enemies), plus one reserved row
        // for variant 2, plus the fixed props set further down. For example, stage 3 variant 2
        // gives 12 + 14 props = 26. Changing a prop list means changing the count here, or the
        // writes below go out of bounds. Stage indexes above 5 leave drawQueue null, and the
        // writes after enemy setup then fail.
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
            maxPassableTile = 15;
            hudY = 20;
            killGoal = 40;
            // Every spawn, effect and prop position is relative to the map origin on screen,
            // screenWidth - mapWidth. With a 240 wide screen and a 400 wide map, the origin is
            // -160, so +64 places this enemy at x -96. A size change to the map or screen moves
            // them all together.
            enemies[0].posX = screenWidth - mapWidth + 64;
            enemies[0].posY = screenHeight - mapHeight + 112;
            enemies[1].posX = screenWidth - mapWidth + 80;
            enemies[1].posY = screenHeight - mapHeight + 144;
            enemies[2].posX = screenWidth - mapWidth + 112;
            enemies[2].posY = screenHeight - mapHeight + 176;
            
            effectCells = new int[3][3];
            for(b = 0; b < effectCells.length; b++) {
                effectCells[0][2] = 0;
            }
            
            // Effect x values step in 48 pixel columns with 16 or 32 pixel offsets. For example,
            // 48*4 + 32 is 224 past the origin.
            effectCells[0][0] = screenWidth - mapWidth + 48*3;
            effectCells[0][1] = screenHeight - mapHeight + 176;
            effectCells[1][0] = screenWidth - mapWidth + 48*4 + 32;
            effectCells[1][1] = screenHeight - mapHeight + 176;
            effectCells[2][0] = screenWidth - mapWidth + 48*6 + 16;
            effectCells[2][1] = screenHeight - mapHeight + 176;
        } else if(stageIndex == 1) {
           
            maxPassableTile = 3;
            hudY = 24;
            killGoal = 48;
            if(variant == 0) {
               
                enemies[0].posX = screenWidth - mapWidth + 80;
                enemies[0].posY = screenHeight - mapHeight + 112;
                enemies[1].posX = screenWidth - mapWidth + 96;
                enemies[1].posY = screenHeight - mapHeight + 144;
                enemies[2].posX = screenWidth - mapWidth + 144;
                enemies[2].posY = screenHeight - mapHeight + 112;
               
                effectCells = new int[3][3];
                for(b = 0; b < effectCells.length; b++) {
                    effectCells[0][2] = 0;
                }
                
                effectCells[0][0] = screenWidth - mapWidth + 48*3;
                effectCells[0][1] = screenHeight - mapHeight + 176;
                effectCells[1][0] = screenWidth - mapWidth + 48*5 + 16;
                effectCells[1][1] = screenHeight - mapHeight + 176;
                effectCells[2][0] = screenWidth - mapWidth + 48*6 + 32;
                effectCells[2][1] = screenHeight - mapHeight + 176;
            } else if(variant == 1) {
              
                enemies[0].posX = screenWidth - mapWidth + 64;
                enemies[0].posY = screenHeight - mapHeight + 112;
                enemies[1].posX = screenWidth - mapWidth + 48;
                enemies[1].posY = screenHeight - mapHeight + 144;
                enemies[2].posX = screenWidth - mapWidth + 112;
                enemies[2].posY = screenHeight - mapHeight + 144;
               
                effectCells = new int[3][3];
                for(b = 0; b < effectCells.length; b++) {
                    effectCells[0][2] = 0;
                }
                
                effectCells[0][0] = screenWidth - mapWidth + 48*2 + 32;
                effectCells[0][1] = screenHeight - mapHeight + 176;
                effectCells[1][0] = screenWidth - mapWidth + 48*4 + 16;
                effectCells[1][1] = screenHeight - mapHeight + 176;
                effectCells[2][0] = screenWidth - mapWidth + 48*6;
                effectCells[2][1] = screenHeight - mapHeight + 176;
            } else if(variant == 2) {
                
                enemies[0].posX = screenWidth - mapWidth + 80;
                enemies[0].posY = screenHeight - mapHeight + 112;
                enemies[1].posX = screenWidth - mapWidth + 144;
                enemies[1].posY = screenHeight - mapHeight + 112;
                enemies[2].posX = screenWidth - mapWidth + 96;
                enemies[2].posY = screenHeight - mapHeight + 144;
                
                effectCells = new int[3][3];
                for(b = 0; b < effectCells.length; b++) {
                    effectCells[0][2] = 0;
                }
               
                effectCells[0][0] = screenWidth - mapWidth + 48*3 + 16;
                effectCells[0][1] = screenHeight - mapHeight + 176;
                effectCells[1][0] = screenWidth - mapWidth + 48*4 + 16;
                effectCells[1][1] = screenHeight - mapHeight + 176;
                effectCells[2][0] = screenWidth - mapWidth + 48*6 + 16;
                effectCells[2][1] = screenHeight - mapHeight + 176;
            }
        } else if(stageIndex == 2) {
        
            maxPassableTile = 11;
            hudY = 28;
            killGoal = 56; 
            if(variant == 0) {
              
                enemies[0].posX = screenWidth - mapWidth + 64;
                enemies[0].posY = screenHeight - mapHeight + 80;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 128;
                enemies[2].posX = screenWidth - mapWidth + 64;
                enemies[2].posY = screenHeight - mapHeight + 160;
                
                //이펙트 위치 지정
                effectCells = new int[3][3];
                for(b = 0; b < effectCells.length; b++) {
                    effectCells[0][2] = 0;
                }
                
                effectCells[0][0] = screenWidth - mapWidth + 48*3;
                effectCells[0][1] = screenHeight - mapHeight + 176;
                effectCells[1][0] = screenWidth - mapWidth + 48*4;
                effectCells[1][1] = screenHeight - mapHeight + 176;
                effectCells[2][0] = screenWidth - mapWidth + 48*6 + 32;
                effectCells[2][1] = screenHeight - mapHeight + 176;
            } else if(variant == 1) {
                
                enemies[0].posX = screenWidth - mapWidth + 80;
                enemies[0].posY = screenHeight - mapHeight + 96;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 128;
                enemies[2].posX = screenWidth - mapWidth + 112;
                enemies[2].posY = screenHeight - mapHeight + 128;
                
                //이펙트 위치 지정
                effectCells = new int[3][3];
                for(b = 0; b < effectCells.length; b++) {
                    effectCells[0][2] = 0;
                }
                
                effectCells[0][0] = screenWidth - mapWidth + 48*2 + 16;
                effectCells[0][1] = screenHeight - mapHeight + 176;
                effectCells[1][0] = screenWidth - mapWidth + 48*4;
                effectCells[1][1] = screenHeight - mapHeight + 176;
                effectCells[2][0] = screenWidth - mapWidth + 48*6;
                effectCells[2][1] = screenHeight - mapHeight + 176;
            } else if(variant == 2) {
                
                enemies[0].posX = screenWidth - mapWidth + 64;
                enemies[0].posY = screenHeight - mapHeight + 80;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 112;
                enemies[2].posX = screenWidth - mapWidth + 80;
                enemies[2].posY = screenHeight - mapHeight + 144;
                
                //이펙트 위치 지정
                effectCells = new int[3][3];
                for(b = 0; b < effectCells.length; b++) {
                    effectCells[0][2] = 0;
                }

                effectCells[0][0] = screenWidth - mapWidth + 48*2 + 16;
                effectCells[0][1] = screenHeight - mapHeight + 176;
                effectCells[1][0] = screenWidth - mapWidth + 48*4 + 16;
                effectCells[1][1] = screenHeight - mapHeight + 176;
                effectCells[2][0] = screenWidth - mapWidth + 48*6 + 32;
                effectCells[2][1] = screenHeight - mapHeight + 176;
            }
        } else if(stageIndex == 3) {
           
            maxPassableTile = 4;
            hudY = 32;
            killGoal = 64;
            if(variant == 0) {
                
                enemies[0].posX = screenWidth - mapWidth + 80;
                enemies[0].posY = screenHeight - mapHeight + 80;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 128;
                enemies[2].posX = screenWidth - mapWidth + 48;
                enemies[2].posY = screenHeight - mapHeight + 176;
                
                //이펙트 위치 지정
                effectCells = new int[3][3];
                for(b = 0; b < effectCells.length; b++) {
                    effectCells[0][2] = 0;
                }

                effectCells[0][0] = screenWidth - mapWidth + 48*2 + 16;
                // A y of -8 places the effect just above the map's top edge. The other rows use
                // +176 near the bottom.
                effectCells[0][1] = screenHeight - mapHeight - 8;
                effectCells[1][0] = screenWidth - mapWidth + 48*3;
                effectCells[1][1] = screenHeight - mapHeight + 176;
                effectCells[2][0] = screenWidth - mapWidth + 48*4 + 32;
                effectCells[2][1] = screenHeight - mapHeight + 176;
            } else if(variant == 1) {
                
                enemies[0].posX = screenWidth - mapWidth + 64;
                enemies[0].posY = screenHeight - mapHeight + 80;
                enemies[1].posX = screenWidth - mapWidth + 64;
                enemies[1].posY = screenHeight - mapHeight + 112;
                enemies[2].posX = screenWidth - mapWidth + 64;
                enemies[2].posY = screenHeight - mapHeight + 144;
                
                //이펙트 위치 지정
                effectCells = new int[3][3];
                for(b = 0; b < effectCells.length; b++) {
                    effectCells[0][2] = 0;
                }
                
                effectCells[0][0] = screenWidth - mapWidth + 48*2 + 16;
                effectCells[0][1] = screenHeight - mapHeight - 8;
                effectCells[1][0] = screenWidth - mapWidth + 48*3;
                effectCells[1][1] = screenHeight - mapHeight + 176;
                effectCells[2][0] = screenWidth - mapWidth + 48*5;
                effectCells[2][1] = screenHeight - mapHeight + 176;
            } else if(variant == 2) {
                
                enemies[0].posX = screenWidth - mapWidth + 80;
                enemies[0].posY = screenHeight - mapHeight + 64;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 96;
                enemies[2].posX = screenWidth - mapWidth + 80;
                enemies[2].posY = screenHeight - mapHeight + 128;
                
                //이펙트 위치 지정
                effectCells = new int[3][3];
                for(b = 0; b < effectCells.length; b++) {
                    effectCells[0][2] = 0;
                }
                
                effectCells[0][0] = screenWidth - mapWidth + 48*2 + 16;
                effectCells[0][1] = screenHeight - mapHeight - 8;
                effectCells[1][0] = screenWidth - mapWidth + 48*7 - 4;
                effectCells[1][1] = screenHeight - mapHeight + 96;
                effectCells[2][0] = screenWidth - mapWidth + 48*2;
                effectCells[2][1] = screenHeight - mapHeight + 176;
            }
        } else if(stageIndex == 4) {
           
            maxPassableTile = 20;
            hudY = 36;
            killGoal = 72;
            if(variant == 0) {
                
                enemies[0].posX = screenWidth - mapWidth + 80;
                enemies[0].posY = screenHeight - mapHeight + 48;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 96;
                enemies[2].posX = screenWidth - mapWidth + 80;
                enemies[2].posY = screenHeight - mapHeight + 144;
                
                //이펙트 위치 지정
                effectCells = new int[4][3];
                for(b = 0; b < effectCells.length; b++) {
                    effectCells[0][2] = 0;
                }
                
                effectCells[0][0] = screenWidth - mapWidth + 48*2 + 16;
                effectCells[0][1] = screenHeight - mapHeight - 8;
                effectCells[1][0] = screenWidth - mapWidth + 48*1 + 32;
                effectCells[1][1] = screenHeight - mapHeight + 176;
                effectCells[2][0] = screenWidth - mapWidth + 48*6 + 16;
                effectCells[2][1] = screenHeight - mapHeight + 176;
                effectCells[3][0] = screenWidth - mapWidth + 48*5 + 16;
                effectCells[3][1] = screenHeight - mapHeight - 8;
            } else if(variant == 1) {
                
                enemies[0].posX = screenWidth - mapWidth + 80;
                enemies[0].posY = screenHeight - mapHeight + 64;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 112;
                enemies[2].posX = screenWidth - mapWidth + 80;
                enemies[2].posY = screenHeight - mapHeight + 144;
                
                //이펙트 위치 지정
                effectCells = new int[4][3];
                for(b = 0; b < effectCells.length; b++) {
                    effectCells[0][2] = 0;
                }
                
                effectCells[0][0] = screenWidth - mapWidth + 48*1 + 32;
                effectCells[0][1] = screenHeight - mapHeight - 8;
                effectCells[1][0] = screenWidth - mapWidth + 48*5 + 16;
                effectCells[1][1] = screenHeight - mapHeight - 8;
                effectCells[2][0] = screenWidth - mapWidth + 48*3 + 16;
                effectCells[2][1] = screenHeight - mapHeight + 176;
                effectCells[3][0] = screenWidth - mapWidth + 48*4 + 32;
                effectCells[3][1] = screenHeight - mapHeight + 176;
            } else if(variant == 2) {
               
                enemies[0].posX = screenWidth - mapWidth + 48;
                enemies[0].posY = screenHeight - mapHeight + 32;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 96;
                enemies[2].posX = screenWidth - mapWidth + 64;
                enemies[2].posY = screenHeight - mapHeight + 128;
                
                //이펙트 위치 지정
                effectCells = new int[4][3];
                for(b = 0; b < effectCells.length; b++) {
                    effectCells[0][2] = 0;
                }
               
                effectCells[0][0] = screenWidth - mapWidth + 48*3;
                effectCells[0][1] = screenHeight - mapHeight - 8;
                effectCells[1][0] = screenWidth - mapWidth + 48*6 + 16;
                effectCells[1][1] = screenHeight - mapHeight - 8;
                effectCells[2][0] = screenWidth - mapWidth + 48*2 + 16;
                effectCells[2][1] = screenHeight - mapHeight + 176;
                effectCells[3][0] = screenWidth - mapWidth + 48*6;
                effectCells[3][1] = screenHeight - mapHeight + 176;
            }
        } else if(stageIndex == 5) {
           
            maxPassableTile = 5;
            hudY = 40;
            killGoal = 80;
            if(variant == 0) {
                
                enemies[0].posX = screenWidth - mapWidth + 64;
                enemies[0].posY = screenHeight - mapHeight + 80;
                enemies[1].posX = screenWidth - mapWidth + 96;
                enemies[1].posY = screenHeight - mapHeight + 112;
                enemies[2].posX = screenWidth - mapWidth + 64;
                enemies[2].posY = screenHeight - mapHeight + 160;
                
                //이펙트 위치 지정
                effectCells = new int[4][3];
                for(b = 0; b < effectCells.length; b++) {
                    effectCells[0][2] = 0;
                }
              
                effectCells[0][0] = screenWidth - mapWidth + 48*2;
                effectCells[0][1] = screenHeight - mapHeight - 8;
                effectCells[1][0] = screenWidth - mapWidth + 48*5;
                effectCells[1][1] = screenHeight - mapHeight - 8;
                effectCells[2][0] = screenWidth - mapWidth + 48*3;
                effectCells[2][1] = screenHeight - mapHeight + 176;
                effectCells[3][0] = screenWidth - mapWidth + 48*4 + 32;
                effectCells[3][1] = screenHeight - mapHeight + 176;
            } else if(variant == 1) {
                
                enemies[0].posX = screenWidth - mapWidth + 64;
                enemies[0].posY = screenHeight - mapHeight + 64;
                enemies[1].posX = screenWidth - mapWidth + 64;
                enemies[1].posY = screenHeight - mapHeight + 112;
                enemies[2].posX = screenWidth - mapWidth + 64;
                enemies[2].posY = screenHeight - mapHeight + 160;
                
                //이펙트 위치 지정
                effectCells = new int[3][3];
                for(b = 0; b < effectCells.length; b++) {
                    effectCells[0][2] = 0;
                }
                
                effectCells[0][0] = screenWidth - mapWidth + 48*1 + 32;
                effectCells[0][1] = screenHeight - mapHeight - 8;
                effectCells[1][0] = screenWidth - mapWidth + 48*5 + 16;
                effectCells[1][1] = screenHeight - mapHeight - 8;
                effectCells[2][0] = screenWidth - mapWidth + 48*3 + 16;
                effectCells[2][1] = screenHeight - mapHeight + 176;
            } else if(variant == 2) {
                 
                enemies[0].posX = screenWidth - mapWidth + 64;
                enemies[0].posY = screenHeight - mapHeight + 80;
                enemies[1].posX = screenWidth - mapWidth + 80;
                enemies[1].posY = screenHeight - mapHeight + 112;
                enemies[2].posX = screenWidth - mapWidth + 80;
                enemies[2].posY = screenHeight - mapHeight + 144;
                
                //이펙트 위치 지정
                effectCells = new int[4][3];
                for(b = 0; b < effectCells.length; b++) {
                    effectCells[0][2] = 0;
                }
                
                effectCells[0][0] = screenWidth - mapWidth + 48*2;
                effectCells[0][1] = screenHeight - mapHeight - 8;
                effectCells[1][0] = screenWidth - mapWidth + 48*6;
                effectCells[1][1] = screenHeight - mapHeight - 8;
                effectCells[2][0] = screenWidth - mapWidth + 48*3 + 32;
                effectCells[2][1] = screenHeight - mapHeight + 176;
                effectCells[3][0] = screenWidth - mapWidth + 48*1 + 16;
                effectCells[3][1] = screenHeight - mapHeight + 176;
            }
        }
        
       //적 설정
        for(b = 0; b < activeEnemies; b++) {
            enemies[b].active = true;
            enemies[b].updateTimer = 20;
            enemies[b].pauseFrames = 30;
            enemies[b].waveState = 0;
            enemies[b].direction = 0;
            enemies[b].actionTimer = 12;
        }
        
        // The boss is loaded after the regular enemies are set, and only in variant 2.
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
            // Rows 1 to 10 hold the ten enemies, so the enemy with index n is always drawn from
            // row n+1. This loop writes rows up to 10, so every drawQueue allocated above must
            // have at least 11 rows. Adding an enemy slot means growing every allocation.
            drawQueue[b6][0] = b6;
            drawQueue[b6][1] = enemies[b6-1].posX;
            drawQueue[b6][2] = enemies[b6-1].posY;
            drawQueue[b6][3] = 24;
        }
        
        if(variant == 2) {
            // In variant 2, row 11 is tagged 11 and is reserved, so the arrays for variant 2 start
            // at 12 rows. The stage 4 and 5 boss layouts therefore begin their props at row 12,
            // not row 11.
            drawQueue[11][0] = 11;
        }
        
        if(stageIndex == 3) {
            switch(variant) {
                case 0:
                    drawQueue[11][0] = 16;
                    // Column spacing is a third of 48 with integer division. 48*2/3 is 32, 48*5/3
                    // is 80, 48*8/3 is 128, 48*11/3 is 176, 48*13/3 is 208, 48*16/3 is 256 and
                    // 48*19/3 is 304. The product is taken before the division, so no fraction is
                    // lost.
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
                    // 48*1/3 gives 16, 48*14/3 gives 224 and 48*17/3 gives 272. Kinds 14 and 15
                    // add 4 or 5 pixels to their column.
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
                    // Row 11 is skipped here because variant 2 reserves it. 48*4/3 is 64, 48*10/3
                    // is 160 and 48*20/3 is 320.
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
            
            // Column 3 is chosen by kind across the whole queue, including player and enemy rows.
            // Those rows keep 24 because their kinds are never 12 to 16.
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
            
            // In stage 4, every prop is kind 12, and this sets its column 3 to 72.
            for(byte b8 = 0; b8 < drawQueue.length; b8++) {
                if(drawQueue[b8][0] == 12) {
                    drawQueue[b8][3] = 72;
                }
            }
        } else if(stageIndex == 5) {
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
            
            // In stage 5, every prop is kind 12, and this sets its column 3 to 64.
            for(byte b9 = 0; b9 < drawQueue.length; b9++) {
                if(drawQueue[b9][0] == 12) {
                    drawQueue[b9][3] = 64;
                }
            }
        }
        // Ordering runs only after every row's position and column 3 are filled, so any row added
        // later must be set before this call.
        updateDrawOrder();
    }

    /**
     * This rebuilds a stage in place. ready stays false until the camera is placed, so anything
     * checking ready skips the half-built state. Images are loaded in steps with a repaint between
     * them while state is 0, which keeps the loading screen updating.
     */
    public final void restart() {
        ready = false;
        animFrame = 0;
        cooldown = 0;
        idleCount = 0;
        charIndex = 0;
        dialogIndex = 0;
        dialogueEnded = false;
        // Boss frames are released before loading, and System.gc runs, so the new images do not
        // have to fit alongside the old ones.
        if(bossFrames != null) {
            for(byte b = 0; b < bossFrames.length; b++) {
                bossFrames[b] = null;
            }
            bossFrames = null;
        }
        System.gc();
        if(state == 0) {
            serviceRepaints();
        }
        
        //초상화 이미지 로딩
        if(stageIndex == 0 && variant == 0) {
            loadImages();
        }
        
        if(state == 0) {
            serviceRepaints();
        }
        // Background images are reloaded only when a stage begins at variant 0. Variants 1 and 2
        // keep the same background.
        if(variant == 0) {
            loadBgImages();
        }
        
        if(state == 0) {
            serviceRepaints();
        }
        loadStage();
        if(state == 0) {
            serviceRepaints();
        }
        // The camera is placed after loadStage because it depends on the new player position and
        // map size.
        updateCamera();
        ready = true;
    }

    /**
     * Inclusive box test: it is true when each axis difference is within plus or minus its range.
     * For example, x 10, target 14 and rangeX 4 gives a difference of -4, which is in range. A
     * negative range is never in range.
     */
    private static boolean isInRange(int x, int y, int targetX, int targetY, int rangeX, int rangeY) {
        if(x - targetX <= rangeX && x - targetX >= -rangeX && y - targetY <= rangeY && y - targetY >= -rangeY) {
            return true;
        }
        return false;
    }

    /**
     * self faces direction 0 when it is right of other. Equal x counts as direction 1.
     */
    private static void setDirection(Actor self, Actor other) {
        if(self.posX > other.posX) {
            self.direction = 0;
        } else {
            self.direction = 1;
        }
    }
}
