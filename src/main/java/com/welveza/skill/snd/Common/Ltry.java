package com.welveza.skill.snd.Common;

/**
 * One lottery draw of a result game, as listed for a result date.
 */
public class Ltry {
    public String code;
    public String lotname;
    public String drawtime;
    public String lotto;

    public Ltry(String code, String lotname, String drawtime, String lotto) {
        this.code = code;
        this.lotname = lotname;
        this.drawtime = drawtime;
        this.lotto = lotto;
    }

    @Override
    public String toString() {
        return lotname;
    }
}
