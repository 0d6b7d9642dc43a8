package game;

final class Stage extends Entity {

    /**
     * Only stores the game reference; all other fields keep Java defaults of zero and false.
     */
    Stage(threekingdom g) {
        game = g;
    }
    public boolean paused;//游戏是否暂停
    public int score;//游戏得分
    public int level;//关卡
    public int state;
}
