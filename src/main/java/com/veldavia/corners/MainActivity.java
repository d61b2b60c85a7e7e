/*
 * Runs the game screen. It wires a CheckersGraphBoard to the game text, the captured-pieces strip
 * and two computer Players, and turns menu picks into new games, undo, rotation, display toggles
 * and skin choices. Each new game, undo or load first stops both players' searches, so a search
 * still running drops its move instead of playing it on the changed board. Setting the board type
 * also picks the move generator, so the two always match. A finished game reaches saveGame through
 * the board's game-over listener and becomes one row of the games table. loadGameFromDB reads a
 * row back for replay with the history buttons.
 */
package com.veldavia.corners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;

/**
 * The start: the board with its captured pieces and game text, the menu of new games and options,
 * and the saved games with their replay.
 */
public class MainActivity extends Activity {

    /**
     * The view that draws and plays the game; the players, listeners and menu actions all act
     * through it.
     */
    private CheckersGraphBoard board;

    private TextView gameTextView;

    /**
     * Visible only while a loaded game is replayed; showHistory switches it.
     */
    private View historyButtons;

    /**
     * Both players start as colour 2; newGame reassigns their colours for each mode.
     */
    private Player player1;

    private Player player2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        board = findViewById(R.id.board);
        gameTextView = findViewById(R.id.game_text);
        historyButtons = findViewById(R.id.history_buttons);
        final ScrollView gameScroll = findViewById(R.id.game_scroll);

        // Starts on a corners board: the type and generator are set before reset, the same order
        // newGame keeps.
        board.setGameTextView(gameTextView);
        CapturedPiecesView capturedPiecesView = findViewById(R.id.captured_pieces);
        // A mid grey that the light and the dark men of every figures skin stand out from.
        capturedPiecesView.setBgColor(0xFF707070);
        board.setCapturedPiecesView(capturedPiecesView);
        board.setFieldsSkin(0);
        board.setFiguresSkin(0);
        setBoardType(false);
        board.reset();

        player1 = new Player(board, 2);
        player2 = new Player(board, 2);
        // The board holds both players through its public fields, and each player holds the board
        // to play its found move on.
        board.player1 = player1;
        board.player2 = player2;

        board.setOnGameOverListener(new OnGameOverListener() {
            @Override
            public void onGameOver(int color, GameResult result) {
                saveGame(color, result);
                // A draw shows the draw text; otherwise colour 1 means white won and any other
                // colour means black won.
                Toast.makeText(MainActivity.this, result == GameResult.DrawRepetitionPosition ? R.string.draw
                        : color == 1 ? R.string.white_wins : R.string.black_wins, Toast.LENGTH_LONG).show();
                // Nobody moves after the end.
                board.currentColor = 0;
            }
        });
        board.setOnSizeChangedListener(new OnSizeChangedListener() {
            @Override
            public void onSizeChanged() {
                // Layout params change after the layout pass that reported the new size.
                board.post(new Runnable() {
                    @Override
                    public void run() {
                        // The width is read inside the posted runnable, once layout has settled,
                        // and is handed to setSize.
                        board.setSize(board.getWidth());
                    }
                });
            }
        });
        board.setOnMoveListener(new OnMoveListener() {
            @Override
            public void onMove() {
                // Posting waits until the new game text is laid out, so the scroll reaches its
                // real bottom.
                gameScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        gameScroll.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Undo is hidden while replaying, since a loaded game is stepped with the history buttons
        // instead.
        menu.findItem(R.id.undo).setVisible(board.mode != BoardMode.History);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.new_human_vs_human:
                // The four corners modes differ only in who moves; false keeps the 8x8 corners
                // board.
                newGame(BoardMode.HumanVsHuman, false);
                return true;
            case R.id.new_human_vs_comp:
                newGame(BoardMode.HumanVsComp, false);
                return true;
            case R.id.new_comp_vs_human:
                newGame(BoardMode.CompVsHuman, false);
                return true;
            case R.id.new_comp_vs_comp:
                newGame(BoardMode.CompVsComp, false);
                return true;
            // International draughts is offered only as human against human.
            case R.id.new_international:
                newGame(BoardMode.HumanVsHuman, true);
                return true;
            case R.id.undo:
                // The mode check repeats onPrepareOptionsMenu's rule in case the item is still
                // reachable; the count check keeps unmakeMove off a game with no moves.
                if (board.mode != BoardMode.History && board.getCountMoves() > 0) {
                    // A pending computer search is cancelled first, so its answer is not played on
                    // the position after the undo.
                    stopSearch();
                    board.unmakeMove();
                }
                return true;
            case R.id.rotate:
                board.rotate();
                return true;
            case R.id.show_legal_moves:
                board.legalMoves = !board.legalMoves;
                item.setChecked(board.legalMoves);
                board.invalidate();
                return true;
            case R.id.show_last_move:
                // Unlike the legal-moves toggle there is no redraw here, so the change shows at
                // the next draw.
                board.lastMove = !board.lastMove;
                item.setChecked(board.lastMove);
                return true;
            case R.id.field_skin:
                chooseSkin(true);
                return true;
            case R.id.figures_skin:
                chooseSkin(false);
                return true;
            case R.id.saved_games:
                // Shows the saved games in db_container with a back-stack entry, which
                // loadGameFromDB pops again.
                getFragmentManager().beginTransaction().replace(R.id.db_container, new DBFragment())
                        .addToBackStack(null).commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A click on one of the history buttons under the board.
     */
    public void onHistoryClick(View view) {
        // Each button steps through the loaded game; any other id is ignored.
        switch (view.getId()) {
            case R.id.first_move:
                board.firstMove();
                break;
            case R.id.prev_move:
                board.prevMove();
                break;
            case R.id.next_move:
                board.nextMove();
                break;
            case R.id.last_move:
                board.lastMove();
                break;
        }
    }

    /**
     * Loads a saved game into History mode, at its start position.
     */
    public void loadGameFromDB(long rowID) {
        SQLiteDatabase db = new CheckersDBHelper(this).getReadableDatabase();
        // The row id is passed as a bound argument rather than written into the selection.
        Cursor cursor = db.query(CheckersDBHelper.GAMES_TABLE_NAME, null, BaseColumns._ID + " = ?",
                new String[]{Long.toString(rowID)}, null, null, null);

        // An unknown id leaves the board as it was, but the cursor and database are still closed
        // and the list is still popped.
        if (cursor.moveToFirst()) {
            stopSearch();
            // Kind 1 marks an international game; the type and generator are set before the moves
            // are loaded.
            setBoardType(cursor.getInt(cursor.getColumnIndexOrThrow(CheckersDBHelper.GAMES_KIND_COLUMN)) == 1);
            board.setMovesFromString(cursor.getString(cursor.getColumnIndexOrThrow(CheckersDBHelper.GAMES_TEXT_COLUMN)), 1);
            showHistory(true);
        }
        cursor.close();
        db.close();

        // Leaves the saved-games list whether or not the row was found.
        getFragmentManager().popBackStack();
    }

    private void newGame(BoardMode mode, boolean international) {
        // Stops searches before the board changes, so a move found for the old game cannot land in
        // the new one.
        stopSearch();

        board.mode = mode;
        setBoardType(international);
        // Colour 1, white, always moves first.
        board.currentColor = 1;
        board.reset();
        gameTextView.setText("");
        showHistory(false);

        // player1 is black in HumanVsComp and white in every other mode; player2 is always black.
        player1.color = mode == BoardMode.HumanVsComp ? 2 : 1;
        player2.color = 2;
        // The computer opens: playerSearch only runs after a move.
        if (mode == BoardMode.CompVsHuman || mode == BoardMode.CompVsComp) {
            // The search runs on player1's own copy of the corners start position, not on the
            // view's board; here player1 is white.
            player1.setPosition(Types.INIT_CORNERS_POSITION_1, player1.color);
            player1.search();
        }
    }

    private void stopSearch() {
        player1.stopSearch();
        player2.stopSearch();
    }

    /**
     * Keeps board type and generator in step: international uses BrazCheckersGenerator, corners
     * uses CornersGenerator.
     */
    private void setBoardType(boolean international) {
        board.setInternationalBoard(international);
        board.generator = international ? new BrazCheckersGenerator() : new CornersGenerator();
    }

    private void showHistory(boolean show) {
        historyButtons.setVisibility(show ? View.VISIBLE : View.GONE);
        // Rebuilds the menu so onPrepareOptionsMenu shows or hides undo for the new mode.
        invalidateOptionsMenu();
    }

    /**
     * One dialog serves both skin kinds; the index of the picked item is passed on as the skin
     * number.
     */
    private void chooseSkin(final boolean fields) {
        new AlertDialog.Builder(this)
                .setTitle(fields ? R.string.field_skin : R.string.figures_skin)
                .setItems(fields ? R.array.field_skins : R.array.figures_skins, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fields) {
                            board.setFieldsSkin(which);
                        } else {
                            board.setFiguresSkin(which);
                        }
                    }
                })
                .show();
    }

    /**
     * Stores the finished game as a row of the games table.
     */
    private void saveGame(int color, GameResult result) {
        // The computer is white when it opens (CompVsHuman, CompVsComp) and black when it answers
        // (HumanVsComp, CompVsComp).
        boolean computerWhite = board.mode == BoardMode.CompVsHuman || board.mode == BoardMode.CompVsComp;
        boolean computerBlack = board.mode == BoardMode.HumanVsComp || board.mode == BoardMode.CompVsComp;

        ContentValues values = new ContentValues();
        // The name column holds a localized label for display, while the kind column's 1 or 0 is
        // what loadGameFromDB reads back.
        values.put(CheckersDBHelper.GAMES_NAME_COLUMN, getString(board.getInternationalBoard() ? R.string.international : R.string.corners));
        // The date is stored as text in the device's default date-time format.
        values.put(CheckersDBHelper.GAMES_DATE_COLUMN, DateFormat.getDateTimeInstance().format(new Date()));
        values.put(CheckersDBHelper.GAMES_WHITE_PLAYER_COLUMN, computerWhite ? "Computer" : "Human");
        values.put(CheckersDBHelper.GAMES_BLACK_PLAYER_COLUMN, computerBlack ? "Computer" : "Human");
        values.put(CheckersDBHelper.GAMES_TEXT_COLUMN, board.getMovesAsString());
        values.put(CheckersDBHelper.GAMES_KIND_COLUMN, board.getInternationalBoard() ? 1 : 0);
        // Stored in the usual result form: a draw is 1/2-1/2, a win for colour 1 is 1-0, any other
        // win is 0-1.
        values.put(CheckersDBHelper.GAMES_RESULT_COLUMN, result == GameResult.DrawRepetitionPosition ? "1/2-1/2"
                : color == 1 ? "1-0" : "0-1");

        // Opens a new helper and connection for each save and closes it right after the insert.
        SQLiteDatabase db = new CheckersDBHelper(this).getWritableDatabase();
        db.insert(CheckersDBHelper.GAMES_TABLE_NAME, null, values);
        db.close();
    }
}
