package game;

/**
 * The stage boss: wander heading (-1 while chasing), walk and wait counters, attack timer and the
 * point an attack is locked on.
 */
final class Boss extends Entity {

    Boss(threekingdom g) {
        // Only the game is set here; every counter starts at zero and moving starts false.
        game = g;
    }
    public int heading;//游走方向
    public int moveTimer;//游走计时
    public boolean moving;//是否在游走
    public int waitTimer;//攻击间隔
    public int timer;//攻击计时
    public int lockedX;//锁定目标点
    public int lockedY;
}
