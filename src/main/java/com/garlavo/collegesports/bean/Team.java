/*
 * Holds one team's id, name and score as text, all null until set.
 */
package com.garlavo.collegesports.bean;

import java.io.Serializable;

/**
 * One side of a game: the school's id and name and its score ("-" before the game).
 */
public class Team implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * A string, so that a non-number such as "-" fits before the game.
     */
    private String score;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
