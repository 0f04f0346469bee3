/*
 * Integer codes for insertion game entry points, numbered from zero: mini game, red pack game,
 * forum, account setting, video and front game.
 */
package com.fensatec.type;

public class InsertionGameType {
    /*
     *  mini game
     */
    public static final int MiniGame = 0;
    public static final int RedPackGame = 1;

    /*
     *  forum
     */
    public static final int Forum = 2;
    /*
     *  account setting
     */
    public static final int AccountSetting = 3;
    /*
     *  video
     */
    public static final int Video = 4;
    /*
     *  front game
     */
    public static final int FrontGame = 5;
}
