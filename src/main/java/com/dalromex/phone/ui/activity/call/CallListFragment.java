/*
 * Contact list screen that loads contacts from MYSP, sorts them by pinyin and lets the user call
 * one with a tap. An alphabet side bar jumps the list to the first contact whose pinyin starts
 * with the touched letter, and a floating letter overlay shows for two seconds. Typing in the
 * search box rebuilds the adapter's data from contacts whose name or phone starts with the text,
 * and clearing it reloads the full list. alphaIndexer is rebuilt after every load or search, so it
 * must always follow the current adapter contents.
 */
package com.dalromex.phone.ui.activity.call;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseFragment;
import com.dalromex.phone.common.view.MyLetterListView;
import com.dalromex.phone.model.bo.ContactBo;
import com.dalromex.phone.service.CallPhone;
import com.dalromex.phone.ui.adapter.call.CallListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class CallListFragment extends BaseFragment {
	private ListView listView;
	/**
	 * Posts the overlay insertion and schedules the delayed overlay hide, both on the thread that
	 * created the fragment.
	 */
	private Handler myHandler = new Handler();
	private CallListAdapter listAdapter;
	private MyLetterListView letterListView;
	/**
	 * Single shared runnable, so removeCallbacks can cancel a pending hide before a new one is
	 * scheduled.
	 */
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	private WindowManager mWindowManager;
	private TextView mDialogText;
	/**
	 * Maps a first pinyin letter to the list position of the first contact starting with it; it
	 * stays null until contacts are indexed, and the side bar ignores letters until then.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private EditText et_search;
	/**
	 * Full contact set that searches filter from; it is replaced by each initData call.
	 */
	private Vector<ContactBo> list = new Vector<ContactBo>();
	@Override
	protected int loadLayResId() {
		return R.layout.fragment_call_list;
	}

	@Override
	protected void buildConvertView(View view,Bundle savedInstanceState) {
		listView = (ListView) view.findViewById(R.id.lv_user_list);
		listAdapter = createListView(listView);
		letterListView = (MyLetterListView) view.findViewById(R.id.mllv_list);
		// 获取文本显示窗口对象
		mWindowManager = (WindowManager) getFragmentActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		mDialogText = (TextView) ((LayoutInflater) getFragmentActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// 添加控件到Window中
		myHandler.post(new Runnable() {

			@Override
			public void run() {
				// Not focusable and not touchable, so the overlay never takes input and touches
				// reach the list underneath.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);

				mWindowManager.addView(mDialogText, lp);
			}
		});

		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		et_search= (EditText) view.findViewById(R.id.et_search);
		et_search.addTextChangedListener(watcher);
	}

	@Override
	protected void buildListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				ContactBo bo=(ContactBo) adapterView.getItemAtPosition(i);
				// Dials the tapped contact's phone through CallPhone, passing 0 as the second
				// argument.
				CallPhone.getInstance(mContext).CallTel(bo.getPhone(),0);
			}
		});
	}

	@Override
	protected void buildConvertData() {
		initData();
	}
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			// Reads the box's current text instead of the callback argument; any non-empty text
			// triggers a fresh filter from the full set.
			String searchTxt = et_search.getText().toString();
			if(searchTxt.length()!=0){
				// Starts each search from an empty list so results never pile up across
				// keystrokes.
				listAdapter.setListData(new ArrayList<ContactBo>());
				searchDate(searchTxt);
			}else{
				listAdapter.getRoot().clear();
				initData();
			}
		}
	};
	/**
	 * Adds a contact when its username or else its phone starts with the text, case-sensitively,
	 * so each contact is added at most once. Example: "13" matches the phone "13800" but not the
	 * name "Li".
	 */
	private void searchDate(String searchTxt) {
		if(list!=null){
			for (ContactBo bo : list) {
				if(bo.getUsername().startsWith(searchTxt)){
					listAdapter.getRoot().add(bo);
				}else if(bo.getPhone().startsWith(searchTxt)){
					listAdapter.getRoot().add(bo);
				}
			}
		}
		// Search results use the same pinyin order as the full list, and the letters index them.
		this.sort(listAdapter.getListData());
		listAdapter.notifyDataSetChanged();
		setAlphaIndexer(listAdapter.getRoot());
	}
	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// "#" always scrolls to the top and shows no overlay.
			if (s.equals("#")) {
				listView.setSelection(0);
			} else {
				if (alphaIndexer != null) {
					mDialogText.setVisibility(View.VISIBLE);
					mDialogText.setText(s);
					// Restarting the two-second timer keeps the overlay visible while the user
					// slides across letters; it hides two seconds after the last change.
					myHandler.removeCallbacks(mRemoveWindow);
					myHandler.postDelayed(mRemoveWindow, 2000);

					// A letter with no matching contacts only shows the overlay and leaves the
					// scroll position as it is.
					if (alphaIndexer.get(s) != null) {
						int position = alphaIndexer.get(s);
						listView.setSelection(0);
						listView.setSelection(position);
					}
				}
			}
		}

	}

	private final class RemoveWindow implements Runnable {
		public void run() {
			removeWindow();
		}
	}

	private void removeWindow() {
		mDialogText.setVisibility(View.INVISIBLE);
	}

	public CallListAdapter createListView(ListView listView) {
		CallListAdapter listAdapter = new CallListAdapter(getFragmentActivity());
		listView.setAdapter(listAdapter);
		// A zero, transparent cache color hint stops the list from drawing a solid background
		// while it scrolls.
		listView.setCacheColorHint(0);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves every touch to the list's own scroll and click handling.
				return false;
			}
		});
		return listAdapter;
	}
	/**
	 * 排序
	 * @param list
	 */
	private void sort(List<ContactBo> list) {
		// Orders contacts by String.compareTo on pinyin, which is case-sensitive, so uppercase
		// pinyin sorts before lowercase.
		Collections.sort(list, new Comparator<ContactBo>() {
			public int compare(ContactBo node1, ContactBo node2) {
				int result = node1.getPinyin().compareTo(node2.getPinyin());
				return result;
			}
		});
	}
	private void initData() {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// Replaces the search source set; when it is empty, the adapter keeps its previous
		// contents and index.
		list = MYSP.getInstance().getContactList(mContext);
		if (list.size() > 0) {
			listAdapter.setListData(list);
			sort(listAdapter.getListData());
			listAdapter.notifyDataSetChanged();
			setAlphaIndexer(listAdapter.getRoot());// 建立字母索引
		}
	}
	// 当索引值改变时，返回ListView中第一个出现该值的位置
	private void setAlphaIndexer(List<ContactBo> list) {
		alphaIndexer = new HashMap<String, Integer>();
		String oldStr="";
		for (int i = 0; i < list.size(); i++) {
			ContactBo vo = list.get(i);
			String currentStr = vo.getPinyin();
			// Null or empty pinyin is skipped and does not reset oldStr.
			if ( currentStr!=null && currentStr.length()>0) {
				currentStr=currentStr.substring(0, 1);
				if(!currentStr.equals(oldStr)){
					oldStr = currentStr;
					alphaIndexer.put(currentStr, i);
				}
			}
		}
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the overlay added in buildConvertView so it does not outlive the fragment.
		if (mWindowManager != null && mDialogText != null) {
			 mWindowManager.removeView(mDialogText);
		}
	}

}
