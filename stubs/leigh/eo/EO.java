// Stand-in for the maker's library, which no registry serves: only the members called.
package leigh.eo;

import java.util.HashMap;

/**
 * The data object the SDK sends: a serializable map of named values.
 */
public class EO extends HashMap<String, Object> {
}
