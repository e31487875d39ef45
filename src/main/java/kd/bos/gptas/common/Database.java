/*
 * Runs parameterised SQL against the database at gptas.db.url, opening a fresh connection for each
 * call and closing it afterwards. The first connection to a given URL in this JVM first runs every
 * statement of /gptas/schema.sql, and PREPARED remembers that URL so later calls skip the script.
 * update returns the count of affected rows and query returns rows as ordered maps; both turn
 * SQLException into IllegalStateException.
 */
package kd.bos.gptas.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
 * The database at the setting gptas.db.url (default jdbc:h2:./gptas), its schema applied on first use.
 */
public final class Database {

    /**
     * Holds the URLs whose schema has already run; it is read and written only inside the
     * synchronized connect.
     */
    private static final Set<String> PREPARED = new HashSet<>();

    private Database() {
    }

    public static int update(String sql, Object... params) {
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each row as its column names, lower-cased, to their values.
     */
    public static List<Map<String, Object>> query(String sql, Object... params) {
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, params);
             ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData columns = resultSet.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (resultSet.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= columns.getColumnCount(); i++) {
                    // Labels are lower-cased so callers can read columns such as vector and formid
                    // by fixed names, whatever case the driver reports.
                    row.put(columns.getColumnLabel(i).toLowerCase(), resultSet.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        // JDBC parameters start at 1, so params[0] binds the first question mark.
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    private static synchronized Connection connect() throws SQLException {
        String url = System.getProperty("gptas.db.url", "jdbc:h2:./gptas");
        Connection connection = DriverManager.getConnection(url);
        if (!PREPARED.contains(url)) {
            // The script is split at each semicolon, and blank pieces, such as the text after the
            // last semicolon, are skipped.
            try (Scanner scanner = new Scanner(Database.class.getResourceAsStream("/gptas/schema.sql"), "UTF-8").useDelimiter(";");
                 Statement statement = connection.createStatement()) {
                while (scanner.hasNext()) {
                    String sql = scanner.next();
                    if (!sql.trim().isEmpty()) {
                        statement.execute(sql);
                    }
                }
            }
            // The URL is recorded only after every statement has run, so a failure midway leaves
            // it unrecorded and the next connection runs the script again.
            PREPARED.add(url);
        }
        return connection;
    }
}
