package com.welveza.skill.snd.Common;

import com.welveza.skill.snd.util.BunchLottoModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * Everything loaded for one assigned game: its server paths, its cache file, the game settings
 * and its lotteries (draws). One instance per game code lives in CommanVar.masterGameHashMap.
 */
public class MasterGame {
    public String gameCode;
    public String gameName;
    /** Folder of the game's scripts, for example "/androidpos/kenoDir/sub". */
    public String phpGamepath;
    /** Parent folder of the game's scripts, for example "/androidpos/kenoDir". */
    public String phpBasePath;
    /** Name of the day's cache file of the game data. */
    public String localGamePath;

    /** Set once the game data has been loaded and parsed. */
    public boolean isGameEnable = false;
    public int advanceDrawDate = 0;
    public int numberBoxCount = 0;
    public int numberBoxCount1 = 0;
    public int startNo = 0;
    public int endNo = 0;

    /** Game code to the game's own settings (every key of the game reply except "lottery"). */
    public HashMap<String, HashMap<String, String>> gameData = new HashMap<>();
    /** Lot code to the draw's values (drawdate, drawtime, mrp, name, freq, ...). */
    public HashMap<String, HashMap<String, String>> ltryData = new LinkedHashMap<>();
    /** Next draw date-time to its lot code, earliest first. */
    public TreeMap<Date, String> ltryTimeTmap = new TreeMap<>();
    /** Draw times shown in the draw-time spinner, "hh:mm a". */
    public ArrayList<String> permDrawTimeList = new ArrayList<>();
    public BunchLottoModel bunchLottoModel;

    public MasterGame(String gameCode, String gameName, String phpGamepath, String phpBasePath, String localGamePath) {
        this.gameCode = gameCode;
        this.gameName = gameName;
        this.phpGamepath = phpGamepath;
        this.phpBasePath = phpBasePath;
        this.localGamePath = localGamePath;
    }

    /** A game seen again at a later login keeps its data and only takes the new paths. */
    public void resetGamePath(String phpGamepath, String phpBasePath, String localGamePath) {
        this.phpGamepath = phpGamepath;
        this.phpBasePath = phpBasePath;
        this.localGamePath = localGamePath;
    }
}
