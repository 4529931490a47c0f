/*
 * Declares loading a list of Instagram beans, taking no arguments.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.Instagram;

import java.util.List;

public interface InstagramDAO {
    public List<Instagram> loadInstagrams();
}
