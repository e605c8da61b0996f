/*
 * Runs the per-stage state of a tank game on a map of 50 rows by 18 columns. It loads background
 * cells and enemies from resource files, advances one tick per gameProcess call, scrolls the view,
 * animates weather particles, and reports the game status to the canvas. Grids are indexed
 * [row][col]. effectData packs small per-cell counters into nibbles: bits 0-3, bits 4-7 and bits
 * 8-11, plus an effect code in bits 16-23 that nextState reads when a cell is destroyed. The
 * constructor must run initStage before mapInit, because mapInit reads nHQData, which readBackData
 * fills.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

class Engine {
	
    TankCanvas m_canvas;
    MyTank m_play;
    int gameStatus;				//current game status. for detail, look through defination in tankCanvas.
    byte level,stage;				//the game level and stage
    int delaytime;  				//time delaying
    int score ,timeScore; 
    boolean bLeft,bRight,bUp,bDown,bEnter,bMap,bSleep;
    /**
     * bHQ is set by nextState when the cell whose variable record has flipY 3 is destroyed;
     * together with no enemies left, it ends the stage in checkResult.
     */
    boolean bthreadStart,bHQ;	//if the game thread started
    /**
     * Counts ticks while bSleep is on; gameProcess turns bSleep off once it passes 250, and
     * initStage zeroes it.
     */
    int nSleep;
	
    Record fixData[][] = new Record[50][18];	//background data that was fixed.
    Record varData[][] = new Record[50][18];	//background data that was modified or destoried. 
    byte expData[][] = new byte[50][18];			//destory status of the back grounds.
    /**
     * Worked layout: 18<<16 is 0x120000, so bits 20-23 hold 1 and bits 16-19 hold 2; nextState's
     * destroy step tests those two nibbles separately.
     */
    int effectData[][] = new int[50][18]; //refer to painting information of the background images.
  		
    byte tempData[][][] =  new byte[50][18][2];//destory information record, reset to -1 on each stage.
    
    int offsetX,offsetY;					//The offset of the map used for drawing.
    int offsetable;		//Define whether the render offsets can be modified. the value can also presents following directions:  1:for left-top offset;   2: for right-bottom offset;  3:for left-low offset; 4: for right-top offset.
    int RESTSPACE,FRONTSPACE;			//size for different status of rendering areas.
    /**
     * TW and TH are the 72x36 pixel step for a column and a row; SW and SH are the 1260x900 extent
     * that offsets are clamped to and that the minimap scales from.
     */
    int SELFW,SELFH,DW,DH,TW,TH,SW,SH; //Size of  different game parts.
    /**
     * Example with DW=240, DH=320: maxCol = 240/36+1 = 7 and maxRow = 320/18+4 = 21.
     */
    int viewCol,viewRow,maxCol,maxRow;		//viewCol,viewRow :startpoint of the drawing block;  maxCol,maxRow: array scale of drawing block. 
    enemyTank m_enTank[];
    Item item[];				//Items
    
    short snow_X,snow_Y;
    static final byte snowM = 15;
    static final byte snowN = 8;
    
    byte snowA,snowB,snowCounter=0;
    boolean snowInit = false;
    byte snowSpeed = 0;
    /**
     * Holds snowA by snowB cells, each standing for a 15x8 pixel screen patch; 0 is empty, and 1
     * or 2 marks a particle of either kind.
     */
    byte[][] snowInfo;
    
    boolean bsnow = false,bbSnow,bbRain;
    byte enCount,view_enCount;	  //enCount：total amount of enemies; view_enCount: amount of enemies still remaining.
    /**
     * Holds [row, col] of the variable cell whose flipY is 3. It is reallocated each stage, so it
     * stays {0,0} if the file has no such cell.
     */
    byte nHQData[];
    boolean flagX=false,flagY=false,flagXY=false;
    Random rand;

    byte play_pos[][][] = {{{2, 46, 4}, {16, 46, 1}, {2, 2, 2}, {16, 4, 3}},
    						{{16, 47, 1}, {16, 4, 3}, {2, 2, 2}, {2, 46, 4}},
    						{{2, 3, 2}, {16, 2, 3}, {2, 46, 4}, {16, 46, 1}},
    						{{16, 4, 3}, {2, 46, 4}, {16, 46, 1}, {2, 2, 2}}};				//starting locations
    					      
    byte enemy_info[][] ={{33,26,34,20,2,1,8,-1,30,0,32,16,0,0,0,8,-9,27,3,3,9,18,-2,0,0,0,0,0,0,0,0,12,-1,17,-1,17,-1,12,-1,8},
    							{51,35,51,30,3,1,31,0,63,16,46,18,4,2,3,8,-9,32,8,3,9,24,-5,-5,-8,0,0,-7,-3,-4,-8,31,0,31,-4,31,-4,31,0,5},
    							{55,36,56,33,4,2,30,-4,36,1,43,18,6,3,0,3,-2,28,0,10,4,20,-3,-7,-7,-2,-4,-10,-2,-1,-5,35,-4,30,-4,30,-4,30,-4,6},
    							{53,36,53,33,6,13,31,4,36,1,46,20,6,3,0,8,-9,25,-5,6,-4,23,-16,-6,-6,-5,-3,-10,-3,-1,-8,35,0,31,-4,31,-4,31,0,7}
       } ;
    
    byte snow_info[][] = {{100,0,50,0},{0,0,100,50},{0,100,50,0},{50,0,0,100}};		//following level's snow information.

    /**
     * The three counts are summed to size the item array, and indices are grouped by type in that
     * order.
     */
    int item_info[][] = {{3,3,3},{3,3,3},{3,4,4},{4,4,4}};		//item count of each item type, per level
    /**
     * The number picked by [level-1][stage] becomes the background file name, e.g. 3 gives
     * "/res/3.dat".
     */
    int back_info[][] = {{3,4,2,1},{4,1,3,2},{1,3,2,4},{2,1,4,3}};		//background data file of each level and stage
    /**
     * Three [x, y, w, h] rectangles: 0 is the minimap frame at the bottom right, 1 is the visible
     * part of the map on it, 2 is the HQ marker.
     */
    int mapPos[][] = new int[3][4];
    int mapMyPos[] = new int[2];
    int mapEnemyPos[][];
    int cur_bg_num = 0;
    
	Engine(TankCanvas gameCanvas, int w, int h) {
		DW=w;
		DH=h;
		TW=72;
		TH=36;
        SW=1260;
        SH=900;
		m_canvas=gameCanvas;
		// The player must exist before initLevel, because initStage calls m_play.initPlayer.
		m_play=new MyTank(this);
        level=1;stage=0;
        FRONTSPACE=DW*3/5;
        RESTSPACE=DW/8;
        SELFW=50;
        SELFH=50;
        rand = new Random();
        maxCol=DW/(TW/2)+1;
        maxRow=DH/(TH/2)+4;
        
        initLevel();
        mapInit();
    }
	
	void initLevel() {
        score=0;
        initStage();
    }
	
	void initStage() {
        cur_bg_num = TankCanvas.getRandomInt(3);
		// score is cleared here as well as in initLevel, so every stage starts from zero.
		score = 0;
        nHQData = new byte[2];
        timeScore=5000;
        flagX=false;flagY=false;flagXY=false;
        bthreadStart = false;
        bHQ=false;
        bSleep=false;
        nSleep=0;
        bMap=false;
        bLeft=false;bRight=false;bUp=false;bDown=false;bEnter=false;
        delaytime=0;
        viewCol=0;viewRow=0;
        snow_X=0;snow_Y=0;
        snowA =(byte) (DW/snowM);
        snowB=(byte)(DH/snowN);
        snowInfo = new byte[snowA][snowB];
        snowCounter=0;
        snowInit=false;
  		snowSpeed=0;
        bsnow=false;bbSnow=false;bbRain=false;
        // getRandNum(1, 100) yields 1..99. A table value of 100 gives rain and 50 gives snow when
        // the roll is 31..99. A value of 0 instead rolls 86..99 for rain and 71..85 for snow.
        if (snow_info[level-1][stage]>0) {
			if (getRandNum(1, 100) > 30) {
				if(snow_info[level-1][stage]>99)bbRain=true;
				else if(snow_info[level-1][stage]>49)bbSnow=true;				
			}
		} else {
			byte randSnow = (byte) getRandNum(1, 100);
			if(randSnow>85)bbRain=true;
			else if(randSnow>70)bbSnow=true;
		}
        // Every cell gets a fresh empty Record first, because the data files list only occupied
        // cells.
        for (int j = 0; j < 18; j++) {
			for (int i = 0; i < 50; i++) {
				fixData[i][j] = new Record();
				varData[i][j] = new Record();
				expData[i][j] = 0;
				effectData[i][j] = 0;
				tempData[i][j][0] = -1;
				tempData[i][j][1] = -1;
			}
		}
		readBackData("/res/" + back_info[level - 1][stage] + ".dat");
        // readEnemyData sets enCount, which the mapEnemyPos allocation at the end of this method
        // depends on.
        readEnemyData("/res/"+level+"_"+stage+".dat");
        
        m_play.initPlayer();
        
		// For directions 1 and 3 the player starts near the right edge (DW - SELFW - RESTSPACE
		// from the left); otherwise the player starts DW/10 from the left and mid-height.
		// offsetProc clamps these values on the first tick.
		if ((m_play.direct != 1) && (m_play.direct != 3)) {
			offsetX = m_play.xPos - DW / 10;
			offsetY = m_play.yPos - DH / 2;
		} else {
			offsetX = m_play.xPos - (DW - SELFW - RESTSPACE);
			offsetY = m_play.yPos - DH / 10;
		}
        
        offsetable = 0;
        // Example for level 3 ({3,4,4}): sum1=3, sum2=7, sum3=11, so indices 0-2 are type 0, 3-6
        // are type 1 and 7-10 are type 2.
        int sum1=item_info[level-1][0];
        int sum2=sum1+item_info[level-1][1];
        int sum3=sum2+item_info[level-1][2];
        item=new Item[sum3];

        for (int i=0;i<sum3;i++) {
        	if(i<sum1)item[i]=new Item(this,0,i);
        	else if(i<sum2)item[i]=new Item(this,1,i);
        	else if(i<sum3)item[i]=new Item(this,2,i);
        }
        
        mapEnemyPos = new int[enCount][2];		
	}
	
	//将4字节的记录拆分成6个字段：第3字节的高4位、中间2位、低2位分别存入数组
    void bytetoRec(byte[] tmpb, byte[] tmpr) {
		// Byte 0 is used as the column and byte 1 as the row by callers. Example: tmpb[2]=0x6D
		// (0110 11 01) gives tmpr[2]=6, tmpr[3]=3, tmpr[4]=1.
		tmpr[0] = tmpb[0];
		tmpr[1] = tmpb[1];
		tmpr[2] = (byte) ((tmpb[2] & 0xF0) >> 4);
		tmpr[3] = (byte) ((tmpb[2] & 0xC) >> 2);
		tmpr[4] = (byte) (tmpb[2] & 0x03);
		tmpr[5] = tmpb[3];
	}
    
    //将两个byte的数组合成int型
	int byte2toInt(byte a, byte b) {
		// Big-endian: only the low byte is made unsigned, so (1, -56) gives 1*256 + 200 = 456.
		int l;
		if (b < 0)
			l = 256 + b;
		else
			l = b;

		return (a * 256 + l);
	}
	
	/**
	 * The file holds a 2-byte fixed count, a 2-byte variable count, then one 4-byte record per
	 * cell. Any read failure, including a missing resource, is printed and swallowed, leaving the
	 * remaining cells as initStage cleared them.
	 */
	void readBackData(String tmpName) {
		byte tmpB[] = new byte[2];
		byte tmpC[] = new byte[4];
		byte byteData[] = new byte[6];
		InputStream myStream = null;
		try {
			myStream = this.getClass().getResourceAsStream(tmpName);
			DataInputStream dis = new DataInputStream(myStream);
			int nFixed, nVariable;
			tmpB[0] = dis.readByte();
			tmpB[1] = dis.readByte();
			nFixed = byte2toInt(tmpB[0], tmpB[1]);
			tmpB[0] = dis.readByte();
			tmpB[1] = dis.readByte();
			nVariable = byte2toInt(tmpB[0], tmpB[1]);
			for (int i = 0; i < nFixed; i++) {
				for (int j = 0; j < 4; j++) {
					tmpC[j] = dis.readByte();
				}
				bytetoRec(tmpC, byteData);
				fixData[byteData[1]][byteData[0]].sort = byteData[2];
				fixData[byteData[1]][byteData[0]].flipX = byteData[3];
				fixData[byteData[1]][byteData[0]].flipY = byteData[4];
				fixData[byteData[1]][byteData[0]].ID = byteData[5];
				// Code 9 has a zero in bits 20-23, so neither destroy branch in nextState changes
				// sort or expData for these cells.
				if (byteData[5] >= 19 && byteData[5] <= 24) {
					effectData[byteData[1]][byteData[0]] = 9 << 16;
				}
			}
			for (int i = 0; i < nVariable; i++) {
				for (int j = 0; j < 4; j++) {
					tmpC[j] = dis.readByte();
				}
				bytetoRec(tmpC, byteData);
				varData[byteData[1]][byteData[0]].sort = byteData[2];
				varData[byteData[1]][byteData[0]].flipX = byteData[3];
				varData[byteData[1]][byteData[0]].flipY = byteData[4];
				varData[byteData[1]][byteData[0]].ID = byteData[5];

				// If several cells carry flipY 3, the last one read becomes the HQ position.
				if (varData[byteData[1]][byteData[0]].flipY == 3) {
					nHQData[0] = byteData[1];
					nHQData[1] = byteData[0];
				}
				switch (byteData[5]) {
				case 49:
					effectData[byteData[1]][byteData[0]] = 18 << 16;
					break;
				case 51:
					effectData[byteData[1]][byteData[0]] = 18 << 16;
					break;
				case 48:
					effectData[byteData[1]][byteData[0]] = 19 << 16;
					break;
				case 54:
					effectData[byteData[1]][byteData[0]] = 19 << 16;
					break;
				case 55:
					effectData[byteData[1]][byteData[0]] = 19 << 16;
					break;
				case 52:
					effectData[byteData[1]][byteData[0]] = 20 << 16;
					break;
				case 53:
					effectData[byteData[1]][byteData[0]] = 20 << 16;
					break;
				case 50:
					effectData[byteData[1]][byteData[0]] = 20 << 16;
					break;
				}
				// IDs 30-47 do not overlap the switch cases 48-55, so at most one of the two
				// blocks sets the effect code.
				if(byteData[5] >=34&&byteData[5] <=44||byteData[5] ==46){
					effectData[byteData[1]][byteData[0]] = 34 << 16;
				}else if(byteData[5] >=32&&byteData[5] <=33||byteData[5] ==47){
					effectData[byteData[1]][byteData[0]] = 33 << 16;
				}else if(byteData[5] ==30||byteData[5] ==31){
					effectData[byteData[1]][byteData[0]] = 17 << 16;
				}
			}
		} catch (Exception e1) {
			System.out.print(e1.toString());
		} finally {
			try {
				if (myStream != null) myStream.close();
			} catch (Exception e2) {
			}
		}
	}
	
	/**
	 * The file holds a 2-byte enemy count followed by one 4-byte record per enemy. Fields reach
	 * enemyTank in the order 0, 1, 3, 2, 4, plus the index. Errors are printed and swallowed like
	 * in readBackData.
	 */
	void readEnemyData(String tmpName) {
		byte tmpB[] = new byte[2];
		byte tmpC[] = new byte[4];
		byte byteData[] = new byte[6];
		InputStream myStream = null;
		try {
			myStream = this.getClass().getResourceAsStream(tmpName);
			DataInputStream dis = new DataInputStream(myStream);
			tmpB[0] = dis.readByte();
			tmpB[1] = dis.readByte();
			enCount = (byte) byte2toInt(tmpB[0], tmpB[1]);
			view_enCount = enCount;
			m_enTank = new enemyTank[enCount];
			for (int i = 0; i < enCount; i++) {
				for (int j = 0; j < 4; j++) {
					tmpC[j] = dis.readByte();
				}
				bytetoRec(tmpC, byteData);
				m_enTank[i] = new enemyTank(this, byteData[0], byteData[1],
						byteData[3], byteData[2], byteData[4], (byte) i);
			}
		} catch (Exception e1) {
			System.out.print(e1.toString());
		} finally {
			try {
				if (myStream != null) myStream.close();
			} catch (Exception e2) {
			}
		}
	}
	
    public void mapInit() {
		int initW = 0, initH = 0;
		// Example with DW=240, DH=320: the frame is x=117, y=320-85-3=232, w=120, h=85, where
		// 120*900/1260 = 85 after integer division.
		mapPos[0][0] = DW - DW / 2 - 3;
		mapPos[0][1] = DH - DW / 2 * SH / SW - 3;
		mapPos[0][2] = DW / 2;
		mapPos[0][3] = DW / 2 * SH / SW;
		mapPos[1][0] = mapPos[0][0] + offsetX * DW / 2 / SW;
		mapPos[1][1] = mapPos[0][1] + offsetY * (DW / 2) * SH / SW / SH;
		mapPos[1][2] = DW / 2 * DW / SW;
		mapPos[1][3] = DW / 2 * SH / SW * DH / SH;
		// Even rows sit 100 pixels further left than odd rows in this pixel conversion.
		if (nHQData[0] % 2 == 0) {
			initW = nHQData[1] * TW - 100;
		} else {
			initW = nHQData[1] * TW;
		}
		initH = nHQData[0] * (TH / 2) - 60;
		mapPos[2][0] = DW - DW / 2 - 3 + initW * DW / 2 / SW;
		mapPos[2][1] = DH - DW / 2 * SH / SW - 3 + initH * (DW / 2) * SH / SW
				/ SH;
		mapPos[2][2] = DW / 4 * DW / SW;
		mapPos[2][3] = DW / 4 * SH / SW * DH / SH;
	}

	/**
	 * Scales world pixels by (DW/2)/SW on both axes so the minimap keeps the map's aspect.
	 * Example: offsetX=630, DW=240 gives 630*240/2/1260 = 60 pixels right of the frame.
	 */
	public void mapCalc() {
		mapPos[1][0] = mapPos[0][0] + offsetX * DW / 2 / SW;
		mapPos[1][1] = mapPos[0][1] + offsetY * (DW / 2) * SH / SW / SH;
		mapPos[1][2] = DW / 2 * DW / SW;
		mapPos[1][3] = DW / 2 * SH / SW * DH / SH;
		mapMyPos[0] = mapPos[0][0] + m_play.xPos * DW / 2 / SW;
		mapMyPos[1] = mapPos[0][1] + m_play.yPos * (DW / 2) * SH / SW / SH;
		for (int i = 0; i < enCount; i++) {
			mapEnemyPos[i][0] = mapPos[0][0] + m_enTank[i].ePx * DW / 2 / SW;
			mapEnemyPos[i][1] = mapPos[0][1] + m_enTank[i].ePy * (DW / 2) * SH
					/ SW / SH;
		}
	}

	public void keyproc() {
		// Input is taken only once the tank has finished a step. A key in a new direction first
		// just turns (state), and it moves (direct) only if still held when state already matches.
		// Later checks win, so holding up and left leaves state 3.
		if (m_play.step == MyTank.MAXSTEP) {
			if (bUp && !bDown) {
				if (m_play.state == 1)
					m_play.direct = 1;
				m_play.state = 1;
			}
			if (!bUp && bDown) {
				if (m_play.state == 2)
					m_play.direct = 2;
				m_play.state = 2;
			}
			if (bLeft && !bRight) {
				if (m_play.state == 3)
					m_play.direct = 3;
				m_play.state = 3;
			}
			if (!bLeft && bRight) {
				if (m_play.state == 4)
					m_play.direct = 4;
				m_play.state = 4;
			}
			if (!bUp && !bDown && !bLeft && !bRight) {				
				m_play.direct = 0;
			}
		}

		if (bEnter) {
			// Firing needs nShot to have reached 10 and resets it to 0, which spaces shots apart.
			if (m_play.active && m_play.nShot == 10) {
				m_play.shoot();
				m_play.nShot = 0;
				m_canvas.PlayBGM(m_play.bModern?TankCanvas.MMF_4:TankCanvas.MMF_1);
			}
		}
	}

	/**
	 * The player's state picks a diagonal. When the tank comes within FRONTSPACE of the edges it
	 * faces, the view scrolls 6 px horizontally and 3 px vertically per tick, matching the 2:1
	 * cell shape. An axis is held still when the tank is already within RESTSPACE of the opposite
	 * edge.
	 */
	public void offsetProc() {
		offsetable = 0;
		if (m_play.state == 1) {
			if ((m_play.xPos - offsetX < FRONTSPACE)
					|| (m_play.yPos - offsetY < FRONTSPACE)) {
				offsetable = 1;
			}
		} else if (m_play.state == 2) {
			if ((m_play.xPos - offsetX + SELFW > DW - FRONTSPACE)
					|| (m_play.yPos - offsetY + SELFH > DH - FRONTSPACE)) {
				offsetable = 2;
			}
		} else if (m_play.state == 3) {
			if ((m_play.xPos - offsetX < FRONTSPACE)
					|| (m_play.yPos - offsetY + SELFH > DH - FRONTSPACE)) {
				offsetable = 3;
			}
		} else if (m_play.state == 4) {
			if ((m_play.xPos - offsetX + SELFW > DW - FRONTSPACE)
					|| (m_play.yPos - offsetY < FRONTSPACE)) {
				offsetable = 4;
			}
		}
		switch (offsetable) {
		case 1:
			if (m_play.yPos - offsetY + SELFH > DH - RESTSPACE) {
				offsetX -= 6;
			} else {
				if (m_play.xPos - offsetX + SELFW > DW - RESTSPACE) {
					offsetY -= 3;
				} else {
					offsetX -= 6;
					offsetY -= 3;
				}
			}
			break;
		case 2:
			if (m_play.xPos - offsetX < RESTSPACE) {
				offsetY += 3;
			} else {
				if (m_play.yPos - offsetY < RESTSPACE) {
					offsetX += 6;
				} else {
					offsetX += 6;
					offsetY += 3;
				}
			}
			break;
		case 3:
			if (m_play.xPos - offsetX + SELFW > DW - RESTSPACE) {
				offsetY += 3;
			} else {
				if (m_play.yPos - offsetY < RESTSPACE) {
					offsetX -= 6;
				} else {
					offsetX -= 6;
					offsetY += 3;
				}
			}
			break;
		case 4:
			if (m_play.xPos - offsetX < RESTSPACE) {
				offsetY -= 3;
			} else {
				if (m_play.yPos - offsetY + SELFH > DH - RESTSPACE) {
					offsetX += 6;
				} else {
					offsetX += 6;
					offsetY -= 3;
				}
			}
			break;
		default:
			break;
		}// end of switch

		// The vertical limit keeps 20 pixels in reserve at the bottom of the map.
		if (offsetX < 0)
			offsetX = 0;// left border
		else if (offsetX > SW - DW)
			offsetX = SW - DW;// right border
		if (offsetY < 0)
			offsetY = 0;// high border
		else if (offsetY > SH - DH - 20)
			offsetY = SH - DH - 20;// low border
		// Example: offsetY=200 gives tempRow=200/18=11. With maxRow=21, tempRow can be at most 29,
		// so a full block of rows always fits in the 50-row grid.
		int tempCol = 0, tempRow = 0;
		tempCol = offsetX / TW;
		tempRow = offsetY / (TH / 2);
		if (tempCol > 18 - maxCol) {
			tempCol = 18 - maxCol;
		} else if (tempCol < 0)
			tempCol = 0;
		if (tempRow > 50 - maxRow) {
			tempRow = 50 - maxRow;
		} else if (tempRow < 0)
			tempRow = 0;
		viewCol = tempCol;
		viewRow = tempRow;
	}

	public void movePlayer(){
    	m_play.move();
		for (int i = 0; i < 3; i++) {
			m_play.blt[i].move();
		}
    }
	public void moveEnemy() {
		for (int i = 0; i < enCount; i++) {
			// Only enemies with a positive pdirect animate. bSleep is passed so each enemy can
			// react to the freeze.
			if (m_enTank[i].pdirect > 0) {
				m_enTank[i].enemyAnimate(bSleep);
			}
		}
	}
	
    public void madeSnow() {
		// A refill happens once per snowInit=false. The very first fill drops 90 random particles
		// whatever the weather. Later fills seed the top and side edges for snow, or add 30 random
		// particles for rain; with no weather nothing is added.
		if (!snowInit) {
			if (!bsnow) {
				for(int i=0;i<90;i++){
					if(i%3==0)snowInfo[getRandNum(0,snowA)][getRandNum(0,snowB)]= 2;
					else snowInfo[getRandNum(0,snowA)][getRandNum(0,snowB)]=1;
				}
				bsnow = true;
			} else {
				if (bbSnow) {
					for (int i = 0; i < snowA; i++) {
						if (getRandNum(0, 3) < 2) {
							if (i % 3 == 0)
								snowInfo[i][getRandNum(0, snowB)] = 2;
							else
								snowInfo[i][getRandNum(0, snowB)] = 1;
							// This skips 2 to 4 extra columns so edge particles come in spaced
							// clumps rather than a solid line.
							i += getRandNum(2, 5);
							if (i >= snowA)
								break;
						}
					}
					for (int j = 0; j < snowB; j++) {
						if (getRandNum(0, 4) < 2) {
							if (j % 3 == 0)
								snowInfo[getRandNum(0, snowA)][j] = 2;
							else
								snowInfo[getRandNum(0, snowA)][j] = 1;
							j += getRandNum(2, 4);
							if (j >= snowB)
								break;
						}
					}
				} else if (bbRain) {
					for(int i=0;i<30;i++){
						if(i%3==0)snowInfo[getRandNum(0,snowA)][getRandNum(0,snowB)]= 2;
						else snowInfo[getRandNum(0,snowA)][getRandNum(0,snowB)]=1;
					}
				}
			}
			snowInit = true;
		}
		// Every third call, each particle moves one column left and one row down. The target
		// [i-1][j+1] lies in a column already scanned, so no particle moves twice in one pass.
		// Particles reaching column 0 or the last row are dropped.
		if (snowSpeed % 3 == 0) {
			for (int i = 0; i < snowA; i++) {
				for (int j = 0; j < snowB; j++) {
					if (snowInfo[i][j] > 0) {
						byte backupSnow = snowInfo[i][j];
						snowInfo[i][j] = 0;
						if ((i - 1 > 0) && (j + 1 < snowB))
							snowInfo[i - 1][j + 1] = backupSnow;
					}
				}
			}
			for (int i = 0; i < snowA; i++) {
				for (int j = 0; j < snowB; j++) {
					if (snowInfo[i][j] > 0) {
						snowCounter++;
					}
				}
			}
			// snowCounter adds up across passes and is reset only here, so the next refill comes
			// once the particles counted over several passes exceed 20.
			if (snowCounter > 20) {
				snowInit = false;
				snowCounter=0;
			}
		}
		snowSpeed++;
		if(snowSpeed>100)snowSpeed=0;	
	}
					  
	public int getRandNum(int rmin, int rmax)  
	{  
		  // Returns rmin..rmax-1; the unsigned shift keeps the dividend non-negative. rmax must
		  // exceed rmin, or the modulo divides by zero.
		  return (((rand.nextInt() >>> 1) % (rmax - rmin))+ rmin);  
	}
	public int gameProcess() {
		bthreadStart = true;
		keyproc();
		moveEnemy();
		// Any int mod 1 is 0, so the cell counters and the player effect advance on every tick.
		if (delaytime % 1 == 0) {
			nextState();
			m_play.nextEffect();
		}
        delaytime++;
		// delaytime runs 0..100, a 101-tick cycle. Each wrap costs 70 points, so 5000 reaches 0
		// after 72 wraps.
		if (delaytime > 100) {
			delaytime = 0;
			timeScore -= 70;
			if (timeScore < 0) {
				timeScore = 0;
			}	
		}
	
        if(m_play.active)movePlayer();
        strikeBlt();
        madeSnow();
        if(bSleep)nSleep++;
        if(nSleep>250)bSleep=false;
        int totalItem=(item_info[level-1][0]+item_info[level-1][1]+item_info[level-1][2]);
        // On ticks 0, 30, 60 and 90 of each cycle, one random item is tried, and only a roll of 9
        // out of 0..9 sets an idle one.
        if(delaytime%30==0){
        	int di=getRandNum(0,totalItem);
			if (!item[di].life) {
				if (getRandNum(0, 10) > 8)
					item[di].set();
			}
        }
        for(int i=0;i<totalItem;i++){
        	if(item[i].active)item[i].move();
        	if(item[i].scoreShown)item[i].score();
        }
	    offsetProc();						 
        checkResult();
        bthreadStart = false;
        // mapCalc runs after offsetProc so the minimap shows this tick's scroll position.
        mapCalc();
        return gameStatus;
    }

	//子弹打子弹,播放压爆效果
	private void strikeBlt() {

		// A player bullet and an enemy bullet in the same cell cancel, unless that row or column
		// is 0. The cell's bits 4-7 end at 1 either way, which starts the short effect that
		// nextState advances.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < enCount; j++) {
				for (int k = 0; k < 3; k++) {
					if (m_play.blt[i].col == m_enTank[j].blt[k].col
							&& m_play.blt[i].row == m_enTank[j].blt[k].row
							&& m_play.blt[i].row != 0
							&& m_play.blt[i].col != 0 && m_play.blt[i].active
							&& m_enTank[j].blt[k].active) {
						m_play.blt[i].active = false;
						m_enTank[j].blt[k].active = false;
						effectData[m_play.blt[i].row][m_play.blt[i].col] &= 0xFFFFFF0F;
						if ((effectData[m_play.blt[i].row][m_play.blt[i].col] & 0xF0) == 0) {
							effectData[m_play.blt[i].row][m_play.blt[i].col] += 0x10;
						} else {
							effectData[m_play.blt[i].row][m_play.blt[i].col] &= 0xFFFFFF0F;
							effectData[m_play.blt[i].row][m_play.blt[i].col] += 0x10;
						}
					}
				}
			}
		}
	}

	private void checkResult() {
		// The check waits for the effect bits 4-7 to reach 8, so the death effect ends before
		// status pt_Over.
		if(m_play.life<=0&&(m_play.effect&0xF0)==0x80)
		{
			m_play.active=false;
			gameStatus=TankCanvas.pt_Over;
		}
        // 100 points per remaining life go into timeScore before it is added to score, once: the
        // status stays pt_Next while the canvas waits. Stage 3 is the last stage and gives pt_Win.
        if(bHQ&&view_enCount<1&&gameStatus!=TankCanvas.pt_Next){
        	timeScore+=100*m_play.life;
        	score+=timeScore;
        	if(stage!=3){
        		gameStatus=TankCanvas.pt_Next;      		
        	}else{
        		gameStatus=TankCanvas.pt_Win;
        	}
        }
    }

    private void nextState(){
    	for(int j=0;j<18;j++){
    		for(int i=0;i<50;i++){
    			// Bits 8-11 count the destroy stages. A cell is knocked down when the count
    			// reaches 6, and the whole word is cleared the tick after it reaches 8.
    			if((effectData[i][j]&0xF00)!=0){
    				if((effectData[i][j]&0xF00)==0x800){
    					effectData[i][j]=0;
    				}else{
    				
						if ((effectData[i][j] & 0x0000F00) >> 8 == 6) {
							// Example: effect code 0x12 (bits 20-23 = 1, bits 16-19 = 2) gives
							// expData 25 and sort 1. Codes 0x21, 0x22 and 0x11 give expData 17 and
							// sort 0.
							if ((effectData[i][j] & 0xF00000) == 0x100000
									&& (effectData[i][j] & 0xF0000) != 0x10000) {
								expData[i][j] = 25;
								fixData[i][j].sort = 1;
							} else if ((effectData[i][j] & 0xF00000) == 0x200000
									|| (effectData[i][j] & 0xF00000) == 0x100000
									&& (effectData[i][j] & 0xF0000) == 0x10000) {
								expData[i][j] = 17;
								fixData[i][j].sort = 0;
							}
	    					if(varData[i][j].flipY==3){
	    						bHQ=true;
	    					}
	    					
							// Destroying ID 55 or 52 also clears the sort of any ID 56 record in
							// the 3x3 block around it.
							if (varData[i][j].ID == 55 || varData[i][j].ID == 52) {
								for (int x = -1; x < 2; x++) {
									for (int y = -1; y < 2; y++) {
										if (varData[i + x][j + y].ID == 56)
											varData[i + x][j + y].sort = 0;
									}
								}
							}
	    					
	    					varData[i][j].ID=-1;
	    					varData[i][j].sort=-1;
	    					varData[i][j].flipX=-1;
	    					varData[i][j].flipY=-1;
	    					fixData[i][j].flipY=0;
	    					fixData[i][j].flipX=0;
	    				}
	    				effectData[i][j]+=0x100;
	    			}
    			}
    			// Bits 0-3 loop 1..8 and wrap back to 1, so once started this counter keeps
    			// cycling.
    			if((effectData[i][j]&0xF)!=0){
					if ((effectData[i][j] & 0xF) == 0x008) {
						effectData[i][j] = (effectData[i][j] & 0xFFFFFFF0) + 1;
					} else {
						effectData[i][j] += 1;
					}
				}
    			if((effectData[i][j]&0xF0)!=0){
					// Bits 4-7 step 1, 2, 3 and then hand off by clearing themselves and bumping
					// bits 0-3. Example: 0x10, 0x20, 0x30, then 0x01.
					if ((effectData[i][j] & 0xF0) >> 4 >= 3) {
						effectData[i][j] &= 0xFFFFFF0F;
						effectData[i][j] += 1;
					} else {
						effectData[i][j] += 0x10;
					}
    				
    			}
    		}
    	}
   }

    //根据下一步的转向，取得与当前格子连接的下一个子块
    public void getDisCell(int[] dis, int direction, int dcol, int drow) {
		// Writes col to dis[0] and row to dis[1]; only the row's parity decides. Even rows: 1
		// gives (col-1, row-1), 2 gives (col, row+1), 3 gives (col-1, row+1), 4 gives (col,
		// row-1). Odd rows shift col by +1 instead. Example: row 5, col 3, direction 2 gives (4,
		// 6). Other directions and negative odd rows leave dis unchanged.
		if (direction == 1) {
			if ((drow % 2 == 0 && dcol % 2 == 0) || (drow % 2 == 0 && dcol % 2 == 1)) {
				dis[1] = drow - 1;// row
				dis[0] = dcol - 1;// col
			} else if ((drow % 2 == 1 && dcol % 2 == 0) || (drow % 2 == 1 && dcol % 2 == 1)) {
				dis[1] = drow - 1;// row
				dis[0] = dcol;// col
			}
		} else if (direction == 2) {
			if ((drow % 2 == 0 && dcol % 2 == 0) || (drow % 2 == 0 && dcol % 2 == 1)) {
				dis[1] = drow + 1;
				dis[0] = dcol;
			} else if ((drow % 2 == 1 && dcol % 2 == 0)|| (drow % 2 == 1 && dcol % 2 == 1)) {
				dis[1] = drow + 1;
				dis[0] = dcol + 1;
			}
		} else if (direction == 3) {
			if ((drow % 2 == 0 && dcol % 2 == 0) || (drow % 2 == 0 && dcol % 2 == 1)) {
				dis[1] = drow + 1;
				dis[0] = dcol - 1;
			} else if ((drow % 2 == 1 && dcol % 2 == 0)|| (drow % 2 == 1 && dcol % 2 == 1)) {
				dis[1] = drow + 1;
				dis[0] = dcol;
			}
		} else if (direction == 4) {
			if ((drow % 2 == 0 && dcol % 2 == 0)
					|| (drow % 2 == 0 && dcol % 2 == 1)) {
				dis[1] = drow - 1;
				dis[0] = dcol;
			} else if ((drow % 2 == 1 && dcol % 2 == 0) || (drow % 2 == 1 && dcol % 2 == 1)) {
				dis[1] = drow - 1;
				dis[0] = dcol + 1;
			}
		}
	}
}
