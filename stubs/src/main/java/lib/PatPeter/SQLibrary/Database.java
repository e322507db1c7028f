/*
 * Stand-in for SQLibrary's Database: one JDBC connection that opens, closes and runs statements.
 */
package lib.PatPeter.SQLibrary;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

public abstract class Database {

	protected final Logger log;
	protected final String strPrefix;
	protected Connection connection;

	protected Database(Logger log, String strPrefix) {
		this.log = log;
		this.strPrefix = strPrefix;
	}

	public abstract boolean open();

	public boolean isOpen() {
		try {
			return connection != null && !connection.isClosed();
		} catch (SQLException e) {
			return false;
		}
	}

	public void close() {
		try {
			if (connection != null) connection.close();
		} catch (SQLException e) {
			log.warning("[" + strPrefix + "] " + e.getMessage());
		}
	}

	// Runs any statement: a query returns its rows, any other statement one row with the number
	// of rows it changed
	public ResultSet query(String strQuery) throws SQLException {
		Statement statement = connection.createStatement();
		if (statement.execute(strQuery)) return statement.getResultSet();
		return statement.executeQuery("SELECT changes()");
	}

}
