/*
 * Talks HTTP to a single server address built from host and port, fetching an app list, app files
 * and icons on a new worker thread per request. downLoadApp prepares the target file path in the
 * shared field downLoadFileAllPath, and getWebData copies that path before its thread starts, so
 * the path must be set first. Each request thread is kept in threadMap under a random ID, and the
 * returned Canceler interrupts it. Finished APKs are then installed, uninstalled or launched from
 * the same per-app folder. upZipFile unpacks an archive under the download root and rejects
 * entries whose path falls outside it.
 */
package com.neusoft.ssp.assis2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.google.gson.Gson;
import com.neusoft.ssp.assis2.core.AssisLog;
import com.neusoft.ssp.mobil.lib.AppInfo;
import com.neusoft.ssp.mobil.lib.AppInfoListGson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

@SuppressLint("SdCardPath")
public class ClientAPI_ {

	private static final String URL_FORMAT = "http://%s:%d";
	private String mURL;
	/**
	 * Per-app folders are made by appending the app ID straight onto this string, so appId "42"
	 * gives ".../ssp_download_file/appid42/".
	 */
	private String downLoadFilePath = "/mnt/sdcard/ssp_download_file/appid";
	/**
	 * Full path of the most recent non-png download target, set by downLoadApp and copied by
	 * getWebData when a request starts; png requests leave it unchanged.
	 */
	private String downLoadFileAllPath = "";
	/**
	 * Needed by installApkFile and unInstallApkFile for FileProvider, PackageManager and
	 * startActivity.
	 */
	private Context context = null;

	public ClientAPI_(String host, int port,Context context) {
		mURL = String.format(URL_FORMAT, host, port);
		this.context = context;
	}

	public interface HttpObserver {
		/**
		 * 受信失敗
		 */
		void onFailure();
	}

	public interface RequestListObserver extends HttpObserver {
		/**
		 * 获得应用列表
		 * 
		 * @param appInfoList
		 *            应用列表
		 */
		void onSuccess(List<AppInfo> appInfoList);
	}

	/**
	 * For a normal file the callbacks come in the order onRecvHead, then onRecvData once per
	 * chunk, then one of onFinish, onCancel or onFailure; for a png path it is onRecvHead, then
	 * getBitmapIcon. All of them run on the request's worker thread.
	 */
	public interface DownLoadObserver extends HttpObserver {
		/**
		 * 信息头受信
		 * 
		 * @param filePath
		 *            文件路径
		 * @param fileSization
		 *            文件大小
		 */
		void onRecvHead(String filePath, long fileSization);

		/**
		 * 受信數據(循环回调)
		 * 
		 * @param buffer
		 *            数据
		 * @param dataSize
		 *            数据大小
		 */
		void onRecvData(byte[] buffer, int dataSize);

		/**
		 * 正常受信完了
		 */
		void onFinish();

		/**
		 * 中断了处理
		 */
		void onCancel();

		/**
		 * 受信的bitmap图标
		 * 
		 * @param bitmap
		 *            图标
		 */
		void getBitmapIcon(Bitmap bitmap);
	}
	
	/**
	 * Used by the icon request (type 2), which only passes chunks to the observer and writes
	 * nothing to disk.
	 */
	public interface GetIconObserver extends HttpObserver {
		/**
		 * 信息头受信
		 * 
		 * @param filePath
		 *            文件路径
		 * @param fileSization
		 *            文件大小
		 */
		void onRecvHead(String filePath, long fileSization);

		/**
		 * 受信bitmap图标(循环回调)
		 * 
		 * @param buffer
		 *            图标
		 * @param dataSize
		 *            图标大小
		 */
		void onRecvData(byte[] buffer, int dataSize);

		/**
		 * 正常受信完了
		 */
		void onFinish();

		/**
		 * 中断了处理
		 */
		void onCancel();
	}

	/**
	 * 下载应用接口
	 * 
	 * @param path
	 *            文件路径
	 * @param appId
	 *            应用id
	 * @param observer
	 *            回调接口
	 * @return Canceler 用于中断线程
	 */
	public Canceler downLoadApp(String path, String appId,
			DownLoadObserver observer) {

		// A null observer returns null before any folder or file is touched.
		if (observer == null) {
			return null;
		}
		// The last three characters of path pick the mode, so "icon.png" skips the file setup. A
		// path shorter than three characters makes substring throw.
		String type = path.substring(path.length() - 3);
		if (!"png".equals(type)) {
			String appPath = downLoadFilePath + appId + "/";
			File file = new File(appPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			AssisLog.v("xy", "aaa--downLoadFilePath:" + appPath);
			AssisLog.v("xy", "filePath:" + path);
			// Only the part after the last "/" is kept, so "apps/x/game.apk" is saved as
			// ".../appid<appId>/game.apk".
			downLoadFileAllPath = appPath
					+ path.substring(path.lastIndexOf("/") + 1);
			AssisLog.v("xy", "aaa--downLoadFileAllPath:" + downLoadFileAllPath);
			File mFile = new File(downLoadFileAllPath);
			// An existing file is deleted rather than reused, so data is never appended to an old
			// download; RandomAccessFile in getWebData creates the file again when it opens it.
			if (!mFile.exists()) {
				try {
					mFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				AssisLog.v("xy", "aaa--delete fiel name:" + mFile.getName());
				mFile.delete();
			}
		}
		// This must come after downLoadFileAllPath is set, because getWebData reads that field
		// once, before starting its thread.
		return getAppData(path, observer);

	}

	/**
	 * 取得应用列表
	 * 
	 * @param observer
	 *            回调接口
	 */
	public void requestAppList(RequestListObserver observer) {
		if (observer == null) {
			return;
		}
		getAppList(observer);
	}

	// 获取列表数据
	private void getAppList(RequestListObserver observer) {
		getWebData(0, observer, null);
	}

	// 获取应用数据
	private Canceler getAppData(String path, DownLoadObserver observer) {
		return getWebData(1, observer, path);
	}

	/**
	 * 获取数据
	 * @param type 请求类型  0-数据列表  1-应用数据  2-图标数据
	 * @param observer	回调
	 * @param path	请求数据
	 * @return Canceler 用于中断线程
	 */
	private Canceler getWebData(final int type, final HttpObserver observer,
			final String path) {
		if (observer == null) {
			return null;
		}
		// Copied here so the worker writes to the path set for this call, even if a later
		// downLoadApp changes the field before the thread runs.
		final String saveFilePath = downLoadFileAllPath;

		// Each call gets its own thread; observer callbacks run here and not on the caller's
		// thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL url = new URL(mURL);
					AssisLog.v("xy", "ssssssssssssssssssss:" + url);
					conn = (HttpURLConnection) url
							.openConnection();
					AssisLog.v("xy", "dddddddddddddddurl:" + url);
					// A read that stalls for 5 s throws SocketTimeoutException, an IOException,
					// which ends in onFailure at the bottom of run.
					conn.setConnectTimeout(5 * 1000);
					conn.setReadTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Acccept-Language", "zh-CN");
					conn.setRequestProperty("Charset", "UTF-8");

					InputStream inputStream;

					if (type == 0) { // 列表

						// Headers must be set before getInputStream, because that call sends the
						// request.
						conn.setRequestProperty("RequestType", "AppList");

						inputStream = conn.getInputStream();
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len;
						// Reads the whole response into memory before parsing, because Gson needs
						// the complete JSON text.
						while ((len = inputStream.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}

						inputStream.close();
						outStream.flush();

						String json = outStream.toString();

						Gson gson = new Gson();
						AppInfoListGson mAppInfoListGson = null;
						List<AppInfo> appInfoList = null;
						// Malformed JSON, or a null parse result that makes .apps throw, is
						// reported through onFailure instead of onSuccess.
						try {
							mAppInfoListGson = gson.fromJson(json,
									AppInfoListGson.class);
							appInfoList = mAppInfoListGson.apps;

						} catch (Exception e) {
							e.printStackTrace();
							observer.onFailure();
							return;
						}
						// The observer must match the type code (RequestListObserver for 0,
						// DownLoadObserver for 1, GetIconObserver for 2); a wrong type throws
						// ClassCastException, which none of the catch blocks below handle.
						RequestListObserver mRequestListObserver = (RequestListObserver) observer;
						mRequestListObserver.onSuccess(appInfoList);
						return;
					} else {
						if (type == 1) { // 下载应用

							AssisLog.v("xy",
									"dddddddddddddddurl down load start downLoadFileAllPath:"
											+ downLoadFileAllPath);
							AssisLog.v("xy", "1234" + "4444444444444444444444444");
							conn.setRequestProperty("RequestType", "Download");
							conn.setRequestProperty("Path", path);

							// getContentLength connects and returns -1 when the server sends no
							// length, which later makes the size check fail.
							int fileSize = conn.getContentLength();
							String filePath = conn.getHeaderField("File");

							AssisLog.v("xy", "5555555555555555555555555555555");
							((DownLoadObserver) observer).onRecvHead(filePath,
									fileSize);
							AssisLog.v("xy",
									"onRecvHead end");

							int len;
							byte[] buffer = new byte[1024 * 8];
							int totalSize = 0;
							boolean interrupted = false;
							inputStream = conn.getInputStream();
							AssisLog.v("xy", "bitmap start inputStream:"
									+ inputStream);
							String type = path.substring(path.length() - 3);
							Bitmap bitmap = null;
							if ("png".equals(type)) {
								AssisLog.v("xy", "png file");
								// decodeStream returns null for data it cannot decode, and that
								// null is passed to getBitmapIcon unchanged.
								bitmap = BitmapFactory.decodeStream(inputStream);
								AssisLog.v("xy", "new....bitmap:" + bitmap);
								((DownLoadObserver) observer)
										.getBitmapIcon(bitmap);
								AssisLog.v("xy", "bitmap end");
								inputStream.close();
								return;
							}

							// Mode "rwd" creates the file if it is missing and writes each block
							// of content to storage synchronously.
							RandomAccessFile saveApkFile = new RandomAccessFile(
									saveFilePath, "rwd");
							try {
								while ((len = inputStream.read(buffer)) != -1) {
									// Canceler.cancel interrupts this thread, and the flag is
									// checked and cleared after each chunk; the chunk just read is
									// dropped, so the file keeps only the earlier chunks.
									boolean flag = Thread.interrupted();
									if (flag) {
										interrupted = true;
										break;
									}
									((DownLoadObserver) observer).onRecvData(buffer,
											len);
									saveApkFile.write(buffer, 0, len);
									totalSize += len;
								}
							} finally {
								saveApkFile.close();
							}
							inputStream.close();
							if (interrupted) {

								((DownLoadObserver) observer).onCancel();
								return;
							} else {
								// Success needs an exact byte count: chunks of 8192, 8192 and 100
								// give 16484, which matches a Content-Length of 16484. A shorter
								// stream, or a length of -1 or 0, falls through to onFailure.
								if (totalSize == fileSize && totalSize > 0) {
									((DownLoadObserver) observer).onFinish();
									return;
								}
							}
							AssisLog.v("xy", "onFailure start ssssssssssssssss");
							observer.onFailure();
							return;
						} else{ // 图标
							conn.setRequestProperty("RequestType", "AppIcon");
							conn.setRequestProperty("Path", path);
							
							int fileSize = conn.getContentLength();
							String filePath = conn.getHeaderField("File");
							AssisLog.v("xy", "icon get................");
							((GetIconObserver)observer).onRecvHead(filePath, fileSize);
							AssisLog.v("xy", "onRecvHead end");
							
							int len;
							byte[] buffer = new byte[1024 * 8];
							int totalSize = 0;
							boolean interrupted = false;
							inputStream = conn.getInputStream();
							// Same cancel rule as the download loop: the interrupt is seen only
							// between reads, so a blocked read returns or times out first.
							while((len = inputStream.read(buffer)) != -1){
								boolean flag = Thread.interrupted();
								if(flag){
									interrupted = true;
									break;
								}
								((GetIconObserver)observer).onRecvData(buffer, len);
								totalSize += len;
							}
							inputStream.close();
							if (interrupted) {
								
								((GetIconObserver)observer).onCancel();
								return;
							} else {
								if (totalSize == fileSize && totalSize > 0) {
									((GetIconObserver)observer).onFinish();
									return;
								}
							}
							AssisLog.v("xy", "onFailure start ssssssssssssssss");
							observer.onFailure();
							return;
						}
					}
				} catch (MalformedURLException e) {
					AssisLog.v("xy", "MalformedURLException");
					e.printStackTrace();
				} catch (ProtocolException e) {
					AssisLog.v("xy", "ProtocolException");
					e.printStackTrace();
				} catch (IOException e) {
					AssisLog.v("xy", "IOException");
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				AssisLog.v("xy", "111111111111111111onFailure");

				observer.onFailure();
			}
		});
		thread.start();
		// The ID is created and stored only after the thread has started; cancel finds the thread
		// through this map.
		String requestID = UUID.randomUUID().toString();
		synchronized (threadMap) {
			threadMap.put(requestID, thread);
		}
		return new Canceler(requestID);
	}

	/**
	 * Shared between request calls and Canceler.cancel, so each access is meant to go through this
	 * map's lock.
	 */
	private HashMap<String, Thread> threadMap = new HashMap<String, Thread>();

	/**
	 * Handle returned for one request; it holds only the request ID and looks the thread up in the
	 * outer instance's threadMap.
	 */
	public class Canceler {

		private String requestID;

		public Canceler(String requestID) {
			this.requestID = requestID;
		}

		protected String getRequestID() {
			return requestID;
		}

		protected void setRequestID(String requestID) {
			this.requestID = requestID;
		}

		/**
		 * Removing the entry means a second cancel on the same request finds nothing and does
		 * nothing; the interrupt only sets a flag that the read loops check.
		 */
		public void cancel() {
			if (requestID != null) {
				Thread thread = (Thread) threadMap.remove(requestID);
				if (thread != null) {
					thread.interrupt();
				}
			}
		}
	}

	public void installApkFile(String apkName, String appId) {
		// Uses the same per-app folder as downLoadApp, so apkName must be the file name that
		// download saved.
		String pathDownload = downLoadFilePath + appId + "/" + apkName;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The authority is the package name plus ".fileprovider"; getUriForFile throws
		// IllegalArgumentException if the file is not under the provider's configured paths.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(pathDownload)); // 获取文件file的Uri
		intent.setDataAndType(uri, "application/vnd.android.package-archive"); // 设置intent标记MIME类型
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		AssisLog.v("xy", "startActivity start");
		context.startActivity(intent);
		AssisLog.v("xy", "startActivity end");
	}

	public void unInstallApkFile(String file, String appId) {
		AssisLog.v("xy", "unInstallApkFile start");

		String pathDownload = downLoadFilePath + appId + "/" + file;
		AssisLog.v("xy", "installFile:" + pathDownload);
		PackageManager pm = context.getPackageManager();

		// The package name is read from the APK archive itself; if the archive cannot be parsed
		// the method returns without starting the uninstall screen.
		PackageInfo info = pm.getPackageArchiveInfo(pathDownload,
				PackageManager.GET_ACTIVITIES);
		if (info == null) {
			return;
		}

		AssisLog.v("xy", "packageName:" + info.packageName);

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DELETE);
		intent.setData(Uri.parse("package:" + info.packageName));
		context.startActivity(intent);

		AssisLog.v("xy", "unInstallApkFile end");
	}

	// 打开apk
	public void openApk(Context context, String appid, String fileName) {
		// 获取apk包的信息
		String filePath = downLoadFilePath + appid + "/" + fileName;
		AssisLog.v("xy", "apkFilePath:" + filePath);
		PackageManager pm = context.getPackageManager();
		// Resolves the package from the stored APK and launches it only if an installed app of
		// that name has a launch intent; otherwise nothing happens.
		PackageInfo info = pm.getPackageArchiveInfo(filePath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			Intent intent = pm.getLaunchIntentForPackage(info.applicationInfo.packageName);
			if (intent != null) {
				context.startActivity(intent);
			}
		}
	}

	// 解压缩功能.
	@SuppressWarnings("rawtypes")
	public int upZipFile(String fileName) throws ZipException, IOException {
		// No separator is added, so fileName "x.zip" opens ".../ssp_download_file/appidx.zip";
		// entries are extracted directly under downLoadFilePath.
		File file = new File(downLoadFilePath + fileName);// 下载文件路径
		String descPath = downLoadFilePath;// 解压缩后存放路径

		ZipFile zipFile = new ZipFile(file);
		Enumeration zList = zipFile.entries();
		ZipEntry ze = null;
		byte[] buf = new byte[1024];
		AssisLog.v("xy", "zList.hasMoreElements() start");
		while (zList.hasMoreElements()) {
			ze = (ZipEntry) zList.nextElement();
			if (ze.isDirectory()) {
				AssisLog.v("xy", "ze.getName() = " + ze.getName());
				String str = descPath + ze.getName();
				// Each character is turned into one byte with ISO-8859-1 and the bytes are decoded
				// as GB2312, so pure ASCII names come out unchanged.
				str = new String(str.getBytes("8859_1"), "GB2312");
				AssisLog.d("upZipFile", "str = " + str);
				File f = new File(str);
				// A directory entry whose canonical path leaves the extraction root closes the
				// archive and aborts with ZipException.
				if (!f.getCanonicalPath().startsWith(
						new File(descPath).getCanonicalPath())) {
					zipFile.close();
					throw new ZipException("Invalid zip entry: " + ze.getName());
				}
				f.mkdir();
				continue;
			}
			AssisLog.d("upZipFile", "ze.getName() = " + ze.getName());
			// getRealFileName builds the file path and creates its parent folders before this
			// containment check runs.
			File target = getRealFileName(descPath, ze.getName());
			if (!isWithinDir(new File(descPath), target)) {
				zipFile.close();
				throw new ZipException("Invalid zip entry: " + ze.getName());
			}
			OutputStream os = null;
			InputStream is = null;
			try {
				os = new BufferedOutputStream(new FileOutputStream(
						target));
				is = new BufferedInputStream(zipFile.getInputStream(ze));
				int readLen = 0;
				while ((readLen = is.read(buf, 0, 1024)) != -1) {
					os.write(buf, 0, readLen);
				}
			} catch (IOException e) {
				// The archive is closed before the exception is rethrown, because the final close
				// below is never reached on this path.
				zipFile.close();
				throw e;
			} finally {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			}
		}
		AssisLog.v("xy", "zList.hasMoreElements() end");
		zipFile.close();
		// The archive is deleted only after every entry has been extracted; any failure throws
		// before this, and 0 is returned on success.
		this.deleteFile(file);// 删除zip压缩文件
		return 0;
	}

	/**
	 * Requires the separator after the base path, so base "/a/b" accepts "/a/b/x" but rejects
	 * "/a/bc/x", whose plain string prefix also matches.
	 */
	private static boolean isWithinDir(File baseDir, File target)
			throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath)
				|| targetPath.startsWith(basePath + File.separator);
	}

	// / <summary>
	// / 给定根目录，返回一个相对路径所对应的实际文件名.
	// / </summary>
	// / <param name="baseDir">指定根目录</param>
	// / <param name="absFileName">相对路径名，来自于ZipEntry中的name</param>
	// / <returns>java.io.File实例</returns>
	public static File getRealFileName(String baseDir, String absFileName) {
		// "res/img/a.png" splits into res, img and a.png: the first two become folders under
		// baseDir, created if missing, and a.png becomes the file. Each segment is re-decoded as
		// in upZipFile.
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		String substr = null;
		if (dirs.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				substr = dirs[i];
				try {
					substr = new String(substr.getBytes("8859_1"), "GB2312");
					AssisLog.v("xy", "substr = " + substr);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File(ret, substr);

			}
			AssisLog.v("xy", "1ret = " + ret);
			if (!ret.exists())
				ret.mkdirs();
			substr = dirs[dirs.length - 1];
			try {
				substr = new String(substr.getBytes("8859_1"), "GB2312");
				AssisLog.v("xy", "substr = " + substr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File(ret, substr);
			AssisLog.v("xy", "2ret = " + ret);
			return ret;
		} else {
			// A name with no "/" becomes a file directly in baseDir, and no folders are created.
			substr = dirs[0];
			try {
				substr = new String(substr.getBytes("8859_1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return new File(ret, substr);
		}
	}

	// 删除文件.
	// 参数file 需要进行删除的文件
	public void deleteFile(File file) {
		// Folders are emptied recursively before the final delete, because File.delete does not
		// remove a folder that still has files in it.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			AssisLog.v("xy", "要删除的文件不存在！");
		}
	}

}
