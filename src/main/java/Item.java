/**
 * A supply drop: set launches its Plane beside the view, the plane raises chuteDown_flag to start
 * the Chute, and move, called each frame, advances both and lands the item on the first free cell
 * it falls onto. Landing writes ID 0x78 and a sort of 0x78 plus the item's sort into varData, and
 * the item's index into tempData, which MyTank reads when it drives onto that cell.
 */
class Item {
	byte index;
	Engine engine;
	Plane pln;
	Chute chute;
	byte sort;
	public int col = 0;
	public int row = 0;
	public int x = 0;
	public int y = 0;
	public boolean active = false;
	public boolean landed = false;
	public boolean scoreShown = false;
	public boolean life = false;
	public int count = 0;
	public int scoreCount = 0;
	public int scoreOffx = 0;
	public int scoreOffy = 0;

	Item(Engine engine, int sort, int index) {
		this.index = (byte) index;
		this.engine = engine;
		this.sort = (byte) sort;
		active = false;
		pln = new Plane(this.engine, this);
		chute = new Chute(this.engine, this);
	}

	void set() {
		life = true;
		active = true;
		int sy = engine.viewRow + engine.getRandNum(10, 12);
		int sx = 0;
		int dir = 0;
		int i = engine.getRandNum(1, 10);
		// Draws above 5 start the plane left of the view heading in direction 4, others right of
		// it in direction 1.
		if (i > 5) {
			if (engine.viewCol > 2)
				sx = engine.viewCol - 2;
			else
				sx = 0;
			dir = 4;
		} else {
			if (engine.viewCol < 11)
				sx = engine.viewCol + 7;
			else
				sx = 17;
			dir = 1;
		}
		pln.set(sx, sy, dir);
	}

	void move() {
		if (pln.active) {
			pln.move();
			if (pln.chuteDown_flag) {
				pln.chuteDown_flag = false;
				col = pln.col;
				row = pln.row + 2;
				chute.set(pln.col, pln.row + 2);
			}
		}
		if (chute.active) {
			chute.move();

			// Each TH pixels of fall is two grid rows, since rows are TH/2 apart.
			if (chute.len % engine.TH == 0 && chute.len > 0) {
				if (chute.active)
					row += 2;
				if (row > 47) {
					chute.kill();
					return;
				}
				if (engine.varData[row][col].ID == -1 && engine.fixData[row][col].sort < 1
						&& engine.fixData[row][col].ID < 0x10 && engine.expData[row][col] < 0x10) {
					chute.kill();
					landed = true;
					engine.tempData[row][col][0] = index;
					engine.varData[row][col].sort = (byte) (0x78 + sort);
					engine.varData[row][col].ID = 0x78;
				}
			}
		}
		if (landed)
			count++;
		// The item retires only if it never landed and both carriers are gone.
		if (!landed && !pln.active && !chute.active)
			active = false;
	}

	/**
	 * Picking the item up starts the score popup, while destroy removes it silently.
	 */
	void kill() {
		landed = false;
		scoreShown = true;
		count = 0;
		engine.varData[row][col].sort = -1;
		engine.varData[row][col].ID = -1;
	}

	void destroy() {
		landed = false;
		count = 0;
		engine.varData[row][col].sort = -1;
		engine.varData[row][col].ID = -1;
	}

	void score() {
		scoreCount++;
		if (scoreCount % 2 == 0)
			scoreOffy -= 6;
		if (scoreCount > 30) {
			scoreCount = 0;
			scoreShown = false;
		}
	}
}
