/*
 * Declares parsing raw text into a list of Content, which may throw ParserException, and merging
 * two such lists into one Contents using a comparator and start and end bounds.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.content.Contents;
import com.garlavo.common.parser.exception.ParserException;

import java.util.Comparator;
import java.util.List;

public interface ContentsDAO {
    public List<Content> parse(String rawData) throws ParserException;

    public Contents merge(List<Content> firstContents, List<Content> secondContents,
                          Comparator<Content> sortCompactor, final int start, final int end);
}
