import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.After;
import org.junit.Test;

/**
 * Play on the board of level 1 stage 1 (map 3): the tank starts at column 2, row 46, facing
 * up-right (4), with a building (ID 40, two hits) three cells ahead at column 3, row 43.
 */
public class BoardTest {

    @After
    public void close() {
        Phone.stop();
    }

    private static int[] next(Engine e, int direct, int col, int row) {
        int[] cell = {col, row};
        e.getDisCell(cell, direct, col, row);
        return cell;
    }

    @Test
    public void arrowFirstTurnsTheTankThenMovesItCellByCellUntilBlocked() {
        TankCanvas c = Phone.board();
        MyTank me = c.mEg.m_play;
        assertEquals(2, me.curCol);
        assertEquals(46, me.curRow);
        // left first turns the tank up-left; released then, it stays on its cell
        c.keyPressed(TankCanvas.LF_KEY);
        assertTrue(Phone.waitFor(c, 2, () -> me.state == 1));
        c.keyReleased(TankCanvas.LF_KEY);
        Phone.ticks(c, 2);
        assertEquals(2, me.curCol);
        assertEquals(46, me.curRow);
        // up turns it up-right, and held it moves one cell every six ticks
        c.keyPressed(TankCanvas.UP_KEY);
        assertTrue(Phone.waitFor(c, 10, () -> me.curRow == 45));
        assertEquals(2, me.curCol);
        assertTrue(Phone.waitFor(c, 10, () -> me.curRow == 44));
        assertEquals(3, me.curCol);
        // the building at (3, 43) blocks the next cell
        Phone.ticks(c, 15);
        c.keyReleased(TankCanvas.UP_KEY);
        assertEquals(3, me.curCol);
        assertEquals(44, me.curRow);
        assertEquals(6, me.step);
    }

    @Test
    public void shotsDestroyTheBuildingAheadThenHitAnEnemyUntilItIsOut() {
        TankCanvas c = Phone.board();
        Engine e = c.mEg;
        assertEquals(40, e.varData[43][3].ID);
        // two normal shots reach the building's threshold of 2 and it burns down to rubble
        c.keyPressed(TankCanvas.EN_KEY);
        assertTrue(Phone.waitFor(c, 40, () -> e.varData[43][3].ID == -1));
        c.keyReleased(TankCanvas.EN_KEY);
        assertEquals(17, e.expData[43][3]);
        assertEquals(0, e.fixData[43][3].sort);
        // the artillery (life 2) is put on the line of fire, facing away
        enemyTank gun = e.m_enTank[1];
        assertEquals(0, gun.id);
        gun.curCol = 3;
        gun.curRow = 44;
        gun.direct = gun.pdirect = 4;
        Phone.ticks(c, 12);
        int score = e.score;
        c.keyPressed(TankCanvas.EN_KEY);
        assertTrue(Phone.waitFor(c, 20, () -> gun.life == 1));
        assertEquals(3, e.view_enCount);
        assertTrue(Phone.waitFor(c, 40, () -> e.view_enCount == 2));
        c.keyReleased(TankCanvas.EN_KEY);
        assertEquals(0, gun.life);
        assertEquals(0, gun.pdirect);
        assertEquals(score + 100, e.score);
        assertEquals(-1, e.varData[44][3].ID);
    }

    @Test
    public void enemiesMoveAndFireAndTheirHitsEndTheGame() {
        TankCanvas c = Phone.board();
        Engine e = c.mEg;
        int[][] from = new int[e.enCount][];
        for (int i = 0; i < e.enCount; i++)
            from[i] = new int[]{e.m_enTank[i].curCol, e.m_enTank[i].curRow};
        assertTrue(Phone.waitFor(c, 100, () -> {
            for (int i = 0; i < e.enCount; i++)
                if (e.m_enTank[i].curCol != from[i][0] || e.m_enTank[i].curRow != from[i][1])
                    return true;
            return false;
        }));
        // the artillery is put two cells from the player, facing it (down-left)
        enemyTank gun = e.m_enTank[1];
        gun.curCol = 3;
        gun.curRow = 44;
        gun.direct = gun.pdirect = 3;
        assertTrue(Phone.waitFor(c, 150, () -> e.m_play.life < MyTank.MAXLIFE));
        assertEquals(MyTank.MAXLIFE - 1, e.m_play.life);
        e.m_play.life = 1;
        Phone.waitForScreen(c, TankCanvas.pt_Over, 150);
        assertFalse(e.m_play.active);
    }

    @Test
    public void threeKeyAndRightSoftKeyToggleTheMap() {
        TankCanvas c = Phone.board();
        assertFalse(c.mEg.bMap);
        Phone.press(c, TankCanvas.N3_KEY);
        assertTrue(c.mEg.bMap);
        Phone.press(c, TankCanvas.N3_KEY);
        assertFalse(c.mEg.bMap);
        Phone.press(c, TankCanvas.SOFT2_KEY);
        assertTrue(c.mEg.bMap);
        Phone.press(c, TankCanvas.SOFT2_KEY);
        assertFalse(c.mEg.bMap);
        assertEquals(TankCanvas.pt_Board, c.screen);
    }

    @Test
    public void planeDropsAnItemAndDrivingOntoEachKindAppliesIt() {
        TankCanvas c = Phone.board();
        Engine e = c.mEg;
        MyTank me = e.m_play;
        // A plane heading up-left drops its chute six cells on, and the item lands four rows below
        // that: the plane starts six cells back from four rows above the cell ahead of the tank.
        int[] ahead = next(e, 4, 2, 46);
        int[] cell = {ahead[0], ahead[1] - 4};
        for (int i = 0; i < 6; i++)
            cell = next(e, 2, cell[0], cell[1]);
        Item life = e.item[0];
        assertEquals(0, life.sort);
        life.life = life.active = true;
        life.pln.set(cell[0], cell[1], 1);
        assertTrue(Phone.waitFor(c, 40, () -> life.chute.active));
        assertTrue(Phone.waitFor(c, 40, () -> life.landed));
        assertEquals(ahead[0], life.col);
        assertEquals(ahead[1], life.row);
        assertEquals(0x78, e.varData[ahead[1]][ahead[0]].ID);
        me.life = 18;
        int score = e.score;
        Phone.hold(c, TankCanvas.UP_KEY, 1);
        Phone.ticks(c, MyTank.MAXSTEP);
        assertEquals(ahead[1], me.curRow);
        assertEquals(20, me.life);
        assertEquals(score + 100, e.score);
        assertTrue(life.scoreShown);
        // the other two kinds, landed on the next cells ahead
        int[] kinds = {1, 2};
        for (int k = 0; k < kinds.length; k++) {
            Item item = e.item[3 * kinds[k]];
            assertEquals(kinds[k], item.sort);
            int[] to = next(e, 4, me.curCol, me.curRow);
            item.col = to[0];
            item.row = to[1];
            item.landed = true;
            e.tempData[to[1]][to[0]][0] = item.index;
            e.varData[to[1]][to[0]].ID = 0x78;
            e.varData[to[1]][to[0]].sort = (byte) (0x78 + item.sort);
            Phone.hold(c, TankCanvas.UP_KEY, 1);
            Phone.ticks(c, MyTank.MAXSTEP);
            assertEquals(to[1], me.curRow);
            assertFalse(item.landed);
        }
        assertTrue(me.bModern);
        assertEquals(20, me.nModern);
        assertTrue(e.bSleep);
        assertEquals(score + 300, e.score);
    }

    @Test
    public void theItemSpawnerCanDropTheLastItem() {
        TankCanvas c = Phone.board();
        Engine e = c.mEg;
        assertEquals(9, e.item.length);
        Item last = e.item[8];
        // The spawner's own rolls, made in gameProcess, are all 89: the item index 89 % 9 is the
        // last one, and the drop roll 89 % 10 is 9. Every other roll stays random.
        e.rand = new Random() {
            public int nextInt() {
                String caller = new Throwable().getStackTrace()[2].getMethodName();
                return caller.equals("gameProcess") ? 89 << 1 : super.nextInt();
            }
        };
        assertTrue(Phone.waitFor(c, 35, () -> last.life));
    }
}
