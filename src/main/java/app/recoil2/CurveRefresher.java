package app.recoil2;

/** CurveRefresher — re-reads the applied curve into the overlay and graph after a quick adjustment. */
public interface CurveRefresher {
    void refresh();
}
