package com.veldavia.corners;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Generates checkers moves; when any capture exists only captures are returned, otherwise plain
 * moves.
 */
public class CheckersGenerator extends Generator
{
    public CheckersGenerator()
    {
        notationType = NotationType.Checkers;
    }

    @Override
    public List<Move> generate(Board pos, int colour)
    {
        byte i;
        byte OPPONENT;
        int side;
        byte cellValue;//value of the cell the white/black piece is standing at
        List<Move> moves = new ArrayList<>();
        List<Move> captureMoves = new ArrayList<>();
        // One scratch move is reused for every piece and copied on each add, so its fields must be
        // reset per piece.
        Move m = Types.getEmptyMove();
        int[][] position = pos.getPosition();
        List<Field> figures = pos.getBlackFigures();//определяем кто ходит
        if (colour == 1)
        {
            figures = pos.getWhiteFigures();
            side = 1;
            OPPONENT = 2;
        }
        else
        {
            side = 2;
            OPPONENT = 1;
        }
        //Проверяем чтобы список фигур не был пуст
        if (figures.size() == 0)
        {
            // An empty side yields an empty list, not null.
            return new LinkedList<Move>();
        }

        //перебираем все шашки/дамки данного цвета
        for (i = 0; i < figures.size(); i++)
        {
            //Проверяем можно ли брать/ходить этой шашкой/дамкой
            if (!figures.get(i).enable) continue;

            byte y = figures.get(i).y;
            byte x = figures.get(i).x;

            // src, transformation, captured and fields are cleared here because m carries values
            // over from the previous piece.
            m.src = (byte) ((y - 2) * 8 + x - 2);
            m.transformation = false;
            m.captured = null;
            m.fields = null;
            cellValue = (byte) position[y][x];
            //для дамки
            if ((cellValue & 8) == 8)
            {
                // Captures from every piece accumulate in one list, so once any piece can capture,
                // later pieces skip their quiet moves.
                kingMoves(x, y, position, OPPONENT, captureMoves, Types.getEmptyMove());
                if (captureMoves.size() == 0)
                {
                    // King quiet moves only step to adjacent diagonal cells; moves.add(0) puts
                    // them at the front.
                    if (position[y + 1][x + 1] == 0)
                    {
                        m.dst = (byte) ((y - 1) * 8 + x - 1);
                        moves.add(0, Types.copyMove(m));
                    }
                    if (position[y + 1][x - 1] == 0)
                    {
                        m.dst = (byte) ((y - 1) * 8 + x - 3);
                        moves.add(0, Types.copyMove(m));
                    }
                    if (position[y - 1][x + 1] == 0)
                    {
                        m.dst = (byte) ((y - 3) * 8 + x - 1);
                        moves.add(0, Types.copyMove(m));
                    }
                    if (position[y - 1][x - 1] == 0)
                    {
                        m.dst = (byte) ((y - 3) * 8 + x - 3);
                        moves.add(0, Types.copyMove(m));
                    }
                }
            }
            else
                //для простой шашки
                if ((cellValue & 4) == 4)
                {
                    mensCaptures(x, y, position, OPPONENT, captureMoves, Types.getEmptyMove());
                    if (captureMoves.size() == 0)
                    {
                        // White moves toward smaller y (delta -1), black toward larger y.
                        int delta = -1;
                        if (side == 2) delta = 1;
                        // Landing on row 2 (white) or row 9 (black) is the last playable row and
                        // promotes the man to a king (4 to 8).
                        if ((side == 1) && (y + delta == 2) || (side == 2) && (y + delta == 9))
                        {
                            m.transformation = true;
                            m.initFigure = 4;
                            m.finalFigure = 8;
                        }

                        //fly
                        if (position[y + delta][x + 1] == 0)
                        { //check for fly
                            m.dst = (byte) ((y - 2 + delta) * 8 + x - 1);
                            // Promoting moves are placed first so they are tried before ordinary
                            // ones.
                            if (m.transformation) moves.add(0, Types.copyMove(m));
                            else moves.add(Types.copyMove(m));
                        }//end fly
                        if (position[y + delta][x - 1] == 0)
                        { //check for fly
                            m.dst = (byte) ((y - 2 + delta) * 8 + x - 3);
                            if (m.transformation) moves.add(0, Types.copyMove(m));
                            else moves.add(Types.copyMove(m));
                        }//end fly
                    }
                }
        }
        //проверка на количество ходов в списке
        if(captureMoves.size() > 0)return captureMoves;
        else return moves;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //генератор возможных ходов для дамки
    private void kingMoves(byte _x, byte _y, int[][] position, byte OPPONENT, List<Move> moves, Move m)
    {
        byte x,y,delta,i,j,k;

        Move next = Types.getEmptyMove();
        Field cur;
        //первый ход
        if (!Types.moveIsEmpty(m)) next.src = m.src;
        else
            next.src = (byte) ((_y - 2) * 8 + _x - 2);
        //проверка всех четырех направлений
        //для каждого направления на доске
        for (i = 0; i <= 1; i++)
        {
            //вперед-назад
            for (j = 0; j <= 1; j++)
            {
                //вправо-влево
                //есть ли на соседней клетке противник
                if ((position[_y + DY_DIRECTION[i]][_x + DX_DIRECTION[j]] & OPPONENT) != OPPONENT)continue;
                //если поле для приземления свободно
                if (position[_y + DY_DIRECTION[i] * 2][_x + DX_DIRECTION[j] * 2] != 0)continue;
                //не побита ли эта клетка в списке?
                if ((position[_y + DY_DIRECTION[i]][_x + DX_DIRECTION[j]] & 0x80) != 0)continue;

                next.transformation = false;
                //устанавливаем координаты нового поля для конечного хода
                x = (byte) (_x + DX_DIRECTION[j] * 2);
                y = (byte) (_y + DY_DIRECTION[i] * 2);
                next.dst = (byte) ((y - 2) * 8 + x - 2);
                //запоминаем будущее съеденое поле из возможных
                cur = new Field();
                cur.x = (byte) (_x + DX_DIRECTION[j]);
                cur.y = (byte) (_y + DX_DIRECTION[i]);
                //фигура что стоит на этом поле
                cur.figure = (byte) position[_y + DY_DIRECTION[i]][_x + DX_DIRECTION[j]];
                cur.enable = false;
                cur.numInList = 0;
                delta = next.dst;
                next.captured = new LinkedList<Field>();
                next.fields = new LinkedList<Byte>();
                //есть ли после исходной позиции предыдущие взятия
                if (!Types.moveIsEmpty(m))
                {
                    // Earlier captures and landing squares are copied into fresh lists so sibling
                    // branches do not share them.
                    for (k = 0; k < m.captured.size(); k++)
                    {
                        //копируем данные
                        next.captured.add(m.captured.get(k));
                    }
                    for (k = 0; k < m.fields.size(); k++)
                    {
                        //копируем данные
                        next.fields.add(m.fields.get(k));
                    }
                }

                //добавляем данные съеденой шашки
                next.captured.add(cur);
                next.fields.add(delta);

                // List size before recursion tells whether the chain could be continued.
                int moveListSize = moves.size();

                //вызов рекурсии для новой позиции
                delta = (byte) position[_y][_x];
                // The moving piece is lifted from its start cell during recursion so it does not
                // block its own path; it is restored afterwards.
                position[_y][_x] = 0;
                //помечаем клетку как побитая для избежания истории с повторным ударом
                position[_y + DX_DIRECTION[i]][_x + DX_DIRECTION[j]] = (byte) (position[_y + DX_DIRECTION[i]][_x + DX_DIRECTION[j]] | 0x80);

                kingMoves(x, y, position, OPPONENT, moves, next);

                //вернем позицию на место
                position[_y][_x] = delta;
                //уберем флаг
                position[_y + DX_DIRECTION[i]][_x + DX_DIRECTION[j]] = (byte) (position[_y + DX_DIRECTION[i]][_x + DX_DIRECTION[j]] & 0x7f);

                //добавляем ход только если его не удалось продолжить
                if (moveListSize >= moves.size())
                {
                    //если ход единственный или количество побитых шашек в нем больше чем в первом
                    if (moves.size() == 0 || (moves.size() > 0 && next.captured.size() > moves.get(0).captured.size()))
                    {
                        moves.add(0, Types.copyMove(next));
                    }
                    else
                    {
                        moves.add(Types.copyMove(next));
                    }
                }
            }
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    //генератор возможных ходов для обычной шашки
    private void mensCaptures(byte _x, byte _y, int[][] position, byte OPPONENT, List<Move> moves, Move m)
    {
        byte x,y,delta,i,j,k;
        Move next = Types.getEmptyMove();
        Field cur ;

        //первый ход
        if (!Types.moveIsEmpty(m)) next.src = m.src;
        else
            next.src = (byte) ((_y - 2) * 8 + _x - 2);
        //проверка всех двух направлений
        i = 0;
        // i selects the forward row: black's opponent is white (1), so black men jump toward
        // larger y.
        if (OPPONENT == 1) i = 1;
        //для каждого направления на доске
        for (j = 0; j <= 1; j++)
        {
            //вправо-влево
            //есть ли на соседней клетке противник
            if ((position[_y + DY_DIRECTION[i]][_x + DX_DIRECTION[j]] & OPPONENT) != OPPONENT)continue;
            //если поле для приземления свободно
            if (position[_y + DY_DIRECTION[i] * 2][_x + DX_DIRECTION[j] * 2] != 0)continue;
            //не побита ли эта клетка в списке?
            if ((position[_y + DY_DIRECTION[i]][_x + DX_DIRECTION[j]] & 0x80) != 0)continue;

            next.transformation = false;
            //устанавливаем координаты нового поля для конечного хода
            x = (byte) (_x + DX_DIRECTION[j] * 2);
            y = (byte) (_y + DY_DIRECTION[i] * 2);
            next.dst = (byte) ((y - 2) * 8 + x - 2);
            //запоминаем будущее съеденое поле из возможных
            cur = new Field();
            cur.x = (byte) (_x + DX_DIRECTION[j]);
            cur.y = (byte) (_y + DX_DIRECTION[i]);
            //фигура что стоит на этом поле
            cur.figure = (byte) position[_y + DY_DIRECTION[i]][_x + DX_DIRECTION[j]];
            cur.enable = false;
            cur.numInList = 0;
            delta = next.dst;
            next.captured = new LinkedList<Field>();
            next.fields = new LinkedList<Byte>();
            //есть ли после исходной позиции предыдущие взятия
            if (!Types.moveIsEmpty(m))
            {
                for (k = 0; k < m.captured.size(); k++)
                {
                    //копируем данные
                    next.captured.add(m.captured.get(k));
                }
                for (k = 0; k < m.fields.size(); k++)
                {
                    //копируем данные
                    next.fields.add(m.fields.get(k));
                }
            }

            // A jump that reaches the far row promotes the man.
            if (((OPPONENT == 1) && (_y + DY_DIRECTION[i] * 2 == 9)) || ((OPPONENT == 2) && (_y + DY_DIRECTION[i] * 2 == 2)))
            {
                next.transformation = true;
                next.initFigure = 4;
                next.finalFigure = 8;
            }

            //добавляем данные съеденой шашки
            next.captured.add(cur);
            next.fields.add(delta);


            // Promotion ends the chain, so the move is stored without further recursion.
            if (next.transformation)
            {
                //превращение в дамку завершает взятие
                moves.add(Types.copyMove(next));
            }
            else
            {
                int moveListSize = moves.size();

                //вызов рекурсии для новой позиции
                delta = (byte) position[_y][_x];
                position[_y][_x] = 0;
                //помечаем клетку как побитая для избежания истории с повторным ударом
                position[_y + DX_DIRECTION[i]][_x + DX_DIRECTION[j]] = (byte) (position[_y + DX_DIRECTION[i]][_x + DX_DIRECTION[j]] | 0x80);

                mensCaptures(x, y, position, OPPONENT, moves, next);

                //вернем позицию на место
                position[_y][_x] = delta;
                //уберем флаг
                position[_y + DX_DIRECTION[i]][_x + DX_DIRECTION[j]] = (byte) (position[_y + DX_DIRECTION[i]][_x + DX_DIRECTION[j]] & 0x7f);

                //добавляем ход только если его не удалось продолжить
                if (moveListSize >= moves.size())
                {
                    //если ход единственный или количество побитых шашек в нем больше чем в первом
                    if (moves.size() == 0 || (moves.size() > 0 && next.captured.size() > moves.get(0).captured.size()))
                    {
                        moves.add(0, Types.copyMove(next));
                    }
                    else
                    {
                        moves.add(Types.copyMove(next));
                    }
                }
            }
        }
    }
}
