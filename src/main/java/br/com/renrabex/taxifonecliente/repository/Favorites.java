/*
 * Holds the user's favorite address list in the shape stored as JSON, creating the list lazily
 * because a new or deserialized instance may leave it null.
 */
package br.com.renrabex.taxifonecliente.repository;

import br.com.renrabex.taxifonecliente.model.FavoriteAddress;

import java.util.ArrayList;
import java.util.List;

public class Favorites {

    private List<FavoriteAddress> list;

    public void addFavorite(FavoriteAddress favorite) {
        if (list == null) {
            list = new ArrayList<>();
        }
        // Re-adding an equal favorite removes the old entry first, so it moves to the end instead
        // of appearing twice.
        if (list.contains(favorite)) {
            list.remove(favorite);
        }
        list.add(favorite);
    }

    public void removeFavorite(FavoriteAddress favorite) {
        if (list != null) {
            list.remove(favorite);
        }
    }

    /**
     * Returns the live list, never null.
     */
    public List<FavoriteAddress> getRecords() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }
}
