package sqlite;

/** Stand-in for androidx.sqlite's SQLiteConnection. */
public interface Database {
    SqlStatement prepare(String sql);
}
