/*
 * Uploads the recording file named in a MediaRecorderVo to an FTP server and saves the result in
 * the local call-record store. doWork runs the upload and then saves the record. On failure it
 * first sets filestatus to 0 and raises the send count. The upload looks for a remote file of the
 * same name. If the sizes match, no data is sent; if the remote copy is smaller, the upload
 * resumes from its end; otherwise the whole file is sent. upload_size is shared with
 * streamListener, which stores progress after every chunk.
 */
package com.dalromex.phone.MyPhone;

import android.content.Context;

import com.dalromex.phoneSdk.MYSDK;
import com.dalromex.phoneSdk.SDKDATA;
import com.dalromex.phoneSdk.vo.MediaRecorderVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

public class UpFtpFileWork {
	private MediaRecorderVo datavo=null;
	private Context ctx=null;
	private String LOCAL_CHARSET = "GBK";
	private static String SERVER_CHARSET = "ISO-8859-1"; 
	private long totalsize = 0;	
	private long upload_size=0L;	
	private String RemotePath=null;
	public UpFtpFileWork(Context ctx,MediaRecorderVo vo,String RemotePath) {
		this.datavo=vo;
		this.ctx=ctx;
		this.RemotePath=RemotePath;
	}	
	public void doWork() {
		// On success upFtpFileWork has already set filestatus to 1, so the record only needs
		// saving.
		if(upFtpFileWork())
		{
			SDKDATA.getData(ctx).updateCdrRecordData(datavo);
		}
		else
		{
			// A failed attempt marks the file as not uploaded and raises the attempt count, for
			// example from 2 to 3.
			datavo.setFilestatus(0);
			datavo.setSendNum(datavo.getSendNum()+1);
			SDKDATA.getData(ctx).updateCdrRecordData(datavo);			
		}
	}
	private boolean upFtpFileWork() {
		boolean rt = false;	
		FTPClient ftpClient=getFtpClient();
		if (ftpClient != null && ftpClient.isConnected()) 
		{
			try {   
				ftpClient.setDataTimeout(60 * 1000);  
				ftpClient.setBufferSize(1024 * 16);    
				ftpClient.makeDirectory(RemotePath);
				ftpClient.changeWorkingDirectory(RemotePath);   
				ftpClient.enterLocalPassiveMode(); // 设置被动模式  
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);   
				ftpClient.setCopyStreamListener(streamListener); 	
				File f=new File(datavo.getFilename());
				upload_size=0L;
				String remoteFileName=f.getName();
				// The name's bytes in LOCAL_CHARSET are reread as ISO-8859-1, so each byte becomes
				// one char on the wire.
				FTPFile [] tpfiles= ftpClient.listFiles(new String(remoteFileName.getBytes(LOCAL_CHARSET),SERVER_CHARSET));
				// Only exactly one match counts as an existing remote copy. Zero or several
				// matches fall through to a full upload.
				if(tpfiles.length==1)
				{
					long remoteSize = tpfiles[0].getSize();
					long localSize = f.length();
					if (remoteSize == localSize) {
						ftpClient.setCopyStreamListener(null);		
						ftpClient.logout();
						ftpClient.disconnect();
						datavo.setFilestatus(1);
						rt = true;
					}
					else if (remoteSize > localSize) {
					} else {
						// resume the upload from where the remote copy ends
						FileInputStream fis = new FileInputStream(datavo.getFilename());
						// Resumes only if skip really passed remoteSize bytes. For example, with
						// remote 4000 and local 10000, REST 4000 is sent, the last 6000 bytes
						// follow, and upload_size starts at 4000.
						if (fis.skip(remoteSize) == remoteSize) {
							totalsize = fis.available();
							ftpClient.setRestartOffset(remoteSize);
							upload_size=remoteSize;
							if(ftpClient.storeFile(new String(remoteFileName.getBytes(LOCAL_CHARSET),SERVER_CHARSET), fis))
							{
								fis.close();
								ftpClient.setCopyStreamListener(null);									
								ftpClient.logout();
								ftpClient.disconnect();
								datavo.setFilestatus(1);
								rt = true;
							}
						}						
						fis.close();
					}
				}
				// This is reached when there is no single remote match, when the remote copy is
				// larger, or when the resume did not succeed; the file is then sent from its
				// start.
				if(!rt)
				{
					FileInputStream fistr = new FileInputStream(datavo.getFilename());
					totalsize=fistr.available();
					rt = ftpClient.storeFile(new String(remoteFileName.getBytes(LOCAL_CHARSET),SERVER_CHARSET), fistr);
					ftpClient.setCopyStreamListener(null);			
					ftpClient.logout();
					ftpClient.disconnect();
					fistr.close();
					if (rt) datavo.setFilestatus(1);
				}
			} catch (IOException e) {
				// An IOException leaves rt at whatever value it held at that point.
				ftpClient.setCopyStreamListener(null);
			}finally{
				MYSP.getInstance().setUpfileStatus(true);
				if (ftpClient.isConnected()) {
					try {
						ftpClient.disconnect();
					} catch (IOException e) {
					}
				}											
			}
		}
		return rt;
	}
	/**
	 * Connects and logs in with the MYSDK settings, and returns null on a non-positive reply or
	 * any I/O error. If OPTS UTF8 succeeds, LOCAL_CHARSET becomes UTF-8, which also changes how
	 * upFtpFileWork encodes file names.
	 */
	private FTPClient getFtpClient(){
		FTPClient ftpClient = new FTPClient();   
		int reply;   
		try {
			ftpClient.connect(MYSDK.getInstance().getFtpUrl(),MYSDK.getInstance().getFtpPort());
			ftpClient.login(MYSDK.getInstance().getFtpUser(), MYSDK.getInstance().getFtpPass());
			reply = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {   
				ftpClient.disconnect();
				return null;
			} 
			if(FTPReply.isPositiveCompletion(ftpClient.sendCommand("OPTS UTF8", "ON"))){ 
				LOCAL_CHARSET = "UTF-8"; 
			}
			ftpClient.setControlEncoding(LOCAL_CHARSET);
			return ftpClient;
		} catch (SocketException e) {
			return null;
		} catch (IOException e) {
			try {
				ftpClient.disconnect();
			} catch (IOException e1) {
			}
			return null;
		}
	}
	
	/**
	 * Only the count-based callback does any work.
	 */
	CopyStreamListener streamListener = new CopyStreamListener(){      
		@Override    
		public void bytesTransferred(CopyStreamEvent event) {      
		}      
		@Override    
		public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize){  
		    // The per-chunk count is added to upload_size, which starts at the resume offset, so
		    // the stored size covers all remote bytes. Each chunk also writes to the database.
		    upload_size=upload_size+bytesTransferred;   
		    datavo.setUpfileSize(upload_size);
		    SDKDATA.getData(ctx).updateCdrRecordData_size(datavo);
		    MYSP.getInstance().setUpfileStatus(true);
		}};
}
