/*
 * Declares splitting one RelatedContents bean into a list of typed groups of its related content
 * items.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.collection.TypedGroup;

import java.util.List;

public interface RelatedContentsDAO {
    public List<TypedGroup<RelatedContents.RelatedContent>>
    splitRelatedContents(RelatedContents allRelatedContents);
}
