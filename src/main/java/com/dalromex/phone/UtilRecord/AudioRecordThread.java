/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz on its own thread into a timestamp-named
 * file in app storage, then uploads or deletes that file. The caller's JSONObject is shared and
 * updated with the file name and a numeric status as the recording progresses, so the caller can
 * poll it. stopRecord decides the outcome: with upload the file goes to the "tmpmp3" FTP directory
 * and is deleted locally once the upload succeeds; without upload it is deleted. Pausing keeps
 * reading from the device but drops the samples.
 */
package com.dalromex.phone.UtilRecord;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioRecordThread extends Thread 
{
      private AudioRecord audioRecord;
      private int bufferSize;
      private File file;
      private boolean pause;
      /**
       * Status in this shared object is 0 after construction, 1 while recording or after a resume,
       * 2 while paused, 3 when capture ends, then 99 after a discard, or 4 during upload and 100
       * after it whether or not the upload succeeded.
       */
      private JSONObject  data;
      private  Context mContext;
      private int  channelConfig;  //   和 录音机 音质有关 
      private int sampleRateInHz;
      private  int audioFormat;
      /**
       * It stays 0 if stopRecord never ran, and run treats 0 like 1 and uploads.
       */
      private int uploadState;    //  1 上传   -1 删除当前工作
      /**
       * It is read and written under this thread object's lock, so a stop that comes before
       * startup keeps startRecording from ever running.
       */
      private boolean stopped;    //  录音开始前已停止
      public void setPause ()
      {
             // Each call flips the state; run reads pause on every buffer, so the change takes
             // effect on the next read.
             pause=!pause;
             if ( pause){
                  addJsonData("status", 2);
            }
            else
            {
            	 addJsonData("status", 1);
            }
      }
      
      public boolean getPause ()
      {
           return pause;
      }
      
      private void  addJsonData(String name,Object obj)
      {
    	         try {
				data.put(name, obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
      }

      public AudioRecordThread (Context ctx,JSONObject  info)
      {   
           
             data=info;
    	     sampleRateInHz=44100;
    	      mContext=ctx;
    	     channelConfig=AudioFormat.CHANNEL_IN_MONO;
    	     audioFormat=AudioFormat.ENCODING_PCM_16BIT;
             String aTmp=System.currentTimeMillis()+".mp3";
             file = new File(ctx.getFilesDir(), aTmp);
             // Only the bare name is stored as "file"; the full path is under getFilesDir and
             // comes from getSaveFilePath.
             addJsonData("file", aTmp);
             addJsonData("status", 0);
      
             // Uses the minimum buffer the device reports for these settings, and each read in run
             // fills a buffer of this same size.
             bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz,
                      channelConfig, audioFormat);
             audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
            		 sampleRateInHz , channelConfig, audioFormat, bufferSize);
             pause=false;
      }
     
      public String getSaveFilePath(){
           return file.getAbsolutePath();
      }

      //   停止 得时候 开始拷贝文件 
      public synchronized void stopRecord(boolean uploadFtp) {
           // The outcome is stored before the recorder stops, so run sees it once its loop exits.
           // If stop wins the race with startup, the loop never runs and the empty file is
           // uploaded or deleted.
           if (uploadFtp) uploadState=1; else uploadState=-1;
           stopped=true;
           if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) 
           {
                audioRecord.stop();
           }
      }

      @Override
      public void run() {
            FileOutputStream fos = null;
            try {
                 fos = new FileOutputStream(file);
                 synchronized (this) {
                       if (!stopped) audioRecord.startRecording();
                 }
                 addJsonData("status", 1);
                 
                 byte[] byteBuffer = new byte[bufferSize];
                 // stopRecord's audioRecord.stop() is what ends this loop.
                 while (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                       // end is the number of bytes read; while paused they are read and
                       // discarded, so the paused span is left out of the file.
                       int end = audioRecord.read(byteBuffer, 0, byteBuffer.length);
                        try 
                        {   
                        	   if (!pause)
                        	   {
                        		    fos.write(byteBuffer, 0, end);
                                    fos.flush(); 
                        	   }
                        	   
                            
                        } catch (IOException e) {
                              e.printStackTrace();
                        }
                       
                 }
                 addJsonData("status", 3);
            } catch (FileNotFoundException e) {
                  e.printStackTrace();
            } finally {
                 if (fos != null) {
                       try {
                             fos.close();
                       } catch (IOException e) {
                     	  e.printStackTrace();
                       }
                 }
                  
                  
            }
            
           
          // Runs after the stream is closed, so the uploader reads a complete file.
          if (uploadState == -1 )
  		  {
        	  file.delete(); //   删除磁盘文件
        	  addJsonData("status", 99);
  		  }
          else
          {
        	  addJsonData("status", 4);
        	  UpFtpTmpFileWork work=new UpFtpTmpFileWork(mContext, file.getAbsolutePath(), "tmpmp3");
        	  // A failed upload keeps the local file, though status still becomes 100.
        	  if (work.doWork())
        	  {
        		  file.delete(); //   删除磁盘文件
        	  }
        	  addJsonData("status", 100);
            
          }
      }

}
