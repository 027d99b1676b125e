/*
 * Groups the enumerations used by the model classes as nested types; it has no fields or methods
 * of its own. FileItem and Vote turn numbers into constants through values()[index] for
 * FileSource, ConductStatus, SelectionType, AnonymityType, RoleType and ValidityPeriod. For those
 * enums the declaration order is the number mapping, so inserting or reordering constants changes
 * what each number means. Vote.toJson writes some of these constants by name, so renaming them
 * changes its output too.
 */
package app.model;

/**
 * @Description: 会议命名空间
 */
public class MeetingTypes {

    /**
     * The existing comments group the constants into vote, sign and file share requests, then live
     * info. Ordinals follow declaration order, from ENTERPRISE_MEMBERS_LIST at 0 to
     * LIST_ENTERPRISES last.
     */
    public static enum RequestCode{
        ENTERPRISE_MEMBERS_LIST,//搜索企业
        //投票
        VOTE_ADD,             //增加投票
        VOTE_LIST,         //邀请投票列表
        VOTE_GET,            //投票详细
        VOTE_VOTE,             //投票
        VOTE_OPTION_DETAILS, //投票详细
        VOTE_REMOVE,         //删除投票
        VOTE_STOP,            //结束投票

        //签到
        SIGN_ADD,
        SIGN_LIST,
        SIGN_SIGN,
        SIGN_GET_RECORD,
        SIGN_REMOVE,
        SIGN_STOP,

        FILE_SHARES,           //文件列表
        FILE_SHARES_REMOVE,    //删除文件

        LIVE_INFO_GET,//获取直播信息
        LIVE_INFO_SET,//设置直播信息

        LIST_ENTERPRISES
    }
    public static enum MeetingCommand{
        TERMINA_MODE,
        MEETING_LIST,
        /**
         * Shares its name with ENTERPRISE_MEMBERS_LIST in RequestCode, but the two are constants
         * of different types and never compare equal.
         */
        ENTERPRISE_MEMBERS_LIST,
        VCS_STATUS,
        AUDIO_STATUS,
        VIDEO_STATUS,
        BACKGROUND_PICTURE,
        REFRESH_MEMBERS,
        MEETING_INFO,
        MAIN_AUX_BANDWIDTH,
        VCS_LAYOUT,
        SWITCH_WINDOW,
        CHAIRMAN,
        MEETING_MODE,
        APPLY_SPEECH,
        AUTO_SPLIT_SCREEN,
        PREVIEW,
        ANSWER_CALL,
        FILE_UPLOAD,//上传文件
        FILE_DOWNLOAD,//下载文件
        DIAGNOSIS,
        PING,
        REFRESH_LIVE_MEMBERS,//刷新直播与会人员
        CHAIRMAN_LIVE_TO_MEETING_SEND_RESULT,//主讲人设置普通与会人员发送直播一体机到会议
        CHAIRMAN_LIVE_TO_MEETING_CHANGE_RESULT,//主讲人设置会议发送会议特送结果
        APPLY_LIVE_TO_MEETING,
        CHAIRMAN_ANSWER_LIVE_TO_MEETING_SEND_RESULT,//主讲人回复会议模式下直播一体机
        MEETING_TO_LIVE_SEND_RESULT,//会议模式下直播一体机设置会议上送会议
        MEETING_TO_LIVE_CHANGE_RESULT,//会议模式下直播一体机取消会议上送会议
        JOIN_MEETING_LIVE_RESULT,//加入会议回复
        CREATE_MEETING_RESULT,//创建会议回复消息
        APPLY_LIVE_TO_MEETING_SEND_RESULT,//主讲人接收直播一体机普通会议模式
        REFUSE_LIVE_TO_MEETING,//主讲人拒绝直播一体机设置普通会议mode
        GET_JOIN_LIVE_MEETING_INFO,//获取加入会议的信息
        REFRESH_ENTERPRISE_MEMBER_LIST,//刷新多组织成员列表
        GET_NETWOR_INFO,//获取网络信息
        SET_AUX,
        WHITEBOARD_LIST_INFOS,//获取白板Info
        WHITEBOARD_LIST_ITEMS,//推送白板具体过程Items
        WHITEBOARD_MODIFY_PAGING,//提交调整白板分页结果
        WHITEBOARD_REMOVE,//接受远端清空白板结果
        WHITEBOARD_MODIFY_BG_IMAGE,
        H323_PARAMS,
        WHITEBOARD_REVOKE,//撤销白板一次操作
        WHITEBOARD_ADD_RESULT,//提交白板新增任务结果
        /**
         * The semicolon after the last constant is optional here because the enum declares no
         * members after its constants.
         */
        WHITEBOARD_ADD;//提交白板新增任务请求

    }
    public static enum PanelType {
        PANEL_ALAM,
        PANEL_STATUS
    }
    



    public static enum AddressFormat {
        NONE,
        EMPTY,
        NUMBER,
        IPV4,
        IPV6
    }



    public static enum FieldType {
        INPUT,
        SELECT,
        CHECKBOX,
        TEXT
    }


    public static enum SelectMode {
        SINGLE,
        CATEGORY
    }



    public static enum Language {
        CHINESE,
        ENGLISH
    }

    public static enum ContentSource {
        REMOTE,
        ACTIVITY,
        WEB
    }



    public static enum MeetingState {
        IDLE,
        LIVE,
        PRIVATE,
        STANDARD,
        CALL
    }


    public static enum InputSource {
        CAMERA,
        HDMI
    }


    public static enum AudioInput {
        AUTO,
        MIC,
        USB,
        LINE,
        MIC_IN
    }



    public static enum AudioOutput {
        SPEAKER,
        BLUETOOTH,
        HEADSET
    }



    public static enum AudioTestState {
        STOPPED,
        PRONUNCIATION,
        LOOPBACK,
        PING
    }



    public static enum TimeoutOption {
        MIN_1,
        MIN_15,
        MIN_30,
        MIN_60
    }
    /**
     * The trailing comma after INVERSION_CLOSE is allowed by the language and adds no constant.
     */
    public static enum CameraControl {
        LEFT,
        RIGHT,
        UP,
        DOWN,
        HOME,

        FOCUS_OUT,
        FOCUS_IN,

        ZOOM_OUT,
        ZOOM_IN,

        IRIS_OUT,
        IRIS_IN,

        STOP,

        MIRROR_OPEN,
        MIRROR_CLOSE,

        INVERSION_OPEN,
        INVERSION_CLOSE,
    }
    public static enum Origin {
        LOCAL,
        REMOTE
    }
    public static enum SplitMode {
        MANUAL,
        AUTO_SPLIT_SCREEN,
        AUTO_FILL
    }
    /**
     * VcsLayout declares eight constants, LAYOUT0 to LAYOUT7, while LayoutType below stops at
     * LAYOUT6 with seven. A same-named constant cannot be passed from one type to the other, and
     * LayoutType.valueOf("LAYOUT7") throws IllegalArgumentException.
     */
    public static enum VcsLayout {
        LAYOUT0,
        LAYOUT1,
        LAYOUT2,
        LAYOUT3,
        LAYOUT4,
        LAYOUT5,
        LAYOUT6,
        LAYOUT7
    }
    public static enum VideoChannel {
        REMOTE_AUX,
        REMOTE_MAIN,
        LOCAL
    }
    public static enum LayoutType {
        LAYOUT0,
        LAYOUT1,
        LAYOUT2,
        LAYOUT3,
        LAYOUT4,
        LAYOUT5,
        LAYOUT6
    }
    public static enum Priority {
        LOW,
        MIDDLE,
        HIGH
    }
    public static enum CameraFacing {
        BACK,
        FRONT
    }
    public static enum NetworkType {
        WLAN,
        WIFI
    }
    /**
     * TRANSPARENT comes first, so each color here has an ordinal one higher than the same name in
     * PenColor: RED is 1 here and 0 in PenColor.
     */
    public static enum ColorName{
        TRANSPARENT,
        RED,
        YELLOW,
        BLUE,
        GREEN,
        WHITE,
        BLACK
    }
    public static enum PenColor {
        RED,
        YELLOW,
        BLUE,
        GREEN,
        WHITE,
        BLACK;

    }
    public static enum BoxSize {
        SMALL,
        MIDDLE,
        LARGE
    }
    public static enum CornerPosition {
        LEFT_TOP,
        LEFT_BOTTOM
    }
    public static enum MediaType2 {
        VIDEO,
        AUX,
        AUDIO
    }
    public static enum PageDirection {
        PREVIOUS,
        NEXT
    }
    public static enum SourceType {
        MAIN,
        AUX,
        UNKNOWN
    }
    public static enum CaptureSource {
        DEVICE,
        CAPTRUE
    }
    public static enum TaskStatus {
        START,
        PROGRESS,
        EXCEPTION,
        FINISHED
    }
    /**
     * SYSTEM takes ordinal 0, so CHINESE is 1 here but 0 in Language.
     */
    public static enum LanguageSetting {
        SYSTEM,
        CHINESE,
        ENGLISH
    }
    public static enum AudioSource {
        AUTO,
        LOCAL,
        AUX
    }
    public static enum QualityMode {
        REALTIME,
        MIDDLE,
        FLUENT
    }
    public static enum AnswerMode2 {
        MANUAL,
        AUTO,
        DONOTDISTURB,
        WAITANSWER
    }
    /*共享内容：手机连接类型；*/
    public static enum ConnectType {
        WIRELESS,
        HDMI
    }
    public static enum Resolution {
        CIF,
        WVGA,
        P7201024,
        P7201536,
        P10802048,
        P10802560,
        P10803072,
        P10803584,
        P10804096,
        P10805120,
        P10806144
    }
    /**
     * Vote.setResult picks from this enum by position: 0 is PUBLIC and 1 is CHAIRMAN.
     */
    public static enum RoleType {
        PUBLIC,
        CHAIRMAN
    }
    /**
     * Vote.setPrivacy maps 0 to PUBLIC and 1 to ANONYMOUS.
     */
    public static enum AnonymityType {
        PUBLIC,
        ANONYMOUS
    }
    /**
     * Vote.setMode maps 0 to SINGLE and 1 to MULTIPLE.
     */
    public static enum SelectionType {
        SINGLE,
        MULTIPLE
    }
    /**
     * Vote.setValidity maps 0, 1 and 2 to DAY, WEEK and MONTH.
     */
    public static enum ValidityPeriod {
        DAY,
        WEEK,
        MONTH
    }
    /**
     * Vote.setStatus(int) maps 0, 1 and 2 to WORKING, STOP and CONDUCT. Any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static enum ConductStatus {
        WORKING,
        STOP,
        CONDUCT
    }
    public static enum UploadResult {
        SUCCESS,
        FAILED,
        NAME_TOO_LONG,
        SIZE_TOO_LONG,
        EXISTED,
        UNENOUGH_SPACE

    }

    /**
     * FileItem.setSource maps 0, 1 and 2 to LOCAL, HTTP and FTP, so this order must stay fixed.
     */
    public static enum FileSource {
        LOCAL,
        HTTP,
        FTP
    }
    /**
     * FileItem.setName chooses the category from the file extension, and OTHERS is the fallback
     * when no extension list matches.
     */
    public static enum FileCategory {
        OFFICE,
        MEDIA,
        IMAGE,
        APK,
        OTHERS
    }

    /**
     * Declared without static, but a member enum is implicitly static, so it behaves like the ones
     * marked static.
     */
    public enum ConnectResult {
        SUCCESS,
        CONNECT_FAILD
    }

    public enum Platform {
        TERMINAL,
        WINDOWS,
        MAC,
        ANDROID,
        IOS
    }

    public enum WindowSize {
        SMALL,
        MIDDLE,
        LARGE
    }
    public enum MarkerColor {
        RED,
        ORANGE,
        YELLOW,
        GREEN,
        CYAN,
        BLUE,
        PURPLE,
        BLACK,
        WHITE,
        GREY
    }

    public enum DrawTool {
        ERASER,
        CURVE,
        FLUORESCENCE,
        LINE,
        ARROW,
        RECTANGLE,
        OVAL
    }

    /**
     * RESERVE holds ordinal 0, so WHITE starts at 1. DrawAction below likewise keeps RESERVE at 0.
     */
    public enum PaletteColor {
        RESERVE,
        WHITE,
        BLACK,
        RED,
        BLUE,
        YELLOW,
        GREEN
    }

    public enum DrawAction{
        RESERVE,
        DRAW_LINE,
        ERASE,
        CLEAR,
        PICTURE

    }

    public enum SpeechResult {
        SUCCSSS,//申请发言成功
        FAILED,//申请失败
        APPLY,//等待
        SPEECHING//正在发言
    }
    public static enum SpeechAction {
        APPLY,
        RELEASE
    }
    public static enum ChairControlMode {
        FREE,
        CHAIR_CONTRL,
        CHAIR_SYNC,
        CHAIR_BROADCAST
    }
    public static enum FileStatus {
        READY,
        WORKING,
        STOPPED,
        FAILED,
        DELETED
    }
    public static enum AccessType {
        PRIVATE,
        PUBLIC
    }
    public static enum OperationResult {
        SUCCESS,
        FAILED
    }
    public static enum CallScope {
        LOCAL,
        MEETING
    }
    /**
     * NO is declared first, so its ordinal is 0 and YES is 1.
     */
    public static enum YesNo {
        NO,
        YES
    }
    /**
     * FAILED comes first with ordinal 0 and SUCCESS is 1. This is the reverse of OperationResult
     * and ConnectResult, where SUCCESS is 0.
     */
    public static enum SyncResult {
        FAILED,
        SUCCESS,
        CHAIRMAN_SYNC,
        CHAIRMAN_BROADCAST,
        AUX_RECEIVE,
        AUX_SEND
    }
    public static  enum ToggleAction {
        START,
        STOP
    }
    public static enum AccountAction {
        REGISTER,
        RECOVERY_PASSWORD
    }
    
    public static enum ContactType {
        PHONE,
        EMAIL
    }
    public static enum DialType {
        DIAL,
        MEETING,
        RECORD,
        ADDRESS_LOCAL,
        ADDRESS_ENTERPRISE
    }

    public static enum CallDirection {
        OUT,
        IN,
        MISS
    }

    public static enum CallProtocol {
        H323, //H.323会议的或H.323呼叫记录；
        VCS   //VCSService 会议排班，会议通知，会议报名，VCS呼叫
    }

    public static enum AddressScope {
        LOCAL,
        ENTERPRISE
    }
    /**
     * The ordinal times 90 equals the number in each name; for example, ROTATION180 has ordinal 2.
     */
    public static enum Rotation {
        ROTATION0,
        ROTATION90,
        ROTATION180,
        ROTATION270
    }
    public static enum Orientation {
        UNDEFINED,
        PORTRAIT,
        LANDSCAPE
    }


    /**
     * VCS is 0 and H323 is 1 here, the reverse of CallProtocol, so an ordinal from one enum does
     * not carry over to the other.
     */
    public static enum ConnectionProtocol {
        VCS,
        H323,
        SIP,
        IDLE,
        LIVE
    }


    public static enum AppState {
        ACTIVED,
        BACKGROUND,
        DESTORY
    }

    public static enum DeviceModel {
        MT03,
        PHONE,
        TELEMEDICINE,
        MT06,
        MT03B
    }
}
