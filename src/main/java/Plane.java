/**
 * Carrier plane that flies diagonally for an Item and signals when to release its Chute. set draws
 * the plane at the launch cell but stores the next cell in that direction as its logical cell.
 * move advances the pixels, steps col and row at each half-tile boundary and retires the plane at
 * the map edge.
 */
class Plane {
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
	public boolean active = false;
	public boolean chuteDown_flag = false;
	public boolean chuteDowned_flag = false;

	Plane(Engine engine, Item item) {
		this.engine = engine;
		this.item = item;
	}

	void set(int col, int row, int direct) {
		int[] dCol = { 0, 0 };
		engine.getDisCell(dCol, direct, col, row);
		this.row = dCol[1];
		this.col = dCol[0];
		this.direct = direct;
		active = true;
		len = 0;
		if (row % 2 == 0) {
			x = col * engine.TW - engine.TW / 2;
		} else {
			x = col * engine.TW;
		}
		y = row * (engine.TH / 2) - engine.TH / 2;
		// A quarter of half a tile per frame, so crossing half a tile takes four frames.
		vx = (engine.TW / 2) / 4;
		vy = (engine.TH / 2) / 4;
	}

	void move() {
		int sx = 0;
		int sy = 0;
		int[] dCol = { 0, 0 };
		if (!active) {
			return;
		}
		
		len += vx;
		// drop the parachute once, while the plane is inside the visible area
		if (len / (engine.TW / 2) > 4 ) {
			if((len % (engine.TW / 2)==0) && (!chuteDowned_flag) && (this.col > engine.viewCol - 1) && (this.col < engine.viewCol + 4))
				if(this.row > engine.viewRow - 5 && this.row < engine.viewRow +12)
				{
				chuteDown_flag = true;
				chuteDowned_flag = true;
				}
		}
		if ((this.x % (engine.TW / 2)) == 0) {
			engine.getDisCell(dCol, direct, this.col, this.row);
			sy = dCol[1];
			sx = dCol[0];
			if (sy < 1 || ((sx < 1) && (sy % 2 == 0))) {
				// left the map
				active = false;
				return;
			} else if (sy > 49 || sx > 16) {
				active = false;
				return;
			} else {
				this.col = sx;
				this.row = sy;
			}
		}
		// Direction 1 moves up-left, 2 down-right, 3 down-left, 4 up-right.
		switch (direct) {
		case 1:
			this.x -= vx;
			this.y -= vy;
			break;
		case 2:
			this.x += vx;
			this.y += vy;
			break;
		case 3:
			this.x -= vx;
			this.y += vy;
			break;
		case 4:
			this.x += vx;
			this.y -= vy;
			break;
		default:
			break;
		}
	}

}
