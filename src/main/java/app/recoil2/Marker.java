package app.recoil2;

public interface Marker {
}
