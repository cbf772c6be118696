package app.overlay;

/** BundleHolder — shows MappingPanel's toasts; callers cast it back to its implementer. */
public interface BundleHolder {
}
