package collection.linked;

/** NodeListener — told by {@link LinkedNodeMap} when a node is removed (its live iterators). */
public abstract class NodeListener {

    public abstract void onNodeRemoved(Node node);
}
