/*
 * Keeps the device's address book and call history in SQLite tables and its system settings in a
 * config.ini properties file, with a config table in the same database used only to carry settings
 * over into that file. The constructor opens one database handle and fixes the file path, and
 * every other method shares both. loadSystemConfig should run before settings are read: on the
 * first run it copies any rows in the config table into the file, then fills every missing or
 * invalid setting with a default and writes the defaults back. saveConfig and saveConfigValue
 * merge changes into that file, and the file-touching methods are synchronized on this instance.
 */
package app.database;

import app.conference.MeetingController;
import app.model.CaptionConfig;
import app.model.AvIoConfig;
import app.model.DeviceConfig;
import app.model.DialTarget;
import app.model.ImageSettings;
import app.model.MeetingTypes;
import app.model.Participant;
import app.model.RemoteConfig;
import app.model.SignInfo;
import app.model.TimerConfig;
import app.model.WebServerConfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.constants.AppConstants;
import app.constants.SystemUtils;

import com.branevia.api.jni.Absphone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * 数据仓库 数据库仓库，对应的数据库为CallRecord(呼叫记录)、Address(地址簿)，
 * 系统基本参数通过保存到文件（而不是保存到数据库）
 */

public class DataStore {

	/**
	 * Absolute path of the settings properties file under the app's storage root; saveProperties,
	 * saveConfigValue, readProperty and loadSystemConfig all create it when absent before loading
	 * it.
	 */
	private final String configPath;
	/**
	 * Single handle used for every table in this class; after close() only readConfigValue and
	 * insertConfigIfAbsent check isOpen, the other methods use it as is.
	 */
	private final SQLiteDatabase database;

	public DataStore(Context context) {
		CallDatabaseHelper callDbHelper = new CallDatabaseHelper(context);
		// Both calls go to the same helper; only the writable handle is kept.
		callDbHelper.getReadableDatabase();
		database = callDbHelper.getWritableDatabase();
		configPath = AppConstants.StoragePath.ROOT_DIR + "/config.ini";
	}

	/**
	 * 添加系统基本参数：如果不存在的话。
	 */
	private void insertConfigIfAbsent(String key, String value) {
		// Inserts a config row only when no row with this key exists, so an existing value is
		// never overwritten; loadSystemConfig uses it to write the "dbConfig" marker once.
		try {
			if (!database.isOpen())
				return;
			Cursor cursor = database.rawQuery("select * from config where key=?", new String[]{key});
			if (cursor.getCount() > 0)
				return;

			database.beginTransaction();
			database.execSQL("insert into config VALUES(?, ?)", new Object[]{key, value});
			database.setTransactionSuccessful();
		} catch (Exception e) {
			// Errors are only printed, so the caller cannot tell whether the row was written.
			e.printStackTrace();
		} finally {
			// The finally block runs on every path, including the early returns that happen before
			// beginTransaction; any exception from endTransaction here is discarded.
			try {
				database.endTransaction();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * 动态保存系统基本参数
	 */
	private synchronized void saveProperties(Map<String, String> params) {
		// Null or empty input returns before the file is touched, so loadSystemConfig can pass an
		// empty map when nothing needed a default.
		if (params == null || params.isEmpty())
			return;

		File file = new File(configPath);
		if (!file.exists()) {
			try {
				// Creating an empty file first lets the load below succeed on the first run
				// instead of failing with file-not-found.
				file.createNewFile();
			} catch (Exception ignored) {
			}
		}

		Properties prop = new Properties();
		try {
			// Loads the whole existing file and overlays only the given keys, so keys absent from
			// params keep their stored values; e.g. saving {"port":"9000"} rewrites port and
			// leaves domain as it was.
			prop.load(new FileInputStream(configPath));
			for (Map.Entry<String, String> entry : params.entrySet()) {
				prop.setProperty(entry.getKey(), entry.getValue());
			}
			// The output stream truncates and rewrites the entire file with every property loaded
			// above plus the new ones.
			FileOutputStream fops = new FileOutputStream(configPath);
			prop.store(fops, null);
			// Forces the written bytes to the storage device before closing, so the settings
			// survive a power loss right after a save.
			fops.getFD().sync();
			fops.close();
		} catch (Exception ex) {
			// Any failure while loading or writing is only logged; the file may then keep its old
			// contents.
			SystemUtils.logError("setValue==>" + ex.getMessage(), ex);
		}
	}

	/**
	 * 根据Key获取系统基本参数Value
	 */
	private String readConfigValue(String key) {
		// Reads a value from the SQLite config table, not from config.ini; it is used only for the
		// one-time migration check in loadSystemConfig.
		try {
			if (!database.isOpen())
				return null;

			Cursor cursor = database.rawQuery("select * from config where key=?", new String[]{key});
			if (cursor.getCount() == 0)
				return null;
			cursor.moveToFirst();

			// Returns the value column of the first matching row; null means the database is
			// closed, the key is absent, or the query failed.
			return cursor.getString(cursor.getColumnIndex("value"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据地址簿Key(key字段)查询地址簿列表对象
	 */
	public Participant findAddress(int key) {
		// The integer key is bound as a string argument; SQLite compares it against the key
		// column.
		Cursor cursor = database.rawQuery("select * from address where key=?", new String[]{Integer.toString(key)});
		Participant item = null;

		// Every matching row replaces item, so the last row wins; with no match the method returns
		// null.
		while (cursor.moveToNext()) {
			item = new Participant();
			item.setKey(cursor.getInt(cursor.getColumnIndex("key")));
			item.setType(cursor.getInt(cursor.getColumnIndex("type")));
			item.setName(cursor.getString(cursor.getColumnIndex("name")));
			item.setIp(cursor.getString(cursor.getColumnIndex("ip")));
			item.setE164(cursor.getString(cursor.getColumnIndex("e164")));
			item.setAccount(cursor.getString(cursor.getColumnIndex("account")));
		}

		return item;
	}

	/**
	 * 根据记录ID 查询呼叫记录对象
	 */
	public DialTarget findCallRecord(String id) {

		// Returns null when no row has this id, otherwise a DialTarget built from the last
		// matching row.
		Cursor cursor = database.rawQuery("select * from call_record where id=?", new String[]{id});
		DialTarget item = null;
		while (cursor.moveToNext()) {
			item = new DialTarget();
			item.setId(cursor.getString(cursor.getColumnIndex("id")));
			// The "dir" column is read into mode, "time" into the extra suffix and "result" into
			// the policy, the reverse of the column order insertCallRecord writes.
			item.setMode(cursor.getInt(cursor.getColumnIndex("dir")));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String address = cursor.getString(cursor.getColumnIndex("address"));
			// Name and address are stored in separate columns and combined back into one target by
			// buildAddress.
			item.buildAddress(name, address);
			item.setNumber(cursor.getString(cursor.getColumnIndex("e164")));
			item.setExtraSuffix(cursor.getString(cursor.getColumnIndex("time")));
			item.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
			item.setPolicy(cursor.getInt(cursor.getColumnIndex("result")));
		}

		return item;
	}

	/**
	 * 添加地址簿到数据库地址簿
	 * @param addr  新的地址簿对象
	 * @return  添加结果.如果有其他的相同名称的地址簿，则添加失败
	 */
	public MeetingTypes.OperationResult addAddress(Participant addr) {
		// Rejects the add when any row already has exactly this name (exact, not fuzzy, match);
		// otherwise inserts a new row.
		String name = addr.getName();

		if (searchAddresses(name, false).size() > 0)
			return MeetingTypes.OperationResult.FAILED;

		try {
			database.beginTransaction();
			// Null is passed for the first (key) column, the protocol is stored as its enum
			// ordinal, and the last column is always written as an empty string.
			database.execSQL("insert into address values(null, ?, ?, ?, ?, ?,?)",
					new Object[]{addr.getType().ordinal(), name, addr.getIp(), addr.getE164(), addr.getAccount(), ""});
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				database.endTransaction();
			} catch (Exception ignored) {
			}
		}

		// SUCCESS is returned whenever the name check passes; an exception during the insert is
		// only printed.
		return MeetingTypes.OperationResult.SUCCESS;
	}

	/**
	 * 根据呼叫协议类别获取地址列表
	 */
	public List<Participant> listAddressesByType(MeetingTypes.CallProtocol type) {
		// The protocol is matched by its enum ordinal, so reordering CallProtocol constants
		// changes which stored rows match; results are sorted by name.
		Cursor cursor = database.query("address", null, "type = ?", new String[] { Integer.toString(type.ordinal()) }, null, null, "name");
		ArrayList<Participant> lst = new ArrayList<>();
		while (cursor.moveToNext()) {
			Participant item = new Participant();
			item.setKey(cursor.getInt(cursor.getColumnIndex("key")));
			item.setType(cursor.getInt(cursor.getColumnIndex("type")));
			item.setName(cursor.getString(cursor.getColumnIndex("name")));
			item.setIp(cursor.getString(cursor.getColumnIndex("ip")));
			item.setE164(cursor.getString(cursor.getColumnIndex("e164")));
			item.setAccount(cursor.getString(cursor.getColumnIndex("account")));
			lst.add(item);
		}
		return lst;
	}

	/**
	 * 查询所有地址簿
	 * @param name  地址簿名称.空则查询所有地址簿
	 * @param fuzzy 是否模糊查询，true=模糊查询，false=精确查询
	 */
	public List<Participant> searchAddresses(String name, boolean fuzzy) {
		// Three cases: fuzzy with empty name lists every row, fuzzy with a name matches it
		// anywhere in the name, and non-fuzzy matches the name exactly.
		Cursor cursor;
		List<Participant> lst = new ArrayList<>();
		if (fuzzy) {
			if (SystemUtils.isEmpty(name))
				cursor = database.query("address", null, null, null, null, null, "type,name");
			else
				cursor = database.query("address", null, "name like ?", new String[]{"%" + name + "%"}, null, null, "type,name");
		} else {
			// Exact lookup used by addAddress and updateAddress for the duplicate-name check;
			// empty names are not special-cased here.
			cursor = database.query("address", null, "name = ?", new String[]{name}, null, null, "name");
		}

		while (cursor.moveToNext()) {
			Participant item = new Participant();
			item.setKey(cursor.getInt(cursor.getColumnIndex("key")));
			item.setType(cursor.getInt(cursor.getColumnIndex("type")));
			item.setName(cursor.getString(cursor.getColumnIndex("name")));
			item.setIp(cursor.getString(cursor.getColumnIndex("ip")));
			item.setE164(cursor.getString(cursor.getColumnIndex("e164")));
			item.setAccount(cursor.getString(cursor.getColumnIndex("account")));
			lst.add(item);
		}

		return lst;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// After this, the query methods that do not check isOpen will fail on the closed handle.
		database.close();
	}

	/**
	 * 添加呼叫记录
	 * @param record 呼叫记录对象
	 */
	public void insertCallRecord(DialTarget record) {
		// Trims the history before inserting so the table holds at most 20 records afterwards.
		try {
			database.beginTransaction();
			// Orders records newest first by the time column, skips the first 19, and deletes the
			// rest; the limit of count(*) only ensures all remaining rows are covered. Example:
			// with 25 rows the 6 oldest are deleted, leaving 19, and the insert below makes 20.
			database.execSQL("delete from call_record where id in (select id from call_record order by time desc limit " +
							"(select count(*) from call_record) offset 19)");
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				database.endTransaction();
			} catch (Exception ignored) {
			}
		}
		// A separate transaction, so the trim above stays committed even if this insert fails.
		try {
			database.beginTransaction();
			// Each record gets a fresh random UUID as its id, which is what findCallRecord and
			// deleteCallRecord look up.
			String key = UUID.randomUUID().toString();
			// Nine columns are written in positional order: id, mode ordinal, protocol ordinal,
			// display address, address, number, extra suffix (the time column), duration and
			// policy ordinal.
			database.execSQL("insert into call_record values(?,?,?,?,?,?,?,?,?)", new Object[]{key, record.getMode().ordinal(), record.getProtocol().ordinal(),
					record.getDisplayAddress(), record.getAddress(), record.getNumber(), record.getExtraSuffix(), record.getDuration(), record.getPolicy().ordinal()});

			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				database.endTransaction();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * 保存系统基本参数到文件
	 * @param config 系统基本参数文件
	 */
	public void saveConfig(DeviceConfig config) {
		// Only fields the caller set are written: null objects are skipped, and domain, account
		// and password are also skipped when empty. Because saveProperties merges, skipped keys
		// keep their stored values.
		Map<String, String> dict = new HashMap<>();
		String domain = config.getDomain();
		if (!SystemUtils.isEmpty(domain)) {
			dict.put("domain", domain);
		}

		Integer port = config.getPort();
		if (port != null) {
			dict.put("port", Integer.toString(port));
		}

		Integer vcsPort = config.getVcsPort();
		if (vcsPort != null) {
			dict.put("vcsPort", Integer.toString(vcsPort));
		}

		Boolean autoLogin = config.getAutoLogin();
		if (autoLogin != null) {
			dict.put("autoLogin", Boolean.toString(autoLogin));
		}

		String account = config.getAccount();
		if (!SystemUtils.isEmpty(account)) {
			dict.put("account", account);
		}

		String password = config.getPassword();
		if (!SystemUtils.isEmpty(password)) {
			dict.put("password", password);
		}

		MeetingTypes.InputSource videoMainDevice = config.getVideoMainDevice();
		if (videoMainDevice != null) {
			// Enum settings are stored as ordinals, so loadSystemConfig and these values depend on
			// the current order of the enum constants.
			dict.put("videoMainDevice", Integer.toString(videoMainDevice.ordinal()));
		}

		MeetingTypes.Resolution bandwidth = config.getBandwidth();
		if (bandwidth != null) {
			dict.put("bandwidth", Integer.toString(bandwidth.ordinal()));

			// MT03/MT03B/MT06 需根据带宽设置主视频编码码率
			if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03
					|| AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B
					|| AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06) {
				String r = "1536";
				if (bandwidth == MeetingTypes.Resolution.CIF) {
					r = "384";
				} else if (bandwidth == MeetingTypes.Resolution.WVGA) {
					r = "512";
				} else if (bandwidth == MeetingTypes.Resolution.P7201024) {
					r = "1024";
				} else if (bandwidth == MeetingTypes.Resolution.P7201536) {
					r = "1536";
				} else if (bandwidth == MeetingTypes.Resolution.P10802048) {
					r = "2048";
				} else if (bandwidth == MeetingTypes.Resolution.P10802560) {
					r = "2560";
				} else if (bandwidth == MeetingTypes.Resolution.P10803072) {
					r = "3072";
				} else if (bandwidth == MeetingTypes.Resolution.P10803584) {
					r = "3584";
				} else if (bandwidth == MeetingTypes.Resolution.P10804096) {
					r = "4096";
				} else if (bandwidth == MeetingTypes.Resolution.P10805120) {
					r = "5120";
				} else if (bandwidth == MeetingTypes.Resolution.P10806144) {
					r = "6144";
				}

				// The bitrate goes straight to the Absphone engine and is not put into dict, so it
				// is not written to the file.
				Absphone.getInstance().configSetString("MainVideoEncoderBitrate", r);
			}
		}

		MeetingTypes.ConnectType auxStyle = config.getAuxStyle();
		if (auxStyle != null) {
			dict.put("auxStyle", Integer.toString(auxStyle.ordinal()));
		}

		// 字幕
		CaptionConfig osdName = config.getMemberName();
		if (osdName != null) {
			// Caption settings are stored as their toString form, which loadSystemConfig parses
			// back with fromJson.
			dict.put("osdName", osdName.toString());
		}
		CaptionConfig osdBanner = config.getBanner();
		if (osdBanner != null) {
			dict.put("osdBanner", osdBanner.toString());
		}
		CaptionConfig osdScroll = config.getScroll();
		if (osdScroll != null) {
			dict.put("osdScroll", osdScroll.toString());
		}

		MeetingTypes.CameraFacing cameraDir = config.getCameraDir();
		if (cameraDir != null) {
			dict.put("cameraDir", Integer.toString(cameraDir.ordinal()));
		}

		Boolean silence = config.getSilence();
		if (silence != null) {
			dict.put("silence", Boolean.toString(silence));
		}

		RemoteConfig oneKey = config.getOneKey();
		if (oneKey != null) {
			dict.put("oneKey", oneKey.toString());
		}

		WebServerConfig web = config.getWeb();
		if (web != null) {
			// Stored under the key "web1", the same key loadSystemConfig reads.
			dict.put("web1", web.toString());
		}

		TimerConfig screenSave = config.getScreenSave();
		if (screenSave != null) {
			dict.put("screenSave", screenSave.toString());
		}

		ImageSettings cameraParams = config.getCameraParams();
		if (cameraParams != null) {
			dict.put("cameraParams", cameraParams.toString());
			// Besides being saved, camera image settings are applied immediately through
			// MeetingController, before the file is written.
			MeetingController.getInstance().applyImageSettings(cameraParams);
		}

		Integer systemVolume = config.getSystemVolume();
		if (systemVolume != null) {
			dict.put("systemVolume", systemVolume.toString());
		}

		Boolean audio3A = config.getAudio3A();
		if (audio3A != null) {
			dict.put("audio3A", Boolean.toString(audio3A));
		}

		MeetingTypes.AudioSource auxScreenOutput = config.getAuxScreenOutput();
		if (auxScreenOutput != null) {
			dict.put("auxScreenOutput", Integer.toString(auxScreenOutput.ordinal()));
		}

		Boolean inversion = config.getInversion();
		if (inversion != null) {
			dict.put("inversion", inversion.toString());
		}

		Boolean mirror = config.getMirror();
		if (mirror != null) {
			dict.put("mirror", mirror.toString());
		}

		Boolean showTips = config.getShowTips();
		if (showTips != null) {
			dict.put("showTips", showTips.toString());
		}

		SignInfo userInput = config.getUserInput();
		if (userInput != null) {
			dict.put("userInputData", userInput.toString());
		}

		String machineCode = config.getMachineCode();
		if (machineCode != null) {
			// The machine code is stored even when empty; only null skips it, unlike domain,
			// account and password.
			dict.put("machineCode", machineCode);
		}

		Boolean M35Mode = config.getPadMode();
		if (M35Mode != null) {
			dict.put("padMode", Boolean.toString(M35Mode));
		}

		Boolean auxAutoFullScreen = config.getAuxAutoFullScreen();
		if (auxAutoFullScreen != null) {
			dict.put("auxAutoFullScreen", Boolean.toString(auxAutoFullScreen));
		}

		Boolean auxAutoSendFullScreen = config.getAuxAutoSendFullScreen();
		if (auxAutoSendFullScreen != null) {
			dict.put("auxAutoSendFullScreen", Boolean.toString(auxAutoSendFullScreen));
		}

		Integer expressionVersion = config.getExpressionVersion();
		if (expressionVersion != null) {
			dict.put("expressionVersion", expressionVersion.toString());
		}

		Integer softwareKeyboardHeight = config.getSoftwareKeyboardHeight();
		if (softwareKeyboardHeight != null) {
			dict.put("softwareKeyboardHeight", softwareKeyboardHeight.toString());
		}

		MeetingTypes.Language language = config.getLanguage();
		if (language != null) {
			dict.put("language", Integer.toString(language.ordinal()));
		}

		AvIoConfig audioDevice = config.getAudioDevice();
		if (audioDevice != null) {
			dict.put("audioDevice", audioDevice.toString());
		}

		MeetingTypes.SplitMode vcsLayoutMode = config.getVcsLayoutMode();
		if (vcsLayoutMode != null) {
			dict.put("vcsLayoutMode", Integer.toString(vcsLayoutMode.ordinal()));
		}

		Boolean auxAudio = config.getAuxAudio();
		if (auxAudio != null) {
			dict.put("auxAudio", Boolean.toString(auxAudio));
		}

		// Writes all collected keys in one load-merge-store pass.
		saveProperties(dict);
	}

	/**
	 *
	 * 修改系统地址簿
	 *
	 * @param addr
	 *            地址簿对象
	 * @return 修改是否成功
	 */
	public MeetingTypes.OperationResult updateAddress(Participant addr) {
		// Succeeds when no other row has this exact name; null fields of addr are left unchanged
		// in the row, so callers can update a subset of columns.
		String name = addr.getName();

		// 同名地址簿不能更新
		if (!SystemUtils.isEmpty(name)) {
			List<Participant> lst = searchAddresses(name, false);
			// Only the first exact match is compared: a match with the same key means the record
			// is keeping its own name, a different key means the name belongs to another entry.
			if (lst.size() > 0 && !lst.get(0).getKey().equals(addr.getKey()))
				return MeetingTypes.OperationResult.FAILED;
		}

		try {
			database.beginTransaction();
			ContentValues values = new ContentValues();
			MeetingTypes.CallProtocol type = addr.getType();
			if (type != null)
				values.put("type", type.ordinal());
			// An empty name is not written, so the stored name stays as it was.
			if (!SystemUtils.isEmpty(name))
				values.put("name", name);
			String ip = addr.getIp();
			if (ip != null)
				values.put("ip", ip);
			String tel = addr.getE164();
			if (tel != null)
				values.put("e164", tel);
			String account = addr.getAccount();
			if (account != null)
				values.put("account", account);
			// Rows are chosen by addr's key; if no row has that key nothing changes and SUCCESS is
			// still returned.
			database.update("address", values, "key=?", new String[]{Integer.toString(addr.getKey())});
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				database.endTransaction();
			} catch (Exception ignored) {
			}
		}

		return MeetingTypes.OperationResult.SUCCESS;
	}

	public void clearAll() {
		// The three deletes run without a transaction. Emptying the config table also removes the
		// "dbConfig" marker, so the next loadSystemConfig repeats its migration check; config.ini
		// itself is not touched.
		database.execSQL("delete from call_record");
		database.execSQL("delete from address");
		database.execSQL("delete from config");
	}

	public void deleteAddress(int key) {
		// Removes the row with this key; an unknown key deletes nothing.
		database.delete("address", "key=?", new String[]{ Integer.toString(key) });
	}

	public synchronized void saveConfigValue(String key, String value) {
		// Single-key form of saveProperties: loads the file, sets one property and rewrites the
		// whole file with an fsync.
		File file = new File(configPath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception ignored) {
			}
		}
		Properties prop = new Properties();
		try {
			prop.load(new FileInputStream(configPath));
			// A null key or value makes Properties throw, which is caught and logged below,
			// leaving the file unchanged.
			prop.setProperty(key, value);
			FileOutputStream fops = new FileOutputStream(configPath);
			prop.store(fops, null);
			fops.getFD().sync();
			fops.close();
		} catch (Exception ex) {
			SystemUtils.logError("11111setValue==>" + ex.getMessage(), ex);
		}
	}

	public DeviceConfig loadSystemConfig() {
		// A missing "dbConfig" row means this database has not yet been checked for settings to
		// move into config.ini.
		String dbConfig = readConfigValue("dbConfig");
		if (dbConfig == null) {
			// 如果不存在，则写入过度版本的标识
			insertConfigIfAbsent("dbConfig", "1");
			// 再次查询一下，说明是新安装还是过度
			dbConfig = readConfigValue("domain");
			if (dbConfig != null) {
				// 将数据库的config表转存到config.ini
				Cursor cursor = database.rawQuery("select * from config", null);
				Map<String, String> dictionary = new HashMap<>();
				while (cursor.moveToNext()) {
					String key = cursor.getString(cursor.getColumnIndex("key"));
					dbConfig = cursor.getString(cursor.getColumnIndex("value"));
					dictionary.put(key, dbConfig);
				}
				saveProperties(dictionary);
				cursor.close();
			}
		}

		// 如果有一项基本参数不存在则创建默认值的配置文件
		Map<String, String> dictionary = new HashMap<>();
		File file = new File(configPath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception ignored) {
			}
		}
		Properties prop = new Properties();
		try {
			// A failed load leaves prop empty, and every setting below then falls back to its
			// default.
			prop.load(new FileInputStream(configPath));
		} catch (Exception ignored) {}

		DeviceConfig config = new DeviceConfig();
		String value = prop.getProperty("domain");
		// Each setting follows the same pattern: read the property, replace it with a default when
		// missing or invalid, record the default in dictionary, and set it on config. Example:
		// port="abc" is not numeric, so 8090 is used and written back.
		if (SystemUtils.isEmpty(value)) {
			value = "www.conference-server.example";
			dictionary.put("domain", value);
		}
		config.setDomain(value);

		value = prop.getProperty("port");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isNumeric(value)) {
			value = Integer.toString(8090);
			dictionary.put("port", value);
		}
		config.setPort(Integer.parseInt(value));

        //默认vcs端口
        value = prop.getProperty("vcsPort");
        if (SystemUtils.isEmpty(value) || !SystemUtils.isNumeric(value)) {
            value = Integer.toString(1790);
            dictionary.put("vcsPort", value);
        }
        config.setVcsPort(Integer.parseInt(value));

		value = prop.getProperty("autoLogin");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isBooleanString(value)) {
			value = "false";
			dictionary.put("autoLogin", value);
		}
		config.setAutoLogin(Boolean.parseBoolean(value));

		value = prop.getProperty("account");
		// Account and password are defaulted only when the key is absent; an existing empty value
		// is kept as is.
		if (value == null) {
			value = "";
			dictionary.put("account", value);
		}
		config.setAccount(value);

		value = prop.getProperty("password");
		if (value == null) {
			value = "";
			dictionary.put("password", value);
		}
		config.setPassword(value);

		value = prop.getProperty("videoMainDevice");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isNumeric(value)) {
			// VideoMainDevice.CAMERA
			value = Integer.toString(0);
			dictionary.put("videoMainDevice", value);
		}
		config.setVideoMainDevice(Integer.parseInt(value));

		value = prop.getProperty("bandwidth");
		// The default bandwidth ordinal depends on the device model: 3 for MT03 and MT03B, 1 for
		// every other model.
		if (SystemUtils.isEmpty(value) || !SystemUtils.isNumeric(value)) {
			if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03
					|| AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B) {
				// Bandwidth.P7201536
				value = Integer.toString(3);
			} else {
				// Bandwidth.WVGA
				value = Integer.toString(1);
			}
			dictionary.put("bandwidth", value);
		}
		config.setBandwidth(Integer.parseInt(value));

		value = prop.getProperty("auxStyle");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isNumeric(value)) {
			// AuxStyle.WIRELESS
			value = Integer.toString(0);
			dictionary.put("auxStyle", value);
		}
		config.setAuxStyle(Integer.parseInt(value));

		// One CaptionConfig object is reused for the three caption defaults; each branch sets
		// size, font colour and background colour before toString, so no value carries over from
		// the previous default.
		CaptionConfig sub = new CaptionConfig();
		value = prop.getProperty("osdName");
		if (SystemUtils.isEmpty(value)) {
			sub.setFontSize(0);    // SMALL
			sub.setFontColor(4);   // WHITE
			sub.setBgColor(0);     // TRANSPARENT
			value = sub.toString();
			dictionary.put("osdName", value);
		}
		config.setMemberName(CaptionConfig.fromJson(value));

		value = prop.getProperty("osdBanner");
		if (SystemUtils.isEmpty(value)) {
			// MT03默认字体大，其它小
			if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03
					|| AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B) {
				sub.setFontSize(2);    // LARGE
			} else {
				sub.setFontSize(0);    // SMALL
			}
			sub.setFontColor(1);   // YELLOW
			sub.setBgColor(1);     // RED
			value = sub.toString();
			dictionary.put("osdBanner", value);
		}
		config.setBanner(CaptionConfig.fromJson(value));

		value = prop.getProperty("osdScroll");
		if (SystemUtils.isEmpty(value)) {
			// MT03默认字体中，其它小
			if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03
					|| AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B) {
				sub.setFontSize(1);    // MIDDLE
			} else {
				sub.setFontSize(0);    // SMALL
			}
			sub.setFontColor(0);   // RED
			sub.setBgColor(0);     // TRANSPARENT
			value = sub.toString();
			dictionary.put("osdScroll", value);
		}
		config.setScroll(CaptionConfig.fromJson(value));

		// Defaults for these JSON-stored settings are the toString form of a newly constructed
		// object, parsed back the same way as a stored value.
		RemoteConfig oneKey = new RemoteConfig();
		value = prop.getProperty("oneKey");
		if (SystemUtils.isEmpty(value)) {
			value = oneKey.toString();
			dictionary.put("oneKey", value);
		}
		config.setOneKey(RemoteConfig.fromJson(value));


		WebServerConfig web = new WebServerConfig();
		value = prop.getProperty("web1");
		if (SystemUtils.isEmpty(value)) {
			value = web.toString();
			dictionary.put("web1", value);
		}
		config.setWeb(WebServerConfig.fromJson(value));

		TimerConfig timer = new TimerConfig();
		value = prop.getProperty("screenSave");
		if (SystemUtils.isEmpty(value)) {
			value = timer.toString();
			dictionary.put("screenSave", value);
		}
		config.setScreenSave(TimerConfig.fromJson(value));

		ImageSettings params = new ImageSettings();
		value = prop.getProperty("cameraParams");
		if (SystemUtils.isEmpty(value)) {
			value = params.toString();
			dictionary.put("cameraParams", value);
		}
		config.setCameraParams(ImageSettings.fromJson(value));

		value = prop.getProperty("systemVolume");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isNumeric(value)) {
			value = "-1";
			dictionary.put("systemVolume", value);
		}
		config.setSystemVolume(Integer.parseInt(value));

		value = prop.getProperty("cameraDir");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isNumeric(value)) {
			// The default camera is the front one on PHONE devices and the back one on every other
			// model.
			MeetingTypes.CameraFacing dir = AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.PHONE ?
					MeetingTypes.CameraFacing.FRONT : MeetingTypes.CameraFacing.BACK;
			value = Integer.toString(dir.ordinal());
			dictionary.put("cameraDir", value);
		}
		config.setCameraDir(Integer.parseInt(value));

		value = prop.getProperty("silence");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isBooleanString(value)) {
			value = "false";
			dictionary.put("silence", value);
		}
		config.setSilence(Boolean.parseBoolean(value));

		value = prop.getProperty("audio3A");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isBooleanString(value)) {
			value = "false";
			dictionary.put("audio3A", value);
		}
		config.setAudio3A(Boolean.parseBoolean(value));

		value = prop.getProperty("auxScreenOutput");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isNumeric(value)) {
			// AuxOutput.LOCAL
			value = Integer.toString(1);
			dictionary.put("auxScreenOutput", value);
		}
		config.setAuxScreenOutput(Integer.parseInt(value));

		value = prop.getProperty("inversion");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isBooleanString(value)) {
			value = "false";
			dictionary.put("inversion", value);
		}
		config.setInversion(Boolean.parseBoolean(value));

		value = prop.getProperty("mirror");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isBooleanString(value)) {
			value = "false";
			dictionary.put("mirror", value);
		}
		config.setMirror(Boolean.parseBoolean(value));

		value = prop.getProperty("showTips");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isBooleanString(value)) {
			value = "true";
			dictionary.put("showTips", value);
		}
		config.setShowTips(Boolean.parseBoolean(value));

		value = prop.getProperty("userInputData");
		if (SystemUtils.isEmpty(value)) {
			value = new SignInfo().toString();
			dictionary.put("userInputData", value);
		}
		config.setUserInput(SignInfo.fromJson(value));

		value = prop.getProperty("machineCode");
		// A random UUID is generated only when no machine code is stored; it is saved with the
		// defaults, so later loads return the same value.
		if (SystemUtils.isEmpty(value)) {
			value = UUID.randomUUID().toString();
			dictionary.put("machineCode", value);
		}
		config.setMachineCode(value);

		value = prop.getProperty("padMode");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isBooleanString(value)) {
			value = "false";
			dictionary.put("padMode", value);
		}
		config.setPadMode(Boolean.parseBoolean(value));

		value = prop.getProperty("auxAutoFullScreen");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isBooleanString(value)) {
			value = "false";
			dictionary.put("auxAutoFullScreen", value);
		}
		config.setAuxAutoFullScreen(Boolean.parseBoolean(value));

		value = prop.getProperty("auxAutoSendFullScreen");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isBooleanString(value)) {
			value = "false";
			dictionary.put("auxAutoSendFullScreen", value);
		}
		config.setAuxAutoSendFullScreen(Boolean.parseBoolean(value));


		value = prop.getProperty("expressionVersion");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isNumeric(value)) {
			value = "1";
			dictionary.put("expressionVersion", value);
		}
		config.setExpressionVersion(Integer.parseInt(value));

		value = prop.getProperty("softwareKeyboardHeight");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isNumeric(value)) {
			value = "0";
			dictionary.put("softwareKeyboardHeight", value);
		}
		config.setSoftwareKeyboardHeight(Integer.parseInt(value));

		value = prop.getProperty("language");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isNumeric(value)) {
			value = "0";
			dictionary.put("language", value);
		}
		config.setLanguage(Integer.parseInt(value));

		value = prop.getProperty("audioDevice");
		if (SystemUtils.isEmpty(value)) {
			value = new AvIoConfig().toString();
			dictionary.put("audioDevice", value);
		}
		config.setAudioDevice(AvIoConfig.fromJson(value));


		value = prop.getProperty("vcsLayoutMode");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isNumeric(value)) {
			value = "0";
			dictionary.put("vcsLayoutMode", value);
		}
		config.setVcsLayoutMode(Integer.parseInt(value));

		value = prop.getProperty("auxAudio");
		if (SystemUtils.isEmpty(value) || !SystemUtils.isBooleanString(value)) {
			value = "false";
			dictionary.put("auxAudio", value);
		}
		config.setAuxAudio(Boolean.parseBoolean(value));

		// 保存一次
		saveProperties(dictionary);

		return config;
	}

	/**
	 * Synchronized with the writers, so a read does not see a file halfway through being rewritten
	 * by this instance.
	 */
	public synchronized String readProperty(String key) {
		File file = new File(configPath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception ignored) {
			}
		}

		Properties prop = new Properties();
		try {
			// Load errors are ignored, so an unreadable file behaves like an empty one and null is
			// returned.
			prop.load(new FileInputStream(configPath));
		} catch (Exception ignored) {
		}

		// Null means the key is absent from the file.
		return prop.getProperty(key);
	}

	public void deleteCallRecordsByType(int type) {
		// Deletes every history row whose type column equals the given value, outside any
		// transaction.
		database.delete("call_record", "type=?", new String[]{Integer.toString(type)});
	}

	/**
	 * 获取所有呼叫记录
	 */
	public List<DialTarget> listCallRecords() {
		List<DialTarget> lstRecord = new ArrayList<>();
		// Newest first by the time column, the same order insertCallRecord uses when deciding
		// which records to trim.
		Cursor cursor = database.rawQuery("select * from call_record order by time desc", null);
		while (cursor.moveToNext()) {
			DialTarget item = new DialTarget();
			item.setId(cursor.getString(cursor.getColumnIndex("id")));
			item.setMode(cursor.getInt(cursor.getColumnIndex("dir")));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String address = cursor.getString(cursor.getColumnIndex("address"));
			item.buildAddress(name, address);
			item.setNumber(cursor.getString(cursor.getColumnIndex("e164")));
			item.setExtraSuffix(cursor.getString(cursor.getColumnIndex("time")));
			item.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
			item.setPolicy(cursor.getInt(cursor.getColumnIndex("result")));

			lstRecord.add(item);
		}
		cursor.close();

		return lstRecord;
	}

	/**
	 * 根据ID删除某个呼叫记录
	 */
	public void deleteCallRecord(String recordId) {
		// The id is the UUID string assigned in insertCallRecord; an unknown id deletes nothing.
		database.delete("call_record", "id=?", new String[]{recordId});
	}
}
