/*
 * Declares loading a list of Twitter beans, taking no arguments.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.Twitter;

import java.util.List;

public interface TwitterDAO {
    public List<Twitter> loadTwitters();
}
