/*
 * Wraps the conference server's HTTP endpoints for votes, sign-ins, whiteboards, live streams,
 * shared files, members, accounts and version checks, and turns each JSON reply into a ViewState.
 * Most request methods build a JSON body whose "data" object holds the arguments and whose "sign"
 * field holds a constant from AppConstants.ApiPath. They post it, or upload a file, through the
 * one shared HttpUploader and read the integer "result" field. Result 0 leaves the ViewState
 * enabled with parsed data; a non-zero result becomes status 10000 plus that code, and a parse or
 * transport failure becomes 12000. resolveServer fills the ServerConfig whose timeout holds the
 * server's reported version, which later methods compare against thresholds before sending
 * anything. Every method blocks on network, and some also on avatar or background downloads, so
 * callers must run them off the Android main thread.
 */
package app.audio;

import app.conference.MeetingController;
import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.model.AppVersion;
import app.model.BackgroundItem;
import app.model.BackgroundList;
import app.model.ContactInfo;
import app.model.DeviceConfig;
import app.model.DrawShape;
import app.model.FileItem;
import app.model.License;
import app.model.MediaGroup;
import app.model.MediaItem;
import app.model.MeetingTypes;
import app.model.RecordInfo;
import app.model.ServerConfig;
import app.model.StreamStatus;
import app.model.VcsUser;
import app.model.ViewState;
import app.model.Vote;
import app.model.VoteOption;
import app.util.Logger;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-call state besides the shared uploader and a log tag. Anything that fails inside a
 * method's try block is reported through the returned ViewState's enabled flag and status, not by
 * an exception.
 */
public class MeetingApi {
    /**
     * Shared by every method. postForm sends a JSON string body and uploadFile sends a File with a
     * map of string parameters. Both return the reply text, which callers parse with new
     * JSONObject, so an unusable reply ends up as status 12000.
     */
    private final HttpUploader httpClient = new HttpUploader();
    /**
     * Tag that uploadPhonePhoto passes to Logger.debug; no other method uses it.
     */
    private final String logTag = "压缩包上传";

    /**
     * Resolves both paths to canonical form, which collapses "..", "." and symbolic links, then
     * tests whether the target lies under the base directory. The separator is appended before the
     * prefix test so that a base "/data/bg" does not accept "/data/bgold/x.png". The base
     * directory is not counted as inside itself, because "/data/bg" does not start with
     * "/data/bg/". Returns false when canonicalisation throws, and listWhiteboardInfo then skips
     * that item.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fetches url and stores it as saveDir + fileName. It writes first to a sibling file whose
     * name ends in "__tmp__", so the final name appears only after the read loop has finished.
     * saveDir is joined by plain concatenation and must end with a path separator. Errors are
     * printed and swallowed, and the temporary file is removed. Callers learn of a failure only by
     * testing afterwards whether the final file exists.
     */
    private void downloadFile(String url, String saveDir, String fileName) {
        File tmpFile = new File(saveDir + fileName + "__tmp__");
        try {
            if (!tmpFile.exists()) {
                tmpFile.createNewFile();
            }
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            // Connect timeout of 3000 ms for the request.
            conn.setConnectTimeout(3000);
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            InputStream inputStream = conn.getInputStream();
            FileOutputStream outputStream = new FileOutputStream(tmpFile);
            // Read buffer of 1024 * 1024 * 10 = 10,485,760 bytes, allocated on each call.
            int bufSize = 1024 * 1024 * 10;
            byte[] buffer = new byte[bufSize];
            int numRead;
            while ((numRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, numRead);
            }
            // Gives the completed download its final name, which the callers test for.
            tmpFile.renameTo(new File(saveDir + fileName));
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Discards the partial temporary file left by the failed transfer.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }

    /**
     * 获取服务器配置
     */
    public ViewState getServerConfig(ServerConfig serverConfig) {
        // Reads feature switches from the server into a new ServerConfig. For a server reporting a
        // version below 500 no request is made. The returned config then has compress off and the
        // ViewState stays enabled, so callers treat an old server as having the features switched
        // off rather than as an error.
        ServerConfig config = new ServerConfig();
        ViewState viewState = new ViewState();
        if (serverConfig.getTimeout() < 500) {
            config.setCompress(false);
            viewState.setData(config);
            return viewState;
        }
        // This request carries only the sign field, with no data object.
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_GET_SERVER_CONFIG_APP);
        String size = httpClient.postForm(serverConfig.getUrl() + "/app/getServerConfigApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result == 0) {
                // Each flag is true only for the exact value 1. The reply keys map to setters as
                // written here: weixin_website_share to compress, live_chat to retry, and
                // whiteboard_max_page to retryCount.
                config.setCompress(jsonObj.getInt("weixin_website_share") == 1);
                config.setRetry(jsonObj.getInt("live_chat") == 1);
                config.setRetryCount(jsonObj.getInt("whiteboard_max_page"));
                viewState.setData(config);
            } else {
                // Server codes are offset by 10000; for example, result 4 becomes status 10004.
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            viewState.setEnabled(false);
            // 12000 covers an unparsable reply and a missing or wrongly typed field alike.
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * 结束投票
     */
    public ViewState stopVote(ServerConfig serverInfo, int vote_id) {
        // Ends vote vote_id. A server reporting a version below 200 is refused locally with status
        // 12000 and nothing is sent. Success leaves data empty, so callers check only the enabled
        // flag.
        ViewState viewState = new ViewState();
        if (serverInfo.getTimeout() < 200) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            return viewState;
        }
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "id", vote_id);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_STOP_VOTE_APP);
        String size = httpClient.postForm(serverInfo.getUrl() + "/app/stopVoteApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            return viewState;
        }
        return viewState;
    }

    /**
     * 获取签到
     */
    public ViewState getSign(ServerConfig serverInfo, int id, int userId) {
        // Fetches one sign-in with its records as a License.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "id", id);
        SystemUtils.putJson(obj, "us_id", userId);

        // Asks for Base64 text. The theme is decoded below only if the reply echoes base64_switch
        // as true, so a server that ignores the flag still yields plain text as received.
        SystemUtils.putJson(obj, "base64_switch", true);

        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_GET_SIGN_APP);
        String size = httpClient.postForm(serverInfo.getUrl() + "/app/getSignApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
                return viewState;
            }

            boolean encode = jsonObj.has("base64_switch") && jsonObj.getBoolean("base64_switch");

            License signInfo = new License();
            signInfo.setId(id);
            signInfo.setStatus(jsonObj.getInt("status"));
            String theme = jsonObj.getString("theme");
            signInfo.setTheme(encode ? SystemUtils.decodeBase64(theme) : theme);

            // At server version 400 or above the validity comes in seconds (validity_second), and
            // below that in hours (validity). Only the matching License field is set. addSign uses
            // the same threshold when sending.
            if (serverInfo.getTimeout() >= 400) {
                signInfo.setValiditySeconds(jsonObj.getInt("validity_second"));
            } else {
                signInfo.setValidityHours(jsonObj.getInt("validity"));
            }

            signInfo.setCreator(jsonObj.getString("creator"));
            signInfo.setCreateTime(jsonObj.getString("create_time"));

            String expireTime = jsonObj.getString("expire_time");
            // An expire_time of exactly "-1" marks a sign-in without expiry. The raw string is
            // kept as well.
            signInfo.setForever("-1".equals(expireTime));
            signInfo.setExpireTime(expireTime);

            List<RecordInfo> mEntries = new ArrayList<>();
            // records is read as a string and reparsed into an array, and each record keeps only
            // creator and create_time. A reply without records throws, and the whole call ends
            // with 12000.
            JSONArray entryArray = new JSONArray(jsonObj.getString("records"));
            for (int j = 0; j < entryArray.length(); j++) {
                JSONObject entryObj = entryArray.getJSONObject(j);
                RecordInfo entry = new RecordInfo();
                entry.setCreator(entryObj.getString("creator"));
                entry.setCreateTime(entryObj.getString("create_time"));
                mEntries.add(entry);
            }
            signInfo.setEntries(mEntries);

            viewState.setData(signInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * 列出白板内容
     */
    public ViewState listWhiteboardItems(ServerConfig config, String conferenceId, int pageId) {
        // Loads the drawn shapes of one whiteboard page. Each element of the data array is handed
        // to DrawShape's JSON constructor together with pageId. Needs server version 500 or above,
        // otherwise it returns 12000 without a request. A caught exception falls through to the
        // shared 12000 ending after the try block.
        ViewState viewState = new ViewState();
        if (config.getTimeout() < 500) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            return viewState;
        }
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "mt_id", conferenceId);
        SystemUtils.putJson(obj, "index", pageId);

        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_LIST_WHITEBOARD_ITEMS_APP);
        String size = httpClient.postForm(config.getUrl() + "/app/listWhiteboardItemsApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result == 0) {
                JSONArray posArr = jsonObj.getJSONArray("data");
                List<DrawShape> items = new ArrayList<>();
                for (int i = 0; i < posArr.length(); i++) {
                    JSONObject posObj = posArr.getJSONObject(i);
                    DrawShape shape = new DrawShape(posObj, pageId);
                    items.add(shape);
                }
                viewState.setData(items);
                return viewState;
            } else {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
                return viewState;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        viewState.setEnabled(false);
        viewState.setStatus(12000);
        return viewState;
    }

    /**
     * 添加签到
     */
    public ViewState addSign(ServerConfig serverInfo, String conferenceId, int userId, License licenseInfo) {
        // Creates a sign-in for conferenceId. From server version 100 the theme is Base64-encoded
        // and flagged with base64_switch; below that it is sent as plain text. Version 400 or
        // above sends the validity in seconds and lower versions in hours, as getSign expects.
        // Success carries no data.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "us_id", userId);
        SystemUtils.putJson(obj, "mt_id", conferenceId);
        String theme = licenseInfo.getTheme();
        if (serverInfo.getTimeout() >= 100) {
            SystemUtils.putJson(obj, "base64_switch", true);
            theme = SystemUtils.encodeBase64(theme);
        }
        SystemUtils.putJson(obj, "theme", theme);
        if (serverInfo.getTimeout() >= 400) {
            SystemUtils.putJson(obj, "validity_second", licenseInfo.getValiditySeconds());
        } else {
            SystemUtils.putJson(obj, "validity", licenseInfo.getValidityHours());
        }
        // Sends serverInfo's host, which resolveServer sets to the resolved address rather than
        // the domain name.
        SystemUtils.putJson(obj, "ip", serverInfo.getHost());
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_ADD_SIGN_APP);
        String size = httpClient.postForm(serverInfo.getUrl() + "/app/addSignApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            return viewState;
        }
        return viewState;
    }

    /**
     * 添加投票
     */
    public ViewState addVote(ServerConfig serverInfo, String conferenceId, Vote vote, int userId) {
        // Creates a vote from a Vote model. From server version 100 the content and every option
        // text are Base64-encoded, with base64_switch set alongside. Success carries no data.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "mt_id", conferenceId);
        SystemUtils.putJson(obj, "us_id", userId);
        String content = vote.getContent();
        if (serverInfo.getTimeout() >= 100) {
            SystemUtils.putJson(obj, "base64_switch", true);
            content = SystemUtils.encodeBase64(content);
        }
        SystemUtils.putJson(obj, "content", content);
        // With the global debug flag on, explicit start and end times and vote_id 0 are sent
        // instead of a validity period.
        if (AppConstants.debugEnabled) {
            SystemUtils.putJson(obj, "start_time", vote.getStartTime());
            SystemUtils.putJson(obj, "end_time", vote.getEndTime());
            SystemUtils.putJson(obj, "vote_id", 0);
        } else {
            // 有效期换算成天数
            MeetingTypes.ValidityPeriod period = vote.getValidity();
            // Converts the period into days. DAY and any unlisted value give 1, WEEK gives 7 and
            // MONTH gives 30, so a month-long vote sends validity 30.
            int validityDays = 1;
            if (period != MeetingTypes.ValidityPeriod.DAY) {
                if (period == MeetingTypes.ValidityPeriod.WEEK) {
                    validityDays = 7;
                } else if (period == MeetingTypes.ValidityPeriod.MONTH) {
                    validityDays = 30;
                }
            }
            SystemUtils.putJson(obj, "validity", validityDays);
        }
        // Mode, privacy and result settings are sent as enum ordinals, so reordering the constants
        // of those enums changes what the server receives. getVote reads the same keys back as
        // ints.
        SystemUtils.putJson(obj, "sel_mode", vote.getMode().ordinal());
        SystemUtils.putJson(obj, "rivacy_mode", vote.getPrivacy().ordinal());
        SystemUtils.putJson(obj, "result_mode", vote.getResult().ordinal());
        JSONArray array = new JSONArray();
        List<VoteOption> options = vote.getOptions();
        // Option texts are encoded under the same version-100 test as the content, so content and
        // options stay in the same form.
        for (int i = 0; i < options.size(); i++) {
            VoteOption option = options.get(i);
            JSONObject optionObj = new JSONObject();
            String optionText = option.getContent();
            if (serverInfo.getTimeout() >= 100) {
                optionText = SystemUtils.encodeBase64(optionText);
            }
            SystemUtils.putJson(optionObj, "option", optionText);
            try {
                // Options are placed by index, so the array keeps the order of vote.getOptions().
                array.put(i, optionObj);
            } catch (Exception ignored) {
            }
        }
        SystemUtils.putJson(obj, "options", array);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_ADD_VOTE_APP);
        // The full request body is written to the debug log before posting.
        Logger.debug("添加的签到", pObj.toString());
        String size = httpClient.postForm(serverInfo.getUrl() + "/app/addVoteApp.do", pObj.toString());
        try {
            Logger.debug("签到参数", "流程10" + size);
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            return viewState;
        }
        return viewState;
    }

    /**
     * 记录白板最后分页
     */
    public ViewState modifyWhiteboardPaging(ServerConfig config, String conferenceId, String userId, int pageId) {
        // Records pageId as the user's last whiteboard page in the conference and needs server
        // version 500. On success the data is that same pageId, so the caller can update its page
        // from the result. Parse failures reach the 12000 ending below the catch.
        ViewState viewState = new ViewState();
        if (config.getTimeout() < 500) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            return viewState;
        }

        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "mt_id", conferenceId);
        SystemUtils.putJson(obj, "us_id", userId);
        SystemUtils.putJson(obj, "index", pageId);

        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_MODIFY_WHITEBOARD_PAGING_APP);
        String size = httpClient.postForm(config.getUrl() + "/app/modifyWhiteboardPagingApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result == 0) {
                viewState.setData(pageId);
                return viewState;
            } else {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
                return viewState;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        viewState.setEnabled(false);
        viewState.setStatus(12000);
        return viewState;
    }

    /**
     * 修改会控白板背景图
     */
    public ViewState modifyWhiteboardBgImage(ServerConfig config, String conferenceId, String userId, int pageId, File file) {
        // Uploads file as the background of whiteboard page pageId and needs server version 500.
        // The sign and identifiers go as string parameters of the upload rather than in a JSON
        // data object, which is why the index is converted with Integer.toString. The upload call
        // sits inside the try block, so an exception from it or from parsing yields 12000.
        ViewState viewState = new ViewState();
        if (config.getTimeout() < 500) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            return viewState;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("sign", AppConstants.ApiPath.ENCRYPTED_MODIFY_WHITEBOARD_BG_IMAGE_APP);
            params.put("mt_id", conferenceId);
            params.put("us_id", userId);
            params.put("index", Integer.toString(pageId));

            String result = httpClient.uploadFile(config.getUrl() + "/app/modifyWhiteboardBgImageApp.do", file, params);
            JSONObject resObj = new JSONObject(result);
            int status = resObj.getInt("result");
            if (status != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + status);
            }
            return viewState;
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            return viewState;
        }
    }

    /**
     * 修改会控白板背景色
     */
    public ViewState modifyWhiteboardBgColor(ServerConfig config, String conferenceId, String userId, int pageId, String bgColor) {
        // Sets the background color of one whiteboard page, sending the color string unchanged.
        // Needs server version 500, and success carries no data.
        ViewState viewState = new ViewState();
        if (config.getTimeout() < 500) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            return viewState;
        }

        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "mt_id", conferenceId);
        SystemUtils.putJson(obj, "us_id", userId);
        SystemUtils.putJson(obj, "index", pageId);
        SystemUtils.putJson(obj, "color", bgColor);

        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_MODIFY_WHITEBOARD_BG_COLOR_APP);
        String size = httpClient.postForm(config.getUrl() + "/app/modifyWhiteboardBgColorApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
                return viewState;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            return viewState;
        }
        return viewState;
    }

    /**
     * 获取最新版本
     */
    public ViewState getAppVersion(String baseUrl) {
        // Asks for the newest app build for this device type and returns it as an AppVersion.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        // Maps the configured device model to the server's numeric type: MT03 and MT03B give 0,
        // PHONE 300, TELEMEDICINE 310, MT06 320, and any other model also 0.
        int deviceType = MeetingTypes.DeviceModel.MT03 == AppConstants.ServerConfig.deviceType
                || MeetingTypes.DeviceModel.MT03B == AppConstants.ServerConfig.deviceType ? 0
                : MeetingTypes.DeviceModel.PHONE == AppConstants.ServerConfig.deviceType ? 300
                : MeetingTypes.DeviceModel.TELEMEDICINE == AppConstants.ServerConfig.deviceType ? 310
                : MeetingTypes.DeviceModel.MT06 == AppConstants.ServerConfig.deviceType ? 320 : 0;
        SystemUtils.putJson(obj, "type", deviceType);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_GET_APP_VERSION_APP);
        String result = httpClient.postForm(baseUrl + "/app/getAppVersionApp.do", pObj.toString());
        try {
            JSONObject resObj = new JSONObject(result);
            int status = resObj.getInt("result");
            if (status == 0) {
                AppVersion versionInfo = new AppVersion();
                versionInfo.setVersionInfo(resObj.getString("version_info"));
                versionInfo.setVersionCode(resObj.getInt("version_code"));
                // app_url and describe_url are joined to baseUrl by plain concatenation, with no
                // separator added between them.
                versionInfo.setAppUrl(baseUrl + resObj.getString("app_url"));
                versionInfo.setAppSize(resObj.getLong("app_size"));
                versionInfo.setDescribeUrl(baseUrl + resObj.getString("describe_url"));
                viewState.setData(versionInfo);
            } else {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + status);
            }
        } catch (Exception e) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * Turns a host name and port into a ServerConfig and probes the server's version. A resolved
     * address that differs from the host is cached through MeetingController.selectMeetingConfig;
     * on lookup failure the address cached under getMeetingPassword(host) is used instead. With
     * neither available, and the host not the built-in domain, it returns disabled with status
     * 12000 and a config whose host is still the name. Otherwise the version from getVersionApp is
     * stored as the config's timeout, which other methods compare against 100, 200, 400 and 500.
     */
    public ViewState resolveServer(String host, int port) {
        // With the conference.server setting, whatever domain is configured resolves to that address.
        host = AppConstants.ServerConfig.host(host);
        port = AppConstants.ServerConfig.port(port);
        ViewState viewState = new ViewState();
        ServerConfig config = new ServerConfig();
        // defaultHost keeps the name as given; host is replaced with the chosen address further
        // down.
        config.setDefaultHost(host);
        config.setPort(port);
        config.setHost(host);
        MeetingController controller = MeetingController.getInstance();
        // Always overwritten below, by the lookup result, by the cached address, or with this same
        // fixed address for the built-in domain.
        String currentIp = "203.0.113.10";
        try {
            currentIp = InetAddress.getByName(host).getHostAddress();
            // For the built-in domain only, a lookup result that SystemUtils.isIpAddress rejects
            // is replaced with the fixed address.
            if (!SystemUtils.isIpAddress(currentIp) && "www.conference-host.example".equals(host)) {
                currentIp = "203.0.113.10";
            }
            // A literal IP resolves to itself, so nothing is cached for it. Host names are cached
            // so that a later failed lookup can reuse the address.
            if (!host.equals(currentIp)) {
                controller.selectMeetingConfig(host, currentIp);
            }
        } catch (Exception e) {
            // 解析失败时使用缓存的地址
            currentIp = controller.getMeetingPassword(host);
            // With no cached address, the built-in domain falls back to the fixed address and
            // caches it, and any other host ends the call here.
            if (SystemUtils.isEmpty(currentIp)) {
                if ("www.conference-host.example".equals(host)) {
                    currentIp = "203.0.113.10";
                    controller.selectMeetingConfig(host, currentIp);
                } else {
                    viewState.setEnabled(false);
                    viewState.setStatus(12000);
                    viewState.setData(config);
                    return viewState;
                }
            }
        }
        // The name stays in defaultHost while host now holds the chosen address.
        config.setHost(currentIp);
        // Stays 0 if the probe throws or returns a non-zero result, and the ViewState remains
        // enabled. Methods gated at 200 or 500 then refuse locally with 12000, getServerConfig
        // reports compress off, and addSign and addVote send plain text.
        int timeout = 0;
        try {
            JSONObject obj = new JSONObject();
            // The data object holds only a placeholder key and value.
            SystemUtils.putJson(obj, "_", "_");
            JSONObject pObj = new JSONObject();
            SystemUtils.putJson(pObj, "data", obj);
            SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_GET_VERSION_APP);
            String result = httpClient.postForm(config.getUrl() + "/app/getVersionApp.do", pObj.toString());
            JSONObject resObj = new JSONObject(result);
            int code = resObj.getInt("result");
            if (code == 0) {
                timeout = resObj.getInt("version");
            }
        } catch (Exception ignored) {
        }
        config.setTimeout(timeout);
        viewState.setData(config);
        return viewState;
    }

    /**
     * 获取投票
     */
    public ViewState getVote(String url, int surveyId, int userId) {
        // Loads one vote with its options and counts. base64_switch is not requested here, and
        // option text is decoded only if the reply sets it. setMode, setPrivacy and setResult
        // receive the raw ints that addVote sent as ordinals.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "id", surveyId);
        SystemUtils.putJson(obj, "us_id", userId);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_GET_VOTE_APP);
        String size = httpClient.postForm(url + "/app/getVoteApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result == 0) {
                Vote vote = new Vote();
                vote.setVoteId(surveyId);
                boolean encode = jsonObj.has("base64_switch") && jsonObj.getBoolean("base64_switch");
                vote.setCreator(jsonObj.getString("creator"));
                vote.setMode(jsonObj.getInt("sel_mode"));
                vote.setPrivacy(jsonObj.getInt("rivacy_mode"));
                vote.setResult(jsonObj.getInt("result_mode"));
                vote.setTotal(jsonObj.getInt("total_quantity"));
                List<VoteOption> mOptions = new ArrayList<>();
                boolean isVote = false;
                JSONArray optionArray = jsonObj.getJSONArray("options");
                for (int j = 0; j < optionArray.length(); j++) {
                    JSONObject optionObj = optionArray.getJSONObject(j);
                    // The vote counts as voted when at least one option has isVote true; options
                    // flagged false, true, false give true.
                    boolean voted = optionObj.getBoolean("isVote");
                    if (!isVote && voted) {
                        isVote = true;
                    }
                    VoteOption option = new VoteOption();
                    option.setOptionId(optionObj.getInt("id"));
                    String content = optionObj.getString("option");
                    option.setContent(encode ? SystemUtils.decodeBase64(content) : content);
                    option.setQuantity(optionObj.getInt("quantity"));
                    option.setMaxVotes(optionObj.getInt("max_votes"));
                    option.setVote(optionObj.getBoolean("isVote"));
                    mOptions.add(option);
                }
                vote.setVoted(isVote);
                vote.setOptions(mOptions);
                viewState.setData(vote);
            } else {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            return viewState;
        }
        return viewState;
    }

    /**
     * 发送验证码
     */
    public ViewState sendVerificationCode(String baseUrl, int action, int method, String phone) {
        // Asks the server to send a code to a phone number when method is 0, or to an email
        // address for any other method. The JSON key, sign constant and endpoint all switch
        // together.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        MeetingTypes.ContactType contactType = MeetingTypes.ContactType.PHONE;
        boolean isPhone = method == 0;
        SystemUtils.putJson(obj, isPhone ? "phone" : "email", phone);
        SystemUtils.putJson(obj, "type", action);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", isPhone ? AppConstants.ApiPath.ENCRYPTED_GET_CODE_BY_PHONE_APP : AppConstants.ApiPath.ENCRYPTED_GET_CODE_BY_EMAIL_APP);
        String fileName = isPhone ? "/app/getCodeByPhoneApp.do" : "/app/getCodeByEmailApp.do";
        String size = httpClient.postForm(baseUrl + fileName, pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result == 0) {
                // Data is an Integer array {code, userId}. userId is read from the reply only when
                // action is 1 and is 0 otherwise; for example, action 1 with id 57 gives {code,
                // 57}.
                int verifyCode = jsonObj.getInt("code");
                MeetingTypes.AccountAction accountAction = MeetingTypes.AccountAction.RECOVERY_PASSWORD;
                int userId = 0;
                if (action == 1) {
                    userId = jsonObj.getInt("id");
                }
                viewState.setData(new Integer[]{verifyCode, userId});
            } else {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * Lists members grouped by enterprise, with keyword sent as name. Each group's duration holds
     * its total member count and its count holds the number online. Its items put online members
     * first, then offline ones, each part in reply order. Any member whose avatar file is missing
     * from the avatar directory has it downloaded synchronously before the loop moves on, so a
     * first call on a large list can take long.
     */
    public ViewState listOptionalMembers(String baseUrl, int id, String keyword) {
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "id", id);
        SystemUtils.putJson(obj, "name", keyword);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_LIST_OPTIONAL_MEMBERS_APP);
        String result = httpClient.postForm(baseUrl + "/app/listOptionalMembersApp.do", pObj.toString());
        ViewState viewState = new ViewState();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int ret = jsonObject.getInt("result");
            if (ret == 0) {
                // data is read as a string and reparsed into an array of groups; each group needs
                // ep_id, ep_name and members, or the whole call fails with 12000.
                JSONArray array = new JSONArray(jsonObject.getString("data"));
                List<MediaGroup> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    MediaGroup group = new MediaGroup();
                    JSONObject itemObj = array.getJSONObject(i);
                    int epId = itemObj.getInt("ep_id");
                    String epName = itemObj.getString("ep_name");
                    group.setId(epId);
                    group.setTitle(epName);
                    JSONArray items = itemObj.getJSONArray("members");
                    int ilen = items.length();
                    group.setDuration(ilen);
                    List<MediaItem> onlineList = new ArrayList<>();
                    List<MediaItem> offlineList = new ArrayList<>();
                    List<MediaItem> accountList = new ArrayList<>();
                    for (int j = 0; j < ilen; j++) {
                        JSONObject userObj = items.getJSONObject(j);
                        // MediaItem fields carry member data: name holds the account, url the
                        // nickname, path the initials, thumbnail the phone or email, filePath the
                        // full avatar URL and loaded the online flag.
                        MediaItem user = new MediaItem();
                        user.setId(userObj.getInt("id"));
                        user.setName(userObj.getString("account"));
                        user.setUrl(userObj.getString("nickname"));// 名字
                        user.setPath(userObj.getString("nickname_initials"));// 昵称拼音首字母
                        user.setThumbnail(userObj.getString("phone_email"));// 手机号或邮箱
                        String remotePath = userObj.getString("avatar");// 头像
                        String avatarUrl = baseUrl + remotePath;
                        user.setFilePath(avatarUrl);
                        // For example, "/upload/avatar/u12.png" gives "u12.png". Two members whose
                        // avatar paths end in the same segment share one local file, and only the
                        // first one triggers a download.
                        String avatarFileName = remotePath.substring(remotePath.lastIndexOf("/") + 1);// 头像名称
                        String avatarDir = AppConstants.StoragePath.AVATAR_DIR;// 本地头像目录
                        String localAvatarPath = avatarDir + avatarFileName;// 本地头像路径
                        File f = new File(localAvatarPath);
                        if (!f.exists()) {
                            downloadFile(avatarUrl, avatarDir, avatarFileName);
                        }
                        boolean isOnline = userObj.getBoolean("isOnline"); // 是否在线
                        user.setLoaded(isOnline);
                        if (isOnline) {
                            onlineList.add(user);
                        } else {
                            offlineList.add(user);
                        }
                    }
                    // A group of 5 members with 2 online gets duration 5 and count 2.
                    group.setCount(onlineList.size());
                    accountList.addAll(onlineList);
                    accountList.addAll(offlineList);
                    group.setItems(accountList);
                    list.add(group);
                }
                viewState.setData(list);
            } else {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + ret);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * 用户投票
     */
    public ViewState userVote(String url, int vote_id, List<Integer> options, int userId) {
        // Submits the chosen option ids for vote vote_id as an array of {id} objects. An empty
        // list sends an empty array, and success carries no data.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "us_id", userId);
        SystemUtils.putJson(obj, "id", vote_id);
        JSONArray array = new JSONArray();
        for (int i = 0; i < options.size(); i++) {
            int question_id = options.get(i);
            JSONObject o = new JSONObject();
            SystemUtils.putJson(o, "id", question_id);
            try {
                array.put(i, o);
            } catch (Exception ignored) {
            }
        }
        SystemUtils.putJson(obj, "options", array);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_USER_VOTE_APP);
        String size = httpClient.postForm(url + "/app/userVoteApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            return viewState;
        }
        return viewState;
    }

    /**
     * 个人注册
     */
    public ViewState userRegister(String baseUrl, VcsUser vu) {
        // Registers an account, sending the password as its MD5 hash. On success the
        // server-assigned account is written into vu, which is also returned as data.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "password", SystemUtils.md5(vu.getPassword()));
        SystemUtils.putJson(obj, "nickname", vu.getNickname());
        String phoneOrEmail = vu.getPhoneOrEmail();
        // register_mode is 0 when the string is an optional 0, 86 or 17951 prefix followed by 1,
        // two digits and eight more digits, and 1 otherwise. "13812345678" and "8613812345678"
        // give 0, and an email address gives 1.
        SystemUtils.putJson(obj, "register_mode", Pattern.matches("^(0|86|17951)?(1[0-9][0-9])[0-9]{8}$", phoneOrEmail) ? 0 : 1);
        SystemUtils.putJson(obj, "phone_email", phoneOrEmail);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_USER_REGISTER_APP);
        String res = httpClient.postForm(baseUrl + "/app/userRegisterApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(res);
            int result = jsonObj.getInt("result");
            if (result == 0) {
                vu.setAccount(jsonObj.getString("account"));
                viewState.setData(vu);
            } else {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * 修改用户个人信息
     */
    public ViewState modifyUserInfo(String baseUrl, VcsUser local, VcsUser vuNew) {
        // Applies up to three changes in order, avatar, then nickname, then password, each as its
        // own request and each skipped when vuNew leaves it unset. The first failing step returns
        // at once, so changes the server has already accepted stay applied to local and later ones
        // are not attempted. local is updated only after each accepted change and is returned as
        // data on full success and on exception.
        ViewState viewState = new ViewState();
        try {
            // 修改头像
            File avatarFile = vuNew.getFile();
            if (avatarFile != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("sign", AppConstants.ApiPath.ENCRYPTED_MODIFY_USER_AVATAR_APP);
                params.put("id", Integer.toString(local.getUserId()));
                String fileName = avatarFile.getName();
                // The suffix keeps the dot, so "me.jpg" gives ".jpg". A name without a dot makes
                // substring throw, which ends the call with 12000.
                params.put("suffix", fileName.substring(fileName.lastIndexOf(".")));
                String uploadMsg = httpClient.uploadFile(baseUrl + "/app/modifyUserAvatarApp.do", avatarFile, params);
                JSONObject uploadObj = new JSONObject(uploadMsg);
                int uploadResult = uploadObj.getInt("result");
                if (uploadResult != 0) {
                    viewState.setEnabled(false);
                    viewState.setStatus(uploadResult);
                    return viewState;
                }
                String remotePath = uploadObj.getString("avatar");// 头像
                local.setAvatar(remotePath);
                // The bitmap is decoded from the local file just uploaded, so no download is
                // needed.
                local.setBitmap(BitmapFactory.decodeFile(avatarFile.getAbsolutePath()));// 本地头像
            }
            // 修改昵称
            String nickName = vuNew.getNickname();
            // Sent only when the new nickname is non-empty and differs from the current one.
            if (!SystemUtils.isEmpty(nickName) && !nickName.equals(local.getNickname())) {
                JSONObject obj = new JSONObject();
                SystemUtils.putJson(obj, "id", local.getUserId());
                SystemUtils.putJson(obj, "nickname", nickName);
                JSONObject pObj = new JSONObject();
                SystemUtils.putJson(pObj, "data", obj);
                SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_MODIFY_NICKNAME_APP);
                String result = httpClient.postForm(baseUrl + "/app/modifyNicknameApp.do", pObj.toString());
                JSONObject jsonObj = new JSONObject(result);
                int status = jsonObj.getInt("result");
                if (status != 0) {
                    viewState.setEnabled(false);
                    viewState.setStatus(10000 + status);
                    return viewState;
                }
                local.setNickname(nickName);
            }
            // 修改密码
            String password = vuNew.getPassword();
            if (!SystemUtils.isEmpty(password)) {
                JSONObject obj = new JSONObject();
                SystemUtils.putJson(obj, "id", local.getUserId());
                // originalPwd is the MD5 of vuNew's account field, and password is the MD5 of the
                // new password.
                SystemUtils.putJson(obj, "originalPwd", SystemUtils.md5(vuNew.getAccount()));
                SystemUtils.putJson(obj, "password", SystemUtils.md5(password));
                JSONObject pObj = new JSONObject();
                SystemUtils.putJson(pObj, "data", obj);
                SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_MODIFY_PASSWORD_APP);
                String result = httpClient.postForm(baseUrl + "/app/modifyPasswordApp.do", pObj.toString());
                JSONObject jsonObj = new JSONObject(result);
                int status = jsonObj.getInt("result");
                if (status != 0) {
                    viewState.setEnabled(false);
                    viewState.setStatus(10000 + status);
                    return viewState;
                }
                local.setPassword(password);
                // A DeviceConfig holding only the new password is passed to
                // MeetingController.applyConfig.
                DeviceConfig config = new DeviceConfig();
                config.setPassword(password);
                MeetingController.getInstance().applyConfig(config);
            }
            viewState.setData(local);
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            viewState.setData(local);
        }
        return viewState;
    }

    /**
     * 设置直播状态
     */
    public ViewState setLiveInfo(String baseUrl, StreamStatus status) {
        // Sends a live-stream state using StreamStatus fields as carriers: streamUrl goes as
        // mt_id, retryCount as status and timestamp as member_id. getLiveInfo reads the same keys
        // back into the same fields, so the two stay symmetric.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "mt_id", status.getStreamUrl());
        SystemUtils.putJson(obj, "status", status.getRetryCount());
        SystemUtils.putJson(obj, "member_id", status.getTimestamp());
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_SET_LIVE_INFO_APP);
        String size = httpClient.postForm(baseUrl + "/app/setLiveInfoApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * 获取直播状态
     */
    public ViewState getLiveInfo(String baseUrl, String conferenceId) {
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "mt_id", conferenceId);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_GET_LIVE_INFO_APP);
        String size = httpClient.postForm(baseUrl + "/app/getLiveInfoApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result == 0) {
                // The local names differ from the keys they read: members holds the status value
                // and status holds member_id. They are stored as retryCount and timestamp, the
                // fields setLiveInfo sends under those keys. boards becomes errorCode, and chat
                // equal to 1 becomes connected.
                int boards = jsonObj.getInt("boards");
                int members = jsonObj.getInt("status");
                int status = jsonObj.getInt("member_id");
                int chat = jsonObj.getInt("chat");
                StreamStatus streamStatus = new StreamStatus();
                streamStatus.setStreamUrl(conferenceId);
                streamStatus.setRetryCount(members);
                streamStatus.setErrorCode(boards);
                streamStatus.setTimestamp((long) status);
                streamStatus.setConnected(chat == 1);
                viewState.setData(streamStatus);
            } else {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * 列出签到
     */
    public ViewState listSigns(String baseUrl, String conferenceId, int userId) {
        // Lists a conference's sign-ins for userId, asking for Base64 text and decoding the theme
        // only if the reply confirms it. Each License gets its own isSign flag.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "mt_id", conferenceId);
        SystemUtils.putJson(obj, "us_id", userId);
        SystemUtils.putJson(obj, "base64_switch", true);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_LIST_SIGNS_APP);
        String size = httpClient.postForm(baseUrl + "/app/listSignsApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
                return viewState;
            }
            // A reply without data gives an empty list rather than an error.
            String dataStr = jsonObj.has("data") ? jsonObj.getString("data") : "[]";
            JSONArray array = new JSONArray(dataStr);
            boolean encode = jsonObj.has("base64_switch") && jsonObj.getBoolean("base64_switch");
            List<License> signList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject dataObj = array.getJSONObject(i);
                License signInfo = new License();
                signInfo.setId(dataObj.getInt("id"));
                signInfo.setStatus(dataObj.getInt("status"));
                String theme = dataObj.getString("theme");
                signInfo.setTheme(encode ? SystemUtils.decodeBase64(theme) : theme);
                signInfo.setCreator(dataObj.getString("creator"));
                signInfo.setCreateTime(dataObj.getString("create_time"));
                String expireTime = dataObj.getString("expire_time");
                signInfo.setForever("-1".equals(expireTime));
                signInfo.setExpireTime(expireTime);
                signInfo.setSign(dataObj.getBoolean("isSign"));
                // The QR URL is baseUrl plus the reply's url, or an empty string when url is
                // absent.
                String qrCodeUrl = dataObj.has("url") ? baseUrl + dataObj.getString("url") : "";
                signInfo.setQrUrl(qrCodeUrl);
                signList.add(signInfo);
            }
            viewState.setData(signList);
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * 用户签到
     */
    public ViewState userSign(String baseUrl, String userName, String phone, int id) {
        // Signs in to sign-in id with a name and phone, and succeeds with no data.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "id", id);
        SystemUtils.putJson(obj, "phone", phone);
        SystemUtils.putJson(obj, "name", userName);
        // The device's machine code from the controller's config file is sent as uuid.
        SystemUtils.putJson(obj, "uuid", MeetingController.getInstance().getConfigFile().getMachineCode());
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_USER_SIGN_APP);
        String size = httpClient.postForm(baseUrl + "/app/userSignApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * 请求聊天表情包
     */
    public void updateChatExpressions(ServerConfig config, String filePath) {
        // Refreshes the local chat expression images. Nothing happens for a null config or a
        // server below version 500. When the reply's version is newer than the one stored in the
        // device config, or the expression directory is missing, the directory is rebuilt from a
        // PNG archive and a GIF archive. Each archive is downloaded, unzipped and deleted, and the
        // new version is then stored through applyConfig. All errors are printed and swallowed.
        if (config == null || config.getTimeout() < 500) {
            return;
        }
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_GET_CHAT_EXPRESSION_APP);
        String size = httpClient.postForm(config.getUrl() + "/app/getChatExpressionApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                return;
            }
            int version = jsonObj.getInt("version");
            MeetingController controller = MeetingController.getInstance();
            DeviceConfig deviceConfig = controller.getConfigFile();
            String expressionPath = AppConstants.StoragePath.EXPRESSION_DIR;
            File file = new File(expressionPath);
            // For example, a stored version 3 and a reply version 4 trigger the refresh, while
            // equal versions with the directory present do nothing.
            if (version > deviceConfig.getExpressionVersion() || !file.exists()) {
                String pngUrl = jsonObj.getString("path_png");
                String gifUrl = jsonObj.getString("path_gif");
                // The old directory is deleted first, so images dropped from the new archives do
                // not linger.
                FileUtils.deleteDirectory(expressionPath);
                if (!file.exists()) {
                    file.mkdir();
                }
                String zipPath = "pngs.zip";
                // downloadFile writes into filePath, while unzip and delete read from the
                // expression directory. Callers therefore pass that same directory, with its
                // trailing separator, as filePath.
                downloadFile(config.getUrl() + pngUrl, filePath, zipPath);
                FileUtils.unzip(expressionPath + zipPath, expressionPath, null);
                new File(expressionPath + zipPath).delete();
                zipPath = "gifs.zip";
                downloadFile(config.getUrl() + gifUrl, filePath, zipPath);
                FileUtils.unzip(expressionPath + zipPath, expressionPath, null);
                new File(expressionPath + zipPath).delete();
                DeviceConfig newConfig = new DeviceConfig();
                newConfig.setExpressionVersion(version);
                // Reached only if both unzip calls returned without throwing.
                controller.applyConfig(newConfig);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 列出会控白板信息
     */
    public ViewState listWhiteboardInfo(ServerConfig config, String conferenceId) {
        // Loads the whiteboard background list for a conference and makes sure each background
        // image is cached on disk with a Drawable attached. Needs server version 500, and a caught
        // exception ends with 12000 after the try block.
        ViewState viewState = new ViewState();
        if (config.getTimeout() < 500) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            return viewState;
        }
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "mt_id", conferenceId);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_LIST_WHITEBOARD_INFO_APP);
        String size = httpClient.postForm(config.getUrl() + "/app/listWhiteboardInfoApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
                return viewState;
            }

            // BackgroundList parses its items from the whole reply object.
            BackgroundList backgroundList = new BackgroundList(jsonObj);
            File bgFolder = new File(AppConstants.StoragePath.WHITEBOARD_BG_DIR);
            if (!bgFolder.exists()) {
                bgFolder.mkdirs();
            }
            // 缓存文件过多时全部清除
            File[] files = bgFolder.listFiles();
            if (files.length >= 20) {
                for (File f : files) {
                    f.delete();
                }
            }
            List<BackgroundItem> items = backgroundList.getItems();
            for (BackgroundItem item : items) {
                String fileName = item.getImageName();
                if (SystemUtils.isEmpty(fileName)) {
                    continue;
                }
                String saveDir = AppConstants.StoragePath.WHITEBOARD_BG_DIR;
                String localPath = saveDir + fileName;
                // An image name that canonicalises outside the cache directory, such as
                // "../x.png", is skipped and gets no file or Drawable.
                if (!isInsideDir(saveDir, localPath)) {
                    continue;
                }
                File file = new File(localPath);
                if (!file.exists()) {
                    downloadFile(config.getUrl() + item.getImage(), saveDir, fileName);
                }
                // Existence is checked again because downloadFile reports failure only by leaving
                // no file. Items without a file get no Drawable but stay in the list.
                File bgFile = new File(localPath);
                if (bgFile.exists()) {
                    Drawable d = Drawable.createFromPath(localPath);
                    item.setDrawable(d);
                }
            }
            viewState.setData(backgroundList);
            return viewState;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        viewState.setEnabled(false);
        viewState.setStatus(12000);
        return viewState;
    }

    /**
     * 校验更新
     */
    public ViewState verifyVersion(String baseUrl) {
        // Checks for an update with client_type "4". On success data is a String array {version,
        // url}.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "client_type", "4");
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_VERIFY_VERSION_APP);
        String result = httpClient.postForm(baseUrl + "/app/verifyVersionApp.do", pObj.toString());
        try {
            JSONObject jsonObject = new JSONObject(result);
            int ret = jsonObject.getInt("result");
            if (ret == 0) {
                String version = jsonObject.getString("version");
                String url = "http://" + AppConstants.ServerConfig.address("www.conference-host.example") + jsonObject.getString("url");
                viewState.setData(new String[]{version, url});
            } else {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + ret);
            }
        } catch (Exception e) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * Lists one enterprise's members, sending order 1, as a flat list with online members first
     * and then offline ones, each in reply order. MediaItem fields are filled as in
     * listOptionalMembers, and missing avatars are downloaded synchronously.
     */
    public ViewState listEnterpriseMembers(String baseUrl, int id) {
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "id", id);
        SystemUtils.putJson(obj, "order", 1);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_LIST_ENTERPRISE_MEMBERS_APP);
        String result = httpClient.postForm(baseUrl + "/app/listEnterpriseMembersApp.do", pObj.toString());
        ViewState viewState = new ViewState();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int ret = jsonObject.getInt("result");
            if (ret == 0) {
                JSONArray array = new JSONArray(jsonObject.getString("data"));
                List<MediaItem> onlineList = new ArrayList<>();
                List<MediaItem> offlineList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject userObj = array.getJSONObject(i);
                    boolean isOnline = userObj.getBoolean("isOnline");
                    MediaItem user = new MediaItem();
                    user.setId(userObj.getInt("id"));
                    user.setName(userObj.getString("account"));
                    user.setUrl(userObj.getString("nickname"));// 名字
                    user.setPath(userObj.getString("nickname_initials"));// 昵称拼音首字母

                    user.setThumbnail(userObj.getString("phone_email"));// 手机号或邮箱
                    String remotePath = userObj.getString("avatar");// 头像
                    String avatarUrl = baseUrl + remotePath;
                    user.setFilePath(avatarUrl);
                    String avatarFileName = remotePath.substring(remotePath.lastIndexOf("/") + 1);// 头像名称
                    String avatarDir = AppConstants.StoragePath.AVATAR_DIR;// 本地头像目录
                    String localAvatarPath = avatarDir + avatarFileName;// 本地头像路径
                    File f = new File(localAvatarPath);
                    if (!f.exists()) {
                        downloadFile(avatarUrl, avatarDir, avatarFileName);
                    }
                    user.setLoaded(isOnline);
                    if (isOnline) {
                        onlineList.add(user);
                    } else {
                        offlineList.add(user);
                    }
                }
                List<MediaItem> accountList = new ArrayList<>();
                accountList.addAll(onlineList);
                accountList.addAll(offlineList);
                viewState.setData(accountList);
            } else {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + ret);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * 投票详情
     */
    public ViewState listOptionUsers(String baseUrl, int id, int option_id) {
        // Lists who chose option option_id in vote id. Each user becomes a RecordInfo whose
        // creator is the name and createTime the create_time.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "id", id);
        SystemUtils.putJson(obj, "option_id", option_id);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_LIST_OPTION_USERS_APP);
        String size = httpClient.postForm(baseUrl + "/app/listOptionUsersApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result == 0) {
                List<RecordInfo> entryList = new ArrayList<>();
                // users is read as a string and reparsed into an array; a missing key fails the
                // call with 12000.
                JSONArray array = new JSONArray(jsonObj.getString("users"));
                for (int i = 0; i < array.length(); i++) {
                    RecordInfo entry = new RecordInfo();
                    JSONObject entryObj = array.getJSONObject(i);
                    entry.setCreator(entryObj.getString("name"));
                    entry.setCreateTime(entryObj.getString("create_time"));
                    entryList.add(entry);
                }
                viewState.setData(entryList);
            } else {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * 列出流状态
     */
    public ViewState listLives(String baseUrl, String conferenceId) {
        // Lists a conference's live streams into a ContactInfo used as a carrier. name holds the
        // conference id and address the password, while tags, aliases and emails hold each
        // stream's name, rtmp and hls values.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "mt_id", conferenceId);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_LIST_LIVES_APP);
        String size = httpClient.postForm(baseUrl + "/app/listLivesApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
                return viewState;
            }
            String password = jsonObj.getString("password");
            ContactInfo contact = new ContactInfo();
            contact.setName(conferenceId);
            contact.setAddress(password);
            List<String> tagList = new ArrayList<>();
            List<String> aliasList = new ArrayList<>();
            List<String> streamList = new ArrayList<>();
            // The three lists are filled together, so index i refers to the same stream in each;
            // an element missing one of the three keys fails the whole call.
            JSONArray array = jsonObj.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject dataObj = array.getJSONObject(i);
                tagList.add(dataObj.getString("name"));
                aliasList.add(dataObj.getString("rtmp"));
                streamList.add(dataObj.getString("hls"));
            }
            contact.setTags(tagList);
            contact.setAliases(aliasList);
            contact.setEmails(streamList);
            viewState.setData(contact);
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * 列出投票
     */
    public ViewState listVotes(String url, String conferenceId, int userId) {
        // Lists a conference's votes for userId, asking for Base64 text and decoding content only
        // if the reply confirms it. The request and reply are both written to the debug log.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "mt_id", conferenceId);
        SystemUtils.putJson(obj, "base64_switch", true);
        SystemUtils.putJson(obj, "us_id", userId);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_LIST_VOTES_APP);
        Logger.debug("投票信息", url + "/app/listVotesApp.do --- " + pObj.toString());
        String size = httpClient.postForm(url + "/app/listVotesApp.do", pObj.toString());
        try {
            Logger.debug("签到参数", "listVote,json==>" + size);
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result == 0) {
                List<Vote> list = new ArrayList<>();
                JSONArray array = new JSONArray(jsonObj.getString("data"));
                boolean encode = jsonObj.has("base64_switch") && jsonObj.getBoolean("base64_switch");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObj = array.getJSONObject(i);
                    Logger.debug("签到参数详情", itemObj.toString());
                    Vote vote = new Vote();
                    vote.setVoteId(itemObj.getInt("id"));
                    // status indexes ConductStatus.values() directly, so a value outside the
                    // enum's range throws and the whole list fails with 12000.
                    vote.setStatus(MeetingTypes.ConductStatus.values()[itemObj.getInt("status")]);
                    String content = itemObj.getString("content");
                    vote.setContent(encode ? SystemUtils.decodeBase64(content) : content);
                    vote.setCreateId(itemObj.getInt("creator_id"));
                    vote.setCreator(itemObj.getString("creator"));
                    vote.setCreateTime(itemObj.getString("create_time"));
                    vote.setExpireTime(itemObj.getString("expire_time"));
                    // start_time is read only in debug mode, matching addVote, which sends it only
                    // then.
                    if (AppConstants.debugEnabled) {
                        vote.setStartTime(itemObj.getString("start_time"));
                    }
                    // isVote is optional per item; without it the Vote keeps its default voted
                    // flag.
                    if (itemObj.has("isVote")) {
                        vote.setVoted(itemObj.getBoolean("isVote"));
                    }
                    list.add(vote);
                }
                viewState.setData(list);
            } else {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * 根据账号获取用户信息
     */
    public ViewState getUserByAccount(String baseUrl, String account, String avatarPath) {
        // Looks up an account's id and phone or email.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "account", account);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_GET_USER_BY_ACCOUNT_APP);
        String size = httpClient.postForm(baseUrl + "/app/getUserByAccountApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
                return viewState;
            }
            VcsUser user = new VcsUser();
            user.setUserId(jsonObj.getInt("id"));
            user.setPhoneOrEmail(jsonObj.getString("phone_email"));
            // The avatar comes from the caller's avatarPath, not from the reply. It is joined to
            // baseUrl, stored as the avatar URL and downloaded synchronously into a bitmap.
            String avatar = baseUrl + avatarPath;
            user.setBitmap(SystemUtils.downloadBitmap(baseUrl + avatarPath));
            user.setAvatar(avatar);
            viewState.setData(user);
        } catch (Exception ex) {
            Logger.debug("错误请求", ex.toString());
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * 上传共享文件
     */
    public ViewState uploadShareFile(String baseUrl, String conferenceId, String saveName, int userId) {
        // Uploads the file at saveName as a shared file of the conference.
        ViewState viewState = new ViewState();
        HashMap<String, String> params = new HashMap<>();
        params.put("sign", AppConstants.ApiPath.ENCRYPTED_UPLOAD_SHARE_FILE_APP);
        params.put("mt_id", conferenceId);
        params.put("us_id", Integer.toString(userId));
        File file = new File(saveName);
        // A missing file returns 12000 without a request, with the part after the last "/" as data
        // so the caller can tell which file failed.
        if (!file.exists()) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            viewState.setData(saveName.substring(saveName.lastIndexOf("/") + 1));
            return viewState;
        }
        String fileName = file.getName();
        String result = httpClient.uploadFile(baseUrl + "/app/uploadShareFileApp.do", file, params);
        try {
            JSONObject resObj = new JSONObject(result);
            int status = resObj.getInt("result");
            if (status != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + status);
                return viewState;
            }
            // Success and parse failure both carry the file name as data, but a non-zero result
            // returns without it.
            viewState.setData(fileName);
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            viewState.setData(fileName);
        }
        return viewState;
    }

    /**
     * Posts a log line as msg. config only gates the call: null or a version below 500 gives 12000
     * and nothing is sent.
     */
    public ViewState remoteWriteLog(ServerConfig config, String logText) {
        ViewState viewState = new ViewState();
        if (config == null || config.getTimeout() < 500) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            return viewState;
        }

        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "msg", logText);
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "data", pObj);
        SystemUtils.putJson(obj, "sign", AppConstants.ApiPath.ENCRYPTED_REMOTE_WRITE_LOG_APP);
        // The target comes from AppConstants.ServerConfig.address for a fixed default, not from
        // config's URL.
        String logUrl = "http://" + AppConstants.ServerConfig.address("172.16.40.233:8080");
        String size = httpClient.postForm(logUrl + "/app/remoteWriteLogApp.do", obj.toString());

        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * 获取单位
     */
    public ViewState getEnterprise(String baseUrl, int id) {
        // Returns the enterprise and its sub-units as a list of MediaGroup. Element 0 is the
        // enterprise itself, unlocked, with duration set from number when present. Each entry of
        // data follows as a locked group with its own required number.
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "id", id);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_GET_ENTERPRISE_APP);
        String result = httpClient.postForm(baseUrl + "/app/getEnterpriseApp.do", pObj.toString());
        ViewState viewState = new ViewState();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int ret = jsonObject.getInt("result");
            if (ret == 0) {
                List<MediaGroup> list = new ArrayList<>();
                MediaGroup parent = new MediaGroup();
                parent.setId(jsonObject.getInt("id"));
                parent.setTitle(jsonObject.getString("name"));
                if (jsonObject.has("number")) {
                    parent.setDuration(jsonObject.getInt("number"));
                }
                parent.setLocked(false);
                list.add(parent);
                // Without a data key the list holds only the enterprise.
                if (!jsonObject.has("data")) {
                    viewState.setData(list);
                } else {
                    JSONArray array = new JSONArray(jsonObject.getString("data"));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemObj = array.getJSONObject(i);
                        MediaGroup group = new MediaGroup();
                        group.setId(itemObj.getInt("id"));
                        group.setTitle(itemObj.getString("name"));
                        group.setDuration(itemObj.getInt("number"));
                        group.setLocked(true);
                        list.add(group);
                    }
                    viewState.setData(list);
                }
            } else {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + ret);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * Lists the members of a conference, downloading missing avatars synchronously as the other
     * member lists do.
     */
    public ViewState listMeetingMembers(String baseUrl, String conferenceId) {
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "mt_id", conferenceId);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_LIST_MEETING_MEMBERS_APP);
        String result = httpClient.postForm(baseUrl + "/app/listMeetingMembersApp.do", pObj.toString());
        ViewState viewState = new ViewState();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int ret = jsonObject.getInt("result");
            if (ret == 0) {
                JSONArray array = new JSONArray(jsonObject.getString("data"));
                List<MediaItem> members = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject userObj = array.getJSONObject(i);
                    MediaItem item = new MediaItem();
                    item.setId(userObj.getInt("id"));
                    // The display name is name followed by the unit name in parentheses; name "X"
                    // in unit "Y" gives "X(Y)".
                    item.setUrl(userObj.getString("name") + "(" + userObj.getString("ep_name") + ")");// 名字
                    item.setName(userObj.getString("account"));// 账号
                    item.setThumbnail(userObj.getString("phone_email"));// 手机号或邮箱
                    String remotePath = userObj.getString("avatar");// 头像
                    String avatarUrl = baseUrl + remotePath;
                    item.setFilePath(avatarUrl);
                    String avatarFileName = remotePath.substring(remotePath.lastIndexOf("/") + 1);// 头像名称
                    String avatarDir = AppConstants.StoragePath.AVATAR_DIR;// 本地头像目录
                    String localAvatarPath = avatarDir + avatarFileName;// 本地头像路径
                    File f = new File(localAvatarPath);
                    if (!f.exists()) {
                        downloadFile(avatarUrl, avatarDir, avatarFileName);
                    }
                    // Every item is marked loaded whatever its online state, since this reply
                    // carries no online flag.
                    item.setLoaded(true);
                    members.add(item);
                }
                viewState.setData(members);
            } else {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + ret);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * Uploads the photo at photoPath for userId and logs each stage under logTag. It reports
     * results the same way as uploadShareFile.
     */
    public ViewState uploadPhonePhoto(String baseUrl, String photoPath, int userId) {
        Logger.debug(logTag, "进一步1");
        ViewState viewState = new ViewState();
        HashMap<String, String> params = new HashMap<>();
        params.put("sign", AppConstants.ApiPath.ENCRYPTED_UPLOAD_PHONE_PHOTO_FILE_APP);
        params.put("us_id", Integer.toString(userId));
        File file = new File(photoPath);
        Logger.debug(logTag, "进一步2");
        if (!file.exists()) {
            Logger.debug(logTag, "文件不存在，网络连接失败");
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            // Returns 12000 without a request, with the last path segment of photoPath as data.
            viewState.setData(photoPath.substring(photoPath.lastIndexOf("/") + 1, photoPath.length()));
            return viewState;
        }
        Logger.debug(logTag, "进一步3");
        String fileName = file.getName();

        String result = httpClient.uploadFile(baseUrl + "/app/uploadPhonePhotoFileApp.do", file, params);
        Logger.debug(logTag, "上传返回值：" + result);
        try {
            JSONObject resObj = new JSONObject(result);
            int status = resObj.getInt("result");
            if (status != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + status);
                return viewState;
            }
            // Success carries the uploaded file's name, while a non-zero result returns without
            // data.
            viewState.setData(fileName);
        } catch (Exception ex) {
            Logger.debug(logTag, ex.toString());
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            viewState.setData(fileName);
        }
        return viewState;
    }

    /**
     * 开启辅流共享
     */
    public ViewState startShareAux(ServerConfig config, String conferenceId) {
        // Starts auxiliary-stream sharing for the conference. Needs server version 500, and
        // success carries no data.
        ViewState viewState = new ViewState();
        if (config.getTimeout() < 500) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            return viewState;
        }

        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "mt_id", conferenceId);

        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_START_SHARE_AUX_APP);
        String size = httpClient.postForm(config.getUrl() + "/app/startShareAuxApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
                return viewState;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            viewState.setEnabled(false);
            viewState.setStatus(12000);
            return viewState;
        }
        return viewState;
    }

    /**
     * 删除共享文件
     */
    public ViewState removeShareFile(String baseUrl, int id) {
        // Deletes shared file id, and success carries no data.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "id", id);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_REMOVE_SHARE_FILE_APP);
        String size = httpClient.postForm(baseUrl + "/app/removeShareFileApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * Lists the conference's shared files as FileItems, where owner holds creator and title holds
     * create_time.
     */
    public ViewState listShareFiles(String baseUrl, String conferenceId) {
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "mt_id", conferenceId);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_LIST_SHARE_FILES_APP);
        String size = httpClient.postForm(baseUrl + "/app/listShareFilesApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
                return viewState;
            }
            JSONArray array = jsonObj.getJSONArray("data");
            List<FileItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject dataObj = array.getJSONObject(i);
                FileItem item = new FileItem();
                item.setFileId(dataObj.getInt("id"));
                item.setName(dataObj.getString("name"));
                item.setSize(dataObj.getLong("size"));
                int position = dataObj.getInt("position");
                String patch = dataObj.getString("url");
                // 非 1 的位置为相对路径
                if (position != 1) {
                    patch = baseUrl + patch;
                }
                // The position is kept as the item's source, so callers can tell absolute URLs
                // from prefixed ones.
                item.setSource(position);
                item.setDownloadUrl(patch);
                item.setOwner(dataObj.getString("creator"));
                item.setTitle(dataObj.getString("create_time"));
                items.add(item);
            }
            viewState.setData(items);
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * 删除签到
     */
    public ViewState removeSign(String baseUrl, int id) {
        // Deletes sign-in id, and success carries no data.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "id", id);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_REMOVE_SIGN_APP);
        String size = httpClient.postForm(baseUrl + "/app/removeSignApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * 删除投票
     */
    public ViewState removeVote(String url, int vote_id) {
        // Deletes vote vote_id, and success carries no data.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "id", vote_id);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_REMOVE_VOTE_APP);
        String size = httpClient.postForm(url + "/app/removeVoteApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

    /**
     * 结束签到
     */
    public ViewState stopSign(String baseUrl, int id) {
        // Ends sign-in id. Unlike stopVote there is no version check, so the request is always
        // sent.
        ViewState viewState = new ViewState();
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "id", id);
        JSONObject pObj = new JSONObject();
        SystemUtils.putJson(pObj, "data", obj);
        SystemUtils.putJson(pObj, "sign", AppConstants.ApiPath.ENCRYPTED_STOP_SIGN_APP);
        String size = httpClient.postForm(baseUrl + "/app/stopSignApp.do", pObj.toString());
        try {
            JSONObject jsonObj = new JSONObject(size);
            int result = jsonObj.getInt("result");
            if (result != 0) {
                viewState.setEnabled(false);
                viewState.setStatus(10000 + result);
            }
        } catch (Exception ex) {
            viewState.setEnabled(false);
            viewState.setStatus(12000);
        }
        return viewState;
    }

}
