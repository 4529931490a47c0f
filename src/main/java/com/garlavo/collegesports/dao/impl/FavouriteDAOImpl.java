/*
 * Stores Favourite beans in one table through the inherited single-table helpers. Adding is
 * insert-or-update, and clearing removes every row. Listing groups rows by TYPE and puts the
 * newest SAVED_DATE first within each type. Deletion matches on the content id plus the type
 * ordinal.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.bean.Favourite;
import com.garlavo.collegesports.dao.FavouriteDAO;
import com.garlavo.collegesports.dao.SingleTableBeanDAO;
import com.garlavo.collegesports.dao.database.Database;
import com.garlavo.collegesports.dao.database.FavouriteTable;

import java.util.List;

/**
 * Load , add or delete {@link Favourite}.
 */
public class FavouriteDAOImpl extends SingleTableBeanDAO<Favourite> implements FavouriteDAO {


    public FavouriteDAOImpl(Database database, FavouriteTable favouriteTable) {
        super(database, favouriteTable);
    }

    @Override
    public boolean addFavourite(Favourite favourite) {
        return super.insertOrUpdateBean(favourite);
    }

    @Override
    public int clearFavourites() {
        return super.deleteAllBeans();
    }

    @Override
    public List<Favourite> findAllFavourites() {
        // Sorts by type first, then by saved date descending within each type.
        String orderClause = "TYPE, SAVED_DATE DESC";
        return super.findBeans(null, null, null, null, orderClause);
    }

    private static final String FAVOURITE_WHERE_CLAUSES = "CONTENT_ID = ? AND TYPE = ?";

    @Override
    public int deleteFavourite(Favourite favourite) {
        String selectClause = FAVOURITE_WHERE_CLAUSES;
        // The type is matched by its enum ordinal, so the match depends on the order of the enum
        // constants. The content id is already a string and is passed unchanged.
        String[] selectArgs = {favourite.getContent().getId(), favourite.getType().ordinal() + ""};
        return deleteBeans(selectClause, selectArgs);
    }
}
