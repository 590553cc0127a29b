/*
 * Uploads one local file into a given remote directory on an FTP server configured through MYSDK,
 * resuming a partial upload where possible. doWork connects and logs in, creates and enters the
 * directory, and looks up the file's name there. An equal-size remote file counts as done, a
 * shorter one is resumed from its size, and in every other case, including a failed resume, the
 * whole file is stored. It returns true only for a finished or skipped upload, and once connected
 * it always sets the upfile status in MYSP to true.
 */
package com.dalromex.phone.UtilRecord;

import android.content.Context;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phoneSdk.MYSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

public class UpFtpTmpFileWork {

	
    private Context  ctx;
    private  String  upFile;
    private   String  RemotePath;
    /**
     * Charset for encoding file names; getFtpClient switches it to UTF-8 when the server accepts
     * OPTS UTF8.
     */
    private   String LOCAL_CHARSET = "GBK"; 
    /**
     * Turns the encoded name bytes back into a String for listFiles and storeFile.
     */
    private static  String SERVER_CHARSET = "ISO-8859-1";
    private long totalsize;
    private long upload_size;
 
   
    CopyStreamListener streamListener=new CopyStreamListener(){
   		
   		@Override
   		public void bytesTransferred(CopyStreamEvent event) {
   			
   		}

   		@Override
   		public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
   			// Adds each chunk, so after a resume the count continues from the remote size set
   			// before storeFile.
   			upload_size += bytesTransferred;
               
   		}

   	};
    
    public UpFtpTmpFileWork(Context _ctx,String _upFile,String _RemotePath)
    {
    	   upFile=_upFile;
    	   ctx=_ctx;
    	   RemotePath=_RemotePath;
    }

    public  boolean  doWork()
    {
		return upFtpFileWork();
    	 
    }
    
    
	private boolean upFtpFileWork() {
	 	boolean success = false;

		FTPClient ftpClient = getFtpClient();

		if (ftpClient != null && ftpClient.isConnected()) {
			try {
				// Sets a 60 s data timeout and a 16384-byte transfer buffer.
				ftpClient.setDataTimeout(60000);
				ftpClient.setBufferSize(16384);

				// The result of makeDirectory is not checked, so a directory that already exists
				// does not stop the upload.
				ftpClient.makeDirectory(RemotePath);

				ftpClient.changeWorkingDirectory(RemotePath);
				// Passive mode makes the client open the data connection.
				ftpClient.enterLocalPassiveMode();
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

				ftpClient.setCopyStreamListener(streamListener);
				
				File f = new File(upFile);
				 
				upload_size = 0;

				String remoteFileName = f.getName();
				
				FTPFile[] remoteFiles = ftpClient.listFiles(new String(remoteFileName.getBytes(LOCAL_CHARSET), SERVER_CHARSET));
				
				// Only exactly one match leads to the size comparison; no match or several matches
				// go straight to a full upload.
				if (remoteFiles.length == 1) {

					long remoteSize = remoteFiles[0].getSize();
				 
					long localSize = f.length();

					if (remoteSize == localSize) { // 远程文件已经存在同名并完整的文件

						ftpClient.setCopyStreamListener(null);

						ftpClient.logout();
						ftpClient.disconnect();

						return true;

					} else if (remoteSize < localSize) { // 远程文件是局部文件，继续上传

						FileInputStream fis = new FileInputStream(upFile);
						
						// Example: local 1000 bytes, remote 400 bytes: skip 400, set the restart
						// offset to 400, and storeFile sends the last 600 bytes, with upload_size
						// starting at 400.
						if (fis.skip(remoteSize) == remoteSize) {	 		
							 
							totalsize=fis.available();
							
							ftpClient.setRestartOffset(remoteSize);
				 
							upload_size = remoteSize;  
							
							if (ftpClient.storeFile(new String(remoteFileName.getBytes(LOCAL_CHARSET), SERVER_CHARSET), fis)) {
								fis.close();

								ftpClient.setCopyStreamListener(null);
 
								ftpClient.logout();
								ftpClient.disconnect();

								return true;
							}
						}
					} 
				}  // 远程目录不存在该文件，完整上传 
				FileInputStream fis = new FileInputStream(upFile);
				
				totalsize=fis.available(); 
				
				success = ftpClient.storeFile(new String(remoteFileName.getBytes(LOCAL_CHARSET), SERVER_CHARSET), fis);
				
				ftpClient.setCopyStreamListener(null);

				ftpClient.logout();
				ftpClient.disconnect();

				fis.close();					
			}catch (IOException localIOException) {
				// Any I/O error leaves success false.
				ftpClient.setCopyStreamListener(null);

			}finally {
				// Runs on every path after connecting, including the early returns of true above.
				MYSP.getInstance().setUpfileStatus(true);

				if (ftpClient.isConnected()) {
					try {
						ftpClient.disconnect();
					} catch (IOException localIOException2) {
					}
				}
			}
		}

		return success;
	} 
	
	/**
	 * Returns a logged-in client, or null after a connect error or a non-positive reply following
	 * login.
	 */
	private FTPClient getFtpClient() { 
		
	    FTPClient ftpClient = new FTPClient();
	    
		try { 
			
			 ftpClient.connect(MYSDK.getInstance().getFtpUrl(),MYSDK.getInstance().getFtpPort());
			 ftpClient.login(MYSDK.getInstance().getFtpUser(), MYSDK.getInstance().getFtpPass());
  
			int reply = ftpClient.getReplyCode();
 
			if (!FTPReply.isPositiveCompletion(reply)   ){
				ftpClient.disconnect();
											 
				return null;
			 }

			// On a positive reply, LOCAL_CHARSET becomes UTF-8 for this instance's later name
			// encoding.
			if (FTPReply.isPositiveCompletion(ftpClient.sendCommand("OPTS UTF8", "ON"))){
									 
				LOCAL_CHARSET = "UTF-8";
			}
			ftpClient.setControlEncoding(LOCAL_CHARSET);

			return ftpClient;
	    } 
		catch (SocketException e) 
		{ 
		     return null;
	    } catch (IOException e) {
	    	 
	        return null;
	    }
	         
		 
	}
}
