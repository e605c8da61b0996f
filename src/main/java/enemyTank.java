//[概　略]
//敵関連の処理を行う
//[詳　細]
//敵関連の処理とクラス

/////////////////////////////////////////////////////////////
// 敵戦車のクラス
/////////////////////////////////////////////////////////////

class enemyTank {

	/**
	 * Engine that owns the shared map grids (fixData, varData, tempData, expData), the score and
	 * the random source; every method here reads or writes the map through it.
	 */
	Engine m_Eg;
	/**
	 * The player's tank, taken from the engine's m_play; the helicopter logic compares its current
	 * cell with sv_playerCol/sv_playerRow.
	 */
	MyTank m_tank;
        
	/**
	 * Fixed pool of three bullets created in the constructor and reused; shoot only uses an
	 * inactive one.
	 */
	Bullet blt[];

	/**
	 * Values 1 to 4 match the offsets in moveEnemy: the sprite slides toward smaller x and y for
	 * 1, larger x and y for 2, smaller x and larger y for 3, larger x and smaller y for 4;
	 * checkResult sets 0 on death.
	 */
	byte direct;    //方向
	int curCol;     //列
	int curRow;     //行

	/**
	 * Cell the tank last left; it starts at 0,0 and changes only when the tank advances while
	 * awake, so move and checkResult can clear the occupancy mark it left behind.
	 */
	int befCol;     //前列
	int befRow;     //前行

	/**
	 * Last nonzero direction; every shot uses it, so a tank whose direct becomes 0 still fires
	 * along its last heading.
	 */
	byte pdirect;       //前方向
	int ePx,ePy;       //画面座標
	/**
	 * step counts 1..maxStep while the tank slides into its cell; step == maxStep means it sits on
	 * the cell and move may decide again.
	 */
	byte step;          //移動ステップ
	byte maxStep;       //最大ステップ

	/**
	 * Set to 7 after a turn or a stop-and-fire; while nonzero, move makes no decision and
	 * enemyAnimate skips moveEnemy, and it drops by one per frame.
	 */
	byte chDirectCount; //向き変更カウント

	byte id;    //戦車ID
	/**
	 * A true value counts as one hit in the next nextEffect, which clears it.
	 */
	boolean bHit;
	int life;
	/**
	 * Two counters in one int: the low nibble is a hit flash running 1 to 3, the high nibble an
	 * explosion counter running 0x10 to 0x80.
	 */
	int effect;
	/**
	 * Set once the explosion counter reaches 0x40 and not reset by this class afterwards; it stops
	 * movement decisions and sprite updates.
	 */
	boolean bExpStop;
	/**
	 * Copied from tempSleep only when move reaches a cell boundary, so a sleep request takes
	 * effect after the current slide; a sleeping tank neither fires nor changes cell.
	 */
	boolean bSleep; 
	boolean tempSleep; 

	/**
	 * Box around the headquarters: row 0 holds the minimum column and row, row 1 the maximum,
	 * built from nHQData with index 1 as column and 0 as row.
	 */
	byte distData[][] = new byte[2][2]; //本部周辺の範囲
	/**
	 * 3 when hqType is 3, otherwise 0; only the id 1 branches of getFirstDirect and shotEnemy read
	 * it.
	 */
	byte hq_id;
	byte sv_playerCol,sv_playerRow; //自戦車の前列、前行
	boolean shotFlag3;
	/**
	 * 0 means nothing pending, 2 means the player was seen on a diagonal, 1 means the next cell
	 * holds another ID 100 occupant; any nonzero value makes the next decision a stop-and-fire.
	 */
	byte shotDirect;

	/**
	 * Written into tempData[row][col][1] on every cell this tank marks, so it can tell its own
	 * marks from other occupants.
	 */
	byte enc; //識別番号
	/**
	 * Frames since the last shot; shotEnemy compares it with per-type thresholds and enemyAnimate
	 * wraps it to 0 after 101.
	 */
	byte bulletCount; //弾カウント

    //コンストラクタ
	public enemyTank(Engine eg,int col,int row,byte dir,byte type,byte hqType,byte tipNumber){
		m_Eg = eg;
		m_tank = eg.m_play;
		curCol = col;
		curRow = row;
		enc = tipNumber;
		// Cell 0,0 serves as the previous cell until the first advance; it is only cleared if it
		// carries this tank's enc and ID 80.
		befCol = 0;
		befRow = 0;

		if(hqType == 3){
			// Example: nHQData {20, 8} gives columns 5..14 and rows 14..28.
			distData[0][0] = (byte)(eg.nHQData[1] - 3);
			distData[0][1] = (byte)(eg.nHQData[0] - 6);

			distData[1][0] = (byte)(eg.nHQData[1] + 6);
			distData[1][1] = (byte)(eg.nHQData[0] + 8);
	
			hq_id = 3;
		} else {
			hq_id = 0;
		}

		bHit = false;
		effect = 0x0;
		bExpStop = false;
		bSleep = false;
		tempSleep = false;
		chDirectCount = 0;
		shotFlag3 = false;
		shotDirect = 0; //ショット
		blt = new Bullet[3];

        //AI IDの設定
        switch(type){
        // Types 5 to 8 map to ids 1, 2, 3, 0 with their slide length; any other type leaves id and
        // maxStep at 0, behaving like artillery.
        case 5: //Armor
            id = 1;
            maxStep = 10;
            break;
        case 6: //Armor+
            id = 2;
            maxStep = 6;
            break;
        case 7: //Helicopter
            id = 3;
            maxStep = 8;
            // Saving the player's cell at spawn gives getMyTankPosition a starting point to
            // measure movement from.
            sv_playerCol = (byte)m_tank.curCol;
            sv_playerRow = (byte)m_tank.curRow;
            break;
        case 8: //Artillery
            id = 0;
            maxStep =0;
            break;
        }

		//距離設定
		step = maxStep;

		//方向設定
		if(type > 3){
                    // Every mapped type exceeds 3, so dir arrives counting from 0 and is stored
                    // counting from 1.
                    direct = (byte)(dir + 1);
                    pdirect = direct;
		} else {
                    direct = dir;
                    pdirect = direct;
		}

        //ライフ設定
        life = m_Eg.enemy_info[id][4];
		
		//画面戦車座標の設定
		if(row % 2 == 1){
			// Odd rows sit at col*TW, even rows half a tile further left, and y advances half a
			// tile per row; with TW 32 and TH 16, col 3 row 4 gives x 80, y 24.
			ePx = col * m_Eg.TW;
			ePy = (row * (m_Eg.TH / 2)) - m_Eg.TH / 2;
		} else if (row % 2 == 0) {
			ePx = (col * m_Eg.TW) - m_Eg.TW / 2;
			ePy = (row * (m_Eg.TH / 2)) - m_Eg.TH / 2;
		}
		
		bulletCount = 0;
		for(int idx = 0; idx < 3; idx++){
			blt[idx] = new Bullet(m_Eg);
		}

	}

	//戦車アニメーション処理
	public void enemyAnimate(boolean tempSleep){

            int i;
            int chkCode;

            this.tempSleep = tempSleep;
            // move runs before shotEnemy so a stop-and-fire it starts sets shotFlag3 in time to be
            // read this frame.
            move();
            if(!bSleep){
                shotEnemy();
            }
            shotFlag3 = false;
            if(!bExpStop){
            	if(chDirectCount == 0) moveEnemy();
            }
            if(bulletCount > 100){
                bulletCount = 0;
            } else {
                bulletCount++;
            }
			
            for(i = 0; i < 3; i++){
                blt[i].move();
            }
            // Checked before nextEffect, so the freeze starts the frame after the explosion
            // counter reaches 0x40.
            chkCode = (effect & 0xf0) >> 4;
            if(chkCode > 3 && chkCode < 9){
                bExpStop = true;
            }
		
            nextEffect();
            if(chDirectCount > 0){
                chDirectCount--;
            } else {
                chDirectCount = 0;
            }

            // Runs after nextEffect so it sees the counter at 0x80 in the frame it gets there; the
            // next nextEffect clears it, so death handling runs once.
            checkResult();
	}

        
	//戦車移動処理
	public void moveEnemy(){
            if(curRow % 2 == 0){
		ePx = (curCol * m_Eg.TW) - m_Eg.TW / 2;
            } else {
		ePx = curCol * m_Eg.TW;
            }
            ePy = (curRow * (m_Eg.TH / 2)) - m_Eg.TH / 2;
            
            if(!bSleep){
                if(direct > 0)pdirect = direct; //前方向

                // Artillery has maxStep 0 and would divide by zero here, so it is never offset.
                if(id > 0){
                    switch(direct){
                    case 1:
                        // Because curCol/curRow already hold the new cell, the sprite starts
                        // shifted back toward the old one and slides in: with TW 32 and maxStep 10
                        // the x offset is 15 at step 1, 8 at step 5, 0 at step 10.
                        ePx += m_Eg.TW / 2 - ((m_Eg.TW / 2 * step) / maxStep);
                        ePy += m_Eg.TH / 2 - ((m_Eg.TH / 2 * step) / maxStep);
                        break;
                    case 2:
                        ePx -= m_Eg.TW / 2 - ((m_Eg.TW / 2 * step) / maxStep);
                        ePy -= m_Eg.TH / 2 - ((m_Eg.TH / 2 * step) / maxStep);
                        break;
                    case 3:
                        ePx += m_Eg.TW / 2 - ((m_Eg.TW / 2 * step) / maxStep);
                        ePy -= m_Eg.TH / 2 - ((m_Eg.TH / 2 * step) / maxStep);
                        break;
                    case 4:
                        ePx -= m_Eg.TW / 2 - ((m_Eg.TW / 2 * step) / maxStep);
                        ePy += m_Eg.TH / 2 - ((m_Eg.TH / 2 * step) / maxStep);
                        break;
                    }
                }
            }
	}

	//進路決定
	byte getGotoGoal(int cell[]){
		// Returns 0 for a cell off the map or blocked, 1 for an enterable cell, 3 when another
		// occupant with ID 100 stands there.
		byte gotoGoal = 0;
		// Rows must lie in 1..48; the column lower limit applies to even rows only, the upper
		// limit of 16 to odd rows only.
		if(cell[1] < 1) return gotoGoal;
		if(cell[0] < 1 && cell[1] % 2 == 0) return gotoGoal;
		if(cell[0] > 16 && cell[1] % 2 == 1) return gotoGoal;
		if(cell[1] > 48) return  gotoGoal;
		if(m_Eg.fixData[cell[1]][cell[0]].sort == 1 || m_Eg.fixData[cell[1]][cell[0]].sort == 2 || m_Eg.varData[cell[1]][cell[0]].sort == 1 || 
               m_Eg.varData[cell[1]][cell[0]].sort == 2 || m_Eg.varData[cell[1]][cell[0]].sort == 5 || m_Eg.varData[cell[1]][cell[0]].sort == 6 || 
               m_Eg.varData[cell[1]][cell[0]].sort == 7 || m_Eg.varData[cell[1]][cell[0]].sort == 8 || m_Eg.varData[cell[1]][cell[0]].ID == 100){
                    // For moving tanks a blocked cell carrying their own enc still counts as
                    // enterable; artillery (id 0) gets 1 for every in-map cell.
                    if(id > 0 && m_Eg.tempData[cell[1]][cell[0]][1] != enc){
			if(m_Eg.varData[cell[1]][cell[0]].ID == 100){
                            //こちらも停車しうる
                            return 3;
                        } else {
                            return gotoGoal;
                        }
                    }
                    gotoGoal = 1;
		} else {
			gotoGoal = 1;
		}
		return gotoGoal;
	}

	//目的地までの推定距離
	byte getCostFromGoal(int col,int row,int gcol,int grow){
		// Example: from (3,10) to (5,4) the cost is 2 + 6 = 8.
		return (byte)(Math.abs(col - gcol) + Math.abs(row - grow));
	}

	//自戦車の四方位発見方向
	byte getFoundMyTankToFourDirect(){
            int direct = 0;
            // Only while this tank lies in the 7-column by 17-row window starting at
            // viewCol/viewRow.
            if(curCol >= m_Eg.viewCol && curCol < m_Eg.viewCol + 7 && curRow >= m_Eg.viewRow && curRow < m_Eg.viewRow + 17){
                // On the staggered grid two rows make one column, so the player is on a diagonal
                // when distRow/2 equals distCol; the row's parity allows one extra column on the
                // side where the half-tile shift adds one.
                int distCol = Math.abs(curCol - m_Eg.m_play.curCol);
		int distRow = Math.abs(curRow - m_Eg.m_play.curRow);
		if(curRow % 2 == 1){
                    // Example: enemy at odd row 9, col 5 and player at row 13, col 3 give distRow
                    // 4, distCol 2, so direction 3.
                    if(distRow/2 == distCol && curCol >= m_Eg.m_play.curCol && curRow < m_Eg.m_play.curRow) {
                        direct = 3;
                    } else if((distRow/2 == distCol || distRow/2 + 1 == distCol) && curCol < m_Eg.m_play.curCol && curRow > m_Eg.m_play.curRow) {
                        direct = 4;
                    } else if(distRow/2 == distCol && curRow > m_Eg.m_play.curRow && curCol >= m_Eg.m_play.curCol) {
                        direct = 1;
                    } else if((distRow/2 == distCol || distRow/2 + 1 == distCol) && curRow < m_Eg.m_play.curRow && curCol < m_Eg.m_play.curCol){
                        direct = 2;
                    }
                } else if(curRow % 2 == 0){
                    if((distRow/2 == distCol || distRow/2 + 1 == distCol) && curCol > m_Eg.m_play.curCol && curRow < m_Eg.m_play.curRow) {
			direct = 3;
                    } else if(distRow/2 == distCol && curCol <= m_Eg.m_play.curCol && curRow > m_Eg.m_play.curRow) {
			direct = 4;
                    } else if((distRow/2 == distCol || distRow/2 + 1 == distCol) && curRow > m_Eg.m_play.curRow && curCol > m_Eg.m_play.curCol) {
			direct = 1;
                    } else if(distRow/2 == distCol && curRow < m_Eg.m_play.curRow && curCol <= m_Eg.m_play.curCol) {
			direct = 2;
                    }
		}
            }
	    return (byte)direct;
	}

	//最初の方向決定
	byte getFirstDirect(){
            byte firstDirect = 0;
            if( id < 1){
                //enArtillery
                firstDirect = this.direct;
            } else if (id < 2 ){
                //enTank
                firstDirect = this.direct;
                // Sighting only counts in headquarters mode; shotDirect 2 makes the next decision
                // a stop-and-fire.
                if(getFoundMyTankToFourDirect() > 0 && hq_id == 3){
                    firstDirect = getFoundMyTankToFourDirect();
                    shotDirect = 2;
                } else if(hq_id == 3){
                    //個別・本部判定
                   if(curCol < distData[0][0]){
                        //1,3の方向を避ける
                        while (firstDirect == 1 || firstDirect == 3){
                              firstDirect = (byte)m_Eg.getRandNum(1,5);
                        }
                        return firstDirect;
                    } else if(curRow < distData[0][1]){
                        //1,4の方向を避ける
                        while (firstDirect == 1 || firstDirect == 4){
                            firstDirect = (byte)m_Eg.getRandNum(1,5);
			}
                        return firstDirect;
                    } else if(curCol > distData[1][0]){
                        //2,4の方向を避ける
                        while (firstDirect == 2 || firstDirect == 4){
                            firstDirect = (byte)m_Eg.getRandNum(1,5);
                        }
                        return firstDirect;
                    } else if(curRow > distData[1][1]){
                        //2,3の方向を避ける
                        while (firstDirect == 2 || firstDirect == 3){
                            firstDirect = (byte)m_Eg.getRandNum(1,5);
                        }
                        return firstDirect;
                    }
                }
            } else if (id < 3){
                //enTank2
                firstDirect = this.direct;
                // Same diagonal test as getFoundMyTankToFourDirect but without the view window or
                // headquarters condition.
                int direct = 0;
                int distCol = Math.abs(curCol - m_Eg.m_play.curCol);
                int distRow = Math.abs(curRow - m_Eg.m_play.curRow);
                if(curRow % 2 == 1){
                    if(distRow/2 == distCol && curCol >= m_Eg.m_play.curCol && curRow < m_Eg.m_play.curRow){
                        direct = 3;
                    } else if( (distRow/2 == distCol || distRow/2 + 1 == distCol) && curCol < m_Eg.m_play.curCol && curRow > m_Eg.m_play.curRow){
                        direct = 4;
                    } else if(distRow/2 == distCol && curRow > m_Eg.m_play.curRow && curCol >= m_Eg.m_play.curCol) {
                        direct = 1;
                    } else if((distRow/2 == distCol || distRow/2 + 1 == distCol) && curRow < m_Eg.m_play.curRow && curCol < m_Eg.m_play.curCol){
                        direct = 2;
                    }
                } else if (curRow % 2 == 0){
                    if((distRow/2 == distCol || distRow/2 + 1 == distCol) && curCol > m_Eg.m_play.curCol && curRow < m_Eg.m_play.curRow){
			direct = 3;
                    } else if( distRow/2 == distCol && curCol <= m_Eg.m_play.curCol && curRow > m_Eg.m_play.curRow){
                        direct = 4;
                    } else if((distRow/2 == distCol || distRow/2 + 1 == distCol) && curRow > m_Eg.m_play.curRow && curCol > m_Eg.m_play.curCol){
                        direct = 1;
                    } else if(distRow/2 == distCol && curRow < m_Eg.m_play.curRow && curCol <= m_Eg.m_play.curCol) {
                        direct = 2;
                    }
                }
                if(direct > 0){
                    firstDirect = (byte)direct;
                    shotDirect = 2;
                }
            } else if (id < 4) {    //enHeli
                // getMyTankPosition is called first for its side effect of refreshing the saved
                // cell, and the column/row tests then compare against that saved cell.
                if(getMyTankPosition() || m_tank.curCol == sv_playerCol || m_tank.curRow == sv_playerRow){
                    //最短経路の探索と変更処理（自戦車の位置を目的地とする）
                    byte dis_direction[] = new byte[4];
                    byte dis_value[] = new byte[4];
                    byte dis_count = 0;
                    byte dis_dispValue = 0;
                    byte dis_ofNowDir = 0;
                    int m;

                    int cell[] = new int[2];
                    byte preValue;
                    byte goal[] = new byte[2];
                    goal[0] = (byte)m_Eg.m_play.curCol;
                    goal[1] = (byte)m_Eg.m_play.curRow;
                    
                    for(m = 0; m < 4; m++){
                        m_Eg.getDisCell(cell,m+1,curCol,curRow);
                        // The cell just left is skipped but remembered as a fallback.
                        if(cell[0] == befCol && cell[1] == befRow){
                            dis_ofNowDir = (byte)(m+1);
                        } else {
                            if(getGotoGoal(cell) == 1){
                                dis_direction[dis_count] = (byte)(m+1);
                                dis_value[dis_count] = getCostFromGoal(cell[0],cell[1],goal[0],goal[1]);
                                dis_count++;
                            }
                        }
                    }

                    // Picks the lowest cost, keeping the earlier direction on ties: costs 7, 5, 5
                    // for directions 1, 3, 4 choose 3.
                    for(byte i = 0; i < dis_count; i++){
                        preValue = dis_dispValue;
                        if(i == 0){
                            dis_dispValue = dis_value[i];
                            firstDirect = dis_direction[i];
                        } else {
                            dis_dispValue = (byte)Math.min(dis_dispValue,dis_value[i]);
                            if(dis_dispValue != preValue){
                                firstDirect = dis_direction[i];
                            }
                        }
                    }
                    // With no candidate the helicopter goes back the way it came, or returns 0 if
                    // the previous cell was no neighbour.
                    if(firstDirect < 1){
                        firstDirect = dis_ofNowDir;
                    }
                } else { // !getmyTankposition
                    firstDirect = this.direct;
                }
            }
            
            return firstDirect;
    }

	boolean getMyTankPosition(){
		// Example: saved (4,10), player at (5,12) gives 3, which refreshes the saved cell and
		// reports a move.
		if(Math.abs(sv_playerCol - m_tank.curCol) + Math.abs(sv_playerRow - m_tank.curRow) > 2){
			sv_playerCol = (byte)m_tank.curCol;
                        sv_playerRow = (byte)m_tank.curRow;
			return true;
		}
		return false;
	}

	//代替案の決定処理
	byte getChangeDirect(){
	    //乱数による代替方向の探索
	    int cell[] = new int[2];
	    int m = 0;
	    byte returnDirect = 0;
	    byte changeDirect[] = new byte[4];
	    byte use_direction[] = new byte[4];
	    // Builds four mutually distinct random directions, then returns the first that leads to an
	    // enterable cell.
	    byte stDirect = (byte)m_Eg.getRandNum(1,5);
	    byte i = 0;	
	    do {
		if(i == 0){
		    changeDirect[i] = stDirect;
		    use_direction[i] = stDirect;
		}
		stDirect = (byte)m_Eg.getRandNum(1,5);
		i++;
		//乱数確認
		for(int j = 0; j < 4; j ++){
		    if(stDirect == changeDirect[j]){
			// Redraws until the value differs from all recorded ones; unused slots still hold 0.
			while(stDirect == use_direction[0] || stDirect == use_direction[1] || stDirect == use_direction[2] || stDirect == use_direction[3]){
			    stDirect = (byte)m_Eg.getRandNum(1,5);
			}
			break;
		    }
		}
		changeDirect[i] = stDirect;
		use_direction[i] = stDirect;
		// Three passes fill slots 1 to 3 after slot 0.
		m++;
	    } while(m <= 2);

	    for(byte c = 0; c < 4; c++){
		m_Eg.getDisCell(cell,changeDirect[c],curCol,curRow);
		// Only a result of 1 is accepted, so a cell with another ID 100 occupant is passed over; 0
		// comes back if none fits.
		if(getGotoGoal(cell) == 1){
		    returnDirect = changeDirect[c];
		    break;
		}
	    }
	    return returnDirect;	
	}

	void shotEnemy(){
            int cell[] = new int[2];
            cell[0] = curCol;
            cell[1] = curRow;
		
            //Handgun
            if(id < 1){
                if(bulletCount > 17 && m_Eg.getRandNum(0,30) > 14){
                         shoot(pdirect);
                         bulletCount = 0;
                 }

             } else if(id < 2){
                 //MachineGun
                 if(bulletCount > 12){
                     // In headquarters mode a pending stop-and-fire always fires once the count
                     // passes 12.
                     if(hq_id == 3 && shotFlag3){
                         shoot(pdirect);
                         bulletCount = 0;
                     } else {
                         //乱数発数
                         if(m_Eg.getRandNum(0,30) > 17){
                            shoot(pdirect);
                            bulletCount = 0;
                        }
                    }
                 }
            } else if(id < 3){
                //CANNON
                if(bulletCount > 15 && shotFlag3){
                    shoot(pdirect);
                    bulletCount = 0;
                }
            } else if(id < 4) {
              //Helicopter
               if(bulletCount > 15){
                   if(m_Eg.getRandNum(0,30) > 23){
                        shoot(pdirect);
                       bulletCount = 0;
                    }
                }
            }
	}

	void shoot(byte direct){
            int m;
            for(m = 0; m < blt.length; m++){
                // All three bullets active means no shot, yet shotEnemy still resets bulletCount.
                if(blt[m].active == false){
                    blt[m].setShooter((byte)2,id);
                    blt[m].set(curCol, curRow, direct, 1);
                    break;
                }
            }
	}

	//戦車移動処理
	void move(){
        int cell[] = new int[2];
        byte tempDirect;
		
        if(step == maxStep){
            if(!bExpStop ){
                if(chDirectCount == 0){
                    // Clears the previous cell only if it still holds this tank's mark, leaving
                    // another tank's mark alone.
                    if(m_Eg.tempData[befRow][befCol][1] == enc && m_Eg.varData[befRow][befCol].ID == 80){
                        m_Eg.varData[befRow][befCol].sort = -1;
                        m_Eg.varData[befRow][befCol].ID = -1;
                        m_Eg.tempData[befRow][befCol][1] = -1;
                    }
                 
                    int enX=0,enY=0;
		
                    //一旦静止処理
                    bSleep = tempSleep;
                    // A pending stop-and-fire faces the current direction, fires this frame and
                    // waits 7 frames instead of moving.
                    if(shotDirect > 0 && !bSleep){
                        shotFlag3 = true;
                        shotDirect = 0;
                        pdirect = direct;
                        chDirectCount = 7;
                    } else {

                        tempDirect = getFirstDirect();
                        m_Eg.getDisCell(cell,tempDirect,curCol,curRow);
                        // A blocked choice is replaced at random; an ID 100 occupant ahead
                        // schedules a stop-and-fire instead.
                        if(getGotoGoal(cell) == 0){
                           tempDirect = getChangeDirect();
                        } else if(getGotoGoal(cell) == 3){
                           shotDirect = 1;
                        }
                        // The tank advances only when already facing the chosen way; otherwise it
                        // turns and waits, so a turn costs one decision plus 7 frames.
                        if(tempDirect != 0 && direct == tempDirect && shotDirect != 1){
                           if(id > 0){
                              step = 1;
                           }
                           m_Eg.getDisCell(cell,direct,curCol,curRow);
                           enX = cell[0];
                           enY = cell[1];

                           //アイテム破壊
                           if(m_Eg.varData[enY][enX].ID ==120){
                              m_Eg.item[m_Eg.tempData[enY][enX][0]].destroy();
                           }

                           // While asleep the target becomes the current cell, so the tank stays
                           // put but still re-marks its cell.
                           if(!bSleep){
                              befCol = curCol;
                              befRow = curRow;
                           } else {
                              enX = curCol;
                              enY = curRow;
                           }
			
                           //現在位置の更新
                           if(id > 0 && bExpStop == false){
                              curCol = enX;
                              curRow = enY;
                           }
			
                           // Marks the cell with this type's sort from enemy_info, ID 80 and enc
                           // so other pieces see it as occupied.
                           m_Eg.varData[curRow][curCol].sort = m_Eg.enemy_info[id][39];
                           m_Eg.varData[curRow][curCol].ID = 80;
                           m_Eg.tempData[curRow][curCol][1] = enc;

                        } else {
                            //次処理の抑制
                            chDirectCount = 7;
                            direct = tempDirect;
                        }
                    }
                }
            }
        } else {
        // Each sliding frame re-marks the current cell.
        if(step < maxStep){
            step++;
            m_Eg.varData[curRow][curCol].sort = m_Eg.enemy_info[id][39];
            m_Eg.varData[curRow][curCol].ID = 80;
            m_Eg.tempData[curRow][curCol][1] = enc;
            }
        }
    }

	//爆発効果処理
	void nextEffect(){
	    if(bHit){
		// In modern mode a hit costs 3 life, clamped at 0.
		if(m_Eg.m_play.bModern){
		    life -= 3;
		    if(life < 0)life = 0;
		} else {
		    life--;
		}
		bHit = false;
		// A lethal hit starts the explosion counter in the high nibble. Other hits start the flash
		// counter in the low nibble, unless a flash is already running.
		if(life == 0){
		    effect += 0x10;
		} else if((effect & 0x0f) == 0){
		    effect += 0x1;
		}
	    } else {
		// The flash runs 1, 2, 3 and is then cleared.
		if((effect & 0x0f) != 0){
		    if((effect  & 0x0f) == 0x3){
			effect &= ~0x0f;
		    } else {
			effect += 0x1;
		    }
		}
		// The explosion counter climbs one step per frame, 0x10 to 0x80, and is cleared on the
		// frame after 0x80.
		if((effect & 0xf0) != 0){
		    if((effect & 0xf0) == 0x80){
			effect &= ~0xf0;
		    } else {
			effect += 0x10;
		    }
		}
	    }

	}

    //ダメージチェック
    void checkResult(){
        // Fires only on the one frame the explosion counter sits at 0x80 with life 0.
        if(life == 0 && (effect & 0xf0) == 0x80){
            direct = 0;
            pdirect = 0;
            if(id == 0){
                // Points by id: artillery 100, id 1 200, id 2 300, helicopter 500.
                m_Eg.score += 100;
            } else if(id == 1){
                m_Eg.score += 200;
            } else if(id == 2){
                m_Eg.score += 300;
            } else if(id == 3){
                m_Eg.score += 500;
            }
            m_Eg.fixData[curRow][curCol].sort = 0;
            // Clears the fixed layer and stores 60 in expData for the cell.
            m_Eg.expData[curRow][curCol] = 60;
            
            m_Eg.varData[curRow][curCol].sort = -1;
            m_Eg.varData[curRow][curCol].ID = -1;
            m_Eg.tempData[curRow][curCol][1] = -1;

            // The cell left before the last advance may still carry this tank's mark, so it is
            // cleared too.
            if(m_Eg.tempData[befRow][befCol][1] == enc && m_Eg.varData[befRow][befCol].ID == 80){
            	m_Eg.varData[befRow][befCol].sort = -1;
            	m_Eg.varData[befRow][befCol].ID = -1;
            	m_Eg.tempData[befRow][befCol][1] = -1;
            }
            m_Eg.view_enCount--;
        }
    }
	
}
