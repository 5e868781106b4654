/*
 * States a MyTimer moves through: idle, counting, paused and finished.
 */
package com.valvirel.watasiha.multitimer.Timer;

public enum State {
    IDLE, COUNTING, PAUSE, FINISHED
}
