package game;

import com.nokia.mid.ui.FullCanvas;

/**
 * 战场画布
 */
public final class BattleCanvas extends FullCanvas {
    private int originY;
    private int originX;
    public int counter;
    private int viewY;
    private int viewX;
    private threekingdom game;
    public int selectedIndex;
    public int state;
    // 可通行地块的最大编号
    private int walkableLimit;

    // 尝试移动角色：目标格子可通行时按 back 向上移动
    private boolean tryMove(Actor actor, int dx, int dy, int back) {
        // Tiles are checked only when the moved position lands exactly on a 16-pixel row boundary.
        // Between boundaries the actor moves without any check.
        if ((actor.posY + dy) % 16 == 0) {
            // The row checked is the one above: a world y of 48 gives 48/16-1 = row 2. Anything
            // above row 1 is blocked, which keeps the index from going negative.
            if ((actor.posY + dy + (viewY - originY)) / 16 >= 1) {
                if ((actor.posX + dx + (viewX - viewX)) % 16 == 0) {
                    if (game.mapTiles[(actor.posY + dy + (viewY - originY)) / 16 - 1][(actor.posX + dx + (viewX - originX)) / 16] <= walkableLimit) {
                        actor.posY -= back;
                        return true;
                    }
                    return false;
                }
                // When not column-aligned, the actor straddles two tile columns, so both must be
                // walkable.
                if (game.mapTiles[(actor.posY + dy + (viewY - originY)) / 16 - 1][(actor.posX + dx + (viewX - originX)) / 16] <= walkableLimit
                        && game.mapTiles[(actor.posY + dy + (viewY - originY)) / 16 - 1][(actor.posX + dx + (viewX - originX)) / 16 + 1] <= walkableLimit) {
                    actor.posY -= back;
                    return true;
                }
                return false;
            }
            return false;
        }
        actor.posY -= back;
        return true;
    }
}
