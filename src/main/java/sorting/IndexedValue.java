package sorting;

/** An entry ordered by its index. */
public final class IndexedValue {
    public final int index;

    public IndexedValue(int index) {
        this.index = index;
    }
}
