/**
 * The player's tank: initPlayer places it from play_pos for the current level and stage, move
 * walks it cell by cell over MAXSTEP frames, shoot fires from a pool of three Bullets, and
 * nextEffect ages its hit and death counters. It marks occupied cells in varData with ID 100 and
 * sort 1, collects landed items through tempData, and leaves fading track marks in trackPos.
 */
class MyTank {
	Engine engine;
	Bullet[] blt = new Bullet[3];
	final static int MAXLIFE = 20;
	final static int MAXSTEP = 6;
	byte life = MAXLIFE;
	int effect;
	int step;
	boolean active;
	boolean bHit;
	boolean bModern;
	byte nModern;
	byte direct;
	byte state;
	byte oldstate;
	int xPos;
	int yPos;
	int curCol;
	int curRow;

	int befCol;
	int befRow;

	/**
	 * Ring of track marks: x, y, frames left to live, and kind (1..4 straight in that direction,
	 * 5..8 a turn corner).
	 */
	int trackPos[][] = new int[70][4];
	int ntrackMax = 0;

	byte nShot = 0;
	byte bulletSort;

	MyTank(Engine engine) {
		this.engine = engine;
	}

	void initPlayer() {
		step = MAXSTEP;
		life = MAXLIFE;
		effect = 0;
		active = true;
		bModern = false;
		nModern = 0;
		bHit = false;
		for (int i = 0; i < 3; i++)
			blt[i] = new Bullet(engine);
		nShot = 0;

		// Each play_pos entry holds column, row and starting direction.
		direct = engine.play_pos[engine.level - 1][engine.stage][2];
		state = engine.play_pos[engine.level - 1][engine.stage][2];
		oldstate = engine.play_pos[engine.level - 1][engine.stage][2];
		curCol = engine.play_pos[engine.level - 1][engine.stage][0];
		curRow = engine.play_pos[engine.level - 1][engine.stage][1];
		if (curRow % 2 == 0)
			xPos = curCol * engine.TW - engine.TW / 2;
		else
			xPos = curCol * engine.TW;
		yPos = curRow * (engine.TH / 2) - engine.TH / 2;
		engine.varData[curRow][curCol].ID = 100;
		engine.varData[curRow][curCol].sort = 1;

		befCol = 0;
		befRow = 0;
		for (int i = 0; i < trackPos.length; i++) {
			trackPos[i][0] = 0;
			trackPos[i][1] = 0;
			trackPos[i][2] = 0;
			trackPos[i][3] = 0;
		}
		ntrackMax = 0;

		bulletSort = 0;
	}

	void shoot() {
		for (int i = 0; i < blt.length; i++) {
			if (!blt[i].active) {
				// Only the first idle bullet fires, so at most three fly at once; with none idle
				// nothing happens.
				blt[i].set(curCol, curRow, state, 1);

				if (bModern) {
					// Modern mode lasts a number of shots, 20 per pickup, not a time span.
					nModern--;
					if (nModern <= 0) {
						bModern = false;
						nModern = 0;
					}
				}
				return;
			}
		}
	}

	void move() {
		int sx = 0, sy = 0;
		int[] dCell = { 0, 0 };
		if (nShot < 10)
			nShot++;
		for (int i = 0; i < 70; i++) {
			if (trackPos[i][2] > 0) {
				trackPos[i][2]--;
				if (trackPos[i][2] == 0) {
					trackPos[i][0] = 0;
					trackPos[i][1] = 0;
					trackPos[i][3] = 0;
				}
			}
		}
		// While state differs from direct the tank does not move, though track marks still age
		// above.
		if (state != direct)
			return;
		if (step == MAXSTEP) {
			// The cell left on the previous move stays marked until now, so a moving tank holds
			// both cells; the ID check keeps another occupant's mark.
			if (engine.varData[befRow][befCol].ID == 100) {
				engine.varData[befRow][befCol].sort = -1;
				engine.varData[befRow][befCol].ID = -1;
			}
			engine.getDisCell(dCell, direct, this.curCol, this.curRow);
			sy = dCell[1];
			sx = dCell[0];
			if (sy < 1 || ((sx < 1) && (sy % 2 == 0))) {
				oldstate = state;
				return;
			} else if (sy > 48 || (sx > 16 && (sy % 2 == 1))) {
				oldstate = state;
				return;
			} else {
				// A blocked move leaves step at MAXSTEP, so the next call tries again.
				if (engine.fixData[sy][sx].sort == 1 || engine.fixData[sy][sx].sort == 2
						|| engine.varData[sy][sx].sort == 1 || engine.varData[sy][sx].sort == 2
						|| engine.varData[sy][sx].sort == 5 || engine.varData[sy][sx].sort == 6
						|| engine.varData[sy][sx].sort == 7 || engine.varData[sy][sx].sort == 8
						|| engine.tempData[sy][sx][1] > 0 || engine.varData[sy][sx].ID == 0x50)
					return;
				step = 1;
				// Sort 0x78 gives 3 life up to MAXLIFE, 0x79 adds 20 modern shots, 0x7A sets the
				// engine's sleep flag; every pickup scores 100 and kills the item indexed in
				// tempData.
				if (engine.varData[sy][sx].ID == 0x78) {
					if (engine.varData[sy][sx].sort == 0x78) {
						life +=3;
						if (life > MAXLIFE)
							life = MAXLIFE;
					} else if (engine.varData[sy][sx].sort == 0x79)
						{
						bModern = true;
						nModern += 20;
						}
					else if(engine.varData[sy][sx].sort == 0x7A)
						{
						engine.bSleep = true;
						engine.nSleep = 0;
						}
					
					engine.score += 100;
					engine.item[engine.tempData[sy][sx][0]].kill();
				}
				befCol = this.curCol;
				befRow = this.curRow;
				this.curCol = sx;
				this.curRow = sy;

				engine.varData[this.curRow][this.curCol].sort = 1;
				engine.varData[this.curRow][this.curCol].ID = 100;
			}
		} else if (step < MAXSTEP) {
			step++;
			engine.varData[this.curRow][this.curCol].sort = 1;
			engine.varData[this.curRow][this.curCol].ID = 100;
		}
		// ntrackMax wraps over 0..69, so a slot is reused after 70 frames, matching a mark's
		// lifetime.
		ntrackMax++;
		if (ntrackMax > 69)
			ntrackMax = 0;
		if (step % 2 == 0) {

			if (state == oldstate) {
				switch (direct) {
				case 1:
					trackPos[ntrackMax][0] = this.xPos + 32 - step / 2;
					trackPos[ntrackMax][1] = this.yPos + 23 - step / 4;
					break;
				case 2:
					trackPos[ntrackMax][0] = this.xPos + 0 + step / 2;
					trackPos[ntrackMax][1] = this.yPos + 4 + step / 4;
					break;
				case 3:
					trackPos[ntrackMax][0] = this.xPos + 36 - step / 2;
					trackPos[ntrackMax][1] = this.yPos + 5 + step / 4;
					break;
				case 4:
					trackPos[ntrackMax][0] = this.xPos + 2 + step / 2;
					trackPos[ntrackMax][1] = this.yPos + 22 - step / 4;
					break;
				default:
					break;
				}
				trackPos[ntrackMax][3] = direct;
			}
			trackPos[ntrackMax][2] = 70;
		} else {
			// The first odd step after a turn records a corner mark whose kind depends on the old
			// and new directions.
			if (step == 1 && state != oldstate) {
				if ((state == 1 && oldstate == 4) || (state == 3 && oldstate == 2)) {
					trackPos[ntrackMax][0] = this.xPos;
					trackPos[ntrackMax][1] = this.yPos;
					trackPos[ntrackMax][3] = 5;
				} else if ((state == 3 && oldstate == 1) || (state == 2 && oldstate == 4)) {
					trackPos[ntrackMax][0] = this.xPos;
					trackPos[ntrackMax][1] = this.yPos;
					trackPos[ntrackMax][3] = 6;
				}

				else if ((state == 2 && oldstate == 3) || (state == 4 && oldstate == 1)) {
					trackPos[ntrackMax][0] = this.xPos;
					trackPos[ntrackMax][1] = this.yPos;
					trackPos[ntrackMax][3] = 7;
				}

				else if ((state == 1 && oldstate == 3) || (state == 4 && oldstate == 2)) {
					trackPos[ntrackMax][0] = this.xPos;
					trackPos[ntrackMax][1] = this.yPos;
					trackPos[ntrackMax][3] = 8;
				}
			}
			trackPos[ntrackMax][2] = 70;
		}
		if (this.curRow % 2 == 0)
			this.xPos = this.curCol * engine.TW - engine.TW / 2;
		else
			this.xPos = this.curCol * engine.TW;
		this.yPos = this.curRow * (engine.TH / 2) - engine.TH / 2;
		switch (direct) {
		case 1:
			// Same sliding offset as Bullet over 6 steps: with TW 60, step 1 gives 30-5 = 25 px
			// and step 6 gives 0.
			this.xPos += (engine.TW / 2 - (engine.TW / 2) * step / MAXSTEP);
			this.yPos += (engine.TH / 2 - (engine.TH / 2) * step / MAXSTEP);
			break;
		case 2:
			this.xPos -= (engine.TW / 2 - (engine.TW / 2) * step / MAXSTEP);
			this.yPos -= (engine.TH / 2 - (engine.TH / 2) * step / MAXSTEP);
			break;
		case 3:
			this.xPos += (engine.TW / 2 - (engine.TW / 2) * step / MAXSTEP);
			this.yPos -= (engine.TH / 2 - (engine.TH / 2) * step / MAXSTEP);
			break;
		case 4:
			this.xPos -= (engine.TW / 2 - (engine.TW / 2) * step / MAXSTEP);
			this.yPos += (engine.TH / 2 - (engine.TH / 2) * step / MAXSTEP);
			break;
		default:
			break;
		}

		// oldstate catches up only when a cell step completes, which the corner-mark test compares
		// against.
		if (step == MAXSTEP)
			oldstate = state;
	}

	void nextEffect() {
		// bulletSort 1 costs one life, 2 or 3 cost two; at zero or below the 0xf0 death counter
		// starts, otherwise the 0xf hit counter starts if idle.
		if (bHit && life != 0) {
			if (bulletSort == 1)
				life--;
			else if (bulletSort == 2 || bulletSort == 3)
				life -= 2;
			bHit = false;
			if (life <= 0) {
				effect += 0x10;
			} else if ((effect & 0xf) == 0) {
				effect++;
			}
		} else {
			// The hit counter runs 1..3 then clears; the death counter steps by 0x10 up to 0x80
			// then clears.
			if ((effect & 0xf) != 0) {
				if ((effect & 0xf) == 3) {
					effect &= (~0xf);
				} else
					effect++;
			}
			if ((effect & 0xf0) != 0) {
				if ((effect & 0xf0) == 0x80) {
					effect &= (~0xf0);
				} else
					effect += 0x10;
			}
		}
	}

}
