/*
 * Wraps a saved piece of content with the category, save time, display text and extra data shown
 * for a favourite. The constructor derives the category from the content's runtime class. For
 * clips only, it also asks the clip for extra save data. The remaining fields are filled later
 * through setters.
 */
package com.garlavo.collegesports.bean;

import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.bean.content.impl.Clip;
import com.garlavo.collegesports.bean.content.impl.PhotoAlbum;

import java.io.Serializable;
import java.util.Date;

public class Favourite {

    private Content content;

    private Type type;

    private Date savedDate;

    private String savedDateUI;

    private String headerText;

    private Serializable data;

    public Favourite(Content c) {
        content = c;

        // Checked in the order Article, Clip, PhotoAlbum. Content of any other class, or null,
        // leaves type and data null.
        if (c instanceof Article) {
            type = Type.ARTICLE;
        } else if (c instanceof Clip) {
            type = Type.VIDEO;

            Clip clip = (Clip)c;
            // Only video favourites get extra data at construction.
            data = clip.newExtraSaveData();
        } else if (c instanceof PhotoAlbum) {
            type = Type.PHOTO_ALBUM;
        }
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Date getSavedDate() {
        return savedDate;
    }

    public void setSavedDate(Date savedDate) {
        this.savedDate = savedDate;
    }

    public String getSavedDateUI() {
        return savedDateUI;
    }

    public void setSavedDateUI(String savedDateUI) {
        this.savedDateUI = savedDateUI;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public Serializable getData() {
        return data;
    }

    public void setData(Serializable data) {
        this.data = data;
    }

    public enum Type {
        ARTICLE, VIDEO, PHOTO_ALBUM;
    }
}
