package util;

import java.util.ArrayList;

/**
 * The AD structures of one advertisement, in the order they came.
 */
public final class AdvertisementList extends ArrayList<AdStructure> {
}
