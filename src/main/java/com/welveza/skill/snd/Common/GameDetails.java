/*
 * Holds one game's name, code and path as public fields, which the constructor fills in name,
 * code, path order.
 */
package com.welveza.skill.snd.Common;

public class GameDetails {
    public String gameCode;
    public String gamepath;
    public String gamename;
    public GameDetails( String _gamename ,String _gameCode , String _gamepath  ) {
        gameCode = _gameCode;
        gamepath = _gamepath;
        gamename = _gamename;
    }


}
