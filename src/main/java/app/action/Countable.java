package app.action;

/**
 * Countable — a node triggered by one key or a two-key combo: the combo hold time in ms, the first
 * and the second key (-1 = none).
 */
public interface Countable {
    int getRepeatCount();

    void setRepeatCount(int ms);

    int getDelay();

    int getRemaining();

    void resetRemaining(int key);
}
