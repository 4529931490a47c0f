/*
 * Holds the season window as three ints set one by one; start 5 with count 3 covers seasons 5, 6
 * and 7.
 */
package com.garlavo.collegesports.bean;

/**
 * The seasons the schedule pages through: count seasons from start, with current the season
 * shown first.
 */
public class ScheduleRange {

    private int start;
    private int count;
    private int current;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }
}
