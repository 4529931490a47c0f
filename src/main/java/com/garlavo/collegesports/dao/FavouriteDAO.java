/*
 * Declares adding, deleting, clearing and listing saved favourites; both delete methods return an
 * int count.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.Favourite;

import java.util.List;

public interface FavouriteDAO {
    public boolean addFavourite(Favourite favourite);

    public int deleteFavourite(Favourite favourite);

    public int clearFavourites();

    public List<Favourite> findAllFavourites();
}
