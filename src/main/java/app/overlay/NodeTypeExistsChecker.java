package app.overlay;

/** NodeTypeExistsChecker — asked by MappingPanel whether a node type that may exist once is already in the overlay. */
public interface NodeTypeExistsChecker {
}
