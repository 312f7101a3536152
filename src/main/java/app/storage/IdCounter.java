package app.storage;

public final class IdCounter {
    public static int value;
    public static final IdCounter INSTANCE = new IdCounter();

    /**
     * Returns the current value and then increments it. The first call returns 0. The counter is
     * shared by all callers.
     */
    public final int next() {
        int i = value;
        value++;
        return i;
    }
}
