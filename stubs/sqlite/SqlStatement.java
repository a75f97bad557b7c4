package sqlite;

/** Stand-in for androidx.sqlite's SQLiteStatement. */
public interface SqlStatement extends AutoCloseable {
    boolean step();

    long getLong(int index);
}
