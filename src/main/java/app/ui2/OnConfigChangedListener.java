package app.ui2;

/** OnConfigChangedListener — told by a config panel when its active config changes. */
public interface OnConfigChangedListener {
}
