/*
 * Stand-in for the Nokia Sound API's player, which no registry serves. The phone's sound device
 * is not emulated: nothing plays, so stopping has nothing to do.
 */
package com.nokia.mid.sound;

public class Sound {

    public void stop() {
    }
}
