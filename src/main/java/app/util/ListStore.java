/*
 * Two static mutable lists with no locking; EvChargingMapFragment draws from evStations and maps
 * marker tags back to its indexes.
 */
package app.util;

import com.quamelor.Data.ListP;

import java.util.ArrayList;
import java.util.List;

/**
 * Places shared by a finder screen and its pages: workshops holds the workshops of the selected
 * repairer type, evStations the charging stations of the selected filter.
 */
public class ListStore {
    public static List<ListP> workshops = new ArrayList<>();
    public static List<ListP> evStations = new ArrayList<>();
}
