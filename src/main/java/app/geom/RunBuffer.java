/*
 * Stores int values with parallel weights in growable arrays, grouped into runs recorded by start
 * index and length. appendRun and appendRunWithLength open a new run at the current end and copy
 * entries in. addEntry extends the last run and setEntry overwrites an entry by its index within
 * that run, so both need at least one run. reset empties the buffer and can replace grown arrays
 * with fresh ones of the starting size.
 */
package app.geom;

final class RunBuffer {
    public int[] values;
    public int size;
    public int[] weights;
    public int[] runStarts;
    public int[] runLengths;
    public int runCount;

    public RunBuffer() {
        values = new int[1024];
        weights = new int[1024];
        runStarts = new int[128];
        runLengths = new int[128];
        size = 0;
        runCount = 0;
    }

    public final void reset() {
        if (values.length - 1024 > 64) {
            values = new int[1024];
            weights = new int[1024];
        }
        if (values.length - 128 > 16) {
            runStarts = new int[128];
            runLengths = new int[128];
        }
        size = 0;
        runCount = 0;
    }

    public final void appendRun(int[] newValues, int[] newWeights, int length) {
        appendRunWithLength(newValues, newWeights, length, length);
    }

    /**
     * count is how many slots are reserved and length how many are copied and recorded as the
     * run's length, so count should be at least length; reserved slots past length can be written
     * with setEntry.
     */
    public final void appendRunWithLength(int[] newValues, int[] newWeights, int length, int count) {
        int run = runCount;
        if (runCount + 1 > runStarts.length) {
            int grow = GlyphRenderer.max(1, 16);
            int[] newStarts2 = new int[runCount + grow];
            System.arraycopy(runStarts, 0, newStarts2, 0, runCount);
            runStarts = newStarts2;
            int[] newLengths2 = new int[runCount + grow];
            System.arraycopy(runLengths, 0, newLengths2, 0, runCount);
            runLengths = newLengths2;
        }
        runStarts[run] = size;
        runLengths[run] = length;
        this.runCount++;
        ensureCapacity(count);
        size += count;
        System.arraycopy(newValues, 0, values, runStarts[run], runLengths[run]);
        System.arraycopy(newWeights, 0, weights, runStarts[run], runLengths[run]);
    }

    public final void addEntry(int value, int weight) {
        ensureCapacity(1);
        values[size] = value;
        weights[size] = weight;
        size++;
        // The last run grows by one; with no run yet, runCount - 1 is -1 and the index throws.
        runLengths[runCount - 1]++;
    }

    public final void setEntry(int index, int value, int weight) {
        int run = runCount - 1;
        int pos = index + runStarts[run];
        values[pos] = value;
        weights[pos] = weight;
    }

    /**
     * Grows both parallel arrays together, copying the first size entries, so values and weights
     * keep equal lengths.
     */
    private void ensureCapacity(int needed) {
        if (size + needed > values.length) {
            int grow = GlyphRenderer.max(needed, 64);
            int[] newValues2 = new int[size + grow];
            System.arraycopy(values, 0, newValues2, 0, size);
            values = newValues2;
            int[] newWeights2 = new int[size + grow];
            System.arraycopy(weights, 0, newWeights2, 0, size);
            weights = newWeights2;
        }
    }
}
