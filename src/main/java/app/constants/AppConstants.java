/*
 * Groups the application's shared constants into nested holder classes: numeric error and intent
 * codes, server API paths with hashed action names, the server address and date formats, and
 * on-device storage directories. Most values are compile-time constants, but the hashed names,
 * server address, file provider authority and storage paths are computed once when their nested
 * class first initializes. ServerConfig's address can be replaced by the conference.server system
 * property, read at that initialization, and StoragePath builds its directories from
 * ServerConfig.deviceType. debugEnabled, traceEnabled and deviceType are mutable statics shared by
 * every reader.
 */
package app.constants;

import app.model.MeetingTypes;

import android.os.Environment;

/**
 * <p>
 * Holder for application constants.
 * </p>
 *
 */
public final class AppConstants {
	
	/** debug switch */
	public static boolean debugEnabled;
	
	/** trace switch */
	public static boolean traceEnabled = false;

	/** microphone capture mixed with the played-back audio of a screen share (AudioCapture2) needs Android 10 */
	public static final boolean projectionSupported = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;
	
	/** error codes: 0 to 40, 10000 to 10063, 11000, 12000, 13000 and 13001 */
	public static final class ErrorCode {
		/**
		 * Each code's name repeats its int value, and all are compile-time constants that javac
		 * copies into every class reading them, so a changed value reaches only recompiled
		 * readers. Codes 0 through 40 form one unbroken run; nothing here defines 41 to 9999.
		 */
		public static final int CODE_0 = 0;
		public static final int CODE_1 = 1;
		public static final int CODE_2 = 2;
		public static final int CODE_3 = 3;
		public static final int CODE_4 = 4;
		public static final int CODE_5 = 5;
		public static final int CODE_6 = 6;
		public static final int CODE_7 = 7;
		public static final int CODE_8 = 8;
		public static final int CODE_9 = 9;
		public static final int CODE_10 = 10;
		public static final int CODE_11 = 11;
		public static final int CODE_12 = 12;
		public static final int CODE_13 = 13;
		public static final int CODE_14 = 14;
		public static final int CODE_15 = 15;
		public static final int CODE_16 = 16;
		public static final int CODE_17 = 17;
		public static final int CODE_18 = 18;
		public static final int CODE_19 = 19;
		public static final int CODE_20 = 20;
		public static final int CODE_21 = 21;
		public static final int CODE_22 = 22;
		public static final int CODE_23 = 23;
		public static final int CODE_24 = 24;
		public static final int CODE_25 = 25;
		public static final int CODE_26 = 26;
		public static final int CODE_27 = 27;
		public static final int CODE_28 = 28;
		public static final int CODE_29 = 29;
		public static final int CODE_30 = 30;
		public static final int CODE_31 = 31;
		public static final int CODE_32 = 32;
		public static final int CODE_33 = 33;
		public static final int CODE_34 = 34;
		public static final int CODE_35 = 35;
		public static final int CODE_36 = 36;
		public static final int CODE_37 = 37;
		public static final int CODE_38 = 38;
		public static final int CODE_39 = 39;
		public static final int CODE_40 = 40;
		/**
		 * Second unbroken run, 10000 through 10063 inclusive, 64 codes; a value such as 10064 has
		 * no constant in this class.
		 */
		public static final int CODE_10000 = 10000;
		public static final int CODE_10001 = 10001;
		public static final int CODE_10002 = 10002;
		public static final int CODE_10003 = 10003;
		public static final int CODE_10004 = 10004;
		public static final int CODE_10005 = 10005;
		public static final int CODE_10006 = 10006;
		public static final int CODE_10007 = 10007;
		public static final int CODE_10008 = 10008;
		public static final int CODE_10009 = 10009;
		public static final int CODE_10010 = 10010;
		public static final int CODE_10011 = 10011;
		public static final int CODE_10012 = 10012;
		public static final int CODE_10013 = 10013;
		public static final int CODE_10014 = 10014;
		public static final int CODE_10015 = 10015;
		public static final int CODE_10016 = 10016;
		public static final int CODE_10017 = 10017;
		public static final int CODE_10018 = 10018;
		public static final int CODE_10019 = 10019;
		public static final int CODE_10020 = 10020;
		public static final int CODE_10021 = 10021;
		public static final int CODE_10022 = 10022;
		public static final int CODE_10023 = 10023;
		public static final int CODE_10024 = 10024;
		public static final int CODE_10025 = 10025;
		public static final int CODE_10026 = 10026;
		public static final int CODE_10027 = 10027;
		public static final int CODE_10028 = 10028;
		public static final int CODE_10029 = 10029;
		public static final int CODE_10030 = 10030;
		public static final int CODE_10031 = 10031;
		public static final int CODE_10032 = 10032;
		public static final int CODE_10033 = 10033;
		public static final int CODE_10034 = 10034;
		public static final int CODE_10035 = 10035;
		public static final int CODE_10036 = 10036;
		public static final int CODE_10037 = 10037;
		public static final int CODE_10038 = 10038;
		public static final int CODE_10039 = 10039;
		public static final int CODE_10040 = 10040;
		public static final int CODE_10041 = 10041;
		public static final int CODE_10042 = 10042;
		public static final int CODE_10043 = 10043;
		public static final int CODE_10044 = 10044;
		public static final int CODE_10045 = 10045;
		public static final int CODE_10046 = 10046;
		public static final int CODE_10047 = 10047;
		public static final int CODE_10048 = 10048;
		public static final int CODE_10049 = 10049;
		public static final int CODE_10050 = 10050;
		public static final int CODE_10051 = 10051;
		public static final int CODE_10052 = 10052;
		public static final int CODE_10053 = 10053;
		public static final int CODE_10054 = 10054;
		public static final int CODE_10055 = 10055;
		public static final int CODE_10056 = 10056;
		public static final int CODE_10057 = 10057;
		public static final int CODE_10058 = 10058;
		public static final int CODE_10059 = 10059;
		public static final int CODE_10060 = 10060;
		public static final int CODE_10061 = 10061;
		public static final int CODE_10062 = 10062;
		public static final int CODE_10063 = 10063;
		/**
		 * Beyond the 10000 run only four isolated codes follow, 11000, 12000, 13000 and 13001;
		 * values between them, such as 11001, have no name.
		 */
		public static final int CODE_11000 = 11000;
		public static final int CODE_12000 = 12000;
		public static final int CODE_13000 = 13000;
		public static final int CODE_13001 = 13001;
	}
	
	/** intent extra keys and codes */
	public static final class IntentExtras {
		/**
		 * Plain int codes whose names repeat their values; the 1000 run skips 1010 and 1012, and
		 * once passed along as ints, two constants with equal values cannot be told apart.
		 */
		public static final int CODE_1000 = 1000;
		public static final int CODE_1001 = 1001;
		public static final int CODE_1002 = 1002;
		public static final int CODE_1003 = 1003;
		public static final int CODE_1004 = 1004;
		public static final int CODE_1005 = 1005;
		public static final int CODE_1006 = 1006;
		public static final int CODE_1007 = 1007;
		public static final int CODE_1008 = 1008;
		public static final int CODE_1009 = 1009;
		public static final int CODE_1011 = 1011;
		public static final int CODE_1013 = 1013;
		/**
		 * Codes 2000 through 2016 run unbroken; 2017 to 2019 are absent, and 2020 to 2025 appear
		 * partly here and partly further down out of numeric order.
		 */
		public static final int CODE_2000 = 2000;
		public static final int CODE_2001 = 2001;
		public static final int CODE_2002 = 2002;
		public static final int CODE_2003 = 2003;
		public static final int CODE_2004 = 2004;
		public static final int CODE_2005 = 2005;
		public static final int CODE_2006 = 2006;
		public static final int CODE_2007 = 2007;
		public static final int CODE_2008 = 2008;
		public static final int CODE_2009 = 2009;
		public static final int CODE_2010 = 2010;
		public static final int CODE_2011 = 2011;
		public static final int CODE_2012 = 2012;
		public static final int CODE_2013 = 2013;
		public static final int CODE_2014 = 2014;
		public static final int CODE_2015 = 2015;
		public static final int CODE_2016 = 2016;
		public static final int CODE_2020 = 2020;
		public static final int CODE_2021 = 2021;
		public static final int CODE_2023 = 2023;
		/**
		 * These share both names and values with ErrorCode.CODE_10000 and CODE_10001, so code
		 * using both classes must qualify the class, and an int 10000 alone does not show which
		 * set it came from.
		 */
		public static final int CODE_10000 = 10000;
		public static final int CODE_10001 = 10001;
		public static final int CODE_20000 = 20000;
		public static final int CODE_20001 = 20001;
		/**
		 * Declared after 20001 though numerically between 2021 and 2025; declaration order has no
		 * effect on compile-time constants, so look these up by name.
		 */
		public static final int CODE_2022 = 2022;
		public static final int CODE_2025 = 2025;
		public static final int CODE_2024 = 2024;
		/**
		 * String keys rather than codes: a value stored under one of these must be read back with
		 * the same constant, since a key differing by any character finds nothing.
		 */
		public static final String EXTRA_TYPE = "type";
		public static final String EXTRA_ID = "id";
		public static final String EXTRA_INDEX = "index";
	}
	
	/** server paths */
	public static final class ApiPath {
		/**
		 * Each path is relative, starting with /app/ and ending in .do, and each has an ENCRYPTED_
		 * counterpart below hashed from the text after /app/. These are compile-time constants, so
		 * reading only them does not initialize ApiPath or run any hashing.
		 */
		public static final String REMOVE_SIGN_APP = "/app/removeSignApp.do";
		public static final String STOP_SIGN_APP = "/app/stopSignApp.do";
		public static final String GET_SIGN_APP = "/app/getSignApp.do";
		public static final String USER_SIGN_APP = "/app/userSignApp.do";
		public static final String VERIFY_VERSION_APP = "/app/verifyVersionApp.do";
		public static final String GET_LIVE_INFO_APP = "/app/getLiveInfoApp.do";
		public static final String SET_LIVE_INFO_APP = "/app/setLiveInfoApp.do";
		public static final String LIST_LIVES_APP = "/app/listLivesApp.do";
		public static final String LIST_MEETING_MEMBERS_APP = "/app/listMeetingMembersApp.do";
		public static final String GET_SERVER_CONFIG_APP = "/app/getServerConfigApp.do";
		public static final String GET_CHAT_EXPRESSION_APP = "/app/getChatExpressionApp.do";
		public static final String LIST_WHITEBOARD_INFO_APP = "/app/listWhiteboardInfoApp.do";
		public static final String LIST_WHITEBOARD_ITEMS_APP = "/app/listWhiteboardItemsApp.do";
		public static final String MODIFY_WHITEBOARD_PAGING_APP = "/app/modifyWhiteboardPagingApp.do";
		/**
		 * Not a path despite sitting among them: a plain key string with no ENCRYPTED_
		 * counterpart.
		 */
		public static final String RESULT_KEY = "result";
		public static final String MODIFY_WHITEBOARD_BG_IMAGE_APP = "/app/modifyWhiteboardBgImageApp.do";
		public static final String MODIFY_WHITEBOARD_BG_COLOR_APP = "/app/modifyWhiteboardBgColorApp.do";
		public static final String START_SHARE_AUX_APP = "/app/startShareAuxApp.do";
		public static final String REMOTE_WRITE_LOG_APP = "/app/remoteWriteLogApp.do";
		public static final String UPLOAD_PHONE_PHOTO_FILE_APP = "/app/uploadPhonePhotoFileApp.do";
		/**
		 * GET_VERSION_APP and GET_APP_VERSION_APP are distinct endpoints differing only by the App
		 * infix, and each has its own hash below.
		 */
		public static final String GET_VERSION_APP = "/app/getVersionApp.do";
		public static final String GET_APP_VERSION_APP = "/app/getAppVersionApp.do";
		public static final String GET_CODE_BY_PHONE_APP = "/app/getCodeByPhoneApp.do";
		public static final String GET_CODE_BY_EMAIL_APP = "/app/getCodeByEmailApp.do";
		public static final String USER_REGISTER_APP = "/app/userRegisterApp.do";
		public static final String RECOVERY_PASSWORD_APP = "/app/recoveryPasswordApp.do";
		public static final String MODIFY_NICKNAME_APP = "/app/modifyNicknameApp.do";
		public static final String MODIFY_PASSWORD_APP = "/app/modifyPasswordApp.do";
		public static final String MODIFY_USER_AVATAR_APP = "/app/modifyUserAvatarApp.do";
		public static final String GET_ENTERPRISE_APP = "/app/getEnterpriseApp.do";
		public static final String LIST_ENTERPRISE_MEMBERS_APP = "/app/listEnterpriseMembersApp.do";
		public static final String LIST_OPTIONAL_MEMBERS_APP = "/app/listOptionalMembersApp.do";
		public static final String GET_USER_BY_ACCOUNT_APP = "/app/getUserByAccountApp.do";
		public static final String GET_ACCOUNT_BY_USER_APP = "/app/getAccountByUserApp.do";
		public static final String LIST_SHARE_FILES_APP = "/app/listShareFilesApp.do";
		public static final String REMOVE_SHARE_FILE_APP = "/app/removeShareFileApp.do";
		public static final String UPLOAD_SHARE_FILE_APP = "/app/uploadShareFileApp.do";
		public static final String ADD_VOTE_APP = "/app/addVoteApp.do";
		public static final String LIST_VOTES_APP = "/app/listVotesApp.do";
		public static final String GET_VOTE_APP = "/app/getVoteApp.do";
		public static final String USER_VOTE_APP = "/app/userVoteApp.do";
		public static final String LIST_OPTION_USERS_APP = "/app/listOptionUsersApp.do";
		public static final String REMOVE_VOTE_APP = "/app/removeVoteApp.do";
		public static final String STOP_VOTE_APP = "/app/stopVoteApp.do";
		public static final String ADD_SIGN_APP = "/app/addSignApp.do";
		public static final String LIST_SIGNS_APP = "/app/listSignsApp.do";
		
		/** salt appended to the action names below before hashing */
		public static final String ENCRYPTION_KEY = SystemUtils.md5("API_SALT_PLACEHOLDER");
		/**
		 * Hash input is the bare action name followed by ENCRYPTION_KEY; for GET_VERSION_APP that
		 * is "getVersionApp.do" + ENCRYPTION_KEY, without the /app/ prefix. The first read of
		 * ENCRYPTION_KEY or any ENCRYPTED_ field runs all 46 md5 calls in textual order, and these
		 * lines must stay below ENCRYPTION_KEY, since naming it before its declaration is an
		 * illegal forward reference.
		 */
		public static final String ENCRYPTED_GET_VERSION_APP = SystemUtils.md5("getVersionApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_GET_APP_VERSION_APP = SystemUtils.md5("getAppVersionApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_GET_CODE_BY_PHONE_APP = SystemUtils.md5("getCodeByPhoneApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_GET_CODE_BY_EMAIL_APP = SystemUtils.md5("getCodeByEmailApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_USER_REGISTER_APP = SystemUtils.md5("userRegisterApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_RECOVERY_PASSWORD_APP = SystemUtils.md5("recoveryPasswordApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_MODIFY_NICKNAME_APP = SystemUtils.md5("modifyNicknameApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_MODIFY_PASSWORD_APP = SystemUtils.md5("modifyPasswordApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_MODIFY_USER_AVATAR_APP = SystemUtils.md5("modifyUserAvatarApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_GET_ENTERPRISE_APP = SystemUtils.md5("getEnterpriseApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_LIST_ENTERPRISE_MEMBERS_APP = SystemUtils.md5("listEnterpriseMembersApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_LIST_OPTIONAL_MEMBERS_APP = SystemUtils.md5("listOptionalMembersApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_GET_USER_BY_ACCOUNT_APP = SystemUtils.md5("getUserByAccountApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_GET_ACCOUNT_BY_USER_APP = SystemUtils.md5("getAccountByUserApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_LIST_SHARE_FILES_APP = SystemUtils.md5("listShareFilesApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_REMOVE_SHARE_FILE_APP = SystemUtils.md5("removeShareFileApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_UPLOAD_SHARE_FILE_APP = SystemUtils.md5("uploadShareFileApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_ADD_VOTE_APP = SystemUtils.md5("addVoteApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_LIST_VOTES_APP = SystemUtils.md5("listVotesApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_GET_VOTE_APP = SystemUtils.md5("getVoteApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_USER_VOTE_APP = SystemUtils.md5("userVoteApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_LIST_OPTION_USERS_APP = SystemUtils.md5("listOptionUsersApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_REMOVE_VOTE_APP = SystemUtils.md5("removeVoteApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_STOP_VOTE_APP = SystemUtils.md5("stopVoteApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_ADD_SIGN_APP = SystemUtils.md5("addSignApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_LIST_SIGNS_APP = SystemUtils.md5("listSignsApp.do" + ENCRYPTION_KEY);
		/**
		 * When adding an endpoint, the literal must match the path's last segment character for
		 * character, because a mistyped name still hashes without error and just yields a
		 * different value.
		 */
		public static final String ENCRYPTED_REMOVE_SIGN_APP = SystemUtils.md5("removeSignApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_STOP_SIGN_APP = SystemUtils.md5("stopSignApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_GET_SIGN_APP = SystemUtils.md5("getSignApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_USER_SIGN_APP = SystemUtils.md5("userSignApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_VERIFY_VERSION_APP = SystemUtils.md5("verifyVersionApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_GET_LIVE_INFO_APP = SystemUtils.md5("getLiveInfoApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_SET_LIVE_INFO_APP = SystemUtils.md5("setLiveInfoApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_LIST_LIVES_APP = SystemUtils.md5("listLivesApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_LIST_MEETING_MEMBERS_APP = SystemUtils.md5("listMeetingMembersApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_GET_SERVER_CONFIG_APP = SystemUtils.md5("getServerConfigApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_GET_CHAT_EXPRESSION_APP = SystemUtils.md5("getChatExpressionApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_LIST_WHITEBOARD_INFO_APP = SystemUtils.md5("listWhiteboardInfoApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_LIST_WHITEBOARD_ITEMS_APP = SystemUtils.md5("listWhiteboardItemsApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_MODIFY_WHITEBOARD_PAGING_APP = SystemUtils.md5("modifyWhiteboardPagingApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_MODIFY_WHITEBOARD_BG_IMAGE_APP = SystemUtils.md5("modifyWhiteboardBgImageApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_MODIFY_WHITEBOARD_BG_COLOR_APP = SystemUtils.md5("modifyWhiteboardBgColorApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_START_SHARE_AUX_APP = SystemUtils.md5("startShareAuxApp.do" + ENCRYPTION_KEY);
		public static final String ENCRYPTED_REMOTE_WRITE_LOG_APP = SystemUtils.md5("remoteWriteLogApp.do" + ENCRYPTION_KEY);
		/**
		 * Last of 45 derived values, one per path constant above; a path added without a matching
		 * entry here has no hash.
		 */
		public static final String ENCRYPTED_UPLOAD_PHONE_PHOTO_FILE_APP = SystemUtils.md5("uploadPhonePhotoFileApp.do" + ENCRYPTION_KEY);
	}
	
	/** server config */
	public static final class ServerConfig {
		/** host and port */
		public static final String SERVER_HOST = host("www.server.example");
		/**
		 * SERVER_HOST and SERVER_IP both pass through host(), so with conference.server set they
		 * both become that property's host part and both given values are ignored.
		 */
		public static final String SERVER_IP = host("203.0.113.10");
		/**
		 * These three come from method calls, not compile-time constants, so they are fixed when
		 * ServerConfig first initializes; setting the property after that changes nothing here.
		 */
		public static final int SERVER_PORT = port(8090);

		/**
		 * The system property conference.server ("host:port"), when set, stands for every server
		 * address the code names (this machine's stand-in in runs and tests); unset, the given
		 * address is kept.
		 */
		public static String address(String given) {
			String override = System.getProperty("conference.server");
			// An empty property counts as unset, returning given just as a missing one does.
			return override == null || override.isEmpty() ? given : override;
		}

		public static String host(String given) {
			// Passing null makes a null result mean that no override is set, and only then is the
			// given host used.
			String address = address(null);
			// Splits at the last colon: "h:9000" gives "h", "a:b:9000" gives "a:b", a value with
			// no colon is used whole, and ":9000" gives an empty host.
			return address == null ? given : address.indexOf(':') < 0 ? address : address.substring(0, address.lastIndexOf(':'));
		}

		public static int port(int given) {
			String address = address(null);
			// With no override, or one without a colon, the given port is kept, so for SERVER_PORT
			// an override "h" replaces the host yet keeps 8090. Otherwise the text after the last
			// colon is parsed, "h:9000" giving 9000, while "h:" or "h:x" make Integer.parseInt
			// throw NumberFormatException, which during ServerConfig's initialization surfaces as
			// ExceptionInInitializerError.
			return address == null || address.indexOf(':') < 0 ? given : Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
		}
		
		/** date format */
		public static final String DATE_FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";
		/**
		 * Read as java.text.SimpleDateFormat patterns, MM is month, mm minutes and HH a 0 to 23
		 * hour; SHORT_TIME is FULL without the year, and TIME keeps only the clock part.
		 */
		public static final String DATE_FORMAT_SHORT_TIME = "MM-dd HH:mm:ss";
		public static final String DATE_FORMAT_MONTH_DAY = "MM-dd";
		public static final String DATE_FORMAT_TIME = "HH:mm:ss";
		
		/** device type, selects the storage folder and file provider authority */
		public static MeetingTypes.DeviceModel deviceType = MeetingTypes.DeviceModel.PHONE;
		/**
		 * Evaluated once in ServerConfig's static initializer right after deviceType is set to
		 * PHONE, so it takes the phone branch; assigning deviceType later does not recompute it.
		 */
		public static final String FILE_PROVIDER_AUTHORITY = deviceType == MeetingTypes.DeviceModel.PHONE? "com.branevia.conference.phone.fileprovider":"com.branevia.conference.fileprovider";
		
		/** config */
		public static final int CONFIG_0 = 0;
		/**
		 * Names repeat their values and are declared out of numeric order; as compile-time
		 * constants they are copied into each reading class.
		 */
		public static final int CONFIG_148 = 148;
		public static final int CONFIG_1 = 1;
		public static final int CONFIG_46 = 46;
		public static final int CONFIG_1790 = 1790;
		public static final int CONFIG_24 = 24;
		public static final int CONFIG_320 = 320;
		public static final int CONFIG_300 = 300;
		public static final int CONFIG_310 = 310;
		public static final int CONFIG_10000 = 10000;
		
		public static final String TEMP_NAME_PLACEHOLDER = "__tmp__";
	}
	
	/**
	 * Every directory except EXTERNAL_ROOT_DIR and CONFERENCE_DIR_NAME hangs off ROOT_DIR, and all
	 * are computed when StoragePath first initializes, not when ServerConfig does.
	 */
	public static final class StoragePath {
		/**
		 * Built on the device's primary external storage root and ends without a slash, so the
		 * next segment is joined with a leading one.
		 */
		public static final String EXTERNAL_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Conference";
		/**
		 * Reads ServerConfig.deviceType only at StoragePath's first initialization: with PHONE the
		 * root is <external>/Conference/phone, otherwise /pad. An assignment to deviceType made
		 * before StoragePath is first touched moves every directory below, one made later moves
		 * none.
		 */
		public static final String ROOT_DIR = EXTERNAL_ROOT_DIR + (ServerConfig.deviceType == MeetingTypes.DeviceModel.PHONE ? "/phone" : "/pad");
		/**
		 * Subdirectory constants end with a slash so a file name is appended directly: with PHONE,
		 * TMP_DIR + "a.png" is <external>/Conference/phone/tmp/a.png.
		 */
		public static final String TMP_DIR = ROOT_DIR + "/tmp/";
		public static final String DOWNLOAD_DIR = ROOT_DIR + "/download/";
		public static final String AVATAR_DIR = ROOT_DIR + "/avatar/";
		public static final String APP_DIR = ROOT_DIR + "/app/";
		
		// Image capture dir
		public static final String CAPTURE_DIR = ROOT_DIR + "/capture/";
		public static final String EXPRESSION_DIR = ROOT_DIR + "/expression/";
		
		// Whiteboard background image dir
		public static final String WHITEBOARD_BG_DIR = ROOT_DIR + "/whiteboard/bg/";
		// Web resources dir
		public static final String WEB_DIR = ROOT_DIR + "/web/";
		/**
		 * WEB_DIR already ends with a slash, so this adds none, giving <root>/web/resources/.
		 */
		public static final String WEB_RESOURCES_DIR = WEB_DIR + "resources/";
		
		/** grid dirs */
		public static final String CONFERENCE_DIR_NAME = "/conference/";
		/**
		 * CONFERENCE_DIR_NAME just above is a bare segment with slashes on both sides, not rooted
		 * at ROOT_DIR like the paths around it.
		 */
		public static final String GRID_DIR = ROOT_DIR + "/grid/";
		/**
		 * Spelled out from ROOT_DIR rather than from GRID_DIR, yet equal to GRID_DIR + "tmp/";
		 * both lines need changing together if the grid folder moves.
		 */
		public static final String GRID_TMP_DIR = ROOT_DIR + "/grid/tmp/";
	}
}
