/*
 * Downloads one HTTP resource into a local file by splitting it into equal byte ranges, fetched in
 * parallel by ParallelDownloadThread workers, with resumption from saved per-block progress. The
 * constructor probes the URL once for the content length and block size. startDownload then sizes
 * the file, starts a worker per unfinished block and polls them until all finish, a stop happens,
 * the listener asks to interrupt, or the restart budget runs out. Workers report into blockData
 * and downloadedBytes through the synchronized update and append, and getBlockIdsAndSizes and
 * parseBlockData turn blockData into comma-separated strings and back so a later instance can
 * resume.
 */
package com.bririrex.app.sdk.transport.utils.httpparalleldownload;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ParallelDownloader {  

    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 60 * 1000;
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 60 * 1000;
    
	private static final String TAG = "ParallelDownloader";
	
	public static final String BLOCK_SPLIT_FLAG = ",";
	
	private String url;
    /**
     * Total bytes on disk, including bytes carried over from resume data.
     */
    private long downloadedBytes = 0;
    private long fileSize=0;
    private File file;
    private ParallelDownloadThread[] threads;
    /**
     * Maps a 1-based block number to the bytes of that block already written; null until
     * startDownload unless resume data was given.
     */
    public Map<Integer, Long> blockData;
    	
    /**
     * Ceiling of fileSize divided by the thread count, so the blocks together cover the whole
     * file.
     */
    private long blockSize;
    /**
     * Restarts are counted across all blocks together, not per block.
     */
    private int restartCount;
    public boolean isDownFinish;
	public ParallelDownloader(String url, File file, int threadNum) throws DownloadException{ 
		// With no resume data, startDownload deletes any existing file and starts every block at
		// zero.
		this(url,parseBlockData(null, null),file,threadNum);
	}
	
	public ParallelDownloader(String url, String blockids, String blocksizes, File file, int threadNum) throws DownloadException{
		this(url, parseBlockData(blockids, blocksizes), file, threadNum);
	}
	
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, Long> parseBlockData(String blockids, String blocksizes) {
		// Ids and sizes are paired by position: "1,2,3" with "100,0,334" gives block 1 to 100,
		// block 2 to 0 and block 3 to 334; entries that are not numbers throw
		// NumberFormatException.
		if(TextUtils.isEmpty(blockids) || TextUtils.isEmpty(blocksizes))
			return null;
		else{
			VLog.v(TAG, "download info:"+blockids+","+blocksizes);
			Map<Integer, Long> tmpBlockData = new HashMap<Integer, Long>();
			String[] ids = blockids.split(BLOCK_SPLIT_FLAG);
			String[] sizes = blocksizes.split(BLOCK_SPLIT_FLAG);
			for(int i=0;i<sizes.length;i++){
				tmpBlockData.put(Integer.valueOf(ids[i]), Long.valueOf(sizes[i]));
			}
			return tmpBlockData;
		}
	}
	
    public int getThreadNum() {
		return threads.length;
	}

	public long getFileSize() {
		return fileSize;
	}

    /**
     * Called from every worker thread, so both progress methods synchronize on this instance.
     */
    protected synchronized void append(int size) { 
        downloadedBytes += size; 
    } 

    protected synchronized void update(int threadId, long pos) {  
        this.blockData.put(threadId, pos);  
    } 
    
    /**
     * Builds both strings in one pass over the keys, so the i-th id and the i-th size stay paired
     * in whatever order the map yields; an empty map gives two empty strings.
     */
    public String[] getBlockIdsAndSizes(){
		String[] blocks = {"",""};
		boolean isFirst=true;
		for (Integer key : this.blockData.keySet()) {
			if(isFirst){
				isFirst = false;
				blocks[0] += key;
				blocks[1] += this.blockData.get(key);
			} else {
				blocks[0] += BLOCK_SPLIT_FLAG+key;
				blocks[1] += BLOCK_SPLIT_FLAG+this.blockData.get(key);
			}
		}
		return blocks;		
	}

	public ParallelDownloader(String url, Map<Integer, Long> downInfo, File file, int threadNum)throws DownloadException{ 
    	FileUtils.createIfNoExists(file.getParent());
        HttpURLConnection conn = null;
        try {  
            this.url = url;  
            URL urlUrl = new URL(this.url);  
            this.file = file;  
            this.threads = new ParallelDownloadThread[threadNum]; 
            conn = (HttpURLConnection) urlUrl.openConnection();  
            conn.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);  
            conn.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);  
            conn.setRequestMethod("GET");  
            conn.setRequestProperty("Accept", "*/*");  
            conn.setRequestProperty("Referer", this.url);  
            conn.setRequestProperty("Charset", "UTF-8");  
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            printResponseHeader(conn);  
            
            int response = conn.getResponseCode();
			// The probe sends no Range header and accepts only a plain 200; any other status fails
			// with code 4099.
			if (response != HttpURLConnection.HTTP_OK) {
				logMessage("responseCode: " + response);
				throw new DownloadException(4099);
			}
            
            // getContentLength returns -1 when the server sends no length, and that case is
            // rejected below along with 0.
            this.fileSize = conn.getContentLength();
            logMessage("orignfileSize: " + this.fileSize); 
            if (this.fileSize <= 0) {
            	throw new DownloadException(4098);
            }
            
            this.blockData = downInfo;
            // Example: 1000 bytes over 3 threads gives 334, since 1000 % 3 is 1; a thread count of
            // 0 throws ArithmeticException here, which surfaces as DownloadException(-1).
            this.blockSize=(int) ((this.fileSize % this.threads.length)==0? this.fileSize / this.threads.length : this.fileSize / this.threads.length + 1);
            // Resume data counts only when it has one entry per thread, and it is summed by keys 1
            // to n.
            if (this.blockData != null && this.blockData.size() == this.threads.length) {
            	for (int i = 0; i < this.threads.length; i++) {  
            		this.downloadedBytes += this.blockData.get(i+1);
				}
            	VLog.v(TAG, "has downlod size:"+this.downloadedBytes);
            }
        } catch (DownloadException e) { 
        	// Rethrown as is, so the specific codes 4098 and 4099 are not wrapped into -1 below.
        	throw e;
        }catch (Exception e) {
        	throw new DownloadException(-1, e);
		}finally{
			if(conn != null){
				conn.disconnect();
			}
		}  
    } 
   
    @SuppressLint("UseSparseArrays") 
    public long startDownload(DownloadProgressListener listener) throws Exception {  
        VLog.v(TAG, "Start to parallel download file: "+this.url); 
        URL urlUrl = new URL(this.url);  
        // Without resume data the old file is deleted so no stale bytes remain; with a mismatched
        // entry count the map is reset to zero but the file is kept and overwritten in place.
        if (this.blockData == null) {
			if (this.file.exists()) {
				this.file.delete();
			}
			this.blockData = new HashMap<Integer, Long>();
			for (int i = 0; i < this.threads.length; i++) {
				this.blockData.put(i+1, 0L);
			}
		} else if (this.blockData.size() != this.threads.length){
			this.blockData.clear();
			for (int i = 0; i < this.threads.length; i++) {
				this.blockData.put(i+1, 0L);
			}
		}
        RandomAccessFile randOut = null;
        try {
        	randOut = new RandomAccessFile(this.file, "rw");
        	// Sizing the file up front lets each worker seek to its own offset and write
        	// independently.
        	if(this.fileSize > 0) {
        		randOut.setLength(this.fileSize);
        	}
        } finally {
        	IoUtils.closeSilently(randOut);
        }
        
        if (listener != null) {
			listener.onStart(this.fileSize);
		}
        for (int i = 0; i < this.threads.length; i++) {  
            long downLength = this.blockData.get(i+1);  
            // The bound is the true length of block i: with 1000 bytes and blockSize 334, index 2
            // covers min(334, 1000-668) = 332 bytes, so a saved 332 means it is done and gets no
            // thread; skipped blocks stay null and the polling loop ignores them.
            if ((downLength < Math.min(blockSize, this.fileSize - blockSize * i)) && this.downloadedBytes < this.fileSize) {
            	this.threads[i] = new ParallelDownloadThread(this, urlUrl,this.file,this.blockSize,this.blockData.get(i+1),i+1,this.fileSize);  
            	this.threads[i].setPriority(Thread.NORM_PRIORITY);
            	this.threads[i].setName("download_thread_"+i);
            	this.threads[i].start();
            }else{  
                this.threads[i] = null;  
            }  
        }  
		VThreadUtil.sleep(1000);
        
        boolean notFinished = true;
        boolean isStopped = false;
        boolean isErred = false;
        int lastTick = -1;
        // Each pass recomputes notFinished and isStopped; a block keeps the loop going while its
        // worker exists and is neither finished nor stopped.
        while (notFinished) {
        	notFinished = false;  
        	isStopped = false; 
        	boolean isRestart = false;
            for (int i = 0; i < this.threads.length; i++){  
                if (this.threads[i] != null && !this.threads[i].isFinish() && !this.threads[i].isStopped){
                    notFinished = true;
                    // A failed worker is replaced by a new one that resumes from the last position
                    // it reported through update, and the pause after the pass grows to one
                    // second.
                    if(this.threads[i].isErred){  
						VLog.d(TAG, "thread i"+i+"iserror");  
                    	if(this.restartCount < 20){
							VLog.d(TAG, "thread i"+i+"restart");
                    		this.threads[i] = new ParallelDownloadThread(this, urlUrl,this.file,this.blockSize,this.blockData.get(i+1),i+1, this.fileSize);
                    		this.threads[i].setPriority(Thread.NORM_PRIORITY);
                    		this.threads[i].start();  
                    		this.restartCount++; 
                    		isRestart = true;
                    	}
                    }  
                }else{
                	// A stopped worker does not hold the loop open; it only marks the whole run as
                	// stopped.
                	if (this.threads[i]!=null && this.threads[i].isStopped) {
						isStopped = true;
					}
                    continue;
                }
            }  
            
            // too many restarts: stop all threads once and report an error
            if (notFinished && this.restartCount>=20 && !isErred) {
            	// An erred worker that has already run out is marked stopped at once by
            	// stopDownload, so later passes find nothing unfinished and the loop ends.
            	for (ParallelDownloadThread thread : threads) {
            		if (thread != null) {
						thread.stopDownload();
					}
				}
                isErred = true;
			}
            if (listener != null) {
                // Example: 505 of 1000 bytes gives tick 50; the listener hears the byte count only
                // when this whole percent changes, not on every pass.
                int tick=(this.fileSize<=0)?0:(int)(this.downloadedBytes*100 / this.fileSize);
                if (tick != lastTick) {
                	listener.onDownloadSize(this.downloadedBytes);
                	lastTick = tick;
				}
			}
            
            if (listener != null && listener.isInterrupt()) {
                stopDownload();
                isStopped = true;
                break;
			}
            VThreadUtil.sleep(isRestart ? 1000 : 100);
        }
        // After a stop, the result is held back until every started worker has left run, so no
        // worker is still writing when the listener is told.
        while(isStopped) {
        	boolean allDown = true;
        	for (ParallelDownloadThread thread : threads) {
        		if (thread != null && !thread.isAlreadyRunOut) {
        			allDown = false;
        			VThreadUtil.sleep(50);
        			break;
        		}
        	}
        	if (allDown)
        		break;
        }
        notifyResult(isStopped, notFinished, isErred, listener);
        VLog.v(TAG, "End to parallel download file:"+this.url+",download isStopped:"+isStopped+",is err:"+isErred);
        return downloadedBytes;  
    }  
    
    private void notifyResult(boolean isStopped, boolean notFinished, boolean isError, DownloadProgressListener listener) {
		// Error wins over stop, so hitting the restart limit reports onDownError even though that
		// path also leaves workers stopped; finish is reported only when no block is left
		// unfinished.
		if (isError) {
			 if (listener != null) 
	        	listener.onDownError(new TransportException(4099));
		}else if (isStopped) {
			 if (listener != null) 
	        	listener.onStopped(FileUtils.getFileName(url));
		}else if(notFinished==false){  
			 isDownFinish=true;	 
			 if (listener != null) 
	        	listener.onFinish(FileUtils.getFileName(url));
		}
	}
    
    /**
     * Finished workers and blocks that never got a thread are skipped; each other worker has its
     * flag set and is interrupted.
     */
    public void stopDownload() { 
		for (int i = 0; i < threads.length; i++) { 
			if(threads[i] != null && !threads[i].isFinish()){  
				threads[i].stopDownload();  
        }  
    }  
    }
	
    public static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {  
        Map<String, String> header = new LinkedHashMap<String, String>();  
        // In HttpURLConnection index 0 is the status line, whose key is null; the loop ends at the
        // first missing field, and a repeated header name keeps only its last value.
        for (int i = 0;; i++) {  
            String value = http.getHeaderField(i);  
            if (value == null) break;  
            header.put(http.getHeaderFieldKey(i), value);  
        }  
        return header;  
    }  

    public static void printResponseHeader(HttpURLConnection http){  
        Map<String, String> header = getHttpResponseHeader(http);  
        for(Map.Entry<String, String> entry : header.entrySet()){  
            // The status line has a null key, so it is logged without a prefix.
            String key = entry.getKey()!= null ?entry.getKey()+ ":" : "";  
            logMessage(key+ entry.getValue());  
        }  
    }  

    private static void logMessage(String msg){  
    	VLog.v(TAG, msg);  
    }  
}
