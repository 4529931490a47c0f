/*
 * Holds the two feed lists; both are null until set, and the setters keep the caller's list rather
 * than a copy.
 */
package com.garlavo.collegesports.bean;

import java.util.List;

/**
 * A game day's social feeds.
 */
public class SocialMedia {

    private List<Instagram> instagrams;
    private List<Twitter> twitters;

    public List<Instagram> getInstagrams() {
        return instagrams;
    }

    public void setInstagrams(List<Instagram> instagrams) {
        this.instagrams = instagrams;
    }

    public List<Twitter> getTwitters() {
        return twitters;
    }

    public void setTwitters(List<Twitter> twitters) {
        this.twitters = twitters;
    }
}
