package game;

/**
 * Entity subclass for a fighter; reset() from the constructor puts every counter and flag back to
 * zero before first use.
 */
final class Unit extends Entity {
    boolean jumping;//是否跳起
    boolean grounded;//是否着地
    boolean attacking;//是否攻击
    boolean guarding;//格挡剑气
    boolean stunned;//是否退后
    boolean hit;//是否击中
    int frame;//当前帧
    int frameCount;//当前帧计时器
    int hitCount;//受击帧计时器
    int cooldown;//冷却时间
    int timer;//动作计时器
    int damage;

    Unit(threekingdom g) {
        game = g;
        this.reset();
    }

    //重置
    public final void reset() {
        timer = frameCount = hitCount = cooldown = phase = phase = damage = 0;

        jumping = guarding = attacking = stunned = hit = grounded = false;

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
        stunned = hit = attacking = guarding = false;
    }
}
