/*
 * Turns an XML string into a single bean and finds an article's neighbours in a list. parse looks
 * for the first "article" element anywhere under the root and fills an Article from it. Only when
 * there is no such element does it try the first "rosterEntry" and fill a Roster.
 * getRelatedArticles walks the list once, keeping the previous item, and records the items just
 * before and just after the one whose content id matches.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.bean.Rosters;
import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.dao.ArticleDetailsDAO;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.XMLAutoFill;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parse xml data to Article bean. Find related articles.
 */
public class ArticleDetailsDAOImpl implements ArticleDetailsDAO {
    /**
     * Can parse {@link com.garlavo.collegesports.bean.content.impl.Article}
     * or {@link com.garlavo.collegesports.bean.Rosters.Roster}
     */
    @Override
    public Object parse(String data) throws ParserException {
        // Stays null when data is null or neither element is found, so callers must check the
        // result and its runtime type.
        Object object = null;
        if (data != null) {
            Element element = DOMParser.parseFromXml(data).getDocumentElement();
            if (element != null) {
                NodeList list = element.getElementsByTagName("article");

                // loop for article
                int length = list.getLength();
                if (length > 0) {
                    // Only the first match is used; later article elements in the same document
                    // are ignored.
                    Element itemEntry = (Element) list.item(0);
                    object = new Article();
                    //  fill the bean with data in xml
                    XMLAutoFill.fill(object, itemEntry);
                } else { // loop for roster
                    list = element.getElementsByTagName("rosterEntry");
                    length = list.getLength();
                    if (length > 0) {
                        Element itemEntry = (Element) list.item(0);
                        object = new Rosters.Roster();

                        XMLAutoFill.fill(object, itemEntry);
                    }
                }
            }
        }

        return object;
    }

    @Override
    public Article.RelatedArticles getRelatedArticles(Article article, List<Article> articles) {
        Article.RelatedArticles relatedArticles = new Article.RelatedArticles();
        if (article != null && articles != null) {
            String contentId = article.getContentId();
            if (contentId != null) {

                // previous trails curr by one step and is null on the first element, so a match at
                // index 0 leaves previous null.
                Article previous;
                Article curr = null;
                boolean isAfterCurrent = false;
                for (Article a : articles) {
                    previous = curr;
                    curr = a;

                    // Taken on the iteration after the match, so the loop stops one item past it.
                    // For example, content ids A, B, C with B matching give previous A and next C.
                    // A match in the last position leaves next null.
                    if (isAfterCurrent) {
                        relatedArticles.next = curr;
                        break;
                    } else if (contentId.equals(curr.getContentId())) {
                        isAfterCurrent = true;
                        relatedArticles.previous = previous;
                    }
                }
            }
        }
        // Never null; both fields stay null when an input is null, the content id is null, or
        // nothing matches.
        return relatedArticles;
    }
}
