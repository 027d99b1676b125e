package app.audio;

import app.constants.SystemUtils;
import app.model.FileItem;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileUtils
{
	private static String buildZipPath(File src, String target)
	{
		if (SystemUtils.isEmpty(target)) {
			if (src.isDirectory()) {
				target = src.getParent() + File.separator + src.getName() + ".zip";
			} else {
				String name = nameWithoutExtension(src);
				target = src.getParent() + File.separator + name + ".zip";
			}
		} else {
			ensureParentDir(target);
			// 目标文件名为空，则用原文件名
			if (target.endsWith(File.separator)) {
				String name;
				if (src.isDirectory()) {
					name = src.getName();
				} else {
					name = nameWithoutExtension(src);
				}
				target = target + name + ".zip";
			}
		}
		return target;
	}

	/** The file's name up to its last dot; a name without a dot is kept whole. */
	private static String nameWithoutExtension(File src)
	{
		String name = src.getName();
		return name.lastIndexOf(".") < 0 ? name : name.substring(0, name.lastIndexOf("."));
	}

	public static void collectFiles(File src, List<FileItem> fileList, String exts)
	{
		if (src.isDirectory()) {
			// 跳过隐藏目录
			if (".".equals(src.getName().substring(0, 1))) {
				return;
			}
			File[] files = src.listFiles();
			if (files == null) {
				return;
			}
			for (File f : files) {
				collectFiles(f, fileList, exts);
			}
		} else {
			FileItem fi = new FileItem();
			String name = src.getName();
			// With no dot, lastIndexOf gives -1 and the whole name becomes the extension.
			String ext = name.substring(name.lastIndexOf(".") + 1);
			// Matching is a substring test, so "png,jpg" also accepts "pn" or "g"; null accepts
			// every file.
			if (exts == null || exts.contains(ext)) {
				fi.setPath(src.getAbsolutePath());
				fi.setName(name);
				fi.setSize(src.length());
				fi.setModifiedTime(src.lastModified());
				fileList.add(fi);
			}
		}
	}

	private static void ensureParentDir(String fileName)
	{
		File file;
		String sp = File.separator;
		if (fileName.endsWith(sp)) {
			file = new File(fileName);
		} else {
			// Throws if the path contains no separator.
			file = new File(fileName.substring(0, fileName.lastIndexOf(sp)));
		}
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 复制文件夹中的所有文件到另外一个文件夹
	 * @param source 源文件夹
	 * @param target 目的文件夹
	 */
	public static boolean copyDirectory(String source, String target)
	{
		File[] files = new File(source).listFiles();
		File file = new File(target);

		if (!file.exists()) {
			file.mkdirs();
		}
		// listFiles returns null when source is missing or not a directory, which throws here.
		// A failed copy doesn't stop the others; the result is false if any failed.
		boolean copied = true;
		for (File f : files) {
			if (f.isFile()) {
				copied &= copyFile(f.getPath(), target + File.separator + f.getName());
			} else if (f.isDirectory()) {
				copied &= copyDirectory(f.getPath(), target + File.separator + f.getName());
			}
		}
		return copied;
	}

	/**
	 * 解压zip文件
	 * @param src 被解压文件（zip）
	 * @param target 解压到这个目录
	 * @param psw 密码
	 */
	public static boolean unzip(String src, String target, String psw)
	{
		try {
			ZipFile zipFile = new ZipFile(src);
			zipFile.setFileNameCharset("UTF-8");

			if (!zipFile.isValidZipFile()) {
				return false;
			}

			File file = new File(target);
			// A missing path is never a directory, so this condition never creates the target.
			if (file.isDirectory() && !file.exists()) {
				file.mkdir();
			}
			// Encrypted archives need a password and plain ones must not get one; either mismatch
			// returns false before extracting.
			if (zipFile.isEncrypted()) {
				if (SystemUtils.isEmpty(psw)) {
					return false;
				} else {
					zipFile.setPassword(psw.toCharArray());
				}
			} else {
				if (!SystemUtils.isEmpty(psw)) {
					return false;
				}
			}
			zipFile.extractAll(target);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 压缩文件或目录为zip
	 * @param src 压缩文件或文件夹
	 * @param target zip的路径及文件名，文件名为空时，默认zip为原文件名
	 * @param psw 密码
	 */
	public static String zip(String src, String target, String psw)
	{
		File srcFile = new File(src);
		target = buildZipPath(srcFile, target);

		ZipParameters zp = new ZipParameters();
		zp.setCompressionMethod(8);
		zp.setCompressionLevel(3);
		if (!SystemUtils.isEmpty(psw)) {   // 压缩文件加密
			zp.setEncryptFiles(true);
			zp.setEncryptionMethod(0);
			zp.setPassword(psw.toCharArray());
		}
		try {
			ZipFile zipFile = new ZipFile(target);
			// 压缩文件
			if (srcFile.isDirectory()) {
				File[] files = srcFile.listFiles();
				ArrayList<File> c = new ArrayList<>();
				// A directory is zipped by its children, so the archive has no top-level folder
				// entry.
				Collections.addAll(c, files);
				zipFile.addFiles(c, zp);
			} else {
				zipFile.addFile(srcFile, zp);
			}
		} catch (ZipException e) {
			return null;
		}
		return target;
	}

	/**
	 * 复制文件
	 * @param sourceFile 源文件
	 * @param targetFile 目标文件
	 * @return 复制成功返回true，否则返回false
	 */
	public static boolean copyFile(String sourceFile, String targetFile)
	{
		try {
			// 新建文件输入流
			FileInputStream input = new FileInputStream(new File(sourceFile));

			// 新建文件输出流
			FileOutputStream output = new FileOutputStream(new File(targetFile));

			// 新建文件通道，两到文件通道之间可以直接连接,在通道之间进行数据传输
			FileChannel inputChannel = input.getChannel();
			FileChannel outputChannel = output.getChannel();

			// 将输入通道的数据传达到输出通道
			inputChannel.transferTo(0, inputChannel.size(), outputChannel);
			// 关闭流
			input.close();
			inputChannel.close();
			output.close();
			outputChannel.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 删除文件夹以及目录下的文件
	 * @param dir 被删除目录的文件路径
	 */
	public static boolean deleteDirectory(String dir)
	{
		// A trailing separator is appended so the path is always treated as a directory.
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		File f = new File(dir);
		if (f.exists() && f.isDirectory()) {
			boolean flag = true;
			// 删除文件夹下的所有文件(包括子目录)
			File[] files = f.listFiles();
			if (files != null) {
				for (File child : files) {
					// 删除子文件
					if (child.isFile()) {
						// The first failing child stops the walk and leaves the rest in place.
						flag = deleteFile(child.getAbsolutePath());
						if (!flag) {
							break;
						}
					} else { // 删除子目录
						flag = deleteDirectory(child.getAbsolutePath());
						if (!flag) {
							break;
						}
					}
				}
			}
			if (!flag) {
				return false;
			}

			// 删除当前目录
			return f.delete();
		}
		return false;
	}

	/**
	 * 删除单个文件
	 * @param fileName 被删除文件的文件名
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	public static boolean deleteFile(String fileName)
	{
		File file = new File(fileName);
		if (file.isFile() && file.exists()) {
			// Returns true whatever delete reports.
			file.delete();
			return true;
		}
		return false;
	}
}
