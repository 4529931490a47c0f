/*
 * Saves favourites through FavouriteDAO, stamping each with the current time, and deletes them
 * singly, in sets or all at once. Loading runs on a LoadFavouritesTask. After the load, each
 * favourite gets display text for its saved date, and the first favourite of each run of one type
 * gets a section header. The header pass assumes the DAO returns favourites grouped by type.
 * setDAO must be called before use.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.Favourite;
import com.garlavo.collegesports.dao.FavouriteDAO;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.manager.DateManager;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class FavouriteDP extends DataProvider
{

    private FavouriteDAO dao;

    /**
     * The latest load task; a new load destroys it before replacing it.
     */
    private LoadFavouritesTask mLoadFavouritesTask;

    public void setDAO(FavouriteDAO dao)
    {
        this.dao = dao;
    }

    public void addFavourite(Favourite favourite)
    {
        // The saved date is set here, overwriting any value the caller placed on the favourite.
        Date current = Calendar.getInstance().getTime();
        favourite.setSavedDate(current);
        dao.addFavourite(favourite);
    }

    public void loadFavourites(DataProviderCallback<List<Favourite>> callback)
    {
        if (mLoadFavouritesTask != null)
        {
            mLoadFavouritesTask.destroy();
        }

        mLoadFavouritesTask = new LoadFavouritesTask(callback);
        mLoadFavouritesTask.execute();
    }

    public void deleteAllFavourites()
    {
        dao.clearFavourites();
    }

    public void deleteFavourites(Set<Favourite> favourites)
    {
        for (Favourite favourite : favourites)
        {
            deleteFavourite(favourite);
        }
    }

    public void deleteFavourite(Favourite favourite)
    {
        dao.deleteFavourite(favourite);
    }

    /**
     * Only the first item of each run of one type gets a header, and items inside a run keep their
     * existing header text. Example: types ARTICLE, ARTICLE, VIDEO, ARTICLE set "Articles" on item
     * 0, "Videos" on 2 and "Articles" on 3. Any type other than ARTICLE is labelled "Videos".
     */
    private void processGroupHeader(List<Favourite> favourites)
    {
        Favourite.Type currentType = null;
        for (Favourite favourite : favourites)
        {
            if (favourite.getType() != currentType)
            {
                currentType = favourite.getType();
                String headerText = favourite.getType() == Favourite.Type.ARTICLE ? "Articles"
                        : "Videos";
                favourite.setHeaderText(headerText);
            }
        }

    }

    protected final class LoadFavouritesTask extends BaseTask<List<Favourite>>
    {
        public LoadFavouritesTask(DataProviderCallback<List<Favourite>> callback)
        {
            super(callback);
        }

        @Override
        protected List<Favourite> doInBackground() throws NotFoundException, ConnectionException,
                ParserException
        {
            List<Favourite> result = dao.findAllFavourites();
            // An empty result is turned into null, the same as no result.
            if (result != null && result.size() == 0)
            {
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Favourite> favourites, boolean isUserRefreshRequired)
        {
            for (Favourite favourite : favourites)
            {
                // The pattern gives weekday, month, day, 12-hour time with AM/PM, and time zone.
                String dateTimeText = "Saved: "
                        + DateManager.NLDates.format(favourite.getSavedDate(),
                                "EEE, MMM d, h:mm a zzz");
                favourite.setSavedDateUI(dateTimeText);
            }

            // Headers are marked after the dates are formatted, on the same list order the DAO
            // returned.
            processGroupHeader(favourites);

            super.onPostExecute(favourites, isUserRefreshRequired);
        }
    }
}
