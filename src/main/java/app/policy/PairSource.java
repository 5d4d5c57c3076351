/*
 * Extends ItemParams with a map of string key-value pairs.
 */
package app.policy;

import java.util.Map;

public interface PairSource extends ItemParams {
	Map<String, String> getPairs();
}
