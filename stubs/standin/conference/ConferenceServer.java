// Stand-in for the conference web server that app.audio.MeetingApi and HttpUploader talk to (the
// /app/*.do API of AppConstants.ApiPath and the files it hands out under /file/). The real server
// can't be had; this one listens on 127.0.0.1, keeps everything in memory per instance and answers
// from what the requests stored. Requests are checked the way AppConstants signs them:
// sign = md5(action + md5(salt)). Result codes (MeetingApi shows a nonzero n as status 10000 + n):
// 1 wrong sign, 2 not found, 3 missing or bad field, 4 wrong password, 5 already there, 6 closed.
// It also plays the signalling side that the Absphone stand-in talks to: each meeting's call (the
// terminals in it, their microphones, speech requests and the chair, each terminal told of every
// change) and the websocket rooms that carry whiteboard messages, new votes and chat, and a live
// viewer's request to join the meeting it watches, which the meeting's chair answers.
package standin.conference;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ConferenceServer {
    public static final int OK = 0, WRONG_SIGN = 1, NOT_FOUND = 2, BAD_FIELD = 3, WRONG_PASSWORD = 4, EXISTS = 5, CLOSED = 6;
    /** The enterprise of users that belong to none (the app shows no member list for it). */
    public static final int PERSONAL = 1;
    /**
     * Server version that getVersionApp reports; MeetingApi turns on its newer requests from 100 to 500, and from 600
     * the meeting offers the data conference (whiteboard, files, votes).
     */
    private static final int VERSION = 600;
    private static final int MAX_PAGES = 10;
    private static final int LIVE_CHAT = 1;
    private static final String SALT = md5("API_SALT_PLACEHOLDER");
    private static final List<String> ACTIONS = Arrays.asList("getVersionApp", "getServerConfigApp", "getAppVersionApp",
            "verifyVersionApp", "getCodeByPhoneApp", "getCodeByEmailApp", "userRegisterApp", "recoveryPasswordApp",
            "modifyNicknameApp", "modifyPasswordApp", "modifyUserAvatarApp", "getEnterpriseApp", "listEnterpriseMembersApp",
            "listOptionalMembersApp", "getUserByAccountApp", "getAccountByUserApp", "listShareFilesApp", "removeShareFileApp",
            "uploadShareFileApp", "addVoteApp", "listVotesApp", "getVoteApp", "userVoteApp", "listOptionUsersApp",
            "removeVoteApp", "stopVoteApp", "addSignApp", "listSignsApp", "removeSignApp", "stopSignApp", "getSignApp",
            "userSignApp", "getLiveInfoApp", "setLiveInfoApp", "listLivesApp", "listMeetingMembersApp",
            "getChatExpressionApp", "listWhiteboardInfoApp", "listWhiteboardItemsApp", "modifyWhiteboardPagingApp",
            "modifyWhiteboardBgImageApp", "modifyWhiteboardBgColorApp", "startShareAuxApp", "remoteWriteLogApp",
            "uploadPhonePhotoFileApp");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<Integer, ConferenceServer> RUNNING = new ConcurrentHashMap<>();

    public static final class User {
        public final int id;
        public final String account;
        public final int enterprise;
        public String nickname, phoneEmail, avatar;
        public boolean online;
        String password;

        User(int id, String account, String password, String nickname, String phoneEmail, int enterprise) {
            this.id = id;
            this.account = account;
            this.password = password;
            this.nickname = nickname;
            this.phoneEmail = phoneEmail;
            this.enterprise = enterprise;
        }
    }

    public static final class Meeting {
        public final String id, number, name, password, startTime, endTime;
        public final int creatorId;
        public final List<Integer> members = new ArrayList<>();
        /** The terminals in the meeting's call now, in the order they came, and the one that holds the chair (or -1). */
        public final List<Terminal> call = new ArrayList<>();
        public long chairman = -1;
        public String chairmanPassword = "";
        public int liveStatus;
        long liveMember;
        /** The live password as the app compares it (its md5), or empty when the live needs none. */
        public String livePassword = "";

        Meeting(String id, String number, String name, String password, int creatorId, String startTime, String endTime) {
            this.id = id;
            this.number = number;
            this.name = name;
            this.password = password;
            this.creatorId = creatorId;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /** What a terminal in a call is told: the call (its terminals, their states, the chair) changed, or its camera is steered. */
    public interface Watcher {
        void callChanged();

        void cameraSteered(int command);
    }

    /** A terminal in a meeting's call, with the states that every terminal in it sees. */
    public static final class Terminal {
        public final long id;
        public final String name;
        public final int userId, platform;
        /** False while an invited terminal is called and has not answered. */
        public boolean joined, audio = true, video = true, speechApplied;
        Watcher watcher;

        Terminal(long id, String name, int userId, int platform) {
            this.id = id;
            this.name = name;
            this.userId = userId;
            this.platform = platform;
        }

        Terminal copy() {
            Terminal t = new Terminal(id, name, userId, platform);
            t.joined = joined;
            t.audio = audio;
            t.video = video;
            t.speechApplied = speechApplied;
            return t;
        }
    }

    /** A websocket client (a terminal's signalling side): the server's pushes (JSON) and the chat of its room. */
    public interface Client {
        void received(String json);

        void chat(String name, String text);
    }

    private static final class Socket {
        final String id, name;
        final Client client;
        String room = "";
        /** Where the chair's answer goes (the meeting's number, agreed) while this live viewer asks to join. */
        BiConsumer<String, Boolean> liveAnswer;

        Socket(String id, String name, Client client) {
            this.id = id;
            this.name = name;
            this.client = client;
        }
    }

    private static final class Enterprise {
        final int id, parent;
        final String name;

        Enterprise(int id, String name, int parent) {
            this.id = id;
            this.name = name;
            this.parent = parent;
        }
    }

    private static final class Option {
        final int id;
        final String text;
        final Map<Integer, Long> voters = new LinkedHashMap<>();

        Option(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    private static final class Vote {
        int id, creatorId, selMode, privacyMode, resultMode;
        String mtId, content, startTime;
        long created, expires;
        boolean stopped;
        final List<Option> options = new ArrayList<>();

        boolean closed() {
            return stopped || (expires > 0 && System.currentTimeMillis() > expires);
        }
    }

    private static final class SignRecord {
        final String name, phone, uuid;
        final long time = System.currentTimeMillis();

        SignRecord(String name, String phone, String uuid) {
            this.name = name;
            this.phone = phone;
            this.uuid = uuid;
        }
    }

    private static final class Sign {
        int id, creatorId, validitySeconds;
        String mtId, theme;
        long created, expires;
        boolean stopped;
        final List<SignRecord> records = new ArrayList<>();

        boolean closed() {
            return stopped || (expires > 0 && System.currentTimeMillis() > expires);
        }
    }

    private static final class SharedFile {
        int id, creatorId;
        String mtId, name, url;
        long size, created;
    }

    private static final class Page {
        String color = "FFFFFF", image = "", imageName = "";
        final List<JsonObject> items = new ArrayList<>();
    }

    /** A request: its action, its data (JSON body, or the text fields of an upload) and the uploaded file. */
    private static final class Request {
        String action, sign, base;
        JsonObject data = new JsonObject();
        byte[] file;
        String fileName;
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Enterprise> enterprises = new LinkedHashMap<>();
    private final Map<String, Meeting> meetings = new LinkedHashMap<>();
    private final Map<Integer, Vote> votes = new LinkedHashMap<>();
    private final Map<Integer, Sign> signs = new LinkedHashMap<>();
    private final Map<Integer, SharedFile> sharedFiles = new LinkedHashMap<>();
    private final Map<String, List<Page>> boards = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String[]> releases = new HashMap<>();
    private final List<String> photoUploads = new ArrayList<>();
    private final Random random = new Random();
    private final Map<String, Socket> sockets = new LinkedHashMap<>();
    private int nextId = PERSONAL + 1;
    private HttpServer server;
    private int port;

    public ConferenceServer() {
        enterprises.put(PERSONAL, new Enterprise(PERSONAL, "个人用户", 0));
    }

    /** The running stand-in on this port of 127.0.0.1, or null (lets other stand-ins reach its meetings and users). */
    public static ConferenceServer at(int port) {
        return RUNNING.get(port);
    }

    public int start() throws IOException {
        return start(0);
    }

    /** Listens on 127.0.0.1 (port 0: a free port) and returns the port. */
    public synchronized int start(int wanted) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wanted), 0);
        server.createContext("/", this::serve);
        server.start();
        port = server.getAddress().getPort();
        RUNNING.put(port, this);
        return port;
    }

    public synchronized void stop() {
        if (server != null) {
            RUNNING.remove(port);
            server.stop(0);
            server = null;
        }
    }

    /** Runs the stand-in alone: java standin.conference.ConferenceServer [port]. */
    public static void main(String[] args) throws IOException {
        int port = new ConferenceServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("conference server stand-in on 127.0.0.1:" + port);
    }

    // ---- Java side: what other stand-ins and tests set up ----

    /** Adds an account (password in plain text; it is kept as md5, as the app sends it). Returns the user id. */
    public synchronized int addUser(String account, String password, String nickname, String phoneEmail, int enterprise) {
        int id = nextId++;
        User user = new User(id, account, md5(password), nickname, phoneEmail, enterprises.containsKey(enterprise) ? enterprise : PERSONAL);
        user.avatar = "/file/avatar/default_" + id + ".png";
        files.put(user.avatar, png(account, 48));
        users.put(id, user);
        return id;
    }

    public synchronized int addEnterprise(String name, int parent) {
        int id = nextId++;
        enterprises.put(id, new Enterprise(id, name, parent));
        return id;
    }

    /** Checks an account and its plain password; the user is online from then on. Null when either is wrong. */
    public synchronized User login(String account, String password) {
        User user = userByAccount(account);
        if (user == null || !user.password.equals(md5(password))) {
            return null;
        }
        user.online = true;
        return user;
    }

    public synchronized void logout(String account) {
        User user = userByAccount(account);
        if (user != null) {
            user.online = false;
        }
    }

    /** Books a meeting; null when the subject or number is empty or the number is taken. */
    public synchronized Meeting bookMeeting(String number, String name, String password, int creatorId, String startTime, String endTime) {
        if (isEmpty(number) || isEmpty(name) || meeting(number) != null) {
            return null;
        }
        Meeting meeting = new Meeting(String.valueOf(nextId++), number, name, password == null ? "" : password, creatorId,
                startTime == null ? time(System.currentTimeMillis()) : startTime, endTime == null ? "" : endTime);
        if (users.containsKey(creatorId)) {
            meeting.members.add(creatorId);
        }
        meetings.put(meeting.id, meeting);
        return meeting;
    }

    /** The meeting with this id or number, or null. */
    public synchronized Meeting meeting(String idOrNumber) {
        Meeting meeting = meetings.get(idOrNumber);
        if (meeting == null) {
            for (Meeting m : meetings.values()) {
                if (m.number.equals(idOrNumber)) {
                    return m;
                }
            }
        }
        return meeting;
    }

    public synchronized List<Meeting> meetings() {
        return new ArrayList<>(meetings.values());
    }

    public synchronized boolean removeMeeting(String idOrNumber) {
        Meeting meeting = meeting(idOrNumber);
        return meeting != null && meetings.remove(meeting.id) != null;
    }

    public synchronized boolean addMember(String idOrNumber, int userId) {
        Meeting meeting = meeting(idOrNumber);
        if (meeting == null || !users.containsKey(userId)) {
            return false;
        }
        if (!meeting.members.contains(userId)) {
            meeting.members.add(userId);
        }
        return true;
    }

    public synchronized boolean removeMember(String idOrNumber, int userId) {
        Meeting meeting = meeting(idOrNumber);
        return meeting != null && meeting.members.remove(Integer.valueOf(userId));
    }

    // ---- the meeting's call: what the signalling side (the Absphone stand-in) and other terminals do ----

    /** The meeting's live password (plain; kept as its md5, empty for none). */
    public synchronized void setLivePassword(String idOrNumber, String password) {
        Meeting meeting = meeting(idOrNumber);
        if (meeting != null) {
            meeting.livePassword = isEmpty(password) ? "" : md5(password);
        }
    }

    /** A terminal dials into the meeting's call and has joined; null when there is no such meeting. */
    public synchronized Terminal dialIn(String idOrNumber, String name, int userId, int platform, Watcher watcher) {
        Meeting meeting = meeting(idOrNumber);
        if (meeting == null) {
            return null;
        }
        Terminal terminal = new Terminal(nextId++, name, userId, platform);
        terminal.joined = true;
        terminal.watcher = watcher;
        meeting.call.add(terminal);
        changed(meeting, null);
        return terminal;
    }

    /** Calls the account's terminal into the meeting's call (it shows as not joined until it answers); null when either is unknown. */
    public synchronized Terminal invite(String idOrNumber, String account) {
        Meeting meeting = meeting(idOrNumber);
        User user = userByAccount(account);
        if (meeting == null || user == null) {
            return null;
        }
        for (Terminal t : meeting.call) {
            if (t.userId == user.id) {
                return t;
            }
        }
        Terminal terminal = new Terminal(nextId++, user.nickname, user.id, 0);
        meeting.call.add(terminal);
        changed(meeting, null);
        return terminal;
    }

    /** The invited terminal answers and joins. */
    public synchronized boolean answer(String idOrNumber, long id, Watcher watcher) {
        Meeting meeting = meeting(idOrNumber);
        Terminal terminal = terminal(meeting, id);
        if (terminal == null) {
            return false;
        }
        terminal.joined = true;
        terminal.watcher = watcher;
        changed(meeting, null);
        return true;
    }

    /** The terminal leaves the call, or is hung up by another; a chair it held is free again. */
    public synchronized boolean hangUp(String idOrNumber, long id) {
        Meeting meeting = meeting(idOrNumber);
        Terminal terminal = terminal(meeting, id);
        if (terminal == null) {
            return false;
        }
        meeting.call.remove(terminal);
        if (meeting.chairman == id) {
            meeting.chairman = -1;
        }
        changed(meeting, terminal);
        return true;
    }

    /** Opens or closes the terminal's microphone (its own switch, or the chair's floor assignment); opening answers a speech request. */
    public synchronized boolean setAudio(String idOrNumber, long id, boolean open) {
        Meeting meeting = meeting(idOrNumber);
        Terminal terminal = terminal(meeting, id);
        if (terminal == null) {
            return false;
        }
        terminal.audio = open;
        terminal.speechApplied = terminal.speechApplied && !open;
        changed(meeting, null);
        return true;
    }

    /** A terminal with a closed microphone asks the chair for the floor. */
    public synchronized boolean applySpeech(String idOrNumber, long id) {
        Meeting meeting = meeting(idOrNumber);
        Terminal terminal = terminal(meeting, id);
        if (terminal == null || terminal.audio) {
            return false;
        }
        terminal.speechApplied = true;
        changed(meeting, null);
        return true;
    }

    /** Takes or gives back the chair: EXISTS when another terminal holds it, NOT_FOUND when the terminal is not in the call. */
    public synchronized int chair(String idOrNumber, long id, boolean take) {
        Meeting meeting = meeting(idOrNumber);
        if (terminal(meeting, id) == null) {
            return NOT_FOUND;
        }
        if (take && meeting.chairman != -1 && meeting.chairman != id) {
            return EXISTS;
        }
        if (take || meeting.chairman == id) {
            meeting.chairman = take ? id : -1;
            if (!take) {
                meeting.call.forEach(t -> t.speechApplied = false);
            }
            changed(meeting, null);
        }
        return OK;
    }

    /** Steers the camera of a terminal in the call (a PTZ command); false when it is not there. */
    public synchronized boolean steer(String idOrNumber, long id, int command) {
        Terminal terminal = terminal(meeting(idOrNumber), id);
        if (terminal == null) {
            return false;
        }
        if (terminal.watcher != null) {
            terminal.watcher.cameraSteered(command);
        }
        return true;
    }

    /** The terminals in the meeting's call now (copies), or an empty list. */
    public synchronized List<Terminal> call(String idOrNumber) {
        Meeting meeting = meeting(idOrNumber);
        List<Terminal> list = new ArrayList<>();
        if (meeting != null) {
            meeting.call.forEach(t -> list.add(t.copy()));
        }
        return list;
    }

    private static Terminal terminal(Meeting meeting, long id) {
        if (meeting != null) {
            for (Terminal t : meeting.call) {
                if (t.id == id) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Tells every terminal in the call, and one that has just left it, that the call changed. */
    private static void changed(Meeting meeting, Terminal left) {
        List<Watcher> watchers = new ArrayList<>();
        meeting.call.forEach(t -> {
            if (t.watcher != null) {
                watchers.add(t.watcher);
            }
        });
        if (left != null && left.watcher != null) {
            watchers.add(left.watcher);
        }
        watchers.forEach(Watcher::callChanged);
    }

    // ---- the websocket: rooms of meetings, whiteboard messages, votes and chat among the terminals in a room ----

    /** A websocket opens: the server greets it with its session id (a poll, type 10001) and returns that id. */
    public String connect(String name, Client client) {
        Socket socket;
        synchronized (this) {
            socket = new Socket("ws" + nextId++, name, client);
            sockets.put(socket.id, socket);
        }
        client.received("{\"type\":10001,\"id\":\"" + socket.id + "\",\"mode\":0}");
        return socket.id;
    }

    public synchronized void disconnect(String id) {
        sockets.remove(id);
    }

    /**
     * A message from a websocket: 1007 enters the room of a meeting (mt_id; none leaves it), 1004 draws a stroke
     * on a page of the room's whiteboard (with an id) and 1005 clears a page; the others in the room hear of it (2010,
     * 2009). 1009 takes the page's newest stroke back.
     */
    public void message(String id, String json) {
        JsonObject in = JsonParser.parseString(json).getAsJsonObject();
        JsonObject out = in.deepCopy();
        List<Client> others = new ArrayList<>();
        synchronized (this) {
            Socket socket = sockets.get(id);
            if (socket == null) {
                return;
            }
            int index = integer(in, "index", -1);
            switch (integer(in, "type", 0)) {
                case 1007:
                    socket.room = string(in, "mt_id");
                    return;
                case 1004:
                    out.remove("mark");
                    out.addProperty("id", nextId++);
                    out.addProperty("type", 2010);
                    JsonObject shape = out.deepCopy();
                    shape.remove("type");
                    shape.remove("index");
                    if (socket.room.isEmpty() || !addWhiteboardItem(socket.room, index, shape.toString())) {
                        return;
                    }
                    break;
                case 1005:
                    out.addProperty("type", 2009);
                    clearWhiteboardPage(socket.room, index);
                    break;
                case 1009: {
                    // Undo: the page's newest stroke goes; everyone in the room, the sender too, hears which (2015).
                    Page page = socket.room.isEmpty() ? null : page(socket.room, index);
                    if (page == null || page.items.isEmpty()) {
                        return;
                    }
                    out.addProperty("type", 2015);
                    out.addProperty("id", integer(page.items.remove(page.items.size() - 1), "id", -1));
                    others = room(socket, true);
                    break;
                }
                default:
                    return;
            }
            others = others.isEmpty() ? room(socket, false) : others;
        }
        others.forEach(c -> c.received(out.toString()));
    }

    /** A page's background changed: everyone in the meeting's room hears of it (2011). */
    private void pushBackground(String mtId, int index) {
        JsonObject out = new JsonObject();
        List<Client> all = new ArrayList<>();
        synchronized (this) {
            Page page = page(mtId, index);
            out.addProperty("type", 2011);
            out.addProperty("index", index);
            out.addProperty("bg_color", page.color);
            out.addProperty("bg_image", page.image);
            out.addProperty("bg_image_name", page.imageName);
            sockets.values().stream().filter(s -> s.room.equals(mtId)).forEach(s -> all.add(s.client));
        }
        all.forEach(c -> c.received(out.toString()));
    }

    /** Chat in the websocket's room: everyone in it, the sender too, gets it. */
    public void chat(String id, String text) {
        Socket socket;
        List<Client> all;
        synchronized (this) {
            socket = sockets.get(id);
            if (socket == null) {
                return;
            }
            all = room(socket, true);
        }
        all.forEach(c -> c.chat(socket.name, text));
    }

    /** The websocket's user added a vote: the others in the room hear of the room's newest vote (2020). */
    public void voteAdded(String id) {
        JsonObject out = new JsonObject();
        List<Client> others;
        synchronized (this) {
            Socket socket = sockets.get(id);
            Vote newest = null;
            for (Vote vote : votes.values()) {
                if (socket != null && vote.mtId.equals(socket.room)) {
                    newest = vote;
                }
            }
            if (newest == null) {
                return;
            }
            out.addProperty("type", 2020);
            out.addProperty("us_id", newest.creatorId);
            out.addProperty("us_name", userName(newest.creatorId));
            out.addProperty("theme", base64(newest.content));
            others = room(socket, false);
        }
        others.forEach(c -> c.received(out.toString()));
    }

    /** The websocket's live viewer asks to join the meeting of its room; the chair's answer goes to answer. */
    public synchronized int applyFromLive(String id, BiConsumer<String, Boolean> answer) {
        Socket socket = sockets.get(id);
        if (socket == null || !meetings.containsKey(socket.room)) {
            return NOT_FOUND;
        }
        socket.liveAnswer = answer;
        return OK;
    }

    /** The websockets of the meeting's live viewers who ask to join it (what the chair is shown). */
    public synchronized List<String> liveApplicants(String idOrNumber) {
        Meeting meeting = meeting(idOrNumber);
        List<String> list = new ArrayList<>();
        for (Socket s : sockets.values()) {
            if (meeting != null && s.liveAnswer != null && s.room.equals(meeting.id)) {
                list.add(s.id);
            }
        }
        return list;
    }

    /** The chair answers a live viewer's request; NOT_FOUND when the terminal doesn't hold the chair or there is no such request. */
    public int answerFromLive(String idOrNumber, long chairman, String id, boolean agree) {
        BiConsumer<String, Boolean> answer;
        String number;
        synchronized (this) {
            Meeting meeting = meeting(idOrNumber);
            if (meeting == null || meeting.chairman != chairman || !liveApplicants(meeting.id).contains(id)) {
                return NOT_FOUND;
            }
            Socket socket = sockets.get(id);
            answer = socket.liveAnswer;
            socket.liveAnswer = null;
            number = meeting.number;
        }
        answer.accept(number, agree);
        return OK;
    }

    private List<Client> room(Socket socket, boolean withSelf) {
        List<Client> list = new ArrayList<>();
        for (Socket s : sockets.values()) {
            if (!socket.room.isEmpty() && s.room.equals(socket.room) && (withSelf || s != socket)) {
                list.add(s.client);
            }
        }
        return list;
    }

    /** Keeps a stroke (DrawShape's JSON: graph, color, size, width, height, points) on a whiteboard page. */
    public synchronized boolean addWhiteboardItem(String mtId, int index, String shapeJson) {
        List<Page> pages = pages(mtId);
        if (index < 0 || index >= pages.size()) {
            return false;
        }
        JsonObject shape = JsonParser.parseString(shapeJson).getAsJsonObject();
        pages.get(index).items.add(shape);
        return true;
    }

    public synchronized void clearWhiteboardPage(String mtId, int index) {
        List<Page> pages = pages(mtId);
        if (index >= 0 && index < pages.size()) {
            pages.get(index).items.clear();
        }
    }

    /** Publishes an app release for a device type (getAppVersionApp's type, verifyVersionApp's client_type). */
    public synchronized void publishApp(String type, int versionCode, String versionInfo, byte[] apk) {
        String path = "/file/app/" + type + "_" + versionCode + ".apk";
        String describe = "/file/app/" + type + "_" + versionCode + ".txt";
        files.put(path, apk);
        files.put(describe, versionInfo.getBytes(StandardCharsets.UTF_8));
        releases.put(type, new String[]{Integer.toString(versionCode), versionInfo, path, Integer.toString(apk.length), describe});
    }

    /** Names of the photo archives uploaded so far, as "userId/name". */
    public synchronized List<String> photoUploads() {
        return new ArrayList<>(photoUploads);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/app/") && path.endsWith(".do") && "POST".equals(exchange.getRequestMethod())) {
                Request request = read(exchange, path.substring(5, path.length() - 3));
                JsonObject answer = request == null ? null : answer(request);
                if (answer != null && request.action.startsWith("modifyWhiteboardBg") && integer(answer, "result", -1) == OK) {
                    pushBackground(string(request.data, "mt_id"), integer(request.data, "index", -1));
                }
                if (answer == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/file/") && "GET".equals(exchange.getRequestMethod())) {
                byte[] body = file(path);
                send(exchange, body == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "application/octet-stream",
                        body == null ? new byte[0] : body);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Request read(HttpExchange exchange, String action) throws IOException {
        if (!ACTIONS.contains(action)) {
            return null;
        }
        Request request = new Request();
        request.action = action;
        request.base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            readMultipart(request, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
            request.sign = string(request.data, "sign");
            return request;
        }
        // HttpUploader.postForm writes "_json=" and the JSON as it is, without URL encoding.
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("_json=")) {
            text = text.substring(6);
        }
        if (text.startsWith("%7B") || text.startsWith("%7b")) {
            text = URLDecoder.decode(text, "UTF-8");
        }
        try {
            JsonObject object = JsonParser.parseString(text).getAsJsonObject();
            request.sign = string(object, "sign");
            if (object.has("data") && object.get("data").isJsonObject()) {
                request.data = object.getAsJsonObject("data");
            }
        } catch (RuntimeException e) {
            request.sign = "";
        }
        return request;
    }

    private static void readMultipart(Request request, byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    request.file = content;
                    request.fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
                } else if (name != null) {
                    request.data.addProperty(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int start = at + marker.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = from; i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private synchronized byte[] file(String path) {
        String[] parts = path.split("/");
        // /file/<meeting id>/meeting_qr_code.png and /file/sign/<id>/sign_qr_code.png are QR codes of what exists now,
        // holding what the app reads from a scan: Base64 JSON of type 1 (a meeting to join) or 0 (a sign-in).
        String ip = server.getAddress().getAddress().getHostAddress();
        if (parts.length == 4 && "meeting_qr_code.png".equals(parts[3])) {
            Meeting meeting = meetings.get(parts[2]);
            return meeting == null ? null : qr("{\"type\":1,\"data\":{\"number\":\"" + meeting.number + "\",\"scheme\":\"http\",\"port\":"
                    + port + ",\"ips\":[{\"ip\":\"" + ip + "\"}]}}", 84);
        }
        if (parts.length == 5 && "sign".equals(parts[2]) && "sign_qr_code.png".equals(parts[4])) {
            Sign sign = signs.get(toInt(parts[3], -1));
            return sign == null ? null : qr("{\"type\":0,\"data\":{\"id\":" + sign.id + ",\"url\":\"http://" + ip + ":" + port + "\"}}", 84);
        }
        return files.get(path);
    }

    // ---- the API ----

    private synchronized JsonObject answer(Request r) {
        if (!md5(r.action + ".do" + SALT).equals(r.sign)) {
            return fail(WRONG_SIGN);
        }
        JsonObject d = r.data;
        switch (r.action) {
            case "getVersionApp": {
                JsonObject o = ok();
                o.addProperty("version", VERSION);
                return o;
            }
            case "getServerConfigApp": {
                JsonObject o = ok();
                o.addProperty("weixin_website_share", 0);
                o.addProperty("live_chat", LIVE_CHAT);
                o.addProperty("whiteboard_max_page", MAX_PAGES);
                return o;
            }
            case "getAppVersionApp":
            case "verifyVersionApp": {
                boolean app = r.action.equals("getAppVersionApp");
                String[] release = releases.get(string(d, app ? "type" : "client_type"));
                if (release == null) {
                    return fail(NOT_FOUND);
                }
                JsonObject o = ok();
                if (app) {
                    o.addProperty("version_info", release[1]);
                    o.addProperty("version_code", Integer.parseInt(release[0]));
                    o.addProperty("app_url", release[2]);
                    o.addProperty("app_size", Long.parseLong(release[3]));
                    o.addProperty("describe_url", release[4]);
                } else {
                    o.addProperty("version", release[0]);
                    o.addProperty("url", release[2]);
                }
                return o;
            }
            case "getCodeByPhoneApp":
            case "getCodeByEmailApp":
                return sendCode(string(d, r.action.equals("getCodeByPhoneApp") ? "phone" : "email"), integer(d, "type", 0));
            case "userRegisterApp":
                return register(d);
            case "recoveryPasswordApp": {
                User user = users.get(integer(d, "id", -1));
                if (user == null) {
                    return fail(NOT_FOUND);
                }
                if (isEmpty(string(d, "password"))) {
                    return fail(BAD_FIELD);
                }
                user.password = string(d, "password");
                return ok();
            }
            case "modifyNicknameApp": {
                User user = users.get(integer(d, "id", -1));
                if (user == null) {
                    return fail(NOT_FOUND);
                }
                if (isEmpty(string(d, "nickname"))) {
                    return fail(BAD_FIELD);
                }
                user.nickname = string(d, "nickname");
                return ok();
            }
            case "modifyPasswordApp": {
                User user = users.get(integer(d, "id", -1));
                if (user == null) {
                    return fail(NOT_FOUND);
                }
                if (isEmpty(string(d, "password")) || string(d, "password").equals(md5(""))) {
                    return fail(BAD_FIELD);
                }
                if (!user.password.equals(string(d, "originalPwd"))) {
                    return fail(WRONG_PASSWORD);
                }
                user.password = string(d, "password");
                return ok();
            }
            case "modifyUserAvatarApp": {
                User user = users.get(integer(d, "id", -1));
                if (user == null) {
                    return fail(NOT_FOUND);
                }
                if (r.file == null || r.file.length == 0) {
                    return fail(BAD_FIELD);
                }
                String suffix = string(d, "suffix").matches("\\.[A-Za-z0-9]{1,5}") ? string(d, "suffix") : ".png";
                user.avatar = "/file/avatar/" + user.id + "_" + (nextId++) + suffix;
                files.put(user.avatar, r.file);
                JsonObject o = ok();
                o.addProperty("avatar", user.avatar);
                return o;
            }
            case "getEnterpriseApp":
                return enterprise(integer(d, "id", -1));
            case "listEnterpriseMembersApp":
                return enterpriseMembers(integer(d, "id", -1), integer(d, "order", 0));
            case "listOptionalMembersApp":
                return optionalMembers(integer(d, "id", -1), string(d, "name"));
            case "getUserByAccountApp":
            case "getAccountByUserApp": {
                User user = r.action.equals("getUserByAccountApp") ? userByAccount(string(d, "account")) : users.get(integer(d, "id", -1));
                if (user == null) {
                    return fail(NOT_FOUND);
                }
                JsonObject o = userJson(user);
                o.addProperty("result", OK);
                return o;
            }
            case "listShareFilesApp": {
                JsonArray data = new JsonArray();
                for (SharedFile f : sharedFiles.values()) {
                    if (f.mtId.equals(string(d, "mt_id"))) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", f.id);
                        item.addProperty("name", f.name);
                        item.addProperty("size", f.size);
                        item.addProperty("position", 0);
                        item.addProperty("url", f.url);
                        item.addProperty("creator", userName(f.creatorId));
                        item.addProperty("create_time", time(f.created));
                        data.add(item);
                    }
                }
                JsonObject o = ok();
                o.add("data", data);
                return o;
            }
            case "removeShareFileApp": {
                SharedFile f = sharedFiles.remove(integer(d, "id", -1));
                if (f == null) {
                    return fail(NOT_FOUND);
                }
                files.remove(f.url);
                return ok();
            }
            case "uploadShareFileApp": {
                if (isEmpty(string(d, "mt_id")) || r.file == null) {
                    return fail(BAD_FIELD);
                }
                SharedFile f = new SharedFile();
                f.id = nextId++;
                f.mtId = string(d, "mt_id");
                f.creatorId = integer(d, "us_id", 0);
                f.name = isEmpty(r.fileName) ? "file" + f.id : r.fileName;
                f.size = r.file.length;
                f.created = System.currentTimeMillis();
                f.url = "/file/share/" + f.id + "/" + encode(f.name);
                files.put(f.url, r.file);
                sharedFiles.put(f.id, f);
                JsonObject o = ok();
                o.addProperty("id", f.id);
                return o;
            }
            case "addVoteApp":
                return addVote(d);
            case "listVotesApp":
                return listVotes(string(d, "mt_id"), integer(d, "us_id", 0), bool(d, "base64_switch"));
            case "getVoteApp":
                return getVote(integer(d, "id", -1), integer(d, "us_id", 0), bool(d, "base64_switch"));
            case "userVoteApp":
                return userVote(d);
            case "listOptionUsersApp":
                return optionUsers(integer(d, "id", -1), integer(d, "option_id", -1));
            case "removeVoteApp":
                return votes.remove(integer(d, "id", -1)) == null ? fail(NOT_FOUND) : ok();
            case "stopVoteApp": {
                Vote vote = votes.get(integer(d, "id", -1));
                if (vote == null) {
                    return fail(NOT_FOUND);
                }
                vote.stopped = true;
                return ok();
            }
            case "addSignApp":
                return addSign(d);
            case "listSignsApp":
                return listSigns(string(d, "mt_id"), integer(d, "us_id", 0), bool(d, "base64_switch"));
            case "getSignApp":
                return getSign(integer(d, "id", -1), bool(d, "base64_switch"));
            case "userSignApp":
                return userSign(d);
            case "removeSignApp":
                return signs.remove(integer(d, "id", -1)) == null ? fail(NOT_FOUND) : ok();
            case "stopSignApp": {
                Sign sign = signs.get(integer(d, "id", -1));
                if (sign == null) {
                    return fail(NOT_FOUND);
                }
                sign.stopped = true;
                return ok();
            }
            case "setLiveInfoApp":
            case "getLiveInfoApp":
            case "listLivesApp":
            case "listMeetingMembersApp":
            case "startShareAuxApp":
                return meetingAction(r.action, meetings.get(string(d, "mt_id")), d, r.base);
            case "getChatExpressionApp":
                return expressions();
            case "listWhiteboardInfoApp": {
                List<Page> pages = pages(string(d, "mt_id"));
                JsonArray data = new JsonArray();
                for (int i = 0; i < pages.size(); i++) {
                    JsonObject item = new JsonObject();
                    item.addProperty("index", i);
                    item.addProperty("bg_color", pages.get(i).color);
                    item.addProperty("bg_image", pages.get(i).image);
                    item.addProperty("bg_image_name", pages.get(i).imageName);
                    data.add(item);
                }
                JsonObject o = ok();
                o.addProperty("total", pages.size());
                o.add("data", data);
                return o;
            }
            case "listWhiteboardItemsApp": {
                Page page = page(string(d, "mt_id"), integer(d, "index", -1));
                if (page == null) {
                    return fail(NOT_FOUND);
                }
                JsonArray data = new JsonArray();
                page.items.forEach(data::add);
                JsonObject o = ok();
                o.add("data", data);
                return o;
            }
            case "modifyWhiteboardPagingApp": {
                // -1 adds a page at the end; an index removes that page (a board keeps at least one).
                List<Page> pages = pages(string(d, "mt_id"));
                int index = integer(d, "index", -2);
                if (index == -1) {
                    if (pages.size() >= MAX_PAGES) {
                        return fail(BAD_FIELD);
                    }
                    pages.add(new Page());
                    return ok();
                }
                if (index < 0 || index >= pages.size()) {
                    return fail(NOT_FOUND);
                }
                if (pages.size() == 1) {
                    return fail(BAD_FIELD);
                }
                pages.remove(index);
                return ok();
            }
            case "modifyWhiteboardBgImageApp": {
                Page page = page(string(d, "mt_id"), integer(d, "index", -1));
                if (page == null) {
                    return fail(NOT_FOUND);
                }
                if (r.file == null || r.file.length == 0) {
                    return fail(BAD_FIELD);
                }
                String name = r.fileName;
                page.imageName = "wb_" + (nextId++) + (name != null && name.matches(".*\\.[A-Za-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.')) : ".png");
                page.image = "/file/whiteboard/" + page.imageName;
                files.put(page.image, r.file);
                return ok();
            }
            case "modifyWhiteboardBgColorApp": {
                Page page = page(string(d, "mt_id"), integer(d, "index", -1));
                if (page == null) {
                    return fail(NOT_FOUND);
                }
                String color = string(d, "color").replace("#", "");
                if (!color.matches("[0-9A-Fa-f]{6}([0-9A-Fa-f]{2})?")) {
                    return fail(BAD_FIELD);
                }
                page.color = color;
                return ok();
            }
            case "remoteWriteLogApp":
                return ok();
            case "uploadPhonePhotoFileApp": {
                if (r.file == null || r.file.length == 0) {
                    return fail(BAD_FIELD);
                }
                if (!users.containsKey(integer(d, "us_id", -1))) {
                    return fail(NOT_FOUND);
                }
                String name = integer(d, "us_id", -1) + "/" + (isEmpty(r.fileName) ? "photo" + nextId++ : r.fileName);
                files.put("/file/photo/" + name, r.file);
                photoUploads.add(name);
                return ok();
            }
            default:
                return null;
        }
    }

    private JsonObject sendCode(String contact, int type) {
        if (isEmpty(contact)) {
            return fail(BAD_FIELD);
        }
        User user = null;
        for (User u : users.values()) {
            if (contact.equals(u.phoneEmail)) {
                user = u;
            }
        }
        // type 1: the code recovers a password, so the account must exist; otherwise it registers one.
        if (type == 1 ? user == null : user != null) {
            return fail(type == 1 ? NOT_FOUND : EXISTS);
        }
        int code = 100000 + random.nextInt(900000);
        JsonObject o = ok();
        o.addProperty("code", code);
        if (type == 1) {
            o.addProperty("id", user.id);
        }
        return o;
    }

    private JsonObject register(JsonObject d) {
        String contact = string(d, "phone_email");
        if (isEmpty(contact) || isEmpty(string(d, "password")) || string(d, "password").equals(md5(""))) {
            return fail(BAD_FIELD);
        }
        for (User u : users.values()) {
            if (contact.equals(u.phoneEmail)) {
                return fail(EXISTS);
            }
        }
        String account = Integer.toString(10000 + nextId);
        int id = addUser(account, "", isEmpty(string(d, "nickname")) ? account : string(d, "nickname"), contact, PERSONAL);
        users.get(id).password = string(d, "password");
        JsonObject o = ok();
        o.addProperty("account", account);
        return o;
    }

    private JsonObject enterprise(int id) {
        Enterprise e = enterprises.get(id);
        if (e == null) {
            return fail(NOT_FOUND);
        }
        JsonObject o = ok();
        o.addProperty("id", e.id);
        o.addProperty("name", e.name);
        o.addProperty("number", membersOf(e.id).size());
        JsonArray children = new JsonArray();
        for (Enterprise child : enterprises.values()) {
            if (child.parent == e.id && child.id != e.id) {
                JsonObject item = new JsonObject();
                item.addProperty("id", child.id);
                item.addProperty("name", child.name);
                item.addProperty("number", membersOf(child.id).size());
                children.add(item);
            }
        }
        o.addProperty("data", GSON.toJson(children));
        return o;
    }

    private JsonObject enterpriseMembers(int id, int order) {
        if (!enterprises.containsKey(id)) {
            return fail(NOT_FOUND);
        }
        List<User> members = membersOf(id);
        if (order == 1) {
            members.sort((a, b) -> initials(a.nickname).compareTo(initials(b.nickname)));
        }
        JsonArray data = new JsonArray();
        members.forEach(u -> data.add(userJson(u)));
        JsonObject o = ok();
        o.addProperty("data", GSON.toJson(data));
        return o;
    }

    /** Whom the user can invite: the members of the user's enterprise and those below it, less the meeting's. */
    private JsonObject optionalMembers(int userId, String mtId) {
        User self = users.get(userId);
        if (self == null) {
            return fail(NOT_FOUND);
        }
        Meeting meeting = meetings.get(mtId);
        JsonArray data = new JsonArray();
        List<Integer> tree = new ArrayList<>();
        if (self.enterprise != PERSONAL) {
            tree.add(self.enterprise);
        }
        for (int i = 0; i < tree.size(); i++) {
            for (Enterprise e : enterprises.values()) {
                if (e.parent == tree.get(i) && !tree.contains(e.id)) {
                    tree.add(e.id);
                }
            }
        }
        for (int id : tree) {
            JsonArray members = new JsonArray();
            for (User u : membersOf(id)) {
                if (u.id != userId && (meeting == null || !meeting.members.contains(u.id))) {
                    members.add(userJson(u));
                }
            }
            JsonObject group = new JsonObject();
            group.addProperty("ep_id", id);
            group.addProperty("ep_name", enterprises.get(id).name);
            group.add("members", members);
            data.add(group);
        }
        JsonObject o = ok();
        o.addProperty("data", GSON.toJson(data));
        return o;
    }

    private JsonObject addVote(JsonObject d) {
        boolean encoded = bool(d, "base64_switch");
        String content = text(string(d, "content"), encoded);
        JsonArray options = d.has("options") && d.get("options").isJsonArray() ? d.getAsJsonArray("options") : new JsonArray();
        if (isEmpty(string(d, "mt_id")) || isEmpty(content) || options.size() == 0) {
            return fail(BAD_FIELD);
        }
        Vote vote = new Vote();
        vote.id = nextId++;
        vote.mtId = string(d, "mt_id");
        vote.creatorId = integer(d, "us_id", 0);
        vote.content = content;
        vote.selMode = integer(d, "sel_mode", 0);
        vote.privacyMode = integer(d, "rivacy_mode", 0);
        vote.resultMode = integer(d, "result_mode", 0);
        vote.created = System.currentTimeMillis();
        vote.startTime = d.has("start_time") ? string(d, "start_time") : time(vote.created);
        long end = parseTime(string(d, "end_time"));
        vote.expires = d.has("validity") ? vote.created + integer(d, "validity", 1) * 86400000L : end;
        for (JsonElement element : options) {
            String option = element.isJsonObject() ? text(string(element.getAsJsonObject(), "option"), encoded) : "";
            if (isEmpty(option)) {
                return fail(BAD_FIELD);
            }
            vote.options.add(new Option(nextId++, option));
        }
        votes.put(vote.id, vote);
        JsonObject o = ok();
        o.addProperty("id", vote.id);
        return o;
    }

    private JsonObject listVotes(String mtId, int userId, boolean encode) {
        JsonArray data = new JsonArray();
        for (Vote vote : votes.values()) {
            if (vote.mtId.equals(mtId)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", vote.id);
                item.addProperty("status", vote.closed() ? 1 : 0);
                item.addProperty("content", encode ? base64(vote.content) : vote.content);
                item.addProperty("creator_id", vote.creatorId);
                item.addProperty("creator", userName(vote.creatorId));
                item.addProperty("create_time", time(vote.created));
                item.addProperty("expire_time", vote.expires > 0 ? time(vote.expires) : "-1");
                item.addProperty("start_time", vote.startTime);
                item.addProperty("isVote", voted(vote, userId));
                data.add(item);
            }
        }
        JsonObject o = ok();
        o.addProperty("base64_switch", encode);
        o.addProperty("data", GSON.toJson(data));
        return o;
    }

    private JsonObject getVote(int id, int userId, boolean encode) {
        Vote vote = votes.get(id);
        if (vote == null) {
            return fail(NOT_FOUND);
        }
        int max = 0;
        for (Option option : vote.options) {
            max = Math.max(max, option.voters.size());
        }
        JsonArray options = new JsonArray();
        for (Option option : vote.options) {
            JsonObject item = new JsonObject();
            item.addProperty("id", option.id);
            item.addProperty("option", encode ? base64(option.text) : option.text);
            item.addProperty("quantity", option.voters.size());
            item.addProperty("max_votes", max);
            item.addProperty("isVote", option.voters.containsKey(userId));
            options.add(item);
        }
        JsonObject o = ok();
        o.addProperty("base64_switch", encode);
        o.addProperty("content", encode ? base64(vote.content) : vote.content);
        o.addProperty("status", vote.closed() ? 1 : 0);
        o.addProperty("creator", userName(vote.creatorId));
        o.addProperty("sel_mode", vote.selMode);
        o.addProperty("rivacy_mode", vote.privacyMode);
        o.addProperty("result_mode", vote.resultMode);
        o.addProperty("total_quantity", voterCount(vote));
        o.add("options", options);
        return o;
    }

    private JsonObject userVote(JsonObject d) {
        Vote vote = votes.get(integer(d, "id", -1));
        int userId = integer(d, "us_id", 0);
        if (vote == null) {
            return fail(NOT_FOUND);
        }
        if (vote.closed()) {
            return fail(CLOSED);
        }
        if (voted(vote, userId)) {
            return fail(EXISTS);
        }
        JsonArray chosen = d.has("options") && d.get("options").isJsonArray() ? d.getAsJsonArray("options") : new JsonArray();
        if (chosen.size() == 0 || (vote.selMode == 0 && chosen.size() > 1)) {
            return fail(BAD_FIELD);
        }
        List<Option> picked = new ArrayList<>();
        for (JsonElement element : chosen) {
            Option option = option(vote, element.isJsonObject() ? integer(element.getAsJsonObject(), "id", -1) : -1);
            if (option == null) {
                return fail(NOT_FOUND);
            }
            picked.add(option);
        }
        long now = System.currentTimeMillis();
        picked.forEach(option -> option.voters.put(userId, now));
        return ok();
    }

    private JsonObject optionUsers(int id, int optionId) {
        Vote vote = votes.get(id);
        Option option = vote == null ? null : option(vote, optionId);
        if (option == null) {
            return fail(NOT_FOUND);
        }
        JsonArray data = new JsonArray();
        // An anonymous vote (rivacy_mode 1) tells the counts only.
        if (vote.privacyMode == 0) {
            option.voters.forEach((userId, time) -> {
                JsonObject item = new JsonObject();
                item.addProperty("name", userName(userId));
                item.addProperty("create_time", time(time));
                data.add(item);
            });
        }
        JsonObject o = ok();
        o.addProperty("users", GSON.toJson(data));
        return o;
    }

    private JsonObject addSign(JsonObject d) {
        String theme = text(string(d, "theme"), bool(d, "base64_switch"));
        if (isEmpty(string(d, "mt_id")) || isEmpty(theme)) {
            return fail(BAD_FIELD);
        }
        Sign sign = new Sign();
        sign.id = nextId++;
        sign.mtId = string(d, "mt_id");
        sign.creatorId = integer(d, "us_id", 0);
        sign.theme = theme;
        sign.validitySeconds = d.has("validity_second") ? integer(d, "validity_second", 0) : integer(d, "validity", 0) * 3600;
        sign.created = System.currentTimeMillis();
        sign.expires = sign.validitySeconds > 0 ? sign.created + sign.validitySeconds * 1000L : -1;
        signs.put(sign.id, sign);
        JsonObject o = ok();
        o.addProperty("id", sign.id);
        return o;
    }

    private JsonObject listSigns(String mtId, int userId, boolean encode) {
        User user = users.get(userId);
        JsonArray data = new JsonArray();
        for (Sign sign : signs.values()) {
            if (sign.mtId.equals(mtId)) {
                boolean signed = false;
                for (SignRecord record : sign.records) {
                    signed |= user != null && (record.phone.equals(user.phoneEmail) || record.name.equals(user.nickname) || record.name.equals(user.account));
                }
                JsonObject item = signJson(sign, encode);
                item.addProperty("isSign", signed);
                item.addProperty("url", "/file/sign/" + sign.id + "/sign_qr_code.png");
                data.add(item);
            }
        }
        JsonObject o = ok();
        o.addProperty("base64_switch", encode);
        o.addProperty("data", GSON.toJson(data));
        return o;
    }

    private JsonObject getSign(int id, boolean encode) {
        Sign sign = signs.get(id);
        if (sign == null) {
            return fail(NOT_FOUND);
        }
        JsonObject o = signJson(sign, encode);
        o.addProperty("result", OK);
        o.addProperty("base64_switch", encode);
        o.addProperty("validity_second", sign.validitySeconds);
        o.addProperty("validity", sign.validitySeconds / 3600);
        JsonArray records = new JsonArray();
        for (SignRecord record : sign.records) {
            JsonObject item = new JsonObject();
            item.addProperty("creator", record.name);
            item.addProperty("create_time", time(record.time));
            records.add(item);
        }
        o.addProperty("records", GSON.toJson(records));
        return o;
    }

    private JsonObject userSign(JsonObject d) {
        Sign sign = signs.get(integer(d, "id", -1));
        if (sign == null) {
            return fail(NOT_FOUND);
        }
        if (sign.closed()) {
            return fail(CLOSED);
        }
        String name = string(d, "name"), phone = string(d, "phone");
        if (isEmpty(name) || isEmpty(phone)) {
            return fail(BAD_FIELD);
        }
        for (SignRecord record : sign.records) {
            if (record.phone.equals(phone)) {
                return fail(EXISTS);
            }
        }
        sign.records.add(new SignRecord(name, phone, string(d, "uuid")));
        return ok();
    }

    private JsonObject meetingAction(String action, Meeting meeting, JsonObject d, String base) {
        if (meeting == null) {
            return fail(NOT_FOUND);
        }
        JsonObject o = ok();
        switch (action) {
            case "setLiveInfoApp":
                meeting.liveStatus = integer(d, "status", 0);
                meeting.liveMember = d.has("member_id") ? d.get("member_id").getAsLong() : 0;
                break;
            case "getLiveInfoApp":
                o.addProperty("boards", pages(meeting.id).size());
                o.addProperty("status", meeting.liveStatus);
                o.addProperty("member_id", meeting.liveMember);
                o.addProperty("chat", LIVE_CHAT);
                break;
            case "listLivesApp": {
                String host = base.substring(base.indexOf("//") + 2);
                JsonObject stream = new JsonObject();
                stream.addProperty("name", meeting.name);
                stream.addProperty("rtmp", "rtmp://" + host + "/live/" + meeting.number);
                stream.addProperty("hls", base + "/hls/" + meeting.number + ".m3u8");
                JsonArray data = new JsonArray();
                data.add(stream);
                o.addProperty("password", meeting.password);
                o.add("data", data);
                break;
            }
            case "listMeetingMembersApp": {
                JsonArray data = new JsonArray();
                for (int id : meeting.members) {
                    User u = users.get(id);
                    JsonObject item = userJson(u);
                    item.addProperty("name", u.nickname);
                    item.addProperty("ep_name", enterprises.get(u.enterprise).name);
                    data.add(item);
                }
                o.addProperty("data", GSON.toJson(data));
                break;
            }
            default:
                // startShareAuxApp: the meeting exists, so its aux stream may be shared.
                break;
        }
        return o;
    }

    /** The chat expressions: a zip of PNGs and a zip of GIFs, drawn once. */
    private JsonObject expressions() {
        if (!files.containsKey("/file/expression/pngs.zip")) {
            String[] names = {"em001", "em002", "em003", "em004", "em005", "em006", "em007", "em008"};
            files.put("/file/expression/pngs.zip", zip(names, "png"));
            files.put("/file/expression/gifs.zip", zip(names, "gif"));
        }
        JsonObject o = ok();
        o.addProperty("version", 1);
        o.addProperty("path_png", "/file/expression/pngs.zip");
        o.addProperty("path_gif", "/file/expression/gifs.zip");
        return o;
    }

    // ---- helpers ----

    private User userByAccount(String account) {
        for (User u : users.values()) {
            if (u.account.equals(account)) {
                return u;
            }
        }
        return null;
    }

    private List<User> membersOf(int enterprise) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.enterprise == enterprise) {
                list.add(u);
            }
        }
        return list;
    }

    private JsonObject userJson(User u) {
        JsonObject item = new JsonObject();
        item.addProperty("id", u.id);
        item.addProperty("account", u.account);
        item.addProperty("nickname", u.nickname);
        item.addProperty("nickname_initials", initials(u.nickname));
        item.addProperty("phone_email", u.phoneEmail);
        item.addProperty("avatar", u.avatar);
        item.addProperty("enterprise", u.enterprise);
        item.addProperty("isOnline", u.online);
        return item;
    }

    private String userName(int id) {
        User u = users.get(id);
        return u == null ? Integer.toString(id) : u.nickname;
    }

    private JsonObject signJson(Sign sign, boolean encode) {
        JsonObject item = new JsonObject();
        item.addProperty("id", sign.id);
        item.addProperty("status", sign.closed() ? 1 : 0);
        item.addProperty("theme", encode ? base64(sign.theme) : sign.theme);
        item.addProperty("creator", userName(sign.creatorId));
        item.addProperty("create_time", time(sign.created));
        item.addProperty("expire_time", sign.expires > 0 ? time(sign.expires) : "-1");
        return item;
    }

    private static boolean voted(Vote vote, int userId) {
        for (Option option : vote.options) {
            if (option.voters.containsKey(userId)) {
                return true;
            }
        }
        return false;
    }

    private static int voterCount(Vote vote) {
        List<Integer> voters = new ArrayList<>();
        for (Option option : vote.options) {
            for (int id : option.voters.keySet()) {
                if (!voters.contains(id)) {
                    voters.add(id);
                }
            }
        }
        return voters.size();
    }

    private static Option option(Vote vote, int id) {
        for (Option option : vote.options) {
            if (option.id == id) {
                return option;
            }
        }
        return null;
    }

    private List<Page> pages(String mtId) {
        return boards.computeIfAbsent(mtId, k -> new ArrayList<>(Arrays.asList(new Page())));
    }

    private Page page(String mtId, int index) {
        List<Page> pages = pages(mtId);
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    private static JsonObject ok() {
        return fail(OK);
    }

    private static JsonObject fail(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        return o;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int integer(JsonObject o, String key, int fallback) {
        return toInt(string(o, key), fallback);
    }

    private static boolean bool(JsonObject o, String key) {
        return "true".equals(string(o, key));
    }

    private static int toInt(String text, int fallback) {
        try {
            return (int) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** The text as it was typed: MeetingApi sends it Base64-encoded when base64_switch is set. */
    private static String text(String value, boolean encoded) {
        if (!encoded) {
            return value;
        }
        try {
            return new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String initials(String name) {
        return isEmpty(name) ? "#" : Character.isLetter(name.charAt(0)) && name.charAt(0) < 128
                ? name.substring(0, 1).toUpperCase() : "#";
    }

    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            return name;
        }
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static long parseTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    static String md5(String text) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A square picture drawn from the md5 of the seed: a colour and a mirrored 7 x 7 pattern of cells. */
    private static byte[] png(String seed, int size) {
        return image(seed, size, "png");
    }

    /** A QR code of the Base64 of the text, drawn with ZXing's encoder, size x size pixels. */
    private static byte[] qr(String text, int size) {
        try {
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(
                    Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)), com.google.zxing.BarcodeFormat.QR_CODE, size, size);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            return write(image, "png");
        } catch (com.google.zxing.WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] image(String seed, int size, String format) {
        byte[] hash = md5(seed).getBytes(StandardCharsets.ISO_8859_1);
        int colour = 0xFF000000 | (Integer.parseInt(md5(seed).substring(0, 6), 16) & 0x7F7F7F);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int cell = size / 7;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int cx = Math.min(x / cell, 6), cy = Math.min(y / cell, 6);
                int bit = hash[(Math.min(cx, 6 - cx) * 7 + cy) % hash.length] & 1;
                image.setRGB(x, y, bit == 1 ? colour : 0xFFFFFFFF);
            }
        }
        return write(image, format);
    }

    private static byte[] write(BufferedImage image, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] zip(String[] names, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name + "." + format));
                zip.write(image(name, 42, format));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
