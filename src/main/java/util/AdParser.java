package util;

import java.util.ArrayList;

/**
 * Looks AD structures up by type.
 */
public final class AdParser {
    private AdParser() {
    }

    /** The first structure of the given type, or null. */
    public static AdStructure findFirst(ArrayList<AdStructure> list, int type) {
        for (AdStructure ad : list) {
            if (ad.type == type) return ad;
        }
        return null;
    }

    /** Every structure of the given type, in order. */
    public static ArrayList<AdStructure> findAll(ArrayList<AdStructure> list, int type) {
        ArrayList<AdStructure> found = new ArrayList<>();
        for (AdStructure ad : list) {
            if (ad.type == type) found.add(ad);
        }
        return found;
    }
}
