/*
 * Robolectric tests that run MainActivity with native graphics and check it by what is drawn and
 * written: pixels at square centres, the game text, toasts, saved-game rows and the replay. Taps
 * are sent as touch events at square centres after a render, because the board learns its square
 * size while drawing. The move helper idles the main looper until the move count rises, which
 * covers slide animations and computer answers found on background threads. Corners legality is
 * checked separately, by replaying moves on a fresh Board and asking CornersGenerator for the
 * answers.
 */
package com.veldavia.corners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives MainActivity as a user does: menu items, taps on the board, the saved games list and the
 * history buttons. Pieces are told apart by the colours of the default skins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Centre pixels: a man covers the centre of its square, and an empty square shows its field
     * colour.
     */
    private static final int WHITE_MAN = 0xFFFAFAFA;
    private static final int BLACK_MAN = 0xFF191919;
    private static final int DARK_FIELD = 0xFF764E28;
    private static final int LIGHT_FIELD = 0xFFDEC496;

    private MainActivity activity;
    private CheckersGraphBoard board;
    private TextView gameText;

    @Before
    public void start() {
        // setup runs the activity through create, start and resume; idling then runs the size and
        // scroll runnables the activity posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        board = activity.findViewById(R.id.board);
        gameText = activity.findViewById(R.id.game_text);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** draws the board as the screen would; the view learns its square size here */
    private Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private int square(int x, int y) {
        // x and y are screen columns and rows from the top left; with a 40-pixel square, (3, 5) is
        // sampled at (140, 220).
        int size = board.getFieldSize();
        return render(board).getPixel(x * size + size / 2, y * size + size / 2);
    }

    private void tap(int x, int y) {
        render(board);
        int size = board.getFieldSize();
        // Only ACTION_DOWN is sent, so each tap is a single press at the square centre in float
        // coordinates.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * size + size / 2f, y * size + size / 2f, 0));
        idle();
    }

    /** taps a move and waits for its slide across the board to end */
    private void move(int fromX, int fromY, int toX, int toY) throws InterruptedException {
        // Counting before the taps lets the wait end on any new move, however long the game
        // already is.
        int count = board.getCountMoves();
        tap(fromX, fromY);
        tap(toX, toY);
        waitUntil(() -> board.getCountMoves() > count);
    }

    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each pass sleeps, then idles the looper so posted work and computer moves are delivered;
        // the test fails after 60 seconds.
        long end = SystemClock.uptimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", SystemClock.uptimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    private String[] moves() {
        return board.getMovesAsString().split(" ");
    }

    /** the corners moves of colour after the given moves, in the notation of the saved games */
    private List<String> legalMoves(int colour, String... played) {
        // Replays the moves on a fresh corners Board with strToMove, then writes the generator's
        // answers with moveToStr, so they compare directly with getMovesAsString entries.
        Board position = new Board(false);
        position.setPosition(Types.INIT_CORNERS_POSITION_1);
        for (String text : played) {
            position.makeMove(Types.strToMove(text, position.getBoardSize()));
        }
        List<String> legal = new ArrayList<>();
        for (Move move : new CornersGenerator().generate(position, colour)) {
            legal.add(Types.moveToStr(move, position.getBoardSize()));
        }
        return legal;
    }

    @Test
    public void startsOnTheCornersStartPosition() {
        assertEquals(board.getWidth(), board.getHeight());
        // White fills columns 0-3 of rows 5-7 and black columns 4-7 of rows 0-2, which is
        // INIT_CORNERS_POSITION_1 without its two-cell border.
        assertEquals(WHITE_MAN, square(0, 7));
        assertEquals(WHITE_MAN, square(3, 5));
        assertEquals(BLACK_MAN, square(7, 0));
        assertEquals(BLACK_MAN, square(4, 2));
        // An even x + y is light here: 4 + 4 = 8 is light, while 3 + 4 = 7 is dark.
        assertEquals(LIGHT_FIELD, square(4, 4));
        assertEquals(DARK_FIELD, square(3, 4));
    }

    @Test
    public void twoPlayersMoveByTapsWithAJumpChain() throws InterruptedException {
        // A black man, then two empty squares, all tapped while white is to move, play nothing.
        tap(7, 0);
        tap(7, 3);
        tap(4, 4);
        assertEquals(0, board.getCountMoves());
        assertEquals(1, board.currentColor);

        move(3, 5, 4, 5);
        assertEquals(WHITE_MAN, square(4, 5));
        assertNotEquals(WHITE_MAN, square(3, 5));
        move(7, 2, 7, 3);
        // b3 jumps over c3 to d3, then over e3 to f3.
        move(1, 5, 5, 5);
        assertEquals(WHITE_MAN, square(5, 5));
        assertNotEquals(WHITE_MAN, square(1, 5));
        // Full moves are numbered, with two spaces between them.
        assertEquals("1. d3-e3 h6-h5  2. b3-f3", gameText.getText().toString());
    }

    @Test
    public void aFilledCornerEndsTheGameAndIsSaved() throws InterruptedException {
        // Builds the position on a fresh Board's bordered array: white fills black's start block
        // and black sits in screen rows 4-6 of columns 0-3.
        int[][] position = new Board(false).getPosition();
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 4; x++) {
                position[2 + y][6 + x] = 5;
                position[6 + y][2 + x] = 6;
            }
        }
        // One white man is shifted from (4, 2) to (4, 3), so moving it back fills the corner and
        // ends the game.
        position[4][6] = 0;
        position[5][6] = 5;
        board.setPosition(position);

        move(4, 3, 4, 2);

        assertEquals("White wins", ShadowToast.getTextOfLatestToast());
        // After the end currentColor is 0, so these taps play nothing and the count stays at one.
        tap(4, 2);
        tap(4, 3);
        assertEquals(1, board.getCountMoves());

        menu(R.id.saved_games);
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1-0", ((TextView) list.getChildAt(0).findViewById(R.id.result_column)).getText().toString());
    }

    @Test
    public void aThreefoldRepetitionIsDrawnSavedAndReplayed() throws InterruptedException {
        // Each side moves one man forward and back, twice; after eight moves the start position
        // with white to move has stood three times, at history entries 0, 4 and 8 in
        // Board.isDraw's terms.
        for (int i = 0; i < 2; i++) {
            move(3, 5, 3, 4);
            move(4, 2, 4, 3);
            move(3, 4, 3, 5);
            move(4, 3, 4, 2);
        }
        assertEquals("Draw by repetition", ShadowToast.getTextOfLatestToast());

        menu(R.id.saved_games);
        ListView list = activity.findViewById(R.id.list_view);
        View row = list.getChildAt(0);
        assertEquals("Human", ((TextView) row.findViewById(R.id.white_player_column)).getText().toString());
        assertEquals("Human", ((TextView) row.findViewById(R.id.black_player_column)).getText().toString());
        assertEquals("1/2-1/2", ((TextView) row.findViewById(R.id.result_column)).getText().toString());
        // Clicking the row loads the game, which starts at its first position with every move
        // already listed in the text.
        shadowOf(list).performItemClick(0);
        idle();

        assertEquals(BoardMode.History, board.mode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_buttons).getVisibility());
        assertTrue(gameText.getText().toString().startsWith("1. d3-d4 e6-e5  2. d4-d3 e5-e6  3."));
        // Each next_move plays one more move: d3-d4 puts white on (3, 4), then e6-e5 puts black on
        // (4, 3).
        activity.findViewById(R.id.next_move).performClick();
        assertEquals(WHITE_MAN, square(3, 4));
        activity.findViewById(R.id.next_move).performClick();
        assertEquals(BLACK_MAN, square(4, 3));
        activity.findViewById(R.id.prev_move).performClick();
        assertEquals(BLACK_MAN, square(4, 2));
        activity.findViewById(R.id.last_move).performClick();
        // last_move replays all eight moves, and first_move returns to none.
        assertEquals(8, board.getCountMoves());
        activity.findViewById(R.id.first_move).performClick();
        assertEquals(0, board.getCountMoves());
        assertEquals(WHITE_MAN, square(3, 5));

        menu(R.id.new_human_vs_human);
        assertEquals(View.GONE, activity.findViewById(R.id.history_buttons).getVisibility());
    }

    @Test
    public void aSavedCaptureWithMoreHopsThanTheLegalOneIsSkippedOnReplay() {
        // Only the text and kind are stored; kind 1 makes the replay use the international board.
        ContentValues values = new ContentValues();
        // The third move claims two hops, c5:e7:c9, where the test expects the capture c5:e7; only
        // the first two moves are kept.
        values.put(CheckersDBHelper.GAMES_TEXT_COLUMN, "b4-c5 e7-d6 c5:e7:c9");
        values.put(CheckersDBHelper.GAMES_KIND_COLUMN, 1);
        SQLiteDatabase db = new CheckersDBHelper(activity).getWritableDatabase();
        db.insert(CheckersDBHelper.GAMES_TABLE_NAME, null, values);
        db.close();

        menu(R.id.saved_games);
        shadowOf((ListView) activity.findViewById(R.id.list_view)).performItemClick(0);
        idle();

        // Numbered dark squares: b4 is column 1, row 6 from the top, so 6 * 5 + 1 / 2 + 1 = 31.
        assertEquals("1. 31-27 18-22", gameText.getText().toString());
        activity.findViewById(R.id.last_move).performClick();
        assertEquals(2, board.getCountMoves());
    }

    @Test
    public void theComputerAnswersAMoveWithALegalOne() throws InterruptedException {
        // The human is white here; the answer must be among the generator's black moves after
        // d3-d4.
        menu(R.id.new_human_vs_comp);
        move(3, 5, 3, 4);
        waitUntil(() -> board.getCountMoves() == 2);
        assertTrue(legalMoves(2, "d3-d4").contains(moves()[1]));
        assertEquals(1, board.currentColor);
    }

    @Test
    public void theComputerPlayingWhiteOpensTheGame() throws InterruptedException {
        // The computer, as white, moves first with no tap.
        menu(R.id.new_comp_vs_human);
        waitUntil(() -> board.getCountMoves() == 1);
        assertTrue(legalMoves(1).contains(moves()[0]));
        assertEquals(2, board.currentColor);
    }

    @Test
    public void computerAgainstComputerPlaysOnByItself() throws InterruptedException {
        menu(R.id.new_comp_vs_comp);
        // Four moves show that play goes on by itself; the first three are checked for legality.
        waitUntil(() -> board.getCountMoves() >= 4);
        String[] played = moves();
        assertTrue(legalMoves(2, played[0]).contains(played[1]));
        assertTrue(legalMoves(1, played[0], played[1]).contains(played[2]));
        // A new human game stops both searches, so no computer move outlives the test.
        menu(R.id.new_human_vs_human);
    }

    @Test
    public void undoTakesAMoveBack() throws InterruptedException {
        move(3, 5, 3, 4);
        menu(R.id.undo);
        assertEquals(0, board.getCountMoves());
        assertEquals(WHITE_MAN, square(3, 5));
        // After the undo only the new move is in the text.
        move(2, 5, 2, 4);
        assertEquals("c3-c4", board.getMovesAsString());
    }

    @Test
    public void rotateMirrorsWhatATapSelects() throws InterruptedException {
        // Rotation draws white's corner at the top right: d3 moves from (3, 5) to (4, 2), and the
        // tap at (4, 3) maps back to d4.
        menu(R.id.rotate);
        assertEquals(WHITE_MAN, square(7, 0));
        move(4, 2, 4, 3);
        assertEquals("d3-d4", board.getMovesAsString());
    }

    @Test
    public void aSkinPickChangesWhatIsDrawn() {
        menu(R.id.field_skin);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(2);
        // The field skin list has nine entries; picking item 2 changes the light square's colour.
        assertEquals(9, dialog.getListView().getCount());
        assertNotEquals(LIGHT_FIELD, square(4, 4));

        menu(R.id.figures_skin);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertNotEquals(WHITE_MAN, square(0, 7));
    }

    @Test
    public void legalMoveMarksShowWhenOnAndLastMoveMarksHideWhenOff() throws InterruptedException {
        // With legal moves off, a selected man marks nothing; once on, (3, 4) is marked while (4,
        // 4) stays plain.
        tap(3, 5);
        assertEquals(DARK_FIELD, square(3, 4));
        menu(R.id.show_legal_moves);
        assertNotEquals(DARK_FIELD, square(3, 4));
        assertEquals(LIGHT_FIELD, square(4, 4));

        // Last-move marks show from the start, so the vacated light (3, 5) is drawn marked; once
        // they are off, the vacated (4, 2) shows its plain light field.
        move(3, 5, 3, 4);
        assertNotEquals(LIGHT_FIELD, square(3, 5));
        menu(R.id.show_last_move);
        move(4, 2, 4, 3);
        assertEquals(LIGHT_FIELD, square(4, 2));
    }

    @Test
    public void internationalDraughtsCaptureIsRemovedCountedAndWritten() throws InterruptedException {
        menu(R.id.new_international);
        CapturedPiecesView captured = activity.findViewById(R.id.captured_pieces);
        // The strip is opaque, filled with the grey set in onCreate, so a white man drawn on it is
        // not mistaken for background.
        int bottom = captured.getHeight() - 8;
        int background = render(captured).getPixel(8, bottom);
        assertEquals(0xFF, Color.alpha(background));
        assertNotEquals(WHITE_MAN, background);

        // b4-c5 and e7-d6, then white takes d6 by jumping from c5 to e7.
        move(1, 6, 2, 5);
        move(4, 3, 3, 4);
        move(2, 5, 4, 3);

        assertEquals(DARK_FIELD, square(3, 4));
        assertEquals(WHITE_MAN, square(4, 3));
        // The first captured man shows at the bottom sample point; the point 16 pixels higher is
        // still background.
        assertEquals(BLACK_MAN, render(captured).getPixel(8, bottom));
        assertEquals(background, render(captured).getPixel(8, bottom - 16));

        // Black takes back d8 to f6; the white man shows 16 pixels up in the same column, with
        // nothing to its right.
        move(3, 2, 5, 4);
        assertEquals(WHITE_MAN, render(captured).getPixel(8, bottom - 16));
        assertEquals(background, render(captured).getPixel(24, bottom - 16));
        assertEquals("1. 31-27 18-22  2. 27x18 12x23", gameText.getText().toString());
        // The saved text uses letters and colons on any board, while the game text uses numbers
        // and x.
        assertEquals(Arrays.asList("b4-c5", "e7-d6", "c5:e7", "d8:f6"), Arrays.asList(moves()));
    }
}
