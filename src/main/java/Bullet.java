/**
 * Moves one projectile across a staggered grid of map cells and resolves what it hits. set arms it
 * at a cell and direction. Each move call either advances a sub-step or, once step reaches
 * MAXSTEP, gets the neighbouring cell from engine.getDisCell; it then recomputes pixel coordinates
 * and calls checkTile. checkTile reads the engine's fixData and varData at the current cell,
 * writes hit flags into effectData or a tank's effect, and clears active when the bullet is spent.
 * Only bullets with shooter 1 mark terrain, and only bullets with shooter above 1 can hit the
 * player's cell.
 */
class Bullet {
	Engine engine;
	int step;
	public int x;
	public int y;
	public int col;
	public int row;
	public int direct;
	public int len;
	public boolean active = false;
	byte shooter;
	byte sort;
	final static int MAXSTEP = 3;

	Bullet(Engine engine) {
		this.engine = engine;
		active = false;
		col = 0;
		row = 0;
		direct = 0;
		// Starting at MAXSTEP makes the first move jump straight into the neighbouring cell; set
		// does the same.
		step = MAXSTEP;
		len = 0;
		x = 0;
		y = 0;
		shooter = 1;
		sort = 0;
	}

	void setShooter(byte shooter, byte sort) {
		this.shooter = shooter;
		this.sort = sort;
		// Any sort below 2 becomes 1, and sort is later copied into the player's bulletSort on a
		// hit.
		if (this.sort < 2) {
			this.sort = 1;
		}

	}

	void set(int col, int row, int direct, int s0) {
		this.row = row;
		this.col = col;
		this.direct = direct;
		active = true;
		step = MAXSTEP;
		len = 0;
	}

	void move() {
		int sx = 0;
		int sy = 0;
		int[] dCell = { 0, 0 };
		if (!active) {
			return;
		}
		// Range cap in frames: with MAXSTEP 3 and DW/TW of, say, 4, the bullet dies once len
		// exceeds (4+2)*3+2 = 20.
		if (len > ((engine.DW / engine.TW) + 2) * MAXSTEP + 2) {
			active = false;
			return;
		}
		if (step == MAXSTEP) {
			engine.getDisCell(dCell, direct, this.col, this.row);
			sy = dCell[1];
			sx = dCell[0];
			// Even rows sit half a tile further left, so column 0 is off-map only on those rows.
			if (sy < 1 || ((sx < 1) && (sy % 2 == 0))) {
				// left the map
				active = false;
				return;
			} else if (sy > 49 || sx > 17) {
				active = false;
				return;
			} else {
				this.col = sx;
				this.row = sy;
			}
			step = 1;
		} else if (step < MAXSTEP) {
			step++;
		}

		len++;
		// Rows are TH/2 apart vertically and even rows start half a tile left.
		if (this.row % 2 == 0) {
			this.x = this.col * engine.TW - engine.TW / 2;
		} else {
			this.x = this.col * engine.TW;
		}
		this.y = this.row * (engine.TH / 2) - engine.TH / 2;
		switch (direct) {
		case 1:
			// The offset shrinks as step rises, sliding the sprite onto the cell; with TW 60, step
			// 1 gives 30-10 = 20 px and step 3 gives 0.
			this.x += (engine.TW / 2 - (engine.TW / 2) * step / MAXSTEP);
			this.y += (engine.TH / 2 - (engine.TH / 2) * step / MAXSTEP);
			break;
		case 2:
			this.x -= (engine.TW / 2 - (engine.TW / 2) * step / MAXSTEP);
			this.y -= (engine.TH / 2 - (engine.TH / 2) * step / MAXSTEP);
			break;
		case 3:
			this.x += (engine.TW / 2 - (engine.TW / 2) * step / MAXSTEP);
			this.y -= (engine.TH / 2 - (engine.TH / 2) * step / MAXSTEP);
			break;
		case 4:
			this.x -= (engine.TW / 2 - (engine.TW / 2) * step / MAXSTEP);
			this.y += (engine.TH / 2 - (engine.TH / 2) * step / MAXSTEP);
			break;
		default:
			break;
		}
		checkTile();
	}

	void checkTile() {
		int i = 0;
		if ((row < 0) || (col < 0) || (row > 49) || (col > 17)) {
			active = false;
			return;
		}
		byte bFix = engine.fixData[row][col].ID;
		byte bVar = engine.varData[row][col].ID;

		// Cells with ID 80 stop bullets with shooter above 1 without any effect.
		if ((bVar == 80) && shooter > 1) {
			active = false;
			return;
		}
		if (bFix >= 0x13 && bFix <= 0x18) {
			if (shooter > 1) {
				active = false;
				return;
			} else {
				// Bits 24 and up of effectData hold the hit direction; the low 24 bits are kept.
				engine.effectData[row][col] &= 0xFFFFFF;
				engine.effectData[row][col] += 0x1000000 * direct;
				if ((engine.effectData[row][col] & 0xff0) == 0)
					engine.effectData[row][col] += 0x10;
				// There is no return here, so the checks below still run for this cell.
				active = false;
			}
		}

		switch (bVar) {
		case 0x30:
		case 0x31:
		case 0x32:
		case 0x33:
		case 0x34:
		case 0x35:
		case 0x36:
		case 0x37:
			if (shooter > 1)
				active = false;
			else {
				engine.effectData[row][col] &= 0xFFFFFF;
				engine.effectData[row][col] += 0x1000000 * direct;
				// Each hit adds to the 0xf000 nibble, three times as much in modern mode.
				if (engine.m_play.bModern) {
					engine.effectData[row][col] += 0x3000;
				} else
					engine.effectData[row][col] += 0x1000;
				// The 0xf0000 nibble, shifted down four bits, is a threshold: hits at or above it
				// set 0x100 and clear the low byte, otherwise 0x10 is set.
				if (((engine.effectData[row][col] & 0xf0000) >> 4) <= (engine.effectData[row][col] & 0xf000)) {
					if ((engine.effectData[row][col] & 0xf00) == 0)
						engine.effectData[row][col] += 0x100;
					engine.effectData[row][col] &= (~0xff);
				} else {
					if ((engine.effectData[row][col] & 0xf0) == 0)
						engine.effectData[row][col] += 0x10;
				}
				active = false;
			}
			break;
		case 0x50: // enemy tank
			// The loop does not stop at a match, so every living enemy on this cell is flagged.
			for (i = 0; i < engine.enCount; i++) {
				if ((engine.m_enTank[i].life > 0)
						&& (engine.m_enTank[i].curCol == col && engine.m_enTank[i].curRow == row)) {
					engine.m_enTank[i].bHit = true;
					engine.m_enTank[i].effect &= (~0xf);
					engine.m_enTank[i].effect += 0x100 * direct;
					active = false;
				}
			}
			break;
		case 0x64:
			if (engine.m_play.life > 0) {
				// 0x64 is the ID MyTank writes on its own cell; sort becomes bulletSort, which
				// nextEffect turns into 1 or 2 lost life.
				if (shooter > 1 && row == engine.m_play.curRow && col == engine.m_play.curCol) {
					engine.m_play.bHit = true;
					engine.m_play.effect &= (~0xf);
					engine.m_play.effect += 0x100 * direct;
					active = false;
					engine.m_play.bulletSort = sort;
				}
			}
			break;
		default:
			break;
		}
		if (((bVar >= 0x22) && (bVar <= 0x2C)) || (bVar == 0x2E)
				|| ((bVar >= 0x1E) && (bVar <= 0x21)) || (bVar == 0x2F)) {
			if (shooter > 1)
				active = false;
			else {
				engine.effectData[row][col] &= 0xffffff;
				engine.effectData[row][col] += 0x1000000 * direct;
				if (engine.m_play.bModern)
					engine.effectData[row][col] += 0x3000;
				else
					engine.effectData[row][col] += 0x1000;
				if (((engine.effectData[row][col] & 0xf0000) >> 4) <= (engine.effectData[row][col] & 0xf000)) {
					if ((engine.effectData[row][col] & 0xf00) == 0)
						engine.effectData[row][col] += 0x100;
					engine.effectData[row][col] &= (~0xff);
				} else {
					if ((engine.effectData[row][col] & 0xf0) == 0)
						engine.effectData[row][col] += 0x10;
				}
				active = false;
			}
		}
	}
}
