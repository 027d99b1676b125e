/*
 * Appends crash reports to one log file on external storage, each with a size line, a timestamp,
 * app and device details and the stack trace. The file is deleted and started over once it grows
 * past 2048 KB.
 */
package app.crash;

import app.util.Logger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description: 日志输出到文件
 */
public class CrashLogWriter {

    private Context context;//上下文对象

    public CrashLogWriter(Context context) {

        this.context = context;
    }
    /**
     * 本地目录路径
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/itc";
    /**
     * 日志文件路径
     */
    public static final String LOG_DIR = ROOT_DIR + "/log/";
    /**
     * 错误日志文件路径
     */
    private final String logFilePath = LOG_DIR + "app.log";

    // 格式化时间为String
    private String formatTime(String formatString) {
        // A new formatter is made on each call, using the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
        return dateFormat.format(new Date());
    }

    // 获取手机错误信息
    private void writeDeviceInfo(PrintWriter printWriter) throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();

        // NameNotFoundException from this lookup propagates out of writeLog.
        PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        // Writes versionName and versionCode joined by an underscore, then the Android release and
        // SDK level the same way.
        printWriter.print("App Version: ");
        printWriter.print(info.versionName);
        printWriter.print('_');
        printWriter.println(info.versionCode);

        printWriter.println();

        printWriter.print("OS Version: ");
        printWriter.print(Build.VERSION.RELEASE);
        printWriter.print("_");
        printWriter.println(Build.VERSION.SDK_INT);

        printWriter.println();

        printWriter.print("Manufacturer: ");
        printWriter.println(Build.MANUFACTURER);
        printWriter.println();

        printWriter.print("Model: ");
        printWriter.println(Build.MODEL);
        printWriter.println();
    }

    /**
     * 获取文件长度,单位为字节
     */
    public double getLogFileSize() throws IOException {

        //建立输入流
        FileInputStream fis = new FileInputStream(logFilePath);
        //返回打开文件的长度 , 长度为：字节
        return fis.available();
    }

    /**
     * 获取文件大小（共多少KB）
     * @param file 文件
     */
    public double getFileSizeKb(File file) {
        //获得文件大小
        long s = file.length();
        //换算KB
        // Integer division truncates, so 3000 bytes gives 2 and anything under 1024 bytes gives 0.
        return s / 1024;
    }

    /**
     * 记录程序错误信息
     *
     * @param throwable 异常
     * @throws Exception 生成错误日志失败
     */
    public void writeLog(Throwable throwable) throws Exception {
        Logger.error("错误日志路径", logFilePath);
        File file = new File(logFilePath);
        if (file.exists()) {
            // Example: a 2,100,000-byte file gives 2050 KB, over 2048, so it is deleted; 2,097,152
            // bytes gives exactly 2048 and is kept.
            int sizeKb = (int) getFileSizeKb(file);
            if (sizeKb > 1024 * 2) {
                file.delete();
            }
        }
        // Append mode creates the file when absent, including after the deletion above; the log
        // directory must already exist or FileWriter throws.
        PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
        printWriter.print("文件长度: ");
        // The size is read before this entry is buffered, so it shows the file as it was, or 0 for
        // a new file.
        printWriter.print(getFileSizeKb(file) + "MB");
        printWriter.println();

        String encodedData = formatTime("yyyy-MM-dd-HH-mm-ss");//精确到秒
        printWriter.println(encodedData);

        writeDeviceInfo(printWriter);
        printWriter.println();

        // The stack trace goes last, including its causes.
        throwable.printStackTrace(printWriter);

        // Closing flushes the buffered entry into the file.
        printWriter.close();
    }
}
