/*
 * Checks ContentsDAOImpl's parse and merge on XML pages built in code. page makes count articles,
 * with ids from first upward and titles A plus the id, and adds an unknown element that parsing
 * has to skip. merge takes the earlier rows, the new page, the page size and the pager's share.
 */
package com.garlavo.collegesports.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.content.Contents;
import com.garlavo.collegesports.dao.impl.ContentsDAOImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The content lists' paging: more pages only after a full one, pages merged, the pager's share. */
@RunWith(RobolectricTestRunner.class)
public class ContentsPagingTest {

    private final ContentsDAOImpl dao = new ContentsDAOImpl();

    private List<Content> page(int first, int count) throws Exception {
        StringBuilder xml = new StringBuilder("<contents>");
        for (int i = first; i < first + count; i++) {
            xml.append("<article><page_content_id>").append(i).append("</page_content_id><content_name>A")
                    .append(i).append("</content_name></article>");
        }
        return dao.parse(xml.append("<unknown/></contents>").toString());
    }

    @Test
    public void aFullPageHasMoreAndPagesMergeInOrder() throws Exception {
        // 3 rows against a page size of 3 make a full page, so hasMore is true. The pager takes 2
        // of them and the slide list the remaining 1.
        Contents first = dao.merge(null, page(1, 3), null, 3, 2);
        assertTrue(first.hasMore());
        assertEquals(2, first.getPagerList().size());
        assertEquals(1, first.getSlideList().size());

        // Only 2 of 3 rows came back, so paging stops. The first page's rows lead, giving A1 to A5
        // in order.
        Contents second = dao.merge(first.getContents(), page(4, 2), null, 3, 2);
        assertFalse(second.hasMore());
        assertEquals(5, second.getContents().size());
        assertEquals("A1", second.getContents().get(0).getTitle());
        assertEquals("A5", second.getContents().get(4).getTitle());
    }

    @Test
    public void anEmptyFeedGivesNoContents() throws Exception {
        // An empty feed parses to null, not to an empty list, and merging nothing also gives null.
        assertNull(dao.parse("<contents></contents>"));
        assertNull(dao.merge(null, null, null, 10, 0));
    }
}
