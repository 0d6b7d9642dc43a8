package game;

/**
 * Base for units and stages; the constructor fixes the screen and map sizes that Unit.reset()
 * offsets from.
 */
class Entity {
    public threekingdom game;   //核心游戏对象
    public int direction;
    public int posX;//人物当前位置
    public int posY;
    public int mapWidth;//地图宽
    public int mapHeight;//地图高
    public int screenWidth;//屏幕宽
    public int screenHeight;//屏幕高
    public int phase;//动作位相
    // 6 walk, 7 attack, 8 hit, 9 down, 10 stage won (the hero), 12 idle (soldiers)
    public int action;
    public int health;//生命值

    Entity() {
        screenHeight = 208;
        screenWidth = 240;
        mapWidth = 352;
        mapHeight = 208;
    }
    
}
