package game;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the battle map for one of several stages. Each stage paints a fixed backdrop, the tile
 * layers read from game.mapTiles, and hand-placed decorations. All positions are given in map
 * pixels and shifted onto the screen.
 */
public final class BattleCanvas extends FullCanvas {

    /** Tile size in pixels. */
    private static final int TILE_SIZE = 16;

    // global game engine
    private threekingdom game;

    /**
     * drawScene uses its posX and posY, in map pixels, to decide which tile columns and rows may
     * be visible.
     */
    private Player2 player;

    /**
     * When this equals 11, drawScene only clears the screen to black and draws nothing else.
     */
    public short state;

    public int tick;

    /**
     * Picks between layouts of the current stage. Stages 1 to 5 test for the values 0, 1 and 2.
     * Any other value draws only the parts shared by all layouts.
     */
    public int variant;
    /**
     * Selects one of the drawing branches, 0 to 5. Any other value leaves the screen black.
     */
    public int stage;

    // the offset coord for map paint
    private int offsetX, offsetY;

    /**
     * All four values are in pixels. The tile loops divide them by TILE_SIZE, so sizes are
     * expected to be multiples of 16.
     */
    private int screenWidth, screenHeight, mapWidth, mapHeight;

    // background, tile and decoration images of the current stage
    private Image[] bgImages;

    // Paints the background, the visible tile layers and the decorations of the current stage.
    private void drawScene(Graphics g)
    {
        // The whole screen is cleared first, so areas outside the map show black.
        g.setColor(0x00000000);
        g.fillRect(0, 0, game.screenWidth, game.screenHeight);
        // Returns right after the clear, so the screen shows black only.
        if (this.state == 11) {
            return;
        }
        // range of tiles around the player that may be visible
        int moveStartX,moveEndX,moveStartY,moveEndY;
        // With a positive offset, the range starts 8 columns before the player's tile column and
        // extends right by one screen of tiles plus one. For example, with screenWidth 176,
        // mapWidth 352 and posX 100: (100 + 176) / 16 - 8 = 9, and the end column is 9 + 12 = 21,
        // which is the last column.
        if (offsetX > 0) {
            // Adding mapWidth - screenWidth converts posX into full-map pixel space before
            // dividing by the tile size.
            int startX = (player.posX + (mapWidth - screenWidth)) / TILE_SIZE - 8;
            if (startX > 0) {
                moveStartX = startX;
            } else {
                moveStartX = 0;
            }
            // The extra column covers a partly visible tile at the right edge when the view is not
            // aligned to 16 pixels.
            int endX = moveStartX + (screenWidth / TILE_SIZE + 1);
            if (endX < mapWidth / TILE_SIZE - 1) {
                moveEndX = endX;
            } else {
                moveEndX = mapWidth / TILE_SIZE - 1;
            }
        } else {
            // With an offset of zero or less, the range is anchored at the end instead. It runs up
            // to 8 columns past the player, is clamped to the last column, and then reaches back
            // one screen width plus one tile.
            int startX = (player.posX + (mapWidth - screenWidth)) / TILE_SIZE + 8;
            if (startX < mapWidth / TILE_SIZE - 1) {
                moveEndX = startX;
            } else {
                moveEndX = mapWidth / TILE_SIZE - 1;
            }
            // If the computed start is below 0, it is clamped to column 0, so the range may be
            // shorter than a full screen near the left edge of the map.
            int endX = moveEndX - (screenWidth / TILE_SIZE + 1);
            if (endX > 0) {
                moveStartX = endX;
            } else {
                moveStartX = 0;
            }
        }
        // Vertical counterpart of the column range, using 7 rows instead of 8.
        if (offsetY > 0) {
            int startY = (player.posY + (mapHeight - screenHeight)) / TILE_SIZE - 7;
            if (startY > 0) {
                moveStartY = startY;
            } else {
                moveStartY = 0;
            }
            // endY is only used for the clamp test. When it passes, the end row is set to start +
            // 14 rather than endY, so the row count does not follow screenHeight here.
            int endY = moveStartY + screenHeight / TILE_SIZE;
            if (endY < mapHeight / TILE_SIZE - 1) {
                // Fifteen rows, start through start + 14 inclusive.
                moveEndY = moveStartY + 14;
            } else {
                moveEndY = mapHeight / TILE_SIZE - 1;
            }
        } else {
            // When the map is exactly one screen tall, every row is visible, so the player
            // position is not used.
            if (screenHeight == mapHeight) {
                // For example, a 208-pixel-high map gives rows 0 to 12.
                moveEndY = screenHeight / TILE_SIZE - 1;
                moveStartY = 0;
            } else {
                int startY = (player.posY + (mapHeight - screenHeight)) / TILE_SIZE + 7;
                if (startY < mapHeight / TILE_SIZE - 1) {
                    moveEndY = startY;
                } else {
                    moveEndY = mapHeight / TILE_SIZE - 1;
                }
                // Unlike the column case, no extra row is added when reaching back from the end
                // row.
                int endY = moveEndY - screenHeight / TILE_SIZE;
                if (endY > 0) {
                    moveStartY = endY;
                } else {
                    moveStartY = 0;
                }
            }
        }

        // Stage 0 draws a flat colour band, then two rows of bgImages[0] across the full map
        // width, then the tile layers, then bgImages[2] decorations.
        if (stage == 0) {
        	{
        		g.setColor(232, 100, 27);
        		// The 48-pixel band is fixed to the screen and does not move with offsetY.
        		g.fillRect(0, 0, this.screenWidth, 48);
        	}

        	// Covers every tile column of the map, not just the visible range. The test on the
        	// next line skips columns that are off screen.
        	for (int i = 0; i < this.mapWidth / 16; i++) {
        		// Culling test: a 16-pixel tile is drawn when its right edge is past 0 and its
        		// left edge is before screenWidth. Only offsetX is added here, so these rows
        		// scroll sideways but stay at a fixed screen height.
        		if (i * 16 + this.screenWidth - this.mapWidth + offsetX + 16 > 0 && i * 16 + this.screenWidth - this.mapWidth + offsetX < this.screenWidth) {
        			g.drawImage(this.bgImages[0], i * 16 + this.screenWidth - this.mapWidth + offsetX, 64,
        					Graphics.TOP | Graphics.LEFT);
        			g.drawImage(this.bgImages[0], i * 16 + this.screenWidth - this.mapWidth + offsetX, 80,
        					Graphics.TOP | Graphics.LEFT);
        		}
            }

        	// Base layer: cells whose code modulo 50 is 1 get the plain bgImages[0] tile. Adding
        	// 50 to a code does not change how it is drawn. The grid is indexed [row][column].
        	for (int i = moveStartX; i <= moveEndX; i++)
                for (int j = moveStartY; j <= moveEndY; j++)
                {
                	if (game.mapTiles[j][i] % 50 == 1) {
                		g.drawImage(this.bgImages[0], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }

        	// Framed layer: bgImages[1] is a horizontal strip of 16-pixel frames. For codes 2 to
        	// 15 (after modulo 50), the frame index is code - 2.
        	for (int i = moveStartX; i <= moveEndX; i++)
                for (int j = moveStartY; j <= moveEndY; j++)
                {
                	// Codes of 16 and above are skipped in this stage. This limit also bounds how
                	// far the strip is shifted.
                	if (game.mapTiles[j][i] % 50 >= TILE_SIZE) {
                		continue;
                	}
                	if (game.mapTiles[j][i] % 50 > 1) {
                		// The clip is narrowed to this one cell, so only the selected frame of the
                		// strip shows.
                		g.setClip(this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY, TILE_SIZE, TILE_SIZE);
                		// The strip is shifted left by (code - 2) * 16. For code 5, it is drawn 48
                		// pixels left of the cell, which puts the fourth frame inside the clip.
                		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX - (game.mapTiles[j][i] % 50 - 2) * TILE_SIZE, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }
        	// Resets the clip to the map's screen rectangle after the per-cell clips. Decorations
        	// drawn later would otherwise be cut to the last tile.
        	g.setClip(this.screenWidth - this.mapWidth, this.screenHeight - this.mapHeight, this.mapWidth, this.mapHeight);
        	{
        	// Each decoration sits at a fixed map x, with 56 as the image width used for culling.
        	// Unlike the rows above, these follow offsetY.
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

        	// A negative map x places the image partly left of the map. The clip set above cuts
        	// off that part.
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
        else if (stage == 1) {
        	{
        		g.setColor(152, 142, 250);
        		// The 50-pixel band is fixed to the screen.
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
        	// These two tiles at map x 320 and 336 are drawn without a culling test and at a fixed
        	// screen y of 112.
        	g.drawImage(this.bgImages[0], 320 + this.screenWidth - this.mapWidth + offsetX, 112,
        			Graphics.TOP | Graphics.LEFT);
        	g.drawImage(this.bgImages[0], 336 + this.screenWidth - this.mapWidth + offsetX, 112,
        			Graphics.TOP | Graphics.LEFT);

        	// Extra bgImages[0] tiles for each layout. These are drawn before the tile layers, so
        	// tile-layer images placed on the same cells cover them.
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

        	// The same two tile passes as stage 0, with the framed layer limited to codes below 5.
        	for (int i = moveStartX; i <= moveEndX; i++)
                for (int j = moveStartY; j <= moveEndY; j++)
                {
                	if (game.mapTiles[j][i] % 50 == 1) {
                		g.drawImage(this.bgImages[0], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }

        	for (int i = moveStartX; i <= moveEndX; i++)
                for (int j = moveStartY; j <= moveEndY; j++)
                {
                	// This stage only has frames 0 to 2 of the strip, for codes 2 to 4.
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
        	// bgImages[3] decorations are culled with a 32-pixel width. Three base positions are
        	// repeated at several horizontal shifts below.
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
        	// Same three positions shifted 48 pixels left and 6 pixels up. The extra offset
        	// appears in both the culling test and the draw, so they stay in step.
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

        	// The next groups repeat the three positions at shifts of +44, +85, +112, +160, +210
        	// and +264, each with its own small vertical shift.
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

        	// bgImages[2] decorations are drawn after bgImages[3], so they appear on top wherever
        	// the two overlap.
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

        	// Copies of the group at map x 96, 80 and 112, shifted 64 pixels right and 16 pixels
        	// down.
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

        	// Extra bgImages[2] decorations per layout. They match the cells of the extra
        	// bgImages[0] tiles drawn earlier for the same variant.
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
        } else if  (stage == 2) {
            // Stage 2 has no backdrop fill, so parts of the map with no tiles drawn stay black
            // from the clear.
            for (int i = moveStartX; i <= moveEndX; i++)
                for (int j = moveStartY; j <= moveEndY; j++)
                {
                	if (game.mapTiles[j][i] % 50 == 1) {
                		g.drawImage(this.bgImages[0], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }

        	for (int i = moveStartX; i <= moveEndX; i++)
                for (int j = moveStartY; j <= moveEndY; j++)
                {
                	// TILE_SIZE - 3 is 13, so codes 2 to 12 use frames 0 to 10 of the strip.
                	if (game.mapTiles[j][i] % 50 >= TILE_SIZE - 3) {
                		continue;
                	}
                	if (game.mapTiles[j][i] % 50 > 1) {
                		g.setClip(this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY, TILE_SIZE, TILE_SIZE);
                		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX - (game.mapTiles[j][i] % 50 - 2) * TILE_SIZE, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }
        	// Resets the clip before the decorations, as in the other stages.
        	g.setClip(this.screenWidth - this.mapWidth, this.screenHeight - this.mapHeight, this.mapWidth, this.mapHeight);
        	switch (variant) {
        	case 0:
        	// bgImages[3] is culled with a 144-pixel width here. A negative y offset, as on the
        	// next draw, lets the image start above the top of the map.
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
        		// Each case ends with break, so only one layout's decorations are drawn. Variants
        		// other than 0 to 2 draw none.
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
        } else if  (stage == 3) {
        	{
        		// This band starts at screen y 96 and its height grows with offsetY. When 64 +
        		// offsetY is 0 or less, fillRect draws nothing.
        		g.setColor(241, 95, 55);
        		g.fillRect(0, 96, this.screenWidth, 64 + offsetY);
        	}
        	// Stage 3 draws whole images per code rather than strip frames: code 3 draws
        	// bgImages[1] and code 4 draws bgImages[2]. No clip is set in this stage.
        	for (int i = moveStartX; i <= moveEndX; i++)
                for (int j = moveStartY; j <= moveEndY; j++)
                {
                	if (game.mapTiles[j][i] % 50 == 3) {
                		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }
        	for (int i = moveStartX; i <= moveEndX; i++)
                for (int j = moveStartY; j <= moveEndY; j++)
                {
                	if (game.mapTiles[j][i] % 50 == 4) {
                		g.drawImage(this.bgImages[2], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }
        	// Seven rows of bgImages[0], at map y 0 to 64 and 176 to 192, are drawn over the tile
        	// layers, so they cover any tiles in those rows.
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
        	// bgImages[8] is only read in stage 3 variants 1 and 2. Three tiles in a row are
        	// placed at map y 80.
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
        } else if (stage == 4) {
        	// Codes 1 and 21 (after modulo 50) both get the base tile. Code 21 is also drawn with
        	// frame 19 in the framed pass below, so it shows the frame on top of the base tile.
        	for (int i = moveStartX; i <= moveEndX; i++)
                for (int j = moveStartY; j <= moveEndY; j++)
                {
                	if (game.mapTiles[j][i] % 50 == 1 || game.mapTiles[j][i] % 50 == 21) {
                		g.drawImage(this.bgImages[0], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }
        	// Fixed base tiles for each layout. They are drawn before the framed pass so that the
        	// overlays below land on them.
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

        	for (int i = moveStartX; i <= moveEndX; i++)
                for (int j = moveStartY; j <= moveEndY; j++)
                {
                	// Codes 2 to 29 map to frames 0 to 27 of bgImages[1].
                	if (game.mapTiles[j][i] % 50 >= 30) {
                		continue;
                	}
                	if (game.mapTiles[j][i] % 50 > 1) {
                		g.setClip(this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY, TILE_SIZE, TILE_SIZE);
                		g.drawImage(this.bgImages[1], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX - (game.mapTiles[j][i] % 50 - 2) * TILE_SIZE, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }
        	// Hand-placed overlays that always use frame 19: the strip is shifted by 19 *
        	// TILE_SIZE, the same frame as code 21. Some are clipped at 8-pixel offsets, such as
        	// 120 and 184, so they straddle tile cells.
        	if (variant == 0) {
        		for (int k = 0; k < 3; k++) {
        			// Each k moves the clip and the strip together by one tile, so every cell
        			// shows the same frame 19.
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
        	// Resets the clip after both the tile-based and the hand-placed per-cell clips.
        	g.setClip(this.screenWidth - this.mapWidth, this.screenHeight - this.mapHeight, this.mapWidth, this.mapHeight);
        } else if (stage == 5) {
        	{
        		// Stage 5 fills the whole screen, hiding the black clear.
        		g.setColor(217, 166, 66);
        		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        	}

        	for (int i = moveStartX; i <= moveEndX; i++)
                for (int j = moveStartY; j <= moveEndY; j++)
                {
                	// In this stage the framed strip is bgImages[0], not bgImages[1]. Codes 2 to 6
                	// use frames 0 to 5, and there is no base-tile pass.
                	if (game.mapTiles[j][i] % 50 >= 7) {
                		continue;
                	}
                	if (game.mapTiles[j][i] % 50 > 1) {
                		g.setClip(this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY, TILE_SIZE, TILE_SIZE);
                		g.drawImage(this.bgImages[0], this.screenWidth - this.mapWidth + i * TILE_SIZE + offsetX - (game.mapTiles[j][i] % 50 - 2) * TILE_SIZE, this.screenHeight - this.mapHeight + j * TILE_SIZE + offsetY,
                				Graphics.TOP | Graphics.LEFT);
                	}
                }
        	// The decorations below have no culling test. They rely on this clip to cut whatever
        	// falls outside the map.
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

        		// Placed 48 pixels above the top of the map, so only its lower part falls inside
        		// the clip.
        		g.drawImage(this.bgImages[4], this.screenWidth - this.mapWidth + 272 + offsetX, this.screenHeight - this.mapHeight - 48 + offsetY,
        					Graphics.TOP | Graphics.LEFT);
        	} else if (variant == 1) {
        		// A map x of -32 starts left of the map, so the clip shows only the part of the
        		// image inside the map.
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

}
