/**
 * An enemy of the platform game, placed by the level_enemy_data of a level.
 * Level moves it (updateEnemies) and draws it with the sprite of its type.
 */
public final class Enemy
{
	public int type;
	public int column;
	public int row;
	public int offsetX = 0;
	public int speed = 0;
	public int positionType = 0; // 0 walks on the floor, 1 flies above it

	/**
	 * Frame of this enemy's own walk or flight cycle.
	 */
	private int frame = 0;

	public Enemy(int type, int column, int row)
	{
		this.type = type;
		this.column = column;
		this.row = row;
	}

	/**
	 * Advance this enemy's walk or flight cycle by one frame.
	 */
	public final void animate()
	{
		frame = (frame + 1) & 0xff;
	}
}
