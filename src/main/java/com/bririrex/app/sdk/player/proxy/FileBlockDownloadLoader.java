/*
 * Downloads one video URL into a local file through several HTTP Range requests on a cached thread
 * pool, tracking each request as a DownloadBlock that covers [start, start+written). A primary
 * block starting at 0 learns the file size and response headers. isExistLocalFileDate answers
 * whether a requested byte span is already on disk; when it is not, it starts, trims or drops
 * blocks so the gap gets filled. Each block's read loop stops itself once it reaches the next
 * block's data, or once total written bytes pass three times the file size. isFileCacheFinish
 * checks that the sorted blocks cover 0..fileSize, and finishDownload moves the result into the
 * cache folder and reports through ProxyDownListener. The download threads reach the shared block
 * list only through methods synchronized on the instance.
 */
package com.bririrex.app.sdk.player.proxy;

import android.text.TextUtils;
import android.util.Log;

import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.video.VideoLib;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Only one loader is meant to be live at a time: getInstance stops the previous one before
 * building the next.
 */
public class FileBlockDownloadLoader {
	// 是否退出网络视频假流程服务器的标记
	private boolean running = false;
	
	// 下载的网络视频地址
	private String url;
	// 下载保存的本地文件
	private String filePath;
	// 网络流的标准大小
	private long fileSize = -1;
	// 下载视频用的分区间线程池
	private final ExecutorService executor;
	// 调用服务器的回调对象
	private HttpServer.HttpServerCallBack httpServerCallBack;
	/**
	 * Shared by all block threads; run() sets it to null after an error or a completed save, so
	 * blocks that finish later skip those callbacks.
	 */
	private HttpServer.ProxyDownListener proxyDownListener;
	
	/**
	 * Set by a block thread once it has already renamed the finished temp file, so finishDownload
	 * does not report a rename failure for a file that has been moved.
	 */
	private boolean fileSaved;
	
	/**
	 * Cache folder, created on first use either by the primary block's run() or by finishDownload.
	 */
	private File tempDir;
	
	/**
	 * Filled by the primary block with the status line, then one "Name: value" line per response
	 * header, then a blank line, in the layout of an HTTP response head.
	 */
	public StringBuffer buffer = new StringBuffer();
	
	/**
	 * Ordered by start after each addDownloadTask and isFileCacheFinish; several checks below rely
	 * on that order, for example taking the first element as the lowest block.
	 */
	private ArrayList<DownloadBlock> blocks = new ArrayList<DownloadBlock>();
	/**
	 * Sum of new bytes across all blocks; bytes trimmed off as overlap are not counted, so this
	 * tracks progress rather than raw traffic.
	 */
	private long downloadedBytes;
	/**
	 * Bytes of blocks dropped in isExistLocalFileDate; they still count toward the
	 * three-times-file-size cap, so repeated dropping cannot reset that limit.
	 */
	private long removedBytes;
	private static FileBlockDownloadLoader instance;
	
	/**
	 * Stops the old loader with stopDownload(false, 0), which runs finishDownload on the caller
	 * thread, so the old blocks are flagged to stop before the new loader starts its own primary
	 * block.
	 */
	public static FileBlockDownloadLoader getInstance(String newUrl, String filePath, HttpServer.HttpServerCallBack httpServerCallBack){
		synchronized (FileBlockDownloadLoader.class) {
			if (instance != null) {
				instance.stopDownload(false, 0);
				instance = null;
			}
			instance = new FileBlockDownloadLoader(newUrl,filePath,httpServerCallBack);
			return instance;
		}
	}
	/**
	 * Starts the primary block at offset 0 with no stop point; it is flagged running only after
	 * being handed to the pool.
	 */
	private FileBlockDownloadLoader(String newUrl, String filePath, HttpServer.HttpServerCallBack httpServerCallBack) {
		executor = Executors.newCachedThreadPool();
		running = true;
		setUrl(newUrl);
		setFilePath(filePath);
		setHttpServerCallBack(httpServerCallBack);
		DownloadBlock db = new DownloadBlock(0, true, false, -1);
		blocks.add(db);
		executor.execute(db);
		db.setRunning(true);
	}

	/**
	 *  判断本地视频当前请求的数据、是否存在
	 * @param offset 本次要下载的文件块的偏移地址
	 * @param fragmentStart 本次要下载的文件块的相对地址
	 * @param fileLen 本次要下载的文件块的长度
	 * @return true 数据已经存在；false 数据不存在；
	 */
	public synchronized boolean isExistLocalFileDate(long offset, long fragmentStart, long fileLen) {
		long posFileStart = offset + fragmentStart;// 本次要下载的文件块的、在大文件中的起始地址
		long posFileEnd = posFileStart + fileLen;// 本次要下载的文件块的、在大文件中的结束地址
		// Clamping happens only once the size is known; while it is -1 the end stays as computed.
		// Example: offset 1,000,000, fragmentStart 0, fileLen 500,000, size 1,200,000 gives the
		// range [1,000,000, 1,200,000).
		if (getFileSize() >= 0 && posFileEnd > getFileSize()) posFileEnd = getFileSize();// 本次要下载的文件块的、在大文件中的末尾
		if(VPlayerConfig.IS_DEV_MOD)Log.v("FileBlockDownloadLoader", "positionFileStart=" + posFileStart + ",positionFileEnd=" + posFileEnd);
		// The first block that matches one of the two cases decides the answer; later blocks are
		// not checked.
		for (DownloadBlock db : blocks) {
			if(VPlayerConfig.IS_DEV_MOD)Log.v("FileBlockDownloadLoader", "isExistLocalFileDate:t{Start=" + db.getStart() + ",Write=" + db.getWritten()
					+ ",isRunning" + db.running +"}");
			// Fully covered. A stopped block that ends before the file end gets a follow-on task,
			// but only when the size is known, because an end can never be below -1.
			if (db.getStart() <= posFileStart && posFileEnd <= db.getEnd()) {
				// case：请求的数据，完全在已下载区间
				// 判断下任务是否继续进行,没有的话补齐
				if (!db.isRunning() && db.getEnd() < getFileSize()) {
					// If some block already starts exactly where this one ends, the follow-on data
					// is already being fetched or stored, so no task is added.
					boolean isComplete = true;
					for (DownloadBlock dbt : blocks) {
						if(dbt.getStart() == db.getEnd()){
							isComplete = false;
							break;
						}
					}
					if(isComplete){
						VLog.v("FileBlockDownloadLoader", "完全落在已下区间，且没有后续的下载任务，顺序补齐后续 ："+String.valueOf(db.getEnd()));
						// The stop point is the request's offset, so
						// stopThreadDownloadTask(offset) also halts this fill-in task.
						addDownloadTask(db.getEnd(),true,offset);
					}
				}
				return true;
			} else if (db.getStart() <= posFileStart && posFileStart < db.getEnd() && db.getEnd() < posFileEnd){
				// case: 请求的数据，部分在已下区间
				// 判断是否请求超出部分为整个下载文件当中的末尾
				if (posFileEnd > getFileSize() && db.getEnd() == getFileSize()) {
					VLog.v("FileBlockDownloadLoader", "文件已经下载完");
					return true;
				}
				
				// 要等待已有的、以大的大数据块下载完成、在考虑新启动下载线程
				if(db.isRunning()){
					return false;
				}
				
				// 检查已经下载的区间与所需要求超出部分是否连续、连续还是等到
				long posFileOverEnd = db.getEnd();// 超出部分的开始地址
				VLog.v("FileBlockDownloadLoader", "部分数据存在区间，超出部分大小 "+
						String.valueOf(posFileEnd - posFileOverEnd) +"  文件请求start: "+posFileStart+"   超出部分start: "+posFileOverEnd+
						"   超出部分end : "+posFileEnd);
				// Any block spanning [posFileOverEnd, posFileEnd) means the rest of the request is
				// already on disk.
				for (DownloadBlock other : blocks) {
					if (other.getStart() <= posFileOverEnd && posFileEnd <= other.getEnd()) {
							// 区间连续覆盖，继续
							VLog.v("FileBlockDownloadLoader", "有区间连续覆盖，继续！");
							return true;
					}
				}
				
				// 没有连续区间覆盖，清除掉请求超出部分覆盖范围内的碎片。
				// 转入等待下载；并重新启动下载任务
				synchronized (blocks) {
					VLog.v("FileBlockDownloadLoader", "没有连续区间覆盖，清除超出部分内的碎片");
					// 清除超出部分覆盖范围内的碎片
					Iterator<DownloadBlock> itd = blocks.iterator();
					while (itd.hasNext()) {
						DownloadBlock other = itd.next();
						// Only stopped fragments lying wholly inside the gap are dropped; the
						// strict < keeps a block that ends exactly at posFileEnd, and that block
						// is not trimmed either.
						if (posFileOverEnd <= other.getStart() && other.getEnd() < posFileEnd && !other.isRunning()){
							VLog.v("FileBlockDownloadLoader", "发现并删除连接区间内碎片："+other.getStart()+"--"+other.getEnd());
							removedBytes += other.getWritten();
							itd.remove();
						}
						// A block that starts inside the missing range and runs past its end gets
						// a new start of posFileEnd. Written shrinks by the same amount, so getEnd()
						// stays where its data ends.
						if (posFileOverEnd <= other.getStart() &&other.getStart() < posFileEnd && other.getEnd() > posFileEnd){
							VLog.v("FileBlockDownloadLoader", "强行修改不完全碎片："+other.getStart()+"  为  : "+posFileEnd);
							// Example: start 1,000 with written 3,000 (end 4,000) and posFileEnd
							// 2,000 gives written 2,000 and start 2,000, so the end stays at
							// 4,000.
							other.written -= posFileEnd - other.getStart();
							other.setStart(posFileEnd);
						}
					}
					
					// The new task is an initiative task from the gap start. Its own read loop
					// ends when it reaches the next block, which may be the trimmed fragment
					// above.
					VLog.v("FileBlockDownloadLoader", "部分数据存在区间，启动一条任务补充超出部分:"+String.valueOf(posFileOverEnd));
					
					//启动一条任务，主动下载补充超出部分
					addDownloadTask(posFileOverEnd,true,offset);
				}
				
				// The data is not there yet; the caller must ask again later.
				return false;
			}
		}
		
		//为了不重复创建下载任务，降低消耗，附近已有下载线程时不再新建
		Iterator<DownloadBlock> itd = blocks.iterator();
		if (itd.hasNext()) {
			DownloadBlock db = itd.next();
			// 发现有线程在下载，并且在附近
			if(db.isRunning() && db.getStart() <= posFileStart && db.getEnd() + 512 * 1024 >= posFileStart ){
				VLog.v("FileBlockDownloadLoader", "无交集，距离近等待 : "+posFileStart);
				return false;
			}
			
			//无交集，发起一条新的连接进行下载
			VLog.v("FileBlockDownloadLoader", "无交集，发起一条新的连接进行下载 : "+posFileStart);
			// A passive task with no stop point, so stopThreadDownloadTask can reach it only by
			// its start.
			addDownloadTask(posFileStart,false,-1);
			return false;
		}
		
		// 无交集
		VLog.v("FileBlockDownloadLoader", "no match thread task . error .");
		// Reached only when the block list is empty.
		return false;
	}

	/**
	 * 新建一条下载线程，按区间下载
	 * @param start		起始点
	 * @param main		是否是主动下载任务
	 * @param stopPoint	如果是主动下载任务，需要设定其停止点，否则设置任意值即可
	 * @return true：新建成功；false：失败
	 */
	private synchronized boolean addDownloadTask(long start,boolean main,long stopPoint){
			// Rejects a start that is already used, and also stops once the running sum of written
			// bytes plus removedBytes passes three times the size; the checks run per element, so
			// the cap can reject before every start has been compared.
			long writenNum = 0;
			Iterator<DownloadBlock> it = blocks.iterator();
			while (it.hasNext()){
				DownloadBlock db = it.next();
				if(start == db.getStart()){
					return false;
				}
				
				writenNum += db.getWritten();
				// Example: with a 10,000,000-byte file, no new task starts after more than
				// 30,000,000 bytes in total.
				if(getFileSize() > 0 && (writenNum + removedBytes) > getFileSize()*3){
					VLog.i("FileBlockDownloadLoader", "addThreadDownloadTask check writenNum larger than the file size : "+
							start +",writenNum="+writenNum);
					return false;
				}
			}
			
			VLog.v("FileBlockDownloadLoader", "addThreadDownloadTask  : "+start + ",size :"+blocks.size());
			
			// Extra blocks are never primary, so only the first block sets the file size and fills
			// buffer.
			DownloadBlock db = new DownloadBlock(start, false,main,stopPoint);
			blocks.add(db);
			// Keeps blocks ordered by start, which calcOverlap and the nearness check depend on.
			Collections.sort(blocks);
			executor.execute(db);
			db.setRunning(true);
			return true;
	}
	
	/**
	 * Stops the block whose start matches and any initiative block created with that stop point.
	 * It only clears the flag; each thread ends at its next read-loop check.
	 */
	public synchronized void stopThreadDownloadTask(long threadStart){
			VLog.v("FileBlockDownloadLoader", "mThreadDownloadBlockStates.size : "+blocks.size()
					+ " want to Stop the range : "+threadStart);
			Iterator<DownloadBlock> it = blocks.iterator();
			while (it.hasNext()){
				DownloadBlock db = it.next();
				if(threadStart == db.getStart()){
					VLog.v("FileBlockDownloadLoader", "stopThreadDownloadTask by socket : "+threadStart);
					db.setRunning(false);
				}
				//停止主动下载的任务。
				if(db.isInitiative() && db.getStopPoint() == threadStart){
					VLog.v("FileBlockDownloadLoader", "stopThreadDownloadTask by initivative : "+threadStart);
					db.setRunning(false);
				}
			}
	}
	
	/**
	 *	中断流程下载服务器的运行 
	 */
	void stopDownload(boolean isSaveTempFile, final long stopDurtion){
		// With isSaveTempFile, finishDownload runs on a new VRunnable thread and deletes files
		// inline there; otherwise it runs on the caller thread and hands deletions to background
		// threads.
		VLog.v("FileBlockDownloadLoader", "isSaveTempFile:"+isSaveTempFile+",stopDurtion="+stopDurtion);
		if (isSaveTempFile) {
			new VRunnable("stop proxy") {
				@Override
				public void vrun() {
					finishDownload(isSaveTempFile, stopDurtion, true);
				}
			}.start();
		}else{
			finishDownload(isSaveTempFile, stopDurtion, false);
		}
	}
	
	/**
	 * Stops every block, then decides between a complete file, a saved partial file, a cancel, or
	 * deleting the temp file. At the end it clears the server callback and the listener, so this
	 * loader reports nothing afterwards.
	 */
	private void finishDownload(boolean isSaveTempFile, final long stopDurtion, boolean runSync){
		VLog.v("FileBlockDownloadLoader", "stop");
			this.running = false; // 设置标志为false，结束数据的用接收
			
			long totalWrited = 0;
			// Synchronized so the flags are cleared while no other synchronized method is
			// reshaping the list; the total is only logged.
			synchronized (this) {
				for(DownloadBlock db : blocks){
					db.setRunning(false);
					totalWrited +=db.getWritten();
				}
			}
			
			VLog.i("FileBlockDownloadLoader", "stop writenNum : "+totalWrited);
			
			if (tempDir == null) {
				tempDir = new File(VPlayerConfig.getTempCachePath());
				if (tempDir != null && !tempDir.exists()) {
					boolean result = tempDir.mkdirs();
					if (!result) {
						VLog.v("FileBlockDownloadLoader", "save Foler not exits, reMkDirs = " + result);
					}
				}
			}
			
			long startTime = System.currentTimeMillis();
			boolean isCacheExist = false;
			boolean result = false;
			// 如果文件是下载完的，把临时文件移动到指定目录作为完成文件
			if (isFileCacheFinish()) {
				VLog.i("FileBlockDownloadLoader", "Download file complete success url : "+url+"  fileSize : "+getFileSize());
				File newtemp = new File(tempDir, md5hash(url));
				File file = getTempFile();
				// A block thread may already have moved the file (fileSaved); any copy still at
				// the temp path is then deleted and success is reported.
				if (file.exists() && fileSaved) {
					VLog.i("FileBlockDownloadLoader", "file bas been saved when download finish !");
					result = true;
					if (runSync) {
						file.delete();
					}else {
						new VRunnable("dele temp file") {
							@Override
							public void vrun() {
								file.delete();
							}
						}.start();
					}
					isCacheExist = true;
				}else if (file.exists()) {
					isCacheExist = true;
					
					// Renames the temp file to the md5 of the URL inside tempDir; renameTo returns
					// false on failure, which leads to onDownError.
					result = file.renameTo(newtemp);
				}
				
				if (result) {
					VLog.i("FileBlockDownloadLoader", "Set file write complete success !");
					if(proxyDownListener != null){
						proxyDownListener.onFinish(getUrl(), newtemp.getAbsolutePath(), true);
					}
				}else {
					VLog.i("FileBlockDownloadLoader", "remove video file to save Foler failed! isCacheExist="+isCacheExist);
					if(proxyDownListener != null){
						proxyDownListener.onDownError(getUrl());
					}
				}
			}else {
				VLog.i("FileBlockDownloadLoader", "Download file not complete url : "+url+"  fileSize : "+getFileSize());
				// An incomplete file is kept only when a listener exists and saving was requested;
				// with a listener but no save it is reported as canceled, and with no listener the
				// temp file is deleted.
				String cachePath = getTempFile().getAbsolutePath();
				File file = new File(cachePath);
				//必须设置proxyDownListener为非null，才支持文件回调返回
				if(proxyDownListener != null){
					if (isSaveTempFile) {
						// The temp file is renamed to the "_temp" name first, then becomes the
						// "_part" file either by splitting or by a second rename.
						File oldFile = new File(tempDir, md5hash(url)+"_temp");
						File newfile = new File(tempDir, md5hash(url)+"_part");
						if (file.exists()) {
							isCacheExist = true;
							
							result = file.renameTo(oldFile);
						}	
						
						if (result) {
							if (stopDurtion > 0) {
								VLog.i("FileBlockDownloadLoader","split begin:--");
								long splitStartTime = System.currentTimeMillis();
								// Milliseconds to seconds: 2500 becomes 2.5f, and the segment from
								// 0 to 2.5 s is cut into the "_part" file; a return value of 0
								// counts as success.
								float durtion = stopDurtion / 1000f;
								result = VideoLib.getInstance().splitVideo(0, durtion, oldFile.getAbsolutePath(), newfile.getAbsolutePath()) == 0;
								VLog.i("FileBlockDownloadLoader","split end:"+result+",stopDurtion:"+stopDurtion+",durtion="+durtion+",cost:"+(System.currentTimeMillis() - splitStartTime));
								// If the split fails, the whole "_temp" file is used as the part
								// file instead.
								if (!result) {
									result = oldFile.renameTo(newfile);
								}
							}else {
								result = oldFile.renameTo(newfile);
							}
						}
						
						
						if (result) {
							VLog.i("FileBlockDownloadLoader", "Set part video file write success !");
							if(proxyDownListener != null){
								proxyDownListener.onFinish(getUrl(), newfile.getAbsolutePath(), false);
							}
						}else {
							VLog.i("FileBlockDownloadLoader", "remove part video file to save Foler failed! isCacheExist="+isCacheExist);
							if(proxyDownListener != null){
								proxyDownListener.onDownError(getUrl());
							}
						}
					}else {
						proxyDownListener.onCanceled(getUrl());
					}
				}else if (file.exists()) {
					if (runSync) {
						file.delete();
					}else {
						new VRunnable("dele temp file") {
							@Override
							public void vrun() {
								file.delete();
							}
						}.start();
					}
				}
			}
			// Clearing both callbacks keeps this stopped loader from notifying the player or
			// listener again.
			setHttpServerCallBack(null);
			VLog.v("FileBlockDownloadLoader", "stop use time : "+String.valueOf((System.currentTimeMillis() - startTime)));
			proxyDownListener = null;
	}

	/**
	 * The path finishDownload and run() move from: the md5 of the URL under the "tmp/" folder of
	 * the cache path.
	 */
	private File getTempFile() {
		return new File(VPlayerConfig.getTempCachePath()+"tmp/",md5hash(url));
	}
	/**
	 * 按单一文件流检查和判断文件是否真的下载完成,仅供参考。
	 * @return true:已经下载完成； false：没有完成
	 */
	public synchronized boolean isFileCacheFinish() {
		VLog.v("FileBlockDownloadLoader", "--isFileCacheFinish--");
		// Sorting first lets the loop below compare each block with its neighbour by start.
		Collections.sort(blocks);
		Iterator<DownloadBlock> itd = blocks.iterator();
		while (itd.hasNext()) {
			DownloadBlock db = itd.next();
			VLog.v("FileBlockDownloadLoader", "checkFileCache :  [" + db.getStart() + "--" + String.valueOf(db.getEnd())+"]");
			// Every block with no written data is removed, whether or not it is still running.
			if(db.getWritten() <= 0){
				itd.remove();
			}
		}
		
		// No block holds data, or none holds the file's start, so the file is not complete.
		if(blocks.size() <= 0 || blocks.get(0).getStart() != 0){
			return false;
		}
		
		// Blocks may overlap but not leave gaps, and the last one must end at the file size.
		// Example: [0, 5,000) and [4,000, 10,000) with size 10,000 returns true; [0, 5,000) and
		// [6,000, 10,000) returns false.
		for (int i = 0; i < blocks.size(); i++) {
			if (i == blocks.size() - 1) {
				if(blocks.get(i).getEnd() != getFileSize()){
					return false;
				}
			} else {
				// 如果没有连续就判断失败
				if (blocks.get(i).getEnd() < blocks.get(i + 1).getStart()) {
					return false;
				}
			}
		}
		return true;
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String newUrl) {
		this.url = newUrl;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * Stays at -1 until the primary block reads its response, so size-based checks elsewhere first
	 * test that it is known.
	 */
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		VLog.v("FileBlockDownloadLoader", "===setFileSize : "+fileSize);
		this.fileSize = fileSize;
	}
	public HttpServer.HttpServerCallBack getHttpServerCallBack() {
		return httpServerCallBack;
	}
	public void setHttpServerCallBack(HttpServer.HttpServerCallBack httpServerCallBack) {
		this.httpServerCallBack = httpServerCallBack;
	}
	
	
    /**
     * Hashes a string with MD5 into lowercase hex.
     *
     * @param key input string.
     * @return string.
     */
    public static String md5hash(String key) {
        // Returns null for null or empty input, and also if the MD5 digest is unavailable.
        if (TextUtils.isEmpty(key)) {
            VLog.e("FileBlockDownloadLoader", "md5Hash input key is null");
            return null;
        }
        MessageDigest mDigest;
        try {
            mDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        // Uses the platform default charset, so the same URL hashes the same way only under the
        // same default encoding.
        mDigest.update(key.getBytes());
        byte[] hash = mDigest.digest();
        StringBuilder builder = new StringBuilder();
        // Writes two lowercase hex digits per byte, high nibble first, so the 16-byte digest gives
        // 32 characters. Example: byte 0xF3 (-13) gives (-13>>4)&0xF = 15, "f", then -13&0xF = 3,
        // "3".
        for (byte aHash : hash) {
            builder.append(Integer.toHexString((aHash >> 4) & 0xF));
            builder.append(Integer.toHexString((aHash >> 0) & 0xF));
        }
        return builder.toString();
    }
    
    /**
     * One ranged download thread. The range it has stored is [start, start+written), and the
     * loader reads and reshapes that range while the thread runs.
     */
    private class DownloadBlock  implements Comparable,Runnable{
		/**
		 * Opened in run() on filePath and closed in its finally block, so each block writes
		 * through its own handle.
		 */
		private RandomAccessFile file;
		/**
		 * Can be moved forward by isExistLocalFileDate when the block is trimmed; written is
		 * lowered by the same amount at that time.
		 */
		private long start = 0;
		private long written = 0;
		private boolean running = false;
		
		/**
		 * Only the first block is primary: it preallocates the file from the response length and
		 * sets the loader's file size.
		 */
		private boolean primary = false;
		private boolean initiative = false;
		/**
		 * Used only for initiative blocks, as the value stopThreadDownloadTask matches against.
		 */
		private long stopPoint = -1;
		
		@Override
		public int compareTo(Object another) {
			return compareStart((DownloadBlock) another);
		}
		
		public DownloadBlock(long start, boolean isBigBlock,boolean initiative,long stopPoint) {
			super();
			this.start = start;
			this.primary = isBigBlock;
			this.initiative = initiative;
			this.stopPoint = stopPoint;
		}

		public long getStart() {
				return start;
		}
		
		public void setStart(long start) {
			this.start = start;
		}
		
		public long getWritten() {
			return written;
		}
		
		/**
		 * Exclusive end: a block at 100 with 50 bytes written ends at 150, which is where a
		 * follow-on block must start.
		 */
		public long getEnd() {
			return start+written;
		}
		
		public boolean isRunning() {
			return running;
		}
		public void setRunning(boolean running) {
			this.running = running;
		}
		public boolean isPrimary() {
			return primary;
		}
		
		public boolean isInitiative() {
			return initiative;
		}
		
		public long getStopPoint() {
			return stopPoint;
		}
		
		/**
		 * Sends one open-ended Range request from start and copies the body into the shared file
		 * at start. Every failure path clears running, reports one onDownError and onNetError, and
		 * lets the finally block close the stream, file and request.
		 */
		@Override
		public void run() {
				InputStream inputStream = null;
				HttpParams httpParameters = new BasicHttpParams(); 
				// 20-second connect and read timeouts, so a stalled server ends the block through
				// the IOException path.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);  
				HttpConnectionParams.setSoTimeout(httpParameters, 20000); 
				HttpConnectionParams.setSocketBufferSize(httpParameters, 16 * 1024);
				HttpClient httpClient = null;
				HttpResponse httpResponse = null;
				HttpGet httpGet = null;
				HttpEntity httpEntity = null;
				StatusLine statusLine =null;
				VLog.i("FileBlockDownloadLoader", "[Thread "+Thread.currentThread().getName()+"] start download file range : "+start);
				
				httpClient = new DefaultHttpClient(httpParameters);
				httpGet = new HttpGet(getUrl());
				// The request asks for everything from start to the end. A 206 response is
				// accepted below, and a 200 (the whole file) only for a block starting at 0.
				httpGet.setHeader("Range","bytes=" + String.valueOf(start) + "-");
				httpGet.setHeader("User-Agent", "ddp/5.0.0");
				try {
					httpResponse = httpClient.execute(httpGet);
					if (httpResponse != null) {
						statusLine = httpResponse.getStatusLine();
						if (statusLine != null) {
							// A 200 carries the file from byte 0, so its data lines up only when
							// writing at offset 0; any other status is treated as a network error.
							if((statusLine.getStatusCode()==200 && start == 0) || statusLine.getStatusCode()==206){
								httpEntity = httpResponse.getEntity();
								// A response without a declared length (-1) is handled like a
								// missing entity, since the size and preallocation depend on it.
								if (httpEntity != null && httpEntity.getContentLength() >= 0) {
									if (isPrimary()) {
										try {
											tempDir = new File(VPlayerConfig.getTempCachePath());
											if (tempDir != null && !tempDir.exists()) {
												boolean result = tempDir.mkdirs();
												if (!result) {
													VLog.v("FileBlockDownloadLoader", "save Foler not exits, reMkDirs = " + result);
												}
											}
											// For the primary block the range starts at 0, so the
											// content length is the whole file, and setLength
											// reserves the space the other blocks seek into.
											file = new RandomAccessFile(getFilePath(), "rw");
											// 预分配空间，以便后面任务写入。
											file.setLength(httpEntity.getContentLength());
											
											buffer.append(statusLine.toString()).append("\n");
											for (Header header : httpResponse.getAllHeaders()) {
												buffer.append(header.getName()).append(": ").append(header.getValue()).append("\n");
											}
											buffer.append("\n");
											
										    setFileSize(httpEntity.getContentLength());
										    if(proxyDownListener != null){
										    	proxyDownListener.onStart(getUrl(), getFileSize());
										    }
										    VLog.i("FileBlockDownloadLoader", "mainTask setFileSize : "+httpEntity.getContentLength());
										} catch (ClientProtocolException e) {
											VLog.e("FileBlockDownloadLoader", e);
											if(proxyDownListener != null){
												proxyDownListener.onDownError(getUrl());
												proxyDownListener = null;
											}
											
											if (getHttpServerCallBack() != null) {
												getHttpServerCallBack().onNetError();
											}
											setRunning(false);
											return;
										} catch (IOException e) {
											VLog.e("FileBlockDownloadLoader", e);
											if(proxyDownListener != null){
												proxyDownListener.onDownError(getUrl());
												proxyDownListener = null;
											}
											
											if (getHttpServerCallBack() != null) {
												getHttpServerCallBack().onNetError();
											}
											setRunning(false);
											return;
										}
									}else {
										// Other blocks grow the file to the known size only if it
										// is still empty, for example when this block opens it
										// before the primary block has.
										if (file == null) {
											file = new RandomAccessFile(getFilePath(), "rw");
											// 预分配空间，以便后面任务写入。
											if(0 == file.length() && getFileSize() > 0){
												VLog.i("FileBlockDownloadLoader", "set randomaccessfile length : "+getFileSize());
												file.setLength(getFileSize());
											}
										}
									}
									
									inputStream = httpEntity.getContent();
									
									if (inputStream == null) {
										VLog.v("FileBlockDownloadLoader", "inputStream is null");
										setRunning(false);
										if(proxyDownListener != null){
											proxyDownListener.onDownError(getUrl());
											proxyDownListener = null;
										}
										
										if (getHttpServerCallBack() != null) {
											getHttpServerCallBack().onNetError();
										}
										return;
									}
									
									// Each block writes only at its own absolute offsets; the file
									// was sized up front so seeks past the current end line up.
									file.seek(start);
									// A 1,310,720-byte read buffer; the overlap and cap checks run
									// once per read, so a block can overrun a neighbour by up to
									// one read before being trimmed.
									byte[] buff = new byte[1280*1024];
									int off = -1;
									// The flag is checked before each read, so
									// stopThreadDownloadTask or finishDownload ends the loop after
									// the current read at most.
									while (isRunning() && (off = inputStream.read(buff)) != -1) {
										if(VPlayerConfig.IS_DEV_MOD)Log.v("FileBlockDownloadLoader", "start"+start+",--------------------------------read="+off);
										file.write(buff,0,off);
										written += off;
										long counted = off;
										boolean stop = false;
										
										// Example: start 0, written 2,000,000 after this write,
										// next block at 1,800,000 gives overlap 200,000, so
										// written drops to 1,800,000 and only the non-overlapping
										// part of this read counts as progress.
										long overlap = calcOverlap(this,start,written);
										//检测到覆盖了
										if(overlap > 0){
											written -= overlap;
											counted -= overlap;
											VLog.v("FileBlockDownloadLoader", "最终完成区间：["+start + "--" + String.valueOf(start+written)+"--over="+overlap+"]");
											//停止当前的任务
											setRunning(false);
											stop = true;
										}
										
										//已因覆盖停止的任务，不再检查总下载量。
										if(!stop && checkBlocksOverflow()){
											setRunning(false);
											stop = true;
										}
										
										// Only counted bytes go into downloadedBytes, so
										// overlapping bytes are not reported twice.
										downloadedBytes += counted;
										if(proxyDownListener != null){
											proxyDownListener.onDownloadProgressChanged(getUrl(), downloadedBytes);
										}
										
										//停止当前的任务
										if(stop){
											break;
										}
									}
										
									VLog.v("FileBlockDownloadLoader", "====download file finish range====: "+ start + ",write="+written +",isRunning()="+isRunning()+",read="+off);
									// downloadedBytes is only a hint; isFileCacheFinish must
									// confirm full coverage before the temp file is moved.
									if (downloadedBytes >= getFileSize()) {
										if(proxyDownListener != null){
											if (isFileCacheFinish()) {
												File savedFile = new File(tempDir, md5hash(url));
												File file = getTempFile();
												boolean result = false;
												if (file.exists()) {
													result = file.renameTo(savedFile);
												}
												if (result) {
													fileSaved = true;
													VLog.v("FileBlockDownloadLoader", "video temp file has been save to :" + savedFile.getAbsolutePath());
													proxyDownListener.onFinish(getUrl(), savedFile.getAbsolutePath(), true);
													// Clearing the listener after onFinish stops other
													// blocks and finishDownload from reporting the same
													// file again.
													proxyDownListener = null;
												}
											}
										}
									}
									setRunning(false);
									
								}else {
									VLog.v("FileBlockDownloadLoader", "httpEntity is null");
									setRunning(false);
									if(proxyDownListener != null){
										proxyDownListener.onDownError(getUrl());
										proxyDownListener = null;
									}
									
									if (getHttpServerCallBack() != null) {
										getHttpServerCallBack().onNetError();
									}
									return;
								}
							} else {
								// This branch does not return, but the finally block still closes
								// resources and aborts the request.
								VLog.v("FileBlockDownloadLoader", "statecode is :"+statusLine.getStatusCode());
								setRunning(false);
								if(proxyDownListener != null){
									proxyDownListener.onDownError(getUrl());
									proxyDownListener = null;
								}
								
								if (getHttpServerCallBack() != null) {
									getHttpServerCallBack().onNetError();
								}
							}
						} else {
							VLog.v("FileBlockDownloadLoader", "statusLine is null");
							setRunning(false);
							if(proxyDownListener != null){
								proxyDownListener.onDownError(getUrl());
								proxyDownListener = null;
							}
							
							if (getHttpServerCallBack() != null) {
								getHttpServerCallBack().onNetError();
							}
							return;
						}
					} else {
						VLog.v("FileBlockDownloadLoader", "httpResponse is null");
						setRunning(false);
						if(proxyDownListener != null){
							proxyDownListener.onDownError(getUrl());
							proxyDownListener = null;
						}
						
						if (getHttpServerCallBack() != null) {
							getHttpServerCallBack().onNetError();
						}
						return;
					}
				} catch (ClientProtocolException e) {
					VLog.e("FileBlockDownloadLoader", e);
					if(proxyDownListener != null){
						proxyDownListener.onDownError(getUrl());
						proxyDownListener = null;
					}
					
					if (getHttpServerCallBack() != null) {
						getHttpServerCallBack().onNetError();
					}
					setRunning(false);
					return;
				} catch (IOException e) {
					VLog.e("FileBlockDownloadLoader", e);
					if(proxyDownListener != null){
						proxyDownListener.onDownError(getUrl());
						proxyDownListener = null;
					}
					
					if (getHttpServerCallBack() != null) {
						getHttpServerCallBack().onNetError();
					}
					setRunning(false);
					return;
				} finally{
					// Runs after every return above, so the block is always left stopped and its
					// file handle closed.
					setRunning(false);
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							VLog.e("FileBlockDownloadLoader", e);
						}
					}
					
					try {
						if (file != null) {
							file.close();
						}
					} catch (IOException e) {
						VLog.e("FileBlockDownloadLoader", e);
					}
					
					// Releases the connection even when the body was not fully read, for example
					// after an overlap stop.
					httpGet.abort();
				}
		}
		
	    /**
	     * Orders blocks by ascending start for Collections.sort; equal starts compare as 0.
	     */
	    public  int compareStart(DownloadBlock o) { 
	    	if (start > o.getStart()) { 
	            return 1; 
	    	}else if (start == o.getStart()) { 
	                return 0; 
	    	}else if (start < o.getStart()) { 
	                return -1; 
	    	} 
	        return 0; 
	     } 
	}

    /**
     * Looks for the first block, in list order, whose start lies in (startWriteTemp,
     * startWriteTemp+written] and returns how far this block has run past it. An end exactly at
     * the other start returns 0, which does not stop the block. If that nearest block is stopped
     * and empty, the result is -1 without looking further.
     */
    synchronized private long calcOverlap(DownloadBlock me, long startWriteTemp, long written) {
		Iterator<DownloadBlock> itd = blocks.iterator();
		// 计算统计，区间的重叠，使其完美的不做不必要的操作。
		while (itd.hasNext()) {
			DownloadBlock other = itd.next();
			if (other == me) {
				continue;
				
			}else if (startWriteTemp < other.getStart() && startWriteTemp + written >= other.getStart() ){
				//当前请求已经覆盖到连续的区间。
				
				if(!other.isRunning() && other.getWritten() <= 0){
					//后续区间是未写入的空碎片，不算覆盖。
					return -1;
				}
				
					// The other block is running or holds data, so bytes beyond its start belong
					// to it and are cut from this block's count.
					VLog.v("FileBlockDownloadLoader", "isSingleThreadDownloadComplete find : " + other.getStart());
					return (startWriteTemp + written) - other.getStart();
			}
		}
		return -1;
    }
    
    /**
     * 清除已停止且没有写入的任务记录；总下载量超出文件大小的3倍以上时返回true，避免出现磁盘数据占用增长却始终完不成。
     */
    synchronized private boolean checkBlocksOverflow(){
		Iterator<DownloadBlock> it = blocks.iterator();
		long writenNum =0;
		while (it.hasNext()){
			DownloadBlock db = it.next();
			
			writenNum += db.getWritten();
			
			// Stopped blocks with no data are removed so they do not block new tasks at the same
			// start or affect the completion check.
			if(!db.isRunning() && db.getWritten() <= 0){
				VLog.i("FileBlockDownloadLoader", "checkDownNum Write=0 remove : "+db.getStart());
				// 大小为0，干掉这条任务记录。
				it.remove();
			}
			
			// Can return before the whole list is walked, so later empty blocks may stay until the
			// next call.
			if(getFileSize() > 0 && (writenNum + removedBytes) > getFileSize()*3){
				VLog.i("FileBlockDownloadLoader", "checkDownNum larger than the file size : "+writenNum);
				return true;
			}
		}
		return false;
    }
    
    
    /**
     * Must be set before the primary block gets its response for onStart to fire; finishDownload
     * and the error paths clear it.
     */
    void setProxyDownListener(HttpServer.ProxyDownListener l){
    	this.proxyDownListener = l;
    }
}
