/*
 * Checks the game rules on small hand-built positions. A helper writes piece values into the
 * bordered array of a fresh Board, and a generator lists the moves for a colour. The assertions
 * then check those moves as text, or check the board after makeMove and unmakeMove. Each test
 * builds its own Board, so no state passes between tests.
 */
package com.veldavia.corners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The rules the games rest on: the board, the three generators and the notations. Cells are given
 * with the two-cell border, as the board's array holds them.
 */
public class RulesTest {
    /**
     * Cells come in triples of column, row and value, written to position[row][column];
     * board(true, 4, 4, 5) puts 5 at position[4][4]. The number of values must be a multiple of
     * three, or the last triple reads past the array.
     */
    private static Board board(boolean international, int... cells) {
        Board board = new Board(international);
        for (int i = 0; i < cells.length; i += 3) {
            board.getPosition()[cells[i + 1]][cells[i]] = cells[i + 2];
        }
        return board;
    }

    private static List<String> moves(Generator generator, Board board, int colour) {
        List<String> moves = new ArrayList<>();
        for (Move move : generator.generate(board, colour)) {
            moves.add(Types.moveToStr(move, board.getBoardSize()));
        }
        return moves;
    }

    /**
     * Clones each row, so the snapshot is not changed when the board's rows change later.
     */
    private static int[][] copy(int[][] position) {
        int[][] copy = new int[position.length][];
        for (int y = 0; y < position.length; y++) {
            copy[y] = position[y].clone();
        }
        return copy;
    }

    @Test
    public void makeAndUnmakeACapturePromotionAndAllEndsWhereItBegan() {
        // The piece at [4][4] has one capture: it jumps the piece at [3][5] and lands on row 2,
        // the top row inside the border.
        Board board = board(true, 4, 4, 5, 5, 3, 6);
        int[][] before = copy(board.getPosition());

        // get(0) needs the generator to return at least one move.
        Move move = new BrazCheckersGenerator().generate(board, 1).get(0);
        board.makeMove(move);
        assertEquals(9, board.getPosition()[2][6]);
        assertEquals(0, board.getPosition()[3][5]);
        assertEquals(0, board.getPosition()[4][4]);
        assertEquals("c8:e10", board.getMovesAsString());

        board.unmakeMove();
        // Unmaking must bring back the captured piece and the value the piece had before
        // promotion, and it must drop the move count back to zero.
        assertArrayEquals(before, board.getPosition());
        assertEquals(0, board.getCountMoves());
    }

    @Test
    public void cornersPiecesStepAndJumpOverAnyPieceWithoutTaking() {
        Board board = board(false, 5, 6, 5, 6, 6, 6, 5, 5, 5);
        List<String> moves = new ArrayList<>();
        for (Move move : new CornersGenerator().generate(board, 1)) {
            assertFalse(Types.moveIsCapture(move));
            // src counts cells without the border, eight per row, so array cell [6][5] is
            // (6-2)*8+(5-2)=35. Only that piece's moves are kept.
            if (move.src == 4 * 8 + 3) {
                moves.add(Types.moveToStr(move, board.getBoardSize()));
            }
        }
        // d3 and c4 are single steps, f4 jumps the piece at [6][6] and d6 jumps the one at [5][5].
        // Comparing sets ignores order.
        assertEquals(new HashSet<>(Arrays.asList("d4-d3", "d4-c4", "d4-f4", "d4-d6")), new HashSet<>(moves));
    }

    @Test
    public void englishMenMustCaptureForwardOnlyAndPromoteOnTheLastRow() {
        Generator generator = new CheckersGenerator();
        // A white man with black men before and behind it takes only the one before it.
        Board board = board(false, 4, 6, 5, 5, 5, 6, 5, 7, 6, 8, 8, 5);
        assertEquals(Arrays.asList("c4:e6"), moves(generator, board, 1));

        board = board(false, 4, 3, 5);
        List<Move> moves = generator.generate(board, 1);
        assertEquals(2, moves.size());
        assertTrue(moves.get(0).transformation);
        board.makeMove(moves.get(0));
        // Row 0 of the index is array row 2, so dst % 8 + 2 is the landing column, which holds 9
        // after promotion.
        assertEquals(9, board.getPosition()[2][moves.get(0).dst % 8 + 2]);
    }

    @Test
    public void internationalMenCaptureBackwardsAndTheMajorityRuleKeepsTheLongest() {
        // One forward capture of one piece, one backward chain of two.
        Board board = board(true, 6, 8, 5, 7, 7, 6, 5, 9, 6, 3, 9, 6);
        // Only the two-piece chain is kept.
        assertEquals(Arrays.asList("e4:c2:a4"), moves(new BrazCheckersGenerator(), board, 1));
    }

    @Test
    public void flyingKingsSlideAndCaptureFromAfar() {
        Board board = board(true, 2, 11, 9);
        // A king alone in the corner of the 10 by 10 board has nine cells on its diagonal, one
        // move each.
        assertEquals(9, moves(new BrazCheckersGenerator(), board, 1).size());

        // This piece lies on the king's diagonal, so capturing it is compulsory. The king may land
        // on each of the six cells past it, from e5 to j10.
        board.getPosition()[8][5] = 6;
        List<String> moves = moves(new BrazCheckersGenerator(), board, 1);
        assertEquals(6, moves.size());
        assertTrue(moves.contains("a1:e5"));
        assertTrue(moves.contains("a1:j10"));
    }

    @Test
    public void notationsAndTheirRoundTrip() {
        // The second argument is the value the Board gives as its size: 9 for the international
        // board, 7 for the 8 by 8 one. Indexes start at 0 on a10, so b9 is 1*10+1=11.
        Move move = Types.strToMove("a10-b9", (byte) 9);
        assertEquals(0, move.src);
        assertEquals(11, move.dst);
        assertFalse(Types.moveIsEmpty(move));
        assertEquals("a10-b9", Types.moveToStr(move, (byte) 9));

        move = Types.strToMove("c3:e5:g3", (byte) 7);
        // fields holds each landing cell but not the start: e5 is 3*8+4=28 and g3 is 5*8+6=46.
        assertEquals(Arrays.asList((byte) 28, (byte) 46), move.fields);
        assertEquals(46, move.dst);
        assertEquals("c3:e5:g3", Types.moveToStr(move, (byte) 7));
        assertEquals("c3xe5xg3", Types.moveToStrBrazilian(move));
        assertEquals("22x15x24", Types.moveToStrCheckers(move));
        assertEquals("21-17", Types.moveToStrCheckers(Types.strToMove("a3-b4", (byte) 7)));
    }
}
