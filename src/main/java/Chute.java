/**
 * Parachute that carries an Item down the screen. set places it and the item at fixed pixel
 * offsets from a cell; each move drops both 3 px, flips vx every second frame so they sway, and
 * adds the fall to len, which Item.move reads to step the item's row.
 */
class Chute {
	Engine engine;
	Item item;
	public int x;
	public int y;
	public int col;
	public int row;
	public int direct;
	public int vx;
	public int vy;
	public int len = 0;
	public int count = 0;
	public boolean active = false;

	Chute(Engine engine, Item item) {
		this.engine = engine;
		this.item = item;
	}

	void set(int col, int row) {
		active = true;
		this.col = col;
		this.row = row;
		item.col = col;
		item.row = row;
		len = 0;
		if (row % 2 == 0) {
			x = col * engine.TW - engine.TW / 2 + 27;
			item.x = col * engine.TW - engine.TW / 2 + 31;
		} else {
			x = col * engine.TW + 27;
			item.x = col * engine.TW + 31;
		}
		y = row * (engine.TH / 2) - engine.TH / 2 - 11;
		item.y = row * (engine.TH / 2) - engine.TH / 2 + 14;
		vx = 3;
		vy = 3;
	}

	void move() {
		if (!active) {
			return;
		}
		count++;
		if (count % 2 == 0) {
			vx = -vx;
		}
		x += vx;
		y += vy;
		item.x += vx;
		item.y += vy;
		len += vy;
		this.col = item.col;
		this.row = item.row;
	}

	void kill() {
		active = false;
	}
}
