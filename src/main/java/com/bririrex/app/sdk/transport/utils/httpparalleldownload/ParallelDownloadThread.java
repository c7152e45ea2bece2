/*
 * Downloads one block of a remote file with an HTTP Range request and writes it into the shared
 * local file at that block's offset, on its own thread. After every read it reports progress to
 * the owning ParallelDownloader: update records the block's position and append adds to the
 * running total. The downloader polls the volatile flags finished, isStopped, isErred and
 * isAlreadyRunOut to decide whether to restart, stop or report, and stopDownload may be called
 * from another thread at any time.
 */
package com.bririrex.app.sdk.transport.utils.httpparalleldownload;

import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class ParallelDownloadThread extends Thread {  
	
    private File file;  
    /**
     * Nominal size of every block; the last block may be shorter, so its range end is clamped to
     * fileLength below.
     */
    private long blockLength;  
    /**
     * 1-based block number; block n starts at byte blockLength*(n-1) of the file.
     */
    private int blockIndex = -1 ;  
    /**
     * Bytes of this block already written, counted from the block start; set to -1 when run ends
     * in an exception.
     */
    private long position;  
    private URL url;  
    private volatile boolean finished = false;
    public  volatile boolean isStopped = false;
    public  volatile boolean isErred = false;
    private boolean stopRequested = false;
    /**
     * Set at the very end of run, after streams are closed; the downloader waits on it before
     * reporting a stop.
     */
    public  boolean isAlreadyRunOut = false;
    private ParallelDownloader downloader;
    private long fileLength=0;
    
    public ParallelDownloadThread(ParallelDownloader downloader, URL url, File file,long blockLength,long position,int blockIndex, long filelength){  
        this.url = url;
        this.file=file;
        this.blockLength=blockLength;
        this.downloader = downloader;
        this.blockIndex= blockIndex;
        this.position=position;
        this.fileLength = filelength;
    }
	@Override
    public void run() {  
		// A block whose saved position already reaches blockLength sends no request, and run
		// returns without setting any flag.
		if(position<blockLength){  
			HttpURLConnection connection = null;  
			RandomAccessFile randOut = null;  
			InputStream inStream = null;  
			try{  	
				if (stopRequested) {
					  isStopped = true;
			    	  return;
				}
				connection = (HttpURLConnection)url.openConnection();  		
				connection.setConnectTimeout(60000);
				connection.setReadTimeout(60000);
				connection.setRequestMethod("GET");  
				connection.setRequestProperty("Accept", "*/*");  
				connection.setRequestProperty("Referer", url.toString());  
				connection.setRequestProperty("Charset", "UTF-8");  
				// Example with fileLength 1000 and blockLength 334: block 3 resuming at position
				// 10 asks for bytes 678-999, because 334*3-1 = 1001 is clamped to fileLength-1.
				long startPos = blockLength*(blockIndex -1) + position; 
				long endPos = (blockLength*blockIndex -1) < fileLength ? (blockLength*blockIndex -1) : fileLength-1;
				connection.setRequestProperty("Range", "bytes=" + startPos + "-"+ endPos);
				connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");  
				connection.setRequestProperty("Connection", "Keep-Alive");  
				inStream = connection.getInputStream();  
				byte[] buffer = new byte[1024];  
				int offset = 0;  
				VLog.v("ParallelDownloadThread","Thread "+ blockIndex +" start download from position "+ startPos +",end:"+endPos); 
				// When a stop was already requested no file is opened, and the loop condition
				// below exits before the null randOut is used.
				randOut = stopRequested ? null : new RandomAccessFile(this.file,"rw");
				if(randOut != null) {
					randOut.seek(startPos);
				}
				// The stop request is checked before each read, so the thread can end between
				// 1024-byte chunks.
				while (!stopRequested&& (offset = inStream.read(buffer, 0, 1024)) != -1) { 
						randOut.write(buffer, 0, offset);  
						position += offset;  
						downloader.update(this.blockIndex, this.position);  
						downloader.append(offset);  
				}  
				if (stopRequested) {
					isStopped = true;
				}else {
					finished = true;
				}
				  
			} catch (Exception e) {  
				if (stopRequested) {
					isStopped = true;
				}else {
					isErred = true;
				}
				// The -1 keeps isFinish false; a restart by the downloader resumes from the last
				// position this thread reported through update, not from this value.
				position = -1;  
				VLog.e("ParallelDownloadThread", e);
			}finally{  
				if(connection != null) {
					connection.disconnect();  
				}
				IoUtils.closeSilently(inStream);
				IoUtils.closeSilently(randOut);
				VThreadUtil.sleep(100L);
				isAlreadyRunOut = true;
			}  
    	}
    } 
	
	public void stopDownload() {
		stopRequested = true;
		// If run has already ended without finishing, it will never set isStopped itself, so it is
		// set here for the polling downloader.
		if(isAlreadyRunOut&&!isFinish()){
			isStopped = true;
		}
		interrupt();
	}

    public  boolean isFinish(){
    	// A block counts as complete when its stream ended normally or its byte count reached the
    	// nominal block length.
    	return finished||(position>=blockLength);
   }
    
    public long getDownLength(){
    	return position;
    }
}
