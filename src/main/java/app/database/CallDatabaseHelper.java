/*
 * Opens the app's SQLite database itc.db in the files folder, creates its call record, address and
 * config tables on first creation, and seeds default audio processing settings.
 * getReadableDatabase also points SQLite's temporary storage at a private folder once per process.
 */
package app.database;

import app.conference.MeetingController;
import app.model.DeviceState;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

import com.branevia.api.model.ITCAudio3A;

import java.io.File;

public class CallDatabaseHelper extends SQLiteOpenHelper
{
	// 数据库版本号
	private static final int databaseVersion = 1;
	private static boolean pragmaApplied;
	private static final String databaseName = "itc.db";
	private final Context context;

	public CallDatabaseHelper(Context context)
	{
		// 数据库文件放在应用的 files 目录路径下
		super(context, context.getFilesDir().getAbsolutePath() + "/" + databaseName, null, databaseVersion);
		this.context = context;
	}

	/**
	* 首次打开时设置 SQLite 的临时存储目录
	*/
	@Override
	public SQLiteDatabase getReadableDatabase()
	{
		if (!pragmaApplied) {
			String databaseDir = context.getFilesDir().getAbsolutePath() + "/databases/main";
			File dir = new File(databaseDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			SQLiteDatabase db = super.getReadableDatabase();
			db.execSQL("PRAGMA temp_store_directory = '" + databaseDir + "'");
			pragmaApplied = true;
		}
		return super.getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS call_record (" +
			"id VARCHAR PRIMARY KEY," +
			"dir INTEGER," +
			"type INTEGER," +
			"name VARCHAR," +
			"address VARCHAR," +
			"e164 VARCHAR," +
			"time VARCHAR," +
			"duration INTEGER," +
			"result INTEGER)"
		);

		db.execSQL(
			"CREATE TABLE IF NOT EXISTS address (" +
			"key INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"type INTEGER, " +
			"name VARCHAR," +
			"ip VARCHAR," +
			"e164 VARCHAR," +
			"account VARCHAR," +
			"initials VARCHAR)"
		);

		db.execSQL("CREATE TABLE IF NOT EXISTS config (key VARCHAR PRIMARY KEY, value VARCHAR)");

		DeviceState ds = new DeviceState();
		ITCAudio3A audio3A = new ITCAudio3A();
		// Software echo cancelling and noise suppression are turned on only where the platform
		// effect is unavailable; gain control is always on.
		audio3A.setAec(!AcousticEchoCanceler.isAvailable());
		audio3A.setNs(!NoiseSuppressor.isAvailable());
		audio3A.setAgc(true);
		ds.setAudio3A(audio3A);
		// The defaults are handed to MeetingController inside a DeviceState.
		MeetingController.getInstance().setVideoLayout(ds);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
