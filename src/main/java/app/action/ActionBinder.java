/*
 * Binds to a BaseAction, and by default reports an empty, immutable child list.
 */
package app.action;

import java.util.Collections;
import java.util.List;

public interface ActionBinder {
    void bind(BaseAction action);

    default List getChildren() {
        return Collections.EMPTY_LIST;
    }
}
