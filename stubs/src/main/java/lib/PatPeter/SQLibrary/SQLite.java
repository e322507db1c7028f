/*
 * Stand-in for SQLibrary's SQLite: a Database on the file directory/filename+extension, through
 * the sqlite-jdbc driver.
 */
package lib.PatPeter.SQLibrary;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * Connects by JDBC to the file after creating its folders; failure logs and returns false.
 */
public class SQLite extends Database {

	private final File fileDatabase;

	public SQLite(Logger log, String strPrefix, String strDirectory, String strFilename, String strExtension) {
		super(log, strPrefix);
		fileDatabase = new File(strDirectory, strFilename + strExtension);
	}

	@Override
	public boolean open() {
		try {
			fileDatabase.getParentFile().mkdirs();
			connection = DriverManager.getConnection("jdbc:sqlite:" + fileDatabase.getAbsolutePath());
			return true;
		} catch (SQLException e) {
			log.severe("[" + strPrefix + "] could not open " + fileDatabase + ": " + e.getMessage());
			return false;
		}
	}

}
