/*
 * Runs a sign-in screen that gets a location fix, can attach a photo, and posts the sign-in to the
 * server. buildData reads the status extra, starts loading the company coordinates and starts
 * locating. The location callback stores the coordinates and schedules a RefreshListener, which
 * updates the address text and the address field that onClick checks before any upload. uploadFile
 * disables the save button and sends one of two requests. setResult then reports the outcome with
 * codes 4, 0 and 1, which are the cases DoHandleMsg handles. onActivityResult keeps the path of a
 * captured photo in fileName, and puts the text returned by the company picker into the company
 * field.
 */
package com.dalromex.phone.ui.activity.my;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.info.gpsvo;
import com.dalromex.phone.location.CurrentLoacation;
import com.dalromex.phone.location.interfaceLocation;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.ui.activity.CallBackFragmentActivity.CallFragmentActivity;
import com.dalromex.phone.util.ImageViewUtils;
import com.dalromex.phone.util.StringUtils;
import com.dalromex.phone.util.baseUtil;
import com.dalromex.phoneSdk.MYSDK;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignActivity extends BaseActivity implements View.OnClickListener  {

	private ImageView img_head,iv_refresh;
	private Button btn_save;
	private TextView tv_pos,relay_pos;
	private EditText tv_edit_comp,tv_edit_memo;
	/**
	 * Target file planned by camera(); onActivityResult checks it before any returned URI.
	 */
	private File iamgefile;
	private CurrentLoacation fCurrentLoacation ;
	private String address;
	/**
	 * Coordinates of the last accepted fix; they stay 0 until a fix arrives, because ReLocation
	 * ignores zero values.
	 */
	private double lon,lat;
	/**
	 * Comes from the intent and defaults to 3. Status 3 must pass checkDistance, and status 4 must
	 * have a photo before saving.
	 */
	private int status;

	/**
	 * Company coordinates, filled asynchronously by loadCompGpsList; while the list is empty,
	 * checkDistance returns false and a status 3 sign-in is refused.
	 */
	private List<gpsvo> gpslist;

	/**
	 * Output URI handed to the camera; onActivityResult falls back to it when the result intent
	 * carries no data.
	 */
	private Uri pictureUri;
	/**
	 * Path of the chosen photo; while it is null, uploadFile sends the request without a photo.
	 */
	private String fileName;
	/**
	 * Delays RefreshListener runs; initLocation, each new fix and onDestroy remove what is still
	 * queued.
	 */
	Handler handler = new Handler();
	private Animation operatingAnim;


	@Override
	protected int loadLayResId() {

		return R.layout.activity_sign;
	}

	@Override
	protected void buildConvertView() {
	    img_head = (ImageView) findViewById(R.id.img_head);
		tv_pos = (TextView) findViewById(R.id.tv_pos);
		relay_pos = (TextView) findViewById(R.id.relay_pos);
		btn_save = (Button) findViewById(R.id.btn_save);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		tv_edit_comp = (EditText) findViewById(R.id.tv_edit_comp);
		tv_edit_memo = (EditText) findViewById(R.id.tv_edit_memo);

		// Loaded once and reused on every refresh; the linear interpolator keeps the animation's
		// rate even.
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	@Override
	protected void buildListeners() {

		img_head.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		iv_refresh.setOnClickListener(this);
		findViewById(R.id.iv_refresh_comp).setOnClickListener(this);
	}

	@Override
	protected void buildData() {

		status = getIntent().getIntExtra("status",3);
		if (status==3) {
			// Removing the photo click listener relies on buildListeners having already set it;
			// afterwards a company sign-in can't take a photo.
			img_head.setOnClickListener(null);
			setVisibility(R.id.relay_name_comp,false);
			setVisibility(R.id.relay_name_memo,false);
			setTitle("公司签到",R.mipmap.img_back, R.id.tv_title);
		}else
		{
			setTitle("外出签到",R.mipmap.img_back, R.id.tv_title);
		}

		// The guard makes the company list be created and requested only once per instance.
		if (gpslist==null)
		{
			gpslist = new ArrayList<>();
			loadCompGpsList();
		}

		initLocation();
	}

	@Override
	public void DodynamicReceiver(int opType, Intent intent) {

	}

	@Override
	public void DoHandleMsg(Message msg) {
		// Code 0 (success) shows the message and sends 201 one second later; code 1 only shows the
		// message; code 4 undoes the button and dialog state set in uploadFile.
		switch (msg.what)
		{
			case 0:
				StringUtils.toast(mContext,""+msg.obj);
				msgHandle.sendEmptyMessageDelayed(201,1000);
				break;
			case 1:
				StringUtils.toast(mContext,""+msg.obj);
				break;
			case 4:
				btn_save.setEnabled(true);
				dismissProgressDialog();
				break;

		}

	}


	private void initLocation(){
		// 显示正在定位

		handler.removeCallbacksAndMessages(null);
		tv_pos.setText("正在定位...");
		// Clearing the address blocks saving until the new fix has been shown.
		address = null;
		// The previous locator is closed first, so only one is active at a time.
		if (fCurrentLoacation != null) {
			fCurrentLoacation.Close();
		}
		fCurrentLoacation = null;
		iv_refresh.startAnimation(operatingAnim);
		fCurrentLoacation = new CurrentLoacation(mContext,0);
		fCurrentLoacation.setOnInterfaceLocation(new interfaceLocation() {
			@Override
			public void ReLocation(AMapLocation location) {
				// A zero longitude or latitude counts as no fix, and the callback waits for a
				// later update.
				if (location.getLongitude()==0.0 || location.getLatitude()==0.0) return;
				if (location != null) {
					lon = location.getLongitude();
					lat = location.getLatitude();
					address = location.getAddress();
				}

				// Only the newest fix is shown, one second later, through RefreshListener.
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed(new RefreshListener(address),1000);

				// The locator is closed after the first accepted fix, so each refresh asks for a
				// single fix.
				if (fCurrentLoacation != null) {
					fCurrentLoacation.Close();
					fCurrentLoacation = null;
				}
			}

			@Override
			public void OutTimeExit(String errorMsg) {
				// The error text goes in as the address; RefreshListener treats it as a failure
				// only when it is empty or equals the failure text.
				handler.postDelayed(new RefreshListener(errorMsg),1000);


			}
		});

	}




	@Override
	public void onDestroy() {
		super.onDestroy();
		iv_refresh.clearAnimation();
		handler.removeCallbacksAndMessages(null);
		if (fCurrentLoacation != null) {
			fCurrentLoacation.Close();
		}
	}

	/**
	 * Runs on the main thread through handler. It copies the address into the activity field,
	 * which is the field onClick checks before saving.
	 */
	class RefreshListener implements Runnable {

		private String address;

		public RefreshListener(String address) {
			this.address = address;

		}

		public void run()

		{
			// On failure the activity address is cleared, so the save button keeps asking the user
			// to wait for a location.
			if(StringUtils.isEmpty(address) || address.equals("定位失败"))
			{
				SignActivity.this.address = null;
				tv_pos.setText("定位失败...");
			} else {
				SignActivity.this.address = address;
				tv_pos.setText(address);
				// The coordinates shown are whatever lat and lon hold when this runs.
				relay_pos.setText("lat:"+lat+",lon:"+lon);
			}

			iv_refresh.clearAnimation();
		}
	}


	/**
	 * With no photo path, the request is upSignPhone with the coordinates, address and status.
	 * With a path, upSignData also sends the company and memo text. Both callbacks end in
	 * setResult, which re-enables the button.
	 */
	private void uploadFile(String path) {
		btn_save.setEnabled(false);
		showProgressDialog("签到中，请等待");
		if (baseUtil.isNullString(path))
		{
			HttpManager.getInstance(mContext).CallHttpInterface("upSignPhone", new CallHttpBack() {
				@Override
				public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
					setResult(errorType,rest);
				}
			},0,"lat",lat,"lon",lon,"addr",address,"status",status);
		}else{
			HttpManager.getInstance(mContext).upSignData(0L, path,
					new CallHttpBack() {
						@Override
						public void CallHttpResult(int errorType,String rest,Map<String,Object> param) {
							setResult(errorType,rest);
						}
					}, "lat",lat,"lon",lon,"addr",address,"status",status,"compName",tv_edit_comp.getText().toString(),"memo",tv_edit_memo.getText().toString());
		}
	}

	/**
	 * Code 4 is sent first in every case. A transport error (errorType not 0) reports a network
	 * error; otherwise a server code of 0 reports success, and anything else reports the server's
	 * error text.
	 */
	private void setResult(int errorType,String rest)
	{
		SendLocaMsg(4,"");
		if (errorType==0)
		{
			MyJson js = new MyJson(rest);
			if (js.getCode()==0)
			{
				SendLocaMsg(0,"签到成功");
			}else{
				SendLocaMsg(1,"错误："+js.getErrorMsg());
			}
		}else{
			SendLocaMsg(1,"网络错误");
		}
	}

	/**
	 * Returns true as soon as any company point lies within the SDK's sign-in distance, and false
	 * for an empty list. Example: a point 0.12 apart becomes 120 after scaling, which passes a
	 * limit of 200.
	 */
	private boolean checkDistance()
	{
		boolean ret = false;
		if (gpslist.size()==0)
		{
			return ret;
		}

		int singdict = MYSDK.getInstance().getAppSingDict();

		for (gpsvo vo:gpslist)
		{
			// The cast truncates, so 200.9 becomes 200 and still passes a limit of 200.
			int nn = (int) getGpsDist(vo.getLat(),vo.getLot());
			if (nn<=singdict)
			{
				ret = true;
				break;
			}
		}

		return ret;
	}

	private double getGpsDist(double alat,double alon)
	{
		double dist = 0;
		dist = baseUtil.distance(lat,lon,alat,alon);
		// Scaled by 1000 to compare against the limit that the refusal message gives in meters.
		dist = dist * 1000;
		return dist;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:

				// The checks run in order: location, then a photo for status 4, then distance for
				// status 3. Only after all of them pass does the upload start.
				if (StringUtils.isEmpty(address)) {
					StringUtils.toast(getApplicationContext(), "请等待定位");
				} else if (status == 4 && baseUtil.isNullString(fileName)) {
					StringUtils.toast(getApplicationContext(), "请上传图片");
				}  else if (status==3 && !checkDistance()) {
						StringUtils.toast(getApplicationContext(),"不能签到，请到公司距离"+MYSDK.getInstance().getAppSingDict()+"米以内");

				} else {
					uploadFile(fileName);
				}

				break;
			case R.id.img_head:
				camera();
				break;
			case R.id.iv_refresh:
				initLocation();
				break;
			case R.id.iv_refresh_comp:
				// Opens the company picker; its 1001 result fills the company field.
				startActivityForResult(CallFragmentActivity.class,new Intent(),1001);
				break;
		}


	}

	private void oldCamear() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The planned URI is the default because camera apps given EXTRA_OUTPUT may return no data
		// intent.
		Uri uri = pictureUri;
		// A resultCode of 0 is also accepted; the file checks below decide whether a usable photo
		// exists.
		if(requestCode == 1002 && (resultCode == RESULT_OK || resultCode == 0)) {
			if (null != data && null != data.getData()) {
				uri = data.getData();
			}
			// The file planned in camera() is preferred, and the URI is tried only when that file
			// is absent, or unknown after the activity was created again.
			if (iamgefile != null && iamgefile.exists()) {
				ImageViewUtils.loadImage(this,iamgefile.getPath(),R.mipmap.imageselector_photo, img_head);
				fileName = iamgefile.getPath();
			} else if(null != uri) {
				// The last path segment is tried as a file path first; if no such file exists, the
				// path is looked up in MediaStore.
				String aFileName = uri.getLastPathSegment();
				if(!new File(aFileName).exists()) {
					aFileName = getRealPathFromURI(uri);
				}
				if(null != aFileName && !"".equals(aFileName)) {
					File file = new File(aFileName);
					if(file.exists() && file.isFile()) {
						ImageViewUtils.loadImage(this,aFileName,R.mipmap.imageselector_photo, img_head);
						fileName = aFileName;
					}
				}
			}
		}

		if (requestCode == 1001 && resultCode == RESULT_OK) {
			if (data==null) return;
			tv_edit_comp.setText(data.getStringExtra("retdata"));
		}

	}

	/**
	 * Reads the DATA column of the first row; returns null when the query finds no row.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}


	public void camera() {
		Intent intent = null;
		String filename = null;
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		// The file name is a timestamp to the second in the external cache directory, so two
		// captures in the same second share a name.
		filename = getExternalCacheDir() + File.separator + timeStampFormat.format(new Date()) + ".jpg";
		iamgefile = new File(filename);
		// From API 24, file URIs can't be passed to other apps, so a MediaStore row is inserted
		// whose DATA points at the planned file.
		if (Build.VERSION.SDK_INT>=24) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Here 1002 is only the initial capacity of the ContentValues, not the request code.
			ContentValues contentValues = new ContentValues(1002);
			contentValues.put(MediaStore.Images.Media.DATA, iamgefile.getAbsolutePath());
			contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			try {
				// If the insert throws, pictureUri keeps its earlier value, which may be null.
				pictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else
		{
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			pictureUri = Uri.fromFile(iamgefile);
		}
		if(null != intent) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
			startActivityForResult(intent, 1002);
		}

	}


	/***
	 * 加载公司坐标
	 */
	private void loadCompGpsList() {
		// The list is cleared only after a successful transport, so a failed request leaves the
		// old points. A nonzero server code leaves the list empty.
		HttpManager.getInstance(mContext).CallHttpInterface_Url("/compgpsmanager/list_data.json", new CallHttpBack(){
			@Override
			public void CallHttpResult(int errorType,String rest,Map<String,Object> param) {

				if (errorType==0) {
					MyJson js = new MyJson(rest);
					gpslist.clear();
					if (js.getCode()==0) {
						JSONArray pm = js.getRoot().optJSONArray("rows");
						for (int i=0;i<pm.length();i++){
							JSONObject obj = pm.optJSONObject(i);
							gpslist.add(new gpsvo(obj));
						}

					}
				}

			}
		}, 1);
	}
}
