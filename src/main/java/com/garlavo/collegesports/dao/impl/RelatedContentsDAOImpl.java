/*
 * Splits a RelatedContents into up to three TypedGroups: links, PDFs and clips, tagged with types
 * 0, 1 and 2. A group is made only when its array is non-empty. The output keeps the order links,
 * PDFs, clips and leaves out absent groups. The result is null when the input is null or all three
 * groups are absent.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.dao.RelatedContentsDAO;

import java.util.ArrayList;
import java.util.List;

public class RelatedContentsDAOImpl implements RelatedContentsDAO {
    @Override
    public List<TypedGroup<RelatedContents.RelatedContent>> splitRelatedContents(RelatedContents relatedContents) {
        List<TypedGroup<RelatedContents.RelatedContent>> list = null;
        if (relatedContents != null) {
            TypedGroup<RelatedContents.RelatedContent> relatedLinks = generateGroup(relatedContents.getRelatedLinks(), 0);
            TypedGroup<RelatedContents.RelatedContent> relatedPDFs = generateGroup(relatedContents.getRelatedPDFs(), 1);
            TypedGroup<RelatedContents.RelatedContent> relatedClips = generateGroup(relatedContents.getRelatedClips(), 2);

            // For example, when only PDFs are present the result is a one-element list whose group
            // has type 1, so callers must read the type, not the index.
            if (relatedLinks != null || relatedPDFs != null || relatedClips != null) {
                list = new ArrayList<TypedGroup<RelatedContents.RelatedContent>>(3);
                if (relatedLinks != null) {
                    list.add(relatedLinks);
                }
                if (relatedPDFs != null) {
                    list.add(relatedPDFs);
                }
                if (relatedClips != null) {
                    list.add(relatedClips);
                }
            }
        }
        return list;
    }

    /**
     * Returns null for a null or empty array, so empty groups never reach the list; the type is
     * passed straight to the TypedGroup constructor.
     */
    private static TypedGroup<RelatedContents.RelatedContent> generateGroup(RelatedContents.RelatedContent[] contents, int type) {
        TypedGroup<RelatedContents.RelatedContent> relatedLinks = null;
        if (contents != null && contents.length != 0) {
            relatedLinks = new TypedGroup<RelatedContents.RelatedContent>(new ArrayList<RelatedContents.RelatedContent>(), type);
            for (RelatedContents.RelatedContent content : contents) {
                relatedLinks.list.add(content);
            }
        }
        return relatedLinks;
    }
}
