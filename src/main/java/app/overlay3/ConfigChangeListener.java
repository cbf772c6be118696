package app.overlay3;

/** ConfigChangeListener — told by a config panel when its active config changes; callers cast it back. */
public interface ConfigChangeListener {
}
