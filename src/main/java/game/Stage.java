package game;

/** One of the battle's ten soldier slots. */
final class Stage extends Entity {

    /**
     * Only stores the game reference; all other fields keep Java defaults of zero and false.
     */
    Stage(threekingdom g) {
        game = g;
    }
    public boolean alive;//this soldier slot is in play
    public int kind;//0 melee, 1 ranged
    public int timer;//frames left of the current action
    public int attackTimer;//frames left of a strike or a shot
}
