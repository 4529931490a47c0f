/*
 * Loads the facility list from FacilityDAO on a background task and resolves each layout's image
 * path to a full URL through the DAO before the list is returned. Only one load task is tracked,
 * and starting another destroys the previous one. It also builds map URLs from a trimmed geo
 * string through the DAO. setDAO must be called before any of these methods.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.Facility;
import com.garlavo.collegesports.dao.FacilityDAO;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.List;

public class FacilityDP extends DataProvider
{
    private FacilityDAO dao;

    /**
     * The latest load task; replaced on each loadFacilities call.
     */
    private CategoriesTask mCategoriesTask;

    public void setDAO(FacilityDAO dao)
    {
        this.dao = dao;
    }

    public void loadFacilities(DataProviderCallback<List<Facility>> callback)
    {
        if (mCategoriesTask != null)
        {
            mCategoriesTask.destroy();
        }

        mCategoriesTask = new CategoriesTask(callback);
        mCategoriesTask.execute();
    }

    /**
     * Facilities with null layouts are skipped. Example: "/img/a.png" becomes "img/a.png" before
     * the DAO builds the full URL; replaceFirst removes only that first slash.
     */
    protected void createImageUrl(Facility facility)
    {
        Facility.Layout[] layouts = facility.getLayouts();
        if (layouts != null)
        {
            for (Facility.Layout layout : layouts)
            {
                String layoutImage = layout.getLayoutImage();
                if (layoutImage.startsWith("/"))
                {
                    layoutImage = layoutImage.replaceFirst("/", "");
                }

                String imageFullPath = dao.getImagePathUrl(layoutImage);
                layout.setImageFullUrl(imageFullPath);
            }
        }
    }

    public String getMapsUrl(String geoString, String width, String height)
    {
        // Surrounding whitespace is removed before the DAO builds the URL; a null geoString throws
        // NullPointerException here.
        geoString = geoString.trim();
        return dao.getMapsUrl(geoString, width, height);
    }

    public String getStaticMapsUrl(String geoString, String width, String height)
    {
        geoString = geoString.trim();
        return dao.getStaticMapsUrl(geoString, width, height);
    }

    private final class CategoriesTask extends BaseTask<List<Facility>>
    {
        public CategoriesTask(DataProviderCallback<List<Facility>> callback)
        {
            super(callback);
        }

        @Override
        protected List<Facility> doInBackground() throws NotFoundException, ConnectionException,
                ParserException
        {
            // Image URLs are resolved on the background thread, so the callback receives
            // facilities whose layouts are already complete.
            List<Facility> facilities = dao.loadFalilities();
            if (facilities != null)
            {
                for (Facility facility : facilities)
                {
                    createImageUrl(facility);
                }
            }

            return facilities;
        }
    }
}
