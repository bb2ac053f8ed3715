/*
 * Callback contract with a start, percent updates, and a success or error end.
 */
package com.welveza.skill.snd.Common;

public interface UpdateProgressListener {
    void start();

    void update(int percent);

    void success();

    void error();
}
