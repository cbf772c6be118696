package app.recoil;

/** Item — the edit listener of the general curve editor (ScopeChartView), an OverlayBinding. */
public interface Item {
}
