/*
 * Groups three lists of content related to an item: links, PDFs and clips. Each list is read
 * through the XML parser, with an annotation that gives both an item key and a path. Links and
 * PDFs share the RelatedContent interface, so a list can show either kind by getTitle(). Every
 * class is Serializable with a fixed version id.
 */
package com.garlavo.collegesports.bean;

import com.garlavo.collegesports.bean.content.impl.Clip;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class RelatedContents implements CommonParser.IXMLObject, Serializable {
    private static final long serialVersionUID = 3558855447531312784L;

    /**
     * Each annotation sets both key and path; the three lists are filled independently, and any of
     * them may be null.
     */
    @AutoFill(key = "relatedLink", path = "relatedLinks")
    private RelatedLink[] relatedLinks;
    @AutoFill(key = "relatedPDF", path = "relatedPDFs")
    private RelatedPDF[] relatedPDFs;
    @AutoFill(key = "relatedClip", path = "relatedClips")
    private Clip[] relatedClips;

    public RelatedLink[] getRelatedLinks() {
        return relatedLinks;
    }

    public RelatedPDF[] getRelatedPDFs() {
        return relatedPDFs;
    }

    public Clip[] getRelatedClips() {
        return relatedClips;
    }

    public interface RelatedContent {
        /**
         * These codes are plain ints that no class here returns, so the caller assigns them. For
         * example, a RelatedPDF would be tagged TYPE_PDF (1).
         */
        public static final int TYPE_LINK = 0;
        public static final int TYPE_PDF = 1;
        public static final int TYPE_CLIP = 2;
        
        public String getTitle();
    }

    public static class RelatedLink implements RelatedContent, CommonParser.IXMLObject, Serializable {
        private static final long serialVersionUID = -1451867601575708511L;
        @AutoFill(key = "link_name")
        private String linkName;
        @AutoFill(key = "link_url")
        private String linkUrl;

        /**
         * The title of a link is its link_name text.
         */
        @Override
        public String getTitle() {
            return linkName;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }

    public static class RelatedPDF implements RelatedContent, CommonParser.IXMLObject, Serializable {
        private static final long serialVersionUID = 4619943563958697499L;
        @AutoFill(key = "pdf_description")
        private String pdfDescription;
        @AutoFill(key = "location")
        private String location;

        /**
         * The title of a PDF is its pdf_description text, not its location.
         */
        @Override
        public String getTitle() {
            return pdfDescription;
        }

        public String getLocation() {
            return location;
        }
    }

}
