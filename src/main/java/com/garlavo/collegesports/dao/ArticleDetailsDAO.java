/*
 * Declares parsing raw article text, which may throw ParserException, and choosing related
 * articles for one article from a list of latest articles.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.common.parser.exception.ParserException;

import java.util.List;

public interface ArticleDetailsDAO {
    public Object parse(String rawData) throws ParserException;

    public Article.RelatedArticles getRelatedArticles(Article currentArticle, List<Article> latestArticles);
}
