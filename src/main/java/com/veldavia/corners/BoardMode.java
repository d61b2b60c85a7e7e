/*
 * Who plays each side of a game, or History for replaying one.
 */
package com.veldavia.corners;

public enum BoardMode
{
    HumanVsHuman, HumanVsComp, CompVsHuman, CompVsComp, History
}
