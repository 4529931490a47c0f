/*
 * Builds Content beans from XML and merges paged content lists. parse looks only at the direct
 * children of the root. It picks Article, PhotoAlbum, Clip or Story by element name, ignoring
 * case, fills each through XMLAutoFill and skips any other child. The public merge puts the
 * earlier page in front of the current one and sorts when a comparator is given. It then wraps the
 * result in Contents with a has-more flag and a pager/slide split at pagerCount.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.content.Contents;
import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.bean.content.impl.Clip;
import com.garlavo.collegesports.bean.content.impl.PhotoAlbum;
import com.garlavo.collegesports.bean.content.impl.Story;
import com.garlavo.collegesports.dao.ContentsDAO;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.XMLAutoFill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parse contents from xml data
 */
public class ContentsDAOImpl implements ContentsDAO {
    @Override
    public List<Content> parse(String data) throws ParserException {
        // Created only when needed, so the result is null rather than empty when no known element
        // appears.
        List<Content> list = null;
        if (data != null) {
            Document document = DOMParser.parseFromXml(data);
            Element rootElement = document.getDocumentElement();
            if (rootElement != null) {
                NodeList nodeList = rootElement.getChildNodes();
                int length = nodeList.getLength();
                Element element;
                String nodeName;
                for (int i = 0; i < length; i++) {
                    Node node = nodeList.item(i);
                    // Text and comment nodes among the root's children are skipped here.
                    if (node instanceof Element) {
                        element = (Element) node;
                        nodeName = element.getNodeName();
                        Content content = null;
                        if ("article".equalsIgnoreCase(nodeName)) {
                            content = new Article();
                        } else if ("photoAlbum".equalsIgnoreCase(nodeName)) {
                            content = new PhotoAlbum();
                        } else if ("clip".equalsIgnoreCase(nodeName)) {
                            content = new Clip();
                        }else if ("story".equalsIgnoreCase(nodeName)) {
                            content = new Story();
                        }
                        if(content != null) {
                            XMLAutoFill.fill(content,element);
                            if(list == null) {
                                list = new ArrayList<Content>();
                            }
                            list.add(content);
                        }

                    }
                }
            }
        }
        return list;
    }

    /**
     * @param last hasMore will be calculated by curr, so must be null if curr's hasMore is false.
     */
    @Override
    public Contents merge(List<Content> last , List<Content> curr, Comparator<Content> c,int pageSize,int pagerCount) {
        Contents contents = null;
        // Based on curr alone: a full page suggests another one may follow. With pageSize 20, a
        // page of 20 items gives true and a page of 12 gives false; a null curr gives false.
        boolean hasMore = curr != null && curr.size() >= pageSize; // has more
        List<Content> list = merge(last, curr, c);
        if (list != null) {
            contents = new Contents();
            contents.setMore(hasMore);
            // Clamped so that subList stays in range. Five items with pagerCount 8 becomes 5,
            // giving a pager of all 5 and an empty slide list.
            if (list.size() < pagerCount) {
                pagerCount = list.size();
            }
            // With a pagerCount of zero or less, neither sub-list is set and only the full list is
            // stored.
            if (pagerCount > 0) {
                // subList returns views backed by list, so later changes to list show through both
                // the pager and slide lists.
                contents.setPagerList(list.subList(0, pagerCount));
                contents.setSlideList(list.subList(pagerCount, list.size()));
            }
            contents.setContents(list);
        }
        return contents;
    }

    private List<Content> merge(List<Content> last , List<Content> curr, Comparator<Content> c) {
        // curr is reused rather than copied, so the caller's curr list receives last's items and
        // is re-sorted in place.
        List<Content> list = curr;

        if (last != null) { // merge
            if (list == null) {
                list = new ArrayList<Content>();
            }
            // Inserted at index 0 so earlier items come first; with a null comparator this order
            // is kept.
            list.addAll(0, last);
        }
        if (list != null && c != null) {
            Collections.sort(list, c);
        }
        // Null only when both last and curr are null.
        return list;
    }

}
