package game;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle screen drawn on a Nokia FullCanvas; positions are world coordinates shifted by
 * offsetX/offsetY to reach the screen.
 */
public final class BattleCanvas extends FullCanvas
{
	private Image[] effectImages = new Image[7];
	private Image battleImage;
	private Player2 player;
	private Enemy[] enemies;
	private Boss boss;
	public short state;
	public int score;
	public int variant;
	public int stageIndex;
	private int offsetX;
	private int offsetY;
	
	private threekingdom game;
	private int animFrame;
	private int screenWidth;
	private int screenHeight;
	
	// Plays the player's blast animation; on its last frame, hits every visible enemy and the boss in range.
	private void drawBlast(Graphics g)
	{
		// The timer runs from 0 up to 32; the hit test fires once, on the call that moves it from
		// 31 to 32, and that call draws nothing.
		if(player.timer < 32)
		{
			player.timer++;
			if(player.timer == 32)
			{
				int i;
				for(i = 0; i < 10; i++)
				{
					// An enemy counts only if its 24x24 box overlaps the screen, its actionTimer
					// is not 9, and its centre (+12, +12) is in range of the player's point (+10,
					// +12).
					if(enemies[i].active && enemies[i].actionTimer != 9 && enemies[i].posX + offsetX >= -24 && enemies[i].posX + offsetX <= screenWidth && enemies[i].posY + offsetY >= -24 && enemies[i].posY + offsetY <= screenHeight && isInRange(enemies[i].posX + 12, enemies[i].posY + 12, player.posX + 10, player.posY + 12, 80, 70))
						enemies[i].pauseFrames = 0;
				}
				
				// The boss is only checked when variant is 2; its box is allowed 28 pixels above
				// the screen, and range is tested from the unshifted positions.
				if(variant == 2 && (boss.posX + offsetX >= -24 && boss.posX + offsetX <= screenWidth && boss.posY + offsetY >= -28 && boss.posY + offsetY <= screenHeight && isInRange(boss.posX, boss.posY, player.posX, player.posY, 80, 70)) && boss.actionTimer != 9)
				{
					loadBoss();
					// pauseFrames is reduced by 20 after loadBoss() runs, so this change is
					// applied to whatever that call leaves.
					boss.pauseFrames -= 20;
					boss.phase = 8;
					boss.actionTimer = 8;
				}
				// Resetting the timer and setting state to 1 ends the blast; the return skips the
				// drawing below so the last tick shows no frame.
				player.timer = 0;
				state = 1;
				player.actionTimer = 6;
				player.jumping = false;
				return;
			}
		}
		// Four timer bands of 8 ticks alternate a ring of 4 sprites near the player with a wider
		// ring of 8, and the pattern repeats once.
		if(player.timer <= 8)
		{
			// Each sprite is a 40x26 clip window over one strip image; shifting the image left by
			// 40 per frame selects the cell. Example: timer 5 gives 5/2 = 2, so the image moves 80
			// pixels left to show the third cell.
			g.setClip(player.posX + offsetX + 12 - 20, player.posY + offsetY + 16 - 43, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 - 20 - (player.timer / 2) * 40, player.posY + offsetY + 16 - 43, 20);
			g.setClip(player.posX + offsetX + 12 - 63, player.posY + offsetY + 16 - 16, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 - 63 - (player.timer / 2) * 40, player.posY + offsetY + 16 - 16, 20);
			g.setClip(player.posX + offsetX + 12 - 20, player.posY + offsetY + 16 + 13, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 - 20 - (player.timer / 2) * 40, player.posY + offsetY + 16 + 13, 20);
			g.setClip(player.posX + offsetX + 12 + 25, player.posY + offsetY + 16 - 15, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 + 25 - (player.timer / 2) * 40, player.posY + offsetY + 16 - 15, 20);
		} else
		if(player.timer <= 16)
		{
			g.setClip(player.posX + offsetX + 12 - 21, player.posY + offsetY + 16 - 72, 40, 26);
			// Subtracting the band start keeps the cell index between 0 and 4, so each band plays
			// the same strip from its start.
			g.drawImage(effectImages[6], player.posX + offsetX + 12 - 21 - ((player.timer - 8) / 2) * 40, player.posY + offsetY + 16 - 72, 20);
			g.setClip(player.posX + offsetX + 12 + 22, player.posY + offsetY + 16 - 43, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 + 22 - ((player.timer - 8) / 2) * 40, player.posY + offsetY + 16 - 43, 20);
			g.setClip(player.posX + offsetX + 12 + 56, player.posY + offsetY + 16 - 15, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 + 56 - ((player.timer - 8) / 2) * 40, player.posY + offsetY + 16 - 15, 20);
			g.setClip(player.posX + offsetX + 12 + 24, player.posY + offsetY + 16 + 15, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 + 24 - ((player.timer - 8) / 2) * 40, player.posY + offsetY + 16 + 15, 20);
			g.setClip(player.posX + offsetX + 12 - 20, player.posY + offsetY + 16 + 40, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 - 20 - ((player.timer - 8) / 2) * 40, player.posY + offsetY + 16 + 40, 20);
			g.setClip(player.posX + offsetX + 12 - 62, player.posY + offsetY + 16 + 15, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 - 62 - ((player.timer - 8) / 2) * 40, player.posY + offsetY + 16 + 15, 20);
			g.setClip(player.posX + offsetX + 12 - 94, player.posY + offsetY + 16 - 16, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 - 94 - ((player.timer - 8) / 2) * 40, player.posY + offsetY + 16 - 16, 20);
			g.setClip(player.posX + offsetX + 12 - 63, player.posY + offsetY + 16 - 46, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 - 63 - ((player.timer - 8) / 2) * 40, player.posY + offsetY + 16 - 46, 20);
		} else
		if(player.timer <= 24)
		{
			g.setClip(player.posX + offsetX + 12 - 20, player.posY + offsetY + 16 - 43, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 - 20 - ((player.timer - 16) / 2) * 40, player.posY + offsetY + 16 - 43, 20);
			g.setClip(player.posX + offsetX + 12 - 63, player.posY + offsetY + 16 - 16, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 - 63 - ((player.timer - 16) / 2) * 40, player.posY + offsetY + 16 - 16, 20);
			g.setClip(player.posX + offsetX + 12 - 20, player.posY + offsetY + 16 + 13, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 - 20 - ((player.timer - 16) / 2) * 40, player.posY + offsetY + 16 + 13, 20);
			g.setClip(player.posX + offsetX + 12 + 25, player.posY + offsetY + 16 - 15, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 + 25 - ((player.timer - 16) / 2) * 40, player.posY + offsetY + 16 - 15, 20);
		} else
		if(player.timer < 32)
		{
			g.setClip(player.posX + offsetX + 12 - 21, player.posY + offsetY + 16 - 72, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 - 21 - ((player.timer - 24) / 2) * 40, player.posY + offsetY + 16 - 72, 20);
			g.setClip(player.posX + offsetX + 12 + 22, player.posY + offsetY + 16 - 43, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 + 22 - ((player.timer - 24) / 2) * 40, player.posY + offsetY + 16 - 43, 20);
			g.setClip(player.posX + offsetX + 12 + 56, player.posY + offsetY + 16 - 15, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 + 56 - ((player.timer - 24) / 2) * 40, player.posY + offsetY + 16 - 15, 20);
			g.setClip(player.posX + offsetX + 12 + 24, player.posY + offsetY + 16 + 15, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 + 24 - ((player.timer - 24) / 2) * 40, player.posY + offsetY + 16 + 15, 20);
			g.setClip(player.posX + offsetX + 12 - 20, player.posY + offsetY + 16 + 40, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 - 20 - ((player.timer - 24) / 2) * 40, player.posY + offsetY + 16 + 40, 20);
			g.setClip(player.posX + offsetX + 12 - 62, player.posY + offsetY + 16 + 15, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 - 62 - ((player.timer - 24) / 2) * 40, player.posY + offsetY + 16 + 15, 20);
			g.setClip(player.posX + offsetX + 12 - 94, player.posY + offsetY + 16 - 16, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 - 94 - ((player.timer - 24) / 2) * 40, player.posY + offsetY + 16 - 16, 20);
			g.setClip(player.posX + offsetX + 12 - 63, player.posY + offsetY + 16 - 46, 40, 26);
			g.drawImage(effectImages[6], player.posX + offsetX + 12 - 63 - ((player.timer - 24) / 2) * 40, player.posY + offsetY + 16 - 46, 20);
		}
		// The 42x24 overlay on the player steps every 3 ticks through 3 cells. Example: timer 10
		// gives 10/3 = 3, 3 % 3 = 0, the first cell.
		g.setClip(player.posX - 3 + offsetX, player.posY + offsetY, 42, 24);
		g.drawImage(effectImages[5], (player.posX - 3 + offsetX) - (player.timer / 3) % 3 * 42, player.posY + offsetY, 20);
		// The clip is reset to the full screen so later drawing is not cut to the last sprite
		// window.
		g.setClip(0, 0, screenWidth, screenHeight);
	}
}
