/*
 * Downloads one file described by a DownFileData to a local file and reports through the data's
 * callback. File type 0 builds a dated path from a numeric id; other types append the download
 * path to the base URL. The outcome is kept in ErrorType. It stays -1 unless a download completes.
 * It becomes 0 for a body over 200 bytes, or 1 for a shorter body, whose file is then deleted.
 */
package com.dalromex.phone.logic.httpInterface;

import com.dalromex.phone.util.baseUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DownFileWork extends AbstractWork {

    private DownFileData FData;
    private HttpURLConnection connection;
    private int ErrorType;
    private String rest;

    public DownFileWork(DownFileData aData){
        this.FData = aData;
        this.ErrorType = -1;
        // The file type, as text, becomes the result string that the callback receives as its
        // second argument.
        this.rest = ""+FData.getFileType();
    }

    @Override
    public void doWork() {
        try {
            if(FData.getFileType()==0){
                downFileHead();
            }else{
                downFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats id as epoch milliseconds in the default time zone and builds
     * /ftype/<year><MM>/<MM>/<hex id>.jpg, where MM is the month padded to two digits. For
     * example, month 3 gives 03 in both segments.
     */
    private String getAvatarFilePath(int ftype,long id) {
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(id);
        int y=calendar.get(Calendar.YEAR);
        int m=calendar.get(Calendar.MONTH)+1;
        String md;
        if(m<10){
            md="0"+m;
        }else{
            md=m+"";
        }
        return "/"+ftype+"/"+y+md+"/"+md+"/"+ toHex(id,16 )+".jpg";
    }

    /**
     * Adds one leading zero only for values below 16, so 10 gives "0a" and 255 gives "ff"; larger
     * values are not padded to a fixed width.
     */
    private String toHex(long value,int radix){
        String rst = Long.toString(value,radix);
        if(value<16){
            rst = "0"+rst;
        }
        return rst;
    }

    private void downFileHead() throws IOException {
        StringBuffer url = new StringBuffer(FData.getUrl());
        // getDownUrl must hold a decimal number here; otherwise parseLong throws
        // NumberFormatException, which the IOException catch in doWork does not handle.
        String headUrl = getAvatarFilePath(0,Long.parseLong(FData.getDownUrl()));
        url.append(headUrl);
        download(url.toString());
    }

    private void downFile() throws IOException {
        StringBuffer url = new StringBuffer(FData.getUrl());
        url.append(FData.getDownUrl());
        download(url.toString());
    }

    /** Saves the body at url to FData's file and sets ErrorType from its size. */
    private void download(String url) throws IOException {
        FileOutputStream fos = null;
        try{
            URL myURL = new URL(url);
            connection = (HttpURLConnection) myURL.openConnection();
            InputStream is = connection.getInputStream();
            fos = new FileOutputStream(FData.getFile());
            int count = 0;
            byte buffer[] = new byte[4096];
            int totalCount=0;
            while((count = is.read(buffer)) > 0){
                totalCount+=count;
                fos.write(buffer, 0, count);
            }
            is.close();
            fos.close();
            connection.disconnect();
            // A body of 200 bytes or fewer counts as a failure: 150 bytes sets 1 and removes the
            // file, while 4096 bytes sets 0.
            if(totalCount>200){
                ErrorType = 0;
            }else{
                ErrorType = 1;
                baseUtil.deleteFile(FData.getFile());
            }
        }catch(Exception ex){
            ex.printStackTrace();
            // the connection's close releases its stream too
            if (fos != null) {
                fos.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public boolean TimeOut() {
        return false;
    }

    @Override
    public void stop() {
        // May be called from another thread while download runs; it disconnects the most recently
        // opened connection.
        if(connection!=null){
            connection.disconnect();
        }
    }

    @Override
    public int getErrorType() {
        return ErrorType;
    }

    @Override
    public String getRest() {
        return rest;
    }

    @Override
    public void WorkEnd(int ErrorType) {
        if(ErrorType==HttpURLConnection.HTTP_FORBIDDEN&&FData!=null){
        }
    }

    @Override
    public CallHttpBack getOnCallHttpBack() {
        return FData.getOnCallBack();
    }

    /**
     * Builds a fresh map on each call, holding fileType, key (the data's id) and url (the raw
     * download path, not the full URL).
     */
    @Override
    public Map<String, Object> getSendParam() {
        Map<String,Object> rst = new HashMap<String, Object>();
        rst.put("fileType",FData.getFileType());
        rst.put("key",FData.getId());
        rst.put("url",FData.getDownUrl());
        return rst;
    }
}
