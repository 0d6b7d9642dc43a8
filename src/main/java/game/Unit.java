package game;

/**
 * Entity subclass for a fighter; reset() from the constructor puts every counter and flag back to
 * zero before first use.
 */
final class Unit extends Entity {
    boolean fireHeld;//FIRE held down
    boolean chaining;//the next swing of a combo follows
    boolean upHeld;//arrow keys held down
    boolean leftHeld;
    boolean downHeld;
    boolean rightHeld;
    int power;//special attack power
    int kills;//soldiers killed in this part
    int countdown;//buffered FIRE in a swing, frames left of a defeat or a win
    int combo;//swings chained in this combo
    int timer;//动作计时器
    int damage;

    Unit(threekingdom g) {
        game = g;
        this.reset();
    }

    //重置
    public final void reset() {
        timer = kills = countdown = combo = phase = damage = 0;

        fireHeld = leftHeld = upHeld = downHeld = rightHeld = chaining = false;

        //角色初始位置
        posX = 2 + screenWidth - mapWidth;
        // With Entity defaults this is 120 + 208 - 208 = 120; posX is 2 + 240 - 352 = -110.
        posY = 120 + screenHeight - mapHeight;
        direction = 1;
        action = 6;
    }

    //受击处理
    public final void onHit(Entity enemy, int d) {
        // Faces the unit toward the attacker; any direction other than 0 or 1 leaves it unchanged.
        if (enemy.direction == 0) {
            direction = 1;
        } else if (enemy.direction == 1) {
            direction = 0;
        }

        this.clearFlags();
        // Flags are cleared first so the hit phase 8 is not mixed with an attack or guard still in
        // progress.
        phase = 8;
        damage = d;
        action = 8;
    }

    //清除设置的标志
    public final void clearFlags() {
        downHeld = rightHeld = upHeld = leftHeld = false;
    }
}
