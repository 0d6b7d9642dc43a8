package game;

/**
 * Base for units and stages; the constructor fixes the body size and start point that Unit.reset()
 * offsets from.
 */
class Entity {
    public threekingdom game;   //核心游戏对象
    public int direction;
    public int posX;//人物当前位置
    public int posY;
    public int startX;//初始位置
    public int startY;
    public int baseWidth;//人体宽
    public int baseHeight;//人体高
    public int phase;//动作位相
    public int actionTimer;//动作计时
    public int pauseFrames;//暂停帧数

    Entity() {
        baseHeight = 208;
        baseWidth = 240;
        startX = 352;
        startY = 208;
    }
    
}
